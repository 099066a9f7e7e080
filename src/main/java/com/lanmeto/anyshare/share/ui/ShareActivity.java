/*
 * Manages one file's public link. initViews reads the file and its link details from the intent,
 * builds a LinkClient from the stored session and a ShareInfo for SharePresenter's targets, then
 * shows the link state. Clicking the switch sends openLink with CreateLinkCallback or closeLink
 * with ShareLinkErrorCallback. The permission and time rows pass linkInfo, shareInfo, their text
 * view and the client to FileOperateDialogManager's dialogs. showShareDialog redraws the open or
 * closed state, and hideProgress ends a request.
 */
package com.lanmeto.anyshare.share.ui;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.FileOperateDialogManager;
import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.share.presenter.SharePresenter;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.DateUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.example.asacpubliclibrary.client.LinkClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;

import java.util.Date;

/**
 * 分享界面：开启或关闭文件（夹）的外链，设置访问权限和有效期，把链接发给所选的分享方式。
 * Started with the extras file (ANObjectItem) and linkInfo (LinkInfo, from the link's getdetail).
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /** Labels of the link permission sums 1, 3, 4, 5 and 7 (1 preview, 2 download, 4 upload). */
    private static final int[] PERMISSION_LABELS = {0, R.string.share_access_permission_only_preview, 0,
            R.string.share_access_permission_down_and_preview, R.string.share_access_permission_upload,
            R.string.share_access_permission_preview_upload, 0, R.string.share_access_permission_preview_download_upload};

    /**
     * Like shareInfo, it is filled from the intent and passed on to the permission and time
     * dialogs.
     */
    public LinkInfo linkInfo;
    public ShareInfo shareInfo;
    ANObjectItem objectItem;
    LinkClient linkClient;
    ArrayAdapter<Pair<Integer, String>> adapter;
    SharePresenter presenter;
    private FileOperateDialogManager dialogManager;
    private CheckBox linkSwitch;
    private View closedHint;
    private View linkDetail;
    private TextView titleView;
    private TextView urlView;
    private ASTextView permissionText;
    private ASTextView limitTimeText;
    private ListView shareList;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_share, null);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        linkSwitch = (CheckBox) view.findViewById(R.id.cb_link_switch);
        closedHint = view.findViewById(R.id.tv_link_closed);
        linkDetail = view.findViewById(R.id.ll_link_detail);
        urlView = (TextView) view.findViewById(R.id.tv_link_url);
        permissionText = (ASTextView) view.findViewById(R.id.tv_access_permission);
        limitTimeText = (ASTextView) view.findViewById(R.id.tv_limit_time);
        shareList = (ListView) view.findViewById(R.id.lv_share_targets);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.ll_access_permission).setOnClickListener(this);
        view.findViewById(R.id.ll_limit_time).setOnClickListener(this);
        // A click, not a checked change, so that showShareDialog can set the box without a request.
        linkSwitch.setOnClickListener(this);
        return view;
    }

    @Override
    public void initViews() {
        // Both extras are required, as they are dereferenced a few lines below.
        objectItem = (ANObjectItem) getIntent().getSerializableExtra("file");
        linkInfo = (LinkInfo) getIntent().getSerializableExtra("linkInfo");
        linkClient = new LinkClient(context, PreferenceHelper.getUserId(context), PreferenceHelper.getTokenId(context), PreferenceHelper.getDomain(context), PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP, context), PreferenceHelper.getString3("efast", AppConfig.DEFAULT_EFAST, context));
        presenter = new SharePresenter(context);
        dialogManager = new FileOperateDialogManager(context);
        shareInfo = new ShareInfo();
        // The link, its end time, the name and the size come from the extras; the title is the app
        // name.
        shareInfo.setImageUrl("");
        shareInfo.setShareUrl(linkInfo.getLink());
        shareInfo.setShareTitle(ResourceUtil.getString2(R.string.app_name, context));
        shareInfo.setShareName(objectItem.docname);
        shareInfo.setEndtime(linkInfo.getEndtime());
        shareInfo.setSize(objectItem.size);
        titleView.setText(objectItem.docname);
        // ArrayAdapter would show each Pair's toString(), so each row's text is set to the label
        // held in second.
        adapter = new ArrayAdapter<Pair<Integer, String>>(context, android.R.layout.simple_list_item_1, presenter.getShareTypes()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).second);
                return view;
            }
        };
        shareList.setAdapter(adapter);
        shareList.setOnItemClickListener(new ShareItemClickListener(this));
        // The first display follows the open state read from the link's details.
        showShareDialog(linkInfo.getIsOpen());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_link_switch:
                showLoading();
                // The click has already toggled the box, so checked means the link is to be
                // opened; the loading dialog covers the request.
                if (linkSwitch.isChecked()) {
                    linkClient.openLink(objectItem.docid, new CreateLinkCallback(this));
                } else {
                    linkClient.closeLink(objectItem.docid, new ShareLinkErrorCallback(this));
                }
                break;
            case R.id.ll_access_permission:
                dialogManager.showVisitPermDialog(this, objectItem.docid, linkInfo, shareInfo, permissionText, linkClient);
                break;
            case R.id.ll_limit_time:
                dialogManager.showTimeLimitDialog(this, objectItem.docid, linkInfo, shareInfo, limitTimeText, linkClient);
                break;
            default:
                // Only the back icon reaches the default case.
                finish();
                break;
        }
    }

    /**
     * Shows the link as open (address, access permission, end date and the share targets) or
     * closed.
     */
    public void showShareDialog(boolean open) {
        linkSwitch.setChecked(open);
        closedHint.setVisibility(open ? View.GONE : View.VISIBLE);
        linkDetail.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            // The guard keeps perm inside the table. For example, 3 (1 preview + 2 download) picks
            // share_access_permission_down_and_preview, while 2, 6 or any value outside 1 to 7
            // leaves the text empty.
            int perm = linkInfo.getPerm();
            urlView.setText(linkInfo.getLink());
            permissionText.setText(perm > 0 && perm < 8 && PERMISSION_LABELS[perm] != 0 ? getString(PERMISSION_LABELS[perm]) : "");
            // The end time is in microseconds.
            limitTimeText.setText(DateUtil.formatDate(new Date(linkInfo.getEndtime() / 1000)));
        }
    }

    /** Ends a link request; the switch goes back to the link's state until the answer sets it. */
    public void hideProgress() {
        hideLoading();
        // The box falls back to linkInfo's open flag, and shows closed when there is no linkInfo.
        linkSwitch.setChecked(linkInfo != null && linkInfo.getIsOpen());
    }
}
