/*
 * Builds a horizontal bar of image buttons (back, per-ayah repeat, whole-sequence repeat,
 * previous, play, pause, stop, next) that drives playback of the ayahs checked in search results.
 * Playback state lives in the shared MyApplication object: the MediaPlayer, a ListIterator over
 * the checked keys, the repeat counters and the stopped and paused flags. Play snapshots the
 * checked keys, and playAyahs then plays the current ayah once per selected qari, chaining through
 * MediaPlayer completion listeners. After the last qari, an optional English translation, a delay
 * and per-ayah repeats run before nextAyah advances the iterator, rewinds it for whole-sequence
 * repeats or looping, or marks playback stopped. Stop, next and previous work on the same flags
 * and iterator.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor assigns fresh ImageViews to the button fields held in mapp, so mapp always
 * points at the views of the most recently built instance.
 */
public class SearchQuranResultsPlayerControls extends LinearLayout {
	
	
	/* Reference To Previous Button */
	ImageView previous_button;
	/* Reference To Next Button */
	ImageView next_button;
	/* Reference To Stop Button */
    ImageView stop_button;
    /* Reference To Back Button */
    ImageView back_button;
	/* Seek bar for ayah player */
	SeekBar mayah_player_seek;
    /* Information about what is playing */
    public TextView ayah_player_info;
    /* Reference To ListView Containing The Ayah Names */
    ListView mayah_trailer;
    /* delay between qaris in ms */
    int delay_between_ms = 0;
    
    /* MyApplication (Business Logic) */
    MyApplication mapp;
    
    /* Context */
    private Context mctx;
    
