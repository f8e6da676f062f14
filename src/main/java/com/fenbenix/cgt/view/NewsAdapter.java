/*
 * Shows news rows over the list it was given and reads that list on every call, so additions show
 * after notifyDataSetChanged. item_news is inflated only when no recycled row is offered. Each row
 * then gets the item's title and creation time as text, and its icon comes from the item's image
 * URL.
 */
package com.fenbenix.cgt.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenix.cgt.model.Cgnew;
import com.fenbenix.peoplecg.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * News rows: title, time and picture. The list is the activity's own, changed in place, so
 * notifyDataSetChanged is enough to show a new page.
 */
public class NewsAdapter extends BaseAdapter {

	private List<Cgnew> cgnews;
	private FinalBitmap finalBitmap;

	public NewsAdapter(List<Cgnew> cgnews, FinalBitmap finalBitmap) {
		this.cgnews = cgnews;
		this.finalBitmap = finalBitmap;
	}

	@Override
	public int getCount() {
		return cgnews.size();
	}

	@Override
	public Object getItem(int position) {
		return cgnews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// attachToRoot is false so the parent's layout params apply while the ListView itself
			// adds the row.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
		}
		Cgnew cgnew = cgnews.get(position);
		((TextView) view.findViewById(R.id.tv_news_name)).setText(cgnew.getTitle());
		((TextView) view.findViewById(R.id.tv_news_time)).setText(cgnew.getCreateTime());
		// The icon view and the URL go to the FinalBitmap passed to the constructor. This adapter
		// never sets the picture itself.
		finalBitmap.display(view.findViewById(R.id.iv_news_icon), cgnew.getImgUrl());
		return view;
	}
}
