package com.lanmeto.anyshare.file.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.eshare.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Browsing documents: pick a library on the Files tab, open folders and go up, a picture's
 * thumbnail, the cached listing when the server can't be reached, sort, pull to refresh,
 * multi-select, copy an internal link, the external table app.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    private MainActivity main;
    private FilesTab tab;
    private FileListPage page;
    private Process extAppServer;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.network(ConnectivityManager.TYPE_WIFI);
    }

    private void login() throws Exception {
        main = StandInServer.login("zhangsan");
        tab = new FilesTab(main);
        page = tab.page;
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.close(main);
        if (extAppServer != null) {
            extAppServer.destroy();
            extAppServer.waitFor();
        }
    }

    @Test
    public void pickLibrary() throws Exception {
        login();
        ListView types = (ListView) main.getFileFragment().getView().findViewById(R.id.lv_doctype);
        assertEquals(Arrays.asList("个人文档", "共享文档", "群组文档", "自定义文档"), Arrays.asList(
                types.getAdapter().getItem(0), types.getAdapter().getItem(1),
                types.getAdapter().getItem(2), types.getAdapter().getItem(3)));
        tab.library(1);
        waitForRows("李四");
        assertEquals("共享文档", title());
        tab.open("李四");
        waitForRows("共享资料");
        tab.open("共享资料");
        waitForRows("说明.txt");
        tab.library(2);
        waitForRows("研发部");
        assertEquals("群组文档", title());
        tab.library(3);
        waitForRows("公司制度");
        assertEquals("自定义文档", title());
        tab.open("公司制度");
        waitForRows("制度");
    }

    @Test
    public void browseFoldersAndGoUp() throws Exception {
        login();
        Path docs = StandInServer.home("文档").toPath();
        Files.createDirectory(docs.resolve("子目录"));
        for (int i = 10; i < 40; i++) {
            Files.write(docs.resolve("笔记" + i + ".txt"), new byte[i]);
        }
        openHome();
        tab.open("图片");
        waitForRows("示例.png");
        View row = rowView("示例.png");
        assertEquals("示例.png", text(row, R.id.tv_file_name));
        assertEquals(StandInServer.home("图片/示例.png").length() + "B",
                text(row, R.id.tv_file_size));
        assertTrue(text(row, R.id.tv_file_time).matches("\\d{4}.*\\d{2}:\\d{2}.*"));
        assertEquals(R.drawable.picture_normal, ((ANObjectItem) page.adapter.getGroup(0)).getDrawable());
        main.onBackPressed();
        waitForRows("共享资料", "图片", "文档", "音乐");
        assertEquals("张三", title());

        tab.open("文档");
        waitForRows(docsRows());
        ExpandableListView list = tab.list;
        list.setSelection(25);
        StandInServer.waitFor(() -> list.getFirstVisiblePosition() > 20);
        int scrolled = list.getFirstVisiblePosition();
        tab.open("子目录");
        waitForRows();
        assertEquals("子目录", title());
        main.onBackPressed();
        waitForRows(docsRows());
        StandInServer.waitFor(() -> list.getFirstVisiblePosition() == scrolled);

        main.onBackPressed();
        waitForRows("共享资料", "图片", "文档", "音乐");
        main.onBackPressed();
        waitForRows("张三");
        assertEquals("个人文档", title());
        main.onBackPressed();
        assertEquals(View.INVISIBLE, page.view.getVisibility());
    }

    @Test
    public void pictureRowShowsItsThumbnail() throws Exception {
        login();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", StandInServer.home("图片/截图.png"));
        openHome();
        tab.open("图片");
        ImageView icon = (ImageView) tab.rowView("截图.png", false).findViewById(R.id.iv_icon);
        // The type icon is a bitmap too, of another size.
        StandInServer.waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            return shown.getWidth() == 40 && shown.getHeight() == 30;
        });
    }

    @Test
    public void cachedListingWhenServerIsDown() throws Exception {
        login();
        openHome();
        tab.open("文档");
        waitForRows("欢迎.txt");
        StandInServer.stop();

        tab.library(0);
        waitForRows("张三");
        tab.open("张三");
        waitForRows("共享资料", "图片", "文档", "音乐");
        tab.open("文档");
        waitForRows("欢迎.txt");

        // no network at all: the retry listeners go to the stored copies, or say so
        StandInServer.network(-1);
        tab.library(0);
        waitForRows("张三");
        tab.open("张三");
        waitForRows("共享资料", "图片", "文档", "音乐");
        tab.open("音乐");
        StandInServer.waitFor(() -> page.view.findViewById(R.id.ll_network_exception).getVisibility() == View.VISIBLE);
        assertEquals("网络连接失败", text(page.view, R.id.tv_error_text));
    }

    @Test
    public void sortByNameAndByTime() throws Exception {
        login();
        openHome();
        sortBy(R.id.as_time);
        waitForRows("共享资料", "音乐", "图片", "文档");
        assertFalse(PreferenceHelper.isBySort(main));

        tab.library(0);
        tab.open("张三");
        waitForRows("共享资料", "音乐", "图片", "文档");
        sortBy(R.id.as_name);
        waitForRows("共享资料", "图片", "文档", "音乐");
        assertTrue(PreferenceHelper.isBySort(main));
    }

    @Test
    public void pullToRefreshShowsNewFiles() throws Exception {
        login();
        openHome();
        tab.open("文档");
        waitForRows("欢迎.txt");
        Files.write(StandInServer.home("文档/会议纪要.txt").toPath(),
                "周一例会".getBytes(StandardCharsets.UTF_8));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(page.listView, "mListener")).onRefresh();
        waitForRows("欢迎.txt", "会议纪要.txt");
        assertEquals("文档", title());
    }

    @Test
    public void multiSelectWithSelectAllAndCancel() throws Exception {
        login();
        openHome();
        View bottomBar = main.findViewById(R.id.ll_bottombar);
        View operations = main.findViewById(R.id.ll_operation);

        page.view.findViewById(R.id.rl_multiple_select).performClick();
        assertEquals(View.VISIBLE, operations.getVisibility());
        assertEquals(View.INVISIBLE, bottomBar.getVisibility());
        page.view.findViewById(R.id.tv_allselect).performClick();
        assertEquals("已选择4项", title());
        assertEquals("取消全选", text(page.view, R.id.tv_allselect));
        assertTrue(operations.findViewById(R.id.tv_copy).isEnabled());
        assertFalse(operations.findViewById(R.id.tv_download).isEnabled());
        page.view.findViewById(R.id.tv_allselect).performClick();
        assertEquals("选择文件", title());

        page.view.findViewById(R.id.tv_cancel).performClick();
        assertEquals("张三", title());
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals(View.INVISIBLE, operations.getVisibility());
    }

    @Test
    public void copyInternalLink() throws Exception {
        login();
        openHome();
        tab.open("文档");
        waitForRows("欢迎.txt");
        tab.rowAction("欢迎.txt", 2);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith("://张三/文档/欢迎.txt"));
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void superTableOpensTheExternalApp() throws Exception {
        File accounts = new File(StandInServer.data.getParentFile(), StandInServer.data.getName() + "-accounts.json");
        String config = new String(Files.readAllBytes(new File("stubs/server/accounts.json").toPath()), StandardCharsets.UTF_8);
        Files.write(accounts.toPath(), config.replace("\"extapp_url\": \"\"", "\"extapp_url\": \"http://127.0.0.1:9998/table\"")
                .getBytes(StandardCharsets.UTF_8));
        StandInServer.stop();
        extAppServer = new ProcessBuilder("python3", "stubs/server/server.py", "--data", StandInServer.data.getPath(),
                "--accounts", accounts.getPath()).redirectErrorStream(true).start();
        assertEquals('r', extAppServer.getInputStream().read());
        login();

        openHome();
        page.view.findViewById(R.id.rl_upload_plus).performClick();
        View entry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_chaojibiaoge);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        Intent view = StandInServer.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("http://127.0.0.1:9998/table?userid="));
        assertTrue(view.getDataString().endsWith("&scope=api_h5login"));
    }

    private String[] docsRows() {
        List<String> names = new ArrayList<>();
        names.add("子目录");
        for (int i = 10; i < 40; i++) {
            names.add("笔记" + i + ".txt");
        }
        names.add("欢迎.txt");
        return names.toArray(new String[0]);
    }

    /** Personal documents → 张三, once its four folders are listed by name. */
    private void openHome() throws Exception {
        tab.library(0).open("张三");
        waitForRows("共享资料", "图片", "文档", "音乐");
    }

    private void sortBy(int entry) {
        tab.list.findViewById(R.id.iv_sortView).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    private void waitForRows(String... names) throws Exception {
        StandInServer.waitFor(() -> page.view.getVisibility() == View.VISIBLE && names().equals(Arrays.asList(names)));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; page.adapter != null && i < page.adapter.getGroupCount(); i++) {
            names.add(((ANObjectItem) page.adapter.getGroup(i)).docname);
        }
        return names;
    }

    private View rowView(String name) {
        return page.adapter.getGroupView(names().indexOf(name), false, null, tab.list);
    }

    private String title() {
        return text(page.view, R.id.tv_title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
