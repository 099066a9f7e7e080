/*
 * Every path ends in start, which picks the screen from the item's drawable id and sends the item
 * in a Bundle; office and pdf files are the one case that uses its own Intent. openFile(Context,
 * ANObjectItem, ...) first looks for a local copy of types other than picture, audio and video,
 * and hands it to another app through the FileProvider. start writes two static fields:
 * FileOpenUtil.context and pictureList, which the picture screen reads after it starts.
 */
package com.lanmeto.anyshare.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.lanmeto.anyshare.file.presenter.CloudFileOperatePresenter;
import com.lanmeto.anyshare.preview.ui.AudioPlayActivity;
import com.lanmeto.anyshare.preview.ui.FilePreviewOSSActivity;
import com.lanmeto.anyshare.preview.ui.OtherFileDownOpenActivity;
import com.lanmeto.anyshare.preview.ui.PicturePreviewActivity;
import com.lanmeto.anyshare.preview.ui.TextPreviewActivity;
import com.lanmeto.anyshare.preview.ui.VideoPlayActivity;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.eshare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Chooses the screen for a file by its type: pictures, audio, video and text have their own
 * screens, office and pdf files the online preview; any other file is downloaded and handed to
 * another app. Local files are handed to another app with the MIME type of their extension.
 */
public class FileActionUtils {
    /** Authority of the FileProvider declared in the manifest. */
    static final String AUTHORITY = "com.lanmeto.anyshare.fileprovider";

    /** The pictures PicturePreviewActivity pages through, in list order. */
    public static ArrayList<ANObjectItem> pictureList = new ArrayList<ANObjectItem>();

    public static void open(Context context, ANObjectItem item, List<ANObjectItem> items, CloudFileOperatePresenter presenter) {
        start(context, item, items, presenter, null);
    }

    /**
     * Opens an item of the transfer lists: its local copy (the uploaded original or the download)
     * goes to another app unless the app plays or shows that type itself.
     */
    public static void openFile(Context context, ANObjectItem item, List<ANObjectItem> items, CloudFileOperatePresenter presenter) {
        // Pictures, audio and video skip the local-copy check and always reach start.
        int type = item.getDrawable();
        if (type != R.drawable.picture_normal && type != R.drawable.music_normal && type != R.drawable.video_normal) {
            // The uploaded original is preferred; the download cache is tried only when the
            // original path is empty or its file is gone, e.g. an upload whose source was deleted
            // but which was downloaded later opens the cached copy.
            File file = TextUtils.isEmpty(item.originalPath) ? null : new File(item.originalPath);
            ANObjectItem downloaded = DownloadClient.getInstance().getDownloadedItem(item);
            if ((file == null || !file.exists()) && downloaded != null) {
                file = new CacheUtil(context).getDownloadedFile(downloaded);
            }
            if (file != null && file.exists()) {
                openFile(context, file);
                return;
            }
        }
        // from is "upload" only for items that carry an originalPath, and null otherwise.
        start(context, item, items, presenter, TextUtils.isEmpty(item.originalPath) ? null : "upload");
    }

    public static void openFile(Context context, File file) {
        String extension = SdcardFileUtil.getExtension(file.getName());
        String mimeType = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, file), mimeType == null ? "*/*" : mimeType);
        // The read grant lets the receiving app open the content uri; NEW_TASK is needed when
        // context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.open_file_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    private static void start(Context context, ANObjectItem item, List<ANObjectItem> items, CloudFileOperatePresenter presenter, String from) {
        // Set on every open, before the type is known, so it always holds the latest caller.
        FileOpenUtil.context = context;
        int type = item.getDrawable();
        Class<?> screen;
        if (type == R.drawable.picture_normal) {
            // The list is rebuilt on each picture open from only the picture items, in their
            // order. For items [a.jpg, b.doc, c.png], tapping c.png gives [a.jpg, c.png], and
            // tapping x.jpg, which is not in items, gives [a.jpg, c.png, x.jpg]. An item with a
            // null docid never counts as listed, so it is appended.
            pictureList = new ArrayList<ANObjectItem>();
            boolean listed = false;
            if (items != null) {
                for (ANObjectItem o : items) {
                    if (o.getDrawable() == R.drawable.picture_normal) {
                        pictureList.add(o);
                        listed |= item.docid != null && item.docid.equals(o.docid);
                    }
                }
            }
            if (!listed) {
                pictureList.add(item);
            }
            screen = PicturePreviewActivity.class;
        } else if (type == R.drawable.music_normal) {
            screen = AudioPlayActivity.class;
        } else if (type == R.drawable.video_normal) {
            screen = VideoPlayActivity.class;
        } else if (type == R.drawable.txt_normal || type == R.drawable.html_normal) {
            screen = TextPreviewActivity.class;
            // Text, office and pdf opens are recorded in the history; pictures, audio, video and
            // other files are not.
            new CommonHistoryDBHelper(context).saveItem(item);
        } else if (type == R.drawable.word_normal || type == R.drawable.excel_normal
                || type == R.drawable.ppt_normal || type == R.drawable.pdf_normal) {
            new CommonHistoryDBHelper(context).saveItem(item);
            Intent intent = new Intent(context, FilePreviewOSSActivity.class);
            intent.putExtra("item", item);
            context.startActivity(intent);
            // The online preview reads the item from the "item" extra, so it returns before the
            // Bundle below is built.
            return;
        } else {
            // The download starts only if it has not been downloaded, through the given presenter
            // or a new one; the download screen opens either way.
            if (!DownloadClient.getInstance().isDownloaded(item)) {
                (presenter != null ? presenter : new CloudFileOperatePresenter(context)).downloadItem(true, item);
            }
            screen = OtherFileDownOpenActivity.class;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", item);
        bundle.putString("from", from);
        // originalPath is added only when it is set, so the receiving screen gets it only for
        // uploaded items.
        if (!TextUtils.isEmpty(item.originalPath)) {
            bundle.putString("originalPath", item.originalPath);
        }
        Intent intent = new Intent(context, screen);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
