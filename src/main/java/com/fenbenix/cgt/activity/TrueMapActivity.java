/*
 * Sets up a screen with the datasync layout and a titled bar whose help panel is linked but whose
 * help button is hidden. It adds no listeners and handles no messages.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.os.Message;

import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

/**
 * 
 * @category 真三维地图菜单界面
 *
 */
public class TrueMapActivity extends BaseActivity{
	
	/**线程 */
	private BaseThread thread;	
	
	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.datasync);
		TitleBar titlebar=(TitleBar)findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.truemap_menu);
		titlebar.setToHelpPanelId(R.id.layoutSjtbHelp);
		titlebar.setHelpBtnVisible(false);		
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
	


}
