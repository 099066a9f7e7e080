/*
 * Lists every audio file in the device's media store and returns the ones the user ticks to the
 * calling screen. initViews3 binds the views and runs loadAudioList on the calling thread.
 * loadAudioList fills audioList and attaches MusicAdapter only when something was found. Row taps
 * and the select-all label both update selectedMap, keyed by list position, then refresh the next
 * button and the list. The next button sends the ticked files back under the "selectdata" extra
 * with result code 2204.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.global.UploadListItem;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.upload.ANAudioInfo;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @classname : UploadMusicActivity
 * @description : 音乐
 */
public class UploadMusicActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private ListView listView;
	private MusicAdapter adapter;
	private Button nextButton;
	private ASTextView selectAllText;
	private TextView titleText;
	private List<UploadFileInfo> audioList;
	/**
	 * Maps a position in audioList to its checked state. An absent key means unchecked, and false
	 * entries remain in the map.
	 */
	private Map<Integer, Boolean> selectedMap;
	private RelativeLayout titleBackLayout;
	private List<UploadFileInfo> selectedFiles;
	private boolean allSelected;

	@Override
	public View createContentView() {
		return View.inflate(context, R.layout.activity_upload, null);
	}

	@Override
	public void initViews() {
		initViews3();
		titleText.setText(R.string.upload_choose_audio);
		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);
		nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
		listView.setOnItemClickListener(this);
		titleBackLayout.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
	}

	@SuppressLint("UseSparseArrays")
	private void initViews3() {
		selectedMap = new HashMap<Integer, Boolean>();
		// The adapter is created before loadAudioList runs, because loadAudioList may attach it
		// right away.
		adapter = new MusicAdapter();
		selectedFiles = new ArrayList<>();
		listView = (ListView) findViewById(R.id.upload_listview);
		nextButton = (Button) findViewById(R.id.upload_btn_nextstep);
		titleText = (TextView) findViewById(R.id.upload_activity_title_tv);
		selectAllText = (ASTextView) findViewById(R.id.tv_upload_all_select);
		titleBackLayout = (RelativeLayout) findViewById(R.id.upload_activity_title_back);
		loadAudioList();
	}

	/**
	 * 加载音频列表
	 */
	private void loadAudioList() {
		// If the query throws, audioList is left empty and no adapter is attached, so the list shows
		// nothing.
		try {
			this.audioList = queryAudioFiles();
		} catch (Exception e) {
			this.audioList = new ArrayList<UploadFileInfo>();
			return;
		}
		// An empty result shows a toast and leaves the list without an adapter.
		if (audioList.size() > 0) {
			listView.setAdapter(adapter);
		} else {
			ToastUtil.show(this, getString(R.string.toast_music_empty));
		}
	}

	/**
	 * 音频查询
	 */
	private ArrayList<UploadFileInfo> queryAudioFiles() {
		// Reads path, MIME type, display name and size for each external audio entry. Each one is
		// stored as an ANAudioInfo, which lets MusicAdapter cast rows back to that type. Columns
		// are looked up by name, so their order in the projection does not matter, and the size is
		// narrowed from long to int.
		String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE};

		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
		ArrayList<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
		// moveToFirst is false for an empty cursor, so no rows gives an empty list.
		if (cursor.moveToFirst()) {
			do {
				ANAudioInfo fileInfo = new ANAudioInfo();
				fileInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				fileInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
				fileInfo.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				fileInfo.size = (int) cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				files.add(fileInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return files;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_activity_title_back:
			finish();
			slideToPrevious();
			break;
		case R.id.tv_upload_all_select:
			toggleSelectAll();
			break;
		case R.id.upload_btn_nextstep:
			// Every position marked true is added to selectedFiles in map key order, then returned
			// to the caller.
			for (int key : selectedMap.keySet()) {
				if (selectedMap.get(key)) {
					UploadFileInfo fileInfo = (UploadFileInfo) adapter.getItem(key);
					selectedFiles.add(fileInfo);
				}
			}
			Intent intent = new Intent(this, MainActivity.class);
			intent.putParcelableArrayListExtra("selectdata",
					(ArrayList<? extends Parcelable>) selectedFiles);
			setResult(2204, intent);
			finish();
			slideToPrevious();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the tapped row, then recounts all true entries and updates the button and label.
		// With 4 tracks, ticking the fourth after three gives a count equal to audioList.size(),
		// so allSelected becomes true and the label switches to deselect. Unticking any row clears
		// allSelected.
		if (selectedMap.get(position) == null || !selectedMap.get(position)) {
			selectedMap.put(position, true);
		} else {
			selectedMap.put(position, false);
			allSelected = false;
			updateSelectAllText();
		}
		int selectedCount = 0;
		for (boolean isSelected : selectedMap.values()) {
			selectedCount = isSelected ? ++selectedCount : selectedCount;
		}

		if (selectedCount == 0) {
			nextButton.setEnabled(false);
			nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
		} else {
			nextButton.setEnabled(true);
			nextButton.setTextColor(getResources().getColor(R.color.white));
		}
		// all selected to all unselect
		if (selectedCount == audioList.size()) {
			allSelected = true;
			updateSelectAllText();
		}
		nextButton.setText(getButtonText(selectedCount));
		adapter.notifyDataSetChanged();
	}

	private String getButtonText(int selectedCount) {
		if (selectedCount == 0) {
			return getString(R.string.upload);
		} else {
			return String.format(getString(R.string.upload_nextstep_num), selectedCount);
		}
	}

	@Override
	protected void onDestroy() {
		imageLoader.clearMemoryCache();
		if (audioList != null) {
			audioList.clear();
			audioList = null;
		}
		if (selectedMap != null) {
			selectedMap.clear();
			selectedMap = null;
		}
		super.onDestroy();
	}

	class MusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return audioList.size();
		}

		@Override
		public Object getItem(int position) {
			return audioList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UploadListItem item;
			if (convertView == null) {
				// New rows are UploadListItem views that match the parent's size. Recycled rows
				// are reused, and every field is rebound below.
				item = new UploadListItem(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.MATCH_PARENT);
				item.setLayoutParams(params);
			} else {
				item = (UploadListItem) convertView;
			}
			ANAudioInfo fileInfo = (ANAudioInfo) audioList.get(position);
			item.titleView.setText(fileInfo.name);
			item.infoView.setText(SdcardFileUtil.formatSize(fileInfo.size));
			item.setItemPath(fileInfo.path);
			item.hideCheckBox = false;
			item.fileImage.setImageResource(R.drawable.music_normal);
			// The checkbox neither takes focus nor handles clicks, so a row tap reaches
			// onItemClick and the box only mirrors selectedMap.
			item.checkBox.setFocusable(false);
			item.checkBox.setClickable(false);
			// An absent entry shows as unchecked.
			boolean selected = selectedMap.get(position) == null ? false : selectedMap.get(position);
			item.setChecked(selected);
			return item;
		}
	}

	public void updateSelectAllText() {
		if (allSelected) {
			selectAllText.setText(R.string.file_all_deselect);
		} else {
			selectAllText.setText(R.string.file_all_select);
		}
	}

	/**
	 * 使选中状态与全选状态反置
	 * 
	 */
	public void toggleSelectAll() {
		// Flips allSelected and writes it to every audio position, then recounts. Keys only hold
		// positions from this list and all of them are overwritten, so the count is either 0 or
		// audioList.size(); a count of 0 disables the button.
		allSelected = !allSelected;
		updateSelectAllText();
		for (int i = 0; i < audioList.size(); i++) {
			selectedMap.put(i, allSelected);
		}
		int selectedCount = 0;
		for (Boolean isSelected : selectedMap.values()) {
			selectedCount = isSelected ? ++selectedCount : selectedCount;
		}
		if (selectedCount == 0) {
			nextButton.setEnabled(false);
			nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
		} else {
			nextButton.setEnabled(true);
			nextButton.setTextColor(getResources().getColor(R.color.white));
		}
		nextButton.setText(getButtonText(selectedCount));
		adapter.notifyDataSetChanged();
	}

}
