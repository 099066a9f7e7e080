package com.lanmeto.anyshare.search.ui;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.search.SearchResult;

import java.util.List;

/**
 * Callbacks the search presenter uses to drive the screen: results, paging, loading state,
 * keyboard and empty or message views.
 */
public interface SearchView {
    /**
     * 打开文档
     * @param result
     */
    void showDocItem(ANObjectItem result,SearchResult.SearchDocInfo searchDocInfo);
    /**
     * 显示为获取到数据时的提示
     * @param message 提示信息
     */
    void showMessage(String message);

    /**
     * 显示搜索到的结果列表
     * @param ret 结果列表
     * @param isNew true：表示ret是新搜索到的数据，false：表示ret是加载更多的数据
     */
    void showResults(List<SearchResult.SearchDocInfo> ret, boolean isNew);


    /**
     * 显示搜索框和刷新时的旋转图标
     * @param enable 是否使能
     */
    void showLoading(boolean enable);

    /**
     * 设置是否加载更多项可用
     * @param enable
     */
    void setLoadMoreEnabled(boolean enable);

    /**
     * 隐藏软键盘
     */
    void hideKeyboard();

    /**
     * 显示空列表数据
     */
    void showEmptyView();

    /**
     * 隐藏loading
     */
    void hideLoading();

}
