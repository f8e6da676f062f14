/*
 * Shows one report as a two-column list. doInit reads the serializable map extra "ob" and builds
 * five label/value rows from title, content, siteTime, address and state. It appends them to
 * listData, the list that the SimpleAdapter from initList reads, and StateToStr turns the state
 * code into a label.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportDetailActivity extends BaseActivity {

	private SimpleAdapter simpleAdapter = null;
	/**
	 * Backing list for simpleAdapter: each row's "name" value goes to item0 and its "count" value
	 * to item1.
	 */
	List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private ListView listView = null;
	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.problem_detail);
		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText("详细信息");
		titlebar.setHelpBtnVisible(false);
		titlebar.setBackBtnVisible(false);
		initList();
	}

	@Override
	protected void addEventListener() {
		
	}

	@Override
	protected void doInit() {
			HashMap<String, String> ob=(HashMap<String, String>) getIntent().getSerializableExtra("ob");
			HashMap<String, String> tem=new HashMap<String, String>();
			tem.put("name", "标题:");
			tem.put("count", ob.get("title"));
			listData.add(tem);
			HashMap<String, String> tem1=new HashMap<String, String>();
			tem1.put("name", "描述:");
			tem1.put("count", ob.get("content"));
			listData.add(tem1);
			HashMap<String, String> tem2=new HashMap<String, String>();
			tem2.put("name", "时间:");
			tem2.put("count", ob.get("siteTime"));
			listData.add(tem2);
			HashMap<String, String> tem3=new HashMap<String, String>();
			tem3.put("name", "地点:");
			tem3.put("count", ob.get("address"));
			listData.add(tem3);
			HashMap<String, String> tem4=new HashMap<String, String>();
			tem4.put("name", "状态:");
			tem4.put("count", StateToStr(ob.get("state")));
			listData.add(tem4);
			
		// Needs initList to have created simpleAdapter first; the notify redraws the list with the
		// five rows just added.
		simpleAdapter.notifyDataSetChanged();
	}

	@Override
	protected void handleMessage(Message msg) {
		
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		
	}

	/**
	 * 状态值与状态名称对应的关系
	 */
	private String StateToStr(String para) {
		String returnResult = null;
		// Codes 0 to 3 map to their own labels, and any other number falls back to the label for
		// 0, so "5" shows as "待受理"; null or non-numeric text throws NumberFormatException.
		switch (Integer.valueOf(para)) {
		case 0:
			returnResult = "待受理";
			break;
		case 1:
			returnResult = "处理中";
			break;
		case 2:
			returnResult = "已处理";
			break;
		case 3:
			returnResult = "未受理";
			break;
		default:
			returnResult = "待受理";
			break;
		}
		return returnResult;
	}
	private void initList() {
		listView = (ListView) findViewById(R.id.data_list);
		// The adapter is created and bound to the list only once; later calls just refresh it.
		if(simpleAdapter==null){
			simpleAdapter = new SimpleAdapter(this, listData,
					R.layout.kqzl_zd_info_list_item, new String[] { "name", "count" }, new int[] { R.id.item0,
							R.id.item1 });
			listView.setAdapter(simpleAdapter);
			simpleAdapter.notifyDataSetChanged();
		}else{
			simpleAdapter.notifyDataSetChanged();
		}
		
	}
	
	
}
