/*
 * Builds the title bar as a compound view. The constructor inflates the titlebar layout into this
 * FrameLayout, keeps its back button, title and help button, and wires both buttons to the hosting
 * Activity. Callers set the title and which buttons show. The help listener reads the panel id
 * only at click time, so setToHelpPanelId may be called any time after construction.
 */
package com.fenbenix.cgt.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenbenix.peoplecg.R;

/**
 * Page title bar from the titlebar layout: back finishes the page, help shows or hides the page's
 * help panel given by setToHelpPanelId.
 */
public class TitleBar extends FrameLayout {

	private Button btnBack;
	private TextView txtTitle;
	private Button btnHelp;
	/**
	 * 0 means no help panel; the help button then does nothing.
	 */
	private int helpPanelId = 0;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true places the layout's views under this frame, which is why the
		// findViewById calls below find them on this view.
		LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
		btnBack = (Button) findViewById(R.id.titlebar_btn_back);
		txtTitle = (TextView) findViewById(R.id.titlebar_txtTitle);
		btnHelp = (Button) findViewById(R.id.titlebar_btn_help);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is looked up in the whole Activity window on each click, not inside
				// the bar. The bar's context must be an Activity for this cast and the back
				// button's.
				View panel = ((Activity) getContext()).findViewById(helpPanelId);
				if (panel != null) {
					// Toggles between VISIBLE and GONE. An INVISIBLE panel counts as not visible,
					// so it becomes VISIBLE.
					panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			}
		});
	}

	public void setTitleText(int resId) {
		txtTitle.setText(resId);
	}

	public void setTitleText(String text) {
		txtTitle.setText(text);
	}

	public void setBackBtnVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		btnBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setHelpBtnVisible(boolean visible) {
		btnHelp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setToHelpPanelId(int viewId) {
		this.helpPanelId = viewId;
	}
}
