/*
 * Builds the news screen: setLayout wires the list, adapter and image loader, then doInit starts
 * two asynchronous GETs whose callbacks post messages to baseHandler, and handleMessage turns
 * those into list rows or banner pages. The list grows page by page through onRefresh and
 * onLoadMore, which share currentPage and isRefresh with the request callbacks. Banner items are
 * copied from picNews into hotList, and the pager adapter, the page-change listener and the click
 * handler all index hotList by pager position, with one dot view per item in ll_point_group. A
 * private handler advances the banner on a timer that stops rescheduling once onDestroy sets
 * isStoped.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huhuo.xlistview.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.model.CgNews;
import com.fenbenix.cgt.model.CgPicNews;
import com.fenbenix.cgt.model.Cgnew;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.Parser;
import com.fenbenix.cgt.view.CommItemClickListener;
import com.fenbenix.cgt.view.NewsAdapter;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;

/**
 * Shows the paged news list under an auto-advancing picture banner. List pages arrive as message
 * GET_NEWS and banner photos as message GET_PIC_NEWS.
 */
public class NewsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		CommItemClickListener, XListView.IXListViewListener {

	/**
	 * Built once, when the class is initialised, from the base request URL in the app config.
	 */
	private static String newsUrl = ApplicationMain.getInstance()
			.getCgtConfig().getRequestUrl() + "admin/interData/mobileClient/newsList";

	/**
	 * The same list instance is handed to newsAdapter, so it is changed here in place and the
	 * adapter is then notified.
	 */
	private List<Cgnew> cgnew = new ArrayList<Cgnew>();
	private XListView xlistView;
	/**
	 * One-based page number sent as currentPage; onLoadMore increments it before requesting and a
	 * failed request decrements it.
	 */
	private int currentPage;
	private int currentPageCount;
	private NewsAdapter newsAdapter;
	/**
	 * Total record count as text from the server, trimmed and parsed in handleMessage.
	 */
	private String pageTotleCount;
	/**
	 * Once a refresh or load-more has happened this stays true, so later callbacks end the pull
	 * indicators instead of closing the progress dialog.
	 */
	private boolean isRefresh = false;

	/**
	 * Rows received so far, computed from the page number rather than from cgnew.size().
	 */
	private int pathCount;
	private List<CgPicNews.CgPicNew> picNews = new ArrayList<CgPicNews.CgPicNew>();

	private ViewPager viewpager;
	private TextView tv_title;
	private LinearLayout ll_point_group;
	private ArrayList<ImageView> imageViews;
	public FinalBitmap finalBitmap;
	private final String[] imageDescriptions = { "市执法局召开治理市容环境七乱动员大会",
			"2015年度党建工作会议", "民主生活会", "市城建局采取“夜查巡检" };
	/**
	 * Overwritten with hotList.size() in goHotArea; the timer handler wraps back to the first page
	 * at this count.
	 */
	private int picNum = 5;
	private boolean goFirst = false;
	private List<CgPicNews.CgPicNew> hotList = new ArrayList<CgPicNews.CgPicNew>();
	private String newsPicUrl = ApplicationMain.getInstance().getCgtConfig()
			.getRequestUrl() + "admin/interData/mobileClient/photoList";
	private int lastPosition = 0;// 记住上一个点的位置
	private boolean isStoped = false;

