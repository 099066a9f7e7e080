package com.lanmeto.anyshare.file.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanmeto.anyshare.file.logic.FileListPage;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;

/**
 * Files tab: lists the entry document types (personal, shared, group, custom). A tap opens that
 * type in the FileListPage laid over the list; going back above its root shows the list again.
 */
public class FileFragment extends BaseFragment {
    public FileListPage listPage;

    @Override
    protected View createView() {
        View view = View.inflate(context, R.layout.fragment_file, null);
        ListView docTypeList = (ListView) view.findViewById(R.id.lv_doctype);
        String[] docTypes = {getString(R.string.file_personal), getString(R.string.file_share),
                getString(R.string.file_group), getString(R.string.file_custom)};
        docTypeList.setAdapter(new ArrayAdapter<String>(context, R.layout.item_clouddisk_root_listview, R.id.tv_item_name, docTypes));
        docTypeList.setOnItemClickListener(new DocTypeItemClickListener(this));
        listPage = new FileListPage(activity, this);
        listPage.setIntentCallback(new FileListIntentListener(this));
        listPage.setEditable(false);
        ((FrameLayout) view.findViewById(R.id.fl_filelist)).addView(listPage.view);
        return view;
    }

    /**
     * True when the open file list used the back press (up a folder, or out of multi-select).
     */
    public boolean handleBackPress() {
        return listPage != null && listPage.onBackPressed();
    }

    /**
     * The upload pickers are started from here with request code 2202 (FileListIntentListener).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listPage.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (listPage != null) {
            listPage.unregisterEventBus();
        }
        super.onDestroy();
    }
}
