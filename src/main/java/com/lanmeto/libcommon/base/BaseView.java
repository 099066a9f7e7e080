/*
 * Builds a subclass's view inside the constructor, after storing the activity (also used as
 * context) and the optional owning fragment; createView therefore runs before any subclass field
 * initializers.
 */
package com.lanmeto.libcommon.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class BaseView {
	public Activity activity;
	public Context context;
	public View view;
	public BaseFragment fragment;
	
	public BaseView(Activity activity) {
		this.activity = activity;
		this.context = this.activity;
		view = createView();
	}
	
	public BaseView(Activity activity, BaseFragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
		this.context = this.activity;
		view = createView();
	}
	
	public abstract View createView();
	public void release() {};
	
}
