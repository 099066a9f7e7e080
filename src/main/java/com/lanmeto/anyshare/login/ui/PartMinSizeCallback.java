/*
 * Keeps the "part_min_size" preference at the larger of the reported part size and 4194304, and
 * writes 4194304 again when the transfer completes.
 */
package com.lanmeto.anyshare.login.ui;

import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

class PartMinSizeCallback implements TransportClient.PartCallback {
    final UserLoginFragment fragment;

    PartMinSizeCallback(UserLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPartProgress(int part) {
        // Part 1000 stores 4194304 and part 5000000 stores 5000000. Exactly 4194304 takes the else
        // branch and stores the same value.
        if (part > 4194304) {
            PreferenceHelper.putInt2("part_min_size", part, this.fragment.context);
        } else {
            PreferenceHelper.putInt2("part_min_size", 4194304, this.fragment.context);
        }
    }

    @Override
    public void onCompleted() {
        PreferenceHelper.putInt2("part_min_size", 4194304, this.fragment.context);
    }
}
