/*
 * Shows a map page from a bundled HTML asset in a WebView, next to a street-view panel, and drives
 * both from native buttons. Native code sends commands as posted javascript: URLs through
 * loadUrlNew, and the page calls back through the NativeCallBack bridge to report clicks, search
 * results, page loads and its current scale and centre. When the launching Intent carries
 * needGetLocation, a map click returns the point to the caller. Otherwise a click stores X and Y,
 * which unlock the street view and are restored with the saved scale and centre after every page
 * reload. A LocationThread can poll the device position and push it to the map and the street view
 * until onDestroy stops it.
 */
package com.fenbenix.cgt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.leador.truevision.StreetView;
import com.leador.truevision.StreetViewFirstLoadListener;
import com.fenbenix.cgt.model.DataSelectItemModel;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.GpsManager;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.Map;

public class FrmMapSupMap extends BaseActivity{
	private NativeCallBack nativeCallBack = new NativeCallBack();
	private int MAP_MODE = 0;// 地图打开的模式(0:坐标选取模式,1:纯地图模式)
	/**
	 * Read from the needGetLocation extra in doInit; any value other than -1 turns on picking
	 * mode.
	 */
	private int getLocationId=-1;
	private WebView mapView=null;
	private FrameLayout map_top_fram=null; //地图上-实景-地图 布局容器FrameLayout 
	private FrameLayout sj_top_fram=null; //地图上-实景-地图 布局容器FrameLayout 
	private ImageButton top_bottom=null; //地图上-实景-地图 按钮 		
	private ImageButton btnViewFullShiJing=null;	
	private int windowWidth=0;//显示实景窗口,宽度默认为屏幕宽度
	/**
	 * Both come from the full display metrics, so the splits are of screen height: 1920 px gives a
	 * 640 px street view and a 1280 px map.
	 */
	private int windowHeight=0; //显示实景窗口,初始高为屏幕1/3,地图窗口为2/3
	
	private boolean isGettingPointEnable=false;//地图是否支持获取定位点

	private EditText search_view=null; 
	private Button btn_select=null; 
	/**
	 * Replaced whole by each sendListToBack call; while empty, the list button only shows a
	 * notice.
	 */
	private String listJsonStr="";//地图查询结果--存储集合
	
	private String addressSelect=""; //坐标选取后的地址信息

	private TitleBar titlebar;
	/**
	 * Taken from the X and Y extras; changeMapCenter pans to them only when both are positive.
	 */
	private double x,y;
	private BaseThread thread;
	private Spinner spinPartSelect;
	private Map<String, String> cachedPartData;
    
	/**
	 * Centre used for searches: the location fix from doInit, replaced by the clicked point in
	 * plain map mode.
	 */
	private double searchX=0;
	private double searchY=0;
	
	/**
	 * X and Y are set only by clickPointOnMap in plain map mode; both must be positive before the
	 * street view can open.
	 */
	private double X=0;//选中点x坐标
	private double Y=0;//选中点y坐标
	
	/**
	 * Stays 0 until the page first reports through setMapState, and while it is 0 mapLoadComplete
	 * restores nothing.
	 */
	private int scale=0;//地图比例尺
	private double centerX=0;//地图显示中心点X坐标
	private double centerY=0;//地图显示中心点Y坐标

	/**
	 * Posting lets bridge methods and LocationThread call this from their own threads. Posted
	 * calls run in order, which the query-then-reload sequence in onClickListener depends on.
	 */
	public void loadUrlNew(final String str) {
		mapView.post(
				new Runnable() {
					public void run() {				
				      mapView.loadUrl(str);
				}
		});
	}

	private StreetView mStreetView;
	public static final String strKey = "YOUR_STREETVIEW_KEY";
 	private ImageButton btnZoomIn, btnZoomOut, btnMyLocation, btnViewFull;
	private Button btnEventConfirm;
	private LinearLayout viewMapPanel;
    private static boolean isOpenMap = true;
	private ArrayAdapter<DataSelectItemModel> adapter;

