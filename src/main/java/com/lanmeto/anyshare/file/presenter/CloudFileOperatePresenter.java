/*
 * Drives a cloud document browser page. It loads the user's entry documents from the server, or
 * from a cached copy, and turns their slash-separated ids into a tree of synthetic and real
 * folders kept in childrenMap by parent path. It then shows the current level's rows through
 * FileListView. pathStack holds the folders opened so far, and titles, back navigation, scroll
 * restoration and link text all come from its top. Download, delete, share, rename, create,
 * upload, copy and move act on rows flagged isChooseState and pass the work to server clients and
 * callback classes. loadData must run before most other members, because it creates the clients,
 * DAOs and pathStack they use.
 */
package com.lanmeto.anyshare.file.presenter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lanmeto.anyshare.customview.FileSortOperateManager;
import com.lanmeto.anyshare.destparent.ui.DestParentActivity;
import com.lanmeto.anyshare.file.db.DocumentDao;
import com.lanmeto.anyshare.file.db.EntryDao;
import com.lanmeto.anyshare.file.db.EntryFileCacheInfo;
import com.lanmeto.anyshare.file.logic.FileListPage;
import com.lanmeto.anyshare.file.logic.FileListView;
import com.lanmeto.anyshare.file.logic.FileOperationPresenter;
import com.lanmeto.anyshare.file.logic.MoveManager;
import com.lanmeto.anyshare.file.ui.upload.UploadCameraActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadFileActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadImageActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadMusicActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadVideoActivity;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.db.DownloadTaskDBHelper;
import com.lanmeto.anyshare.transport.db.DownloadedHistoryDBHelper;
import com.lanmeto.anyshare.transport.db.UploadHistoryDBHelper;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.FileActionUtils;
import com.lanmeto.anyshare.util.FileOpenUtil;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.IdGenerator;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.client.ApiService;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.client.LinkClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

/**
 * Most fields are package-private, so other classes in this package, such as the callbacks and
 * threads built with this presenter, can reach its lists and flags directly.
 */
public class CloudFileOperatePresenter {
    Context context;
    FileListView view;
    String docType;
    FileSortOperateManager sortManager;
    private ApiService apiClient;
    private LinkClient linkClient;
    private TransportClient transportClient;
    private FileOperationPresenter moveHandler;
    private MoveManager copyHandler;
    /**
     * Stack of opened folders. The last entry is the current folder, and an empty stack means the
     * docType root. It is only created in loadData, so it is null before that call.
     */
    private ArrayList<ANObjectItem> pathStack;
    private CommonHistoryDBHelper historyHelper; //历史表
    private DownloadTaskDBHelper downloadTaskDb;
    ArrayList<ANObjectItem> pendingItems = new ArrayList<>();
    /**
     * Set true only when a new download batch queues exactly one item.
     */
    boolean singleDownload = false;
    boolean cancelFlag = false;
    /**
     * Set by enableSelection. While it is true, startDownloadQueue empties downloadQueue instead
     * of downloading. Each new download batch resets it to false.
     */
    boolean refreshFlag = false;
    /**
     * The top level of the tree is stored under the key "root". Every other key is a folder docid,
     * taken from the children's mParentPath.
     */
    HashMap<String, ArrayList<ANObjectItem>> childrenMap = new HashMap<>(); //父目录id与子文档列表的对应关系
    /**
     * Filled by saveScrollState. Keys are "root", a folder docid, or a parent docid, depending on
     * the current item.
     */
    HashMap<String, Parcelable> scrollStateMap = new HashMap<>(); //父目录id与页面滚动位置的对应关系
    ArrayList<ANObjectItem> cachedDocList = null; //数据库中缓存的目录列表数据
    ArrayList<ANObjectItem> itemList = null; //当前窗口所显示的列表数据
    /**
     * Changed by toggleChoose and setAllSelected. It drives the selection title and the
     * option-button states in updateOptionsState.
     */
    private int chosenCount = 0; //选中文件数目
    CacheUtil cacheUtil;
    EntryDao entryDao = null;
    DocumentDao documentDao = null;
    private DownloadedHistoryDBHelper downloadedHistoryHelper;
    private UploadHistoryDBHelper uploadHistoryHelper;
    /**
     * Default threshold of 4 * 1024 * 1024 = 4,194,304 bytes. Uploads strictly larger than this
     * are flagged multipart in addUploadTask.
     */
    private int partMinSize = 1024 * 1024 * 4;
    /**
     * Managers 1 to 3 are reset when a download batch finishes, and managers 4 and 5 when a delete
     * batch finishes. Managers 4 and 5 also take the view and are only created by the full
     * constructor.
     */
    FileDeleteNoAttrDialogManager dialogManager1,dialogManager2,dialogManager3,dialogManager4,dialogManager5;
    boolean restoreScroll = false; //是否需要在文件加载完后恢复页面滚动位置
    boolean hasRefreshed = false; //列表加载后是否已补刷新过一次
    /**
     * The row the action methods work on. shareLink, copyLink and handleChosenOpen overwrite it
     * only when they find a chosen row; otherwise it keeps its earlier value.
     */
    ANObjectItem selectedItem; //当前菜单所对应的文件
    /**
     * CloudFileHandler is built with this presenter and receives the messages queued by
     * sendHandlerMessage.
     */
    Handler handler = new CloudFileHandler(this);
    public FileListPage.IntentCallback listener;
    /**
     * deleteTotal and deleteDone are both reset to 0 when either a download batch or a delete
     * batch finishes.
     */
    int deleteTotal = 0;
    int deleteDone = 0;
    /**
     * True when the current delete batch was started with exactly one chosen row.
     */
    boolean singleDelete = false;
    /**
     * True from deleteSelected until onDeleteProgress gets a count of zero or less, or until
     * deleteItems refuses at the root. It is one of the four flags read by isRequesting.
     */
    private boolean deleting = false;

    /**
     * Static bridge that lets package classes reach private onDeleteProgress. Positive counts are
     * ignored there, and zero or below ends the delete batch.
     */
    static void notifyDeleteProgress(CloudFileOperatePresenter presenter, int count) {
        presenter.onDeleteProgress(count);
    }

    /**
     * Static bridge to private sendHandlerMessage, which replaces any pending message of the same
     * code.
     */
    static void sendListMessage(CloudFileOperatePresenter presenter, int msgCode, String fileId, Object obj) {
        presenter.sendHandlerMessage(msgCode, fileId, obj);
    }

    /**
     * Static bridge to private updateDownloadProgress. Only a count of zero or less has any effect
     * there.
     */
    static void notifyDownloadProgress(CloudFileOperatePresenter presenter, int count, boolean silently) {
        presenter.updateDownloadProgress(count, silently);
    }

    /**
     * Static bridge to private uploadList. prepareUpload hands its list to UploadFilesCallback
     * after the permission request.
     */
    static void startUpload(CloudFileOperatePresenter presenter, ArrayList<UploadFileInfo> list) {
        presenter.uploadList(list);
    }

    /**
     * Static bridge that lets package classes run startDownloadQueue on the head of downloadQueue
     * again.
     */
    static void downloadNext(CloudFileOperatePresenter presenter, boolean download) {
        presenter.startDownloadQueue(download);
    }

