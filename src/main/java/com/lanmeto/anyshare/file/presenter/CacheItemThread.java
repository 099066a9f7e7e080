/*
 * Background thread that writes one ANObjectItem into the presenter's document store through
 * documentDao.saveItem, keeping that database write off the thread that starts it.
 */
package com.lanmeto.anyshare.file.presenter;

import com.example.asacpubliclibrary.bean.ANObjectItem;

class CacheItemThread extends Thread {
    final CloudFileOperatePresenter presenter;
    final ANObjectItem item;

    CacheItemThread(CloudFileOperatePresenter presenter, ANObjectItem item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public void run() {
        this.presenter.documentDao.saveItem(this.item);
    }
}
