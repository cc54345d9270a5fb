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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of dua playback controls. Playback state (repeat counters, paused/stopped
 * flags, iterator, player) is kept in fields of mapp, so these controls read and write mapp rather
 * than holding their own state.
 */
public class DuaPlayerControls extends LinearLayout {
	private Context mctx;
	MyApplication mapp;
	ImageView previous_button;
	ImageView stop_button;
	ImageView next_button;
	public TextView ayah_player_info;
	SeekBar mayah_player_seek;
    ListView mayah_trailer;
	private List<Object> list_ayahs;
	int delay_between_ms = 0; //number of milliseconds to delay playback after qari finishes reciting a verse
	public DuaPlayerControls(Context context , MyApplication mail_app,
			TextView aplayerinfo,SeekBar mplayerseek) {
		super(context);
		mapp = mail_app;
		mctx = context;
		ayah_player_info = aplayerinfo;
		mayah_player_seek = mplayerseek;
		mapp.dua_repeat_button = new ImageView(mctx);
		set_repeat_img();
		addView(mapp.dua_repeat_button);

		mapp.dua_repeat_checked_button = new ImageView(mctx);
		set_whole_checked_img();
		addView(mapp.dua_repeat_checked_button);

        previous_button = new ImageView(mctx);
        previous_button.setImageResource(R.drawable.previous_surah);
        addView(previous_button);

		mapp.dua_ayah_play_button = new ImageView(mctx);
		mapp.dua_ayah_play_button.setImageResource(R.drawable.play);
		addView(mapp.dua_ayah_play_button);

		mapp.dua_ayah_pause_button = new ImageView(mctx);
		mapp.dua_ayah_pause_button.setImageResource(R.drawable.pause);
		addView(mapp.dua_ayah_pause_button);

		// Called only after both play and pause are added, so that exactly one of the two is
		// visible, matching the stopped and paused flags.
		toggle_play_pause();

		stop_button = new ImageView(mctx);
		stop_button.setImageResource(R.drawable.stop);
		addView(stop_button);

		next_button = new ImageView(mctx);
		next_button.setImageResource(R.drawable.next_surah);
		addView(next_button);
		
		
		mapp.dua_repeat_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAnimation(mapp.dua_repeat_button);
				// Each tap cycles 0 → 1 → 2 → 3 → 0. dua_repeat_set keeps the chosen value, while
				// dua_repeat_count is used up during playback and refilled from dua_repeat_set for
				// each new ayah.
				if(mapp.dua_repeat_count == 0){
					mapp.displayToast(mctx,mapp.dua_repeat_button,"Repeat each checked ayah 1 time",0);
					mapp.dua_repeat_count = 1;
					mapp.dua_repeat_set = 1;
					mapp.dua_repeat_button.setImageResource(R.drawable.one);
				}else if(mapp.dua_repeat_count == 1){
					mapp.displayToast(mctx,mapp.dua_repeat_button,"Repeat each checked ayah 2 times",0);
					mapp.dua_repeat_count = 2;
					mapp.dua_repeat_set = 2;
					mapp.dua_repeat_button.setImageResource(R.drawable.two);
				}else if(mapp.dua_repeat_count == 2){
					mapp.displayToast(mctx,mapp.dua_repeat_button,"Repeat each checked ayah 3 times",0);
					mapp.dua_repeat_count = 3;
					mapp.dua_repeat_set = 3;
					mapp.dua_repeat_button.setImageResource(R.drawable.three);
				}else if(mapp.dua_repeat_count == 3){
					mapp.displayToast(mctx,mapp.dua_repeat_button,"Repeat each checked ayah off",0);
					mapp.dua_repeat_count = 0;
					mapp.dua_repeat_set = 0;
					mapp.dua_repeat_button.setImageResource(R.drawable.zero);
				}
				
			}
		});

		mapp.dua_repeat_checked_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAnimation(mapp.dua_repeat_checked_button);
			    // Cycles 0 → 1 → 2 → 3 → 0. This counts how many more times the whole checked list
			    // is restarted once its end is reached; nextAyah decrements it.
			    if(mapp.dua_repeat_whole_checked ==0){
			    	mapp.dua_repeat_whole_checked = 1;
					mapp.dua_repeat_checked_button.setImageResource(R.drawable.one_chained);
			    	mapp.displayToast(mctx,mapp.dua_repeat_checked_button,"Repeat checked ayahs together 1 time",0);
			    }else if(mapp.dua_repeat_whole_checked ==1){
			    	mapp.dua_repeat_whole_checked = 2;
					mapp.dua_repeat_checked_button.setImageResource(R.drawable.two_chained);
			    	mapp.displayToast(mctx,mapp.dua_repeat_checked_button,"Repeat checked ayahs together 2 times",0);
			    }else if(mapp.dua_repeat_whole_checked ==2){
			    	mapp.dua_repeat_whole_checked = 3;
					mapp.dua_repeat_checked_button.setImageResource(R.drawable.three_chained);
			    	mapp.displayToast(mctx,mapp.dua_repeat_checked_button,"Repeat checked ayahs together 3 times",0);
			    }else if(mapp.dua_repeat_whole_checked ==3){
			    	mapp.dua_repeat_whole_checked = 0;
					mapp.dua_repeat_checked_button.setImageResource(R.drawable.zero_chained);
			    	mapp.displayToast(mctx,mapp.dua_repeat_button,"Repeat checked ayahs together off",0);
			    }
				
			}
		});
		
		
		mapp.dua_ayah_play_button.setOnClickListener(new PlayAyahsCheckedListener(mctx));
		
		mapp.dua_ayah_pause_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Acts only while playing; resuming goes through PlayAyahsCheckedListener on the
				// play button.
				if(mapp.dua_ayah_is_paused == false){
					mapp.dua_ayah_is_paused = true;
					mapp.mp.pause();							
					mapp.dua_ayah_pause_button.setVisibility(View.GONE);								
					mapp.dua_ayah_play_button.setVisibility(View.VISIBLE);	
					handleAnimation(mapp.dua_ayah_play_button);
					mapp.displayToast(mctx,mapp.dua_ayah_pause_button,"Paused Playback",0);
				}
			}
		});
		
		stop_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mapp.dua_ayah_is_stopped ==false){
					handleAnimation(stop_button);
					// The completion listener is cleared before reset so that the repeat/next
					// chain set up in playAyahs does not go on after a stop.
					mapp.mp.setOnCompletionListener(null);
					mapp.mp.reset();
					mapp.dua_ayah_is_stopped = true;
					mapp.dua_ayah_is_paused = false;
					mapp.dua_ayah_pause_button.setVisibility(View.GONE);								
					mapp.dua_ayah_play_button.setVisibility(View.VISIBLE);
			    	ayah_player_info.setText("Qari: " + mapp.dua_qari_name);	
			    	mapp.displayToast(mctx,stop_button,"Stopped Playback",0);	
				}
			}
		});
		
		next_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Skipping needs active playback and an iterator; the iterator is created only
				// when playback starts from the play button.
				if(mapp.dua_ayah_is_stopped == false && mapp.ayah_iterator !=null){
					if(mapp.ayah_iterator.hasNext()){
						handleAnimation(next_button);
						// duas_checked maps each key to an Integer array holding the surah at
						// index 0 and the ayah at index 1.
						Integer[] ayah_to_play = mapp.duas_checked.get((Integer) mapp.ayah_iterator.next());
						mapp.setdua_ayahplayer_ayah_number(ayah_to_play[1]);
						mapp.setdua_ayahplayer_surah_number((ayah_to_play[0]));
						ayah_player_info.setText(mapp.current_dua_ayah_playback_info());
						String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getdua_ayahplayer_surah_number(),mapp.getdua_ayahplayer_ayah_number());
						playAyahs(firstayahplay);	
						mapp.displayToast(mctx,next_button,"Playing next checked ayah",0);
					}else{
						mapp.displayToast(mctx,next_button,"Already playing last checked ayah",0);
					}
					
				}
			}
		});
		
        previous_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				  handleAnimation(previous_button);
				
				  if(mapp.dua_ayah_is_stopped == false && mapp.ayah_iterator !=null){
						if( mapp.ayah_iterator.previousIndex() > 0){
						     mapp.ayah_iterator.previous();
						     mapp.ayah_iterator.previous();
						     Integer[] ayah_to_play = mapp.duas_checked.get((Integer) mapp.ayah_iterator.next());
						mapp.setdua_ayahplayer_ayah_number(ayah_to_play[1]);
						mapp.setdua_ayahplayer_surah_number((ayah_to_play[0]));
						ayah_player_info.setText(mapp.current_dua_ayah_playback_info());
						String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getdua_ayahplayer_surah_number(),mapp.getdua_ayahplayer_ayah_number());
						playAyahs(firstayahplay);
						mapp.displayToast(mctx,previous_button,"Playing previous checked ayah",0);
						}else{
							mapp.displayToast(mctx,previous_button,"Restarting playback of first checked ayah",0);
							// With no earlier entry, the ayah numbers already stored on mapp are
							// replayed unchanged.
							String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getdua_ayahplayer_surah_number(),mapp.getdua_ayahplayer_ayah_number());
							ayah_player_info.setText(mapp.current_dua_ayah_playback_info());
							playAyahs(firstayahplay);
						}
					}
				
 
			}
		});
	}

	public void toggle_play_pause(){
		if (mapp.dua_ayah_is_stopped == true || mapp.dua_ayah_is_paused == true){
			mapp.dua_ayah_pause_button.setVisibility(View.GONE);								
			mapp.dua_ayah_play_button.setVisibility(View.VISIBLE);
		}else{
			mapp.dua_ayah_pause_button.setVisibility(View.VISIBLE);								
			mapp.dua_ayah_play_button.setVisibility(View.GONE);
			
		}
	}	
	
	  public void set_repeat_img(){
		  if(mapp.dua_repeat_count == 0){
				mapp.dua_repeat_button.setImageResource(R.drawable.zero);
			}else if(mapp.dua_repeat_count == 1){
				mapp.dua_repeat_button.setImageResource(R.drawable.one);
			}else if(mapp.dua_repeat_count == 2){
				mapp.dua_repeat_button.setImageResource(R.drawable.two);
			}else if(mapp.dua_repeat_count == 3){
				mapp.dua_repeat_button.setImageResource(R.drawable.three);
			}
	  }
	  public void set_whole_checked_img(){
		  if(mapp.dua_repeat_whole_checked == 0){
			  mapp.dua_repeat_checked_button.setImageResource(R.drawable.zero_chained);
		  }else if(mapp.dua_repeat_whole_checked == 1){
			  mapp.dua_repeat_checked_button.setImageResource(R.drawable.one_chained);
		  }else if(mapp.dua_repeat_whole_checked == 2){
			  mapp.dua_repeat_checked_button.setImageResource(R.drawable.two_chained);
		  }else if(mapp.dua_repeat_whole_checked == 3){
			  mapp.dua_repeat_checked_button.setImageResource(R.drawable.three_chained);
		  }
	  }
	
	  /**
	   * Plays one ayah file and chains what follows through completion listeners. Order matters:
	   * reset, setDataSource, a synchronous prepare, then start. The duration is read only after
	   * prepare. Errors from setDataSource are only printed, and an IOException from prepare is
	   * logged.
	   */
	  public void playAyahs(String ayah_to_play){
		final String ayah_playing = ayah_to_play;
		try{
			mapp.mp.reset();
			try {
				mapp.mp.setDataSource(ayah_to_play);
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
			mapp.set_current_delay(mapp.mp.getDuration());
	    	ayah_player_info.setText(mapp.current_dua_ayah_playback_info());
    		
			int mediaFileLengthInMilliseconds = mapp.mp.getDuration(); // gets the length in milliseconds
			
		   mayah_player_seek.setMax(mediaFileLengthInMilliseconds);

		    // The touch listener is replaced on every call so that it works against the current
		    // file. It seeks only while playing, and it returns false so the SeekBar still handles
		    // the touch and updates its progress.
		    mayah_player_seek.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				if(mapp.mp.isPlaying()){
					 int playPositionInMillisecconds = mayah_player_seek.getProgress();
					 mapp.mp.seekTo(playPositionInMillisecconds);

				}
				return false;
			}});
		    
		   mapp.mp.start();
		   mapp.primarySeekBarProgressUpdater(mayah_player_seek,mediaFileLengthInMilliseconds,mapp.mp);
		} catch (IOException e2) {
			Log.v("AYAHPLAYBACK",e2.getMessage());            
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
		}
		
		// after the recitation: optionally play the english translation, then repeat or move on
		mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
			@Override
			public void onCompletion(final MediaPlayer mpo) {
				// Recheck the stopped flag because completion can fire after the user pressed
				// stop.
				if (mapp.dua_ayah_is_stopped == false){

					// When the English link is on, the translation file with the same name is
					// played on the same player before any repeat or advance takes place.
					if((mapp.dua_ayah_english_linked == true)){
						String english_translation = mapp.english_translation_path + position_to_file(mapp.getdua_ayahplayer_surah_number(),mapp.getdua_ayahplayer_ayah_number());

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
							int mediaFileLengthInMilliseconds2 = mpo.getDuration(); 
							mayah_player_seek.setMax(mediaFileLengthInMilliseconds2);
							mayah_player_seek.setOnTouchListener(new OnTouchListener(){

								public boolean onTouch(View v, MotionEvent event) {
									if(mpo.isPlaying()){
										 int playPositionInMillisecconds = mayah_player_seek.getProgress();
										 mapp.mp.seekTo(playPositionInMillisecconds);
										 

									}
									return false;
								}});
				    			
							mpo.start();
							mapp.primarySeekBarProgressUpdater(mayah_player_seek,mediaFileLengthInMilliseconds2,mpo);
							mpo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mpo) {
									if (mapp.dua_ayah_is_stopped == false){

										// With the qari delay on, the repeat or advance waits
										// delay_between_ms on a Handler made on this thread.
										if(mapp.dua_ayah_qaridelay_on == true){
											Handler handleprogress = new Handler();
											handleprogress.postDelayed(new Runnable() {

												public void run() {
													
													if (mapp.dua_ayah_is_stopped == true) return;
													// Each replay uses up one count. For example, with
													// dua_repeat_set 2 the ayah is heard 3 times (the
													// first play plus 2 repeats) before nextAyah runs.
													if(mapp.dua_repeat_count > 0){
														mapp.dua_repeat_count--;
														set_repeat_img();
														playAyahs(ayah_playing);
													}else{
														nextAyah();
													}
												}
											}, mapp.delay_between_ms);
										}else{
												if(mapp.dua_repeat_count > 0){
													mapp.dua_repeat_count--;
													set_repeat_img();
													playAyahs(ayah_playing);
												}else{
													nextAyah();
												}
										}
									}
									
								}});
							
							
						} catch (IOException e2) {
							Log.v("SURAHPLAYBACK",e2.getMessage());            
						} catch (IllegalStateException e3) {
							e3.printStackTrace();
						}
					}else{
						// Same repeat or advance rules as after the translation, used when no
						// translation is linked.
						if(mapp.dua_ayah_qaridelay_on == true){
							Handler handleprogress = new Handler();
							handleprogress.postDelayed(new Runnable() {

								public void run() {
									if (mapp.dua_ayah_is_stopped == true) return;
									if(mapp.dua_repeat_count > 0){
										mapp.dua_repeat_count--;
										set_repeat_img();
										playAyahs(ayah_playing);
									}else{
										nextAyah();
									}
								}
							}, mapp.delay_between_ms);
						}else{
								if(mapp.dua_repeat_count > 0){
									mapp.dua_repeat_count--;
									set_repeat_img();
									playAyahs(ayah_playing);
								}else{
									nextAyah();
								}
						}
					}
			}
			}
			});
		
  }
	  
	/**
	 * Fades the visible row of mayah_trailer at the given adapter position from 80% to full
	 * opacity. Rows that are off screen have no child view, so nothing happens for them.
	 */
	private void doSomeAnimation(int ayah_to_animate,int durationMillis) {

	    final int wantedPosition = ayah_to_animate; // Whatever position you're looking for

	    // Turns an adapter position into a child index. For example, first visible 8 and wanted 10
	    // gives child 2.
	    int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
	    int wantedChild = wantedPosition - firstPosition;
	    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
	    // So that means your view is child #2 in the ViewGroup:
	    if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
	        Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
	        return;
	    }
	    View wantedView = mayah_trailer.getChildAt(wantedChild);
	    
	    AlphaAnimation fade_it = new AlphaAnimation(0.80f, 1.00f);
	    fade_it.setDuration(durationMillis);
	    wantedView.startAnimation(fade_it);

	}	  
	
	/**
	 * Moves to the next checked ayah and refills the per-ayah repeat count. At the end of the
	 * list, while whole-list repeats remain it restarts from the first key and uses up one repeat.
	 * Otherwise, with loop on it restarts with no limit. Otherwise it marks playback stopped and
	 * resets the buttons and the label.
	 */
	private void nextAyah(){
		if(mapp.ayah_iterator.hasNext()){
			Integer[] ayah_to_play = mapp.duas_checked.get((Integer) mapp.ayah_iterator.next());
			mapp.setdua_ayahplayer_ayah_number(ayah_to_play[1]);
			mapp.setdua_ayahplayer_surah_number((ayah_to_play[0]));
			ayah_player_info.setText(mapp.current_ayah_playback_info());
			String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getdua_ayahplayer_surah_number(),mapp.getdua_ayahplayer_ayah_number());
			// Refilled only when a repeat value is set, so 0 leaves the count at 0.
			if(mapp.dua_repeat_set > 0){
				mapp.dua_repeat_count = mapp.dua_repeat_set;
				set_repeat_img();
			}
			playAyahs(firstayahplay);	
		}else{
			if(list_ayahs == null){
				list_ayahs = new ArrayList<Object>(mapp.duas_checked.keySet());
			}
			if(mapp.dua_repeat_whole_checked > 0){
				// A fresh iterator over the same snapshot list taken when play was pressed (or
				// rebuilt from the checked keys when this instance has none), so keys checked
				// after that are not included until the next start.
				mapp.ayah_iterator = (list_ayahs.listIterator());
				Integer[] ayah_to_play = mapp.duas_checked.get((Integer) mapp.ayah_iterator.next());
				mapp.setdua_ayahplayer_ayah_number(ayah_to_play[1]);
				mapp.setdua_ayahplayer_surah_number((ayah_to_play[0]));
				ayah_player_info.setText(mapp.current_ayah_playback_info());
				mapp.dua_repeat_whole_checked--;
				mapp.dua_repeat_set = 0;
				set_whole_checked_img();
				String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getdua_ayahplayer_surah_number(),mapp.getdua_ayahplayer_ayah_number());
				playAyahs(firstayahplay);
			}else if(mapp.dua_ayah_loop == true){
				mapp.ayah_iterator = (list_ayahs.listIterator());
				Integer[] ayah_to_play = mapp.duas_checked.get((Integer) mapp.ayah_iterator.next());
				mapp.setdua_ayahplayer_ayah_number(ayah_to_play[1]);
				mapp.setdua_ayahplayer_surah_number((ayah_to_play[0]));
				ayah_player_info.setText(mapp.current_ayah_playback_info());
				
				String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getdua_ayahplayer_surah_number(),mapp.getdua_ayahplayer_ayah_number());
				playAyahs(firstayahplay);
			}else{
				mapp.dua_ayah_pause_button.setVisibility(View.GONE);								
				mapp.dua_ayah_play_button.setVisibility(View.VISIBLE);		
				mapp.dua_ayah_is_stopped = true;
		    	ayah_player_info.setText("Qari: " + mapp.dua_qari_name);				
			}
		}
	}
	  
	  /**
	   * Builds the file name as a 3-digit surah followed by a 3-digit ayah. For example, (2, 255)
	   * gives "002255.mp3" and (1, 7) gives "001007.mp3". Values with 4 or more digits are not
	   * padded or cut.
	   */
	  public String position_to_file(Integer surah_pos,Integer ayah_pos){
	    	String surah_number_string = surah_pos.toString();
	    	String surah_prepend = "";
	    	if(surah_number_string.length() == 1){
	    		surah_prepend = "00";
	    	}else if(surah_number_string.length() == 2){
	    		surah_prepend = "0";
	    	}
	    	String mp3surahnum = surah_prepend + surah_number_string;
			String ayah_number_string = ayah_pos.toString();
			String ayah_prepend = "";
			if(ayah_number_string.length() == 1){
				ayah_prepend = "00";
			}else if(ayah_number_string.length() == 2){
				ayah_prepend = "0";
			}	    	
			String mp3ayahnum = ayah_prepend + ayah_number_string;
			String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
			Log.v("DEBUG:","returning file string " + converted_filename);
	    	return converted_filename;
	    }

  /**
   * Plays the tap feedback animation on a control.
   */
  public void handleAnimation(View v){
	  v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));

  }

  public void handleRotateAnimation(View v){
	  v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));

  }

	class PlayAyahsCheckedListener implements OnClickListener {
		Context mctx;
		PlayAyahsCheckedListener(Context ctx) {
			mctx = ctx;
		}

		@Override
		public void onClick(View v) {

				// A paused, not stopped player is resumed at its current position. Any other state
				// starts over from the first checked ayah.
				if(mapp.dua_ayah_is_paused == true && mapp.dua_ayah_is_stopped == false){
					mapp.dua_ayah_is_paused = false;
					mapp.dua_ayah_play_button.setVisibility(View.GONE);								
					mapp.dua_ayah_pause_button.setVisibility(View.VISIBLE);	
					handleAnimation(mapp.dua_ayah_pause_button);
					mapp.mp.start();
					mapp.displayToast(mctx,v,"Resuming Playback",0);
				}else{
					mapp.dua_ayah_is_stopped = false;
					// A snapshot of the checked keys in the map's keySet order; that order sets
					// the playback sequence. If nothing is checked, the stopped flag is still
					// cleared but no playback or button change happens.
					list_ayahs = new ArrayList<Object>(mapp.duas_checked.keySet());
					mapp.ayah_iterator = (list_ayahs.listIterator());
					if(mapp.ayah_iterator.hasNext()){
						mapp.dua_ayah_play_button.setVisibility(View.GONE);								
						mapp.dua_ayah_pause_button.setVisibility(View.VISIBLE);	
						handleAnimation(mapp.dua_ayah_pause_button);
						Integer[] ayah_to_play = mapp.duas_checked.get((Integer) mapp.ayah_iterator.next());
						mapp.setdua_ayahplayer_ayah_number(ayah_to_play[1]);
						mapp.setdua_ayahplayer_surah_number((ayah_to_play[0]));
						ayah_player_info.setText(mapp.current_dua_ayah_playback_info());
						mapp.dua_repeat_count = mapp.dua_repeat_set;
						set_repeat_img();

						String firstayahplay = mapp.dua_path + "/" + position_to_file(mapp.getdua_ayahplayer_surah_number(),mapp.getdua_ayahplayer_ayah_number());
						playAyahs(firstayahplay);	
						mapp.displayToast(mctx,v,"Playback Of Checked Ayahs Started",0);
					}
				}
		}
	}	

}
