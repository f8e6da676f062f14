package com.fenbenix.cgt.request;

import android.graphics.Bitmap;

import com.fenbenix.cgt.file.util.FormFile;
import com.fenbenix.cgt.file.util.HttpRequestUtil;
import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ContactModel;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.config.CgtConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

	public ResponseResult<List<MessageModel>> getMessageCountAndTop(String bgAdminId) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	public ResponseResult<List<CaseModel>> getTaskCountAndTop(String bgAdminId) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	/** Rows of one page (page counts from 1) of the cases to check. */
	public ResponseResult<List<CaseModel>> getProblemCheckList(String bgAdminId, int page, int pageSize) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	/** Rows of one page (page counts from 1) of the cases to re-check. */
	public ResponseResult<List<CaseModel>> getProblemReCheckList(String bgAdminId, int page, int pageSize) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	/** Submits a case; the result is {pictureId, eventId}. */
	public ResponseResult<String[]> inputNewCase(String bgAdminId, String typeId, String lClassId, String sClassId,
			String moduleId, String address, String situation, String longitude, String latitude, String partNum,
			String grid, String dept, String source) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	public boolean submitImage(Bitmap bitmap, String pictureId, int index, String eventId) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	public boolean submitImage(String imagePath, String pictureId, int index, String eventId) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	public boolean submitAudio(String audioPath, String pictureId, String eventId) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	/** Paths of the images cached with the case of this row. */
	public List<String> getCacheImage(String rowId) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	/** Path of the audio cached with the case of this row. */
	public String getCacheAudio(String rowId) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	/** Caches the images of a case; with null, clears the cache of the case of this row. */
	public void saveImageCache(List<String> imagePaths, String eventId, String rowId) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	/**
	 * Downloads the three config XML texts {type, status, module}, reporting progress under msgIds
	 * 20017, 20018 and 20020; progress may be null.
	 */
	public ResponseResult<String[]> startDataSync(DownLoadingProgress progress) throws Exception {
		String[] files = { "case_type_config.xml", "case_status_config.xml", "case_module_config.xml" };
		int[] msgIds = { 20017, 20018, 20020 };
		String[] texts = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			HttpURLConnection conn = (HttpURLConnection) new URL(ApplicationMain.getInstance().getCgtConfig()
					.getRequestUrl() + "admin/interData/mobileClient/" + files[i]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				text.write(buffer, 0, n);
				if (progress != null && length > 0) {
					progress.onProgressUpdate(text.size() * 100 / length, msgIds[i]);
				}
			}
			in.close();
			conn.disconnect();
			texts[i] = text.toString("UTF-8");
		}
		ResponseResult<String[]> result = new ResponseResult<String[]>();
		result.setSuccess(true);
		result.setResultObj(texts);
		return result;
	}

	/** The server's config when its version is newer than nowConfigVersion. */
	public ResponseResult<CgtConfig> checkAndGetNewConfig(int nowConfigVersion) throws Exception {
		throw new UnsupportedOperationException("Request");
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
