/*
 * Base fragment that caches its root view and defers data loading until the view exists and the
 * fragment is visible to the user. Both onCreateView and setUserVisibleHint call lazyLoad, which
 * runs loadData only when viewCreated and visibleToUser are true and dataLoaded is false.
 * Subclasses supply createView and may override loadData, initData (run from onActivityCreated)
 * and onUserInvisible.
 */
package com.lanmeto.libcommon.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment {
	public FragmentActivity activity;
	public Context context;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private View rootView; //缓存Fragment的View
	private boolean dataLoaded;	//数据是否请求完成
	private boolean viewCreated;	//视图创建完毕
	private boolean visibleToUser;	//视图对用户可见
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
		this.context = this.activity;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view when the fragment's view is rebuilt, first detaching it from its
        // old parent, because a view that still has a parent cannot be added to a new one.
        if (rootView != null) {
           ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
        	rootView = createView();
        }
        
        // Set before lazyLoad so a fragment that is already visible loads now; if it became
        // visible before its view existed, the lazyLoad from setUserVisibleHint did nothing and
        // this call catches up.
        viewCreated = true;
		lazyLoad();
        
        return rootView;
	}
	
	/**
	 * 创建View
	 * @return
	 */
	protected abstract View createView();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	protected void initData() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			this.visibleToUser = true;
			lazyLoad();
		} else {
			this.visibleToUser = false;
			onUserInvisible();
		}
	}
	
	/**
	 * 懒加载操作
	 */
	protected void lazyLoad() {
		if (viewCreated && visibleToUser && !dataLoaded) {
			loadData();
		}
	}
	/**
	 * 加载数据
	 */
	protected void loadData() {

	}
	
	/**
	 * 界面不可见情况下，执行的操作
	 */
	protected void onUserInvisible() {
	}
}
