/*
 * Builds a row of image buttons that plays the user's checked ayahs one after another through the
 * single MediaPlayer held in MyApplication. Nearly all playback state lives in that shared
 * application object: stop and pause flags, repeat counts, the iterator over checked ayahs, the
 * selected qaris and the download maps. A click handled by PlayAyahsCheckedListener snapshots the
 * checked ayahs and calls playAyahs. The completion callback that playAyahs installs replays the
 * clip, waits through mdelay_handler, plays an English translation, or calls nextAyah to move on
 * to the next qari, ayah, list repeat or loop. toggle_play_download_progress_button decides
 * whether the play, pause, download or progress widgets show for the current surah, and it runs at
 * construction, on stop and at the end of a run.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The buttons appear in the order of the addView calls, because a LinearLayout with no orientation
 * set lays its children out horizontally.
 */
public class RecordedAyahsChoicePlayerControls extends LinearLayout {

    /**
     * Shared application state that also owns the MediaPlayer and holds the repeat, chained
     * repeat, play and pause buttons created here, so those views are reached through it rather
     * than through fields of this class.
     */
    MyApplication mapp;
    private Context mctx;
    /**
     * List of ayah rows. When mapp.ayah_trail is on, playAyahs scrolls this list to the playing
     * ayah and doSomeAnimation fades that row.
     */
    ListView mayah_trailer;
    /**
     * Fade length in milliseconds passed to doSomeAnimation. It is separate from
     * mapp.delay_between_ms, which sets the wait between ayahs.
     */
    int delay_between_ms = 0;
    /**
     * Progress bar for the current clip. playAyahs sets its maximum to the clip length, and its
     * touch listener seeks the player.
     */
    SeekBar mayah_player_seek;

    public TextView ayah_player_info;
    ImageView qaridelay_button;
    ImageView loop_button;
    ImageView previous_button;
    ImageView play_recording;
    ImageView download_button;
    ImageView english_download_button;
    ProgressBar download_progress;
    ProgressBar english_download_progress;
    ImageView stop_button;
    ImageView next_button;
    /**
     * Source of the current run: 0 plays qari recitations and 1 plays the user's own recordings.
     * It is set by whichever play listener was pressed last, and next, previous and nextAyah reuse
     * it.
     */
    int mtype;
    /**
     * Snapshot of the checked ayah numbers taken at each fresh start. nextAyah builds a new
     * iterator over it to restart the list for chained repeats or looping, so ayahs checked
     * mid-run join only at the next fresh start.
     */
    private List<Object> list_ayahs;
    /**
     * Runs the wait between ayahs. Stop, pause, a fresh start and each new clip remove whatever it
     * still holds.
     */
    private final Handler mdelay_handler = new Handler(Looper.getMainLooper());


