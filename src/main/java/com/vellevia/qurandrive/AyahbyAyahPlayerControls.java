/*
 * Builds a row of player controls that plays a single ayah through each selected qari in turn,
 * with an optional English translation, a repeat count and a delay between plays. Most state lives
 * on the shared MyApplication object: the one MediaPlayer, the stopped and paused flags, the
 * repeat counters and the play and pause buttons. Keeping it there lets other playing modes see
 * this state and reset it. The play listener counts the selected qaris and calls playAyahs. The
 * completion listener that playAyahs installs then repeats the ayah, hands over to nextAyah for
 * the next qari, or plays the translation after the last qari. The download and recording buttons
 * are shown or hidden from the download maps and from the recording file on disk.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor reads the current surah and ayah and the shared MediaPlayer straight away, so
 * MyApplication must already hold a player and qari selections when this view is created.
 */
public class AyahbyAyahPlayerControls extends LinearLayout {

    private Context mctx;

    /**
     * Handed on unchanged to ShareWordServiceListener when the share button is wired.
     */
    int mayah_corpusid;

    MyApplication mapp;
    /**
     * Ayahs queued for the current play session. It stays null until the play button starts a
     * fresh session, which fills it with just the current ayah; nextAyah reads it again when
     * looping.
     */
    private List<Object> list_ayahs;

    ImageView download_button;
    ProgressBar download_progress;
    ImageView english_download_button;
    ProgressBar english_download_progress;
    ImageView stop_button;
    ImageView record_button;
    ImageView play_recording;
    ImageView share_recording;
    ImageView community_recordings;
    /**
     * Owned by the caller. Each clip that playAyahs loads replaces its max and its touch listener.
     */
    SeekBar mayah_by_ayah_seek;
    public TextView ayah_player_info;
    int delay_between_ms = 0;


