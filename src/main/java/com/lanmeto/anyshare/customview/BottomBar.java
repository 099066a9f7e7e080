/*
 * A bottom bar with four tabs, inflated from a layout. A tap sends the tab's index, 0 to 3, to the
 * listener, then recolours every icon and label so only that tab is highlighted. selectedIndex and
 * hasRedPoint together decide the transport tab's red dot, which stays hidden while that tab is
 * selected. Selecting the transport tab also posts an error event with code 6 on the default
 * EventBus.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.eshare.R;

import org.greenrobot.eventbus.EventBus;

public class BottomBar extends LinearLayout implements View.OnClickListener {

    private ImageView fileIcon, commonIcon, transportIcon, settingIcon;
    private ASTextView fileText, commonText, transportText, settingText;
    private RelativeLayout fileTab, commonTab, transportTab, settingTab;
    private BottomBarClickListener clickListener;
    private ImageView transportRedPoint;
    private Context context;
    /**
     * Whether a red dot is pending. Its visibility also depends on selectedIndex.
     */
    private boolean hasRedPoint = false;
    /**
     * Stays 0 until setBottombarStatus runs, so showRedPoint before any selection treats tab 0 as
     * the current tab.
     */
    private int selectedIndex;

    public BottomBar(Context context) {
        super(context);
        // Must be set before initViews, which uses it to inflate; setBottombarStatus uses it later
        // for resources.
        this.context = context;
        initViews();
    }


    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public void setBottomBarClickListener(BottomBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void initViews() {
        // Passing this as the root attaches the inflated views as children of the bar, so the
        // lookups below find them.
        View view = View.inflate(context, R.layout.custom_bottombar, this);
        fileTab = (RelativeLayout) view.findViewById(R.id.rl_file);
        fileIcon = (ImageView) view.findViewById(R.id.iv_file);
        fileText = (ASTextView) view.findViewById(R.id.tv_file);
        commonTab = (RelativeLayout) view.findViewById(R.id.rl_common);
        commonIcon = (ImageView) view.findViewById(R.id.iv_common);
        commonText = (ASTextView) view.findViewById(R.id.tv_common);
        transportTab = (RelativeLayout) view.findViewById(R.id.rl_transport);
        transportIcon = (ImageView) view.findViewById(R.id.iv_transport);
        transportText = (ASTextView) view.findViewById(R.id.tv_transport);
        settingTab = (RelativeLayout) view.findViewById(R.id.rl_setting);
        settingIcon = (ImageView) view.findViewById(R.id.iv_setting);
        settingText = (ASTextView) view.findViewById(R.id.tv_setting);
        transportRedPoint = (ImageView) view.findViewById(R.id.iv_transport_red_point);
        fileTab.setOnClickListener(this);
        commonTab.setOnClickListener(this);
        transportTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_file://文件夹
                // The listener is told first, then the bar updates itself; without a listener only
                // the callback is skipped.
                if (clickListener != null) {
                    clickListener.onClick(0);
                }
                setBottombarStatus(0);
                break;
            case R.id.rl_common://常用文件
                if (clickListener != null) {
                    clickListener.onClick(1);
                }
                setBottombarStatus(1);
                break;
            case R.id.rl_transport://传输管理
                if (clickListener != null) {
                    clickListener.onClick(2);
                }
                setBottombarStatus(2);
                EventBus.getDefault().post(new TaskEvents.ErrorEvent(6));
                break;
            case R.id.rl_setting:
                if (clickListener != null) {
                    clickListener.onClick(3);
                }
                setBottombarStatus(3);
                break;
            default:
                break;
        }

    }

    /**
     * 设置底栏切换
     *
     * @param selectedIndex 选择的选项
     *                      <p>
     *                      0---文件夹；
     *                      1---常用文件；
     *                      2---传输管理；
     *                      3---设置；
     */
    public void setBottombarStatus(int selectedIndex) {
        // Every tab is rewritten on each call, so an index outside 0 to 3 highlights no tab and
        // shows any pending dot.
        this.selectedIndex=selectedIndex;
        Resources resources = context.getResources();

        fileIcon.setImageResource(selectedIndex == 0 ? R.drawable.file_clicked : R.drawable.file_nomarl);
        fileText.setTextColor(selectedIndex == 0 ? resources.getColor(R.color.app_color) : resources.getColor(R.color.black_585756));

        commonIcon.setImageResource(selectedIndex == 1 ? R.drawable.common_clicked : R.drawable.common_nomarl);
        commonText.setTextColor(selectedIndex == 1 ? resources.getColor(R.color.app_color) : resources.getColor(R.color.black_585756));

        transportIcon.setImageResource(selectedIndex == 2 ? R.drawable.transport_clicked : R.drawable.transport_nomarl);
        transportText.setTextColor(selectedIndex == 2 ? resources.getColor(R.color.app_color) : resources.getColor(R.color.black_585756));
        // Example: with hasRedPoint true, index 1 gives VISIBLE and index 2 gives GONE; with
        // hasRedPoint false it is always GONE.
        transportRedPoint.setVisibility(hasRedPoint==false ? View.GONE : selectedIndex == 2 ? View.GONE : View.VISIBLE);

        settingIcon.setImageResource(selectedIndex == 3 ? R.drawable.setting_clicked : R.drawable.setting_nomarl);
        settingText.setTextColor(selectedIndex == 3 ? resources.getColor(R.color.app_color) : resources.getColor(R.color.black_585756));
    }

    /*显示小红点*/
    public void showRedPoint(){
        // Marks the dot as pending even while it is hidden, so moving off tab 2 later shows it.
        hasRedPoint=true;
        transportRedPoint.setVisibility(selectedIndex == 2 ? View.GONE : View.VISIBLE);
    }

    public void hideRedPointOnTransport(){
        // Clears the pending dot only while the transport tab is selected; on any other tab the
        // call does nothing.
        if(selectedIndex==2){
            hasRedPoint=false;
            transportRedPoint.setVisibility(View.GONE);
        }
    }

    public void hideRedPoint(){
        // Clears the dot whichever tab is selected.
        hasRedPoint=false;
        transportRedPoint.setVisibility(View.GONE);
    }


    /**
     * 按钮的响应事件
     */
    public interface BottomBarClickListener {
        /**
         * position uses the same indices, 0 to 3, as setBottombarStatus.
         */
        void onClick(int position);
    }

}
