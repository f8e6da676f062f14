/*
 * Adds two per-row buttons to the reflective model adapter. getView lets the parent bind the text
 * fields first, then gives each button a fresh click listener that reports the row to its
 * AdapterView.OnItemClickListener, with the same arguments a plain row click would carry. Callers
 * tell which button was pressed only by which listener is called.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenbenix.cgt.model.BaseModel;

import java.util.List;

/**
 * Model rows with two buttons, each reporting its row position to its listener.
 */
public class ListModelAdapterWithButton<T extends BaseModel> extends ListModelAdapter<T> {

	private int button1Id;
	private int button2Id;
	private AdapterView.OnItemClickListener button1Click;
	private AdapterView.OnItemClickListener button2Click;

	public ListModelAdapterWithButton(Context context, List<T> data, int resource, String[] from, int[] to,
			int button1Id, int button2Id, AdapterView.OnItemClickListener button1Click,
			AdapterView.OnItemClickListener button2Click) {
		super(context, data, resource, from, to);
		this.button1Id = button1Id;
		this.button2Id = button2Id;
		this.button1Click = button1Click;
		this.button2Click = button2Click;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycling and text binding stay in the parent. The returned row, new or reused, then has
		// both button listeners set again, so a reused row reports its current position.
		View view = super.getView(position, convertView, parent);
		bindButton(view, button1Id, button1Click, (AdapterView<?>) parent, position);
		bindButton(view, button2Id, button2Click, (AdapterView<?>) parent, position);
		return view;
	}

	private void bindButton(final View row, int buttonId, final AdapterView.OnItemClickListener listener,
			final AdapterView<?> list, final int position) {
		row.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is passed as both position and id, which matches the parent's
				// getItemId returning the position.
				listener.onItemClick(list, row, position, position);
			}
		});
	}
}
