/*
 * Abstract list adapter that adds a multi-select mode on top of normal row taps, keeping a
 * separate selectedItems list next to items. Subclasses call bindItemView from their getView: in
 * select mode a row tap goes to RowSelectListener and long press is removed, and otherwise taps go
 * to RowClickListener and long press to LongClickListener. The checkbox shows whether the item is
 * in selectedItems and gets a change listener and a click listener. setMultiSelectMode and
 * selectAll change the selection and then call notifyDataSetChanged so visible rows are rebound.
 * Selection changes are announced with OperationEvent 9 followed by 10 on EventBus.
 */
package com.lanmeto.anyshare.transport.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.DensityUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public abstract class MultiSelectAdapter<T> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> items;					//列表项
	
	protected boolean isMultiSelect = false;		//是否多选状态
	/**
	 * Matched with contains, so it relies on equals of T; setItems leaves it untouched, so
	 * selected entries can outlive the rows they came from.
	 */
	protected ArrayList<T> selectedItems;			//被选中的多选列表
	
	public MultiSelectAdapter(Context context, ArrayList<T> items) {
		this.context = context;
		this.items = items;
		selectedItems = new ArrayList<T>();
	}
	
	@Override
	public int getCount() {
		// items must not be null, since every count and lookup reads it directly.
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Returns null for -1 or any index at or beyond the size; for example position 5 in a
		// five-item list gives null.
		return position != -1 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setItems(ArrayList<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base returns no view, so each subclass has to override this and call bindItemView
		// itself.
		return null;
	}
	
	public abstract void removeItem(T t);
	
	public ArrayList<T> getSelectedItems() {
		// Returns the live list rather than a copy, so a later clear or select-all changes what
		// the caller holds.
		return selectedItems;
	}
	
	public void setMultiSelectMode(boolean selectMode) {
		isMultiSelect = selectMode;
		
		// Leaving select mode always discards the selection, so turning it back on starts with
		// nothing selected.
		if (!isMultiSelect && !ListUtils.isEmpty(selectedItems)) {
			selectedItems.clear();
		}
		
		notifyDataSetChanged();
	}

	public void selectAll(boolean selectAll) {
		if (!selectAll) {
			if (!ListUtils.isEmpty(selectedItems)) {
				selectedItems.clear();
			}
		} else {
			// Cleared before adding so entries are not doubled; for example four items with one
			// already selected end with four selected, not five.
			if (!ListUtils.isEmpty(selectedItems)) {
				selectedItems.clear();
			}
			// A shallow clone is added so the selection holds the same elements as items without
			// sharing the items list itself.
			ArrayList<T> tempItemList = (ArrayList<T>) items.clone();
			selectedItems.addAll(tempItemList);
		}
		
		notifyDataSetChanged();
	}	
	
	/**
	 * Showing slides the view from its current offset back to 0 over 250 ms; hiding sets it to
	 * GONE at offset -20, so the next show slides in from -20.
	 */
	private void animateVisibility(boolean visible, View view) {
		if(visible) {
			view.setVisibility(View.VISIBLE);               
			ObjectAnimator translate = ObjectAnimator.ofFloat(view,
					"translationX", view.getTranslationX(), 0f);
			translate.setDuration(250).start();
			view.setTranslationX(0);
		} else {
			view.setVisibility(View.GONE);
			view.setTranslationX(-20);
		}
	}
	
	private void animateScale(View view) {
		// Fourteen keyframes grow the view from half size past 1.3 and settle back to normal size,
		// all within 150 ms.
		float[] scaleValue = new float[]{0.5f,0.6f,0.7f,0.8f,0.9f,1f,1.1f,1.2f,1.3f,1.25f,1.2f,1.15f,1.1f,1f};
		AnimatorSet animSet = new AnimatorSet();
		ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view,"scaleX",scaleValue);
		ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view,"scaleY",scaleValue);
		animSet.playTogether(scaleAnimatorX,scaleAnimatorY);
		animSet.setDuration(150);
		animSet.start();
	}
	
	/**
	 * Called by CheckBoxListener whenever a row's box changes: plays the scale animation on it.
	 */
	final void onCheckBoxChanged(CheckBox checkBox) {
		animateScale(checkBox);
	}

	public void notifySelectionChanged() {
		// Event 9 is posted before event 10, each time the selection changes.
		EventBus.getDefault().post(new TaskEvents.OperationEvent(9) );
		
		postSelectionChanged();
	}

	private void postSelectionChanged() {
		EventBus.getDefault().post(new TaskEvents.OperationEvent(10));
	}
	
	private void bindCheckBox(final CheckBox checkBox, final T item) {
		animateVisibility(isMultiSelect, checkBox);
		// The checked state is recalculated from selectedItems on every bind, so a recycled
		// checkbox never shows the previous row's state.
		checkBox.setChecked(selectedItems.contains(item));
		checkBox.setOnCheckedChangeListener(new CheckBoxListener(this, checkBox));
		checkBox.setOnClickListener(new CheckBoxSelectListener(this, item, checkBox));
	}
	
	public void bindItemView(View convertView, CheckBox checkBox, T item) {
		setItemClickListener(convertView, checkBox, item);
		setItemLongClickListener(convertView, item);
		bindCheckBox(checkBox, item);
	}
	
	private void setItemClickListener(View convertView, final CheckBox checkBox, final T item) {
		if (isMultiSelect) {
			convertView.setOnClickListener(new RowSelectListener(this, item, checkBox));
		} else {
			convertView.setOnClickListener(new RowClickListener(this, item));
		}
	}
	
	private void setItemLongClickListener(View convertView, final T item) {
		if (isMultiSelect) {
			// The long-press listener is cleared in select mode, so a recycled row cannot keep one
			// from normal mode.
			convertView.setOnLongClickListener(null);
		} else {
			convertView.setOnLongClickListener(new LongClickListener(this, item));
		}
		
	}
	
	/**
	 * A no-op by default; subclasses override it to act on a row tap outside select mode.
	 */
	public void onClickListener(final T data) {
	}
	
	/**
	 * Shows a focusable clear-all popup centred above the given row; its offset is the row's
	 * on-screen top minus 50 px, so a row at y 800 places it at 750.
	 */
	final void showClearPopup(View parent, final T data) {
		TextView view = new TextView(context);
		view.setText(R.string.transport_clear_all);
		view.setTextSize(16);
		view.setTextColor(context.getResources().getColor(R.color.white));
		view.setBackgroundResource(R.drawable.clear_pop);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setPadding(0, 0, 0, DensityUtil.dip2px(context, 12));
		view.setGravity(Gravity.CENTER);
		
		final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background is set so touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		view.setOnClickListener(new ClearPopupClickListener(this, data, popupWindow));
		
		int[] pos = new int[2];
		parent.getLocationOnScreen(pos);
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, pos[1] - 50);
	}
}
