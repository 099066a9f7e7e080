/*
 * Displays one picture of the gallery, at a fixed position in the list it shares with the
 * activity. When the screen came from an upload and the entry has a local originalPath, that path
 * is loaded. Otherwise a finished download is loaded from its download path, an in-progress
 * download is decoded from its cache path, and anything else is fetched as a thumbnail into the
 * cache when the device is online. Pictures decoded straight from a file are wrapped in a
 * PhotoViewAttacher for zoom and pan.
 */
package com.lanmeto.anyshare.preview.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanmeto.anyshare.transport.logic.DownloadClient;
import com.lanmeto.anyshare.util.BitmapLoader;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.NetworkUtil;
import com.lanmeto.eshare.R;
import com.lanmeto.libcommon.base.BaseFragment;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.client.FileClient;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ValidFragment")
public class PicturePreviewFragment extends BaseFragment  {
    Context hostContext;
    ProgressBar progressBar;
    ArrayList<ANObjectItem> fileList;
    private int position;
    private ImageView imageView;
    PhotoViewAttacher photoViewAttacher;
    private CacheUtil cacheUtil;
    private String fromSource;
    private FileClient downloader;

    public PicturePreviewFragment(Context context, int position, ArrayList<ANObjectItem> fileList, String fromSource, FileClient downloader) {
        this.hostContext = context;
        // Indexes into fileList, the list shared with the activity and the other pages.
        this.position = position;
        this.fileList = fileList;
        this.fromSource = fromSource;
        this.downloader = downloader;
    }

    @Override
    protected View createView() {
        View v = View.inflate(activity, R.layout.fragment_picturepreview, null);
        imageView = (ImageView) v.findViewById(R.id.iv_photo);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_progressBar);
        return v;
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadImage(position, imageView);
    }

    private  void loadImage(int i, final ImageView imageView) {
        // The local path is used only when the source is upload and the entry has a path; a null
        // or empty fromSource falls through to the lookups below.
        if (!TextUtils.isEmpty(fromSource) && "upload".equals(fromSource) && !TextUtils.isEmpty(fileList.get(i).originalPath)) {
            new File(fileList.get(i).originalPath);
            loadImageFromNetwork(fileList.get(i).originalPath,imageView);
        } else {
            //获取缓存文件
            if (cacheUtil == null) {
                cacheUtil = new CacheUtil(hostContext);
            }
            // A finished download takes priority over one still in progress; both lookups use the
            // same list entry.
            ANObjectItem itemDown = DownloadClient.getInstance().getDownloadedItem(fileList.get(i));
            ANObjectItem itemDowning = DownloadClient.getInstance().getDownloadingItem(fileList.get(i));
            if (itemDown != null) {  //如数据库有下载项，按正常逻辑处理
                loadImageFromNetwork(cacheUtil.getDownloadPath(itemDown), imageView);
            } else if (itemDowning != null) {
                loadImageFromFile(cacheUtil.getCachePath(itemDowning), imageView);
            } else {
                final String cachePath = cacheUtil.getCachePath(fileList.get(i));
                // When offline nothing is requested, and the page is left as it is.
                if (NetworkUtil.isConnected(hostContext)) {
                    // The thumbnail is written to cachePath; PictureLoadCallback gets the
                    // position, path and view so it can show the result.
                    downloader.requestThumbnail(fileList.get(i).docid, 75, cachePath,new PictureLoadCallback(PicturePreviewFragment.this, i, cachePath, imageView));
                }
            }
        }
    }

    private void loadImageFromNetwork(String path, ImageView imageView) {
        try {
            // Exceptions and OutOfMemoryError from loading are swallowed, so a bad or oversized
            // picture leaves the page as it was.
            BitmapLoader.load(path, 480, 700, new PictureBitmapCallback(this, imageView));
        } catch (Exception | OutOfMemoryError ee) {
        }
    }

    final void loadImageFromFile(String path, ImageView imageView) {
        try {
            // The bar is hidden first so it goes away even if decoding fails; decodeFile returns
            // null for an unreadable file, which leaves the image empty.
            progressBar.setVisibility(View.INVISIBLE);
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            photoViewAttacher = new PhotoViewAttacher(imageView);
            photoViewAttacher.update();
        } catch (Exception | OutOfMemoryError e) {
        }
    }

}
