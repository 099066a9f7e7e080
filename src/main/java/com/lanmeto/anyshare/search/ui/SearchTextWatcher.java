/*
 * Starts a new search on every edit of the query. When the text becomes empty, it cancels the
 * running search and calls showLoading(true) instead.
 */
package com.lanmeto.anyshare.search.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s.toString()))
        {
                    // The raw, untrimmed text is searched here. The third argument is false, while
                    // LoadMoreListener passes true for the same call.
                    this.activity.presenter.search(this.activity.searchScope == 0 ? this.activity.currentDocId : null, s.toString(), false);
               return;
         }
        // The return above means this branch runs only for empty text.
        this.activity.presenter.cancelSearch();
        this.activity.showLoading(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
    }
}
