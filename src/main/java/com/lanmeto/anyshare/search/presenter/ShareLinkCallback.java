/*
 * Finishes a share request started by SearchPresenter.share. On success it copies the link's open
 * state, address, permission and end time into the LinkInfo the presenter supplied, then opens
 * ShareActivity with that LinkInfo and the item as extras. On failure it hides the loading view
 * and shows a toast chosen by error code, or a server-timeout toast for other errors while the
 * network is up.
 */
package com.lanmeto.anyshare.search.presenter;

import android.content.Intent;

import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.LinkClient;

class ShareLinkCallback implements LinkClient.LinkInfoCallback {
    final SearchPresenter presenter;
    final LinkInfo linkInfo;
    final ANObjectItem item;

    ShareLinkCallback(SearchPresenter parent, LinkInfo linkInfo, ANObjectItem item) {
        this.presenter = parent;
        this.linkInfo = linkInfo;
        this.item = item;
    }

    @Override
    public void onSuccess(LinkInfo linkbase) {
        presenter.view.hideLoading();
        // Only these four fields reach ShareActivity; any other data in linkbase is dropped,
        // because linkInfo started out empty.
        linkInfo.setIsOpen(linkbase.getIsOpen());
        linkInfo.setLink(linkbase.getLink());
        linkInfo.setPerm(linkbase.getPerm());
        linkInfo.setEndtime(linkbase.getEndtime());
        // The extras keyed "file" and "linkInfo" carry the item and the filled LinkInfo.
        Intent intent = new Intent(presenter.context, ShareActivity.class);
        intent.putExtra("file", item);
        intent.putExtra("linkInfo", linkInfo);
        presenter.context.startActivity(intent);
    }

    @Override
    public void onFailure(ConcreteInfo info) {
        presenter.view.hideLoading();
        // For 403002, a size of -1 switches to the folder wording; 403063 and 404006 have fixed
        // messages.
        if (info != null && info.errorCode == 403002) {
            String errorStr = ResourceUtil.getString2(R.string.share_no_file_owner_permission, presenter.context);
            if (item.size == -1) errorStr = ResourceUtil.getString2(R.string.share_no_folder_owner_permission, presenter.context);
            ToastUtil.showText(presenter.context, errorStr);
        } else if (info != null && info.errorCode == 403063) {
            ToastUtil.show(presenter.context, R.string.share_no_share_permission);
        } else if (info != null && info.errorCode == 404006) {
            ToastUtil.show(presenter.context, R.string.share_file_or_folder_not_exists);
        } else if (NetworkUtil.isNetworkAvailable(presenter.context)) {
            ToastUtil.show(presenter.context, R.string.login_config_server_timeout);
        }
    }
}
