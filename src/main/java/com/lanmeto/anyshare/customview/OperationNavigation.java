/*
 * Bottom bar of four buttons, download, delete, move and copy, inflated from a layout and reported
 * to one OperationNavigationClickListener by position. Each button can be enabled or disabled on
 * its own. Unlike OperationButton there is no tap throttle, so every click is forwarded.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmeto.eshare.R;

/**
 * 操作区域组件: 包括删除、移动、复制、下载
 */
public class OperationNavigation extends LinearLayout implements View.OnClickListener {

    //给上层提供的点击接口
    public interface OperationNavigationClickListener{
        void onClick(int position);
    }
    /**
     * Optional; while it is null, taps are ignored.
     */
    private OperationNavigationClickListener clickListener;

    private Context context;
    private ASTextView downloadButton;
    private ASTextView deleteButton;
    private ASTextView moveButton;
    private ASTextView copyButton;

    public  void setOperationNavigationClickListener(OperationNavigationClickListener operationNavigationClickListener){
        clickListener=operationNavigationClickListener;
    }

    public OperationNavigation(Context context) {
        super(context);
        this.context=context;
        initViews();
    }

    public OperationNavigation(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        initViews();
    }

    public OperationNavigation(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context=context;
        initViews();
    }

    private void initViews(){
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below find the four buttons.
        View view=View.inflate(context, R.layout.custom_operation_navigation,this);
        downloadButton=(ASTextView) view.findViewById(R.id.tv_download);
        deleteButton=(ASTextView) view.findViewById(R.id.tv_delete);
        moveButton=(ASTextView) view.findViewById(R.id.tv_move);
        copyButton=(ASTextView)view.findViewById(R.id.tv_copy);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Positions are 0 download, 1 delete, 2 move and 3 copy; these numbers are all the
        // listener receives, so changing a case changes what callers act on.
        switch (v.getId()){
            case R.id.tv_download:
                if (clickListener!=null){
                    clickListener.onClick(0);
                }
                break;
            case R.id.tv_delete:
                if (clickListener!=null){
                    clickListener.onClick(1);
                }
                break;
            case R.id.tv_move:
                if (clickListener!=null){
                    clickListener.onClick(2);
                }
                break;
            case R.id.tv_copy:
                if (clickListener!=null){
                    clickListener.onClick(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A disabled button takes no clicks, so its position is not reported while disabled.
     */
    public void setDownloadEnable(boolean enable){
        downloadButton.setEnabled(enable);
    }

    public void setDeleteEnable(boolean enable){
        deleteButton.setEnabled(enable);
    }

    public void setMoveEnable(boolean enable){
        moveButton.setEnabled(enable);
    }

    public void setCopyEnable(boolean enable){
        copyButton.setEnabled(enable);
    }

}
