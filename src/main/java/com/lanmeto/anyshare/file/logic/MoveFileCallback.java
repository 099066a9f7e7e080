/*
 * Handles the server's answer to moving one file, srcItem, into destItem as one step of a batch
 * run by FileOperationPresenter. onRenamed takes the moved file off both the shown list (items)
 * and the work list (selectedItems). It copies a differing returned name onto srcItem, then asks
 * the presenter for the next file with copyNext. onError turns the error code into a toast, the
 * same-name menu or a dialog, and either resumes the batch through copyNext or ends it with
 * finishOperation. The lists are the ones the presenter passed in, and the same references go back
 * into copyNext, so each removal here shapes the next step.
 */
package com.lanmeto.anyshare.file.logic;

import android.text.TextUtils;

import com.lanmeto.anyshare.file.logic.SameNameMenuManager.OnClickByRecordOndup;
import com.lanmeto.anyshare.file.presenter.FileDeleteNoAttrDialogManager;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

import java.util.ArrayList;
import java.util.Iterator;

class MoveFileCallback implements ApiService.DocIdNameCallback {
    /**
     * Selects branches in onError: 1 sends the three same-name codes to the same-name menu, and 3
     * swaps the quota dialog for permissionDialog with the replace-fail text.
     */
    final int mode;
    final FileOperationPresenter owner;
    final ArrayList items;
    final ANObjectItem srcItem;
    final ArrayList selectedItems;
    final ANObjectItem destItem;

    /**
     * The argument order is presenter, items, srcItem, selectedItems, destItem, mode. The two
     * lists and the two items share a type, so swapped arguments still compile but mix up the
     * roles.
     */
    MoveFileCallback(FileOperationPresenter fileOperationPresenter, ArrayList arrayList, ANObjectItem aNObjectItem, ArrayList arrayList2, ANObjectItem aNObjectItem2, int i) {
        this.owner = fileOperationPresenter;
        this.items = arrayList;
        this.srcItem = aNObjectItem;
        this.selectedItems = arrayList2;
        this.destItem = aNObjectItem2;
        this.mode = i;
    }

