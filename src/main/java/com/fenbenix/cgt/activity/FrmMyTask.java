/*
 * Shows two paged lists of the user's cases, one to check and one to re-check, and loads each page
 * on a background BaseThread. The thread requests page nowPage+1 and posts the result to
 * baseHandler. handleMessage then runs on the UI thread: it builds or extends that list's adapter
 * and advances the page counter. Scrolling a list to its end while idle asks for its next page,
 * but only if no request for that list is running and pages remain. Tapping a label or row shows
 * that list and hides the other. Tapping a row's detail button opens the map page with the case's
 * coordinates. The views must be found by setLayout before listeners are added or requests are
 * made.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenix.cgt.model.CaseModel;
import com.fenbenix.cgt.model.ResponseResult;
import com.fenbenix.cgt.request.Request;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.HandlerStatus;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.view.ListModelAdapterUseListItemView;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrmMyTask extends BaseActivity {
	/**
	 * 待核实
	 */
	private ListView listCheckProblem;
	/**
	 * 待复核
	 */
	private ListView listReCheckProblem;
	/**
	 * 任务类型选择标签
	 */
	private TextView labelCheckTask;
	private TextView labelReCheckTask;
	/**
	 * Keys into threadMap. Each list has at most one entry, and each new request for that list
	 * replaces it.
	 */
	private final String THREADGETCHECKTASK="CHECKTASK";
	private final String THREADGETRECHECKTASK="RECHECKTASK";
	/**
	 * Pages of re-check results loaded so far. The next request asks for 1-based page
	 * nowPageReCheck+1, and the counter rises only after a successful response.
	 */
	protected int nowPageReCheck=0;
	/**
	 * Total item count from the latest re-check response. Together with the page size it gives the
	 * page count.
	 */
	private int totalCountReCheck=0;
	protected int nowPageCheck=0;
	private int totalCountCheck=0;
	// The request threads look themselves up here while the UI thread puts the other one.
	private Map<String,BaseThread> threadMap=new ConcurrentHashMap<String, BaseThread>(2);
	/**
	 * 任务类型选择事件
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==labelCheckTask){
				setMaxView(listCheckProblem);
			}else if(v==labelReCheckTask){
				setMaxView(listReCheckProblem);
			}
		}
	};
	/**
	 * 任务条目点击事件
	 */
	private AdapterView.OnItemClickListener itemClick =new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
			CaseModel item = null;
			Intent intent;
			// Row clicks come from the detail button, whose listener is handed to the adapter. The
			// case's longitude and latitude strings are parsed into the X and Y extras, and
			// Double.parseDouble throws on null or non-numeric text.
			if(parent==listCheckProblem){
				item=(CaseModel)listCheckProblem.getItemAtPosition(position);
				intent = new Intent(FrmMyTask.this, FrmMapSupMap.class);
				// The extra's key tells the map page which kind of task it received.
				intent.putExtra("checkedProblemItem",item);
				intent.putExtra("X", Double.parseDouble(item.getCaseLongitude())).putExtra("Y", Double.parseDouble(item.getCaseLatitude()));
				startActivity (intent);
			}else if(parent==listReCheckProblem){
				item=(CaseModel)listReCheckProblem.getItemAtPosition(position);
				intent = new Intent(FrmMyTask.this, FrmMapSupMap.class);
				intent.putExtra("reCheckedProblemItem",item);
				intent.putExtra("X", Double.parseDouble(item.getCaseLongitude())).putExtra("Y", Double.parseDouble(item.getCaseLatitude()));
				startActivity (intent);
			}
			
		}
	};
	/**
	 * 任务条目选中效果
	 */
	@SuppressWarnings("unchecked")
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(parent==listCheckProblem){
				setMaxView(listCheckProblem);
				// Stores the tapped position in the adapter and redraws, so the row can be shown
				// as selected.
				ListModelAdapterUseListItemView<CaseModel> adapter=(ListModelAdapterUseListItemView<CaseModel>)listCheckProblem.getAdapter();
				adapter.setItemIndex(position);
				adapter.notifyDataSetChanged();
			}else if(parent==listReCheckProblem){
				setMaxView(listReCheckProblem);
				ListModelAdapterUseListItemView<CaseModel> adapter=(ListModelAdapterUseListItemView<CaseModel>)listReCheckProblem.getAdapter();
				adapter.setItemIndex(position);
				adapter.notifyDataSetChanged();
			}
			
		}
	};	
	/**
	 * 任务列表拖动监控事件
	 */
	private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//滚动条到底
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// This holds only when the last row is visible. For example, with 20 rows the last
				// visible position must be 19.
				if ((view.getLastVisiblePosition() + 1) == view.getCount()) {
					if(view==listCheckProblem){
						// A second request for the same list is not started while the first thread
						// still reports that it is running.
						if((!threadMap.containsKey(THREADGETCHECKTASK))||(!threadMap.get(THREADGETCHECKTASK).getIsThreadGoing())){
							// The page count is ceil(total / pageSize). For example, with total 45
							// and pageSize 20 the count is ceil(2.25) = 3, so pages load while
							// nowPageCheck is 0, 1 or 2. Before any response the total is 0, so
							// scrolling loads nothing.
							if(nowPageCheck<Math.ceil((double)totalCountCheck/(double)ApplicationMain.getInstance().getCgtConfig().getPageSize())){
								getProblemCheckList();
							}
						}
					}else if(view==listReCheckProblem){
						if((!threadMap.containsKey(THREADGETRECHECKTASK))||(!threadMap.get(THREADGETRECHECKTASK).getIsThreadGoing())){
							if(nowPageReCheck<Math.ceil((double)totalCountReCheck/(double)ApplicationMain.getInstance().getCgtConfig().getPageSize())){
								getProblemReCheckList();
							}
						}
					}
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	};
	/**
	 * The list currently shown. It is null until the first call to setMaxView.
	 */
	private ListView nowMaxView;
	/**
	 * 添加事件监听
	 */
	@Override	
	protected void addEventListener() {
		labelCheckTask.setOnClickListener(onClickListener);
		labelReCheckTask.setOnClickListener(onClickListener);
		listCheckProblem.setOnItemClickListener(onItemClickListener);
		listCheckProblem.setOnScrollListener(onScrollListener);
		listReCheckProblem.setOnItemClickListener(onItemClickListener);
		listReCheckProblem.setOnScrollListener(onScrollListener);

	}
	/**
	 * 响应接口请求结果
	 */
	@Override
	protected void handleMessage(Message msg) {
		// REQUEST_GETPROBLEMCHECKLIST carries the check-list response and
		// REQUEST_GETPROBLEMRECHECKLIST the re-check-list response. In both, arg1 HANDLE_OK means
		// success and HANDLE_ERROR means the request threw.
		if(msg.what == HandlerStatus.REQUEST_GETPROBLEMCHECKLIST) {
			// The thread has already sent its answer, so it is interrupted here.
			BaseThread thread=threadMap.get(THREADGETCHECKTASK);
			// none after a cancel cleared the map; the answer then comes to the closed page
			if(thread!=null)
				thread.interrupt();
			switch(msg.arg1) {
			case HandlerStatus.HANDLE_OK:
				if(msg.obj!=null){
					ResponseResult<List<CaseModel>> listItem=(ResponseResult<List<CaseModel>>)msg.obj;
					if(listItem!=null){
						// The total is refreshed from every page, so the scroll check uses the
						// latest count.
						totalCountCheck=listItem.getAllCount();
						if(listItem.getAllCount()<=0){
							Msg.showInfo(this, "未查询到任何核实任务项");
						}
						// Page zero installs a new adapter, which replaces any earlier rows after
						// a refresh. Later pages are appended to the existing adapter.
						if(nowPageCheck==0){
							ListModelAdapterUseListItemView<CaseModel> listItemAdapter=new ListModelAdapterUseListItemView<CaseModel>(
									this, listItem.getResultObj(), R.layout.listitemview,
									new String[]{"caseId","caseSituation","startTimeDate","startTimeTime"},
									new int[]{R.id.caseId,R.id.caseDescription,R.id.startTimeDate,R.id.startTimeTime},
									R.id.btnViewDetail,itemClick);
							listCheckProblem.setAdapter(listItemAdapter);
						}else{
							@SuppressWarnings("unchecked")
							ListModelAdapterUseListItemView<CaseModel> adapter=(ListModelAdapterUseListItemView<CaseModel>)listCheckProblem.getAdapter();
							adapter.addData(listItem.getResultObj());
							adapter.notifyDataSetChanged();
						}
						// The counter is advanced only after a successful, non-null result. After
						// an error, the next scroll asks for the same page again.
						nowPageCheck++;
					}
				}
				break;
			default:
				Msg.showInfo(this, "获取案卷核实列表时出错！");
			}
			// Both requests show the same progress prompt. It is closed only when the other list
			// has no running request.
			if((!threadMap.containsKey(THREADGETRECHECKTASK))||(!threadMap.get(THREADGETRECHECKTASK).getIsThreadGoing())){
				closeProgress();
			}
		}else if(msg.what == HandlerStatus.REQUEST_GETPROBLEMRECHECKLIST){
			BaseThread thread=threadMap.get(THREADGETRECHECKTASK);
			// none after a cancel cleared the map; the answer then comes to the closed page
			if(thread!=null)
				thread.interrupt();
			switch(msg.arg1) {
			case HandlerStatus.HANDLE_OK:
				if(msg.obj!=null){
					ResponseResult<List<CaseModel>> listItem=(ResponseResult<List<CaseModel>>)msg.obj;
					if(listItem!=null){
						totalCountReCheck=listItem.getAllCount();
						if(listItem.getAllCount()<=0){
							Msg.showInfo(this, "未查询到任何复核任务项");
						}
						if(nowPageReCheck==0){
							ListModelAdapterUseListItemView<CaseModel> listItemAdapter=new ListModelAdapterUseListItemView<CaseModel>(
									this, listItem.getResultObj(), R.layout.listitemview,
									new String[]{"caseId","caseSituation","startTimeDate","startTimeTime"},
									new int[]{R.id.caseId,R.id.caseDescription,R.id.startTimeDate,R.id.startTimeTime},
									R.id.btnViewDetail,itemClick);
							listReCheckProblem.setAdapter(listItemAdapter);
						}else{
							@SuppressWarnings("unchecked")
							ListModelAdapterUseListItemView<CaseModel> adapter=(ListModelAdapterUseListItemView<CaseModel>)listReCheckProblem.getAdapter();
							adapter.addData(listItem.getResultObj());
							adapter.notifyDataSetChanged();
						}
						nowPageReCheck++;
					}
				}
				break;
			default:
				Msg.showInfo(this, "获取案卷复核列表时出错！");
			}
			if((!threadMap.containsKey(THREADGETCHECKTASK))||(!threadMap.get(THREADGETCHECKTASK).getIsThreadGoing())){
				closeProgress();
			}
		}
	}
	/**
	 * 处理取消提示信息框
	 */
	@Override
	protected void onCancelProgress(DialogInterface dialog) {
		// Both request threads are interrupted, and the map is cleared before the page closes.
		for(BaseThread thread:threadMap.values()){
			if(thread!=null){
				thread.interrupt();
			}
		}		
		threadMap.clear();
		FrmMyTask.this.finish();
	}
	/**
	 * 显示页面
	 */
	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.mytask);
		listCheckProblem=(ListView)findViewById(R.id.listCheckProblem);
		listReCheckProblem=(ListView)findViewById(R.id.listReCheckProblem);
		labelCheckTask=(TextView)findViewById(R.id.labelCheckTask);
		labelReCheckTask=(TextView)findViewById(R.id.labelReCheckTask);
		TitleBar titlebar=(TitleBar)this.findViewById(R.id.titlebar);
		titlebar.setTitleText(R.string.module_mytask);
		titlebar.setToHelpPanelId(R.id.layoutWdrwHelp);
	}
	/**
	 * 执行初始化动作
	 */
	@Override
	protected void doInit() {
		// Both lists load at once. Each request puts its own key, so the two never overwrite each
		// other.
		getProblemCheckList();
		getProblemReCheckList();
	}
	/**
	 * 设置标签放大效果
	 * @param maxItem 放大的标签
	 */
	private void setMaxView(ListView maxItem){
		// On the first call there is no current view, so the other list is treated as current and
		// hidden. For example, a first tap on the re-check label hides the check list and shows
		// the re-check list.
		if(nowMaxView!=maxItem){
			if(nowMaxView==null){
				if(maxItem==listCheckProblem){
					nowMaxView=listReCheckProblem;
				}else{
					nowMaxView=listCheckProblem;
				}
			}
			nowMaxView.setVisibility(View.GONE);
			maxItem.setVisibility(View.VISIBLE);
			nowMaxView=maxItem;
		}
	}
	/**
	 * 获取待核实列表
	 */
	private void getProblemCheckList(){
		BaseThread thread=new BaseThread(baseHandler){
			@Override
			public void runThread() {
				// The thread finds itself through the map to obtain its Message. This works
				// because the put below runs before start.
				BaseThread reqThread=threadMap.get(THREADGETCHECKTASK);
				Message msg = reqThread.obtainMessage();
				if(msg != null) {					
					msg.what = HandlerStatus.REQUEST_GETPROBLEMCHECKLIST;
					try{
						// The page number is read from the field when the thread runs, not when it
						// is created.
						ResponseResult<List<CaseModel>> listItem=Request.getRequest().getProblemCheckList(ApplicationMain.getInstance().getUserModel().getBgAdminId(),nowPageCheck+1,ApplicationMain.getInstance().getCgtConfig().getPageSize());
						msg.arg1 = HandlerStatus.HANDLE_OK;
						msg.obj=listItem;
					}catch(Exception e){
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
						e.printStackTrace();
					}
					reqThread.sendMessage(msg);
				}
			}
		};
		// The entry must be in the map before start, or runThread would look up nothing.
		threadMap.put(THREADGETCHECKTASK, thread);
		showProgress("我的任务列表查询中。。。", "我的任务");
		thread.start();
	}
	/**
	 * 获取复核任务列表
	 */
	private void getProblemReCheckList(){
		BaseThread thread=new BaseThread(baseHandler){
			@Override
			public void runThread() {
				BaseThread reqThread=threadMap.get(THREADGETRECHECKTASK);
				Message msg = reqThread.obtainMessage();
				if(msg != null) {					
					msg.what = HandlerStatus.REQUEST_GETPROBLEMRECHECKLIST;
					try{
						ResponseResult<List<CaseModel>> listItem=Request.getRequest().getProblemReCheckList(ApplicationMain.getInstance().getUserModel().getBgAdminId(),nowPageReCheck+1,ApplicationMain.getInstance().getCgtConfig().getPageSize());
						msg.arg1 = HandlerStatus.HANDLE_OK;
						msg.obj=listItem;
					}catch(Exception e){
						msg.arg1 = HandlerStatus.HANDLE_ERROR;
						e.printStackTrace();
					}
					reqThread.sendMessage(msg);
				}
			}
		};
		threadMap.put(THREADGETRECHECKTASK, thread);
		showProgress("我的任务列表查询中。。。", "我的任务");
		thread.start();
	}
	/***
	 * 刷新复核任务列表
	 */
	public void refreshReCheckList(){
		// Resetting to zero makes the next response build a new adapter instead of appending to
		// the old rows.
		nowPageReCheck=0;
		totalCountReCheck=0;
		getProblemReCheckList();
    }
	/**
	 * 刷新待核实任务列表
	 */
	public void refreshCheckList(){
		// The same reset for the check list: its next response replaces the list from page 1.
		nowPageCheck=0;
		totalCountCheck=0;
		getProblemCheckList();
    }
}