    /* Ayahs Checked For Playback */
    private List<Object> list_ayahs;
    
    
    /**
     * Only builds views and attaches listeners, so nothing plays until the play button is clicked.
     * player_info and ayah_player_seek are views owned by the caller, and they are updated from
     * here during playback.
     */
    public SearchQuranResultsPlayerControls(Context context, MyApplication app, TextView player_info, SeekBar ayah_player_seek){
    	super(context);
    	
    	/* Reference To Business Logic */
    	this.mapp = app;
    	this.mctx = context;
    	
    	/* Seek bar for ayah player */
    	mayah_player_seek = ayah_player_seek;
    	
    	/* Playback Information */
    	ayah_player_info = player_info;
    	
    	/* Attach Back Button To LinearLayout */
    	back_button = new ImageView(mctx);
    	back_button.setImageResource(R.drawable.back_button);
    	
    	// Children appear in addView order. With LinearLayout's default horizontal orientation,
    	// the order left to right is back, repeat, repeat-checked, previous, play, pause, stop,
    	// next.
    	addView(back_button);
    	
    	back_button.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			// simulate back button press (ACTION_DOWN / ACTION_UP)
    			view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    			// Both the DOWN and the UP event are dispatched, so the root view receives a
    			// complete back key press.
    			view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    		}
    	});
    	
    	/* Attach Repeat Button To Layout */
		mapp.searchresults_repeat_button = new ImageView(mctx);
		// Must run after the button is created, because set_repeat_img writes through
		// mapp.searchresults_repeat_button. It shows the count already stored in mapp, so the icon
		// matches the setting when the controls are rebuilt.
		set_repeat_img();
		addView(mapp.searchresults_repeat_button);
		
		/* Display Extra "Repeat Whole Checked Sequence" Button */
		/* "Repeat Checked" Button */
		mapp.searchresults_repeat_checked_button = new ImageView(mctx);
		// Same ordering need as above. The icon reflects the whole-sequence repeat value already
		// held in mapp.
		set_whole_checked_img();
		addView(mapp.searchresults_repeat_checked_button);
		
    	/* Attach Previous Button To Layout */
		previous_button = new ImageView(mctx);
		previous_button.setImageResource(R.drawable.previous_surah);
		addView(previous_button);
		
		/* Attach "Play"/"Ayah Play" Button to Layout */
		mapp.searchresults_ayah_play_button = new ImageView(mctx);
		mapp.searchresults_ayah_play_button.setImageResource(R.drawable.play);
		// Play and pause are both added here. The pause, stop and play listeners and nextAyah
		// switch their visibility so that the one matching the playback state is the one offered.
		addView(mapp.searchresults_ayah_play_button);
		
		/* Attach "Pause" ImageView to LinearLayout */
		mapp.searchresults_ayah_pause_button = new ImageView(mctx);
		mapp.searchresults_ayah_pause_button.setImageResource(R.drawable.pause);
		addView(mapp.searchresults_ayah_pause_button);

		/* Attach Stop Button To Layout */
		stop_button = new ImageView(mctx);
		stop_button.setImageResource(R.drawable.stop);
		addView(stop_button);
		
		/* Attach next Button To Layout */
		next_button = new ImageView(mctx);
		next_button.setImageResource(R.drawable.next_surah);
		addView(next_button);
		
		/* Repeat Each Checked Button Listener */
    	mapp.searchresults_repeat_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String repeat_text = "N/A";
				
				// add animation
				handleAnimation(mapp.searchresults_repeat_button);
				
				// Cycles 0→1→2→3→0. count is the number of remaining repeats, which playback
				// decrements. set is the chosen value that play and nextAyah restore from. Writing
				// both makes a change take effect for the current ayah and for later ones.
				// Example: from 1, a click gives count 2, set 2 and the "two" icon.
				if(mapp.searchresults_repeat_count==0){
					repeat_text = "Repeat each checked ayah 1 time";
					mapp.displayToast(mctx, mapp.searchresults_repeat_button, repeat_text, Toast.LENGTH_SHORT);
					mapp.searchresults_repeat_count = 1;
					mapp.searchresults_repeat_set = 1;	// remember previous setting
					mapp.searchresults_repeat_button.setImageResource(R.drawable.one);	
				} else if(mapp.searchresults_repeat_count==1){
					repeat_text = "Repeat each checked ayah 2 times";
					mapp.displayToast(mctx, mapp.searchresults_repeat_button, repeat_text, Toast.LENGTH_SHORT);
					mapp.searchresults_repeat_count = 2;
					mapp.searchresults_repeat_set = 2;	// remember previous setting
					mapp.searchresults_repeat_button.setImageResource(R.drawable.two);	
				} else if(mapp.searchresults_repeat_count==2){
					repeat_text = "Repeat each checked ayah 3 times";
					mapp.displayToast(mctx, mapp.searchresults_repeat_button, repeat_text, Toast.LENGTH_SHORT);
					mapp.searchresults_repeat_count = 3;
					mapp.searchresults_repeat_set = 3;	// remember previous setting
					mapp.searchresults_repeat_button.setImageResource(R.drawable.three);		
				} else if(mapp.searchresults_repeat_count==3){
					repeat_text = "Repeat each checked ayah off";
					// turn it off
					mapp.displayToast(mctx, mapp.searchresults_repeat_button, repeat_text, Toast.LENGTH_SHORT);
					mapp.searchresults_repeat_count = 0;
					mapp.searchresults_repeat_set = 0;	
					mapp.searchresults_repeat_button.setImageResource(R.drawable.zero);	
				}
		    }
    	});
    	
    	/* Repeat Checked Button Listener */
    	mapp.searchresults_repeat_checked_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String repeat_text = "N/A";
				
				// add animation
				handleAnimation(mapp.searchresults_repeat_checked_button);
				
				// Cycles 0→1→2→3→0. The value is the number of extra passes over the whole checked
				// list. nextAyah removes one each time it rewinds, and set_whole_checked_img then
				// updates the icon.
				if(mapp.searchresults_repeat_whole_checked==0){
					mapp.searchresults_repeat_whole_checked = 1;
	    			mapp.searchresults_repeat_checked_button.setImageResource(R.drawable.one_chained);
	    			repeat_text = "Repeat checked ayahs together 1 time";
	    			mapp.displayToast(mctx, mapp.searchresults_repeat_checked_button, repeat_text, Toast.LENGTH_SHORT);
	    		} else if(mapp.searchresults_repeat_whole_checked==1){
	    			mapp.searchresults_repeat_whole_checked = 2;
	    			mapp.searchresults_repeat_checked_button.setImageResource(R.drawable.two_chained);
	    			repeat_text = "Repeat checked ayahs together 2 times";
	    			mapp.displayToast(mctx, mapp.searchresults_repeat_checked_button, repeat_text, Toast.LENGTH_SHORT);	
	    		} else if(mapp.searchresults_repeat_whole_checked==2){
	    			mapp.searchresults_repeat_whole_checked = 3;
	    			mapp.searchresults_repeat_checked_button.setImageResource(R.drawable.three_chained);
	    			repeat_text = "Repeat checked ayahs together 3 times";
	    			mapp.displayToast(mctx, mapp.searchresults_repeat_checked_button, repeat_text, Toast.LENGTH_SHORT);	
	    		} else if(mapp.searchresults_repeat_whole_checked==3){
	    			mapp.searchresults_repeat_whole_checked = 0;
	    			mapp.searchresults_repeat_checked_button.setImageResource(R.drawable.zero_chained);
	    			repeat_text = "Repeat checked ayahs together off";
	    			// turn it off
					mapp.displayToast(mctx, mapp.searchresults_repeat_button, repeat_text, Toast.LENGTH_SHORT);	
	    		}
		    }
    	});
    	
    	/* Play Ayahs Checked Listener (in playAyahsCheckedListener)*/
    	mapp.searchresults_ayah_play_button.setOnClickListener(new PlayAyahsCheckedListener(mctx));
    	
    	
    	/* Pause Button Listener */
    	mapp.searchresults_ayah_pause_button.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Guarded by the flag so that a second click does nothing. The player keeps its
        		// position, and because is_paused is true, the play listener resumes with start()
        		// instead of reloading.
        		if (!mapp.searchresults_ayah_is_paused){
        			mapp.searchresults_ayah_is_paused = true;
        			mapp.mp.pause();
        			mapp.searchresults_ayah_pause_button.setVisibility(View.GONE);
        			mapp.searchresults_ayah_play_button.setVisibility(View.VISIBLE);
        			handleAnimation(mapp.searchresults_ayah_play_button);
        			mapp.displayToast(mctx, mapp.ayah_pause_button, "Paused Playback", Toast.LENGTH_SHORT);
        		}
        	}
        });
    	
		
        /* Button: Stop Playback */
    	stop_button.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {	
        		// Resetting the shared MediaPlayer discards the prepared file, so playback cannot
        		// resume. Play afterwards starts again from the first checked ayah. Pending
        		// delayed steps and completion handlers check the stopped flag and do nothing.
        		if (!mapp.searchresults_ayah_is_stopped){
        			handleAnimation(stop_button);
        			mapp.mp.reset();
                    mapp.searchresults_ayah_is_stopped = true;
                    mapp.searchresults_ayah_is_paused = false;
                    mapp.searchresults_ayah_pause_button.setVisibility(View.GONE);
                    mapp.searchresults_ayah_play_button.setVisibility(View.VISIBLE);
                    ayah_player_info.setText(mapp.not_playing_info());
                    mapp.displayToast(mctx, stop_button, "Stopped Playback", Toast.LENGTH_SHORT);
        		}
        	}
        });
    	
    	/* Button: Play Next Checked Ayah */
    	next_button.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {		
        		// Next is ignored after a stop; previous checks the same search-results flag, so
        		// both buttons react to the same stop state.
        		if (!mapp.searchresults_ayah_is_stopped){
        			// The iterator is assigned by the play listener and by nextAyah. While it is
        			// null, next does nothing.
        			if(mapp.ayah_iterator!=null){
        			if(mapp.ayah_iterator.hasNext()){
        				handleAnimation(next_button);
        				// Sets the qari index back to 0, so the new ayah starts with the first
        				// selected qari instead of carrying over the qari index reached on the
        				// previous ayah.
        				mapp.current_playing_qari = 0;
        				// The iterator yields keys of searchresults_checked. Each value is an int
        				// array holding the surah number at index 0 and the ayah number at index
        				// 1.
        				int[] ayah_to_play = mapp.searchresults_checked.get((Integer) mapp.ayah_iterator.next());
        				mapp.setSearchresults_ayahplayer_ayah_number(ayah_to_play[1]);
        				mapp.setSearchresults_ayahplayer_surah_number(ayah_to_play[0]);
        				ayah_player_info.setText(mapp.current_searchresults_ayah_playback_info());
        				playAyahs();
        				mapp.displayToast(mctx, next_button, "Playing next checked ayah", Toast.LENGTH_SHORT);
        			} else {
        				// At the end of the iterator the current ayah keeps playing. Next never
        				// wraps around, unlike nextAyah when looping is on.
        				mapp.displayToast(mctx, next_button, "Already playing last checked ayah", Toast.LENGTH_SHORT);
        			}
        		}
        		}
        	}
        });
    	
    	/* Button: Play Previous Checked Ayah */
    	previous_button.setOnClickListener(new OnClickListener() {
          	@Override
        	public void onClick(View v) {
				// The animation runs even while stopped, unlike next, which animates only when it
				// actually moves.
				handleAnimation(previous_button);
				if (!mapp.searchresults_ayah_is_stopped) {
					mapp.current_playing_qari = 0;
					if(mapp.ayah_iterator!=null){
						// A ListIterator's previous returns the element next just returned, so it
						// steps back twice and forward once to reach the ayah before the current one.
						if(mapp.ayah_iterator.previousIndex()>0){
							// Example with keys [a, b, c]: after next returned c, previousIndex is
							// 2. The two previous calls return c and then b, and next returns b
							// again, so the second checked ayah plays.
							mapp.ayah_iterator.previous();
							mapp.ayah_iterator.previous();
							int[] ayah_to_play = mapp.searchresults_checked.get((Integer) mapp.ayah_iterator.next());
            				mapp.setSearchresults_ayahplayer_ayah_number(ayah_to_play[1]);
            				mapp.setSearchresults_ayahplayer_surah_number(ayah_to_play[0]);
            				ayah_player_info.setText(mapp.current_searchresults_ayah_playback_info());
        					playAyahs();
        					mapp.displayToast(mctx, previous_button, "Playing previous checked ayah", Toast.LENGTH_SHORT);
						} else {
							// Reached when previousIndex is 0, meaning the first key is current.
							// The iterator is left where it is and that ayah plays again from its
							// start.
							mapp.displayToast(mctx, previous_button, "Restarting playback of first checked ayah", Toast.LENGTH_SHORT);
							ayah_player_info.setText(mapp.current_searchresults_ayah_playback_info());
                            playAyahs();
						}
					}
				}
        	}
        });
    	
	}
	
	
	/* set repeats image for repeat button */
	public void set_repeat_img() {
    	// Maps the values 0 to 3 onto their icons. Any other value leaves the current image
    	// unchanged.
    	if(mapp.searchresults_repeat_count==0){
			mapp.searchresults_repeat_button.setImageResource(R.drawable.zero);	
		} else if(mapp.searchresults_repeat_count==1){
			mapp.searchresults_repeat_button.setImageResource(R.drawable.one);	
		} else if(mapp.searchresults_repeat_count==2){
			mapp.searchresults_repeat_button.setImageResource(R.drawable.two);	
		} else if(mapp.searchresults_repeat_count==3){
			mapp.searchresults_repeat_button.setImageResource(R.drawable.three);	
		}
	}
	
	/* set whole checked image for repeat whole 
	 * sequence button */
	public void set_whole_checked_img(){
		// Same mapping for the chained icons. Values outside 0 to 3 leave the image unchanged.
		if(mapp.searchresults_repeat_whole_checked==0){
			mapp.searchresults_repeat_checked_button.setImageResource(R.drawable.zero_chained);
		} else if(mapp.searchresults_repeat_whole_checked==1){
			mapp.searchresults_repeat_checked_button.setImageResource(R.drawable.one_chained);
		} else if(mapp.searchresults_repeat_whole_checked==2){
			mapp.searchresults_repeat_checked_button.setImageResource(R.drawable.two_chained);
		} else if(mapp.searchresults_repeat_whole_checked==3){
			mapp.searchresults_repeat_checked_button.setImageResource(R.drawable.three_chained);
		}
	}
    
    
    /**
     * Plays the ayah stored in mapp for the qari at current_playing_qari, using that qari's media
     * path plus the name built by position_to_file. It is re-entered by its own completion
     * listener for the next qari and for repeats, and by nextAyah, the play and next buttons, and
     * previous.
     */
    public void playAyahs() {
    	
    	
    	/* play one or two or three people depending on if they're set */
		int selected_qaris = 1;
		// Slot 0 always counts. Slots 1 and 2 each add one when set. Example: slot 1 unset and
		// slot 2 set gives a total of 2.
		if(mapp.selected_qaris[1].isSet()){
			selected_qaris++;
		}
		if(mapp.selected_qaris[2].isSet()){
			selected_qaris++;
		}
    	
		mapp.total_selected_playing_qari = selected_qaris;
		// One qari at a time: the completion listener starts the next one on the same ayah.
		final int m = mapp.current_playing_qari;
			
	    	/* Retrieve Suranumber/Ayahnumber To Play From BusinessLogic */
	        String ayah_playing = mapp.selected_qaris[m].getFull_media_path() + "/" + position_to_file(mapp.getSearchresults_ayahplayer_surah_number(), mapp.getSearchresults_ayahplayer_ayah_number());
			
			try {
				/*  Use MediaPlayer To Play Ayah */  
		        mapp.mp.reset();
				try {
					// Errors from setDataSource are only printed here, so prepare still runs. If
					// no source was set, prepare throws IllegalStateException, which the outer
					// catch logs.
					mapp.mp.setDataSource(ayah_playing);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		        mapp.mp.prepare();
		        
		        // set "current_delay" normally the length of the ayah
		        mapp.set_current_delay(mapp.mp.getDuration());
		        
		        /* Update Text Information */
		        ayah_player_info.setText(mapp.current_searchresults_ayah_playback_info());
		       
		        int mediaFileLengthInMilliseconds = mapp.mp.getDuration(); // gets the song length in milliseconds
            	mayah_player_seek.setMax(mediaFileLengthInMilliseconds);
            	
            	// Each call installs a new touch listener, replacing the one from the previous
            	// ayah.
            	mayah_player_seek.setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                            if(mapp.mp.isPlaying()){
                            int playPositionInMillisecconds = mayah_player_seek.getProgress();
                            mapp.mp.seekTo(playPositionInMillisecconds);
                            }   
                            // Returning false lets the SeekBar still handle the touch and move its
                            // thumb. The seek uses the progress value as it stands when the touch
                            // event arrives, and it applies only while the player is playing.
                            return false;   
                    } 
            	});  
		        		        
		        mapp.mp.start();
		        
		        // start primary progress updater
		        mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mapp.mp); 
		        
			} catch (IllegalStateException ex) {
				Log.v("AYAHPLAYBACK", "Unable to prepare " + ayah_playing);
			} catch (IOException ex) {
				Log.v("AYAHPLAYBACK", ex.getMessage());
			}  
			
			/* Add Listener To MediaPlayer */
		    mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    	@Override
		    	public void onCompletion(MediaPlayer mpo) {		    	
		    		/* Only perform these actions if we are not stopped already */
		    		if (!mapp.searchresults_ayah_is_stopped){
		    			// Example with three qaris: m 0 sets the index to 1 and replays the same
		    			// ayah, m 1 moves to 2, and m 2 is the last, so it falls through to the
		    			// translation, repeat and next-ayah steps.
		    			if (m < mapp.total_selected_playing_qari - 1) {
		    				mapp.current_playing_qari = m + 1;
		    				playAyahs();
		    				return;
		    			}
		    			// Reset so that any repeat or following ayah begins again with the first
		    			// qari.
		    			mapp.current_playing_qari = 0;
		    			/* Check For English Translation */
		    			if(mapp.searchresults_ayah_english_linked){
		    				// english_translation_path is joined to the file name directly,
		    				// whereas the qari path gets a "/" added between them.
		    				String english_translation = mapp.english_translation_path + position_to_file(mapp.getSearchresults_ayahplayer_surah_number(), mapp.getSearchresults_ayahplayer_ayah_number());
		    				 
		    				try {
		    					/*  Use MediaPlayer To Play Translation */  
		    			        mpo.reset();
		    					try {
		    						mpo.setDataSource(english_translation);
		    					} catch (IllegalArgumentException e1) {
		    						e1.printStackTrace();
		    					} catch (SecurityException e1) {
		    						e1.printStackTrace();
		    					} catch (IllegalStateException e1) {
		    						e1.printStackTrace();
		    					} catch (IOException e1) {
		    						e1.printStackTrace();
		    					}
		    					mpo.prepare();
		    			        
		    					/* Set up seekbar */
		    			        final int mediaFileLengthInMilliseconds = mpo.getDuration(); // gets the song length in milliseconds
		    	            	mayah_player_seek.setMax(mediaFileLengthInMilliseconds);
		    	            	
		    	            	mayah_player_seek.setOnTouchListener(new OnTouchListener() {
		    	                    public boolean onTouch(View view, MotionEvent event) {
		    	                            if(mpo.isPlaying()){
		    	                            int playPositionInMillisecconds = mayah_player_seek.getProgress();
		    	                            // Seeks through mapp.mp, which is the same player as
		    	                            // mpo.
		    	                            mapp.mp.seekTo(playPositionInMillisecconds);
		    	                            }   
		    	                            return false;   
		    	                    } 
		    	            	});  
	    	                    
		    	            	mpo.start();
		    	               
		    	            	// start primary progress updater
		    	            	mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mpo); 
		    			        
		    					/* Add Listener To MediaPlayer */
		    				    mpo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    				    	@Override
		    				    	public void onCompletion(MediaPlayer mpo) {
		    				    		if(!mapp.searchresults_ayah_is_stopped){
				    						// With the qari delay on, the next step is posted on a
				    						// Handler after mapp.delay_between_ms. Otherwise it
				    						// runs immediately.
				    						if (mapp.searchresults_ayah_qaridelay_on){
				    							
				    							/* Run the next step after the delay */
				    							Handler handler = new Handler();
				    							handler.postDelayed(new Runnable(){
				    								@Override
				    			    				public void run() {
				    			    					// Checked again because the user may stop or pause
				    			    					// during the wait, in which case the pending step is
				    			    					// dropped. In this translation branch, pause also
				    			    					// cancels the step.
				    			    					if(mapp.searchresults_ayah_is_stopped || mapp.searchresults_ayah_is_paused){
				    			    						return;
				    			    					}
				    			    					// Example with a repeat count of 2: after the first
				    			    					// play it drops to 1 and the ayah replays, then it
				    			    					// drops to 0 and the ayah replays, then nextAyah
				    			    					// runs. The ayah is heard three times through the
				    			    					// full qari set.
				    			    					if(mapp.searchresults_repeat_count>0){
				    			    						mapp.searchresults_repeat_count--;
				    	        							set_repeat_img();
				    			    						playAyahs();
				    			    					} else {
				    			    						nextAyah();
				    			    					}
				    			    				}
				    							}, mapp.delay_between_ms);
				    						
				    						} else if(mapp.searchresults_repeat_count>0){
					    						// Same repeat-or-advance decision as above, taken at
					    						// once because no delay is configured.
					    						mapp.searchresults_repeat_count--;
				        						set_repeat_img();
					    						playAyahs();
					    					} else {
					    						nextAyah();
					    					}
				    					}
		    				    	}
		    				    });
		    				    
		    				} catch (IllegalStateException ex) {
		    					Log.v("SURAHPLAYBACK", "Unable to prepare " + english_translation);
		    				} catch (IOException ex) {
		    					Log.v("SURAHPLAYBACK", ex.getMessage());
		    				}  				
		    	
		    			} else {
		    				/* No English Translation Linked */
		    				if (mapp.searchresults_ayah_qaridelay_on){
		    							
								/* Run the next step after the delay */
								Handler handler = new Handler();
								handler.postDelayed(new Runnable(){
									@Override
				    				public void run() {
				    					// Without a translation, the delayed step checks only the
				    					// stopped flag before acting.
				    					if(mapp.searchresults_ayah_is_stopped){
				    						return;
				    					}
				    					if(mapp.searchresults_repeat_count>0){
				    						mapp.searchresults_repeat_count--;
				        					set_repeat_img();
				    						playAyahs();
				    					} else {
				    						nextAyah();
				    					}
				    				}
								}, mapp.delay_between_ms);
							
							} else if(mapp.searchresults_repeat_count>0){
								mapp.searchresults_repeat_count--;
	    						set_repeat_img();
								playAyahs();
							} else {
								nextAyah();
							}
		    			}
		    		}
		    	}
		    });
		
    }
    
    /* Animate the row when we highlight one ayah */
    private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
    	
    	int wantedPosition = ayah_to_animate;
        int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = wantedPosition - firstPosition;
        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
          // Only rows currently on screen have child views, so an off-screen position is logged
          // and skipped.
          Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
        } else {
        	
        View wantedView = mayah_trailer.getChildAt(wantedChild);
        // The row fades from 80% to full opacity over durationMillis.
        AlphaAnimation fade_it = new AlphaAnimation(0.8f, 1.0f);
        fade_it.setDuration(durationMillis);
        wantedView.startAnimation(fade_it);
        
        }
    }
    /* AyahListener: Load The Next Checked Ayah */
    private void nextAyah(){
    	// Runs once the last qari, any translation and all per-ayah repeats have finished for the
    	// current ayah.
    	if (mapp.ayah_iterator.hasNext()) {
			int[] ayah_to_play = mapp.searchresults_checked.get((Integer) mapp.ayah_iterator.next());
			mapp.setSearchresults_ayahplayer_ayah_number(ayah_to_play[1]);
    		mapp.setSearchresults_ayahplayer_surah_number(ayah_to_play[0]);
    		
    		ayah_player_info.setText(mapp.current_ayah_playback_info());
    		if (mapp.searchresults_repeat_set>0){
    			// The repeat count is restored from the remembered setting for the new ayah. When
    			// the setting is 0, the count is left unchanged.
    			mapp.searchresults_repeat_count = mapp.searchresults_repeat_set;
    			set_repeat_img();
    		}
			playAyahs();
		} else {
			
			// list_ayahs is null when this instance never started playback through its play
			// button, so the list is rebuilt from the current checked keys.
			if(list_ayahs==null){
				list_ayahs = new ArrayList<Object>(mapp.searchresults_checked.keySet());
			}
			/* Look For Repeat Whole Checked Sequence */
			if (mapp.searchresults_repeat_whole_checked>0){
				// Rewinds over the list captured when playback last started (or rebuilt from the
				// checked keys when this instance has none), so ayahs checked or unchecked since
				// then are not seen until play is pressed from a stopped state.
				mapp.ayah_iterator = list_ayahs.listIterator();
				int[] ayah_to_play = mapp.searchresults_checked.get((Integer) mapp.ayah_iterator.next());
				mapp.setSearchresults_ayahplayer_ayah_number(ayah_to_play[1]);
	    		mapp.setSearchresults_ayahplayer_surah_number(ayah_to_play[0]);
	    		
	    		ayah_player_info.setText(mapp.current_ayah_playback_info());
	    		// Example starting at 2: the first rewind lowers it to 1, the second rewind lowers
	    		// it to 0, and after the third pass control falls to the loop or finish branch.
	    		mapp.searchresults_repeat_whole_checked--;
	    		
	    		// This clears searchresults_repeat_set, so per-ayah repeats are off for the
	    		// remaining whole-sequence passes.
	    		mapp.searchresults_repeat_set=0;
	    		set_whole_checked_img();
	    		
	    		playAyahs();
			
			
			} else if (mapp.searchresults_ayah_loop){
			
				/* Search Results Loop Back Around */
				mapp.ayah_iterator = list_ayahs.listIterator();
				int[] ayah_to_play = mapp.searchresults_checked.get((Integer) mapp.ayah_iterator.next());
				mapp.setSearchresults_ayahplayer_ayah_number(ayah_to_play[1]);
	    		mapp.setSearchresults_ayahplayer_surah_number(ayah_to_play[0]);
	    		ayah_player_info.setText(mapp.current_ayah_playback_info());
	    		
				playAyahs();
		    			
			 } else {
				/* We Are Finished Playing All Checked Ayahs */
				 mapp.searchresults_ayah_pause_button.setVisibility(View.GONE);
				 mapp.searchresults_ayah_play_button.setVisibility(View.VISIBLE);
				 // Marking playback stopped makes next and previous ignore clicks, and makes play
				 // start over from the first checked ayah.
				 mapp.searchresults_ayah_is_stopped = true;
				 ayah_player_info.setText(mapp.current_searchresults_ayah_playback_info());
			 }
		}
    }
    
    /* Convert current surah and ayahnumber to file string */
    public String position_to_file(Integer surah_pos, Integer ayah_pos){
	   // Surah and ayah are each left-padded with zeros to three digits. Example: surah 2, ayah
	   // 255 gives "002" + "255" + ".mp3" = "002255.mp3". Numbers of three or more digits get no
	   // padding.
	   String surah_pos_string = surah_pos.toString();
	   String surah_prepend = "";
	   if(surah_pos_string.length()==1){
		   surah_prepend = "00";
	   } else if (surah_pos_string.length()==2){
		   surah_prepend = "0";
	   }
	   String mp3surahnum = surah_prepend + surah_pos_string;
	   
	   String ayah_pos_string = ayah_pos.toString();
	   String ayah_prepend = "";
	   if(ayah_pos_string.length()==1){
		   ayah_prepend = "00";
	   } else if (ayah_pos_string.length()==2){
		   ayah_prepend = "0";
	   }
	   String mp3ayahnum = ayah_prepend + ayah_pos_string;
	   
	   String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
	   Log.v("DEBUG:", "returning file string " + converted_filename);
	   return converted_filename;	   
	}
    
    public void handleAnimation(View view) {
    	// Plays the "selected" animation on the clicked view as visual feedback.
    	Animation anim = AnimationUtils.loadAnimation(mctx, R.anim.selected);
		view.startAnimation(anim);
	}
    
    public void handleRotateAnimation(View view) {
    	// Same as handleAnimation, but uses the rotate animation resource.
    	Animation anim = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
		view.startAnimation(anim);
	}
    
    /**
     * Inner listener for the play button. Its own mctx shadows the outer field, and it uses the
     * outer mapp, playAyahs and the animation helpers.
     */
    class PlayAyahsCheckedListener implements OnClickListener {
    	
    	Context mctx;
    	
    	PlayAyahsCheckedListener(Context ctx){
    		this.mctx = ctx;
    	}
    	
    	@Override
    	public void onClick(View v) {
    		// Resumes only when paused and not stopped. start() continues from the paused position
    		// without reloading the file.
    		if (mapp.searchresults_ayah_is_paused && !mapp.searchresults_ayah_is_stopped){
  				mapp.searchresults_ayah_is_paused = false;
  				mapp.searchresults_ayah_play_button.setVisibility(View.GONE);
  				mapp.searchresults_ayah_pause_button.setVisibility(View.VISIBLE);
  				handleAnimation(mapp.searchresults_ayah_pause_button);
  				mapp.mp.start();
  				mapp.displayToast(mctx, v, "Resuming Playback", Toast.LENGTH_SHORT);
  			} else {
  				/* Starting playback of the checked ayahs */
  	    		mapp.searchresults_ayah_is_stopped=false; // make sure this is set 
  	    		mapp.current_playing_qari = 0;
  				/* Set Iterator To Start */
  				list_ayahs = new ArrayList<Object>(mapp.searchresults_checked.keySet());
  				mapp.ayah_iterator = list_ayahs.listIterator();
  				// When no ayah is checked, nothing is shown or played, but the stopped flag stays
  				// cleared.
  				if (mapp.ayah_iterator.hasNext()) {
  					mapp.searchresults_ayah_play_button.setVisibility(View.GONE);
  					mapp.searchresults_ayah_pause_button.setVisibility(View.VISIBLE);
  					handleAnimation(mapp.searchresults_ayah_pause_button);
  					int[] ayah_to_play = mapp.searchresults_checked.get((Integer) mapp.ayah_iterator.next());
  					mapp.setSearchresults_ayahplayer_ayah_number(ayah_to_play[1]);
  		    		mapp.setSearchresults_ayahplayer_surah_number(ayah_to_play[0]);
  		    		ayah_player_info.setText(mapp.current_searchresults_ayah_playback_info());
  		    		// The per-ayah repeat count is reloaded from the remembered setting, so a
  		    		// count left over from an earlier run does not carry into this one.
  		    		mapp.searchresults_repeat_count = mapp.searchresults_repeat_set;
  		    		set_repeat_img();
  					playAyahs();
  					mapp.displayToast(mctx, v, "Playback Of Checked Ayahs Started", Toast.LENGTH_SHORT);
  				} 
  			}
    	}
    }
}
