/*
 * Lets the user pick images from the device's media store and returns the chosen files to the
 * calling screen. initViews binds the views and starts loadImages. loadImages queries the store on
 * a worker thread, groups each image under its parent folder name in folderImages, then messages
 * handler2 so the folder grid is built on the main thread. Tapping a folder shows its images in a
 * second grid backed by imageList, with selectedMap recording the chosen positions, and back
 * returns to the folder grid. The next button packs the chosen entries into an intent and finishes
 * with a result.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.util.ImageLoaderUtil;
import com.lanmeto.anyshare.util.LocalImageLoader;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @classname : UploadImageActivity
 * @description : 上传图片页面
 */
public class UploadImageActivity extends BaseActivity implements OnClickListener {

	GridView imageGridView;
	RelativeLayout imageGridLayout, folderGridLayout;
	private RelativeLayout titleBackLayout;
	TextView titleText;
	ASTextView selectAllText;
	Button nextButton;
	GridView folderGridView;
	ImageAdapter imageAdapter;
	FolderAdapter folderAdapter;
	/**
	 * Drives the select-all label. toggleSelectAll sets it, a tap that completes or breaks the
	 * full selection sets it, and backing out of a folder resets it.
	 */
	boolean allSelected;

	/**
	 * Creates the selection and grouping collections before any view is bound. loadImages captures
	 * the folderImages reference when it starts, so the map must exist before initViews calls it.
	 */
	@SuppressLint("UseSparseArrays")
	private void initViews2() {
		selectedFiles = new ArrayList<>();
		selectedMap = new HashMap<>();
		folderImages = new HashMap<>();
		imageGridView = (GridView) findViewById(R.id.upload_image_gridview);
		imageGridLayout = (RelativeLayout) findViewById(R.id.image_gridview_layout);
		titleText = (TextView) findViewById(R.id.upload_image_title_tv);
		titleBackLayout = (RelativeLayout) findViewById(R.id.upload_activity_title_back);
		folderGridView = (GridView) findViewById(R.id.upload_image_floder_gridview);
		folderGridLayout = (RelativeLayout) findViewById(R.id.image_floder_gridview_layout);
		nextButton = (Button) findViewById(R.id.upload_image_btn_nextstep);
		selectAllText = (ASTextView) findViewById(R.id.tv_upload_all_select);
	}

	@Override
	public View createContentView() {
		return View.inflate(context, R.layout.activity_uploadimage, null);
	}

