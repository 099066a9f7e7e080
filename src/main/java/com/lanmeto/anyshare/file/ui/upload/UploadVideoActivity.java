/*
 * Lets the user pick device videos for upload. initViews queries MediaStore's external video table
 * for path, name, MIME type and size, fills videoList in the order the provider returns rows, and
 * binds VideoAdapter. Row taps toggle membership in selectedFiles, and updateNextButton recomputes
 * the button from that list. The back button finishes without setting a result.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.UploadListItem;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.util.ArrayList;

/**
 * @classname : UploadVideoActivity
 * @description : 上传视频: the device's videos from MediaStore; tapped rows are returned under
 * "selectdata" with result code 2205.
 */
public class UploadVideoActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Positions in this list are the list row positions the adapter and onItemClick use.
	 */
	private ArrayList<UploadFileInfo> videoList = new ArrayList<UploadFileInfo>();
	/**
	 * Holds the same instances as videoList, in tap order, so remove and contains find them even
	 * by identity.
	 */
	private ArrayList<UploadFileInfo> selectedFiles = new ArrayList<UploadFileInfo>();
	private VideoAdapter adapter = new VideoAdapter();
	private Button nextButton;

	@Override
	public View createContentView() {
		return View.inflate(context, R.layout.activity_upload, null);
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.upload_activity_title_tv)).setText(R.string.upload_choose_video);
		findViewById(R.id.upload_activity_title_back).setOnClickListener(this);
		findViewById(R.id.tv_upload_all_select).setVisibility(View.INVISIBLE);
		nextButton = (Button) findViewById(R.id.upload_btn_nextstep);
		nextButton.setOnClickListener(this);
		// Called after nextButton is assigned, so the button starts disabled with the plain upload
		// label.
		updateNextButton();
		ListView listView = (ListView) findViewById(R.id.upload_listview);
		listView.setOnItemClickListener(this);
		// Indexes 0 to 3 in the cursor reads below follow this projection order.
		String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE};
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		// ContentResolver.query may return null, in which case the list stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				UploadFileInfo info = new UploadFileInfo();
				info.path = cursor.getString(0);
				info.name = cursor.getString(1);
				info.mimeType = cursor.getString(2);
				info.size = cursor.getLong(3);
				videoList.add(info);
			}
			cursor.close();
		}
		// An empty result still gets the adapter, so the screen shows an empty list along with the
		// toast.
		if (videoList.isEmpty()) {
			ToastUtil.show(this, getString(R.string.toast_video_empty));
		}
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_activity_title_back:
			finish();
			slideToPrevious();
			break;
		// The button is disabled while nothing is selected, so a click here returns at least one
		// file.
		case R.id.upload_btn_nextstep:
			// setResult only hands this intent to the caller as data; the MainActivity component
			// named in it is not launched.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putParcelableArrayListExtra("selectdata", selectedFiles);
			setResult(2205, intent);
			finish();
			slideToPrevious();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UploadFileInfo info = videoList.get(position);
		// Toggle: remove returns false when the file was not selected, and only then is it added;
		// tapping a row twice leaves it unselected.
		if (!selectedFiles.remove(info)) {
			selectedFiles.add(info);
		}
		updateNextButton();
		// Redrawing lets getView re-read each row's checked state from selectedFiles.
		adapter.notifyDataSetChanged();
	}

	private void updateNextButton() {
		int count = selectedFiles.size();
		// With two files selected the button is enabled, white, and labelled through
		// upload_nextstep_num with 2.
		nextButton.setEnabled(count > 0);
		nextButton.setTextColor(getResources().getColor(count > 0 ? R.color.white : R.color.gray_919191));
		nextButton.setText(count == 0 ? getString(R.string.upload) : String.format(getString(R.string.upload_nextstep_num), count));
	}

	class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UploadListItem item;
			// Recycled rows are reused as UploadListItem, and every field is reset below for the
			// new position.
			if (convertView == null) {
				item = new UploadListItem(context);
				item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
			} else {
				item = (UploadListItem) convertView;
			}
			UploadFileInfo info = videoList.get(position);
			item.titleView.setText(info.name);
			item.infoView.setText(SdcardFileUtil.formatSize(info.size));
			item.setItemPath(info.path);
			item.fileImage.setImageResource(R.drawable.video_normal);
			// The checkbox takes neither focus nor clicks, so a tap on the row reaches
			// onItemClick.
			item.checkBox.setFocusable(false);
			item.checkBox.setClickable(false);
			// The checked state is derived from selectedFiles on every bind, so recycled rows
			// never carry over another row's check.
			item.setChecked(selectedFiles.contains(info));
			return item;
		}
	}
}
