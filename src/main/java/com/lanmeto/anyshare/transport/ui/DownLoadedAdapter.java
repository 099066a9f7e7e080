/*
 * List adapter for finished downloads, built on MultiSelectAdapter so each row supports tap, long
 * press and multi-select. getView reuses a ViewHolder stored in the row's tag, lets the base class
 * wire the checkbox and click listeners, and then fills in the icon, name, download date and size.
 * Pictures and videos get a thumbnail URL built from the stored domain, token and user id, which
 * ImageLoader2 loads through an ImageLoadCallback; other types keep their static drawable.
 * Deletion and opening go through the DownloadClient singleton rather than the adapter's own list.
 */
package com.lanmeto.anyshare.transport.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.file.presenter.CloudFileOperatePresenter;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.FileActionUtils;
import com.lanmeto.anyshare.util.ImageLoader2;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.ArrayList;

public class DownLoadedAdapter extends MultiSelectAdapter<ANObjectItem> {

	private DownloadClient transportManager = DownloadClient.getInstance();
	
	public DownLoadedAdapter(Context context, ArrayList<ANObjectItem> itemList) {
		super(context, itemList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row is reused only when it carries a holder; otherwise a fresh row is
		// inflated and its holder is attached as the tag.
		if(convertView != null && convertView.getTag() != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = View.inflate(context, R.layout.item_transport_downloaded, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ANObjectItem item = getItem(position);
		// Called on every bind, including for recycled rows, so listeners and checked state always
		// belong to the current item.
		bindItemView(convertView, holder.checkBox, item);
		
		String imageUrl = getThumbnailUrl(item);
		// The icon's tag records which URL this row asked for, because the same ImageView can be
		// rebound to another item while a load is still running.
		holder.icon.setTag(imageUrl);
		// The type drawable is set first so a recycled row never keeps the previous item's image
		// while the thumbnail is loading.
		holder.icon.setImageResource(item.getDrawable());
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoadCallback callback = new ImageLoadCallback(this, imageUrl, holder);
			ImageLoader2.loadImage(getThumbnailUrl(item), callback);
		}
		holder.title.setText(item.display);
		holder.date.setText(item.getDownloadDate());
		holder.size.setText(item.getSizeInfo());
		return convertView;
	}
	
	/**
	 * Returns a server thumbnail URL only for picture and video drawables; for example picture
	 * items request a 150 by 150 image with the extra argument 50, and every other drawable yields
	 * null, so getView skips loading.
	 */
	private String getThumbnailUrl(ANObjectItem aNObjectItem) {
		String imageUrl = "drawable://" + aNObjectItem.getDrawable();
		if (aNObjectItem.getDrawable() == R.drawable.picture_normal) {
			imageUrl = aNObjectItem.getImageUrl(PreferenceHelper.getDomain(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getUserId(context), 150, 150, 50);
		} else if (aNObjectItem.getDrawable() == R.drawable.video_normal) {
			imageUrl = aNObjectItem.getVideoImageUrl(PreferenceHelper.getDomain(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getUserId(context));
		} else {
			imageUrl = null;
		}
		return imageUrl;
	}
	
	static class ViewHolder {
		private CheckBox checkBox;
		ImageView icon;
		private TextView title;
		private TextView date;
		private TextView size;
		
		public ViewHolder(View rootView) {
			checkBox = (CheckBox) rootView.findViewById(R.id.cb_select);
			icon = (ImageView) rootView.findViewById(R.id.iv_fileicon);
			title = (TextView) rootView.findViewById(R.id.downloaded_title); 
			date = (TextView) rootView.findViewById(R.id.downloaded_time); 
			size = (TextView) rootView.findViewById(R.id.downloaded_size); 
		}
	}

	@Override
	public void removeItem(final ANObjectItem data) {
		// Deletes through DownloadClient instead of removing the entry from this adapter's items,
		// so the row stays until the list is refreshed from the client.
		transportManager.deleteDownloadedItem(data);
	}
	
	@Override
	public void onClickListener(final ANObjectItem data) {
		// A clone of the row item is opened, and the full downloaded list from the client is
		// passed along with it.
		ANObjectItem click = data.clone();
		FileActionUtils.openFile(context, click, transportManager.getItems(), new CloudFileOperatePresenter(context));
	}
	
	/**
	 * Adds the item only if it is not already selected, so there are no duplicates and selection
	 * events fire only on a real change.
	 */
	public void selectItem(final ANObjectItem item) {
		if (!selectedItems.contains(item)) {
			selectedItems.add(item);
			notifySelectionChanged();
		}
	}

}
