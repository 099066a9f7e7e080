/*
 * Shows search hits as an expandable list in which each result is a group row and its single child
 * is an action bar. A group row shows the first highlighted file name (or the base name), a
 * content snippet and a file-type icon. The arrow toggles expansion. The child is a GroupLayout
 * whose taps go through ChildClickListener to itemClickListener, carrying the group position and
 * the action type.
 */
package com.lanmeto.anyshare.search.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanmeto.anyshare.customview.HighlightTextView;
import com.lanmeto.anyshare.file.ui.GroupLayout;
import com.lanmeto.anyshare.file.ui.TaggedExpandableAdapter;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.eshare.R;
import com.example.asacpubliclibrary.bean.search.SearchResult;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.util.List;

public class ExpandSearchAdapter extends TaggedExpandableAdapter {
 
    private Context context;
    private List<SearchResult.SearchDocInfo> results;

    public ExpandSearchAdapter(Context context,List<SearchResult.SearchDocInfo> results){
        this.context = context;
        this.results = results;
    }

    
	/**
	 * getItem is the same lookup as getGroup, so the cast in getGroupView sees a SearchDocInfo at
	 * an in-range position.
	 */
	public Object getItem(int position) {
		return getGroup(position);
	}

	@Override
	public void bindItem(Object item, int position) {
		
	}

	@Override
	public int getGroupCount() {
		// Each search hit becomes exactly one group.
		return results.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has one child, the action bar, which is why getChild can return null.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
	    // An empty list or a position at or past the end yields null instead of throwing.
	    return ListUtils.isEmpty(results)||groupPosition>=results.size()?null:results.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		View convertGroupView = convertView;
		// A recycled view without a ViewHolder tag is inflated again, so the cast in the else
		// branch only ever sees a tagged view.
		if (convertGroupView == null || convertGroupView.getTag() == null) {
			convertGroupView = View.inflate(context, R.layout.item_search_listview, null);
			holder = new ViewHolder(convertGroupView);
			convertGroupView.setTag(holder);
		} else {
			holder = (ViewHolder) convertGroupView.getTag();
		}
		SearchResult.SearchDocInfo item = (SearchResult.SearchDocInfo) getItem(groupPosition);
		SearchResult.HighlightingInfo mHighlightingInfo = item.mHighlightingInfo;
		List<String> fileNames = mHighlightingInfo.baseNames;
		List<String> fileContents= mHighlightingInfo.contents;
		//搜索到的文件名
		String fileName = "";
		// Only the first highlighted name is used, and it is trimmed; an absent or empty list
		// leaves the name empty.
		if (fileNames!=null&&!fileNames.isEmpty()) {
			fileName = fileNames.get(0).trim();
		}
		//搜索到的文件内容
		String fileContent = "";
		if (fileContents!=null&&!fileContents.isEmpty()) {
			fileContent = fileContents.get(0).trim();
		}
		// The extension is appended in both branches, e.g. highlighted "report" and ".docx" give
		// "report.docx"; if nothing is highlighted, mBaseName is used instead.
		if (!TextUtils.isEmpty(fileName)){
			holder.fileNameView.setText(fileName+item.mExtention);
		}else{
			holder.fileNameView.setText(item.mBaseName+item.mExtention);
		}
		if (!TextUtils.isEmpty(fileContent)) {
			// The search markers are stripped, so "a <em>key</em> b" becomes "a key b"; the
			// patterns contain no regex metacharacters.
			fileContent = fileContent.replaceAll("<em>", "");
			fileContent = fileContent.replaceAll("</em>", "");
		}else {
			fileContent = "";
		}
		holder.fileContentView.setText(fileContent);
		// The icon resource is chosen from the full name, with whether mSize equals -1 as the
		// second argument.
		int defineResId = SdcardFileUtil.getFileType(item.mBaseName + item.mExtention, item.mSize == -1);
		Glide.with(context).load(defineResId).into(holder.icon);
		// The arrow image follows the expansion state passed in for this bind.
		holder.arrowIcon.setImageResource(isExpanded ? R.drawable.file_item_click_up : R.drawable.file_item_click_down);
		// The listener is set again on every bind because rows are recycled. It captures this
		// bind's isExpanded value and group position, so a tap toggles the group as it was drawn.
		holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpandableListView listView = (ExpandableListView)parent;
				if(isExpanded)
					listView.collapseGroup(groupPosition);
				else
					listView.expandGroup(groupPosition,true);
			}
		});
		return convertGroupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View convertChildView = null;
		if (convertView == null) {
			// Child views are always GroupLayout instances, so a recycled convertView can be cast
			// directly.
			convertChildView = new GroupLayout(this.context);
		} else {
			convertChildView = convertView;
		}
		GroupLayout layout = (GroupLayout) convertChildView;
		// Options are turned off and the bar is animated in on every bind, including for a reused
		// view.
		layout.setOptionEnabled(false);
		layout.showWithAnimation(context);
		// A fresh listener per bind makes a recycled child report the group it now sits under.
		layout.setListener(new ChildClickListener(this, groupPosition));
		return convertChildView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable through the list, so taps reach the app only through the
		// GroupLayout listener.
		return false;
	}

	static class ViewHolder {
		public ImageView icon;
		public ImageView downloadedIcon;
		public HighlightTextView fileNameView;
		public HighlightTextView fileContentView;
		public ImageView arrowIcon;
		public View arrowLayout;

        public ViewHolder(View root) {
			icon = (ImageView) root.findViewById(R.id.iv_icon);
			downloadedIcon = (ImageView) root.findViewById(R.id.iv_downloaded);
			fileNameView = (HighlightTextView) root.findViewById(R.id.tv_file_name);
			fileContentView = (HighlightTextView) root.findViewById(R.id.tv_file_content);
			arrowIcon = (ImageView) root.findViewById(R.id.iv_right_arrow);
			arrowLayout = root.findViewById(R.id.rl_right_arrow);
		}
	}
    /**
     * menuType codes are handled in SearchResultClickListener: 0 opens the item, 1
     * downloads, 2 copies its link, 3 shares, 4 deletes.
     */
    public interface ItemActionListener {
        void onItemAction(int parentPosition, int menuType);
    }

    /**
     * ChildClickListener calls this field directly, so it must be set before any action bar is
     * tapped.
     */
    public ItemActionListener itemClickListener;

	public void setItemClickListener(ItemActionListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
