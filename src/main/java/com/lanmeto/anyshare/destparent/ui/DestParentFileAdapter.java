/*
 * Binds a destination folder list to rows and shows only directories. Rows whose item size is -1
 * get a folder icon and name, and every other row has its content view set to GONE. Items flagged
 * ischooseDirectoryState are drawn with a grey icon and faded text. Positions index directly into
 * the list given to the constructor.
 */
package com.lanmeto.anyshare.destparent.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseListAdapter;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.util.List;

public class DestParentFileAdapter extends BaseListAdapter {

    private Context context;
    private List<ANObjectItem> items = null;

    public DestParentFileAdapter(Context context, List<ANObjectItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItemHolder holder;
        // A recycled view without a holder tag is inflated again rather than cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_destparent_listview, null);
            holder = new FileItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileItemHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    public void bindItem(Object holder, int position) {
        ANObjectItem item = items.get(position);
        FileItemHolder realHolder = (FileItemHolder) holder;
        // Size -1 marks a directory. For any other item only the content layout is hidden, and its
        // name and icon are left unbound.
        if (item.size == -1) {
            realHolder.contentLayout.setVisibility(View.VISIBLE);
            realHolder.nameView.setText(item.docname);
            realHolder.iconView.setImageResource(R.drawable.directory_normal);

            if (item.ischooseDirectoryState) {
                // Alpha 0x66 fades the same dark grey that the other branch uses at full alpha.
                // Both branches set the text colour and the icon so that a recycled row does not
                // keep the previous item's look.
                realHolder.nameView.setTextColor(0x66333333);
                realHolder.iconView.setImageResource(R.drawable.directory_normal_gray);
            } else {
                realHolder.nameView.setTextColor(0xFF333333);
                realHolder.iconView.setImageResource(R.drawable.directory_normal);
            }
        } else {
            realHolder.contentLayout.setVisibility(View.GONE);
        }
    }

    static class FileItemHolder {
        public ImageView iconView;
        public ASTextView nameView;
        public ImageView arrowView;
        public LinearLayout contentLayout;

        public FileItemHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (ASTextView) view.findViewById(R.id.tv_file_name);
            arrowView = (ImageView) view.findViewById(R.id.iv_right_arrow);
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        }
    }
}
