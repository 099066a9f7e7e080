package com.lanmeto.anyshare.file.logic;

import static com.lanmeto.anyshare.FilesTab.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.lanmeto.anyshare.FilesTab;
import com.lanmeto.anyshare.StandInServer;
import com.lanmeto.anyshare.destparent.ui.DestParentActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.customview.CustomDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Create folder, rename, delete, copy and move from the Files tab, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsJobsTest {
    private MainActivity main;
    private FilesTab tab;
    private FileListPage page;
    private File home;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        home = StandInServer.home("");
        StandInServer.network(ConnectivityManager.TYPE_WIFI);
        main = StandInServer.login("zhangsan");
        tab = FilesTab.home(main);
        page = tab.page;
        StandInServer.waitFor(() -> tab.row("文档") >= 0);
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.close(main);
    }

    @Test
    public void createFolder() throws Exception {
        page.view.findViewById(R.id.rl_upload_plus).performClick();
        PopupWindow plus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        plus.getContentView().findViewById(R.id.ll_create_an_folder).performClick();
        confirm("报告");
        StandInServer.waitFor(() -> tab.row("报告") >= 0);
        assertTrue(new File(home, "报告").isDirectory());
    }

    @Test
    public void renameFolder() throws Exception {
        tab.rowAction("文档", 5);
        confirm("资料");
        StandInServer.waitFor(() -> tab.row("资料") >= 0);
        assertTrue(new File(home, "资料/欢迎.txt").isFile());
        assertFalse(new File(home, "文档").exists());
    }

    @Test
    public void deleteFolder() throws Exception {
        tab.rowAction("音乐", 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        StandInServer.waitFor(() -> tab.row("音乐") < 0);
        assertFalse(new File(home, "音乐").exists());
    }

    @Test
    public void copyFile() throws Exception {
        tab.open("文档");
        StandInServer.waitFor(() -> tab.row("欢迎.txt") >= 0);
        tab.rowAction("欢迎.txt", 7);
        View chooser = chooseDest(main, "张三", "图片");
        chooser.findViewById(R.id.tv_move).performClick();
        StandInServer.waitFor(() -> new File(home, "图片/欢迎.txt").isFile() && !page.filePresenter.isRequesting());
        assertTrue(new File(home, "文档/欢迎.txt").isFile());
    }

    @Test
    public void moveFolder() throws Exception {
        tab.rowAction("音乐", 6);
        View chooser = chooseDest(main, "张三", "图片");
        chooser.findViewById(R.id.tv_move).performClick();
        StandInServer.waitFor(() -> tab.row("音乐") < 0);
        assertTrue(new File(home, "图片/音乐/提示音.wav").isFile());
        assertFalse(new File(home, "音乐").exists());
    }

    /** A folder made in the chooser's current folder is created on the server; on cancel the list takes it in. */
    @Test
    public void createFolderInDestChooser() throws Exception {
        tab.rowAction("音乐", 7);
        View chooser = chooseDest(main, "张三");
        chooser.findViewById(R.id.tv_create).performClick();
        confirm("归档");
        ListView list = chooser.findViewById(R.id.lv_cloud_root);
        StandInServer.waitFor(() -> destRow(list, "归档") >= 0);
        assertTrue(new File(home, "归档").isDirectory());
        ((View) chooser.getParent()).getRootView().findViewById(R.id.fl_cancel).performClick();
        StandInServer.waitFor(() -> tab.row("归档") >= 0);
    }

    /** Refused names: empty, trailing dot, illegal characters dropped as typed, unchanged, and a clash from the server. */
    @Test
    public void refusedNames() throws Exception {
        page.view.findViewById(R.id.rl_upload_plus).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_create_an_folder).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        confirm("  ");
        assertEquals(text(R.string.file_name_can_not_empty), ShadowToast.getTextOfLatestToast());
        confirm("草稿.");
        assertEquals(text(R.string.folder_name_cannot_endwith_point), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        EditText name = create.findViewById(R.id.et_create_file_name);
        name.setText("a/b:c?");
        assertEquals("abc", name.getText().toString());
        create.findViewById(R.id.negativeButton).performClick();

        tab.rowAction("文档", 5);
        confirm("文档");
        assertEquals(text(R.string.operate_name_can_not_same), ShadowToast.getTextOfLatestToast());
        confirm("图片");
        StandInServer.waitFor(() -> text(R.string.rename_file_fail_file_name_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(home, "文档/欢迎.txt").isFile());
    }

    /** Deleting files shared read-only: one dialog a refused file, until "no_show" stops them; nothing is deleted. */
    @Test
    public void deleteRefusedShowsDialogPerItem() throws Exception {
        File shared = StandInServer.file("users/lisi/共享资料");
        write(new File(shared, "二.txt"), "2");
        write(new File(shared, "三.txt"), "3");
        tab.library(1).open("李四", "共享资料");
        StandInServer.waitFor(() -> tab.row("三.txt") >= 0);
        page.view.findViewById(R.id.rl_multiple_select).performClick();
        for (String name : new String[] {"说明.txt", "二.txt", "三.txt"}) {
            tab.open(name);
        }
        main.findViewById(R.id.ll_operation).findViewById(R.id.tv_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.positiveButton).performClick();
        Dialog first = nextDialog(ask);
        first.findViewById(R.id.negativeButton).performClick();
        Dialog second = nextDialog(first);
        second.findViewById(R.id.positiveButton).performClick();
        StandInServer.waitFor(() -> !page.filePresenter.isRequesting());
        assertEquals(second, latestMessageDialog());
        String refused = text(R.string.dialog_delete_file_no_permission_do_operation);
        assertEquals(String.format(refused, ((ANObjectItem) page.adapter.getGroup(0)).docname), message(first));
        assertEquals(String.format(refused, ((ANObjectItem) page.adapter.getGroup(1)).docname), message(second));
        assertEquals(3, shared.list().length);
        assertEquals(3, page.adapter.getGroupCount());
    }

    /** A name clash in a move opens the same-name menu once a file; "apply to all" answers the rest. */
    @Test
    public void moveClashResolvedByEachChoice() throws Exception {
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            write("文档/" + name + ".txt", "new " + name);
            write("图片/" + name + ".txt", "old " + name);
        }
        tab.open("文档");
        StandInServer.waitFor(() -> tab.row("e.txt") >= 0);
        page.view.findViewById(R.id.rl_multiple_select).performClick();
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            tab.open(name + ".txt");
        }
        main.findViewById(R.id.ll_operation).findViewById(R.id.tv_move).performClick();
        chooseDest(main, "张三", "图片").findViewById(R.id.tv_move).performClick();
        answerClash("a.txt", R.id.ignore, false);
        answerClash("b.txt", R.id.keep, false);
        answerClash("c.txt", R.id.replace, false);
        answerClash("d.txt", R.id.replace, true);
        StandInServer.waitFor(() -> !page.filePresenter.isRequesting());
        assertEquals("old a", read("图片/a.txt"));
        assertEquals("new a", read("文档/a.txt"));
        assertEquals("old b", read("图片/b.txt"));
        assertEquals("new b", read("图片/b(1).txt"));
        assertEquals("new c", read("图片/c.txt"));
        assertEquals("new d", read("图片/d.txt"));
        assertEquals("new e", read("图片/e.txt"));
        for (String name : new String[] {"b", "c", "d", "e"}) {
            assertFalse(new File(home, "文档/" + name + ".txt").exists());
        }
    }

    /** Copying a folder onto one of the same name elsewhere asks too; "merge" joins their contents. */
    @Test
    public void copyClashMergesFolders() throws Exception {
        new File(home, "图片/音乐").mkdir();
        write("图片/音乐/旧.txt", "old");
        tab.rowAction("音乐", 7);
        chooseDest(main, "张三", "图片").findViewById(R.id.tv_move).performClick();
        answerClash("音乐", R.id.replace, false);
        StandInServer.waitFor(() -> !page.filePresenter.isRequesting());
        assertEquals("old", read("图片/音乐/旧.txt"));
        assertTrue(new File(home, "图片/音乐/提示音.wav").isFile());
        assertTrue(new File(home, "音乐/提示音.wav").isFile());
    }

    /** Copy or move into a folder shared read-only: refused with its message, and back still goes up a level. */
    @Test
    public void transferIntoReadOnlyFolderRefused() throws Exception {
        String[] messages = {text(R.string.copy_target_no_permission_do_operation), text(R.string.move_target_no_permission_do_operation)};
        for (int action = 7; action >= 6; action--) {
            ShadowToast.reset();
            tab.rowAction("音乐", action);
            chooseDest(main, 1, "李四/共享资料").findViewById(R.id.tv_move).performClick();
            String message = String.format(messages[7 - action], "李四/共享资料");
            StandInServer.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
            main.onBackPressed();
            StandInServer.waitFor(() -> tab.row("张三") >= 0);
            tab.open("张三");
            StandInServer.waitFor(() -> tab.row("音乐") >= 0);
        }
        assertTrue(new File(home, "音乐/提示音.wav").isFile());
    }

    private static Dialog nextDialog(Dialog previous) throws Exception {
        StandInServer.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog latestMessageDialog() {
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            latest = dialog instanceof CustomDialog ? dialog : latest;
        }
        return latest;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void answerClash(String name, int choice, boolean applyToAll) throws Exception {
        final PopupWindow[] menu = new PopupWindow[1];
        StandInServer.waitFor(() -> (menu[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && menu[0].isShowing() && menu[0].getContentView().findViewById(R.id.tv_title2) != null
                && ((TextView) menu[0].getContentView().findViewById(R.id.tv_title2)).getText().toString().contains(name));
        if (applyToAll) {
            menu[0].getContentView().findViewById(R.id.rb_record).performClick();
        }
        menu[0].getContentView().findViewById(choice).performClick();
    }

    private void write(String path, String text) throws Exception {
        write(new File(home, path), text);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(home, path).toPath()), StandardCharsets.UTF_8);
    }

    private View chooseDest(Activity from, String... path) throws Exception {
        return chooseDest(from, 0, path);
    }

    /** The chooser the app starts: a root (0 personal, 1 shared), then the entry and folders of path. */
    private View chooseDest(Activity from, int root, String... path) throws Exception {
        Intent intent = StandInServer.nextStarted(from);
        DestParentActivity chooser = Robolectric.buildActivity(DestParentActivity.class, intent).setup().visible().get();
        ((ListView) chooser.findViewById(R.id.lv_cloud_root)).performItemClick(null, root, 0);
        ViewGroup content = chooser.findViewById(R.id.fl_content);
        View destPage = content.getChildAt(content.getChildCount() - 1);
        ListView list = destPage.findViewById(R.id.lv_cloud_root);
        for (String folder : path) {
            StandInServer.waitFor(() -> destRow(list, folder) >= 0);
            list.performItemClick(null, destRow(list, folder), 0);
            StandInServer.waitFor(() -> destRow(list, folder) < 0 && destPage.findViewById(R.id.tv_move).isEnabled());
        }
        return destPage;
    }

    private static int destRow(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ANObjectItem) list.getAdapter().getItem(i)).docname)) {
                return i;
            }
        }
        return -1;
    }
}
