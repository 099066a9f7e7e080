/*
 * Drives a folder chooser view through ApiService. The constructor builds the client and loads the
 * root's entries, openItem and goBack push and pop pathStack and reload, and createFolder adds a
 * folder to the current one and relists it. Each reply is checked against the folder shown when it
 * arrives, and a late answer for a folder already left is dropped. Server error codes are mapped
 * to toasts or to the view's error message.
 */
package com.lanmeto.anyshare.destparent.presenter;

import android.content.Context;

import com.lanmeto.anyshare.destparent.logic.DestParentFileListView;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.FileInfo;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the folders of one root (userdoc, sharedoc, groupdoc or customdoc) for the copy/move
 * destination chooser and creates folders there. itemList collects the folders created inside
 * parentDocid, the folder the file list shows, so that list can take them in when the chooser
 * closes.
 */
public class DestParentPresenter {
    Context context;
    DestParentFileListView view;
    String rootType;
    String parentDocid;
    private ApiService apiClient;
    /** Opened folders, the last one is the current; empty while the root's entries are shown. */
    private ArrayList<ANObjectItem> pathStack = new ArrayList<>();
    public ArrayList<ANObjectItem> itemList = new ArrayList<>();

    public DestParentPresenter(Context context, DestParentFileListView view, String rootType, String parentDocid) {
        this.context = context;
        this.view = view;
        this.rootType = rootType;
        this.parentDocid = parentDocid;
        // The session and the server addresses are read from preferences once, when the presenter
        // is built.
        apiClient = new ApiService(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context),
                PreferenceHelper.getDomain(context), PreferenceHelper.getString("eacp", AppConfig.DEFAULT_EACP, context),
                PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, context));
        // Loading starts inside the constructor, so the view must already accept setTitle and
        // showLoading when the presenter is created.
        loadCurrent();
    }

    /** The folder shown, or null at the root's entry list (where nothing can be created or chosen). */
    public ANObjectItem getCurrentDir() {
        return pathStack.isEmpty() ? null : pathStack.get(pathStack.size() - 1);
    }

    public void openItem(ANObjectItem item) {
        // Size -1 marks a folder, so tapping a file does nothing.
        if (item.size == -1) {
            pathStack.add(item);
            loadCurrent();
        }
    }

    /** One level up; above the root's entries the page hides and the four roots show again. */
    public void goBack() {
        if (pathStack.isEmpty()) {
            view.setProgressVisible(false);
        } else {
            pathStack.remove(pathStack.size() - 1);
            loadCurrent();
        }
    }

    void loadCurrent() {
        final ANObjectItem dir = getCurrentDir();
        view.setTitle(dir == null ? rootTitle() : dir.docname);
        view.showLoading(null);
        if (dir == null) {
            apiClient.loadEntryDocs(new ApiService.FileListCallback() {
                @Override
                public void onListLoaded(ArrayList<ANObjectItem> items, String responseContent) {
                    // An entry list that arrives after the user has opened a folder is dropped.
                    if (getCurrentDir() != null) {
                        return;
                    }
                    ArrayList<ANObjectItem> list = new ArrayList<>();
                    for (ANObjectItem item : items) {
                        // Only entries of this root's doctype are kept, and backslashes in their
                        // names become slashes, so "a\b" shows as "a/b".
                        if (rootType.equals(item.doctype)) {
                            item.docname = item.docname.replace("\\", "/");
                            item.display = item.docname;
                            list.add(item);
                        }
                    }
                    view.showFileList(list);
                }

                @Override
                public void onListError(Exception e, ConcreteInfo info) {
                    showError(null, info);
                }
            });
        } else {
            apiClient.listFolder(dir.docid, "asc", "name", new ApiService.FolderListCallback() {
                @Override
                public void onFileListLoaded(ArrayList<FileInfo> fileList) {
                    // This is a reference comparison, so the list is used only while the very item
                    // object that was requested is still on top of pathStack.
                    if (dir != getCurrentDir()) {
                        return;
                    }
                    ArrayList<ANObjectItem> list = new ArrayList<>();
                    for (FileInfo info : fileList) {
                        list.add(toItem(info.docid, info.name, info.rev, info.size, info.modified, info.attr, dir));
                    }
                    view.showFileList(list);
                }

                @Override
                public void onFileListError(ConcreteInfo info) {
                    showError(dir, info);
                }
            });
        }
    }

    /** Creates name in the current folder (ondup 2: the server renames on a clash), then relists it. */
    public void createFolder(final String name) {
        final ANObjectItem dir = getCurrentDir();
        if (dir == null) {
            return;
        }
        view.showLoading(null);
        apiClient.applyDocName(dir.docid, name, 2, new ApiService.TextCallback() {
            @Override
            public void onCreateSuccess(String responseContent) {
                // Only folders created directly in parentDocid are recorded, because only those
                // belong in the file list that takes itemList.
                if (dir.docid.equals(parentDocid)) {
                    try {
                        JSONObject json = new JSONObject(responseContent);
                        // The server's name is preferred because ondup 2 may rename the folder.
                        // Size -1 marks the item as a folder. The fallback time is milliseconds
                        // times 1000, so microseconds.
                        itemList.add(toItem(json.getString("docid"), json.optString("name", name), json.optString("rev"), -1,
                                json.optLong("modified", System.currentTimeMillis() * 1000), json.optInt("attr"), dir));
                    } catch (Exception e) {
                        // Without the new docid the file list picks the folder up on its next load.
                    }
                }
                // The folder is relisted only if the user is still in it; otherwise the loading
                // state just ends.
                if (dir == getCurrentDir()) {
                    loadCurrent();
                } else {
                    view.onLoadComplete();
                }
            }

            @Override
            public void onCreateError(ConcreteInfo info) {
                view.onLoadComplete();
                // A null error is treated as code 0, which falls through to the timeout message.
                int code = info == null ? 0 : info.errorCode;
                if (code == 403002) {
                    // For missing permission the message names the folder where creation failed.
                    ToastUtil.showText(context, String.format(ResourceUtil.getString2(R.string.create_file_fail_o_permission_do_operation, context), dir.docname));
                } else if (code == 404006) {
                    ToastUtil.show(context, R.string.create_file_fail_parent_folder_is_not_exist);
                } else if (code == 400012) {
                    ToastUtil.show(context, R.string.illegal_filename);
                } else {
                    ToastUtil.show(context, R.string.login_config_server_timeout);
                }
            }
        });
    }

    /**
     * The parent must not be null. The item takes the presenter's rootType as doctype and the
     * parent's docid as its path, and it counts as a directory exactly when size is -1.
     */
    ANObjectItem toItem(String docid, String name, String rev, long size, long modified, int attr, ANObjectItem parent) {
        ANObjectItem item = new ANObjectItem();
        item.docid = docid;
        item.docname = name;
        item.display = name;
        item.otag = rev;
        item.size = size;
        item.mModified = modified;
        item.attr = attr;
        item.doctype = rootType;
        item.mParentPath = parent.docid;
        item.mIsDirectory = size == -1;
        return item;
    }

    void showError(ANObjectItem dir, ConcreteInfo info) {
        // dir is null for a root entry load, so a stale error is dropped in the same way as a
        // stale list.
        if (dir != getCurrentDir()) {
            return;
        }
        int code = info == null ? 0 : info.errorCode;
        // 404006 reports a missing folder, 403002 missing permission, and any other code,
        // including a null error, a server timeout.
        int msg = code == 404006 ? R.string.get_file_list_not_exists
                : code == 403002 ? R.string.no_permission_do_operation : R.string.login_config_server_timeout;
        view.showLoadError(null, ResourceUtil.getString2(msg, context));
    }

    String rootTitle() {
        // Any root type other than sharedoc, groupdoc or customdoc, userdoc included, gets the
        // personal title.
        int title = "sharedoc".equals(rootType) ? R.string.file_share : "groupdoc".equals(rootType) ? R.string.file_group
                : "customdoc".equals(rootType) ? R.string.file_custom : R.string.file_personal;
        return ResourceUtil.getString2(title, context);
    }
}
