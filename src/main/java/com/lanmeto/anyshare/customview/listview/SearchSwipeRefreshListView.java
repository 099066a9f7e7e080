/*
 * A SwipeRefreshLayout that builds and holds its own SearchExpandableListView. The list's header
 * holds a search box and a sort icon, and its footer shows load-more state. Most list calls are
 * passed straight to that inner list. Caller listeners are stored in package-visible fields, and
 * helper listeners built from this layout are installed in their place. Refresh and load-more are
 * tracked by refreshPending and loadMorePending. onRefreshComplete clears whichever flag is set
 * and updates the footer from noMoreData, so setNoMoreData must be called first.
 * onInterceptTouchEvent keeps mostly sideways drags from reaching the refresh handling.
 */
package com.lanmeto.anyshare.customview.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmeto.anyshare.file.ui.TaggedExpandableAdapter;
import com.lanmeto.eshare.R;

public class SearchSwipeRefreshListView extends SwipeRefreshLayout {

    AdapterView.OnItemClickListener itemClickListener;
    AdapterView.OnItemLongClickListener itemLongClickListener;
    OnRefreshAndLoadListener refreshLoadListener;
    OnScrollStateListener scrollStateListener;
    OnSearchViewClickListener searchViewClickListener;
    OnSortViewClickListener sortViewClickListener;
    boolean refreshPending = false;
    boolean loadMorePending = false;
    boolean footerEnabled = true;
    boolean noMoreData = false;
    SearchExpandableListView listView;
    /**
     * The system touch slop in pixels, scaled for the screen; a sideways move must go beyond it to
     * count as a drag.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * True once the current gesture has been judged a sideways drag; it is reset on down, up and
     * cancel.
     */
    private boolean isDragging;

    public SearchSwipeRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public SearchSwipeRefreshListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public SearchExpandableListView getListView() {
        return listView;
    }

    /**
     * Saves the inner list's state, not that of this layout; the caller keeps it for
     * restoreState.
     */
    public Parcelable getOnSaveInstanceState() {
        return listView.onSaveInstanceState();
    }

    public void restoreState(Parcelable mListState) {
        listView.onRestoreInstanceState(mListState);
    }

    private void initView(Context context) {
        // 适用于 onInterceptTouchEvent 中滑动判断
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // The list is built inside this layout, so callers reach it only through getListView.
        listView = new SearchExpandableListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        // The list becomes the child that the refresh layout watches for pull-down.
        addView(listView);
        setColorSchemeResources(R.color.main_red);
        this.setOnRefreshListener(new SearchRefreshListener(this));
        this.listView.setOnScrollListener(new SearchScrollListener(this));
        // The click helpers read the caller's listener at click time, so the setters may be called
        // after construction.
        listView.searchBox.setOnClickListener(new SearchBoxClickListener(this));
        listView.sortIcon.setOnClickListener(new SortIconClickListener(this));
    }

    public void setFooterViewEnable(boolean enable) {
        // Disabling goes through setFooterVisible, which hides the footer and also folds its
        // height away.
        footerEnabled = enable;
        listView.setFooterVisible(enable);
    }

    public void setFooterBackGround(int resId) {
        // Reaches the inner list's private footer directly, which the nested class allows.
        listView.footerView.setBackgroundResource(resId);
    }

