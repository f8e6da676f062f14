package com.fenbenix.cgt.request;

import android.graphics.Bitmap;

import com.fenbenix.cgt.file.util.FileUtil;
import com.fenbenix.cgt.file.util.FormFile;
import com.fenbenix.cgt.file.util.HttpRequestUtil;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ContactModel;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.HttpRequestTools;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inspector part's server requests. They block, so they run on BaseThread workers (the
 * contact list changes excepted). Each posts a form to
 * <requestUrl>admin/interData/mobileClient/<path> and the server answers
 * {success, hadError, allCount, resultObj}; files go as multipart part "upload" to
 * <pictureSubmitUrl><path>.
 */
public class Request {

	private static Request request = new Request();

	private Request() {
	}

	public static Request getRequest() {
		return request;
	}

	/** The user's messages; allCount is their number. */
	public ResponseResult<List<MessageModel>> getMessageCountAndTop(String bgAdminId) throws Exception {
		JSONObject reply = ask("getMessageCountAndTop", "bgAdminId", bgAdminId);
		return result(reply, list(reply, MessageModel.class));
	}

	/** The user's tasks (cases to check and to re-check); allCount is their number. */
	public ResponseResult<List<CaseModel>> getTaskCountAndTop(String bgAdminId) throws Exception {
		JSONObject reply = ask("getTaskCountAndTop", "bgAdminId", bgAdminId);
		return result(reply, list(reply, CaseModel.class));
	}

	/** Rows of one page (page counts from 1) of the cases to check. */
	public ResponseResult<List<CaseModel>> getProblemCheckList(String bgAdminId, int page, int pageSize) throws Exception {
		JSONObject reply = ask("getProblemCheckList", "bgAdminId", bgAdminId, "page", String.valueOf(page),
				"pageSize", String.valueOf(pageSize));
		return result(reply, list(reply, CaseModel.class));
	}

	/** Rows of one page (page counts from 1) of the cases to re-check. */
	public ResponseResult<List<CaseModel>> getProblemReCheckList(String bgAdminId, int page, int pageSize) throws Exception {
		JSONObject reply = ask("getProblemReCheckList", "bgAdminId", bgAdminId, "page", String.valueOf(page),
				"pageSize", String.valueOf(pageSize));
		return result(reply, list(reply, CaseModel.class));
	}

	/** Submits a case; the result is {pictureId, eventId}. */
	public ResponseResult<String[]> inputNewCase(String bgAdminId, String typeId, String lClassId, String sClassId,
			String moduleId, String address, String situation, String longitude, String latitude, String partNum,
			String grid, String dept, String source) throws Exception {
		JSONObject reply = ask("inputNewCase", "bgAdminId", bgAdminId, "typeId", typeId, "lClassId", lClassId,
				"sClassId", sClassId, "moduleId", moduleId, "address", address, "situation", situation,
				"longitude", longitude, "latitude", latitude, "partNum", partNum, "grid", grid, "dept", dept,
				"source", source);
		JSONArray ids = reply.getJSONArray("resultObj");
		return result(reply, new String[] { ids.getString(0), ids.getString(1) });
	}

	/** Sends the bitmap as a JPEG picture of the case. */
	public boolean submitImage(Bitmap bitmap, String pictureId, int index, String eventId) throws Exception {
		return submitImage(FileUtil.saveFile(ApplicationMain.getInstance(), "submitImage.jpg", bitmap), pictureId,
				index, eventId);
	}

	public boolean submitImage(String imagePath, String pictureId, int index, String eventId) throws Exception {
		return upload("submitImage", imagePath, "pictureId", pictureId, "index", String.valueOf(index),
				"eventId", eventId);
	}

	public boolean submitAudio(String audioPath, String pictureId, String eventId) throws Exception {
		return upload("submitAudio", audioPath, "pictureId", pictureId, "eventId", eventId);
	}

