package com.fenbenix.cgt.request;

import android.graphics.Bitmap;

import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ContactModel;
import com.fenbenix.cgt.model.MessageModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.util.config.CgtConfig;

import java.util.List;

/**
 * The inspector part's server requests. They block, so they run on BaseThread workers (the
 * contact list changes excepted).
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
		throw new UnsupportedOperationException("Request");
	}

	/** The server's config when its version is newer than nowConfigVersion. */
	public ResponseResult<CgtConfig> checkAndGetNewConfig(int nowConfigVersion) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	public List<ContactModel> getContactList() throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	public boolean addContact(String name, String number) throws Exception {
		throw new UnsupportedOperationException("Request");
	}

	public boolean deleteContact(String id) throws Exception {
		throw new UnsupportedOperationException("Request");
	}
}
