/*
 * Compound button whose icon, text background and text come from custom XML attributes. The
 * constructor obtains the styled attributes. onFinishInflate then inflates the child layout
 * through the application instance and applies them, so the array is held from construction until
 * inflation finishes. If the application instance is null, no children are created and the array
 * is never recycled.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.peoplecg.R;

public class ImageTextButton extends LinearLayout {
	
	private ImageView mImageView;
	private TextView mTextView;
	
	private TypedArray typedArray;
	
	public ImageTextButton(Context context) {
		// With a null attribute set, no custom attribute has a value, so createView leaves the
		// defaults from the inflated layout.
		this(context, null);
	}

	public ImageTextButton(Context context, AttributeSet attribute) {
		super(context, attribute);
		typedArray = context.obtainStyledAttributes(attribute, R.styleable.ImageTextButton);
	}

	@Override
	protected void onFinishInflate() {
		// Runs before the parent's onFinishInflate, so the children exist by the time it returns.
		createView();
		super.onFinishInflate();
	}
	
	private void createView() {
		if (ApplicationMain.getInstance() != null) {
			View v = ApplicationMain.getInstance().inflateView(R.layout.imagetextbutton, this);
			mImageView = (ImageView) v.findViewById(R.id.mImageView);
			mTextView = (TextView) v.findViewById(R.id.mTextView);
			if (typedArray != null) {
				// A resource id of 0 means the attribute is unset.
				int resId = typedArray.getResourceId(R.styleable.ImageTextButton_ImageSrc, 0);
				if (resId > 0) {
					mImageView.setImageResource(resId);
				}
				resId = typedArray.getResourceId(R.styleable.ImageTextButton_TextBg, 0);
				if (resId > 0) {
					mTextView.setBackgroundResource(resId);
				}
				// The text may be a string resource or a literal. A positive id is used as a
				// resource. Otherwise the raw string is read, and if it is missing the text is
				// left as is.
				resId = typedArray.getResourceId(R.styleable.ImageTextButton_Text, 0);
				if (resId > 0) {
					mTextView.setText(resId);
				} else {
					String text = typedArray.getString(R.styleable.ImageTextButton_Text);
					if (text != null)
						mTextView.setText(text);
				}
				// The array is recycled once, at this point, because createView is only reached
				// through onFinishInflate.
				typedArray.recycle();
				System.gc();
			}
		}
	}
}
