/*
 * Turns a tap on a share option into a presenter call carrying the chosen share id and the
 * activity's shareInfo, through the throttled click hook of its base class.
 */
package com.lanmeto.anyshare.share.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanmeto.anyshare.customview.ThrottledItemClickListener;

class ShareItemClickListener extends ThrottledItemClickListener {

    final ShareActivity activity;

    ShareItemClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClickThrottled(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until the adapter, the item being shared and its shareInfo all exist.
        if (!(activity.adapter != null && activity.objectItem != null && activity.shareInfo != null)) {
            return;
        }
        // Each adapter item carries its share id in first, which must be an Integer or the cast
        // throws.
        int shareId = (Integer) activity.adapter.getItem(position).first;
        activity.presenter.onShareTypeSelected(shareId, activity.shareInfo);
    }
}
