/*
 * App-wide helpers: read the app's version name, hide the soft keyboard, check for a connected
 * mobile or Wi-Fi network, and show a warning dialog that leads to the system settings.
 */
package com.jaldenex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.jaldenex.R;
import com.jaldenex.ScanShopApp;
import com.jaldenex.ui.dialog.SSMessageDialog;

public class CommonUtil {
	//Get Application version of ScanShop.
	//return string value to display
	public static String getAppVersion() {
		PackageManager pm = ScanShopApp.getContext().getPackageManager();
		String app_ver = "";
		try {
			// Uses the application context from ScanShopApp, so no caller context is needed. Any
			// failure is logged and leaves the empty string.
			app_ver = pm.getPackageInfo(ScanShopApp.getContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return app_ver;
	}

	public static void hideKeyboard(Context context, IBinder token) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs a window token, such as the one a view returns from
		// getWindowToken().
		imm.hideSoftInputFromWindow(token, 0);
	}

	/**
	 * Detect whether mobile data or Wi-Fi is connected
	 * @param context: Context
	 * @return boolean
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Mobile is checked first, and Wi-Fi only if mobile is not CONNECTED. A CONNECTING
			// state counts as unavailable, and any exception yields false.
			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
					status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	public static void showNetworkWaringDialog(final Context context) {
		final SSMessageDialog alert = new SSMessageDialog(context, context.getString(R.string.Warning),
				context.getString(R.string.msg_network_error), context.getString(R.string.OK));
		alert.show();
		// The listener is attached after show but only runs on a button click. Whatever button id
		// is passed, it opens the system settings screen.
		alert.setMessageDilogListener(new SSMessageDialog.MessageDilogListener() {
			@Override
			public void onButtonClick(int id) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				context.startActivity(intent);
			}
		});
	}
}
