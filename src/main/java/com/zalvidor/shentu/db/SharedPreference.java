/*
 * Reads and writes two strings, the native library's version and its file name, in the private
 * preferences file named by PREFS_NAME; each call looks that file up through the given Context.
 */
package com.zalvidor.shentu.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Version and file name of the downloaded native library, kept in the app's preferences.
 */
public class SharedPreference
{
	private static final String PREFS_NAME = "shentu";
	private static final String KEY_SO_VERSION = "so_version";
	private static final String KEY_SO_NAME = "so_name";
	private static SharedPreference instance = null;

	private SharedPreference(){
	}

	public static SharedPreference getInstance(){
		if(instance == null)
		{
			instance = new SharedPreference();
		}
		return instance;
	}

	private SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getSoVersion(Context context){
		// Before any save this returns "0", which checkSoVersion then compares with the downloaded
		// version.
		return getPrefs(context).getString(KEY_SO_VERSION, "0");
	}

	public void setSoVersion(Context context, String version){
		// commit writes synchronously on the calling thread, and DownloadManager calls it from its
		// worker thread.
		getPrefs(context).edit().putString(KEY_SO_VERSION, version).commit();
	}

	public String getSoName(Context context){
		return getPrefs(context).getString(KEY_SO_NAME, "0");
	}

	public void setSoName(Context context, String name){
		getPrefs(context).edit().putString(KEY_SO_NAME, name).commit();
	}
}
