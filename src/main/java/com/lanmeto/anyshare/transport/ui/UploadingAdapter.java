/*
 * Renders each UploadTaskData as a list row, reusing the downloading row layout. getView keeps an
 * UploadingViewHolder in the row's tag, passes the checkbox to the MultiSelectAdapter base through
 * bindItemView, then fills icon, name, percentage and state from the task's UploadFileInfo. The
 * icon bitmap is requested through ImageLoader2 and applied only if the row still shows the same
 * task. Deletion goes to the UploadAPI singleton, and moveSelectionToUploaded hands a selected
 * task's object over to an UpLoadedAdapter.
 */
package com.lanmeto.anyshare.transport.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.appwidght.RoundProgressBar;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.ImageLoader2;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.util.ArrayList;

public class UploadingAdapter extends MultiSelectAdapter<UploadTaskData> {
    /**
     * UploadAPI singleton, read once when the adapter is built; removeItem deletes through it.
     */
    UploadAPI api = UploadAPI.getInstance();

    public UploadingAdapter(Context context, ArrayList<UploadTaskData> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UploadingViewHolder mViewHolder;
        // A view with no holder tag is treated like no view: a new row is inflated and its holder
        // stored in the tag for reuse.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_transport_downloading, null);
            mViewHolder = new UploadingViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (UploadingViewHolder) convertView.getTag();
        }

        final UploadTaskData data = (UploadTaskData) items.get(position);

        bindItemView(convertView, mViewHolder.checkBox, data);

        UploadFileInfo upload = data.getUploadFileInfo();

        // getFileType with false yields the drawable resource for the local file's type, shown at
        // once before any loader result arrives.
        mViewHolder.icon.setImageResource(SdcardFileUtil.getFileType(upload.path, false));
        // Unlike the downloading list, every row requests a loader path built from that local type
        // drawable, never a remote thumbnail; the tag lets UploadingImageCallback drop the bitmap
        // if the row is reused first.
        String path = "drawable://" + SdcardFileUtil.getFileType(upload.path, false);
        mViewHolder.icon.setTag(path);
        ImageLoader2.loadImage(path, new UploadingImageCallback(this, path, mViewHolder));
        mViewHolder.title.setText(upload.name);

        // Defaults are restored before the state switch because a recycled row may still have a
        // hidden bar or the red failure colour.
        mViewHolder.progressBar.setVisibility(View.VISIBLE);
        mViewHolder.progressBar.setProgress(data.getProgress());
        mViewHolder.stateIcon.setVisibility(View.VISIBLE);
        mViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.gray_999999));
        mViewHolder.progressText.setVisibility(View.VISIBLE);
        // The progress text shows the task's progress as a percentage.
        mViewHolder.progressText.setText(data.getProgress() + "%");


        // States 1, 6 and 9 all show the uploading text; 0, 7 and 8 hide the bar; 3 forces the bar
        // to 100; 5 hides the bar and turns the status red but, unlike the downloading list, keeps
        // the percentage visible. Any other state keeps the defaults and the status text the
        // recycled row already had.
        switch (data.getState()) {
            case 0:
                mViewHolder.statusText.setText(R.string.download_status_waiting);
                mViewHolder.stateIcon.setImageResource(R.drawable.wait_icon);
                mViewHolder.progressBar.setVisibility(View.GONE);
                break;
            case 1:
            case 6:
            case 9:
                mViewHolder.statusText.setText(R.string.upload_status_uploading);
                mViewHolder.stateIcon.setImageResource(R.drawable.stop_icon);
                break;
            case 3:
                mViewHolder.statusText.setText(R.string.upload_status_completed);
                mViewHolder.stateIcon.setImageResource(R.drawable.start_icon);
                mViewHolder.progressBar.setProgress(100);
                break;
            case 4:
                mViewHolder.statusText.setText(R.string.download_status_pause);
                mViewHolder.stateIcon.setImageResource(R.drawable.start_icon);
                break;
            case 5:
                mViewHolder.progressBar.setVisibility(View.GONE);
                mViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.red_AC000E));
                mViewHolder.statusText.setText(R.string.upload_status_faiure);
                mViewHolder.stateIcon.setImageResource(R.drawable.download_fail);
                break;
            case 7:
                mViewHolder.statusText.setText(R.string.download_status_waiting_net);
                mViewHolder.stateIcon.setImageResource(R.drawable.wait_icon);
                mViewHolder.progressBar.setVisibility(View.GONE);
                break;
            case 8:
                mViewHolder.statusText.setText(R.string.download_status_waiting_wifi);
                mViewHolder.stateIcon.setImageResource(R.drawable.wait_icon);
                mViewHolder.progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // A tap on the progress area pauses or resumes the task at this position.
        mViewHolder.progressLayout.setOnClickListener(new UploadPauseResumeListener(this, position));
        return convertView;
    }

    static class UploadingViewHolder {
        ImageView icon;
        private TextView progressText, title, statusText;
        private CheckBox checkBox;
        private RoundProgressBar progressBar;
        private ImageView stateIcon;
        private RelativeLayout progressLayout;

        public UploadingViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            icon = (ImageView) view.findViewById(R.id.iv_fileicon);
            title = (TextView) view.findViewById(R.id.tv_filetitle);
            progressText = (TextView) view.findViewById(R.id.tv_download_progress);
            statusText = (TextView) view.findViewById(R.id.tv_download_status);
            progressBar = (RoundProgressBar) view.findViewById(R.id.rp_download_progress);
            stateIcon = (ImageView) view.findViewById(R.id.iv_download_state);
            progressLayout = (RelativeLayout) view.findViewById(R.id.rl_download_progress);
        }

    }

    /**
     * Does nothing unless the task is selected. Otherwise it drops the task from the selection and
     * passes objectItem to the uploaded list's selectItem.
     */
    public void moveSelectionToUploaded(UploadTaskData data, UpLoadedAdapter adapter, ANObjectItem objectItem) {
        if (selectedItems.contains(data)) {
            selectedItems.remove(data);
            adapter.selectItem(objectItem);
            notifySelectionChanged();
        }
    }

    /**
     * Deletes through UploadAPI only; this adapter's items and selection are not changed here.
     */
    @Override
    public void removeItem(UploadTaskData data) {
        api.deleteTask(data);
    }

}
