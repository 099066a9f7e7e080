/*
 * Runs a file list's add-menu popup and its rename, new-folder, delete and share-link dialogs, and
 * turns the user's choices into OperateListener calls. The constructor builds the popup and routes
 * each menu entry to onClick, which either calls the listener or opens the new-folder dialog. The
 * name and delete dialogs check input themselves and pass only accepted values to the listener.
 * The two share-link dialogs start from a LinkInfo, let the user change the permission or the
 * expiry day, and send that change through LinkClient. Every other link setting is sent back
 * unchanged, and the edited value is held in the permission and endTime fields while the dialog is
 * open.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.customview.CustomDialog.Builder;
import com.lanmeto.libcommon.util.DateUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.LinkClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.Date;

public class FileOperateDialogManager implements View.OnClickListener {
	Context context;
	/**
	 * Optional receiver of every menu pick and confirmed dialog; each call site checks it for
	 * null, so with no listener set the menu and dialogs still work but report nothing.
	 */
	public OperateListener listener;
	private PopupWindow popupWindow;

	private LinearLayout uploadCameraLayout, uploadPicLayout, uploadVideoLayout, uploadAudioLayout, uploadFileLayout,
			createFolderLayout, superTableLayout;

	public FileOperateDialogManager(Context context) {
		this.context = context;
		// The popup is built once here and reused by every showAnchoredAt call, so the menu views
		// and their click wiring exist from construction on.
		initView();
	}

	private void initView() {
		View view = View.inflate(context, R.layout.popup_cloud_top_more_option, null);

		uploadCameraLayout = (LinearLayout) view.findViewById(R.id.ll_upload_for_camero);
		uploadCameraLayout.setOnClickListener(this);

		uploadPicLayout = (LinearLayout) view.findViewById(R.id.ll_upload_pic);
		uploadPicLayout.setOnClickListener(this);

		uploadVideoLayout = (LinearLayout) view.findViewById(R.id.ll_upload_video);
		uploadVideoLayout.setOnClickListener(this);

		uploadAudioLayout = (LinearLayout) view.findViewById(R.id.ll_upload_audio);
		uploadAudioLayout.setOnClickListener(this);

		uploadFileLayout = (LinearLayout) view.findViewById(R.id.ll_upload_file);
		uploadFileLayout.setOnClickListener(this);

		createFolderLayout = (LinearLayout) view.findViewById(R.id.ll_create_an_folder);
		createFolderLayout.setOnClickListener(this);

		superTableLayout = (LinearLayout) view.findViewById(R.id.ll_chaojibiaoge);
		// The super-table entry's visibility comes from the stored preference read at
		// construction; a preference changed later does not show in this instance.
		superTableLayout.setVisibility(PreferenceHelper.isEnableChaojibiaoge(context)?View.VISIBLE:View.GONE);
		superTableLayout.setOnClickListener(this);

		// The last argument makes the popup focusable, so it takes key and touch input away from
		// the window underneath while shown.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		ColorDrawable dw = new ColorDrawable();
		// A background drawable is set because PopupWindow relies on one to close on outside
		// touches and the back key.
		popupWindow.setBackgroundDrawable(dw);
	}

	// 显示在byView的右下角
	public void showAnchoredAt(View byView) {
		int[] location = new int[2];
		byView.getLocationOnScreen(location);
		// Screen coordinates with NO_GRAVITY place the popup's top-left corner at the anchor's
		// bottom-right corner; an anchor at (100, 200) that is 40 by 30 puts the popup at (140,
		// 230).
		popupWindow.showAtLocation(byView, Gravity.NO_GRAVITY, location[0] + byView.getWidth(),
				location[1] + byView.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Focus and outside-touch changes made after showing take effect only once update() is
		// called.
		popupWindow.update();
	}

	public void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	private static InputFilter nameFilter = new NameInputFilter();
	/**
	 * One static filter array is shared by every instance and used by both the rename and the
	 * new-folder field.
	 */
	public static InputFilter[] filters = {nameFilter};

	public void showRenameDialog(final ANObjectItem item, final int position) {
		View view = View.inflate(context, R.layout.create_file_view, null);
		final EditText nameEditText = (EditText) view.findViewById(R.id.et_create_file_name);
		nameEditText.setFilters(filters);
		nameEditText.setText(item.docname);
		// Moves the cursor to the end of the prefilled name; concatenating with "" turns the
		// Editable into a String before its length is taken.
		nameEditText.setSelection(("" + nameEditText.getText()).length());

		Builder t = new CustomDialog.Builder(context, -1,
				-1,
				context.getResources().getColor(R.color.blue_047AFF),
				-1, view);
		t.setMessage("");
		t.setTitle(ResourceUtil.getString2(R.string.file_rename, context));
		t.setOnShowListener(new FileDialogKeyboardListener(this, nameEditText));
		t.setNegativeButton(ResourceUtil.getString2(R.string.cancel, context), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SystemUtil.hideSoftKeyboard(nameEditText, context);
			}
		});
		t.setPositiveButton(ResourceUtil.getString2(R.string.ok, context), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// Surrounding spaces are trimmed before every check, so "  a  " is judged and
				// reported as "a".
				String name = ("" + nameEditText.getText()).trim();
				if (name.isEmpty()) {
					ToastUtil.showToast(context, R.string.operate_name_can_not_empty);
					return;
				}

				// Compares the trimmed input with the current name, so "report" typed as " report
				// " is rejected as unchanged.
				if (item.docname.equals(name)) {
					ToastUtil.showToast(context, R.string.operate_name_can_not_same);
					return;
				}

				if (name.endsWith(".")) {
					// A size of -1 marks a folder here, which picks the folder wording of the
					// trailing-dot message.
					if (item.size == -1) {
						ToastUtil.showToast(context, R.string.folder_name_cannot_endwith_point);
					} else {
						ToastUtil.showToast(context, R.string.file_name_cannot_endwith_point);
					}
					return;
				}

				// The listener gets the trimmed name together with the original item and its list
				// position, so it can update the matching row.
				if (listener != null) {
					listener.onFileRenamed(name, item, position);
				}
				SystemUtil.hideSoftKeyboard(nameEditText, context);
				dialog.dismiss();
			}
		});

		CustomDialog renameDialog = t.create();
		renameDialog.show();
	}

	public void showCreateFolderDialog() {
		View view = View.inflate(context, R.layout.create_file_view, null);
		final EditText nameEditText = (EditText) view.findViewById(R.id.et_create_file_name);
		nameEditText.setFilters(filters);
		// The field starts empty, so this places the cursor at 0.
		nameEditText.setSelection(("" + nameEditText.getText()).length());

		Builder buider = new CustomDialog.Builder(context, -1,
				-1,
				context.getResources().getColor(R.color.blue_047AFF),
				-1, view);
		buider.setMessage("");
		buider.setTitle(ResourceUtil.getString2(R.string.new_folder, context));
		buider.setOnShowListener(new InputDialogKeyboardListener(this, nameEditText));
		buider.setNegativeButton(ResourceUtil.getString2(R.string.dialog_button_cancel, context),
				new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						SystemUtil.hideSoftKeyboard(nameEditText, context);
						dialog.dismiss();
					}
				});
		buider.setPositiveButton(ResourceUtil.getString2(R.string.dialog_button_sure, context),
				new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						String name = ("" + nameEditText.getText()).trim();

						if (name.isEmpty()) {
							ToastUtil.showToast(context, R.string.file_name_can_not_empty);
							return;
						}

						// For a new folder, only the empty-name and trailing-dot checks apply, and
						// a trailing dot always gets the folder wording.
						if (name.endsWith(".")) {
							ToastUtil.showToast(context, R.string.folder_name_cannot_endwith_point);
							return;
						}

						if (listener != null) {
							listener.onFolderCreated(name);
						}
						SystemUtil.hideSoftKeyboard(nameEditText, context);
						dialog.dismiss();
					}
				});

		CustomDialog inputDialog = buider.create();
		inputDialog.show();
	}

	public void showDeleteDialog(ANObjectItem item) {
		// With a null item the generic "delete selection" text is used and the name argument stays
		// null; an item switches to the single-file text, or to the folder text when its size is
		// -1.
		String tempDeleteDocName = null;
		String message = ResourceUtil.getString2(R.string.delete_choose_file, context);
		if (null != item) {
			tempDeleteDocName = item.docname;
			message = ResourceUtil.getString2(R.string.delete_choose_onefile, context);
			if (item.size == -1) {
				message = ResourceUtil.getString2(R.string.delete_choose_onefolder, context);
			}
		}
		message = String.format(message, tempDeleteDocName);
		Builder b = new CustomDialog.Builder(context, -1,
				-1,
				context.getResources().getColor(R.color.blue_047AFF),
				-1, null);
		b.setMessage(message);
		b.setTitle(ResourceUtil.getString2(R.string.delete_file, context));
		b.setNegativeButton(ResourceUtil.getString2(R.string.cancel, context), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setPositiveButton(ResourceUtil.getString2(R.string.ok, context), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// The delete is reported only when the listener exists and the network check
					// passes; the dialog is closed in every case.
					if (NetworkUtil.checkNetwork(context)) {
						listener.onDeleteConfirmed();
					} else {
						dialog.dismiss();
					}
				}
				dialog.dismiss();
			}
		});
		CustomDialog deleteDialog = b.create();
		deleteDialog.show();
	}

	/*
	 * 共享码部分
	 */
	int permission = 3;

	/**
	 * Expects the preview, download and upload boxes in that order. Download counts only when
	 * preview is checked: preview+download+upload gives 7, preview+download 3, preview+upload 5,
	 * preview alone 1, and without preview only upload (4) or nothing (0) is possible.
	 */
	private void updatePermission(CheckBox... rb) {
		if (rb[0].isChecked()) {
			if (rb[1].isChecked()) {
				if (rb[2].isChecked())
					permission = 7;
				else
					permission = 3;
			} else {
				if (rb[2].isChecked())
					permission = 5;
				else
					permission = 1;
			}
		} else {
			if (rb[2].isChecked())
				permission = 4;
			else
				permission = 0;
		}
	}

	public void showVisitPermDialog(final ShareActivity activity, final String linkId, final LinkInfo linkInfo,
			ShareInfo shareInfo, final ASTextView visitPermDec, final LinkClient linkClient) {
		View view = View.inflate(context, R.layout.visit_perm, null);
		final RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_visit_perm_rg);
		final CheckBox rb_preview = (CheckBox) view.findViewById(R.id.rb_preview);
		final CheckBox rb_download = (CheckBox) view.findViewById(R.id.rb_download);
		final CheckBox rb_upload = (CheckBox) view.findViewById(R.id.rb_upload);
		final TextView tv_upload = (TextView) view.findViewById(R.id.tv_upload);
		// 只有文件夹显示上传权限
		if (shareInfo.getSize() == -1) {
			rb_upload.setVisibility(View.VISIBLE);
			tv_upload.setVisibility(View.VISIBLE);
		}
		// Pre-checks the boxes from the link's current mask; a value outside 1, 3, 4, 5 and 7
		// leaves every box unchecked.
		switch (linkInfo.getPerm()) {
		case 1:
			rb_preview.setChecked(true);
			break;
		case 3:
			rb_preview.setChecked(true);
			rb_download.setChecked(true);
			break;
		case 4:
			rb_upload.setChecked(true);
			break;
		case 5:
			rb_preview.setChecked(true);
			rb_upload.setChecked(true);
			break;
		case 7:
			rb_preview.setChecked(true);
			rb_download.setChecked(true);
			rb_upload.setChecked(true);
			break;
		}

		Builder b = new CustomDialog.Builder(context, 1,
				-1,
				context.getResources().getColor(R.color.blue_047AFF),
				context.getResources().getColor(R.color.blue_047AFF), view);
		b.setMessage("");
		b.setNegativeButton(ResourceUtil.getString2(R.string.cancel, context), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); // 相当于点取消
			}
		});
		// The positive handler is built on VisitPermLinkOwner, which is given this manager, the
		// link data and the description view, and it is passed on to the LinkClient callback.
		b.setPositiveButton(ResourceUtil.getString2(R.string.ok, context), new VisitPermLinkOwner(this, activity, linkInfo, shareInfo, visitPermDec) {
			@Override public void onClick(DialogInterface dialog, int which) {
				updatePermission(rb_preview, rb_download, rb_upload);
				// A mask of 0 sends nothing and returns from the handler.
				if (permission == 0) {
					return;
				}
				if (NetworkUtil.checkNetwork(context)) {
					activity.showLoading();
					// Only the permission changes; the open flag and end time are passed back as
					// the link already has them.
					linkClient.setLinkConfig(linkId, linkInfo.getIsOpen(), linkInfo.getEndtime(), permission,
							new ShareLinkCallback(this, dialog));
				} else {
					dialog.dismiss(); // 相当于点取消
				}
			}
		});
		final CustomDialog visitPermDialog = b.create();
		visitPermDialog.show();
		// The change listeners are attached only after the boxes were pre-checked, so that initial
		// setup does not trigger them.
		rb_preview.setOnCheckedChangeListener(new UncheckLinkedListener(this, rb_download, rb_preview, rb_upload, b));
		rb_download.setOnCheckedChangeListener(new CheckLinkedListener(this, rb_preview, rb_download, rb_upload, b));
		rb_upload.setOnCheckedChangeListener(new CheckStateColorListener(this, rb_preview, rb_download, rb_upload, b));

	}

	/**
	 * Expiry day being edited, derived in showTimeLimitDialog and read when its confirm button is
	 * pressed.
	 */
	long endTime;

	public void showTimeLimitDialog(final ShareActivity activity, final String linkId, final LinkInfo linkInfo,
			ShareInfo shareInfo, final ASTextView timeLimtDec, final LinkClient linkClient) {
		View view = View.inflate(context, R.layout.time_limit, null);
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_Picker);
		// The link's end time is divided by 1000 before it becomes a Date, and endTime is
		// multiplied by 1000 again when sent, so the link stores time in units 1000 times finer
		// than Date milliseconds.
		int y = DateUtil.getYear(new Date(linkInfo.getEndtime() / 1000));
		int m = DateUtil.getMonth(new Date(linkInfo.getEndtime() / 1000));
		int d = DateUtil.getDay(new Date(linkInfo.getEndtime() / 1000));
		// endTime starts at the end of the link's current expiry day, so confirming without
		// touching the picker sends that day's end.
		endTime = DateUtil.getEndOfDayMillis(y, m, d);
		datePicker.init(y,
				m - 1,
				d, new DatePickerChangeListener(this));
		Builder b = new CustomDialog.Builder(context, 1,
				-1,
				context.getResources().getColor(R.color.blue_047AFF),
				-1, view);
		b.setMessage("");
		b.setNegativeButton(ResourceUtil.getString2(R.string.cancel, context), new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); // 相当于点取消
			}
		});
		b.setPositiveButton(ResourceUtil.getString2(R.string.ok, context), new ShareLinkOwner(activity, linkInfo, shareInfo, timeLimtDec) {
			@Override public void onClick(DialogInterface dialog, int which) {
				if (NetworkUtil.checkNetwork(context)) {
					activity.showLoading();
					// Only the end time changes; the open flag and permission are passed back as
					// the link already has them.
					linkClient.setLinkConfig(linkId, linkInfo.getIsOpen(), endTime * 1000, linkInfo.getPerm(),
							new TimeLimitLinkCallback(this, dialog));
				} else {
					dialog.dismiss(); // 相当于点取消
				}
			}
		});
		final CustomDialog dialog = b.create();
		dialog.show();

	}

	/**
	 * Callbacks for the add menu and dialogs; the three dialog callbacks fire only after local
	 * validation and, for delete, a passing network check.
	 */
	public interface OperateListener {
		void onDeleteConfirmed();

		void onFolderCreated(String name);

		void onFileRenamed(String name, ANObjectItem item, int position);

		void onPicUploadChosen();

		void onVideoUploadChosen();

		void onFileUploadChosen();

		void onCameraUploadChosen();

		void onAudioUploadChosen();

		void onSuperTableChosen();
	}

	public void setOperateListener(OperateListener listener) {
		this.listener = listener;
	}

	/**
	 * New-folder closes the popup before its dialog opens, whether or not a listener is set. The
	 * camera entry leaves the popup open. The other entries close it only when a listener is set.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_create_an_folder:
			popupWindow.dismiss();
			showCreateFolderDialog();
			break;
		case R.id.ll_upload_for_camero:
			if (listener != null) {
				listener.onCameraUploadChosen();
			}
			break;
		case R.id.ll_upload_file:
			if (listener != null) {
				listener.onFileUploadChosen();
				popupWindow.dismiss();
			}
			break;
		case R.id.ll_upload_pic:
			if (listener != null) {
				listener.onPicUploadChosen();
				popupWindow.dismiss();
			}
			break;
		case R.id.ll_upload_audio:
			if (listener != null) {
				listener.onAudioUploadChosen();
				popupWindow.dismiss();
			}
			break;
		case R.id.ll_upload_video:
			if (listener != null) {
				listener.onVideoUploadChosen();
				popupWindow.dismiss();
			}
			break;
		case R.id.ll_chaojibiaoge:
			if (listener != null) {
				listener.onSuperTableChosen();
				popupWindow.dismiss();
			}
			break;
		}
	}
}
