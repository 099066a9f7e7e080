/*
 * Base activity that, in onCreate, removes the title bar, fetches the shared ImageLoader and
 * creates a RemoteReceiver for this activity, then unregisters that receiver in onDestroy.
 * Subclasses must implement onRemoteAction and call super.onCreate before setting their content
 * view.
 */
package com.lanmeto.libcommon.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.util.RemoteReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragmentActivity extends FragmentActivity { 
	
	public Context context;
	protected ImageLoader imageLoader;
	private RemoteReceiver remoteReceiver;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// requestWindowFeature must come before any content view is set, so subclasses need to
		// call super.onCreate before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		context = this;
		
		imageLoader = ImageLoader.getInstance();
		
		remoteReceiver = new RemoteReceiver(context, this);
		
	}
	
	/**
	 * 切换到下一页面时的过渡动画，进入动画和退出动画结合使用
	 */
	public void slideToNext() {
		// Call immediately after startActivity or finish so the transition applies to that switch.
		overridePendingTransition(R.anim.slide_next_in, R.anim.slide_next_out);
	}
	
	public void slideToPrevious() {
		overridePendingTransition(R.anim.slide_previous_in, R.anim.slide_previous_out);
	}
	
	public abstract void onRemoteAction(int action);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on onCreate having run, since remoteReceiver is only created there.
		remoteReceiver.unregister();
	}

}
