/*
 * Parses a search response into a next cursor and a list of documents, each paired with its
 * highlighting snippets. The outer structure is strict: the constructor throws JSONException
 * unless response holds next and a docs array of objects, and a top-level highlighting object
 * exists. Per-document fields and highlight arrays are lenient, falling back to empty strings, -1
 * or empty lists. Highlights are attached in a second pass, matched by each document's docid, and
 * both nested types are inner classes created through a SearchResult instance.
 */
package com.example.asacpubliclibrary.bean.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult {

    public String nextCursor;
    public List<SearchDocInfo> docs;

    /**
     * Leaves nextCursor null but docs an empty list, so callers can add to it at once.
     */
    public SearchResult() {
        docs = new ArrayList<SearchDocInfo>();
    }

    public SearchResult(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONObject response = jsonObject.getJSONObject("response");
        nextCursor = response.getString("next");
        JSONArray docss = response.getJSONArray("docs");
        int count = docss.length();
        docs = new ArrayList<SearchDocInfo>();

        // docs keeps the array order; an element that is not an object throws.
        for (int i = 0; i < count; i++) {
            JSONObject object = docss.getJSONObject(i);
            SearchDocInfo docInfo = new SearchDocInfo(object);
            docs.add(docInfo);
        }

        JSONObject highlighting = jsonObject.getJSONObject("highlighting");

        // Runs after every doc is built; a doc with no highlighting entry gets an empty
        // HighlightingInfo, so mHighlightingInfo is set on each doc, and docs sharing a docid
        // receive the same snippets.
        for (SearchDocInfo docInfo : docs) {
            JSONObject hight = highlighting.optJSONObject(docInfo.mDocid);
            docInfo.mHighlightingInfo = new HighlightingInfo(hight != null ? hight : new JSONObject());
        }
    }

    /**
     * Example: {"content":["a","b"]} gives empty baseNames and contents [a, b]; a missing or
     * non-array key just leaves its list empty.
     */
    public class HighlightingInfo {
        public List<String> baseNames;
        public List<String> contents;

        public HighlightingInfo(JSONObject jsonObject) {
            baseNames = new ArrayList<String>();
            contents = new ArrayList<String>();
            try {
                JSONArray names = jsonObject.getJSONArray("basename");
                for (int i = 0; i < names.length(); i++) {
                    baseNames.add(names.getString(i));
                }
            } catch (JSONException e) {
            }

            try {
                JSONArray cont = jsonObject.getJSONArray("content");
                for (int i = 0; i < cont.length(); i++) {
                    contents.add(cont.getString(i));
                }
            } catch (JSONException e) {
            }
        }
    }

    public class SearchDocInfo implements Serializable{
        public String mBaseName;
        public long mModified;
        public long mSize;
        public String mParentPath;
        public String mDocid;
        public String mEditor;

        public String mExtention;
        public int mAccess;
        public String mSharer;
        public HighlightingInfo mHighlightingInfo;


        public SearchDocInfo() {
        }

        /**
         * Missing keys default to "" for text and -1 for numbers, so -1 marks an absent size, time
         * or access value apart from a real 0.
         */
        public SearchDocInfo(JSONObject jsonObject) {
            try {
                mBaseName = jsonObject.getString("basename");
            } catch (JSONException e) {
                mBaseName = "";
            }

            try {
                mModified = jsonObject.getLong("modified");
            } catch (JSONException e) {
                mModified = -1;
            }

            try {
                mSize = jsonObject.getLong("size");
            } catch (JSONException e) {
                mSize = -1;
            }

            try {
                mParentPath = jsonObject.getString("parentpath");
            } catch (JSONException e) {
                mParentPath = "";
            }

            try {
                mDocid = jsonObject.getString("docid");
            } catch (JSONException e) {
                mDocid = "";
            }

            try {
                mEditor = jsonObject.getString("editor");
            } catch (JSONException e) {
                mEditor = "";
            }

            try {
                mExtention = jsonObject.getString("ext");
            } catch (JSONException e) {
                mExtention = "";
            }

            try {
                mAccess = jsonObject.getInt("access");
            } catch (JSONException e) {
                mAccess = -1;
            }

            try {
                mSharer = jsonObject.getString("sharer");
            } catch (JSONException e) {
                mSharer = "";
            }
        }
    }
}
