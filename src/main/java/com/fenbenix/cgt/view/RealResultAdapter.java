/*
 * Lists real cases over the list it was given, read on every call, so changes show after
 * notifyDataSetChanged. A recycled item_real_result row is reused when offered. Its three text
 * views take the case's real title, content and address.
 */
package com.fenbenix.cgt.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbenix.cgt.model.Cgnew;
import com.fenbenix.peoplecg.R;

import java.util.List;

/**
 * Real-result rows over the activity's list: title, description and address of each case.
 */
public class RealResultAdapter extends BaseAdapter {

	private List<Cgnew> list;

	public RealResultAdapter(List<Cgnew> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a missing row is inflated. A reused row keeps its views, and the texts set
			// below overwrite whatever the previous item showed.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_real_result, parent, false);
		}
		Cgnew item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_content4)).setText(item.getRealTitle());
		((TextView) convertView.findViewById(R.id.tv_content5)).setText(item.getRealContent());
		((TextView) convertView.findViewById(R.id.tv_content6)).setText(item.getRealAddress());
		return convertView;
	}
}
