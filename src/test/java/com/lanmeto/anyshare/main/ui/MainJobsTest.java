package com.lanmeto.anyshare.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView;
import com.lanmeto.anyshare.file.logic.FileListPage;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.eshare.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen (issue 7): its four tabs, back to exit, the Transfers tab's red dot and the
 * profile refresh on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        main = StandInServer.login("zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
        // the app's singletons (event bus, transfer clients) outlive the test: let go of this screen
        if (main != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
    }

    @Test
    public void tabsSwitchPagesAndTwoBacksExit() throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_onelevel);
        main.findViewById(R.id.rl_common).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.rl_setting).performClick();
        assertEquals(3, pager.getCurrentItem());
        main.findViewById(R.id.rl_transport).performClick();
        assertEquals(2, pager.getCurrentItem());

        // the Transfers tab first leaves its multi-select
        main.findViewById(R.id.rl_multi_select).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_transport_clear_all).getVisibility());
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_transport_clear_all).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottombar).getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.rl_file).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void transfersDotShowsOnNewTaskUntilSeenOrCleared() throws Exception {
        Files.write(new File(StandInServer.data, "files/users/zhangsan/文档/周报.txt").toPath(), new byte[10]);
        View dot = main.findViewById(R.id.iv_transport_red_point);
        ExpandableListView list = openDocs();
        downloadChosen(list, "欢迎.txt");
        StandInServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        StandInServer.waitFor(() -> DownloadClient.getInstance().getItems().size() == 1);
        main.findViewById(R.id.rl_transport).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        main.findViewById(R.id.rl_file).performClick();
        assertEquals(View.GONE, dot.getVisibility());

        // clearing the cache in Settings stops the transfers and takes the dot away
        downloadChosen(list, "周报.txt");
        StandInServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.rl_setting).performClick();
        assertEquals(View.VISIBLE, dot.getVisibility());
        main.findViewById(R.id.ll_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void profileRefreshedOnResume() throws Exception {
        PreferenceHelper.putString2("username", "旧名字", main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        StandInServer.waitFor(() -> "张三".equals(PreferenceHelper.getString3("username", "", main)));
        assertEquals("zhangsan", PreferenceHelper.getString3("account", "", main));
    }

    /** Files tab → personal documents → 张三 → 文档. */
    private ExpandableListView openDocs() throws Exception {
        View files = main.getFileFragment().getView();
        ((ListView) files.findViewById(R.id.lv_doctype)).performItemClick(null, 0, 0);
        FileListPage page = main.getFileFragment().listPage;
        ExpandableListView list = ((SearchSwipeRefreshListView) page.view.findViewById(R.id.lv_anyshare_file)).getListView();
        tap(list, "张三");
        tap(list, "文档");
        StandInServer.waitFor(() -> groupOf(list, "周报.txt") >= 0);
        return list;
    }

    /** Multi-select, tap the file, then the operation bar's download. */
    private void downloadChosen(ExpandableListView list, String name) throws Exception {
        main.getFileFragment().listPage.view.findViewById(R.id.rl_multiple_select).performClick();
        tap(list, name);
        View download = main.findViewById(R.id.tv_download);
        assertTrue(download.isEnabled());
        download.performClick();
    }

    private void tap(ExpandableListView list, String name) throws Exception {
        StandInServer.waitFor(() -> groupOf(list, name) >= 0);
        int group = groupOf(list, name);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
    }

    private static int groupOf(ExpandableListView list, String name) {
        for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (name.equals(((ANObjectItem) list.getExpandableListAdapter().getGroup(i)).docname)) {
                return i;
            }
        }
        return -1;
    }
}
