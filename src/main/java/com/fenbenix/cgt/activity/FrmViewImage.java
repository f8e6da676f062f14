/*
 * Fills a ViewFlipper with one ImageView per path from the BITMAPKEY extra, opens at the
 * FIRSTSHOWINDEX child, and shows a position counter that showIndex refreshes after every change.
 * Each tap on the flipper moves to the next image.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenbenix.peoplecg.R;

import java.util.ArrayList;

/**
 * Shows the report's photos from the BITMAPKEY paths, starting at FIRSTSHOWINDEX; a tap shows the
 * next one, and imageForIndex tells which one of how many is shown.
 */
public class FrmViewImage extends BaseActivity {

	private ViewFlipper viewFlipper;
	private TextView imageForIndex;

	@Override
	protected void setLayout() {
		initActivity();
		setContentView(R.layout.viewimage);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperContainer);
		imageForIndex = (TextView) findViewById(R.id.imageForIndex);
	}

	@Override
	protected void addEventListener() {
		viewFlipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.showNext();
				showIndex();
			}
		});
	}

	@Override
	protected void doInit() {
		ArrayList<String> paths = getIntent().getStringArrayListExtra("BITMAPKEY");
		for (String path : paths) {
			ImageView image = new ImageView(this);
			// decodeFile returns null for a missing or unreadable file, which leaves that page
			// blank but still counted.
			image.setImageBitmap(BitmapFactory.decodeFile(path));
			viewFlipper.addView(image);
		}
		// A negative index is raised to 0, so -1 opens the first image.
		viewFlipper.setDisplayedChild(Math.max(0, getIntent().getIntExtra("FIRSTSHOWINDEX", 0)));
		showIndex();
	}

	private void showIndex() {
		// Shown positions count from 1, so the second of three images reads "2/3".
		imageForIndex.setText((viewFlipper.getDisplayedChild() + 1) + "/" + viewFlipper.getChildCount());
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	protected void onCancelProgress(DialogInterface dialog) {
	}
}
