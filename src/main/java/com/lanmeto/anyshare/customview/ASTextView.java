/*
 * A TextView that truncates its own text to the maximum line count, with a six-dot marker, at draw
 * time. Lines are measured on the text with its <em> and </em> tags removed. onTextChanged keeps a
 * flattened, half-width copy of each text set from outside and marks it for truncation. onDraw
 * then trims that copy from the start, end or middle, following the ellipsize mode, and writes it
 * back under a guard flag. The listeners in the list are called when the ellipsized state changes.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ASTextView extends TextView {

	/**
	 * Added as plain text, so its six characters take up line space like any other text.
	 */
	private final String ellipsisMarker = "......";

	public interface EllipsisListener {
		public void onEllipsisChanged(boolean ellipsized);
	}

	private final List<EllipsisListener> listeners = new ArrayList<EllipsisListener>();
	/**
	 * Set by each outside text change and cleared only when applyEllipsis runs to its end, so the
	 * truncation runs once for each new text.
	 */
	private boolean needsEllipsize = true;
	private boolean ellipsized;
	/**
	 * While this is true, onTextChanged leaves fullText alone, so truncated output never becomes
	 * the input of the next pass.
	 */
	private boolean updatingText;
	private String fullText;

	/**
	 * Copies of the setLineSpacing arguments, kept because buildLayout needs them to measure lines
	 * the way the view spaces them.
	 */
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0;

	public ASTextView(Context context) {
		super(context);
	}

	public ASTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ASTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
		super.onTextChanged(paramCharSequence, paramInt1, paramInt2, paramInt3);
		if (!updatingText) {
			// Example: "a\n b " becomes "a b".
			fullText = paramCharSequence.toString().replace("\n", "").trim();
			fullText=toHalfWidth(fullText);
			needsEllipsize = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Truncation runs here rather than on text change because buildLayout uses getWidth().
		if (needsEllipsize && !readSingleLineFlag()) {
			applyEllipsis();
		}
		super.onDraw(canvas);
	}

	private boolean readSingleLineFlag() {
		// A failed reflective read leaves this at true, so the text is treated as single-line and
		// no custom truncation happens.
		boolean bool = true;

		try {
			Field field = TextView.class.getDeclaredField("mSingleLine");
			field.setAccessible(true);
			bool = field.getBoolean(this);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return bool;
	}

	@Override
	public int getMaxLines() {
		// Reads private TextView fields by reflection. It returns mMaximum only when mMaxMode
		// equals LINES; otherwise, or if reflection fails, it returns -1. Example: setMaxLines(2)
		// yields 2.
		try {
			// mMaxMode
			Field maxModeField = TextView.class
					.getDeclaredField("mMaxMode");
			maxModeField.setAccessible(true);
			int maxModeValue = maxModeField.getInt(this);

			// mMaximum
			Field maximumField = TextView.class
					.getDeclaredField("mMaximum");
			maximumField.setAccessible(true);
			int maximumValue = maximumField.getInt(this);

			// LINES
			Field linesField = TextView.class
					.getDeclaredField("LINES");
			linesField.setAccessible(true);
			// LINES is static, so getInt ignores the instance it is given.
			int LINES = linesField.getInt(this);

			if (maxModeValue == LINES) {
				return maximumValue;
			} else {
				return -1;
			}

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return -1;
	}

	private void applyEllipsis() {
		int numLines = getMaxLines();
		// -1 means there is no line limit, so nothing is trimmed and needsEllipsize stays set.
		if (numLines == -1) {
			return;
		}
		boolean isStale = false;
		final String text = this.fullText;
		String workingText = text;
		// Measured on fullText, not getText(), so an earlier truncation never shrinks the input.
		Layout layout = buildLayout(workingText);
		int lineCount = layout.getLineCount();
		if (lineCount > numLines) {
			if (getEllipsize() == TextUtils.TruncateAt.START) {
				int startIndex = layout.getLineStart(lineCount - numLines - 1);
				int startoffset = 0;
				// The layout offset counts only untagged characters; toTaggedOffset converts it to
				// an index in fullText.
				workingText = fullText.substring(toTaggedOffset(fullText, startIndex)).trim();
				while (buildLayout(ellipsisMarker + workingText).getLineCount() > numLines) {
					// Drops the leading word up to and including its space, or one character when
					// no space is left, until the marker and the text fit.
					startoffset=workingText.indexOf(' ');
					if(startoffset!=-1){
						workingText = workingText.substring(startoffset+1);
					}else{
						workingText = workingText.substring(1);
					}
					
				}

				workingText = ellipsisMarker + workingText;
				isStale = false;
			} else if (getEllipsize() == TextUtils.TruncateAt.END) {
				// Keeps the text through the end of the last allowed line, then drops trailing
				// words, or single characters, until the text plus the marker fit.
				int endIndex = layout.getLineEnd(numLines - 1);
				int endoffset = 0;
				workingText = fullText.substring(0, toTaggedOffset(fullText, endIndex)).trim();
				while (buildLayout(workingText + ellipsisMarker).getLineCount() > numLines) {
					endoffset = workingText.lastIndexOf(' ');
					if(endoffset==-1)
					{
						workingText = workingText.substring(0, workingText.length() - 1);
					}else{
						workingText = workingText.substring(0, endoffset);
					}
					
				}
				workingText = workingText + ellipsisMarker;
				isStale = false;
			} else if (getEllipsize() == TextUtils.TruncateAt.MIDDLE) {
				int len = fullText.length();
				// Example: length 10 gives end 5, sb1 holds characters 0 to 4 and sb2 holds 6 to
				// 9, so the character at index 5 is dropped.
				int end = len / 2;
				String sb1 = fullText.substring(0, end).trim();
				String sb2 = fullText.substring(end + 1).trim();
				int	startoffset = 0;
				int i = 1;
				workingText = sb1 + ellipsisMarker + sb2;
				while (buildLayout(workingText).getLineCount() > numLines) {
					try {
						// Each round widens the cut by one character on each side. Once an index
						// runs off either end, the catch trims whole words instead.
						sb1 = fullText.substring(0, end - i).trim();
						sb2 = fullText.substring(end + 1 + i).trim();
						i++;
					} catch (StringIndexOutOfBoundsException exception) {
						// startoffset takes turns between the sides: 0 trims the front of sb2 and
						// sets it to 1, and 1 trims the end of sb1 and sets it back to 0.
						if (startoffset != 0) {
							int index = sb1.lastIndexOf(' ');
							if (index == -1) {
								//判断截取的字符串最后是否为标签
								if (sb1.endsWith("<em>")) {
									// A whole tag is removed at once, so no broken fragment is
									// left for buildLayout's tag stripping.
									sb1 = sb1.substring(0, sb1.length() - 4);
								} else if (sb1.endsWith("</em>")) {
									sb1 = sb1.substring(0, sb1.length() - 5);
								} else if (sb1.length() != 0) {
									sb1 = sb1.substring(0, sb1.length() - 1);
								}
							} else {
								sb1 = sb1.substring(0, index);
							}
							startoffset = 0;
						} else {
							int index = sb2.indexOf(' ');
							if (index == -1){
								if (sb2.startsWith("<em>")) {
									sb2 = sb2.substring(4);
									startoffset = 1;
								} else if (sb2.startsWith("</em>")) {
									sb2 = sb2.substring(5);
									startoffset = 1;
								} else{
									sb2 = sb2.substring(1);
									startoffset = 1;
								}
							}else{
								sb2 = sb2.substring(index+1);
								startoffset = 1;
							}
						}
					}
					// Closes or reopens an <em> span that the cut split; for example "x<em>ab"
					// becomes "x<em>ab</em>".
					if (sb1.contains("<em>") && !hasBalancedEmTags(sb1))
						sb1 = sb1 + "</em>";
					if (sb2.contains("</em>") && !hasBalancedEmTags(sb2))
						sb2 = "<em>" + sb2;
					workingText = sb1 + ellipsisMarker + sb2;
				}
				isStale = true;
			}
		}

		// Skips setText when the result already matches the shown text, unless it contains both
		// tags.
		if (!workingText.equals(getText()) || (workingText.contains("<em>") && workingText.contains("</em>"))) {
			updatingText = true;
			// The finally block clears the guard even if setText throws, so later outside changes
			// still refresh fullText.
			try {
				setDisplayText(workingText);
			} finally {
				updatingText = false;
			}
		}

		needsEllipsize = false;

		// Listeners are called only when the state changes, not on every pass.
		if (isStale != ellipsized) {
			ellipsized = isStale;
			for (EllipsisListener listener : listeners) {
				listener.onEllipsisChanged(isStale);
			}
		}
	}

	private Layout buildLayout(String workingText) {
		//去掉标签后计算布局
		workingText = workingText.replaceAll("<em>", "");
		workingText = workingText.replaceAll("</em>", "");
		// Width is the view width minus horizontal padding, with the view's line spacing, so line
		// counts follow what the view itself draws.
		return new DynamicLayout(workingText, getPaint(), getWidth()- getPaddingLeft() - getPaddingRight(),Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,lineSpacingExtra, false);
	}

	private int toTaggedOffset(String tagged, int plainOffset) {
		// Maps an offset in the tag-stripped text to the same position in the tagged text.
		int plain = 0;
		int i = 0;
		while (i < tagged.length()) {
			// Closing tags are skipped before the offset check and opening tags after it. Example:
			// "a<em>b" with offset 1 returns 1, before the tag, while "a</em>b" returns 6. An
			// offset past the end returns tagged.length().
			if (tagged.startsWith("</em>", i)) {
				i += 5;
				continue;
			}
			if (plain == plainOffset) {
				break;
			}
			if (tagged.startsWith("<em>", i)) {
				i += 4;
				continue;
			}
			plain++;
			i++;
		}
		return i;
	}

	private boolean hasBalancedEmTags(String string) {
		return countOccurrences(string, "<em>") == countOccurrences(string, "</em>");
	}

	private int countOccurrences(String source, String target) {
		if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
			return 0;
		}

		int index = 0;
		int count = 0;
		// Counts matches that do not overlap by resuming the search after each one; an empty
		// source or target counts 0.
		do {
			index = source.indexOf(target, index);
			if (index != -1) {
				count++;
				index += target.length();
			}
		} while (index != -1);

		return count;
	}
	
	public void setDisplayText(String text){
		setText(text);
	}
	
	/**
	 * Turns U+3000 into a plain space and moves U+FF01 to U+FF5E down by 65248; for example U+FF21
	 * (65313) becomes 65, 'A'. Other characters are unchanged.
	 */
	public String toHalfWidth(String str)  
    {  
         char[]  c = str.toCharArray();  
         for (int i = 0; i<c.length ; i++)  
         { 
        	 if(c[i]=='\u3000')  
        		 c[i] = ' ';
        	 else if(c[i]>'\uFF00'&&c[i]<'\uFF5F')
        		 c[i]=(char)(c[i]-65248);
         }  
          String returnString = new String(c);  
         
         return returnString;  
    }  
	
}
