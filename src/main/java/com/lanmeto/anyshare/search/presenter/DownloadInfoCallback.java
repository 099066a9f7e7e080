/*
 * Second step of a download for an item with no otag: copies the fetched metadata into the item
 * held by the DownloadCheckCallback, then queues the item through the presenter.
 */
package com.lanmeto.anyshare.search.presenter;

import com.example.asacpubliclibrary.bean.FileMetadata;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.client.ApiService;

class DownloadInfoCallback implements ApiService.BeanCallback {
    final DownloadCheckCallback parent;

    DownloadInfoCallback(DownloadCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(FileMetadata metadata) {
        // The name, display name, size, modified time and version are replaced from the metadata,
        // and the item is forced to be a file.
        parent.item.mModified = metadata.modified;
        parent.item.size = metadata.size;
        parent.item.mIsDirectory = false;
        parent.item.docname = metadata.name;
        parent.item.display = metadata.name;
        parent.item.otag = metadata.rev;
        parent.presenter.addToTransport(parent.item);
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        // A failed lookup still queues the item, with its fields unchanged and otag still empty.
        parent.presenter.addToTransport(parent.item);
    }
}
