/*
 * Drives the share screen end to end in Robolectric against StandInServer. setUp logs in, taps the
 * share action of the 文档 row and keeps the intent it started. Each test then builds one or more
 * ShareActivity screens from that same intent. Actions are clicks on views and dialogs, and
 * results are checked both on screen and in the server's state through link(), which looks up the
 * folder's docid. The mail tests open the link, pick the e-mail target, send from
 * EmailShareActivity and then read the record StandInServer writes. Steps that depend on the
 * server wait with StandInServer.waitFor before asserting.
 */
package com.lanmeto.anyshare.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.share.LinkInfo;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.customview.MailAddressLayout;
import com.lanmeto.anyshare.customview.MailLayout;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.share.ui.EmailShareActivity;
import com.lanmeto.anyshare.share.ui.ShareActivity;
import com.lanmeto.anyshare.wxapi.WXEntryActivity;
import com.lanmeto.eshare.R;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share screen of a folder, its link (open, permission, expiry, close), share targets and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * Application context, used only to reach the clipboard service in shareTargets.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Intent captured in setUp that started the share screen; every test reuses it, so several
     * ShareActivity instances can show the same folder.
     */
    private Intent shareIntent;
    /**
     * docid of the shared folder, the key link() looks up under links in the server state.
     */
    private String docid;

    @Before
    public void setUp() throws Exception {
        // Order matters: the server is started and the network type set before login and the home
        // listing make any request.
        StandInServer.start();
        StandInServer.network(ConnectivityManager.TYPE_WIFI);
        main = StandInServer.login("zhangsan");
        FilesTab tab = FilesTab.home(main);
        // The row is found by name, so the listing must show 文档 before its action is tapped.
        StandInServer.waitFor(() -> tab.row("文档") >= 0);
        // The row's share action: the link's detail is fetched, then the share screen starts.
        tab.rowAction("文档", 3);
        // The share screen is not opened here; the started intent is taken instead and replayed by
        // shareScreen().
        shareIntent = StandInServer.nextStarted(main);
        // Read from the intent's file extra rather than from the listing, so link() matches
        // exactly the item the screen was given.
        docid = ((ANObjectItem) shareIntent.getSerializableExtra("file")).docid;
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.close(main);
    }

    /** Open the link, set its permission and its expiry date, close it: each seen in the server's state. */
    @Test
    public void linkOpenSetAndClose() throws Exception {
        assertEquals("文档", ((ANObjectItem) shareIntent.getSerializableExtra("file")).docname);
        // The link starts closed, so the screen shows the closed label until the switch is tapped.
        assertFalse(((LinkInfo) shareIntent.getSerializableExtra("linkInfo")).getIsOpen());
        ShareActivity share = shareScreen();
        assertEquals(View.VISIBLE, share.findViewById(R.id.tv_link_closed).getVisibility());

        // Tapping the switch asks the server to open a link; the test waits on server state first
        // and then on the detail panel, since the two change at different moments.
        share.findViewById(R.id.cb_link_switch).performClick();
        StandInServer.waitFor(() -> link() != null);
        StandInServer.waitFor(() -> share.findViewById(R.id.ll_link_detail).getVisibility() == View.VISIBLE);
        // The shown URL is the server's link base followed by the link key stored in state.
        assertEquals("http://127.0.0.1:9998/link/" + link().getString("link"), text(share, R.id.tv_link_url));
        // A new link gets perm 3, which the screen labels as preview and download.
        assertEquals(3, link().getInt("perm"));
        assertEquals("预览/下载", text(share, R.id.tv_access_permission));

        share.findViewById(R.id.ll_access_permission).performClick();
        Dialog perm = ShadowDialog.getLatestDialog();
        // Ticking upload and confirming stores perm 7 with the three-part label; the test waits
        // for the dialog to close before checking the server.
        perm.findViewById(R.id.rb_upload).performClick();
        perm.findViewById(R.id.positiveButton).performClick();
        StandInServer.waitFor(() -> !perm.isShowing());
        assertEquals(7, link().getInt("perm"));
        assertEquals("预览/下载/上传", text(share, R.id.tv_access_permission));

        // Picks the date 30 days ahead; only its year, month and day reach the picker.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 30);
        share.findViewById(R.id.ll_limit_time).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        ((DatePicker) limit.findViewById(R.id.dp_Picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        limit.findViewById(R.id.positiveButton).performClick();
        StandInServer.waitFor(() -> !limit.isShowing());
        // The stored end time is the last second of the chosen day in local time, in microseconds:
        // the millisecond instant of 23:59:59.000 times 1000, so 1,000 ms would be stored as
        // 1,000,000.
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis() * 1000, link().getLong("endtime"));
        // The label uses Calendar's zero-based month plus one, with no padding, so MONTH 2 shows
        // as 3.
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH),
                text(share, R.id.tv_limit_time));

        // Tapping the switch again closes the link: the folder's entry leaves the state and the
        // closed label returns.
        share.findViewById(R.id.cb_link_switch).performClick();
        StandInServer.waitFor(() -> link() == null);
        StandInServer.waitFor(() -> share.findViewById(R.id.tv_link_closed).getVisibility() == View.VISIBLE);
    }

    /**
     * Opening a link that another screen opened meanwhile (403013) shows that link; a past end date
     * is refused by the server with its message; with no permission ticked nothing is sent, and
     * download goes with preview.
     */
    @Test
    public void existingLinkAndRefusedSettings() throws Exception {
        // Both screens come from the same intent and start with the link closed. The first opens
        // it on the server, so the second's open meets an existing link and must show it instead
        // of failing.
        ShareActivity first = shareScreen();
        ShareActivity second = shareScreen();
        first.findViewById(R.id.cb_link_switch).performClick();
        StandInServer.waitFor(() -> link() != null);
        second.findViewById(R.id.cb_link_switch).performClick();
        StandInServer.waitFor(() -> second.findViewById(R.id.ll_link_detail).getVisibility() == View.VISIBLE);
        assertEquals("http://127.0.0.1:9998/link/" + link().getString("link"), text(second, R.id.tv_link_url));
        // Kept as a string to prove that the refused date below leaves the stored end time
        // untouched.
        String endtime = link().getString("endtime");

        second.findViewById(R.id.ll_limit_time).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        Calendar past = Calendar.getInstance();
        // Two days back is already past, so the server refuses it and its message appears as a
        // toast.
        past.add(Calendar.DAY_OF_MONTH, -2);
        ((DatePicker) limit.findViewById(R.id.dp_Picker)).updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        limit.findViewById(R.id.positiveButton).performClick();
        StandInServer.waitFor(() -> "有效期已过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(endtime, link().getString("endtime"));

        second.findViewById(R.id.ll_access_permission).performClick();
        Dialog perm = ShadowDialog.getLatestDialog();
        // Preview starts ticked with perm 3, so this click unticks it, and download is cleared
        // along with it.
        perm.findViewById(R.id.rb_preview).performClick();
        assertFalse(((CheckBox) perm.findViewById(R.id.rb_download)).isChecked());
        // With nothing ticked, confirming sends nothing: the dialog stays open and perm is still
        // 3.
        perm.findViewById(R.id.positiveButton).performClick();
        assertTrue(perm.isShowing());
        assertEquals(3, link().getInt("perm"));
        // Ticking preview alone and confirming stores perm 1, labelled as preview only.
        perm.findViewById(R.id.rb_preview).performClick();
        perm.findViewById(R.id.positiveButton).performClick();
        StandInServer.waitFor(() -> !perm.isShowing());
        assertEquals(1, link().getInt("perm"));
        assertEquals("仅预览", text(second, R.id.tv_access_permission));
    }

    /** The targets: copy the link, e-mail it (the mail screen gets it), WeChat (its reply is shown). */
    @Test
    public void shareTargets() throws Exception {
        // Targets are chosen by list position: 0 copy, 1 e-mail, 2 WeChat.
        ShareActivity share = openLink();
        String url = text(share, R.id.tv_link_url);
        ListView targets = share.findViewById(R.id.lv_share_targets);
        // Copying puts the exact shown URL into the first item of the clipboard's primary clip.
        targets.performItemClick(null, 0, 0);
        assertEquals(url, ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100); // the list takes one tap a second
        targets.performItemClick(null, 1, 0);
        // The mail content begins with the folder name, a fixed text and then the URL.
        Intent mail = StandInServer.nextStarted(share);
        assertEquals(EmailShareActivity.class.getName(), mail.getComponent().getClassName());
        assertTrue(mail.getStringExtra("content").startsWith("文档 的外链：" + url));

        Thread.sleep(1100);
        targets.performItemClick(null, 2, 0);
        Intent reply = StandInServer.nextStarted(share);
        // The next started intent is fed to WXEntryActivity as the WeChat reply; that activity
        // shows a success toast and finishes at once.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
    }

    /** Two addresses (Enter saves a row and adds the next) are sent; the stand-in records the mail. */
    @Test
    public void mailToSeveralAddresses() throws Exception {
        EmailShareActivity mail = mailScreen();
        MailAddressLayout addresses = mail.findViewById(R.id.mal_addresses);
        // Enter on the only row saves it and appends a second row, giving two children.
        address(addresses, 0).setText("wang@example.com");
        address(addresses, 0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, addresses.getChildCount());
        address(addresses, 1).setText("li.si@example.org");
        mail.findViewById(R.id.tv_send).performClick();
        // The mail file appearing in StandInServer's data folder is the sign that the send reached
        // the server.
        File sent = new File(StandInServer.data, "mails.jsonl");
        StandInServer.waitFor(sent::exists);
        // trim drops the line's trailing whitespace, and parsing the whole file as one object
        // works because only one mail is sent.
        JSONObject record = new JSONObject(StandInServer.read("mails.jsonl").trim());
        // Recipients are kept in row order, and the content carries the link key from the server
        // state.
        assertEquals("[\"wang@example.com\",\"li.si@example.org\"]", record.getJSONArray("mailto").toString());
        assertTrue(record.getString("content").contains("/link/" + link().getString("link")));
        // The screen finishes after a successful send, leaving the success toast as the latest.
        StandInServer.waitFor(mail::isFinishing);
        assertEquals("邮件发送成功", ShadowToast.getTextOfLatestToast());
    }

    /** One bad address among good ones (saved with Enter and with Done): refused with its message, and nothing is sent. */
    @Test
    public void badAddressRefused() throws Exception {
        EmailShareActivity mail = mailScreen();
        MailAddressLayout addresses = mail.findViewById(R.id.mal_addresses);
        address(addresses, 0).setText("wang@example.com");
        address(addresses, 0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The keyboard's Done key (an action with no key event) saves a row as Enter does.
        address(addresses, 1).setText("li.si@example.org");
        address(addresses, 1).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Enter and Done each added a row, giving three.
        assertEquals(3, addresses.getChildCount());
        // The third address has no @ sign, so the whole send is refused even though the first two
        // are valid.
        address(addresses, 2).setText("abc");
        mail.findViewById(R.id.tv_send).performClick();
        assertEquals("邮箱地址不合法", ShadowToast.getTextOfLatestToast());
        // Running the pending main-looper work shows that nothing posted after the refusal
        // finishes the screen or sends the mail.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mail.isFinishing());
        assertFalse(new File(StandInServer.data, "mails.jsonl").exists());
    }

    /**
     * Opens the link first, since the e-mail target needs the URL, then taps target 1 and brings
     * up the EmailShareActivity it started.
     */
    private EmailShareActivity mailScreen() throws Exception {
        ShareActivity share = openLink();
        ((ListView) share.findViewById(R.id.lv_share_targets)).performItemClick(null, 1, 0);
        return StandInServer.openNext(share, EmailShareActivity.class);
    }

    private static EditText address(MailAddressLayout addresses, int row) {
        // Each child of the address layout is a MailLayout holding one EditText.
        return ((MailLayout) addresses.getChildAt(row)).getEditText();
    }

    private ShareActivity shareScreen() {
        // Builds a new screen on each call; visible() attaches its views so clicks and visibility
        // checks act as on a shown window.
        return Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().visible().get();
    }

    private ShareActivity openLink() throws Exception {
        ShareActivity share = shareScreen();
        share.findViewById(R.id.cb_link_switch).performClick();
        // Returns only once the link detail is shown, so callers can read the URL.
        StandInServer.waitFor(() -> share.findViewById(R.id.ll_link_detail).getVisibility() == View.VISIBLE);
        return share;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The folder's link in the server's state.json, or null when it has none. */
    private JSONObject link() throws Exception {
        // getJSONObject throws if the state has no links object; optJSONObject gives null for a
        // docid with no link.
        return StandInServer.state().getJSONObject("links").optJSONObject(docid);
    }
}
