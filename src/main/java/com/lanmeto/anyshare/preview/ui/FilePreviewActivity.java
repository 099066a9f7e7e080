/*
 * Tracks one file's download and offers to open it once it is complete. initViews reads the file
 * from the intent extra "file". Download events from the event bus are filtered to that file and
 * become a progress message (9999) or a done message (10000) for FilePreviewHandler, or else an
 * error toast. The open button acts only when DownloadClient reports the item as downloaded. The
 * bus registration made in createContentView is dropped in onDestroy.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.ErrorToast;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.transport.db.DownloadTaskDBHelper;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.FileActionUtils;
import com.lanmeto.eshare.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Shows the download of a file that the app has no screen for (the caller has queued it), with
 * its progress; once it is done the file opens in another app from the "open" button.
 */
public class FilePreviewActivity extends BaseActivity implements View.OnClickListener {
    ANObjectItem item;
    DownloadClient taskManager = DownloadClient.getInstance();
    DownloadTaskDBHelper downloadDBHelper;
    private CacheUtil cacheUtil;
    private ProgressBar progressBar;
    private TextView progressText;
    private View openButton;
    /**
     * Gets 9999 with the percent in arg1 and the size text in obj, and 10000 once the file is
     * downloaded; it is also handed to netReceiver in initViews.
     */
    private final Handler handler = new FilePreviewHandler(this);

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_file_preview, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        progressText = (TextView) view.findViewById(R.id.tv_download_progress);
        openButton = view.findViewById(R.id.tv_open_file);
        openButton.setOnClickListener(this);
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void initViews() {
        downloadDBHelper = new DownloadTaskDBHelper(context);
        cacheUtil = new CacheUtil(context);
        Intent intent = getIntent();
        item = (ANObjectItem) intent.getSerializableExtra("file");
        // Without the extra the screen closes at once. The event handler checks item for null
        // because the bus is already registered by this point.
        if (item == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(item.docname);
        netReceiver.register(handler);
        // The open button stays hidden until the download is known to be done.
        updateViewState(0);
        // A file downloaded earlier goes straight to the done message; otherwise the bar starts at
        // 0 of the file's size.
        if (taskManager.getDownloadedItem(item) != null) {
            handler.sendEmptyMessage(10000);
        } else {
            setProgress(0, item.size);
        }
    }

    /** Progress of this item's download, read from the bytes already in its cache file. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaskEvents.DownloadEvent event) {
        // Events naming another docid are dropped. Events with no task, or a task with no item,
        // still pass and are treated as this file's.
        if (item == null || event.task != null && event.task.objectItem != null && !item.docid.equals(event.task.objectItem.docid)) {
            return;
        }
        if (event.code == 1002) {
            handler.sendEmptyMessage(10000);
        } else if (event.code == 1005 && event.task != null) {
            ErrorToast.showError(context, event.task.errorCode, item.docname);
        } else {
            // Progress is measured from the cache file's length on disk, not taken from the event.
            // For example, 512 KB cached of a 2048 KB file gives 25 percent, with both sizes
            // formatted by SdcardFileUtil for the text.
            long done = new File(cacheUtil.getCachePath(item)).length();
            Message message = handler.obtainMessage(9999, percent(done, item.size), 0, progressText(done, item.size));
            handler.sendMessage(message);
        }
    }

    void setProgress(long done, long size) {
        showProgress(percent(done, size), progressText(done, size));
    }

    void showProgress(int percent, String text) {
        progressBar.setProgress(percent);
        progressText.setText(text);
    }

    /** 0 while downloading, 1 once the file can be opened. */
    void updateViewState(int state) {
        openButton.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    private static int percent(long done, long size) {
        // A size of 0 or less counts as complete (100), which also avoids dividing by zero; a
        // cache file larger than size is capped at 100.
        return size <= 0 ? 100 : (int) Math.min(100, done * 100 / size);
    }

    private static String progressText(long done, long size) {
        return SdcardFileUtil.formatSize(done) + " / " + SdcardFileUtil.formatSize(size);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_open_file) {
            ANObjectItem downloaded = taskManager.getDownloadedItem(item);
            // Does nothing while the download is unfinished. Once it is finished, the file is
            // saved to the common history before it opens in another app.
            if (downloaded != null) {
                new CommonHistoryDBHelper(context).saveItem(item);
                FileActionUtils.openFile(context, cacheUtil.getDownloadedFile(downloaded));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideToPrevious();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
