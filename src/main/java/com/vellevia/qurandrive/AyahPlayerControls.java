/*
 * Builds a horizontal strip of player controls for playing the checked ayahs of the current surah,
 * along with its toggles for qari wait, loop, per-ayah repeat and whole-set repeat, and its surah
 * and English download buttons. Nearly all playback state lives on the shared mapp object: the
 * MediaPlayer mp, the stopped and paused flags, the ayah iterator, the repeat counters and several
 * button references. Pressing play builds list_ayahs, sets the iterator and calls playAyahs.
 * playAyahs starts one file for one qari and installs a completion listener. That listener may
 * play the English translation, wait through delay_playback, repeat the ayah or call nextAyah,
 * which picks the next qari, ayah, set pass, surah or stop.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The order of the addView calls fixes the left-to-right order of the buttons. The repeat, play
 * and pause buttons are stored on mapp rather than in fields here, so they are shared through the
 * application object.
 */
public class AyahPlayerControls extends LinearLayout {
	MyApplication mapp;
	private Context mctx;
	AyahActivity mthis_activity;
	ListView mayah_trailer;
	
	/**
	 * Stays 0 in this class and is only used as the fade duration in playAyahs. The qari wait
	 * itself uses mapp.delay_between_ms.
	 */
	int delay_between_ms = 0;
	/**
	 * Pending qari-wait task posted on mapp.delay_handler. It is non-null from posting until it
	 * runs or until playAyahs replaces it. Pause removes the callback but keeps the reference, so
	 * the play listener can post it again.
	 */
	delay_playback delay_ayah = null;
	SeekBar mayah_player_seek;
	public TextView ayah_player_info;
	
	 ImageView qaridelay_button;
	 ImageView loop_button;
	 ImageView previous_button;
	 ImageView download_button;
	 ImageView english_download_button;
	 ProgressBar download_progress;
	 ProgressBar english_download_progress;
	 ImageView stop_button;
	 ImageView next_button;
	
	 /**
	  * Filled when play starts a fresh run. nextAyah builds a new iterator from it when the whole
	  * set restarts or loops.
	  */
	 private List<Object> list_ayahs;
	
