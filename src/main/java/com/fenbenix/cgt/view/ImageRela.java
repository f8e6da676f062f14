/*
 * Compound view that inflates a layout holding one image and one close button, then routes a
 * bitmap, click listeners, visibility and an id to those two children through its setters. Both
 * constructors inflate and look up the children the same way, so either way of creating the view
 * leaves them ready.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenbenix.peoplecg.R;

public class ImageRela  extends RelativeLayout{

	
	private ImageButton imgbtn;
	private ImageView imageView;
	
	public ImageRela(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.img_view_rela,this);
		
		imageView = (ImageView) findViewById(R.id.image1);
		imgbtn = (ImageButton) findViewById(R.id.closeBtn1);
	}
	
	public ImageRela(Context context, AttributeSet attribute) {
		super(context, attribute);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.img_view_rela,this);
		
		imageView = (ImageView) findViewById(R.id.image1);
		imgbtn = (ImageButton) findViewById(R.id.closeBtn1);
	}
	
	
	public void setImageBitmap(Bitmap bm){
		imageView.setImageBitmap(bm);
	}
	
	/**
	 * This replaces the view's own click listener: clicks land on the close button only, while
	 * setOnViewListener covers the image.
	 */
	public void setOnClickListener(OnClickListener ocl){
		imgbtn.setOnClickListener(ocl);
	}
	
	public void setOnViewListener(OnClickListener ocl){
		imageView.setOnClickListener(ocl);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden button frees its space in the layout.
	 */
	public void setBtnShow (boolean bool){
		
		if(bool)
		imgbtn.setVisibility(View.VISIBLE);
		else
		imgbtn.setVisibility(View.GONE);
		
	}
	
	public void setViewShow (boolean bool){
		
		if(bool)
		setVisibility(View.VISIBLE);
		else
		setVisibility(View.GONE);
	}
	
	/**
	 * Both children carry the id as text, for example "7" for id 7, so a listener that receives
	 * either child can read the id back.
	 */
	public void setViewId(int id){
		imageView.setContentDescription(id+"");
		imgbtn.setContentDescription(id+"");
		setId(id);
	}
	
	
}
