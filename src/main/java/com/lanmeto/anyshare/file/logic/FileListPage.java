/*
 * Shows a browsable list of cloud documents of one docType and hands the data work to a
 * CloudFileOperatePresenter; the presenter then calls back into this page through FileListView to
 * show lists, errors, loading state and check mode. createView builds the layout, wires the click
 * listeners and registers with EventBus. release must run after createView: it creates the
 * presenter, the dialog managers and the sort manager, and starts the first load. EventBus
 * ResultEvents from other screens are turned into presenter actions. The static sortKey and
 * sortOrder are shared by every instance and are read whenever a list is sorted or reloaded.
 */
package com.lanmeto.anyshare.file.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.appwidght.LoadingPage;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.FileMoreOperateManager;
import com.lanmeto.anyshare.customview.FileOperateDialogManager;
import com.lanmeto.anyshare.customview.FileSortOperateManager;
import com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView;
import com.lanmeto.anyshare.file.presenter.CloudFileOperatePresenter;
import com.lanmeto.anyshare.file.ui.FileListAdapter;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.search.ui.SearchActivity;
import com.lanmeto.anyshare.util.ListSorter;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.base.BaseView;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 文件檢視頁面
 */

public class FileListPage extends BaseView implements View.OnClickListener, FileListView {

    /**
     * Read by release when it builds the presenter and by startSearch, so it must be set before
     * release to take effect.
     */
    private String docType;
    private LinearLayout backLayout;
    private TextView titleView;

    private RelativeLayout uploadPlusLayout;
    private RelativeLayout multiSelectLayout;
    private ASTextView selectAllView, cancelView;
    FrameLayout contentLayout;
    SearchSwipeRefreshListView listView;
    private RelativeLayout noContentLayout; // 列表无内容布局
    private RelativeLayout networkErrorLayout;
    private TextView errorTextView;

    // 显示加载页面
    private LoadingPage loadingPage;

    FileListAdapter adapter;
    /**
     * Static, so it is shared by all FileListPage instances. release resets it from the sort
     * preference, and showList, updateList and restoreList sort by it.
     */
    public static String sortKey = "name";
    public static String sortOrder = "asc";

    private FileOperateDialogManager operateDialogManager;
    private FileMoreOperateManager moreOperateManager;
    FileSortOperateManager sortOperateManager;

    /**
     * Mirrors the last setAllSelectState call; the select-all tap sends the opposite value to the
     * presenter.
     */
    private boolean allSelected = false; // 当前是否已全选
    public CloudFileOperatePresenter filePresenter;
    private int pageState = 0;
    long lastTime = 0L;
    /**
     * Handed to the presenter only in release, so setting it after release has no effect on that
     * presenter.
     */
    private IntentCallback intentCallback;

    public interface IntentCallback {
        void onIntent(Intent intent);
    }

    public FileListPage(Activity activity, BaseFragment context) {
        super(activity, context);
    }

    public void setDocType(String type) {
        this.docType = type;
    }

