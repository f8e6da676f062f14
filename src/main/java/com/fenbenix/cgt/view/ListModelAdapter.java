package com.fenbenix.cgt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenix.cgt.model.BaseModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds model properties named in from to the row views in to, read through their getters (some
 * getters compute their value), with a selected row index.
 */
public class ListModelAdapter<T extends BaseModel> extends BaseAdapter {

	protected Context context;
	/**
	 * The selected row; -1 matches no row.
	 */
	protected int itemIndex = -1;
	private List<T> data;
	private int resource;
	private String[] from;
	private int[] to;

	public ListModelAdapter(Context context, List<T> data, int resource, String[] from, int[] to) {
		this.context = context;
		this.data = new ArrayList<T>(data);
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	/** Appends the rows of the next page. */
	public void addData(List<T> data) {
		this.data.addAll(data);
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(resource, parent, false);
		T item = data.get(position);
		for (int i = 0; i < from.length; i++) {
			Object value;
			try {
				Method getter = item.getClass().getMethod("get" + Character.toUpperCase(from[i].charAt(0))
						+ from[i].substring(1));
				value = getter.invoke(item);
			} catch (Exception e) {
				throw new IllegalArgumentException("no getter for " + from[i], e);
			}
			((TextView) view.findViewById(to[i])).setText(value == null ? "" : value.toString());
		}
		return view;
	}
}
