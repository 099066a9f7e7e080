/*
 * Lets the user browse external storage one folder at a time, tick files but not folders, and send
 * the ticked ones back to the caller. loadDirectory fills fileList through scanDirectory and
 * filterByCategory, putting folders first. FileAdapter renders fileList, and checkedMap holds the
 * tick state for each list position. Entering or leaving a folder clears checkedMap and resets the
 * select-all flag and the upload button. Each tick change recounts checkedMap to enable the button
 * and set its label, and the upload button returns the ticked items under key selectdata with
 * result code 2202.
 */
package com.lanmeto.anyshare.file.ui.upload;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.global.UploadListItem;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.util.ListUtils;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.util.StorageUtil;
import com.example.asacpubliclibrary.bean.upload.ANDocInfo;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private Map<String, List<UploadFileInfo>> categorizedFiles;
    private TextView titleText;
    private List<UploadFileInfo> selectedFiles;
    private Button nextButton;
    private FileAdapter adapter;
    /**
     * Keyed by position in fileList, not by path, so it only fits the folder on screen and is
     * cleared whenever another folder is loaded.
     */
    private Map<Integer, Boolean> checkedMap;
    private List<UploadFileInfo> fileList;
    /**
     * The folder on screen; onBackPressed moves its path to the parent and compares it with the
     * storage root to decide when back leaves the activity.
     */
    private ANDocInfo currentDir;
    private RelativeLayout backLayout;
    private ASTextView selectAllText;
    /**
     * True when every file in the current folder is ticked; drives the select-all label.
     */
    private boolean allSelected;

    @Override
    public View createContentView() {
        return View.inflate(context, R.layout.activity_upload, null);
    }

    @Override
    public void initViews() {
        // findViews also loads the starting folder, so the list is filled before the listeners
        // below are attached.
        findViews();
        titleText.setText(R.string.upload_choose_file);
        listView.setOnItemClickListener(this);
        backLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Upload starts disabled and grey because nothing is ticked yet.
        nextButton.setEnabled(false);
        selectAllText.setOnClickListener(this);
        nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
    }

    @SuppressLint("UseSparseArrays")
    private void findViews() {
        // The map, adapter and list are created before loadDirectory below, which uses the
        // adapter.
        checkedMap = new HashMap<Integer, Boolean>();
        adapter = new FileAdapter();
        selectedFiles = new ArrayList<>();
        nextButton = (Button) findViewById(R.id.upload_btn_nextstep);
        listView = (ListView) findViewById(R.id.upload_listview);
        titleText = (TextView) findViewById(R.id.upload_activity_title_tv);
        selectAllText = (ASTextView) findViewById(R.id.tv_upload_all_select);
        backLayout = (RelativeLayout) findViewById(R.id.upload_activity_title_back);

        currentDir = new ANDocInfo();
        // The starting folder is the external storage path; onBackPressed treats this same path as
        // the top.
        currentDir.path = StorageUtil.getExternalStoragePath(context);
        currentDir.isDirectory = true;
        loadDirectory(currentDir.path);
    }

    private void loadDirectory(String path) {
        try {
            // Any exception from scanning returns early and leaves fileList and the list view
            // unchanged.
            categorizedFiles = scanDirectory(path);
        } catch (Exception ex) {
            return;
        }

        // Regrouped so folders precede files; within each group, order follows the map's category
        // iteration order, then listFiles order.
        fileList = filterByCategory(categorizedFiles, "all");
        List<ANDocInfo> directories = new ArrayList<ANDocInfo>();
        List<ANDocInfo> files = new ArrayList<ANDocInfo>();
        for (int i = 0; i < fileList.size(); i++) {
            ANDocInfo obj = (ANDocInfo) fileList.get(i);
            if (obj.isDirectory) {
                directories.add(obj);
            } else {
                files.add(obj);
            }
        }
        fileList.clear();
        fileList.addAll(directories);
        fileList.addAll(files);
        // The adapter reads the fileList field on every call, so even without setAdapter here a
        // later notifyDataSetChanged shows the new, empty contents.
        if (fileList.size() <= 0) {
            // 当前目录下面没有文件
            Toast.makeText(this, getString(R.string.toast_dir_empty), Toast.LENGTH_SHORT).show();
        } else {
            listView.setAdapter(adapter);
        }
    }

    /**
     * With all, it concatenates every category list, including other, which holds most folders;
     * any other key returns that map's own list, or null when the key is absent.
     */
    private List<UploadFileInfo> filterByCategory(Map<String, List<UploadFileInfo>> files, String category) {
        List<UploadFileInfo> appliedCategoryFiles = new ArrayList<UploadFileInfo>();
        if (category.equals("all")) {
            for (Map.Entry<String, List<UploadFileInfo>> entry : files.entrySet()) {
                if ("other".equals(entry.getKey())) {
                }
                appliedCategoryFiles.addAll(entry.getValue());
            }
        } else {
            appliedCategoryFiles = files.get(category);
        }
        return appliedCategoryFiles;
    }

    /**
     * Builds one ANDocInfo per entry and files it under word, excel, ppt, pdf, txt or other by
     * case-insensitive extension, so REPORT.DOCX goes to word; names with no extension, or an
     * unmatched one, go to other, and this applies to folders too.
     */
    private Map<String, List<UploadFileInfo>> scanDirectory(String dir) {
        Map<String, List<UploadFileInfo>> categoryMap = new HashMap<String, List<UploadFileInfo>>();
        List<UploadFileInfo> others = new ArrayList<UploadFileInfo>();
        List<UploadFileInfo> docList = new ArrayList<UploadFileInfo>();
        List<UploadFileInfo> pptList = new ArrayList<UploadFileInfo>();
        List<UploadFileInfo> excelList = new ArrayList<UploadFileInfo>();
        List<UploadFileInfo> pdfList = new ArrayList<UploadFileInfo>();
        List<UploadFileInfo> txtList = new ArrayList<UploadFileInfo>();
        File mCurrentDir = new File(dir);
        File[] files = mCurrentDir.listFiles();

        // listFiles returns null for an unreadable path or a non-folder; the map then stays empty
        // and loadDirectory ends up with an empty list.
        if (files != null) {
            ANDocInfo obj;
            for (File f : files) {
                obj = new ANDocInfo();
                obj.path = f.getAbsolutePath();
                obj.name = f.getName();
                obj.size = f.length();
                if (f.isDirectory()) {
                    obj.iconId = R.drawable.directory_normal;
                    obj.isDirectory = true;
                } else {
                    obj.iconId = SdcardFileUtil.getFileType(obj.name, false);
                    obj.isDirectory = false;
                }
                String extension = SdcardFileUtil.getExtension(obj.name);

                if (extension == null) {
                    others.add(obj);
                    continue;
                }
                if ((extension.compareToIgnoreCase("doc") == 0) || (extension.compareToIgnoreCase("docx") == 0)) {
                    docList.add(obj);
                } else if ((extension.compareToIgnoreCase("xls") == 0) || (extension.compareToIgnoreCase("xlsx") == 0)) {
                    excelList.add(obj);
                } else if ((extension.compareToIgnoreCase("ppt") == 0) || (extension.compareToIgnoreCase("pptx") == 0)) {
                    pptList.add(obj);
                } else if (extension.compareToIgnoreCase("pdf") == 0) {
                    pdfList.add(obj);
                } else if (extension.compareToIgnoreCase("txt") == 0) {
                    txtList.add(obj);
                } else {
                    others.add(obj);
                }
            }

            categoryMap.put("word", docList);
            categoryMap.put("excel", excelList);
            categoryMap.put("ppt", pptList);
            categoryMap.put("pdf", pdfList);
            categoryMap.put("txt", txtList);
            categoryMap.put("other", others);
        }

        return categoryMap;
    }

    @Override
    public void onBackPressed() {
        try {
            // At the storage root back leaves the activity; otherwise currentDir's path moves to
            // its parent, ticks and the upload button are reset, and the parent is loaded. Any
            // exception here also closes the activity.
            if (0 == (currentDir.path.compareTo(StorageUtil.getExternalStoragePath(context)))) {
                super.onBackPressed();
                finish();
                slideToPrevious();
            } else {
                File currentDirectory = new File(currentDir.path);
                currentDir.path = currentDirectory.getParent();
                checkedMap.clear();
                allSelected = false;
                updateSelectAllLabel();
                nextButton.setText(getNextButtonText(0));
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
                loadDirectory(currentDir.path);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            finish();
            slideToPrevious();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Guards against a click arriving after the list was emptied or destroyed.
        if (null == fileList || fileList.size() == 0) {
            return;
        }
        ANDocInfo obj = (ANDocInfo) fileList.get(position);
        if ("".equals(obj.path)) {
            return;
        }
        // Opening a folder makes the clicked item currentDir and clears ticks before loading,
        // because checkedMap positions belong to the old list.
        if (obj.isDirectory) {
            currentDir = obj;
            nextButton.setText(getNextButtonText(0));
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
            checkedMap.clear();
            loadDirectory(obj.path);
            adapter.notifyDataSetChanged();
            allSelected = false;
            updateSelectAllLabel();
        } else {
            // A missing entry counts as unticked, so the first click ticks; unticking a file also
            // drops the select-all state.
            if (null == checkedMap.get(position) || !checkedMap.get(position)) {
                checkedMap.put(position, true);
            } else {
                checkedMap.put(position, false);
                allSelected = false;
                updateSelectAllLabel();
            }

            // Counts only true values; unticked files keep a false entry in the map.
            int checkedItems = 0;
            for (Boolean b : checkedMap.values()) {
                if (b) {
                    checkedItems++;
                }
            }

            if (checkedItems == 0) {
                // 右上角的上传按钮状态控制
                nextButton.setEnabled(false);
                // 右上角的上传按钮字体颜色的变化
                nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
            } else {
                // 右上角的上传按钮状态控制
                nextButton.setEnabled(true);
                // 右上角的上传按钮字体颜色的变化
                nextButton.setTextColor(getResources().getColor(R.color.white));
            }

            //全选完成
            int allSize = 0;
            // allSize counts files only, as folders cannot be ticked: with 3 folders and 4 files,
            // ticking all 4 gives 4 == 4 and sets select-all.
            for (int i = 0; i < fileList.size(); i++) {
                ANDocInfo item = (ANDocInfo) fileList.get(i);
                if (item.isDirectory) {
                    continue;
                } else {
                    allSize++;
                }
            }
            if (checkedItems == allSize) {
                allSelected = true;
                updateSelectAllLabel();
            }
            nextButton.setText(getNextButtonText(checkedItems));

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.upload_activity_title_back:
                // Ticks are cleared before onBackPressed runs, and select-all is reset afterwards.
                nextButton.setText(getNextButtonText(0));
                if (!ListUtils.isEmpty(checkedMap)) {
                    checkedMap.clear();
                }
                onBackPressed();
                allSelected = false;
                updateSelectAllLabel();
                break;
            case R.id.tv_upload_all_select:
                toggleSelectAll();
                break;
            case R.id.upload_btn_nextstep:
                // selectedFiles is reused across clicks, so it is emptied first; items are added
                // in checkedMap's key iteration order.
                if (!ListUtils.isEmpty(selectedFiles)) {
                    selectedFiles.clear();
                }
                for (int pos : checkedMap.keySet()) {
                    if (checkedMap.get(pos)) {
                        UploadFileInfo obj = (UploadFileInfo) adapter.getItem(pos);
                        selectedFiles.add(obj);
                    }
                }
                Intent data = new Intent(this, MainActivity.class);
                // The cast holds because selectedFiles is the ArrayList created in findViews.
                data.putParcelableArrayListExtra("selectdata", (ArrayList<UploadFileInfo>) selectedFiles);
                setResult(2202, data);
                finish();
                break;
            default:
                break;
        }
    }

    private String getNextButtonText(int checkedItems) {
        String next;
        // Zero gives the plain upload label; a count above zero is formatted into
        // upload_nextstep_num, so 3 ticked files yields that string with 3.
        if (checkedItems == 0) {
            next = getString(R.string.upload);
        } else {
            next = String.format(getString(R.string.upload_nextstep_num), checkedItems);
        }
        return next;
    }

    @Override
    protected void onDestroy() {
        // Clears the image loader's memory cache, then empties and nulls the maps and list before
        // the base class is torn down.
        imageLoader.clearMemoryCache();
        if (checkedMap != null) {
            checkedMap.clear();
            checkedMap = null;
        }
        if (categorizedFiles != null) {
            categorizedFiles.clear();
            categorizedFiles = null;
        }
        if (fileList != null) {
            fileList.clear();
            fileList = null;
        }

        super.onDestroy();
    }

    public void updateSelectAllLabel() {
        // The label names the action the next tap performs: deselect when all are selected, select
        // otherwise.
        if (allSelected) {
            selectAllText.setText(R.string.file_all_deselect);
        } else {
            selectAllText.setText(R.string.file_all_select);
        }
    }

    public void toggleSelectAll() {
        // Flips allSelected and writes it to every file position while skipping folders, so a
        // second tap unticks them all; the upload button is then recomputed as in onItemClick.
        allSelected = !allSelected;
        updateSelectAllLabel();
        for (int i = 0; i < fileList.size(); i++) {
            ANDocInfo item = (ANDocInfo) fileList.get(i);
            if (item.isDirectory) {
                continue;
            } else {
                checkedMap.put(i, allSelected);
            }
        }

        int checkedItems = 0;
        for (Boolean b : checkedMap.values()) {
            if (b) {
                checkedItems++;
            }
        }

        if (checkedItems == 0) {
            // 右上角的上传按钮状态控制
            nextButton.setEnabled(false);
            // 右上角的上传按钮字体颜色的变化
            nextButton.setTextColor(getResources().getColor(R.color.gray_919191));
        } else {
            // 右上角的上传按钮状态控制
            nextButton.setEnabled(true);
            // 右上角的上传按钮字体颜色的变化
            nextButton.setTextColor(getResources().getColor(R.color.white));
        }
        nextButton.setText(getNextButtonText(checkedItems));
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the activity's fileList and checkedMap on every call, so loading a folder only needs
     * notifyDataSetChanged.
     */
    class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int position) {

            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup arg2) {

            UploadListItem uploadListItem;
            // Rows are recycled, so every field is set again on each bind to keep state from an
            // earlier position from showing.
            if (v == null) {
                uploadListItem = new UploadListItem(context);
                uploadListItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                uploadListItem = (UploadListItem) v;
            }

            ANDocInfo obj = (ANDocInfo) fileList.get(position);
            uploadListItem.titleView.setText(obj.name);
            uploadListItem.setItemPath(obj.path);
            uploadListItem.hideCheckBox = obj.isDirectory;
            // Folders show no size and no checkbox.
            if (uploadListItem.hideCheckBox) {
                uploadListItem.infoView.setText("");
                uploadListItem.checkBox.setVisibility(View.GONE);
            } else {
                uploadListItem.infoView.setText(SdcardFileUtil.formatSize(obj.size));
                uploadListItem.checkBox.setVisibility(View.VISIBLE);
            }
            uploadListItem.fileImage.setImageResource(obj.iconId);
            uploadListItem.selectionMode = true;
            uploadListItem.checkBox.setFocusable(false);
            // The checkbox is disabled and not focusable so taps reach onItemClick, which owns the
            // tick state; the row only displays checkedMap.
            uploadListItem.checkBox.setEnabled(false);
            // Positions with no entry show as unticked.
            uploadListItem.setChecked(null == checkedMap.get(position) ? false : checkedMap.get(position));

            return uploadListItem;
        }
    }

}
