/*
 * Builds the swipeable two-page row of action buttons shown under an expanded file row. The
 * constructor inflates two layouts into a ViewPager 60 dp tall and tags each TextView child with
 * an action index, counting from 0 on page one and from 4 on page two. A tap on any of them passes
 * that index to the listener from setListener. updateDownloadState, setOptionEnabled and
 * showWithAnimation change a bound panel in place, so a recycled panel keeps whatever state those
 * calls last set.
 */
package com.lanmeto.anyshare.file.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.customview.DrawableTextView;
import com.lanmeto.libcommon.util.DensityUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

import java.util.ArrayList;

public class GroupLayout extends LinearLayout implements View.OnClickListener {

    //回调接口
    public interface OnGroupItemClickListener {
        void onGroupItemClick(int position);
    }
    /**
     * Called directly from onClick, so it must be set before the first tap.
     */
    private OnGroupItemClickListener listener;
    private Context context;


    /**
     * 提供对外设置接口
     * @param listener
     */
    public void setListener(OnGroupItemClickListener listener) {
        this.listener = listener;
    }

    //分页两页
    private ArrayList<View> pageViews;
    private ViewPager viewPager;
    private LinearLayout childLayout1;
    private LinearLayout childLayout2;
    /**
     * Reloaded on each showWithAnimation and started on both pages at once.
     */
    private Animation slideAnimation;


    /**
     * ViewPager的适配器
     */
    public class FileGroupAdapter extends PagerAdapter {
        //数据内容
        private ArrayList<View> pages;

        public FileGroupAdapter(ArrayList<View> pages) {
            this.pages = pages;//每次更新数据要及时同步.
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default PagerAdapter answer is POSITION_UNCHANGED, so a data-set change keeps
            // the existing pages in place.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }
    }

    public GroupLayout(Context context) {
        this(context,null);
    }

    public GroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    /**
     * The one- and two-argument constructors both end here, so every instance runs initView.
     */
    public GroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        this.context = context;

        // Must exist before inflateChildViews, which appends both pages to it.
        pageViews = new ArrayList<>();

        //向分页中填充数据.
        inflateChildViews(context);

        //首先得获取数据
        FileGroupAdapter adapter = new FileGroupAdapter(pageViews);

        viewPager = new ViewPager(context);
        viewPager.setBackgroundColor(ResourceUtil.getColor2(R.color.gray_F6F6F6,context));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context,60.0F));

        viewPager.setAdapter(adapter);

        //设置缓存预加载的页数.
        viewPager.setOffscreenPageLimit(0);
        //自动滚动到第一页.
        viewPager.setCurrentItem(0,true);

        addView(viewPager,layoutParams);

        // Runs after inflateChildViews, which assigns the two layout fields it walks.
        bindClickListeners(childLayout1,childLayout2);

    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in bindClickListeners.
        listener.onGroupItemClick((Integer) v.getTag());
    }

    /**
     * 载入view的方法
     * 只需要创建两个view.
     */
    public void inflateChildViews(Context context) {

        childLayout1 = (LinearLayout) View.inflate(context, R.layout.file_group_child_item_1,null);

        childLayout2 = (LinearLayout) View.inflate(context, R.layout.file_group_child_item_2,null);

        pageViews.add(childLayout1);
        pageViews.add(childLayout2);
    }

    /**
     * 将Group中的子控件附上点击监听器
     * @param childLayout1
     * @param childLayout2
     */
    private void bindClickListeners(LinearLayout childLayout1, LinearLayout childLayout2) {
        // Every direct child of both layouts must be a TextView; the third child of page one gets
        // 2 and the first child of page two gets 4.
        for (int i = 0; i < childLayout1.getChildCount();i++) {
            TextView textView = (TextView) childLayout1.getChildAt(i);
            textView.setTag(i);
            textView.setOnClickListener(this);
        }

        for (int i = 0; i < childLayout2.getChildCount();i++) {
            TextView textView = (TextView) childLayout2.getChildAt(i);
            textView.setTag(i + 4);
            textView.setOnClickListener(this);
        }
    }

    /**
     * 下载同步状态的改变
     * @param isDownloaded
     */
    public void updateDownloadState(boolean isDownloaded) {

        // Only the first-page item tv_child_1 changes with download state.
        TextView childItem = (TextView) childLayout1.findViewById(R.id.tv_child_1);
        Drawable freshDrawable;

        if (isDownloaded) {
            childItem.setTextColor(ResourceUtil.getColor2(R.color.gray_999999,context));
            freshDrawable = ResourceUtil.getDrawable2(R.drawable.img_file_download_grey,context);
            // setCompoundDrawables draws nothing without bounds, so each drawable is sized to its
            // minimum size and placed above the text.
            freshDrawable.setBounds(0,0,freshDrawable.getMinimumWidth(),freshDrawable.getMinimumHeight());
            childItem.setCompoundDrawables(null, freshDrawable,null,null);
        } else {
            childItem.setTextColor(ResourceUtil.getColor2(R.color.black_333333,context));
            freshDrawable = ResourceUtil.getDrawable2(R.drawable.img_file_download,context);
            freshDrawable.setBounds(0,0,freshDrawable.getMinimumWidth(),freshDrawable.getMinimumHeight());
            childItem.setCompoundDrawables(null, freshDrawable, null,null);
        }

        // A disabled view sends no click, so when isDownloaded is true this item never reaches
        // onClick.
        childItem.setEnabled(!isDownloaded);
    }

    /**
     * 启用或隐藏第二页中除第一个以外的子控件
     */
    public void setOptionEnabled(boolean isEnabled) {

        // Starts at index 1, so page two's first item is never touched; the rest are disabled and
        // made GONE, so they take no space.
        for (int i = 1;i < childLayout2.getChildCount();i++) {
            // Each of those children must be a DrawableTextView for the cast to hold.
            DrawableTextView child = (DrawableTextView) childLayout2.getChildAt(i);
            child.setEnabled(isEnabled);
            child.setVisibility(isEnabled ? View.VISIBLE:View.GONE);
        }
    }
    /**
     * 增加页面的进入动画效果
     */
    public void showWithAnimation(Context context) {
        //首先设置开始从第一页开始.
        viewPager.setCurrentItem(0);

        slideAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_next_in);

        childLayout1.startAnimation(slideAnimation);
        // Both pages share one Animation instance and so run with the same timing.
        childLayout2.startAnimation(slideAnimation);
    }
}
