/*
 * Applies one page of search results, or a search error, to the SearchPresenter's view and shared
 * result list. The loadMore flag, fixed per request, decides whether a page replaces
 * presenter.searchResults or is appended to it, and which error toast and recovery the view gets.
 * The next cursor from each reply is stored in presenter.offset, so the following load-more
 * request continues from there.
 */
package com.lanmeto.anyshare.search.presenter;

import android.widget.Toast;

import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.error.ConcreteInfo;
import com.example.asacpubliclibrary.bean.search.SearchResult;
import com.example.asacpubliclibrary.client.SearchClient;

import java.util.ArrayList;
import java.util.List;

class SearchLoadCallback implements SearchClient.SearchCallback {
    final SearchPresenter presenter;
    final boolean loadMore;

    SearchLoadCallback(SearchPresenter parent, boolean loadMore) {
        this.presenter = parent;
        this.loadMore = loadMore;
    }

    @Override
    public void onError(ConcreteInfo info) {
        String error = ResourceUtil.getString2(R.string.network_connect_failure, presenter.context);
        // The error message is compared with the localized network-failure text, so changing that
        // string resource changes which toast is chosen.
        if (error.equals(info.message)) {
            ToastUtil.show(presenter.context, R.string.network_connect_failure, Toast.LENGTH_SHORT);
        } else if (loadMore) {
            ToastUtil.show(presenter.context, R.string.search_loadmore_fail, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.show(presenter.context, R.string.search_no_result, Toast.LENGTH_SHORT);
        }
        // A failed load-more re-enables the load-more control. A failed first search gets
        // showLoading(true), the same call made when a search finds nothing.
        if (loadMore) {
            presenter.view.setLoadMoreEnabled(true);
        } else {
            presenter.view.showLoading(true);
        }
    }

    @Override
    public void onResult(SearchResult subResult) {
        presenter.view.showLoading(false);
        // nextCursor must parse as an integer; otherwise Integer.valueOf throws
        // NumberFormatException before any result is shown.
        presenter.offset = Integer.valueOf(subResult.nextCursor);
        List<SearchResult.SearchDocInfo> results = subResult.docs;

        if (presenter.searchResults == null) presenter.searchResults = new ArrayList<>();
        if (!loadMore) {
            presenter.searchResults.clear();
            // A first search with no hits gets the same view state as an empty scope.
            if (results.isEmpty()) presenter.view.showLoading(true);
        }

        if (!results.isEmpty()) {
            // a full page means more results may follow
            boolean nextPage = results.size() == 20;
            for (SearchResult.SearchDocInfo result : results) {
                presenter.searchResults.add(result);
            }
            presenter.view.showResults(presenter.searchResults, nextPage);
        }
    }
}
