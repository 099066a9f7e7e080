/*
 * Runs the app's upload features end to end under Robolectric, against StandInServer and a fake
 * media index, after a login that each test begins with. setUp registers a primary volume at the
 * external storage root and installs MediaIndex as the MediaStore provider, so pickers find files
 * written by file and media. Tests then drive the Files tab, the "+" menu and a picker through
 * pick, which forwards the picker's result to MainActivity the way the system would. They check
 * the outcome on the uploads page (uploadsPage, row, status) and by comparing local bytes with the
 * file StandInServer.home returns.
 */
package com.lanmeto.anyshare.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.file.ui.upload.UploadCameraActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadFileActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadImageActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadMusicActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadVideoActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.preview.ui.OtherFileDownOpenActivity;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.transport.ui.TransportFragment;
import com.lanmeto.anyshare.transport.ui.UploadFragment;
import com.lanmeto.eshare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Uploads: the pickers of the Files tab, the upload queue (one request or parts), the
 * uploads page of the Transfers tab, pause/resume on network and Wi-Fi-only changes, sync back.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
    /**
     * Logged-in activity from setUp; every helper taps its views, and tearDown hands it back to
     * StandInServer.close.
     */
    private MainActivity main;
    /**
     * External storage root, also registered as the primary volume; file and media create every
     * local test file under it.
     */
    private File sd;

    /** The device's media index, as far as the pickers query it: rows inserted per URI. */
    public static class MediaIndex extends ContentProvider {
        /**
         * Keyed by the exact URI passed to insert, so a picker only sees rows inserted under the
         * same table URI it queries.
         */
        final Map<Uri, List<ContentValues>> rows = new HashMap<>();

        @Override public boolean onCreate() {
            return true;
        }

        /**
         * Answers with exactly the columns asked for, in their order; a column a row never stored
         * comes back null through ContentValues.get, and an unknown URI gives an empty cursor.
         * Selection, arguments and sort order are ignored, so rows keep insertion order.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows.getOrDefault(uri, new ArrayList<>())) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.computeIfAbsent(uri, u -> new ArrayList<>()).add(values);
            // Returns the table URI itself rather than a per-row URI.
            return uri;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is started and set online before anything touches the network; login at the
        // end needs both.
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        StandInServer.online();
        sd = Environment.getExternalStorageDirectory();
        sd.mkdirs();
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Without a mounted primary volume the pickers have no storage to list, so this must
        // precede any picker launch.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", sd, "内部存储",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // Registered under MediaStore.AUTHORITY, so resolver queries on the media tables reach
        // MediaIndex instead of an empty default.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        main = StandInServer.login("zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.close(main);
    }

    /** Each of the five pickers hands the chosen files back to the Files tab, which uploads them. */
    @Test
    public void pickersReturnChosenFiles() throws Exception {
        File doc = file("说明.txt", 300);
        File image = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/照片.png", 400);
        File music = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/歌.mp3", 500);
        File video = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/片.mp4", 600);
        // Uploads go to whatever folder the Files tab shows, so each upload test opens this folder
        // first; remote paths below are built from the same folder name.
        FilesTab.home(main, "文档");

        pick(R.id.ll_upload_file, UploadFileActivity.class, p -> clickRow(p.findViewById(R.id.upload_listview), "说明.txt"));
        // Opens the first folder in the image picker's grid, then selects everything in it.
        pick(R.id.ll_upload_pic, UploadImageActivity.class, p -> {
            ((GridView) p.findViewById(R.id.upload_image_floder_gridview)).performItemClick(null, 0, 0);
            p.findViewById(R.id.tv_upload_all_select).performClick();
        });
        pick(R.id.ll_upload_audio, UploadMusicActivity.class, p -> clickRow(p.findViewById(R.id.upload_listview), "歌.mp3"));
        pick(R.id.ll_upload_video, UploadVideoActivity.class, p -> clickRow(p.findViewById(R.id.upload_listview), "片.mp4"));
        // A null chooser makes pick take its camera branch; it returns the photo file it wrote.
        File photo = pick(R.id.ll_upload_for_camero, UploadCameraActivity.class, null);

        for (File local : Arrays.asList(doc, image, music, video, photo)) {
            File remote = StandInServer.home("文档/" + local.getName());
            StandInServer.waitFor(remote::exists);
            assertArrayEquals(local.getName(), Files.readAllBytes(local.toPath()), Files.readAllBytes(remote.toPath()));
        }
    }

    /** Two files chosen together go up one after the other, the small one whole, the big one in parts. */
    @Test
    public void queuedFilesArriveWhole() throws Exception {
        File small = file("小文件.bin", 1000);
        // Two 4,194,304-byte (4 MiB) blocks plus 1000 bytes: 8,389,608 bytes, the size these tests
        // use for the large upload.
        File big = file("大文件.bin", 2 * 4194304 + 1000);
        FilesTab.home(main, "文档");
        pick(R.id.ll_upload_file, UploadFileActivity.class, p -> {
            clickRow(p.findViewById(R.id.upload_listview), "小文件.bin");
            clickRow(p.findViewById(R.id.upload_listview), "大文件.bin");
        });
        // The toast shows the picker's result reached the queue; the list count then shows both
        // uploads finished.
        StandInServer.waitFor(() -> ShadowToast.showedToast("已添加到上传列表"));
        ListView uploaded = (ListView) main.getTransportFragment().getUploadFragment().getView()
                .findViewById(R.id.lv_transport_upload);
        StandInServer.waitFor(() -> uploaded.getAdapter().getCount() == 2);
        for (File local : Arrays.asList(small, big)) {
            File remote = StandInServer.home("文档/" + local.getName());
            assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(remote.toPath()));
        }
    }

    /** The uploads page shows the queue; a big upload is paused and resumed, a waiting one deleted, the done one opened. */
    @Test
    public void transfersPageControlsUploads() throws Exception {
        // Both files have the same size, and file seeds Random with the size, so their bytes are
        // identical; the byte check below cannot tell them apart, and the name checks do that
        // work.
        file("甲.bin", 2 * 4194304 + 1000);
        file("乙.bin", 2 * 4194304 + 1000);
        FilesTab.home(main, "文档");
        // The page is opened before picking so its list views exist when the queue fills.
        ListView uploading = uploadsPage();
        UploadFragment page = main.getTransportFragment().getUploadFragment();

        pick(R.id.ll_upload_file, UploadFileActivity.class, p -> {
            clickRow(p.findViewById(R.id.upload_listview), "甲.bin");
            clickRow(p.findViewById(R.id.upload_listview), "乙.bin");
        });
        StandInServer.waitFor(() -> uploading.getAdapter().getCount() == 2);
        assertEquals("正在上传（2）", ((TextView) page.getView().findViewById(R.id.tv_uploading_num)).getText().toString());
        // the picker lists files in the folder's order: the first queued one runs, the other waits
        String running = "正在上传".equals(status(uploading, "甲.bin")) ? "甲.bin" : "乙.bin";
        String waiting = running.equals("甲.bin") ? "乙.bin" : "甲.bin";
        assertEquals("正在上传", status(uploading, running));
        // Tapping the progress area of a running row pauses it; the same tap later resumes it.
        row(uploading, running).findViewById(R.id.rl_download_progress).performClick();
        assertEquals("已暂停", status(uploading, running));
        assertTrue(((TextView) row(uploading, running).findViewById(R.id.tv_download_progress)).getText().toString().matches("\\d+%"));
        row(uploading, waiting).performLongClick();
        // The long-click popup is used by clicking its content view as a whole, which here removes
        // the waiting upload from the queue.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        StandInServer.waitFor(() -> uploading.getAdapter().getCount() == 1);
        row(uploading, running).findViewById(R.id.rl_download_progress).performClick();

        File remote = StandInServer.home("文档/" + running);
        ListView uploaded = (ListView) page.getView().findViewById(R.id.lv_transport_upload);
        StandInServer.waitFor(() -> uploaded.getAdapter().getCount() == 1);
        assertArrayEquals(Files.readAllBytes(new File(sd, running).toPath()), Files.readAllBytes(remote.toPath()));
        // The removed upload must never have reached the server.
        assertEquals(false, new File(remote.getParentFile(), waiting).exists());
        View done = uploaded.getAdapter().getView(0, null, uploaded);
        assertEquals(running, ((TextView) done.findViewById(R.id.downloaded_title)).getText().toString());
        assertEquals("已上传（1）", ((TextView) page.getView().findViewById(R.id.tv_uploaded_num)).getText().toString());
        done.performClick();
        // Tapping a finished upload must launch a view intent for the file.
        Intent open = StandInServer.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, open.getAction());

        // Renamed in the Files tab, the finished entry takes the new name; cleared, it goes.
        main.findViewById(R.id.rl_file).performClick();
        FilesTab files = FilesTab.home(main, "文档");
        // Row action 5 followed by a confirm with a new name renames the uploaded file; the record
        // in UploadAPI must follow that name.
        files.rowAction(running, 5);
        FilesTab.confirm("丙.bin");
        StandInServer.waitFor(() -> files.row("丙.bin") >= 0);
        assertEquals("丙.bin", UploadAPI.getInstance().getUploadedItems().get(0).docname);
        uploadsPage();
        uploaded.getAdapter().getView(0, null, uploaded).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        // The same long-click popup on the finished list clears the record, emptying both the list
        // and UploadAPI.
        StandInServer.waitFor(() -> uploaded.getAdapter().getCount() == 0);
        assertTrue(UploadAPI.getInstance().getUploadedItems().isEmpty());
    }

    /** A running upload stops and resumes as the network type and the Wi-Fi-only setting change. */
    @Test
    public void networkAndWifiOnlyStopAndResume() throws Exception {
        File big = file("大文件.bin", 2 * 4194304 + 1000);
        FilesTab.home(main, "文档");
        ListView uploading = uploadsPage();
        pick(R.id.ll_upload_file, UploadFileActivity.class, p -> clickRow(p.findViewById(R.id.upload_listview), "大文件.bin"));
        StandInServer.waitFor(() -> uploading.getAdapter().getCount() == 1);
        assertEquals("正在上传", status(uploading, "大文件.bin"));

        // On mobile data the upload must leave the running state.
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals("等待网络", status(uploading, "大文件.bin"));
        main.findViewById(R.id.rl_setting).performClick();
        View wifiOnly = main.findViewById(R.id.cb_personal_setting_wifi);
        wifiOnly.performClick();
        // Only this first toggle is followed by a confirmation dialog; after it is accepted the
        // upload runs again over mobile data.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Idling the main looper lets the setting change reach the upload before the status is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在上传", status(uploading, "大文件.bin"));
        // The second toggle needs no dialog and makes the upload wait for Wi-Fi, so the file must
        // still be absent from the server.
        wifiOnly.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("等待WiFi", status(uploading, "大文件.bin"));
        File remote = StandInServer.home("文档/大文件.bin");
        assertEquals(false, remote.exists());

        // Switching to Wi-Fi must let the waiting upload finish with the full contents.
        connect(ConnectivityManager.TYPE_WIFI);
        StandInServer.waitFor(remote::exists);
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(remote.toPath()));
    }

    /** A file opened in another app and saved there goes up again when the user comes back. */
    @Test
    public void editedCopySyncsBack() throws Exception {
        File remote = StandInServer.home("文档/数据.bin");
        Files.write(remote.toPath(), "第一版".getBytes("UTF-8"));
        // Opening a non-previewable file starts OtherFileDownOpenActivity, which is built by hand
        // and must in turn start a view intent.
        FilesTab folder = FilesTab.home(main, "文档").open("数据.bin");
        Intent next = StandInServer.nextStarted(main);
        assertEquals(OtherFileDownOpenActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(OtherFileDownOpenActivity.class, next).setup().visible();
        assertEquals(Intent.ACTION_VIEW, StandInServer.nextStarted(main).getAction());

        // The local copy handed to the other app, located by CacheUtil for the same listing item.
        File copy = new CacheUtil(main).getCacheFile(folder.item("数据.bin"));
        byte[] edited = "第二版，在别的应用里改过".getBytes("UTF-8");
        Files.write(copy.toPath(), edited);
        // Five seconds ahead, so the edited copy is plainly newer than when it was downloaded,
        // even on file systems with coarse timestamps.
        copy.setLastModified(System.currentTimeMillis() + 5000);
        // Pausing and then resuming MainActivity stands for the user returning from the other app,
        // which is when the copy is checked and sent back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        StandInServer.waitFor(() -> Arrays.equals(edited, Files.readAllBytes(remote.toPath())));
        // Exactly one matching name in the folder means the edit replaced the file instead of
        // arriving as a renamed second copy.
        assertEquals(1, remote.getParentFile().list((d, n) -> n.startsWith("数据")).length);
    }

    /** The "+" is hidden at the root; in a folder shared read-only the picker is refused. */
    @Test
    public void pickerRefusedAtRootAndWithoutUploadPermission() throws Exception {
        FilesTab tab = new FilesTab(main).library(1);
        StandInServer.waitFor(() -> tab.row("李四") >= 0);
        View plus = tab.page.view.findViewById(R.id.rl_upload_plus);
        // INVISIBLE, not GONE: the "+" keeps its place in the layout at the library root.
        assertEquals(View.INVISIBLE, plus.getVisibility());
        tab.open("李四", "共享资料");
        StandInServer.waitFor(() -> tab.row("说明.txt") >= 0);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_upload_file).performClick();
        StandInServer.waitFor(() -> ShadowToast.showedToast("上传失败，您没有上传权限"));
        // The refusal comes as a toast only, so no picker activity may have been started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The server's answers reach the user: a name in use is kept under a new one, a full quota is reported. */
    @Test
    public void nameClashAndQuotaErrorShown() throws Exception {
        File same = file("欢迎.txt", 200);
        file("多余.bin", 200);
        FilesTab.home(main, "文档");
        ListView uploaded = (ListView) main.getTransportFragment().getUploadFragment().getView()
                .findViewById(R.id.lv_transport_upload);
        pick(R.id.ll_upload_file, UploadFileActivity.class, p -> clickRow(p.findViewById(R.id.upload_listview), "欢迎.txt"));
        // A file of that name already exists on the server; the upload is kept under the "(1)"
        // name and the toast gives both names.
        StandInServer.waitFor(() -> ShadowToast.showedToast("存在同名文件，“欢迎.txt”已重命名为“欢迎(1).txt”"));
        File folder = StandInServer.home("文档");
        assertArrayEquals(Files.readAllBytes(same.toPath()), Files.readAllBytes(new File(folder, "欢迎(1).txt").toPath()));
        StandInServer.waitFor(() -> uploaded.getAdapter().getCount() == 1);
        assertEquals("欢迎(1).txt", ((TextView) uploaded.getAdapter().getView(0, null, uploaded)
                .findViewById(R.id.downloaded_title)).getText().toString());

        try (java.io.RandomAccessFile filler = new java.io.RandomAccessFile(new File(folder, "占位.bin"), "rw")) {
            // 10,737,418,240 bytes (10 GiB) set by length alone, which fills the quota so the next
            // upload is refused.
            filler.setLength(10737418240L);
        }
        pick(R.id.ll_upload_file, UploadFileActivity.class, p -> clickRow(p.findViewById(R.id.upload_listview), "多余.bin"));
        StandInServer.waitFor(() -> ShadowToast.showedToast("上传失败，配额空间不足"));
        assertEquals(false, new File(folder, "多余.bin").exists());
        // The filler is removed so the quota state does not carry over.
        new File(folder, "占位.bin").delete();
    }

    /** Transfers tab, uploads page; returns the list of running uploads. */
    private ListView uploadsPage() {
        // Switching to the Transfers tab and then its uploads page creates the fragment views read
        // below.
        main.findViewById(R.id.rl_transport).performClick();
        TransportFragment transport = main.getTransportFragment();
        transport.getView().findViewById(R.id.tv_transport_upload).performClick();
        return (ListView) transport.getUploadFragment().getView().findViewById(R.id.lv_transport_uploading);
    }

    /** The host's part of a network change: the new active network, then CONNECTIVITY_ACTION. */
    private static void connect(int type) {
        StandInServer.network(type);
        // Set first, then broadcast, so receivers that query the active network on
        // CONNECTIVITY_ACTION see the new type; the idle runs them before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds every row afresh through getView with no recycled view and matches its title text;
     * the first match wins, and a missing name fails the test.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_filetitle)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads the status text of the row found by row, so it fails the same way if the name is
     * absent.
     */
    private static String status(ListView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.tv_download_status)).getText().toString();
    }

    /** Taps the "+" entry, runs the picker it opens, and hands its result back; returns the camera's photo. */
    private File pick(int entry, Class<? extends Activity> type, Consumer<Activity> choose) throws Exception {
        // The "+" in the Files tab's list page opens the popup of picker entries.
        main.getFileFragment().listPage.view.findViewById(R.id.rl_upload_plus).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        Intent intent = StandInServer.nextStarted(main);
        // The entry must start exactly the expected picker class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The picker runs as its own activity built from the captured intent, since Robolectric
        // does not start it by itself.
        Activity picker = Robolectric.buildActivity(type, intent).setup().visible().get();
        File photo = null;
        if (choose == null) {
            ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
            // The camera intent names its output file in EXTRA_OUTPUT; the test writes a 40x30
            // JPEG there, acting as the camera, before reporting RESULT_OK.
            photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
            // The camera picker sends the photo only after its button is tapped.
            picker.findViewById(R.id.camera_btn).performClick();
        } else {
            // Pickers fill their list or grid asynchronously, so the chooser runs only once either
            // shows rows.
            StandInServer.waitFor(() -> hasRows(picker, R.id.upload_listview) || hasRows(picker, R.id.upload_image_floder_gridview));
            choose.accept(picker);
            View next = picker.findViewById(R.id.upload_btn_nextstep);
            (next != null ? next : picker.findViewById(R.id.upload_image_btn_nextstep)).performClick();
        }
        assertEquals(true, picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The result is delivered to MainActivity against the intent that started the picker, so
        // its result handling matches the request and queues the chosen files.
        shadowOf(main).receiveResult(intent, shadowOf(picker).getResultCode(), result);
        return photo;
    }

    private static boolean hasRows(Activity picker, int list) {
        AdapterView<?> view = (AdapterView<?>) picker.findViewById(list);
        // Null checks cover a layout that lacks this view or whose adapter is not set yet; either
        // counts as no rows.
        return view != null && view.getAdapter() != null && view.getAdapter().getCount() > 0;
    }

    private static void clickRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the name of the UploadFileInfo item, not the row's text; position and id are
            // both the index, and the first match is clicked.
            if (name.equals(((UploadFileInfo) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private File file(String rel, int size) throws Exception {
        File f = new File(sd, rel);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Seeding with the size makes contents repeatable: two files of equal size get equal
        // bytes.
        new Random(size).nextBytes(bytes);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Writes the file, then inserts a row for it into the given media table so the matching picker
     * lists it; only the DATA, DISPLAY_NAME, MIME_TYPE and SIZE columns can be returned.
     */
    private File media(Uri table, String rel, int size) throws Exception {
        File f = file(rel, size);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, f.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        // One generic MIME type for every table.
        row.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
        row.put(MediaStore.MediaColumns.SIZE, f.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        return f;
    }
}
