package com.lanmeto.anyshare.util;

import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Sorts a file list the way the lists show it: folders first, then by name (A to Z, Chinese by
 * pinyin) when the key is "name", or newest first when it is "time".
 */
public class ListSorter {

    public static ArrayList<ANObjectItem> sort(ArrayList<ANObjectItem> items, final String sortKey) {
        ArrayList<ANObjectItem> sorted = items == null ? new ArrayList<ANObjectItem>() : new ArrayList<ANObjectItem>(items);
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(sorted, new Comparator<ANObjectItem>() {
            @Override
            public int compare(ANObjectItem a, ANObjectItem b) {
                boolean da = a.mIsDirectory || a.size == -1, db = b.mIsDirectory || b.size == -1;
                if (da != db) {
                    return da ? -1 : 1;
                }
                if ("time".equals(sortKey)) {
                    long ta = a.mModified == null ? 0 : a.mModified;
                    long tb = b.mModified == null ? 0 : b.mModified;
                    if (ta != tb) {
                        return ta > tb ? -1 : 1;
                    }
                }
                return collator.compare(a.docname == null ? "" : a.docname, b.docname == null ? "" : b.docname);
            }
        });
        return sorted;
    }
}
