/*
 * Handles taps on the history list, subject to the throttling of its base class. It takes the item
 * at the tapped position, builds an ApiService from the stored user, token, domain and server
 * settings, and passes a PermissionResultCallback to NetworkUtil.checkNetwork. When that check
 * returns true it shows the loading indicator and requests the file's info, with FileInfoCallback
 * handling the reply.
 */
package com.lanmeto.anyshare.recently.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ThrottledItemClickListener;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.ApiService;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

class ItemClickListener extends ThrottledItemClickListener {
    final CommonFragment fragment;

    ItemClickListener(CommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClickThrottled(AdapterView<?> adapterView, View view, final int i, long l) {
        // The position indexes the grouped list, so the item can also be a header row.
        ANObjectItem item = (ANObjectItem) fragment.adapter.getItem(i);
        // The two server addresses fall back to the AppConfig defaults when nothing is stored
        // under "eacp" or "efast".
        ApiService apiService = new ApiService(fragment.context, PreferenceHelper.getUserId(fragment.context), PreferenceHelper.getTokenId(fragment.context), PreferenceHelper.getDomain(fragment.context), PreferenceHelper.getString("eacp", AppConfig.DEFAULT_EACP,fragment.context), PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST,fragment.context));
        if (NetworkUtil.checkNetwork(fragment.context,new PermissionResultCallback(this, item))) {
            // Assumes the fragment's context is a BaseActivity, since the cast would throw
            // otherwise.
            BaseActivity activity = ((BaseActivity) fragment.context);
            activity.showLoading();
            apiService.getFileInfo(item.docid, null, new FileInfoCallback(this, item, apiService, activity));
        }
    }
}
