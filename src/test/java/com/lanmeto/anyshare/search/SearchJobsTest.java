/*
 * Each test logs in, opens the first library from a FilesTab, waits for the 张三 row and opens the
 * search screen from the page's search box. type sets the query and waits for results. shown
 * renders each result row and strips its markup to a plain name. action opens the option strip
 * under the first result and clicks one of its tagged actions. The tests cover which names match,
 * loading more results at the list's end, and the open, download, copy-link, share and delete
 * actions.
 */
package com.lanmeto.anyshare.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.file.ui.GroupLayout;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.preview.ui.TextPreviewActivity;
import com.lanmeto.anyshare.search.ui.SearchActivity;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.eshare.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Search from a folder's search box, and act on a result, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private FilesTab tab;
    private File home;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // The root of the user's files; the paging test writes into its 文档 folder.
        home = StandInServer.home("");
        StandInServer.online();
        main = StandInServer.login("zhangsan");
        tab = new FilesTab(main).library(0);
        // The library list is ready once 张三 shows.
        StandInServer.waitFor(() -> tab.row("张三") >= 0);
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.close(main);
    }

    /** In the library (the root list) and in one folder: only the names holding the query; an empty query shows nothing. */
    @Test
    public void queryFindsMatchingNames() throws Exception {
        SearchActivity search = startSearch();
        ExpandableListView list = type(search, "示");
        // "示" appears in both names when searching from the library root.
        assertEquals(Arrays.asList("示例.png", "提示音.wav"), shown(list));

        type(search, "");
        // An empty query hides the list, and no toast is shown for it.
        assertEquals(View.GONE, list.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Closing the search returns to the tab, where the next searches start from inside the 图片
        // folder.
        search.finish();
        tab.open("张三", "图片");
        StandInServer.waitFor(() -> tab.row("示例.png") >= 0);
        // Inside 图片 only that folder's match is listed; 提示音.wav is not.
        assertEquals(Arrays.asList("示例.png"), shown(type(startSearch(), "示")));
        // A match in the extension alone comes without a highlighting entry and still shows.
        assertEquals(Arrays.asList("示例.png"), shown(type(startSearch(), ".png")));
    }

    /** A full page of 20 matches loads the rest when the list is scrolled to its end. */
    @Test
    public void loadsMoreAtTheEnd() throws Exception {
        // Writes 25 files, 报告10.txt to 报告34.txt.
        for (int i = 10; i < 35; i++) {
            Files.write(new File(home, "文档/报告" + i + ".txt").toPath(), new byte[] {1});
        }
        ExpandableListView list = type(startSearch(), "报告");
        // The first page stops at 20 of the 25.
        assertEquals(20, list.getExpandableListAdapter().getGroupCount());
        // Selecting the last row brings the end of the list into view.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The user's scroll: touch, then settled with the footer in view.
        for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            // The list's own scroll-state report is called so its scroll listener sees the same
            // sequence a finger would give.
            ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange", ClassParameter.from(int.class, state));
        }
        // The next page brings the remaining 5, 25 in all, with 报告34.txt last.
        StandInServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 25);
        assertEquals("报告34.txt", shown(list).get(24));
    }

    /** A tap opens the file; the option strip opens, downloads, copies the link, shares and deletes it. */
    @Test
    public void actOnResult() throws Exception {
        SearchActivity search = startSearch();
        ExpandableListView list = type(search, "欢迎");
        // A click on the first row, with no view passed, opens the file preview.
        list.performItemClick(null, 0, 0);
        Intent preview = StandInServer.nextStarted(search);
        assertEquals(TextPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("欢迎.txt", ((ANObjectItem) preview.getSerializableExtra("file")).docname);
        // Option 0 opens the same preview.
        action(list, 0);
        assertEquals(TextPreviewActivity.class.getName(), StandInServer.nextStarted(search).getComponent().getClassName());

        // Option 1 queues a download and confirms it with a toast.
        action(list, 1);
        StandInServer.waitFor(() -> DownloadClient.getInstance().getItems().size() == 1);
        assertTrue(ShadowToast.showedToast("已添加到下载列表"));

        // Option 2 copies a link. The check keeps the part of the parent path after its first
        // colon, so a parent path of a:b/c needs the link to end with ":b/c/欢迎.txt".
        action(list, 2);
        String parent = ((ANObjectItem) preview.getSerializableExtra("file")).mParentPath;
        assertTrue(clipboard().endsWith(":" + parent.split(":")[1] + "/欢迎.txt"));
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // Option 3 opens the share screen with the file.
        action(list, 3);
        Intent share = StandInServer.nextStarted(search);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("欢迎.txt", ((ANObjectItem) share.getSerializableExtra("file")).docname);

        // Option 4 deletes it: the results empty and the file is gone from the server's folder.
        action(list, 4);
        StandInServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        assertFalse(new File(home, "文档/欢迎.txt").exists());
    }

    private String clipboard() {
        // The first item of the current primary clip, which the copy action set.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /** The search screen the page's search box starts. */
    private SearchActivity startSearch() throws Exception {
        tab.page.view.findViewById(R.id.ll_searchView).performClick();
        return StandInServer.openNext(main, SearchActivity.class);
    }

    /** Types the query and waits for the search it starts. */
    private static ExpandableListView type(SearchActivity search, String query) throws Exception {
        ExpandableListView list = search.findViewById(R.id.lv_search);
        ((EditText) search.findViewById(R.id.et_search)).setText(query);
        // An empty query returns at once; any other waits for at least one result group.
        StandInServer.waitFor(() -> query.isEmpty() || list.getExpandableListAdapter().getGroupCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The result names as the rows show them (the highlight marks drawn as colour). */
    private static List<String> shown(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Each row is built anew with no recycled view, so every group is read, not only the
            // rows on screen.
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            // Html.fromHtml drops the markup that highlights the match, leaving the plain name.
            names.add(Html.fromHtml(((TextView) row.findViewById(R.id.tv_file_name)).getText().toString()).toString());
        }
        return names;
    }

    /** Opens the result's option strip (its arrow) and taps an action. */
    private static void action(ExpandableListView list, int action) {
        shadowOf(Looper.getMainLooper()).idle();
        // The arrow on the first visible row opens its option strip, which appears as the list's
        // next child.
        list.getChildAt(0).findViewById(R.id.rl_right_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((GroupLayout) list.getChildAt(1)).findViewWithTag(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
