package com.fenbenix.cgt.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenbenix.cgt.model.BaseModel;

import java.util.List;

/**
 * Binds model properties named in from to the row views in to, with a selected row index
 * (compile-only until the my-tasks issue).
 */
public class ListModelAdapter<T extends BaseModel> extends BaseAdapter {

	protected Context context;
	/**
	 * The selected row; -1 matches no row.
	 */
	protected int itemIndex = -1;

	public ListModelAdapter(Context context, List<T> data, int resource, String[] from, int[] to) {
		this.context = context;
	}

	public void addData(List<T> data) {
		throw new UnsupportedOperationException("ListModelAdapter");
	}

	public void setItemIndex(int itemIndex) {
		throw new UnsupportedOperationException("ListModelAdapter");
	}

	public int getItemIndex() {
		throw new UnsupportedOperationException("ListModelAdapter");
	}

	@Override
	public int getCount() {
		throw new UnsupportedOperationException("ListModelAdapter");
	}

	@Override
	public Object getItem(int position) {
		throw new UnsupportedOperationException("ListModelAdapter");
	}

	@Override
	public long getItemId(int position) {
		throw new UnsupportedOperationException("ListModelAdapter");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException("ListModelAdapter");
	}
}
