/*
 * Collects an event report (title, address, description, up to two photos and a map coordinate)
 * and submits it to the server. setLayout reads a GPS fix into x and y and builds the form with an
 * add-photo tile. A tap on upload runs checkEvent, then the network and login checks, then
 * submitData, which calls doPostEvent. Photos from the gallery or camera arrive in
 * onActivityResult and are held in selectedImages and photo_liner in the same order.
 * getSelectedImagesPath writes them to JPEG files once per change, tracked by hadSaved. Uploads
 * that carry files report back through handleMessage on baseHandler, and resetAll clears the form
 * after success.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.fenbenix.cgt.file.util.FormFile;
import com.fenbenix.cgt.file.util.HttpRequestUtil;
import com.fenbenix.cgt.model.UserModel;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.BitmapConvert;
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.view.ImageRela;
import com.fenbenix.peoplecg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 事件上报Activity
 *
 */
public class EventUpActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btn_upload;

	/**
	 * Longitude and latitude. setLayout fills them from the GPS fix and the map picker result
	 * replaces them; they stay 0.0 if neither arrives, and submitData sends them as text such as
	 * "0.0".
	 */
	private double x = 0.0;
	private double y = 0.0;
	private String type;

	private ImageView iv_location = null; 
	/**
	 * Sent only by submitPicture as the event identifier for each image.
	 */
	private String eventId = "abcddeftest";
	/**
	 * Counts per-picture uploads still outstanding. submitPicture sets it from
	 * selectedImages.size(), and each SUBMIT_PICTURE message in handleMessage lowers it by one.
	 */
	private int pendingUploads = 2;
	private String title;
	private String address;
	private String content;
	
	private EditText eventTitle;
	private EditText eventAddress;
	private EditText eventcontent;
	
	/**
	 * Request codes passed to takePicture and matched in onActivityResult. Any other request code,
	 * such as the map's 1001, falls to the location branch.
	 */
	private static int SELECT_PICTURE = 0;//从图库选取
	private static int TAKE_PHOTO = 1; //拍照
	
	private LinearLayout photo_liner = null ;//用于装ImageView的容器
	/**
	 * Newest image first, because addView inserts at index 0. This matches the order of
	 * photo_liner, so one index addresses both the bitmap and its view.
	 */
	private ArrayList<Bitmap> selectedImages = new ArrayList<Bitmap>();//选择的图片列表
	/**
	 * Stays null until the first getSelectedImagesPath call. checkEvent makes that call before any
	 * upload, so resetAll finds a list to clear.
	 */
	private ArrayList<String> pathList;
	/**
	 * Increases on each addView to give every new tile its view id; resetAll sets it back to 0.
	 */
	private int imgIndex = 0;
	private static final String FILEDIRPATH = "tempimageview";
	/**
	 * False means selectedImages changed since the last write to files, so the next
	 * getSelectedImagesPath writes the files again.
	 */
	private boolean hadSaved;
	private ImageRela photo_add = null;//拍照按钮
	private BaseThread thread=null;
	private String urlUpload=null;
	/**
	 * params and files are kept as fields so the anonymous upload thread in doPostEvent can read
	 * them after the method returns.
	 */
	private HashMap<String, String> params=null;
	private FormFile[] files=null;

	/**
	 * Filled only by submitPicture, keyed "THREAD_SUBMIT_PICTURE" plus the image index;
	 * checkIsNeedCloseProgress scans its values.
	 */
	private  HashMap<String, BaseThread> threadMap = new HashMap<String, BaseThread>(6);
	
	private final String THREAD_SUBMIT_PICTURE0 = "THREAD_SUBMIT_PICTURE0";
	private final String THREAD_SUBMIT_PICTURE1 = "THREAD_SUBMIT_PICTURE1";
	
	@Override
	protected void handleMessage(Message msg) {
	    // REQ_COMMON is the multipart upload result; only HANDLE_OK clears the form.
	    if(msg.what==HandlerStatus.REQ_COMMON){
	    	closeProgress();
	    	if(msg.arg1==HandlerStatus.HANDLE_OK){
	    		Msg.showInfo(this,"问题上报成功,请到个人中心查看问题处理进度~");
	    		resetAll();
	    	}else {
	    		Msg.showInfo(this, "问题上报失败，请稍后重试");
	    	}
	    }else if(msg.what == HandlerStatus.SUBMIT_PICTURE0){
			threadMap.get(THREAD_SUBMIT_PICTURE0).interrupt();
			pendingUploads --;
			if(msg.arg1 == HandlerStatus.HANDLE_OK){
				Msg.showInfo(this, "图片1上传成功！");
			}else if(msg.arg1 == HandlerStatus.HANDLE_FAIL){
				Msg.showInfo(this, "上传图片1失败！");
			}else{
				Msg.showInfo(this, "上传图片1时出现错误！");
			}
			if(pendingUploads == 0){
				resetAll();
			}
			checkIsNeedCloseProgress();
		}else if(msg.what == HandlerStatus.SUBMIT_PICTURE1){
			threadMap.get(THREAD_SUBMIT_PICTURE1).interrupt();
			pendingUploads --;
			if(msg.arg1 == HandlerStatus.HANDLE_OK){
				Msg.showInfo(this, "图片2上传成功！");
			}else if(msg.arg1 == HandlerStatus.HANDLE_FAIL){
				Msg.showInfo(this, "上传图片2失败！");
			}else{
				Msg.showInfo(this, "上传图片2时出现错误！");
			}
			if(pendingUploads == 0){
				resetAll();
			}
			checkIsNeedCloseProgress();
		}
	}
	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		
	}

	@Override
	protected void setLayout() {

		// Launching login does not stop this method, so the form is still built for a user who is
		// not logged in.
		if (!ApplicationMain.getInstance().getCgtConfig().isLogin()) {
			Msg.showInfo(this, "请您先登录，再上报问题~");
			isLoginAndGo();
		}

		// With no fix, x and y keep 0.0 until the user picks a point on the map.
		Location location = GpsManager.getGpsSingerton().getLocation(this);
		if (location != null) {
			x = location.getLongitude();
			y = location.getLatitude();
		}
		initActivity();
		type = getIntent().getStringExtra("type");

		setContentView(R.layout.activity_eventup_new);

		btn_upload = (Button) findViewById(R.id.btn_upload);

		iv_location = (ImageView) findViewById(R.id.iv_location);

		eventTitle = (EditText) findViewById(R.id.eventTitle);
		eventAddress = (EditText) findViewById(R.id.eventAddress);
		eventcontent = (EditText) findViewById(R.id.eventcontent);
		
		photo_liner = (LinearLayout) findViewById(R.id.photo_liner);

		// The add tile is inserted first, so addView's later inserts at index 0 keep it as the
		// last child. removeAllViews depends on that.
		photo_add = new ImageRela(this);
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.photo_add);
		photo_add.setImageBitmap(bmp);
		photo_add.setBtnShow(false);
		photo_add.setOnViewListener(this);
		photo_liner.addView(photo_add, 0);
	}

	@Override
	protected void addEventListener() {

		btn_upload.setOnClickListener(this);
		iv_location.setOnClickListener(this);
		
	}

	public static void launch(Activity activity,String eventType,String type) {
		Intent intent = new Intent(activity, EventUpActivity.class);
		intent.putExtra("eventType", eventType);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_location:
			locateAndGetXy();
			break;
		case R.id.btn_upload:
			if(checkEvent()){
				if(StringUtils.detectAvailable(EventUpActivity.this)){
					// Login is checked again because isLoginAndGo only opens LoginActivity, and
					// the user can come back without logging in.
					if (!ApplicationMain.getInstance().getCgtConfig().isLogin()) {
						Msg.showInfo(this, "请您先登录，再上报问题~");
						isLoginAndGo();
					}
					else{
						submitData();
					}
				}else{
					Msg.showInfo(this, "网络异常，请检测网络");
				}
			}
			break;
		case R.id.image1:
			ActivityTools.getInstance().takePicture(SELECT_PICTURE, TAKE_PHOTO, this);
			break;
		default:
			break;
		}
	}
	
	private void locateAndGetXy(){
		Intent frmMap = new Intent(this, FrmMapSupMap.class);
		frmMap.putExtra("X",x);
		frmMap.putExtra("Y",y);
		frmMap.putExtra("needGetLocation", 11000);
		// 1001 matches neither photo request code, so onActivityResult reads the X, Y and ADDR
		// extras of this result.
		startActivityForResult(frmMap, 1001);
	}
	
	private void doPostEvent(final String uploadUrl, String tips, final String userId,
								final String eventTitle, final String address, final String content, final String phone, final String type,final String xValue,final String yValue) 
	{
		// Writes any changed images to files and refills pathList, so the branch below sees the
		// current photos.
		getSelectedImagesPath();
		// With images, a multipart upload is sent to urlUpload on a BaseThread and reported back
		// as message REQ_COMMON. Without images, the fields are posted to caseSubmits instead.
		if(pathList.size()>0){
			files=new FormFile[pathList.size()];
			for(int k=0;k<pathList.size();k++){
				File file=new File(pathList.get(k));
				// Every photo is sent under the form field "upload".
				files[k] = new FormFile(file.getName(), file, "upload", "");
			}
			@SuppressWarnings("unused")
			Message message = baseHandler.obtainMessage();
			showProgress("问题正在上报，请稍等...",tips);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(500000);
			params=new HashMap<String, String>();
			params.put("userId", userId);
			params.put("title", eventTitle);
			params.put("address", address);
			params.put("content", content);
			params.put("phone", phone);
			params.put("type", type);
			params.put("xValue", xValue);
			params.put("yValue", yValue);
			try{
				// The multipart upload runs off the UI thread. Its result message is sent back to
				// baseHandler and handled in handleMessage.
				thread=new BaseThread(baseHandler){
					@Override
					public void runThread() {
						Message msg=thread.obtainMessage();
						if(msg!=null){
							msg.what=HandlerStatus.REQ_COMMON;
							try{
								boolean result=HttpRequestUtil.uploadFiles(urlUpload,params,files);
								if(result){
									// Result codes shared with handleMessage: HANDLE_OK success, HANDLE_FAIL
									// server refused, HANDLE_ERROR exception.
									msg.arg1=HandlerStatus.HANDLE_OK;
								}else{
									msg.arg1=HandlerStatus.HANDLE_FAIL;
								}
							}catch (Exception e) {
								msg.arg1=HandlerStatus.HANDLE_ERROR;
							}
							thread.sendMessage(msg);
						}
					}
				};
				showProgress("信息提交中...", "问题上报");
				thread.start();

			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if(pathList.size() == 0){
			// No photos: the fields are posted through FinalHttp to caseSubmits. The callbacks
			// only close the progress dialog and toast; the form is not reset here.
			AjaxParams params = new AjaxParams();
			params.put("userId", userId);
			params.put("title", eventTitle);
			params.put("address", address);
			params.put("content", content);
			params.put("phone", phone);
			params.put("type", type);
			params.put("xValue", xValue);
			params.put("yValue", yValue);

			FinalHttp fh = new FinalHttp();
			fh.configTimeout(6000);
			String url = ApplicationMain.getInstance().getCgtConfig().getRequestUrl() + "admin/interData/mobileClient/caseSubmits";
			fh.post(url,params,new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					closeProgress();
					Toast.makeText(EventUpActivity.this,"事件上报成功",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					closeProgress();
					Toast.makeText(EventUpActivity.this,"事件上报失败",Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Trims the three fields into title, address and content, which submitData then sends. Only
	 * the first empty field is reported: a title of "  " trims to "" and gives the title toast
	 * even if the others are empty.
	 */
	private boolean checkEvent(){
		boolean checkResult = false;

		title = eventTitle.getText().toString().trim();
		address = eventAddress.getText().toString().trim();
		content = eventcontent.getText().toString().trim();
		// Saves the selected images to files before submission, so pathList is not null when the
		// form is reset.
		getSelectedImagesPath();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(getApplicationContext(), "问题标题不能为空", Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(address)){
			Toast.makeText(getApplicationContext(), "问题地点不能为空", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), "问题描述不能为空", Toast.LENGTH_SHORT).show();
		}
		else{
			checkResult = true;
		}


		return checkResult;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Bitmap yourSelectedImage = getImageFromReturnIntent(data);
				if(yourSelectedImage!=null){
					addView(yourSelectedImage);
				}
			} else if (requestCode == TAKE_PHOTO) {
				Bitmap bitmap = getImageFromCameraIntent(data);
				if(bitmap!=null){
					addView(bitmap);
				}
			}else{
				if(data!=null){
					Bundle bd=data.getExtras();
					x=bd.getDouble("X",0.0);
					y=bd.getDouble("Y",0.0);
					String addr = bd.getString("ADDR");
					eventAddress.setText(addr);
	            }
		    }
		}
	}
	
	/**
	 * Resolves the gallery URI to a file path through the MediaStore DATA column, or falls back to
	 * the URI path when the query gives no cursor. Any exception along the way shows a toast and
	 * returns null, so onActivityResult adds no tile.
	 */
	private Bitmap getImageFromReturnIntent(Intent imageReturnedIntent){
		Bitmap yourSelectedImage = null;
		try {
			Uri selectedImage = imageReturnedIntent.getData(); 
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String filePath;
			if(cursor!=null){
				cursor.moveToFirst(); 
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]); 
				try {
					filePath = cursor.getString(columnIndex);
				} finally {
					cursor.close(); 
				}
			}else{
				filePath = selectedImage.getPath();
			}
			
			yourSelectedImage = BitmapConvert.resizeBitmapNoWM(filePath);
				
		} catch (Exception e) {
			Msg.showInfo(this, "未找到图片!");
		}
		
		return yourSelectedImage;
	}

	private Bitmap getImageFromCameraIntent(Intent imageReturnedIntent){
		// Ignores the intent and reads the file at ApplicationMain's image temp path.
		Bitmap bitmap = BitmapConvert.resizeBitmap(ApplicationMain.getInstance().getImageTempPath());
		if(bitmap == null)
			Msg.showInfo(this, "未能获取所拍摄的图片!");
		return bitmap;
	}
	
	@SuppressWarnings("unused")
	private void submitPicture(String pictureId){
		// Each image gets its own thread. Message codes are SUBMIT_PICTURE0 plus the index, so
		// image 1 reports as SUBMIT_PICTURE0+1; handleMessage has branches for indexes 0 and 1
		// only.
		pendingUploads=selectedImages.size();
		int count=selectedImages.size();
		for (int i=0;i<count;i++){
			final String key="THREAD_SUBMIT_PICTURE"+i;
			final int handlerStatusId=HandlerStatus.SUBMIT_PICTURE0+i;
			final int nowIndex=i;
			BaseThread tempThread=new BaseThread(baseHandler){
				@Override
				public void runThread() {
					Message msg=threadMap.get(key).obtainMessage();
					if(msg!=null){
						msg.what=handlerStatusId;
						try{
							boolean result=Request.getRequest().submitImage(selectedImages.get(nowIndex), pictureId, nowIndex, eventId);
							if(result){
								msg.arg1=HandlerStatus.HANDLE_OK;
							}else{
								msg.arg1=HandlerStatus.HANDLE_FAIL;
							}
						}catch (Exception e) {
							msg.arg1=HandlerStatus.HANDLE_ERROR;
						}
						threadMap.get(key).sendMessage(msg);
					}
				}
			};
			// The thread is stored before it starts because runThread fetches itself from
			// threadMap by key.
			threadMap.put(key, tempThread);
			threadMap.get(key).start();
		}
	}

	@SuppressWarnings("unused")
	private String generatePicName(){
		String fileName = new SimpleDateFormat("yyyyMMddHHmmssms", Locale.CHINA).format(new Date());
		UserModel userModel=ApplicationMain.getInstance().getUserModel();
		return fileName+userModel.getUserId();
	}
	
	/**
	 * Closes the progress dialog only when no thread in threadMap still reports running.
	 */
	private boolean checkIsNeedCloseProgress(){
		// Null entries are skipped. An empty map leaves the flag true, so the dialog is closed at
		// once.
		boolean canCloseProgress=true;
		for (BaseThread thread : threadMap.values()) {
			if(thread!=null && thread.getIsThreadGoing()){
				canCloseProgress=false;
			}
		}
		if(canCloseProgress){
			closeProgress();
		}
		return canCloseProgress;
	}
	
	private void submitData(){
		urlUpload= ApplicationMain.getInstance().getCgtConfig().getRequestUrl()+"admin/interData/mobileClient/caseSubmit";
		UserModel userModel=ApplicationMain.getInstance().getUserModel();
		// Coordinates become strings by concatenation, for example 116.4 becomes "116.4".
		doPostEvent(urlUpload, "问题上报", userModel.getUserId(), title, address, content, userModel.getPhone(), type,x+"",y+"");
	}

	private void isLoginAndGo() {
		if (!ApplicationMain.getInstance().getCgtConfig().isLogin()) {
    		LoginActivity.launch(this);
    	}
	}
	private void resetAll() {
		eventTitle.setText("");
		eventAddress.setText("");
		eventcontent.setText("");
		imgIndex = 0;
		selectedImages.clear();
		// Runs before the add tile is shown again and removes every child except that last tile.
		removeAllViews();
		photo_add.setVisibility(View.VISIBLE);
		// Focus moves to the title bar so that none of the cleared edit fields keeps it.
		findViewById(R.id.top_center).setFocusable(true);
		findViewById(R.id.top_center).requestFocus();
		pathList.clear();
	}
	
	/**
	 * 增加View
	 * @param bm
	 */
	private void addView(Bitmap bm) {
		// Clearing the flag makes the next path request write the files again. After adding A and
		// then B, the list is [B, A] and the views are [B, A, add]. At two images the add tile is
		// hidden.
		hadSaved = false;
		selectedImages.add(0, bm);
		imgIndex++;
		ImageRela imgRela = new ImageRela(this);
		imgRela.setViewId(imgIndex);
		imgRela.setImageBitmap(bm);
		imgRela.setOnClickListener(oclDel);
		imgRela.setOnViewListener(oclDetail);
		photo_liner.addView(imgRela,0);
		
		if(selectedImages.size()>= 2)
			photo_add.setVisibility(View.GONE);
	}
	
	/**
	 * 删除View
	 */
	private View.OnClickListener oclDel = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v!=null){
				// Deletes the same index from the list and the layout, because addView keeps both
				// in the same order.
				int index = getViewIndexInViewGroup(v,photo_liner);
				selectedImages.remove(index);
				photo_liner.removeViewAt(index);
				hadSaved = false;
			}
			// Below two images the add tile is shown again.
			if(selectedImages.size() < 2)
				photo_add.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 查看大图
	 */
	private View.OnClickListener oclDetail = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v!=null){
				// Passes every saved path plus the tapped position, so the viewer opens on the
				// tapped image. The path call rewrites the files first if they changed.
				int index = getViewIndexInViewGroup(v,photo_liner);
				Intent intent = new Intent(EventUpActivity.this, FrmViewImage.class);
				intent.putExtra("BITMAPKEY",getSelectedImagesPath());
				intent.putExtra("FIRSTSHOWINDEX",index);
				startActivity(intent);
			}
		}

	};
	
	/**
	 * 得到view在当前VIewGroup中的位置
	 * @param v
	 * @param parent
	 * @return
	 */
	private int getViewIndexInViewGroup(View v,ViewGroup parent){
		// Compares v's content description text with each child's id as a string, such as "3"
		// against id 3. Returns the first matching position, or -1 when nothing matches.
		int index = -1;
		for(int i = 0;i<parent.getChildCount();i++){
			if(v.getContentDescription().toString().equals(parent.getChildAt(i).getId()+"")){
				index = i ;
				break;
			}
		}
		return index;
	}

	/**
	 * 保存图片文件至临时目录
	 * @param hadSaved
	 */
	public void setHadSaved(boolean hadSaved) {
		// Runs only on the false-to-true change, so images are written once until addView or a
		// delete clears the flag. Files are named by list position (0.jpg, 1.jpg), so each save overwrites the
		// last save's files.
		if(hadSaved && !this.hadSaved){
			this.hadSaved = hadSaved;
			pathList = new ArrayList<String>();
			int i = 0;
			// The temporary directory comes from getConfigPath and is created if it is missing.
			String filePath = ApplicationMain.getInstance().getConfigPath(FILEDIRPATH);
			File tmpDir = new File(filePath);
			if (!tmpDir.exists())
				tmpDir.mkdirs();

			for (Bitmap bitmap : selectedImages) {
				File img = new File(filePath, Integer.toString(i) + ".jpg");
				try {
					img.createNewFile();
					FileOutputStream fos = new FileOutputStream(img);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						fos.flush();
					} finally {
						fos.close();
					}
					// A path is added only after a successful write. If one image fails, pathList
					// is shorter than selectedImages and later paths shift down by one position.
					pathList.add(img.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				i++;
			}
		}

	}

	/**
	 * 得到被选择的图片
	 * @return
	 */
	public ArrayList<String> getSelectedImagesPath() {
		// Always returns a list: empty with no images, otherwise one path per image that was
		// written.
		if(!hadSaved)
			setHadSaved(true);
		return this.pathList;
	}
	
	/**
	 * 删除所有View(除了添加按钮)
	 */
	private void removeAllViews(){
		// Removes len-1 children from the front and keeps the last child, the add tile. With three
		// children, two are removed.
		int len = photo_liner.getChildCount();
		for(int k = 0; k < len-1; k ++){
			photo_liner.removeViewAt(0);
		}
	}
}
