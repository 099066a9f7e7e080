/*
 * setUp opens 笔记.txt and then 欢迎.txt from the 文档 folder, so the Recent tab lists 欢迎.txt first
 * under a 今天 header row, with 笔记.txt after it. The tests then change or delete 欢迎.txt on the
 * server and tap rows. An updated file must reopen with its current size and content. A deleted
 * one shows a toast and starts nothing, and the header row does nothing.
 */
package com.lanmeto.anyshare.recently;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.preview.ui.FilePreviewActivity;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.eshare.R;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Recently used: the Recent tab lists the files opened, newest first under their age
 * group, and reopens one after refreshing its information and checking the permission.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentJobsTest {
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.online();
        // A second text file gives the recent list two entries to order.
        Files.write(StandInServer.home("文档/笔记.txt").toPath(), "笔记".getBytes("UTF-8"));
        main = StandInServer.login("zhangsan");
        FilesTab folder = FilesTab.home(main, "文档");
        // Opened in this order, 欢迎.txt is the newest.
        for (String name : new String[]{"笔记.txt", "欢迎.txt"}) {
            folder.open(name);
            // Each open starts a preview; its intent is taken here.
            StandInServer.nextStarted(main);
            Thread.sleep(1000); // the list takes one file tap a second
        }
        list = (ListView) main.findViewById(R.id.lv_common);
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
    }

    @Test
    public void recentListReopensAFile() throws Exception {
        // The file changed on the server since it was opened.
        Files.write(StandInServer.home("文档/欢迎.txt").toPath(), "新的内容".getBytes("UTF-8"));
        showRecent();
        // Row 0 is the group header, not a file, and its key is 今天.
        assertEquals("今天", row(0).mGroupKey);
        assertEquals("欢迎.txt", row(1).docname);
        assertEquals("笔记.txt", row(2).docname);

        tapRow(1);
        Intent intent = StandInServer.nextStarted(main);
        assertEquals(FilePreviewActivity.class.getName(), intent.getComponent().getClassName());
        ANObjectItem file = (ANObjectItem) intent.getSerializableExtra("file");
        assertEquals(StandInServer.docid("users/zhangsan/文档/欢迎.txt"), file.docid);
        // 新的内容 is four characters of three UTF-8 bytes each, 12 bytes, so the size must come from
        // the server after the change, not from the first opening.
        assertEquals(12, file.size);

        FilePreviewActivity screen = Robolectric.buildActivity(FilePreviewActivity.class, intent).setup().visible().get();
        View open = screen.findViewById(R.id.tv_open_file);
        // The open button appears once the preview is ready.
        StandInServer.waitFor(() -> open.getVisibility() == View.VISIBLE);
        open.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The downloaded copy holds the server's new content.
        ANObjectItem downloaded = DownloadClient.getInstance().getDownloadedItem(file);
        assertEquals("新的内容", new String(Files.readAllBytes(new CacheUtil(main).getDownloadedFile(downloaded).toPath()), "UTF-8"));
    }

    @Test
    public void headerAndDeletedFileOpenNothing() throws Exception {
        Files.delete(StandInServer.home("文档/欢迎.txt").toPath());
        showRecent();
        // Tapping the header row must show no toast.
        tapRow(0);
        Thread.sleep(1000); // a second for the server, and the list takes one tap a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowToast.getTextOfLatestToast());

        tapRow(1);
        StandInServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast names the missing file.
        assertEquals("文件“欢迎.txt”不存在", ShadowToast.getTextOfLatestToast());
        // No screen is started for it.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void showRecent() {
        main.findViewById(R.id.rl_common).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ANObjectItem row(int position) {
        return (ANObjectItem) list.getAdapter().getItem(position);
    }

    /** A finger tap on the row as the list shows it. */
    private void tapRow(int position) {
        // getChildAt counts visible rows, which matches the adapter position only while the list
        // is at its top.
        View row = list.getChildAt(position);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // The tap goes to the list itself at the row's centre, so the list's own touch handling
        // picks the row.
        StandInServer.tap(list, x, y, SystemClock.uptimeMillis());
        // Half a second of idling lets the click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
