/*
 * Layout that keeps a list of selected bitmaps and shows the first three in fixed slots, each with
 * a close button. Every add or remove redraws the slots, notifies the count listener and marks the
 * selection unsaved. Asking for paths writes the list out as JPEG files only when it changed since
 * the last save.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.peoplecg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagesLayout extends LinearLayout {
	
	private ArrayList<Bitmap> selectedImages = new ArrayList<Bitmap>();
	private ImageButton closeBtn1,closeBtn2,closeBtn3;
	private ImageView   image1,image2,image3;
	private OnCountChange onCountChange;
	private OnPreviewImage onPreviewImage;
	
	//保存文件
	private boolean hadSaved=false;
	/**
	 * Directory name passed to getConfigPath. Files are named by list index, so each save
	 * overwrites the earlier 0.jpg, 1.jpg and so on.
	 */
	private final static String FILEDIRPATH="tempimageview";
	/**
	 * Null until the first save. After that it holds only the paths of bitmaps that were written
	 * without an IOException.
	 */
	private ArrayList<String> pathList;
	
	public ImagesLayout(Context context) {
		super(context);
		
	}
	
	public ImagesLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		
	}

	public abstract class OnCountChange{
		public abstract void getNowCount(int count);
	}
	
	public abstract class OnPreviewImage{
		public abstract void previewImage(int index);
	}
	
	public void setOnPreviewImage(OnPreviewImage onPreviewImage){
		this.onPreviewImage=onPreviewImage;
	}
	
	public void setOnCountChange(OnCountChange onCountChange){
		this.onCountChange=onCountChange;
	}
	
	public Bitmap[] getSelectedImages(){
		Bitmap[] bitmaps=new Bitmap[selectedImages.size()];
		return selectedImages.toArray(bitmaps);
		
	}
	
	/**
	 * A save happens only when the selection is unsaved. Otherwise the earlier list is returned
	 * unchanged.
	 */
	public ArrayList<String> getSelectedImagesPath(){
		if(!hadSaved){
			setHadSaved(true);
		}
		
		return pathList;
		
	}
	
	public void setHadSaved(boolean isSaved){
		// Passing false does nothing. Only redrawSelectedImages clears the flag.
		if(isSaved&&!hadSaved){
			hadSaved=isSaved;
			pathList=new ArrayList<String>();
			int i=0;
			String path=ApplicationMain.getInstance().getConfigPath(FILEDIRPATH);
			File fileDir=new File(path);
			if(!fileDir.exists()){
				fileDir.mkdirs();
			}
			for(Bitmap b:selectedImages){
				// The index i advances even when a write fails. With three images and a failure on
				// the second, 0.jpg and 2.jpg are listed, so the list has two entries whose
				// positions no longer match the images.
				File f=new File(path,Integer.toString(i)+".jpg");
				try {
					f.createNewFile();
					OutputStream out=new FileOutputStream(f);
					try {
						b.compress(Bitmap.CompressFormat.JPEG, 80, out);
						out.flush();
					} finally {
						out.close();
					}
					pathList.add(f.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				i++;
			}
		}
	}
	
	public int getSelectedImageCount(){
		return selectedImages.size();
	}
	
	public boolean removeSelectedImage(int position){
		// An out-of-range position leaves the list untouched, but the count listener still fires.
		if(selectedImages.size()>position){
			selectedImages.remove(position);
			redrawSelectedImages();
		}
		if(onCountChange!=null)
			onCountChange.getNowCount(selectedImages.size());
		// True means there is room under three. For example, removing one of three leaves two and
		// returns true.
		return selectedImages.size()<3;
	}
	
	protected void previewImage(int index){
		if(selectedImages.size()>index&&onPreviewImage!=null){
			onPreviewImage.previewImage(index);
		}
	}
	
	/**
	 * The list has no cap. A fourth bitmap is kept but not drawn, and the method returns false
	 * once three or more are held.
	 */
	public boolean addSelectedImage(Bitmap bitmap){
		selectedImages.add(bitmap);
		redrawSelectedImages();
		if(onCountChange!=null)
			onCountChange.getNowCount(selectedImages.size());
		return selectedImages.size()<3;
	}

	private void redrawSelectedImages() {
		try {
			// Slots past the list size get a null bitmap, so a removal shifts the later images one
			// slot left.
			image1.setImageBitmap(selectedImages.size()>0 ? selectedImages.get(0) : null);
			image2.setImageBitmap(selectedImages.size()>1 ? selectedImages.get(1) : null);
			image3.setImageBitmap(selectedImages.size()>2 ? selectedImages.get(2) : null);
			if (selectedImages.size() > 0) {
				requestFocus(300);
			}
		} catch (Exception e) {
			// Errors while drawing, such as slots that are still null before inflation, are logged
			// instead of being thrown.
			Log.w("XmlHelper", e.toString());
		}
		// Any redraw marks the selection unsaved, so the next path request rewrites the files.
		hadSaved=false;
	}
	
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if (image1 == null)
		{
			image1 = (ImageView) findViewById(R.id.image1);
			image2 = (ImageView) findViewById(R.id.image2);
			image3 = (ImageView) findViewById(R.id.image3);
			
			image1.setOnClickListener(previewListener);
			image2.setOnClickListener(previewListener);
			image3.setOnClickListener(previewListener);
			
			closeBtn1 = (ImageButton) findViewById(R.id.closeBtn1);
			closeBtn2 = (ImageButton) findViewById(R.id.closeBtn2);
			closeBtn3 = (ImageButton) findViewById(R.id.closeBtn3);
			
			closeBtn1.setOnClickListener(closeListener);
			closeBtn2.setOnClickListener(closeListener);
			closeBtn3.setOnClickListener(closeListener);
		}
	}
	private OnClickListener closeListener = new OnClickListener()
	{
		public void onClick(View view)
		{
			if (view == closeBtn1)
				removeSelectedImage(0);
			else if (view == closeBtn2)
				removeSelectedImage(1);
			else if (view == closeBtn3)
				removeSelectedImage(2);
		}
	};
	
	private OnClickListener previewListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == image1)
				previewImage(0);
			else if (v == image2)
				previewImage(1);
			else if (v == image3)
				previewImage(2);
		}
	};

	

}
