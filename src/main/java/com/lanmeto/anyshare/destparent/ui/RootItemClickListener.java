/*
 * Turns a tap on a root row into a folder page. The row index picks the doc type, and a new
 * DestParentFileListPage is added to the activity's content area and started.
 */
package com.lanmeto.anyshare.destparent.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanmeto.anyshare.destparent.logic.DestParentFileListPage;

class RootItemClickListener implements AdapterView.OnItemClickListener {
    final DestParentActivity activity;

    RootItemClickListener(DestParentActivity destParentActivity) {
        this.activity = destParentActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // Rows 0 to 3 map to userdoc, sharedoc, groupdoc and customdoc, and any other index keeps
        // userdoc.
        String docType = "userdoc";
        switch (i) {
            case 0:
                docType = "userdoc";
                break;
            case 1:
                docType = "sharedoc";
                break;
            case 2:
                docType = "groupdoc";
                break;
            case 3:
                docType = "customdoc";
                break;
        }
        activity.fileListPage = new DestParentFileListPage(activity);
        activity.contentLayout.addView(activity.fileListPage.view);

        // The page is hidden while initParams runs and shown afterwards. release must come last
        // because it builds the presenter from those params.
        activity.fileListPage.setProgressVisible(false);
        activity.fileListPage.initParams(docType, activity.chosenItems, activity.copyOrCut, activity.parentDocid);
        activity.fileListPage.setProgressVisible(true);
        activity.fileListPage.release();
    }
}
