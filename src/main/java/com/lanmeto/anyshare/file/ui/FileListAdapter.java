/*
 * Adapts a list of ANObjectItem entries to an ExpandableListView in which each entry is a group
 * row with exactly one child, a GroupLayout action panel. getGroupView reuses or inflates a row,
 * keeps its ViewHolder as the view tag and leaves all field binding to bindItem, which the
 * TaggedExpandableAdapter base can also call to refresh a visible row in place. One check-mode
 * flag, shared by every row, shows check boxes and hides the expand arrow. Picture and video rows
 * start an asynchronous thumbnail load whose callback applies the bitmap only while the icon's tag
 * still holds the same URL.
 */
package com.lanmeto.anyshare.file.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.util.ImageLoader2;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.DateUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.util.Date;
import java.util.List;

public class FileListAdapter extends TaggedExpandableAdapter {
    /**
     * Held by reference, not copied: the adapter reads whatever the list holds at the next layout
     * pass.
     */
    private List<ANObjectItem> items = null;
    private Context context;
    /**
     * When true, each row bound afterwards shows its check box and hides its arrow; rows already
     * on screen change only when rebound.
     */
    private boolean checkMode;

    /**
     * Caches one row's view lookups; stored as the row's tag so recycled rows skip findViewById
     * and so bindItem can receive it as its tag argument.
     */
    static class ViewHolder {
        public ImageView icon;
        public ImageView downloadedBadge;
        public ASTextView nameView;
        public RelativeLayout timeSizeLayout;
        public ASTextView timeView;
        public ASTextView sizeView;
        public ImageView rightArrow;
        public CheckBox checkBox;
        public View arrowContainer;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            downloadedBadge = (ImageView) view.findViewById(R.id.iv_downloaded);
            nameView = (ASTextView) view.findViewById(R.id.tv_file_name);
            timeSizeLayout = (RelativeLayout) view.findViewById(R.id.rl_time_size);
            timeView = (ASTextView) view.findViewById(R.id.tv_file_time);
            sizeView = (ASTextView) view.findViewById(R.id.tv_file_size);
            rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            arrowContainer = view.findViewById(R.id.fl_right_arrow);
        }

