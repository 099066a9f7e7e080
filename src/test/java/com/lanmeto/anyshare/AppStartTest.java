/*
 * Robolectric tests of AppStartActivity and of start behaviour at the process level, run against a
 * freshly started StandInServer. launch builds a start screen from a launcher intent, and
 * StandInServer.nextStarted yields the screen that the start screen goes on to. serveVersion puts
 * a version file and an APK into the server's download folder. offer waits for the dialog the
 * start screen raises, and answer taps a button and drains the main looper, so the reaction has
 * run before the next assertion.
 */
package com.lanmeto.anyshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.login.ui.LoginActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.setting.ui.gesturelock.GestureVerifyActivity;
import com.lanmeto.eshare.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: the start screen routes to the right screen, offers a newer version
 * from the server, warns about unusable storage; the crash handler; screens opened first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
    }

    @Test
    public void startWithoutSessionOpensLogin() throws Exception {
        Intent next = StandInServer.nextStarted(launch());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A first run shows the server settings page of the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        assertEquals(1, login.getViewPager().getCurrentItem());
    }

    @Test
    public void startWithSessionOpensMainOrPatternCheck() throws Exception {
        // After a login the start screen routes to MainActivity. Turning the easy lock preference
        // on makes the next launch route to GestureVerifyActivity instead, with action 1032 in its
        // extras.
        StandInServer.login("zhangsan");
        Intent next = StandInServer.nextStarted(launch());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        PreferenceHelper.setEasyLock(context, true);
        next = StandInServer.nextStarted(launch());
        assertEquals(GestureVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1032, next.getIntExtra("action", 0));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // Code 2 draws the update offer, while code 1 in sameVersionGoesOn draws none.
        byte[] apk = serveVersion(2, 300000);
        AppStartActivity start = launch();
        AlertDialog ask = offer();
        // The offer text embeds the versionName 1.1 taken from the served XML.
        assertEquals("发现新版本 1.1，是否更新？", shadowOf(ask).getMessage().toString());
        answer(ask, AlertDialog.BUTTON_POSITIVE);
        // Accepting the offer makes the start screen's own downloadDialog the latest alert dialog.
        assertEquals(start.downloadDialog, ShadowAlertDialog.getLatestAlertDialog());

        // Not signed like the app, so it is not installed: the app goes on to login.
        Intent next = StandInServer.nextStarted(start);
        // nextStarted returns only after the download has ended. By then progress reads 100, the
        // dialog is closed, and apkDir/update.apk holds exactly the served bytes.
        assertEquals(100, start.progress);
        assertFalse(start.downloadDialog.isShowing());
        assertArrayEquals(apk, Files.readAllBytes(new File(start.apkDir, "update.apk").toPath()));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sameVersionGoesOn() throws Exception {
        // Code 1 with a 10-byte APK. No offer is made, so no alert dialog is ever created and the
        // start goes straight on to login.
        serveVersion(1, 10);
        AppStartActivity start = launch();
        Intent next = StandInServer.nextStarted(start);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Declined, cancelled or failed: the app goes on to the next screen and installs nothing. */
    @Test
    public void updateDeclinedCancelledOrFailed() throws Exception {
        // Three rounds, each on a new start screen: decline the offer; accept it and then tap the
        // download dialog's cancel view; accept it after the APK has been removed. Every round
        // must still reach LoginActivity.
        serveVersion(2, 300000);
        AppStartActivity start = launch();
        answer(offer(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(LoginActivity.class.getName(), StandInServer.nextStarted(start).getComponent().getClassName());

        // Clears the recorded dialogs, so that offer waits for the new screen's dialog instead of
        // returning the old one at once.
        ShadowAlertDialog.reset();
        start = launch();
        answer(offer(), AlertDialog.BUTTON_POSITIVE);
        start.downloadDialog.findViewById(R.id.update_download_tv_cancel).performClick();
        assertFalse(start.downloadDialog.isShowing());
        assertEquals(LoginActivity.class.getName(), StandInServer.nextStarted(start).getComponent().getClassName());

        // The version file stays while the APK is gone, so the offer still appears but the
        // download fails with a toast.
        new File(StandInServer.data, "download/anyshare.apk").delete();
        ShadowAlertDialog.reset();
        start = launch();
        answer(offer(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), StandInServer.nextStarted(start).getComponent().getClassName());
        assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = NoExternalStorage.class)
    public void unusableStorageIsReported() throws Exception {
        // NoExternalStorage makes getExternalFilesDir return null, and the start screen reports
        // this with a toast.
        launch();
        assertEquals("存储卡不可用，文件将无法下载和保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crashFinishesScreensAndEndsProcess() throws Exception {
        // An exception escaping a background thread must reach the app's crash handler, which
        // finishes the open screen and kills the process. join makes sure the handler has run
        // before the assertions.
        MainActivity main = StandInServer.login("zhangsan");
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        worker.start();
        worker.join();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * A screen the system opens first in a fresh process hands over to the start screen; a second
     * launcher start into a running task closes itself and opens nothing.
     */
    @Test
    public void screenOpenedFirstOrSecondLaunchGoesToTheRunningStart() throws Exception {
        // No screen has been opened earlier in this process, so MainActivity finishes at once and
        // starts AppStartActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = StandInServer.nextStarted(main);
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<AppStartActivity> again = Robolectric.buildActivity(AppStartActivity.class, launcherIntent());
        // A start screen that is not the task root stands for a second launcher start into a
        // running task. It must finish and, even after 3 seconds of main-looper time, start
        // nothing.
        shadowOf(again.get()).setIsTaskRoot(false);
        again.setup();
        assertTrue(again.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    /** The launcher's Intent, as the host sends it. */
    private static AppStartActivity launch() {
        // Each call builds a new start screen, so a single test can launch several times in a row.
        return Robolectric.buildActivity(AppStartActivity.class, launcherIntent()).setup().visible().get();
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), AppStartActivity.class.getName());
    }

    /** The server's version description with this code, and an APK of this size beside it. */
    private byte[] serveVersion(int code, int size) throws Exception {
        StandInServer.configure(context);
        File dir = new File(StandInServer.data, "download");
        dir.mkdirs();
        // The XML carries versionCode, versionName and url. The url names the APK written next to
        // it in the same download folder.
        Files.write(new File(dir, "anyshare_android_version.xml").toPath(), ("<update><versionCode>" + code
                + "</versionCode><versionName>1.1</versionName><url>anyshare.apk</url></update>").getBytes("UTF-8"));
        byte[] apk = new byte[size];
        // Seed 7 makes the APK bytes reproducible. They are returned so the caller can compare
        // them with the downloaded file.
        new java.util.Random(7).nextBytes(apk);
        Files.write(new File(dir, "anyshare.apk").toPath(), apk);
        return apk;
    }

    private static AlertDialog offer() throws Exception {
        // The version check answers asynchronously, so this polls until any alert dialog exists.
        // Callers reset ShadowAlertDialog between launches.
        StandInServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the work posted by the click run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device whose external storage can't be used. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class NoExternalStorage extends ShadowContextImpl {
        @Implementation
        @Override
        protected File getExternalFilesDir(String type) {
            // Null here is the case the start screen reports as unusable storage.
            return null;
        }
    }
}
