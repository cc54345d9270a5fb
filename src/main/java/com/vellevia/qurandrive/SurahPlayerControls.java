package com.vellevia.qurandrive;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class SurahPlayerControls extends LinearLayout
{	
	MyApplication mapp;
	Context mctx;
	SeekBar msurah_player_seek;
	TextView surah_player_info;
	ImageView qaridelay_button, loop_button, previous_button, stop_button, next_button;
	delay_playback delay_ayah = null;
	
	public SurahPlayerControls(final Context context, final MyApplication app, SurahAdapter load_surahs, TextView player_info, SeekBar surah_player_seek)
	{
		super(context);
		mctx = context;
		mapp = app;
		this.setGravity(Gravity.CENTER);
		msurah_player_seek = surah_player_seek;
		surah_player_info = player_info;
		
		qaridelay_button = new ImageView(mctx);
		if(!mapp.surah_qaridelay_on)
			qaridelay_button.setImageResource(R.drawable.delay_between);
		else
			qaridelay_button.setImageResource(R.drawable.delay_between_on);		
		addView(qaridelay_button);
	
		qaridelay_button.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View dialog) 
		    {
		    	if(!mapp.surah_qaridelay_on)
		    	{
		    		handleAnimation(qaridelay_button);
		    		mapp.surah_qaridelay_on = true;		    		
		    		qaridelay_button.setImageResource(R.drawable.delay_between_on);
		    		Log.v("DEBUG:","Qari Delay On");
		    		mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs On", 0);
		    	}
		    	else
		    	{
		    		handleAnimation(qaridelay_button);
		    		mapp.surah_qaridelay_on = false;		    		
		    		qaridelay_button.setImageResource(R.drawable.delay_between);
		    		Log.v("DEBUG:","Qari Delay Off");
		    		mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", 0);
		    	}
		    }
		});	
		
		
		loop_button = new ImageView(mctx);
		if(!mapp.loop_on)
			loop_button.setImageResource(R.drawable.loop);
		else
			loop_button.setImageResource(R.drawable.loop_on);		
		addView(loop_button);
		
		loop_button.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View dialog) 
		    {
		    	if(!mapp.loop_on)
		    	{
		    		handleRotateAnimation(loop_button);
		    		mapp.loop_on = true;	
		    		Log.v("DEBUG:","Loop On");
		    		loop_button.setImageResource(R.drawable.loop_on);
		    		mapp.displayToast(mctx, loop_button, "Loop Playback of Checked Surahs On", 0);
		    	}
		    	else
		    	{
		    		handleRotateAnimation(loop_button);
		    		mapp.loop_on = false;		    		
		    		Log.v("DEBUG:","Loop Off");
		    		loop_button.setImageResource(R.drawable.loop);
		    		mapp.displayToast(mctx, loop_button, "Loop Playback of Checked Surahs Off", 0);
		    	}
		    }
		});
		
		
		
		previous_button = new ImageView(mctx);
		previous_button.setImageResource(R.drawable.previous_surah);		
		addView(previous_button);
		
		
		mapp.surah_play_button = new ImageView(mctx);
		mapp.surah_play_button.setImageResource(R.drawable.play);
		
		mapp.surah_pause_button = new ImageView(mctx);
		mapp.surah_pause_button.setImageResource(R.drawable.pause);
		
		if(mapp.surah_is_stopped || mapp.surah_is_paused)
		{
			mapp.surah_pause_button.setVisibility(View.GONE);
			mapp.surah_play_button.setVisibility(View.VISIBLE);
		}
		else
		{
			mapp.surah_pause_button.setVisibility(View.VISIBLE);
			mapp.surah_play_button.setVisibility(View.GONE);
		}
		
		addView(mapp.surah_play_button);
		addView(mapp.surah_pause_button);
		
		
		stop_button = new ImageView(mctx);
		stop_button.setImageResource(R.drawable.stop);		
		addView(stop_button);
		
		next_button = new ImageView(mctx);
		next_button.setImageResource(R.drawable.next_surah);		
		addView(next_button);
			
		
		// previous, play, pause, stop, next
		
		/* Play Button Click Event */
		mapp.surah_play_button.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View dialog) 
		    {	    	
		    	/* If we are resuming playback after pause */
		    	if(mapp.surah_is_paused && !mapp.surah_is_stopped)
		    	{
		    		mapp.surah_is_paused = false;
		    		mapp.surah_play_button.setVisibility(View.GONE);
		    		mapp.surah_pause_button.setVisibility(View.VISIBLE);
		    		handleAnimation(mapp.surah_pause_button);
		    		if(delay_ayah != null)
		    			mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms);
		    		else
		    			mapp.mp.start();
		    		mapp.displayToast(mctx, dialog, "Resuming Playback", 0);
		    	}
		    	/* If we are NOT resuming playback after pause */
		    	else
		    	{
		    		mapp.surah_is_stopped = false;
		    		
		    		// A nonzero play_single plays just that surah once and is then cleared, so the
		    		// next play returns to the checked surahs.
		    		if(mapp.play_single == 0)
		    			mapp.list_surahs = new ArrayList<Integer>(mapp.surahs_checked.keySet());
		    		else
		    		{
		    			mapp.list_surahs = new ArrayList<Integer>();
		    			mapp.list_surahs.add(mapp.play_single);
		    			mapp.play_single = 0;
		    		}
		    		
		    		/* If the are no checked surahs and we click play */
		    		if(mapp.list_surahs.isEmpty())
		    			mapp.displayToast(mctx, dialog, "Check surahs to play and then press play", 1);
		    		mapp.surah_iterator = mapp.list_surahs.listIterator();
		    		if(mapp.surah_iterator.hasNext())
		    		{	
		    			// Qari 1 is always counted; qaris 2 and 3 are added only when set, giving
		    			// a total from 1 to 3.
		    			int selected_qaris = 1;
		    			
		    			// Reads selected_qaris[1] before checking isSet, so the array needs at
		    			// least three entries here.
		    			System.out.println("Selected Qari 2 is: " + mapp.selected_qaris[1].getSelected_qari_name() + " and isSet is: " + mapp.selected_qaris[1].isSet());
		    			
		    			if(mapp.selected_qaris[1].isSet()) // if qari 2 isSet()
		    				selected_qaris++;
		    			if(mapp.selected_qaris[2].isSet()) // if qari 3 isSet()
		    				selected_qaris++;
		    			
		    			mapp.total_selected_playing_qari = selected_qaris;
		    			// Each new play begins with the first qari so nextAyah counts from index
		    			// 0.
		    			mapp.current_playing_qari = 0;	    			
		    			
		    			mapp.surah_play_button.setVisibility(View.GONE);
		        		mapp.surah_pause_button.setVisibility(View.VISIBLE);
		        		handleAnimation(mapp.surah_pause_button);
		        		Integer surah_number = mapp.surah_iterator.next();
		        		mapp.setSurahplayer_surah_number(surah_number);
		        		mapp.setSurahplayer_ayah_number(1);
		            	surah_player_info.setText(mapp.current_surah_playback_info());
		            	Log.v("DEBUG:","Now playing surah " + surah_number);
		    			playSurahs();
		    			mapp.displayToast(mctx, dialog, "Playback Of Surah(s) Started", 0);
		    		}
		    	}
		    }
		});
		
		/* Pause Button Click Event */
		mapp.surah_pause_button.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View dialog) 
		    {
		    	/* Only pause if we aren't already paused */
		    	if(!mapp.surah_is_paused)
		    	{
		    		mapp.surah_is_paused = true;
		    		/* Hold back a pending qari delay until playback resumes */
		    		if(delay_ayah != null)
		    			mapp.delay_handler.removeCallbacks(delay_ayah);
		    		mapp.mp.pause();	
			    	mapp.surah_pause_button.setVisibility(View.GONE);
			    	mapp.surah_play_button.setVisibility(View.VISIBLE);
			    	handleAnimation(mapp.surah_play_button);
			    	mapp.displayToast(mctx, mapp.surah_pause_button, "Paused Playback", 0);
		    	}
		    }
		});		
		
		/* Stop Button Click Event */
		stop_button.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View dialog) 
		    {
		    	handleAnimation(stop_button);
		    	mapp.mp.reset();  
		    	mapp.surah_is_stopped = true;
		    	mapp.surah_is_paused = false;
		    	mapp.surah_pause_button.setVisibility(View.GONE);
		    	mapp.surah_play_button.setVisibility(View.VISIBLE);
		    	mapp.surah_iterator = null;
		    	
		    	/* Cancel anything in the delay queue */
		    	if(delay_ayah != null)
		    		mapp.delay_handler.removeCallbacks(delay_ayah);
		    	
		    	surah_player_info.setText(mapp.not_playing_info());
		    	mapp.displayToast(mctx, stop_button, "Stopped Playback", 0);
		    }
		});
	
		/* Next Button Click Event */
		next_button.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View dialog) 
		    {    				
		    	// Next does nothing once stopped or before any play has made an iterator.
		    	if(mapp.surah_iterator!=null && !mapp.surah_is_stopped)
		    	{
		    		
		        	if(mapp.surah_iterator.hasNext())
		        	{
		        		handleAnimation(next_button);
		        		mapp.current_playing_qari = 0;
		        		Integer surah_number = mapp.surah_iterator.next();
		        		mapp.setSurahplayer_surah_number(surah_number);
		        		mapp.setSurahplayer_ayah_number(1);
		            	Log.v("DEBUG:","Now playing surah " + surah_number);
		            	surah_player_info.setText(mapp.current_surah_playback_info());
		                playSurahs();
		                mapp.displayToast(mctx, next_button, "Playing Next Checked Surah", 0);
		        	}
		        	else
		        		mapp.displayToast(mctx, next_button, "No More Checked Surahs In Playback", 0);
		    	}
		    }
		});
		
		
		/* Previous Button Click Event */
		previous_button.setOnClickListener(new OnClickListener()
		{
		    public void onClick(View dialog) 
		    {
		    	/* If we aren't playing anything or if we have stopped playback, previous button does nothing! */
		    	if(mapp.surah_iterator!=null && !mapp.surah_is_stopped)
		    	{
		    		handleAnimation(previous_button);
		    		mapp.current_playing_qari = 0;
		    		
		    		/* If we are at the beginning of the currently playing surah and loop on is off.  Go back one surah */
			    	if(mapp.getSurahplayer_ayah_number() == 1 && !mapp.loop_on && mapp.surah_iterator.previousIndex() > 0)
			    	{
			    		// Because ListIterator.previous first returns the element last returned by next,
			    		// step back past the current surah, then move forward so next() continues after it.
			    		mapp.surah_iterator.previous();
			    		Integer surah_number = mapp.surah_iterator.previous();
			    		mapp.surah_iterator.next();
			    		mapp.setSurahplayer_surah_number(surah_number);
			    		mapp.setSurahplayer_ayah_number(1);
			        	Log.v("DEBUG:","Now playing surah " + surah_number);
			        	surah_player_info.setText(mapp.current_surah_playback_info());
			        	playSurahs();
			        	mapp.displayToast(mctx, previous_button, "Playing Previous Checked Surah", 0);
			    	}
			    	/* Otherwise just restart playback for this surah */
			    	else
			    	{
			    		mapp.setSurahplayer_ayah_number(1);
			        	surah_player_info.setText(mapp.current_surah_playback_info());
			        	playSurahs();
			        	mapp.displayToast(mctx, previous_button, "Restarting Playback Of Current Surah.  Press again to go to previous Surah", 0);
			    	}
		    	}
		    }
		});
		
	}
	
	/**
	 * Puts the surah buttons back to play and stops any other active mode so the surah player can
	 * start cleanly.
	 */
	public void reset_player()
    {
        mapp.surah_pause_button.setVisibility(View.GONE);
        mapp.surah_play_button.setVisibility(View.VISIBLE);
        
    	/* If another playback mode is still active, its booleans won't have been reset */
        if(mapp.ayahbyayah_recording || mapp.bookmark_word_is_stopped ||
        		!mapp.ayahbyayah_is_stopped ||
        		!mapp.ayah_is_stopped ||
        		!mapp.bookmark_ayah_is_stopped ||
        		!mapp.bookmark_surah_is_stopped)
	    {
        	/* We need to stop playing and reset all the booleans! */
        	mapp.mp.setOnCompletionListener(null);
        	mapp.mp.reset();
        	mapp.ayah_is_stopped = true;
	    	mapp.ayah_is_paused = false;
	    	mapp.bookmark_ayah_is_stopped = true;
	    	mapp.bookmark_ayah_is_paused = false;
	    	mapp.bookmark_surah_is_stopped = true;
	    	mapp.bookmark_surah_is_paused = false;
	    	mapp.bookmark_word_is_stopped = true;
	    	mapp.bookmark_word_is_paused = false;
	    	mapp.ayahbyayah_is_stopped = true;
	    	mapp.ayahbyayah_is_paused = false;
	    	mapp.ayahbyayah_recording = false;
	    	mapp.surah_pause_button.setVisibility(View.GONE);
	    	mapp.surah_play_button.setVisibility(View.VISIBLE);
	    }
    }
	
    private void playSurahs()
    {
    	/* A new recitation replaces any ayah still waiting on the qari delay */
    	if(delay_ayah != null)
    	{
    		mapp.delay_handler.removeCallbacks(delay_ayah);
    		delay_ayah = null;
    	}
    	String ayah_playing = mapp.selected_qaris[mapp.current_playing_qari].getFull_media_path() + "/" + position_to_file(mapp.getSurahplayer_surah_number(), mapp.getSurahplayer_ayah_number());
    	System.out.println("Playing: " + ayah_playing);
    	
    	try 
    	{
    		// Reset returns the shared player to idle so a new data source can be set whatever
    		// state it was in.
    		mapp.mp.reset();
    		// Failures while setting the source are only printed; prepare below then runs without
    		// a source and its failure is logged below.
    		try 
			{
				mapp.mp.setDataSource(ayah_playing);		
			} 
			catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			} 
			catch (SecurityException e) 
			{
				e.printStackTrace();
			} 
			catch (IllegalStateException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();  						
			}
    		mapp.mp.prepare();
    		// The current delay is taken from the length of this recitation.
    		mapp.set_current_delay(mapp.mp.getDuration());
    		
        	surah_player_info.setText(mapp.current_surah_playback_info());
        	
        	final int mediaFileLengthInMilliseconds = mapp.mp.getDuration();
        	mapp.player_highlight(surah_player_info, mediaFileLengthInMilliseconds);
			
			/* Play Surah### mp3 file */
			msurah_player_seek.setMax(mediaFileLengthInMilliseconds);
			msurah_player_seek.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// Seeks only while playing, using the bar position in milliseconds because its
					// max equals the file length.
					if(mapp.mp.isPlaying())
					{
						int playPositionInMillisecconds = msurah_player_seek.getProgress();
						mapp.mp.seekTo(playPositionInMillisecconds);				
					}
					return false;
				}				
			});			
			mapp.mp.start();
			// Associate a seek bar behaviors for the primary MediaPlayer mp 
			mapp.primarySeekBarProgressUpdater(msurah_player_seek, mediaFileLengthInMilliseconds, mapp.mp);
			
        } 
    	catch (IOException e) 
		{
        	/* If we couldn't open the file, log the message */
			Log.v("SURAHPLAYBACK", e.getMessage());
		}
		catch (IllegalStateException e)
		{
			/* If no source could be set, prepare fails; log it and carry on */
			Log.v("SURAHPLAYBACK", "Could not prepare " + ayah_playing, e);
		}    	
	    
    	// A new completion listener is set on every call, replacing the one set for the
    	// translation, so each qari recitation again decides whether English or the next ayah
    	// follows.
    	mapp.mp.setOnCompletionListener(new OnCompletionListener() 
    	{
    		@Override
    		public void onCompletion(final MediaPlayer mpo) 
    		{
    			/* If the user pressed stop, then we must cancel and go no further */
    			if(!mapp.surah_is_stopped)
    			{	
    				if(mapp.surah_english_linked)
    				{
    					// English plays only after the last selected qari for an ayah, because
    					// current_playing_qari counts from 0 to total_selected_playing_qari-1;
    					// with 3 qaris the translation follows qari index 2.
    					if(mapp.check_english_downloaded_surah(mapp.getSurahplayer_surah_number()) && mapp.current_playing_qari == mapp.total_selected_playing_qari-1) // if there is an english translation corresponding to this ayah and if this is the last selected qari
    					{    						
    						String english_translation = mapp.english_translation_path + position_to_file(mapp.getSurahplayer_surah_number(), mapp.getSurahplayer_ayah_number());
    				    	try 
    				    	{
    				    		mpo.reset();
    				    		try 
    							{
    				    			mpo.setDataSource(english_translation);		
    							} 
    							catch (IllegalArgumentException e) 
    							{
    								e.printStackTrace();
    							} 
    							catch (SecurityException e) 
    							{
    								e.printStackTrace();
    							} 
    							catch (IllegalStateException e) 
    							{
    								e.printStackTrace();
    							} 
    							catch (IOException e) 
    							{
    								e.printStackTrace();  						
    							}
    
    				        	surah_player_info.setText("Playing English Translation (" + mapp.selected_english_name + ") - Surah: " + mapp.getSurahplayer_surah_number() + " Ayah: " + mapp.getSurahplayer_ayah_number());
    				    		mpo.prepare();    				    		
    				    		// This reads the duration from mapp.mp while mpo.getDuration()
    				    		// below is used for the seek bar, so the highlight and the seek
    				    		// bar take their length from different calls.
    				    		final int mediaFileLengthInMilliseconds = mapp.mp.getDuration();
    				    		mapp.player_highlight(surah_player_info, mediaFileLengthInMilliseconds);
    				    		final int mediaFileLengthInMilliseconds2 = mpo.getDuration();
     				    		
    				    		msurah_player_seek.setMax(mediaFileLengthInMilliseconds2);
    				    		msurah_player_seek.setOnTouchListener(new OnTouchListener()
    				    		{
    				    			@Override
    				    			public boolean onTouch(View v, MotionEvent event) 
    				    			{
    				    				if(mpo.isPlaying())
    				    				{
    				    					int playPositionInMillisecconds = msurah_player_seek.getProgress();
    				    					// The seek goes to mapp.mp, while the isPlaying check
    				    					// above is made on mpo.
    				    					mapp.mp.seekTo(playPositionInMillisecconds);				
    				    				}
    				    				return false;
    				    			}				
    				    		});			
    				    		mpo.start();
    				    		
    				    		// Associate a seek bar behaviors for the primary MediaPlayer mp 
    				    		mapp.primarySeekBarProgressUpdater(msurah_player_seek, mediaFileLengthInMilliseconds2, mpo);
    				    		
    				    		/* Once the translation is complete, then we're done with this ayah */
    				    		mapp.mp.setOnCompletionListener(new OnCompletionListener() 
    				        	{
    				        		@Override
    				        		public void onCompletion(MediaPlayer mpo) 
    				        		{
    				        			/* If the user pressed stop, then we must cancel and go no further */
    				        			if(!mapp.surah_is_stopped)
    				        			{
    		    							// With qari delay on, the next ayah runs after
    		    							// delay_between_ms via the handler; delay_ayah keeps
    		    							// the runnable so stop can cancel it.
    		    							if(mapp.surah_qaridelay_on) /* Wait delay_between_ms before the next ayah, using a postDelayed Handler */
    		    							{
    		    								delay_ayah = new delay_playback();
    		    						    	mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms); 
    		    							}
    		    							else
    		    	    		    			nextAyah();
    				        			}
    				        		}
    				        	});
    				    	} 
    				    	catch (IOException e) 
    				    	{
    				    		/* If we couldn't open the file, log the message */
    				    		Log.v("SURAHPLAYBACK", e.getMessage());
    				    	}
    				    	catch (IllegalStateException e)
    				    	{
    				    		/* If no source could be set, prepare fails; log it and carry on */
    				    		Log.v("SURAHPLAYBACK", "Could not prepare " + english_translation, e);
    				    	}  
    					}
    					else // there is no translation for this ayah or not on last qari, so go directly to the next ayah
    					{
    						// No translation exists or another qari is still to recite, so the
    						// flow goes on to the next ayah as without translation.
    						if(mapp.surah_qaridelay_on) /* Wait delay_between_ms before the next ayah, using a postDelayed Handler */
							{
								delay_ayah = new delay_playback();
						    	mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms); 
							}
							else
				    			nextAyah();
    					}
    				}
    				else // user hasn't linked this audio to translation
    				{
    					if(mapp.surah_qaridelay_on) /* Wait delay_between_ms before the next ayah, using a postDelayed Handler */
						{
							delay_ayah = new delay_playback();
					    	mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms); 
						}
						else
			    			nextAyah();
    				}
    			}
    		}	
    	});    	
    }

    /* Continues with the next ayah once the qari delay has passed */
    class delay_playback implements Runnable
    {
    	@Override
    	public void run()
    	{
    		delay_ayah = null;
    		nextAyah();
    	}
    }
    
    private void nextAyah()
    {    			
		/* If we still have more Qaris to read, go to the next one */
		if(mapp.current_playing_qari < mapp.total_selected_playing_qari-1)
		{	
			mapp.current_playing_qari++;
			System.out.println("current playing qari is: " + mapp.current_playing_qari);
			playSurahs(); // play the next qari in the list
		}
		/* Otherwise, increment the ayah number */
		else
		{	
			/* If we haven't finished this surah, go to the next ayah */
			if(mapp.getSurahplayer_ayah_number() < QuranMetadata.SURAH_AYAH_COUNT[mapp.getSurahplayer_surah_number()-1])
		    {
				mapp.current_playing_qari = 0;
				mapp.setSurahplayer_ayah_number(mapp.getSurahplayer_ayah_number() + 1);
		    	surah_player_info.setText(mapp.current_surah_playback_info());
		    	playSurahs();
		    }
	    	/* Otherwise, iterate through the surahs to go to the next checked surah */
	    	else
	    	{
	        	if(mapp.surah_iterator.hasNext())
	        	{
	        		mapp.current_playing_qari = 0;
	        		Integer surah_number = mapp.surah_iterator.next();
	        		mapp.setSurahplayer_surah_number(surah_number);
	        		mapp.setSurahplayer_ayah_number(1);
	            	Log.v("DEBUG:","Now playing surah " + surah_number);
	            	surah_player_info.setText(mapp.current_surah_playback_info());
	                playSurahs();
	        	}
	        	/* If loop is on, loop back to the beginning */
	        	else if(mapp.loop_on)
	        	{
	        		mapp.current_playing_qari = 0;
	        		// A fresh iterator over the same list_surahs restarts at the first checked
	        		// surah; next() is safe here because the list held at least one surah when
	        		// play started.
	        		mapp.surah_iterator = mapp.list_surahs.listIterator();
	        		Integer surah_number = mapp.surah_iterator.next();
	        		mapp.setSurahplayer_surah_number(surah_number);
	        		mapp.setSurahplayer_ayah_number(1);
	            	surah_player_info.setText(mapp.current_surah_playback_info());
	            	Log.v("DEBUG:","Now playing surah " + surah_number);
	                playSurahs();
	        	}
	        	else
	        	{
	        		/* Otherwise we have hit the end of the list, so let's act as if user hit stop */
	        		stop_button.performClick();
	        		// Set after performClick so the status text shows the final surah and ayah
	        		// instead of the not-playing text that stop writes.
	        		surah_player_info.setText(mapp.current_surah_playback_info());
	        	}
	    	}    		    		
	    }
    }

    /* Handles the 'selected' animation that is applied to most of the buttons */
    public void handleAnimation(View v) 
    {
        Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.selected);
        v.startAnimation(animation);
    }
    
    /* Handles the 'rotate' animation that is applied to the loop button */
    public void handleRotateAnimation(View v) 
    {
        Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
        v.startAnimation(animation);
    }
    
	/**
	 * Builds the three-digit surah plus three-digit ayah file name; surah 2, ayah 255 gives
	 * "002255.mp3", and surah 114, ayah 6 gives "114006.mp3".
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos)
	{
		String mp3ayahnum, mp3surahnum, converted_filename, surah_number_string, surah_prepend, ayah_number_string, ayah_prepend;
		
		surah_number_string = surah_pos.toString();
		// Numbers of three or more digits get no padding, so only values up to 999 keep the
		// six-digit form.
		if(surah_number_string.length() == 1)
			surah_prepend = "00";
		else if(surah_number_string.length() == 2)
			surah_prepend = "0";
		else
			surah_prepend = "";
		mp3surahnum = surah_prepend + surah_number_string;		
			
		ayah_number_string = ayah_pos.toString();
		if(ayah_number_string.length() == 1)
			ayah_prepend = "00";
		else if(ayah_number_string.length() == 2)
			ayah_prepend = "0";
		else
			ayah_prepend = "";
		mp3ayahnum = ayah_prepend + ayah_number_string;
		
		converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
		Log.v("DEBUG:","returning file string " + converted_filename);
		return converted_filename;
	}
	
	
}