        public void setCheckBoxVisible(boolean visible) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * The arrow goes GONE while its container only goes INVISIBLE, so the row keeps its width;
         * disabling the container stops it taking the expand/collapse click.
         */
        public void setArrowVisible(boolean visible) {
            rightArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
            arrowContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            arrowContainer.setEnabled(visible);
        }
    }

    public FileListAdapter(Context context, List<ANObjectItem> list) {
        this.context = context;
        this.items = list;
    }

    public Object getGroupItem(int position) {
        return getGroup(position);
    }

    @Override
    public int getGroupCount() {
        // Requires a non-null list, set in the constructor or by setItems.
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosistion) {
        // Every group has exactly one child, the action panel, whether or not it is expanded.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosistion) {
        // An empty list or a position past the end gives null instead of an exception.
        if (!ListUtils.isEmpty(items) && groupPosistion < items.size())
            return items.get(groupPosistion);
        else
            return null;
    }

    @Override
    public Object getChild(int groupPosistion, int childPosistion) {
        // The action panel needs no data object; getChildView reads the item straight from items.
        return null;
    }

    @Override
    public long getGroupId(int groupPosistion) {
        // Ids are the positions themselves; with one child per group each child id is 0.
        return groupPosistion;
    }

    @Override
    public long getChildId(int groupPosistion, int childPosistion) {
        return childPosistion;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        View resultView;
        // A convertView is reused only when it carries a tag, which is the ViewHolder set below;
        // otherwise a new row is inflated and given its holder.
        if (convertView != null && convertView.getTag() != null) {
            resultView = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            resultView = View.inflate(context, R.layout.item_filelist_listview, null);
            holder = new ViewHolder(resultView);
            resultView.setTag(holder);
        }

        bindItem(holder, groupPosition);
        // Set here rather than in bindItem, so a refresh through dispatchTagClick leaves the
        // current up/down arrow as it was.
        holder.rightArrow.setImageResource(isExpanded ? R.drawable.file_item_click_up : R.drawable.file_item_click_down);//刷新时将这个给设置回来了

        // A new click listener is attached on each bind and captures isExpanded as of this bind;
        // the cast requires this adapter to sit in an ExpandableListView.
        holder.arrowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition, true);
                }
            }
        });

        return resultView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps are handled by the GroupLayout's own text views
        // instead.
        return false;
    }

    /**
     * Receives action taps from the panels; ChildClickListener reads it directly when a tap
     * arrives.
     */
    public OnChildActionListener childClickListener;

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View chieldView = convertView;
        GroupLayout ChildLayout;
        // A recycled child view is cast back to GroupLayout, so every child view must come from
        // this method.
        if (chieldView == null) {
            ChildLayout = new GroupLayout(context);
        } else {
            ChildLayout = (GroupLayout) chieldView;
        }

        // Every bind returns the panel to page one and replays its slide-in animation.
        ChildLayout.showWithAnimation(context);

        ANObjectItem curItem = items.get(groupPosition);
        //对于页面的显示状态
        if (curItem.size == -1) {
            ChildLayout.updateDownloadState(true);
        } else {
            ChildLayout.updateDownloadState(false);
        }

        //对于子view增加点击监听.
        ChildLayout.setListener(new ChildClickListener(this, groupPosition));

        return ChildLayout;
    }

    public void setChildClickListener(OnChildActionListener listener) {
        this.childClickListener = listener;
    }

    /**
     * Does not notify the list view; call notifyDataSetChanged afterwards for rows to redraw.
     */
    public void setItems(List<ANObjectItem> items) {
        this.items = items;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    /**
     * tag must be the row's ViewHolder and index a valid position in items, or get and the cast
     * throw.
     */
    @Override
    public void bindItem(Object tag, int index) {
        ANObjectItem curItem = items.get(index);
        ViewHolder holder = (ViewHolder) tag;

        holder.nameView.setText(curItem.docname);

        holder.setCheckBoxVisible(checkMode);

        // Visibility was just set from checkMode, so this follows checkMode: a hidden box is
        // parked at translationX -20, and the next time it is shown it animates from that offset
        // back to 0 over 250 ms.
        if (holder.checkBox.getVisibility() == View.VISIBLE) {
            animateVisibility(true, holder.checkBox);
        } else {
            animateVisibility(false, holder.checkBox);
        }

        // Checked state comes from the item's isChooseState; the new listener is attached after
        // this call, so this call does not reach it.
        holder.checkBox.setChecked(curItem.isChooseState);

        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, holder));
        // Clearing the tag first makes a thumbnail callback started for this holder's earlier item
        // find a different tag and drop its bitmap; directories and non-media files keep it null.
        holder.icon.setTag(null);

        if (curItem.mIsDirectory) {//目录
            holder.downloadedBadge.setVisibility(View.INVISIBLE);
            holder.setArrowVisible(!checkMode);
            holder.timeView.setText("");
            holder.sizeView.setText("");
            holder.timeSizeLayout.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.directory_normal);
        } else {
            holder.downloadedBadge.setVisibility(View.INVISIBLE);
            if (curItem.isCache) {
                holder.downloadedBadge.setVisibility(View.VISIBLE);
            }
            holder.setArrowVisible(!checkMode);
            holder.timeSizeLayout.setVisibility(View.VISIBLE);
            if (curItem.mModified != null)
                holder.timeView.setText(DateUtil.formatDateTime(new Date(curItem.mModified / 1000)));
            holder.sizeView.setText(SdcardFileUtil.formatSize(curItem.size));
            holder.icon.setImageResource(curItem.getDrawable());

            // The tag is set to the request URL before the load starts, so the callback can check
            // that the row still shows this item.
            if (curItem.getDrawable() == R.drawable.picture_normal) {
                final String imageUrl = curItem.getImageUrl(PreferenceHelper.getDomain(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getUserId(context), 150, 150, 50);
                holder.icon.setTag(imageUrl);
                ImageLoader2.loadImage(imageUrl, new ThumbnailLoadCallback(this, imageUrl, holder));

            } else if (curItem.getDrawable() == R.drawable.video_normal) {

                // Video rows follow the same pattern with a video preview URL built from the
                // stored domain, token id and user id.
                final String videoImageUrl = curItem.getVideoImageUrl(PreferenceHelper.getDomain(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getUserId(context));
                holder.icon.setTag(videoImageUrl);

                ImageLoader2.loadImage(videoImageUrl, new VideoThumbnailLoadCallback(this, videoImageUrl, holder));
            }
        }
    }

    /**
     * true shows the view and animates translationX from its current offset to 0; false hides it
     * with GONE and sets the offset to -20 px for the next slide-in.
     */
    private void animateVisibility(boolean isSlide, View v) {
        if (isSlide) {
            v.setVisibility(View.VISIBLE);
            float mDestinationX = v.getTranslationX();
            ObjectAnimator oa = ObjectAnimator.ofFloat(v, "translationX", mDestinationX, 0f);
            oa.setDuration(250).start();
            v.setTranslationX(0f);
        } else {
            v.setVisibility(View.GONE);
            v.setTranslationX(-20f);
        }
    }

    void playScaleAnimation(View view) {
        // The 14 keyframes are spread over 150 ms: the view grows from half size to 1.3 times,
        // then settles back to full size on both axes together.
        float[] values = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f};

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", values);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", values);
        AnimatorSet s = new AnimatorSet();
        s.playTogether(scaleX, scaleY);
        s.setDuration(150);
        s.start();
    }

    /**
     * Reports an action tap as the group position plus the action index set by GroupLayout, where
     * 0 is the first item of page one and 4 the first of page two.
     */
    public interface OnChildActionListener {
        void onChildClick(int groupPosition, int childPosition);
    }
}