	@Override
	public void initViews() {
		initViews2();
		inflater = getLayoutInflater();
		titleText.setText(R.string.upload_choose_photo);
		titleBackLayout.setOnClickListener(this);
		// The button starts disabled and gray, and stays that way until at least one image is
		// selected.
		nextButton.setEnabled(false);
		nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
		nextButton.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		// Only exceptions from showing the dialog or starting the thread are caught here; the
		// query itself runs later on the worker thread.
		try {
			loadImages();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Opening a folder swaps the folder grid for the image grid and resets the selection.
		// selectedMap is keyed by position in imageList, so positions left over from a previous
		// folder would point at the wrong images.
		folderGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				folderGridLayout.setVisibility(View.GONE);
				imageGridLayout.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				selectAllText.setVisibility(View.VISIBLE);
				selectedMap.clear();
				nextButton.setEnabled(false);
				nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
				nextButton.setText(getButtonText(0));
				FolderInfo folderInfo = (FolderInfo) folderAdapter.getItem(position);
				titleText.setText(folderInfo.getName());
				// imageList is replaced with the tapped folder's list before the adapter is
				// reattached, so the grid reads the new folder's images.
				imageList = folderImages.get(folderInfo.getName());
				imageGridView.setAdapter(imageAdapter);
			}
		});
	}

	/**
	 * Turns each folder-name entry into a FolderInfo holding the name, the image count and the
	 * first image's path, which becomes the grid thumbnail. Each list has at least one element
	 * because loadImages only creates a list when it adds an image to it. An empty map gives null,
	 * which handler2 replaces with an empty list. The order follows HashMap iteration, so folders
	 * appear in no fixed order.
	 */
	private List<FolderInfo> buildFolders(HashMap<String, List<UploadFileInfo>> folderImages) {
		if (folderImages.size() == 0) {
			return null;
		} else {
			ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
			for (Map.Entry<String, List<UploadFileInfo>> entry : folderImages.entrySet()) {
				FolderInfo folder = new FolderInfo();
				String key = entry.getKey();
				List<UploadFileInfo> imageInfos = entry.getValue();
				folder.setName(key);
				folder.setCount(imageInfos.size());
				folder.setPath(imageInfos.get(0).path);
				folders.add(folder);
			}
			return folders;
		}
	}

	List<UploadFileInfo> imageList;
	private List<UploadFileInfo> selectedFiles;
	private LayoutInflater inflater;
	/**
	 * Maps positions in imageList to their checked state. A missing key means unchecked, and
	 * entries set to false stay in the map.
	 */
	HashMap<Integer, Boolean> selectedMap;
	/**
	 * Maps a parent folder name to the images found in it. The loader thread fills it, and
	 * handler2 reads it only after the thread signals.
	 */
	HashMap<String, List<UploadFileInfo>> folderImages;
	List<FolderInfo> folders;
	ProgressDialog progressDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_activity_title_back:
			onBackPressed();
			break;
		case R.id.tv_upload_all_select:
			toggleSelectAll();
			break;
		case R.id.upload_image_btn_nextstep:
			// Cleared first so entries from an earlier pass are not repeated. Every position
			// marked true is then added in map key order, and the list is returned under the
			// "selectdata" extra with result code 2203.
			selectedFiles.clear();
			for (int key : selectedMap.keySet()) {
				if (selectedMap.get(key)) {
					UploadFileInfo fileInfo = imageList.get(key);
					selectedFiles.add(fileInfo);
				}
			}
			Intent intent = new Intent(this, MainActivity.class);
			intent.putParcelableArrayListExtra("selectdata", (ArrayList<? extends Parcelable>) selectedFiles);
			setResult(2203, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the thread that created the activity once the loader thread signals. It builds the
	 * folder list, creates both adapters, attaches the folder grid and closes the progress dialog.
	 * imageAdapter is only created here, and the folder grid has nothing to tap before this
	 * attaches folderAdapter. It returns early once onDestroy has set folderImages to null.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (folderImages == null) {
				return;
			}
			folders = buildFolders(folderImages);
			if (folders == null) {
				folders = new ArrayList<UploadImageActivity.FolderInfo>();
			}
			imageAdapter = new ImageAdapter();
			folderAdapter = new FolderAdapter();
			folderGridView.setAdapter(folderAdapter);
			progressDialog.dismiss();
		}
	};

	/**
	 * Shows a progress dialog, then on a new thread reads path, MIME type, display name and size
	 * for every external image. Each entry is filed under its parent folder in the map captured
	 * before the thread starts. The size column is narrowed from long to int; for example,
	 * 3,000,000,000 bytes would be stored as -1,294,967,296.
	 */
	private void loadImages() {
		progressDialog = ProgressDialog.show(this, null, "加载中");
		final HashMap<String, List<UploadFileInfo>> images = folderImages;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
						MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
						null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						UploadFileInfo info = new UploadFileInfo();
						info.path = cursor.getString(0);
						info.mimeType = cursor.getString(1);
						info.name = cursor.getString(2);
						info.size = (int) cursor.getLong(3);
						// images are grouped by the name of their parent folder
						File parentFile = new File(info.path).getParentFile();
						String parent = parentFile == null ? "" : parentFile.getName();
						List<UploadFileInfo> image = images.get(parent);
						if (image == null) {
							image = new ArrayList<UploadFileInfo>();
							image.add(info);
							images.put(parent, image);
						} else {
							image.add(info);
						}
					}
					cursor.close();
				}
				// Sent outside the cursor check, so the dialog is dismissed even when the query
				// returns no cursor.
				handler2.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * One cell of the folder grid: the folder name, its image count and the path of the image used
	 * as its thumbnail.
	 */
	class FolderInfo {
		private String name;
		private int count;
		private String path;

		private FolderInfo() {
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCount2() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

	}

	/**
	 * Feeds the folders field to the folder grid. It reads the field directly, so folders must be
	 * non-null whenever the grid asks for views; handler2 ensures this before attaching the
	 * adapter.
	 */
	class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderInfo folderInfo = folders.get(position);
			String path = folderInfo.getPath();
			final FolderViewHolder holder;
			// Inflates a cell once and caches its views in a holder stored as the view's tag, so
			// recycled cells reuse the holder.
			if (convertView == null) {
				holder = new FolderViewHolder();
				convertView = inflater.inflate(R.layout.activity_upload_image_folder_gridview_item, null);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.upload_image_group_image);
				holder.titleView = (TextView) convertView.findViewById(R.id.upload_image_group_title);
				holder.countView = (TextView) convertView.findViewById(R.id.upload_image_group_count);
				convertView.setTag(holder);
			} else {
				holder = (FolderViewHolder) convertView.getTag();
			}
			holder.titleView.setText(folderInfo.getName());
			holder.countView.setText(Integer.toString(folderInfo.getCount2()));
			final String url = "file://" + path;
			// The tag records which URL this cell currently wants, and each callback below touches
			// the image only if the tag still matches. For example, if a cell showing folder A is
			// reused for folder B before A's image arrives, A's callback finds B's URL in the tag
			// and does nothing.
			holder.thumbnail.setTag(url);
			ImageLoaderUtil.loadImage(url, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (url.equals(holder.thumbnail.getTag())) {
						holder.thumbnail.setImageResource(R.drawable.upload_pictures_no);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (url.equals(holder.thumbnail.getTag())) {
						holder.thumbnail.setImageBitmap(loadedImage);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (url.equals(holder.thumbnail.getTag())) {
						holder.thumbnail.setImageResource(R.drawable.upload_pictures_no);
					}
				}
			});
			return convertView;
		}

	}

	class FolderViewHolder {
		public ImageView thumbnail;
		public TextView titleView;
		public TextView countView;

		private FolderViewHolder() {
		}
	}

	static class ImageViewHolder {
		public ImageView imageView;
		public CheckBox checkBox;

		private ImageViewHolder() {
		}
	}

	/**
	 * Zero selected gives the plain upload label. Any other count is formatted into the
	 * upload_nextstep_num string, so 3 selected formats that string with 3.
	 */
	final String getButtonText(int selectedCount) {
		if (selectedCount == 0) {
			return getString(R.string.upload);
		} else {
			return String.format(getString(R.string.upload_nextstep_num), selectedCount);
		}
	}

	/**
	 * Scales the view on both axes through the listed keyframes over 150 ms. It grows from half
	 * size up to 1.3, then settles back to normal size.
	 */
	private void playCheckAnimation(View view) {
		float[] scales = {0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1.0F, 1.1F, 1.2F, 1.3F, 1.25F, 1.2F, 1.15F, 1.1F, 1.0F};
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scales), ObjectAnimator.ofFloat(view, "scaleY", scales));
		set.setDuration(150L);
		set.start();
	}

	/**
	 * Shows imageList, the open folder's images, as checkable thumbnails. Tapping a thumbnail
	 * toggles its entry in selectedMap, then refreshes the button, the select-all label and the
	 * grid.
	 */
	@SuppressLint("InflateParams")
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ImageAdapter() {
			inflater = LayoutInflater.from(UploadImageActivity.this);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImageViewHolder holder;
			final String path = imageList.get(position).path;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_upload_image_gridview_item, null);
				holder = new ImageViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.upload_image_gv_item_checkbox);
				holder.imageView = (ImageView) convertView.findViewById(R.id.upload_image_gv_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// The checkbox only displays state. Taps land on the image, and the box is redrawn
			// from selectedMap when the grid refreshes.
			holder.checkBox.setClickable(false);
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing entry counts as unselected, so the first tap selects. Unselecting
					// any image clears allSelected.
					if (selectedMap.get(position) == null || !selectedMap.get(position)) {
						selectedMap.put(position, true);
					} else {
						selectedMap.put(position, false);
						allSelected = false;
						updateSelectAllText();
					}
					// The count covers the whole map, so it also reflects what toggleSelectAll
					// wrote. With 5 images and 4 selected, selecting the fifth gives 5, which
					// equals imageList.size(), so the label switches to deselect.
					int selectedCount = 0;
					for (int key : selectedMap.keySet()) {
						selectedCount = selectedMap.get(key) ? ++selectedCount : selectedCount;
					}
					if (selectedCount == 0) {
						nextButton.setEnabled(false);
						nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
					} else {
						nextButton.setEnabled(true);
						nextButton.setTextColor(getResources().getColor(R.color.white));
					}
					// all selected to all unselect
					if (selectedCount == imageList.size()) {
						allSelected = true;
						updateSelectAllText();
					}
					
					nextButton.setText(getButtonText(selectedCount));
					imageAdapter.notifyDataSetChanged();
				}
			});
			// The listener is installed before setChecked below. A checkbox only fires on an
			// actual state change, so only cells whose checked state differs from the recycled
			// view's animate.
			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					playCheckAnimation(buttonView);
				}
			});
			holder.checkBox.setChecked((selectedMap.containsKey(position)) ? (boolean) selectedMap.get(position)
					: false);
			// The path tag and the placeholder keep a recycled cell from showing a stale bitmap.
			// The callback sets the bitmap only if it is non-null and the tag still holds this
			// path.
			holder.imageView.setTag(path);
			holder.imageView.setImageResource(R.drawable.upload_pictures_no);
			try {
				LocalImageLoader.load(path, 150, 150, new LocalImageLoader.LoadBitmapListener() {
					@Override
					public void loadBitmap(Bitmap bitmap) {
						if (bitmap != null && path.equals(holder.imageView.getTag())) {
							holder.imageView.setImageBitmap(bitmap);
						}
					}
				});
			} catch (Exception | OutOfMemoryError e) {
				// An exception or OutOfMemoryError while starting the load leaves the placeholder
				// in place.
				holder.imageView.setImageResource(R.drawable.upload_pictures_no);
			}
			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		// Inside a folder, back returns to the folder grid: it clears the image cache, hides the
		// image grid and button, and resets select-all. selectedMap is left as it is, and opening
		// the next folder clears it. Only from the folder grid does back finish the activity.
		if (folderGridLayout.getVisibility() == View.GONE) {
			imageLoader.clearMemoryCache();
			folderGridLayout.setVisibility(View.VISIBLE);
			imageGridLayout.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			selectAllText.setVisibility(View.INVISIBLE);
			allSelected = false;
			updateSelectAllText();
			titleText.setText("选择照片");
		} else if (folderGridLayout.getVisibility() == View.VISIBLE) {
			finish();
			//动画
			slideToPrevious();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees both image loaders' memory and empties the data collections. It also removes
		// pending handler2 messages, so a completion message from the loader thread is not handled
		// after destruction.
		LocalImageLoader.release();
		imageLoader.clearMemoryCache();
		if (folderImages != null) {
			folderImages.clear();
			folderImages = null;
		}
		if (folders != null) {
			folders.clear();
			folders = null;
		}
		if (imageList != null) {
			imageList.clear();
			imageList = null;
		}
		handler2.removeCallbacksAndMessages(null);// 清空所有Handler对象所关联的Callback、Runnable、Message，及Runnable对应的Message
		super.onDestroy();
	}

	public void updateSelectAllText() {
		// The label offers the opposite action: deselect when everything is selected, select
		// otherwise.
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
		// Flips allSelected and writes it to every position of imageList, then recounts and
		// updates the button the way a tap does. Keys only ever hold positions of the current
		// list, so the count is either 0 or the list size. Example: with 3 unselected images, one
		// call marks positions 0 to 2 true and the button shows 3; a second call clears them and
		// disables the button.
		allSelected = !allSelected;
		updateSelectAllText();
		for (int i = 0; i < imageList.size(); i++) {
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
		imageAdapter.notifyDataSetChanged();
	}

}
