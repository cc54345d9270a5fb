/*
 * Builds a row of image buttons that plays a set of checked ayah audio files in turn through the
 * MediaPlayer and repeat settings held on the shared MyApplication object. Pressing play snapshots
 * the keys of related_duas_checked, walks them with a list iterator stored on that object, and
 * passes each file path to playAyahs. playAyahs prepares the file asynchronously and, when it
 * finishes, either replays it while a per-ayah repeat count remains or calls nextAyah. nextAyah
 * then advances, restarts the list for whole-list repeats or looping, or marks playback stopped.
 * The stopped and paused flags on the shared object decide which buttons act and which of play or
 * pause is shown.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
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
 * Children are added in the order repeat, whole-list repeat, previous, play, pause, stop, next,
 * and LinearLayout's default horizontal orientation lays them out left to right.
 */
public class RelatedDuaPlayerControls extends LinearLayout {
	
	
	/**
	 * Snapshot of the checked keys taken when play is pressed; nextAyah rebuilds the iterator from
	 * it. It is null until play has been pressed once on this instance, so nextAyah then takes it
	 * from the checked keys.
	 */
	private List<Object> list_ayahs;
	int delay_between_ms = 0;




	/* DUA VERSION */ 

	private Context mctx;
	/**
	 * Shared application object that owns the MediaPlayer, the checked-ayah map, the iterator and
	 * the playback flags used here; the handlers read and write these through it rather than
	 * through fields of this class.
	 */
	MyApplication mapp;
	
	/**
	 * List whose visible rows doSomeAnimation fades; the constructor leaves it unset, so it must
	 * be assigned before that method runs.
	 */
	ListView mayah_trailer;
	/**
	 * Seek bar whose maximum is set to each file's duration in milliseconds, so its progress maps
	 * straight onto MediaPlayer.seekTo.
	 */
	SeekBar mayah_player_seek;
	public TextView ayah_player_info;
	
	ImageView previous_button;    
    ImageView stop_button;
    ImageView next_button;
	

	
	
