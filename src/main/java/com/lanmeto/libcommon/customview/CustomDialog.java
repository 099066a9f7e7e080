/*
 * Dialog whose Builder collects a title, a message, up to three buttons, an extra content view,
 * colors and listeners; create then inflates dialog_normal_layout with the Dialog style and
 * applies them. Buttons without text are hidden, and neutral text switches on a single button and
 * hides the divider line. A color equal to Color.WHITE means "keep the layout default", so white
 * itself cannot be chosen; the title falls back to dialog_main_gray instead. All settings must be
 * made before create, except setPositiveTextColor, which needs the button that create stores.
 */
package com.lanmeto.libcommon.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.libcommon.R;

public class CustomDialog extends Dialog{
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private String neutralText;
		/**
		 * 1 hides the title; any other value shows it.
		 */
		private int hideTitle = 0; 
		private int titleColor = Color.BLACK;
		/**
		 * Color.WHITE is treated as "no custom color" in create, so with these defaults button
		 * text keeps the layout's own color while the title is set to black.
		 */
		private int positiveColor = Color.WHITE;
		private int negativeColor = Color.WHITE;
		private View contentView = null;
		/**
		 * Assigned only by create when positiveText is set; until then it is null.
		 */
		private Button positiveButton;
		private View messageView;
		DialogInterface.OnClickListener positiveListener;
		DialogInterface.OnClickListener negativeListener;
		DialogInterface.OnClickListener neutralListener;
		
		private DialogInterface.OnKeyListener keyListener;
		private boolean cancelable = true;
		private boolean cancelOnTouchOutside = true;
		private DialogInterface.OnDismissListener dismissListener = null;
		private DialogInterface.OnShowListener showListener;

		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder(Context context, int hideTitle, int titleColor, int positiveColor, int negativeColor, View contentView) {
			this.context = context;
			this.hideTitle = hideTitle;
			this.titleColor = titleColor;
			this.positiveColor = positiveColor;
			this.negativeColor = negativeColor;
			this.contentView = contentView;
		}
		
		/**
		 * Leaves the colors at their defaults: black title and layout-colored button text.
		 */
		public Builder(Context context, int hideTitle, View contentView) {
			this.context = context;
			this.hideTitle = hideTitle;
			this.context = context;
			this.contentView = contentView;
		}
		
		
		/**
		 * Set the Dialog message from String
		 *
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		/**
		 * Requires create to have run with positive text set, because it recolors the
		 * already-built button directly rather than storing a color.
		 */
		public void setPositiveTextColor(int color){
			positiveButton.setTextColor(color);
		}

		/**
		 * 用于设置点击区域外部是否能取消对话框
		 * 缺省值是true.
		 *
		 * @param cancel
		 */
		public void setCanceledOnTouchOutside(boolean cancel) {
			this.cancelOnTouchOutside = cancel;
		}


		/**
		 * 设置监听器用于监视dialog消失状态
		 *
		 * @param listener
		 */
		public void setOnDismissListener(
				DialogInterface.OnDismissListener listener) {
			this.dismissListener = listener;
		}

		/**
		 * 设置监听器用于监视一个按键按下时发生设置在对话框上.
		 *
		 * @param listener
		 */
		public void setOnKeyListener(
				DialogInterface.OnKeyListener listener) {

			this.keyListener = listener;

		}

		public void setOnShowListener(
				DialogInterface.OnShowListener listener) {
			this.showListener = listener;

		}

		
		
