/*
 * Ties each activity to a presenter: onCreate asks the subclass for one and attaches this
 * activity, and onDestroy detaches it, so a presenter only sees the view between those two
 * callbacks.
 */
package com.lanmeto.libcommon.mvp.view.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.lanmeto.libcommon.mvp.presenter.Presenter;
import com.lanmeto.libcommon.mvp.view.MvpView;

/**
 * 
 * @param <P>
 *            泛型类型P是这个MvpActivity对应的Presenter
 *
 */
public abstract class MvpActivity<P extends Presenter, V extends MvpView> extends
		FragmentActivity implements MvpView {

	// 将MVP三层结构统一起来
	private P presenter;

	/* Life Cycle */

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The presenter is built after super.onCreate, so the activity is set up first; a null
		// return is allowed and skips attach and detach.
		presenter = createPresenter();

		if (presenter != null) {
			presenter.attachView(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (presenter != null) {
			presenter.detachView();
			presenter = null;
		}
	}

	/**
	 * 抽象函数实现时，返回具体的包含业务逻辑的Presenter给当前View
	 * 
	 * @return 对应当前View层，实现具体业务逻辑的Presenter
	 */
	public abstract P createPresenter();
}
