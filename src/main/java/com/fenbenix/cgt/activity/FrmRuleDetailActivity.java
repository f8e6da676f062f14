/*
 * Shows one law or regulation item fetched from the server by id and renders its HTML body in a
 * WebView that runs no JavaScript and follows no links. doInit reads the id from the launching
 * intent and calls doGetRuleDetail. That method shows a progress dialog and sends an asynchronous
 * GET. A non-empty response goes through baseHandler to handleMessage, which wraps it with a
 * viewport meta tag and a style block before loading it. An empty or failed response shows an
 * error layout, and tapping it repeats the same request. doInit uses the views found in setLayout,
 * so setLayout must have run first.
 */
package com.fenbenix.cgt.activity;

import android.annotation.SuppressLint;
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
 * 法律法规详细信息查看界面
 * 
 */
public class FrmRuleDetailActivity extends BaseActivity {
	/**
	 * Static, so the request address is built once from the configured request URL when the class
	 * is first loaded; a request URL changed later in the same process does not reach this screen.
	 */
	private static String newsUrl = ApplicationMain.getInstance()
			.getCgtConfig().getRequestUrl() + "admin/interData/mobileClient/policByID";
	private WebView wView;
	private Intent intent;

	private TextView title = null;
	private TextView time = null;
	private String id = "";
	private String titleStr = null;
	private String timeStr = null;

