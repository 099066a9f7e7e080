package com.lanmeto.anyshare.util;

import android.content.Context;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.File;

/**
 * The signed-in account's file cache: the local copies of downloaded files, under
 * files/&lt;object id&gt;/&lt;name&gt;, and played (transcoded) media, under play/&lt;docid&gt;/&lt;name&gt;,
 * both in the account's folder of the app's cache (the folder whose size Settings shows). The
 * databases (db/) are not part of it.
 */
public class CacheUtil {
    private final SdcardFileUtil fileUtil;
    private final String root;

    public CacheUtil(Context context) {
        fileUtil = new SdcardFileUtil(context);
        root = fileUtil.getCachePath() + PreferenceHelper.getString("account", "defualt", context) + "/";
    }

    /**
     * The last part of a docid ("gns://a/b" gives "b"), which names the object.
     */
    private static String key(String docid) {
        String id = docid == null ? "" : docid;
        return id.substring(id.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    /**
     * Where the local copy of the item is written and read.
     */
    public String getCachePath(ANObjectItem item) {
        return root + "files/" + key(item.docid) + "/" + item.docname;
    }

    public String getDownloadPath(ANObjectItem item) {
        return getCachePath(item);
    }

    public String getLocalPath(ANObjectItem item) {
        return getCachePath(item);
    }

    public File getCacheFile(ANObjectItem item) {
        return new File(getCachePath(item));
    }

    public File getDownloadedFile(ANObjectItem item) {
        return getCacheFile(item);
    }

    public File getOriginalFile(ANObjectItem item) {
        return getCacheFile(item);
    }

    /**
     * The file a played (transcoded) stream of the item is saved to; its folder is made.
     */
    public File getCacheFile(ANObjectItem item, String docid) {
        File dir = new File(root + "play/" + key(docid));
        dir.mkdirs();
        return new File(dir, item.docname);
    }

    public String getDocType(ANObjectItem item) {
        return item.doctype;
    }

    public boolean containsItem(ANObjectItem item) {
        return getCacheFile(item).exists();
    }

    public boolean isCached(ANObjectItem item) {
        return containsItem(item);
    }

    public void removeItem(ANObjectItem item) {
        fileUtil.deleteRecursively(getCacheFile(item).getParentFile());
    }

    public void removeCache(ANObjectItem item) {
        removeItem(item);
    }

    /**
     * After a rename on the server: the local copy, stored under item.docname, takes newName.
     */
    public void updateRecord(ANObjectItem item, String newName) {
        File file = getCacheFile(item);
        if (file.exists() && newName != null && !newName.equals(item.docname)) {
            file.renameTo(new File(file.getParentFile(), newName));
        }
    }

    /**
     * Deletes the account's cache folder.
     */
    public void clearCache() {
        fileUtil.deleteRecursively(new File(root));
    }

    /**
     * Deletes every cache folder of every account; the databases stay.
     */
    public void clear() {
        File[] dirs = new File(fileUtil.getCachePath()).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory() && !"db".equals(dir.getName())) {
                    fileUtil.deleteRecursively(dir);
                }
            }
        }
    }
}
