/*
 * Wraps a ListView that carries a footer row in a SwipeRefreshLayout to offer pull-to-refresh and
 * loading at the end of the list. Pulls go to XSwipeRefreshListener and idle scroll states go to
 * XSwipeScrollListener. Both read and set this class's refreshing, loadingMore, noMoreData and
 * footerEnabled fields and call the registered RefreshAndLoadListener. After either kind of load
 * ends, the caller must call onRefreshComplete, or both triggers stay blocked. Item clicks pass
 * through wrappers that drop the footer row and remove header offsets.
 */
package com.lanmeto.anyshare.customview.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmeto.eshare.R;

public class XSwipeRefreshListView extends SwipeRefreshLayout {
    FooterListView listView;
    /**
     * These are the caller's listeners, which the installed wrappers read on every event, so a
     * null here drops events.
     */
    AdapterView.OnItemClickListener itemClickListener;
    AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * Set when a refresh starts and cleared by onRefreshComplete. While it is true, load-more is
     * not triggered.
     */
    boolean refreshing = false;
    /**
     * Set just before onLoadMore is called and cleared by onRefreshComplete. While it is true, a
     * pull-to-refresh is cancelled instead of run.
     */
    boolean loadingMore = false;
    /**
     * When false, reaching the end never starts a load-more.
     */
    boolean footerEnabled = true;
    /**
     * Set by the caller when data runs out; it blocks load-more and is reset to false by every
     * accepted pull-to-refresh.
     */
    boolean noMoreData = false;
    /**
     * If null, reaching the end only shows the footer, and loadingMore is not set.
     */
    RefreshAndLoadListener refreshAndLoadListener;
    /**
     * Its idle callback fires only when the idle state did not start a load-more.
     */
    ScrollStateListener scrollStateListener;

    public XSwipeRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public XSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Builds the list and adds it as a child of this SwipeRefreshLayout, then installs the refresh
     * and scroll listeners that drive loading.
     */
    private void initView(Context context) {
        listView = new FooterListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        addView(listView);

        //列表刷新事件侦听
        setColorSchemeResources(R.color.main_red);
        setOnRefreshListener(new XSwipeRefreshListener(this));

        //列表滚动侦听
        listView.setOnScrollListener(new XSwipeScrollListener(this));
    }

    /**
     * 是否显示footer视图
     */
    public void setFooterViewEnable(boolean enabled) {
        footerEnabled = enabled;
        // Disabling also collapses the footer through negative padding. Enabling makes it
        // visible again and restores its height.
        listView.setFooterShown(enabled);
    }

    public void setFooterBackGround(int id) {
        // id is a drawable resource id applied to the footer row's background.
        listView.footerView.setBackgroundResource(id);
    }

    public void setAdapter(ListAdapter adapter) {
        // The footer is added when FooterListView is built, so it is in place before any adapter
        // is set, as ListView on older platform versions requires.
        listView.setAdapter(adapter);
    }

    /**
     * 设置被选中的项
     *
     * @param position 列表项的索引
     */
    public void setSelection(int position) {
        listView.setSelection(position);
    }

    /**
     * 是否显示ListView右侧的滚动条
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        listView.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * 加载更多后，调用此方法，表明已无可加载数据
     */
    public void setNoMoreData(boolean noMoreData) {
        // Passing true stops scroll-triggered loads until a pull-to-refresh resets the flag.
        this.noMoreData = noMoreData;
    }

    /**
     * 刷新或加载更多的数据加载完毕后调用，之后可再次刷新或加载更多
     */
    public void onRefreshComplete() {
        // Both flags are cleared before the spinner stops, so a new pull or scroll to the end can
        // start right away.
        refreshing = false;
        loadingMore = false;
        setRefreshing(false);
    }

    /**
     * 设置列表项的点击事件侦听
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        // A new wrapper is installed on each call and forwards to itemClickListener, so passing
        // null leaves clicks dropped rather than unregistered.
        listView.setOnItemClickListener(new XSwipeItemClickListener(this));
    }

    /**
     * 设置列表项的长按事件侦听
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        // The wrapper returns true for every long press, so once this is set, long presses never
        // fall through to a click.
        listView.setOnItemLongClickListener(new XSwipeItemLongClickListener(this));
    }

    /**
     * listview加载更多、刷新事件侦听
     */
    public void setOnRefreshAndLoadListener(RefreshAndLoadListener listener) {
        refreshAndLoadListener = listener;
    }

    /**
     * 滑动事件侦听
     */
    public void setOnScrollStateChangedListener(ScrollStateListener listener) {
        scrollStateListener = listener;
    }

    /**
     * Adds exactly one footer row in its constructor. Its visibility and its collapsed height are
     * toggled separately by setFooterVisible and setFooterShown.
     */
    @SuppressLint("ClickableViewAccessibility")
    //自定义列表视图，主要为实现footer的显示及隐藏功能
    class FooterListView extends ListView {
        private ProgressBar progressBar;
        private TextView titleView;
        private View footerView;
        /**
         * The footer's measured height, used as negative bottom padding to collapse the row.
         */
        private int footerHeight;

        public FooterListView(Context context) {
            super(context);
            initFooter(context);
        }

        private void initFooter(Context context) {
            // The footer is inflated with a null root, so it may carry no layout params, a case
            // that measureFooter handles.
            footerView = View.inflate(context, R.layout.layout_xswiperefresh_footer, null);
            progressBar = (ProgressBar) footerView.findViewById(R.id.pb_footer_progressBar);
            titleView = (TextView) footerView.findViewById(R.id.tv_footer_title);

            // Measured by hand because no layout pass has run yet, and footerHeight must be known
            // before the footer is first hidden.
            measureFooter(footerView);
            footerHeight = footerView.getMeasuredHeight();

            // Starts invisible but with zero padding, so it still takes its full height until
            // setFooterShown(false) runs.
            footerView.setVisibility(View.INVISIBLE);
            addFooterView(footerView);
        }

        //显示或隐藏footer
        public void setFooterShown(boolean show) {
            if (show) {
                footerView.setPadding(0, 0, 0, 0);
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.INVISIBLE);
                // Example: a 48-pixel footer gets bottom padding -48, which cancels its height so
                // the row takes no space.
                footerView.setPadding(0, 0, 0, -footerHeight);
                footerView.invalidate();
            }
        }

        //只切换footer的可见性，不改变其内边距
        public void setFooterVisible(boolean show) {
            if (show) {
                // Padding is left unchanged, so after setFooterShown(false) this makes the footer
                // visible but it stays collapsed.
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.INVISIBLE);
            }
        }

        private void measureFooter(View child) {
            ViewGroup.LayoutParams p = child.getLayoutParams();
            // Covers views inflated without a parent, which have no layout params.
            if (p == null) {
                p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // A zero parent spec is unspecified with no size, so the width is left unconstrained.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
            int lpHeight = p.height;
            int childHeightSpec;
            // Only a fixed positive height is measured exactly; for example, 60 gives EXACTLY 60.
            // WRAP_CONTENT and MATCH_PARENT are negative, so they fall back to an unspecified spec
            // that reports the content height.
            if (lpHeight > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * listview滑动时的状态回调
     */
    public interface ScrollStateListener {
        void onIdle();

        void onTouchScroll();

        void onFling();
    }

    /**
     * listview加载更多、刷新事件侦听接口
     */
    public interface RefreshAndLoadListener {
        /**
         * Called on an accepted pull; the work must end with onRefreshComplete.
         */
        void onRefresh();

        /**
         * Called once when the end is reached; loadingMore stays true until onRefreshComplete.
         */
        void onLoadMore();
    }
}
