/*
 * Hands a ViewPager the fragments of a given list, position by position. The page count is the
 * list's size, so the order of the list passed in is the order of the pages.
 */
package com.lanmeto.anyshare.main.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmeto.libcommon.base.BaseFragment;

import java.util.ArrayList;

/**
 * 页面适配器：主界面（0 文件，1 常用，2 传输，3 设置）、登录界面（0 登录，1 服务器设置）和传输页（0 下载，1 上传）共用
 */
public class MainAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseFragment> fragments;

    public MainAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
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