    @Override
    public void onError(ConcreteInfo concreteInfo) {
        // For 404013 (the target-not-exists toast), the loop drops the first entry in items whose
        // non-empty docid equals destItem's, and then the whole batch ends.
        if (concreteInfo.errorCode == 404013) {
            ToastUtil.showToast(this.owner.context, R.string.move_target_object_requested_not_exists);
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                ANObjectItem aNObjectItem = (ANObjectItem) it.next();
                if (!TextUtils.isEmpty(aNObjectItem.docid) && !TextUtils.isEmpty(this.destItem.docid) && aNObjectItem.docid.equals(this.destItem.docid)) {
                    // Removing through the list during iteration works only because break follows
                    // at once; another it.next() after this remove would throw
                    // ConcurrentModificationException.
                    this.items.remove(aNObjectItem);
                    break;
                }
            }
            // Clearing selectedItems discards every file still waiting, so finishOperation gets
            // the shown list with no work left.
            ListUtils.clear(this.selectedItems);
            this.owner.finishOperation(this.items);
        } else if (concreteInfo.errorCode == 403056) {
            ToastUtil.showToast(this.owner.context, R.string.move_target_no_permission_do_operation);
            ListUtils.clear(this.selectedItems);
            this.owner.finishOperation(this.items);
        } else if (this.mode == 1 && (concreteInfo.errorCode == 403039 || concreteInfo.errorCode == 403041 || concreteInfo.errorCode == 403040)) {
            String nameFormat = ResourceUtil.getString2(R.string.same_name_title_name, this.owner.context);
            // srcItem stays in selectedItems on this path, so Keep (2) or Replace (3) resends this
            // file with that ondup value.
            this.owner.sameNameMenu.show(ResourceUtil.getString2(R.string.same_name_title_file, this.owner.context), String.format(nameFormat, new Object[]{this.srcItem.docname}));
            this.owner.sameNameMenu.updateMessage(ResourceUtil.getString2(R.string.same_name_replace, this.owner.context));
            // Each conflict installs a new listener, so the menu answers only the callback for the
            // latest clashing file.
            this.owner.sameNameMenu.setRecordListener(new OnClickByRecordOndup() {
                @Override
                public void onClickByRecordOndup(boolean remember, int ondup) {
                    // Ignore (1) skips this item; resending it with ondup 1 would clash again.
                    if (ondup == 1) MoveFileCallback.this.selectedItems.remove(MoveFileCallback.this.srcItem);
                    // The user's ondup goes where every other resume in this class passes
                    // owner.sortMode.
                    MoveFileCallback.this.owner.copyNext(MoveFileCallback.this.items, MoveFileCallback.this.selectedItems, ondup, MoveFileCallback.this.destItem);
                }
            });
        } else {
            // Every remaining branch drops srcItem from the work list first, so a resume moves on
            // to the next file instead of retrying this one.
            this.selectedItems.remove(this.srcItem);
            String title = ResourceUtil.getString2(R.string.dialog_title_prompt, this.owner.context);
            switch (concreteInfo.errorCode) {
                case 403001:
                    // In mode 3 the quota error uses permissionDialog and the replace-fail text;
                    // otherwise it uses quotaDialog and the move-fail text. Both resume the same
                    // way.
                    if (this.mode == 3) {
                        this.owner.permissionDialog.showDialog(title, String.format(ResourceUtil.getString2(R.string.replace_file_fail_quota_is_not_enough, this.owner.context), new Object[]{this.srcItem.docname}));
                        // The listener runs when either dialog button is tapped. It also runs
                        // straight from showDialog once the user has silenced this dialog with
                        // no_show, so a silenced dialog still resumes the batch.
                        this.owner.permissionDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                            @Override
                            public void onClick() {
                                MoveFileCallback.this.owner.copyNext(MoveFileCallback.this.items, MoveFileCallback.this.selectedItems, MoveFileCallback.this.owner.sortMode, MoveFileCallback.this.destItem);
                            }
                        });
                        // The batch now waits for the listener; returning here keeps the quota
                        // dialog below from also opening.
                        return;
                    }
                    this.owner.quotaDialog.showDialog(title, String.format(ResourceUtil.getString2(R.string.dialog_move_file_fail_quota_is_not_enough, this.owner.context), new Object[]{this.srcItem.docname}));
                    this.owner.quotaDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                        @Override
                        public void onClick() {
                            MoveFileCallback.this.owner.copyNext(MoveFileCallback.this.items, MoveFileCallback.this.selectedItems, MoveFileCallback.this.owner.sortMode, MoveFileCallback.this.destItem);
                        }
                    });
                    return;
                case 403002:
                    this.owner.replaceDialog.showDialog(title, String.format(ResourceUtil.getString2(R.string.move_src_file_no_permission_do_operation, this.owner.context), new Object[]{this.srcItem.docname}));
                    this.owner.replaceDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                        @Override
                        public void onClick() {
                            MoveFileCallback.this.owner.copyNext(MoveFileCallback.this.items, MoveFileCallback.this.selectedItems, MoveFileCallback.this.owner.sortMode, MoveFileCallback.this.destItem);
                        }
                    });
                    return;
                case 403031:
                    this.owner.lockedMoveDialog.showDialog(title, String.format(ResourceUtil.getString2(R.string.move_src_file_is_locked, this.owner.context), new Object[]{this.srcItem.docname}));
                    this.owner.lockedMoveDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                        @Override
                        public void onClick() {
                            MoveFileCallback.this.owner.copyNext(MoveFileCallback.this.items, MoveFileCallback.this.selectedItems, MoveFileCallback.this.owner.sortMode, MoveFileCallback.this.destItem);
                        }
                    });
                    return;
                case 403040:
                    this.owner.lockedDialog.showDialog(title, String.format(ResourceUtil.getString2(R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission, this.owner.context), new Object[]{this.srcItem.docname}));
                    this.owner.lockedDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                        @Override
                        public void onClick() {
                            MoveFileCallback.this.owner.copyNext(MoveFileCallback.this.items, MoveFileCallback.this.selectedItems, MoveFileCallback.this.owner.sortMode, MoveFileCallback.this.destItem);
                        }
                    });
                    return;
                case 403041:
                    this.owner.typeConflictDialog.showDialog(title, String.format(ResourceUtil.getString2(R.string.move_src_file_exist_different_type_and_same_name_file, this.owner.context), new Object[]{this.srcItem.docname}));
                    this.owner.typeConflictDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                        @Override
                        public void onClick() {
                            MoveFileCallback.this.owner.copyNext(MoveFileCallback.this.items, MoveFileCallback.this.selectedItems, MoveFileCallback.this.owner.sortMode, MoveFileCallback.this.destItem);
                        }
                    });
                    return;
                case 403065:
                    this.owner.overwriteDialog.showDialog(title, String.format(ResourceUtil.getString2(R.string.move_src_file_user_classified_level_is_lower_than_doc_classified_evel, this.owner.context), new Object[]{this.srcItem.docname}));
                    this.owner.overwriteDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                        @Override
                        public void onClick() {
                            MoveFileCallback.this.owner.copyNext(MoveFileCallback.this.items, MoveFileCallback.this.selectedItems, MoveFileCallback.this.owner.sortMode, MoveFileCallback.this.destItem);
                        }
                    });
                    return;
                case 404006:
                    // Only this case also removes srcItem from items; the other dialog cases leave
                    // it in the shown list.
                    this.items.remove(this.srcItem);
                    this.owner.deleteDialog.showDialog(title, String.format(ResourceUtil.getString2(R.string.move_src_file_object_requested_not_exists, this.owner.context), new Object[]{this.srcItem.docname}));
                    this.owner.deleteDialog.setOnClickListener(new FileDeleteNoAttrDialogManager.IOnClickLitener() {
                        @Override
                        public void onClick() {
                            MoveFileCallback.this.owner.copyNext(MoveFileCallback.this.items, MoveFileCallback.this.selectedItems, MoveFileCallback.this.owner.sortMode, MoveFileCallback.this.destItem);
                        }
                    });
                    return;
                default:
                    // For any other code: when online, show a toast and go straight to the next
                    // file. When offline, clear the remaining work and end the batch.
                    if (NetworkUtil.isNetworkConnected(this.owner.context)) {
                        ToastUtil.showToast(this.owner.context, R.string.login_config_server_timeout);
                        this.owner.copyNext(this.items, this.selectedItems, this.owner.sortMode, this.destItem);
                        return;
                    }
                    ListUtils.clear(this.selectedItems);
                    this.owner.finishOperation(this.items);
                    return;
            }
        }
    }

    @Override
    public void onRenamed(String str, String str2) {
        // The moved file leaves both lists before copyNext, so the next call picks a different
        // file.
        this.items.remove(this.srcItem);
        this.selectedItems.remove(this.srcItem);
        // When str2 is empty or equal to the current name, docname is left unchanged.
        if (!TextUtils.isEmpty(str2) && !str2.equals(this.srcItem.docname)) {
            this.srcItem.docname = str2;
        }
        this.owner.copyNext(this.items, this.selectedItems, this.owner.sortMode, this.destItem);
    }
}