    /**
     * Creates the buttons in display order and attaches their listeners. The ListView, info text
     * and seek bar passed in are the views that playback later updates.
     */
    public RecordedAyahsChoicePlayerControls(Context context, final MyApplication app, ListView ayah_trailer, final RecordedAyahsChoiceAdapter load_ayahs, final TextView player_info, final SeekBar ayah_player_seek) {
        super(context);
        mapp = app;
        mayah_trailer = ayah_trailer;
        mctx = context;
        mayah_player_seek = ayah_player_seek;
        // This call needs mapp to be assigned already. It runs before any button exists and stops
        // surah or bookmark playback, so this control takes over the shared player.
        reset_surah_playing();
        ayah_player_info = player_info;


        setGravity(Gravity.CENTER);

        qaridelay_button = new ImageView(mctx);
        addView(qaridelay_button);
        // The icon starts from the flag already stored in mapp, so rebuilt controls show the
        // current setting.
        if (!mapp.ayah_qaridelay_on) {
            qaridelay_button.setImageResource(R.drawable.delay_between);
        }
        else {
            qaridelay_button.setImageResource(R.drawable.delay_between_on);
        }
        qaridelay_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The completion callbacks in playAyahs read this flag when a clip ends, so a
                // change takes effect at the next ayah boundary and does not affect a wait that is
                // already posted.
                if (!mapp.ayah_qaridelay_on) {
                    handleAnimation(qaridelay_button);
                    mapp.ayah_qaridelay_on = true;
                    qaridelay_button.setImageResource(R.drawable.delay_between_on);

                    Log.v("DEBUG:","Qari Delay On");
                    mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs On", 0);
                }
                else {
                    mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", 0);
                    handleAnimation(qaridelay_button);
                    mapp.ayah_qaridelay_on = false;
                    qaridelay_button.setImageResource(R.drawable.delay_between);

                    Log.v("DEBUG:","Qari Delay Off");
                }
            }
        });


        loop_button = new ImageView(mctx);
        addView(loop_button);
        if (!mapp.ayah_loop) {
            loop_button.setImageResource(R.drawable.loop);
        }
        else {
            loop_button.setImageResource(R.drawable.loop_on);
        }
        loop_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                handleAnimation(loop_button);
                // nextAyah reads mapp.ayah_loop only after the checked ayahs and any chained
                // repeats are used up, and then restarts the list from the first checked ayah.
                if (!mapp.ayah_loop) {
                    mapp.ayah_loop = true;
                    loop_button.setImageResource(R.drawable.loop_on);

                    Log.v("DEBUG:","Loop On");
                    mapp.displayToast(mctx, loop_button, "Loop Playback On", 0);
                }
                else {
                    mapp.displayToast(mctx, loop_button, "Loop Playback Off", 0);
                    mapp.ayah_loop = false;
                    loop_button.setImageResource(R.drawable.loop);

                    Log.v("DEBUG:","Loop Off");
                }
            }
        });

        // Both repeat buttons are stored on mapp and get their images from counts kept there, so
        // set_repeat_img and set_whole_checked_img must run only after each button is created.
        mapp.repeat_button = new ImageView(mctx);
        set_repeat_img();
        addView(mapp.repeat_button);

        mapp.repeat_checked_button = new ImageView(mctx);
        set_whole_checked_img();
        addView(mapp.repeat_checked_button);

        previous_button = new ImageView(mctx);
        previous_button.setImageResource(R.drawable.previous_surah);
        addView(previous_button);

        play_recording = new ImageView(mctx);
        play_recording.setImageResource(R.drawable.play_recorded);
        addView(play_recording);

        mapp.ayah_play_button = new ImageView(mctx);
        mapp.ayah_play_button.setImageResource(R.drawable.play);
        addView(mapp.ayah_play_button);



        download_button = new ImageView(mctx);
        download_button.setImageResource(R.drawable.download_button);
        addView(download_button);

        english_download_button = new ImageView(mctx);
        english_download_button.setImageResource(R.drawable.download_eng_button);
        english_download_button.setVisibility(View.GONE);
        addView(english_download_button);

        // The spinner is clickable only to explain by toast where to follow or cancel the
        // download.
        download_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
        download_progress.setVisibility(View.GONE);
        download_progress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mapp.displayToast(mctx, arg0, "Surah download in progress.  Look in your notifications pull down menu for status or to cancel.", 1);
            }
        });
        // toggle_play_download_progress_button, called a few lines below, replaces this listener
        // with one built for the surah that is current at that moment.
        download_button.setOnClickListener(new DownloaderServiceListener(mapp.get_current_surah(),
                context, app, download_button, download_progress));
        addView(download_progress);

        english_download_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
        english_download_progress.setVisibility(View.GONE);
        english_download_progress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mapp.displayToast(mctx, arg0, "Surah download in progress.  Look in your notifications pull down menu for status or to cancel.", 1);
            }
        });
        addView(english_download_progress);

        mapp.ayah_pause_button = new ImageView(mctx);
        mapp.ayah_pause_button.setImageResource(R.drawable.pause);
        addView(mapp.ayah_pause_button);
        // Called only after the play, pause, download and English widgets all exist, because it
        // sets the visibility of every one of them.
        toggle_play_download_progress_button();
        stop_button = new ImageView(mctx);
        stop_button.setImageResource(R.drawable.stop);
        addView(stop_button);

        next_button = new ImageView(mctx);
        next_button.setImageResource(R.drawable.next_surah);
        addView(next_button);

        mapp.repeat_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAnimation(mapp.repeat_button);
                // The button cycles the count 0, 1, 2, 3, 0 and cycles from the current countdown
                // rather than from the chosen value. Example: with repeat_set 3 and one replay
                // already done, repeat_count is 2, so a press sets both values to 3. A count
                // outside 0 to 3 leaves everything unchanged.
                if (mapp.repeat_count == 0) {
                    mapp.displayToast(mctx, mapp.repeat_button, "Repeat each checked ayah 1 time", 0);
                    mapp.repeat_count = 1;
                    mapp.repeat_set = 1;
                    mapp.repeat_button.setImageResource(R.drawable.one);
                }
                else if (mapp.repeat_count == 1) {
                    mapp.displayToast(mctx, mapp.repeat_button, "Repeat each checked ayah 2 times", 0);
                    mapp.repeat_count = 2;
                    mapp.repeat_set = 2;
                    mapp.repeat_button.setImageResource(R.drawable.two);
                }
                else if (mapp.repeat_count == 2) {
                    mapp.displayToast(mctx, mapp.repeat_button, "Repeat each checked ayah 3 times", 0);
                    mapp.repeat_count = 3;
                    mapp.repeat_set = 3;
                    mapp.repeat_button.setImageResource(R.drawable.three);
                }
                else if (mapp.repeat_count == 3) {
                    mapp.displayToast(mctx, mapp.repeat_button, "Repeat each checked ayah off", 0);
                    mapp.repeat_count = 0;
                    mapp.repeat_set = 0;
                    mapp.repeat_button.setImageResource(R.drawable.zero);
                }

            }
        });

        mapp.repeat_checked_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleAnimation(mapp.repeat_checked_button);
                // The button cycles 0, 1, 2, 3, 0. nextAyah lowers the value by one each time it
                // restarts the list, so a value of 2 plays the whole checked list three times
                // before loop or stop is considered.
                if (mapp.repeat_whole_checked == 0) {
                    mapp.repeat_whole_checked = 1;
                    mapp.repeat_checked_button.setImageResource(R.drawable.one_chained);
                    mapp.displayToast(mctx, mapp.repeat_checked_button, "Repeat checked ayahs together 1 time", 0);
                }
                else if (mapp.repeat_whole_checked == 1) {
                    mapp.repeat_whole_checked = 2;
                    mapp.repeat_checked_button.setImageResource(R.drawable.two_chained);
                    mapp.displayToast(mctx, mapp.repeat_checked_button, "Repeat checked ayahs together 2 times", 0);
                }
                else if (mapp.repeat_whole_checked == 2) {
                    mapp.repeat_whole_checked = 3;
                    mapp.repeat_checked_button.setImageResource(R.drawable.three_chained);
                    mapp.displayToast(mctx, mapp.repeat_checked_button, "Repeat checked ayahs together 3 times", 0);
                }
                else if (mapp.repeat_whole_checked == 3) {
                    mapp.repeat_whole_checked = 0;
                    mapp.repeat_checked_button.setImageResource(R.drawable.zero_chained);
                    mapp.displayToast(mctx, mapp.repeat_button, "Repeat checked ayahs together off", 0);
                }

            }
        });

        mapp.ayah_play_button.setOnClickListener(new PlayAyahsCheckedListener(mctx, 0));
        play_recording.setOnClickListener(new PlayAyahsCheckedListener(mctx, 1));

        mapp.ayah_pause_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second press while already paused does nothing. Resuming is handled by either
                // play listener.
                if (!mapp.ayah_is_paused) {
                    mapp.ayah_is_paused = true;

                    // Dropping a posted inter-ayah wait keeps the next clip from starting while
                    // the run is paused.
                    mdelay_handler.removeCallbacksAndMessages(null);
                    mapp.mp.pause();

                    mapp.ayah_pause_button.setVisibility(View.GONE);
                    // The play button shown matches the current source, although either play
                    // listener resumes, because both check ayah_is_paused first.
                    if (mtype == 1) {
                        play_recording.setVisibility(View.VISIBLE);
                    }
                    else {
                        mapp.ayah_play_button.setVisibility(View.VISIBLE);
                    }
                    handleAnimation(mapp.ayah_play_button);

                    mapp.displayToast(mctx, mapp.ayah_pause_button, "Paused Playback", 0);
                }
            }
        });

        stop_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Already stopped means there is nothing to do. After the reset, every completion
                // callback that still fires returns at once, because each checks ayah_is_stopped
                // first.
                if (!mapp.ayah_is_stopped) {

                    handleAnimation(stop_button);
                    mdelay_handler.removeCallbacksAndMessages(null);
                    mapp.mp.reset();

                    mapp.ayah_is_stopped = true;
                    mapp.ayah_is_paused = false;
                    mapp.ayah_pause_button.setVisibility(View.GONE);
                    play_recording.setVisibility(View.VISIBLE);
                    // Stop shows the record button directly. toggle then chooses between play and
                    // a download widget for the surah.
                    toggle_play_download_progress_button();

                    ayah_player_info.setText(mapp.not_playing_info());

                    mapp.displayToast(mctx, stop_button, "Stopped Playback", 0);
                    mapp.surah_trail_on = false;
                }
            }
        });

        next_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only during a run. It jumps to the next checked ayah, starts again at the
                // first qari with the chosen repeat count, and drops any remaining qaris or
                // repeats of the current ayah.
                if (!mapp.ayah_is_stopped) {
                    if (mapp.ayah_iterator != null) {
                        if (mapp.ayah_iterator.hasNext()) {
                            handleAnimation(next_button);
                            mapp.current_playing_qari = 0;
                            if (mapp.repeat_set > 0) {
                                mapp.repeat_count = mapp.repeat_set;
                                set_repeat_img();
                            }
                            Integer ayah_number = (Integer) mapp.ayah_iterator.next();
                            mapp.setAyahplayer_ayah_number(ayah_number);
                            ayah_player_info.setText(mapp.current_ayah_playback_info());
                            // Replays with the source of the button that started the run.
                            playAyahs(mtype);
                            mapp.displayToast(mctx, next_button, "Playing next checked ayah", 0);
                        }
                        else {
                            mapp.displayToast(mctx, next_button, "Already playing last checked ayah", 0);
                        }
                    }
                }

            }
        });

        previous_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click animation plays even when stopped. Only the navigation below depends
                // on an active run.
                handleAnimation(previous_button);
                if (!mapp.ayah_is_stopped) {

                    if (mapp.ayah_iterator != null) {
                        mapp.current_playing_qari = 0;
                        if (mapp.repeat_set > 0) {
                            mapp.repeat_count = mapp.repeat_set;
                            set_repeat_img();
                        }
                        // ListIterator.previous() alone would return the element just returned by
                        // next(), so the iterator steps back twice and forward once to reach the
                        // ayah before the current one.
                        if (mapp.ayah_iterator.previousIndex() > 0) {
                            // Example: with checked ayahs [3, 5, 8] while 8 plays, previousIndex
                            // is 2. The two previous calls return 8 and then 5, and next returns 5
                            // again, which leaves the cursor so that a later next yields 8.
                            mapp.ayah_iterator.previous();
                            mapp.ayah_iterator.previous();
                            Integer ayah_number = (Integer) mapp.ayah_iterator.next();
                            mapp.setAyahplayer_ayah_number(ayah_number);
                            ayah_player_info.setText(mapp.current_ayah_playback_info());
                            playAyahs(mtype);
                            mapp.displayToast(mctx, previous_button, "Playing previous checked ayah", 0);
                        }
                        else {
                            // previousIndex 0 means the first checked ayah is playing, so that
                            // ayah restarts without moving the iterator.
                            mapp.displayToast(mctx, previous_button, "Restarting playback of first checked ayah", 0);
                            ayah_player_info.setText(mapp.current_ayah_playback_info());
                            playAyahs(mtype);
                        }
                    }
                }
            }
        });



    }

    /**
     * Maps repeat_count 0 to 3 onto its icon, and any other count leaves the image as it is. It is
     * called after each countdown so the icon shows the replays that remain.
     */
    public void set_repeat_img () {
        if (mapp.repeat_count == 0) {
            mapp.repeat_button.setImageResource(R.drawable.zero);
        }
        else if (mapp.repeat_count == 1) {
            mapp.repeat_button.setImageResource(R.drawable.one);
        }
        else if (mapp.repeat_count == 2) {
            mapp.repeat_button.setImageResource(R.drawable.two);
        }
        else if (mapp.repeat_count == 3) {
            mapp.repeat_button.setImageResource(R.drawable.three);
        }
    }

    /**
     * Maps repeat_whole_checked 0 to 3 onto its chained icon, and any other value leaves the image
     * as it is.
     */
    public void set_whole_checked_img () {
        if (mapp.repeat_whole_checked == 0) {
            mapp.repeat_checked_button.setImageResource(R.drawable.zero_chained);
        }
        else if (mapp.repeat_whole_checked == 1) {
            mapp.repeat_checked_button.setImageResource(R.drawable.one_chained);
        }
        else if (mapp.repeat_whole_checked == 2) {
            mapp.repeat_checked_button.setImageResource(R.drawable.two_chained);
        }
        else if (mapp.repeat_whole_checked == 3) {
            mapp.repeat_checked_button.setImageResource(R.drawable.three_chained);
        }
    }

    /**
     * Returns true only when slot 0 has the current surah and every set slot among 1 and 2 has it
     * too. Slot 0 is checked without isSet. Example: slots 0 and 2 downloaded, but slot 1 set and
     * missing, gives false.
     */
    public boolean is_surah_downloaded() {
        boolean result = false;
        //check if first qari is downloaded
        if (mapp.surahs_downloaded[0].containsKey(mapp.get_current_surah())) {
            result = true;
        }
        //if second qari is checked, check if it is downloaded also
        if (mapp.selected_qaris[1].isSet()) {
            //if not downloaded, set result to false
            if (!mapp.surahs_downloaded[1].containsKey(mapp.get_current_surah())) {
                result = false;
            }
        }
        //if third qari is checked, check if it is downloaded also
        if (mapp.selected_qaris[2].isSet()) {
            //if not downloaded, set result to false
            if (!mapp.surahs_downloaded[2].containsKey(mapp.get_current_surah())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns true when the qari id taken from surahs_downloading matches slot 0 or any set slot 1
     * or 2. A download by a qari that is no longer selected therefore shows the download button
     * instead of the spinner.
     */
    public boolean is_surah_qari_downloading(int qari_downloading) {
        boolean result = false;
        //check if first qari is the one downloading
        if (mapp.selected_qaris[0].getSelected_qari_id() == qari_downloading) {
            result = true;
        }
        //if second qari is checked, check if it is the one downloading
        if (mapp.selected_qaris[1].isSet()) {
            if (mapp.selected_qaris[1].getSelected_qari_id() == qari_downloading) {
                result = true;
            }
        }
        //if third qari is checked, check if it is the one downloading
        if (mapp.selected_qaris[2].isSet()) {
            if (mapp.selected_qaris[2].getSelected_qari_id() == qari_downloading) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Both download listeners are rebuilt on every call, so they refer to the surah current now
     * and not the one from construction. The visibility tree then handles three cases: surah
     * downloaded, surah downloading by a selected qari, or neither.
     */
    public void toggle_play_download_progress_button() {

        download_button.setOnClickListener(new DownloaderServiceListener(mapp.get_current_surah(), mctx, mapp, download_button, download_progress));
        english_download_button.setOnClickListener(new EnglishDownloaderServiceListener(mapp.get_current_surah(),
                mctx, mapp, english_download_button, english_download_progress));

        //Manage play and download buttons
        if (is_surah_downloaded()) {
            download_button.setVisibility(View.GONE);
            download_progress.setVisibility(View.GONE);
            // A stopped run offers play. Otherwise pause stays visible, and this includes a run
            // that is paused.
            if(mapp.ayah_is_stopped)
            {
                mapp.ayah_pause_button.setVisibility(View.GONE);
                mapp.ayah_play_button.setVisibility(View.VISIBLE);
            }
            else
            {
                mapp.ayah_play_button.setVisibility(View.GONE);
                mapp.ayah_pause_button.setVisibility(View.VISIBLE);
            }
            // With English linked and its translation missing, both play and pause are hidden, so
            // the translation must be downloaded, or be downloading, before playback can start.
            if (mapp.ayah_english_linked) {
                //check if this surah's English translation has been downloaded
                if (!mapp.english_downloaded.containsKey(mapp.get_current_surah())) {
                    if (!mapp.english_downloading.containsKey(mapp.get_current_surah())) {
                        //make it possible to download
                        english_download_button.setVisibility(View.VISIBLE);
                        english_download_progress.setVisibility(View.GONE);
                        mapp.ayah_play_button.setVisibility(View.GONE);
                        mapp.ayah_pause_button.setVisibility(View.GONE);
                    }
                    else {
                        //show downloading english progress
                        english_download_progress.setVisibility(View.VISIBLE);
                        english_download_button.setVisibility(View.GONE);
                        mapp.ayah_play_button.setVisibility(View.GONE);
                        mapp.ayah_pause_button.setVisibility(View.GONE);
                    }
                }
                else {
                    english_download_button.setVisibility(View.GONE);
                    english_download_progress.setVisibility(View.GONE);
                }
            }
            else {
                english_download_button.setVisibility(View.GONE);
                english_download_progress.setVisibility(View.GONE);
            }
        }
        else {
            // The recitation is not fully on disk, so play and pause are always hidden here and
            // either a spinner or the download button shows.
            if (mapp.surahs_downloading.containsKey(mapp.get_current_surah())) {
                //get element value for current surah
                int qari_downloading = (Integer) mapp.surahs_downloading.get(mapp.get_current_surah());
                // The stored value is a qari id. It is unboxed here and compared with the selected
                // qaris.
                if (is_surah_qari_downloading(qari_downloading)) {
                    //show downloading progress
                    mapp.ayah_play_button.setVisibility(View.GONE);
                    mapp.ayah_pause_button.setVisibility(View.GONE);
                    download_button.setVisibility(View.GONE);
                    english_download_progress.setVisibility(View.GONE);
                    english_download_button.setVisibility(View.GONE);
                    download_progress.setVisibility(View.VISIBLE);
                }
                else {
                    mapp.ayah_play_button.setVisibility(View.GONE);
                    mapp.ayah_pause_button.setVisibility(View.GONE);
                    download_progress.setVisibility(View.GONE);
                    english_download_progress.setVisibility(View.GONE);
                    english_download_button.setVisibility(View.GONE);
                    download_button.setVisibility(View.VISIBLE);
                }
            }
            else {
                //not downloading
                mapp.ayah_play_button.setVisibility(View.GONE);
                mapp.ayah_pause_button.setVisibility(View.GONE);
                download_progress.setVisibility(View.GONE);
                english_download_progress.setVisibility(View.GONE);
                english_download_button.setVisibility(View.GONE);
                download_button.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * If any of the surah or bookmark players is still marked active, the shared MediaPlayer may
     * hold its clip. The player is then reset, and every one of those flags is set to stopped and
     * unpaused together.
     */
    public void reset_surah_playing() {
        //if mp is playing a surah, stop it
        if (!mapp.surah_is_stopped || !mapp.bookmark_ayah_is_stopped || !mapp.bookmark_surah_is_stopped) {
            mapp.mp.reset();

            //reset surah playing flags
            mapp.surah_is_stopped = true;
            mapp.surah_is_paused = false;
            mapp.bookmark_ayah_is_stopped = true;
            mapp.bookmark_ayah_is_paused = false;
            mapp.bookmark_surah_is_stopped = true;
            mapp.bookmark_surah_is_paused = false;
        }
    }


    /**
     * Plays the current ayah for mapp.current_playing_qari (local_type 0) or the user's recording
     * (local_type 1), then installs the completion callback that drives the rest of the run. Each
     * call first drops any pending wait, so one completion cannot schedule two clips.
     */
    public void playAyahs(int local_type) {
        mdelay_handler.removeCallbacksAndMessages(null);
        String ayah_playing = "";
        if (local_type == 1) {
            // Example: current surah 2, ayah 255 gives the recording path followed by 2_255.mp4.
            // The qari branch gives the qari media path followed by /002255.mp3.
            ayah_playing = mapp.current_self_recording_path + mapp.get_current_surah() + "_" + mapp.getAyahplayer_ayah_number() + ".mp4";
        }
        else {
            ayah_playing = mapp.selected_qaris[mapp.current_playing_qari].getFull_media_path() + "/" + position_to_file(Integer.valueOf(mapp.get_current_surah()), Integer.valueOf(mapp.getAyahplayer_ayah_number()));

        }
        System.out.println("Playing: " + ayah_playing);
        try {
            mapp.mp.reset();
            try {
                // Errors from setDataSource are only printed. prepare() below then runs on a
                // player without a data source, and the IllegalStateException that likely follows
                // is caught below.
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
            // prepare is synchronous, so the duration read next is known before playback starts.
            // The cost is that the calling thread blocks while the file loads.
            mapp.mp.prepare();

            mapp.set_current_delay(mapp.mp.getDuration());

            if (mapp.ayah_trail) {
                // Ayah numbers start at 1 and list positions at 0, so ayah 7 selects row 6.
                mayah_trailer.setSelection(mapp.getAyahplayer_ayah_number() - 1);
                doSomeAnimation(mapp.getAyahplayer_ayah_number() - 1,
                        delay_between_ms);

                Log.v("DEBUG:", "The first visible position is now: " + mayah_trailer.getFirstVisiblePosition() + " and selection is " + (mapp.getAyahplayer_ayah_number() - 1));
            }
            ayah_player_info.setText(mapp.current_ayah_playback_info());
            int mediaFileLengthInMilliseconds = mapp.mp.getDuration();
            mapp.player_highlight(ayah_player_info, mediaFileLengthInMilliseconds);

            mayah_player_seek.setMax(mediaFileLengthInMilliseconds); // Set the Maximum range of the
            // seekBar
            mayah_player_seek.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The bar's progress is read on every touch event and the player seeks there
                    // only while playing. Returning false lets the SeekBar still handle the drag
                    // itself.
                    if (mapp.mp.isPlaying()) {
                        int playPositionInMillisecconds = mayah_player_seek.getProgress();
                        mapp.mp.seekTo(playPositionInMillisecconds);
                    }
                    return false;
                }
            });

            // The progress updater gets the same length that was used for the bar's maximum, so
            // the bar and the clip share one scale.
            mapp.mp.start(); // Start Playing
            mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mapp.mp);

        } catch (IOException e) {
            // Handle the error here.
            Log.v("AYAHPLAYBACK", e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The listener is attached after the try even when loading failed, and it replaces the one
        // from the previous clip. Everything it does is skipped once ayah_is_stopped is true.
        mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mpo) {
                if (!mapp.ayah_is_stopped) {
                    // The English translation plays only after the clip of the last selected qari
                    // for this ayah, and only when the translation for the surah is on disk.
                    // Example: with two qaris it follows qari index 1.
                    if (mapp.ayah_english_linked && mapp.check_english_downloaded_surah(mapp.get_current_surah())) {
                        if (mapp.current_playing_qari == mapp.total_selected_playing_qari - 1) {
                            //play English translation!
                            String english_translation = mapp.english_translation_path + position_to_file(Integer.valueOf(mapp.get_current_surah()), Integer.valueOf(mapp.getAyahplayer_ayah_number()));
                            // The translation file uses the same three-digit name as the
                            // recitation, for example 002255.mp3 under the English translation
                            // path.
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

                                mayah_player_seek.setMax(mediaFileLengthInMilliseconds2); // Set the Maximum range of the
                                // seekBar
                                mayah_player_seek.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (mpo.isPlaying()) {
                                            int playPositionInMillisecconds = mayah_player_seek.getProgress();
                                            mapp.mp.seekTo(playPositionInMillisecconds);
                                        }
                                        return false;
                                    }
                                });

                                mpo.start(); // Start Playing
                                mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds2, mpo);
                                // This replaces the outer completion listener on the same player,
                                // so the repeat or advance step runs once, after the translation
                                // ends. The next playAyahs call installs the outer listener again.
                                mpo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mpo) {
                                        if (!mapp.ayah_is_stopped) {
                                            if(mapp.ayah_qaridelay_on){
                                                  // Stop, pause and a fresh start remove the pending
                                                  // runnable from mdelay_handler, so a stop during the
                                                  // wait leads to neither playAyahs nor nextAyah.
                                                  mdelay_handler.postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          // A remaining repeat replays the same qari's clip,
                                                          // and with English linked the translation follows it
                                                          // again.
                                                          if (mapp.repeat_count > 0) {
                                                              mapp.repeat_count = mapp.repeat_count - 1;
                                                              set_repeat_img();

                                                              playAyahs(local_type);
                                                          }
                                                          else {
                                                              nextAyah();
                                                          }
                                                      }
                                                      }, mapp.delay_between_ms);
                                            }
                                            else {
                                                if (mapp.repeat_count > 0) {
                                                    mapp.repeat_count = mapp.repeat_count - 1;
                                                    set_repeat_img();

                                                    playAyahs(local_type);
                                                }
                                                else {
                                                    nextAyah();
                                                }
                                            }
                                        }
                                    }

                                });

                            } catch (IOException e) {
                                // Handle the error here.
                                Log.v("SURAHPLAYBACK", e.getMessage());
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            // This path covers English linked with a later qari still to play:
                            // wait if enabled, then repeat or advance.
                            if(mapp.ayah_qaridelay_on){
                                mdelay_handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mapp.repeat_count > 0) {
                                            mapp.repeat_count = mapp.repeat_count - 1;
                                            set_repeat_img();

                                            playAyahs(local_type);
                                        }
                                        else {
                                            nextAyah();
                                        }
                                    }
                                }, mapp.delay_between_ms);
                            }
                            else {
                                if (mapp.repeat_count > 0) {
                                    mapp.repeat_count = mapp.repeat_count - 1;
                                    set_repeat_img();

                                    playAyahs(local_type);
                                }
                                else {
                                    nextAyah();
                                }
                            }
                        }
                    }
                    else {
                        // English is not linked or its translation is missing, so the same wait,
                        // repeat or advance steps run.
                        if(mapp.ayah_qaridelay_on){
                            mdelay_handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mapp.repeat_count > 0) {
                                        mapp.repeat_count = mapp.repeat_count - 1;
                                        set_repeat_img();

                                        playAyahs(local_type);
                                    }
                                    else {
                                        nextAyah();
                                    }
                                }
                            }, mapp.delay_between_ms);
                        }
                        else {
                            // Example with repeat_set 2 and one qari: the clip ends with
                            // repeat_count 2, plays again at 1 and again at 0, and then nextAyah
                            // moves on and restores 2 for the next ayah, giving three plays per
                            // ayah.
                            if (mapp.repeat_count > 0) {
                                mapp.repeat_count = mapp.repeat_count - 1;
                                set_repeat_img();

                                playAyahs(local_type);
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
     * Finds the on-screen row for a list position and fades it from 0.8 to full opacity. Rows that
     * are not laid out are skipped with a warning, because a ListView holds child views only for
     * visible rows.
     */
    private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
        int wantedPosition = ayah_to_animate;
        int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = wantedPosition - firstPosition;
        // Say, first visible position is 8, you want position 10, wantedChild
        // will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
            Log.w("DEBUG",
                    "Unable to get view for desired position, because it's not being displayed on screen.");
            return;
        }
        View wantedView = mayah_trailer.getChildAt(wantedChild);
        // Fade the wanted row in briefly
        AlphaAnimation fade_it = new AlphaAnimation(.8f, 1.0f);
        fade_it.setDuration(durationMillis);
        wantedView.startAnimation(fade_it);
    }

    /**
     * Chooses what follows a finished ayah, in priority order: next qari, next checked ayah,
     * chained repeat of the whole list, loop, else end of the run. It relies on mapp.ayah_iterator
     * and list_ayahs being set by a fresh start.
     */
    private void nextAyah()
    {
        // Only qari recitations step through the selected qaris. Recordings have one clip per
        // ayah.
        if (mapp.current_playing_qari < mapp.total_selected_playing_qari - 1 && mtype == 0) {
            mapp.current_playing_qari = mapp.current_playing_qari + 1;
            System.out.println("current playing qari is: " + mapp.current_playing_qari);
            if (mapp.repeat_set > 0) {
                mapp.repeat_count = mapp.repeat_set;
                set_repeat_img();
            }

            playAyahs(0);
        }
        else if (mapp.ayah_iterator.hasNext()) {
            // A new ayah starts again at the first qari with the chosen repeat count restored.
            mapp.current_playing_qari = 0;
            mapp.setAyahplayer_ayah_number((Integer) mapp.ayah_iterator.next());
            Log.v("DEBUG:", "Now playing ayah "
                    + mapp.getAyahplayer_ayah_number());
            if (mapp.repeat_set > 0) {
                mapp.repeat_count = mapp.repeat_set;
                set_repeat_img();
            }

            if (mtype == 1) {
                playAyahs(1);
            }
            else {
                playAyahs(0);
            }
        }
        else if (mapp.repeat_whole_checked > 0) {
            // Example: repeat_whole_checked 2 restarts the list twice, so the list plays three
            // times in all. repeat_set is zeroed here, so ayahs after the restart get no per-ayah
            // repeat count restored.
            mapp.current_playing_qari = 0;
            mapp.ayah_iterator = list_ayahs.listIterator();
            mapp.setAyahplayer_ayah_number((Integer) mapp.ayah_iterator.next());
            ayah_player_info.setText(mapp.current_ayah_playback_info());
            mapp.repeat_whole_checked = mapp.repeat_whole_checked - 1;
            mapp.repeat_set = 0;
            Log.v("DEBUG:", "Now playing ayah "
                    + mapp.getAyahplayer_ayah_number());
            set_whole_checked_img();

            if (mtype == 1) {
                playAyahs(1);
            }
            else {
                playAyahs(0);
            }
        }
        else if (mapp.ayah_loop) {
            // Looping restarts the list each time it ends until stop is pressed.
            // repeat_whole_checked has already reached 0 by the time this branch runs.
            mapp.current_playing_qari = 0;
            mapp.ayah_iterator = list_ayahs.listIterator();
            mapp.setAyahplayer_ayah_number( (Integer) mapp.ayah_iterator.next());
            ayah_player_info.setText(mapp.current_ayah_playback_info());
            Log.v("DEBUG:", "Now playing ayah "
                    + mapp.getAyahplayer_ayah_number());
            if (mtype == 1) {
                playAyahs(1);
            }
            else {
                playAyahs(0);
            }
        }
        else {
            // toggle buttons back
            mapp.ayah_pause_button.setVisibility(View.GONE);
            // End of the run. Marking the run stopped lets toggle bring back play, and the icons
            // are redrawn from counts that the run may have lowered.
            play_recording.setVisibility(View.VISIBLE);
            mapp.ayah_is_stopped = true;
            toggle_play_download_progress_button();


            ayah_player_info.setText(mapp.current_ayah_playback_info());
            set_whole_checked_img();
            set_repeat_img();

        }
    }

    /**
     * Builds a name of the form SSSAAA.mp3, padding each number with leading zeros to three
     * digits. Numbers with three or more digits are used as they are. Example: surah 2, ayah 7
     * gives 002007.mp3, and surah 114, ayah 6 gives 114006.mp3.
     */
    public String position_to_file( Integer surah_pos, Integer ayah_pos) {
        //format surah to file name
        String surah_number_string = surah_pos.toString();
        String surah_prepend = "";
        if (surah_number_string.length() == 1)
        {
            surah_prepend = "00";
        }
        else if (surah_number_string.length() == 2) {
            surah_prepend = "0";
        }
        //what we have now is a 3 digit surah number string
        String mp3surahnum = surah_prepend + surah_number_string;
        //now do the ayah number, we want a 3 digit ayah number string
        String ayah_number_string = ayah_pos.toString();
        String ayah_prepend = "";
        if (ayah_number_string.length() == 1)
        {
            ayah_prepend = "00";
        }
        else if (ayah_number_string.length() == 2) {
            ayah_prepend = "0";
        }
        //what we have now is a 3 digit ayah number string
        String mp3ayahnum = ayah_prepend + ayah_number_string;
        String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
        Log.v("DEBUG:","returning file string " + converted_filename);
        return converted_filename;
    }

    public void handleAnimation(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
    }

    public void handleRotateAnimation(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
    }

    /**
     * One instance serves the play button (type 0) and one the record button (type 1). Either one
     * resumes a paused run or starts a new run from the checked ayahs.
     */
    class PlayAyahsCheckedListener implements View.OnClickListener {

        Context mctx;
        int local_type;
        PlayAyahsCheckedListener(Context ctx, int type) {
            mctx = ctx;
            local_type = type;
        }

        @Override
        public void onClick(View v) {
            // mtype is set before the branch, so even a resume switches the source that later
            // next, previous and nextAyah calls use.
            mtype = local_type;

            // This branch resumes only a paused run that has not been stopped. Any other state
            // starts over from the first checked ayah.
            if (mapp.ayah_is_paused && !mapp.ayah_is_stopped) {
                mapp.ayah_is_paused = false;

                play_recording.setVisibility(View.GONE);
                mapp.ayah_play_button.setVisibility(View.GONE);
                mapp.ayah_pause_button.setVisibility(View.VISIBLE);
                handleAnimation(mapp.ayah_pause_button);

                // The player still holds the paused clip, so start continues from where pause left
                // it.
                mapp.mp.start();
                mapp.displayToast(mctx, v, "Resuming Playback", 0);
            }
            else {
                // A fresh start drops any pending wait first, so a leftover callback cannot
                // advance the new run.
                mdelay_handler.removeCallbacksAndMessages(null);
                mapp.ayah_is_stopped = false;

                // The list is a new snapshot of the checked keys, and its order follows the key
                // set of ayahs_checked.
                list_ayahs = new ArrayList<Object>(mapp.ayahs_checked.keySet());
                mapp.ayah_iterator = list_ayahs.listIterator();

                // With nothing checked, no clip plays and the buttons stay as they are.
                if (mapp.ayah_iterator.hasNext()) {

                    play_recording.setVisibility(View.GONE);
                    mapp.ayah_play_button.setVisibility(View.GONE);
                    mapp.ayah_pause_button.setVisibility(View.VISIBLE);
                    handleAnimation(mapp.ayah_pause_button);

                    mapp.setAyahplayer_ayah_number((Integer) mapp.ayah_iterator.next());
                    // Records the surah of this run at the start.
                    mapp.setAyahplayer_surah_number(mapp.get_current_surah());
                    ayah_player_info.setText(mapp.current_ayah_playback_info());
                    Log.v("DEBUG:", "Now playing ayah "
                            + mapp.getAyahplayer_ayah_number());

                    // Slot 0 always counts, and each set slot 1 or 2 adds one, giving one to three
                    // qaris per ayah.
                    int total_qaris_playing = 1;
                    System.out.println("Selected Qari 2 is: " + mapp.selected_qaris[1].getSelected_qari_name() + " and isSet is: " + mapp.selected_qaris[1].isSet());
                    if (mapp.selected_qaris[1].isSet()) {
                        total_qaris_playing = total_qaris_playing + 1;
                    }
                    if (mapp.selected_qaris[2].isSet()) {
                        total_qaris_playing = total_qaris_playing + 1;
                    }

                    mapp.total_selected_playing_qari = total_qaris_playing;
                    mapp.current_playing_qari = 0;

                    if (local_type == 1) {
                        playAyahs(1);
                    }
                    else {
                        playAyahs(0);
                    }

                    mapp.displayToast(mctx, v, "Playback Of Checked Ayahs Started", 0);
                }
            }
        }
    }
}
