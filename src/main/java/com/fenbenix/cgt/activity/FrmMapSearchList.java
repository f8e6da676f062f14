/*
 * Shows a list of map search results passed in by the launching screen as a JSON array string
 * under the intent extra "data". setLayout builds a non-refreshing list bound through a
 * SimpleAdapter to listData. doInit fills listData from the JSON and refreshes the list. Both the
 * select button and the title bar back button just close the screen.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.huhuo.xlistview.XListView;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.peoplecg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图搜索结果列表
 *
 */
public class FrmMapSearchList extends BaseActivity {
    private Button btn_select = null;
    private SimpleAdapter simpleAdapter;
    /**
     * Backing list shared with simpleAdapter, so it is mutated in place and never replaced; filled
     * in doInit and cleared in onStop.
     */
    private List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    private XListView xlistView;
    private BaseThread thread;

    private View.OnClickListener oclListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void setLayout() {
        initActivity();

        setContentView(R.layout.activity_map_search_list);
        xlistView = (XListView) this.findViewById(R.id.listview);
        // Both pull gestures are off, so the list only ever shows the rows passed in.
        xlistView.setPullRefreshEnable(false);
        xlistView.setPullLoadEnable(false);
        // Row keys "NAME", "ls" and "Address" come straight from the JSON objects; "num" is added
        // in doInit.
        simpleAdapter = new SimpleAdapter(FrmMapSearchList.this, listData,
                R.layout.list_item_01, new String[]{"num", "NAME", "ls",
                "Address"}, new int[]{R.id.item00, R.id.item01,
                R.id.item02, R.id.item10});
        xlistView.setAdapter(simpleAdapter);
        btn_select = (Button) findViewById(R.id.btn_select);
    }

    @Override
    protected void doInit() {
        // Clearing first keeps a repeated doInit from appending duplicate rows.
        listData.clear();
        String listJson = getIntent().getStringExtra("data");
        try {
            JSONArray jsonArray = new JSONArray(listJson);
            for (int k = 0; k < jsonArray.length(); k++) {
                HashMap<String, String> cachedPointData = new HashMap<String, String>();
                JSONObject jsonObject = jsonArray.getJSONObject(k);
                Iterator<String> keys = jsonObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns every value into text, including numbers and nested objects.
                    cachedPointData.put(key, jsonObject.getString(key));
                }
                // Addition runs left to right, so k = 2 gives 3 and then "3", not "21".
                cachedPointData.put("num",k +1 + "");
                listData.add(cachedPointData);
            }
        } catch (JSONException e) {
            // Rows parsed before a malformed element stay in the list and are still shown.
            e.printStackTrace();
        }
        simpleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void addEventListener() {
        btn_select.setOnClickListener(oclListener);
        this.findViewById(R.id.titlebar_btn_back).setOnClickListener(oclListener);
    }

    @Override
    protected void onCancelProgress(DialogInterface dialog) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        listData.clear();
    }
}
