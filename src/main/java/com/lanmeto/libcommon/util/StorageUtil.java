/*
 * Finds a storage path by calling StorageManager's getVolumePaths through reflection and returns
 * the first entry.
 */
package com.lanmeto.libcommon.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

/**
 * 获取存储信息的工具类
 */
public class StorageUtil {

	public static String getExternalStoragePath(Context mContext) {
		String extSDPath = null;
		try {
			StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
			// Any failure returns null: a missing method, a failed invoke, or an empty array whose
			// index 0 throws.
			Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
			String[] paths = (String[]) getVolumePathsMethod.invoke(mStorageManager);
			extSDPath = paths[0];
		} catch (Exception e) {
		}
		return extSDPath;
	}
}
