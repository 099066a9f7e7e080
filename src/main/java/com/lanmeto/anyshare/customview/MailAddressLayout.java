/*
 * Holds a growing column of MailLayout rows, each an email entry box; every constructor adds the
 * first row. getAddresses collects the trimmed text of all rows, marks valid rows as saved and
 * appends a fresh row when the last row holds a valid address. Each row gets a
 * MailLayoutListenerImpl for its enter and delete events, and setTextListener watches only the
 * first row's text for validity changes.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanmeto.eshare.R;

import java.util.ArrayList;

public class MailAddressLayout extends LinearLayout {
	private MailLayout layout;
	MailAddressLayout self;

	public MailAddressLayout(Context context) {
		super(context);
		addMailLayout(context);
		self = this;
	}

	public MailAddressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addMailLayout(context);
		self = this;
	}

	public MailAddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		addMailLayout(context);
		self = this;
	}

	/**
	 * 往邮箱布局部分添加一组邮箱栏
	 */
	public void addMailLayout(Context context) {
		layout = new MailLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 8, 8, 10);
		addView(layout, params);
		EditText editText = layout.getEditText();
		// Only the first row gets the hint and gravity; later rows are added with neither. A
		// one-line field centres its text vertically, a multi-line one aligns it to the top.
		if (getChildCount() == 1) {
			layout.getEditText().setHint(R.string.share_mail_hint);
			if (editText.getLineCount() == 1) {
				editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				editText.setGravity(Gravity.LEFT | Gravity.TOP);
			}
		}
		layout.setOnEnterClickListener(new MailLayoutListenerImpl(this, context));
		// 添加点击事件
		setOnClickListener(new MailAddressLayoutClickListener(this, context));
	}

	public ArrayList<String> getAddresses(Context context) {
		ArrayList<String> emails = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			MailLayout mailLayout = (MailLayout) getChildAt(i);
			EditText editText = mailLayout.getEditText();
			String email = editText.getText().toString().trim();
			if (isValidEmail(email)) {
				mailLayout.markAsSaved();
				emails.add(email);
			} else if (!TextUtils.isEmpty(email)) {
				emails.clear();
				break;
			}
		}
		// Runs even after the scan stopped early, so a valid last row still gets a new empty row
		// after it; at least one row always exists from construction.
		MailLayout lastMailLayout = (MailLayout) getChildAt(getChildCount() - 1);
		EditText lastEditText = lastMailLayout.getEditText();
		if (isValidEmail(lastEditText.getText().toString().trim())) {
			addMailLayout(context);
		}
		return emails;
	}

	public void setTextListener(final ValidityListener listener) {
		// Only row 0 is watched; rows added later by getAddresses get no validity watcher.
		MailLayout l = (MailLayout) getChildAt(0);
		EditText editText = l.getEditText();
		editText.addTextChangedListener(new MailAddressTextWatcher(this, listener, editText));
	}

	private boolean isValidEmail(String email) {
		String pattern = "^[\\w](?:[-|\\.]?[\\w])+@([\\w]+(-[\\w]+)?\\.)+[a-zA-Z]{2,}$";
		return email.matches(pattern);
	}

	public interface ValidityListener {
		/**
		 * 邮箱合法性发生变化
		 */
		void onValidityChanged(boolean isValid);
	}

}
