/*
 * Shows a full-window popup with keep, replace and ignore choices plus a checkbox, and reports the
 * choice together with the checkbox state. The constructor inflates the layout, binds its views
 * and wires listeners. CheckedListener keeps the checked field in step with the checkbox. A button
 * click forwards that flag to the Callback given through setCallback, then dismisses the popup.
 * reset clears both the checkbox and the flag so the same menu can be shown again.
 */
package com.lanmeto.anyshare.file.ui.move;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.eshare.R;

public class SameNameMenu implements View.OnClickListener
{
	private Context context;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private RelativeLayout popupLayout;
	private TextView keepButton;
	private TextView replaceButton;
	private TextView ignoreButton;
	private CheckBox recordCheckBox;
	private Callback callback;
	private TextView title1;
	private TextView title2;
	/**
	 * Package-visible so CheckedListener can write it; onClick reads it and passes it to whichever
	 * callback fires.
	 */
	boolean checked = false;
	public interface Callback{
		void onReplace(boolean isChecked);
		void onKeep(boolean isChecked);
		void onIgnore(boolean isChecked);
	}
	public SameNameMenu(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		View contentView = inflater.inflate(R.layout.same_name_pop, null);
		// MATCH_PARENT in both directions makes the popup cover the whole window it is shown over.
		popupWindow = new PopupWindow(contentView,
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		// 实例化一个完全透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOnDismissListener(new DismissListener(this));
		bindViews(contentView);
		setListeners();
	}

	private void bindViews(View contentView)
	{
		popupLayout = (RelativeLayout) contentView
				.findViewById(R.id.same_name_pop_ll);
		title1 = (TextView) contentView.findViewById(R.id.tv_title1);
		title2 = (TextView) contentView.findViewById(R.id.tv_title2);
		keepButton = (TextView) contentView.findViewById(R.id.keep);
		replaceButton = (TextView) contentView.findViewById(R.id.replace);
		ignoreButton = (TextView) contentView.findViewById(R.id.ignore);
		recordCheckBox = (CheckBox) contentView.findViewById(R.id.rb_record);
	}

	private void setListeners()
	{
		// Starts every new menu unticked before any checkbox listener exists.
		checked = false;
		keepButton.setOnClickListener(this);
		replaceButton.setOnClickListener(this);
		ignoreButton.setOnClickListener(this);
		recordCheckBox.setOnCheckedChangeListener(new CheckedListener(this));
	}

	public void setTitle1(String title1){
		this.title1.setText(title1);
	}

	public void setTitle2(String title2){
		this.title2.setText(title2);
	}

	public void setReplaceText(String text){
		replaceButton.setText(text);
	}

	public void dismiss()
	{
		popupWindow.dismiss();
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	public void show()
	{
		// Requires context to be a MainActivity, since the cast throws ClassCastException for any
		// other Context; the popup is centred on that activity's decor view.
		popupWindow.showAtLocation(
				((MainActivity) context).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		// These flags are set after the popup is already showing, so update() below is needed to
		// apply them.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.update();
	}

	@Override
	public void onClick(View v)
	{
		// A missing callback only skips the notification; each of the three buttons still
		// dismisses the popup.
		switch (v.getId()){
			case R.id.keep:
				if (callback != null)
				{
					callback.onKeep(checked);
				}
				dismiss();
				break;
			case R.id.replace:
				if (callback != null)
				{
					callback.onReplace(checked);
				}
				dismiss();
				break;
			case R.id.ignore:
				if (callback != null) {
					callback.onIgnore(checked);
				}
				dismiss();
				break;

			default:
				break;
		}
	}


	public void reset(){
		// setChecked(false) also fires CheckedListener when the box was ticked; assigning the flag
		// directly covers the case where it was already unticked.
		recordCheckBox.setChecked(false);
		checked = false;
	}
}
