/*
 * Builds a row of image buttons that control playback of the checked ayahs, keeping nearly all of
 * its state on the shared MyApplication object mapp, including the single MediaPlayer mapp.mp.
 * Pressing play builds an ordered list from the keys of mapp.gems_checked and a ListIterator over
 * it. The next and previous buttons and nextAyah move that iterator, look up the surah and ayah
 * pair in gems_checked, store it in mapp and call playAyahs. playAyahs chooses a local file or a
 * streaming URL, prepares the player asynchronously and installs a completion listener. That
 * listener may first play an English translation, then repeats the ayah, advances, restarts the
 * whole list or stops. The stopped and paused flags decide which of the play and pause buttons is
 * visible.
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * LinearLayout defaults to horizontal orientation, so the buttons sit in one row in the order they
 * are added.
 */
public class CommunityGemsPlayerControls  extends LinearLayout {

	private Context mctx;
	/**
	 * Snapshot of the checked keys taken when play starts; nextAyah restarts from it so whole-list
	 * repeats and looping follow the same order.
	 */
	private List<Object> list_ayahs;
	/**
	 * List whose visible rows doSomeAnimation fades; it is only read there.
	 */
	ListView mayah_trailer;
	int delay_between_ms=0;
	
	ImageView stop_button; 
	ImageView previous_button; 
	ImageView next_button; 
	
    MyApplication mapp;
	/**
	 * Receives the playback info text after each ayah change, stop, end of list or completed
	 * prepare.
	 */
	public TextView dua_player_info;
	/**
	 * Its max is set to each ayah's duration once prepared, and touching it seeks the player while
	 * audio is playing.
	 */
	SeekBar mayah_player_seek;
	
