/*
 * A row of Android image buttons controls playback of the user's checked personal-gem ayahs
 * through the application's shared MediaPlayer. A play tap copies the keys of
 * mapp.personal_gems_checked into a list and puts an iterator over it in mapp.ayah_iterator. Each
 * key maps to an Integer[] of {surah, ayah}, which playAyahs turns into a file under the current
 * qari's media folder. When a clip completes, the completion listener optionally plays the English
 * translation, waits a delay, repeats the ayah or calls nextAyah, which advances, restarts the
 * whole list or stops. The stopped, paused and repeat counters live on mapp, so the buttons and
 * the playback callbacks all coordinate through that one object.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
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

public class PersonalGemsPlayerControls extends LinearLayout {
	ImageView stop_button;
	ImageView next_button;
	ImageView previous_button;
	ListView mayah_trailer;
	public TextView dua_player_info;
	SeekBar mayah_player_seek;

	/**
	 * Application object holding the player, the checked-ayah map, the iterator and every play,
	 * pause, stop and repeat flag that the listeners below read and change.
	 */
	MyApplication mapp;
	private Context mctx; 
	/**
	 * Snapshot of the checked keys that mapp.ayah_iterator walks; the play tap rebuilds it, and
	 * nextAyah builds it when it is still null.
	 */
	private List<Object> list_ayahs;
	
	int delay_between_ms = 0;

	/**
	 * Builds the buttons in display order: repeat-each, repeat-whole, previous, play, pause, stop
	 * and next. Four of them are stored on mapp instead of in fields, so their images and
	 * visibility can be changed wherever mapp is reachable.
	 */
	public PersonalGemsPlayerControls(Context context, MyApplication app, TextView player_info, SeekBar ayah_player_seek) {
		super(context);

		mapp = app;
		mctx = context;
		dua_player_info = player_info;
		mayah_player_seek = ayah_player_seek;

		mapp.personal_gem_repeat_button = new ImageView(mctx);
		// The button must exist on mapp before set_repeat_img sets its image from the current
		// count, so creation comes first.
		set_repeat_img();
		addView(mapp.personal_gem_repeat_button);
		
		mapp.personal_gem_repeat_checked_button = new ImageView(mctx);
		set_whole_checked_img();
		addView(mapp.personal_gem_repeat_checked_button);

		previous_button = new ImageView(mctx);

		previous_button.setImageResource(R.drawable.previous_surah);
		
		addView(previous_button);

		mapp.personal_gem_ayah_play_button = new ImageView(mctx);
		mapp.personal_gem_ayah_play_button.setImageResource(R.drawable.play);
		
		addView(mapp.personal_gem_ayah_play_button);
		
		mapp.personal_gem_ayah_pause_button = new ImageView(mctx);
		mapp.personal_gem_ayah_pause_button.setImageResource(R.drawable.pause);
		
		addView(mapp.personal_gem_ayah_pause_button);
		// Play and pause sit in the same slot; this hides one of them based on the stopped and
		// paused flags, and it can only run once both have been created above.
		toggle_play_pause();

		stop_button = new ImageView(mctx);
		stop_button.setImageResource(R.drawable.stop);
		addView(stop_button);

		next_button = new ImageView(mctx);
		next_button.setImageResource(R.drawable.next_surah);

		addView(next_button);

		// Each tap advances the per-ayah repeat setting through 0, 1, 2, 3 and back to 0. It sets
		// both the remaining count and the remembered setting, so the new value applies to the
		// ayah playing now.
		mapp.personal_gem_repeat_button.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
            	
            	// animate the image repeat button
            	handleAnimation(mapp.personal_gem_repeat_button);            	
            	
            	// A setting of N means N extra plays, because the completion listener replays
            	// while the count is above zero. For example, 2 gives three plays of each ayah:
            	// 2→1, 1→0, then advance.
            	if (mapp.personal_gem_repeat_count == 0) {
            		mapp.displayToast(mctx,mapp.personal_gem_repeat_button,"Repeat each checked ayah 1 time",Toast.LENGTH_SHORT);
                	mapp.personal_gem_repeat_count = 1;
                	mapp.personal_gem_repeat_set = 1;
                	mapp.personal_gem_repeat_button.setImageResource(R.drawable.one);
            	} else if (mapp.personal_gem_repeat_count == 1) {
            		mapp.displayToast(mctx,mapp.personal_gem_repeat_button,"Repeat each checked ayah 2 times",Toast.LENGTH_SHORT);
                	mapp.personal_gem_repeat_count = 2;
                	mapp.personal_gem_repeat_set = 2;
                	mapp.personal_gem_repeat_button.setImageResource(R.drawable.two);
				} else if (mapp.personal_gem_repeat_count == 2) {
            		mapp.displayToast(mctx,mapp.personal_gem_repeat_button,"Repeat each checked ayah 3 times",Toast.LENGTH_SHORT);
                	mapp.personal_gem_repeat_count = 3;
                	mapp.personal_gem_repeat_set = 3;
                	mapp.personal_gem_repeat_button.setImageResource(R.drawable.three);
				} else if (mapp.personal_gem_repeat_count == 3) {
            		mapp.displayToast(mctx,mapp.personal_gem_repeat_button,"Repeat each checked ayah off",Toast.LENGTH_SHORT);
                	mapp.personal_gem_repeat_count = 0;
                	mapp.personal_gem_repeat_set = 0;
                	mapp.personal_gem_repeat_button.setImageResource(R.drawable.zero);
				} 
            } 
            
		});

		// "repeat whole checked" click handling
		
		mapp.personal_gem_repeat_checked_button.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
            	
            	// animate the image repeat button
            	handleAnimation(mapp.personal_gem_repeat_checked_button);   
            	
            	// Cycles the whole-list repeat through 0 to 3. nextAyah reads and decrements this
            	// value when the iterator runs out, so a value of 2 plays the checked list three
            	// times in all.
            	if (mapp.personal_gem_repeat_whole_checked == 0) {
            		mapp.personal_gem_repeat_whole_checked = 1; // ie: repeat whole checked once ... etc for below
            		mapp.personal_gem_repeat_checked_button.setImageResource(R.drawable.one_chained);
                	mapp.displayToast(mctx,mapp.personal_gem_repeat_checked_button,"Repeat checked ayahs together 1 time",Toast.LENGTH_SHORT);
            	} else if (mapp.personal_gem_repeat_whole_checked == 1) {
            		mapp.personal_gem_repeat_whole_checked = 2;
            		mapp.personal_gem_repeat_checked_button.setImageResource(R.drawable.two_chained);
                	mapp.displayToast(mctx,mapp.personal_gem_repeat_checked_button,"Repeat checked ayahs together 2 times",Toast.LENGTH_SHORT);
				} else if (mapp.personal_gem_repeat_whole_checked == 2) {
            		mapp.personal_gem_repeat_whole_checked = 3;
            		mapp.personal_gem_repeat_checked_button.setImageResource(R.drawable.three_chained);
                	mapp.displayToast(mctx,mapp.personal_gem_repeat_checked_button,"Repeat checked ayahs together 3 times",Toast.LENGTH_SHORT);
				} else if (mapp.personal_gem_repeat_whole_checked == 3) {
            		mapp.personal_gem_repeat_whole_checked = 0;
            		mapp.personal_gem_repeat_checked_button.setImageResource(R.drawable.zero_chained);
            		mapp.displayToast(mctx,mapp.personal_gem_repeat_button,"Repeat checked ayahs together off",Toast.LENGTH_SHORT);
				} 
            }
            
		 });
		 
		// Listeners
 		
		mapp.personal_gem_ayah_play_button.setOnClickListener(new PlayAyahsCheckedListener(mctx));
        
        // Pause only acts when not already paused. It keeps the player's position, so the play
        // listener can resume with start() instead of preparing the file again.
        mapp.personal_gem_ayah_pause_button.setOnClickListener(new OnClickListener()
        {
            public void onClick (View v)
            {
            	if (!mapp.personal_gem_ayah_is_paused) {
            		mapp.personal_gem_ayah_is_paused = true;

            		mapp.mp.pause();
					
            		mapp.personal_gem_ayah_pause_button.setVisibility(View.GONE);
            		mapp.personal_gem_ayah_play_button.setVisibility(View.VISIBLE);
					
            		handleAnimation(mapp.personal_gem_ayah_play_button);

					mapp.displayToast(mctx,mapp.personal_gem_ayah_pause_button,"Paused Playback",Toast.LENGTH_SHORT);
					
            	}
            }
        });
        
        stop_button.setOnClickListener(new OnClickListener()
        {
            public void onClick (View v)
            {
            	if (!mapp.personal_gem_ayah_is_stopped) {
            		
					handleAnimation(stop_button);
					
					// The completion listener is removed before reset so that this player starts
					// no further automatic advance or repeat. Delayed runnables that are already
					// posted check the stopped flag set below.
					mapp.mp.setOnCompletionListener(null);
					mapp.mp.reset();
					
					// Paused is cleared so the next play tap takes the restart branch: it rebuilds
					// the list and begins from the first checked ayah.
					mapp.personal_gem_ayah_is_stopped = true;
					mapp.personal_gem_ayah_is_paused = false;
					
					mapp.personal_gem_ayah_pause_button.setVisibility(View.GONE);
					mapp.personal_gem_ayah_play_button.setVisibility(View.VISIBLE);

					dua_player_info.setText(mapp.current_gem_ayah_playback_info());
					
					mapp.displayToast(mctx,stop_button,"Stopped Playback",Toast.LENGTH_SHORT);
					
            	}
            }
        });
		
						
		// Next does nothing while stopped or before any play tap has created the iterator. Unlike
		// nextAyah, it leaves personal_gem_repeat_count as it is.
		next_button.setOnClickListener(new OnClickListener()
       {
            public void onClick (View v)
            {
            	if (!mapp.personal_gem_ayah_is_stopped) {
            		if ((mapp.ayah_iterator!=null)) {
            			if (mapp.ayah_iterator.hasNext()) {
            				handleAnimation(next_button);
                        	// The iterator yields a key, and the map lookup gives {surah, ayah}.
                        	// Index 0 is the surah and index 1 is the ayah.
                        	Integer[] ayah_to_play = mapp.personal_gems_checked.get(mapp.ayah_iterator.next());
                        	mapp.setpersonalgem_ayahplayer_ayah_number(ayah_to_play[1]);
                    		mapp.setpersonalgem_ayahplayer_surah_number(ayah_to_play[0]);

                			dua_player_info.setText(mapp.current_gem_ayah_playback_info());
                			playAyahs();
    						mapp.displayToast(mctx,next_button,"Playing next checked ayah",Toast.LENGTH_SHORT);
            			} else {
            				mapp.displayToast(mctx,next_button,"Already playing last checked ayah",Toast.LENGTH_SHORT); 
            			}
            		}
            	}
            }
        });
        
		// The press animation runs even when stopped, but the position changes only while playback
		// is not stopped.
		previous_button.setOnClickListener(new OnClickListener()
		{
            public void onClick (View v)
            {
                
            	handleAnimation(previous_button);
            	
            	// This checks personal_gem_ayah_is_stopped, as the other buttons do.
            	if (!mapp.personal_gem_ayah_is_stopped) {
            		if ((mapp.ayah_iterator!=null)) {
                		// A ListIterator's previous() returns the element that next() just
                		// returned. So it steps back twice and then forward once, which plays the
                		// ayah before the current one and leaves the cursor just after it.
                		if (mapp.ayah_iterator.previousIndex() > 0) {
                			// Worked example: with keys [a, b, c] and b playing, the cursor is at
                			// 2 and previousIndex() is 1. The two previous() calls return b and
                			// then a, leaving the cursor at 0, and next() returns a with the
                			// cursor at 1.
                			mapp.ayah_iterator.previous();
                			mapp.ayah_iterator.previous();
                			Integer[] ayah_to_play = mapp.personal_gems_checked.get(mapp.ayah_iterator.next());
                        	mapp.setpersonalgem_ayahplayer_ayah_number(ayah_to_play[1]);
                    		mapp.setpersonalgem_ayahplayer_surah_number(ayah_to_play[0]);
                			dua_player_info.setText(mapp.current_gem_ayah_playback_info());
                			playAyahs();
                        	mapp.displayToast(mctx,previous_button,"Playing previous checked ayah",Toast.LENGTH_SHORT); 
                		} else {
                			// With the first checked ayah current, the surah and ayah numbers stay
                			// as they are, so playAyahs starts that same ayah again from the
                			// beginning.
                			mapp.displayToast(mctx,previous_button,"Restarting playback of first checked ayah",Toast.LENGTH_SHORT); 
                			dua_player_info.setText(mapp.current_gem_ayah_playback_info());
                			playAyahs();
                		}
                	}
            	}
                
            }

        });
        
        
	}

	/**
	 * This syncs the two stacked buttons to the stopped and paused flags. Exactly one of play and
	 * pause is visible at a time.
	 */
	public void toggle_play_pause() {
		if (mapp.personal_gem_ayah_is_stopped || mapp.personal_gem_ayah_is_paused) {
			mapp.personal_gem_ayah_pause_button.setVisibility(PersonalGemsPlayerControls.this.GONE);
			mapp.personal_gem_ayah_play_button.setVisibility(PersonalGemsPlayerControls.this.VISIBLE);
		} else {
			mapp.personal_gem_ayah_pause_button.setVisibility(PersonalGemsPlayerControls.this.VISIBLE);
			mapp.personal_gem_ayah_play_button.setVisibility(PersonalGemsPlayerControls.this.GONE);
		}
	}
	
	/**
	 * Shows the remaining repeat count rather than the chosen setting, so the image counts down as
	 * repeats are used. Values outside 0–3 leave the image unchanged.
	 */
	public void set_repeat_img() {
		if (mapp.personal_gem_repeat_count == 0){
			mapp.personal_gem_repeat_button.setImageResource(R.drawable.zero);
    	} else if (mapp.personal_gem_repeat_count == 1){
    		mapp.personal_gem_repeat_button.setImageResource(R.drawable.one);
    	} else if (mapp.personal_gem_repeat_count == 2){
    		mapp.personal_gem_repeat_button.setImageResource(R.drawable.two);
		} else if (mapp.personal_gem_repeat_count == 3){
    		mapp.personal_gem_repeat_button.setImageResource(R.drawable.three);
		}
	}
	
	/**
	 * Mirrors the whole-list repeat counter, which nextAyah decrements after each full pass, so
	 * the chained image counts down too.
	 */
	public void set_whole_checked_img() {
		if (mapp.personal_gem_repeat_whole_checked == 0){
			mapp.personal_gem_repeat_checked_button.setImageResource(R.drawable.zero_chained);
    	} else if (mapp.personal_gem_repeat_whole_checked == 1){
    		mapp.personal_gem_repeat_checked_button.setImageResource(R.drawable.one_chained);
    	} else if (mapp.personal_gem_repeat_whole_checked == 2){
    		mapp.personal_gem_repeat_checked_button.setImageResource(R.drawable.two_chained);
		} else if (mapp.personal_gem_repeat_whole_checked == 3){
    		mapp.personal_gem_repeat_checked_button.setImageResource(R.drawable.three_chained);
		}
	}
	
	 // play the ayah
	 	public void playAyahs() {
	 		
	 		// The file path is built from the personal-gem surah and ayah numbers. It
	 		// uses the current qari's media folder and the zero-padded file name from
	 		// position_to_file.
	 		String ayah_playing = mapp.selected_qaris[mapp.current_playing_qari].getFull_media_path() + "/" + position_to_file(mapp.getpersonalgem_ayahplayer_surah_number(),mapp.getpersonalgem_ayahplayer_ayah_number());
	 				
	 		// The player is reused for every clip, so it must be reset to the idle state before a
	 		// new data source can be set.
	 		try
	 		{
	 			mapp.mp.reset();

	 			// A failure here is only printed. prepare() below then fails, and its exception
	 			// is caught by the outer handlers.
	 			try {
					mapp.mp.setDataSource(ayah_playing);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

	 			// prepare() is synchronous and blocks the calling thread until the file is ready.
	 			// After it returns, getDuration() can report the clip length.
	 			mapp.mp.prepare(); // change to async later
	 			
	 			// The clip length in milliseconds is passed to mapp.set_current_delay.
	 			mapp.set_current_delay(mapp.mp.getDuration());
	 			
	 			dua_player_info.setText(mapp.current_gem_ayah_playback_info());
	 			
	 			
	 			//set up player seek bar
			    int mediaFileLengthInMilliseconds = mapp.mp.getDuration(); // this gets the time in milliseconds
			    // The seek bar's range is the clip length in milliseconds, so its progress maps
			    // directly onto seekTo positions.
			    mayah_player_seek.setMax(mediaFileLengthInMilliseconds);	
			    	
			    //set touch listener for ayahplayer
			    mayah_player_seek.setOnTouchListener(new View.OnTouchListener()
			      {
			         @Override
			         public boolean onTouch(View v, MotionEvent event) {

			            // A touch seeks only while the player is playing. Returning false leaves
			            // the event to the SeekBar's own handling.
			            if (mapp.mp.isPlaying()) {
			               int playPositionInMillisecconds = mayah_player_seek.getProgress();
			               mapp.mp.seekTo(playPositionInMillisecconds);
			            }    
			            return false;
			         }
			      });

			    mapp.mp.start();
				
			    // mapp.primarySeekBarProgressUpdater receives the bar, the clip length and the
			    // player.
			    mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mapp.mp); // This updates the seekbar
	 			
	 		}
	 		catch(IllegalStateException e)
	 		{
	 			e.printStackTrace();
	 		}
	 		catch(IOException e)
	 		{
	 			Log.v("AYAHPLAYBACK", e.getMessage());
	 		}
	 		
	 		
	 		// This registration sits after the try, so it runs even when preparing failed. Each
	 		// call to playAyahs replaces the listener that Stop clears.
	 		mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	 			
	 			public void onCompletion(MediaPlayer mpo) {
	 				
	 				// handle callback for Ayah
            		if (!mapp.personal_gem_ayah_is_stopped) {
            			// When the English link is on, the translation plays on the same player
            			// after the recitation. Repeat or advance then happens in the
            			// translation's own completion listener rather than here.
            			if (mapp.personal_gem_ayah_english_linked) {
                        	// The translation path is built from the personal-gem surah and ayah
                        	// numbers, as the recitation path is.
                        	String english_translation = mapp.english_translation_path + position_to_file(mapp.getpersonalgem_ayahplayer_surah_number(),mapp.getpersonalgem_ayahplayer_ayah_number());
                    		try {

                        			// mpo is the player whose completion fired, which is mapp.mp
                        			// as registered above. It is reset so it can be loaded with
                        			// the translation file.
                        			mpo.reset();

        	              			try {
        								mpo.setDataSource(english_translation);
        							} catch (IllegalArgumentException e) {
        								e.printStackTrace();
        							} catch (SecurityException e) {
        								e.printStackTrace();
        							} catch (IllegalStateException e) {
        								e.printStackTrace();
        							} catch (IOException e) {
        								e.printStackTrace();
        							}
	    	              		
                    				mpo.prepare(); // change to async later
                    	 			
                    	 			//set up player seek bar
                    			    int mediaFileLengthInMilliseconds = mpo.getDuration(); // this gets the time in milliseconds
                    			    mayah_player_seek.setMax(mediaFileLengthInMilliseconds);	
                    			    	
                    			    //set touch listener for ayahplayer
                    			    mayah_player_seek.setOnTouchListener(new View.OnTouchListener()
                    			      {
                    			         @Override
                    			         public boolean onTouch(View v, MotionEvent event) {

                    			            if (mpo.isPlaying()) {
                    			               int playPositionInMillisecconds = mayah_player_seek.getProgress();
                    			               mapp.mp.seekTo(playPositionInMillisecconds);
                    			            }    
                    			            return false;
                    			         }
                    			      });

                    			    mpo.start();
                              		
                    			    mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mpo);
                              		
		    	              		// Replaces the recitation listener on this player, so the next
		    	              		// completion is the translation's. The logic for repeat, delay
		    	              		// and advance matches the branch without translation below.
		    	              		mpo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    	              			
		    	              			public void onCompletion(MediaPlayer mpo){
		    	              				
		    	              				if (!mapp.personal_gem_ayah_is_stopped) { // Safeguard in case Stop Button has been hit
		    	              				
		    	              					if (mapp.personal_gem_ayah_qaridelay_on) {

				                				// The delay is mapp.delay_between_ms. A Handler
				                				// built with no arguments posts to the current
				                				// thread's looper.
				                				new Handler().postDelayed(new Runnable() {
				                                    @Override 
				                                    public void run() {
				                                    	// Stop may be pressed while the delay is pending, so
				                                    	// the flag is checked again before anything plays.
				                                    	if (mapp.personal_gem_ayah_is_stopped) return;
				                                    	// A repeat replays the recitation through playAyahs,
				                                    	// and that plays the translation again, so each
				                                    	// repeat covers both clips.
				                                    	if (mapp.personal_gem_repeat_count > 0) {
								                            mapp.personal_gem_repeat_count -= 1;
				                                			set_repeat_img();
				                                			playAyahs();
								                        } else {
								                            nextAyah();
								                        } 
				                                    } 
				                        		}, mapp.delay_between_ms);

				                			} else {
				                				if (mapp.personal_gem_repeat_count > 0) {
				                                    mapp.personal_gem_repeat_count -= 1;
				                                    set_repeat_img();
				                                    playAyahs();
				                                } else {
				                                    nextAyah();
				                                } 
				                			}
		    	              				
		    	              				}
		    	              			}
		    	              			
		    	              		});
                              		
                    		} catch (IllegalStateException e) {
                    			e.printStackTrace();
                    		} catch (IOException e) {
                    			Log.v("SURAHPLAYBACK", e.getMessage());  
                    		}
                    	} else {
                    		
                    		// This is the same decision as in the translation branch, made
                    		// directly after the recitation clip.
                    		if (mapp.personal_gem_ayah_qaridelay_on) {

                				// The posted runnable rechecks the stopped flag, so a Stop
                				// pressed during the delay prevents the next playback.
                				new Handler().postDelayed(new Runnable() {
                                    @Override 
                                    public void run() {
                                    	if (mapp.personal_gem_ayah_is_stopped) return;
                                    	if (mapp.personal_gem_repeat_count > 0) {
				                            mapp.personal_gem_repeat_count -= 1;
				                            set_repeat_img();
				                            playAyahs();
				                        } else {
				                            nextAyah();
				                        } 
                                    } 
                        		}, mapp.delay_between_ms);

                			} else {
                				// With no delay, the next clip is prepared and started from inside
                				// the completion callback itself.
                				if (mapp.personal_gem_repeat_count > 0) {
	                                mapp.personal_gem_repeat_count -= 1;
	                                set_repeat_img();
	                                playAyahs();
	                            } else {
	                                nextAyah();
	                            } 
                			}
                    	}
            		}
	 				
	 			}
		        
             });
	 		
	 		
	 	}
		
		// animate the selected view
		private void doSomeAnimation(int ayah_to_animate, int durationMillis) {

		    // Converts an adapter position into an index among the list's currently attached child
		    // views. Headers are subtracted because child 0 can be a header row.
		    final int wantedPosition = ayah_to_animate;
		    final int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
		    final int wantedChild = wantedPosition - firstPosition;

		    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
		    // So that means your view is child #2 in the ViewGroup:
		    if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
		        Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
		        return;
		    }

		    final View wantedView = mayah_trailer.getChildAt(wantedChild);

		    // Fades the row from 80% to full opacity over durationMillis. When the row is scrolled
		    // off screen, the method has already returned above.
		    final AlphaAnimation fade_it = new AlphaAnimation(0.8f,1.00f);
            fade_it.setDuration(durationMillis);
            wantedView.startAnimation(fade_it);

		}

		// advance to next ayah
		private void nextAyah() {
        	
        	// ayah_iterator and list_ayahs are set by a play tap. This method is only reached
        	// after that has happened; a rebuilt instance has no list_ayahs, so it is rebuilt
        	// from the checked keys below.
        	if (mapp.ayah_iterator.hasNext()) {
        		
        		// This is the normal advance. It loads the next {surah, ayah} and resets the
        		// repeat count from the chosen setting before playing.
        		Integer[] ayah_to_play = mapp.personal_gems_checked.get(mapp.ayah_iterator.next());
            	mapp.setpersonalgem_ayahplayer_ayah_number(ayah_to_play[1]);
        		mapp.setpersonalgem_ayahplayer_surah_number(ayah_to_play[0]);
        		
        		dua_player_info.setText(mapp.current_ayah_playback_info());

        		// With a setting of 0, the count is left at whatever it holds. During a whole-list
        		// pass the setting has been zeroed, so no per-ayah repeats happen there.
        		if (mapp.personal_gem_repeat_set > 0) {
                    mapp.personal_gem_repeat_count = mapp.personal_gem_repeat_set;
                    set_repeat_img();
                }
                playAyahs();
        		
                
        	} else {
        		// Once the iterator is exhausted, there are three outcomes in order: whole-list
        		// repeat, loop or stop.
        		if (list_ayahs == null) {
        			list_ayahs = new ArrayList<Object>(mapp.personal_gems_checked.keySet());
        		}
        		// Whole-list repeat takes priority over loop. For example, a value of 1 restarts
        		// from the first key once, and the next exhaustion falls through to loop or stop.
        		if (mapp.personal_gem_repeat_whole_checked > 0) {
                    mapp.ayah_iterator = list_ayahs.listIterator();
                    Integer[] ayah_to_play = mapp.personal_gems_checked.get(mapp.ayah_iterator.next());
                	mapp.setpersonalgem_ayahplayer_ayah_number(ayah_to_play[1]);
            		mapp.setpersonalgem_ayahplayer_surah_number(ayah_to_play[0]);
            		
            		dua_player_info.setText(mapp.current_ayah_playback_info());
                    mapp.personal_gem_repeat_whole_checked -= 1;
                    // Zeroing the setting keeps nextAyah from restoring per-ayah repeats during
                    // the repeated pass. It stays zero afterwards until the repeat-each button is
                    // tapped again.
                    mapp.personal_gem_repeat_set = 0; // VERY IMPORTANT!!!!!!!!!!
                    set_whole_checked_img();
                    playAyahs();
                } else if (mapp.personal_gem_ayah_loop) {
                	
                    // Loop restarts the same snapshot without changing any counter, so playback
                    // continues until Stop is pressed or loop is turned off.
                    mapp.ayah_iterator = list_ayahs.listIterator();
                    Integer[] ayah_to_play = mapp.personal_gems_checked.get(mapp.ayah_iterator.next());
                	mapp.setpersonalgem_ayahplayer_ayah_number(ayah_to_play[1]);
            		mapp.setpersonalgem_ayahplayer_surah_number(ayah_to_play[0]);
            		
            		dua_player_info.setText(mapp.current_ayah_playback_info());
                    playAyahs();
                
                } else {
                	
                	// this else block takes care of the no loop enabled state
                	
                    mapp.personal_gem_ayah_pause_button.setVisibility(View.GONE);
            		mapp.personal_gem_ayah_play_button.setVisibility(View.VISIBLE);
            		
                    // The iterator is left exhausted. A later play tap sees stopped and rebuilds
                    // the list from the first key.
                    mapp.personal_gem_ayah_is_stopped = true;
                    dua_player_info.setText(mapp.current_gem_ayah_playback_info());
                    
                }
        	}
        }
		
		/**
		 * Builds a six-digit file name by padding the surah and ayah each to three digits. For
		 * example, surah 2 ayah 255 gives 002255.mp3, and surah 114 ayah 6 gives 114006.mp3.
		 */
		public String position_to_file(Integer surah_pos, Integer ayah_pos) {
			
			// convert the numbers to mp3 file numbers
			
			String surah_number_string = surah_pos.toString();
			
			String surah_prepend = "";
			
			// Numbers with three or more digits get no padding, so four-digit values would produce
			// longer names.
			if (surah_number_string.length() == 1) {
				surah_prepend = "00";
			} else if (surah_number_string.length() == 2) {
				surah_prepend = "0";
			}
			
			String mp3surahnum = surah_prepend+surah_number_string;

			String ayah_number_string = ayah_pos.toString();
			String ayah_prepend = "";
			
			if (ayah_number_string.length() == 1) {
				ayah_prepend = "00";
			} else if (ayah_number_string.length() == 2) {
				ayah_prepend = "0";
			}
			String mp3ayahnum = ayah_prepend+ayah_number_string;
			
			String converted_filename = mp3surahnum+mp3ayahnum+".mp3";
			Log.v("DEBUG:","returning file string " + converted_filename);
			return converted_filename;
			
		}

		/**
		 * Plays the R.anim.selected animation on a button as visual feedback for a press.
		 */
		public void handleAnimation(View v){
			
			Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.selected);
			v.startAnimation(animation); 
			
		}
		
		/**
		 * Loads R.anim.rotate in the same way and starts it on the given view.
		 */
		public void handleRotateAnimation(View v){
			
			Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
			v.startAnimation(animation); 
			
		}
		
		/**
		 * Handles the play button. It either resumes a paused clip in place or starts playback of
		 * all checked ayahs from the first key.
		 */
		class PlayAyahsCheckedListener implements OnClickListener
	    {
	        /**
	         * This context shadows the outer mctx and is passed to the toasts shown by this
	         * listener.
	         */
	        Context mctx;
	        
	        PlayAyahsCheckedListener(Context ctx) {
	            mctx = ctx;
	        }

	        public void onClick(View v)
	        {
            	
            	// Resume applies only to a pause that was not followed by Stop. Stop clears the
            	// paused flag, so a tap after Stop restarts from the beginning.
            	if (mapp.personal_gem_ayah_is_paused && !mapp.personal_gem_ayah_is_stopped) {
					mapp.personal_gem_ayah_is_paused = false;
				    
					mapp.personal_gem_ayah_play_button.setVisibility(View.GONE);
					mapp.personal_gem_ayah_pause_button.setVisibility(View.VISIBLE);
					
					handleAnimation(mapp.personal_gem_ayah_pause_button);
					
					mapp.mp.start();
					mapp.displayToast(mctx,v,"Resuming Playback",Toast.LENGTH_SHORT);
					
            	} else {
				
            		mapp.personal_gem_ayah_is_stopped = false;
                    
            		// The keys are snapshotted in the map's iteration order. Ayahs checked or
            		// unchecked later are not seen until the next restart. If the map is empty,
            		// clearing the stopped flag is the only change.
            		list_ayahs = new ArrayList<Object>(mapp.personal_gems_checked.keySet());
            		mapp.ayah_iterator = list_ayahs.listIterator();
            		
            		if (mapp.ayah_iterator.hasNext()) {
            			
            			System.out.println("Selected Qari 2 is: " + mapp.selected_qaris[1].getSelected_qari_name() + " and isSet is: " + mapp.selected_qaris[1].isSet());
            			
            			// use this logic to determine how many qaris playing
            			int selected_qaris = 1;
            			// The count of selected qaris starts at 1 for slot 0 and adds one for each
            			// of slots 1 and 2 that is set. The array must have at least three
            			// entries.
            			if (mapp.selected_qaris[1].isSet()) {
            				selected_qaris += 1;
            			}
            			if (mapp.selected_qaris[2].isSet()) {
            				selected_qaris += 1;
            			}
            			mapp.total_selected_playing_qari = selected_qaris;
            			mapp.current_playing_qari = 0;
            			// The repeat count is loaded from the setting before the first ayah, so
            			// the first ayah repeats as many times as every later one.
            			mapp.personal_gem_repeat_count = mapp.personal_gem_repeat_set;
            			set_repeat_img();
            			
            			mapp.personal_gem_ayah_play_button.setVisibility(View.GONE);
            			mapp.personal_gem_ayah_pause_button.setVisibility(View.VISIBLE);
            			
            			handleAnimation(mapp.personal_gem_ayah_pause_button); 
            			
            			// Takes the first key, loads its surah and ayah numbers and starts
            			// playback. This leaves the cursor after index 0, which the previous and
            			// next buttons rely on.
            			Integer[] ayah_to_play = mapp.personal_gems_checked.get(mapp.ayah_iterator.next());
                    	mapp.setpersonalgem_ayahplayer_ayah_number(ayah_to_play[1]);
                		mapp.setpersonalgem_ayahplayer_surah_number(ayah_to_play[0]);

            			dua_player_info.setText(mapp.current_gem_ayah_playback_info());
            			
            			playAyahs();
                    
            			mapp.displayToast(mctx,v,"Playback Of Checked Ayahs Started",Toast.LENGTH_SHORT);
            		}
            	}
				
	        }
	    }

}
