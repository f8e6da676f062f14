/*
 * Shows one news article. Its id, title and time come from the Intent. The body is fetched with an
 * async HTTP GET keyed by the id, then wrapped in HTML with a viewport tag and style and rendered
 * in a WebView with JavaScript off. An empty or failed response shows a panel, and tapping the
 * panel retries the request. The favourite button saves or deletes a Cgnew row in FinalDb, and its
 * tag records the current state: "取消" means the article is already saved.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.model.Cgnew;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.peoplecg.R;

import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.Header;

/**
 * 资讯详情
 */
public class FrmNewsDetailActivity extends BaseActivity {
	// 网址
	private static String newsUrl = ApplicationMain.getInstance().getCgtConfig().getRequestUrl()+"admin/interData/mobileClient/newsDetail";

	private WebView wView;
	private TextView title = null;
	private TextView time = null;
	private Intent intent;
	/**
	 * Comes from the Intent. It serves as the request parameter and as the key of the favourite
	 * row.
	 */
	private String id="";
	
	private Cgnew newItem=null ;
	private String titleStr=null;
	private String timeStr = null;
	private Button titlebar_btn_favorite=null;

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.news_detail);
		
		((TextView)findViewById(R.id.titlebar_txtTitle)).setText("城管新闻");
		title=(TextView)findViewById(R.id.title);
		time=(TextView)findViewById(R.id.time);
		titlebar_btn_favorite=(Button)findViewById(R.id.titlebar_btn_favorite);
		titlebar_btn_favorite.setOnClickListener(ocl_fav);
		initWebView();
	}

	@Override
	protected void doInit() {
		intent = this.getIntent();
		id = intent.getStringExtra("id");
		titleStr = intent.getStringExtra("title");
		timeStr  = intent.getStringExtra("time");
		title.setText(titleStr);
		time.setText(timeStr);
		doGetNewsDetail(newsUrl, "详细信息",id);
		
		// This runs after id is read, since the check compares saved rows against it.
		setFavBtnState();
	}

	@Override
	protected void addEventListener() {

	}

	@Override
	protected void handleMessage(Message msg) {
		// This tag and the style below are prepended to the body. The style makes images 98% wide.
		String metaStr = "<meta name='viewport' content= 'width = device-height,initial-scale=1.0, minimum-scale=0.5, target-densitydpi=device-dpi,maximum-scale=2.0, user-scalable=yes' />";
		String imgStyle = "<style>img{width:98%;} html,body{ font-family: 宋体; font-size: 16px} </style>";
		// Only a successful GET_NEWS_DTAIL response is rendered. Any other message leaves the WebView
		// unchanged.
		if (msg.what == HandlerStatus.GET_NEWS_DTAIL) {//必须是这里的请求
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				String  newDetail= (String)msg.obj;
				String bottom = "<br>来源:大连全民城管信息网";
				// A null base URL is passed, and the page is built from the fragment plus a fixed
				// source line.
				wView.loadDataWithBaseURL(null,"<html>"+metaStr+imgStyle+newDetail+bottom+"</html>", "text/html", "utf-8", null);
			}
		}
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {

	}

	public void initWebView() {
		// 初始化WebView
		wView = (WebView) findViewById(R.id.wv_wv1);
	    // 获取WebView设置
        WebSettings wSet = wView.getSettings();
        wSet.setDefaultTextEncodingName("UTF-8");// 支持内容重新编码
        wSet.setJavaScriptEnabled(false);// 禁用js代码
        // 排版适应屏幕
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSet.setLoadWithOverviewMode(false);// 不缩放至屏幕的大小
        wSet.setSupportZoom(false);// 不支持缩放
        wSet.setBuiltInZoomControls(false);// 不使用内置的缩放控件
        
        // This later call replaces the false set above, so overview mode ends up enabled.
        wSet.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        
        // 拦截页面内的跳转
        wView.setWebViewClient(new MyWebViewClient());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/**
	 * 通过网络请求获取
	 * @param newsUrl
	 * @param title
	 */
	
	private void doGetNewsDetail(String newsUrl,String title,String id) {
		// One Message is taken per request, and it is sent to the handler only when the body is
		// non-empty.
		final Message message = baseHandler.obtainMessage();
		// 进度条
		showProgress("正在加载中。。。", title);
		// 请求地址
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();// 初始化请求对象
		// The timeout is given in milliseconds: 15000 is 15 seconds.
		asyncHttpClient.setTimeout(15000);// 超时时间15s
		RequestParams params = new RequestParams();
		params.put("id", id);
		asyncHttpClient.get(newsUrl, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// 信息查询成功
				message.what = HandlerStatus.GET_NEWS_DTAIL;
				// The bytes are decoded with the platform's default charset.
				String news = new String(responseBody);
				closeProgress();
				// An empty body sends no message and shows the error panel instead.
				if(!TextUtils.isEmpty(news)){
					// 处理结果
					message.arg1 = HandlerStatus.HANDLE_OK;
					message.obj = news;
					baseHandler.sendMessage(message);
					no_data_error_gone();
				}else{
					no_data_error();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				closeProgress();
				no_data_error();
			}
		});
	
	}
	
	
	private void no_data_error() {
		LinearLayout no_data_error = (LinearLayout) findViewById(R.id.rela_layout);
		no_data_error.setVisibility(View.VISIBLE);
		// Clicking the panel repeats the request for the same id.
		no_data_error.setOnClickListener(ocl);

	}
	private void no_data_error_gone() {
		LinearLayout no_data_error = (LinearLayout) findViewById(R.id.rela_layout);
		no_data_error.setVisibility(View.GONE);
	}

	/**
	 * html显示错误点击事件
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doGetNewsDetail(newsUrl, "详细信息",id);

		}
	};
	
	/**
	 * 收藏
	 */
	private View.OnClickListener ocl_fav = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The tag is "取消" only after setFavBtnState found a saved row or saveToDb ran, so the
			// first tap otherwise saves.
			if("取消".equals(v.getTag())){
				deleteFromDb();
			}else{
				saveToDb();
			}

		}
	};
	
	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Msg.showInfo(FrmNewsDetailActivity.this, "当前页面不支持跳转哟~");
			// Returning true keeps the WebView from loading the link, so the user only sees a
			// notice.
			return true;
		}
	}
	
	
	/**
	 * 数据库保存
	 */
	private void saveToDb(){
		FinalDb finalDb = FinalDb.create(this);
		Cgnew cgnew = new Cgnew();
		cgnew.setNewId(id);
		cgnew.setTitle(titleStr);
		cgnew.setCreateTime(timeStr);
		finalDb.save(cgnew);
		List<Cgnew> listNews = finalDb.findAll(Cgnew.class);
		//收藏新闻过多，删除前10条
		if(listNews.size()>50){
			for(int i=0;i<10;i++){
				finalDb.deleteById(Cgnew.class, listNews.get(i).getNewId());
			}
		}
		///收藏成功，跟新收藏按钮
		titlebar_btn_favorite.setBackgroundResource(R.drawable.fav00);
		titlebar_btn_favorite.setTag("取消");
		Msg.showInfo(this, "收藏成功~");
	}
	private void setFavBtnState(){
		FinalDb finalDb = FinalDb.create(this);
		List<Cgnew> listNews = finalDb.findAll(Cgnew.class);
		Cgnew temNew = null;
		// The button switches to the saved state if any stored row has this article's id.
		for(int i=0;i<listNews.size();i++){
			temNew = listNews.get(i);
			if(temNew.getNewId().equals(id)){
				titlebar_btn_favorite.setBackgroundResource(R.drawable.fav00);
				titlebar_btn_favorite.setTag("取消");
			}
		}
	}
	
	/**
	 * 取消收藏
	 */
	private void deleteFromDb(){
		FinalDb finalDb = FinalDb.create(this);
		// The row is removed by the article id, which is the same key that saveToDb stores in
		// newId.
		finalDb.deleteById(Cgnew.class, id);
		Msg.showInfo(this, "取消收藏成功~");
		titlebar_btn_favorite.setBackgroundResource(R.drawable.fav02);
		titlebar_btn_favorite.setTag("收藏");
	}

}
