/*
 * Shows a small popup with "by name" and "by time" sort entries and reports the chosen entry to a
 * SortListener. The popup is created on the first show and reused afterwards. The entry for the
 * active sort order is shown in the highlight color and the other in gray.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lanmeto.libcommon.util.DensityUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

public class FileSortOperateManager implements View.OnClickListener {
	private Context context;
	private View sortView;

	private ASTextView nameTextView;
	private ASTextView timeTextView;

	private int normalColor;// 普通状态下字的颜色
	private int highlightColor;// 高亮状态下字的颜色

	private SortListener listener;// 点击按钮后监听器
	private PopupWindow popupWindow;

	/**
	 * 50dp converted to pixels, used only to derive the popup's fixed offsets.
	 */
	private int popupWidth;

	public void setSortListener(SortListener listener) {
		this.listener = listener;
	}

	/**
	 * True highlights the time entry and grays the name entry; false does the reverse.
	 */
	public void updateTextColors(boolean hasSelect) {
		nameTextView.setTextColor(hasSelect ? normalColor : highlightColor);
		timeTextView.setTextColor(hasSelect ? highlightColor : normalColor);
	}

	/**
	 * Highlights the entry of the current sort order.
	 */
	public void setSortByName(boolean byName) {
		// byName true passes false to updateTextColors, which highlights the name entry.
		updateTextColors(!byName);
	}

	public FileSortOperateManager(Context con) {
		initView(con);
	}

	private void initView(Context context) {
		this.context = context;
		sortView = View.inflate(context, R.layout.ll_popwindow_sortoperate, null);
		nameTextView = (ASTextView) sortView.findViewById(R.id.as_name);
		timeTextView = (ASTextView) sortView.findViewById(R.id.as_time);
		nameTextView.setOnClickListener(this);
		timeTextView.setOnClickListener(this);

		normalColor = ResourceUtil.getColor2(R.color.gray_999999, context);
		highlightColor = ResourceUtil.getColor2(R.color.white, context);
		popupWidth = DensityUtil.dip2px(context, 50.0F);
	}

	/**
	 * The listener is called without a null check, so setSortListener must be called before an
	 * entry can be clicked.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.as_name:
			listener.onNameSorted();
			dismiss();
			break;
		case R.id.as_time:
			listener.onTimeSorted();
			dismiss();
			break;
		}
	}

	public void showAnchoredAt(View byView) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(sortView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
		}
		// The offsets are measured from the window's top-left corner, not from the anchor view; at
		// 2 pixels per dp popupWidth is 100, which places the popup at (20, 230).
		popupWindow.showAtLocation(byView, Gravity.LEFT | Gravity.TOP, popupWidth / 5, popupWidth * 2 + 30);
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public interface SortListener {
		void onNameSorted();

		void onTimeSorted();
	}
}
