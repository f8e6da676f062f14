package com.fenbenix.cgt.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbenix.cgt.util.ApplicationMain;

/**
 * Values kept between starts (last login, user id, alarm and network choices), in the
 * SharedPreferences of the application.
 */
public class ConfigLoader {

	private static final String PREFERENCES_NAME = "cgtuser";
	private static final String KEY_LAST_USER_NAME = "LASTUSERNAME";
	private static final String KEY_LAST_PASSWORD = "LASTPASSWORD";
	/** Written by LoginActivity with saveValue("USERID", ...). */
	private static final String KEY_USER_ID = "USERID";
	private static final String KEY_BARCODE_PATH = "BARCODEPATH";

	private SharedPreferences preference;

	public ConfigLoader() {
		preference = ApplicationMain.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreference() {
		return preference;
	}

	public String getLastUserName() {
		return preference.getString(KEY_LAST_USER_NAME, "");
	}

	public void saveLastUserName(String userName) {
		saveValue(KEY_LAST_USER_NAME, userName);
	}

	public String getLastPassWord() {
		return preference.getString(KEY_LAST_PASSWORD, "");
	}

	public void saveLastPassWord(String passWord) {
		saveValue(KEY_LAST_PASSWORD, passWord);
	}

	/** The id of the user who logged in last. */
	public String getUserId() {
		return preference.getString(KEY_USER_ID, "");
	}

	/** Address of the download QR-code image; empty when none is set. */
	public String getBarcodePath() {
		return preference.getString(KEY_BARCODE_PATH, "");
	}

	public void saveValue(String key, String value) {
		preference.edit().putString(key, value).commit();
	}

	public void saveValue(String key, int value) {
		preference.edit().putInt(key, value).commit();
	}
}
