/*
 * Adapts finished uploads (ANObjectItem) into rows of the downloaded-item layout, on top of
 * MultiSelectAdapter, which supplies bindItemView, getItem and the selectedItems collection. Each
 * row shows the item's drawable resource at once, then requests it again through ImageLoader2 with
 * an UploadImageCallback. Deleting and opening items go through the UploadAPI singleton.
 */
package com.lanmeto.anyshare.transport.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.file.presenter.CloudFileOperatePresenter;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.FileActionUtils;
import com.lanmeto.anyshare.util.ImageLoader2;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.ArrayList;

public class UpLoadedAdapter extends MultiSelectAdapter<ANObjectItem> {
	private UploadAPI uploadApi = UploadAPI.getInstance();

	public UpLoadedAdapter(Context context, ArrayList<ANObjectItem> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is reused only when it carries a holder tag; otherwise a fresh row is
		// inflated and tagged.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_transport_downloaded, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		final ANObjectItem item = getItem(position);
		bindItemView(convertView, holder.checkBox, item);

		// Set at once so a recycled row doesn't keep showing the previous item's icon while the
		// load runs.
		holder.icon.setImageResource(item.getDrawable());
		// load icon asynchronously; the tag lets late results for a recycled view be skipped
		String uri = "drawable://" + item.getDrawable();
		holder.icon.setTag(uri);
		UploadImageCallback callback = new UploadImageCallback(this, uri, holder);
		ImageLoader2.loadImage(uri, callback);

		holder.titleView.setText(item.display);
		holder.timeView.setText(item.getDate());
		String fileSize = item.getSizeInfo();
		holder.sizeView.setText(fileSize);
		return convertView;
	}

	/**
	 * Deletes through UploadAPI by docid; this adapter's own items are left unchanged.
	 */
	@Override
	public void removeItem(ANObjectItem item) {
		uploadApi.deleteUploadedItem(item.docid);
	}

	static class ViewHolder {
		private CheckBox checkBox;
		ImageView icon;
		private TextView titleView;
		private TextView timeView;
		private TextView sizeView;

		public ViewHolder(View convertView) {
			checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			icon = (ImageView) convertView.findViewById(R.id.iv_fileicon);
			titleView = (TextView) convertView.findViewById(R.id.downloaded_title);
			timeView = (TextView) convertView.findViewById(R.id.downloaded_time);
			sizeView = (TextView) convertView.findViewById(R.id.downloaded_size);
		}

	}

	@Override
	public void onClickListener(ANObjectItem object) {
		// Passes UploadAPI's full uploaded list, not this adapter's copy, along with the clicked
		// item.
		FileActionUtils.openFile(context, object, uploadApi.getUploadedItems(), new CloudFileOperatePresenter(context));
	}

	/**
	 * Adds an item only if not already selected, so repeat calls notify once.
	 */
	public void selectItem(ANObjectItem object){
		if(!selectedItems.contains(object)){
			selectedItems.add(object);
			notifySelectionChanged();

		}
	}
}
