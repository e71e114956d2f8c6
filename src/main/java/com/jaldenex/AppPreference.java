/*
 * Reads and writes boolean flags in one private preferences file through ScanShopApp's context,
 * which exists only once the application's onCreate has run.
 */
package com.jaldenex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in shared preferences, apart from the login session.
 */
public class AppPreference {

	private static final String PREF_NAME = "jaldenex_pref";

	private static SharedPreferences getPref() {
		return ScanShopApp.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBool(String key, boolean defValue) {
		return getPref().getBoolean(key, defValue);
	}

	public static void setBool(String key, boolean value) {
		// commit stores synchronously, so a following getBool sees the new value.
		getPref().edit().putBoolean(key, value).commit();
	}
}
