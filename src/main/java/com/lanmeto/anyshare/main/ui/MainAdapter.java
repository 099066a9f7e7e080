package com.lanmeto.anyshare.main.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.base.BaseFragment;

import java.util.ArrayList;

/**
 * 主界面的页面适配器：0 文件，1 常用，2 传输，3 设置
 */
class MainAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseFragment> fragments;

    MainAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