	public AyahPlayerControls(final Context context, 
								MyApplication app, 
								ListView ayah_trailer,
								AyahAdapter load_ayahs,
								TextView player_info,
								AyahActivity this_activity,
								SeekBar ayah_player_seek) 
	{
		super(context);
		mapp = app;
		mayah_trailer = ayah_trailer;
		mctx = context;
		mthis_activity = this_activity;
		mayah_player_seek = ayah_player_seek;

		// Other playback modes share mapp.mp, so they are stopped before these controls take it
		// over.
		reset_surah_playing();
		
		ayah_player_info = player_info;
		
        qaridelay_button = new ImageView(mctx);
	    addView(qaridelay_button);
	    // The starting image comes from mapp's flag, so a recreated control strip shows the toggle
	    // as it was left.
	    if (!mapp.ayah_qaridelay_on) {
	    	qaridelay_button.setImageResource(R.drawable.delay_between);
	    } else {
	    	qaridelay_button.setImageResource(R.drawable.delay_between_on);
	    };
	    qaridelay_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// Both branches flip the shared flag that the completion listener reads after
					// each ayah. Only the order of the toast and the animation differs between
					// them.
					if (!mapp.ayah_qaridelay_on) {
						handleAnimation(qaridelay_button);
				    	mapp.ayah_qaridelay_on = true;
				    	qaridelay_button.setImageResource(R.drawable.delay_between_on);
				    	Log.v("DEBUG:", "Qari Delay On");
	                    mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs On", Toast.LENGTH_SHORT);
				    } else {
				    	mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", Toast.LENGTH_SHORT);
				    	handleAnimation(qaridelay_button);
				    	mapp.ayah_qaridelay_on = false;
				    	qaridelay_button.setImageResource(R.drawable.delay_between);
				    	Log.v("DEBUG:", "Qari Delay Off");
				    } 
				}
			});	    
		//loop button
		loop_button = new ImageView(mctx);
	    addView(loop_button);
	    if (!mapp.ayah_loop) {
	    	loop_button.setImageResource(R.drawable.loop);
	    } else {
	    	loop_button.setImageResource(R.drawable.loop_on);
	    }
	    loop_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					handleAnimation(loop_button);
					if (!mapp.ayah_loop) {
				    	mapp.ayah_loop = true;
				    	loop_button.setImageResource(R.drawable.loop_on);
				    	Log.v("DEBUG:", "Loop On");
				    	mapp.displayToast(mctx, loop_button, "Loop Playback On", Toast.LENGTH_SHORT);
				    } else {
				    	mapp.displayToast(mctx, loop_button, "Loop Playback Off", Toast.LENGTH_SHORT);
				    	mapp.ayah_loop = false;
				    	loop_button.setImageResource(R.drawable.loop);
				    	Log.v("DEBUG:", "Loop Off");
	             	}
					
				}
        });
	    //repeat each ayah checked button
	    mapp.repeat_button = new ImageView(mctx);
	    // set_repeat_img reads mapp.repeat_button, so the view must be assigned to mapp before
	    // this call.
	    set_repeat_img();
	    addView(mapp.repeat_button);

	    //repeat whole ayahs checked button
	    mapp.repeat_checked_button = new ImageView(mctx);
	    set_whole_checked_img();
	    addView(mapp.repeat_checked_button);

	    //previous button
	    previous_button = new ImageView(mctx);
	    previous_button.setImageResource(R.drawable.previous_surah);
	    addView(previous_button);
	    //play ayahs button
	    mapp.ayah_play_button = new ImageView(mctx);
	    mapp.ayah_play_button.setImageResource(R.drawable.play);
	    addView(mapp.ayah_play_button);
	    //surah download button
	    download_button = new ImageView(mctx);
	    download_button.setImageResource(R.drawable.download_button);
	    addView(download_button);
	    //english download button
	    english_download_button = new ImageView(mctx);
	    english_download_button.setImageResource(R.drawable.download_eng_button);
	    english_download_button.setVisibility(View.GONE);
	    addView(english_download_button);
	    //surah download progress bar
	    download_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
	    // While a surah download runs, the progress spinner takes the button's place, and a tap
	    // only shows this hint.
	    download_progress.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				mapp.displayToast(mctx, arg0, "Surah download in progress." +
						"  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
			}
		});
	    // toggle_play_download_progress_button, called below, installs a new listener for the
	    // then-current surah, so this one is replaced before the user can press it.
	    download_button.setOnClickListener(new DownloaderServiceListener(mapp.get_current_surah()
	    		, context, app, download_button, download_progress));
	    addView(download_progress);
	    //end surah download progress bar
	    
	    //english download progress bar
	    english_download_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
	    english_download_progress.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				mapp.displayToast(mctx, arg0, "Surah download in progress." +
						"  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
			}
		});
	   
	    addView(english_download_progress);
	    //end english download progress bar
	    //pause ayahs button
	    mapp.ayah_pause_button = new ImageView(mctx);
	    mapp.ayah_pause_button.setImageResource(R.drawable.pause);
	    addView(mapp.ayah_pause_button);
	    
	    // Must run after the download buttons, progress bars, play button and pause button exist,
	    // because it sets the visibility of each.
	    toggle_play_download_progress_button();
	    //stop ayahs button
	    stop_button = new ImageView(mctx);
	    stop_button.setImageResource(R.drawable.stop);
	    addView(stop_button);
	    //next button
	    next_button = new ImageView(mctx);
	    next_button.setImageResource(R.drawable.next_surah);
	    addView(next_button);
	    
	    
	    //implement onclick listeners for the repeat buttons
	    mapp.repeat_button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				handleAnimation(mapp.repeat_button);
                // Cycles 0, 1, 2, 3 and back to 0. repeat_set keeps the chosen value, while
                // repeat_count is counted down during playback and refilled from repeat_set for
                // each new ayah. A repeat_count outside 0 to 3 matches no branch, so a click then
                // changes nothing.
                if (mapp.repeat_count == 0) {
                	mapp.displayToast(mctx, mapp.repeat_button, "Repeat each checked ayah 1 time", Toast.LENGTH_SHORT);
                	mapp.repeat_count = 1;
                	mapp.repeat_set = 1;
                	mapp.repeat_button.setImageResource(R.drawable.one);
                } else if (mapp.repeat_count == 1) {
                	mapp.displayToast(mctx, mapp.repeat_button, "Repeat each checked ayah 2 times", Toast.LENGTH_SHORT);
                	mapp.repeat_count = 2;
                	mapp.repeat_set = 2;
                	mapp.repeat_button.setImageResource(R.drawable.two);
                } else if (mapp.repeat_count == 2) {
                	mapp.displayToast(mctx, mapp.repeat_button, "Repeat each checked ayah 3 times", Toast.LENGTH_SHORT);
                	mapp.repeat_count = 3;
                	mapp.repeat_set = 3;
                	mapp.repeat_button.setImageResource(R.drawable.three);
                } else if (mapp.repeat_count == 3) {
                	mapp.displayToast(mctx, mapp.repeat_button, "Repeat each checked ayah off", Toast.LENGTH_SHORT);
                	mapp.repeat_count = 0;
                	mapp.repeat_set = 0;
                	mapp.repeat_button.setImageResource(R.drawable.zero);
                }
			}
	    });
	    mapp.repeat_checked_button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				handleAnimation(mapp.repeat_checked_button);
                // Cycles 0, 1, 2, 3 and back to 0. nextAyah lowers this count by one each time the
                // whole checked set is started again.
                if (mapp.repeat_whole_checked == 0) {
                	mapp.repeat_whole_checked = 1;
                	mapp.repeat_checked_button.setImageResource(R.drawable.one_chained);
                	mapp.displayToast(mctx, mapp.repeat_checked_button, "Repeat checked ayahs together 1 time", Toast.LENGTH_SHORT);
                } else if (mapp.repeat_whole_checked == 1) {
                	mapp.repeat_whole_checked = 2;
                	mapp.repeat_checked_button.setImageResource(R.drawable.two_chained);
                	mapp.displayToast(mctx, mapp.repeat_checked_button, "Repeat checked ayahs together 2 times", Toast.LENGTH_SHORT);
                } else if (mapp.repeat_whole_checked == 2) {
                	mapp.repeat_whole_checked = 3;
                	mapp.repeat_checked_button.setImageResource(R.drawable.three_chained);
                	mapp.displayToast(mctx, mapp.repeat_checked_button, "Repeat checked ayahs together 3 times", Toast.LENGTH_SHORT);
                } else if (mapp.repeat_whole_checked == 3) {
                	mapp.repeat_whole_checked = 0;
                	mapp.repeat_checked_button.setImageResource(R.drawable.zero_chained);
                	mapp.displayToast(mctx, mapp.repeat_button, "Repeat checked ayahs together off", Toast.LENGTH_SHORT);
                }
			}
	    });
	    /*** Set onclick listeners for the player controls ***/
	    mapp.ayah_play_button.setOnClickListener(new PlayAyahsCheckedListener(mctx));
	    
	    mapp.ayah_pause_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// Acts only when not already paused. The paused flag is what the play listener
					// checks to choose resume over restart.
					if (!mapp.ayah_is_paused) {
				    	mapp.ayah_is_paused = true;
				    	// Hold back a pending qari delay until playback resumes.
				    	if (delay_ayah != null) {
				    		mapp.delay_handler.removeCallbacks(delay_ayah);
				    	}
				    	mapp.mp.pause();
				    	mapp.ayah_pause_button.setVisibility(View.GONE);
				    	mapp.ayah_play_button.setVisibility(View.VISIBLE);
				    	handleAnimation(mapp.ayah_play_button);
	                    mapp.displayToast(mctx, mapp.ayah_pause_button, "Paused Playback", Toast.LENGTH_SHORT);
				    }
				}
		      });
		stop_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// Stopping clears the qari index, the stopped and paused flags and all repeat
					// counters, so the next play press starts a fresh run. Because ayah_is_stopped
					// is now true, any completion callback that still fires does nothing.
					if (!mapp.ayah_is_stopped) {
                        mapp.current_playing_qari = 0;
				    	handleAnimation(stop_button);
				    	mapp.mp.reset();
				    	mapp.ayah_is_stopped = true;
				    	mapp.ayah_is_paused = false;

				    	mapp.ayah_pause_button.setVisibility(View.GONE);
				    	mapp.ayah_play_button.setVisibility(View.VISIBLE);
				    	if (delay_ayah != null) {
				    		mapp.delay_handler.removeCallbacks(delay_ayah);
				    	}
				    	
				    	ayah_player_info.setText(mapp.not_playing_info());
				    	mapp.displayToast(mctx, stop_button, "Stopped Playback", Toast.LENGTH_SHORT);
				    	// Clearing the trail keeps nextAyah from moving on to the next surah
				    	// later.
				    	mapp.surah_trail_on = false;
				    	mapp.repeat_whole_checked = 0;
				    	mapp.repeat_count = 0;
				    	mapp.repeat_set = 0;
				    	set_repeat_img();
				    	set_whole_checked_img();
				    } 
				}
		});
		next_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Next works only during a run, because ayah_iterator is first set by the play
				// listener.
				if ((!mapp.ayah_is_stopped)&&(mapp.ayah_iterator != null)) {
					if (mapp.ayah_iterator.hasNext()) {
						handleAnimation(next_button);
						mapp.current_playing_qari = 0;
						// The new ayah gets the full number of repeats again.
						if (mapp.repeat_set > 0) {
							mapp.repeat_count = mapp.repeat_set;
							set_repeat_img();
						}
						// The cursor now sits just after this ayah, which is the position the
						// previous button's arithmetic relies on.
						Integer ayah_number = (Integer) mapp.ayah_iterator.next();            						
						mapp.setAyahplayer_ayah_number(ayah_number);
						ayah_player_info.setText(mapp.current_ayah_playback_info());
						playAyahs();
						mapp.displayToast(mctx, next_button, "Playing next checked ayah", Toast.LENGTH_SHORT);
					} else {
						mapp.displayToast(mctx, next_button, "Already playing last checked ayah", Toast.LENGTH_SHORT);
					}//next if
				}
			}
		});
		previous_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The press animation runs before the check, so it shows even when nothing is
				// playing.
				handleAnimation(previous_button);
				if ((!mapp.ayah_is_stopped) &&(mapp.ayah_iterator != null)) {
					mapp.current_playing_qari = 0;
					if (mapp.repeat_set > 0) {
						mapp.repeat_count = mapp.repeat_set;
						set_repeat_img();
					}
					// The cursor sits just after the current ayah, so previousIndex is the current
					// ayah's index. Example: with list [3,5,7] and 7 playing, the cursor is at 3.
					// previous() returns 7, previous() returns 5, and next() returns 5 again,
					// leaving the cursor at 2, so 7 follows.
					if (mapp.ayah_iterator.previousIndex() > 0) {
						mapp.ayah_iterator.previous();
						Integer ayah_number = (Integer) mapp.ayah_iterator.previous();            						
						mapp.setAyahplayer_ayah_number(ayah_number);
						ayah_player_info.setText(mapp.current_ayah_playback_info());
						mapp.ayah_iterator.next();
						playAyahs();
						mapp.displayToast(mctx, previous_button, "Playing previous checked ayah", Toast.LENGTH_SHORT);
					} else {
						// At the first checked ayah the ayah number is unchanged, so the same ayah
						// simply starts again.
						mapp.displayToast(mctx, previous_button, "Restarting playback of first checked ayah", Toast.LENGTH_SHORT);
						ayah_player_info.setText(mapp.current_ayah_playback_info());
						playAyahs();
					}//previous if
				}
			}
    });
	}//end constructor
	/**
	 * Maps repeat_count from 0 to 3 onto its image. Any other value leaves the image as it was.
	 * The image is called again after each decrement, so it shows the countdown.
	 */
	public void set_repeat_img() {
		if (mapp.repeat_count == 0) {
        	mapp.repeat_button.setImageResource(R.drawable.zero);
        } else if (mapp.repeat_count == 1) {
        	mapp.repeat_button.setImageResource(R.drawable.one);
        } else if (mapp.repeat_count == 2) {
        	mapp.repeat_button.setImageResource(R.drawable.two);
        } else if (mapp.repeat_count == 3) {
        	mapp.repeat_button.setImageResource(R.drawable.three);
        }
	}
	/**
	 * Same mapping as set_repeat_img, but for the whole-set repeat count and the chained images.
	 */
	public void set_whole_checked_img() {
		if (mapp.repeat_whole_checked == 0) {
        	mapp.repeat_checked_button.setImageResource(R.drawable.zero_chained);
        } else if (mapp.repeat_whole_checked == 1) {
        	mapp.repeat_checked_button.setImageResource(R.drawable.one_chained);
        } else if (mapp.repeat_whole_checked == 2) {
        	mapp.repeat_checked_button.setImageResource(R.drawable.two_chained);
        } else if (mapp.repeat_whole_checked == 3) {
        	mapp.repeat_checked_button.setImageResource(R.drawable.three_chained);
        }
	}	
	
	/**
	 * Counts as downloaded only when the primary qari (index 0) has the surah and each secondary
	 * qari that is set has it too. Example: qari 0 has it, but qari 1 is set and lacks it, so the
	 * result is false.
	 */
	public boolean is_surah_downloaded() {
		boolean downloaded = false;
		if (mapp.surahs_downloaded[0].containsKey(mapp.get_current_surah())) {
			downloaded = true;
		};
		if ((mapp.selected_qaris[1].isSet()) && (!mapp.surahs_downloaded[1].containsKey(mapp.get_current_surah()))) {
			downloaded = false;
		};
		if ((mapp.selected_qaris[2].isSet()) && (!mapp.surahs_downloaded[2].containsKey(mapp.get_current_surah()))) {
			downloaded = false;
		}
		return downloaded;
	}
	/**
	 * Returns true when the given qari id matches any selected qari. Index 0 is always compared;
	 * indexes 1 and 2 are compared only when set.
	 */
	public boolean is_surah_qari_downloading(int qari_downloading) {
		boolean downloading = false;
		
		if (mapp.selected_qaris[0].getSelected_qari_id() == qari_downloading) {
			downloading = true;
		};
		if (mapp.selected_qaris[1].isSet()) {
			if(mapp.selected_qaris[1].getSelected_qari_id() == qari_downloading) {
				downloading = true;
			}
		};
		if (mapp.selected_qaris[2].isSet()) {
			if (mapp.selected_qaris[2].getSelected_qari_id() == qari_downloading) {
				downloading = true;
			}
		};
		return downloading;
	}
	
	/**
	 * The download listeners are rebuilt on every call, so they always target the surah that is
	 * current at this moment.
	 */
	public void toggle_play_download_progress_button() {
		download_button.setOnClickListener(new DownloaderServiceListener(mapp.get_current_surah()
	    		, mctx, mapp, download_button, download_progress));
	    english_download_button.setOnClickListener(new EnglishDownloaderServiceListener
	    		(mapp.get_current_surah(), mctx, mapp, english_download_button, english_download_progress));
	   
		if(is_surah_downloaded()) {
			download_button.setVisibility(View.GONE);
			download_progress.setVisibility(View.GONE);
			// Once the recitation is present, play or pause is shown to match whether a run is
			// active.
			if (mapp.ayah_is_stopped) {
		    	mapp.ayah_pause_button.setVisibility(View.GONE);
	    		mapp.ayah_play_button.setVisibility(View.VISIBLE);
	    	} else {
	    		mapp.ayah_pause_button.setVisibility(View.VISIBLE);
		    	mapp.ayah_play_button.setVisibility(View.GONE);
	    	};
	    	// With English linked, a translation that is missing and not downloading shows its
	    	// download button and hides play and pause. Playback then cannot start before the
	    	// translation exists.
	    	if (mapp.ayah_english_linked) {
	    		if ((!mapp.english_downloaded.containsKey(mapp.get_current_surah()))
	    				&& (!mapp.english_downloading.containsKey(mapp.get_current_surah()))) {
	    			english_download_button.setVisibility(View.VISIBLE);
	    			english_download_progress.setVisibility(View.GONE);
					
					mapp.ayah_play_button.setVisibility(View.GONE);
					mapp.ayah_pause_button.setVisibility(View.GONE);
	    		} else {
	    			if (mapp.english_downloading.containsKey(mapp.get_current_surah())){
		    			english_download_progress.setVisibility(View.VISIBLE);
		    			english_download_button.setVisibility(View.GONE);						
						mapp.ayah_play_button.setVisibility(View.GONE);
						mapp.ayah_pause_button.setVisibility(View.GONE);
	    			} else {
						english_download_button.setVisibility(View.GONE);
						english_download_progress.setVisibility(View.GONE);
	    			}
	    		}
	    	} else {
				english_download_button.setVisibility(View.GONE);
				english_download_progress.setVisibility(View.GONE);
			}
		} else {
			// see if it's downloading
			if (mapp.surahs_downloading.containsKey(mapp.get_current_surah())) {
				// surahs_downloading maps a surah number to the id of the qari whose download is
				// running.
				int qari_downloading = (Integer) mapp.surahs_downloading.get(mapp.get_current_surah());
				// The spinner is shown only when the running download belongs to one of the
				// selected qaris. Otherwise the download button is offered.
				if (is_surah_qari_downloading(qari_downloading)) {
					mapp.ayah_play_button.setVisibility(View.GONE);
					mapp.ayah_pause_button.setVisibility(View.GONE);
					download_button.setVisibility(View.GONE);
					english_download_progress.setVisibility(View.GONE);
					english_download_button.setVisibility(View.GONE);
					download_progress.setVisibility(View.VISIBLE);
				// the download in progress is for another qari, so offer the download
				} else {
					mapp.ayah_play_button.setVisibility(View.GONE);
					mapp.ayah_pause_button.setVisibility(View.GONE);
					download_progress.setVisibility(View.GONE);
					english_download_progress.setVisibility(View.GONE);
					english_download_button.setVisibility(View.GONE);
					download_button.setVisibility(View.VISIBLE);
				}	
			} else {
				mapp.ayah_play_button.setVisibility(View.GONE);
				mapp.ayah_pause_button.setVisibility(View.GONE);
				download_progress.setVisibility(View.GONE);
				english_download_progress.setVisibility(View.GONE);
				english_download_button.setVisibility(View.GONE);
				download_button.setVisibility(View.VISIBLE);
			}
		}
		// Redraws the strip after the visibility changes above.
		invalidate();
		refreshDrawableState();
	}
	
	
	/**
	 * If any of the other playback modes sharing mapp.mp is active, the player is reset and every
	 * one of those modes is marked stopped and unpaused. The ayah_* flags are left untouched.
	 */
	public void reset_surah_playing() {
		if ((!mapp.surah_is_stopped)||(!mapp.bookmark_ayah_is_stopped)||(!mapp.bookmark_surah_is_stopped)
        		||(!mapp.dua_ayah_is_stopped)||(!mapp.related_dua_ayah_is_stopped)) {
			
			mapp.mp.reset();
			mapp.surah_is_stopped = true;
        	mapp.surah_is_paused = false;

        	mapp.bookmark_ayah_is_stopped = true;
        	mapp.bookmark_ayah_is_paused = false;
        	mapp.bookmark_surah_is_stopped = true;
        	mapp.bookmark_surah_is_paused = false;
        	mapp.dua_ayah_is_stopped = true;
        	mapp.dua_ayah_is_paused = false;
        	mapp.related_dua_ayah_is_stopped = true;
        	mapp.related_dua_ayah_is_paused = false;
		}
	}
	
	public void playAyahs() {
		// A new recitation replaces any ayah still waiting on the qari delay.
		if (delay_ayah != null) {
			mapp.delay_handler.removeCallbacks(delay_ayah);
			delay_ayah = null;
		}
		// Example: surah 2, ayah 255 resolves to the qari's media path plus "/002255.mp3".
		String ayah_playing = mapp.selected_qaris[mapp.current_playing_qari].getFull_media_path() +
                "/" + position_to_file(mapp.get_current_surah(),mapp.getAyahplayer_ayah_number());
		try {
    		mapp.mp.reset();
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
    		// prepare runs even when setDataSource failed above; the player is then in the wrong
    		// state and throws IllegalStateException, which is caught below.
    		mapp.mp.prepare();
    		// Hands the length of the ayah to mapp through set_current_delay.
    		mapp.set_current_delay(mapp.mp.getDuration());

            if (mapp.ayah_trail) {
            	// List positions are zero-based while ayah numbers start at 1, hence the minus
            	// one; the bismillah header row comes first.
            	mayah_trailer.setSelection(mapp.getAyahplayer_ayah_number()-1 + mayah_trailer.getHeaderViewsCount());
            	doSomeAnimation(mapp.getAyahplayer_ayah_number()-1, delay_between_ms);
            	Log.v("DEBUG:", "The first visible position is now: " + 
            			mayah_trailer.getFirstVisiblePosition() + " and selection is " + (mapp.getAyahplayer_ayah_number()-1) );
            }
     		ayah_player_info.setText(mapp.current_ayah_playback_info());
    		int mediaFileLengthInMilliseconds = mapp.mp.getDuration();
    		mapp.player_highlight(ayah_player_info, mediaFileLengthInMilliseconds);
            mayah_player_seek.setMax(mediaFileLengthInMilliseconds);
            // On any touch while playing, the player jumps to the bar's current progress.
            // Returning false lets the SeekBar handle the touch itself as usual.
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
            // The progress updater receives the player and its duration so the bar can follow the
            // playback position.
            mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mapp.mp);            
            } catch (IOException e) {
            	Log.v("AYAHPLAYBACK", e.getMessage());
            } catch (IllegalStateException e) {
            	Log.v("AYAHPLAYBACK", "Unable to play ayah", e);
    		}	
    		// set listener to play the next ayah  
    	    mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    		{
    			
    			public void onCompletion(MediaPlayer mpo) {
    				
    				if (mapp.ayah_is_stopped == false) {
    				    // The translation plays only after the last selected qari. Example: with
    				    // three qaris it plays when current_playing_qari is 2.
    				    if ((mapp.ayah_english_linked) && //english linked
    				    	(mapp.check_english_downloaded_surah(mapp.get_current_surah())) && //english downloaded
    					    (mapp.current_playing_qari == mapp.total_selected_playing_qari - 1)) { //last qari in group
    				    		//then play the english translation
    						String english_translation = mapp.english_translation_path +
                                     position_to_file(mapp.get_current_surah(),mapp.getAyahplayer_ayah_number());
    						try {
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
    	    		        		mpo.prepare();
    	    		        		int  mediaFileLengthInMilliseconds = mpo.getDuration();

    	    		                 ayah_player_info.setText("Playing English Translation" +
    	    		                		 " ("+ mapp.selected_english_name +") - Surah: " + 
    	    		                		 mapp.getAyahplayer_surah_number() + " Ayah: " + mapp.getAyahplayer_ayah_number());
    	    		         		mapp.player_highlight(ayah_player_info, mediaFileLengthInMilliseconds);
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
    	    		                 mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mpo);            
    	    		                 mpo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    	    		                 {

										// After the translation ends, the same wait, repeat or
										// next choice is made as in the branch without English.
										public void onCompletion(MediaPlayer mpo) {
											if (mapp.ayah_is_stopped == false) {
									    		if (mapp.ayah_qaridelay_on) {
									    			delay_ayah =new delay_playback(ayah_playing);
									    			mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms);
									    		} else {
									    			if (mapp.repeat_count > 0) {
									    				mapp.repeat_count--;
									    				set_repeat_img();
									    				playAyahs();
									    			} else {
									    				nextAyah();
									    			}
									    		}
											}
										}
    	    		                 });
    	    		             } catch (IOException e) {
    	    		             	Log.v("SURAHPLAYBACK", e.getMessage());
    	    		             } catch (IllegalStateException e) {
    	    		             	Log.v("SURAHPLAYBACK", "Unable to play translation", e);
    	    		     		}	
    					} else {
    						// With the qari wait on, delay_playback makes the repeat-or-next
    						// choice once mapp.delay_between_ms has passed. Otherwise repeats are
    						// used first. Example: with repeat_count at 2 the ayah plays three
    						// times, with the count going 2, 1, 0, and then nextAyah runs.
    						if (mapp.ayah_qaridelay_on) {
    			    			delay_ayah =new delay_playback(ayah_playing);
    			    			mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms);
    			    		} else {
    			    			if (mapp.repeat_count > 0) {
    			    				mapp.repeat_count--;
    			    				set_repeat_img();
    			    				playAyahs();
    			    			} else {
    			    				nextAyah();
    			    			}
    			    		}
    					}//end if english linked and english downloaded
    				}//end if ayah is stopped	
    			}//end on completion
    		});
	}	
		

	/**
	 * Turns the ayah's index in the list, with headers excluded, into an index among the rows on
	 * screen. It then fades that row from 0.8 to full opacity.
	 */
	private void doSomeAnimation( int ayah_to_animate, int durationMillis ) {
		int wantedPosition = ayah_to_animate;
	    int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
	    int wantedChild = wantedPosition - firstPosition;
	    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
	    // So that means your view is child #2 in the ViewGroup:
	    if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
	        Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
	    } else {
		    // Could also check if wantedPosition is between 
		    // listView.getFirstVisiblePosition() and listView.getLastVisiblePosition() instead.
		    View wantedView = mayah_trailer.getChildAt(wantedChild);
		    AlphaAnimation fade_it = new AlphaAnimation(0.8f, 1.0f);
		    fade_it.setDuration(durationMillis);
		    wantedView.startAnimation(fade_it);
	    }
	}	
	
	/**
	 * Tries each option in this order: the next qari for the same ayah, the next checked ayah,
	 * another pass of the whole set, the loop, the next surah on the trail, and finally stopping.
	 */
	private void nextAyah() {
		if (mapp.current_playing_qari < mapp.total_selected_playing_qari - 1) {
			mapp.current_playing_qari += 1;
			System.out.println("current playing qari is: " + mapp.current_playing_qari);
			// playAyahs only prepares and starts the player, so the repeat count is refilled
			// before this qari's completion callback can read it.
			playAyahs();
			if (mapp.repeat_set > 0 ) {
				mapp.repeat_count = mapp.repeat_set;
				set_repeat_img();
			}
		} else {
			if (mapp.ayah_iterator.hasNext()) {
				mapp.current_playing_qari = 0;
				Integer ayah_number = (Integer) mapp.ayah_iterator.next();            						
				mapp.setAyahplayer_ayah_number(ayah_number);
				Log.v("DEBUG:", "Now playing ayah " + mapp.getAyahplayer_ayah_number());
				if (mapp.repeat_set > 0) {
					mapp.repeat_count = mapp.repeat_set;
					set_repeat_img();
				}
				playAyahs();
			} else if (mapp.repeat_whole_checked > 0) {
				mapp.current_playing_qari = 0;
				mapp.ayah_iterator = list_ayahs.listIterator();
				Integer ayah_number = (Integer) mapp.ayah_iterator.next();
				mapp.setAyahplayer_ayah_number(ayah_number);
				ayah_player_info.setText(mapp.current_ayah_playback_info());
				mapp.repeat_whole_checked--;
				mapp.repeat_set = 0;

				Log.v("DEBUG:", "Now playing ayah " + mapp.getAyahplayer_ayah_number());
				set_whole_checked_img();
				playAyahs();
			} else if (mapp.ayah_loop) {
				mapp.current_playing_qari = 0;
				mapp.ayah_iterator = list_ayahs.listIterator();
				Integer ayah_number = (Integer) mapp.ayah_iterator.next();
				mapp.setAyahplayer_ayah_number(ayah_number);
				ayah_player_info.setText(mapp.current_ayah_playback_info());
				Log.v("DEBUG:", "Now playing ayah " + mapp.getAyahplayer_ayah_number());
				set_whole_checked_img();
				set_repeat_img();
				playAyahs();
			} else if ((mapp.surah_trail_on) && (mapp.surah_iterator.hasNext())) {
			    mapp.set_current_surah(mapp.surah_iterator.next());
		    	Intent newIntent = new Intent(mctx, AyahActivity.class);
		    	mapp.ayah_is_stopped = true;
		    	mctx.startActivity(newIntent);
		    	mthis_activity.finish();
			} else {
				mapp.ayah_pause_button.setVisibility(View.GONE);
				mapp.ayah_play_button.setVisibility(View.VISIBLE);
				mapp.ayah_is_stopped = true;
				mapp.surah_trail_on = false;
				ayah_player_info.setText(mapp.current_ayah_playback_info());
				mapp.repeat_set = 0;
				mapp.repeat_whole_checked = 0;
				set_whole_checked_img();
				set_repeat_img();
			}
		}
	}//end next ayah
	
	/**
	 * Pads the surah number and the ayah number to three digits each and joins them. Example:
	 * surah 2, ayah 7 gives "002007.mp3", and surah 114, ayah 6 gives "114006.mp3". Numbers of
	 * three or more digits are used as they are, and a null argument throws on toString.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos) {
		String surah_number_string = surah_pos.toString();
		String surah_prepend = "";
	    if (surah_number_string.length() == 1) {
	    	surah_prepend = "00";
	    } else if (surah_number_string.length() == 2) {
	    	surah_prepend = "0";
	    }
	    String mp3surahnum = surah_prepend + surah_number_string;
	    // need to do the same thing with the ayahs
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
		
	}//end position_to_file

    // Handle an animation
    public void handleAnimation(View v) {
      // Loads the selected animation again on each call and plays it on the given view.
      v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
    }
    public void handleRotateAnimation(View v) {
    	// Loads the rotate animation on each call and plays it on the given view.
    	v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
    }
    
	/**
	 * Its own mctx field hides the outer one, so the toasts in onClick use the context passed to
	 * this listener.
	 */
	class PlayAyahsCheckedListener implements android.view.View.OnClickListener {
		Context mctx;
		
		
		
		PlayAyahsCheckedListener(Context ctx) {
			mctx = ctx;
		}
		
		
		public void onClick(View v) {
			// Resume: if a qari wait was pending at pause, the full wait is posted again instead
			// of starting the player. Otherwise mp continues from where it was paused.
			if ((mapp.ayah_is_paused)&&(!mapp.ayah_is_stopped)) {
		    	mapp.ayah_is_paused = false;
		    	mapp.ayah_play_button.setVisibility(View.GONE);
		    	mapp.ayah_pause_button.setVisibility(View.VISIBLE);
		    	handleAnimation(mapp.ayah_pause_button);
		    	if (delay_ayah != null) {
		    		mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms);
		    	} else {
		    		mapp.mp.start();
		    	}
                mapp.displayToast(mctx, v, "Resuming Playback", Toast.LENGTH_SHORT);
		    } else {
			mapp.ayah_is_stopped = false;
			// A non-zero play_single_ayah plays just that ayah, and it is cleared so the next
			// press uses the checked ayahs again.
			if (mapp.play_single_ayah == 0) {
				list_ayahs = new ArrayList<Object>(mapp.ayahs_checked.keySet());
				mapp.ayah_iterator = list_ayahs.listIterator();
				
			} else {
				list_ayahs = new ArrayList<Object>();
				list_ayahs.add(mapp.play_single_ayah);
				mapp.ayah_iterator = list_ayahs.listIterator();
				mapp.play_single_ayah = 0;
				
			};
			
			// An empty list shows a hint, and the hasNext check below then skips starting
			// playback.
			if (list_ayahs.isEmpty()) {
                mapp.displayToast(mctx, v, "Check ayahs to play first and then press play", Toast.LENGTH_LONG);
			}
										
			if (mapp.ayah_iterator.hasNext())	{
			// Qari 0 is always counted and qaris 1 and 2 only when set. Example: only qari 1 set
			// gives 2, so nextAyah moves on to the next ayah after index 1.
			int selected_qaris = 1;
            System.out.println("Selected Qari 2 is: " +
				mapp.selected_qaris[1].getSelected_qari_name() + " and isSet is: " +
				mapp.selected_qaris[1].isSet() );
			if (mapp.selected_qaris[1].isSet()) {
				selected_qaris = selected_qaris + 1;
			}
			if (mapp.selected_qaris[2].isSet()) {
				selected_qaris = selected_qaris + 1;
			}
			mapp.total_selected_playing_qari = selected_qaris;
            mapp.current_playing_qari = 0;
            mapp.ayah_play_button.setVisibility(View.GONE);
		    mapp.ayah_pause_button.setVisibility(View.VISIBLE);
		    handleAnimation(mapp.ayah_pause_button);
            // Taking the first ayah leaves the cursor after it, the position the next and previous
            // buttons expect.
            mapp.setAyahplayer_ayah_number((Integer) mapp.ayah_iterator.next());
            mapp.setAyahplayer_surah_number(mapp.get_current_surah());
            ayah_player_info.setText(mapp.current_ayah_playback_info());
            Log.v("DEBUG:", "Now playing ayah " + mapp.getAyahplayer_ayah_number());
     		playAyahs();
            mapp.displayToast(mctx, v, "Playback Of Checked Ayahs Started", Toast.LENGTH_SHORT);
        	}
		}
		}//end onclick
	}
	/**
	 * The wait task that runs after the qari pause. It clears delay_ayah before acting, so pause
	 * and play no longer see a pending wait. It then repeats the ayah or moves on, just as the
	 * completion listener does without the wait.
	 */
	class delay_playback implements Runnable {
		String ayah_playing;
		
		delay_playback(String ayah_to_play) {
			ayah_playing = ayah_to_play;
		}
		public void run() {
			delay_ayah = null;
			if (mapp.repeat_count > 0) {
				mapp.repeat_count--;
				set_repeat_img();
				playAyahs();
			} else {
				nextAyah();
			}
		}
	}
}
