/*
 * Activity for choosing a destination folder. It first lists four fixed roots, and tapping a root
 * makes RootItemClickListener create a DestParentFileListPage inside contentLayout and store it in
 * fileListPage. The intent supplies the chosen items, the copyOrCut mode and a parent docid, which
 * are forwarded to that page. Leaving by back or cancel posts a ResultEvent with code 8, carrying
 * the page's current items once a page exists, then finishes with a slide transition.
 */
package com.lanmeto.anyshare.destparent.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.OperationButton;
import com.lanmeto.anyshare.destparent.logic.DestParentFileListPage;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DestParentActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_back)
    private LinearLayout backLayout;
    @ViewInject(R.id.fl_cancel)
    private FrameLayout cancelLayout;
    @ViewInject(R.id.lv_cloud_root)
    private ListView rootListView;
    @ViewInject(R.id.ll_operation)
    private OperationButton operationButton;
    @ViewInject(R.id.fl_content)
    FrameLayout contentLayout;

    private RootAdapter rootAdapter;
    private String[] rootNames = null;
    /**
     * Null while the root list is shown. RootItemClickListener sets it and this class never clears
     * it, so back handling goes through the page once a root is picked.
     */
    DestParentFileListPage fileListPage;

    ArrayList<ANObjectItem> chosenItems = null;

    int copyOrCut;
    String parentDocid;


    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_destparent, null);
        ViewUtils.inject(this, view);
        // The extras are read here because createContentView runs before initViews. A missing
        // copyOrCut extra gives 0.
        chosenItems = (ArrayList<ANObjectItem>) getIntent().getSerializableExtra("choosseDirectoryList");
        copyOrCut = getIntent().getIntExtra("copyOrCut", 0);
        parentDocid = getIntent().getStringExtra("parentItemDocid");

        operationButton.setCopyOrCut(copyOrCut);
        return view;
    }

    @Override
    public void initViews() {
        // Skips root setup once a folder page exists.
        if (fileListPage == null) {
            showRootList();
            backLayout.setOnClickListener(this);
            cancelLayout.setOnClickListener(this);
            // The buttons stay disabled while only roots are listed.
            operationButton.setEnables(false, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showRootList() {
        if (rootAdapter == null) {
            rootAdapter = new RootAdapter();
        }
        rootListView.setAdapter(rootAdapter);
        rootListView.setOnItemClickListener(new RootItemClickListener(DestParentActivity.this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.fl_cancel:
                // Cancel posts code 8 with the page's current items when a page exists, and with
                // no items otherwise, then finishes.
                if (fileListPage != null) {
                    EventBus.getDefault().post(new TaskEvents.ResultEvent(8, fileListPage.currentItems));
                } else {
                    EventBus.getDefault().post(new TaskEvents.ResultEvent(8));
                }
                finish();
                slideToPrevious();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (fileListPage != null) {
            // While the page is visible, back navigates up through the presenter instead of
            // leaving. Otherwise the activity posts code 8 and finishes.
            if (fileListPage.isLoading()) {
                fileListPage.presenter.goBack();
            } else {
                EventBus.getDefault().post(new TaskEvents.ResultEvent(8, fileListPage.currentItems));
                finish();
                slideToPrevious();
            }
        } else {
            EventBus.getDefault().post(new TaskEvents.ResultEvent(8));
            finish();
            slideToPrevious();
        }
    }

    static class RootItemHolder {
        public TextView nameView;

        public RootItemHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_item_name);
        }
    }

    class RootAdapter extends BaseAdapter {
        Resources resource = context.getResources();

        public RootAdapter() {
            // Fills the outer rootNames field. Its order must match the index-to-doc-type mapping
            // in RootItemClickListener.
            rootNames = new String[]{resource.getString(R.string.file_personal), resource.getString(R.string.file_share), resource.getString(R.string.file_group), resource.getString(R.string.file_custom)};
        }

        @Override
        public int getCount() {
            return rootNames.length;
        }

        @Override
        public Object getItem(int i) {
            return rootNames[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RootItemHolder holder;
            // Recycled rows reuse the holder stored in the view tag, so findViewById runs only
            // once per inflated row.
            if (view == null) {
                view = View.inflate(context, R.layout.item_clouddisk_root_listview, null);
                holder = new RootItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (RootItemHolder) view.getTag();
            }
            holder.nameView.setText(rootNames[i]);
            return view;
        }
    }
}
