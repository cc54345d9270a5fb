/*
 * Records microphone audio as 3GPP with AMR-NB into dest_file through the recorder held in
 * mapp.mRecorder, and reports a smoothed input level. Each constructor replaces the shared
 * recorder, and start reconfigures it fully, so the file must be set before start.
 */
package com.vellevia.qurandrive;

import android.media.MediaRecorder;

import java.io.IOException;

public class SoundMeter {
	
	String dest_file;
	MyApplication mapp;
	
	private static final double EMA_FILTER = 0.6;
	private double mEMA = 0.0;
	   
	SoundMeter(MyApplication app){	
		this.mapp = app;
		this.mapp.mRecorder = new MediaRecorder();
	}
	
	SoundMeter(MyApplication app, String file_name){
		this.dest_file = file_name;
		this.mapp = app;
		this.mapp.mRecorder = new MediaRecorder();
	}
	
	public void set_file(String file_name){
		this.dest_file = file_name;
	}
	
	public void start() {
		try {
			// Resetting first lets the same recorder be configured again after an earlier
			// recording or stop. Errors are only printed, which leaves the recorder unstarted.
			mapp.mRecorder.reset();
			
			mapp.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mapp.mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mapp.mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			mapp.mRecorder.setOutputFile(this.dest_file);

			mapp.mRecorder.prepare();
			mapp.mRecorder.start();

			// Clears the smoothing so a new recording does not start from the last level.
			mEMA = 0.0;
		} 
		catch (IllegalStateException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		// reset stops recording and drops the configuration, so the next start must set everything
		// again.
		mapp.mRecorder.reset();
	}

	public double getAmplitude() {
		if (mapp.mRecorder != null)
			return  (mapp.mRecorder.getMaxAmplitude()/2700.0);
		else
			return 0;
	}	

	public double getAmplitudeEMA() {
		double amp =  getAmplitude();
		// Each new reading carries weight 0.6: with a steady amplitude of 1.0 the value goes 0.6,
		// then 0.84, then 0.936.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
}