		/**
		 * Set the Dialog message from resource
		 *
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// The resource must be plain unstyled text, since getText returns a CharSequence and
			// the cast to String fails otherwise; the same holds for the other resource setters.
			this.message = (String) context
					.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 *
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 *
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		

		/**
		 * 设置对话框是否能够取消
		 * @param cancel 如果能够取消{@code true}, 如果不能取消{@code false}.
		 */
		public void setCancelable(boolean cancel) {
			this.cancelable = cancel;
		}
		
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context
					.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}
		
		public Builder setNeutralButton(String neutralButtonText, 
				DialogInterface.OnClickListener listener) {
			this.neutralText = neutralButtonText;
			this.neutralListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context
					.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}
		
		@SuppressLint("WrongViewCast")
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(
					context, R.style.Dialog);
			View layout = View.inflate(context,
					R.layout.dialog_normal_layout, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Holds the caller's contentView and is made visible only when one was given.
			LinearLayout addViewLayout = (LinearLayout) layout
					.findViewById(R.id.dialogAddviewline);
			
			
			TextView temptitle = ((TextView) layout.findViewById(R.id.title));
			
			// For example hideTitle 0 with titleColor BLACK shows the title in black, while
			// titleColor WHITE shows it in dialog_main_gray.
			if(hideTitle == 1){//隐藏标题
				temptitle.setVisibility(View.GONE);
			}else{
				temptitle.setVisibility(View.VISIBLE);
				temptitle.setText(title);
				
				int dialog_main_gray = context.getResources().getColor(R.color.dialog_main_gray);
				if(titleColor != Color.WHITE){
					temptitle.setTextColor(titleColor);
				}else{
					temptitle.setTextColor(dialog_main_gray);
				}
				
			}
			
			
			if(contentView != null){
				addViewLayout.setVisibility(View.VISIBLE);
				addViewLayout.addView(contentView);
			}
			
			// set the confirm button
			if (positiveText != null) {
				// Kept in the field so setPositiveTextColor can recolor it after create.
				positiveButton = (Button) layout.findViewById(R.id.positiveButton);
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
						
				if(positiveColor != Color.WHITE){
					positiveButton.setTextColor(positiveColor);
				}
				// Without a listener the button gets no click handler, so tapping it does nothing
				// and the dialog stays open.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Passes the dialog and BUTTON_POSITIVE; nothing here
									// dismisses the dialog, so the listener must do it.
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);

			}
			// set the cancel button
			if (negativeText != null) {
				Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
				negativeButton.setText(negativeText);
				
				if(negativeColor != Color.WHITE){
					negativeButton.setTextColor(negativeColor);
				}
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);

			}
			
			// set the neutral button 仅单按钮显示
			if (neutralText != null) {
				// Single-button mode hides only the divider; the positive and negative buttons
				// still show if their texts were set.
				layout.findViewById(R.id.line).setVisibility(View.GONE);
				
				Button singleButton = (Button) layout.findViewById(R.id.singleButton);
				singleButton.setVisibility(View.VISIBLE);
				singleButton.setText(neutralText);
				
				// The single button reuses positiveColor, since there is no separate neutral
				// color.
				if(positiveColor != Color.WHITE){
					((Button) singleButton).setTextColor(positiveColor);
				}
				if (neutralListener != null) {
					((Button) layout.findViewById(R.id.singleButton))
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Reported as BUTTON_POSITIVE rather than BUTTON_NEUTRAL, so a
									// listener shared with the positive button cannot tell the two
									// apart.
									neutralListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				layout.findViewById(R.id.singleButton).setVisibility(
						View.GONE);

			}
			// set the content message
			if (message != null) {
				TextView messageView = ((TextView) layout.findViewById(R.id.message));
				if (message.equals("")) {
					messageView.setVisibility(View.GONE);

				} else {
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(message);
					messageView.setTextColor(Color.GRAY);
				}
			} else if (this.messageView != null) {
				((LinearLayout) layout.findViewById(R.id.message))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.message))
						.addView(
								this.messageView,
								new LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));
			}

			// Makes the filled layout the dialog's whole content, replacing what addContentView
			// attached earlier.
			dialog.setContentView(layout);
			//set listeners
			dialog.setOnKeyListener(keyListener);
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
			dialog.setOnDismissListener(dismissListener);
			dialog.setOnShowListener(showListener);
			return dialog;
		}
	}

}
