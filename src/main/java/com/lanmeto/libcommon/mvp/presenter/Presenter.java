package com.lanmeto.libcommon.mvp.presenter;

import com.lanmeto.libcommon.mvp.view.MvpView;

/**
 * 所有Presenter的通用接口
 * 
 */
public interface Presenter<V extends MvpView> {

	/**
	 * 与MVP的View层关联
	 * 
	 * @param mvpView
	 */
	public void attachView(V mvpView);

	/**
	 * 与MVP的View层解除关联
	 */
	public void detachView();
}