	/** Paths of the images cached with the case of this row, in name order. */
	public List<String> getCacheImage(String rowId) throws Exception {
		List<String> paths = new ArrayList<String>();
		File[] files = cacheFolder(rowId).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".jpg")) {
					paths.add(file.getPath());
				}
			}
		}
		Collections.sort(paths);
		return paths;
	}

	/** Path of the audio cached with the case of this row (the file may not exist). */
	public String getCacheAudio(String rowId) throws Exception {
		return new File(cacheFolder(rowId), "audio.amr").getPath();
	}

	/**
	 * Caches the images of a case as 0.jpg, 1.jpg... in the folder of its row; with null, deletes
	 * that folder with the images and audio in it.
	 */
	public void saveImageCache(List<String> imagePaths, String eventId, String rowId) throws Exception {
		File folder = cacheFolder(rowId);
		if (imagePaths == null) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
			folder.delete();
			return;
		}
		folder.mkdirs();
		byte[] buffer = new byte[8192];
		for (int i = 0; i < imagePaths.size(); i++) {
			InputStream in = new FileInputStream(imagePaths.get(i));
			OutputStream out = new FileOutputStream(new File(folder, i + ".jpg"));
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		}
	}

	/**
	 * Downloads the three config XML texts {type, status, module}, reporting progress under msgIds
	 * SYNC_CASETYPEXML, SYNC_CASESTATUSXML and SYNC_CASEMODULEXML; progress may be null.
	 */
	public ResponseResult<String[]> startDataSync(DownLoadingProgress progress) throws Exception {
		String[] files = { "case_type_config.xml", "case_status_config.xml", "case_module_config.xml" };
		int[] msgIds = { HandlerStatus.SYNC_CASETYPEXML, HandlerStatus.SYNC_CASESTATUSXML, HandlerStatus.SYNC_CASEMODULEXML };
		String[] texts = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			HttpRequestTools.get(ApplicationMain.getInstance().getCgtConfig().getRequestUrl()
					+ "admin/interData/mobileClient/" + files[i], text, progress, msgIds[i]);
			texts[i] = text.toString("UTF-8");
		}
		ResponseResult<String[]> result = new ResponseResult<String[]>();
		result.setSuccess(true);
		result.setResultObj(texts);
		return result;
	}

	/** The server's config with its version; the caller applies it when that version is newer than nowConfigVersion. */
	public ResponseResult<CgtConfig> checkAndGetNewConfig(int nowConfigVersion) throws Exception {
		JSONObject reply = ask("checkAndGetNewConfig", "nowConfigVersion", String.valueOf(nowConfigVersion));
		return result(reply, new Gson().fromJson(reply.getJSONObject("resultObj").toString(), CgtConfig.class));
	}

	public List<ContactModel> getContactList() throws Exception {
		return new Gson().fromJson(ask("getContactList").getJSONArray("resultObj").toString(),
				new TypeToken<List<ContactModel>>() { }.getType());
	}

	public boolean addContact(String name, String number) throws Exception {
		return ask("addContact", "name", name, "number", number).optBoolean("success");
	}

	public boolean deleteContact(String id) throws Exception {
		return ask("deleteContact", "id", id).optBoolean("success");
	}

	/** Posts the form (name, value, name, value...) and answers the server's reply. */
	private JSONObject ask(String path, String... form) throws Exception {
		CgtConfig config = ApplicationMain.getInstance().getCgtConfig();
		String encoding = config.getUploadEncoding();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(form[i], encoding)).append('=')
					.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], encoding));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(config.getRequestUrl()
				+ "admin/interData/mobileClient/" + path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + encoding);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(encoding));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			text.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		return new JSONObject(text.toString("UTF-8"));
	}

	/** Uploads one file as part "upload" with the form (name, value...); true when accepted. */
	private boolean upload(String path, String filePath, String... form) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < form.length; i += 2) {
			params.put(form[i], form[i + 1]);
		}
		File file = new File(filePath);
		return HttpRequestUtil.uploadFiles(ApplicationMain.getInstance().getCgtConfig().getPictureSubmitUrl() + path,
				params, new FormFile[] { new FormFile(file.getName(), file, "upload", "") });
	}

	/** The folder of getConfigPath that holds the cached pictures and audio of a casemodel row. */
	private static File cacheFolder(String rowId) {
		return new File(ApplicationMain.getInstance().getConfigPath(rowId));
	}

	/** The reply's resultObj array as models of the type. */
	private static <T> List<T> list(JSONObject reply, Class<T> type) throws JSONException {
		return new Gson().fromJson(reply.getJSONArray("resultObj").toString(),
				TypeToken.getParameterized(List.class, type).getType());
	}

	/** The frame of a reply, carrying the result read from it. */
	private static <T> ResponseResult<T> result(JSONObject reply, T resultObj) {
		ResponseResult<T> result = new ResponseResult<T>();
		result.setSuccess(reply.optBoolean("success"));
		result.setHadError(reply.optBoolean("hadError"));
		result.setAllCount(reply.optInt("allCount"));
		result.setResultObj(resultObj);
		return result;
	}
}