	public CommunityGemsPlayerControls(Context context, MyApplication app, TextView player_info,
			SeekBar ayah_player_seek) {

		super(context);
		
		mapp=app;
		mctx=context;
		this.dua_player_info=player_info;
		this.mayah_player_seek=ayah_player_seek;
		
		// set_repeat_img and the click handler reach this button through mapp, so it must be
		// assigned before set_repeat_img runs.
		mapp.gem_repeat_button= new ImageView(mctx);
		set_repeat_img();
		addView(mapp.gem_repeat_button);
		
		mapp.gem_repeat_checked_button= new ImageView(mctx);
		set_whole_checked_img();
		addView(mapp.gem_repeat_checked_button);


		previous_button= new ImageView(mctx);
		previous_button.setImageResource(R.drawable.previous_surah);
		addView(previous_button);

		mapp.gem_ayah_play_button= new ImageView(mctx);
		mapp.gem_ayah_play_button.setImageResource(R.drawable.play);
		addView(mapp.gem_ayah_play_button);
		
		mapp.gem_ayah_pause_button= new ImageView(mctx);
		mapp.gem_ayah_pause_button.setImageResource(R.drawable.pause);
		addView(mapp.gem_ayah_pause_button);
		
		// Runs only once both play and pause exist, since it sets the visibility of both; it
		// leaves exactly one of them visible, based on the stopped and paused flags.
		toggle_play_pause();

		
		stop_button= new ImageView(mctx);
		stop_button.setImageResource(R.drawable.stop);
		addView(stop_button);
		
		next_button= new ImageView(mctx);
		next_button.setImageResource(R.drawable.next_surah);
		addView(next_button);
		
		
		
		 // Cycles gem_repeat_count and gem_repeat_set through 0, 1, 2, 3 and back to 0, updating
		 // the icon. gem_repeat_set keeps the chosen number while gem_repeat_count is spent during
		 // playback. A value outside 0 to 3 matches no branch, so the click only animates.
		 mapp.gem_repeat_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				handleAnimation(mapp.gem_repeat_button);
				if(mapp.gem_repeat_count==0) {
					mapp.displayToast(mctx, mapp.gem_repeat_button, "Repeat each checked ayah 1 time",Toast.LENGTH_SHORT);
					mapp.gem_repeat_count=1;
					mapp.gem_repeat_set=1;
					mapp.gem_repeat_button.setImageResource(R.drawable.one);
				}
				else if(mapp.gem_repeat_count==1) {
					mapp.displayToast(mctx, mapp.gem_repeat_button, "Repeat each checked ayah 2 times",Toast.LENGTH_SHORT);
					mapp.gem_repeat_count=2;
					mapp.gem_repeat_set=2;
					mapp.gem_repeat_button.setImageResource(R.drawable.two);

				}
				else if(mapp.gem_repeat_count==2) {
					mapp.displayToast(mctx, mapp.gem_repeat_button, "Repeat each checked ayah 3 times",Toast.LENGTH_SHORT);
					mapp.gem_repeat_count=3;
					mapp.gem_repeat_set=3;
					mapp.gem_repeat_button.setImageResource(R.drawable.three);

				}
				
				else if(mapp.gem_repeat_count==3) {
					mapp.displayToast(mctx, mapp.gem_repeat_button, "Repeat each checked ayah off",Toast.LENGTH_SHORT);
					mapp.gem_repeat_count=0;
					mapp.gem_repeat_set=0;
					mapp.gem_repeat_button.setImageResource(R.drawable.zero);

				} 
				
			
			}
		});
		
		 // Cycles the whole-list repeat count gem_repeat_whole_checked from 0 to 3 and back;
		 // nextAyah uses up one pass each time the iterator runs out.
		 mapp.gem_repeat_checked_button.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View view) {
 				handleAnimation(mapp.gem_repeat_checked_button);
 				if(mapp.gem_repeat_whole_checked==0) {
 					mapp.gem_repeat_whole_checked=1;
 					mapp.gem_repeat_checked_button.setImageResource(R.drawable.one_chained);
 					mapp.displayToast(mctx, mapp.gem_repeat_checked_button, "Repeat checked ayahs together 1 time",Toast.LENGTH_SHORT);
 				}
 				else if(mapp.gem_repeat_whole_checked==1) {
 					mapp.gem_repeat_whole_checked=2;
 					mapp.gem_repeat_checked_button.setImageResource(R.drawable.two_chained);
 					mapp.displayToast(mctx, mapp.gem_repeat_checked_button, "Repeat checked ayahs together 2 times",Toast.LENGTH_SHORT);
 				}
				else if(mapp.gem_repeat_whole_checked==2) {
					mapp.gem_repeat_whole_checked=3;
					mapp.gem_repeat_checked_button.setImageResource(R.drawable.three_chained);
					mapp.displayToast(mctx, mapp.gem_repeat_checked_button, "Repeat checked ayahs together 3 times",Toast.LENGTH_SHORT);
				}
				else if(mapp.gem_repeat_whole_checked==3) {
					mapp.gem_repeat_whole_checked=0;
					mapp.gem_repeat_checked_button.setImageResource(R.drawable.zero_chained);
					mapp.displayToast(mctx, mapp.gem_repeat_button, "Repeat checked ayahs together off",Toast.LENGTH_SHORT);
				} 
 				
 			
 			}
 		});
		
		 
		 mapp.gem_ayah_play_button.setOnClickListener(new PlayAyahsCheckedListener(mctx));
			 
		// Pausing applies only while not already paused; the player is paused in place so the play
		// button's listener can resume it with start().
		mapp. gem_ayah_pause_button.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					if (!mapp.gem_ayah_is_paused ) {
						
												
						mapp.gem_ayah_is_paused=true;
						
						mapp.mp.pause();
						
						mapp.gem_ayah_pause_button.setVisibility(View.GONE);
						mapp.gem_ayah_play_button.setVisibility(View.VISIBLE);
						
						handleAnimation(mapp.gem_ayah_play_button);
						mapp.displayToast(mctx, mapp.gem_ayah_pause_button, "Paused Playback",Toast.LENGTH_SHORT);

						
					} 
				}
			});
 		
		// Listeners are cleared before reset so no callback from the old source can start playback
		// or chain into the next ayah. Setting gem_ayah_is_stopped also makes pending delayed
		// runnables and the next and previous buttons do nothing until play is pressed again.
		stop_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (!mapp.gem_ayah_is_stopped ) {
				
				handleAnimation(stop_button);
				
				mapp.mp.setOnCompletionListener(null);
				mapp.mp.setOnPreparedListener(null);
				mapp.mp.reset();

				mapp.gem_ayah_is_stopped=true;
				mapp.gem_ayah_is_paused=false;
				mapp.gem_ayah_pause_button.setVisibility(View.GONE);
				mapp.gem_ayah_play_button.setVisibility(View.VISIBLE);

								
				dua_player_info.setText(mapp.current_gem_ayah_playback_info());

				mapp.displayToast(mctx, stop_button, "Stopped Playback",Toast.LENGTH_SHORT);

				
			} 
			
		

	    }

	});
	
	// Does nothing while stopped or before play has created the iterator. It steps forward without
	// touching gem_repeat_count, so whatever repeat budget is left carries over to the new ayah.
	next_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if (!mapp.gem_ayah_is_stopped ) {

				if(null!=mapp.ayah_iterator) {

					if (mapp.ayah_iterator.hasNext()) {

						handleAnimation(next_button);


						Integer[] ayah_to_play = mapp.gems_checked
								.get((Integer) mapp.ayah_iterator.next());


						mapp.setgem_ayahplayer_ayah_number(ayah_to_play[1]);
						mapp.setgem_ayahplayer_surah_number(ayah_to_play[0]);

						dua_player_info.setText(mapp.current_gem_ayah_playback_info());

						playAyahs();

						mapp.displayToast(mctx, next_button, "Playing next checked ayah",Toast.LENGTH_SHORT);

					}
					else {

						mapp.displayToast(mctx, next_button, "Already playing last checked ayah",Toast.LENGTH_SHORT);
					}
				}

			}
			
		

	    }

	});
	
	// The tap is animated even when stopped, but the iterator moves only while playing or paused.
	previous_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			handleAnimation(previous_button);
			
			if (!mapp.gem_ayah_is_stopped ) {
				
				if(null!=mapp.ayah_iterator) {
					
					// With a ListIterator, previous() right after next() returns the same element,
					// so it steps back twice and forward once to reach the ayah before this one.
					if (mapp.ayah_iterator.previousIndex() > 0) {
						// Example with keys [a, b, c] while b plays: the cursor is 2 and
						// previousIndex is 1. The two previous() calls return b and then a, and
						// next() returns a, leaving the cursor at 1 as if a had just been advanced
						// to.
						mapp.ayah_iterator.previous();
						mapp.ayah_iterator.previous();
						Integer[] ayah_to_play = mapp.gems_checked
								.get((Integer) mapp.ayah_iterator
										.next());
						

						mapp.setgem_ayahplayer_ayah_number(ayah_to_play[1]);
						mapp.setgem_ayahplayer_surah_number(ayah_to_play[0]);
						
						dua_player_info.setText(mapp.current_gem_ayah_playback_info());

						playAyahs();

						mapp.displayToast(mctx, previous_button, "Playing previous checked ayah",Toast.LENGTH_SHORT);

						
					} else {
						// previousIndex is 0 while the first key is playing, so the current ayah,
						// which is the first, restarts without moving the iterator.
						mapp.displayToast(mctx, previous_button, "Restarting playback of first checked ayah",Toast.LENGTH_SHORT);
						
						dua_player_info.setText(mapp.current_gem_ayah_playback_info());


						playAyahs();

					}

				}
			}
			
		

	    }

	});
	
	

	}
	
	
	/**
	 * Shows play when stopped or paused, and pause otherwise.
	 */
	public void toggle_play_pause() {
		
		
		if(mapp.gem_ayah_is_stopped || mapp.gem_ayah_is_paused) {
			
			mapp.gem_ayah_pause_button.setVisibility(View.GONE);
			mapp.gem_ayah_play_button.setVisibility(View.VISIBLE);
		}
		else {
			
			mapp.gem_ayah_pause_button.setVisibility(View.VISIBLE);
			mapp.gem_ayah_play_button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Mirrors gem_repeat_count onto the repeat icon; it is called after each decrement and refill,
	 * so the icon shows the remaining repeats rather than the chosen setting.
	 */
	public void set_repeat_img() {

		
		if(mapp.gem_repeat_count==0) {
			
			mapp.gem_repeat_button.setImageResource(R.drawable.zero);
		}
		else if(mapp.gem_repeat_count==1) {
			mapp.gem_repeat_button.setImageResource(R.drawable.one);
		} 
		else if(mapp.gem_repeat_count==2) {
			mapp.gem_repeat_button.setImageResource(R.drawable.two);
		}
		else if(mapp.gem_repeat_count==3) {
			
			mapp.gem_repeat_button.setImageResource(R.drawable.three);

		} 
		
	}
	
	/**
	 * Mirrors gem_repeat_whole_checked onto the chained icon, so it shows how many whole-list
	 * passes remain after nextAyah decrements the count.
	 */
	public void set_whole_checked_img() {
		
		
		if(mapp.gem_repeat_whole_checked==0) {
			mapp.gem_repeat_checked_button.setImageResource(R.drawable.zero_chained); 
		}
		
		else if(mapp.gem_repeat_whole_checked==1) {
			mapp.gem_repeat_checked_button.setImageResource(R.drawable.one_chained);
		} 
			
		else if(mapp.gem_repeat_whole_checked==2) {
			
			mapp.gem_repeat_checked_button.setImageResource(R.drawable.two_chained);

		}
		else if(mapp.gem_repeat_whole_checked==3) {
			
			mapp.gem_repeat_checked_button.setImageResource(R.drawable.three_chained);

		} 
	}
	
	
	/**
	 * Plays the ayah whose surah and ayah numbers are stored in mapp, using the qari at
	 * mapp.current_playing_qari. Each call resets the shared player and installs new prepared and
	 * completion listeners, and the completion chain calls back into playAyahs or nextAyah to keep
	 * playing.
	 */
	public void playAyahs() {

		
		// The local path is the qari's media folder plus the padded file name; for example, surah
		// 2 ayah 5 gives the path ending in /002005.mp3.
		String ayah_playing=mapp.selected_qaris[mapp.current_playing_qari].getFull_media_path()+"/"+position_to_file(mapp.getgem_ayahplayer_surah_number(),mapp.getgem_ayahplayer_ayah_number());

		File test_playback= new File(ayah_playing);
		
		// With no local copy, the same file name is streamed from the qari's directory on
		// everyayah.com.
		if(!test_playback.exists()) {
			
			
			ayah_playing="http://everyayah.com/data/"+ mapp.selected_qaris[mapp.current_playing_qari].selected_qari_directory  +"/"+position_to_file(mapp.getgem_ayahplayer_surah_number(),mapp.getgem_ayahplayer_ayah_number());

		}
		
		Log.i("AYAHPLAYBACK", "Now playing datasource: "+ayah_playing);
		
		
		try {
			// Previously Playing music is stopped
			
			mapp.mp.reset();

			// Starts streaming the new file
			try {
				// Failures here are only printed; prepareAsync on a player left without a source
				// then throws IllegalStateException, which is caught below.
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
			
			// The player is prepared asynchronously, so a streamed source does not hold up the UI
			// thread. The duration is only valid once it is prepared, which is why the delay, seek
			// bar max and info text are set in onPrepared. The listener clears itself, as the other
			// players prepare the same MediaPlayer.
			mapp.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer player) {
					player.setOnPreparedListener(null);
					mapp.set_current_delay(mapp.mp.getDuration());
					dua_player_info.setText(mapp.current_gem_ayah_playback_info());




			
					int mediaFileLengthInMilliseconds = mapp.mp.getDuration();
					mayah_player_seek.setMax(mediaFileLengthInMilliseconds);

					// Returning false leaves the SeekBar to handle the touch itself; the player
					// seeks to the bar's current progress, and only while it is playing.
					mayah_player_seek.setOnTouchListener(new View.OnTouchListener() {

					    @Override
					    public boolean onTouch(View v, MotionEvent event) {

							if (mapp.mp.isPlaying()) {

								int playPositionInMillisecconds = mayah_player_seek.getProgress();
								mapp.mp.seekTo(playPositionInMillisecconds);
							}
							return  false;
					    }
					});

					mapp.mp.start();
			
					// Hands the bar, duration and player to the application's progress updater
					// once playback has started.
					mapp.primarySeekBarProgressUpdater(mayah_player_seek,mediaFileLengthInMilliseconds,mapp.mp);
				}
			});
			mapp.mp.prepareAsync();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// Setting up a playcomplete listener that will be called when mplayer has  completed playing file
    	mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

    		// Runs when the recitation ends and does nothing if stop was pressed. With
    		// gem_ayah_english_linked set, it first plays the translation for the same ayah, and
    		// that file's completion then decides between repeating and advancing.
    		public void onCompletion(final MediaPlayer mpo) {
    			
    			if(!mapp.gem_ayah_is_stopped) {
    			

				if(mapp.gem_ayah_english_linked) {

					// The translation uses the same padded file name under
					// english_translation_path.
					String english_translation=mapp.english_translation_path+position_to_file(mapp.getgem_ayahplayer_surah_number(),mapp.getgem_ayahplayer_ayah_number());

					String full_playing=english_translation;
					
					
					try {
						// Previously Playing music is stopped
						
						mpo.reset();

						// Starts streaming the new file
						try {
							mpo.setDataSource(full_playing);
							
						} catch (IllegalArgumentException e1) { 
							e1.printStackTrace();
						} catch (SecurityException e1) {
							e1.printStackTrace();
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
						// Unlike the recitation, the translation is prepared synchronously, so
						// this call blocks until the file is ready and playback then starts at
						// once.
						mpo.prepare();
						
						int mediaFileLengthInMilliseconds2 = mpo.getDuration();
						mayah_player_seek.setMax(mediaFileLengthInMilliseconds2);

						mayah_player_seek.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {


								if (mpo.isPlaying()) {

									int playPositionInMillisecconds = mayah_player_seek.getProgress();
									mapp.mp.seekTo(playPositionInMillisecconds);
								}
								return  false;
							}
						});

						mpo.start();
						
						mapp.primarySeekBarProgressUpdater(mayah_player_seek,mediaFileLengthInMilliseconds2,mpo);
						
						
						// Replaces the completion listener set by playAyahs, so the end of the
						// translation runs the repeat-or-advance step instead of playing the
						// translation again.
						mpo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				    		public void onCompletion(MediaPlayer mp) {
				    			
				    			    			
				    			if(!mapp.gem_ayah_is_stopped) {

				    				if(mapp.gem_ayah_qaridelay_on) {
				    					
				    					// The wait of mapp.delay_between_ms runs on a Handler, and
				    					// stop or pause may happen in the meantime, so the
				    					// runnable checks both flags before acting.
				    					new Handler().postDelayed(new Runnable() {
											
				    						@Override
											public void run() {
				    										    				
				    							if(mapp.gem_ayah_is_stopped || mapp.gem_ayah_is_paused) {
				    								return;
				    							}
				    							// Repeat step: with gem_repeat_set at 2, play sets
				    							// the count to 2, and the next two completions take
				    							// it to 1 and then 0 with a replay each. The
				    							// completion after that moves on, so each ayah plays
				    							// three times.
				    							if(mapp.gem_repeat_count>0) {
				    								
				    								mapp.gem_repeat_count--;
				    								set_repeat_img();
				    								
				    								playAyahs();
				    								
				    							}
				    							else {
				    				
				    								nextAyah();

				    							}
											}
										}, mapp.delay_between_ms);
										
				    					
				    				}
				    				else {
				    					
				    					if(mapp.gem_repeat_count>0) {
    										
    										mapp.gem_repeat_count--;
    										set_repeat_img();
    										
    										playAyahs();
    										
    									}
    									else {
    										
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
					
				}
				else {
					
					// Applies the same delay, repeat and advance logic as the translation branch
					// directly to the end of the recitation.
					if(mapp.gem_ayah_qaridelay_on) {
    					
    					new Handler().postDelayed(new Runnable() {
							
    						@Override
							public void run() {
    							if(mapp.gem_ayah_is_stopped || mapp.gem_ayah_is_paused) {
    								return;
    							}
    										    				
    							if(mapp.gem_repeat_count>0) {
    								
    								mapp.gem_repeat_count--;
    								set_repeat_img();
    								
    								playAyahs();
    								
    							}
    							else {
    				
    								nextAyah();

    							}
							}
						}, mapp.delay_between_ms);
						
    					
    				}
    				else {
    					
    					// No delay: repeat or advance at once inside the completion callback.
    					if(mapp.gem_repeat_count>0) {
							
							mapp.gem_repeat_count--;
							set_repeat_img();
							
							playAyahs();
							
						}
						else {
							
							nextAyah();

						}
    				}
					
				}
				
				
				
			

    			}
    		}
    	}); 


	}
	
	/**
	 * Fades the visible row for a list position from 80% to full opacity over durationMillis.
	 * Positions scrolled off screen have no child view, so they are logged and skipped.
	 */
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
		// Access the ListView
		

		int wantedPosition=ayah_to_animate;
		
		

		// Header rows take child slots too, so they are subtracted to map an adapter position onto
		// a child index.
		int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = wantedPosition - firstPosition;
        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
          Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
          return;
        }
		View wantedView = mayah_trailer.getChildAt(wantedChild);
		

		AlphaAnimation fade_it = new AlphaAnimation(0.8f, 1f);
		fade_it.setDuration(durationMillis);
		wantedView.startAnimation(fade_it);
		


		}

	/**
	 * Advances to the next checked ayah. At the end of the list it restarts the list for a
	 * whole-list repeat or a loop, and otherwise stops. It is reached only from completion
	 * handling after gem_repeat_count has fallen to 0.
	 */
	private void nextAyah()
	{
		if(mapp.ayah_iterator.hasNext()) {
			
			Integer[] ayah_to_play = mapp.gems_checked.get((Integer) mapp.ayah_iterator.next());
			
			
			mapp.setgem_ayahplayer_ayah_number(ayah_to_play[1]);
			mapp.setgem_ayahplayer_surah_number(ayah_to_play[0]);

			dua_player_info.setText(mapp.current_ayah_playback_info());

			// Refills the per-ayah repeat budget from the setting; when gem_repeat_set is 0 the
			// count stays at 0 and each ayah plays once.
			if(mapp.gem_repeat_set>0) {
				mapp.gem_repeat_count=mapp.gem_repeat_set;
				set_repeat_img();
			}
			
			playAyahs();
			
		}
		
		else {
			
			
			if(list_ayahs==null) {
				list_ayahs = new ArrayList<Object>(mapp.gems_checked.keySet());
			}
			if(mapp.gem_repeat_whole_checked>0) {
				// list_ayahs is the key list captured when play was pressed, or rebuilt from the
				// checked keys when this instance has none, so the restart follows that order.
				mapp.ayah_iterator = list_ayahs.listIterator();


				Integer[] ayah_to_play = mapp.gems_checked.get((Integer) mapp.ayah_iterator.next());
				mapp.setgem_ayahplayer_ayah_number(ayah_to_play[1]);
				mapp.setgem_ayahplayer_surah_number(ayah_to_play[0]);

				dua_player_info.setText(mapp.current_ayah_playback_info());

				// Each restart uses up one pass: a setting of 2 gives two extra passes over the
				// list before falling through to looping or stopping.
				mapp.gem_repeat_whole_checked--;
				
				// Clearing gem_repeat_set means ayahs in the repeated passes get no individual
				// repeats; the first of them plays once because gem_repeat_count is already 0
				// here.
				mapp.gem_repeat_set=0;
				
				set_whole_checked_img();
				
				playAyahs();

				
			}
			else if(mapp.gem_ayah_loop) {

				// Looping restarts the list with no counter, so it repeats until stopped, and
				// individual repeats still refill from gem_repeat_set.
				mapp.ayah_iterator = list_ayahs.listIterator();
				
				Integer[] ayah_to_play = mapp.gems_checked.get((Integer) mapp.ayah_iterator.next());
				mapp.setgem_ayahplayer_ayah_number(ayah_to_play[1]);
				mapp.setgem_ayahplayer_surah_number(ayah_to_play[0]);

				dua_player_info.setText(mapp.current_ayah_playback_info());

				playAyahs();
				
			}
			
			else {
				
				
				
				
				// The list has ended with nothing left to repeat, so play is shown and playback is
				// marked stopped; the next play press starts again from the first checked ayah.
				mapp.gem_ayah_pause_button.setVisibility(View.GONE);
				mapp.gem_ayah_play_button.setVisibility(View.VISIBLE);
				mapp.gem_ayah_is_stopped=true;

				dua_player_info.setText(
						mapp.current_gem_ayah_playback_info()
						);
				
				
				
			}
		}
	}
	
	/**
	 * Builds a three-digit surah number plus a three-digit ayah number, padded with zeros; surah 2
	 * ayah 255 gives 002255.mp3. Numbers with three or more digits are used without padding.
	 */
	public String position_to_file(Integer surah_pos,Integer ayah_pos) {
			
			String surah_number_string=surah_pos.toString();
			String mp3surahnum="";
			String surah_prepend="";
			
			if(surah_number_string.length()==1) {
				surah_prepend="00";
			}
			else if(surah_number_string.length()==2) {
				surah_prepend="0";	
			}
			
			mp3surahnum=surah_prepend+surah_number_string;
			
			String ayah_number_string=ayah_pos.toString();
			String mp3ayahnum="";
			String ayah_prepend="";
			
			if(ayah_number_string.length()==1) {
				ayah_prepend="00";
			}
			else if(ayah_number_string.length()==2) {
				ayah_prepend="0";	
			}
			
			mp3ayahnum=ayah_prepend+ayah_number_string;
			
			
			String converted_filename=mp3surahnum+mp3ayahnum+".mp3";
			
			Log.v("DEBUG:", "returning file string "+converted_filename);
			
			return converted_filename;

		}


	/**
	 * Plays the R.anim.selected animation as tap feedback on the given view.
	 */
	public void handleAnimation(View v) {
		Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.selected);
		v.startAnimation(animation);
		
	}
	
	public void handleRotateAnimation(View v) {
		Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
		v.startAnimation(animation);
	}
	
	

	 /**
	  * Handles the play button: it resumes a paused player, or otherwise starts from the first
	  * checked ayah.
	  */
	 class PlayAyahsCheckedListener implements View.OnClickListener {

		 Context mctx;
		   PlayAyahsCheckedListener (Context ctx) {
				mctx=ctx;

		   }
		   
			@Override
			public void onClick(View v) {


		// Resume applies only to a pause without a stop; mp.start() continues from the paused
		// position.
		if(mapp.gem_ayah_is_paused && !mapp.gem_ayah_is_stopped) {

			mapp.gem_ayah_is_paused=false;
			mapp.gem_ayah_play_button.setVisibility(View.GONE);
			mapp.gem_ayah_pause_button.setVisibility(View.VISIBLE);
			handleAnimation(mapp.gem_ayah_pause_button);
			mapp.mp.start();
			mapp.displayToast(mctx,v, "Resuming Playback",Toast.LENGTH_SHORT);
		}
		else {
			mapp.gem_ayah_is_stopped=false;
			// Any other press restarts playback with a new snapshot of the checked keys and a new
			// iterator, discarding earlier next and previous positions. With no checked ayahs the
			// iterator is empty and only the stopped flag is cleared.
			list_ayahs = new ArrayList<Object>(mapp.gems_checked.keySet());
			mapp.ayah_iterator = list_ayahs.listIterator();
			if(mapp.ayah_iterator.hasNext()) {
				
				// Counts the qaris: index 0 is always counted and indices 1 and 2 add one each
				// when set, giving 1 to 3, and playback begins with qari 0.
				int selected_qaris=1;

				System.out.println("Selected Qari 2 is: "+mapp.selected_qaris[1].getSelected_qari_name()+" and isSet is: "+mapp.selected_qaris[1].isSet());

				if(mapp.selected_qaris[1].isSet()) {
					++selected_qaris;
				}
				if(mapp.selected_qaris[2].isSet()) { 
					++selected_qaris;
				}

				mapp.total_selected_playing_qari=selected_qaris;
				mapp.current_playing_qari=0;
				// Fills the per-ayah repeat budget from the current setting before the first ayah
				// plays.
				mapp.gem_repeat_count=mapp.gem_repeat_set;
				set_repeat_img();


 
				
				mapp.gem_ayah_play_button.setVisibility(View.GONE);
				mapp.gem_ayah_pause_button.setVisibility(View.VISIBLE);
				handleAnimation(mapp.gem_ayah_pause_button); 
			
				
				
					Integer[] ayah_to_play = mapp.gems_checked.get((Integer) mapp.ayah_iterator.next());


					mapp.setgem_ayahplayer_ayah_number(ayah_to_play[1]);
					mapp.setgem_ayahplayer_surah_number(ayah_to_play[0]);

					dua_player_info.setText(mapp.current_gem_ayah_playback_info());

					playAyahs();
					
					mapp.displayToast(mctx,v, "Playback Of Checked Ayahs Started",Toast.LENGTH_SHORT);

					
				}

			}

			}

			   
		   }
	 
	
}
