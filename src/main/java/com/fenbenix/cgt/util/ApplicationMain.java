package com.fenbenix.cgt.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.DbHelper;

import java.io.File;

/**
 * The application object (declared in the manifest). It holds the config, the database helper and
 * the logged-in user, and is reached from everywhere through getInstance().
 */
public class ApplicationMain extends Application {

	private static ApplicationMain instance = null;

	/** Disk-cache directory of the downloaded images, set in onCreate. */
	public static String LOCAL_PATH;

	/** Screen density, set by setRate before tab heights are computed. */
	public static float RATE = 1;

	private CgtConfig cgtConfig;
	private DbHelper dbHelper;
	/** An empty user until login replaces it. */
	private UserModel userModel = new UserModel();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LOCAL_PATH = getCacheDir().getAbsolutePath() + "/images";
		cgtConfig = new CgtConfig(this);
		dbHelper = new DbHelper(this, "cgtconfig.db", null, cgtConfig.getDbVersion());
	}

	public static ApplicationMain getInstance() {
		return instance;
	}

	public static void setRate(Activity activity) {
		RATE = activity.getResources().getDisplayMetrics().density;
	}

	public CgtConfig getCgtConfig() {
		return cgtConfig;
	}

	public DbHelper getDbHelper() {
		return dbHelper;
	}

	public void setDbHelper(DbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public UserModel getUserModel() {
		return userModel;
	}

	public void setUserModel(UserModel userModel) {
		this.userModel = userModel;
	}

	/**
	 * @param relativePath a path under the app's files directory, e.g. "temp/tmpAudio.amr"
	 * @return the absolute path; callers create the directories they need
	 */
	public String getConfigPath(String relativePath) {
		return getFilesDir().getAbsolutePath() + "/" + relativePath;
	}

	/** Where the camera writes the photo being taken: on the SD card, which the camera app can write. */
	public String getImageTempPath() {
		return new File(Environment.getExternalStorageDirectory(), "tempimage.jpg").getPath();
	}

	public View inflateView(int layoutResId) {
		return LayoutInflater.from(this).inflate(layoutResId, null);
	}

	public View inflateView(int layoutResId, ViewGroup root) {
		return LayoutInflater.from(this).inflate(layoutResId, root);
	}

	public void hideSoftInputFromWindow(IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}
}
