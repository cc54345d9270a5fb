/*
 * Runs the record-and-compare screen for one ayah. A click on the ayah swaps the player controls
 * for a recording panel, checks which audio exists and starts a playback loop through set_msg and
 * play_loop. The record button stops playback and runs a countdown. It then records through
 * mapp.mSensor, polling its amplitude every 300 ms. Stop recording stops the sensor, makes sure
 * the ayah has a row in recordings and restarts the loop. The loop plays each counted qari in
 * turn, each followed once by the user's recording, or loops the recording alone when the qari
 * audio is missing.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

class RecordAyahListener implements View.OnClickListener {
	
	/**
	 * POLL_INTERVAL times max_polls bounds a recording: 300 ms × 1200 polls = 360 000 ms, about 6
	 * minutes.
	 */
	final int POLL_INTERVAL = 300; // Poll every 300 ms
    final int time_to_countdown = 5;
    final int mThreshold = 0;
    int mTicks = 0;
    int max_polls = 1200;  // Appx. 6 minutes
    int msurah;
    int mayah;
    int mcorpus_id;
    String msurah_name;
    int counter;
    String recording_file;
    /**
     * Created in onClick, so onClick must run before record_self, whose countdown posts mPollTask
     * on this handler.
     */
    android.os.Handler mHandler;
	Context mctx;
	MyApplication mapp;
	
    TextView recording_ticker;
    Button stop_recording;
    SeekBar mayah_player_seek;
    LinearLayout mRecordingInfo;
    AyahbyAyahPlayerControls mtop_controls;
    AyahbyAyahPlayerControls2 mbottom_controls;
    LinearLayout mprev_next_ayah;
    LinearLayout mprev_next_words;
    Window mthiswindow;
    SoundLevelView mDisplay;
    LinearLayout mrecord_controls;
    TextView recording_msg;
    Button record;
    Button cancel;
    boolean recording_present = false;
    boolean play_qari_linked = true;
	boolean qari_present = false;
	boolean rerecord = false;
	String firstayahplay;
	

    //Constructor to pass in relevant variables
    RecordAyahListener(Context ctx, MyApplication app, int corpus_id, int surah, int ayah, String surah_name, 
			LinearLayout RecordingInfo, AyahbyAyahPlayerControls top_controls, 
			AyahbyAyahPlayerControls2 bottom_controls, LinearLayout prev_next_ayah, 
			LinearLayout prev_next_words, Window thiswindow, SeekBar ayah_player_seek) {
    	
    	mctx = ctx;
    	mapp = app;
    	msurah = surah;
    	mayah = ayah;
    	mcorpus_id = corpus_id;
    	msurah_name = surah_name;
    	mthiswindow = thiswindow;
    	mayah_player_seek = ayah_player_seek;
    	
    	// Casts the context to Activity, so ctx must be an Activity or this throws
    	// ClassCastException.
    	mthiswindow = ((Activity)mctx).getWindow();
		counter = 5;
		mRecordingInfo = (LinearLayout)RecordingInfo;    	
		mtop_controls = (AyahbyAyahPlayerControls)top_controls;
		mbottom_controls = (AyahbyAyahPlayerControls2)bottom_controls;
		mprev_next_ayah = (LinearLayout)prev_next_ayah;
		mprev_next_words =(LinearLayout)prev_next_words;
		// Relies on a fixed child order in RecordingInfo: 0 level view, 1 ticker, 2 stop button, 3
		// record/cancel row, 4 message; reordering the layout breaks these casts.
		mDisplay = (SoundLevelView) mRecordingInfo.getChildAt(0);
		recording_ticker = (TextView) mRecordingInfo.getChildAt(1);
		stop_recording = (Button) mRecordingInfo.getChildAt(2);
		mrecord_controls = (LinearLayout) mRecordingInfo.getChildAt(3); 
		recording_msg = (TextView) mRecordingInfo.getChildAt(4);
			
	    // The record/cancel row must hold the record button first and cancel second.
	    record = (Button) mrecord_controls.getChildAt(0);
	    cancel = (Button) mrecord_controls.getChildAt(1);
	    
	    record.setOnClickListener( new View.OnClickListener() {
	    	public void onClick(View v) {
	    		MediaUtil test = new MediaUtil();
	    		boolean micPresent = test.getMicrophoneExists(mctx);
	    		if (micPresent) {
		    		//First stop the current player and clear its completion listener
		    		mapp.mp.reset();
		    		mapp.mp.setOnCompletionListener(null);
		    		mapp.displayToast(mctx, v, "Recording initiated", Toast.LENGTH_SHORT);
		    		record_self();
	    		} else {
	    			mapp.displayToast(mctx, v, "No microphone detected on this device, recording is disabled.", Toast.LENGTH_SHORT);
	    		}
	    	}
		});
	    
	    
	    cancel.setOnClickListener( new View.OnClickListener() {
	    	public void onClick(View v) {
				// Restores the normal player layout and clears mapp.ayahbyayah_recording, which
				// set_msg sets while a loop runs.
				mRecordingInfo.setVisibility(View.GONE);
				mtop_controls.setVisibility(View.VISIBLE);
				mbottom_controls.setVisibility(View.VISIBLE);
				mprev_next_ayah.setVisibility(View.VISIBLE);
				mprev_next_words.setVisibility(View.VISIBLE);
				recording_ticker.setText("");
				mtop_controls.toggle_recording_sharing();

				//Clear the completion listener so the playback loop stops
				mapp.mp.setOnCompletionListener(null);
				mapp.mp.reset();
				mapp.ayahbyayah_recording = false;
	    	}
		});

	    stop_recording.setOnClickListener( new View.OnClickListener() {
			public void onClick (View view) {
				// Undoes the keep-screen-on flag that record_self adds.
				mthiswindow.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mapp.recording = false;
				rerecord = false;
				// When stop recording, stop the recorder.
				mapp.mSensor.stop();
				mDisplay.setLevel(0, 0);

	    		// Check whether this ayah already has a recording row in the database
				String[] selectionargs = null;
	    		// Looks for an existing self-recording row (recording_type 1) for this surah and
	    		// ayah, so re-recording updates it instead of adding a duplicate.
	    		Cursor check_word = mapp.mydb.rawQuery("SELECT _id from recordings where surah=" + msurah + 
	    				" and ayah=" + mayah + " and recording_type=1", selectionargs);
	    		long recording_id = 0;
	    		int found_count = check_word.getCount();
	    		// An existing row has only shared and status reset to 0; otherwise a new row is
	    		// inserted for user_prefs_id 1 with the corpus, surah and ayah.
	    		if (found_count > 0) {
	    			check_word.moveToFirst();
					recording_id = check_word.getInt(0);
					
					//Just update shared and status as the row already exists
					ContentValues data_to_update = new ContentValues();
					data_to_update.put("shared", 0);
					data_to_update.put("status", 0);
					
					// Do the actual update
					String where = "_id=" + recording_id;
	    			long l = mapp.mydb.update("recordings", data_to_update, where, null);
	    		} else {
	    			//Insert record into database
			    	ContentValues data_to_insert = new ContentValues();
	    			data_to_insert.put("user_prefs_id", 1);
					data_to_insert.put("corpus_id", mcorpus_id);
					data_to_insert.put("recording_type", 1);
					data_to_insert.put("surah", msurah);
					data_to_insert.put("ayah", mayah);
					data_to_insert.put("shared", 0);
					data_to_insert.put("status", 0);

					// Ready to insert into database
					recording_id = mapp.mydb.insert("recordings", null, data_to_insert);
	    		}
								
				//Show the record and cancel buttons again
				mrecord_controls.setVisibility(View.VISIBLE);
				// File name is surah_ayah under the self-recording path, e.g. surah 2, ayah 255
				// gives "2_255.mp4"; it must match the name used in onClick and by record_self.
				recording_file = mapp.current_self_recording_path + msurah + "_" + mayah + ".mp4";
				File recording_exists = new File (recording_file);
				if (recording_exists.exists()) {
					recording_present = true;
				} else {
					recording_present = false;
				}
				
				// Rechecking recording_present before set_msg lets the new recording join the loop
				// straight away.
				set_msg();
			}
		});
	}

    /**
     * Picks the message from qari_present and recording_present. The loop starts in three of the
     * four cases; with neither present, nothing plays and ayahbyayah_recording is left as it was.
     */
    private void set_msg() {
	    if ((qari_present) && (recording_present)) {
	    	recording_msg.setText("Looping playback with selected Qari and your existing recording.  Press record to re-record ayah.");
	    	play_loop();
	    	mapp.ayahbyayah_recording = true;
	    }
	    
	    else if ((qari_present) && (!recording_present)) {
	    	recording_msg.setText("Looping playback with selected Qari.  Press record to initiate recording of ayah.");
			play_loop();
			mapp.ayahbyayah_recording = true;
	    }

	    else if ((!qari_present) && (recording_present)) {
	    	// surah_desc is indexed from 0 while surahs count from 1, so surah 1 reads row 0.
	    	recording_msg.setText("Surah " + QuranMetadata.surah_desc[mapp.get_current_surah()-1][0] + " for Qari selected is not downloaded.  Looping playback of your recording.  Download the surah for this Qari in order to loop playback with your recording.  Press record to re-record.");
			play_loop();
			mapp.ayahbyayah_recording = true;
	    }
	    
	    else if ((!qari_present) && (!recording_present)) {
	    	recording_msg.setText("Surah " + QuranMetadata.surah_desc[mapp.get_current_surah()-1][0] + " for Qari selected is not downloaded.  Download the surah for this Qari in order to loop playback with your recording.  Press record to record.");
	    }
		

    }

	@Override
	public void onClick(View arg0) {
		
		// Gives a fresh handler for the poll task on each opening of the recording panel.
		mHandler = new android.os.Handler();
		stop_recording.setVisibility(View.GONE);
		mDisplay.setVisibility(View.GONE);
		mtop_controls.setVisibility(View.GONE);
		mbottom_controls.setVisibility(View.GONE);
		mprev_next_ayah.setVisibility(View.GONE);
		mprev_next_words.setVisibility(View.GONE);
		mRecordingInfo.setVisibility(View.VISIBLE);
		recording_ticker.setVisibility(View.VISIBLE);
		mrecord_controls.setVisibility(View.VISIBLE);
		recording_ticker.setTextColor(Color.WHITE);
		mDisplay.setVisibility(View.GONE);
		stop_recording.setVisibility(View.GONE);
				
		// Same surah_ayah.mp4 path as the stop handler; record_self records to this file.
		recording_file = mapp.current_self_recording_path + msurah + "_" + mayah + ".mp4";
		File recording_exists = new File (recording_file);
		recording_present = recording_exists.exists();
		
	    // This is only the first guess; play_loop sets qari_present again from the actual ayah
	    // file.
	    qari_present = is_surah_downloaded();
				 
	    //Set the players to play...need to check how many are selected
	    int selected_qaris = 1;
	    if ((mapp.selected_qaris[1].isSet()) && (mapp.surahs_downloaded[1].containsKey(mapp.get_current_surah()))) {
	    	//Only count this qari if selected and the surah is downloaded
	    	selected_qaris = selected_qaris + 1;
	    }
	    if ((mapp.selected_qaris[2].isSet()) && (mapp.surahs_downloaded[2].containsKey(mapp.get_current_surah()))) {
	    	//Only count this qari if selected and the surah is downloaded
	    	selected_qaris = selected_qaris + 1;
	    }
	    mapp.total_selected_playing_qari = selected_qaris;
		
		set_msg();
	}
	
	
	
	/**
	 * Each run reads the amplitude and draws it, then posts itself again after 300 ms. It stops
	 * when mapp.recording is false or mTicks reaches max_polls, and then draws a zero level.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			
	       double amp = mapp.mSensor.getAmplitude();
	       
           updateDisplay(amp);

           // Stop the clock after a certain number of ticks:
           if (mapp.recording && mTicks < max_polls) {  // Appx. 6 minutes
               mTicks++;
               mHandler.postDelayed(mPollTask, POLL_INTERVAL);
           } else {
        	   mHandler.removeCallbacks(mPollTask);
        	   updateDisplay(0);
           }

       }
   };
	
   /**
    * Keeps the screen on and stops any playback. It creates a new SoundMeter on recording_file, so
    * onClick must already have set that path. Only after the countdown does it start the sensor
    * and polling.
    */
   private void record_self() {
	   mthiswindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   recording_ticker.setTextColor(Color.RED);
	   recording_ticker.setBackgroundColor( mapp.universal_bg_color );
	   mapp.stop_playing();
	   mapp.mSensor = new SoundMeter(mapp, recording_file);

	   mDisplay.setVisibility(View.VISIBLE);
	   stop_recording.setVisibility(View.GONE);
	   // Hiding record/cancel and the stop button means nothing can be pressed during the
	   // countdown; onFinish shows the stop button.
	   mrecord_controls.setVisibility(View.GONE);
	   
	   // Counts down time_to_countdown seconds (5 × 1000 ms) with a tick each second showing whole
	   // seconds left.
	   new CountDownTimer(time_to_countdown * 1000, 1000) {
		   
	     public void onTick(long millisUntilFinished) {
	    	 recording_ticker.setText("Recording Will Start In:  " + (millisUntilFinished / 1000));
	    	 recording_ticker.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
	     }

	     public void onFinish() {
	    	 recording_ticker.setText("Recording");
	    	 mapp.blinkText(recording_ticker, 300);
	    	 
	         mapp.recording = true;
	         mapp.mSensor.start();
	         mHandler.post(mPollTask);
	         stop_recording.setVisibility(View.VISIBLE);
	     }
	  }.start();
   }

   /**
    * Slot 0 counts as soon as its surah is downloaded, with no selection check; slots 1 and 2 also
    * need to be selected. Any one of them makes the result true.
    */
   public boolean is_surah_downloaded() {
	    boolean downloaded = false;
	    if (mapp.surahs_downloaded[0].containsKey(mapp.get_current_surah())) downloaded = true;
	    if ((mapp.selected_qaris[1].isSet()) && (mapp.surahs_downloaded[1].containsKey(mapp.get_current_surah()))) downloaded = true;
	    if ((mapp.selected_qaris[2].isSet()) && (mapp.surahs_downloaded[2].containsKey(mapp.get_current_surah()))) downloaded = true;

	    return downloaded;
   }
   
   /**
    * Moves to the next counted qari slot and wraps to 0 after the last. For example, with slots
    * 0 and 2 counted the order is 0, 2, 0, and so on.
    */
   private void next_ayah() {
	int next = mapp.current_playing_qari + 1;
	while (next < mapp.selected_qaris.length && !((mapp.selected_qaris[next].isSet()) && (mapp.surahs_downloaded[next].containsKey(mapp.get_current_surah())))) next++;
  	if (next < mapp.selected_qaris.length) {
			mapp.current_playing_qari = next;
			System.out.println("current playing qari is: " + mapp.current_playing_qari);
	    	play_loop();
	    } else {
	    	mapp.current_playing_qari = 0;
	    	play_loop();
	    }
    }
   
   private void play_loop() {
		// Builds the qari file path from the current slot's media folder and the app's current
		// surah and ayah, not msurah and mayah.
		firstayahplay = mapp.selected_qaris[mapp.current_playing_qari].getFull_media_path() + "/" + mapp.position_to_file(mapp.get_current_surah(), mapp.get_current_ayah());
		File test_qari = new File (firstayahplay);
		qari_present = test_qari.exists();

		if (qari_present) {
			try {
				// Resetting first returns the shared player to its idle state so a new data source
				// can be set.
				mapp.mp.reset();
				try {
					mapp.mp.setDataSource(firstayahplay);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}  
				// prepare still runs if setDataSource failed. The player state exception that
				// follows is not an IOException and is caught below.
				mapp.mp.prepare();
				// Get the total length of the played file in milliseconds
				int duration = mapp.mp.getDuration();
				// Hands the clip length to the app and to player_highlight for the ticker timing.
				mapp.set_current_delay(mapp.mp.getDuration());
				mapp.player_highlight(recording_ticker, duration);
				recording_ticker.setText("Playing Qari - " + mapp.selected_qaris[mapp.current_playing_qari].getSelected_qari_name());
				int mediaFileLengthInMilliseconds = mapp.mp.getDuration(); // gets the file length in milliseconds
	            mayah_player_seek.setMax(mediaFileLengthInMilliseconds);
	            // Seeks to the bar's value only while playing; returning false lets the SeekBar
	            // still handle the touch itself.
	            mayah_player_seek.setOnTouchListener(new OnTouchListener() {
	                public boolean onTouch(View v, MotionEvent event) {
		                if (mapp.mp.isPlaying()) {
		                    int playPositionInMillisecconds = mayah_player_seek.getProgress();
		                    mapp.mp.seekTo(playPositionInMillisecconds);
		                }
		                return false;
	                }
	            });							
				mapp.mp.start();							
				// update position of SeekBar
				mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mapp.mp);						
			} catch (IOException e) {
				Log.v("AYAHPLAYBACK", e.getMessage());
			} catch (IllegalStateException e) {
				Log.v("AYAHPLAYBACK", "Unable to prepare " + firstayahplay, e);
			}						
			// Set outside the try, so the listener is attached even when preparing failed.
			mapp.mp.setOnCompletionListener(new OnCompletionListener() {	
				@Override
				public void onCompletion(MediaPlayer mpo) {
					// After the qari, the user's recording plays once unless none exists or
					// rerecord is set; otherwise it moves straight to the next qari slot.
					if ((recording_present) && (!rerecord )) {
				  		try {
				        		mpo.reset();
				        		try {
				    					mpo.setDataSource(recording_file);
				    				} catch (IllegalArgumentException e) {
				    					e.printStackTrace();
				    				} catch (SecurityException e) {
				    					e.printStackTrace();
				    				} catch (IllegalStateException e) {
				    					e.printStackTrace();
				    				} catch (IOException e) {
				    					e.printStackTrace();
				    				}  
				  		    	mpo.prepare();
			
							// Get the total length of the played file in milliseconds
							int mediaFileLengthInMilliseconds = mpo.getDuration(); // gets the file length in milliseconds
				        		mapp.player_highlight(recording_ticker, mediaFileLengthInMilliseconds);
							recording_ticker.setText("Playing Your Recording");
				            mayah_player_seek.setMax(mediaFileLengthInMilliseconds);
				            mayah_player_seek.setOnTouchListener(new OnTouchListener() {
				                public boolean onTouch(View v, MotionEvent event) {
					                if (mpo.isPlaying()) {
					                    int playPositionInMillisecconds = mayah_player_seek.getProgress();
					                    mapp.mp.seekTo(playPositionInMillisecconds);
					                }
					                return false;
				                }
				            });							
							mpo.start();							
							// update position of SeekBar
							mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mpo);
						
							// play your recording once only, then move on to the next qari
							mpo.setOnCompletionListener(new OnCompletionListener() {	
								@Override
								public void onCompletion(MediaPlayer mpo) {
									next_ayah();
								}
							});
				    		} catch (IOException e) {
				    			Log.v("SURAHPLAYBACK", e.getMessage());
				    		} catch (IllegalStateException e) {
				    			Log.v("SURAHPLAYBACK", "Unable to prepare " + recording_file, e);
				    		}        			
					} else {
						next_ayah();
					}
				}
			});
		} 
		
		
		// No qari audio available: loop the user's recording only
		else if (recording_present) {
  		try {
        		mapp.mp.reset();
        		try {
					mapp.mp.setDataSource(recording_file);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}  
  		    	mapp.mp.prepare();

				// Get the total length of the played file in milliseconds
				int duration = mapp.mp.getDuration();
				mapp.set_current_delay(mapp.mp.getDuration());
				mapp.player_highlight(recording_ticker, duration);
				recording_ticker.setText("Playing Your Recording");
				int mediaFileLengthInMilliseconds = mapp.mp.getDuration(); // gets the file length in milliseconds
				mayah_player_seek.setMax(mediaFileLengthInMilliseconds);
				mayah_player_seek.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (mapp.mp.isPlaying()) {
							int playPositionInMillisecconds = mayah_player_seek.getProgress();
							mapp.mp.seekTo(playPositionInMillisecconds);
						}
						return false;
					}
				});							
				mapp.mp.start();							
				// update position of SeekBar
				mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mapp.mp);						
        		} catch (IOException e) {
        			Log.v("AYAHPLAYBACK", e.getMessage());
        		} catch (IllegalStateException e) {
        			Log.v("AYAHPLAYBACK", "Unable to prepare " + recording_file, e);
        		}			

	    	// Restart the loop when the recording finishes
			mapp.mp.setOnCompletionListener(new OnCompletionListener() {	
 
				@Override
				public void onCompletion(MediaPlayer mpo) {
					// Calling play_loop again rechecks the qari file each time, so qari audio that
					// has appeared is picked up on the next pass.
					play_loop();
				}
			});
		}
	}
	
	
   // Updates the visual display of the recording levels.
   private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to int before it is drawn.
		mDisplay.setLevel((int) signalEMA, 0);
   }	
}
