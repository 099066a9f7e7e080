package com.lanmeto.libcommon.mvp.view.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lanmeto.libcommon.mvp.presenter.Presenter;
import com.lanmeto.libcommon.mvp.view.MvpView;

/**
 * 在MvpFragment中，View对应Fragment是Presenter的作用对象
 * 
 * @param <P>
 *            泛型类型P是这个MvpFragment对应的Presenter
 */
public abstract class MvpFragment<P extends Presenter, V extends MvpView>
		extends Fragment {

	// 任何复杂的逻辑代码放在Presenter中，而Presenter只和Model和View交互，
	// 不关心具体的UI实现
	private P presenter;

	/* Life Cycle */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// create presenter
		presenter = createPresenter();

		// 将Presenter与View关联
		if (presenter != null) {
			// This class does not implement MvpView, so the view passed to the presenter comes
			// from getMvpView() rather than this fragment.
			presenter.attachView(getMvpView());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// presenter no longer needs the associated MvpView, so we
		// disassociate it here
		if (presenter != null) {
			// Detach and then clear the reference, so a presenter is never left attached to a
			// destroyed fragment.
			presenter.detachView();
			presenter = null;
		}
	}

	/* methods that the subclass should impl */

	/**
	 * create a Presenter
	 * 
	 * @return return the <code>Presenter</code>
	 */
	public abstract P createPresenter();

	/**
	 * Presenter's operation is acting on the MvpView.
	 * 
	 * @return return the <code>MvpView</code>
	 */
	public abstract V getMvpView();
}
