/*
 * List adapter that builds on the base adapter's row binding and shows a detail button only in the
 * row whose position equals the selected item index. It remembers the previous index, so the row
 * that loses the selection plays a shrink animation while the newly selected row plays a grow
 * animation. A click on the button is reported through the supplied item click listener.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.fenbenix.cgt.model.BaseModel;
import com.fenbenix.peoplecg.R;

import java.util.List;

public class ListModelAdapterUseListItemView<T extends BaseModel> extends ListModelAdapter<T> {
	
	private Integer btnViewDetialId;
	private AdapterView.OnItemClickListener itemClick;
	
	public ListModelAdapterUseListItemView(Context context,List<T> data, int resource, String[] from, int[] to, Integer btnViewDetialId, AdapterView.OnItemClickListener itemClick)
	{
		super(context, data, resource, from, to);
		this.btnViewDetialId = btnViewDetialId;
		this.itemClick = itemClick;
	}

	/**
	 * Starts at -1, so no row plays the shrink animation before the first change of selection.
	 */
	private int lastItemIndex = -1;
	
	@Override
	public void setItemIndex(int itemIndex)
	{
		// Read before the base call replaces itemIndex, so this keeps the prior selection.
		lastItemIndex = this.itemIndex;
		super.setItemIndex(itemIndex);
	}
	
	public int getLastItemIndex() 
	{
		return lastItemIndex;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) 
	{
		final View view = super.getView(position, convertView, parent);
		if (view != null && btnViewDetialId != null) {
			final View btn = view.findViewById(btnViewDetialId);
			// Example: when the selection moves from row 2 to row 5, row 5 shows its button and
			// grows, and row 2 hides its button and shrinks.
			if (itemIndex == position) 
			{
				btn.setVisibility(View.VISIBLE);
				btn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.resize_to_max_from_right));
			} 
			else 
			{
				btn.setVisibility(View.GONE);
				if (lastItemIndex == position) {
					btn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.resize_to_min_to_right));
				}
			}
			// The tag marks a recycled row's button as already wired, so each button view gets a
			// listener only once.
			if (btn.getTag() == null) 
			{
				btn.setTag(new Object());
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						if (itemClick != null)
						{
							AdapterView<?> adapterView = (AdapterView<?>) parent;
							// The position is found again at click time, because a recycled row
							// may now show a different item than when the listener was attached.
							// It is passed as both position and id.
							int p = adapterView.getPositionForView(view);
							itemClick.onItemClick(adapterView, view, p, p);
						}
					}
				});
			}
		}
		return view;
	}
}