 	//监听器之创建View.OnClickListener 
    private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if(view == top_bottom){//地图窗口和视景窗口缩放
				// "down" means the street view is hidden; opening it needs a picked point and
				// splits the screen into one third street view over two thirds map.
				if(top_bottom.getContentDescription().toString().equals("down")){
					if(X>0&&Y>0){
						top_bottom.setContentDescription("up");
						top_bottom.setImageResource(R.drawable.top);
						FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) sj_top_fram.getLayoutParams();
						linearParams.height = windowHeight/3;
						sj_top_fram.setLayoutParams(linearParams);

						sj_top_fram.setVisibility(View.VISIBLE);
						loadShiJing();
						
						RelativeLayout.LayoutParams viewMapPanelLinearParams =(RelativeLayout.LayoutParams) viewMapPanel.getLayoutParams();
						viewMapPanelLinearParams.height= windowHeight*2/3;
						viewMapPanel.setLayoutParams(viewMapPanelLinearParams);
						// After the reload, mapLoadComplete reapplies the stored scale, centre and
						// point, so the resized map keeps its view. The reload is posted behind the
						// state query, so the state is stored before the page goes.
						loadUrlNew("javascript:getMapState();");
						mapView.post(new Runnable() {
							public void run() {
								mapView.reload();
							}
						});
					}else{
						Msg.showInfo(FrmMapSupMap.this, "请在地图点击选择位置后，查看实景~");
					}
				}else{
					// Collapsing hides the street view, gives the map the full height and uses the
					// same state query and reload, so the map redraws at the new size.
					top_bottom.setContentDescription("down");
					top_bottom.setImageResource(R.drawable.bottom);
					sj_top_fram.setVisibility(View.GONE);
					RelativeLayout.LayoutParams viewMapPanelLinearParams =(RelativeLayout.LayoutParams) viewMapPanel.getLayoutParams();
					viewMapPanelLinearParams.height= windowHeight;
					viewMapPanel.setLayoutParams(viewMapPanelLinearParams);
					mapView.requestLayout();					
					loadUrlNew("javascript:getMapState();");
					mapView.post(new Runnable() {
						public void run() {
							mapView.reload();
						}
					});
				}		
			}else if(view == btnViewFullShiJing){//实景全屏
				// Toggles only the street-view height between one third and the full screen; the
				// map panel keeps its height and sits under the street view.
				String descr=btnViewFullShiJing.getContentDescription().toString();
				FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) sj_top_fram.getLayoutParams();
				if(descr.equals("mid")){
					btnViewFullShiJing.setContentDescription("full");
					linearParams.height = windowHeight;
					sj_top_fram.setLayoutParams(linearParams);
				}
				else{
					btnViewFullShiJing.setContentDescription("mid");
					linearParams.height = windowHeight/3;
					sj_top_fram.setLayoutParams(linearParams);
				}
				
			}else if(view == btnZoomIn){//地图放大一级
				loadUrlNew("javascript:mapNavigation.zoomIn();");
			}else if(view == btnZoomOut){//地图缩小一级
				loadUrlNew("javascript:mapNavigation.zoomOut();");
			}else if(view == btnMyLocation){//回到定位
				setMyLocation();
			}else if(view == btnEventConfirm){//事件确定
			}else if(view == btnViewFull){//全图显示
				viewInitExtent();
			}else if(view == btn_select) {//搜索
				// Tag "0" means the next press runs a search and "1" means it opens the result
				// list. The TextWatcher and mHandler message 1 set it back to "0".
				String tagTxt=btn_select.getTag().toString();
				if("0".equals(tagTxt)) { //搜索开始
			    	String search_msg = search_view.getText().toString().trim();
			    	if(search_msg.length()<=0) {
			    		Msg.showInfo(FrmMapSupMap.this, "请输入搜索内容...");
			    	}
			    	else {
			    		// Only searchX is tested, but both coordinates are replaced. The search then
			    		// centres on these fixed values whenever no location fix was stored.
			    		if(searchX == 0) {//从无法获取到您位置
							searchX=121.6129;
							searchY=38.906;
			    		}
			    		
			    		btn_select.setTag("1");
			    		btn_select.setBackgroundResource(R.drawable.list_btn);
			    		// 转义后放入JS字符串字面量
			    		String escaped = search_msg.replace("\\", "\\\\").replace("'", "\\'");
						loadUrlNew("javascript:mapNavigation.searchCurPoi(" + searchX + "," + searchY + ",'" + escaped + "');");
			    	}
				}
				else if("1".equals(tagTxt)) {//显示搜索结果列表
			    	if(listJsonStr.length()<=0) {
			    		Msg.showInfo(FrmMapSupMap.this, "没有相关搜索结果...");
			    	}
			    	else {
						// The JSON text from the page is passed on unchanged as the "data" extra.
						Intent intent = new Intent(FrmMapSupMap.this,FrmMapSearchList.class);
						intent.putExtra("data", listJsonStr);
						startActivity(intent);
			    	}
				}
			} 
		}
	};
	
	private TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only an empty box resets the button; editing non-empty text keeps tag "1", so the
			// list still shows the last results.
			if(search_view.getText().toString().trim().length()<=0){
				btn_select.setBackgroundResource(R.drawable.search_btn);
				btn_select.setTag("0");
			}
		}
	};

	@Override
	protected void addEventListener() {
		btnZoomIn.setOnClickListener(onClickListener);
		btnZoomOut.setOnClickListener(onClickListener);
		btnMyLocation.setOnClickListener(onClickListener);
		btnViewFull.setOnClickListener(onClickListener);
		btn_select.setOnClickListener(onClickListener);
		search_view.addTextChangedListener(watcher);
	}
	
	@Override
	protected void handleMessage(Message msg) {
		
	}
	
	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		if (thread != null) {
			thread.interrupt();
		}
	}
	
	@Override
	protected void setLayout() {
		initActivity();

		setContentView(R.layout.mapsupermap);

		btnZoomIn = (ImageButton) findViewById(R.id.btnZoomIn);
		btnZoomOut = (ImageButton) findViewById(R.id.btnZoomOut);
		btnMyLocation = (ImageButton) findViewById(R.id.btnMyLocation);
		btnViewFull = (ImageButton) findViewById(R.id.btnViewFull);
		viewMapPanel = (LinearLayout) findViewById(R.id.viewMapPanel);
		
		map_top_fram=(FrameLayout)findViewById(R.id.map_top_fram); //地图上的FrameLayout布局容器
		sj_top_fram=(FrameLayout)findViewById(R.id.sj_top_fram); //地图上的FrameLayout布局容器
		top_bottom=(ImageButton)findViewById(R.id.top_bottom);
		top_bottom.setOnClickListener(onClickListener);

		btnViewFullShiJing=(ImageButton)findViewById(R.id.btnViewFullShiJing); //实景窗口全屏切换
		btnViewFullShiJing.setOnClickListener(onClickListener);
		
		// These two values are the base for every panel height change in onClickListener.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth=dm.widthPixels;
		windowHeight=dm.heightPixels;

		
		// 初始化实景控件
		mStreetView = (StreetView) findViewById(R.id.truevision);
		mStreetView.init(strKey);
		// Until a point is picked, the street view opens at this fixed position.
		mStreetView.setStreetViewFirstLoadListener(new StreetViewFirstLoadListener() {
				@Override
				public void firstLoad() {
					mStreetView.loadStreetViewByPosition(103.930748, 33.048525);
				}
			});
		
		// The WebView and its settings are made only once, but addView below runs on every call.
		if (mapView == null) {
			mapView = new WebViewCustom(FrmMapSupMap.this);
	        WebSettings webSetting=mapView.getSettings();
	        // Cached page resources are used when present, even if stale; the network is used only
	        // on a cache miss.
	        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK ); 
	        webSetting.setJavaScriptCanOpenWindowsAutomatically(false);   
	        webSetting.setJavaScriptEnabled(true);
	        webSetting.setSupportZoom(true);//启动缩放功能
	        webSetting.setBuiltInZoomControls(false);//关闭内置缩放控制按钮
	        mapView.setWebChromeClient(new WebChromeClientCustom());     
	        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));    
	        mapView.setInitialScale(100);  
	        mapView.setVerticalScrollBarEnabled(false);
	        mapView.setHorizontalScrollBarEnabled(false);
	        mapView.requestFocusFromTouch();   
	        
	        String urlStr="file:///android_asset/wmts.html";
	        // The load is only posted, and setLayout runs on the UI thread, so the bridge below is
	        // registered before the page starts loading.
	        loadUrlNew(urlStr);
	        mapView.addJavascriptInterface(nativeCallBack, "NativeCallBack");//addJavascriptInterface
		}
	        
	        viewMapPanel.addView(mapView);
	        

			search_view=(EditText)findViewById(R.id.search_view); //地图搜索输入文本框
			btn_select=(Button)findViewById(R.id.btn_select); //地图搜索-按钮			
	}


	@Override
	protected void doInit() {
		// A missing extra gives -1, which selects plain map mode (1).
		getLocationId = getIntent().getIntExtra("needGetLocation", -1);
		isGettingPointEnable=getLocationId!=-1;
		if(isGettingPointEnable){
			MAP_MODE = 0;
		}
		else 
			MAP_MODE = 1;
		
		// A missing extra gives 0, which changeMapCenter treats as no centre.
		x = getIntent().getDoubleExtra("X", 0);
		y = getIntent().getDoubleExtra("Y", 0);
		
		//此处获取手机GPS和网络位置信息
		Location location = GpsManager.getGpsSingerton().getLocation(this);
		// With no fix, searchX stays 0 and the search click handler falls back to its fixed
		// centre.
		if(location != null){
			searchX=location.getLongitude();
			searchY=location.getLatitude();
		}
	}
	//将地图中心移到传入的坐标
	private void changeMapCenter() {
		if(x>0&&y>0)				
			loadUrlNew("javascript:mapNavigation.panTo(new SuperMap.LonLat("+x+","+y+"));");
	}
	
	
	//设置地图定位
	private void setMyLocation() {
		// The first press starts the thread. Each later press flips isPolling: while it is true the
		// thread polls the position every 2 s, and while it is false polling pauses.
		if (isOpenMap) {
			if (locationThread == null) {
				locationThread = new LocationThread();
				locationThread.start();
			}

			if (!locationThread.isPolling) {
				btnMyLocation.setImageDrawable(getResources().getDrawable(
						R.drawable.btnmylocation));
				locationThread.isPolling = true;
			} else {
				btnMyLocation.setImageDrawable(getResources().getDrawable(
						R.drawable.btnmylocation_seach));
				locationThread.isPolling = false;
			}
		}
	}
	
	//全图查看
	private void viewInitExtent() {
		loadUrlNew("javascript:mapNavigation.viewEntire();");
	}
	
	//移除地图标记
	private void removeMarker() {
		loadUrlNew("javascript:mapNavigation.removeMarker();");
	}
	
	/**
	 * "0" hides the search bar and "1" shows it; any other value leaves it as it is.
	 */
	private void setMode(String mode) {
		LinearLayout search_line=(LinearLayout)findViewById(R.id.search_line);
		if("0".equals(mode)) {
			search_line.setVisibility(View.GONE);
		}
		else if("1".equals(mode)) {
			search_line.setVisibility(View.VISIBLE);
		}
	}
    
    //-------------------加载视景相关方法-----------------------
	
	public void loadShiJing(){
		// The load goes through mHandler, so it runs on the UI thread even when this is called
		// from elsewhere.
		if(X>0&&Y>0){
			mHandler.sendEmptyMessage(0);
		}else{
			Msg.showInfo(FrmMapSupMap.this, "请在地图点击选择位置后，查看实景~");
		}
	}

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity.
     * Message 0 loads the street view at X, Y; message 1 resets the search button for
     * clickPointOnMap, which runs off the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 0:
    			mStreetView.loadStreetViewByPosition(X,Y);
            	
            	break;
            case 1:
            	setSearchBtn();
            default:
            		break;
            }
        };
    };
    
    //重置搜索按钮
  	private void setSearchBtn() {
   		btn_select.setTag("0");
   		btn_select.setBackgroundResource(R.drawable.search_btn);
      }
    //定时操作，用于地图上定位刷新
	private LocationThread locationThread = null;
	/**
	 * The outer loop lasts until destroy; the inner loop polls every 2 s while isPolling holds.
	 * Both flags are volatile, so the changes made by setMyLocation and destroy are seen by this
	 * thread.
	 */
	class LocationThread extends Thread {
		public volatile boolean isPolling = false;
		public volatile boolean isStart = true;

		@Override
		public void run() {
			while (isStart) {
				while (isPolling) {
					Location location;
					try {
						if (isOpenMap) {
							//当前位置
							location = GpsManager.getGpsSingerton().getLocation(FrmMapSupMap.this);
							if (location != null) {
								//获取实景经纬度
								double gpsx=location.getLongitude();
								double gpsy=location.getLatitude();
								// The same fix goes both to the map marker and, below, to the
								// street view.
								String cmd = "javascript:mapNavigation.setMyLocation("+ location.getLongitude() + "," + location.getLatitude() + ");";
								loadUrlNew(cmd);
								try {
									// The street-view call has its own catch, so a failure there
									// still lets the map update stand and the 2 s sleep run.
									mStreetView.loadStreetViewByPosition(gpsx, gpsy);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// Msg.showInfo touches the UI, so it is sent to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Msg.showInfo(FrmMapSupMap.this, "暂时无法获取到您的位置！");
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// An interrupt from destroy cuts this sleep short; both flags are already
						// false by then, so both loops end.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}

		/**
		 * The flags are cleared before the interrupt, so the woken thread finds both loops closed
		 * and returns.
		 */
		public void destroy() {
			isStart = false;
			isPolling = false;
			interrupt();
		}
	}
	
	/**
	 * Bound under the name "NativeCallBack" in setLayout. The page calls these methods off the UI
	 * thread, so they act through loadUrlNew and mHandler, not on views directly.
	 */
	class NativeCallBack {
		 
		@JavascriptInterface
        public void pageReady() {
		     // The page's second init step gets the map service URL from the app config.
		     loadUrlNew("javascript:OnInit2('"+ getCgtConfig().getMapServiceUrl() +"');");	
        }
		
		@JavascriptInterface
		public void clickPointOnMap(double x, double y,String addr) {// 地图点击选点时调用

			// In picking mode the click ends the activity. The coordinates and address are added
			// to the launching Intent, and that Intent is returned with result code RESULT_OK.
			if (MAP_MODE == 0) {
				//跳过点信息显示,直接返回选点结果
                getIntent().putExtra("X", x);//传经度
                getIntent().putExtra("Y", y);//传纬度	
                getIntent().putExtra("ADDR", addr);//传地址
    	         
				// The caller gets the point as the "X", "Y" and "ADDR" extras of its own Intent.
				setResult(RESULT_OK, getIntent());//返回选点结果
				finish();
				  	         
			}
			else {
				searchX = x;//经
				searchY = y;//纬
				X = x;	
				Y = y;
				// A point is only panned to when both values are positive. searchX and searchY are also
				// updated so the next search centres on the clicked point.
				if(searchX>0&&searchY>0)				
					loadUrlNew("javascript:mapNavigation.panTo(new SuperMap.LonLat("+searchX+","+searchY+"));");
				// A click on the map also resets the search button to a fresh search.
				mHandler.sendEmptyMessage(1);
			}

		}
		
		@JavascriptInterface
		public void sendListToBack(String data) {
			listJsonStr = data;
		}		
		
		@JavascriptInterface
        public void mapLoadComplete() {
			// This runs on every page load, including after reload(). It sets the mode first, then
			// in picking mode turns on click-to-add, then pans to the X and Y extras.
			loadUrlNew("javascript:mapNavigation.setState("+MAP_MODE+");");		
			
			if(MAP_MODE == 0){
				// Only picking mode lets a map click add a point.
				loadUrlNew("javascript:mapNavigation.setMapClickAdd();");
			}
			
			changeMapCenter();
			
			if(scale!=0){
				// Restores the zoom, centre and clicked point saved before a reload, so toggling
				// the street view keeps the view.
				loadUrlNew("javascript:mapNavigation.setMapState("+scale+","+centerX+","+centerY+","+X+","+Y+");");
			}
        }
		
		@JavascriptInterface
        public void setMapState(int curScale,double x,double y) {
        	scale=curScale;
        	centerX=x;
        	centerY=y;
        	
        }


	}
	
	/**
	 * Handles two-finger pinches itself and sends the page a zoom ratio instead of zooming the
	 * WebView; other touches go to WebView as usual.
	 */
	class WebViewCustom extends WebView{
		private float oldDis=-1;
		private boolean isInMultiMode = false;
		public WebViewCustom(Context context) {
			super(context);
		}
		/**
		 * Distance between the first two pointers; a dx of 3 and a dy of 4 gives 5.
		 */
		private float spacing(MotionEvent event) {
	    	  float x = event.getX(0) - event.getX(1);
	  	      float y = event.getY(0) - event.getY(1);
	  	      return FloatMath.sqrt(x * x + y * y);
	      }
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event){
	    	  boolean res=true;
	    	  switch (event.getAction()) {
	            case MotionEvent.ACTION_POINTER_2_DOWN:
	            	isInMultiMode = true;
	            	// A second finger starts pinch mode and records the start distance.
	            	oldDis = spacing(event);
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	if(isInMultiMode){
	            		if(event.getPointerCount()==2){
	            			if(oldDis!=-1){
	            				float newDis=spacing(event);
		            			// oldDis is not updated while moving, so the rate is relative to
		            			// the pinch start: fingers going from 200 px to 300 px apart send
		            			// 1.5.
		            			float rate=newDis/oldDis;
		            			loadUrl("javascript:mapNavigation.setMapZoom("+rate+");");
		            			// Asks the page to report its state after each step, so scale and
		            			// centre stay current for the restore.
		            			loadUrlNew("javascript:getMapState();");
	            			}
	            			else{
	            				oldDis=spacing(event);
	            			}
	            		}
	            	}
	                else {
	                	res = super.onTouchEvent(event);
	                }
	            	break;
	            // For other actions in pinch mode: with two pointers it ends the zoom and
	            // reapplies the saved state; with one left it leaves pinch mode without passing
	            // the event on, so lifting the last finger does not reach the page as a click.
	            default:
	            	if(isInMultiMode){
	            		if(event.getPointerCount()==2){
	            			oldDis=-1;
		            		// onTouchEvent runs on the UI thread, so this call loads directly
		            		// without posting.
		            		loadUrl("javascript:mapNavigation.endMapZoom();");		
		            		loadUrlNew("javascript:mapNavigation.setMapState("+scale+","+centerX+","+centerY+","+X+","+Y+");");
		            		res = super.onTouchEvent(event);
	            		}
	            		else if(event.getPointerCount()==1){
	            			isInMultiMode=false;
	            		}
	            		else{
	            			res = super.onTouchEvent(event);
	            		}
	            	}else{
	            		res = super.onTouchEvent(event);
	            	}
	          }
	    	return res;  
	      }
		
	}
	
	class WebChromeClientCustom extends WebChromeClient{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {//在js中调用window.alert函数，此函数会被调用
			 AlertDialog.Builder dlg = new AlertDialog.Builder(FrmMapSupMap.this);
		        dlg.setMessage(message);
		        dlg.setTitle("Alert");
		        //用返回值confirm为true来表示用户的行为
		        dlg.setCancelable(true);
		        	dlg.setPositiveButton(android.R.string.ok,
			                new DialogInterface.OnClickListener()
			                {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which)
			                    {
			                        result.confirm();
			                    }
			                });
			          
		        dlg.setOnCancelListener(
		                new DialogInterface.OnCancelListener()
		                {
		                    @Override
		                    public void onCancel(DialogInterface dialog)
		                    {
		                        result.confirm();
		                    }
		                });
		        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

		            @Override
		            public boolean onKey(DialogInterface dialog, int keyCode,
		                    KeyEvent event)
		            {
		                // Back confirms and returns false, so the dialog still closes by default;
		                // any other key is consumed.
		                if (KeyEvent.KEYCODE_BACK == keyCode)
		                {
		                    result.confirm();
		                    return false;
		                }
		                else
		                    return true;
		            }
		        });
		        dlg.create();
		        dlg.show();
			
			return true;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The location thread would otherwise poll on after the page is gone.
		if (locationThread != null) {
			locationThread.destroy();
		}
		super.onDestroy();
	}
}
