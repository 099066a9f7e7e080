package com.lanmeto.anyshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.lanmeto.anyshare.customview.listview.SearchSwipeRefreshListView;
import com.lanmeto.anyshare.file.logic.FileListPage;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.eshare.R;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test support: the Files tab of a logged-in main screen, the file list page its libraries open,
 * and the rows of that list found by name.
 */
public final class FilesTab {
    public final MainActivity main;
    public final FileListPage page;
    public final ExpandableListView list;

    /** The Files tab as it is (nothing tapped). */
    public FilesTab(MainActivity main) {
        this.main = main;
        page = main.getFileFragment().listPage;
        list = ((SearchSwipeRefreshListView) page.view.findViewById(R.id.lv_anyshare_file)).getListView();
    }

    /** Files tab → personal documents → 张三 → the folders named, in turn. */
    public static FilesTab home(MainActivity main, String... folders) throws Exception {
        return new FilesTab(main).library(0).open("张三").open(folders);
    }

    /** Taps the library type of that row: 0 personal, 1 shared, 2 group, 3 custom documents. */
    public FilesTab library(int index) {
        ((ListView) main.getFileFragment().getView().findViewById(R.id.lv_doctype)).performItemClick(null, index, index);
        return this;
    }

    /** Waits for each row named, in turn, and taps it (opens a folder or a file; in multi-select, chooses it). */
    public FilesTab open(String... names) throws Exception {
        for (String name : names) {
            StandInServer.waitFor(() -> row(name) >= 0);
            int group = row(name);
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        }
        return this;
    }

    /** The group position of the row of that name, or -1. */
    public int row(String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            if (name.equals(((ANObjectItem) adapter.getGroup(i)).docname)) {
                return i;
            }
        }
        return -1;
    }

    /** The document of the row of that name. */
    public ANObjectItem item(String name) {
        return (ANObjectItem) list.getExpandableListAdapter().getGroup(row(name));
    }

    /**
     * Opens the row's action strip (its arrow) and taps the action of that tag: 0 open, 1 download,
     * 2 copy link, 3 share, 4 delete, 5 rename, 6 move, 7 copy.
     */
    public void rowAction(String name, int action) throws Exception {
        rowView(name, false).findViewById(R.id.fl_right_arrow).performClick();
        rowView(name, true).findViewWithTag(action).performClick();
    }

    /** The row of that name as the list draws it (child false), or its open action strip (child true). */
    public View rowView(String name, boolean child) throws Exception {
        // A tap comes after the list has been drawn again (its rows bound to the current state).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View[] found = new View[1];
        StandInServer.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                long packed = list.getExpandableListPosition(list.getFirstVisiblePosition() + i);
                if (row(name) >= 0 && ExpandableListView.getPackedPositionGroup(packed) == row(name)
                        && (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) == child) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Types the name into the open name dialog (new folder, rename) and confirms it. */
    public static void confirm(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_create_file_name)).setText(name);
        dialog.findViewById(R.id.positiveButton).performClick();
    }
}