    /**
     * Adds the children in display order: repeat, play, pause, both download buttons, both
     * spinners, stop, record, play recording, share and community. It then sets their visibility
     * from the download and recording state, and only after that wires the listeners for repeat,
     * play, pause and stop.
     */
    public AyahbyAyahPlayerControls(Context context, MyApplication app, AyahAdapter load_ayahs, TextView player_info, int ayah_corpusid, SeekBar ayah_by_ayah_seek) {
        super(context);

        mapp = app;
        mctx = context;
        mayah_corpusid = ayah_corpusid;
        mayah_by_ayah_seek = ayah_by_ayah_seek;
        this.setGravity(Gravity.CENTER);

        // If other playing mode is active reset that
        reset_surah_playing();

        ayah_player_info = player_info;
        // Starts on the idle text; playAyahs and nextAyah overwrite it as playback moves on.
        ayah_player_info.setText(mapp.not_playing_info());

        // The repeat, play and pause buttons are stored on MyApplication rather than in this view,
        // so every user of the shared flags reaches the same widgets. Building a new controls
        // instance replaces them there.
        mapp.ayahbyayahrepeat_button = new ImageView(mctx);
        // Shows the repeat count already held in MyApplication, so a count chosen earlier stays
        // visible.
        set_repeat_img();
        addView(mapp.ayahbyayahrepeat_button);

        mapp.ayahbyayahayah_play_button = new ImageView(mctx);
        mapp.ayahbyayahayah_play_button.setImageResource(R.drawable.play);
        addView(mapp.ayahbyayahayah_play_button);

        mapp.ayahbyayahayah_pause_button = new ImageView(mctx);
        mapp.ayahbyayahayah_pause_button.setImageResource(R.drawable.pause);
        addView(mapp.ayahbyayahayah_pause_button);

        download_button = new ImageView(mctx);
        download_button.setImageResource(R.drawable.download_button);
        addView(download_button);

        english_download_button = new ImageView(mctx);
        english_download_button.setImageResource(R.drawable.download_eng_button);
        english_download_button.setVisibility(View.GONE);
        addView(english_download_button);

        // Both spinners stay hidden until toggle_play_download_progress_button finds the surah in
        // a downloading map. Tapping one only explains where the download status can be seen.
        download_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
        download_progress.setVisibility(View.GONE);
        download_progress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mapp.displayToast(mctx, view, "Surah download in progress.  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
            }
        });
        // The surah number is read once, here, and the listener keeps it, so a later change of the
        // current surah needs a new controls instance before a download targets that surah.
        download_button.setOnClickListener(new DownloaderServiceListener(mapp.get_current_surah(), context, app, download_button, download_progress));
        addView(download_progress);

        english_download_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
        english_download_progress.setVisibility(View.GONE);
        english_download_progress.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mapp.displayToast(mctx, view, "Surah download in progress.  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
            }
        });
        english_download_button.setOnClickListener(new EnglishDownloaderServiceListener(mapp.get_current_surah(), context, app, english_download_button, english_download_progress));
        addView(english_download_progress);

        stop_button = new ImageView(mctx);
        stop_button.setImageResource(R.drawable.stop);
        addView(stop_button);

        record_button = new ImageView(mctx);
        record_button.setImageResource(R.drawable.record_button);
        addView(record_button);

        play_recording = new ImageView(mctx);
        play_recording.setImageResource(R.drawable.play_recorded);
        addView(play_recording);

        share_recording = new ImageView(mctx);
        share_recording.setImageResource(R.drawable.share_icon);
        addView(share_recording);

        community_recordings = new ImageView(mctx);
        community_recordings.setImageResource(R.drawable.recordings_icon);
        addView(community_recordings);
        String recorded_ayah_file = mapp.current_self_recording_path + mapp.get_current_surah() + "_" + mapp.get_current_ayah() + ".mp4";

        // These calls must come after every child view exists, because both methods set the
        // visibility of the recording, download, play and pause views.
        this.toggle_recording_sharing();
        this.toggle_play_download_progress_button();

        mapp.ayahbyayahrepeat_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cycles the repeat count 0 -> 1 -> 2 -> 3 -> 0
                handleAnimation(mapp.ayahbyayahrepeat_button);
                // The count is cycled 0 -> 1 -> 2 -> 3 -> 0. Moving to 0 also clears
                // ayahbyayahrepeat_set, so nextAyah() does not restore a repeat count for
                // later qaris.
                if (mapp.ayahbyayahrepeat_count == 0)
                {
                    // Each step also writes ayahbyayahrepeat_set, so the chosen count survives the
                    // decrements made while repeating and nextAyah can restore it for the next
                    // qari.
                    mapp.ayahbyayahrepeat_count = 1;
                    mapp.ayahbyayahrepeat_set = 1;
                    mapp.ayahbyayahrepeat_button.setImageResource(R.drawable.one);
                }
                else if (mapp.ayahbyayahrepeat_count == 1)
                {
                    mapp.ayahbyayahrepeat_count = 2;
                    mapp.ayahbyayahrepeat_set = 2;
                    mapp.ayahbyayahrepeat_button.setImageResource(R.drawable.two);
                }
                else if (mapp.ayahbyayahrepeat_count == 2)
                {
                    mapp.ayahbyayahrepeat_count = 3;
                    mapp.ayahbyayahrepeat_set = 3;
                    mapp.ayahbyayahrepeat_button.setImageResource(R.drawable.three);
                }
                else if (mapp.ayahbyayahrepeat_count == 3)
                {
                    mapp.ayahbyayahrepeat_count = 0;
                    mapp.ayahbyayahrepeat_set = 0;
                    mapp.ayahbyayahrepeat_button.setImageResource(R.drawable.zero);
                }
            }
        });

        // PlayAyahsCheckedListener is a non-static inner class, so it reaches mapp, list_ayahs and
        // playAyahs of this instance directly.
        mapp.ayahbyayahayah_play_button.setOnClickListener(new PlayAyahsCheckedListener(mctx));

        mapp.ayahbyayahayah_pause_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only sets the flag and swaps the buttons. The MediaPlayer keeps its data
                // source and position, so the play listener resumes with start() instead of
                // reloading the file.
                if (!mapp.ayahbyayah_is_paused)
                {

                    mapp.ayahbyayah_is_paused = true;
                    mapp.mp.pause();

                    mapp.ayahbyayahayah_pause_button.setVisibility(View.GONE);
                    mapp.ayahbyayahayah_play_button.setVisibility(View.VISIBLE);
                    handleAnimation(mapp.ayahbyayahayah_play_button);
                }
            }
        });


        stop_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping resets the shared player and returns to the first qari, so the next tap
                // on play takes the fresh-start path. The stopped flag also makes a pending
                // delayed repeat return without playing, and makes the completion listener ignore
                // the end of a clip.
                if (!mapp.ayahbyayah_is_stopped)
                {
                    mapp.current_playing_qari = 0;
                    handleAnimation(stop_button);
                    mapp.mp.reset();
                    mapp.repeat_count = 0;
                    mapp.repeat_set = 0;
                    set_repeat_img();
                    mapp.ayahbyayah_is_stopped = true;
                    mapp.ayahbyayah_is_paused = false;
                    mapp.ayahbyayahayah_pause_button.setVisibility(View.GONE);
                    mapp.ayahbyayahayah_play_button.setVisibility(View.VISIBLE);
                    ayah_player_info.setText(mapp.not_playing_info());
                }
            }
        });

    }

    /**
     * Maps an ayah repeat count of 0 to 3 onto its digit image; any other value leaves the current
     * image in place.
     */
    public void set_repeat_img()
    {
        if (mapp.ayahbyayahrepeat_count == 0)
        {
            mapp.ayahbyayahrepeat_button.setImageResource(R.drawable.zero);
        }
        else if (mapp.ayahbyayahrepeat_count == 1)
        {
            mapp.ayahbyayahrepeat_button.setImageResource(R.drawable.one);
        }
        else if (mapp.ayahbyayahrepeat_count == 2)
        {
            mapp.ayahbyayahrepeat_button.setImageResource(R.drawable.two);
        }
        else if (mapp.ayahbyayahrepeat_count == 3)
        {
            mapp.ayahbyayahrepeat_button.setImageResource(R.drawable.three);
        }
    }

    /**
     * The first qari's map is checked unconditionally; the second and third count only when set.
     * Example: with surah 2 in maps 0 and 1, qari 3 set and surah 2 missing from map 2, the result
     * is false; with qari 3 unset it is true.
     */
    public boolean is_surah_downloaded()
    {
        boolean downloaded = false;

        if (mapp.surahs_downloaded[0].containsKey(mapp.get_current_surah()))
        {
            downloaded = true;
        }
        if ( (mapp.selected_qaris[1].isSet()) && !(mapp.surahs_downloaded[1].containsKey(mapp.get_current_surah())) )
        {
            downloaded = false;
        }
        if ( (mapp.selected_qaris[2].isSet()) && !(mapp.surahs_downloaded[2].containsKey(mapp.get_current_surah())) )
        {
            downloaded = false;
        }

        return downloaded;
    }

    /**
     * Shows one control group for the current surah. Play or pause appears when every needed qari
     * has the surah; the spinner appears while a surah download runs; otherwise the download
     * button appears. With English linked, the English download button or spinner can then replace
     * play and pause.
     */
    public void toggle_play_download_progress_button()
    {
        if (this.is_surah_downloaded())
        {
            download_button.setVisibility(View.GONE);
            download_progress.setVisibility(View.GONE);
            System.out.println("Surah's downloaded is contained in map...");
            // Any state other than stopped shows pause; stopped shows play.
            if (mapp.ayahbyayah_is_stopped)
            {
                mapp.ayahbyayahayah_pause_button.setVisibility(View.GONE);
                mapp.ayahbyayahayah_play_button.setVisibility(View.VISIBLE);

            } else
            {
                mapp.ayahbyayahayah_pause_button.setVisibility(View.VISIBLE);
                mapp.ayahbyayahayah_play_button.setVisibility(View.GONE);
            }
            // Toggle english
            if (mapp.ayahbyayah_english_linked)
            {
                // With no local English copy and no English download running, play and pause are
                // both hidden, so the ayah cannot be started until the translation is fetched.
                if (!mapp.english_downloaded.containsKey(mapp.get_current_surah()) && !mapp.english_downloading.containsKey(mapp.get_current_surah()))
                {
                    english_download_button.setVisibility(View.VISIBLE);
                    english_download_progress.setVisibility(View.GONE);
                    mapp.ayahbyayahayah_play_button.setVisibility(View.GONE);
                    mapp.ayahbyayahayah_pause_button.setVisibility(View.GONE);
                }
                else if (mapp.english_downloading.containsKey(mapp.get_current_surah()))
                {
                    english_download_progress.setVisibility(View.VISIBLE);
                    english_download_button.setVisibility(View.GONE);
                    mapp.ayahbyayahayah_play_button.setVisibility(View.GONE);
                    mapp.ayahbyayahayah_pause_button.setVisibility(View.GONE);
                }
                else
                {
                    // The translation is already present, so whichever of play or pause was chosen
                    // above stays visible.
                    english_download_button.setVisibility(View.GONE);
                    english_download_progress.setVisibility(View.GONE);
                }
            }
            else
            {
                english_download_button.setVisibility(View.GONE);
                english_download_progress.setVisibility(View.GONE);
            }
        }
        else
        {

            // surahs_downloading is a single map for all qaris, so any entry for this surah shows
            // the spinner in place of the download button.
            if (mapp.surahs_downloading.containsKey(mapp.get_current_surah()))
            {
                mapp.ayahbyayahayah_play_button.setVisibility(View.GONE);
                mapp.ayahbyayahayah_pause_button.setVisibility(View.GONE);
                download_button.setVisibility(View.GONE);
                english_download_progress.setVisibility(View.GONE);
                english_download_button.setVisibility(View.GONE);
                download_progress.setVisibility(View.VISIBLE);
            }
            else
            {
                mapp.ayahbyayahayah_play_button.setVisibility(View.GONE);
                mapp.ayahbyayahayah_pause_button.setVisibility(View.GONE);
                download_progress.setVisibility(View.GONE);
                english_download_progress.setVisibility(View.GONE);
                english_download_button.setVisibility(View.GONE);
                download_button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes the shared MediaPlayer away from any other mode. If the surah, bookmark, ayah or
     * recording mode is active, the player is reset, its completion listener is removed and all of
     * their flags are set to stopped and unpaused. If none is active, the player is left
     * untouched. The ayah-by-ayah flags are never changed here.
     */
    public void reset_surah_playing()
    {
        if ( (!mapp.surah_is_stopped) || (!mapp.bookmark_ayah_is_stopped) || (!mapp.bookmark_surah_is_stopped) ||
                (!mapp.bookmark_word_is_stopped) || (!mapp.ayah_is_stopped) || mapp.ayahbyayah_recording )
        {

            mapp.mp.reset();
            // Clearing the listener stops the previous mode's completion handler from chaining
            // into its next track once this mode starts using the player.
            mapp.mp.setOnCompletionListener(null);
            mapp.surah_is_stopped = true;
            mapp.surah_is_paused = false;
            mapp.bookmark_ayah_is_stopped = true;
            mapp.bookmark_ayah_is_paused = false;
            mapp.bookmark_surah_is_stopped = true;
            mapp.bookmark_surah_is_paused = false;
            mapp.bookmark_word_is_stopped = true;
            mapp.bookmark_word_is_paused = false;
            mapp.ayah_is_stopped = true;
            mapp.ayah_is_paused = false;
            mapp.ayahbyayah_recording = false;

        }
    }

    /**
     * Every call rebuilds the listeners with the surah and ayah current at that moment, so calling
     * it after the ayah changes points all three buttons at the new ayah.
     */
    public void toggle_recording_sharing()
    {
            // The recording's name is built from the current surah and ayah. The play-recording
            // and share buttons appear only when that file exists.
            String recorded_ayah_file = mapp.current_self_recording_path + mapp.get_current_surah() + "_" + mapp.get_current_ayah() + ".mp4";
            // Surah and ayah are not padded here; for example, surah 2 ayah 255 gives the
            // recording path followed by 2_255.mp4.
            File rec = new File(recorded_ayah_file);
            if (!rec.exists())
            {
                play_recording.setVisibility(View.GONE);
                share_recording.setVisibility(View.GONE);


            }
            else
            {
                play_recording.setVisibility(View.VISIBLE);
                play_recording.setOnClickListener(new PlayRecordWordListener(mctx, mapp, recorded_ayah_file, mayah_by_ayah_seek));

                // The share view sends the recording with its recordings row, the one
                // RecordAyahListener keeps, so ShareWordService can mark it shared.
                Cursor recording = mapp.mydb.rawQuery("SELECT _id FROM recordings WHERE surah=? AND ayah=? AND recording_type=1",
                        new String[] { String.valueOf(mapp.get_current_surah()), String.valueOf(mapp.get_current_ayah()) });
                // With no matching row the id falls back to 0. The cursor is closed before the
                // listener is built.
                int recording_id = recording.moveToFirst() ? recording.getInt(0) : 0;
                recording.close();
                share_recording.setVisibility(View.VISIBLE);
                share_recording.setOnClickListener(new ShareWordServiceListener(mctx, mapp, 1, recorded_ayah_file, mapp.get_current_surah(), mapp.get_current_ayah(), 0, mayah_corpusid, recording_id));
            }
            // The community button is wired whether or not a local recording exists.
            community_recordings.setOnClickListener(new PlayCommunitySharedAyahsListener(mctx, mapp, mapp.get_current_surah(), mapp.get_current_ayah()));
    }

    /**
     * Loads and starts the current ayah for the qari at current_playing_qari, then installs the
     * completion listener that decides what plays next. The path is the qari's media folder, a
     * slash and the padded file name; surah 2 ayah 5, for example, ends in /002005.mp3. Each call
     * replaces the seek bar's touch listener and the player's completion listener.
     */
    public void playAyahs()
    {
        String ayah_playing = mapp.selected_qaris[mapp.current_playing_qari].getFull_media_path() + "/" + position_to_file(Integer.valueOf(mapp.get_current_surah()), mapp.getAyahbyAyahplayer_ayah_number() );

        // If setDataSource fails, the error is only printed and the player stays unloaded;
        // prepare() then throws IllegalStateException, the outer catch logs it and start is never
        // reached.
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

            mapp.mp.prepare();
            mapp.set_current_delay(mapp.mp.getDuration());
            ayah_player_info.setText(mapp.current_ayahbyayah_playback_info());
            final int mediaFileLengthInMilliseconds = mapp.mp.getDuration();

            mapp.player_highlight(ayah_player_info, mediaFileLengthInMilliseconds);

            // The max equals the clip length in milliseconds, so the bar's progress can be passed
            // straight to seekTo.
            mayah_by_ayah_seek.setMax(mediaFileLengthInMilliseconds);
            mayah_by_ayah_seek.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Seeks only while the player is running. Returning false lets the SeekBar
                    // still handle the touch and move its thumb.
                    if(mapp.mp.isPlaying())
                    {
                        int playPositionInMillisecconds = mayah_by_ayah_seek.getProgress();
                        mapp.mp.seekTo(playPositionInMillisecconds);
                    }
                    return false;
                }
            });
            mapp.mp.start();
            // Started after start(), so the updater follows the playback that is now running.
            mapp.primarySeekBarProgressUpdater(mayah_by_ayah_seek, mediaFileLengthInMilliseconds, mapp.mp);
        } catch (IOException e) {
            Log.v("AYAHPLAYBACK", e.getMessage());
        } catch (IllegalStateException e) {
            Log.v("AYAHPLAYBACK", "Unable to prepare " + ayah_playing);
        }

        // Installed outside the try, so the listener is set even when loading failed.
        mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(final MediaPlayer mpo) {

                // A stop made during the clip ends the chain here.
                if (!mapp.ayahbyayah_is_stopped)
                {

                    // After the last selected qari, play the English translation if linked and downloaded
                    if ( (mapp.ayahbyayah_english_linked) && (mapp.check_english_downloaded_surah(mapp.get_current_surah())) && (mapp.current_playing_qari == (mapp.total_selected_playing_qari - 1)))
                    {
                        // The English file uses the same padded name directly under
                        // english_translation_path; no slash is added between them.
                        String english_translation = mapp.english_translation_path + position_to_file(Integer.valueOf(mapp.get_current_surah()), mapp.getAyahbyAyahplayer_ayah_number());

                        try {
                            // The translation plays on the same player passed to this callback.
                            // Its own completion listener below replaces this one, so once the
                            // English ends, the repeat-or-advance decision is made there and the
                            // translation does not start again.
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
                            ayah_player_info.setText("Playing English Translation (" + mapp.selected_english_name + ") - Surah: " + mapp.getAyahbyAyahplayer_surah_number() + " Ayah: " + mapp.getAyahbyAyahplayer_ayah_number());
                            final int mediaFileLengthInMilliseconds = mpo.getDuration();

                            mapp.player_highlight(ayah_player_info, mediaFileLengthInMilliseconds);

                            mayah_by_ayah_seek.setMax(mediaFileLengthInMilliseconds);
                            mayah_by_ayah_seek.setOnTouchListener(new View.OnTouchListener()
                            {
                                @Override
                                public boolean onTouch(View v, MotionEvent event)
                                {
                                    if(mpo.isPlaying())
                                    {
                                        int playPositionInMillisecconds = mayah_by_ayah_seek.getProgress();
                                        mapp.mp.seekTo(playPositionInMillisecconds);
                                    }
                                    return false;
                                }
                            });
                            mpo.start();
                            mapp.primarySeekBarProgressUpdater(mayah_by_ayah_seek, mediaFileLengthInMilliseconds, mpo);
                            mpo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                            {
                                @Override
                                public void onCompletion(final MediaPlayer mpo)
                                {
                                    // With the qari delay on, the decision waits
                                    // mapp.delay_between_ms on a Handler. The runnable checks stop
                                    // and pause again, because either may be pressed during the
                                    // wait.
                                    if (mapp.ayahbyayah_qaridelay_on)
                                    {
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mapp.ayahbyayah_is_stopped || mapp.ayahbyayah_is_paused)
                                                {
                                                    return;
                                                }
                                                // A count of n gives n + 1 plays. Example: with a
                                                // count of 2, playAyahs replays the clip and the
                                                // count drops to 1, the next completion replays it
                                                // and drops the count to 0, and the completion after
                                                // that calls nextAyah.
                                                if (mapp.ayahbyayahrepeat_count > 0)
                                                {
                                                    mapp.ayahbyayahrepeat_count--;
                                                    set_repeat_img();
                                                    playAyahs();
                                                }
                                                else {
                                                    nextAyah();
                                                }
                                            }
                                        }, mapp.delay_between_ms);
                                    }
                                    else
                                    {
                                        if (mapp.ayahbyayahrepeat_count > 0)
                                        {
                                            mapp.ayahbyayahrepeat_count--;
                                            set_repeat_img();
                                            playAyahs();
                                        }
                                        else
                                        {
                                            nextAyah();
                                        }

                                    }
                                }
                            });
                        } catch (IOException e) {
                            Log.v("SURAHPLAYBACK", e.getMessage());
                        } catch (IllegalStateException e) {
                            Log.v("SURAHPLAYBACK", "Unable to prepare " + english_translation);
                        }


                    } else {

                        // This branch covers a qari other than the last, English not linked, or no
                        // English download. It makes the same repeat-or-advance decision as after
                        // the translation, with the same optional delay.
                        if (mapp.ayahbyayah_qaridelay_on)
                        {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mapp.ayahbyayah_is_stopped || mapp.ayahbyayah_is_paused)
                                    {
                                        return;
                                    }
                                    if (mapp.ayahbyayahrepeat_count > 0)
                                    {
                                        mapp.ayahbyayahrepeat_count--;
                                        set_repeat_img();
                                        playAyahs();
                                    }
                                    else {
                                        nextAyah();
                                    }
                                }
                            }, mapp.delay_between_ms);
                        }
                        else
                        {
                            if (mapp.ayahbyayahrepeat_count > 0)
                            {
                                mapp.ayahbyayahrepeat_count--;
                                set_repeat_img();
                                playAyahs();
                            }
                            else
                            {
                                nextAyah();
                            }
                        }
                    }

                }
            }
        });
}

