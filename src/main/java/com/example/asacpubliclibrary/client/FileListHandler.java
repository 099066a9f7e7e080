/*
 * Builds a folder listing for an ApiService.FolderListCallback from a 200 reply that holds dirs
 * and files arrays. Each element becomes a FileInfo, directories first and then files, and the
 * combined list goes to onFileListLoaded. A reply that will not parse gets a fixed error message,
 * and a failed request is turned into a ConcreteInfo by ErrorHandler; both go to onFileListError.
 */
package com.example.asacpubliclibrary.client;

import com.example.asacpubliclibrary.bean.FileInfo;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.error.ErrorHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FileListHandler extends TextHttpResponseHandler {
    final ApiService owner;
    final ApiService.FolderListCallback callback;

    FileListHandler(ApiService apiService, ApiService.FolderListCallback fileListCallback) {
        this.owner = apiService;
        this.callback = fileListCallback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        int fileIndex = 0;
        // Only status 200 is handled; other success codes produce no callback.
        if (statusCode == 200)
            try {
                ArrayList<FileInfo> list = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(responseString);
                // Both arrays must be present; if either is missing, getJSONArray throws and no
                // partial list is delivered.
                JSONArray dirs = jsonObject.getJSONArray("dirs");
                JSONArray files = jsonObject.getJSONArray("files");
                int dirCount = dirs.length();
                // Example: 2 dirs and 3 files give a list of 5, with the dirs at positions 0 and 1
                // and the files at 2 to 4.
                for (int i = 0; i < dirCount; i++) {
                    list.add(new FileInfo(dirs.getJSONObject(i)));
                }
                int fileCount = files.length();
                for (; fileIndex < fileCount; fileIndex++) {
                    list.add(new FileInfo(files.getJSONObject(fileIndex)));
                }
                if (this.callback != null)
                    this.callback.onFileListLoaded(list);
            } catch (JSONException e) {
                if (this.callback != null) {
                    ConcreteInfo errorInfo = new ConcreteInfo();
                    // An element that FileInfo cannot read also lands here, because the whole list
                    // is dropped on the first JSONException.
                    errorInfo.message = "get Filelist failure";

                    this.callback.onFileListError(errorInfo);
                }
            }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (this.callback != null) {
            ConcreteInfo errorInfo = ErrorHandler.getInstance().parseError(responseString, throwable, this.owner.context);
            this.callback.onFileListError(errorInfo);
        }
    }
}
