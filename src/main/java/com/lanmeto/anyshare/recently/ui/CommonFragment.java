/*
 * Shows the recently opened history as a grouped list and opens an entry when it is tapped.
 * createView builds the views, and initData then creates the history helper, attaches the click
 * listener to listView and creates the presenter, so createView must run first. onResume and
 * loadData both reload the grouped items and either show them or show the empty text. A tap goes
 * through ItemClickListener, FileInfoCallback and fetchFileInfo with flag 4, then
 * FileOpenCallback, which either calls openItem or retries the permission check with flag 2.
 */
package com.lanmeto.anyshare.recently.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.file.presenter.CloudFileOperatePresenter;
import com.lanmeto.anyshare.preview.ui.AudioPlayActivity;
import com.lanmeto.anyshare.preview.ui.FilePreviewActivity;
import com.lanmeto.anyshare.preview.ui.PicturePreviewActivity;
import com.lanmeto.anyshare.preview.ui.VideoPlayActivity;
import com.lanmeto.anyshare.recently.adapter.FileListAdapter;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.FileActionUtils;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.global.UploadHelper;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.ApiService;

import java.io.File;
import java.util.ArrayList;

public class CommonFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private TextView emptyView;
    /**
     * Package-private so ItemClickListener can look up the tapped item by position.
     */
    FileListAdapter adapter;
    private ArrayList<ANObjectItem> items=new ArrayList<ANObjectItem>();
    private CloudFileOperatePresenter presenter;

    /**
     * Package-private so the callback classes can reload the grouped list from it.
     */
    CommonHistoryDBHelper historyDBHelper ;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected View createView() {
        View view = View.inflate(activity, R.layout.fragment_common, null);
        listView = (ListView) view.findViewById(R.id.lv_common);
        emptyView = (TextView) view.findViewById(R.id.tv_nocommon_text);
        return view;
    }

    @Override
    protected void initData() {
        historyDBHelper = new CommonHistoryDBHelper(context);
        initListeners();
        presenter = new CloudFileOperatePresenter(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any exception here is only printed, and items keeps whatever value it had before the
            // call.
            items = historyDBHelper.getAllGroupedItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no rows the adapter is removed and the empty-state text is shown instead of the
        // list.
        if (items.size()>0) {
            emptyView.setVisibility(View.GONE);
            adapter = new FileListAdapter(context, items);
            listView.setAdapter(adapter);
        }else{
            listView.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);
        }
        // The adapter now holds the list, so the fragment drops its own reference until the next
        // reload.
        items=null;
    }

    @Override
    protected void loadData() {
        super.loadData();

        try {
            items = historyDBHelper.getAllGroupedItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items.size()>0) {
            emptyView.setVisibility(View.GONE);
            adapter = new FileListAdapter(context, items);
            listView.setAdapter(adapter);
        }else{
            listView.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);
        }
        items=null;
    }

    private void initListeners() {
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * The flag is passed through as FileOpenCallback's source: 4 leads to openItem on success and
     * to a retry with 2 on error, and 2 leads to the preview branch.
     */
    void fetchFileInfo(final ApiService apiMgr , final ANObjectItem item , int flag , final BaseActivity activity , final ArrayList items) {
        apiMgr.checkPermission(item.docid, flag, new FileOpenCallback(this, activity, flag, item, items, apiMgr));
    }

    /**
     * Picks a viewer from the item's icon. Picture, audio and video items open their players
     * directly. Any other item opens from the download cache if a copy exists; with no copy and no
     * network it returns without opening anything; otherwise it starts a download and opens
     * FilePreviewActivity.
     */
    public void openItem(Context context,final ANObjectItem item,final ArrayList<ANObjectItem> items,String status,String contrastPath) {

        if(item.mGroupKey==null){// group header items are not opened

            int drawable=item.getDrawable();
            Intent intent;
            if (drawable == R.drawable.picture_normal) {
                intent = new Intent(context, PicturePreviewActivity.class);
            } else if(drawable == R.drawable.music_normal) {
                intent = new Intent(context, AudioPlayActivity.class);
            } else if(drawable == R.drawable.video_normal) {
                intent = new Intent(context, VideoPlayActivity.class);
            } else {
                ANObjectItem inCacheItem=DownloadClient.getInstance().getDownloadedItem(item);
                if(inCacheItem!=null){
                    CacheUtil cacheUtil=new CacheUtil(context);
                    File cacheFile=cacheUtil.getCacheFile(inCacheItem);
                    // Before the cached file is handed to another app, the static UploadHelper
                    // fields record its last-modified time, its item and its doc type.
                    UploadHelper.isSyncing = true;
                    UploadHelper.uploadStartTime = cacheFile.lastModified();
                    UploadHelper.parentItem = inCacheItem;
                    UploadHelper.parentDocType = new CacheUtil(context).getDocType(inCacheItem);;
                    FileActionUtils.openFile(context,cacheFile);
                    // Within openItem, only this cached branch writes the history row.
                    historyDBHelper.saveItem(item);
                    return;
                }else if(!NetworkUtil.isNetworkAvailable(context)){
                    return;
                }else {
                    intent = new Intent(context, FilePreviewActivity.class);
                    presenter.downloadItem(true, item);
                }
            }
            // Rebuilds the shared picture list from the given items, keeping only those with the
            // picture icon.
            FileActionUtils.pictureList = new ArrayList<ANObjectItem>();
            for (ANObjectItem item1 : items) {
                if (item1.getDrawable() == R.drawable.picture_normal) {
                    FileActionUtils.pictureList.add(item1);
                }
            }

            // "from" carries status, which every caller shown here passes as null; "originalPath"
            // is added only when contrastPath is non-empty.
            Bundle bundle=new Bundle();
            bundle.putSerializable("file", item);
            bundle.putString("from", status);
            if (!TextUtils.isEmpty(contrastPath)) {
                bundle.putString("originalPath", contrastPath);
            }
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
