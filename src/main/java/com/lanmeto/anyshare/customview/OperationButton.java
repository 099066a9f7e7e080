/*
 * Bar with a create button and a move button inflated from a layout, reporting taps to one
 * OperationButtonClickListener as position 0 for create and 1 for move. Taps within 500 ms of the
 * last accepted one are dropped, and setCopyOrCut relabels the move button as copy or move. Each
 * button can also be enabled or disabled on its own.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmeto.eshare.R;

/**
 * 操作区域组件: 包括新建和移动
 */
public class OperationButton extends LinearLayout implements View.OnClickListener {

    //给上层提供的点击接口
    public interface OperationButtonClickListener{
        void onClick(int position);
    }
    private OperationButtonClickListener clickListener;

    private Context context;
    private ASTextView createButton;
    private ASTextView moveButton;
    /**
     * Time of the last accepted tap, shared by both buttons, so a create tap also blocks a move
     * tap during the next 500 ms.
     */
    private long lastClickTime=0;
    public  void setOperationNavigationClickListener(OperationButtonClickListener operationButtonClickListener){
        clickListener=operationButtonClickListener;
    }

    public OperationButton(Context context) {
        super(context);
        this.context=context;
        initViews();
    }

    public OperationButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        initViews();
    }

    public OperationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context=context;
        initViews();
    }

    private void initViews(){
        // Inflating with this view as root attaches the layout's children here, so the lookups
        // below find the buttons.
        View view=View.inflate(context, R.layout.custom_operation_button,this);
        createButton=(ASTextView) view.findViewById(R.id.tv_create);
        moveButton=(ASTextView) view.findViewById(R.id.tv_move);
        createButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        long currentTime= System.currentTimeMillis();
        // A tap at 1000 ms after one accepted at 700 ms is dropped, and the dropped tap does not
        // move lastClickTime.
        if (currentTime-lastClickTime> 500){
            lastClickTime=currentTime;
            switch (v.getId()) {
                case R.id.tv_create:
                    // With no listener set the tap still passes the throttle and resets its timer,
                    // but reports nothing.
                    if (clickListener!=null){
                        clickListener.onClick(0);
                    }
                    break;
                case R.id.tv_move:
                    if (clickListener!=null){
                        clickListener.onClick(1);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public void setCopyOrCut(int status){
        // 0 labels the button as copy and 1 as move; any other value keeps the current label.
        if (status == 0){
            moveButton.setText(getResources().getString(R.string.destparent_copy_file));
        }
        if (status == 1){
            moveButton.setText(getResources().getString(R.string.destparent_move_file));
        }
    }

    public void setCreateEnable(boolean enable){
        createButton.setEnabled(enable);
    }

    public void setMoveEnable(boolean enable){
        moveButton.setEnabled(enable);
    }

    public void setEnables(boolean createEnable,boolean moveEnable){
        setCreateEnable(createEnable);
        setMoveEnable(moveEnable);
    }
}