    /**
     * Light constructor that only sets context, downloadTaskDb, transportClient and three dialog
     * managers. view, docType, apiClient and pathStack stay null and dialogManager4/5 stay unset,
     * so only members that avoid these can be used on such an instance.
     */
    public CloudFileOperatePresenter(Context context) {
        this.context = context;
        downloadTaskDb = new DownloadTaskDBHelper(this.context);
        // Each server client is built from the stored user id, token and domain plus the "eacp"
        // and "efast" settings, which fall back to the AppConfig defaults.
        transportClient = new TransportClient(this.context, PreferenceHelper.getUserId(this.context), PreferenceHelper.getTokenId(this.context),
                PreferenceHelper.getDomain(this.context), PreferenceHelper
                .getString("eacp", AppConfig.DEFAULT_EACP, this.context), PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, this.context));
        dialogManager1 = new FileDeleteNoAttrDialogManager(this.context);
        dialogManager2 = new FileDeleteNoAttrDialogManager(this.context);
        dialogManager3 = new FileDeleteNoAttrDialogManager(this.context);
    }

    /**
     * Full constructor for a list page. It stores the view and callbacks but creates no clients or
     * DAOs; loadData does that.
     */
    public CloudFileOperatePresenter(Context context, FileListView view, String docType, FileListPage.IntentCallback listener, FileSortOperateManager sortManager) {
        this.view = view;
        this.context = context;
        this.docType = docType;
        dialogManager1 = new FileDeleteNoAttrDialogManager(this.context);
        dialogManager2 = new FileDeleteNoAttrDialogManager(this.context);
        dialogManager3 = new FileDeleteNoAttrDialogManager(this.context);
        dialogManager4 = new FileDeleteNoAttrDialogManager(this.context,view);
        dialogManager5 = new FileDeleteNoAttrDialogManager(this.context,view);

        this.listener = listener;
        this.sortManager = sortManager;
        // The "part_min_size" preference can override the 4 MiB multipart threshold; the default
        // is used when it is not set.
        partMinSize = PreferenceHelper.getInt2("part_min_size", 1024 * 1024 * 4, this.context);
    }

    /**
     * Creates the DB helpers, server clients, move and copy handlers, DAOs and empty pathStack and
     * itemList. It then shows the root title and loads the root. Each call replaces all of these
     * objects, so references taken earlier become stale.
     */
    public void loadData(String sortString , String sortWay) {
        historyHelper = new CommonHistoryDBHelper(context);
        downloadTaskDb = new DownloadTaskDBHelper(context);
        downloadedHistoryHelper = new DownloadedHistoryDBHelper(context);
        uploadHistoryHelper = new UploadHistoryDBHelper(context);
        cacheUtil = new CacheUtil(context);
        apiClient = new ApiService(context, PreferenceHelper.getUserId(context),
                PreferenceHelper.getTokenId(context), PreferenceHelper.getDomain(context), PreferenceHelper
                .getString("eacp", AppConfig.DEFAULT_EACP, context), PreferenceHelper
                .getString("efast", AppConfig.DEFAULT_EFAST, context));
        linkClient = new LinkClient(context, PreferenceHelper.getUserId(context),
                PreferenceHelper.getTokenId(context), PreferenceHelper.getDomain(context),
                PreferenceHelper.getString("eacp", AppConfig.DEFAULT_EACP, context), PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, context));
        transportClient = new TransportClient(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context),
                PreferenceHelper.getDomain(context), PreferenceHelper
                .getString("eacp", AppConfig.DEFAULT_EACP, context), PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, context));
        // moveHandler is used by onMoved and copyHandler by onCopied. Both share apiClient and the
        // view.
        moveHandler = new FileOperationPresenter(context, apiClient, view);
        copyHandler = new MoveManager(context, apiClient, view);
        pathStack = new ArrayList<>();
        itemList = new ArrayList<>();
        entryDao = new EntryDao(context);
        documentDao = new DocumentDao(context);
        view.setTitle(getDocTypeTitle(docType));
        view.setLoading(false);
        view.setMultiSelectVisible(false);
        // A null docId asks buildPathStack for the root level instead of a specific folder.
        loadFolder(docType, null ,sortString , sortWay);
    }

    /**
     * Returns null at the docType root, which several actions treat as "no permission at root".
     */
    public ANObjectItem getCurrentItem() {
        return pathStack.size() > 0 ? pathStack.get(pathStack.size() - 1) : null;
    }

    /**
     * Does nothing at the root, so reloadCurrent can call it unconditionally.
     */
    public void popPathItem() {
        if (pathStack.size() > 0) {
            pathStack.remove(pathStack.size() - 1);
        }
    }

    /**
     * Chooses the page title by docType. "sharedoc", "groupdoc" and "customdoc" get their own
     * strings, and any other value gets the personal title. For example, "groupdoc" gives
     * file_group. A null docType would throw.
     */
    public String getDocTypeTitle(String docType) {
        String docTypeTitle = ResourceUtil.getString(R.string.file_personal,context);
        if (docType.equals("sharedoc")) {
            docTypeTitle = ResourceUtil.getString(R.string.file_share,context);
        } else if (docType.equals("groupdoc")) {
            docTypeTitle = ResourceUtil.getString(R.string.file_group,context);
        } else if (docType.equals("customdoc")) {
            docTypeTitle = ResourceUtil.getString(R.string.file_custom,context);
        }
        return docTypeTitle;

    }

    /**
     * Shows the spinner first. Only when checkConnection passes is loadEntryDocs sent; otherwise
     * LoadFolderRetryListener is registered with the sort settings and docId so the load can be
     * retried. FileListLoadCallback receives type, docId and the sort settings.
     */
    public void loadFolder(final String type, final String docId , final String sortString , final String sortWay) {
        view.showLoading(ResourceUtil.getString(R.string.loading,context));
        if (NetworkUtil.checkConnection(context, new LoadFolderRetryListener(this, sortString, sortWay, docId))) {
            apiClient.loadEntryDocs(new FileListLoadCallback(this, sortWay, type, docId, sortString));
        }
    }

    /**
     * Offline fallback. It reads the cached entry-doc JSON for the current user, keeps this page's
     * docType, and rebuilds the tree through buildPathStack. fileId is the folder to reopen, and
     * message is shown through showLoadFailure when the cache is missing, blank or has no matching
     * docs.
     */
    final void loadCachedDocs(final String message , final String fileId) {
        EntryFileCacheInfo entry = entryDao.getEntryInfo(PreferenceHelper.getUserId(context));
        ArrayList<ANObjectItem> itemArrayList = new ArrayList<>();
        // The DAO is queried a second time here to check for null before entry's fields are read.
        if (entryDao.getEntryInfo(PreferenceHelper.getUserId(context)) != null && entry.docinfos != null && !entry.docinfos.equals("")) {
            String json = entry.docinfos;
            // Gson needs a full generic Type to deserialize a list of ANObjectItem; the token
            // class supplies it.
            Type listType = new AnObjectItemListToken(this).getType();
            LinkedList<ANObjectItem> newList = new Gson().fromJson(json, listType);
            for (ANObjectItem item : newList) {
                // Each cached item gets its attribute state recomputed before use, because only
                // the raw fields come from JSON.
                item.setAttrState();
                itemArrayList.add(item);
            }
            cachedDocList = itemArrayList;
            // The old tree is dropped so cached items are not merged into children left over from
            // an earlier load.
            if (childrenMap != null) {
                childrenMap.clear();
                childrenMap = null;
            }
            childrenMap = new HashMap<>();

            final ArrayList<ANObjectItem> docs = new ArrayList<>();
            for (final ANObjectItem doc : itemArrayList) {
                doc.docname = doc.docname.replace("\\", "/"); //将docname中的"\"统一为"/"，以便按路径拆分
                // Only entry docs whose doctype equals this page's docType take part. For example,
                // a "groupdoc" page ignores "sharedoc" entries.
                if (docType.equals(doc.doctype)) {
                    docs.add(doc);
                }
            }
            if (docs != null && docs.size() > 0) {
                buildPathStack(docs, fileId);
            } else {
                showLoadFailure(message);
            }
        } else {
            showLoadFailure(message);
        }
    }

    /**
     * When offline, the fixed network-failure text is shown and message is ignored. When online,
     * the server message is both toasted and shown as the list error.
     */
    public void showLoadFailure(String message) {
        if (!SystemUtil.isNetworkConnected(context)) {
            view.showError(null, context.getResources().getString(
                    R.string.network_connect_failure));
        } else {

            ToastUtil.show(context, message, 0);
            view.showError(null, message);
        }
    }

    /**
     * Lists a real server folder by its docid, passing the sort order through. Unlike loadFolder,
     * it checks the connection before showing the spinner. The retry listener only gets
     * parentpath, not the sort settings.
     */
    public void loadFolderByPath(String parentpath , final String sortString , final String sortWay) {
        if (NetworkUtil.checkConnection(context, new LoadPathRetryListener(this, parentpath))) {
            view.showLoading(ResourceUtil.getString(R.string.loading,context));
            apiClient.listFolder(parentpath, sortString, sortWay, new FolderListLoadCallback(this, sortWay, parentpath));
        }
    }

    /**
     * Shows documents stored locally under fileId, marking each as cached when DownloadClient
     * reports it downloaded. A pending restoreScroll is used once and then cleared. An empty or
     * null result goes to showLoadFailure with message.
     */
    final void loadDbFiles(String fileId ,String message) {
        itemList = (ArrayList<ANObjectItem>) documentDao.getDocuments(fileId);
        view.hideLoading();
        if (itemList != null && itemList.size() > 0) {
            for (ANObjectItem item : itemList) {
                item.isCache = DownloadClient.getInstance().isDownloaded(item);
            }
            if (restoreScroll) {
                if (scrollStateMap.containsKey(fileId)) {
                    view.restoreList(itemList, scrollStateMap.get(fileId));
                } else {
                    view.showList(itemList);
                }
                restoreScroll = false;
            } else {
                view.showList(itemList);
            }
        } else {
            showLoadFailure(message);
        }
    }

    /**
     * Each call starts a new FileLoadThread with the cache state and list, so two quick calls run
     * two threads.
     */
    public void startSortThread(String cacheState ,ArrayList<ANObjectItem> recentDoc) {
        FileLoadThread fileLoadThread = new FileLoadThread(this,cacheState ,recentDoc);
        fileLoadThread.start();
    }

    /**
     * Starts one CacheItemThread for a single item; insertItem uses it for every row it adds.
     */
    public void startCheckThread(ANObjectItem item) {
        CacheItemThread cacheItemThread = new CacheItemThread(this ,item);
        cacheItemThread.start();
    }

    /**
     * removeMessages drops any queued message with the same code first, so only the latest result
     * of each kind reaches the handler. The folder id goes in the data bundle under "docId", and
     * the payload goes in msg.obj.
     */
    private void sendHandlerMessage(int msgCode ,String fileId , Object obj) {
        handler.removeMessages(msgCode);
        Message msg = handler.obtainMessage(msgCode);
        Bundle msgData = new Bundle();
        msgData.putString("docId",fileId);
        msg.obj = obj;
        msg.setData(msgData);
        handler.sendMessage(msg);
    }

    public void buildPathStack(ArrayList<ANObjectItem> recentDoc ,String fileId) {
        for (ANObjectItem document : recentDoc) {
            String[] dirs = document.docid.split("//")[1].split("/");
            for (int i = 0; i < dirs.length; i++) {
                if (i == dirs.length - 1) {
                    // docname is cut down to the segment at the same depth, so the full path is
                    // lost once this runs.
                    document.docname = (document.docname.split("/")[i]);
                    document.display = document.docname;
                    if (i == 0) {
                        document.mParentPath = "root";
                        // When the rebuilt node has the requested fileId, it replaces the top of
                        // pathStack. After a reload, the current folder is then the fresh object
                        // rather than the old one.
                        if (document.docid.equals(fileId)) {
                            popPathItem();
                            pathStack.add(document);
                        }
                    } else if (i > 0) {
                        document.mParentPath = document.docid.split(dirs[i - 1])[0] + dirs[i - 1];

                    }
                    // A size of -1 marks a folder. Other documents are added at once and then have
                    // their details fetched asynchronously through FileInfoCallback.
                    if (document.size == -1) {
                        document.mIsDirectory = true;
                        if (document.docid.equals(fileId)) {
                            popPathItem();
                            pathStack.add(document);
                        }
                        addToChildren(document);
                    } else {
                        addToChildren(document);
                        apiClient.getFileInfo(document.docid ,null, new FileInfoCallback(this, document));
                    }
                } else {
                    ANObjectItem item = new ANObjectItem();
                    item.isTrueFolder = false;
                    item.attr = 0;
                    item.size = -1;
                    item.mIsDirectory = true;
                    item.doctype = document.doctype;
                    item.docid = document.docid.split(dirs[i])[0] + dirs[i];
                    item.docname = (document.docname.split("/")[i]);
                    item.display = item.docname;
                    if (i == 0) {
                        item.mParentPath = "root";
                    } else if (i > 0) {
                        item.mParentPath = document.docid.split(dirs[i - 1])[0] + dirs[i - 1];
                    }
                    if (item.docid.equals(fileId)) {
                        popPathItem();
                        pathStack.add(item);
                    }
                    // Many documents share the same leading folders, so addToChildren's docid
                    // check keeps a single node for each.
                    addToChildren(item);
                }
            }
        }
        // An empty fileId shows the root children. Otherwise the requested folder's children are
        // shown and the spinner is hidden.
        if (TextUtils.isEmpty(fileId)) {
            showChildren("root");
        } else {
            showChildren(fileId);
            view.hideLoading();
        }
    }

    /**
     * Appends document under its mParentPath unless that parent already has a child with the same
     * docid. The first instance added wins, and later duplicates are dropped.
     */
    public void addToChildren(ANObjectItem document) {
        if (childrenMap.containsKey(document.mParentPath)) {
            ArrayList<ANObjectItem> Docs = childrenMap.get(document.mParentPath);
            boolean isExist = false;
            for (ANObjectItem doc : Docs) {
                if (doc.docid.equals(document.docid)) {
                    isExist = true;
                }
            }
            if (!isExist) {
                childrenMap.get(document.mParentPath).add(document);
            }
        } else {
            ArrayList<ANObjectItem> Docs = new ArrayList<>();
            Docs.add(document);
            childrenMap.put(document.mParentPath, Docs);
        }
    }

    public void removeFromChildren(ANObjectItem parent) {
        if (childrenMap.containsKey(parent.mParentPath)) {
            ArrayList<ANObjectItem> docs = childrenMap.get(parent.mParentPath);
            for (ANObjectItem doc : docs) {
                if (parent.docid.equals(doc.docid)) {

                }
            }
        }
    }

    /**
     * The scroll state is saved before the push because saveScrollState keys it by the current
     * item, which is still the parent at that point. True folders are listed from the server, and
     * synthetic ones are taken from childrenMap.
     */
    public void openItem(final ANObjectItem item, final Parcelable scrollState ,String sortStyle , String sortWay) {
        saveScrollState(scrollState);
        pathStack.add(item);
        view.setTitle(item.docname);
        view.setLoading(false);
        view.setMultiSelectVisible(false);
        if (item.isTrueFolder) {
            loadFolderByPath(item.docid ,sortStyle ,sortWay);
        } else {
            showChildren(item.docid);
        }
    }

    /**
     * Copies the children of parentPath into itemList, keeping the same itemList object when it
     * already has rows. When childrenMap is null or lacks the key, nothing changes on screen.
     */
    public void showChildren(String parentPath) {
        if (childrenMap != null) {
            if (childrenMap.containsKey(parentPath)) {
                ArrayList<ANObjectItem> children = childrenMap.get(parentPath);
                if (itemList != null && !itemList.isEmpty()){
                    itemList.clear();
                }else {
                    itemList = new ArrayList<>();
                }
                itemList.addAll(children);
                view.showList(itemList);
            }
        }
    }

    /**
     * Same as showChildren, but hands the view a stored scroll state so the list reopens at that
     * position.
     */
    public void showChildrenWithScroll(String parentPath, Parcelable scrollState) {
        if (childrenMap != null) {
            if (childrenMap.containsKey(parentPath)) {
                ArrayList<ANObjectItem> children = childrenMap.get(parentPath);
                if (itemList !=null && !itemList.isEmpty()) {
                    itemList.clear();
                }else {
                    itemList = new ArrayList<>();
                }
                itemList.addAll(children);
                view.restoreList(itemList, scrollState);
            }
        }
    }


    /**
     * Returns the top-level list, or null when childrenMap has no entries.
     */
    public ArrayList<ANObjectItem> getRootItems() {
        if (!ListUtils.isEmpty(childrenMap)) {
            return childrenMap.get("root");
        } else {
            return null;
        }
    }

    /**
     * At the root, the entry docs are reloaded. Below it, hasRefreshed chooses between a
     * server listing of a true folder and a full rebuild of the tree.
     */
    public void refresh(String sortString , String sortWay) {
        view.setMoreVisible(false);
        updateTitle();
        view.setLoading(false);
        view.setMultiSelectVisible(false);
        // When offline, the spinner is hidden here, but the loads below still run their own
        // connection checks and retry prompts.
        if (!NetworkUtil.isConnected(context)) {
            view.hideLoading();
        }
        // At the root, the entry docs are fetched again with no target folder.
        if (getCurrentItem() == null) {
            loadFolder(docType,null ,sortString , sortWay);
        } else {
            if (!hasRefreshed) {
                reloadAll(getCurrentItem().docid ,sortString ,sortWay);
                Log.i("refresh","  entryDoc");
            } else {
                if (getCurrentItem().isTrueFolder) {
                    Log.i("refresh","  TrueFolder");
                    loadFolderByPath(getCurrentItem().docid ,sortString ,sortWay);
                    // Cleared after a true-folder listing, so the next refresh that finds
                    // hasRefreshed false rebuilds the whole tree.
                    hasRefreshed = false;
                } else {
                    Log.i("refresh","  FalseFolder");
                    reloadAll(getCurrentItem().docid ,sortString ,sortWay);
                }
            }
        }
    }

    /**
     * Clears childrenMap before loading so the rebuilt tree starts empty. docid is passed so
     * buildPathStack reopens the same folder.
     */
    private void reloadAll(String docid ,String sortString ,String sortWay) {
        if (!ListUtils.isEmpty(childrenMap)) {
            childrenMap.clear();
            childrenMap = new HashMap<>();
        }
        loadFolder(docType,docid ,sortString ,sortWay);
    }

    /**
     * Besides refreshing the cache flags, setting refreshFlag makes startDownloadQueue drop queued
     * downloads until a new batch resets the flag.
     */
    public void enableSelection() {
        refreshFlag=true;
        refreshCacheState();
    }

    /**
     * Recomputes isCache on a copy of the rows, then refills the same itemList object and redraws.
     * Rows with an empty docid keep their old flag. An empty list leaves the view untouched,
     * spinner included.
     */
    public void refreshCacheState() {
        if (!ListUtils.isEmpty(itemList)) {
            ArrayList<ANObjectItem> tmpList = new ArrayList<>();
            tmpList.addAll(itemList);
            for (ANObjectItem anObjectItem : tmpList) {
                if (!TextUtils.isEmpty(anObjectItem.docid)) {
                    if (DownloadClient.getInstance().isDownloaded(anObjectItem)) {
                        anObjectItem.isCache = true;
                    } else {
                        anObjectItem.isCache = false;
                    }
                }
            }
            itemList.clear();
            itemList.addAll(tmpList);
            view.updateList(itemList);
            view.hideLoading();
        }
    }

    /**
     * Adds a newly created or uploaded row to the current folder's list. A non-empty mParentPath
     * that differs from the current folder's docid is ignored. A non-empty mParentPath also
     * requires getCurrentItem to be non-null.
     */
    public void insertItem(ANObjectItem item) {
        if (!TextUtils.isEmpty(item.mParentPath) && !item.mParentPath.equals(getCurrentItem().docid)) {
            return;
        }
        ArrayList<ANObjectItem> items = new ArrayList<>();
        if (!ListUtils.isEmpty(itemList)) {
            for (ANObjectItem arrayItem : itemList) {
                // A row with the same docid is left out, so the new item replaces it instead of
                // appearing twice.
                if (!arrayItem.docid.equals(item.docid)) {
                    items.add(arrayItem);
                }
            }
            if (items.contains(item)) {
                return;
            }
            // 新条目插入到第一个文件之前，即排在所有目录之后
            int fileIndex = -1;
            // The first row with size above -1 is the first file. For example, with [dirA(-1),
            // dirB(-1), f1(10)], fileIndex is 2 and the new item lands between dirB and f1. With
            // no files it is appended.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).size > -1) {
                    fileIndex = i;
                    break;
                }
            }
            if (fileIndex != -1 && fileIndex < items.size()) {
                items.add(fileIndex, item);
            } else {
                items.add(item);
            }
            itemList.clear();
            itemList.addAll(items);
            view.updateList(itemList);
            view.setAllSelectState(false);
        } else {
            // When the list was empty, the new item alone is shown through showList, since
            // updateList may have nothing to update.
            ArrayList<ANObjectItem> itemArray = new ArrayList<>();
            itemArray.add(item);
            if (itemList != null) {
                itemList.addAll(itemArray);
            } else {
                itemList = new ArrayList<>();
                itemList.addAll(itemArray);
            }
            view.showList(itemList);
            view.hideLoading();
        }
        startCheckThread(item);
    }


    /**
     * Copies the new otag onto the row with the same docid and recomputes its isCache, then
     * redraws only that row. When no docid matches, the list is refilled unchanged and the view is
     * not touched.
     */
    public void updateItemTag(ANObjectItem item) {
        if (!ListUtils.isEmpty(itemList)) {
            ArrayList<ANObjectItem> items = new ArrayList<>();
            items.addAll(itemList);
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                ANObjectItem arrayItem = items.get(i);
                if (!TextUtils.isEmpty(arrayItem.docid)) {
                    if(arrayItem.docid.equals(item.docid)) {
                        index = i;
                        arrayItem.otag = item.otag;
                        if (DownloadClient.getInstance().isDownloaded(arrayItem)) {
                            arrayItem.isCache = true;
                        } else {
                            arrayItem.isCache = false;
                        }
                        break;
                    }
                }
            }
            itemList.clear();
            itemList.addAll(items);
            if (index!=-1){
            view.updateItem(index);
            }
        }
    }

    /**
     * Steps back one level. The list comes from the current item's mParentPath: a true folder uses
     * the cached children with their saved scroll when both exist, and otherwise relists the
     * parent from the server with restoreScroll set. Synthetic folders always use childrenMap. The
     * pop and title update come last, because the steps above read the current item.
     */
    public void reloadCurrent(String sortString , String sortWay) {
        restoreScroll = false;
        view.setLoading(false);
        view.setMultiSelectVisible(false);
        // Asks apiClient to cancel its requests before the parent level is shown.
        cancelRequests();
        view.hideLoading();
        String parentdocid = null;
        // Already at the root, the list is emptied and editing is disabled. popPathItem below then
        // does nothing.
        if (getCurrentItem() == null) {
            itemList.clear();
            view.notifyDataChanged();
            view.setEditable(false);
        } else {
            parentdocid = getCurrentItem().mParentPath;
            if (getCurrentItem().isTrueFolder) {
                if (childrenMap.containsKey(parentdocid) && scrollStateMap.containsKey(parentdocid)) {
                    showChildrenWithScroll(parentdocid, scrollStateMap.get(parentdocid));
                } else {
                    restoreScroll = true;
                    loadFolderByPath(parentdocid ,sortString ,sortWay);
                }
            } else {
                showChildrenWithScroll(parentdocid, scrollStateMap.get(parentdocid));
            }
        }
        popPathItem();
        if (getCurrentItem() == null) {
            view.setTitle(getDocTypeTitle(docType));
            view.setLoading(false);
        } else {
            view.setTitle(getCurrentItem().docname);
        }
    }

    /**
     * Only a count of zero or below ends a download batch. The success toast is shown only when
     * silently is false and deleteDone differs from deleteTotal. downloading is cleared, dialog
     * managers 1 to 3 are re-armed, and both counters return to 0.
     */
    void updateDownloadProgress(int count ,boolean silently) {
        if (count <= 0) {
            if (deleteDone != deleteTotal) {
                if (!silently) {
                    ToastUtil.show(context, R.string.download_add_success);
                }
            }
            downloading = false;
            dialogManager1.setShowDialog(true);
            dialogManager2.setShowDialog(true);
            dialogManager3.setShowDialog(true);
            deleteTotal = 0;
            deleteDone = 0;
        }
    }

    /**
     * Marks exactly the row at index as chosen and clears every other row. chosenCount and the
     * view are not updated here. An index outside the list leaves no row chosen.
     */
    public void selectOnly(int index) {
        ArrayList<ANObjectItem> items = new ArrayList<>();
        for (int i = 0; i < itemList.size(); i++) {
            ANObjectItem item = itemList.get(i);
            if (index != i) {
                item.isChooseState = false;
            } else {
                item.isChooseState = true;
            }
            items.add(item);
        }
        itemList.clear();
        itemList.addAll(items);
    }

    /**
     * Flips one row and moves chosenCount by one. The title shows the formatted count while it is
     * above 0, for example 3 chosen rows give choose_some_file with 3, and falls back to
     * choose_file at 0.
     */
    public void toggleChoose(int index) {
        ANObjectItem item = itemList.get(index);
        item.isChooseState = !item.isChooseState;
        //        更新已选中item数字
        if (item.isChooseState) {
            chosenCount++;
        } else {
            chosenCount--;
        }
        if (chosenCount > 0) {
            view.setTitle(String.format(ResourceUtil.getString(R.string.choose_some_file,context), chosenCount));
        } else {
            view.setTitle(ResourceUtil.getString(R.string.choose_file,context));
        }
        updateOptionsState(index);
    }

    /**
     * Sets every row's flag, then sets chosenCount to the row count when checked or 0 otherwise.
     * For example, 5 rows checked give 5.
     */
    public void setAllSelected(boolean checked) {
        for (ANObjectItem item : itemList) {
            item.isChooseState = checked;
        }
        if (itemList == null) {
            chosenCount = 0;
        } else {
            chosenCount = checked ? itemList.size() : 0;
            updateOptionsState(-1);
            if (chosenCount > 0) {
                view.setTitle(String.format(ResourceUtil.getString(R.string.choose_some_file,context), chosenCount));
            } else {
                view.setTitle(ResourceUtil.getString(R.string.choose_file,context));
            }
        }
    }

    /**
     * Does nothing before loadData has created apiClient.
     */
    public void cancelRequests() {
        if (apiClient != null) {
            apiClient.cancelAll();
        }
    }

    /**
     * @param index 大于等于0表示刷新该条目，小于0表示刷新所有条目
     */
    public void updateOptionsState(int index) {
        // Despite its name, this becomes true when any chosen row is a directory, not only when
        // all of them are.
        boolean selectedOnlyDir = false;
        for (ANObjectItem item : itemList) {
            if (item.isChooseState && item.mIsDirectory) {
                selectedOnlyDir = true;
                break;
            }
        }
        // The task action is enabled only when at least one row is chosen and none of them is a
        // directory. Two files give true; one file plus one folder gives false.
        view.postTaskViewState(!selectedOnlyDir && chosenCount > 0);
        view.postEnableState(chosenCount > 0);
        view.setWaitingOperation(chosenCount == 1);
        view.postLayoutState(chosenCount > 0);
        // All-select is shown when chosenCount equals the row count. With an empty list and 0
        // chosen, this is also true.
        view.setAllSelectState(chosenCount == itemList.size());
        if (index >= 0) {
            view.updateItem(index);
        } else {
            view.notifyDataChanged();
        }
    }

    /**
     * True from the moment startDownloadQueue sends a URL request until updateDownloadProgress
     * ends the batch. isRequesting reads it.
     */
    private boolean downloading = false;

    /**
     * Builds a download batch from the chosen rows. It stops when offline, when no SD card is
     * mounted, when nothing is chosen, or when the sizes exceed free space. Matching rows go into
     * downloadQueue with the current folder's ids attached. download is passed to the network
     * check, the retry callback and startDownloadQueue, and false also enables the "already
     * exists" toast.
     */
    public void downloadSelected(boolean download) {
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        if (!SdcardFileUtil.isSdcardMounted()) {
            ToastUtil.show(context, ResourceUtil.getString(R.string.toast_download_sdcard_is_not_available,context), 0);
            view.setMoreVisible(false);
            updateTitle();
            return;
        }
        final ArrayList<ANObjectItem> fileItemList = new ArrayList<>();
        if (!ListUtils.isEmpty(itemList)) {
            for (int i = 0; i < itemList.size(); i++) {
                ANObjectItem item = itemList.get(i);
                if (item.isChooseState) {
                    fileItemList.add(item);
                }
            }
        }
        if (ListUtils.isEmpty(fileItemList)) {
            return;
        }
        long sdcardSize = SdcardFileUtil.getAvailableSize();
        Long selectedSize = 0l;
        boolean isCapacityEnough = false;
        // isCapacityEnough becomes true as soon as the running total exceeds free space. With 100
        // MB free and 60 MB plus 50 MB chosen, the total reaches 110 MB and the batch is refused.
        for (ANObjectItem item : fileItemList) {
            selectedSize += item.size;
            if (selectedSize > sdcardSize) {
                isCapacityEnough = true;
                break;
            }
        }
        if (isCapacityEnough) {
            ToastUtil.show(context, ResourceUtil.getString(R.string.toast_download_sdcard_not_enough,context), 0);
            view.setMoreVisible(false);
            updateTitle();
            return;
        }

        // Both lookups are limited to the current folder's docid: the docids DownloadClient
        // reports as downloading, and the stored task records.
        ArrayList<String> localFilesDocid = DownloadClient.getInstance().getDownloadingDocIds(getCurrentItem().docid);
        ArrayList<DownloadTaskData> localDownloadItems = downloadTaskDb.getTasksByParentPath(getCurrentItem().docid);
        // A new batch starts only when the queue is empty. While an earlier batch is still queued,
        // the call just closes the menu and restores the title.
        if (downloadQueue.size()==0){
            for (ANObjectItem item : fileItemList) {
                // Rows without a docid, otag or docname are never queued.
                if (!TextUtils.isEmpty(item.docid) && !TextUtils.isEmpty(item.otag) && !TextUtils.isEmpty(item.docname)) {
                    //同一文档已有版本不同的下载任务时，删除旧任务后重新加入下载
                    if (localFilesDocid.contains(item.docid) && !ListUtils.isEmpty(localDownloadItems)) {
                        for (DownloadTaskData downloadTaskData : localDownloadItems) {
                            if (item.docid.equals(downloadTaskData.objectItem.docid) && !item.otag.equals(downloadTaskData.objectItem.otag)) {
                                DownloadClient.getInstance().deleteTask(downloadTaskData);
                                if (!DownloadClient.getInstance().isDownloaded(item)) {
                                    // The parent docid, doctype and typeName of the current folder
                                    // are copied onto the row so the task knows its folder.
                                    item.mParentDocId = getCurrentItem().docid;
                                    item.doctype = getCurrentItem().doctype;
                                    item.typeName = getCurrentItem().typeName;
                                    downloadQueue.add(item);
                                }
                            }
                        }
                    }
                    // Items that are neither downloading nor already downloaded are queued as new
                    // tasks.
                    if (!localFilesDocid.contains(item.docid) && !DownloadClient.getInstance().isDownloaded(item)) {
                        item.mParentDocId = getCurrentItem().docid;
                        item.doctype = getCurrentItem().doctype;
                        item.typeName = getCurrentItem().typeName;
                        downloadQueue.add(item);
                    }
                }
            }
            // When nothing was queued and download is false, the user is told the files already
            // exist. When download is true, the flow continues with an empty queue, and
            // startDownloadQueue then does nothing.
            if (downloadQueue.isEmpty() && !download) {
                ToastUtil.show(context, ResourceUtil.getString(R.string.transport_file_is_exist,context), 0);
                view.setMoreVisible(false);
                updateTitle();
                return;
            }

            view.setMoreVisible(false);
            updateTitle();
            singleDownload = false;
            cancelFlag = false;
            refreshFlag = false;
            int size = downloadQueue.size();
            if (size == 1) {
                singleDownload = true;
            }
            // checkDownloadNetwork decides whether to start now. When it returns false, the start
            // is left to CloudFileRetryCallback.
            if (NetworkUtil.checkDownloadNetwork(context, new CloudFileRetryCallback(this, download), download)) {
                startDownloadQueue(download);
            }
        } else {
            view.setMoreVisible(false);
            updateTitle();
        }
    }

    /**
     * Shared by downloadSelected and downloadItem, and read head-first by startDownloadQueue.
     * While it is non-empty, neither method starts a new batch.
     */
    public ArrayList<ANObjectItem> downloadQueue = new ArrayList<>();

    /**
     * Single-item version of downloadSelected. It looks up existing tasks by object.mParentDocId,
     * which the caller must have set, as showItemMenu does. It adds no folder ids itself and does
     * not change the menu or title.
     */
    public void downloadItem(final boolean download, final ANObjectItem object) {
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        if (!SdcardFileUtil.isSdcardMounted()) {
            ToastUtil.show(context, ResourceUtil.getString(R.string.toast_download_sdcard_is_not_available,context), 0);
            return;
        }
        final ANObjectItem fileItem = object;
        if (ListUtils.isEmpty(fileItem)) {
            return;
        }

        // Same free-space check as the batch path, applied to one size. A 300 MB file with 200 MB
        // free is refused.
        long sdcardSize = SdcardFileUtil.getAvailableSize();
        Long itemSize = 0l;
        boolean isCapacityEnough = false;
        itemSize += fileItem.size;
        if (itemSize > sdcardSize) {
            isCapacityEnough = true;
        }
        if (isCapacityEnough) {
            ToastUtil.show(context, ResourceUtil.getString(R.string.toast_download_sdcard_not_enough,context), 0);
            return;
        }

        ArrayList<String> localFilesDocid = DownloadClient.getInstance().getDownloadingDocIds(object.mParentDocId);
        ArrayList<DownloadTaskData> localDownloadItems = downloadTaskDb.getTasksByParentPath(object.mParentDocId);
        if (downloadQueue.size()==0) {
                if (!TextUtils.isEmpty(fileItem.docid) && !TextUtils.isEmpty(fileItem.otag) && !TextUtils.isEmpty(fileItem.docname)) {
                    if (localFilesDocid.contains(fileItem.docid) && !ListUtils.isEmpty(localDownloadItems)) {
                        for (DownloadTaskData downloadTaskData : localDownloadItems) {
                            if (fileItem.docid.equals(downloadTaskData.objectItem.docid) && !fileItem.otag.equals(downloadTaskData.objectItem.otag)) {
                                DownloadClient.getInstance().deleteTask(downloadTaskData);
                                if (!DownloadClient.getInstance().isDownloaded(fileItem)) {
                                    downloadQueue.add(fileItem);
                                }
                            }
                        }
                    }
                    if (!localFilesDocid.contains(fileItem.docid) && !DownloadClient.getInstance().isDownloaded(fileItem)) {
                        downloadQueue.add(fileItem);
                    }
                }
            if (downloadQueue.isEmpty() && !download) {
                ToastUtil.show(context, ResourceUtil.getString(R.string.transport_file_is_exist,context), 0);
                return;
            }

            singleDownload = false;
            cancelFlag = false;
            refreshFlag = false;
            int size = downloadQueue.size();
            if (size == 1) {
                singleDownload = true;
            }
            // Uses the alternate retry callback, so a deferred start comes back through
            // CloudFileRetryCallbackAlt.
            if (NetworkUtil.checkDownloadNetwork(context, new CloudFileRetryCallbackAlt(this, download), download)) {
                startDownloadQueue(download);
            }
        }
    }

    /**
     * Sends a URL request for the head of downloadQueue. CloudDownloadCallback receives that item
     * and the download flag. A set refreshFlag or a lost connection empties the queue instead.
     */
    private void startDownloadQueue(boolean download) {
        if (refreshFlag) {
            if (!ListUtils.isEmpty(downloadQueue)){
                ListUtils.clear(downloadQueue);
            }
            return;
        }
        if (!ListUtils.isEmpty(downloadQueue)) {
            ANObjectItem item = downloadQueue.get(0);
            if (!NetworkUtil.isConnected(context)) {
                downloadQueue.clear();
                return;
            }
            downloading = true;
            transportClient.requestDownloadUrl(item.docid, new CloudDownloadCallback(this, item, download));
        }

    }

    /**
     * With more than one row chosen, the operate menu opens for the group (null). Otherwise it
     * opens for each chosen row. Offline, nothing is shown.
     */
    public void handleSelection() {
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        if (chosenCount > 1) {
            view.showOperate(null);
        } else if (itemList != null && itemList.size() > 0) {
            for (ANObjectItem item : itemList) {
                if (item.isChooseState) {
                    view.showOperate(item);
                }
            }
        }
    }

    /**
     * Marks a single delete when exactly one row is chosen. deleting keeps isRequesting true until the
     * queue finishes.
     */
    public void deleteSelected() {
        // Reset first so a leftover value from an earlier batch does not carry over.
        singleDelete = false;
        ArrayList<ANObjectItem> items = new ArrayList<>();
        if (itemList != null && itemList.size() > 0) {
            for (ANObjectItem item : itemList) {
                if (item.isChooseState) {
                    items.add(item);
                }
            }
            if (items.size() == 1) {
                singleDelete = true;
            }
            // Set before the request so isRequesting reports busy while the server call is in
            // flight.
            deleting = true;
            deleteItems(items);
        }
    }

    /**
     * Sends a delete request for items.get(0) only. DeleteFileCallback receives the whole list and
     * that item. At the root the request is refused with a toast and deleting is cleared, because
     * no later progress call would clear it.
     */
    public void deleteItems(final ArrayList<ANObjectItem> items) {
        if (ListUtils.isEmpty(items)) {
            return;
        }
        final ANObjectItem item = items.get(0);
        if (getCurrentItem() == null){
            ToastUtil.show(context, R.string.delete_file_fail_root_no_permission);
            deleting = false;
            return;
        }
        view.showProgress(ResourceUtil.getString(R.string.loading_to_delete,context));
        view.showBusy();
        view.setMoreVisible(false);
        updateTitle();
        this.apiClient.deleteDoc(item.docid,  new DeleteFileCallback(this, items ,item));
    }

    /**
     * Ends a delete batch once the count reaches zero or below. It re-arms dialog managers 4 and
     * 5, resets the counters, redraws, closes the progress dialog and clears deleting.
     */
    private void onDeleteProgress(int count) {
        if (count <= 0) {
            dialogManager4.setShowDialog(true);
            dialogManager5.setShowDialog(true);
            deleteTotal = 0;
            deleteDone = 0;
            view.setMoreVisible(false);
            updateTitle();
            view.updateList(itemList);
            view.dismissProgressDialog();
            view.showEmpty();
            deleting = false;
            // When every row was deleted, the empty list is passed to showList as well.
            if (itemList.size() <= 0) {
                view.showList(itemList);
                view.hideLoading();
            }
        }
    }

    /**
     * Rebuilds the rows without item's docid. Rows with an empty docid are dropped too, since only
     * rows with a non-empty, different docid are copied back.
     */
    public void removeItem(ANObjectItem item) {
//        去除已删除的条目
        if (!ListUtils.isEmpty(itemList)) {
            ArrayList<ANObjectItem> items = new ArrayList<>();
            for (ANObjectItem arrayItem : itemList) {
                if (!TextUtils.isEmpty(arrayItem.docid)) {
                    if (!arrayItem.docid.equals(item.docid)) {
                        items.add(arrayItem);
                    }
                }
            }
            itemList.clear();
            itemList.addAll(items);
            view.updateList(itemList);
            view.hideLoading();
        }
    }

    /**
     * Opens the per-row operate view for every chosen row, passing each row's list index. Offline
     * or with no rows, nothing happens.
     */
    public void refreshChosenItems() {
        if (NetworkUtil.isConnected(context) && itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                ANObjectItem item = itemList.get(i);
                if (item.isChooseState) {
                    view.showItemOperate(item, i);
                }
            }
        }
    }

    /**
     * Refused at the root with a toast. When offline, it returns without any message.
     * RenameFileCallback receives the item and the new name.
     */
    public void renameItem(final ANObjectItem item, final String newName, int autoNaming) {
        if (getCurrentItem() == null){
            ToastUtil.show(context, R.string.rename_file_fail_root_no_permission);
            return;
        }
        if (NetworkUtil.isConnected(context)) {
            this.apiClient.applyDocName(item.docid, newName, 1, new RenameFileCallback(this, item, newName));
        }
    }


    /**
     * The request is sent to the current folder's docid. parentdoc and autoNaming are only handed
     * to CreateFileCallback. When offline, nothing happens, not even the root check.
     */
    public void createFolder(final String name,final String parentdoc , final String autoNaming) {
        if (NetworkUtil.isConnected(context)) {
            if(getCurrentItem() == null){
                ToastUtil.show(context, R.string.create_file_fail_root_no_permission);
                return;
            }
            view.showLoading(ResourceUtil.getString(R.string.loading,context));
            this.apiClient.applyDocName(getCurrentItem().docid, name, 2, new CreateFileCallback(this, parentdoc ,autoNaming));
        }
    }

    /**
     * Uses the first chosen row, or the earlier selectedItem if none is chosen. The loading dialog
     * stays open while getLinkDetail runs, and the HTTPS flag comes from preferences.
     * ShareLinkCallback fills the empty LinkInfo.
     */
    public void shareLink() {
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        if (!ListUtils.isEmpty(itemList)) {
            for (ANObjectItem item : itemList) {
                if (item.isChooseState) {
                    selectedItem = item;
                    break;
                }
            }
        }
        view.setMoreVisible(false);
        updateTitle();
        view.setLoading(getCurrentItem() != null);
        if (selectedItem != null) {
            final LinkInfo shareInfo = new LinkInfo();
            view.showLoadingDialog();
            linkClient.getLinkDetail(selectedItem.docid, PreferenceHelper.isHttps(context), new ShareLinkCallback(this, shareInfo));
        }
    }

    /**
     * Copies a text path for the first chosen row to the clipboard. Unlike shareLink, it needs no
     * network.
     */
    public void copyLink() {
        if (!ListUtils.isEmpty(itemList)) {
            for (ANObjectItem item : itemList) {
                if (item.isChooseState) {
                    selectedItem = item;
                    break;
                }
            }
        }
        view.setMoreVisible(false);
        updateTitle();
        view.setLoading(getCurrentItem() != null);
        if (selectedItem != null) {
            // The old android.content.ClipboardManager setText API is used, which stores plain
            // text.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String title = buildLinkText(selectedItem);
            cm.setText(title);
            ToastUtil.show(context, R.string.toast_copy_to_internal_clipboard);
        }
    }

    /**
     * Builds the fixed scheme prefix followed by every opened folder name and then the item name.
     * With pathStack [Docs, Work] and item "a.txt", the prefix is followed by "Docs/Work/a.txt".
     * At the root, only the item name follows.
     */
    private String buildLinkText(ANObjectItem item) {
        StringBuffer sb = new StringBuffer("AnyShare://");
        if (!ListUtils.isEmpty(pathStack)) {
            for (ANObjectItem pathEntry : pathStack) {
                sb.append(pathEntry.docname + "/");
            }
        }
        return sb.append(item.docname).toString();
    }

    /**
     * Each upload entry point goes through startActivityFor, so the picker opens only after the
     * permission check on the current folder.
     */
    public void uploadImage() {
        startActivityFor(UploadImageActivity.class);
    }

    public void uploadVideo() {
        startActivityFor(UploadVideoActivity.class);
    }

    public void uploadFile() {
        startActivityFor(UploadFileActivity.class);
    }


    /**
     * The operate dialog is hidden before the camera request starts.
     */
    public void uploadCamera() {
        view.hideOperateDialog();
        startActivityFor(UploadCameraActivity.class);
    }

    public void uploadMusic() {
        startActivityFor(UploadMusicActivity.class);
    }

    /**
     * Builds a separate AuthClient from the domain and "eacp" setting, then requests server info
     * with the user id and token. The result goes to OpenFileCallback.
     */
    public void loadServerInfo() {
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        view.showLoadingDialog();
        AuthClient client = new AuthClient(context, PreferenceHelper.getDomain(context),
                PreferenceHelper.getString("eacp", AppConfig.DEFAULT_EACP, context));
        client.getServerInfo(context, PreferenceHelper.getUserId(context), PreferenceHelper
                .getTokenId(context), new OpenFileCallback(this));
    }
    /**
     * Offline, nothing happens. Otherwise a permission check is sent for the current folder, and
     * UploadActivityCallback receives cls, the class to open. Requires a current folder, since
     * getCurrentItem().docid is read directly.
     */
    public void startActivityFor(final Class<?> cls) {
        if(!NetworkUtil.isConnected(context)) return;
        apiClient.checkPermission(getCurrentItem().docid, 8, new UploadActivityCallback(this, cls));
    }
    /**
     * name is filled from the path before the connection check, so the list is updated even
     * offline.
     */
    public void prepareUpload(final ArrayList<UploadFileInfo> list){
        // For example, a path of "/sdcard/a/b.jpg" gives the name "b.jpg".
        for(UploadFileInfo info: list){
            File file = new File(info.path);
            info.name = file.getName();
        }
        if(!NetworkUtil.isConnected(context)) return;
        // The checked list goes to UploadFilesCallback, which can pass it back through the
        // startUpload bridge.
        apiClient.checkPermission(getCurrentItem().docid, 8, new UploadFilesCallback(this, list));
    }
    /**
     * Adds a task for each path in order and stops at the first missing file with a toast. Tasks
     * added before that point stay queued, and the "added" toast and EventBus event are skipped. A
     * fully added list posts a TaskEvents.ErrorEvent to EventBus.
     */
    private void uploadList(ArrayList<UploadFileInfo> list){
        if (ListUtils.isEmpty(list)) {
            return;
        }
        for (UploadFileInfo info : list) {
            if(!fileExists(info.path)){
                ToastUtil.show(context, R.string.toast_upload_fail_file_is_not_exist);
                return;
            }
            addUploadTask(info);
        }
        ToastUtil.show(context, R.string.toast_upload_add);
        EventBus.getDefault().post(new TaskEvents.ErrorEvent(5));
    }
    private boolean fileExists(String oriPath){
        File file = new File(oriPath);
        // new File never returns null, so the result depends only on exists().
        return file!=null&&file.exists();
    }

    /**
     * Creates one upload task aimed at the current folder, with a fresh IdGenerator id and a
     * creation time in epoch milliseconds, and hands it to UploadAPI.
     */
    public void addUploadTask(UploadFileInfo descInfo){
        UploadTaskData taskData = new UploadTaskData();
        // Strictly greater: a file of exactly 4,194,304 bytes under the default threshold is sent
        // in one part, and a 5,000,000-byte file is multipart.
        if(descInfo.size>partMinSize){ //分片大小允许配置
            taskData.setMultipart(true);
        }else{
            taskData.setMultipart(false);
        }
        taskData.setRemoteItem(getCurrentItem());
        taskData.setState(0);
        taskData.setProgress(0);
        taskData.setTaskId(IdGenerator.generateId()+"");
        taskData.setUploadFileInfo(descInfo);
        taskData.createTime= new Date().getTime();
        taskData.priority=2;
        UploadAPI.getInstance().addTask(taskData);
    }
    /**
     * Stamps the current folder's docid, doctype and typeName on the row before FileActionUtils
     * opens its menu. downloadItem later relies on mParentDocId. Requires a current folder.
     */
    public void showItemMenu(ANObjectItem item) {
        item.mParentDocId = getCurrentItem().docid;
        item.doctype = getCurrentItem().doctype;
        item.typeName = getCurrentItem().typeName;
        FileActionUtils.open(context, item, itemList,this);
    }

    /**
     * Opens the first chosen row, or the earlier selectedItem. A size of -1 means a folder, which
     * is entered with openItem. Files get the current folder's ids and go to FileOpenUtil along
     * with the whole list.
     */
    public void handleChosenOpen(Parcelable scrollState ,String sortString ,String sortWay) {
        if (!ListUtils.isEmpty(itemList)) {
            for (ANObjectItem item : itemList) {
                if (item.isChooseState) {
                    selectedItem = item;
                    break;
                }
            }
        }
        view.setMoreVisible(false);
        updateTitle();
        view.setLoading(getCurrentItem() != null);
        if (selectedItem != null) {
            if (selectedItem.size == -1) {
                openItem(selectedItem, scrollState ,sortString , sortWay);
            } else {
                selectedItem.mParentDocId = getCurrentItem().docid;
                selectedItem.doctype = getCurrentItem().doctype;
                selectedItem.typeName = getCurrentItem().typeName;
                FileOpenUtil.open(context, selectedItem, itemList);
            }
        }
    }

    /**
     * When itemList is empty, list itself becomes itemList, so later edits here change the
     * caller's list too. Otherwise its rows are copied into the existing object.
     */
    public void setItems(ArrayList<ANObjectItem> list) {
        if (ListUtils.isEmpty(itemList)) {
            itemList = list;
        } else {
            itemList.clear();
            itemList.addAll(list);
        }
    }

    /**
     * Starts the destination picker for copy or cut. operateType goes under "copyOrCut", and only
     * chosen directories go under "choosseDirectoryList". The current folder's docid is added only
     * when inside a non-root folder.
     */
    public void startDestChooser(int operateType) {
        ArrayList<ANObjectItem> folderList = new ArrayList<>();
        for (ANObjectItem item : itemList) {
            if (item.ismIsDirectory() && item.isChooseState) {
                folderList.add(item);
            }
        }
        Intent intent = new Intent(context, DestParentActivity.class);
        intent.putExtra("copyOrCut",operateType);
        intent.putExtra("choosseDirectoryList",folderList);
        if (getCurrentItem() != null && !TextUtils.isEmpty(getCurrentItem().docid)) {
            intent.putExtra("parentItemDocid", getCurrentItem().docid);
        }
        context.startActivity(intent);
    }

    /**
     * The moved rows are appended to itemList first. When item is the current folder, the menu
     * closes and the title is restored. Online, moveHandler gets a copy of the rows, so its
     * changes do not alter itemList directly. Offline, the list is only redrawn.
     */
    public void onMoved(ANObjectItem item, ArrayList<ANObjectItem> ids) {
        this.itemList.addAll(ids);
        if (getCurrentItem() != null && item != null && !TextUtils.isEmpty(getCurrentItem().docid) && !TextUtils.isEmpty(item.docid)) {
            if (getCurrentItem().docid.equals(item.docid)) {
                view.setMoreVisible(false);
                updateTitle();
            }
        }
        if (NetworkUtil.isConnected(context)) {
            final ArrayList<ANObjectItem> newList = new ArrayList<>();
            newList.addAll(itemList);
            this.moveHandler.start(this, newList, item);
        } else {
            view.setMoreVisible(false);
            updateTitle();
            view.updateList(itemList);
        }
    }

    /**
     * Same flow as onMoved, for copies. isCurrentFolder is true only when item's docid equals the
     * current folder's docid, and it is false at the root, where parentDocid stays "".
     */
    public void onCopied(ANObjectItem item,ArrayList<ANObjectItem> details) {
        if (!ListUtils.isEmpty(details)) {
            this.itemList.addAll(details);
        }
        if (NetworkUtil.isConnected(context)) {
            final ArrayList<ANObjectItem> newList = new ArrayList<>();
            newList.addAll(itemList);
            String parentDocid = "";
            if(getCurrentItem()!=null){
                parentDocid = getCurrentItem().docid;
            }
            boolean isCurrentFolder = false;
            if (!TextUtils.isEmpty(parentDocid) && !TextUtils.isEmpty(item.docid)) {
                if (parentDocid.equals(item.docid)) {
                    isCurrentFolder = true;
                }
            }
            this.copyHandler.start(this, newList, item, isCurrentFolder);
        } else {
            view.setMoreVisible(false);
            updateTitle();
            view.updateList(itemList);
        }
    }

    /**
     * A null list is ignored. Otherwise its rows are appended and the view is updated.
     */
    public void appendList(ArrayList<ANObjectItem> list) {
        if (list != null) {
            itemList.addAll(list);
            view.updateList(itemList);
        }
    }

    /**
     * The key depends on the current item: "root" at the root, the item's own docid when its
     * mParentDocId is empty, and otherwise that parent docid. For example, inside folder F with an
     * empty mParentDocId, the scroll state is stored under F's docid.
     */
    public void saveScrollState(Parcelable scrollState) {
        if (getCurrentItem() == null) {
            scrollStateMap.put("root", scrollState);
        } else if (TextUtils.isEmpty(getCurrentItem().mParentDocId)) {
            scrollStateMap.put(getCurrentItem().docid, scrollState);
        } else {
            scrollStateMap.put(getCurrentItem().mParentDocId, scrollState);
        }
    }

    /**
     * The root shows the docType title; any other level shows the current folder's name.
     */
    public void updateTitle() {
        if (getCurrentItem() == null) {
            view.setTitle(getDocTypeTitle(docType));
        } else {
            view.setTitle(getCurrentItem().docname);
        }
    }

    /**
     * True while a move or copy handler is running, or while a delete or download batch is marked
     * busy.
     */
    public boolean isRequesting() {
        return moveHandler.isRunning() || copyHandler.isRunning() || deleting || downloading;
    }

    /**
     * Updates local records for source's docid. A stored download task or downloaded-history entry
     * makes cacheUtil.updateRecord receive a clone of source carrying the stored name, with
     * source's own docname as the second argument; the history case also carries its otag. Upload
     * tasks and the history table are then updated from source as it is.
     */
    public void updateLocalRecords(ANObjectItem source) {
        // getTask is called twice, once for the null check and once for the record, so each call
        // reads the database.
        if (downloadTaskDb.getTask(source.docid) != null) {
            ANObjectItem historyItem = downloadTaskDb.getTask(source.docid).objectItem;
            if (historyItem != null && historyItem.docname != null) {
                ANObjectItem childInfo = new ANObjectItem();
                childInfo = source.clone();

                childInfo.docname = historyItem.docname;
                childInfo.display = historyItem.docname;
                String originalDocName = source.docname;
                cacheUtil.updateRecord(childInfo, originalDocName);
            }
        }

        ANObjectItem historyItem = downloadedHistoryHelper.getHistory(source.docid);
        if (historyItem != null) {
            if (historyItem.docname != null) {
                ANObjectItem childInfo = new ANObjectItem();
                childInfo = source.clone();
                childInfo.docname = historyItem.docname;
                childInfo.display = historyItem.docname;
                childInfo.otag = historyItem.otag;
                String originalDocName = source.docname;
                cacheUtil.updateRecord(childInfo, originalDocName);
            }
        }

        UploadAPI.getInstance().updateItem(source);
        // The unfinished download of source is cancelled, and its finished entry takes the new names.
        DownloadClient.getInstance().cancelItemTask(source);
        DownloadClient.getInstance().updateDownloadedName(source);
        // The shared history table takes source's display and docname for this docid.
        historyHelper.updateItem(source.docid, source.display, source.docname);
    }

}
