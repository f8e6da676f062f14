package com.fenbenix.cgt.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenbenix.cgt.model.Cgnew;

import java.util.List;

/**
 * Real-result rows over the activity's list (compile-only until the real-results issue).
 */
public class RealResultAdapter extends BaseAdapter {

	public RealResultAdapter(List<Cgnew> list) {
	}

	@Override
	public int getCount() {
		throw new UnsupportedOperationException("RealResultAdapter");
	}

	@Override
	public Object getItem(int position) {
		throw new UnsupportedOperationException("RealResultAdapter");
	}

	@Override
	public long getItemId(int position) {
		throw new UnsupportedOperationException("RealResultAdapter");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException("RealResultAdapter");
	}
}
