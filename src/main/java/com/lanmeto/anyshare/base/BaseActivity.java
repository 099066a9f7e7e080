/*
 * Abstract base for the app's screens. onCreate builds the view through the subclass's
 * createContentView, registers the activity with the application, tints the status bar, creates
 * the network helper, calls initViews and listens for connectivity changes; onDestroy releases the
 * receivers and dialog. onStop and onResume set gesture-lock flags and open GestureVerifyActivity
 * when easy lock is on. Server error codes given to onRemoteAction are routed to the handler. Two
 * routines log the user out and restart from AppStartActivity.
 */
package com.lanmeto.anyshare.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.customview.LoadingProcessDialog;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.global.ConnectionChangeReceiver;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.recently.db.CommonHistoryDBHelper;
import com.lanmeto.anyshare.setting.ui.gesturelock.GestureVerifyActivity;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.BaseNetReceiver;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.DeviceUtil;
import com.lanmeto.anyshare.util.LaunchCheckUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragmentActivity;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends BaseFragmentActivity {
    Handler handler = new LoginStatusHandler(this);
    public PopupWindow myPopupShow;
    public boolean useStatusBarTint = true;

    /**
     * gestureLockRequired false means the lock screen is due on the next onResume;
     * gestureLockChecked false means it is due at once in onStop.
     */
    public boolean gestureLockRequired=true;
    public boolean gestureLockChecked = true;
    /**
     * When true, the lock screen is started without the SINGLE_TOP flag.
     */
    public boolean gestureUnlockFallback = false;

    /**
     * Filled by onActivityResult, which runs before onResume, then read and cleared in onResume.
     */
    public int resultCode;
    public int requestCode;

    private LoadingProcessDialog loadingDialog;

    public AnyShareApplication app;

    ConnectionChangeReceiver connectionReceiver;
    public BaseNetReceiver netReceiver;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        LaunchCheckUtil.check(BaseActivity.this, AppStartActivity.class);

        // A launcher MAIN intent reaching an activity that is not the task root means the task
        // already exists, so this instance just finishes. The early return skips all setup below,
        // which leaves fields such as connectionReceiver null.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // contentView must exist before the status bar tint below, which reuses its background.
        contentView=createContentView ();
        setContentView(contentView);
        loadingDialog = new LoadingProcessDialog(context);
        app = AnyShareApplication.getInstance();
        app.addActivity(this);
        // Translucent status and tinting need API 19, and the start screen is left untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (useStatusBarTint && !(this instanceof AppStartActivity)) {
                setTranslucentStatus(true);
                SystemBarTintManager tintManager = new SystemBarTintManager( this );
                tintManager.setStatusBarTintEnabled( true );
                Drawable drawable = contentView.getBackground();
                if (drawable == null) {
                    tintManager.setStatusBarTintResource( R.color.title_color );
                } else {
                    tintManager.setStatusBarTintDrawable(drawable);
                }
            }
        }
        // Created before initViews so subclasses can use it there.
        netReceiver = new BaseNetReceiver( context );

        initViews();

        // 监听网络状态变化
        IntentFilter intentFilter = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION );
        intentFilter.addAction( "com.lanmeto.anyshare.CONNECTIVITY_ACTION" );
        connectionReceiver = new ConnectionChangeReceiver( context );
        // On TIRAMISU and later the receiver takes an export flag. When it is not exported, it
        // still gets the system connectivity broadcast, while the custom action is accepted only
        // from this app.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            registerReceiver( connectionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            registerReceiver( connectionReceiver, intentFilter );
        }
    }

    public abstract View createContentView();
    public View contentView;

    public abstract void initViews();

    /**
     * 启动手势密码锁
     */
    public void startGestureVerify() {
        Intent startGestureVerifyIntent=new Intent( context,GestureVerifyActivity.class );
        startActivity(startGestureVerifyIntent);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Trace: leaving for another app with the screen on sets required to false, so onResume shows
     * the lock on return. Moving within the app sets required to true and shows nothing. With the
     * screen off, checked becomes false and the lock is launched here at once, provided easy lock
     * is on.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //更新启动手势锁
        //onStop,界面不可见
        // 此时可能是跳转到别的页面（不受手势密码保护的页面或受手势密码保护的页面），或是回到了app的主界面，或是回到了launcher的界面
            if ( isAppInBackground() ) {
                gestureLockRequired = false;
                gestureLockChecked = true;
            }
            else {
                //在app中
                gestureLockRequired = true;
                gestureLockChecked = true;
            }
            // 屏幕已关闭
            if(!isScreenOn2()){
                gestureLockRequired = true;
                gestureLockChecked = false;
            }
        // 需要验证手势锁
        if(!gestureLockChecked){
            //启动手势验证
            if(PreferenceHelper.isEasyLock(context)){
                gestureLockChecked = true;
                if(gestureUnlockFallback){
                    startGestureVerify();
                }
                else{
                    Intent intent = new Intent( context, GestureVerifyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        }
    }

    public boolean isScreenOn2(){
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean screenState=pm.isScreenOn();// 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
        return screenState;
    }


    // 弹窗
    public void showPopup(final View parentView, String msg, int type) {
        // Any popup already showing is dismissed first, so at most one is held in myPopupShow.
        dismissPopup();

        final View popupView = View.inflate(this, R.layout.popupwindow_progress, null);
        final TextView text = (TextView) popupView.findViewById(R.id.popuptext);
        myPopupShow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        myPopupShow.setTouchable(true);
        // Focusable ends up false even though the constructor passed true, because this call comes
        // later.
        myPopupShow.setFocusable(false);
        myPopupShow.setTouchable(true);
        // Type 1 shows msg, type 0 hides the text view, and any other type keeps the layout's
        // default visibility.
        if (type == 1) {
            text.setText(msg);
            text.setVisibility(View.VISIBLE);
        }
        else if(type == 0){
            text.setVisibility(View.GONE);
        }
        // Showing the popup is left to PopupShowTask, posted on the parent view's message queue,
        // rather than done here.
        parentView.post(new PopupShowTask(this, parentView));
    }

    public void dismissPopup() {
        if (myPopupShow != null) {
            myPopupShow.dismiss();
            myPopupShow = null;
        }
    }

    /**
     * Finds this package's process in the running list. Any importance other than foreground
     * counts as background, and a missing list or process counts as foreground.
     */
    public boolean isAppInBackground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        if (lists != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    return appProcess.importance != 100; // 前台的importance为100
                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // && binds tighter than ||, so this reads as (67738 with result 0 or 2201), or request
        // 10103, or request 10104. Any match clears the stored codes and marks the lock as not
        // due, so returning from those screens does not show it.
        if(requestCode == 67738 && (resultCode == 0||resultCode == 2201)
                || requestCode==10103||requestCode==10104){
            resultCode = 0;
            requestCode=0;
            gestureLockRequired=true;
        }
        // Required is set back to true before launching, so the lock opens once per return.
        if(!gestureLockRequired) {
            if (PreferenceHelper.isEasyLock( context )) {
                gestureLockRequired=true;
                if (gestureUnlockFallback) {
                    startGestureVerify();
                } else {
                    Intent intent = new Intent(context, GestureVerifyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause( this );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null only when onCreate returned early, and only then is unregistering
        // skipped.
        if (connectionReceiver != null) {
            unregisterReceiver( connectionReceiver );
        }
        if (netReceiver != null) {
            netReceiver.release();
        }
        releaseLoading();
    }

    /**
     * Acts only while a user id and a token are both stored. Code 401010 reports the device as
     * erased, with ErasedCallback taking the reply. Five other codes become handler messages 1004
     * and 1006 to 1009, and unlisted codes are ignored.
     */
    @Override
    public void onRemoteAction(int errorCode) {
        if (!TextUtils.isEmpty( PreferenceHelper.getUserId( this ) ) && (!TextUtils.isEmpty( PreferenceHelper.getTokenId( this ) ))) {
            if(errorCode==401010){
                new AuthClient( context, PreferenceHelper.getDomain( context ),
                        PreferenceHelper.getString3( "eacp", AppConfig.DEFAULT_EACP, context ) ).reportDeviceErased( context, DeviceUtil.getDeviceId( context ), PreferenceHelper.getUserId( context ), PreferenceHelper.getTokenId( context ), new ErasedCallback(this) );
            }else if(errorCode==401009){
                handler.sendEmptyMessage(1004);
            } else if (errorCode == 401001) {
                handler.sendEmptyMessage(1006);
            } else if (errorCode == 401031) {
                handler.sendEmptyMessage(1007);
            }
            else if(errorCode==401011){
                handler.sendEmptyMessage(1008);
            }
            else if(errorCode==401033){
                handler.sendEmptyMessage(1009);
            }
        }

    }

    /**
     * A zero delay still queues message 1005, so it runs after the current message finishes.
     */
    protected void sendDelayedTick() {
        handler.sendEmptyMessageDelayed(1005, 0L);
    }

    /**
     * Full logout: after the server logout call, it turns off easy lock and clears the stored PIN
     * and lock for this account and domain. It also wipes the token, user id and profile
     * preferences (user type goes back to 1), drops transfer tasks, posts error and result events,
     * and clears history, image caches and CacheUtil's cache. Finally it unbinds the transfer
     * services and restarts at AppStartActivity.
     */
    void logoutAndClearData() {
        new AuthClient( context, PreferenceHelper.getDomain( context ),
                PreferenceHelper.getString3( "eacp", AppConfig.DEFAULT_EACP, context ) ).logout( context );

        PreferenceHelper.setEasyLock( context, false );
        UserManager uManager = new UserManager( context );
        uManager.updatePin( PreferenceHelper.getAccount( context ), PreferenceHelper.getDomain( context ), "" );
        uManager.updateLock( PreferenceHelper.getAccount( context ), PreferenceHelper.getDomain( context ), 0 );
        uManager.close();

        PreferenceHelper.setTokenId(context, "");
        PreferenceHelper.setUserId(context, "");

        PreferenceHelper.putString2("useremail","",context);
        PreferenceHelper.putString2("username","",context);
        PreferenceHelper.putInt2("usertype",1,context);
        PreferenceHelper.putString2("depid","",context);
        PreferenceHelper.putString2("departmentName", "", context);

        DownloadClient.getInstance().clearTasks();
        UploadAPI.getInstance().clearTasks();
        EventBus.getDefault().post(new TaskEvents.ErrorEvent( 7 ));
        EventBus.getDefault().post(new TaskEvents.ResultEvent( 6 ));
        CommonHistoryDBHelper commonhistoryDBHelper = new CommonHistoryDBHelper(context);
        commonhistoryDBHelper.clearAll();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        new CacheUtil(context).clearCache();
        if (TransportClient.isDebug) {
            UploadAPI.getInstance().unbind();
            DownloadClient.getInstance().unbind();
        } else {
            DownloadClient.getInstance().unbind();
            UploadAPI.getInstance().unbind();
        }
        Intent intent = new Intent( context, AppStartActivity.class );
        // NEW_TASK with CLEAR_TASK removes the existing activities in the task, so back does not
        // return to a logged-in screen.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( intent );
    }

    /**
     * A lighter reset than logoutAndClearData: lock settings, transfer tasks, history and caches
     * are kept, and only the session and profile preferences are cleared before the restart.
     */
    void clearSessionAndRestart() {
        new AuthClient( context, PreferenceHelper.getDomain( context ),
                PreferenceHelper.getString3( "eacp", AppConfig.DEFAULT_EACP, context ) ).logout( context );
        PreferenceHelper.setTokenId(context, "");
        PreferenceHelper.setUserId(context, "");
        PreferenceHelper.putString2("useremail","",context);
        PreferenceHelper.putString2("username","",context);
        PreferenceHelper.putInt2("usertype",1,context);
        PreferenceHelper.putString2("depid","",context);
        PreferenceHelper.putString2("departmentName", "", context);
        if (TransportClient.isDebug) {
            UploadAPI.getInstance().unbind();
            DownloadClient.getInstance().unbind();
        } else {
            DownloadClient.getInstance().unbind();
            UploadAPI.getInstance().unbind();
        }

        Intent intent = new Intent( context, AppStartActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( intent );

    }

    public void showLoadingMessage(String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage( message );
        }
    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * The message is set before showing, so the dialog opens with the new text.
     */
    public void showWaitDialog(String message) {
        showLoadingMessage(message);
        showLoading();
    }

    /**
     * dismissWaitDialog and cancelWaitDialog both cancel the dialog through hideLoading.
     */
    public void dismissWaitDialog() {
        hideLoading();
    }

    public void cancelWaitDialog() {
        hideLoading();
    }

    /**
     * Returns false after releaseLoading, because the dialog reference is then gone.
     */
    public boolean isLoadingShowing() {
        if (loadingDialog != null) {
            return loadingDialog.isShowing();
        }
        return false;
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * Cancels and drops the dialog. Every loading helper checks for null, so calls made after
     * onDestroy do nothing.
     */
    public void releaseLoading() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
