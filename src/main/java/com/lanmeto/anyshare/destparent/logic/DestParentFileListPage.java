/*
 * Hosts one browsable folder list inside the destination picker, used to pick where the chosen
 * items will go. The presenter drives it through the DestParentFileListView methods: showLoading,
 * then showFileList or showLoadError. Both of those end in onDataLoaded, which hides the loading
 * overlay and enables the bottom buttons only when the presenter reports a current directory.
 * initParams must run after createView has injected the views and before release, because release
 * builds the presenter from rootType and parentDocid and only then attaches the item click
 * listener. DestParentItemClickListener reads fileAdapter, presenter and lastClickTime directly
 * from this page.
 */
package com.lanmeto.anyshare.destparent.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.appwidght.LoadingPage;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.OperationButton;
import com.lanmeto.anyshare.destparent.presenter.DestParentPresenter;
import com.lanmeto.anyshare.destparent.ui.DestParentFileAdapter;
import com.lanmeto.anyshare.file.logic.FileListPage;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.util.ListSorter;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseView;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class DestParentFileListPage extends BaseView implements View.OnClickListener, DestParentFileListView {

    //当前页面显示的文件集合
    public ArrayList<ANObjectItem> currentItems = null;
    //列表当前点击的item
    public static int clickedPosition = -1;
    //列表最近上次点击的item
    public static int previousPosition = -1;
    /**
     * These views are set by ViewUtils.inject in createView and are null until then, so initParams
     * and the show methods need createView to have run first.
     */
    @ViewInject(R.id.ll_back)
    private LinearLayout backLayout;
    @ViewInject(R.id.tv_title)
    private ASTextView titleView;
    @ViewInject(R.id.lv_cloud_root)
    private ListView listView;
    @ViewInject(R.id.ll_operation)
    private OperationButton operationButton;
    @ViewInject(R.id.ll_derectlist_nocontent)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.ll_network_exception)
    private RelativeLayout errorLayout;
    @ViewInject(R.id.tv_error_text)
    private TextView errorText;
    @ViewInject(R.id.fl_content)
    private FrameLayout contentLayout;

    private LoadingPage loadingPage;
    public DestParentPresenter presenter;
    /**
     * Mode flag from the caller. A value of 0 makes the confirm button post event code 9, and any
     * other value posts 7.
     */
    int copyOrCut;

    //当前根节点
    private String rootType;
    private String parentDocid;
    /**
     * Items already picked for the operation. Any listed row with the same docid gets
     * ischooseDirectoryState set, and such a row cannot be opened.
     */
    private ArrayList<ANObjectItem> chosenItems = null;
    /**
     * Rebuilt on every showFileList and showLoadError call, and read by
     * DestParentItemClickListener to find the tapped row's item.
     */
    DestParentFileAdapter fileAdapter;

    /**
     * Time in milliseconds of the last accepted row tap, used by DestParentItemClickListener to
     * drop repeat taps.
     */
    long lastClickTime = 0;

    public DestParentFileListPage(Activity context) {
        super(context);
    }

    public void initParams(String rootType, ArrayList<ANObjectItem> chosenItems, int copyOrCut, String parentDocid) {
        this.rootType = rootType;
        this.chosenItems = chosenItems;
        this.parentDocid = parentDocid;
        this.copyOrCut = copyOrCut;
        // Passes the mode on so the button matches it.
        operationButton.setCopyOrCut(copyOrCut);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                if (presenter != null) {
                    presenter.goBack();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.destparentfilepage_destparent, null);
        // Injection must come before initLoadingPage, because that method adds the overlay into
        // contentLayout.
        ViewUtils.inject(this, view);

        initLoadingPage();

        backLayout.setOnClickListener(this);
        // Both buttons stay disabled until onLoadComplete finds a current directory.
        operationButton.setEnables(false, false);
        operationButton.setOperationNavigationClickListener(new OperationButton.OperationButtonClickListener() {
            @Override
            public void onClick(int state) {
                // State 0 opens the new-folder dialog, and state 1 confirms the current directory.
                switch (state) {
                    case 0:
                        showCreateFolderDialog();
                        break;
                    case 1:
                        // the event code depends on the copyOrCut mode
                        if (presenter != null) {
                            if (copyOrCut == 0) {
                                EventBus.getDefault().post(new TaskEvents.ResultEvent(9, presenter.getCurrentDir(), presenter.itemList));
                            } else {
                                EventBus.getDefault().post(new TaskEvents.ResultEvent(7, presenter.getCurrentDir(), presenter.itemList));
                            }
                        }
                        // The activity finishes even when no presenter exists and nothing was
                        // posted.
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void release() {
        new ArrayList<ANObjectItem>();
        // The presenter is built here rather than in createView, so rootType and parentDocid from
        // initParams must already be set.
        presenter = new DestParentPresenter(context, this, rootType, parentDocid);
        // The listener is attached only after the presenter exists, so row taps before release do
        // nothing.
        initListListener();
    }

    private void initLoadingPage() {
        loadingPage = new LoadingPage(activity);
        // The overlay sits over the list in contentLayout, starts hidden, and is shown only by
        // showLoading.
        contentLayout.addView(loadingPage.view);
        loadingPage.release();
        loadingPage.setBackgroundColor(context.getResources().getColor(R.color.white));
        loadingPage.hideLoading();
        loadingPage.setListener(new DestParentLoadingListener(DestParentFileListPage.this));
    }

    private void initListListener() {
        listView.setOnItemClickListener(new DestParentItemClickListener(DestParentFileListPage.this));
    }

    @Override
    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        titleView.setText(title);
    }

    @Override
    public void showFileList(ArrayList<ANObjectItem> items) {
        if (presenter != null) {
            // Keeps the presenter's full list, not the sorted copy on screen, so
            // DestParentActivity can send it back when the user leaves.
            currentItems = presenter.itemList;
        }
        errorLayout.setVisibility(View.INVISIBLE);
        // A null result is treated as an empty folder.
        if (items == null) {
            items = new ArrayList<ANObjectItem>();
        } else if (items.size() > 0) {
            if (chosenItems != null && chosenItems.size() > 0) {
                for (ANObjectItem tmpitem : items) {
                    for (ANObjectItem item : chosenItems) {
                        // Each listed item is compared by docid against every chosen item, so 20
                        // rows and 3 chosen items make 60 comparisons. Matching rows are drawn
                        // grey by the adapter and ignored by the click listener.
                        if (tmpitem.docid.equals(item.docid)) {
                            tmpitem.ischooseDirectoryState = true;
                        }
                    }
                }
            }
        }

        if (items.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

        if (fileAdapter != null) {
            fileAdapter = null;
        }

        ArrayList<ANObjectItem> tempList;

        // Sorted with the sort key shared with FileListPage.
        tempList = ListSorter.sort(items, FileListPage.sortKey);

        // A new adapter is set each time instead of updating the old one, so list positions always
        // index into tempList.
        fileAdapter = new DestParentFileAdapter(activity, tempList);
        listView.setAdapter(fileAdapter);

        // The success and error paths both end here, which hides the overlay and updates the
        // buttons.
        onDataLoaded();
    }

    @Override
    public void showLoadError(ArrayList<ANObjectItem> items, String errorMsg) {
        emptyLayout.setVisibility(View.GONE);
        // The error text replaces the empty view. Any items given here are shown unsorted and
        // without the chosen-item marking.
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(errorMsg);
        if (items == null) {
            items = new ArrayList<ANObjectItem>();
        }
        if (fileAdapter != null) {
            fileAdapter = null;
        }
        fileAdapter = new DestParentFileAdapter(activity, items);
        listView.setAdapter(fileAdapter);

        onDataLoaded();
    }

    @Override
    public void onDataLoaded() {
        onLoadComplete();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Toggles the whole page root view, not the loading overlay. RootItemClickListener hides
        // it during initParams and shows it afterwards.
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoading(String text) {
        if (text == null) {
            // A null text falls back to the generic loading string.
            text = ResourceUtil.getString2(R.string.loading, context);
        }
        loadingPage.setLoadingText(text);
        loadingPage.showLoading();
    }

    @Override
    public void onLoadComplete() {
        loadingPage.hideLoading();
        if (presenter != null) {
            // Both actions need a target, so both buttons are enabled only when the presenter has
            // a current directory.
            boolean b = presenter.getCurrentDir() != null;
            setOperationEnabled(b);
        }
    }

    @Override
    public void notifyDataChanged() {
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOperationEnabled(boolean b) {
        operationButton.setEnables(b, b);

    }

    /**
     * Returns whether the page root view is visible. DestParentActivity uses this to choose
     * between presenter.goBack and leaving.
     */
    public boolean isLoading() {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 创建文件夹对话框
     */
    public void showCreateFolderDialog() {
        View dialogContent = View.inflate(context, R.layout.create_file_view, null);
        final EditText editText = (EditText) dialogContent.findViewById(R.id.et_create_file_name);
        String defaultFolderName = ResourceUtil.getString2(R.string.new_folder, context);
        // Puts the cursor at the end of whatever text the inflated field starts with.
        editText.setSelection(("" + editText.getText()).length());
        CustomDialog.Builder builder = new CustomDialog.Builder(context,
                -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, dialogContent);
        builder.setMessage("");
        builder.setTitle(defaultFolderName);
        builder.setOnShowListener(new FolderNameListener(this, editText));
        builder.setNegativeButton(ResourceUtil.getString2(R.string.dialog_button_cancel, context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemUtil.hideKeyboard(editText, context);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ResourceUtil.getString2(R.string.dialog_button_sure,
                context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whitespace is trimmed, so a name made only of spaces counts as empty.
                String name = ("" + editText.getText()).trim();
                // For an empty name the toast is shown and the dialog stays open for another try.
                if (name.isEmpty()) {
                    ToastUtil.show(context,
                            R.string.file_name_can_not_empty);
                } else {
                    if (presenter != null) {
                        presenter.createFolder(name);
                    }
                    SystemUtil.hideKeyboard(editText, context);
                    dialog.dismiss();
                }
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

}
