/*
 * Feeds a ListView from a list of ANObjectItem, in which an item with a non-null mGroupKey is a
 * section title and every other item is a file or folder row. File rows reuse their views through
 * a ViewHolder kept in the view's tag. Picture and video rows start an asynchronous thumbnail load
 * whose callback checks the icon's tag before drawing.
 */
package com.lanmeto.anyshare.recently.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.util.ImageLoader2;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseListAdapter;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends BaseListAdapter {

    private List<ANObjectItem> items = null;
    private Context context;
    /**
     * When true, bindView shows each row's checkbox and hides the folder arrow.
     */
    private boolean editMode;//是否为编辑模式

    public FileListAdapter(Context context, List<ANObjectItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Section titles are inflated anew on each call and never get a tag, so a recycled view is
        // reused below only if it carries a ViewHolder tag.
        if (items.get(position).mGroupKey == null) {
            ViewHolder viewHolder = null;
            //1.加载布局
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.item_filelist_listview, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            bindView(viewHolder, position);
        } else {
            // Inflated with a null parent, so layout params on the root of the layout XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.history_fragment_item_title, null);
            TextView historyItemTitleTv = (TextView) convertView.findViewById(R.id.history_item_title_tv);
            historyItemTitleTv.setText("  " + items.get(position).mGroupKey);
        }
        return convertView;
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Long value) {
        if (value == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(value));
    }

    public void bindView(Object holder, int position) {
        ANObjectItem file = items.get(position);

        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.nameView.setText(file.docname);
        viewHolder.setSelectVisible(editMode);
        viewHolder.selectBox.setChecked(file.isChooseState);
        // The tag is cleared first, so a thumbnail still loading for this row's previous item no
        // longer matches and is dropped. Rows other than picture or video keep the null tag.
        viewHolder.icon.setTag(null);

        if (file.mIsDirectory) {//文件是文件夹
            // Folders show the arrow only outside edit mode, blank the time and size texts and
            // hide their line.
            viewHolder.setArrowVisible(!editMode);
            viewHolder.timeView.setText("");
            viewHolder.sizeView.setText("");
            viewHolder.timeSizeLayout.setVisibility(View.GONE);
            viewHolder.icon.setImageResource(R.drawable.directory_normal);

        } else {//文档是文件
            viewHolder.setArrowVisible(false);//>号不显示
            viewHolder.timeSizeLayout.setVisibility(View.VISIBLE);
            if (file.mModified != null) {
                // The Long is divided by 1000 before formatting, so 1234567 becomes 1234. The call
                // is skipped when mModified is null.
                viewHolder.timeView.setText(formatDate(file.mModified / 1000));  //formatDate为转化时间戳函数
            }
            viewHolder.sizeView.setText(SdcardFileUtil.formatSize(file.size));
            //文件用图片缓存架显示图片缩略图
            viewHolder.icon.setImageResource(file.getDrawable());   //加载图标
            if (file.getDrawable() == R.drawable.picture_normal) {
                // The URL is stored as the icon's tag before the load starts, giving the thumbnail
                // callback a value to compare against.
                String imgUrl = file.getImageUrl(PreferenceHelper.getDomain(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getUserId(context), 150, 150, 50);
                viewHolder.icon.setTag(imgUrl);
                ImageLoader2.loadImage(imgUrl, new PictureThumbCallback(this, imgUrl, viewHolder));
            } else if (file.getDrawable() == R.drawable.video_normal) {
                String imgUrl = file.getVideoImageUrl(PreferenceHelper.getDomain(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getUserId(context));
                viewHolder.icon.setTag(imgUrl);
                ImageLoader2.loadImage(imgUrl, new VideoThumbCallback(this, imgUrl, viewHolder));
            }
        }
    }

    //优化ListView 用ViewHolder 加载 item_filelist_listview.xml 页面，给文件设置要显示的文档、图片
    static class ViewHolder {
        public ImageView icon;   //前面的图标
        public ImageView downloadedIcon;//已下载标志
        public ASTextView nameView;   //文档名称
        public RelativeLayout timeSizeLayout;//时间和文件大小
        public ASTextView timeView;  //显示时间
        public ASTextView sizeView;   //显示文件大小
        public ImageView arrowView;    //进入·图标
        public CheckBox selectBox;

        /**
         * Looks up every child view once per inflated row, so later binds skip findViewById.
         */
        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            downloadedIcon = (ImageView) view.findViewById(R.id.iv_downloaded);
            nameView = (ASTextView) view.findViewById(R.id.tv_file_name);
            timeSizeLayout = (RelativeLayout) view.findViewById(R.id.rl_time_size);
            timeView = (ASTextView) view.findViewById(R.id.tv_file_time);
            sizeView = (ASTextView) view.findViewById(R.id.tv_file_size);
            arrowView = (ImageView) view.findViewById(R.id.iv_right_arrow);
            selectBox = (CheckBox) view.findViewById(R.id.cb_select);
        }

        public void setSelectVisible(boolean visible) {
            selectBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setArrowVisible(boolean visible) {
            arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
