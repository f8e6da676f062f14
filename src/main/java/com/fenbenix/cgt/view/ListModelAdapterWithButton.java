package com.fenbenix.cgt.view;

import android.content.Context;
import android.widget.AdapterView;

import com.fenbenix.cgt.model.BaseModel;

import java.util.List;

/**
 * Model rows with two buttons, each reporting its row position to its listener (compile-only until
 * the contacts issue).
 */
public class ListModelAdapterWithButton<T extends BaseModel> extends ListModelAdapter<T> {

	public ListModelAdapterWithButton(Context context, List<T> data, int resource, String[] from, int[] to,
			int button1Id, int button2Id, AdapterView.OnItemClickListener button1Click,
			AdapterView.OnItemClickListener button2Click) {
		super(context, data, resource, from, to);
	}
}
