package com.lanmeto.anyshare.file.logic;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long-press handler for FileListPage's list that collapses every expanded group and toggles the
 * pressed row's selection. Outside check mode it first shows the "more" bar.
 */
class FileListItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final FileListPage page;

    FileListItemLongClickListener(FileListPage page) {
        this.page = page;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
        // Expanded groups are closed before selection starts.
        page.listView.collapseAllGroups();
        if (page.adapter.isCheckMode()) {
            page.filePresenter.toggleChoose(index);
        } else {
            page.setMoreVisible(true);
            page.filePresenter.toggleChoose(index);
        }
        // Returning true consumes the long press, so Android does not also deliver a normal click
        // for it.
        return true;
    }
}
