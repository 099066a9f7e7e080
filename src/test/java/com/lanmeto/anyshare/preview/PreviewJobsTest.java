package com.lanmeto.anyshare.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.appwidght.videoplay.CustomVideoView;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.preview.ui.AudioPlayActivity;
import com.lanmeto.anyshare.preview.ui.FilePreviewOSSActivity;
import com.lanmeto.anyshare.preview.ui.OtherFileDownOpenActivity;
import com.lanmeto.anyshare.preview.ui.PicturePreviewActivity;
import com.lanmeto.anyshare.preview.ui.TextPreviewActivity;
import com.lanmeto.anyshare.preview.ui.VideoPlayActivity;
import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.eshare.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Preview: opening files of each type from the list, the picture, text, document,
 * audio and video screens, and other files downloaded then handed to another app.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {
    /**
     * Saved before any test runs so tearDown can put it back after the audio test switches zones.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.online();
        // A copy next to 示例.png gives the picture viewer a second page to swipe to.
        Files.copy(StandInServer.home("图片/示例.png").toPath(), StandInServer.home("图片/第二张.png").toPath());
        Files.write(StandInServer.home("文档/报告.docx").toPath(), "docx".getBytes("UTF-8"));
        // 300000 zero bytes in a type with no preview screen of its own, for the
        // download-then-hand-off path.
        Files.write(StandInServer.home("文档/数据.zip").toPath(), new byte[300000]);
        StandInServer.home("视频").mkdirs();
        // The folder is made first so the write has somewhere to go; the content is never played,
        // since the shadow player supplies the length.
        Files.write(StandInServer.home("视频/短片.mp4").toPath(), new byte[5000]);
        // The host's media framework: each source plays for the duration given, a video at 320x240.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The provider above gives every source 60000 ms and no preparation delay. This listener
        // sets shadow fields by reflection so each player created afterwards reports 320 by 240. A
        // test that sets its own create listener replaces it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
        // Every test starts from this main screen of the logged-in user.
        main = StandInServer.login("zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        // Each row holds the folder, the file name and the screen class expected to start.
        String[][] cases = {{"图片", "示例.png", PicturePreviewActivity.class.getName()},
                {"文档", "欢迎.txt", TextPreviewActivity.class.getName()},
                {"文档", "报告.docx", FilePreviewOSSActivity.class.getName()},
                {"音乐", "提示音.wav", AudioPlayActivity.class.getName()},
                {"视频", "短片.mp4", VideoPlayActivity.class.getName()},
                {"文档", "数据.zip", OtherFileDownOpenActivity.class.getName()}};
        for (String[] c : cases) {
            FilesTab.home(main, c[0]).open(c[1]);
            Intent intent = StandInServer.nextStarted(main);
            assertEquals(c[2], intent.getComponent().getClassName());
            // The extra key depends on the file: only the .docx case, whose screen is the document
            // preview, carries it under "item".
            ANObjectItem file = (ANObjectItem) intent.getSerializableExtra(c[1].endsWith(".docx") ? "item" : "file");
            // The file handed over must be the server's users/zhangsan/<folder>/<name>, compared
            // by document id.
            assertEquals(StandInServer.docid("users/zhangsan/" + c[0] + "/" + c[1]), file.docid);
            // Taken once before the wait, so the check below keeps looking at the list view shown
            // when the file was opened.
            View folder = main.getFileFragment().listPage.view;
            // waitFor re-runs the condition, and each run presses back once. The list climbs out
            // of the folder until back is no longer handled or the list is hidden, so the next
            // case starts from the home list.
            StandInServer.waitFor(() -> !main.getFileFragment().listPage.onBackPressed() || folder.getVisibility() != View.VISIBLE);
            Thread.sleep(1000); // the list takes one file tap a second
        }
    }

    @Test
    public void pictureViewerSwipesAndZooms() throws Exception {
        FilesTab.home(main, "图片").open("示例.png");
        PicturePreviewActivity screen = StandInServer.openNext(main, PicturePreviewActivity.class);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        TextView title = (TextView) screen.findViewById(R.id.tv_title);
        // Two pages: 示例.png and the 第二张.png copy made in setUp.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("示例.png", title.getText().toString());
        ImageView picture = page(screen, pager.getCurrentItem());
        StandInServer.waitFor(() -> picture.getDrawable() != null);

        // 1 minus the current index flips between pages 0 and 1 whichever shows first; idling lets
        // the title follow the page change.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第二张.png", title.getText().toString());
        ImageView second = page(screen, pager.getCurrentItem());
        StandInServer.waitFor(() -> second.getDrawable() != null);

        // scale returns the horizontal scale of the image matrix.
        float before = scale(second);
        long t = SystemClock.uptimeMillis();
        float x = second.getWidth() / 2f, y = second.getHeight() / 2f;
        // Two taps 100 ms apart at the image centre make a double tap. After a second of idling
        // the scale must pass 1.5 times its old value, for example from 0.5 to more than 0.75.
        for (long at : new long[]{t, t + 100}) {
            StandInServer.tap(second, x, y, at);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(scale(second) > before * 1.5f);
    }

    @Test
    public void textPreviewShowsTheFile() throws Exception {
        FilesTab.home(main, "文档").open("欢迎.txt");
        TextPreviewActivity screen = StandInServer.openNext(main, TextPreviewActivity.class);
        WebView web = (WebView) screen.findViewById(R.id.wv_textcontent);
        // The screen must load a URL that actually serves the file: the URL is opened with
        // java.net.URL and its bytes are compared with the server copy.
        StandInServer.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(StandInServer.home("文档/欢迎.txt").toPath()), StandInServer.readAll(in));
        }
    }

    @Test
    public void documentPreviewPageGetsTheFile() throws Exception {
        FilesTab.home(main, "文档").open("报告.docx");
        Intent intent = StandInServer.nextStarted(main);
        ANObjectItem item = (ANObjectItem) intent.getSerializableExtra("item");
        // Only the intent was caught, so the screen is built from it here with the same extras.
        FilePreviewOSSActivity screen = Robolectric.buildActivity(FilePreviewOSSActivity.class, intent).setup().visible().get();
        WebView web = (WebView) screen.findViewById(R.id.wv_previewoss_content);
        // The screen first loads the preview page bundled in the app's assets.
        assertEquals("file:///android_asset/webpage/preview.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("报告.docx", ((TextView) screen.findViewById(R.id.tv_previewoss_title)).getText().toString());
        // What the page does once loaded: it calls the app, which hands it the file and the server.
        ((FilePreviewOSSActivity) shadowOf(web).getJavascriptInterface("jsobj")).callJs();
        // Idling lets the screen's answer reach the web view as a javascript: URL.
        shadowOf(Looper.getMainLooper()).idle();
        // The language argument is the locale with its underscore replaced by a hyphen and
        // lowercased, so en_US gives en-us.
        String lang = screen.getResources().getConfiguration().locale.toString().replace('_', '-').toLowerCase();
        // Arguments in order: language, scheme, document id, name, host, two ports, user id, token
        // and false. The user and token are read back from stored preferences.
        assertEquals("javascript:preview('" + lang + "','http','" + item.docid + "','报告.docx','127.0.0.1',9998,9123,'"
                + PreferenceHelper.getUserId(main) + "','" + PreferenceHelper.getTokenId(main) + "',false)",
                shadowOf(web).getLastLoadedUrl());
        // Confirms the bundled page really makes the jsobj.callJs() call that the test made by
        // hand above.
        assertTrue(new String(StandInServer.readAll(main.getAssets().open("webpage/preview.html")), "UTF-8").contains("jsobj.callJs()"));
    }

    @Test
    public void audioPlaysPausesAndSeeks() throws Exception {
        // Half an hour off the hour, the times still show the elapsed minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        FilesTab.home(main, "音乐").open("提示音.wav");
        AudioPlayActivity screen = StandInServer.openNext(main, AudioPlayActivity.class);
        View control = screen.findViewById(R.id.iv_play_control);
        TextView position = (TextView) screen.findViewById(R.id.tv_currentPosition);
        TextView duration = (TextView) screen.findViewById(R.id.tv_duration);
        // The 60000 ms from the media info provider shows as 01:00, and waiting for it means the
        // player is prepared.
        StandInServer.waitFor(() -> "01:00".equals(duration.getText().toString()));
        // A TRUE tag is what these checks read as playing, and FALSE as paused.
        assertEquals(Boolean.TRUE, control.getTag());
        // The stream was fetched from the server into the app's play cache.
        ANObjectItem wav = new ANObjectItem();
        wav.docname = "提示音.wav";
        // The cache path comes from the item's name and the server document id, so only docname is
        // set on the bare item.
        File played = new CacheUtil(main).getCacheFile(wav, StandInServer.docid("users/zhangsan/音乐/提示音.wav"));
        assertArrayEquals(Files.readAllBytes(StandInServer.home("音乐/提示音.wav").toPath()), Files.readAllBytes(played.toPath()));

        // The first click pauses: the tag turns FALSE, and three more seconds of idling leave the
        // shown position unchanged.
        control.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Boolean.FALSE, control.getTag());
        String paused = position.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, position.getText().toString());

        // The second click resumes.
        control.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Boolean.TRUE, control.getTag());

        SeekBar bar = (SeekBar) screen.findViewById(R.id.sb_seekbar);
        // setProgress alone does not end a drag, so the listener's stop call is made as a finger
        // lift would. Half of 60000 ms is 30000 ms, shown as 00:30.
        bar.setProgress(bar.getMax() / 2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("00:30", position.getText().toString());
    }

    @Test
    public void downloadedAudioPlaysItsLocalCopy() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Replaces setUp's listener so every player created from here on is recorded; the last one
        // belongs to the audio screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FilesTab folder = FilesTab.home(main, "音乐");
        StandInServer.waitFor(() -> folder.row("提示音.wav") >= 0);
        folder.page.filePresenter.downloadItem(true, folder.item("提示音.wav"));
        // The download queue holds exactly this one item before the file is opened.
        StandInServer.waitFor(() -> DownloadClient.getInstance().getItems().size() == 1);

        folder.open("提示音.wav");
        AudioPlayActivity screen = StandInServer.openNext(main, AudioPlayActivity.class);
        StandInServer.waitFor(() -> Boolean.TRUE.equals(screen.findViewById(R.id.iv_play_control).getTag()));
        File local = new CacheUtil(main).getDownloadedFile(item("提示音.wav"));
        // The newest player's data source is the downloaded copy's local path, not the server.
        assertEquals(DataSource.toDataSource(local.getPath()), players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void videoQualityFullscreenAndGestures() throws Exception {
        FilesTab.home(main, "视频").open("短片.mp4");
        VideoPlayActivity screen = StandInServer.openNext(main, VideoPlayActivity.class);
        CustomVideoView video = (CustomVideoView) screen.findViewById(R.id.custom_videoView);
        StandInServer.waitFor(() -> video.player.player != null && video.player.player.isPlaying());
        // High quality is the one selected once playback runs.
        assertTrue(screen.findViewById(R.id.video_high_px).isSelected());
        assertFalse(screen.findViewById(R.id.video_low_px).isSelected());

        // The same button toggles: first to landscape, then back to portrait.
        screen.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        screen.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

        View surface = screen.findViewById(R.id.surface_wai_frame);
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Left quarter of the screen, 20 steps of 5 px upward (100 px in all), must raise the
        // music stream volume.
        swipe(surface, width / 4f, 400, 0, -5, 20);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // Right three quarters, 60 steps of 1 px upward (60 px), must lift the window brightness
        // above 0.2.
        swipe(surface, width * 3 / 4f, 400, 0, -1, 60);
        assertTrue(screen.getWindow().getAttributes().screenBrightness > 0.2f);

        long at = video.player.player.getCurrentPosition();
        // From near the left edge, 20 steps of 15 px to the right (300 px) must move playback
        // forward by at least 4000 ms.
        swipe(surface, 10, 200, 15, 0, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.player.player.getCurrentPosition() >= at + 4000);
    }

    @Test
    public void otherFileDownloadsThenOpensInAnotherApp() throws Exception {
        FilesTab.home(main, "文档").open("数据.zip");
        OtherFileDownOpenActivity screen = StandInServer.openNext(main, OtherFileDownOpenActivity.class);
        // The screen finishes itself once the download is done and handed on.
        StandInServer.waitFor(screen::isFinishing);
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.pb_download)).getProgress());
        // The hand-off is a view intent with the zip MIME type and a URI ending in the encoded
        // file name.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/zip", view.getType());
        assertTrue(view.getData().toString().endsWith("/" + Uri.encode("数据.zip")));
        File local = new CacheUtil(main).getDownloadedFile(item("数据.zip"));
        // The local copy must match the server's 300000 bytes.
        assertArrayEquals(Files.readAllBytes(StandInServer.home("文档/数据.zip").toPath()), Files.readAllBytes(local.toPath()));
    }

    /**
     * Finds a queued download by exact name, taking the first match; with no match the test fails
     * with the name as its message.
     */
    private static ANObjectItem item(String name) {
        for (ANObjectItem o : DownloadClient.getInstance().getItems()) {
            if (name.equals(o.docname)) {
                return o;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The tag is the one FragmentPagerAdapter gives its pages: "android:switcher:", the pager id
     * and the position. The fragment for that position must already exist.
     */
    private static ImageView page(PicturePreviewActivity screen, int position) {
        return (ImageView) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView().findViewById(R.id.iv_photo);
    }

    /**
     * Reads the image matrix into its nine values; a matrix with no scaling gives 1.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A finger moving from (x, y) by (dx, dy) per step. */
    private static void swipe(View view, float x, float y, float dx, float dy, int steps) {
        // Events are stamped 10 ms apart from one start time: DOWN at t, move i at t + 10i, and UP
        // 10 ms after the last move at the end point. For example, 20 steps of (0, -5) from y =
        // 400 end at y = 300 at t + 210.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, x + steps * dx, y + steps * dy, 0));
    }
}
