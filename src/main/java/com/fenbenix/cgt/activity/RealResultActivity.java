package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.huhuo.xlistview.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.model.CgNews;
import com.fenbenix.cgt.model.Cgnew;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.Parser;
import com.fenbenix.cgt.view.RealResultAdapter;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 实时办结
 */

public class RealResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

    /**
     * Null until a state's first page arrives, which replaces it; rows from a pull-down refresh
     * are inserted at its front.
     */
    private List<Cgnew> cgnew;
    private String realResult;
    /** The state last asked for, which a pull-down refresh asks for again. */
    private int realState;
    private XListView xlistView;

    private int currentPage;            //当前页
    private int currentPageCount;          //当前页的数量
    private int pathCount;
    private String pageTotleCount;

    private Button bt_start_result;
    private Button bt_middle_result;
    private Button bt_end_result;

    private boolean isLoadMore;

    private RealResultAdapter realResultAdapter;
    
    /**
     * Static, so the base URL is read from the config once, when the class loads.
     */
    private static String realResultUrl  = ApplicationMain.getInstance()
            .getCgtConfig().getRequestUrl() + "admin/interData/mobileClient/getCaseListByUser";

    @Override
    protected void addEventListener() {
        bt_start_result.setOnClickListener(this);
        bt_middle_result.setOnClickListener(this);
        bt_end_result.setOnClickListener(this);
        xlistView.setOnItemClickListener(this);
        xlistView.setPullRefreshEnable(true);
        xlistView.setXListViewListener(this);
    }

    @Override
    protected void handleMessage(Message msg) {

        if (msg.what == HandlerStatus.GET_REALRESULT) {
            if (msg.arg1 == HandlerStatus.HANDLE_OK) {   //数据解析成功
                xlistView.setPullLoadEnable(true);
                CgNews cgNews = (CgNews) msg.obj;
                pageTotleCount = cgNews.getNewstotalCount();
                // The count assumes 10 rows per page, matching pageSize from
                // initCurrentPageAndCount. Page 2 with 7 rows gives 27. If the total is "27", the
                // rows still show, then the notice and pull-up is disabled.
                pathCount = currentPage * 10 + cgNews.getCgNews().size();
                // A refreshed page is inserted above the old rows in its own order: a, b, c
                // stay a, b, c.
                if (isLoadMore) {
                    for (int i = 0; i < cgNews.getCgNews().size(); i++) {
                        cgnew.add(i, cgNews.getCgNews().get(i));
                    }
                } else {
                    cgnew = cgNews.getCgNews();
                }
                resetListDataset(cgnew);
                if (pageTotleCount.equals(String.valueOf(pathCount)) && pathCount >= 10) {
                    Msg.showInfo(this, "没有太多更新了！");
                    xlistView.setPullLoadEnable(false);
                }
            }
            // The dialog and the pull-down header close for every GET_REALRESULT message, parsed or not.
            xlistView.stopRefresh();
            closeProgress();
        }
    }

    @Override
    protected void onCancelProgress(DialogInterface dialog) {

    }

    /**
     * 加载新数据
     */
    private void resetListDataset(List<Cgnew> realResult) {
        // On a first load a new adapter is attached to the list. On refresh the attached one is
        // told, the pull animation stops and the refresh time is set. Either way pull-up ends
        // disabled, overriding the enable in handleMessage.
        if (isLoadMore) {
            String time = ActivityTools.getSimpleDateFormat().format(new Date());
            realResultAdapter.notifyDataSetChanged();
            xlistView.stopRefresh();
            xlistView.setRefreshTime(time);
        } else {
            realResultAdapter = new RealResultAdapter(realResult);
            xlistView.setAdapter(realResultAdapter);
        }
        xlistView.setPullLoadEnable(false);
    }

    @Override
    protected void setLayout() {
        initActivity();
        setContentView(R.layout.activity_deal_result);

        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitleText(R.string.real_result);
        titlebar.setToHelpPanelId(R.id.layoutSjtbHelp);
        titlebar.setHelpBtnVisible(false);

        // Must be one of the three state labels; any other value makes doInit send no request.
        realResult = getIntent().getStringExtra("realResult");
        xlistView = (XListView) findViewById(R.id.listview);

        bt_start_result = (Button) findViewById(R.id.bt_start_result);
        bt_middle_result = (Button) findViewById(R.id.bt_middle_result);
        bt_end_result = (Button) findViewById(R.id.bt_end_result);
    }

    @Override
    protected void doInit() {
        initCurrentPageAndCount();

        // States 0, 1 and 2 stand for 未处理, 处理中 and 已处理; "283" is sent as userId.
        if ("未处理".equals(realResult)) {
            startResult();
            doRealResult(realResultUrl, realResult, "283", 0, currentPage, currentPageCount);
        } else if ("处理中".equals(realResult)) {
            middleResult();
            doRealResult(realResultUrl, realResult, "283", 1, currentPage, currentPageCount);
        } else if ("已处理".equals(realResult)) {
            endResult();
            doRealResult(realResultUrl, realResult, "283", 2, currentPage, currentPageCount);
        }
    }

    private void doRealResult(String url, String title,
                              String userId, int state, int currentPage, int currentPageCount) {

        // Every reply sends a message to the handler; only a non-empty body is parsed.
        final Message message = baseHandler.obtainMessage();
        realState = state;
        showProgress("正在加载中。。。", title);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("state", state);
        params.put("currentPage", currentPage);
        params.put("pageSize", currentPageCount);
        asyncHttpClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                message.what = HandlerStatus.GET_REALRESULT;
                String res = new String(result);
                if (!TextUtils.isEmpty(res)) {
                    CgNews cgNews = Parser.getParser().parserRealResult(res);
                    message.arg1 = HandlerStatus.HANDLE_OK;
                    message.obj = cgNews;
                }
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The page is stepped back, so pulling down asks for it again.
                RealResultActivity.this.currentPage--;
                Msg.showInfo(RealResultActivity.this, "网络异常，请检测网络重试~");
                message.what = HandlerStatus.GET_REALRESULT;
                baseHandler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // Moves to the next page and marks the reply to be prepended rather than replace the list,
        // once the state has a list.
        isLoadMore = cgnew != null;
        currentPage++;
        doRealResult(realResultUrl, realResult, "283", realState, currentPage, currentPageCount);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start_result:
                // The page is reset to 0 and the size to 10 before switching state, so the
                // counting in handleMessage starts over and the reply replaces the list.
                initCurrentPageAndCount();
                startResult();
                realResult = "未处理";
                doRealResult(realResultUrl, realResult, "283", 0, currentPage, currentPageCount);
                break;
            case R.id.bt_middle_result:
                initCurrentPageAndCount();
                middleResult();
                realResult = "处理中";
                doRealResult(realResultUrl, realResult, "283", 1, currentPage, currentPageCount);
                break;
            case R.id.bt_end_result:
                initCurrentPageAndCount();
                endResult();
                realResult = "已处理";
                doRealResult(realResultUrl, realResult, "283", 2, currentPage, currentPageCount);
                break;
        }
    }

    /**
     * 改变页面数值时，还原页面内数值
     */
    private void initCurrentPageAndCount() {
        currentPage = 0;
        currentPageCount = 10;
        isLoadMore = false;
        cgnew = null;
    }

    /**
     * 已处理
     */
    private void endResult() {
        bt_end_result.setBackgroundResource(R.drawable.ranking_down);
        bt_start_result.setBackgroundResource(R.drawable.ranking);
        bt_middle_result.setBackgroundResource(R.drawable.ranking);
    }

    /**
     * 处理中
     */
    private void middleResult() {
        bt_middle_result.setBackgroundResource(R.drawable.ranking_down);
        bt_start_result.setBackgroundResource(R.drawable.ranking);
        bt_end_result.setBackgroundResource(R.drawable.ranking);
    }

    /**
     * 未处理
     */
    private void startResult() {
        bt_start_result.setBackgroundResource(R.drawable.ranking_down);
        bt_middle_result.setBackgroundResource(R.drawable.ranking);
        bt_end_result.setBackgroundResource(R.drawable.ranking);
    }
    
    /**
     * The extra key "realResult" is the one setLayout reads.
     */
    public static void launch(Activity activity, String realResult) {
        Intent intent = new Intent(activity, RealResultActivity.class);
        intent.putExtra("realResult", realResult);
        activity.startActivity(intent);
    }
}