	private Button titlebar_btn_favorite = null;

	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {// 重新请求
			doGetRuleDetail(newsUrl, "详细信息", id);
		}
	};
	private View.OnClickListener ocl_fav = new View.OnClickListener() {// 收藏事件

		@Override
		public void onClick(View v) {
			// The tag records the saved state: saveToDb sets it to "取消" and deleteFromDb sets it
			// to "收藏". A button with no tag yet is treated as not saved, so the first tap saves.
			if ("取消".equals(v.getTag())) {
				deleteFromDb();
			} else {
				saveToDb();
			}
		}
	};

	@Override
	protected void addEventListener() {

	}

	@Override
	protected void handleMessage(Message msg) {
		// The viewport tag lets the page scale between 0.5 and 2.0, and the style below limits
		// images to 98% of the width so wide pictures do not overflow.
		String metaStr="<meta name='viewport' content= 'width = device-height,"+
				"initial-scale=1.0, minimum-scale=0.5, target-densitydpi=device-dpi," +
				"maximum-scale=2.0, user-scalable=yes' />";

		String imgStyle="<style>img{width:98%;} html,body{ font-family: 宋体;" +
				" font-size: 16px} </style>";

		// Only a successful detail message is rendered; any other what or arg1 value is ignored.
		if (msg.what == HandlerStatus.GET_NEWS_DTAIL
				&& msg.arg1 == HandlerStatus.HANDLE_OK) {
			String newDetail = (String) msg.obj;
			// A null base URL means relative links in the body have no base to resolve against;
			// the body is declared as UTF-8 HTML.
			wView.loadDataWithBaseURL(null, "<html>"+metaStr+imgStyle+newDetail+"</html>","text/html", "utf-8", null);
		}

	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {

	}

	@Override
	protected void setLayout() {
		initActivity();
		this.setContentView(R.layout.news_detail);
		((TextView) findViewById(R.id.titlebar_txtTitle))
				.setText("法律法规");
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		titlebar_btn_favorite = (Button) findViewById(R.id.titlebar_btn_favorite);
		titlebar_btn_favorite.setOnClickListener(ocl_fav);
		// 初始化webview
		initWebView();
	}

	@Override
	protected void doInit() {
		intent = this.getIntent();
		id = intent.getStringExtra("id");
		title.setVisibility(View.GONE);
		time.setVisibility(View.GONE);
		doGetRuleDetail(newsUrl, "详细信息", id);
		setFavBtnState();
	}

	/**
	 * 初始化webview
	 */
	@SuppressLint("NewApi")
	public void initWebView() {
		wView = (WebView) findViewById(R.id.wv_wv1);
		WebSettings wSet = wView.getSettings();
		wSet.setDefaultTextEncodingName("UTF-8");// 设置加载进来的页面文本编码
		wSet.setJavaScriptEnabled(false); // 不支持javascript脚本
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setLoadWithOverviewMode(false);
		wSet.setSupportZoom(false); // 不支持缩放
		wSet.setBuiltInZoomControls(false); // 隐藏原生的缩放控件
		wSet.setLoadWithOverviewMode(true);
		// Text is drawn at 80% of normal size, on top of the 16px font size set in handleMessage's
		// style.
		wSet.setTextZoom(80); // 设定缩放级

		wView.setWebViewClient(new MyWebViewClient());

		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	/**
	 * 请求服务断数据
	 * @param url
	 * @param title
	 * @param id
	 */
	private void doGetRuleDetail(String url, String title,
			String id) {
		// The message is obtained before the request starts and filled in by the callback; it is
		// sent only on the non-empty path.
		final Message message = baseHandler.obtainMessage();
		showProgress("正在加载中。。。", title);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Timeout of 15 seconds (1000 * 15 ms).
		asyncHttpClient.setTimeout(1000 * 15);
		RequestParams params = new RequestParams();
		params.put("id", id);
		asyncHttpClient.get(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] result) {
						message.what = HandlerStatus.GET_NEWS_DTAIL;
						// Decodes the body with the platform default charset.
						String news = new String(result);
						// The progress dialog is closed before the emptiness check, so it closes
						// on both outcomes.
						closeProgress();
						if (!TextUtils.isEmpty(news)) {
							message.arg1 = HandlerStatus.HANDLE_OK;
							message.obj = news;
							baseHandler.sendMessage(message);
							no_data_error_gone();
						} else {
							no_data_error();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						closeProgress();
						no_data_error();
					}

				});
	}

	/**
	 * 没有数据显示
	 */
	private void no_data_error() {
		LinearLayout no_data_error = (LinearLayout) findViewById(R.id.rela_layout);
		no_data_error.setVisibility(View.VISIBLE);
		// The error layout doubles as a retry button through ocl, which resends the request with
		// the same id.
		no_data_error.setOnClickListener(ocl);
	}

	/**
	 * 没有数据隐藏
	 */
	private void no_data_error_gone() {
		LinearLayout no_data_error = (LinearLayout) findViewById(R.id.rela_layout);
		no_data_error.setVisibility(View.GONE);
	}

	/**
	 * 保存到数据库
	 */
	private void saveToDb() {
		FinalDb db = FinalDb.create(this);
		Cgnew cgnew = new Cgnew();
		cgnew.setNewId(id);
		cgnew.setTitle(titleStr);
		cgnew.setCreateTime(timeStr);
		db.save(cgnew);
		List<Cgnew> listNews = db.findAll(Cgnew.class);
		// 如果收藏数大于50，删除之前的10条收藏
		if (listNews.size() > 50) {
			for (int i = 0; i < 10; i++) {
				db.deleteById(Cgnew.class, listNews.get(i).getNewId());
			}
		}
		titlebar_btn_favorite.setBackgroundResource(R.drawable.fav00);
		titlebar_btn_favorite.setTag("取消");
		Msg.showInfo(this, "收藏成功~");
	}
	private void setFavBtnState(){
		// Hides the favorite button, so ocl_fav cannot be reached on this screen.
		titlebar_btn_favorite.setVisibility(View.GONE);
	}

	/**
	 * 从数据库删除
	 */
	private void deleteFromDb() {
		FinalDb db = FinalDb.create(this);
		db.deleteById(Cgnew.class, id);
		Msg.showInfo(this, "取消收藏成功~");
		titlebar_btn_favorite.setBackgroundResource(R.drawable.fav02);
		titlebar_btn_favorite.setTag("收藏");
	}
	
	private class MyWebViewClient extends WebViewClient {
		 @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
			 Msg.showInfo(FrmRuleDetailActivity.this, "当前页面不支持跳转哟~");
			 // Returning true cancels every navigation the page starts and shows a notice instead,
			 // keeping the WebView on the loaded body.
			 return  true;
	        }

	}

}
