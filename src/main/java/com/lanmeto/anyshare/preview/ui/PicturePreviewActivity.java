/*
 * Shows a swipeable gallery of the pictures in the shared FileActionUtils.pictureList, opening at
 * the entry that matches the item passed in the intent. The pager adapter builds each page on
 * demand as a PicturePreviewFragment and tracks it in fragmentMap by position, so destroying a
 * page can also stop its Glide requests. A single FileClient is created up front and shared by
 * every fragment. The history database records the item shown first, and page changes go to
 * PicturePageListener.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.viewpager.HackyViewPager;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.FileActionUtils;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.FileClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PicturePreviewActivity extends BaseActivity {
    @ViewInject(R.id.viewpager)
    private HackyViewPager viewPager;

    private ANObjectItem currentFile;
    //缓存工具类
    private CacheUtil cacheUtil;
    ArrayList<ANObjectItem> fileList;
    CommonHistoryDBHelper historyDbHelper;
    //降低OOM发生率,保存当前缓存的fragment
    private Map<Integer, PicturePreviewFragment> fragmentMap;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    private String fromSource;
    private String originalPath;
    private FileClient downloader;

    @OnClick(value = {R.id.ll_back})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(context, R.layout.activity_picturepreview, null);
    }

    @Override
    public void initViews() {
        // ViewUtils.inject below overwrites viewPager with the view from the layout, so the pager
        // configured later is the injected one.
        viewPager = new HackyViewPager(context);
        // Keyed by page position: getItem fills an entry and destroyItem removes it, so the map
        // holds the fragments created and not yet destroyed.
        fragmentMap = new HashMap<Integer, PicturePreviewFragment>();


        // Built from the stored user id, token, domain and efast address; this one instance is
        // handed to every fragment.
        downloader = new FileClient(this,
                PreferenceHelper.getUserId(this),
                PreferenceHelper.getTokenId(this),
                PreferenceHelper.getDomain(this),
                PreferenceHelper.getString("efast", AppConfig.DEFAULT_EFAST, this));

        //获取数据
        ViewUtils.inject(this);
        historyDbHelper = new CommonHistoryDBHelper(context);
        Intent intent = getIntent();
        // Stays 0 when no list entry matches, so the gallery then opens at the first picture.
        int position=0;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            currentFile = (ANObjectItem) bundle.getSerializable("file");
            fileList = FileActionUtils.pictureList;
            fromSource = bundle.getString("from");
            originalPath = bundle.getString("originalPath");
            if(fileList!=null){
                viewPager.setCurrentItem(fileList.size());
            }
            // A match needs equal docid and docname, plus equal otag when the list entry has one.
            // A later match overwrites an earlier one, so the last matching index wins.
            for(int i = 0;i<fileList.size();i++){
                ANObjectItem o = fileList.get(i);
                if(o.otag==null){
                    if(currentFile.docid.equals(o.docid)&&currentFile.docname.equals(o.docname)){
                        position =i;
                    }
                }else {
                    if(currentFile.docid.equals(o.docid)&&o.otag.equals(currentFile.otag)&&currentFile.docname.equals(o.docname)){
                        position =i;
                    }
                }
            }

            viewPager.setAdapter(new PicturePreviewAdapter(getSupportFragmentManager()));
            // Keeps one page on each side alive, which bounds how many pictures are held at once.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(position);
            titleView.setText(fileList.get(position).docname);
            if(fileList.get(position)!=null){
                historyDbHelper.saveItem(fileList.get(position));
            }
            viewPager.setOnPageChangeListener(new PicturePageListener(this));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        slideToPrevious();
    }

    @Override
    protected void onDestroy() {
        currentFile = null;
        cacheUtil = null;
        fragmentMap = null;
        super.onDestroy();
    }

    public class PicturePreviewAdapter extends FragmentPagerAdapter {
        public PicturePreviewAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * After the base class removes the page, the page's Glide requests are stopped and its map
         * entry is dropped.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if(fragmentMap.get(position)!=null){//移除缓存
                Glide.with(fragmentMap.get(position)).onDestroy();
                fragmentMap.remove(position);
            }
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position; each
         * call builds a new fragment and replaces any earlier map entry at that index.
         */
        @Override
        public Fragment getItem(int i) {
            //创建自定义Fragment
            fragmentMap.put(i, new PicturePreviewFragment(context, i, fileList, fromSource, downloader));
            return fragmentMap.get(i);
        }
    }
}