    public void setIntentCallback(IntentCallback callback) {
        this.intentCallback = callback;
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.page_filelist, null);
        backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
        selectAllView = (ASTextView) view.findViewById(R.id.tv_allselect);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        uploadPlusLayout = (RelativeLayout) view.findViewById(R.id.rl_upload_plus);
        multiSelectLayout = (RelativeLayout) view.findViewById(R.id.rl_multiple_select);
        cancelView = (ASTextView) view.findViewById(R.id.tv_cancel);
        contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);

        listView = (SearchSwipeRefreshListView) view.findViewById(R.id.lv_anyshare_file);
        // Paging is off: the list only supports pull-to-refresh, with no load-more footer.
        listView.setFooterViewEnable(false);
        noContentLayout = (RelativeLayout) view.findViewById(R.id.ll_derectlist_nocontent);
        networkErrorLayout = (RelativeLayout) view.findViewById(R.id.ll_network_exception);
        errorTextView = (TextView) view.findViewById(R.id.tv_error_text);

        listView.setOnSearchViewClickListener(new SearchSwipeRefreshListView.OnSearchViewClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        listView.setOnSortViewClickListener(new SearchSwipeRefreshListView.OnSortViewClickListener() {
            @Override
            public void onClick(View v) {
                // The sort popup is anchored to the content area. sortOperateManager is only
                // assigned in release.
                sortOperateManager.showAnchoredAt(contentLayout);
            }
        });
        initLoadingPage();

        backLayout.setOnClickListener(new FileListClickListener(this));
        // These four views route to onClick below. The back layout uses its own listener object
        // instead.
        selectAllView.setOnClickListener(this);
        uploadPlusLayout.setOnClickListener(this);
        multiSelectLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // The guard stops a second registration if createView runs again on the same instance;
        // unregisterEventBus is the only place that undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this); // 注册到事件主线
        }
        return view;
    }

    private void initLoadingPage() {
        // Assumes the host context is a MainActivity; any other context throws ClassCastException
        // here.
        MainActivity mainActivity = (MainActivity) context;
        loadingPage = new LoadingPage(mainActivity);
        contentLayout.addView(loadingPage.view);
        // The loading page is added, reset, whitened and then hidden, so it stays invisible until
        // showLoading is called.
        loadingPage.release();
        loadingPage.setBackgroundColor(context.getResources().getColor(R.color.white));
        loadingPage.hideLoading();
        loadingPage.setListener(new FileListLoadingListener(this));
        loadingPage.setSearchClickListener(new LoadingPage.ISearchClickListner() {

            @Override
            public void onClick() {
                startSearch();
            }
        });
    }

    public void startSearch() {
        Intent intent = new Intent(context, SearchActivity.class);
        ANObjectItem currentItem = filePresenter.getCurrentItem();
        ArrayList<String> searchDocid = new ArrayList<String>();
        if (currentItem == null) {
            ArrayList<ANObjectItem> rootDocItems = filePresenter.getRootItems();
            if (!ListUtils.isEmpty(rootDocItems)) {
                for (ANObjectItem object : rootDocItems) {
                    if (!TextUtils.isEmpty(object.docid)) {
                        searchDocid.add(object.docid.replace(":", "?") + "*");
                    }
                }
            }
        } else {
            searchDocid.add(currentItem.docid.replace(":", "?") + "/*");
        }
        String type = docType;
        String typeName = filePresenter.getDocTypeTitle(docType);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("docids", searchDocid);
        bundle.putString("doctype", type);
        bundle.putString("typeName", typeName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    public void setLoading(boolean isVisibility) {
        // INVISIBLE rather than GONE keeps the upload button's space, so the title bar layout does
        // not shift.
        uploadPlusLayout.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setMultiSelectVisible(boolean isVisibility) {
        multiSelectLayout.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEditable(boolean isVisibility) {
        if (isVisibility) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading(String string) {
        // A null text falls back to the generic loading string.
        if (string == null) {
            string = ResourceUtil.getString(R.string.loading, context);
        }
        loadingPage.setLoadingText(string);
        loadingPage.showLoading();
    }

    @Override
    public void dismissLoading() {
        loadingPage.hideLoading();
        // After loading, the upload button is shown only inside a folder (current item non-null)
        // and hidden at the root. Before release there is no presenter, so the button is left as
        // it is.
        if (filePresenter != null) {
            setLoading(filePresenter.getCurrentItem() != null);
        }
    }

    public void dismissOperateDialog(boolean isChoose) {
        // Does nothing before release creates the manager.
        if (operateDialogManager != null) {
            operateDialogManager.dismiss();
        }
    }

    @Override
    public void hideOperateDialog() {
        dismissOperateDialog(false);
    }

    /**
     * The order matters. The sort manager is built first because the presenter takes it in its
     * constructor, and the sort preference is resolved before loadData so the first load uses it.
     * Preference true gives name/asc, false gives time/desc. The dialog managers and list
     * listeners are created and wired after loadData starts.
     */
    @Override
    public void release() {
        // 初始化加载数据
        sortOperateManager = new FileSortOperateManager(context);
        filePresenter = new CloudFileOperatePresenter(context, this, docType, intentCallback, sortOperateManager);
        if (PreferenceHelper.isBySort(context)) {
            sortKey = "name";
            sortOrder = "asc";
        } else {
            sortKey = "time";
            sortOrder = "desc";
        }
        filePresenter.loadData(sortOrder, sortKey);
        operateDialogManager = new FileOperateDialogManager(context);
        moreOperateManager = new FileMoreOperateManager(context);
        setListViewListeners();
        setOperateDialogListener();
        setMoreOperateListener();
        setSortListener();
        // Keeps the sort popup's checked option in step with the same preference used above.
        sortOperateManager.setSortByName(PreferenceHelper.isBySort(context));
    }

    private void setMoreOperateListener() {
        moreOperateManager.setOperateListener(new FileMoreOperateListener(this));
    }

    private void setSortListener() {
        sortOperateManager.setSortListener(new FileSortListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Reloads the current level with the current sort settings.
                filePresenter.reloadCurrent(sortOrder, sortKey);
                break;
            case R.id.tv_cancel: // 取消状态
                updateTitleBar();
                break;
            case R.id.tv_allselect: // 全选按钮
                // Sends the inverse of the stored flag: if all rows are selected it clears them,
                // otherwise it selects all.
                filePresenter.setAllSelected(allSelected ? false : true);
                break;
            case R.id.rl_upload_plus: // 新建按钮
                // 将 加号 布局传入操控弹出框 ，便于定位弹出框位置
                operateDialogManager.showAnchoredAt(uploadPlusLayout);
                break;
            case R.id.rl_multiple_select:// 多选按钮
                // Groups are collapsed before check mode starts, so only top-level rows show
                // checkboxes.
                listView.collapseAllGroups();
                setMoreVisible(true);
                break;

            default:
                break;
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(TaskEvents.ResultEvent event) {
        if (filePresenter != null) {
            switch (event.code) {
                case 0:
                    filePresenter.downloadSelected(false);
                    break;
                case 1:
                    filePresenter.handleSelection();
                    break;
                case 2:
                    // At the root the presenter has no current item. Code 2 shows a "cannot move
                    // from root" toast and stops, while code 3 goes straight to the chooser with
                    // 0.
                    if (filePresenter.getCurrentItem() == null) {
                        ToastUtil.show(context, R.string.file_move_root_unable);
                        break;
                    }
                    filePresenter.startDestChooser(1);
                    break;
                case 3:
                    filePresenter.startDestChooser(0);
                    break;
                case 4:
                    if (filePresenter != null && event.item != null) {
                        filePresenter.insertItem(event.item);
                    }
                    break;
                case 5:
                    // An event with an item updates that item's tag; an event without one
                    // refreshes the cache state of the whole list.
                    if (event.item != null) {
                        filePresenter.updateItemTag(event.item);
                    } else {
                        filePresenter.refreshCacheState();
                    }
                    break;
                case 6:
                    filePresenter.enableSelection();
                    break;
                case 7:
                    // The target folder comes in event.item and the affected entries in
                    // event.items; code 9 passes the same pair to onCopied.
                    filePresenter.onMoved(event.item, event.items); // DestParentActivity: move into event.item
                    break;
                case 8:
                    filePresenter.appendList(event.items); // DestParentActivity cancelled: folders made there
                    break;
                case 9:
                    filePresenter.onCopied(event.item, event.items); // DestParentActivity: copy into event.item
                    break;
                case 10:
                    filePresenter.removeItem(event.item);
                    break;
                default:
                    break;
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 2201–2205 are all handled the same way: the "selectdata" list is uploaded
        // only if the network check passes. NetworkRetry keeps the same list for a retry. A null
        // result Intent is ignored.
        switch (requestCode) {
            case 2201:
            case 2202:
            case 2203:
            case 2204:
            case 2205:
                if (data != null) {
                    ArrayList<UploadFileInfo> allOperateItem = data.getParcelableArrayListExtra("selectdata");
                    if (NetworkUtil.checkNetwork(context, new NetworkRetry(this, allOperateItem), false)) {
                        filePresenter.prepareUpload(allOperateItem);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitle(String title) {
        // A null title falls back to the main file-list title.
        if (title == null) {
            title = ResourceUtil.getString(R.string.main_file, context);
        }
        titleView.setText(title);
    }

    /**
     * 更新文件列表内容
     */
    @Override
    public void showList(ArrayList<ANObjectItem> objectList) {
        // Replaces the whole list. An empty or null list shows the no-content layout and hides the
        // multi-select button; a non-empty list does the reverse. A new adapter is built each
        // time, and the call ends by hiding every loading indicator.
        networkErrorLayout.setVisibility(View.INVISIBLE);
        if (ListUtils.isEmpty(objectList)) {
            objectList = new ArrayList<ANObjectItem>();
            updateMultiSelect(false);
            noContentLayout.setVisibility(View.VISIBLE);
        } else {
            noContentLayout.setVisibility(View.GONE);
            updateMultiSelect(true);
        }
        if (adapter != null) {
            adapter = null;
        }
        // Only sortKey is passed to ListSorter; sortOrder is not used for local sorting.
        objectList = ListSorter.sort(objectList, sortKey);
        adapter = new FileListAdapter(activity, objectList);
        listView.setAdapter(adapter);
        bindAdapter(adapter);
        if (filePresenter != null) {
            // The presenter gets the same sorted list the adapter shows, so positions reported by
            // the list map to the presenter's items.
            filePresenter.setItems(objectList);
        }
        hideLoading();
    }

    /**
     * 网络请求出错<br>
     * 此时，objectList为null，errorMessage为错误类型提示
     */
    @Override
    public void showError(ArrayList<ANObjectItem> objectList, String errorMessage) {
        noContentLayout.setVisibility(View.GONE);
        // The error view replaces the no-content view, and multi-select is hidden because there is
        // nothing to select.
        networkErrorLayout.setVisibility(View.VISIBLE);
        updateMultiSelect(false);
        errorTextView.setText(errorMessage);
        if (objectList == null) {
            objectList = new ArrayList<ANObjectItem>();
        }
        if (adapter != null) {
            adapter = null;
        }
        // The adapter is null at this point, so the list shows no rows behind the error view.
        listView.setAdapter(adapter);
        hideLoading();
    }


    public void bindAdapter(FileListAdapter adapter) {
        // Has to be called for every new adapter; showList and restoreList do this right after
        // creating one.
        adapter.setChildClickListener(new FileMenuActionListener(this));
    }

    @Override
    public void hideLoading() {
        // Ends any pull-to-refresh animation first, then hides the loading page and resets the
        // upload button through dismissLoading.
        listView.onRefreshComplete();
        dismissLoading();
    }

    /**
     * 刷新列表
     */
    @Override
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateList(ArrayList<ANObjectItem> datas) {
        // Does nothing until showList or restoreList has created an adapter. It keeps the current
        // adapter and leaves the no-content and multi-select views alone, which is why showEmpty
        // is a separate call.
        if (adapter != null) {
            datas = ListSorter.sort(datas, sortKey);
            adapter.setItems(datas);
            adapter.notifyDataSetChanged();
            if (filePresenter != null) {
                filePresenter.setItems(datas);
            }
        }
    }

    @Override
    public void showFolderItems(ArrayList<ANObjectItem> datas) {
        updateList(datas);
    }

    /**
     * Shows the no-content layout when the shown list has no rows (updateList leaves it alone).
     */
    @Override
    public void showEmpty() {
        if (adapter != null) {
            // With zero groups the no-content layout shows and multi-select hides; with one or
            // more, the reverse.
            noContentLayout.setVisibility(adapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
            updateMultiSelect(adapter.getGroupCount() > 0);
        }
    }

    /**
     * 更新文件列表内容并恢复列表位置
     */
    @Override
    public void restoreList(ArrayList<ANObjectItem> objectList, Parcelable state) {
        // Same steps as showList, but it also restores the saved scroll state and does not hide
        // the loading indicators.
        networkErrorLayout.setVisibility(View.INVISIBLE);
        if (ListUtils.isEmpty(objectList)) {
            objectList = new ArrayList<ANObjectItem>();
            noContentLayout.setVisibility(View.VISIBLE);
            updateMultiSelect(false);
        } else {
            noContentLayout.setVisibility(View.GONE);
            updateMultiSelect(true);
        }
        if (adapter != null) {
            adapter = null;
        }
        objectList = ListSorter.sort(objectList, sortKey);
        adapter = new FileListAdapter(activity, objectList);
        listView.setAdapter(adapter);
        bindAdapter(adapter);
        // Runs after setAdapter so the saved position applies to the new rows.
        listView.restoreState(state);
        if (filePresenter != null) {
            filePresenter.setItems(objectList);
        }
    }

    @Override
    public void updateItem(int position) {
        if (adapter != null) {
            // Redraws only the row at this position if it is on screen, instead of notifying the
            // whole adapter.
            adapter.dispatchVisibleChild(position, listView.getListView());
        }
    }

    @Override
    public void setMoreVisible(boolean isCheckMode) {
        // Clears any selection first, so entering or leaving check mode always starts with nothing
        // selected. With true the select-all and cancel buttons show, the back layout is removed,
        // and the upload and multi-select buttons go invisible; false restores them. Requires the
        // presenter, so it must not run before release.
        filePresenter.setAllSelected(false);
        if (adapter != null) {
            adapter.setCheckMode(isCheckMode);
        }
        notifyDataChanged();
        selectAllView.setVisibility(isCheckMode ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(isCheckMode ? View.VISIBLE : View.GONE);
        backLayout.setVisibility(isCheckMode ? View.GONE : View.VISIBLE);
        uploadPlusLayout.setVisibility(isCheckMode ? View.INVISIBLE : View.VISIBLE);
        multiSelectLayout.setVisibility(isCheckMode ? View.INVISIBLE : View.VISIBLE);
        // 多选时则取消mainview左右滑动
        ((MainActivity) activity).onCheckModeChanged(isCheckMode);

    }

    @Override
    public void setAllSelectState(boolean isAllSelect) {
        // The stored flag decides what the next select-all tap sends, and the label switches
        // between select-all and deselect-all.
        allSelected = isAllSelect;
        if (isAllSelect) {
            selectAllView.setText(R.string.file_all_deselect);
        } else {
            selectAllView.setText(R.string.file_all_select);
        }
    }

    @Override
    public void showItemOperate(ANObjectItem ob, int itemPosition) {
        operateDialogManager.showRenameDialog(ob, itemPosition);
    }

    @Override
    public void showOperate(ANObjectItem ob) {
        if (ob == null) {
            operateDialogManager.showDeleteDialog((ANObjectItem) null);
        } else {
            operateDialogManager.showDeleteDialog(ob);
        }
    }

    @Override
    public void postLayoutState(boolean what) {
        // Two status events, codes 12 and 13, are posted with the same flag.
        EventBus.getDefault().post(new TaskEvents.StatusEvent(12, what));
        EventBus.getDefault().post(new TaskEvents.StatusEvent(13, what));
    }

    @Override
    public void postTaskViewState(boolean what) {
        EventBus.getDefault().post(new TaskEvents.StatusEvent(10, what));
    }

    /**
     * 加载列表监听
     */
    private void setListViewListeners() {
        // Item taps, long presses and pull-to-refresh each get a helper listener that holds this
        // page.
        listView.setOnItemClickListener(new FileListItemClickListener(this));
        listView.setOnItemLongClickListener(new FileListItemLongClickListener(this));
        listView.setOnRefreshAndLoadListener(new FileListRefreshListener(this));
    }

    /**
     * 长按和按钮触发弹出菜单选择后的监听
     */
    private void setOperateDialogListener() {
        operateDialogManager.setOperateListener(new FileOperateListener(this));
    }

    @Override
    public void setWaitingOperation(boolean hasWaitOper) {
        // The flag enables or disables rename in the more-operations menu, which exists only after
        // release.
        moreOperateManager.setRenameEnabled(hasWaitOper);
    }

    @Override
    public void postEnableState(boolean canOperate) {
        EventBus.getDefault().post(new TaskEvents.StatusEvent(11, canOperate));
    }

    private void updateMultiSelect(boolean isVisibility) {
        // Multi-select visibility is always changed through this wrapper in the list-display
        // methods.
        setMultiSelectVisible(isVisibility);
    }

    @Override
    public void showProgress(String message) {
        // This and the other dialog methods below do nothing when the context is not a
        // BaseActivity.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showWaitDialog(message);
        }
    }

    /**
     * Shows the wait dialog again with the text it last had (showProgress sets it).
     */
    @Override
    public void showBusy() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
    }

    @Override
    public void showLoadingDialog() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showWaitDialog(ResourceUtil.getString(R.string.loading_text, context));
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dismissWaitDialog();
        }
    }

    @Override
    public void hideBusy() {
        // Calls cancelWaitDialog, a different BaseActivity call from the dismissWaitDialog used by
        // dismissProgressDialog.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).cancelWaitDialog();
        }
    }

    @Override
    public void reloadList() {
        if (filePresenter != null) {
            // Reloads with the shared sort settings; does nothing before release.
            filePresenter.refresh(sortOrder, sortKey);
        }
    }

    /**
     * Returns true when the page takes the back press: after release, while visible and while no
     * request is running. In check mode a back press only leaves check mode; otherwise it reloads
     * the current level through the presenter. In every other case it returns false so the host
     * handles back.
     */
    public boolean onBackPressed() {
        if (filePresenter != null) {
            if (view.getVisibility() == View.VISIBLE && !filePresenter.isRequesting()) {
                boolean checkMode = false;
                if (adapter != null) {
                    checkMode = adapter.isCheckMode();
                }
                if (!checkMode) {
                    filePresenter.reloadCurrent(sortOrder, sortKey);
                } else {
                    updateTitleBar();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateTitleBar() {
        // Leaves check mode, then clears the selection, refreshes the title and sets the upload
        // button for root or folder. The presenter must exist.
        setMoreVisible(false);
        filePresenter.setAllSelected(false);
        filePresenter.updateTitle();
        setLoading(filePresenter.getCurrentItem() != null);
    }
}
