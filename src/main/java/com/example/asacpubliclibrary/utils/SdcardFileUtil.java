/*
 * Manages a cache directory under external app storage, and resolves, creates, sizes, renames and
 * deletes files given as paths relative to it. The constructor sets the shared static cache root
 * and Context, so an instance must be built before any relative-path helper is used. Static
 * helpers also report free external space, format byte counts and map a file name's extension to
 * an icon resource id.
 */
package com.example.asacpubliclibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.example.asacpubliclibrary.AppResources;

import java.io.File;
import java.io.IOException;

@SuppressLint("DefaultLocale")
public class SdcardFileUtil {
	/**
	 * Static and shared by all instances. It ends with "/", so relative paths are appended without
	 * a separator. If external storage is not mounted at construction it stays empty, and the
	 * helpers use relative paths as given.
	 */
	public static String cachePath = "";

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}   

	/**
	 * Static, so each new instance replaces the Context seen by all others.
	 */
	private static Context context;
	public SdcardFileUtil(Context con){
		context =con;
		initCachePath(context);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initCachePath(Context context) {
		if (isSdcardMounted()) {
			if (context.getExternalFilesDir(null) != null) {
				// Prefers the app's external files directory. The fallback path is only built when
				// that call returns null.
				cachePath = context.getExternalFilesDir(null) + "/cache/";
			} else {
			    // 应用外部文件目录不可用时，手动拼接路径
			    cachePath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/files/cache/";
			}
			
			File cache = new File(cachePath);
			if (!cache.exists()) {
				cache.mkdirs();
			}
		}
	}

	public String getCachePath() {
		return cachePath;
	}

	/**
	 * The parent is taken from the relative path and created under the cache root first. For
	 * example, "a/b/c.txt" creates cachePath + "a/b", then the empty file c.txt. An existing file
	 * is returned untouched.
	 */
	public File createFile(String relativePath) throws IOException {
		String pPath = new File(relativePath).getParent();
		if (pPath != null) {
			makeDirs(pPath);
		}

		File file = new File(cachePath + relativePath);
		if (!file.exists()) {
			file.createNewFile();
		}

		return file;
	}

	/**
	 * Same directory preparation as createFile, but the file itself is not created.
	 */
	public File getFileEnsureDir(String relativePath) {
		String pPath = new File(relativePath).getParent();
		if (pPath != null) {
			makeDirs(pPath);
		}

		return new File(cachePath + relativePath);
	}

	public File getFile(String relativePath) {
		return new File(cachePath + relativePath);
	}

	public boolean isCacheDirectory(String path) {
		return new File(cachePath + path).isDirectory();
	}

	public boolean cacheFileExists(String name) {
		return new File(cachePath + name).exists();
	}

	/**
	 * Keeps the file in its directory and only changes the last name segment. Nothing happens for
	 * a missing file, and the boolean from renameTo is not passed on.
	 */
	public void renameFile(File oldFile, String newName) {
		File file = oldFile;
		if (file.exists()) {
			String pPath = getParentPath(file.getAbsolutePath());
			String newPath = joinPath(pPath, newName);
			file.renameTo(new File(newPath));
		}
	}

	/**
	 * Splits on '/' only. A path with no slash yields "", and "/x" yields "" too.
	 */
	public String getParentPath(String path) {
		int index = path.lastIndexOf('/');
		if (index != -1) {
			return path.substring(0, index);
		}

		return "";
	}

	public String joinPath(String path1, String path2) {
		if (path1.endsWith(File.separator)) {
			return path1 + path2;
		} else {
			return path1 + File.separator + path2;
		}
	}

	public File makeDirs(String folderPath) {
		File folder = new File(cachePath + folderPath);
		folder.mkdirs();
		return folder;
	}

	public long getFolderSize(String folderPath) {
		File folder = new File(cachePath + folderPath);
		return sumFileLength(folder, 0);
	}

	/**
	 * A missing file counts as success. A directory is refused with false, so deleteRecursively is
	 * the way to remove one.
	 */
	public boolean deleteCacheFile(String filePath) {
		File file = new File(cachePath + filePath);
		if (!file.exists()) {
			return true;
		} else if (file.isDirectory()) {
			return false;
		}

		return file.delete();
	}

	/**
	 * Children are deleted before the directory, because File.delete fails on a non-empty
	 * directory. Returns false for null, missing or plain files. Otherwise it returns true
	 * whatever the individual delete calls returned.
	 */
	public boolean deleteRecursively(File file) {
		if (file == null || !file.exists() || file.isFile()) {
			return false;
		}

		for (File f : file.listFiles()) {
			if (f.isFile()) {
				f.delete();
			} else if (f.isDirectory()) {
				deleteRecursively(f);
			}
		}

		file.delete();

		return true;
	}

	/**
	 * The running total is passed down and returned by each recursive call. Files named plist.xml
	 * are left out. Example: a folder holding 100 bytes with a subfolder holding 50 bytes plus
	 * plist.xml returns 150. A missing or non-directory folder returns 0, not defVal.
	 */
	public long sumFileLength(File folder, long defVal) {
		if (folder == null || !folder.exists() || folder.isFile()) {
			return 0;
		}

		for (File f : folder.listFiles()) {
			if (f.isFile() && !f.getName().equals("plist.xml")) {
				defVal += f.length();
			} else if (f.isDirectory()) {
				defVal = sumFileLength(f, defVal);
			}
		}

		return defVal;
	}

	/**
	 * On API 18 and later the long getters are used. Free bytes are available blocks times block
	 * size, so 1000 blocks of 4096 bytes gives 4,096,000.
	 */
	@SuppressLint("NewApi") 
	public static long getAvailableSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize, availableBlocks;
		if (Build.VERSION.SDK_INT >= 18) {
			availableBlocks = stat.getAvailableBlocksLong();
			blockSize = stat.getBlockSizeLong();
		} else {
			availableBlocks = stat.getAvailableBlocks();
			blockSize = stat.getBlockSize();
		}

		return availableBlocks * blockSize;
	}

	/**
	 * Uses 1024-based units with two decimals. For example, 1536 gives "1.50KB" and 500 gives
	 * "500B". The default locale is used, so the decimal mark can be a comma.
	 */
	public static String formatSize(long size) {
		long kb = 1024, mb = kb * 1024, gb = mb * 1024;
		if (size >= gb) {
			return String.format("%.2fGB", (float) size / gb);
		} else if (size >= mb) {
			return String.format("%.2fMB", (float) size / mb);
		} else if (size >= kb) {
			return String.format("%.2fKB", (float) size / kb);
		} else {
			return String.format("%dB", size);
		}
	}

	/**
	 * "a.txt" gives "txt", while "a." and "noext" give null. A null or empty name is returned
	 * unchanged.
	 */
	public static String getExtension(String filename) {
		String extension = filename;
		if (!TextUtils.isEmpty(filename)) {
			int dotIndex = filename.lastIndexOf('.');
			if (dotIndex > -1 && dotIndex < (filename.length() - 1)) {
				extension = filename.substring(dotIndex + 1);
			} else {
				extension = null;
			}
		}

		return extension;
	}

	/**
	 * isFolder is only consulted when there is no extension, so a folder named "x.docx" gets the
	 * Word icon. An empty name yields an empty extension rather than null and falls through to
	 * file_normal, even for a folder. Matching ignores case.
	 */
	public static int getFileType(String filename, boolean isFolder) {
		String extension = getExtension(filename);
		if(extension == null)
		{
			return !isFolder ? AppResources.IconIds.file_normal : AppResources.IconIds.directory_normal;
		}
		else if (extension.compareToIgnoreCase("doc") == 0
				|| extension.compareToIgnoreCase("docx") == 0
				|| extension.compareToIgnoreCase("dot") == 0
				|| extension.compareToIgnoreCase("docm") == 0
				|| extension.compareToIgnoreCase("dotm") == 0
				|| extension.compareToIgnoreCase("dotx") == 0) {
			return AppResources.IconIds.word_normal;
		} else if (extension.compareToIgnoreCase("xls") == 0
				|| extension.compareToIgnoreCase("xlsx") == 0
				|| extension.compareToIgnoreCase("xlsm") == 0
				|| extension.compareToIgnoreCase("xltm") == 0
				|| extension.compareToIgnoreCase("xltx") == 0
				|| extension.compareToIgnoreCase("xlt") == 0) {
			return AppResources.IconIds.excel_normal;
		} else if (extension.compareToIgnoreCase("jpg") == 0
				|| extension.compareToIgnoreCase("png") == 0
				|| extension.compareToIgnoreCase("jpeg") == 0
				|| extension.compareToIgnoreCase("gif") == 0
				|| extension.compareToIgnoreCase("bmp") == 0
				|| extension.compareToIgnoreCase("tiff") == 0) {
			return AppResources.IconIds.picture_normal;
		} else if (extension.compareToIgnoreCase("ppt") == 0
				|| extension.compareToIgnoreCase("pptx") == 0
				|| extension.compareToIgnoreCase("pps") == 0
				|| extension.compareToIgnoreCase("potx") == 0
				|| extension.compareToIgnoreCase("pot") == 0
				|| extension.compareToIgnoreCase("ppsx") == 0) {
			return AppResources.IconIds.ppt_normal;
		} else if (extension.compareToIgnoreCase("pdf") == 0) {
			return AppResources.IconIds.pdf_normal;
		} else if (extension.compareToIgnoreCase("mp3") == 0
				|| extension.compareToIgnoreCase("wav") == 0
				|| extension.compareToIgnoreCase("aac") == 0
				|| extension.compareToIgnoreCase("m4a") == 0
				|| extension.compareToIgnoreCase("flac") == 0
				|| extension.compareToIgnoreCase("wma") == 0
				|| extension.compareToIgnoreCase("ape") == 0
				|| extension.compareToIgnoreCase("ogg") == 0) {
			return AppResources.IconIds.music_normal;
		} else if (extension.compareToIgnoreCase("3gp") == 0
				|| extension.compareToIgnoreCase("rm") == 0
				|| extension.compareToIgnoreCase("mp4") == 0
				|| extension.compareToIgnoreCase("rmvb") == 0
				|| extension.compareToIgnoreCase("avi") == 0
				|| extension.compareToIgnoreCase("asf") == 0
				|| extension.compareToIgnoreCase("flv") == 0
				|| extension.compareToIgnoreCase("mkv") == 0
				|| extension.compareToIgnoreCase("wmv") == 0
				|| extension.compareToIgnoreCase("mov") == 0
				|| extension.compareToIgnoreCase("mpeg") == 0) {
			return AppResources.IconIds.video_normal;
		} else if (extension.compareToIgnoreCase("txt") == 0) {
			return AppResources.IconIds.txt_normal;
		} else if (extension.compareToIgnoreCase("rar") == 0
				|| extension.compareToIgnoreCase("zip") == 0
				|| extension.compareToIgnoreCase("7z") == 0) {
			return AppResources.IconIds.rar_normal;
		} else if (extension.compareToIgnoreCase("exe") == 0
				|| extension.compareToIgnoreCase("ipa") == 0) {
			return AppResources.IconIds.exe_normal;
		} else if (extension.compareToIgnoreCase("html") == 0
				|| extension.compareToIgnoreCase("htm") == 0
				|| extension.compareToIgnoreCase("jsp") == 0
				|| extension.compareToIgnoreCase("asp") == 0
				|| extension.compareToIgnoreCase("php") == 0) {
			return AppResources.IconIds.html_normal;
		} else {
			return AppResources.IconIds.file_normal;
		}
	}
}
