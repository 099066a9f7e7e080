/*
 * One email entry row: a borderless EditText beside a delete icon that stays invisible until the
 * address is saved. The row's owner supplies an EnterClickListener, which the delete icon's click
 * reports to, and the editor action listener is also given this row. markAsSaved turns the row
 * into a read-only, highlighted entry with the delete icon shown.
 */
package com.lanmeto.anyshare.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanmeto.eshare.R;

/**
 * 邮箱布局：可以让用户输入邮箱，有删除按钮的
 */
public class MailLayout extends LinearLayout {
	MailLayout self;

	public void setOnEnterClickListener(EnterClickListener enterClickListener) {
		this.enterClickListener = enterClickListener;
	}

	/**
	 * Callbacks from a row to its owner; onEnterClicked receives the row that fired.
	 */
	public interface EnterClickListener {
		void onEnterClicked(MailLayout mailLayout);
		void onEditDone();
	}

	/**
	 * Must be set through setOnEnterClickListener before the delete icon is tapped, since the
	 * delete click calls it directly.
	 */
	EnterClickListener enterClickListener;
	EditText editText;
	private ASTextView deleteIcon;


	public MailLayout(Context context) {
		super(context);
		initViews(context);
		self = this;
		setOrientation(LinearLayout.HORIZONTAL);
	}

	@SuppressLint("NewApi")
	private void initViews(Context context) {
		editText = new EditText(context);
		editText.setBackground(null);
		// Each new row asks for focus as it is built, so the latest row is the one being typed
		// into.
		editText.requestFocus();
		editText.setTextSize(14.0F);
		deleteIcon = new ASTextView(context);
		deleteIcon.setBackgroundResource(R.drawable.delete_fail);
		// INVISIBLE rather than GONE keeps the icon's space, so the row does not change width when
		// markAsSaved shows it.
		deleteIcon.setVisibility(INVISIBLE);
		LayoutParams textParams1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams1.gravity = Gravity.CENTER_VERTICAL;
		textParams1.setMargins(5, 0, 10, 0);

		LayoutParams textParams2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams2.gravity = Gravity.CENTER_VERTICAL;
		textParams2.setMargins(10, 0, 5, 0);

		addView(editText, textParams1);
		addView(deleteIcon, textParams2);
		// Listeners are attached only after both views exist, since they act on editText and
		// deleteIcon.
		setEditorListener();
		setDeleteListener();
	}

	private void setDeleteListener() {

		deleteIcon.setOnClickListener(new MailLayoutDeleteClickListener(this));

	}

	private void setEditorListener() {
		editText.setOnEditorActionListener(new MailEditorActionListener(this));
	}

	/**
	 * 邮箱被认定为可用邮箱时调用
	 */
	public void markAsSaved() {
		self.setBackgroundResource(R.drawable.shape_gray_corner_bg_alpha);
		// Disabling the field makes the saved address read-only; the white text sits on the gray
		// background set above.
		editText.setEnabled(false);
		editText.setTextColor(Color.WHITE);
		deleteIcon.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		deleteIcon.setVisibility(View.VISIBLE);
	}

	boolean isValidEmail(EditText editText) {
		String email = editText.getText().toString().trim();
		// Same shape as MailAddressLayout's pattern, with '_' also listed as a separator.
		String pattern = "^[\\w]([-|_|\\.]?[\\w])+@([\\w]+(-[\\w]+)?\\.)+[a-zA-Z]{2,}$";
		return email.matches(pattern);
	}


	public EditText getEditText() {
		return editText;
	}

}
