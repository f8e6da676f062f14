package com.fenbenix.cgt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Text checks for the account forms, and the network check made before a request.
 */
public class StringUtils {

	/** Nickname: 4~20 of letters, digits and underscore. */
	public static boolean checkName(String name) {
		return name.matches("[a-zA-Z0-9_]{4,20}");
	}

	/** User name: 3~15 of Chinese characters, letters and digits. */
	public static boolean checkName2(String name) {
		return name.matches("[\u4e00-\u9fa5a-zA-Z0-9]{3,15}");
	}

	/** Password: 6~10 of letters and digits. */
	public static boolean checkPsw(String psw) {
		return psw.matches("[a-zA-Z0-9]{6,10}");
	}

	/** An 11-digit mainland mobile number. */
	public static boolean checkPhoneNumber(String phone) {
		return phone.matches("1[3-9][0-9]{9}");
	}

	/** True when the active network is connected. */
	public static boolean detectAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean isNotNull(String str) {
		return str != null;
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
