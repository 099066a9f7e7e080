package com.lanmeto.anyshare.util;

import android.content.Context;

import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.io.File;
import java.util.List;

/**
 * Opens a file from the cloud list or the search results. context is the screen of the last open,
 * which OtherFileDownOpenActivity uses to hand the finished file to another app after it closed.
 */
public class FileOpenUtil {
    public static Context context;

    public static void open(Context context, ANObjectItem item, List<ANObjectItem> items) {
        FileActionUtils.open(context, item, items, null);
    }

    public static void open(Context context, File file) {
        FileActionUtils.openFile(context, file);
    }
}
