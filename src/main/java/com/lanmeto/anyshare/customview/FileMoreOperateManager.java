/*
 * Inflates a popup layout with copy, move, delete and rename buttons and sends each tap to the
 * matching OperateListener method, then dismisses the popup when one is held. Rename can be turned
 * on or off, which also switches its text between two colour resources. The constructor also works
 * out an offset: the navigation bar height, found by subtracting the usable screen height from the
 * real one, plus 50 dp.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lanmeto.libcommon.util.DensityUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.ResourceUtil;

import java.lang.reflect.Method;

public class FileMoreOperateManager implements View.OnClickListener {
    private View contentView;
    private ASTextView deleteButton,copyButton,moveButton,renameButton;
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Resolved once in initViews and not updated afterwards.
     */
    private int enabledColor,disabledColor,popupOffset;

    /**
     * Must be set before any button is tapped, since onClick calls it without a null check.
     */
    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateLister) {
        this.operateListener=operateLister;
    }

    public interface OperateListener{
        void onCopy();
        void onMove();
        void onRename();
        void onDelete();
    }

    public FileMoreOperateManager(Context context) {
        this.initViews(context);
    }

    private void initViews(Context context) {
        this.context=context;
        contentView = View.inflate(context, R.layout.ll_popwindow_moreoperate, null);
        deleteButton= (ASTextView) contentView.findViewById(R.id.btn_del);
        copyButton= (ASTextView) contentView.findViewById(R.id.btn_copy);
        moveButton= (ASTextView) contentView.findViewById(R.id.btn_move);
        renameButton= (ASTextView) contentView.findViewById(R.id.btn_rename);
        copyButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);

        enabledColor= ResourceUtil.getColor2(R.color.white,context);
        disabledColor=ResourceUtil.getColor2(R.color.gray_767578,context);

        // Example: a real height of 2340 and a usable height of 2214 give 126 px, and 50 dp in
        // pixels is added to that.
        popupOffset=getNavigationBarHeight(context)+DensityUtil.dip2px(this.context,50.0F);
    }

    public void dismissPopup(){
        // Does nothing while no popup window is held.
        if(popupWindow!=null) popupWindow.dismiss();
    }

    public void setRenameEnabled(boolean enabled){
        renameButton.setEnabled(enabled);
        renameButton.setTextColor(enabled?enabledColor:disabledColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_copy:
                // The listener runs before the popup is dismissed.
                operateListener.onCopy();
                dismissPopup();
                break;
            case R.id.btn_move:
                operateListener.onMove();
                dismissPopup();
                break;
            case  R.id.btn_del:
                operateListener.onDelete();
                dismissPopup();
                break;
            case R.id.btn_rename:
                operateListener.onRename();
                dismissPopup();
                break;
        }
    }

    public int getRealScreenHeight(Context context)  {
        // Calls Display.getRealMetrics by reflection; that height includes the system bars. Any
        // failure returns 0.
        int screenHeight = 0;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try  {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(defaultDisplay, displayMetrics);
            screenHeight = displayMetrics.heightPixels;
        }  catch (Exception e)  {
            e.printStackTrace();
        }
        return screenHeight;
    }


    public int getNavigationBarHeight(Context context) {
        // If getRealScreenHeight fails, this comes out negative: 0 minus the usable height.
        int navigationBarHeight = getRealScreenHeight(context) - getScreenHeight(context);
        return navigationBarHeight;
    }
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics reports the height available to the app, which is why it is subtracted from
        // the real height above.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        return height;
    }

    
}