// Moves on to the next selected qari, restarts the ayah in loop mode, or stops playback
private void nextAyah()
{
    // Moving to the next qari restores the repeat count from ayahbyayahrepeat_set. Doing this
    // after playAyahs returns is enough, because the count is read only when that clip completes.
    // Example: with two qaris and a repeat count of 1, qari 0 plays twice, then qari 1 plays
    // twice.
    if (mapp.current_playing_qari < (mapp.total_selected_playing_qari - 1))
    {
        mapp.current_playing_qari++;
        System.out.println("current playing qari is: " + mapp.current_playing_qari);
        playAyahs();

        if (mapp.ayahbyayahrepeat_set > 0)
        {
            mapp.ayahbyayahrepeat_count = mapp.ayahbyayahrepeat_set;
            set_repeat_img();
        }
    }
    else
    {

        // Looping starts again from the first qari and the first queued ayah. list_ayahs holds one
        // ayah, so that same ayah plays again.
        if (mapp.ayahbyayah_loop)
        {
            mapp.current_playing_qari = 0;
            mapp.ayah_iterator = list_ayahs.listIterator();
            mapp.setAyahbyAyahplayer_ayah_number((Integer) mapp.ayah_iterator.next());
            ayah_player_info.setText(mapp.current_ayahbyayah_playback_info());
            Log.v("DEBUG:", "Now playing ayah " + mapp.getAyahbyAyahplayer_ayah_number());
            playAyahs();
        }
        else
        {
            // Without looping the session ends on the play button in the stopped state, so the
            // next tap starts a fresh session.
            mapp.ayahbyayahayah_pause_button.setVisibility(View.GONE);
            mapp.ayahbyayahayah_play_button.setVisibility(View.VISIBLE);
            mapp.ayahbyayah_is_stopped = true;
            ayah_player_info.setText(mapp.not_playing_info());
            mapp.repeat_count = 0;
            mapp.repeat_set = 0;
            set_repeat_img();
        }
    }

}