    public void setAdapter(TaggedExpandableAdapter adapter) {
        // Goes to the inner list, which exists from construction on.
        listView.setAdapter(adapter);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public void setVerticalScrollBarEnabled(boolean enabled) {
        listView.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * Call this before onRefreshComplete; updateFooterState reads the flag there.
     */
    public void setNoMoreData(boolean isNoMore) {
        noMoreData = isNoMore;
    }

    /**
     * 调用该方法通知当前数据加载完毕
     */
    public void onRefreshComplete() {
        // Both flags can be set at once; each is cleared in turn and the footer updated, so
        // updateFooterState may run twice.
        if (refreshPending) {
            refreshPending = false;
            // Only the refresh path stops the pull-down spinner.
            setRefreshing(false);
            listView.updateFooterState();
        }
        if (loadMorePending) {
            loadMorePending = false;
            listView.updateFooterState();
        }
    }

    /**
     * Each call installs a new wrapper on the inner list, and the wrapper uses the stored field.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        listView.setOnItemClickListener(new SearchItemClickListener(this));
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
        this.listView.setOnItemLongClickListener(new SearchItemLongClickListener(this));
    }

    public void setOnRefreshAndLoadListener(OnRefreshAndLoadListener refreshLoadListener) {
        this.refreshLoadListener = refreshLoadListener;
    }

    public void setOnScrollStateChangedListener(OnScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    public void setOnSearchViewClickListener(OnSearchViewClickListener listener) {
        this.searchViewClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnSuper = false;
        // getAction is not masked, so the down and up codes of a second finger go to default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downY = ev.getY();
                this.downX = ev.getX();
                this.isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until a drag is decided, a move that passes the slop sideways and beats the
                // vertical distance starts one; with dx 20, dy 5 and a slop of 8, this returns
                // false.
                if (!this.isDragging) {
                    float yDiff = Math.abs(ev.getY() - this.downY);
                    float xDiff = Math.abs(ev.getX() - this.downX);
                    if (xDiff > this.touchSlop && xDiff > yDiff) {
                        this.isDragging = true;
                        // Returning false leaves the event with the child list and skips the
                        // refresh layout's intercept, so no refresh starts.
                        return returnSuper;
                    }
                } else {
                    // Once the gesture is judged sideways, every later move in it also skips the
                    // refresh intercept.
                    return returnSuper;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.isDragging = false;
                break;
            default:
                break;
        }
        // Down, up, cancel and moves not judged sideways all reach the normal refresh intercept.
        returnSuper = super.onInterceptTouchEvent(ev);
        return returnSuper;
    }

    /**
     * An overload taking the group callback; it installs a group click helper on the inner list.
     */
    public void setOnItemClickListener(OnGroupItemClickListener itemClickListener) {
        this.listView.setOnGroupClickListener(new SearchGroupClickListener(this, itemClickListener));
    }

    public void collapseAllGroups() {
        for (int i = 0; i < listView.getAdapter().getCount(); ++i) {
            listView.collapseGroup(i);
        }
    }

    public void setOnSortViewClickListener(OnSortViewClickListener listener) {
        this.sortViewClickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public class SearchExpandableListView extends ExpandableListView {
        private View headerView;
        private View footerView;
        private LinearLayout searchBox;
        private ImageView sortIcon;
        private ProgressBar footerProgress;
        private TextView footerTitle;
        /**
         * Measured once at construction; its negative is the bottom padding of a hidden footer.
         */
        private int footerHeight;

        public SearchExpandableListView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            //从布局中获取头部的View
            headerView = View.inflate(context, R.layout.layout_searchview, null);
            // searchBox and sortIcon come from the header, and the outer layout reaches them to
            // attach its click helpers.
            searchBox = (LinearLayout) this.headerView.findViewById(R.id.ll_searchView);
            sortIcon = (ImageView) this.headerView.findViewById(R.id.iv_sortView);
            this.headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT)); //设置根据内容自适应大小
            addHeaderView(this.headerView); //调用listview 的 addHeaderView()

            footerView = View.inflate(context, R.layout.layout_xswiperefresh_footer, null);
            footerProgress = (ProgressBar) footerView.findViewById(R.id.pb_footer_progressBar);
            footerTitle = (TextView) footerView.findViewById(R.id.tv_footer_title);
            // Measured before attaching, with no parent, to learn the height used for folding the
            // footer away.
            measureView(footerView);
            footerHeight = footerView.getMeasuredHeight();
            // Starts invisible but still takes its space, because no negative padding has been
            // applied yet.
            footerView.setVisibility(INVISIBLE);
            addFooterView(footerView);
            setGroupIndicator(null);
            setSelected(true);
            this.setOnGroupExpandListener(new SearchGroupExpandListener(this));
        }

        /**
         * 控制Footer是否可见
         *
         * @param visible
         */
        public void setFooterVisible(boolean visible) {
            // Hiding here also collapses the footer with negative padding; showing restores
            // the padding.
            if (visible) {
                footerView.setVisibility(VISIBLE);
                footerView.setPadding(0, 0, 0, 0);
            } else {
                footerView.setVisibility(INVISIBLE);
                // A footer measured at 120 px gets bottom padding -120, which leaves no visible
                // height.
                footerView.setPadding(0, 0, 0, -footerHeight);
                footerView.invalidate();
            }
        }

        /**
         * 控制Footer是否显示
         *
         * @param show
         */
        public void setFooterShown(boolean show) {
            // Changes visibility only and keeps the padding, so after setFooterVisible(false) a
            // footer shown here stays folded away.
            if (show) {
                footerView.setVisibility(VISIBLE);
            } else {
                footerView.setVisibility(INVISIBLE);
            }
        }

        public void updateFooterState() {
            // Reads the outer noMoreData flag, so setNoMoreData must come before this call.
            if (noMoreData) {
                footerProgress.setVisibility(GONE);
                footerTitle.setText("暂无更多内容");
            } else {
                footerProgress.setVisibility(VISIBLE);
                footerTitle.setText("正在加载更多...");
                // With more data, the text goes back to loading and the footer is hidden, while
                // its padding is kept.
                setFooterShown(false);
            }
        }

        /**
         * 通知父布局，占用的宽、高
         */
        private void measureView(View p) {
            ViewGroup.LayoutParams layoutParams = p.getLayoutParams();
            // The footer has no layout params before it is added, so full width and wrapped height
            // are assumed.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
                    layoutParams.width);
            int lpHeight = layoutParams.height;
            int childHeightSpec;
            // Only a fixed positive height is exact; MATCH_PARENT (-1) and WRAP_CONTENT (-2)
            // measure unconstrained.
            if (lpHeight > 0) {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                        View.MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
            }
            p.measure(childWidthSpec, childHeightSpec);
        }
    }

    // 下拉刷新与底部加载更多监听接口
    public interface OnRefreshAndLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    // 滑动状态监听接口
    public interface OnScrollStateListener {
        void onIdle();

        void onFling();

        void onTouchScroll();
    }

    // 搜索布局点击事件监听接口
    public interface OnSearchViewClickListener {
        void onClick(View view);
    }

    // 排序按钮点击事件监听接口
    public interface OnSortViewClickListener {
        void onClick(View view);
    }

    /**
     * Receives the group position of a click on a list registered through
     * setOnItemClickListener(OnGroupItemClickListener).
     */
    public interface OnGroupItemClickListener {
        void onGroupItemClick(int groupPosition);
    }
}
