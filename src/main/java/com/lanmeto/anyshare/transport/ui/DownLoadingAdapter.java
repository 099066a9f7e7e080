/*
 * Renders each DownloadTaskData as a list row with a checkbox, thumbnail, title, progress and
 * status. getView reuses a DownloadingViewHolder kept in the row's tag, hands the checkbox to the
 * MultiSelectAdapter base through bindItemView, then fills the row from the task. Thumbnails load
 * asynchronously through ImageLoader2 and land only if the row still shows the same item. Deletion
 * goes to the DownloadClient singleton, and removeTask moves a selected task's object over to a
 * DownLoadedAdapter.
 */
package com.lanmeto.anyshare.transport.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.appwidght.RoundProgressBar;
import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.ImageLoader2;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.ArrayList;

public class DownLoadingAdapter extends MultiSelectAdapter<DownloadTaskData> {
    DownloadClient api;

    public DownLoadingAdapter(Context context, ArrayList<DownloadTaskData> items) {
        super(context, items);
        api = DownloadClient.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DownloadingViewHolder holder;
        // A view without a holder tag is treated like no view at all: a fresh row is inflated and
        // its holder stored in the tag for later reuse.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_transport_downloading, null);
            holder = new DownloadingViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DownloadingViewHolder) convertView.getTag();
        }

        final DownloadTaskData data = items.get(position);

        bindItemView(convertView, holder.checkBox, data);

        ANObjectItem objectItem = data.objectItem;
        String path = getThumbnailUrl(objectItem);

        holder.icon.setImageResource(objectItem.getDrawable());
        // The expected thumbnail path goes into the icon's tag, and DownloadingImageCallback
        // compares against it, so a late bitmap for an earlier item does not land on a recycled
        // row; a null path is stored too, which clears the previous item's tag.
        holder.icon.setTag(path);
        // Only pictures and videos get a URL from getThumbnailUrl; every other type keeps the
        // drawable set just above.
        if (!TextUtils.isEmpty(path)) {
            ImageLoader2.loadImage(path, new DownloadingImageCallback(this, path, holder));
        }

        holder.title.setText(objectItem.display);

        // Bar, state icon, text colour and progress text are reset first because a recycled row
        // may still carry the hidden bar or red text of a failed item.
        holder.progressBar.setProgress(data.progress);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.stateIcon.setVisibility(View.VISIBLE);
        holder.statusText.setTextColor(context.getResources().getColor(R.color.gray_999999));
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressText.setText(data.sizeprogress);
        // Statuses 7, 8 and 1 hide the bar; 5 hides bar and progress text and turns the status
        // red; 4 forces the bar to 100. Any other value keeps only the reset defaults, with the
        // status text left as the recycled row had it.
        if (data.status == 7) {
            holder.statusText.setText(R.string.download_status_waiting_net);
            holder.stateIcon.setImageResource(R.drawable.wait_icon);
            holder.progressBar.setVisibility(View.GONE);
        } else if (data.status == 8) {
            holder.statusText.setText(R.string.download_status_waiting_wifi);
            holder.stateIcon.setImageResource(R.drawable.wait_icon);
            holder.progressBar.setVisibility(View.GONE);
        } else if (data.status == 1) {
            holder.statusText.setText(R.string.download_status_waiting);
            holder.stateIcon.setImageResource(R.drawable.wait_icon);
            holder.progressBar.setVisibility(View.GONE);
        } else if (data.status == 2) {
            holder.statusText.setText(R.string.download_status_downloading);
            holder.stateIcon.setImageResource(R.drawable.stop_icon);
            holder.progressBar.setProgress(data.progress);
            notifySelectionChanged();
        } else if (data.status == 5) {
            holder.progressBar.setVisibility(View.GONE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red_AC000E));
            holder.statusText.setText(R.string.download_status_faiure);
            holder.stateIcon.setImageResource(R.drawable.download_fail);
            holder.progressText.setVisibility(View.GONE);
        } else if (data.status == 3) {
            holder.statusText.setText(R.string.download_status_pause);
            holder.stateIcon.setImageResource(R.drawable.start_icon);
        } else if (data.status == 4) {
            holder.statusText.setText(R.string.download_status_completed);
            holder.stateIcon.setImageResource(R.drawable.stop_icon);
            holder.progressBar.setProgress(100);
        }

        // A tap on the progress area pauses or resumes the task at this position.
        holder.progressLayout.setOnClickListener(new DownloadPauseResumeListener(this, position));
        return convertView;
    }

    /**
     * Builds the remote thumbnail address from the stored domain, token id and user id: an image
     * URL at 150 by 150 when the drawable is picture_normal, a video thumbnail URL for
     * video_normal, and null for everything else.
     */
    private String getThumbnailUrl(ANObjectItem item) {
        String path = "drawable://" + item.getDrawable();
        if (item.getDrawable() == R.drawable.picture_normal)
            return item.getImageUrl(PreferenceHelper.getDomain(context),
                    PreferenceHelper.getTokenId(context),
                    PreferenceHelper.getUserId(context), 150, 150, 50);
        else if (item.getDrawable() == R.drawable.video_normal)
            return item.getVideoImageUrl(PreferenceHelper.getDomain(context),
                    PreferenceHelper.getTokenId(context),
                    PreferenceHelper.getUserId(context));
        return null;
    }

    static class DownloadingViewHolder {
        ImageView icon;
        private TextView progressText, title;
        private TextView statusText;
        private CheckBox checkBox;
        private RoundProgressBar progressBar;
        private ImageView stateIcon;
        private RelativeLayout progressLayout;

        public DownloadingViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            icon = (ImageView) view.findViewById(R.id.iv_fileicon);
            title = (TextView) view.findViewById(R.id.tv_filetitle);
            progressText = (TextView) view.findViewById(R.id.tv_download_progress);
            statusText = (TextView) view.findViewById(R.id.tv_download_status);
            progressLayout = (RelativeLayout) view.findViewById(R.id.rl_download_progress);
            progressBar = (RoundProgressBar) view.findViewById(R.id.rp_download_progress);
            stateIcon = (ImageView) view.findViewById(R.id.iv_download_state);
        }

    }

    /**
     * Does nothing unless the task is selected; otherwise it drops the task from the selection,
     * passes objectItem to the downloaded list's selectItem and then calls notifySelectionChanged.
     */
    public void removeTask(DownloadTaskData data, DownLoadedAdapter adapter, ANObjectItem objectItem) {
        if (selectedItems.contains(data)) {
            selectedItems.remove(data);
            adapter.selectItem(objectItem);
            notifySelectionChanged();
        }
    }

    /**
     * Deletes the task through DownloadClient only; this adapter's items and selection are not
     * changed here.
     */
    @Override
    public void removeItem(DownloadTaskData data) {
        api.deleteTask(data);
    }


}
