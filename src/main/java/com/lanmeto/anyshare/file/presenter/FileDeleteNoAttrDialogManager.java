/*
 * Shows a two-button prompt and runs a listener once the user answers, letting the user silence
 * the prompt for the rest of the manager's life. showDialog builds a new non-cancelable
 * CustomDialog on each call. Both buttons set fileListView busy, run the listener and dismiss, and
 * the no_show button also clears needShow. Once needShow is false, showDialog skips the dialog and
 * runs the listener at once. So set the listener before calling showDialog; a later
 * setOnClickListener replaces the earlier one.
 */
package com.lanmeto.anyshare.file.presenter;

import android.content.Context;
import android.content.DialogInterface;

import com.lanmeto.anyshare.file.logic.FileListView;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;

public class FileDeleteNoAttrDialogManager {
    FileListView fileListView;
    IOnClickLitener listener;
    Context context;
    /**
     * Starts true; only the no_show button and setShowDialog change it.
     */
    boolean needShow = true;
    private CustomDialog.Builder builder = null;

    public interface IOnClickLitener {
        void onClick();
    }

    public FileDeleteNoAttrDialogManager(Context context, FileListView fileListView) {
        this.context = context;
        this.fileListView = fileListView;
    }

    /**
     * This constructor leaves fileListView null, so every busy-state toggle below is skipped.
     */
    public FileDeleteNoAttrDialogManager(Context context) {
        this.context = context;
    }

    public void setShowDialog(boolean show) {
        this.needShow = show;
    }

    public void setOnClickListener(IOnClickLitener iOnClickLitener) {
        this.listener = iOnClickLitener;
    }

    public void showDialog(String title, String message) {
        if (this.needShow) {
            if (this.fileListView != null) {
                // The busy indicator is hidden while the dialog waits, and either button turns it
                // back on before the listener resumes work.
                this.fileListView.hideBusy();
            }
            this.builder = new CustomDialog.Builder(this.context, -1, -1, this.context.getResources().getColor(R.color.blue_047AFF), -1, null);
            this.builder.setCanceledOnTouchOutside(false);
            this.builder.setMessage(message);
            this.builder.setTitle(title);
            this.builder.setCancelable(false);
            // "no_show": stop showing this dialog on later calls
            this.builder.setPositiveButton(ResourceUtil.getString2(R.string.no_show, this.context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The flag is cleared before the listener runs, so a showDialog call made from
                    // inside the listener already skips the dialog.
                    FileDeleteNoAttrDialogManager.this.needShow = false;
                    if (FileDeleteNoAttrDialogManager.this.fileListView != null) {
                        FileDeleteNoAttrDialogManager.this.fileListView.showBusy();
                    }
                    if (FileDeleteNoAttrDialogManager.this.listener != null) {
                        FileDeleteNoAttrDialogManager.this.listener.onClick();
                    }
                    dialogInterface.dismiss();
                }
            });
            this.builder.setOnKeyListener(new BackKeyListener(this));
            this.builder.setNegativeButton(ResourceUtil.getString2(R.string.know, this.context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (FileDeleteNoAttrDialogManager.this.fileListView != null) {
                        FileDeleteNoAttrDialogManager.this.fileListView.showBusy();
                    }
                    if (FileDeleteNoAttrDialogManager.this.listener != null) {
                        FileDeleteNoAttrDialogManager.this.listener.onClick();
                    }
                    dialogInterface.dismiss();
                }
            });
            this.builder.create().show();
        } else if (this.listener != null) {
            this.listener.onClick();
        }
    }
}
