/*
 * Shows one report in separate text views rather than a list. initData runs at the end of
 * setLayout, after all views are found, and fills them from the map extra "ob": title, finishTime,
 * phone, address, state, content and procmemo. Phone and address get a label prefix only when
 * present; otherwise their views are cleared.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.HashMap;

public class ReportDetailNewActivity extends BaseActivity {
	private TextView detail_title;
	private TextView detail_time;
	private TextView detail_address;
	private TextView detail_phone;
	private TextView detail_state;
	private TextView ask_questions;
	private TextView ask_questions_details;
	private TextView answer_questions;
	private TextView answer_questions_details;
	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.problem_detail_new);
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_time = (TextView) findViewById(R.id.detail_time);
		detail_address = (TextView) findViewById(R.id.detail_address);
		detail_phone = (TextView) findViewById(R.id.detail_phone);
		detail_state = (TextView) findViewById(R.id.detail_state);
		ask_questions = (TextView) findViewById(R.id.ask_questions);
		ask_questions_details = (TextView) findViewById(R.id.ask_questions_details);
		answer_questions = (TextView) findViewById(R.id.answer_questions);
		answer_questions_details = (TextView) findViewById(R.id.answer_questions_details);
		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText("详细信息");
		titlebar.setHelpBtnVisible(false);
		titlebar.setBackBtnVisible(false);
		initData();
	}
	private void initData() {
		// The intent must carry "ob"; without it ob is null and the first get throws
		// NullPointerException.
		HashMap<String, String> ob=(HashMap<String, String>) getIntent().getSerializableExtra("ob");
		detail_title.setText(ob.get("title"));
		detail_time.setText(ob.get("finishTime"));
		if (!TextUtils.isEmpty(ob.get("phone"))) {
			detail_phone.setText("联系方式："+ob.get("phone"));
		}else {
			detail_phone.setText("");
		}
		if (!TextUtils.isEmpty(ob.get("address"))) {
			detail_address.setText("地址："+ob.get("address"));
		}else {
			detail_address.setText("");
		}
		// A null from StateToStr shows as empty text, because TextView treats null as an empty
		// string.
		detail_state.setText(StateToStr(ob.get("state")));
		ask_questions_details.setText(ob.get("content"));
		answer_questions_details.setText(ob.get("procmemo"));
	}

	@Override
	protected void addEventListener() {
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
		// Unlike the list screen, null or empty input returns null without parsing. Other numbers
		// map as 0 to 3, with unknown ones shown like 0, so "7" gives "待受理"; non-numeric text
		// still throws NumberFormatException.
		if (!TextUtils.isEmpty(para)) {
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
		}
		return returnResult;
	}
	
	
}
