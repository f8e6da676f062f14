/*
 * Holds the program settings in one object. The Context constructor reads every default from a
 * properties asset, then prefers any value already saved under the same key in a private
 * SharedPreferences file. saveCgtConfig writes back every field except login under those keys, and
 * setDbVersion stores its own value at once. Every other setter changes memory only until
 * saveCgtConfig runs. nowTheme has no asset key, so its default comes from R.style.theme_main.
 */
package com.fenbenix.cgt.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.peoplecg.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The program's settings. Defaults ship in assets/cgtconfig.properties; values saved with
 * saveCgtConfig() override them at the next start. The login flag lives in memory only.
 */
public class CgtConfig {

	/** Map page type: "supermap" opens FrmMapSupMap, anything else FrmMapForArcGIS. */
	public static String MAP_TYPE = "supermap";

	/**
	 * The asset name is also the message of the IllegalStateException thrown when the asset cannot
	 * be read. A missing asset makes construction fail.
	 */
	private static final String ASSET_NAME = "cgtconfig.properties";
	/**
	 * Shared by the constructor, saveCgtConfig and setDbVersion, so the three must use the same
	 * file name and the same key names.
	 */
	private static final String PREFERENCES_NAME = "cgtconfig";

	private String requestUrl;
	/** Read and written as both requestPicUrl and pictureSubmitUrl. */
	private String pictureSubmitUrl;
	private String mapServiceUrl;
	private String uploadEncoding;
	private String typeConfigEncoding;
	private int dbVersion;
	private int nowConfigVersion;
	/**
	 * The longest side in pixels allowed when BitmapConvert scales a photo.
	 */
	private int uploadImageLength;
	/** Seconds between two polls of the message and task counts. */
	private int msgTaskRequestSeparate;
	private int dutyGridLayerIndex;
	private int partLayerIndex;
	private int gridLayerIndex;
	private int streetLayerIndex;
	private int gpsReportTimer;
	private int gpsReportLength;
	private int pageSize;
	private int nowTheme = R.style.theme_main;
	private boolean fullScreen;
	/**
	 * The constructor never reads it and saveCgtConfig never writes it, so every new instance
	 * starts false.
	 */
	private boolean login = false;

	/** An empty config, filled through the setters (e.g. from the server's answer). */
	public CgtConfig() {
	}

	/** Loads the asset defaults, each overridden by its saved value. */
	public CgtConfig(Context context) {
		Properties p = new Properties();
		try {
			InputStream in = context.getAssets().open(ASSET_NAME);
			// Read as UTF-8 instead of the ISO-8859-1 that Properties.load uses for a byte stream,
			// so non-Latin values in the asset load intact.
			p.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(ASSET_NAME, e);
		}
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The asset value is the fallback, so a saved value wins. For example, asset
		// uploadImageLength 800 with saved 1024 gives 1024; with no saved value it gives 800. A
		// string key missing from both sources gives null.
		requestUrl = sp.getString("requestUrl", p.getProperty("requestUrl"));
		pictureSubmitUrl = sp.getString("pictureSubmitUrl", p.getProperty("pictureSubmitUrl"));
		mapServiceUrl = sp.getString("mapServiceUrl", p.getProperty("mapServiceUrl"));
		uploadEncoding = sp.getString("uploadEncoding", p.getProperty("uploadEncoding"));
		typeConfigEncoding = sp.getString("typeConfigEncoding", p.getProperty("typeConfigEncoding"));
		// Integer.parseInt runs on the asset value before the saved value is consulted. So each
		// int key must be in the asset as a number, even when a saved value exists; otherwise
		// NumberFormatException ends construction.
		dbVersion = sp.getInt("dbVersion", Integer.parseInt(p.getProperty("dbVersion")));
		nowConfigVersion = sp.getInt("nowConfigVersion", Integer.parseInt(p.getProperty("nowConfigVersion")));
		uploadImageLength = sp.getInt("uploadImageLength", Integer.parseInt(p.getProperty("uploadImageLength")));
		msgTaskRequestSeparate = sp.getInt("msgTaskRequestSeparate", Integer.parseInt(p.getProperty("msgTaskRequestSeparate")));
		dutyGridLayerIndex = sp.getInt("dutyGridLayerIndex", Integer.parseInt(p.getProperty("dutyGridLayerIndex")));
		partLayerIndex = sp.getInt("partLayerIndex", Integer.parseInt(p.getProperty("partLayerIndex")));
		gridLayerIndex = sp.getInt("gridLayerIndex", Integer.parseInt(p.getProperty("gridLayerIndex")));
		streetLayerIndex = sp.getInt("streetLayerIndex", Integer.parseInt(p.getProperty("streetLayerIndex")));
		gpsReportTimer = sp.getInt("gpsReportTimer", Integer.parseInt(p.getProperty("gpsReportTimer")));
		gpsReportLength = sp.getInt("gpsReportLength", Integer.parseInt(p.getProperty("gpsReportLength")));
		pageSize = sp.getInt("pageSize", Integer.parseInt(p.getProperty("pageSize")));
		// No asset fallback here. A theme saved earlier is used as is, otherwise the field keeps
		// its initializer.
		nowTheme = sp.getInt("nowTheme", nowTheme);
		// Boolean.parseBoolean gives false for a missing key or any text other than "true",
		// ignoring case.
		fullScreen = sp.getBoolean("fullScreen", Boolean.parseBoolean(p.getProperty("fullScreen")));
	}

