/*
 * Turns search-result text with em tags into red highlighted text. setDisplayText rewrites each em
 * pair as a red font tag and renders the result as HTML, while setHighlightText sets the string as
 * plain text with no conversion.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

public class HighlightTextView extends ASTextView {
	private int startIndex = -1;
	private int endIndex = -1;

	public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HighlightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HighlightTextView(Context context) {
		super(context);
	}

	public void setHighlightText(String text) {
		this.setText(text);
	}

	@Override
	public void setDisplayText(String text) {
		setHighlight(text);
	}

	private void setHighlight(String text) {
		// The patterns contain no regex metacharacters, so replaceAll acts as a literal replace;
		// any other HTML in the text is also interpreted by Html.fromHtml.
		String temp = text.replaceAll("<em>", "<font color=\"#E10014\">");
		temp = temp.replaceAll("</em>", "</font>");
		setText(Html.fromHtml(temp));
	}
}
