/*
 * Lists the news items stored as favourites in the local FinalDb database. Each onResume rebuilds
 * listData from every stored Cgnew row, in the reverse of the order findAll returns them, and
 * refreshes the SimpleAdapter. Tapping a row opens the detail screen with that row's id, title and
 * time.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenbenix.cgt.model.Cgnew;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class RackDetailListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView lv_List=null;
	private SimpleAdapter adapter=null;
    private List<HashMap<String, String>> listData =new ArrayList<HashMap<String,String>>();
	@Override
	protected void handleMessage(Message msg) {
		
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		
	}

	@Override
	protected void doInit() {
		
	}

	@Override
	protected void addEventListener() {
		
	}

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.activity_fav_list);
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.setTitleText("我的收藏");
		titlebar.setHelpBtnVisible(false);
		titlebar.setBackBtnVisible(false);
		lv_List=(ListView) findViewById(R.id.lv_List);
		// Only the "title" key is bound, to tv_content5; "id" and "time" ride along in each map
		// for the click handler.
		adapter = new SimpleAdapter(this, listData,
				R.layout.fav_item, new String[] { "title" },
				new int[] { R.id.tv_content5 });
		lv_List.setAdapter(adapter);
		lv_List.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
     // Cleared first, so each resume rebuilds the list instead of appending duplicates.
     listData.clear();
		FinalDb db = FinalDb.create(this);
		List<Cgnew> listNews=db.findAll(Cgnew.class);
		// Walks backward, so the last row returned by findAll is shown at the top.
		for (int i = listNews.size()-1; i >=0; i--) {
			Cgnew temNew=listNews.get(i);	
			HashMap<String, String> item=new HashMap<String, String>();
			item.put("title", temNew.getTitle());
			item.put("id", temNew.getNewId());
			item.put("time", temNew.getCreateTime());
			listData.add(item);
		}
		// An empty store shows a notice and leaves the list empty.
		if (listData.size()<=0) {
			Msg.showInfo(RackDetailListActivity.this, "您没有新的收藏~");
		}
	adapter.notifyDataSetChanged();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, FrmNewsDetailActivity.class);
		// Positions index listData directly, with no offset.
		String newsId = listData.get(position).get("id");
		String title = listData.get(position).get("title");
		String time = listData.get(position).get("time");
		intent.putExtra("id", newsId);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		startActivity(intent);
	}

}
