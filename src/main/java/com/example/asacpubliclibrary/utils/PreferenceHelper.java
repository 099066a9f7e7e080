/*
 * Static getters and setters over one private SharedPreferences file, so every entry here lives in
 * a single shared namespace. Each call fetches the file from the Context again, and each setter
 * writes through commit(). There are fixed keys for login and display settings, plus generic typed
 * accessors that take any key.
 */
package com.example.asacpubliclibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	/**
	 * commit() writes synchronously on the caller's thread, so the value is on disk by the time
	 * the setter returns.
	 */
	public static void setUserId(Context context,String userId){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putString("userid", userId).commit();
	}
	public static void setTokenId(Context context,String tokenId){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putString("tokenid", tokenId).commit();
	}
	/**
	 * A key that was never written reads as an empty string, so callers cannot tell "unset" from
	 * "set to empty". The same holds for getTokenId, getAccount and getDomain.
	 */
	public static String getUserId(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getString("userid", "");
	}
	public static String getTokenId(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getString("tokenid", "");
	}
	public static void setEasyLock(Context context,boolean bEasyLock){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putBoolean("easy_lock", bEasyLock).commit();
	}
	/**
	 * Defaults to false until setEasyLock is called.
	 */
	public static boolean isEasyLock(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getBoolean("easy_lock", false);
	}
	public static void setAccount(Context context,String account){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putString("account", account).commit();
	}
	public static void setDomain(Context context,String domain){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putString("domain", domain).commit();
	}
	public static String getAccount(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getString("account", "");
	}
	public static String getDomain(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getString("domain", "");
	}
    /**
     * Defaults to false, so anything built from this flag uses the non-HTTPS case until
     * setHttps(true) is stored.
     */
    public static boolean isHttps(Context context){
        SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
        return sharePre.getBoolean("https", false);
    }

	public static void setHttps(Context context,boolean https){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putBoolean("https", https).commit();
	}

	public static boolean isEnableChaojibiaoge(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getBoolean("enable_chaojibiaoge", false);
	}

	public static void setEnableChaojibiaoge(Context context,boolean enable){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putBoolean("enable_chaojibiaoge", enable).commit();
	}

	public static void setBySort(Context context,boolean sort){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putBoolean("by_sort", sort).commit();
	}

	/**
	 * Unlike the other flags here, this one defaults to true when it has never been stored.
	 */
	public static boolean isBySort(Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getBoolean("by_sort", true);
	}

	/**
	 * The generic accessors write to the same file as the named ones. Passing a key such as
	 * "https" or "userid" therefore reads or overwrites that setting.
	 */
	public static void putBoolean2(String key, boolean value,Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putBoolean(key, value).commit();
	}
	/**
	 * SharedPreferences throws ClassCastException if the key was stored under another type, for
	 * example a string written by putString2.
	 */
	public static boolean getBoolean2(String key, boolean defAlue,Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getBoolean(key, defAlue);
	}
	public static void putString2(String key, String value,Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putString(key, value).commit();
	}
	public static String getString3(String key, String defAlue,Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getString(key, defAlue);
	}
	/**
	 * Plain alias of getString3 with the same arguments and default.
	 */
	public static String getString(String key, String defAlue,Context context){
		return getString3(key, defAlue, context);
	}
	public static void putInt2(String key, int value,Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		sharePre.edit().putInt(key, value).commit();
	}
	public static int getInt2(String key, int defAlue,Context context){
		SharedPreferences sharePre = context.getSharedPreferences("anyshare_pereference", Context.MODE_PRIVATE);
		return sharePre.getInt(key, defAlue);
	}
}
