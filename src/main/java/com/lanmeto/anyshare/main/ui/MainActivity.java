/*
 * Hosts four tab fragments in a NoScrollViewPager driven by a BottomBar. When a tab enters a
 * selection mode, the bar is swapped for an operation navigation bar or a clear-all button. Tabs
 * and activity talk over the default EventBus: taps post ResultEvent or ErrorEvent(8), while
 * incoming StatusEvent and ErrorEvent posts toggle operation buttons and the transport red point.
 * Every view field is set in createContentView, so the other view methods need it to have run
 * first. Each resume with a stored session refreshes the profile and binds the transfer clients,
 * which onDestroy unbinds.
 */
package com.lanmeto.anyshare.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.BottomBar;
import com.lanmeto.anyshare.customview.OperationNavigation;
import com.lanmeto.anyshare.customview.viewpager.NoScrollViewPager;
import com.lanmeto.anyshare.file.ui.FileFragment;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.global.TaskEvents;
import com.lanmeto.anyshare.global.UploadHelper;
import com.lanmeto.anyshare.recently.ui.CommonFragment;
import com.lanmeto.anyshare.setting.ui.SettingFragment;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.transport.ui.TransportFragment;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity
        extends BaseActivity {
    /**
     * Time of the last back press that only showed the exit toast. It starts at 0, so the first
     * press always toasts.
     */
    private long lastBackPressTime;
    NoScrollViewPager viewPager;
    /**
     * Built once in initViews. The order fixes each tab's page index and the fallback index used
     * by the fragment getters.
     */
    private ArrayList<BaseFragment> fragments;
    /**
     * Set to this activity in each onCreate.
     */
    public static MainActivity instance;
    private BottomBar bottomBar;
    private OperationNavigation operationNavigation;
    private MainAdapter adapter;

    private TextView clearAllText;
    /**
     * Page index read back from the saved state.
     */
    private int chooseState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the page saved by onSaveInstanceState; needs viewPager and bottomBar already
        // set by createContentView.
        if (savedInstanceState != null) {
            chooseState = savedInstanceState.getInt("chooseState");
            selectTab(chooseState);
        }
        instance = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's current item rather than chooseState, so the tab showing at save time
        // is the one restored.
        outState.putInt("chooseState", viewPager.getCurrentItem());
    }

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_main, null);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_main_onelevel);
        bottomBar = (BottomBar) view.findViewById(R.id.ll_bottombar);
        operationNavigation = (OperationNavigation) view.findViewById(R.id.ll_operation);
        clearAllText = (TextView) view.findViewById(R.id.ll_transport_clear_all);
        // EventBus rejects a second registration of the same subscriber, so registration is
        // guarded. onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Bottom bar item n shows page n without smooth scrolling. Values outside 0–3 are ignored.
        bottomBar.setBottomBarClickListener(new BottomBar.BottomBarClickListener() {
            @Override
            public void onClick(int checkItem) {
                switch (checkItem) {
                    case 0:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case 2:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case 3:
                        viewPager.setCurrentItem(3, false);
                        break;
                }
            }
        });
        // Operation item n is posted as ResultEvent(n) for whichever subscriber handles it. Other
        // values post nothing.
        operationNavigation.setOperationNavigationClickListener(new OperationNavigation.OperationNavigationClickListener() {
            @Override
            public void onClick(int checkItem) {
                switch (checkItem) {
                    case 0:
                        EventBus.getDefault().post(new TaskEvents.ResultEvent(0));
                        break;
                    case 1:
                        EventBus.getDefault().post(new TaskEvents.ResultEvent(1));
                        break;
                    case 2:
                        EventBus.getDefault().post(new TaskEvents.ResultEvent(2));
                        break;
                    case 3:
                        EventBus.getDefault().post(new TaskEvents.ResultEvent(3));
                        break;
                }
            }
        });
        return view;
    }

    @Subscribe
    public void onEventMainThread(TaskEvents.StatusEvent event) {
        switch (event.code) {
            case 10:
                operationNavigation.setDownloadEnable(event.success);
                break;
            case 11:
                operationNavigation.setDeleteEnable(event.success);
                break;
            case 12:
                operationNavigation.setMoveEnable(event.success);
                // falls through
            case 13:
                operationNavigation.setCopyEnable(event.success);
                break;
            default:
                break;
        }
    }


    @Subscribe
    public void onEventMainThread(TaskEvents.ErrorEvent event) {
        switch (event.code) {
            // Code 5 shows the red point without checking any task list.
            case 5:
                showTransportRedPoint();
                break;
            case 6:
                // Codes 6 and 7 act only when both the download and the upload task lists are
                // empty.
                if (ListUtils.isEmpty(DownloadClient.getInstance().getTasks()) && ListUtils.isEmpty(UploadAPI.getInstance().getTasks())) {
                    hideRedPointOnTransport();
                }
                break;
            case 7:
                if (ListUtils.isEmpty(DownloadClient.getInstance().getTasks()) && ListUtils.isEmpty(UploadAPI.getInstance().getTasks())) {
                    hideRedPoint();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        // The guard keeps the same fragments and adapter across repeated calls, but each call
        // still jumps to the first tab.
        if (fragments == null) {
            fragments = new ArrayList<BaseFragment>();
            fragments.add(new FileFragment());
            fragments.add(new CommonFragment());
            fragments.add(new TransportFragment());
            fragments.add(new SettingFragment());
            adapter = new MainAdapter(getSupportFragmentManager(), fragments);
            // With four pages, a limit of 3 keeps every tab alive whichever page is shown.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(adapter);
        }
        selectTab(0);
    }

    @Override
    public void onBackPressed() {
        // the file tab may consume the back press itself
        if (!isLoadingShowing() && viewPager.getCurrentItem() == 0 && getFileFragment().handleBackPress()) {
            return;
        }
        // On tab index 2 the transport fragment may consume the press. Otherwise the press falls
        // through to the exit check.
        if (viewPager.getCurrentItem() == 2) {
            TransportFragment transportFragment = getTransportFragment();
            if (transportFragment != null && transportFragment.consumeBackPress()) {
                return;
            }
        }
        // Two presses close together exit. A press at 10000 ms toasts and stores 10000; one at
        // 11500 ms (difference 1500) exits. A difference of exactly 2000 also exits, since the
        // test is strictly greater.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.showToast(MainActivity.this, getString(R.string.out_login_commit));
        } else {
            // Notifies the analytics agent and calls app.exit before the default back handling
            // runs.
            MobclickAgent.onKillProcess(MainActivity.this);
            app.exit();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration from createContentView and the client binds made in
        // onResume.
        EventBus.getDefault().unregister(this);
        DownloadClient.getInstance().unbind();
        UploadAPI.getInstance().unbind();

        super.onDestroy();
    }

    /**
     * Moves pager and bottom bar together so the highlighted item matches the page.
     */
    public void selectTab(int id) {
        viewPager.setCurrentItem(id, false);
        bottomBar.setBottombarStatus(id);
    }

    public void showTransportRedPoint() {
        bottomBar.showRedPoint();
    }

    public void hideRedPointOnTransport() {
        bottomBar.hideRedPointOnTransport();
    }

    public void hideRedPoint() {
        bottomBar.hideRedPoint();
    }

    /**
     * 显示悬浮操作导航
     */
    public void onCheckModeChanged(boolean show) {
        // INVISIBLE rather than GONE keeps each bar's layout space, so the two bars trade places
        // without shifting the layout.
        bottomBar.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        operationNavigation.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * true shows only the clear-all button; false shows only the bottom bar. The operation bar is
     * hidden either way.
     */
    public void setMultiSelecting(boolean shouldSelectTransport) {
        if (shouldSelectTransport) {
            bottomBar.setVisibility(View.INVISIBLE);
            operationNavigation.setVisibility(View.INVISIBLE);
            clearAllText.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            operationNavigation.setVisibility(View.INVISIBLE);
            clearAllText.setVisibility(View.INVISIBLE);
        }
    }

    public void showSelectedCount(int taskCount) {
        // Acts only while the clear-all button is visible, i.e. after setMultiSelecting(true).
        // Otherwise the count is ignored.
        if (clearAllText.getVisibility() == View.VISIBLE) {
            // With zero tasks the button is disabled, greyed, stripped of its click listener and
            // shows the plain label.
            if (taskCount == 0) {
                clearAllText.setEnabled(false);
                clearAllText.setBackgroundColor(getResources().getColor(R.color.gray_F6F6F6));
                clearAllText.setTextColor(getResources().getColor(R.color.gray_999999));
                clearAllText.setOnClickListener(null);
                clearAllText.setText(R.string.transport_clear_all);
            } else {
                clearAllText.setEnabled(true);
                clearAllText.setBackgroundColor(getResources().getColor(R.color.title_color));
                clearAllText.setTextColor(getResources().getColor(R.color.white));
                clearAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap posts ErrorEvent(8) to the subscribers of that code.
                        EventBus.getDefault().post(new TaskEvents.ErrorEvent(8));
                    }
                });
                // The count fills the format string's placeholder: 3 tasks give the label with 3
                // in it.
                String stringClearAll = String.format(ResourceUtil.getString2(R.string.transport_clear_all__with_num, context), taskCount);
                clearAllText.setText(stringClearAll);
            }
        }
    }

    /**
     * A tab opens another screen: the bars go back to the plain bottom bar.
     */
    public void collapseMenu() {
        setMultiSelecting(false);
    }

    public FileFragment getFileFragment() {
        // Prefers the first FileFragment held by the fragment manager, which can differ from the
        // list's instance. List index 0 is used only when the manager holds none.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileFragment) {
                return (FileFragment) fragment;
            }
        }
        return (FileFragment) fragments.get(0);
    }

    /**
     * Same lookup as getFileFragment, falling back to list index 2.
     */
    public TransportFragment getTransportFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TransportFragment) {
                return (TransportFragment) fragment;
            }
        }
        return (TransportFragment) fragments.get(2);
    }

    /**
     * Same lookup, falling back to list index 3.
     */
    public SettingFragment getSettingFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                return (SettingFragment) fragment;
            }
        }
        return (SettingFragment) fragments.get(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when both a user id and a token are stored; otherwise nothing is refreshed or
        // bound.
        if (!TextUtils.isEmpty(PreferenceHelper.getUserId(MainActivity.this)) && !TextUtils.isEmpty(PreferenceHelper.getTokenId(MainActivity.this))) {
            // The "eacp" preference falls back to AppConfig.DEFAULT_EACP.
            AuthClient authClient = new AuthClient(context, PreferenceHelper.getDomain(context), PreferenceHelper.getString3("eacp", AppConfig.DEFAULT_EACP, context));
            // MainUserInfoCallback writes the returned profile into preferences.
            authClient.getUserInfo(
                    PreferenceHelper.getUserId(MainActivity.this),
                    PreferenceHelper.getTokenId(MainActivity.this),
                    new MainUserInfoCallback(MainActivity.this));
            // Bound on every resume, while onDestroy unbinds once.
            DownloadClient.getInstance().bind(MainActivity.this);
            UploadAPI.getInstance().bind(MainActivity.this);
            // Back from another app: a cached file edited there goes up again.
            UploadHelper.syncBack(MainActivity.this);
        }
    }
}
