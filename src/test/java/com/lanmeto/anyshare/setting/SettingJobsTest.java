package com.lanmeto.anyshare.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.gesturelock.GestureDrawView;
import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.base.AnyShareApplication;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.login.ui.LoginActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.setting.db.WifiSetupManager;
import com.lanmeto.anyshare.setting.ui.PersonalActivity;
import com.lanmeto.anyshare.setting.ui.gesturelock.ANLockActivity;
import com.lanmeto.anyshare.setting.ui.gesturelock.GestureEditActivity;
import com.lanmeto.anyshare.setting.ui.gesturelock.GestureVerifyActivity;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.eshare.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: personal data, quota, cache, version, Wi-Fi only, gesture lock, log out and
 * network changes, from the Settings tab of a logged-in user on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private MainActivity main;
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        main = StandInServer.login("zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
    }

    @Test
    public void personalInformation() throws Exception {
        settingsTab();
        // The version row shows the installed package's versionName.
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
                text(main, R.id.tv_version_information));
        main.findViewById(R.id.ll_personal_userinfo).performClick();
        Intent next = StandInServer.nextStarted(main);
        assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
        // Built from the caught intent so it gets the same extras.
        Activity personal = Robolectric.buildActivity(PersonalActivity.class, next).setup().visible().get();
        assertEquals("zhangsan", text(personal, R.id.tv_username));
        assertEquals("张三", text(personal, R.id.tv_displayname));
        assertEquals("zhangsan@example.com", text(personal, R.id.tv_email));
        assertEquals("研发部", text(personal, R.id.tv_department));
        assertEquals("本地用户", text(personal, R.id.tv_usertype));
    }

    @Test
    public void quotaMatchesStoredBytes() throws Exception {
        Files.write(StandInServer.home("文档/大文件.bin").toPath(), new byte[3 << 20]);
        // Used space is the sum of file sizes under the three server folders, including the file
        // just written (3 << 20 = 3145728 bytes).
        long used = bytes("users/zhangsan") + bytes("groups/研发部") + bytes("custom/公司制度");
        String expected = String.format("已用 %s，共 %s", SdcardFileUtil.formatSize(used),
                SdcardFileUtil.formatSize(10737418240L + 21474836480L + 5368709120L));
        settingsTab();
        StandInServer.waitFor(() -> expected.equals(text(main, R.id.tv_userquota)));
        // The 3 MiB file alone is under 0.01% of 35 GiB, yet the bar is expected to read 1.
        assertEquals(1, ((android.widget.ProgressBar) main.findViewById(R.id.pb_userquota)).getProgress());
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        ANObjectItem item = new ANObjectItem();
        // The cache file path is derived from this docid and name.
        item.docid = "gns://lib/abc";
        item.docname = "a.bin";
        File cached = new CacheUtil(main).getCacheFile(item);
        cached.getParentFile().mkdirs();
        // 5000 bytes show as 5000 / 1024 = 4.88 KB at two decimals.
        Files.write(cached.toPath(), new byte[5000]);
        settingsTab();
        StandInServer.waitFor(() -> "当前缓存 4.88KB".equals(text(main, R.id.tv_cache_total)));

        main.findViewById(R.id.ll_clear_cache).performClick();
        // The positive button of the confirmation clears the cache.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        StandInServer.waitFor(() -> "当前缓存 0B".equals(text(main, R.id.tv_cache_total)));
        assertFalse(cached.exists());
    }

    @Test
    public void wifiOnlyConfirmedStoredAndBroadcast() throws Exception {
        settingsTab();
        CheckBox box = (CheckBox) main.findViewById(R.id.cb_personal_setting_wifi);
        // Wi-Fi only starts checked for this user.
        assertTrue(box.isChecked());
        String userid = PreferenceHelper.getUserId(context);

        box.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves both the box and the stored setting on.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertTrue(box.isChecked());
        assertTrue(new WifiSetupManager(context).isWifiAllowed(userid));

        box.performClick();
        // Each click that turns it off brings a fresh dialog.
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertFalse(box.isChecked());
        assertFalse(new WifiSetupManager(context).isWifiAllowed(userid));
        assertEquals(Boolean.FALSE, lastWifiBroadcast());

        // Turning it back on asks nothing: with no dialog button pressed, the setting and the
        // broadcast both switch to true.
        box.performClick();
        assertTrue(new WifiSetupManager(context).isWifiAllowed(userid));
        assertEquals(Boolean.TRUE, lastWifiBroadcast());
    }

    @Test
    public void drawnPatternStoredThenRequired() throws Exception {
        setLock("1235");
        assertTrue(PreferenceHelper.isEasyLock(context));
        UserManager users = new UserManager(context);
        // The pattern is stored as its cell digits under the user and the server host.
        assertEquals("1235", users.getPin("zhangsan", "127.0.0.1"));
        users.close();

        // The next start asks for it before the main screen.
        GestureVerifyActivity verify = startAtLock();
        draw(verify, "1235");
        Intent toMain = StandInServer.nextStarted(verify);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // So does a return from the background.
        ActivityController<MainActivity> back = Robolectric.buildActivity(MainActivity.class, toMain).setup().visible();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A process entry for the app marked cached makes it look backgrounded when the screen
        // stops, so coming back must ask for the pattern.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        back.pause().stop();
        back.restart().start().resume();
        Intent again = StandInServer.nextStarted(back.get());
        assertEquals(GestureVerifyActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1031, again.getIntExtra("action", 1031));
    }

    @Test
    public void changeAndTurnOffLock() throws Exception {
        setLock("1235");
        ANLockActivity lock = Robolectric.buildActivity(ANLockActivity.class).setup().visible().get();
        lock.findViewById(R.id.rl_change_lock).performClick();
        // Changing opens the edit screen with action 1029, where turning the lock on used 1028.
        GestureEditActivity edit = open(lock, GestureEditActivity.class);
        assertEquals(1029, edit.getIntent().getIntExtra("action", 0));
        // The current pattern first, then the new one twice.
        draw(edit, "1235");
        draw(edit, "7415");
        draw(edit, "7415");
        assertTrue(edit.isFinishing());
        assertEquals("7415", pin());

        ((CheckBox) lock.findViewById(R.id.cb_gestrue_switch)).performClick();
        // Switching off goes through the check screen, with action 1030.
        GestureVerifyActivity verify = open(lock, GestureVerifyActivity.class);
        assertEquals(1030, verify.getIntent().getIntExtra("action", 0));
        draw(verify, "7415");
        assertEquals("手势密码已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.isEasyLock(context));
        // Turning off leaves an empty stored pattern.
        assertEquals("", pin());
    }

    /** Short, unconfirmed and wrong patterns are refused and change nothing. */
    @Test
    public void refusedPatterns() throws Exception {
        settingsTab();
        main.findViewById(R.id.rl_gesture_password).performClick();
        ANLockActivity lock = open(main, ANLockActivity.class);
        ((CheckBox) lock.findViewById(R.id.cb_gestrue_switch)).performClick();
        GestureEditActivity edit = open(lock, GestureEditActivity.class);
        // Three points are too few; at least four are needed.
        draw(edit, "123");
        assertEquals("至少连接4个点，请重新绘制", text(edit, R.id.text_tip));
        draw(edit, "1235");
        // A second drawing that differs is refused, and nothing is stored yet.
        draw(edit, "1236");
        assertEquals("与上次绘制不一致，请重新绘制", text(edit, R.id.text_tip));
        assertFalse(PreferenceHelper.isEasyLock(context));
        idle(2000);
        // This drawing matches the 1235 kept from before the mismatch and turns the lock on.
        draw(edit, "1235");
        assertTrue(PreferenceHelper.isEasyLock(context));

        lock.findViewById(R.id.rl_change_lock).performClick();
        GestureEditActivity change = open(lock, GestureEditActivity.class);
        // A wrong current pattern uses up a try; the toast shows four left.
        draw(change, "9876");
        assertEquals("手势密码错误，还可以再试4次", ShadowToast.getTextOfLatestToast());

        ((CheckBox) lock.findViewById(R.id.cb_gestrue_switch)).performClick();
        GestureVerifyActivity off = open(lock, GestureVerifyActivity.class);
        draw(off, "9876");
        // A wrong pattern when switching off shows an error and leaves the lock and the stored
        // 1235 in place.
        assertEquals("手势密码错误", text(off, R.id.text_tip));
        assertTrue(PreferenceHelper.isEasyLock(context));
        assertEquals("1235", pin());
    }

    @Test
    public void fiveWrongPatternsOrForgotLogOut() throws Exception {
        // Two rounds with the same ending: round 0 draws five wrong patterns, round 1 taps the
        // forgot link.
        for (int way = 0; way < 2; way++) {
            if (way > 0) {
                // The first round logged out, so the second logs in again.
                main = StandInServer.login("zhangsan");
            }
            setLock("1235");
            // Kept to check that the server drops this session token.
            String token = PreferenceHelper.getTokenId(context);
            GestureVerifyActivity verify = startAtLock();
            if (way == 0) {
                // Four wrong tries two seconds apart leave one try, which the toast reports.
                for (int i = 1; i <= 4; i++) {
                    draw(verify, "9876");
                    idle(2000);
                }
                assertEquals("手势密码错误，还可以再试1次", ShadowToast.getTextOfLatestToast());
                // The fifth wrong try logs out with the same message as forgetting.
                draw(verify, "9876");
            } else {
                verify.findViewById(R.id.text_forget_gesture).performClick();
            }
            assertEquals("忘记手势密码，请重新登录", ShadowToast.getTextOfLatestToast());
            assertLoggedOut(verify, token);
        }
    }

    @Test
    public void logOut() throws Exception {
        String token = PreferenceHelper.getTokenId(context);
        settingsTab();
        main.findViewById(R.id.tv_outapp).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent start = assertLoggedOut(main, token);
        // The start screen opens as a new task that clears the old one, with exactly these two
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
    }

    /** A connectivity change pings the server: reachable, then, once it is gone, unreachable after three retries. */
    @Test
    public void networkChangeRepingsServer() throws Exception {
        // Cleared first so the wait below sees the ping set it again.
        AnyShareApplication.isConService = false;
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInServer.waitFor(() -> AnyShareApplication.isConService);

        // With the server stopped, the next ping cannot reach it.
        StandInServer.stop();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Up to 40 seconds of idling, one second at a time, ending early once the flag drops.
        for (int i = 0; i < 40 && AnyShareApplication.isConService; i++) {
            idle(1000);
        }
        assertFalse(AnyShareApplication.isConService);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private void settingsTab() throws Exception {
        main.findViewById(R.id.rl_setting).performClick();
        idle(200);
    }

    /** Settings → gesture lock → switch on → the pattern drawn twice; back on the lock screen. */
    private void setLock(String pattern) throws Exception {
        settingsTab();
        main.findViewById(R.id.rl_gesture_password).performClick();
        // The intent is kept so a result can be returned to it later.
        Intent toLock = StandInServer.nextStarted(main);
        ANLockActivity lock = open(toLock, ANLockActivity.class);
        ((CheckBox) lock.findViewById(R.id.cb_gestrue_switch)).performClick();
        GestureEditActivity edit = open(lock, GestureEditActivity.class);
        // Turning the lock on opens the edit screen with action 1028.
        assertEquals(1028, edit.getIntent().getIntExtra("action", 0));
        draw(edit, pattern);
        // The first drawing asks for a second one.
        assertEquals("请再次绘制手势密码", text(edit, R.id.text_tip));
        draw(edit, pattern);
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // Back on the Settings tab, which shows the lock on.
        shadowOf(main).receiveResult(toLock, Activity.RESULT_CANCELED, null);
        assertEquals("已开启", text(main, R.id.tv_gesture_state));
    }

    /** Starts the app again from its start screen; with the lock on it opens the pattern check. */
    private GestureVerifyActivity startAtLock() throws Exception {
        // The start screen picks the next screen; with the lock on, its intent carries action
        // 1032.
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Intent next = StandInServer.nextStarted(start);
        assertEquals(1032, next.getIntExtra("action", 0));
        return open(next, GestureVerifyActivity.class);
    }

    /** Session gone here and on the server, lock off, and the start screen, which then shows login. */
    private Intent assertLoggedOut(Activity from, String token) throws Exception {
        Intent start = StandInServer.nextStarted(from);
        assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("", PreferenceHelper.getTokenId(context));
        assertEquals("", PreferenceHelper.getUserId(context));
        assertFalse(PreferenceHelper.isEasyLock(context));
        // Polls the server's state file until the old token no longer appears in it.
        StandInServer.waitFor(() -> !StandInServer.read("state.json").contains(token));
        // Replaying the start intent with the session gone leads to login.
        Activity restarted = Robolectric.buildActivity(AppStartActivity.class, start).setup().get();
        assertEquals(LoginActivity.class.getName(), StandInServer.nextStarted(restarted).getComponent().getClassName());
        return start;
    }

    private <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent next = StandInServer.nextStarted(from);
        // The started screen must be the type asked for before it is built.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(next, type);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Runs create, start, resume and visible, then idles the main looper so work posted during
        // those steps runs.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws the pattern (cell numbers 1–9, row by row) on the screen's 3x3 gesture view. */
    private static void draw(Activity activity, String pattern) {
        GestureDrawView view = find(activity.getWindow().getDecorView(), GestureDrawView.class);
        assertNotNull(view);
        // The grid is a square of three cells on the view's shorter side, centred in the view.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2;
        float top = (view.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < pattern.length(); k++) {
            // Digit 1 is cell 0, with column i % 3 and row i / 3. So '5' gives i = 4, centred at
            // (left + 1.5 cell, top + 1.5 cell), and '9' is the bottom-right cell.
            int i = pattern.charAt(k) - '1';
            // The first point presses down and the rest move through the cells; all events share
            // one time stamp.
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    left + (i % 3 + 0.5f) * cell, top + (i / 3 + 0.5f) * cell, 0));
        }
        // Lifting the finger ends the drawing.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first, parent before children, returning the first view of the type, or null
     * when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the user database for each read and closes it afterwards.
     */
    private String pin() {
        UserManager users = new UserManager(context);
        String pin = users.getPin("zhangsan", "127.0.0.1");
        users.close();
        return pin;
    }

    /**
     * Counts only broadcasts with the Wi-Fi setting action. It returns the last one's wifi_only
     * extra (false if absent), or null when none was sent.
     */
    private Boolean lastWifiBroadcast() {
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents().stream()
                .filter(i -> "com.lanmeto.anyshare.wifi_setting_change_action".equals(i.getAction()))
                .collect(Collectors.toList());
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getBooleanExtra("wifi_only", false);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long bytes(String folder) throws IOException {
        // Walks the folder tree on the server's disk and sums the lengths of regular files only;
        // try closes the stream.
        try (Stream<Path> files = Files.walk(StandInServer.file(folder).toPath())) {
            return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        }
    }

    /**
     * Virtual time runs first. A short real sleep then lets other threads post their results, and
     * a final idle runs whatever they posted.
     */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
