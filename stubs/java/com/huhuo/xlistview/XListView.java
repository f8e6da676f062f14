/* Stand-in for the XListView library's XListView (not served by any registry): a ListView with a
 * pull-down-to-refresh header (list position 0) and a "load more" footer, both built in code. */
package com.huhuo.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final LinearLayout headerContent;
	private final TextView headerHint, headerTime, footerHint;
	/** How far (px) the header or footer must be pulled before letting go starts the request. */
	private final int pullDistance;
	private boolean pullRefreshEnable = true, pullLoadEnable = false, refreshing = false, loading = false;
	private float lastY = -1;
	private float pulledUp = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);

		headerHint = new TextView(context);
		headerTime = new TextView(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		LinearLayout header = new LinearLayout(context);
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footerHint = new TextView(context);
		footerHint.setGravity(Gravity.CENTER);
		footerHint.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
		footerHint.setText("查看更多");
		footerHint.setVisibility(View.GONE);
		footerHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText("上次更新：" + time);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int headerHeight = headerContent.getLayoutParams().height;
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				setHeaderHeight((int) Math.max(0, headerHeight + dy / 2));
				headerHint.setText(headerContent.getLayoutParams().height > pullDistance ? "松开刷新" : "下拉刷新");
			} else if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				pulledUp -= dy / 2;
				footerHint.setText(pulledUp > pullDistance ? "松开加载更多" : "查看更多");
			}
			break;
		default:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && headerContent.getLayoutParams().height > pullDistance) {
				refreshing = true;
				setHeaderHeight(pullDistance);
				headerHint.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (pulledUp > pullDistance) {
				startLoadMore();
			}
			pulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading) {
			loading = true;
			footerHint.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	/**
	 * Sets the header height at once in this stub, whereas the library's XListView animates the
	 * header back with a Scroller.
	 */
	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		params.height = height;
		headerContent.setLayoutParams(params);
	}
}