	/** Writes every setting (not the login flag) to the app's preferences. */
	public void saveCgtConfig() {
		// commit() writes synchronously on the calling thread, so the values are stored when this
		// returns. The keys must match those the constructor reads, or saved values are ignored at
		// the next start.
		ApplicationMain.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("requestUrl", requestUrl)
				.putString("pictureSubmitUrl", pictureSubmitUrl)
				.putString("mapServiceUrl", mapServiceUrl)
				.putString("uploadEncoding", uploadEncoding)
				.putString("typeConfigEncoding", typeConfigEncoding)
				.putInt("dbVersion", dbVersion)
				.putInt("nowConfigVersion", nowConfigVersion)
				.putInt("uploadImageLength", uploadImageLength)
				.putInt("msgTaskRequestSeparate", msgTaskRequestSeparate)
				.putInt("dutyGridLayerIndex", dutyGridLayerIndex)
				.putInt("partLayerIndex", partLayerIndex)
				.putInt("gridLayerIndex", gridLayerIndex)
				.putInt("streetLayerIndex", streetLayerIndex)
				.putInt("gpsReportTimer", gpsReportTimer)
				.putInt("gpsReportLength", gpsReportLength)
				.putInt("pageSize", pageSize)
				.putInt("nowTheme", nowTheme)
				.putBoolean("fullScreen", fullScreen)
				.commit();
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * This and the other plain setters change memory only. After a restart the value reverts to
	 * the saved or asset one unless saveCgtConfig ran first.
	 */
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getPictureSubmitUrl() {
		return pictureSubmitUrl;
	}

	public void setPictureSubmitUrl(String pictureSubmitUrl) {
		this.pictureSubmitUrl = pictureSubmitUrl;
	}

	/**
	 * Reads the same field as getPictureSubmitUrl. A change through either setter shows in both
	 * getters.
	 */
	public String getRequestPicUrl() {
		return pictureSubmitUrl;
	}

	public void setRequestPicUrl(String requestPicUrl) {
		this.pictureSubmitUrl = requestPicUrl;
	}

	public String getMapServiceUrl() {
		return mapServiceUrl;
	}

	public void setMapServiceUrl(String mapServiceUrl) {
		this.mapServiceUrl = mapServiceUrl;
	}

	public String getUploadEncoding() {
		return uploadEncoding;
	}

	public void setUploadEncoding(String uploadEncoding) {
		this.uploadEncoding = uploadEncoding;
	}

	public String getTypeConfigEncoding() {
		return typeConfigEncoding;
	}

	public void setTypeConfigEncoding(String typeConfigEncoding) {
		this.typeConfigEncoding = typeConfigEncoding;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	/**
	 * Kept at once: a sync has just upgraded cgtconfig.db to this version, and the next start must
	 * not open it at a lower one.
	 */
	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
		// Stores only dbVersion, under the key saveCgtConfig also uses. Other unsaved changes stay
		// in memory.
		ApplicationMain.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putInt("dbVersion", dbVersion).commit();
	}

	public int getNowConfigVersion() {
		return nowConfigVersion;
	}

	public void setNowConfigVersion(int nowConfigVersion) {
		this.nowConfigVersion = nowConfigVersion;
	}

	public int getUploadImageLength() {
		return uploadImageLength;
	}

	public void setUploadImageLength(int uploadImageLength) {
		this.uploadImageLength = uploadImageLength;
	}

	public int getMsgTaskRequestSeparate() {
		return msgTaskRequestSeparate;
	}

	public void setMsgTaskRequestSeparate(int msgTaskRequestSeparate) {
		this.msgTaskRequestSeparate = msgTaskRequestSeparate;
	}

	public int getDutyGridLayerIndex() {
		return dutyGridLayerIndex;
	}

	public void setDutyGridLayerIndex(int dutyGridLayerIndex) {
		this.dutyGridLayerIndex = dutyGridLayerIndex;
	}

	public int getPartLayerIndex() {
		return partLayerIndex;
	}

	public void setPartLayerIndex(int partLayerIndex) {
		this.partLayerIndex = partLayerIndex;
	}

	public int getGridLayerIndex() {
		return gridLayerIndex;
	}

	public void setGridLayerIndex(int gridLayerIndex) {
		this.gridLayerIndex = gridLayerIndex;
	}

	public int getStreetLayerIndex() {
		return streetLayerIndex;
	}

	public void setStreetLayerIndex(int streetLayerIndex) {
		this.streetLayerIndex = streetLayerIndex;
	}

	public int getGpsReportTimer() {
		return gpsReportTimer;
	}

	public void setGpsReportTimer(int gpsReportTimer) {
		this.gpsReportTimer = gpsReportTimer;
	}

	public int getGpsReportLength() {
		return gpsReportLength;
	}

	public void setGpsReportLength(int gpsReportLength) {
		this.gpsReportLength = gpsReportLength;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getNowTheme() {
		return nowTheme;
	}

	public void setNowTheme(int nowTheme) {
		// Expects a style resource id. saveCgtConfig stores it as a plain int, and the next start
		// reads it back as is.
		this.nowTheme = nowTheme;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean isLogin() {
		return login;
	}

	/**
	 * Memory only. A restart or a new instance resets it to false.
	 */
	public void setLogin(boolean login) {
		this.login = login;
	}
}
