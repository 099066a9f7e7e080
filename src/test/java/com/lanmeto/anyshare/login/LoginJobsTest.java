/*
 * Drives the login flow through Robolectric activities opened from AppStartActivity against
 * StandInServer, then checks both the UI (login page index, toasts, dialogs, the next started
 * Intent) and what was stored in PreferenceHelper, UserManager and the server's state JSON. The
 * helpers build on one another: fillLogin stores server settings and opens the login page the way
 * the start screen does, logIn taps login, takes the next Intent and only then creates the
 * services registered in setUp, and administer rewrites state.json so a test can change an account
 * or device between steps. limitEndsTheSession and loginRefused are used together to check a limit
 * both inside a live session and at the next login.
 */
package com.lanmeto.anyshare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.example.asacpubliclibrary.utils.PreferenceHelper;
import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.login.ui.LoginActivity;
import com.lanmeto.anyshare.login.ui.UpdatePwdActivity;
import com.lanmeto.anyshare.login.ui.VerificationCodeActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.util.DeviceUtil;
import com.lanmeto.eshare.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens: server settings, password login, strong authentication, the
 * password change the server asks for, forced logout; from the start screen against the stand-in
 * server. An administrator's change to an account is written to the server's state.json.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The application context that PreferenceHelper, UserManager and DeviceUtil read here, so
     * assertions see what the activities stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp and emptied by logIn after it creates them, so only the first logIn of a
     * test creates these services and later calls loop over an empty list.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started before the services are registered, and tearDown stops it after
        // every test.
        StandInServer.start();
        // The host's part of bindService: login binds the transfer services, the host creates them
        // then (after login has opened the account's database).
        services.addAll(StandInServer.registerServices());
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
    }

    @Test
    public void firstRunSetsTheServer() throws Exception {
        Activity login = openLogin();
        assertEquals(1, page(login));
        type(login, R.id.et_serverAddress, "127.0.0.1");
        login.findViewById(R.id.tv_configServerAddress).performClick();
        // Configuring finishes asynchronously, so the test waits for the page switch before it
        // reads preferences.
        StandInServer.waitFor(() -> page(login) == 0);
        assertEquals("127.0.0.1", PreferenceHelper.getDomain(context));
        assertEquals("9998", PreferenceHelper.getString3("eacp", "", context));
        assertEquals("9123", PreferenceHelper.getString3("efast", "", context));
        assertFalse(PreferenceHelper.getBoolean2("https_support_old_ver", true, context));

        login.findViewById(R.id.tv_serverSetting).performClick();
        type(login, R.id.et_serverAddress, "10.0.0.9");
        login.findViewById(R.id.btn_cancel).performClick();
        assertEquals(0, page(login));
        assertEquals("127.0.0.1", text(login, R.id.et_serverAddress));
    }

    @Test
    public void badServerInputIsRefused() throws Exception {
        Activity login = openLogin();
        type(login, R.id.et_serverAddress, "127.0.0.1");
        type(login, R.id.et_appServicePort, "99999");
        login.findViewById(R.id.tv_configServerAddress).performClick();
        assertEquals("端口号不正确", ShadowToast.getTextOfLatestToast());
        // The port is set back to a valid value so that only the address fails on the next click.
        type(login, R.id.et_appServicePort, "9998");
        type(login, R.id.et_serverAddress, "127.0.0.256");
        login.findViewById(R.id.tv_configServerAddress).performClick();
        assertEquals("IP地址格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(login));
        assertEquals("", PreferenceHelper.getDomain(context));

        // Cancelled with no server stored: login asks for the server first.
        login.findViewById(R.id.btn_cancel).performClick();
        type(login, R.id.et_account, "zhangsan");
        type(login, R.id.et_password, "secret");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请先设置服务器信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLogin() throws Exception {
        // A successful login leaves records in three places: preferences (account and display
        // name), the local UserManager entry keyed by account and server address, and the server
        // state, where the token id and the device id each map back to the account.
        Intent next = logIn("zhangsan", "secret");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zhangsan", PreferenceHelper.getAccount(context));
        assertEquals("张三", PreferenceHelper.getString3("username", "", context));
        assertTrue(new UserManager(context).userExists("zhangsan", "127.0.0.1"));
        JSONObject state = StandInServer.state();
        // The token entry is looked up by the token id stored in preferences, which ties the
        // server's record to this client's session.
        assertEquals("zhangsan", state.getJSONObject("tokens")
                .getJSONObject(PreferenceHelper.getTokenId(context)).getString("account"));
        assertEquals("zhangsan", state.getJSONObject("devices")
                .getJSONObject(DeviceUtil.getDeviceId(context)).getString("account"));
    }

    @Test
    public void refusedLogins() throws Exception {
        // A password of two spaces is refused locally with the toast asking for both fields, so a
        // password that is only whitespace counts as empty.
        Activity login = fillLogin("zhangsan", "  ");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

        // An unknown account goes to the server, so the refusal toast has to be awaited.
        type(login, R.id.et_account, "wangwu");
        type(login, R.id.et_password, "secret");
        login.findViewById(R.id.tv_login).performClick();
        StandInServer.waitFor(() -> "登录失败：账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The button shows its idle label again once the failed request ends, and no token was
        // created on the server.
        assertEquals("登录", ((TextView) login.findViewById(R.id.tv_login)).getText().toString());
        assertEquals(0, StandInServer.state().getJSONObject("tokens").length());
    }

    @Test
    public void strongAuthenticationChecksThePhone() throws Exception {
        // strongauth is set to the string "1"; login then opens VerificationCodeActivity with an
        // Intent whose description asks for phone verification.
        administer("zhangsan", "strongauth", "1");
        Intent next = logIn("zhangsan", "secret");
        assertEquals("为了账号安全，请验证手机号码", next.getStringExtra("description"));
        Activity verify = Robolectric.buildActivity(VerificationCodeActivity.class, next).setup().visible().get();
        type(verify, R.id.et_phone, "13800000000");
        verify.findViewById(R.id.tv_get_code).performClick();
        StandInServer.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server records each sent code in vcodes.json under the account, so the test reads
        // the real code there, after first checking that the wrong code "x" is refused.
        JSONObject sent = new JSONObject(StandInServer.read("vcodes.json")).getJSONObject("zhangsan");
        assertEquals("13800000000", sent.getString("telnumber"));

        type(verify, R.id.et_code, "x");
        verify.findViewById(R.id.tv_submit).performClick();
        StandInServer.waitFor(() -> "验证码不正确或已过期".equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.et_code, sent.getString("vcode"));
        verify.findViewById(R.id.tv_submit).performClick();
        assertEquals(MainActivity.class.getName(), StandInServer.nextStarted(verify).getComponent().getClassName());
    }

    @Test
    public void initialPasswordMustBeChanged() throws Exception {
        // openPasswordChange lands on UpdatePwdActivity with the account and old password already
        // filled in from the login form.
        Activity update = openPasswordChange();
        assertEquals("zhangsan", text(update, R.id.et_account));
        assertEquals("secret", text(update, R.id.et_oldPwd));
        type(update, R.id.et_newPwd, "Secret#2");
        type(update, R.id.et_confirmNewPwd, "Secret#2");
        update.findViewById(R.id.tv_submit).performClick();
        // Success finishes the screen, so the wait is on isFinishing before the toast and the
        // server's initpwd flag are checked.
        StandInServer.waitFor(update::isFinishing);
        assertEquals("密码修改成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(StandInServer.state().getJSONObject("accounts").getJSONObject("zhangsan").getBoolean("initpwd"));
        // The new password must then log in all the way to MainActivity.
        assertEquals(MainActivity.class.getName(), logIn("zhangsan", "Secret#2").getComponent().getClassName());
    }

    @Test
    public void passwordChangeRules() throws Exception {
        // Both of the first two refusals (confirmation differs, new equals old) are asserted
        // without waiting, so they are checked on the device.
        Activity update = openPasswordChange();
        type(update, R.id.et_newPwd, "Secret#2");
        type(update, R.id.et_confirmNewPwd, "Secret#3");
        update.findViewById(R.id.tv_submit).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(update, R.id.et_newPwd, "secret");
        type(update, R.id.et_confirmNewPwd, "secret");
        update.findViewById(R.id.tv_submit).performClick();
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());

        // usertype is changed while the screen is already open and takes effect for this submit;
        // the server's refusal is awaited and the screen must stay open.
        administer("zhangsan", "usertype", 2);
        type(update, R.id.et_newPwd, "Secret#2");
        type(update, R.id.et_confirmNewPwd, "Secret#2");
        update.findViewById(R.id.tv_submit).performClick();
        StandInServer.waitFor(() -> "非本地用户不能修改密码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(update.isFinishing());
    }

    @Test
    public void disabledUserIsLoggedOut() throws Exception {
        // The disabled flag ends zhangsan's live session, and a later login by zhangsan gets the
        // disabled reason.
        limitEndsTheSession("accounts", "zhangsan", "disabled", true, "账号已被禁用");
        loginRefused("登录失败：账号已被禁用");
        // Another user logs in on this device: saved in that user's own database.
        logIn("lisi", "secret");
        assertTrue(new UserManager(context).userExists("lisi", "127.0.0.1"));
    }

    @Test
    public void erasedDeviceReportsAndLogsOut() throws Exception {
        // The erase flag is set on this device's own entry, keyed by DeviceUtil's id.
        String udid = DeviceUtil.getDeviceId(context);
        limitEndsTheSession("devices", udid, "erase", true, "该设备数据已被擦除");
        // After the session ends the server has replaced erase with erased on the device entry.
        JSONObject device = StandInServer.state().getJSONObject("devices").getJSONObject(udid);
        assertTrue(device.has("erased"));
        assertFalse(device.has("erase"));
    }

    /**
     * The other limits an administrator sets: a request of the open app shows the reason, and the
     * session ends (the first one at once, the others on the tick after the toast); login then
     * shows the login page's reason.
     */
    @Test
    public void administratorsLimitsEndTheSession() throws Exception {
        String udid = DeviceUtil.getDeviceId(context);
        // Each row holds the section, the name within it, the key, the value given to administer,
        // the toast shown in the open session and the toast shown at login; for allowedips and
        // noandroid both toasts are the same text.
        Object[][] limits = {
                {"devices", udid, "disabled", true, "该设备已被禁用", "登录失败：该设备已被禁止登录"},
                {"accounts", "zhangsan", "allowedips", new JSONArray().put("10.0.0.1"), "当前IP禁止登录该账号", "当前IP禁止登录该账号"},
                {"accounts", "zhangsan", "bounddevice", "another-device", "请使用绑定的设备登录", "登录失败：请使用绑定的设备登录"},
                {"accounts", "zhangsan", "noandroid", true, "该账号禁止在Android设备上登录", "该账号禁止在Android设备上登录"}};
        for (Object[] limit : limits) {
            // The last round's pages, each told of the limit, end their work and restart the app too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Empties the application's queue of started activities, so restarts left over from
            // the last round are not taken for this round's.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // not followed
            }
            limitEndsTheSession((String) limit[0], (String) limit[1], (String) limit[2], limit[3], (String) limit[4]);
            loginRefused((String) limit[5]);
            // The key is set to JSONObject.NULL so that the next row's login is tested without
            // this row's limit.
            administer((String) limit[0], (String) limit[1], (String) limit[2], JSONObject.NULL);
        }
    }

    /**
     * zhangsan logs in; then an administrator's change (see administer) makes the next request of
     * the main screen show that toast, clear the session and restart the app.
     */
    private void limitEndsTheSession(String section, String name, String key, Object value, String toast) throws Exception {
        // MainActivity is built from logIn's Intent, so a real token exists before the
        // administrator's change is written.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("zhangsan", "secret")).setup().visible().get();
        administer(section, name, key, value);
        // Opening library 0 makes the request that meets the new limit.
        new FilesTab(main).library(0);
        Intent next = StandInServer.nextStarted(main);
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The toast must still be showing, not cancelled, after the restart to the start screen.
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        // An empty token id shows the session was cleared.
        assertEquals("", PreferenceHelper.getTokenId(context));
    }

    /** zhangsan's login from the login page ends in that toast. */
    private void loginRefused(String toast) throws Exception {
        // Resetting first keeps a toast from an earlier session end from satisfying the wait.
        ShadowToast.reset();
        fillLogin("zhangsan", "secret").findViewById(R.id.tv_login).performClick();
        StandInServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Login page opened the way the start screen opens it. */
    private Activity openLogin() throws Exception {
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        return StandInServer.openNext(start, LoginActivity.class);
    }

    private Activity fillLogin(String account, String password) throws Exception {
        // Server settings and isFirstLogin are stored before the page opens; without them
        // openLogin opens on the server page, as firstRunSetsTheServer shows.
        StandInServer.configure(context);
        PreferenceHelper.putBoolean2("isFirstLogin", false, context);
        Activity login = openLogin();
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        return login;
    }

    /** Taps login and returns the Intent of the screen the login page opens next. */
    private Intent logIn(String account, String password) throws Exception {
        Activity login = fillLogin(account, password);
        login.findViewById(R.id.tv_login).performClick();
        Intent next = StandInServer.nextStarted(login);
        // Services are created only after the next Intent is taken, which keeps the order
        // described in setUp: the account's database is open first.
        services.forEach(ServiceController::create);
        services.clear();
        return next;
    }

    /** The server refuses the initial password; the login page's dialog leads to the password screen. */
    private Activity openPasswordChange() throws Exception {
        administer("zhangsan", "initpwd", true);
        Activity login = fillLogin("zhangsan", "secret");
        login.findViewById(R.id.tv_login).performClick();
        // The initial-password reply arrives asynchronously, so the test waits for the dialog.
        StandInServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您正在使用初始密码，是否修改密码？",
                ((TextView) dialog.findViewById(com.lanmeto.libcommon.R.id.message)).getText().toString());
        dialog.findViewById(com.lanmeto.libcommon.R.id.positiveButton).performClick();
        // The positive button finishes the login page, and the Intent it started is used to build
        // UpdatePwdActivity.
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(UpdatePwdActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().visible().get();
    }

    /** An administrator's change to an account, as the stand-in server keeps it in state.json. */
    private static void administer(String account, String key, Object value) throws Exception {
        administer("accounts", account, key, value);
    }

    /** An administrator's change to an account or a device (by its udid) in the server's state.json. */
    private static void administer(String section, String name, String key, Object value) throws Exception {
        JSONObject state = StandInServer.state();
        JSONObject entries = state.optJSONObject(section);
        // A missing section or entry is created, so administer also works on a state without it,
        // while an existing entry keeps its other keys.
        state.put(section, entries = entries == null ? new JSONObject() : entries);
        entries.put(name, entries.optJSONObject(name) == null ? new JSONObject() : entries.getJSONObject(name));
        entries.getJSONObject(name).put(key, value);
        // The whole state is written back to state.json in the server's data directory as UTF-8.
        Files.write(new File(StandInServer.data, "state.json").toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int page(Activity login) {
        // Page 0 is the login form and page 1 the server settings, as firstRunSetsTheServer
        // asserts.
        return ((LoginActivity) login).getViewPager().getCurrentItem();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }
}