// Builds the zero-padded "SSSAAA.mp3" file name for a surah and ayah
public String position_to_file(Integer surah_pos, Integer ayah_pos)
{

    // Each number is padded to three digits by checking its string length; numbers with three or
    // more digits are used as they are. Example: surah 2, ayah 45 gives 002045.mp3; surah 114,
    // ayah 6 gives 114006.mp3.
    String surah_number_string = surah_pos.toString();
    String surah_prepend = "";
    if (surah_number_string.length() == 1)
    {
        surah_prepend = "00";
    }
    else if (surah_number_string.length() == 2)
    {
        surah_prepend = "0";
    }
    String mp3surahnum =  surah_prepend + surah_number_string;

    String ayah_number_string = ayah_pos.toString();
    String ayah_prepend = "";
    if (ayah_number_string.length() == 1)
    {
        ayah_prepend = "00";
    }
    else if (ayah_number_string.length() == 2)
    {
        ayah_prepend = "0";
    }
    String mp3ayahnum = ayah_prepend + ayah_number_string;

    String converted_filename = mp3surahnum + "" + mp3ayahnum + ".mp3";
    Log.v("DEBUG:", "returning file string " + converted_filename);
    return converted_filename;
}

/**
 * As an inner class it reads mapp and replaces list_ayahs of the enclosing controls, then starts
 * playback through playAyahs.
 */
