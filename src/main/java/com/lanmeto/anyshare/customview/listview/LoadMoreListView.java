/*
 * Extends ExpandableListView with a footer that shows load-more state. Construction inflates and
 * measures the footer once, then keeps its height so that disabling can fold it away with negative
 * bottom padding. It also installs a group expand listener and a scroll listener that are given
 * this view. Item and long-click listeners set by callers are stored in package-visible fields and
 * replaced on the list by wrappers built from this view. setHasMoreData ends a load and switches
 * the footer between its end-of-data text and its loading text.
 */
package com.lanmeto.anyshare.customview.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmeto.eshare.R;

public class LoadMoreListView extends ExpandableListView {

    /**
     * Package-visible so the wrapper listeners, which receive this view, can reach the caller's
     * listeners.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener;
    AdapterView.OnItemClickListener itemClickListener;
    OnLoadMoreListener loadMoreListener;
    OnScrollStateChangedListener scrollStateListener;
    boolean isLoading = false;
    boolean footerEnabled = true;
    boolean hasMoreData = true;
    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerTitle;
    /**
     * Measured once in initView; its negative is the bottom padding that folds away a disabled
     * footer.
     */
    private int footerHeight;

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        footerView = View.inflate(context, R.layout.layout_xswiperefresh_footer, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pb_footer_progressBar);
        footerTitle = (TextView) footerView.findViewById(R.id.tv_footer_title);
        measureFooter(this.footerView);
        // The footer is measured before it is attached, with no parent to lay it out, because
        // disabling needs its height.
        this.footerHeight = this.footerView.getMeasuredHeight();
        footerView.setVisibility(INVISIBLE);
        // Added while invisible, so it still takes its space until setFooterViewEnable(false)
        // applies the negative padding.
        addFooterView(footerView);
        // A null indicator removes the default arrow shown on each group.
        setGroupIndicator(null);
        setSelected(true);
        setOnGroupExpandListener(new CollapseOtherGroupsListener(this));
        this.setOnScrollListener(new LoadMoreScrollListener(this));
    }

    /**
     * An overload rather than an override: it wraps the group callback in a group click listener.
     */
    public void setOnItemClickListener(OnGroupItemClickListener itemClickListener) {
        this.setOnGroupClickListener(new LoadMoreGroupClickListener(this, itemClickListener));
    }

    public void collapseAllGroups() {
        for (int i = 0; i < this.getAdapter().getCount(); ++i) {
            this.collapseGroup(i);
        }
    }

    public void setFooterBackGround(int resId) {
        footerView.setBackgroundResource(resId);
    }

    public void setFooterViewEnable(boolean enable) {
        footerEnabled = enable;
        // Enabling shows the footer and clears any bottom padding set by an earlier disable.
        if (enable) {
            footerView.setPadding(0, 0, 0, 0);
            footerView.setVisibility(VISIBLE);
        } else {
            footerView.setVisibility(INVISIBLE);
            // Bottom padding of minus the footer height leaves the row with no visible height; a
            // 120 px footer gets -120.
            footerView.setPadding(0, 0, 0, -footerHeight);
            footerView.invalidate();
        }
    }

    public void setFooterVisible(boolean isVisable) {
        // Changes visibility only and leaves the padding as it is, so a footer hidden here still
        // takes its space.
        footerView.setVisibility(isVisable ? VISIBLE : INVISIBLE);
    }


    /**
     * 设置是否还有更多数据
     *
     * @param hasMore
     */
    public void setHasMoreData(boolean hasMore) {
        // A load ends here whatever hasMore is.
        isLoading = false;
        hasMoreData = hasMore;
        if (!hasMoreData) {
            footerProgress.setVisibility(GONE);
            footerTitle.setText("暂无更多内容");
        } else {
            footerProgress.setVisibility(VISIBLE);
            footerTitle.setText("正在加载更多...");
            // With more data, the footer is set back to its loading text but stays hidden until it
            // is shown again.
            setFooterVisible(false);
        }
    }

    /**
     * 通知父布局，占用的宽、高
     */
    private void measureFooter(View p) {
        // The footer has no layout params before it is added, so full width and wrapped height are
        // assumed.
        ViewGroup.LayoutParams layoutParams = p.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means UNSPECIFIED, so the width is left unconstrained; only the
        // height is read afterwards.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                layoutParams.width);
        int lpHeight = layoutParams.height;
        int childHeightSpec;
        // Only a fixed positive height is measured exactly; MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) measure unconstrained, so the content decides.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        p.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Keeps the caller's listener and installs a wrapper built from this view in its place; a
        // later call replaces both.
        this.itemClickListener = listener;
        super.setOnItemClickListener(new LoadMoreItemClickListener(this));
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
        super.setOnItemLongClickListener(new LoadMoreItemLongClickListener(this));
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollStateListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Lets callers be told of three scroll states: idle, fling and touch scroll.
     */
    public interface OnScrollStateChangedListener {
        void onIdle();

        void onFling();

        void onTouchScroll();
    }

    public interface OnGroupItemClickListener {
        void onGroupItemClick(int groupPosition);
    }
}
