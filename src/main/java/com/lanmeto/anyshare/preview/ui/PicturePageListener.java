/*
 * Keeps the picture pager's title in step with the page shown and adds each selected picture to
 * the recent-preview history; the two scroll callbacks do nothing.
 */
package com.lanmeto.anyshare.preview.ui;

import android.support.v4.view.ViewPager;

/**
 * 图片页面切换监听器
 */
class PicturePageListener implements ViewPager.OnPageChangeListener {
    final PicturePreviewActivity activity;

    PicturePageListener(PicturePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.titleView.setText(activity.fileList.get(position).docname);
        if (activity.fileList.get(position) != null) {
            // saveItem runs on every selection, including a return to a page already seen.
            activity.historyDbHelper.saveItem(activity.fileList.get(position));
        }
    }
}