class PlayAyahsCheckedListener implements OnClickListener {

    Context mctx;

    PlayAyahsCheckedListener(Context ctx) {
        mctx = ctx;
    }

    public void onClick(View v) {

        // Resumes only when paused within a live session. In any other state, including after a
        // stop, a fresh session is built.
        if (mapp.ayahbyayah_is_paused && !mapp.ayahbyayah_is_stopped)
        {
            mapp.ayahbyayah_is_paused = false;
            mapp.ayahbyayahayah_play_button.setVisibility(View.GONE);
            mapp.ayahbyayahayah_pause_button.setVisibility(View.VISIBLE);
            handleAnimation(mapp.ayahbyayahayah_pause_button);
            mapp.mp.start();
        }
        else
        {
            mapp.ayahbyayah_is_stopped = false;
            // A new queue holding only the current ayah, so hasNext is true and the branch below
            // always runs.
            list_ayahs = new ArrayList<Object>();
            list_ayahs.add(mapp.get_current_ayah());
            mapp.ayah_iterator = list_ayahs.listIterator();
            if (mapp.ayah_iterator.hasNext()) {

                // The first qari is always counted, and qaris 2 and 3 add one each when set, so
                // the total is 1 to 3. nextAyah and the English branch compare
                // current_playing_qari against it.
                int selected_qaris = 1;

                System.out.println("Selected Qari 2 is: " + mapp.selected_qaris[1].getSelected_qari_name() + " and isSet is: " + mapp.selected_qaris[1].isSet());
                if (mapp.selected_qaris[1].isSet()) {
                    selected_qaris++;
                }
                if (mapp.selected_qaris[2].isSet()) {
                    selected_qaris++;
                }
                mapp.total_selected_playing_qari = selected_qaris;
                mapp.current_playing_qari = 0;

                mapp.ayahbyayahayah_play_button.setVisibility(View.GONE);
                mapp.ayahbyayahayah_pause_button.setVisibility(View.VISIBLE);
                handleAnimation(mapp.ayahbyayahayah_pause_button);
                // The ayah number goes into the player's own field, which playAyahs reads for the
                // file name; the copied surah number feeds the English status text.
                mapp.setAyahbyAyahplayer_surah_number(mapp.get_current_surah());
                mapp.setAyahbyAyahplayer_ayah_number((Integer) mapp.ayah_iterator.next());
                ayah_player_info.setText(mapp.current_ayahbyayah_playback_info());
                playAyahs();
            }
        }

    }
}


/**
 * Plays the selected animation resource once on a control as tap feedback.
 */
public void handleAnimation(View v)
{
    v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
}
/**
 * Same as handleAnimation, but with the rotate animation resource.
 */
public void handleRotateAnimation(View v)
{
    v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
}

}