	@Override
	protected void addEventListener() {
		xlistView.setOnItemClickListener(this);
		xlistView.setXListViewListener(this);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == HandlerStatus.GET_NEWS) {
			if (msg.arg1 == HandlerStatus.HANDLE_OK) {
				CgNews cgNews = (CgNews) msg.obj;
				pageTotleCount = cgNews.getNewstotalCount();
				// Example: page 3 returning 4 items gives (3 - 1) * 10 + 4 = 24; the factor 10
				// matches the page size set in doInit.
				pathCount = (currentPage - 1) * 10
						+ cgNews.getCgNews().size();
				cgnew.addAll(cgNews.getCgNews());
				// A missing or non-numeric count makes trim or parseInt throw here.
				int pageTotleCountValue = Integer.parseInt(pageTotleCount
						.trim());
				// With 24 rows and a total of 24, load-more is switched off; the notice appears
				// only past the first page (more than 10 rows), so a short single page ends
				// quietly.
				if (pathCount >= pageTotleCountValue) {
					if (pathCount > 10) {
						Msg.showInfo(NewsActivity.this, "没有更多记录了！");
					}
					xlistView.setPullLoadEnable(false);
				}
				newsAdapter.notifyDataSetChanged();
			}
		} else if (msg.what == HandlerStatus.GET_PIC_NEWS) {
			switch (msg.arg1) {
			case HandlerStatus.HANDLE_OK:
				// A failed photo request arrives as arg1 HANDLE_FAIL and falls through to default, so
				// the banner stays empty.
				CgPicNews cgPicNews = (CgPicNews) msg.obj;
				// Appends to picNews, which nothing here clears; goHotArea then copies all of
				// picNews into hotList.
				for (int i = 0; i < cgPicNews.photoList.size(); i++) {
					picNews.add(cgPicNews.getPhotoList().get(i));
				}
				goHotArea();
				break;
			default:
				break;
			}

		}

	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
	}

	@Override
	protected void setLayout() {
		initActivity();
		// One FinalBitmap serves both the news rows and the banner, caching under LOCAL_PATH and
		// showing img_no while loading and on failure.
		finalBitmap = FinalBitmap.create(getApplicationContext());
		finalBitmap.configDiskCachePath(ApplicationMain.LOCAL_PATH);
		finalBitmap.configLoadingImage(R.drawable.img_no);
		finalBitmap.configLoadfailImage(R.drawable.img_no);

		setContentView(R.layout.activity_news);
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.news_menu);
		titlebar.setToHelpPanelId(R.id.layoutSjtbHelp);
		titlebar.setHelpBtnVisible(false);
		titlebar.setBackBtnVisible(false);
		xlistView = (XListView) findViewById(R.id.listview);
		xlistView.setPullLoadEnable(true);
		newsAdapter = new NewsAdapter(cgnew, finalBitmap);
		xlistView.setAdapter(newsAdapter);
		// Must follow setContentView, because it looks up views in that layout.
		initView();

	}

	@Override
	protected void doInit() {
		currentPage = 1;
		currentPageCount = 10;
		// Only the first load shows a progress dialog; the photo request runs alongside it, and
		// either reply may arrive first.
		doGetNews(newsUrl, "城管新闻", currentPage, currentPageCount,
				true);
		doGetPicNews(newsPicUrl);
	}

	private void doGetPicNews(String newsPicUrl) {
		// The message is obtained before the request and filled in by whichever callback runs, so
		// each request sends at most one message.
		final Message message = baseHandler.obtainMessage();
		message.what = HandlerStatus.GET_PIC_NEWS;
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(15000);
		RequestParams params = new RequestParams();
		asyncHttpClient.get(newsPicUrl, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] result) {
						// Decoded with the platform default charset; an empty body sends no
						// message, so the banner stays empty.
						String news = new String(result);
						if (!TextUtils.isEmpty(news)) {
							Gson gson = new Gson();
							CgPicNews cgPicNews = gson.fromJson(news,
									CgPicNews.class);
							message.arg1 = HandlerStatus.HANDLE_OK;
							message.obj = cgPicNews;
							baseHandler.sendMessage(message);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						message.arg1 = HandlerStatus.HANDLE_FAIL;
						baseHandler.sendMessage(message);
					}
				});

	}

	private void doGetNews(String url, String title,
			int currentPage, int currentPageCount, boolean isShow) {
		final Message message = baseHandler.obtainMessage();
		if (isShow) {
			showProgress("正在加载中。。。", title);
		}
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(15000);
		RequestParams params = new RequestParams();
		// The server pages by these two parameters, with the page number counted from 1.
		params.put("currentPage", currentPage);
		params.put("pageSize", currentPageCount);
		asyncHttpClient.get(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] result) {
						// `what` is set only on success. A failed request sends no message, steps
						// the page back and ends the loading indicator.
						message.what = HandlerStatus.GET_NEWS;
						String news = new String(result);
						if (!TextUtils.isEmpty(news)) {
							Parser parser = Parser.getParser();
							CgNews cgNews = parser.parserNewsJson(news);
							message.arg1 = HandlerStatus.HANDLE_OK;
							message.obj = cgNews;
							baseHandler.sendMessage(message);
						}
						// This runs even when the body was empty, so the loading indicator ends
						// either way.
						if (isRefresh) {
							loadFinish();
						} else {
							closeProgress();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						NewsActivity.this.currentPage--;
						if (isRefresh) {
							loadFinish();
						} else {
							closeProgress();
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStoped = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tv_title = (TextView) findViewById(com.leador.R.id.tv_title);
		ll_point_group = (LinearLayout) findViewById(R.id.ll_point_group);

	}

	private void initData() {

		// Builds one ImageView and one 10-pixel dot per hotList item; the dot's enabled state
		// selects its look through point_selector. It must run before the pager adapter is set,
		// since instantiateItem takes views from imageViews by position.
		imageViews = new ArrayList<ImageView>();

		// 初始化图片资源
		for (int i = 0; i < hotList.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams ln = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(ln);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(Color.GRAY);
			imageViews.add(imageView);
			// 加小白点
			ImageView point = new ImageView(this);
			point.setBackgroundResource(R.drawable.point_selector);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, 10);
			params.leftMargin = 10;
			point.setLayoutParams(params);

			if (i == 0) {
				point.setEnabled(true);
			} else {
				point.setEnabled(false);
			}

			ll_point_group.addView(point);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, FrmNewsDetailActivity.class);
		// List positions sit one ahead of cgnew indices, so position 1 reads cgnew.get(0).
		String newsId = cgnew.get(position - 1).getNewId();
		String title = cgnew.get(position - 1).getTitle();
		String time = cgnew.get(position - 1).getCreateTime();
		intent.putExtra("id", newsId);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// The list is emptied before the request returns, and the adapter is told at once.
		cgnew.clear();
		newsAdapter.notifyDataSetChanged();
		isRefresh = true;
		// Restarting at page 1 and re-enabling load-more undoes the switch-off made when the last
		// page was reached.
		currentPage = 1;
		xlistView.setPullLoadEnable(true);
		doGetNews(newsUrl, "城管新闻", currentPage, currentPageCount,
				false);
	}

	@Override
	public void onLoadMore() {
		isRefresh = true;
		// The page number advances before the request is made; a failed request steps it back.
		currentPage++;
		doGetNews(newsUrl, "城管新闻", currentPage, currentPageCount,
				false);

	}

	private void loadFinish() {
		// Stamps the header with the current time, then stops both the refresh and the load-more
		// indicators, whichever one is running.
		final String time = ActivityTools.getSimpleDateFormat().format(
				new Date());
		xlistView.setRefreshTime(time);
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
	}

	@Override
	public void commonItemClick(int position, int flag) {
		Intent intent = new Intent(this, FrmNewsDetailActivity.class);
		// The position comes from the banner click listener in MyPagerAdapter, which is the same
		// index into hotList.
		String id = hotList.get(position).getId();
		String title = hotList.get(position).getTitle();
		String time = hotList.get(position).getCreateTime();
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		startActivity(intent);
	}

	private void goHotArea() {
		for (int i = 0; i < picNews.size(); i++) {
			hotList.add(picNews.get(i));
		}
		// With no photos nothing is set up and the timer never starts.
		if (hotList.size() > 0) {
			picNum = hotList.size();
			initData();
			MyPagerAdapter adapter = new MyPagerAdapter(hotList);
			adapter.setCommItemClickListener(this);
			viewpager.setAdapter(adapter);
			viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
			// Opens on the middle photo: with 5 photos, 5 / 2 = 2 shows the third one, and its
			// title and dot are set to match.
			int item = picNum / 2;
			viewpager.setCurrentItem(item);
			String text = hotList.get(item).getTitle();
			tv_title.setText(text);
			// 让当前条目对应的点高亮显示
			ll_point_group.getChildAt(item).setEnabled(true);
			// The first advance comes after 5 seconds; each later one is scheduled 3 seconds after
			// the last.
			handler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int curIndex = viewpager.getCurrentItem() + 1;// 获取当前的条目的下一个条目
			// Example: with picNum 5 and the current item 4, 4 + 1 >= 5, so it wraps to item 0.
			if ((viewpager.getCurrentItem() + 1) >= picNum) {
				// 如果到最后一个条目了，则变为0
				curIndex = 0;
			}
			viewpager.setCurrentItem(curIndex);
			if (!isStoped) {
				handler.sendEmptyMessageDelayed(0, 3000);
			}

		};
	};

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Shows the selected photo's title, enables its dot, disables the dot at lastPosition
			// and then records the new position there.
			String text = hotList.get(position).getTitle();
			tv_title.setText(text);

			// 高亮
			ll_point_group.getChildAt(position).setEnabled(true);
			ll_point_group.getChildAt(lastPosition).setEnabled(false);

			lastPosition = position;
		}

	}

	class MyPagerAdapter extends PagerAdapter {

		/**
		 * Holds the activity's hotList instance, so page count and click indices match what
		 * commonItemClick reads.
		 */
		private List<CgPicNews.CgPicNew> hotList = null;
		CommItemClickListener commItemClickListener = null;

		public MyPagerAdapter(List<CgPicNews.CgPicNew> hotList) {
			super();
			this.hotList = hotList;
		}

		public CommItemClickListener getCommItemClickListener() {
			return commItemClickListener;
		}

		public void setCommItemClickListener(
				CommItemClickListener commItemClickListener) {
			this.commItemClickListener = commItemClickListener;
		}

		@Override
		public int getCount() {
			return hotList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Reuses the ImageView prebuilt by initData for this position, loads the photo URL
			// into it, and forwards clicks with flag 0 to the listener.
			ImageView iv = imageViews.get(position);
			String imgUrl = hotList.get(position).getImgUrl();
			finalBitmap.display(iv, imgUrl);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commItemClickListener.commonItemClick(position, 0);
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
}
