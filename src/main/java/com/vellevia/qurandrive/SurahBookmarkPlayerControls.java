/*
 * Plays the checked bookmarked surahs one ayah file at a time through the shared MediaPlayer on
 * MyApplication, driven by a row of previous, play/pause, stop and next image buttons. Click
 * handlers set the surah and ayah numbers on the application object and call playSurahs, which
 * loads the file for the current qari, starts it and wires the seek bar. Its completion listener
 * either plays the linked English translation or, after an optional delay posted on the shared
 * handler, calls nextAyah. nextAyah steps through qaris, then ayahs, then surahs, then groups. The
 * play, pause and stop flags, the buttons and the group and surah iterators all live on the
 * application object rather than in this view.
 */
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
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class SurahBookmarkPlayerControls extends LinearLayout {
	
	Context mctx;
	/**
	 * Holds the playback state used by every handler here: the MediaPlayer, the stopped and paused
	 * flags, the group and surah iterators, the selected qaris and the delay handler.
	 */
	MyApplication mapp;
    /**
     * Non-null only while a delay runnable has been created and has not yet run. The play handler
     * checks it to decide whether resuming should re-post the delay or restart the player. Pause
     * and stop remove the callback but keep this reference. playSurahs and the runnable itself
     * clear it.
     */
    delay_playback delay_ayah = null;

	ImageView previous_button;
    ImageView stop_button;
    ImageView next_button;
    
    /**
     * The info text and the seek bar come from the caller and are never added to this layout.
     * playSurahs updates them on every track.
     */
    TextView surah_player_info;
    SeekBar msurah_player_seek;

	
	/**
	 * Builds the row previous, play, pause, stop, next. Play and pause share one slot: only one of
	 * them is visible, chosen from bookmark_surah_is_stopped and bookmark_surah_is_paused.
	 */
	public SurahBookmarkPlayerControls(Context context, MyApplication app, SurahBookmarksAdapter load_bookmarks, TextView pinfo, SeekBar pseek) {
		super(context);
		mctx = context;
		mapp = app;
		setGravity(Gravity.CENTER);

        surah_player_info = pinfo;
        msurah_player_seek = pseek;

        previous_button = new ImageView(mctx);
		previous_button.setImageResource(R.drawable.previous_surah);
		addView(previous_button);

        // The play and pause buttons are stored on mapp rather than in fields here, so each new
        // instance of these controls replaces the buttons held before.
        mapp.bookmark_surah_play_button = new ImageView(mctx);
        mapp.bookmark_surah_play_button.setImageResource(R.drawable.play);
        addView(mapp.bookmark_surah_play_button);

        mapp.bookmark_surah_pause_button = new ImageView(mctx);
        mapp.bookmark_surah_pause_button.setImageResource(R.drawable.pause);
        addView(mapp.bookmark_surah_pause_button);

        if(mapp.bookmark_surah_is_stopped || mapp.bookmark_surah_is_paused){
            mapp.bookmark_surah_play_button.setVisibility(View.VISIBLE);
            mapp.bookmark_surah_pause_button.setVisibility(View.GONE);
        }else{
            mapp.bookmark_surah_play_button.setVisibility(View.GONE);
            mapp.bookmark_surah_pause_button.setVisibility(View.VISIBLE);
        }

        stop_button = new ImageView(mctx);
        stop_button.setImageResource(R.drawable.stop);
        addView(stop_button);

        next_button = new ImageView(mctx);
        next_button.setImageResource(R.drawable.next_surah);
        addView(next_button);

        mapp.bookmark_surah_play_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Resume applies only when paused and not stopped. Any other press, including a
                // press while both paused and stopped, starts over from the first checked group.
                if(mapp.bookmark_surah_is_paused && !mapp.bookmark_surah_is_stopped){
                    mapp.bookmark_surah_is_paused = false;
                    mapp.bookmark_surah_play_button.setVisibility(View.GONE);
                    mapp.bookmark_surah_pause_button.setVisibility(View.VISIBLE);
                    handleAnimation(mapp.bookmark_surah_pause_button);
                    // A pending delay means the last track had already finished when pause came,
                    // so resuming waits the full delay_between_ms again and does not restart a
                    // finished player.
                    if(delay_ayah != null){
                        mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms);
                    }else{
                        mapp.mp.start();
                    }
                    mapp.displayToast(mctx,v,"Resuming Playback",Toast.LENGTH_SHORT);

                }else{
                    // The stopped flag is cleared before the checks below, so it stays false even
                    // when they return without starting playback.
                    mapp.bookmark_surah_is_stopped = false;

                    // With no checked groups nothing happens and no toast is shown.
                    if (mapp.group_bookmark_surahs_checked.size() > 0) {
                        // The key set is copied into a list so that a ListIterator can move in
                        // both directions, which the previous button needs. Group order follows
                        // the map's key iteration order.
                        mapp.list_bookmark_groups = new ArrayList(mapp.group_bookmark_surahs_checked.keySet());
                        mapp.bookmark_group_iterator = mapp.list_bookmark_groups.listIterator();
                        Integer group_number = mapp.bookmark_group_iterator.next();
                        // The surah iterator walks a LinkedList copy of the group's checked
                        // bookmarks. Both iterators are kept on mapp so that next, previous and
                        // nextAyah can continue from this position.
                        mapp.current_bookmark_surah_list = new LinkedList(mapp.group_bookmark_surahs_checked.get(group_number));

                        mapp.surah_bookmark_iterator = mapp.current_bookmark_surah_list.listIterator();
                        if (mapp.surah_bookmark_iterator.hasNext()) {
                            BookMark current_bm = mapp.surah_bookmark_iterator.next();
                            int surah_number = current_bm.getSurah_id();
                            int qari_id = current_bm.getQari_id();

                            // If the first surah's file for its qari is not downloaded, the
                            // handler returns without changing the buttons or starting playback.
                            if(!mapp.is_surah_downloaded(surah_number,qari_id)){
                                return;
                            }

                            // Slot 0 is always counted and slots 1 and 2 are added when set, so
                            // the total ranges from 1 to 3. For example, with both extra slots set
                            // the total is 3, and each ayah is played for indexes 0, 1 and 2 in
                            // turn.
                            int selected_qaris = 1;
                            if(mapp.selected_qaris[1].isSet()){
                                selected_qaris++;
                            }
                            if(mapp.selected_qaris[2].isSet()){
                                selected_qaris++;
                            }
                            mapp.total_selected_playing_qari = selected_qaris;
                            mapp.current_playing_qari = 0;

                            mapp.bookmark_surah_play_button.setVisibility(View.GONE);
                            mapp.bookmark_surah_pause_button.setVisibility(View.VISIBLE);
                            handleAnimation(mapp.bookmark_surah_pause_button);

                            Log.v("DEBUG:", "Now setting qari for bookmarks to " + qari_id);
                            // Playback always begins at ayah 1 of the first surah in the first
                            // group.
                            mapp.setBookmark_surahplayer_surah_number(surah_number);
                            mapp.setBookmark_surahplayer_ayah_number(1);
                            Log.v("DEBUG:", "Now playing surah " + surah_number);
                            playSurahs();
                            mapp.displayToast(mctx,v,"Playback Of Checked Surahs Started",Toast.LENGTH_SHORT);
                        }
                    }

                }
            }
        });
		
		mapp.bookmark_surah_pause_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
                // Repeated presses while already paused do nothing. delay_ayah is left set so that
                // the play handler can post it again.
                if(!mapp.bookmark_surah_is_paused){
                    mapp.bookmark_surah_is_paused = true;
                    // Hold back a pending qari delay until playback resumes.
                    if(delay_ayah != null){
                        mapp.delay_handler.removeCallbacks(delay_ayah);
                    }
                    mapp.mp.pause();
                    mapp.bookmark_surah_pause_button.setVisibility(View.GONE);
                    mapp.bookmark_surah_play_button.setVisibility(View.VISIBLE);
                    handleAnimation(mapp.bookmark_surah_play_button);
                    mapp.displayToast(mctx,v,"Paused Playback",Toast.LENGTH_SHORT);
                }
			}
		});

        stop_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(!mapp.bookmark_surah_is_stopped){
                    mapp.current_playing_qari = 0;
                    handleAnimation(stop_button);
                    // reset returns the player to idle, so any later playback must go through
                    // playSurahs. Setting stopped makes both completion listeners do nothing, and
                    // the next and previous handlers ignore presses.
                    mapp.mp.reset();

                    mapp.bookmark_surah_is_stopped = true;
                    mapp.bookmark_surah_is_paused = false;
                    mapp.bookmark_surah_pause_button.setVisibility(View.GONE);
                    mapp.bookmark_surah_play_button.setVisibility(View.VISIBLE);

                    // delay_ayah is not cleared here. The next play press takes the start-over
                    // path, and playSurahs removes and clears it there.
                    if(delay_ayah != null){
                        mapp.delay_handler.removeCallbacks(delay_ayah);
                    }

                    surah_player_info.setText(mapp.not_playing_info());

                    mapp.displayToast(mctx,v,"Stop Playback",Toast.LENGTH_SHORT);
                }
            }
        });

        next_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Acts only after play has built both iterators and while playback is not stopped.
                if(!(mapp.surah_bookmark_iterator == null) && !(mapp.bookmark_group_iterator == null) && !mapp.bookmark_surah_is_stopped){
                    // At the last surah of the last group the position is left unchanged and only
                    // a toast is shown.
                    if(!mapp.surah_bookmark_iterator.hasNext() && !mapp.bookmark_group_iterator.hasNext()){
                        mapp.displayToast(mctx,v,"No more checked surahs to play",Toast.LENGTH_SHORT);
                        return;
                    }

                        Integer surah_number = 0;
                        Integer qari_id = 0;

                    // The next surah in the current group takes priority. Otherwise the first
                    // surah of the following group is used, through a fresh LinkedList copy of
                    // that group's list.
                    if(mapp.surah_bookmark_iterator.hasNext()){
                        BookMark current_bm = mapp.surah_bookmark_iterator.next();
                        surah_number = current_bm.getSurah_id();
                        qari_id = current_bm.getQari_id();
                    }else if(mapp.bookmark_group_iterator.hasNext()){
                        Integer group_number = mapp.bookmark_group_iterator.next();

                        mapp.current_bookmark_surah_list = new LinkedList(mapp.group_bookmark_surahs_checked.get(group_number));
                        mapp.surah_bookmark_iterator = mapp.current_bookmark_surah_list.listIterator();

                        // This assumes the group's checked list has at least one entry. On an
                        // empty list, next throws NoSuchElementException.
                        BookMark current_bm = mapp.surah_bookmark_iterator.next();
                        surah_number = current_bm.getSurah_id();
                        qari_id = current_bm.getQari_id();

                    }

                    handleAnimation(next_button);
                    // Each new surah starts with qari slot 0 at ayah 1.
                    mapp.current_playing_qari = 0;
                    mapp.setBookmark_surahplayer_surah_number(surah_number);
                    mapp.setBookmark_surahplayer_ayah_number(1);

                    String ayah_playing = mapp.bookmark_full_media_path + "/" + position_to_file(Integer.valueOf(mapp.getBookmark_surahplayer_surah_number()),Integer.valueOf(mapp.getBookmark_surahplayer_ayah_number()));

                    // The info text is set here and set again by playSurahs after prepare, once
                    // the track duration is known.
                    surah_player_info.setText(mapp.current_bookmark_surah_playback_info());
                    playSurahs();

                    mapp.displayToast(mctx,v,"Playing Next Checked Surah",Toast.LENGTH_SHORT);
                }
            }
        });

        previous_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(!(mapp.surah_bookmark_iterator == null) && !(mapp.bookmark_group_iterator == null) && !mapp.bookmark_surah_is_stopped){
                    handleAnimation(previous_button);
                    mapp.current_playing_qari = 0;

                    // A surah change happens only at ayah 1 when an earlier surah or group exists.
                    // previousIndex above 0 means next has been called at least twice on that
                    // iterator. For example, after the second surah of a group was reached,
                    // previousIndex is 1, so the first surah is chosen. At ayah 5 of any surah,
                    // the else branch restarts the same surah instead.
                    if(mapp.getBookmark_surahplayer_ayah_number() == 1 && (mapp.surah_bookmark_iterator.previousIndex() > 0 || mapp.bookmark_group_iterator.previousIndex() > 0)){
                        Integer surah_number = 0;
                        Integer qari_id = 0;

                        // previous() alone would return the element that next() last returned, so
                        // each iterator steps back twice and forward once.
                        if(mapp.surah_bookmark_iterator.previousIndex() > 0){
                            mapp.surah_bookmark_iterator.previous();
                            mapp.surah_bookmark_iterator.previous();
                            BookMark current_bm = mapp.surah_bookmark_iterator.next();
                            surah_number = current_bm.getSurah_id();
                            qari_id = current_bm.getQari_id();
                        }else if(mapp.bookmark_group_iterator.previousIndex() > 0){
                            mapp.bookmark_group_iterator.previous();
                            mapp.bookmark_group_iterator.previous();
                            Integer group_number = mapp.bookmark_group_iterator.next();

                            mapp.current_bookmark_surah_list = new LinkedList(mapp.group_bookmark_surahs_checked.get(group_number));
                            // Opening the iterator at size-1 makes the next call return the last
                            // surah of the earlier group and leaves the cursor at the end, as if
                            // that group had been walked through. For example, with size 3 the
                            // iterator starts at index 2, next returns element 2, and
                            // previousIndex becomes 2.
                            mapp.surah_bookmark_iterator = mapp.current_bookmark_surah_list.listIterator(mapp.current_bookmark_surah_list.size()-1);

                            BookMark current_bm = mapp.surah_bookmark_iterator.next();
                            surah_number = current_bm.getSurah_id();
                            qari_id = current_bm.getQari_id();
                        }

                        mapp.setBookmark_surahplayer_surah_number(surah_number);
                        mapp.setBookmark_surahplayer_ayah_number(1);

                        Log.v("DEBUG:", "Now playing surah " + surah_number);

                        String ayah_playing = mapp.bookmark_full_media_path + "/"+ position_to_file(Integer.valueOf(mapp.getBookmark_surahplayer_surah_number()),Integer.valueOf(mapp.getBookmark_surahplayer_ayah_number()));
                        surah_player_info.setText(mapp.current_bookmark_surah_playback_info());

                        playSurahs();

                        mapp.displayToast(mctx,v,"Playing Previous Checked Surah",Toast.LENGTH_SHORT);

                    }else{
                        // The restart path keeps the same surah and rewinds to ayah 1 with the first
                        // qari.
                        mapp.setBookmark_surahplayer_ayah_number(1);
                        surah_player_info.setText(mapp.current_bookmark_surah_playback_info());

                        String ayah_playing = mapp.bookmark_full_media_path + "/"+ position_to_file(Integer.valueOf(mapp.getBookmark_surahplayer_surah_number()),Integer.valueOf(mapp.getBookmark_surahplayer_ayah_number()));

                        playSurahs();

                        mapp.displayToast(mctx,v,"Restarting Playback Of First Checked Surah",Toast.LENGTH_SHORT);
                    }
                }
            }
        });

	}

    /**
     * Shows the play button. Then, if any of the ayah, bookmark ayah, surah or bookmark word
     * players is not stopped, it resets the shared MediaPlayer and marks all four stopped and
     * unpaused. The bookmark surah flags themselves are left untouched.
     */
    public void reset_player() {
        mapp.bookmark_surah_pause_button.setVisibility(View.GONE);
        mapp.bookmark_surah_play_button.setVisibility(View.VISIBLE);

        if(!(mapp.ayah_is_stopped && mapp.bookmark_ayah_is_stopped && mapp.surah_is_stopped && mapp.bookmark_word_is_stopped)){
        mapp.mp.reset();

        mapp.ayah_is_stopped = true;
        mapp.ayah_is_paused = false;
        mapp.bookmark_ayah_is_stopped = true;
        mapp.bookmark_ayah_is_paused = false;
        mapp.surah_is_stopped = true;
        mapp.surah_is_paused = false;
        mapp.bookmark_word_is_stopped = true;
        mapp.bookmark_word_is_paused = false;

        mapp.bookmark_surah_pause_button.setVisibility(View.GONE);
        mapp.bookmark_surah_play_button.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Plays the ayah given by the surah and ayah numbers on mapp for the qari slot
	 * current_playing_qari. It prepares the player synchronously, sizes the seek bar and starts
	 * the progress updater. Callers set the numbers and the qari index first; this method only
	 * reads them.
	 */
	private void playSurahs() {

        // A new recitation replaces any ayah still waiting on the qari delay.
        if(delay_ayah != null){
            mapp.delay_handler.removeCallbacks(delay_ayah);
            delay_ayah = null;
        }
        // For example, surah 2 and ayah 7 give the qari's full media path followed by
        // "/002007.mp3".
        String ayah_playing = mapp.selected_qaris[mapp.current_playing_qari].getFull_media_path() + "/"+ position_to_file(Integer.valueOf(mapp.getBookmark_surahplayer_surah_number()),Integer.valueOf(mapp.getBookmark_surahplayer_ayah_number()));

		System.out.println("Playing: " + ayah_playing);
		
		// A failed setDataSource is only printed. The prepare() call that follows then fails, and
		// that failure is caught by the outer IOException or IllegalStateException handler.
		try {
			// setDataSource is only valid in the idle state, so reset comes first, whatever state
			// the previous track left the player in.
			mapp.mp.reset();
            try {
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

			// prepare blocks the calling thread until the file is ready, so getDuration below
			// returns the track length in milliseconds.
			mapp.mp.prepare();

            mapp.set_current_delay(mapp.mp.getDuration());
            surah_player_info.setText(mapp.current_bookmark_surah_playback_info());

            final int mediaFileLengthInMilliseconds = mapp.mp.getDuration();

            mapp.player_highlight(surah_player_info,mediaFileLengthInMilliseconds);

            msurah_player_seek.setMax(mediaFileLengthInMilliseconds); // seek bar range is the track length in ms
            // The listener is replaced on every track. It seeks only while playing, and it returns
            // false so that the SeekBar still handles the touch itself. Because this listener runs
            // before the SeekBar processes the event, each seek uses the progress left by the
            // previous touch event.
            msurah_player_seek.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(mapp.mp.isPlaying()){
                        int playPositionInMillisecconds = msurah_player_seek.getProgress();
                        mapp.mp.seekTo(playPositionInMillisecconds);
                    }
                    return false;
                }
            });


            mapp.mp.start();
            mapp.primarySeekBarProgressUpdater(msurah_player_seek, mediaFileLengthInMilliseconds, mapp.mp);
		
		}catch(IOException e2) {
			Log.v("SURAHPLAYBACK",e2.getMessage() );
		}catch(IllegalStateException e2) {
			Log.v("SURAHPLAYBACK","Unable to prepare " + ayah_playing, e2);
		}
			
			// The listener is installed after the try block, so it is set even when prepare
			// failed.
			mapp.mp.setOnCompletionListener(new OnCompletionListener() {
	            public void onCompletion(final MediaPlayer mpo) {
	                
	                // After stop, a completion does nothing.
	                if(!mapp.bookmark_surah_is_stopped){
                        // The translation plays only after the last selected qari has recited the
                        // ayah. For example, with a total of 2 it plays once slot 1 finishes, and
                        // only when linking is on and the surah's English audio is downloaded.
                        if(mapp.bookmark_surah_english_linked && mapp.check_english_downloaded_surah(mapp.getBookmark_surahplayer_surah_number()) && mapp.current_playing_qari == mapp.total_selected_playing_qari-1){

	                        // The translation path is joined without a "/" separator, unlike the
	                        // qari paths, so english_translation_path is used exactly as given.
	                        String ayah_playing = mapp.english_translation_path + position_to_file(Integer.valueOf(mapp.getBookmark_surahplayer_surah_number()),Integer.valueOf(mapp.getBookmark_surahplayer_ayah_number()));

                            try {
                                // mpo is the player this listener was registered on, which is
                                // mapp.mp, so the seek listener below can use either reference.
                                mpo.reset();
                                try {
                                    mpo.setDataSource(ayah_playing);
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

                                final int mediaFileLengthInMilliseconds = mpo.getDuration();
                                msurah_player_seek.setMax(mediaFileLengthInMilliseconds); // seek bar range is the track length in ms
                                msurah_player_seek.setOnTouchListener(new OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {

                                        if(mpo.isPlaying()){
                                            int playPositionInMillisecconds = msurah_player_seek.getProgress();
                                            mapp.mp.seekTo(playPositionInMillisecconds);
                                        }
                                        return false;
                                    }
                                });

                                mpo.start();
                                mapp.primarySeekBarProgressUpdater(msurah_player_seek, mediaFileLengthInMilliseconds, mpo);

                                // This replaces the outer completion listener on the same player
                                // for the translation track. The next playSurahs call installs the
                                // outer listener again. current_playing_qari is still the last
                                // index at this point, so nextAyah moves on to the next ayah.
                                mpo.setOnCompletionListener(new OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mpo) {

                                        if(!mapp.bookmark_surah_is_stopped){
                                            if(mapp.bookmark_surah_qaridelay_on){
                                                delay_ayah = new delay_playback();
                                                mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms);
                                            }else{
                                                nextAyah();
                                            }
                                        }
                                    }
	                            });
	                            
                            }catch(IOException e2) {
    	                			Log.v("SURAHPLAYBACK",e2.getMessage() );
        	                }catch(IllegalStateException e2) {
    	                			Log.v("SURAHPLAYBACK","Unable to prepare " + ayah_playing, e2);
        	                }
	                        
	                	}else{
	                		// With the qari delay on, the step to the next ayah waits
	                		// delay_between_ms on the shared handler, where pause and stop can
	                		// cancel it. Without the delay, nextAyah runs at once.
	                		if(mapp.bookmark_surah_qaridelay_on){
                                delay_ayah = new delay_playback();
                                mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms);
	                		}else{
	                			nextAyah();
	                		}
	                	}
	                
	                }
	            }
	        });
	}

	/**
	 * Clears delay_ayah before calling nextAyah, so that resume no longer sees a pending delay and
	 * playSurahs finds no callback to remove.
	 */
	class delay_playback implements Runnable {
        public void run() {
            delay_ayah = null;
            nextAyah();
        }
    }

	/**
	 * Advances in this order: next qari for the same ayah, next ayah with qari 0, next surah in
	 * the group, first surah of the next group, and then either a loop back to the first group or
	 * a stop. For example, with 2 qaris, qari 0 at ayah 3 is followed by qari 1 at ayah 3, and
	 * then qari 0 at ayah 4.
	 */
	private void nextAyah(){
    	
    	if(mapp.current_playing_qari < mapp.total_selected_playing_qari-1){

    		mapp.current_playing_qari++;
    		System.out.println("current playing qari is: " + mapp.current_playing_qari);
    		playSurahs();
    		
    	}else{
    		// SURAH_AYAH_COUNT is indexed by surah number minus one because surah numbers start at
    		// 1.
    		if(mapp.getBookmark_surahplayer_ayah_number() < QuranMetadata.SURAH_AYAH_COUNT[mapp.getBookmark_surahplayer_surah_number()-1]){

    			mapp.current_playing_qari = 0;
    			mapp.setBookmark_surahplayer_ayah_number(mapp.getBookmark_surahplayer_ayah_number() + 1);
	    			   		
    			String ayah_playing = mapp.bookmark_full_media_path + "/"+ position_to_file(Integer.valueOf(mapp.getBookmark_surahplayer_surah_number()),Integer.valueOf(mapp.getBookmark_surahplayer_ayah_number()));
                surah_player_info.setText(mapp.current_bookmark_surah_playback_info());
    			
                playSurahs();
                
    		}else{
    			if(mapp.surah_bookmark_iterator.hasNext()){

                    mapp.current_playing_qari = 0;

                    BookMark current_bm = mapp.surah_bookmark_iterator.next();
                    Integer surah_number = current_bm.getSurah_id();
                    Integer qari_id = current_bm.getQari_id();

                    mapp.setBookmark_surahplayer_surah_number(surah_number);
                    mapp.setBookmark_surahplayer_ayah_number(1);

                    Log.v("DEBUG:", "Now playing surah " + surah_number);

                    String ayah_playing = mapp.bookmark_full_media_path + "/"+ position_to_file(Integer.valueOf(mapp.getBookmark_surahplayer_surah_number()),Integer.valueOf(mapp.getBookmark_surahplayer_ayah_number()));
                    surah_player_info.setText(mapp.current_bookmark_surah_playback_info());

                    playSurahs();

                }else if(mapp.bookmark_group_iterator.hasNext()){

                    mapp.current_playing_qari = 0;
                    Integer group_number = mapp.bookmark_group_iterator.next();
                    Integer qari_id = 0;
                    Integer surah_number = 0;
                    // Here the group's own list from the map is iterated directly, whereas the
                    // play and next handlers copy it into a new LinkedList.
                    mapp.current_bookmark_surah_list = mapp.group_bookmark_surahs_checked.get(group_number);
                    mapp.surah_bookmark_iterator = mapp.current_bookmark_surah_list.listIterator();

                    BookMark current_bm = mapp.surah_bookmark_iterator.next();
                    surah_number = current_bm.getSurah_id();
                    qari_id = current_bm.getQari_id();
                    mapp.setBookmark_surahplayer_surah_number(surah_number);
                    mapp.setBookmark_surahplayer_ayah_number(1);

                    Log.v("DEBUG:", "Now playing surah " + surah_number);

                    String ayah_playing = mapp.bookmark_full_media_path + "/"+ position_to_file(Integer.valueOf(mapp.getBookmark_surahplayer_surah_number()),Integer.valueOf(mapp.getBookmark_surahplayer_ayah_number()));
                    surah_player_info.setText(mapp.current_bookmark_surah_playback_info());

                    playSurahs();

                }else{
                    // With looping on, playback restarts from the first group exactly as a fresh
                    // play press does, rebuilding the group list from the current key set.
                    if(mapp.bookmark_loop_on){

                        mapp.current_playing_qari = 0;
                        mapp.list_bookmark_groups = new ArrayList(mapp.group_bookmark_surahs_checked.keySet());
                        mapp.bookmark_group_iterator = mapp.list_bookmark_groups.listIterator();
                        Integer group_number = mapp.bookmark_group_iterator.next();
                        Integer qari_id = 0;
                        Integer surah_number = 0;
                        mapp.current_bookmark_surah_list = mapp.group_bookmark_surahs_checked.get(group_number);
                        mapp.surah_bookmark_iterator = mapp.current_bookmark_surah_list.listIterator();

                        BookMark current_bm = mapp.surah_bookmark_iterator.next();
                        surah_number = current_bm.getSurah_id();
                        qari_id = current_bm.getQari_id();
                        mapp.setBookmark_surahplayer_surah_number(surah_number);
                        mapp.setBookmark_surahplayer_ayah_number(1);

                        Log.v("DEBUG:", "Now playing surah " + surah_number);

                        String ayah_playing = mapp.bookmark_full_media_path + "/"+ position_to_file(Integer.valueOf(mapp.getBookmark_surahplayer_surah_number()),Integer.valueOf(mapp.getBookmark_surahplayer_ayah_number()));
                        surah_player_info.setText(mapp.current_bookmark_surah_playback_info());

                        playSurahs();

                    }else{
	        			// At the end of the last group without looping, playback stops: the play
	        			// button is shown, the stopped flag is set and the info text is reset. The
	        			// player itself is not reset.
	        			mapp.bookmark_surah_pause_button.setVisibility(View.GONE);
                        mapp.bookmark_surah_play_button.setVisibility(View.VISIBLE);
            			mapp.bookmark_surah_is_stopped = true;
                        surah_player_info.setText(mapp.not_playing_info());
    		    	}
    			
		    	}
    	}
    }
    }

    /**
     * Loads R.anim.selected on each call and plays it on the given view, giving feedback for
     * button presses.
     */
    public void handleAnimation(View v){
        Animation anim = AnimationUtils.loadAnimation(mctx, R.anim.selected);
        v.startAnimation(anim);
    }

    /**
     * Loads R.anim.rotate on each call and plays it on the given view.
     */
    public void handleRotateAnimation(View v){
        Animation anim = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
        v.startAnimation(anim);
    }

    /**
     * Left-pads the surah and the ayah numbers to three digits each and joins them into an mp3
     * file name. For example, (2, 7) gives "002007.mp3" and (114, 6) gives "114006.mp3". Values
     * with three or more characters are used unpadded.
     */
    public String position_to_file(Integer surah_pos, Integer ayah_pos){

        String mp3surahnum = "";
        String mp3ayahnum = "";
        String surah_number_string = surah_pos.toString();
        String surah_prepend = "";
        if(surah_number_string.length() == 1){
            surah_prepend = "00";
        }else if(surah_number_string.length() == 2){
            surah_prepend = "0";
        }
        mp3surahnum = surah_prepend + surah_number_string;

        String ayah_number_string = ayah_pos.toString();
        String ayah_prepend = "";
        if(ayah_number_string.length() == 1){
            ayah_prepend = "00";
        }else if(ayah_number_string.length() == 2){
            ayah_prepend = "0";
        }
        mp3ayahnum = ayah_prepend + ayah_number_string;

        String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
        Log.v("DEBUG:", "returning file string " + converted_filename);

        return converted_filename;
    }
}
