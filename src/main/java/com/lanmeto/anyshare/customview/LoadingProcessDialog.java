/*
 * A centered loading dialog with a changeable message, which the user cannot cancel with back or
 * an outside touch. Key events go to LoadingDialogKeyListener, which is given this dialog. The
 * one-argument constructor applies the LoadingProgressDialog style.
 */
package com.lanmeto.anyshare.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmeto.eshare.R;

public class LoadingProcessDialog extends Dialog {
	Context context;

	private TextView messageView;

	public LoadingProcessDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.loading);
		// The message view is looked up right after setContentView, and setMessage depends on that
		// lookup.
		messageView = (TextView) findViewById(R.id.tv_loading_text);
		getWindow().getAttributes().gravity = Gravity.CENTER;

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;

		setOnKeyListener(new LoadingDialogKeyListener(this));

		// Both cancel paths are turned off, so the owner must dismiss the dialog in code.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public LoadingProcessDialog(Context context) {
		this(context, R.style.LoadingProgressDialog);
	}

	public void setMessage(String s) {
		messageView.setText(s);
	}

}
