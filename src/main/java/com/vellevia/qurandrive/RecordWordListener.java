/*
 * Records a single word: a click hides the word's other controls, locks the dialog and counts down
 * 5 seconds. It then aims the shared mapp.mSensor at this word's file and starts it. A poll task
 * redraws the level every 300 ms while mapp.recording stays true.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class RecordWordListener implements View.OnClickListener {
	
    /**
     * Created with the object, so the listener must be built on a thread with a Looper, normally
     * the UI thread.
     */
    Handler mHandler = new Handler();
	final int POLL_INTERVAL = 300;
    final int mThreshold = 0;
    int mTicks = 0;
    int max_polls = 1200;  // Appx. 6 minutes
    int msurah;
    int mayah;
    int mword;
    int mcorpus_id;
    String msurah_name;
	Context mctx;
	MyApplication mapp;
	
    Button mstop_recording;
    LinearLayout mrecording_info;
    SoundLevelView mDisplay;
    TextView recording_ticker;
    ImageView mbookmark;
    ImageView mclose;
    ImageView mplay;
    Window mthiswindow;
    AlertDialog pRecordWordDialog;
	
	//Constructor to pass in relevant variables
    RecordWordListener(Context ctx, MyApplication app, int corpus_id, int surah, int ayah, int word, String surah_name, 
			Button stop_recording, LinearLayout recording_info, SoundLevelView recording_level, ImageView bookmark, ImageView close, ImageView play, AlertDialog RecordWordDialog) {
    	
    	mctx = ctx;
    	mapp = app;
    	msurah = surah;
    	mayah = ayah;
    	mword = word;
    	mcorpus_id = corpus_id;
    	msurah_name = surah_name;
    	mstop_recording = stop_recording;
    	mrecording_info = recording_info;
		mrecording_info.setGravity(Gravity.CENTER);
    	mDisplay = recording_level;
    	// The ticker must be the first child of recording_info.
    	recording_ticker = (TextView)recording_info.getChildAt(0);
    	mbookmark = bookmark;
    	mclose = close;
    	mplay = play;
    	pRecordWordDialog = RecordWordDialog;
    	mthiswindow = ((Activity)mctx).getWindow();
	}

	@Override
	public void onClick(View arg0) {
		mthiswindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		recording_ticker.setTextColor(Color.RED);
		recording_ticker.setBackgroundColor( mapp.universal_bg_color );
		// The flag is set before the countdown, so mapp.recording is already true while the
		// countdown runs.
		mapp.recording = true;
		arg0.setVisibility(View.GONE);
		mbookmark.setVisibility(View.GONE);
		if (mclose !=null) mclose.setVisibility(View.GONE);
		mplay.setVisibility(View.GONE);
		mrecording_info.setVisibility(View.VISIBLE);
		mDisplay.setVisibility(View.VISIBLE);
        // Blocking cancel keeps back or outside taps from closing the dialog mid-recording; the
        // close view and dialog may be null.
        if (pRecordWordDialog != null) pRecordWordDialog.setCancelable(false);
		   
	   new CountDownTimer(5000, 1000) {
		   
		 public void onTick(long millisUntilFinished) {
			 recording_ticker.setText("Recording Will Start In:  " + (millisUntilFinished / 1000));
			 recording_ticker.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
		 }

		 public void onFinish() {
			 recording_ticker.setText("Recording");
			 mapp.blinkText(recording_ticker, 300);

			mapp.recording = true;
			// mapp.mSensor must already have been created by the caller. This class never creates
			// it, but aims it at this word's file, since an ayah recording may have retargeted it.
			mapp.mSensor.set_file(mapp.current_self_recording_path + msurah + "_" + mayah + "_" + mword + ".mp4");
			mapp.mSensor.start();
			mHandler.post(mPollTask);
			mstop_recording.setVisibility(View.VISIBLE);
		 }
	  }.start();
	}
	
	private Runnable mPollTask = new Runnable() {
		public void run() {
		
	       double amp = mapp.mSensor.getAmplitude();
	       updateDisplay(amp);
	       // Past max_polls (the 1201st poll, about 6 minutes) the recorder is stopped. The task
	       // keeps rescheduling until mapp.recording is false, then draws a zero level.
	       if (mapp.recording) {
				mTicks++;
				// Stop the recorder once the poll limit is exceeded
				if (mTicks > max_polls) {
					mapp.mSensor.stop();
				}
	           mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	       } else{
	    	   mHandler.removeCallbacks(mPollTask);
	    	   updateDisplay(0);
	       }
		}
	};	
	   
   // Updates the visual display of the recording levels.
   private void updateDisplay(double signalEMA) {
		mDisplay.setLevel((int) signalEMA, 0);
	
   }	
}
