/*
 * Drives the search screen: it runs paged keyword searches, keeps the accumulated results, and
 * starts delete, share and download requests for a chosen item. Each request is handed to a small
 * callback class in this package, which reads and writes the presenter's package-private fields
 * (view, clients, searchResults, offset, cancelled) when the reply arrives. initClients must run
 * before any request, since the clients, the DAO and the cache helper stay null until then. A
 * download passes through download, an optional network confirmation, startTransport,
 * DownloadCheckCallback and possibly DownloadInfoCallback before addToTransport queues it.
 */
package com.lanmeto.anyshare.search.presenter;

import android.content.Context;
import android.widget.Toast;

import com.lanmeto.anyshare.file.db.DocumentDao;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.search.ui.SearchView;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.FileOpenUtil;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.search.SearchResult;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.ApiService;
import com.example.asacpubliclibrary.client.LinkClient;
import com.example.asacpubliclibrary.client.SearchClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchPresenter {
    /**
     * The callbacks test for a full page with the literal 20 rather than this field, so changing
     * one without the other misjudges whether more results follow.
     */
    private final int pageSize = 20;
    Context context;
    SearchView view;
    SearchClient searchClient;
    LinkClient shareClient;
    ApiService objectClient;
    TransportClient transportClient;
    DocumentDao documentDao;
    CacheUtil cacheUtil;
    private CommonHistoryDBHelper historyDbHelper;
    /**
     * Cursor for the next page. It is reset to 0 on a fresh search and replaced by each reply's
     * nextCursor.
     */
    int offset = 0;
    List<SearchResult.SearchDocInfo> searchResults;
    /**
     * Set by a ResultEvent with code 6 and never reset in this class. Once set, startTransport and
     * DownloadCheckCallback do nothing.
     */
    boolean cancelled = false;
    /**
     * Ensures the ErrorEvent with code 5 is posted only for the first item this presenter queues.
     */
    private boolean eventPosted;
    /** Entry docids of the library the search screen was opened on; searched when no folder is given. */
    public ArrayList<String> libraryScopes;

    public SearchPresenter(Context context, SearchView view) {
        this.context = context;
        this.view = view;
    }

    public void initClients() {
        // Each client is built only if it is not already set, so repeated calls keep existing
        // clients. All clients use the same user id, token, domain and eacp/efast settings,
        // falling back to the AppConfig defaults.
        searchClient = searchClient != null ? searchClient : new SearchClient(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getDomain(context), PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP, context), PreferenceHelper.getString3("efast", AppConfig.DEFAULT_EFAST, context));
        shareClient = shareClient != null ? shareClient : new LinkClient(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getDomain(context), PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP, context), PreferenceHelper.getString3("efast", AppConfig.DEFAULT_EFAST, context));
        objectClient = objectClient != null ? objectClient : new ApiService(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getDomain(context), PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP, context), PreferenceHelper.getString3("efast", AppConfig.DEFAULT_EFAST, context));
        transportClient = transportClient != null ? transportClient : new TransportClient(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getDomain(context), PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP, context), PreferenceHelper.getString3("efast", AppConfig.DEFAULT_EFAST, context));
        // Unlike the clients, these helpers are recreated on every call.
        documentDao = new DocumentDao(context);
        cacheUtil = new CacheUtil(context);
        historyDbHelper = new CommonHistoryDBHelper(context);
    }

    public void loadSearchResults(ArrayList<String> scopes, String keywords, boolean loadMore) {
        cancelSearch();
        view.showLoading(false);
        if (!loadMore) clearResults();
        // Load-more keeps the cursor from the last reply; a fresh search starts from 0.
        offset = loadMore ? offset : 0;

        // Only a non-null empty list counts as no scope. A null scope is passed on to the client
        // unchanged, which happens when search gets no folder and libraryScopes is unset.
        boolean scopeEmpty = scopes != null && scopes.isEmpty();
        if (scopeEmpty) {
            view.showLoading(true);
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            if (loadMore) {
                view.setLoadMoreEnabled(true);
            } else {
                view.showLoading(true);
            }
        } else {
            SearchClient.SearchCallback callback = new SearchLoadCallback(this, loadMore);
            searchClient.search(scopes, offset, keywords, pageSize, callback);
        }
    }

    public void clearResults() {
        if (searchResults != null) {
            searchResults.clear();
        } else {
            searchResults = new ArrayList<>();
        }
        // The view is told that no further page follows.
        view.showResults(searchResults, false);
    }

    /**
     * The search screen's form: docId is the one folder to search in, or null for the library.
     */
    public void search(String docId, String keywords, boolean loadMore) {
        // A given folder is wrapped in a one-element mutable list. Otherwise libraryScopes is used
        // as it is, and it may be null or empty.
        loadSearchResults(docId != null ? new ArrayList<>(Collections.singletonList(docId)) : libraryScopes, keywords, loadMore);
    }

    public void cancelSearch() {
        if (searchClient != null) searchClient.cancel();
    }

    public SearchResult.SearchDocInfo getResult(int position) {
        // Returns null for a null or empty list, or for a position past the end. The position must
        // not be negative.
        return !ListUtils.isEmpty(searchResults) && position < searchResults.size() ? searchResults.get(position) : null;
    }

    public void share(ANObjectItem item) {
        // Does nothing, without a message, when offline or when item is null.
        if (!NetworkUtil.isNetworkAvailable(context) || item == null) return;
        // This empty LinkInfo is filled in by ShareLinkCallback from the server's reply before it
        // is passed to ShareActivity.
        final LinkInfo linkInfo = new LinkInfo();
        view.showEmptyView();
        shareClient.getLinkDetail(item.docid, PreferenceHelper.isHttps(context), new ShareLinkCallback(this, linkInfo, item));
    }

    public void delete(ANObjectItem item, SearchResult.SearchDocInfo result) {
        if (item == null || result == null) return;
        view.showMessage(ResourceUtil.getString2(R.string.loading_to_delete, context));
        view.showEmptyView();
        // DeleteCallback receives both objects: item to purge from the DAO and the cache, and
        // result to remove from searchResults.
        objectClient.deleteDoc(item.docid, new DeleteCallback(this, item, result));
    }

    public void download(ANObjectItem item) {
        if (!NetworkUtil.isNetworkAvailable(context)) return;
        // The checks run in order and stop at the first one that fails: storage mounted, free
        // space at least item.size, not already downloading or downloaded, then network approval.
        // An item with size -1 always passes the space check.
        if (!SdcardFileUtil.isSdcardMounted()) {
            ToastUtil.show(context, ResourceUtil.getString2(R.string.toast_download_sdcard_is_not_available, context), Toast.LENGTH_SHORT);
        } else if (SdcardFileUtil.getAvailableSize() < item.size) {
            ToastUtil.show(context, ResourceUtil.getString2(R.string.toast_download_sdcard_not_enough, context), Toast.LENGTH_SHORT);
        } else if (DownloadClient.getInstance().isDownloading(item)) {
            ToastUtil.show(context, ResourceUtil.getString2(R.string.transport_file_is_exist, context), Toast.LENGTH_SHORT);
        } else if (DownloadClient.getInstance().isDownloaded(item)) {
            ToastUtil.show(context, ResourceUtil.getString2(R.string.transport_file_is_exist, context), Toast.LENGTH_SHORT);
        } else if (NetworkUtil.checkDownloadNetwork(context, new DownloadPermissionCallback(this, item), false)) {
            startTransport(item);
        }
    }

    /**
     * Shared by download and DownloadPermissionCallback. It requests a download URL and continues
     * in DownloadCheckCallback.
     */
    final void startTransport(ANObjectItem item) {
        if (cancelled || item == null) return;
        transportClient.requestDownloadUrl(item.docid, new DownloadCheckCallback(this, item));
    }

    /**
     * Last step of every download path: queues the item without further checks and shows a success
     * toast.
     */
    final void addToTransport(ANObjectItem item) {
        DownloadClient.getInstance().download(item, false);
        ToastUtil.show(context, R.string.download_add_success);
        if (!eventPosted) {
            eventPosted = true;
            EventBus.getDefault().post(new TaskEvents.ErrorEvent(5));
        }
    }

    public void openItem(ANObjectItem item, SearchResult.SearchDocInfo result) {
        if (!NetworkUtil.isNetworkAvailable(context)) return;
        view.showDocItem(item, result);
    }

    public void copyLink(ANObjectItem item) {
        // mParentPath must contain a colon, and the text after the first colon joins the docname.
        // For example, parent path a:b/c with docname d gives AnyShare:b/c/d.
        String linkaddress = "AnyShare:" + item.mParentPath.split(":")[1] + "/" + item.docname;
        SystemUtil.copyToClipboard(context, linkaddress);
        ToastUtil.show(context, R.string.toast_copy_to_internal_clipboard);
    }

    /**
     * Only code 6 has an effect: it sets cancelled, which blocks later download steps.
     */
    @Subscribe
    public void onEventMainThread(TaskEvents.ResultEvent event) {
        switch (event.code) {
            case 6:
                cancelled = true;
                break;
        }
    }

    /**
     * Passes item and deleteNextItems straight to FileOpenUtil.open; no menu is built here.
     */
    public void showOperationMenu(ANObjectItem item, ArrayList<ANObjectItem> deleteNextItems) {
        FileOpenUtil.open(context, item, deleteNextItems);
    }
}
