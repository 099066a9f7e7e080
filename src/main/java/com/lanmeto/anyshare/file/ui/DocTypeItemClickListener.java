/*
 * Turns the tapped entry of the document-type list into a doc type string and points the
 * fragment's list page at it.
 */
package com.lanmeto.anyshare.file.ui;

import android.view.View;
import android.widget.AdapterView;

class DocTypeItemClickListener implements AdapterView.OnItemClickListener {

    final FileFragment fragment;

    DocTypeItemClickListener(FileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // Any index outside 0 to 3 keeps this default, so an unexpected entry shows the "userdoc"
        // list.
        String docType = "userdoc";
        switch (index) {
            case 0:
                docType = "userdoc";
                break;
            case 1:
                docType = "sharedoc";
                break;
            case 2:
                docType = "groupdoc";
                break;
            case 3:
                docType = "customdoc";//定制
                break;
        }

        // Type and editable flag are set before release() is called, so the list page already
        // holds both when it is released.
        fragment.listPage.setDocType(docType);
        fragment.listPage.setEditable(true);
        fragment.listPage.release();
    }
}
