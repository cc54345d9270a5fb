package com.vellevia.qurandrive;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * Plays one recorded word through the shared MediaPlayer and drives the given seek bar.
 */
class PlayRecordWordListener implements View.OnClickListener {

	Context mctx; 
	MyApplication mapp;
	SeekBar mrecorded_seek;
	String mword_to_play;

	PlayRecordWordListener(Context ctx, MyApplication app, String word_to_play, SeekBar rec_seek) {
		this.mctx=ctx;
		this.mrecorded_seek=rec_seek;
		this.mapp=app;
		this.mword_to_play=word_to_play;
		
	}

	@Override
	public void onClick(View arg0) {

		mapp.listened_word = true;
		mapp.handleAnimation(arg0);
		// reset() returns the shared player to idle so setDataSource is allowed even if another
		// clip was loaded.
		mapp.mp.reset();

		try {
			mapp.mp.setDataSource(mword_to_play);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mpo) {

			}
		});

		// If setDataSource failed, prepare throws as well; on any prepare failure the click
		// ends here so getDuration and start never run on a player in the wrong state.
		try {
			mapp.mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		final int mediaFileLengthInMilliseconds = mapp.mp.getDuration();

		mrecorded_seek.setMax(mediaFileLengthInMilliseconds);

		mrecorded_seek
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (mapp.mp.isPlaying()) {
							// The bar's max is set in milliseconds, so progress is already the
							// seek position.
							int playPositionInMillisecconds = mrecorded_seek.getProgress();
							mapp.mp.seekTo(playPositionInMillisecconds);
						}
						return false;
					}
				});

		mapp.mp.start();


		mapp.primarySeekBarProgressUpdater(mrecorded_seek, mediaFileLengthInMilliseconds, mapp.mp);

	}

}
