/*
 * Checks the main screen after StandInServer.login: tab clicks move the ViewPager, back first
 * leaves the Transfers multi-select and then needs two presses to exit, the Transfers red dot
 * follows new downloads, and resuming refreshes the profile from the server. setUp builds a
 * logged-in MainActivity for each test and tearDown closes it.
 */
package com.lanmeto.anyshare.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.eshare.R;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen: its four tabs, back to exit, the Transfers tab's red dot and the
 * profile refresh on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * The logged-in screen shared by setUp, the tests and tearDown.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.online();
        main = StandInServer.login("zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.close(main);
    }

    @Test
    public void tabsSwitchPagesAndTwoBacksExit() throws Exception {
        // As the asserts show, the file, common, transport and setting tabs select items 0, 1, 2
        // and 3.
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
        // In multi-select the first back only leaves it: the clear-all bar hides, the bottom bar
        // returns and no exit toast is shown.
        main.onBackPressed();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_transport_clear_all).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottombar).getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.rl_file).performClick();
        assertEquals(0, pager.getCurrentItem());
        // On the file tab the first back only shows the exit prompt, and the second finishes the
        // activity.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void transfersDotShowsOnNewTaskUntilSeenOrCleared() throws Exception {
        // Writes a 10-byte file into the home folder, and the list is awaited until it shows that
        // file before anything is chosen.
        Files.write(StandInServer.home("文档/周报.txt").toPath(), new byte[10]);
        View dot = main.findViewById(R.id.iv_transport_red_point);
        FilesTab list = FilesTab.home(main, "文档");
        StandInServer.waitFor(() -> list.row("周报.txt") >= 0);
        downloadChosen(list, "欢迎.txt");
        StandInServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // The dot and DownloadClient's single item are both awaited, since the download is queued
        // asynchronously.
        StandInServer.waitFor(() -> DownloadClient.getInstance().getItems().size() == 1);
        // Opening the Transfers tab hides the dot, and it stays hidden after going back to the
        // file tab.
        main.findViewById(R.id.rl_transport).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        main.findViewById(R.id.rl_file).performClick();
        assertEquals(View.GONE, dot.getVisibility());

        // clearing the cache in Settings stops the transfers and takes the dot away
        downloadChosen(list, "周报.txt");
        StandInServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.rl_setting).performClick();
        // Opening Settings, unlike Transfers, leaves the dot visible, so only the cache clearing
        // below removes it.
        assertEquals(View.VISIBLE, dot.getVisibility());
        main.findViewById(R.id.ll_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void profileRefreshedOnResume() throws Exception {
        // The stored username is overwritten with a different name, so only a fetch on resume can
        // bring the server's name back.
        PreferenceHelper.putString2("username", "旧名字", main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        StandInServer.waitFor(() -> "张三".equals(PreferenceHelper.getString3("username", "", main)));
        assertEquals("zhangsan", PreferenceHelper.getString3("account", "", main));
    }

    /** Multi-select, tap the file, then the operation bar's download. */
    private void downloadChosen(FilesTab list, String name) throws Exception {
        // Multi-select must be on before opening the name so the tap chooses the file and enables
        // the operation bar's download.
        list.page.view.findViewById(R.id.rl_multiple_select).performClick();
        list.open(name);
        View download = main.findViewById(R.id.tv_download);
        assertTrue(download.isEnabled());
        download.performClick();
    }
}
