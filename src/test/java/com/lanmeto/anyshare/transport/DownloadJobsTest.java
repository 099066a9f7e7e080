/*
 * Exercises downloads in Robolectric against StandInServer. setUp writes a 3 MiB file into the
 * server's 文档 folder beside its other files, logs in and opens that folder. Each test queues
 * downloads through the row actions, the multi-select bar or the search options. Progress is read
 * from the DownloadClient singleton, getTasks while a download is pending and getItems once it has
 * finished, and from the Transfers tab's lists. assertSameBytes compares the server file with the
 * local copy at CacheUtil's download path, and putNewVersion sends plain HTTP to the server to
 * change a file outside the app.
 */
package com.lanmeto.anyshare.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.file.ui.GroupLayout;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.search.ui.SearchActivity;
import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.transport.ui.DownloadFragment;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.eshare.R;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloads: queue the chosen files from the file list, watch, pause and resume them in
 * the Transfers tab, open and remove what was downloaded; against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Application context, used for CacheUtil paths and for the stored user id and token.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The server-side folder on disk; tests write and delete files in it directly.
     */
    private File folder;
    private MainActivity main;
    /**
     * The file list opened in 文档; its listing supplies the items used to compute local paths.
     */
    private FilesTab tab;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.online();
        folder = StandInServer.home("文档");
        // 3 << 20 is 3,145,728 bytes, so the pause test has a running download to catch; the fixed
        // seed makes every run write the same content.
        byte[] big = new byte[3 << 20];
        new Random(9).nextBytes(big);
        // Written before login so that the first listing already contains it.
        Files.write(new File(folder, "大文件.bin").toPath(), big);
        main = StandInServer.login("zhangsan");
        tab = FilesTab.home(main, "文档");
        // Waits for the listing to stop being replaced, so row lookups see the final adapter.
        settle();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
    }

    /** Multi-select two files, then the bottom bar's download. */
    @Test
    public void downloadChosenFiles() throws Exception {
        // Turns on multi-select, where the two open calls choose the rows for the bottom bar's
        // download.
        tab.page.view.findViewById(R.id.rl_multiple_select).performClick();
        tab.open("欢迎.txt");
        tab.open("大文件.bin");
        main.findViewById(R.id.ll_operation).findViewById(R.id.tv_download).performClick();
        // Both files must be in the history before their contents are compared.
        StandInServer.waitFor(() -> DownloadClient.getInstance().getItems().size() == 2);
        assertTrue(ShadowToast.showedToast("已添加到下载列表"));
        assertSameBytes("欢迎.txt");
        assertSameBytes("大文件.bin");
        // A downloaded file's row shows the downloaded marker in the file list.
        assertEquals(View.VISIBLE, tab.rowView("大文件.bin", false).findViewById(R.id.iv_downloaded).getVisibility());
    }

    /** Row action download: once more is refused; after a new version on the server it is fetched again. */
    @Test
    public void newerVersionIsDownloadedAgain() throws Exception {
        download("欢迎.txt");
        // Row action 1 is download; asking again for a file that is already downloaded is refused
        // with a toast.
        tab.rowAction("欢迎.txt", 1);
        assertEquals("文件已下载或已在传输列表中", ShadowToast.getTextOfLatestToast());

        // The new version changes the file on the server only; going back and reopening the folder
        // reloads the list, so the row carries the new otag.
        putNewVersion(tab.item("欢迎.txt").docid, "第二版".getBytes(StandardCharsets.UTF_8));
        tab.page.view.findViewById(R.id.ll_back).performClick();
        tab.open("文档");
        settle();
        // otag of the new version. The wait ends when the history entry holds it, and the count
        // staying at 1 shows the entry was replaced, not added.
        String rev = tab.item("欢迎.txt").otag;
        tab.rowAction("欢迎.txt", 1);
        StandInServer.waitFor(() -> rev.equals(DownloadClient.getInstance().getItems().get(0).otag));
        assertEquals(1, DownloadClient.getInstance().getItems().size());
        assertSameBytes("欢迎.txt");
    }

    /** No storage card, too little space, mobile data with "Wi-Fi only" on. */
    @Test
    public void checksBeforeQueueing() throws Exception {
        // With no external storage, the download is refused before anything is queued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tab.rowAction("欢迎.txt", 1);
        assertEquals("存储卡不可用", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only 100 blocks are registered, too few for the 3 MiB file as the toast shows;
        // registering 1 << 20 blocks afterwards restores room for the rest of the test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        tab.rowAction("大文件.bin", 1);
        assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);

        // On mobile data with "Wi-Fi only" on, the user is asked first: cancel queues nothing.
        StandInServer.network(ConnectivityManager.TYPE_MOBILE);
        tab.rowAction("欢迎.txt", 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前使用移动网络，下载将产生流量费用，是否继续？",
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.negativeButton).performClick();
        // Cancel leaves the task list empty; confirming on the second try queues the download and
        // completes it.
        assertTrue(DownloadClient.getInstance().getTasks().isEmpty());
        tab.rowAction("欢迎.txt", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        StandInServer.waitFor(() -> DownloadClient.getInstance().getItems().size() == 1);
        assertSameBytes("欢迎.txt");
    }

    /** Search → a result's option strip → download. */
    @Test
    public void downloadFromSearchResults() throws Exception {
        tab.page.view.findViewById(R.id.ll_searchView).performClick();
        SearchActivity search = StandInServer.openNext(main, SearchActivity.class);
        ExpandableListView results = search.findViewById(R.id.lv_search);
        ((EditText) search.findViewById(R.id.et_search)).setText("大文件");
        StandInServer.waitFor(() -> results.getChildCount() > 0 && results.getChildAt(0).findViewById(R.id.rl_right_arrow) != null);
        results.getChildAt(0).findViewById(R.id.rl_right_arrow).performClick();
        // Tapping the arrow adds the option strip as the next child, a GroupLayout, and the view
        // tagged 1 in it is the download option.
        StandInServer.waitFor(() -> results.getChildAt(1) instanceof GroupLayout);
        results.getChildAt(1).findViewWithTag(1).performClick();
        StandInServer.waitFor(() -> DownloadClient.getInstance().getItems().size() == 1);
        assertTrue(ShadowToast.showedToast("已添加到下载列表"));
        assertSameBytes("大文件.bin");
    }

    @Test
    public void transfersTabPausesAndResumes() throws Exception {
        tab.rowAction("大文件.bin", 1);
        DownloadFragment page = transfersTab();
        ListView downloading = (ListView) page.getView().findViewById(R.id.lv_transport_downloading);
        // Status 2 pairs with the downloading label; the row must exist and the task must be
        // running before pause is tapped.
        StandInServer.waitFor(() -> downloading.getChildCount() == 1 && task().status == 2);
        assertEquals("正在下载", text(downloading.getChildAt(0), R.id.tv_download_status));

        // Tapping the progress area toggles the pause, and status 3 pairs with the paused label.
        downloading.getChildAt(0).findViewById(R.id.rl_download_progress).performClick();
        StandInServer.waitFor(() -> "已暂停".equals(text(downloading.getChildAt(0), R.id.tv_download_status)));
        assertEquals(3, task().status);

        // The second tap resumes. On completion the row moves to the downloaded list, its count
        // label reads 1, the empty view hides and the task list empties.
        downloading.getChildAt(0).findViewById(R.id.rl_download_progress).performClick();
        ListView downloaded = (ListView) page.getView().findViewById(R.id.lv_transport_download);
        StandInServer.waitFor(() -> downloaded.getChildCount() == 1);
        assertEquals("大文件.bin", text(downloaded.getChildAt(0), R.id.downloaded_title));
        assertEquals("已下载（1）", text(page.getView(), R.id.tv_download_num));
        assertEquals(View.GONE, page.getView().findViewById(R.id.ll_downloaded_no_data).getVisibility());
        assertTrue(DownloadClient.getInstance().getTasks().isEmpty());
        assertSameBytes("大文件.bin");
    }

    @Test
    public void openDownloadedFile() throws Exception {
        download("欢迎.txt");
        ListView downloaded = downloadedList();
        // Tapping a downloaded row starts a view intent whose data path is /root followed by the
        // canonical local path.
        downloaded.getChildAt(0).performClick();
        Intent view = StandInServer.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("/root" + local("欢迎.txt").getCanonicalPath(), view.getData().getPath());
    }

    @Test
    public void removeDownloadedFiles() throws Exception {
        download("欢迎.txt");
        download("大文件.bin");
        File first = local("欢迎.txt");
        File second = local("大文件.bin");
        ListView downloaded = downloadedList();
        StandInServer.waitFor(() -> downloaded.getChildCount() == 2);

        // Long press → the clear pop-up removes that entry and its file.
        View row = rowTitled(downloaded, "欢迎.txt");
        // A long press opens a pop-up whose content view is the clear action; clicking it removes
        // that history entry and deletes its local file.
        row.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        StandInServer.waitFor(() -> downloaded.getChildCount() == 1);
        assertFalse(first.exists());

        // Multi-select, tap the row to choose it, clear (with the count) → confirm.
        main.getTransportFragment().getView().findViewById(R.id.rl_multi_select).performClick();
        // Lets 100 ms of posted main-thread work run, so multi-select mode is in place before the
        // row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rowTitled(downloaded, "大文件.bin").performClick();
        TextView clearAll = (TextView) main.findViewById(R.id.ll_transport_clear_all);
        // The clear-all label carries the chosen count, here one row.
        StandInServer.waitFor(() -> "全部清除（1）".equals(clearAll.getText().toString()));
        clearAll.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // After confirming, the history is empty, the second file is gone and the no-data view
        // shows.
        StandInServer.waitFor(() -> DownloadClient.getInstance().getItems().isEmpty());
        assertFalse(second.exists());
        View empty = main.getTransportFragment().getDownloadFragment().getView().findViewById(R.id.ll_download_no_data);
        StandInServer.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void serverErrorsReachTheUser() throws Exception {
        // Deleted on the server after the listing: the download is refused with the reason.
        assertTrue(new File(folder, "欢迎.txt").delete());
        tab.rowAction("欢迎.txt", 1);
        StandInServer.waitFor(() -> "文件“欢迎.txt”不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DownloadClient.getInstance().getTasks().isEmpty());

        // Deleted while its download is paused: resuming fails, and the task shows it.
        tab.rowAction("大文件.bin", 1);
        DownloadFragment page = transfersTab();
        ListView downloading = (ListView) page.getView().findViewById(R.id.lv_transport_downloading);
        StandInServer.waitFor(() -> downloading.getChildCount() == 1 && task().status == 2);
        downloading.getChildAt(0).findViewById(R.id.rl_download_progress).performClick();
        // The pause must show as status 3 before the file is deleted, so the failure comes from
        // the resume and not from the first run.
        StandInServer.waitFor(() -> task().status == 3);
        assertTrue(new File(folder, "大文件.bin").delete());
        downloading.getChildAt(0).findViewById(R.id.rl_download_progress).performClick();
        // The failed task stays in the downloading list with the failure label and never enters
        // the history.
        StandInServer.waitFor(() -> "下载失败".equals(text(downloading.getChildAt(0), R.id.tv_download_status)));
        assertEquals("文件“大文件.bin”不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadClient.getInstance().getItems().isEmpty());
    }

    /** Row action 1 (download) on the file, then waits until it sits in the downloaded history. */
    private void download(String name) throws Exception {
        // Waits relative to the count before the action, so it also works when earlier downloads
        // are already in the history.
        int before = DownloadClient.getInstance().getItems().size();
        tab.rowAction(name, 1);
        StandInServer.waitFor(() -> DownloadClient.getInstance().getItems().size() == before + 1);
    }

    private void assertSameBytes(String name) throws Exception {
        // Compares the server copy with the local copy byte for byte; both files must exist.
        assertArrayEquals(Files.readAllBytes(new File(folder, name).toPath()), Files.readAllBytes(local(name).toPath()));
    }

    private File local(String name) {
        // The local path is computed from the listing's item, so the file must be in the current
        // listing.
        return new File(new CacheUtil(context).getDownloadPath(tab.item(name)));
    }

    private static DownloadTaskData task() {
        // First queued task; the tests that use it keep only one download in flight.
        return DownloadClient.getInstance().getTasks().get(0);
    }

    /** Bottom bar → Transfers; its first page lists the downloads. */
    private DownloadFragment transfersTab() throws Exception {
        // Taps the bottom bar's Transfers button and returns its download page.
        main.findViewById(R.id.rl_transport).performClick();
        return main.getTransportFragment().getDownloadFragment();
    }

    private ListView downloadedList() throws Exception {
        ListView downloaded = (ListView) transfersTab().getView().findViewById(R.id.lv_transport_download);
        // Returns once at least one downloaded row is bound.
        StandInServer.waitFor(() -> downloaded.getChildCount() > 0);
        return downloaded;
    }

    private static View rowTitled(ListView list, String title) {
        // Searches only the rows currently laid out, and fails the test if no title matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.downloaded_title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the folder's list stops being replaced (the stored copy, then the server's). */
    private void settle() throws Exception {
        // One-element arrays let the lambda keep, across polls, the last adapter seen and the time
        // it changed.
        Object[] shown = new Object[1];
        long[] since = new long[1];
        StandInServer.waitFor(() -> {
            // Compares adapter identity: a reload installs a new adapter and restarts the 500 ms
            // quiet period, and the wait ends once the same adapter has stayed for over half a
            // second.
            if (shown[0] != tab.list.getExpandableListAdapter()) {
                shown[0] = tab.list.getExpandableListAdapter();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 500;
        });
    }

    /** Another client saves a new version of the document (upload of one part, then its end). */
    private void putNewVersion(String docid, byte[] bytes) throws Exception {
        // Each call appends its method name to this query, which carries the logged-in user's id
        // and token from preferences.
        String query = "?userid=" + PreferenceHelper.getUserId(context) + "&tokenid="
                + PreferenceHelper.getTokenId(context) + "&method=";
        // Starting a multi-part upload with the docid and length returns an uploadid and the new
        // rev. Part 1 holds all the bytes, and ending the upload with that rev makes it the
        // current version.
        JSONObject upload = new JSONObject(request("POST", "/v1/file" + query + "osinitmultiupload",
                new JSONObject().put("docid", docid).put("length", bytes.length).toString().getBytes(StandardCharsets.UTF_8)));
        request("PUT", "/upload/" + upload.getString("uploadid") + "/1", bytes);
        request("POST", "/v1/file" + query + "osendupload",
                new JSONObject().put("rev", upload.getString("rev")).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String request(String method, String path, byte[] body) throws Exception {
        // Talks straight to the server's port, outside the app. Every call sends a body and must
        // get 200, and the response body is returned as UTF-8 text.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9123" + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
        return new String(StandInServer.readAll(c.getInputStream()), StandardCharsets.UTF_8);
    }
}
