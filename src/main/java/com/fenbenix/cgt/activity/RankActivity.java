/*
 * Shows a five-tab public ranking screen. Each radio tab queries one server endpoint with a type
 * from "1" to "5" and lists the JSON rows that come back. All five tabs bind to one shared
 * dataList. Tabs 0–3 share a list with a column header, and tab 4 uses a second list whose rows
 * open a detail screen. Switching tabs parks the current rows in a per-type cache, then either
 * restores the target tab's cached rows or fetches them. Replies pass from the HTTP callback
 * through baseHandler to handleMessage, which keeps only replies whose type is still selected.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huhuo.xlistview.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        XListView.IXListViewListener {

    private RadioGroup groupdept = null;
    /**
     * xlistView shows tabs 0–3 with rank_item rows (sn, tempName, count), and xlistView1 shows tab
     * 4 with rule_item rows (content, siteTime); setTopState makes one of them visible.
     */
    private XListView xlistView, xlistView1;
    private SimpleAdapter simpleAdapter, simpleAdapter1;
    /**
     * Both adapters are bound to this same list, so after rows arrive only the adapter of the
     * visible list is notified, chosen by type; after a clear both are.
     */
    private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    private BaseThread thread;
    /**
     * Built once from the configured base URL; every tab uses this address and differs only in the
     * type parameter.
     */
    private String reqUrl = ApplicationMain.getInstance().getCgtConfig().getRequestUrl() + "admin/interData/mobileClient/getPublicShowInfo";

    private int currentPage;              //当前页
    private int currentPageCount;          //当前页的数量

    /**
     * Set only by onRefresh, so the reply ends through loadFinish (stopping the pull header)
     * instead of closeProgress.
     */
    private boolean isRefresh = false;

    /**
     * Always one more than the selected tab index. It picks the server query, the cacheList key,
     * and, when "5", the second list.
     */
    private String type = "1";
    /**
     * The array order fixes each tab's index and RadioButton id.
     */
    private String[] tabAr = {"问题类型", "区域排行", "热心市民", "最热问题", "最新问题"};

    /**
     * Keys "1" to "5" are created by initDeptH. onCheckedChanged calls get(type).clear() without a
     * null check, so initDeptH must run before any check change.
     */
    private HashMap<String, List<HashMap<String, String>>> cacheList = new HashMap<String, List<HashMap<String, String>>>();

    @Override
    protected void doInit() {

    }

    @Override
    protected void setLayout() {
        initActivity();
        setContentView(R.layout.activity_my_report1);
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitleText("公示排行");
        titlebar.setHelpBtnVisible(false);
        titlebar.setBackBtnVisible(false);

        title_top = (LinearLayout) findViewById(R.id.title_top);
        tv_content5 = (TextView) findViewById(R.id.tv_content5);
        xlistView1 = (XListView) findViewById(R.id.listview1);
        xlistView = (XListView) findViewById(R.id.listview);

        // Both lists only support pull-down refresh; loadFinish disables pull-up again after every
        // refresh.
        xlistView.setPullLoadEnable(false);
        simpleAdapter = new SimpleAdapter(this,
                dataList,
                R.layout.rank_item,
                new String[]{"sn", "tempName", "count"},
                new int[]{R.id.tv_content4, R.id.tv_content5, R.id.tv_content6}
        );
        xlistView.setAdapter(simpleAdapter);

        xlistView1.setPullLoadEnable(false);
        simpleAdapter1 = new SimpleAdapter(this,
                dataList,
                R.layout.rule_item,
                new String[]{"content", "siteTime"},
                new int[]{R.id.tv_content5, R.id.tv_content6}
        );
        xlistView1.setAdapter(simpleAdapter1);

        groupdept = (RadioGroup) findViewById(R.id.dept_group);
        // The listener is attached before initDeptH, so its setChecked(true) on tab 0 fires
        // onCheckedChanged and triggers the first load.
        groupdept.setOnCheckedChangeListener(this);

        ApplicationMain.setRate(this);
        initDeptH();
    }

    @Override
    protected void addEventListener() {
        xlistView.setOnItemClickListener(onItemClickListener);
        xlistView.setXListViewListener(this);
        xlistView1.setOnItemClickListener(onItemClickListener);
        xlistView1.setXListViewListener(this);
    }

    @Override
    protected void onCancelProgress(DialogInterface dialog) {
        //中断线程
        if (thread != null) thread.interrupt();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // A cleared RadioGroup reports id -1, which finds no button, so nothing changes.
        RadioButton rd = (RadioButton) radioGroup.findViewById(i);
        if (rd == null) return;
        int tabIndex = rd.getId();
        setTopState(tabIndex);
        // Saves the rows of the tab being left under its own key, replacing any older copy, before
        // dataList is emptied.
        cacheList.get(type).clear();
        cacheList.get(type).addAll(dataList);
        dataList.clear();
        simpleAdapter.notifyDataSetChanged();
        simpleAdapter1.notifyDataSetChanged();
        // Example: leaving tab 0 with 8 rows for an empty tab 4 stores 8 rows under "1" and
        // fetches type "5"; going back then restores those 8 rows without a request.
        List<HashMap<String, String>> curList = cacheList.get((tabIndex + 1) + "");
        if (curList != null && curList.size() > 0) {
            type = "" + (tabIndex + 1);
            dataList.addAll(cacheList.get((tabIndex + 1) + ""));
            if (tabIndex == 4) {
                simpleAdapter1.notifyDataSetChanged();
            } else {
                simpleAdapter.notifyDataSetChanged();
            }
        } else {
            type = "" + (tabIndex + 1);
            doGet();
        }
    }

    private void initDeptH() {
        groupdept.removeAllViews();
        for (int i = 0; i < tabAr.length; i++) {
            // Each tab is 50 × ApplicationMain.RATE pixels tall, with width fitted to its label.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (50.0 * ApplicationMain.RATE));
            RadioButton rb = new RadioButton(this);
            // The id equals the tab index, which onCheckedChanged and setTopState read back as
            // tabIndex.
            rb.setId(i);
            rb.setText(tabAr[i]);
            rb.setTag(i);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setBackgroundResource(R.drawable.radiobtnlocal);
            rb.setGravity(Gravity.CENTER);
            rb.setTextColor(getResources().getColorStateList(R.color.color_radiobutton));
            groupdept.addView(rb, params);
            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            cacheList.put("" + (i + 1), list);
        }
        ((RadioButton) groupdept.findViewById(0)).setChecked(true);
    }

    @Override
    public void onRefresh() {
        // handleMessage appends to dataList, so it is emptied first to keep rows from doubling.
        dataList.clear();
        simpleAdapter.notifyDataSetChanged();
        simpleAdapter1.notifyDataSetChanged();
        isRefresh = true;
        RequestParams params = new RequestParams();
        params.put("type", type);
        setUrl();
        // isShow is false, so no progress dialog opens; the title only reaches showProgress and
        // goes unused here.
        doGetRank(reqUrl, "城管新闻", params, false);
    }

    private void doGetRank(String url, String title, RequestParams params, final boolean isShow) {
        final Message message = baseHandler.obtainMessage();
        // The type asked for, so a reply that comes after a tab switch is not taken for the new tab.
        message.arg2 = Integer.parseInt(type);
        if (isShow)
            showProgress("正在加载中。。。", title);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Requests give up after 15 seconds and then reach onFailure.
        asyncHttpClient.setTimeout(15000);
        asyncHttpClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                // The what value REQ_COMMON and arg1 HANDLE_OK are the pair that handleMessage matches.
                message.what = HandlerStatus.REQ_COMMON;
                // Decoded with the platform default charset.
                String resultStr = new String(result);
                // An empty body sends no message, so the list stays as it was cleared.
                if (!TextUtils.isEmpty(resultStr)) {
                    message.arg1 = HandlerStatus.HANDLE_OK;
                    message.obj = resultStr;
                    baseHandler.sendMessage(message);
                }
                // Runs whether or not a message was sent, so the dialog or pull header always
                // closes.
                if (isRefresh)
                    loadFinish();
                else
                    closeProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // No message is sent, so the list stays empty until the user refreshes or revisits
                // the tab.
                if (isRefresh)
                    loadFinish();
                else
                    closeProgress();
            }
        });
    }

    private void loadFinish() {
        isRefresh = false;
        String time = ActivityTools.getSimpleDateFormat().format(new Date());
        // Uses the current type, which may differ from the request's type if the tab changed while
        // the request was running.
        if ("5".equals(type)) {
            xlistView1.setRefreshTime(time);
            xlistView1.stopRefresh();
            xlistView1.stopLoadMore();
            xlistView1.setPullLoadEnable(false);
        } else {
            xlistView.setRefreshTime(time);
            xlistView.stopRefresh();
            xlistView.stopLoadMore();
            xlistView.setPullLoadEnable(false);
        }
    }

    @Override
    protected void handleMessage(final Message msg) {
        if (msg.what == HandlerStatus.REQ_COMMON) {
            if (msg.arg1 == HandlerStatus.HANDLE_OK && type.equals(msg.arg2 + "")) {  //请求成功
                // The parsed rows are appended to dataList, so each caller must clear it
                // beforehand. A reply for a tab left since is dropped; that tab loads again.
                List<HashMap<String, String>> temList = jsonToArrayList(msg.obj.toString());
                dataList.addAll(temList);
                if ("5".equals(type))
                    simpleAdapter1.notifyDataSetChanged();
                else
                    simpleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 到达底部（上啦加载）
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Turns a JSON array of objects into one string map per object, in array order.
     */
    private List<HashMap<String, String>> jsonToArrayList(String result) {
        List<HashMap<String, String>> res = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jao = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                Iterator<?> it = jao.keys();
                while (it.hasNext()) {
                    String jk = it.next().toString();
                    // Every value is stored as its toString text, so numbers and nested objects
                    // become strings.
                    map.put(jk, jao.get(jk).toString());
                }
                // A 1-based position, so the third element gets "3"; it overwrites any "sn" key
                // sent by the server.
                map.put("sn", (i + 1) + "");
                res.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Only tab 4 (type "5") rows open a detail screen; ranking rows ignore clicks.
            if ("5".equals(type)) {
                Intent intent = new Intent(RankActivity.this, ReportDetailNewActivity.class);
                // i - 1 maps the clicked position to a dataList index, treating position 0 as a
                // non-data row; the row map is passed whole to ReportDetailNewActivity.
                intent.putExtra("ob", (Serializable) dataList.get(i - 1));
                startActivity(intent);
            }
        }
    };

    private LinearLayout title_top = null; //当未5显示这个layout
    /**
     * Label of the header's name column, set per tab by setTopState.
     */
    private TextView tv_content5 = null;


    private void setTopState(int index) {
        // Cases 0–3 relabel the header and show the first list; any index outside 0–4 changes
        // nothing.
        switch (index) {
            case 0:
                tv_content5.setText("问题类型");
                title_top.setVisibility(View.VISIBLE);
                xlistView.setVisibility(View.VISIBLE);
                xlistView1.setVisibility(View.GONE);
                break;
            case 1:
                tv_content5.setText("区域名称");
                title_top.setVisibility(View.VISIBLE);
                xlistView.setVisibility(View.VISIBLE);
                xlistView1.setVisibility(View.GONE);
                break;
            case 2:
                tv_content5.setText("热心市民");
                title_top.setVisibility(View.VISIBLE);
                xlistView.setVisibility(View.VISIBLE);
                xlistView1.setVisibility(View.GONE);
                break;
            case 3:
                tv_content5.setText("问题标题");
                title_top.setVisibility(View.VISIBLE);
                xlistView.setVisibility(View.VISIBLE);
                xlistView1.setVisibility(View.GONE);
                break;
            // tv_content5 keeps its old text, since the whole header is hidden.
            case 4:
                title_top.setVisibility(View.GONE);
                xlistView.setVisibility(View.GONE);
                xlistView1.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setUrl() {
        if ("1".equals(type) || "2".equals(type)) {
        }
    }

    /**
     * Used when a tab has no cached rows; unlike onRefresh it shows a progress dialog and leaves
     * isRefresh false, so the reply ends through closeProgress.
     */
    private void doGet() {
        RequestParams params = new RequestParams();
        params.put("type", type);
        setUrl();
        doGetRank(reqUrl, "公示排行", params, true);
    }
}
