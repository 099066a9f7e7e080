/*
 * Runs a name search and lists its hits. Typed text goes through SearchTextWatcher and
 * SearchEditorActionListener to SearchPresenter, which reports back through the SearchView methods
 * here, such as showResults, showLoading and setLoadMoreEnabled. The presenter joins the event bus
 * in initViews; in onDestroy its running search is cancelled and it leaves the bus. A hit becomes
 * an ANObjectItem through toObjectItem before it is opened, and ListHelper folds the open option
 * strips.
 */
package com.lanmeto.anyshare.search.ui;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.listview.LoadMoreListView;
import com.lanmeto.anyshare.search.presenter.SearchPresenter;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索界面：在当前文件夹或文档库中按名称搜索，边输入边搜，滑到底部加载更多。
 * Started by FileListPage.startSearch with the extras docids (the search ranges: one folder, or the
 * library's entries), doctype and typeName.
 */
public class SearchActivity extends BaseActivity implements SearchView, View.OnClickListener {
    SearchPresenter presenter;
    /** 0: search inside currentDocId; 1: search the library's entries. */
    int searchScope;
    String currentDocId;
    String docType;
    String typeName;
    EditText searchEditText;
    ArrayList<ANObjectItem> objectItems;
    final ListHelper listHelper = new ListHelper();
    private LoadMoreListView listView;
    private ExpandSearchAdapter adapter;
    /**
     * The list instance the current adapter was built on; showResults compares against it by
     * identity.
     */
    private List<SearchResult.SearchDocInfo> shownResults;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_search, null);
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        listView = (LoadMoreListView) view.findViewById(R.id.lv_search);
        view.findViewById(R.id.tv_search_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void initViews() {
        ArrayList<String> docIds = getIntent().getStringArrayListExtra("docids");
        docType = getIntent().getStringExtra("doctype");
        typeName = getIntent().getStringExtra("typeName");
        // Exactly one id means a search inside that folder. A missing extra or several ids mean a
        // library search, with currentDocId null.
        searchScope = docIds != null && docIds.size() == 1 ? 0 : 1;
        currentDocId = searchScope == 0 ? docIds.get(0) : null;
        presenter = new SearchPresenter(context, this);
        // The presenter receives the id list as passed, which is null when the extra is absent.
        presenter.libraryScopes = docIds;
        presenter.initClients();
        EventBus.getDefault().register(presenter);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        listView.setOnLoadMoreListener(new LoadMoreListener(this));
        listView.setOnItemClickListener(new SearchScrollListener(this));
        // The list stays hidden until results arrive.
        showLoading(true);
    }

    @Override
    protected void onDestroy() {
        // presenter is null only if initViews never ran; otherwise the running search is cancelled
        // before the presenter leaves the bus.
        if (presenter != null) {
            presenter.cancelSearch();
            EventBus.getDefault().unregister(presenter);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button has this listener, so any click here closes the screen.
        finish();
    }

    ANObjectItem toObjectItem(SearchResult.SearchDocInfo doc) {
        ANObjectItem item = new ANObjectItem();
        item.docid = doc.mDocid;
        // The name joins base name and extension, e.g. "report" and ".pdf" give "report.pdf"; a
        // size of -1 marks a folder.
        item.docname = doc.mBaseName + doc.mExtention;
        item.display = item.docname;
        item.size = doc.mSize;
        item.mIsDirectory = doc.mSize == -1;
        item.mModified = doc.mModified;
        item.mParentPath = doc.mParentPath;
        item.attr = doc.mAccess;
        // A hit carries no doctype or typeName, so every item takes the values from the intent
        // extras.
        item.doctype = docType;
        item.typeName = typeName;
        return item;
    }

    void hideSoftInput(IBinder token) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, 0);
    }

    /**
     * A tap on a result row (LoadMoreListView's group click, through SearchScrollListener) opens the
     * file; its actions are in the row's expandable option strip.
     */
    void onListScrollStateChanged(int position) {
        SearchResult.SearchDocInfo result = presenter.getResult(position);
        // Folders (size -1) and positions with no result open nothing.
        if (result != null && result.mSize != -1) {
            presenter.openItem(toObjectItem(result), result);
        }
    }

    @Override
    public void showDocItem(ANObjectItem result, SearchResult.SearchDocInfo searchDocInfo) {
        presenter.showOperationMenu(result, objectItems);
    }

    @Override
    public void showMessage(String message) {
        showLoadingMessage(message);
    }

    @Override
    public void showResults(List<SearchResult.SearchDocInfo> ret, boolean hasMore) {
        // A new list instance means a new search, so a fresh adapter and click listener are built.
        // The same instance grown by load-more only refreshes its rows, which keeps the scroll
        // position.
        if (adapter == null || shownResults != ret) {
            shownResults = ret;
            adapter = new ExpandSearchAdapter(context, ret);
            adapter.setItemClickListener(new SearchResultClickListener(this, ret));
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Load-more stays on only while the presenter reports more hits.
        listView.setHasMoreData(hasMore);
    }

    /** true: nothing to show (empty query, no results, a failed search); false: the result list. */
    @Override
    public void showLoading(boolean enable) {
        listView.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoadMoreEnabled(boolean enable) {
        listView.setHasMoreData(enable);
    }

    @Override
    public void hideKeyboard() {
        hideSoftInput(searchEditText.getWindowToken());
    }

    /** Shows the loading dialog while a delete or the share link request runs (hideLoading ends it). */
    @Override
    public void showEmptyView() {
        showLoading();
    }

    /** Folds the result whose option strip is open before an action runs on it. */
    class ListHelper {
        void reset() {
            // With no adapter yet the loop runs zero times; otherwise every group is collapsed.
            for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
                listView.collapseGroup(i);
            }
        }
    }
}
