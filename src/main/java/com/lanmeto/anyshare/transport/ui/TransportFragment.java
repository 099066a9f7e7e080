/*
 * Hosts a two-page pager, with downloads at index 0 and uploads at index 1 and tab buttons above
 * it, and runs one multi-select mode over whichever page is shown. Every selection action (enter,
 * select all, deselect, exit, clear all) checks the pager's current item and forwards to that
 * page's fragment, looked up through the child fragment manager. Selection news travels over the
 * EventBus as TaskEvents.ErrorEvent codes: this fragment posts 9 and reacts to 8, 9 and 10. While
 * multiSelectMode is set, swiping is locked and tab clicks are ignored. initData relies on the
 * views found in createView.
 */
package com.lanmeto.anyshare.transport.ui;

import com.lanmeto.anyshare.main.ui.MainAdapter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.viewpager.NoScrollViewPager;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TransportFragment extends BaseFragment implements View.OnClickListener {
	private MainAdapter adapter;
	private LinearLayout container;
	private ASTextView downloadTab;
	private ASTextView uploadTab;
	private NoScrollViewPager viewPager;
	/**
	 * Built once in initData with DownloadFragment at index 0 and UploadFragment at 1, matching
	 * the pager positions and the tab buttons; the page getters fall back to it.
	 */
	public ArrayList<BaseFragment> pages;

	private ASTextView selectAllTab;
	boolean multiSelectMode; // true: in multi select mode
	private RelativeLayout multiSelectBar; // entry to multi select mode, hidden while selecting
	private ASTextView cancelTab; // cancel tab shown in multi select mode

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			exitMultiSelect();
			break;
		// The label doubles as state: if it reads select all, every item on the current page is
		// selected and the label becomes deselect all, and the next click reverses both.
		case R.id.tv_allselect:
			if (selectAllTab.getText().toString()
					.equals(ResourceUtil.getString(R.string.file_all_select, context))) {
				selectAllTab.setText(R.string.file_all_deselect);
				selectAllItems();
			} else {
				selectAllTab.setText(R.string.file_all_select);
				deselectAllItems();
			}
			break;
		// The flag and the swipe lock are set before the page enters select mode, and the
		// activity's count starts at 0.
		case R.id.rl_multi_select:
			multiSelectMode = true;
			viewPager.setScrollable(false);
			enterMultiSelect();
			((MainActivity) context).showSelectedCount(0);
			break;
		case R.id.tv_transport_download:
			// Ignored during multi-select so the selection stays on one page; false switches pages
			// without the scroll animation.
			if (!multiSelectMode) {
				viewPager.setCurrentItem(0, false);
			}
			break;
		case R.id.tv_transport_upload:
			if (!multiSelectMode) {
				viewPager.setCurrentItem(1, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each page has its own API: the download page uses setSelectMode(false) and the upload page
	 * uses selectAll(false). Posting code 9 afterwards refreshes the activity's count.
	 */
	private void deselectAllItems() {
		if (viewPager.getCurrentItem() == 0) {
			if (getDownloadFragment() != null) {
				getDownloadFragment().setSelectMode(false);
			}
		} else {
			if (getUploadFragment() != null) {
				getUploadFragment().selectAll(false);
			}
		}
		notifySelectionChanged();
	}

	private void selectAllItems() {
		if (viewPager.getCurrentItem() == 0) {
			if (getDownloadFragment() != null) {
				getDownloadFragment().setSelectMode(true);
			}
		} else {
			if (getUploadFragment() != null) {
				getUploadFragment().selectAll(true);
			}
		}
		notifySelectionChanged();
	}

	/**
	 * exit multi select mode in the current page of viewPager and restore the tabs
	 */
	final void exitMultiSelect() {
		if (viewPager.getCurrentItem() == 0) {
			if (getDownloadFragment() != null) {
				getDownloadFragment().exitSelectMode();
			}
		} else {
			if (getUploadFragment() != null) {
				getUploadFragment().exitSelectMode();
			}
		}

		// Restores the normal header, with select-all and cancel hidden and the multi-select entry
		// shown again; swiping is unlocked and the flag cleared last, so tab clicks work again.
		selectAllTab.setVisibility(View.GONE);
		multiSelectBar.setVisibility(View.VISIBLE);
		cancelTab.setVisibility(View.GONE);

		((MainActivity) context).setMultiSelecting(false);
		viewPager.setScrollable(true);
		multiSelectMode = false;
	}

	private void enterMultiSelect() {
		if (viewPager.getCurrentItem() == 0) {
			if (getDownloadFragment() != null) {
				getDownloadFragment().enterSelectMode();
			}
		} else {
			if (getUploadFragment() != null) {
				getUploadFragment().enterSelectMode();
			}
		}

		selectAllTab.setVisibility(View.VISIBLE);
		// Reset every time, since a previous session may have ended with the label at deselect
		// all.
		selectAllTab.setText(R.string.file_all_select);
		multiSelectBar.setVisibility(View.GONE);
		cancelTab.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createView() {
		View view = View.inflate(activity, R.layout.fragment_transport, null);
		container = (LinearLayout) view.findViewById(R.id.ll_transport);
		downloadTab = (ASTextView) view.findViewById(R.id.tv_transport_download);
		uploadTab = (ASTextView) view.findViewById(R.id.tv_transport_upload);

		viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_transport);
		viewPager.setScrollable(true); // default true: support scroll

		selectAllTab = (ASTextView) view.findViewById(R.id.tv_allselect);
		multiSelectBar = (RelativeLayout) view.findViewById(R.id.rl_multi_select);
		cancelTab = (ASTextView) view.findViewById(R.id.tv_cancel);

		downloadTab.setOnClickListener(this);
		uploadTab.setOnClickListener(this);
		selectAllTab.setOnClickListener(this);
		multiSelectBar.setOnClickListener(this);
		cancelTab.setOnClickListener(this);

		// The check matters because EventBus throws if the same subscriber registers twice, which
		// a second createView would otherwise do.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		return view;
	}

	@Subscribe
	public void onEventMainThread(TaskEvents.ErrorEvent event) {
		// Each branch reads whichever page is current when the event arrives; any other code does
		// nothing here.
		if (event.code == 8) {
			// clear all requested
			showClearAllDialog();
		} else if (event.code == 9) {
			// selection changed: update the selected count
			if (viewPager.getCurrentItem() == 0) {
				if (getDownloadFragment() != null)
					((MainActivity) context).showSelectedCount(getDownloadFragment().getSelectedCount());
			} else {
				if (getUploadFragment() != null)
					((MainActivity) context).showSelectedCount(getUploadFragment().getSelectedCount());
			}
		} else if (event.code == 10) {
			// update the label of the select all tab
			boolean isAllSelected = false; // not all selected by default
			if (viewPager.getCurrentItem() == 0) {
				if (getDownloadFragment() != null)
					isAllSelected = getDownloadFragment().isAllSelected();
			} else {
				if (getUploadFragment() != null)
					isAllSelected = getUploadFragment().isAllSelected();
			}
			if (isAllSelected) {
				selectAllTab.setText(R.string.file_all_deselect);
			} else {
				selectAllTab.setText(R.string.file_all_select);
			}
		}
	}

	private void showClearAllDialog() {
		String dialogMsg = ResourceUtil.getString(R.string.transport_clear_all_dialog_message, context);
		// The prompt gets a second line only when the current page reports an active transfer,
		// e.g. the upload page with a selected task in state 0, 1 or 4.
		if (viewPager.getCurrentItem() == 0) {
			if (getDownloadFragment() != null && getDownloadFragment().hasActiveTask()) {
				dialogMsg = dialogMsg + "\n"
						+ ResourceUtil.getString(R.string.transport_clear_all_dialog_message_has_downloading, context);
			}
		} else {
			if (getUploadFragment() != null && getUploadFragment().hasActiveUploads()) {
				dialogMsg = dialogMsg + "\n"
						+ ResourceUtil.getString(R.string.transport_clear_all_dialog_message_has_uploading, context);
			}
		}

		CustomDialog.Builder builder = new CustomDialog.Builder(context, -1, -1, context.getResources()
				.getColor(R.color.blue_047AFF), -1, null);
		builder.setTitle(R.string.dialog_title_prompt);
		builder.setMessage(dialogMsg);
		builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, context),
				new ClearAllCancelListener(this));
		builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context),
				new ClearAllConfirmListener(this));
		builder.setCanceledOnTouchOutside(false);
		builder.create().show();
	}

	/**
	 * The loading view is shown before the delete starts, and while it shows, consumeBackPress
	 * leaves multi-select alone. The download page deletes through startBatchAction and the upload
	 * page deletes its selection through deleteSelected, each with a callback holding this
	 * fragment.
	 */
	final void deleteAllTasks() {
		((BaseActivity) context).showLoadingMessage(getString(R.string.loading_to_delete));
		((BaseActivity) context).showLoading();

		if (viewPager.getCurrentItem() == 0) {
			if (getDownloadFragment() != null) {
				getDownloadFragment().startBatchAction(new DownloadRefreshCallback(TransportFragment.this));
			}
		} else {
			if (getUploadFragment() != null) {
				getUploadFragment().deleteSelected(new LoadingCallback(TransportFragment.this));
			}
		}
	}

	@Override
	protected void initData() {
		// Pages and adapter are built only on the first call, so a repeated initData keeps the
		// same fragments, while the tab styling and page-change listener are reset each time.
		if (pages == null) {
			pages = new ArrayList<BaseFragment>();
			pages.add(new DownloadFragment());
			pages.add(new UploadFragment());
			adapter = new MainAdapter(getChildFragmentManager(), pages);
			viewPager.setAdapter(adapter);
		}
		selectTab(0);

		viewPager.setOnPageChangeListener(new TransportPageChangeListener(this));
	}

	/**
	 * 选择tab
	 */
	public void selectTab(int position) {
		// Checked tab gets white text and the checked drawable, the other tab dark text and the
		// not-checked drawable; a position other than 0 or 1 leaves both unchecked.
		downloadTab.setTextColor(position == 0 ? context.getResources().getColor(R.color.white) : context
				.getResources().getColor(R.color.black_585756));
		uploadTab.setTextColor(position == 1 ? context.getResources().getColor(R.color.white) : context.getResources()
				.getColor(R.color.black_333333));
		downloadTab.setBackgroundDrawable(position == 0 ? context.getResources().getDrawable(
				R.drawable.transport_left_checked_tab_style) : context.getResources().getDrawable(
				R.drawable.transport_left_not_checked_tab_style));
		uploadTab.setBackgroundDrawable(position == 1 ? context.getResources().getDrawable(
				R.drawable.transport_right_checked_tab_style) : context.getResources().getDrawable(
				R.drawable.transport_right_not_checked_tab_style));
	}

	public DownloadFragment getDownloadFragment() {
		// Prefers the DownloadFragment attached to the child FragmentManager and falls back to
		// pages.get(0) when none is attached; getUploadFragment works the same way with index 1.
		List<Fragment> children = getChildFragmentManager().getFragments();
		for (Fragment temp : children) {
			if (temp instanceof DownloadFragment) {
				return (DownloadFragment) temp;
			}
		}
		return (DownloadFragment) pages.get(0);
	}

	public UploadFragment getUploadFragment() {
		List<Fragment> children = getChildFragmentManager().getFragments();
		for (Fragment temp : children) {
			if (temp instanceof UploadFragment) {
				return (UploadFragment) temp;
			}
		}
		return (UploadFragment) pages.get(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void notifySelectionChanged() {
		// items selection changed
		EventBus.getDefault().post(new TaskEvents.ErrorEvent(9));
	}

	/**
	 * Completion hook for the bulk deletes started in deleteAllTasks;
	 * UploadFragment.deleteSelected passes it on to its finish handler.
	 */
	public interface Callback {
		void onFinished();
	}

	/**
	 * try cancel multi select mode
	 * 
	 * @return true if need to consume back press as cancel multi select
	 */
	public boolean consumeBackPress() {
		// Back is not consumed while the loading view shows, even in multi-select mode, so a
		// delete in progress keeps its selection state.
		if (multiSelectMode && !((BaseActivity) context).isLoadingShowing()) {
			exitMultiSelect();
			return true;
		} else {
			return false;
		}
	}

}
