/*
 * Gson type token for the generic type LinkedList of ANObjectItem, so a JSON array can be parsed
 * straight into that list type.
 */
package com.lanmeto.anyshare.file.presenter;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

class AnObjectItemListToken extends TypeToken<LinkedList<ANObjectItem>> {
    final CloudFileOperatePresenter presenter;

    AnObjectItemListToken(CloudFileOperatePresenter presenter) {
        this.presenter = presenter;
    }
}
