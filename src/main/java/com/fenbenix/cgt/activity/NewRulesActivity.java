/*
 * Lists rules fetched page by page from getNewRules, showing each row's title and createTime.
 * Tapping a row opens FrmRuleDetailActivity with the row's id, title and time. doInit requests
 * page 1 with a progress dialog, pull-to-refresh clears the rows and asks for page 1 again, and
 * loading more asks for the next page. Each reply is parsed into a PagModel and sent through
 * baseHandler to handleMessage, which appends the rows and turns off loading more once the
 * server's total count is reached.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.huhuo.xlistview.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.model.PagModel;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.Parser;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

 /**
 *
 *	   法律法规列表
 *
 */
public class NewRulesActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView xlistView;
	// 列表页的适配器
	private SimpleAdapter listItemAdapter = null;
	private BaseThread thread;

	// 获取法律法规列表的Url
	private static String baseUrl = ApplicationMain.getInstance().getCgtConfig().getRequestUrl()
			+ "admin/interData/mobileClient/getNewRules";

	/**
	 * The adapter is built over this list, so the list is only changed in place, each time
	 * followed by notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	/**
	 * Set to true by either pull gesture. The callbacks and handleMessage read it to choose
	 * between loadFinish and closeProgress.
	 */
	private boolean isRefresh = false;
	private int currentPage = 1;
	private int currentPageCount = 10;

	/**
	 * 注册相关
	 */
	@Override
	protected void addEventListener() {
		xlistView.setOnItemClickListener(onItemClickListener);
		xlistView.setXListViewListener(this);
	}

	/**
	 * 初始化代码
	 */
	@Override
	protected void doInit() {
		// 默认查询
		currentPage = 1;
		currentPageCount = 10;
		// Passes isShow as true, so the first page shows the progress dialog.
		doGetRules(baseUrl, "法律法规", currentPage, currentPageCount, true);
	}

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.activity_xlistview);
		// 标题栏
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setTitleText("法律法规");
		titlebar.setHelpBtnVisible(false);
		titlebar.setBackBtnVisible(false);
		// 加载下拉更多list
		xlistView = (XListView) findViewById(R.id.listview);
		xlistView.setPullLoadEnable(true);
		xlistView.setPullRefreshEnable(true);
		// 适配器
		listItemAdapter = new SimpleAdapter(this, listData, R.layout.rule_item,
				new String[] { "title", "createTime" }, new int[] { R.id.tv_content5, R.id.tv_content6 });
		// 绑定Adapter
		xlistView.setAdapter(listItemAdapter);
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		if (thread != null) {
			thread.interrupt();
		}
	}

	/**
	 * 事件监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			Intent intent = new Intent(NewRulesActivity.this, FrmRuleDetailActivity.class);
			// Positions are offset by the XListView header row, so the row index is position - 1.
			String id = listData.get(position - 1).get("id");
			String title = listData.get(position - 1).get("title");
			String time = listData.get(position - 1).get("createTime");
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			intent.putExtra("time", time);
			startActivity(intent);
		}
	};

	// 刷新事件
	@Override
	public void onRefresh() {
		// Clears the rows and returns to page 1 before requesting. Re-enabling pull-load undoes an
		// earlier end-of-list.
		listData.clear();
		listItemAdapter.notifyDataSetChanged();
		isRefresh = true;
		currentPage = 1;
		xlistView.setPullLoadEnable(true);
		doGetRules(baseUrl, "法律法规", currentPage, currentPageCount, !isRefresh);
	}

	@Override
	public void onLoadMore() {
		isRefresh = true;
		// The page number is advanced before the request; a failed request steps it back.
		currentPage++;
		doGetRules(baseUrl, "法律法规", currentPage, currentPageCount, !isRefresh);
	}

	/**
	 * 获取法律法规列表请求
	 * 
	 * @param url
	 * @param title
	 * @param currentPage
	 * @param currentPageCount
	 * @param isShow
	 */
	private void doGetRules(String url, String title, int currentPage, int currentPageCount,
			boolean isShow) {
		final Message message = baseHandler.obtainMessage();
		if (isShow)
			showProgress("正在加载中。。。", title);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// The timeout is in milliseconds, so 15000 is 15 seconds.
		asyncHttpClient.setTimeout(15000);
		RequestParams params = new RequestParams();
		// 分页参数
		params.put("currentPage", currentPage);
		params.put("pageSize", currentPageCount);
		asyncHttpClient.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result) {
				message.what = HandlerStatus.REQ_COMMON;
				String res = new String(result);
				// An empty body sends no message, so the list and the load-more state stay as they
				// were.
				if (!TextUtils.isEmpty(res)) {
					PagModel pgModel = Parser.getParser().parserPagJson(res);
					message.arg1 = HandlerStatus.HANDLE_OK;
					message.obj = pgModel;
					baseHandler.sendMessage(message);
				}
				if (isRefresh)
					loadFinish();
				else
					closeProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Qualified with NewRulesActivity.this because the parameter shadows the field.
				// This undoes the increment from onLoadMore, so the next load-more asks for the
				// same page again.
				NewRulesActivity.this.currentPage--;
				if (isRefresh)
					loadFinish();
				else
					closeProgress();
			}
		});
	}

	/**
	 * Stamps the header with the current time and ends both the pull-to-refresh and load-more
	 * animations.
	 */
	private void loadFinish() {
		String time = ActivityTools.getSimpleDateFormat().format(new Date());
		xlistView.setRefreshTime(time);// 设置刷新时间
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
	}

	/**
	 * 事件处理
	 */
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case HandlerStatus.REQ_COMMON:
			// 关闭进度框
			if (isRefresh)
				loadFinish();
			else
				closeProgress();
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				if (msg.obj != null) {
					PagModel pm = (PagModel) msg.obj;
					String pageTotleCount = pm.getTotalCount();
					// Counts the rows shown once this page is added, at 10 rows per page. For
					// example, page 2 with 3 rows gives 13; a total of 13 then ends the list, and
					// since 13 is over 10, the no-more message is shown.
					int pathCount = (currentPage - 1) * 10 + pm.getDataList().size();
					listData.addAll(pm.getDataList());
					// 刷新后是不是有更多的标记
					int pageTotleCountValue = Integer.parseInt(pageTotleCount.trim());
					if (pathCount >= pageTotleCountValue) {
						if (pathCount > 10) {
							Msg.showInfo(this, "没有更多记录了！");
						}
						// Only onRefresh turns loading more back on.
						xlistView.setPullLoadEnable(false);
					}
					listItemAdapter.notifyDataSetChanged();
				} else {
					Msg.showInfo(this, "获取我的任务列表时出错,请稍候重试！");
				}
			}
			break;
		}
	}
}
