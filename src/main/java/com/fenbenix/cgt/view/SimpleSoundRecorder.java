/*
 * Compound view whose record, play, stop and delete buttons drive a MediaRecorder and a
 * MediaPlayer over one audio file path. nowState tracks which of the two is active. Each start
 * first calls stopRecordOrPlay, so the active one is stopped and released before another begins.
 * setNowState disables the button for the active mode. The buttons are looked up and wired on the
 * first onLayout. The path can be set from outside, or it is created under a temp config directory
 * on the first recording.
 */
package com.fenbenix.cgt.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.peoplecg.R;

import java.io.File;
import java.io.IOException;

public class SimpleSoundRecorder extends LinearLayout {

	private ImageButton btnRecord,btnPlay,btnStop,btnDelete;
	private String recordFilePath;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	/**
	 * These are instance constants, not static ones, so other code reads them through an instance.
	 */
	public final int PLAY=0;
	public final int RECORD=1;
	public final int STOP=2;
	/**
	 * Starting in STOP means a stop before any record or play does nothing.
	 */
	private int nowState=STOP;
	
	public SimpleSoundRecorder(Context context) {
		super(context);
		
	}
	
	public SimpleSoundRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * A null or empty path counts as no file, as after deleteRecord or a stop that left no file.
	 */
	public boolean getIsSoundFileExists(){
		boolean isExists=false;
		if(!StringUtils.isNullOrEmpty(recordFilePath)){
			File f=new File(recordFilePath);
			if(f.exists())
				isExists=true;
		}
		return isExists;
	}
	
	public String getRecordFilePath(){
		return recordFilePath;
	}
	
	public void setRecordFilePath(String filePath){
		recordFilePath=filePath;
	}
	
	private void setNowState(int state){
		// Buttons change only when the state changes. For example, RECORD disables record and
		// enables play, and STOP enables both.
		if(nowState!=state){
			btnPlay.setEnabled(state==PLAY?false:true);
			btnRecord.setEnabled(state==RECORD?false:true);
			nowState=state;
		}
	}
	
	public int getNowState(){
		return nowState;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// onLayout can run many times. The null check keeps the lookup and wiring to the first
		// pass.
		if (btnRecord == null)
		{
			btnRecord = (ImageButton) findViewById(R.id.btnRecord);
			btnPlay = (ImageButton) findViewById(R.id.btnPlay);
			btnStop =(ImageButton) findViewById(R.id.btnStop);
			btnDelete=(ImageButton) findViewById(R.id.btnDelete);
			
			btnRecord.setOnClickListener(btnClickListener);
			btnPlay.setOnClickListener(btnClickListener);
			btnStop.setOnClickListener(btnClickListener);
			btnDelete.setOnClickListener(btnClickListener);
		}
		
	}
	
	private void startRecord(){
		// a playback still running is stopped first, so the file is not recorded over while played
		stopRecordOrPlay();
		// a cleared record leaves an empty path, which also needs a fresh temp file
		if(StringUtils.isNullOrEmpty(recordFilePath)){
			// This first makes sure the temp directory exists, then points the path at a fixed
			// file inside it, so every recording made after a clear writes to the same file.
			recordFilePath=ApplicationMain.getInstance().getConfigPath("temp");
			File f=new File(recordFilePath);
			if(!f.exists()){
				f.mkdirs();
			}
			recordFilePath=ApplicationMain.getInstance().getConfigPath("temp/tmpAudio.amr");
		}
		
		mediaRecorder=new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		//set the mediaRecorder's outputFile
		mediaRecorder.setOutputFile(recordFilePath);
		// On failure nowState stays unchanged, so stop does not touch this recorder; it is
		// released here.
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			// The state becomes RECORD only after start succeeds, which is what lets stopRecord
			// rely on a started recorder.
			setNowState(RECORD);
			Msg.showInfo(getContext(), "开始录音!");
		} catch (IllegalStateException e) {
			mediaRecorder.release();
			Msg.showInfo(getContext(),"录音出错!");
		} catch (IOException e) {
			mediaRecorder.release();
			Msg.showInfo(getContext(),"找不到目录!");
		}
		
	}
	
	private void deleteRecord(){
		// Only the path is forgotten; the file on disk is kept.
		recordFilePath="";
		Msg.showInfo(getContext(),"录音记录已清除!");
	}
	
	private void startPlay(){
		// a recording still running is stopped first
		stopRecordOrPlay();
		// Playback needs an existing file. The null path that stopRecord sets when no file exists
		// also lands in the else branch.
		if(!StringUtils.isNullOrEmpty(recordFilePath)&&new File(recordFilePath).exists()){
			mediaPlayer=new MediaPlayer();
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(recordFilePath);
				mediaPlayer.prepare();//准备开始获取缓存数据
				mediaPlayer.start();
				setNowState(PLAY);
				Msg.showInfo(getContext(),"开始播放!");
				
			} catch (IllegalArgumentException e) {
				mediaPlayer.release();
				Msg.showInfo(getContext(),"播放出错!");
			} catch (IllegalStateException e) {
				mediaPlayer.release();
				Msg.showInfo(getContext(),"播放出错!");
			} catch (IOException e) {
				mediaPlayer.release();
				Msg.showInfo(getContext(), "找不到录音文件!");
			}
		}else{
			Msg.showInfo(getContext(),"未找到已录制的文件!");
		}
		
	}
	
	/**
	 * In the STOP state nothing happens, so a repeated call does nothing.
	 */
	public void stopRecordOrPlay(){
		if(nowState==PLAY){
			stopPlay();
		}else if(nowState==RECORD){
			stopRecord();
		}
	}
	
	/**
	 * If no file was produced, the path is set to null so play reports that no recording exists.
	 * A stop before any audio was captured throws; that file is not valid and is deleted.
	 */
	private void stopRecord(){
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			new File(recordFilePath).delete();
		}
		mediaRecorder.release();
		// The check runs after stop and release, so it catches both a file deleted above and one
		// that was never written.
		File f=new File(recordFilePath);
		if(!f.exists()){
			recordFilePath=null;
		}
		setNowState(STOP);
		Msg.showInfo(getContext(),"录音停止!");
	}
	
	private void stopPlay(){
		// Reached only in the PLAY state, which is set only after start succeeded, so mediaPlayer
		// is the running player.
		mediaPlayer.stop();
		mediaPlayer.release();
		setNowState(STOP);
		Msg.showInfo(getContext(),"播放停止!");
	}
	
	private OnClickListener btnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The clicked button is matched by identity.
			if(v==btnRecord){
				startRecord();
			}else if(v==btnPlay){
				startPlay();
			}else if(v==btnStop){
				stopRecordOrPlay();
			}else if(v==btnDelete){
				deleteRecord();
			}
		}
	};
}
