/*
 * Captures the generic type LinkedList<ANObjectItem> as a TypeToken subclass so that
 * DocInfoHandler can have Gson deserialize a list of that element type.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

class DocInfoListType extends TypeToken<LinkedList<ANObjectItem>> {
    final DocInfoHandler owner;

    DocInfoListType(DocInfoHandler docInfoHandler) {
        this.owner = docInfoHandler;
    }
}