	 public RelatedDuaPlayerControls(final Context context, MyApplication theapp, TextView the_player_info, SeekBar the_ayah_player_seek) {
		 super(context);
		 
		 this.mapp = theapp;
		 this.mctx = context;		 
		 this.mayah_player_seek = the_ayah_player_seek;	
		 this.ayah_player_info = the_player_info;

		 // The repeat views are created and stored on mapp before set_repeat_img and
		 // set_whole_checked_img run, because those methods set images through the mapp fields.
		 mapp.related_dua_repeat_button = new ImageView(mctx); 
		 set_repeat_img();
		 this.addView(mapp.related_dua_repeat_button);
		 
		 mapp.related_dua_repeat_checked_button = new ImageView(mctx);
		 set_whole_checked_img();
		 this.addView(mapp.related_dua_repeat_checked_button);

		
		 
		 previous_button = new ImageView(mctx); 
		 previous_button.setImageResource(R.drawable.previous_surah);
		 this.addView(previous_button);
		 
		 mapp.related_dua_ayah_play_button = new ImageView(mctx); 
		 mapp.related_dua_ayah_play_button.setImageResource(R.drawable.play);
		 this.addView(mapp.related_dua_ayah_play_button);
		
		 mapp.related_dua_ayah_pause_button = new ImageView(mctx); 
		 mapp.related_dua_ayah_pause_button.setImageResource(R.drawable.pause);
		 this.addView(mapp.related_dua_ayah_pause_button);
		 // Play and pause share one slot; only one of them is visible at a time, picked from the
		 // stopped and paused flags.
		 toggle_play_pause();
		 
		 stop_button = new ImageView(mctx); 
		 stop_button.setImageResource(R.drawable.stop);
		 this.addView(stop_button);
		 
		 next_button = new ImageView(mctx); 
		 next_button.setImageResource(R.drawable.next_surah);
		 this.addView(next_button);

		 
		 
			// repeat 
			
			mapp.related_dua_repeat_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleAnimation(mapp.related_dua_repeat_button);
					
					// Each press steps the count from 0 to 1 to 2 to 3 and back to 0, and sets
					// related_dua_repeat_set to the same value; the set value is the chosen
					// setting, while the count is what remains and is counted down on completion.
					// The step is keyed on the remaining count, so with the setting at 3 and one
					// replay done (count 2) a press goes to 3, not to 0. A count outside 0 to 3
					// matches no branch and the press only animates.
					if (mapp.related_dua_repeat_count == 0) {
						//repeat 1x
						mapp.displayToast (mctx, mapp.related_dua_repeat_button, "Repeat each checked ayah 1 time",  0);
						mapp.related_dua_repeat_count = 1;
						mapp.related_dua_repeat_set = 1;
						mapp.related_dua_repeat_button.setImageResource(R.drawable.one);					    
					} else if (mapp.related_dua_repeat_count == 1) {
						//repeat 2x
						mapp.displayToast(mctx, mapp.related_dua_repeat_button, "Repeat each checked ayah 2 times",  0);	
						mapp.related_dua_repeat_count = 2;
						mapp.related_dua_repeat_set = 2;
						mapp.related_dua_repeat_button.setImageResource(R.drawable.two);					    
					} else if (mapp.related_dua_repeat_count == 2) {
						//repeat 3x
						mapp.displayToast(mctx, mapp.related_dua_repeat_button, "Repeat each checked ayah 3 times",  0);	
						mapp.related_dua_repeat_count = 3;
						mapp.related_dua_repeat_set = 3;
						mapp.related_dua_repeat_button.setImageResource(R.drawable.three);					    
					} else if (mapp.related_dua_repeat_count == 3) {
						//repeat off
						mapp.displayToast(mctx, mapp.related_dua_repeat_button, "Repeat each checked ayah off",  0);	
						mapp.related_dua_repeat_count = 0;
						mapp.related_dua_repeat_set = 0;
						mapp.related_dua_repeat_button.setImageResource(R.drawable.zero);					    
					} 

				}
			}); 
			
			// end repeat 			
			
			//repeat whole checked 
			mapp.related_dua_repeat_checked_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleAnimation(mapp.related_dua_repeat_checked_button);
					// Cycles 0, 1, 2, 3 and back to 0; the value is how many more times nextAyah
					// restarts the checked list once it runs out, and nextAyah counts it down, so
					// the icon shows passes left rather than the chosen setting.
					if (mapp.related_dua_repeat_whole_checked == 0) {
						//repeat 1x
						mapp.related_dua_repeat_whole_checked = 1;
						mapp.related_dua_repeat_checked_button.setImageResource(R.drawable.one_chained);
						mapp.displayToast(mctx, mapp.related_dua_repeat_checked_button, "Repeat checked ayahs together 1 time",  0);	
					} else if (mapp.related_dua_repeat_whole_checked == 1) {
						//repeat 2x
						mapp.related_dua_repeat_whole_checked = 2; 
						mapp.related_dua_repeat_checked_button.setImageResource(R.drawable.two_chained);
						mapp.displayToast(mctx, mapp.related_dua_repeat_checked_button, "Repeat checked ayahs together 2 times",  0);	
					} else if (mapp.related_dua_repeat_whole_checked == 2) {
						//repeat 3x
						mapp.related_dua_repeat_whole_checked = 3; 
						mapp.related_dua_repeat_checked_button.setImageResource(R.drawable.three_chained);
						mapp.displayToast(mctx, mapp.related_dua_repeat_checked_button, "Repeat checked ayahs together 3 times",  0);	
					} else if (mapp.related_dua_repeat_whole_checked == 3) {
						//repeat off
						mapp.related_dua_repeat_whole_checked = 0;
						mapp.related_dua_repeat_checked_button.setImageResource(R.drawable.zero_chained);
						mapp.displayToast(mctx, mapp.related_dua_repeat_button, "Repeat checked ayahs together off",  0);	 
					}		    
				}	
			});
		
		
		 
			// Play checked ayahs
			mapp.related_dua_ayah_play_button.setOnClickListener(new RelatedPlayAyahsCheckedListener(mctx));   
			
			// Pause playback
			mapp.related_dua_ayah_pause_button.setOnClickListener(new View.OnClickListener() {
			// when the button "Pause" is pressed, set paused = true, and send a toast to the user 
				public void onClick(View v) {
					// Pause leaves the stopped flag alone, so the play listener later sees paused
					// and not stopped and resumes with start() instead of starting over.
					if (mapp.related_dua_ayah_is_paused == false) {
						mapp.related_dua_ayah_is_paused = true;
						mapp.mp.pause();
						mapp.related_dua_ayah_pause_button.setVisibility(View.GONE);
						mapp.related_dua_ayah_play_button.setVisibility(View.VISIBLE);
						handleAnimation(mapp.related_dua_ayah_play_button);
						mapp.displayToast (mctx, mapp.ayah_pause_button, "Paused Playback",  Toast.LENGTH_SHORT);	
					}
				}	
			});		
			
			// Stop ayahs
			stop_button.setOnClickListener(new View.OnClickListener() {
			// when the button "Stop" is pressed, set the stopped and paused flags

				public void onClick(View v) {
					   
					// reset() returns the shared player to idle, ending the current file; setting
					// stopped also makes a pending delayed step in the completion handler return
					// early. Paused is cleared so that after the next fresh start the pause button
					// acts again and a play press is not taken as a resume.
					if (mapp.related_dua_ayah_is_stopped == false) {
						handleAnimation(stop_button);
						mapp.mp.reset();
						mapp.related_dua_ayah_is_stopped = true;
						mapp.related_dua_ayah_is_paused = false;
						mapp.related_dua_ayah_pause_button.setVisibility(View.GONE);
						mapp.related_dua_ayah_play_button.setVisibility(View.VISIBLE);	
						//  IMPORTANT!!  -- show dua qari name.
						ayah_player_info.setText("Qari: " + mapp.dua_qari_name);
						mapp.displayToast (mctx, stop_button, "Stopped Playback",  Toast.LENGTH_SHORT);	
					}
				}	
			});			
			

			// play the next checked ayah (Right) 
           
       	 	next_button.setOnClickListener(new View.OnClickListener() {

    			public void onClick(View v) {
    				
    				// Acts only during a run that has an iterator; each key maps to an array with
    				// the surah at index 0 and the ayah at index 1. At the last key it only shows
    				// a toast. Unlike nextAyah, it keeps the remaining repeat count instead of
    				// reloading it from the setting.
    				if (mapp.related_dua_ayah_is_stopped == false && mapp.ayah_iterator != null) {

    					if (mapp.ayah_iterator.hasNext()) {
    						handleAnimation(next_button);
    						Integer[] ayah_to_play = mapp.related_duas_checked.get(mapp.ayah_iterator.next());
    				
    						mapp.setrelateddua_ayahplayer_ayah_number(ayah_to_play[1]);
    						mapp.setrelateddua_ayahplayer_surah_number(ayah_to_play[0]);
    						ayah_player_info.setText(mapp.current_related_dua_ayah_playback_info());
    						String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getrelateddua_ayahplayer_surah_number(),mapp.getrelateddua_ayahplayer_ayah_number()); 
    						playAyahs(firstayahplay);
    						mapp.displayToast (mctx, next_button, "Playing next checked ayah",  Toast.LENGTH_SHORT);	

    					} else {

    						mapp.displayToast (mctx, next_button, "Already playing last checked ayah",  Toast.LENGTH_SHORT);	


    					}
    								
    					
    				}
    						
    			}	
    		});		  
   	 	
    	
			// play the previous checked ayah (Left) 
           
       	 	previous_button.setOnClickListener(new View.OnClickListener() {

    			public void onClick(View v) {
    				  handleAnimation(previous_button);
    				// This tests related_dua_ayah_is_stopped, like the other buttons.
    				if (mapp.related_dua_ayah_is_stopped == false && mapp.ayah_iterator != null) {

    					// After next() the cursor sits past the current item, so it steps back
    					// twice and forward once to get the ayah before the one now playing.
    					if (mapp.ayah_iterator.previousIndex() > 0) {
    						// Worked case: with the second checked key playing, previousIndex is
    						// 1; two previous() calls put the cursor at 0 and next() returns key
    						// 0, leaving previousIndex at 0.
    						mapp.ayah_iterator.previous();
    						mapp.ayah_iterator.previous();
    						Integer[] ayah_to_play = mapp.related_duas_checked.get(mapp.ayah_iterator.next());
    				
    						mapp.setrelateddua_ayahplayer_ayah_number(ayah_to_play[1]);
    						mapp.setrelateddua_ayahplayer_surah_number(ayah_to_play[0]);
    						ayah_player_info.setText(mapp.current_related_dua_ayah_playback_info());
    						String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getrelateddua_ayahplayer_surah_number(),mapp.getrelateddua_ayahplayer_ayah_number()); 
    						playAyahs(firstayahplay);
    						mapp.displayToast (mctx, previous_button, "Playing previous checked ayah",  Toast.LENGTH_SHORT);	

    					} else {
    						// 	if there's no previous Ayah, get it again.
    						
    						
    						mapp.displayToast (mctx, previous_button, "Restarting playback of first checked ayah",  Toast.LENGTH_SHORT);	
    						// With the first key playing, previousIndex is 0, so the path is
    						// rebuilt from the surah and ayah numbers already stored on mapp; the
    						// current ayah starts again from the beginning and the iterator stays
    						// where it is.
    						String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getrelateddua_ayahplayer_surah_number(),mapp.getrelateddua_ayahplayer_ayah_number()); 
    						ayah_player_info.setText(mapp.current_related_dua_ayah_playback_info());
    						playAyahs(firstayahplay);	

    					} 
    				}
    						
    			}	
    		});		  
	 }
		
	/**
	 * Shows pause while a run is active and play while stopped or paused.
	 */
	public void toggle_play_pause() {
		// Called from the constructor so a new control row shows the right button when the shared
		// flags already describe a run; both views must exist before the call.
		if (mapp.related_dua_ayah_is_stopped || mapp.related_dua_ayah_is_paused) {
			mapp.related_dua_ayah_pause_button.setVisibility(View.GONE);
			mapp.related_dua_ayah_play_button.setVisibility(View.VISIBLE);
		} else {
			mapp.related_dua_ayah_pause_button.setVisibility(View.VISIBLE);
			mapp.related_dua_ayah_play_button.setVisibility(View.GONE);
		}
	
	}


	/**
	 * Draws the digit for the remaining per-ayah repeat count, so the image changes as the
	 * completion handler counts down; a value outside 0 to 3 leaves the image unchanged.
	 */
	public void set_repeat_img() {
	    if (mapp.related_dua_repeat_count == 0) {
	    	mapp.related_dua_repeat_button.setImageResource(R.drawable.zero); 
	    } else if (mapp.related_dua_repeat_count == 1) {
	    	mapp.related_dua_repeat_button.setImageResource(R.drawable.one);
	    } else if (mapp.related_dua_repeat_count == 2) {
	    	mapp.related_dua_repeat_button.setImageResource(R.drawable.two);
	    } else if (mapp.related_dua_repeat_count == 3) {
	    	mapp.related_dua_repeat_button.setImageResource(R.drawable.three);
	    } 
	}
	
	/**
	 * Same mapping for the whole-list repeat count, using the chained images.
	 */
	public void set_whole_checked_img() {
		if (mapp.related_dua_repeat_whole_checked == 0) {
			mapp.related_dua_repeat_checked_button.setImageResource(R.drawable.zero_chained);
		} else if (mapp.related_dua_repeat_whole_checked == 1) {
			mapp.related_dua_repeat_checked_button.setImageResource(R.drawable.one_chained);
		} else if (mapp.related_dua_repeat_whole_checked == 2) {
			mapp.related_dua_repeat_checked_button.setImageResource(R.drawable.two_chained);
		} else if (mapp.related_dua_repeat_whole_checked == 3) {
			mapp.related_dua_repeat_checked_button.setImageResource(R.drawable.three_chained);
		} 
	}
	
	/**
	 * Resets the shared player, loads the file, and starts it asynchronously. Errors from
	 * setDataSource are printed, and the call returns without preparing.
	 */
	public void playAyahs(String ayah_to_play) {
		
		System.out.println("playAyahs called");
		
		// reset() first puts the shared player back to idle, which setDataSource requires even
		// when a file is playing or has finished.
		mapp.mp.reset();
		try {
			mapp.mp.setDataSource(ayah_to_play);

		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			return;
		} catch (SecurityException e1) {
			e1.printStackTrace();
			return;
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			return;
		} catch (IOException e1) {
			e1.printStackTrace(); 	
			return;
		}

		    // Listen for if the audio file can be used for playback
			mapp.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				    

				// Audio is available for playback
				public void onPrepared(MediaPlayer mp) {

			      	mapp.set_current_delay (mp.getDuration());
					// Set the maximum value of the seek bar to the
					// audio duration
					int mediaFileLengthInMilliseconds = mp.getDuration();
					// For example, a 7500 ms file makes progress 3750 the midpoint, and that value
					// is passed to seekTo unchanged.
					mayah_player_seek.setMax(mediaFileLengthInMilliseconds);
					
					// Start playback of the audio
					mp.start();

					// Provide the seek bar, the audio duration and the
					// MediaPlayer to the progress monitor
					mapp.primarySeekBarProgressUpdater (mayah_player_seek, mediaFileLengthInMilliseconds, mp);

				}
			});
			 
	    mapp.mp.prepareAsync(); 
		
		// The info text is set right away, before preparation completes.
		ayah_player_info.setText(mapp.current_related_dua_ayah_playback_info());
		
		
		
     
		
		// Returning false lets the SeekBar still handle the drag itself. It only seeks while
		// playing, so touching it during a pause moves the bar but not the player. Because the
		// listener runs before the SeekBar processes the event, getProgress gives the position as
		// of the previous event.
		mayah_player_seek.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// seek the player to the seek bar position while playing
				if (mapp.mp.isPlaying()) {
					int playPositionInMillisecconds = mayah_player_seek.getProgress();
					mapp.mp.seekTo(playPositionInMillisecconds);	
				}
				return false;
			}
		});
		
		
		// The listener captures this call's path, so a repeat replays the same file; it does
		// nothing once stopped. With the qari delay on, the next step is posted after
		// mapp.delay_between_ms on a Handler bound to the looper of the thread delivering the
		// callback, and the run re-checks stopped and paused because either may be set during the
		// wait.
		mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mpo) {     
				if (mapp.related_dua_ayah_is_stopped == false) {
					
					if (mapp.related_dua_ayah_qaridelay_on == true) {
						
							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								
							    @Override
								public void run() {
									if (mapp.related_dua_ayah_is_stopped || mapp.related_dua_ayah_is_paused) {
										return;
									}
								       
									//Before we go back to work, let's see if we need to repeat this ayah. 
									//handle repeat count here.
									
									if (mapp.related_dua_repeat_count > 0) {
									     
							    		// Worked case: with the setting at 2, play loads count 2,
							    		// so an ayah is heard three times: the first play, a
							    		// replay as the count drops from 2 to 1, another as it
							    		// drops from 1 to 0, and at 0 the completion moves on to
							    		// nextAyah.
							    		mapp.related_dua_repeat_count--;
										set_repeat_img();
					
							    		playAyahs(ayah_to_play);
									} else {
									
								
										nextAyah();
									
									}
									
								}
							}	, mapp.delay_between_ms);
						 
							
					} else {
						
						//No delay, so we can just jump right to the action

						if (mapp.related_dua_repeat_count > 0) {
							
				    		// Same repeat-or-advance step as the delayed path, done straight away.
				    		mapp.related_dua_repeat_count--;
							set_repeat_img(); 
		    		
				    		playAyahs(ayah_to_play);
						
						} else {
							
								
								nextAyah();
						}
					}
				}
				
			}
		});
	}

	/**
	 * Converts an adapter position into a child index of the ListView, since only on-screen rows
	 * exist as children, and fades that row from 0.8 to full alpha; an off-screen position is
	 * logged and skipped.
	 */
	private void doSomeAnimation (int ayah_to_animate, int durationMillis) {

		int wantedPosition = ayah_to_animate; // Whatever position you're looking for
		int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
		int wantedChild = wantedPosition - firstPosition;
		// Say, first visible position is 8, you want position 10, wantedChild will now be 2
		// So that means your view is child #2 in the ViewGroup:
		if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
			 Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
			 
		} else {
			View wantedView = mayah_trailer.getChildAt(wantedChild);

			AlphaAnimation fade_it = new AlphaAnimation(0.8f, 1.0f);
			fade_it.setDuration(durationMillis);
	
			wantedView.startAnimation(fade_it); 

    	}  

	}

	/**
	 * Picks what plays after the current ayah ends its repeats, in this order: the next key from
	 * the iterator, a restart of the snapshot while whole-list repeats remain, a restart when
	 * related_dua_ayah_loop is set, or else a stop that restores the play button and shows the
	 * qari name.
	 */
	private void nextAyah() {
		
		if (list_ayahs == null) {
			list_ayahs = new ArrayList<Object>(mapp.related_duas_checked.keySet());
		}
		if (mapp.ayah_iterator.hasNext()) {

			Integer[] ayah_to_play = mapp.related_duas_checked.get(mapp.ayah_iterator.next());
			
			mapp.setrelateddua_ayahplayer_ayah_number(ayah_to_play[1]);
			mapp.setrelateddua_ayahplayer_surah_number(ayah_to_play[0]);
			ayah_player_info.setText(mapp.current_ayah_playback_info());
			String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getrelateddua_ayahplayer_surah_number(),mapp.getrelateddua_ayahplayer_ayah_number()); 
			// Reloads the per-ayah repeat count for the new ayah from the setting. When the
			// setting is 0 the count is left as it is, which is 0 here, because the completion
			// handler calls this method only once the count is used up.
			if (mapp.related_dua_repeat_set > 0) {
				mapp.related_dua_repeat_count = mapp.related_dua_repeat_set;
				set_repeat_img();
			} 
	
			playAyahs(firstayahplay);

		
		} else if (mapp.related_dua_repeat_whole_checked > 0)  { 

			

			// Restarting from the snapshot means keys checked or unchecked since play was pressed
			// do not change the pass. Each restart uses one whole-list repeat and zeroes the
			// per-ayah setting, so later passes play each ayah once. Worked case: keys A, B, C
			// with per-ayah setting 1 and whole-list 1 play A, A, B, B, C, C, then A, B, C, then
			// stop unless looping is on.
			mapp.ayah_iterator = list_ayahs.listIterator();
			Integer[] ayah_to_play = mapp.related_duas_checked.get(mapp.ayah_iterator.next());

			mapp.setrelateddua_ayahplayer_ayah_number(ayah_to_play[1]);
			mapp.setrelateddua_ayahplayer_surah_number(ayah_to_play[0]);
			ayah_player_info.setText(mapp.current_ayah_playback_info());
			mapp.related_dua_repeat_whole_checked--;
			mapp.related_dua_repeat_set = 0;
			set_whole_checked_img();
			String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getrelateddua_ayahplayer_surah_number(),mapp.getrelateddua_ayahplayer_ayah_number()); 

			playAyahs(firstayahplay);

		} else if (mapp.related_dua_ayah_loop == true) {
			
			//set a new iterator with our updated list
			mapp.ayah_iterator = list_ayahs.listIterator();

			//got to first element
			Integer[] ayah_to_play = mapp.related_duas_checked.get(mapp.ayah_iterator.next());

			mapp.setrelateddua_ayahplayer_ayah_number(ayah_to_play[1]);
			mapp.setrelateddua_ayahplayer_surah_number(ayah_to_play[0]);
			ayah_player_info.setText(mapp.current_ayah_playback_info());
			String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getrelateddua_ayahplayer_surah_number(),mapp.getrelateddua_ayahplayer_ayah_number()); 

			playAyahs(firstayahplay);

		} else {
			mapp.related_dua_ayah_pause_button.setVisibility(View.GONE);
			mapp.related_dua_ayah_play_button.setVisibility(View.VISIBLE);
			// With stopped set, next and previous ignore presses and the next play press starts a
			// fresh run.
			mapp.related_dua_ayah_is_stopped = true;
			
			//  IMPORTANT!!  -- show dua qari name.
			ayah_player_info.setText("Qari: " + mapp.dua_qari_name);
		} 
		
	}    
	
	// builds the zero-padded "SSSAAA.mp3" file name for a surah and ayah
	public String position_to_file(Integer surah_pos, Integer ayah_pos) {
		// Each number is left-padded with zeros to three digits; e.g. surah 2, ayah 255 gives
		// "002" + "255" = "002255.mp3", and surah 114, ayah 6 gives "114006.mp3". A number of four
		// or more digits is used unpadded, giving a longer name.
		String surah_number_string = surah_pos.toString();
		String surah_prepend = "";
		if (surah_number_string.length() == 1) {
			surah_prepend = "00";
		} else if (surah_number_string.length() == 2) {
			surah_prepend = "0";
		}
		String mp3surahnum = surah_prepend + surah_number_string;
		String ayah_number_string = ayah_pos.toString();
		String ayah_prepend = "";
		if (ayah_number_string.length() == 1) {
			ayah_prepend = "00";
		} else if (ayah_number_string.length() == 2) {
			ayah_prepend = "0";
		}
		String mp3ayahnum = ayah_prepend + ayah_number_string;
		String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
		Log.v("DEBUG:", "returning file string " + converted_filename);
		return converted_filename;
	}

	public void handleAnimation(View v) {
          
		 // Loads the selected animation on each call and runs it on the pressed view as click
		 // feedback.
		 v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
	     }
	public void handleRotateAnimation(View v) {
          
		 v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
	     }

	/**
	 * Being an inner class, it reaches the outer mapp, list_ayahs, playAyahs and set_repeat_img
	 * directly; its own mctx only serves the toasts.
	 */
	class RelatedPlayAyahsCheckedListener implements  View.OnClickListener   {

		Context mctx;
		RelatedPlayAyahsCheckedListener(Context ctx) {
			this.mctx = ctx;
		}
		
		/**
		 * Two cases: resume when paused during a run, otherwise a fresh run from the first checked
		 * key.
		 */
		@Override
		public void onClick(View v) {
			
			
			// are we paused? 
			if (mapp.related_dua_ayah_is_paused == true && mapp.related_dua_ayah_is_stopped == false) {
				
				mapp.related_dua_ayah_is_paused = false;
				mapp.related_dua_ayah_play_button.setVisibility(View.GONE);
				mapp.related_dua_ayah_pause_button.setVisibility(View.VISIBLE);
				handleAnimation(mapp.related_dua_ayah_pause_button);
				// start() continues from where pause() left off, because the player was paused
				// rather than reset.
				mapp.mp.start();
				mapp.displayToast (mctx, v, "Resuming Playback",  Toast.LENGTH_SHORT);	
				
			} else  
			{
			
			
			
				mapp.related_dua_ayah_is_stopped = false;
	
				//update to only play checked ayah. 
	
				list_ayahs = new ArrayList<Object>(mapp.related_duas_checked.keySet());
		        
				// The snapshot fixes the key order for this run, in the map's key iteration order,
				// and nextAyah restarts from it. With no checked keys hasNext is false: stopped
				// stays cleared, but nothing plays and the buttons keep their state.
				mapp.ayah_iterator = list_ayahs.listIterator();
		        
				if (mapp.ayah_iterator.hasNext()) {
				
					// call first run of loop;
		
					mapp.related_dua_ayah_play_button.setVisibility(View.GONE);
					mapp.related_dua_ayah_pause_button.setVisibility(View.VISIBLE);
					handleAnimation(mapp.related_dua_ayah_pause_button);
					
					Integer[] ayah_to_play = mapp.related_duas_checked.get(mapp.ayah_iterator.next());
					
					mapp.setrelateddua_ayahplayer_ayah_number(ayah_to_play[1]);
					mapp.setrelateddua_ayahplayer_surah_number(ayah_to_play[0]);
					ayah_player_info.setText(mapp.current_related_dua_ayah_playback_info());
					String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getrelateddua_ayahplayer_surah_number(),mapp.getrelateddua_ayahplayer_ayah_number()); 
					// Loads the full per-ayah repeat count so the first ayah gets every repeat
					// even if an earlier run left the count part-way down.
					mapp.related_dua_repeat_count = mapp.related_dua_repeat_set;
					set_repeat_img();
		 
					playAyahs(firstayahplay);
					mapp.displayToast (mctx, v, "Playback Of Checked Ayahs Started",  Toast.LENGTH_SHORT);	

				}



	  
			}
		
		}	

	}



}
