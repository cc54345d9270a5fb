/*
 * Shows a centred row of image buttons that play the checked ayah bookmarks through the
 * application object's shared MediaPlayer. Play starts from the first key of
 * group_bookmark_ayahs_checked. play_next_bookmark_group copies that group's bookmarks into a
 * LinkedList and walks them with a list iterator, and playAyahs plays the file for the current
 * surah, ayah and qari slot. When an ayah finishes, the completion listener may play an English
 * translation, wait for the qari delay, replay the ayah for the repeat count, or call nextAyah,
 * which moves to the next qari, ayah or group, or repeats or loops the whole set. Iterators,
 * counters and stopped or paused flags live on the app object, so any view built on it sees the
 * same playback position; only the pending delay handle is held here.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Buttons are added left to right in this order: per-ayah repeat, whole-set repeat, previous,
 * play, pause, stop, next.
 */
public class AyahBookMarkPlayerControls extends LinearLayout {

	private List<Object> list_ayahs;

	private Context mctx;
	public TextView ayah_player_info;
	int delay_between_ms = 0;
	/**
	 * Holds the delay_playback waiting on the handler, or null when none is pending. Pause removes
	 * the callback but keeps this reference, so Play can post it again; run() and playAyahs clear
	 * it.
	 */
	delay_playback delay_ayah = null;
	MyApplication mapp;
	ExpandableListView mayah_trailer;
	SeekBar mayah_player_seek;

	ImageView stop_button, previous_button, next_button;

	public AyahBookMarkPlayerControls(Context context, MyApplication app,
			final AyahBookmarksAdapter load_bookmarks,
			ExpandableListView ayah_trailer, TextView player_info,
			SeekBar ayah_player_seek) {
		super(context);
		mapp = app;
		mayah_trailer = ayah_trailer;
		mctx = context;
		setGravity(Gravity.CENTER);
		ayah_player_info = player_info;
		mayah_player_seek = ayah_player_seek;

		// Repeat and whole-set images are taken from the current counters, so a rebuilt view shows
		// the values the app object already holds.
		mapp.bookmark_ayah_repeat_button = new ImageView(mctx);
		set_repeat_img();
		this.addView(mapp.bookmark_ayah_repeat_button);

		mapp.bookmark_ayah_repeat_checked_button = new ImageView(mctx);
		set_whole_checked_img();
		this.addView(mapp.bookmark_ayah_repeat_checked_button);

		previous_button = new ImageView(mctx);
		previous_button.setImageResource(R.drawable.previous_surah);
		this.addView(previous_button);

		mapp.bookmark_ayah_play_button = new ImageView(mctx);
		mapp.bookmark_ayah_play_button.setImageResource(R.drawable.play);
		this.addView(mapp.bookmark_ayah_play_button);

		mapp.bookmark_ayah_pause_button = new ImageView(mctx);
		mapp.bookmark_ayah_pause_button.setImageResource(R.drawable.pause);
		this.addView(mapp.bookmark_ayah_pause_button);

		// Shows Play or Pause to match the shared stopped or paused state, since the app object can
		// outlive this view.
		if (mapp.bookmark_ayah_is_stopped || mapp.bookmark_ayah_is_paused) {
			mapp.bookmark_ayah_pause_button.setVisibility(View.GONE);
			mapp.bookmark_ayah_play_button.setVisibility(View.VISIBLE);
		} else {
			mapp.bookmark_ayah_pause_button.setVisibility(View.VISIBLE);
			mapp.bookmark_ayah_play_button.setVisibility(View.GONE);
		}

		stop_button = new ImageView(mctx);
		stop_button.setImageResource(R.drawable.stop_button);
		this.addView(stop_button);

		next_button = new ImageView(mctx);
		next_button.setImageResource(R.drawable.next_surah);
		this.addView(next_button);

		// Cycles 0, 1, 2, 3, 0. It writes both ayah_bookmark_repeat_count, which counts down as
		// replays happen, and ayah_bookmark_repeat_set, which is copied back into the count
		// whenever a new ayah or qari starts. A count outside 0 to 3 matches no branch, so the
		// click only animates.
		mapp.bookmark_ayah_repeat_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAnimation(mapp.bookmark_ayah_repeat_button);
				if (mapp.ayah_bookmark_repeat_count == 0) {
					mapp.displayToast(
							mctx,
							mapp.bookmark_ayah_repeat_button,
							"Repeat each checked ayah 1 time",
							android.widget.Toast.LENGTH_SHORT);
					mapp.ayah_bookmark_repeat_count = 1;
					mapp.ayah_bookmark_repeat_set = 1;
					mapp.bookmark_ayah_repeat_button.setImageResource(R.drawable.one);
				} else if (mapp.ayah_bookmark_repeat_count == 1) {
					mapp.displayToast(
							mctx,
							mapp.bookmark_ayah_repeat_button,
							"Repeat each checked ayah 2 times",
							android.widget.Toast.LENGTH_SHORT);
					mapp.ayah_bookmark_repeat_count = 2;
					mapp.ayah_bookmark_repeat_set = 2;
					mapp.bookmark_ayah_repeat_button.setImageResource(R.drawable.two);
				} else if (mapp.ayah_bookmark_repeat_count == 2) {
					mapp.displayToast(
							mctx,
							mapp.bookmark_ayah_repeat_button,
							"Repeat each checked ayah 3 times",
							android.widget.Toast.LENGTH_SHORT);
					mapp.ayah_bookmark_repeat_count = 3;
					mapp.ayah_bookmark_repeat_set = 3;
					mapp.bookmark_ayah_repeat_button.setImageResource(R.drawable.three);
				} else if (mapp.ayah_bookmark_repeat_count == 3) {
					mapp.displayToast(
							mctx,
							mapp.bookmark_ayah_repeat_button,
							"Repeat each checked ayah off",
							android.widget.Toast.LENGTH_SHORT);
					mapp.ayah_bookmark_repeat_count = 0;
					mapp.ayah_bookmark_repeat_set = 0;
					mapp.bookmark_ayah_repeat_button.setImageResource(R.drawable.zero);
				}
			}
		});

		// Cycles 0 to 3 and back to 0. The value is the number of extra passes nextAyah makes over
		// every checked group after the last group ends; each pass lowers it by one.
		mapp.bookmark_ayah_repeat_checked_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAnimation(mapp.bookmark_ayah_repeat_checked_button);
				if (mapp.ayah_bookmark_repeat_whole_checked == 0) {
					mapp.displayToast(
							mctx,
							mapp.bookmark_ayah_repeat_checked_button,
							"Repeat checked ayahs together 1 time",
							android.widget.Toast.LENGTH_SHORT);
					mapp.ayah_bookmark_repeat_whole_checked = 1;
					mapp.bookmark_ayah_repeat_checked_button.setImageResource(R.drawable.one_chained);
				} else if (mapp.ayah_bookmark_repeat_whole_checked == 1) {
					mapp.displayToast(
							mctx,
							mapp.bookmark_ayah_repeat_checked_button,
							"Repeat checked ayahs together 2 times",
							android.widget.Toast.LENGTH_SHORT);
					mapp.ayah_bookmark_repeat_whole_checked = 2;
					mapp.bookmark_ayah_repeat_checked_button.setImageResource(R.drawable.two_chained);
				} else if (mapp.ayah_bookmark_repeat_whole_checked == 2) {
					mapp.displayToast(
							mctx,
							mapp.bookmark_ayah_repeat_checked_button,
							"Repeat checked ayahs together 3 times",
							android.widget.Toast.LENGTH_SHORT);
					mapp.ayah_bookmark_repeat_whole_checked = 3;
					mapp.bookmark_ayah_repeat_checked_button.setImageResource(R.drawable.three_chained);
				} else if (mapp.ayah_bookmark_repeat_whole_checked == 3) {
					mapp.displayToast(
							mctx,
							mapp.bookmark_ayah_repeat_checked_button,
							"Repeat checked ayahs together off",
							android.widget.Toast.LENGTH_SHORT);
					mapp.ayah_bookmark_repeat_whole_checked = 0;
					mapp.bookmark_ayah_repeat_checked_button.setImageResource(R.drawable.zero_chained);
				}
			}
		});

		// One listener serves both resume-after-pause and start-from-the-beginning, chosen by the
		// paused and stopped flags.
		mapp.bookmark_ayah_play_button.setOnClickListener(new PlayAyahsCheckedListener(mctx));

		mapp.bookmark_ayah_pause_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second press while already paused does nothing, so the toast and the button
				// swap happen once.
				if (!mapp.bookmark_ayah_is_paused) {
					mapp.bookmark_ayah_is_paused = true;
					// Hold back a pending qari delay until playback resumes.
					if (delay_ayah != null) {
						mapp.delay_handler.removeCallbacks(delay_ayah);
					}
					mapp.mp.pause();
					mapp.bookmark_ayah_pause_button.setVisibility(View.GONE);
					mapp.bookmark_ayah_play_button.setVisibility(View.VISIBLE);
					handleAnimation(mapp.bookmark_ayah_play_button);
					mapp.displayToast(mctx, mapp.bookmark_ayah_pause_button,
							"Paused Playback",
							android.widget.Toast.LENGTH_SHORT);
				}
			}
		});

		stop_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the qari index and all three repeat values. mp.reset() returns the player
				// to its idle state, and the completion listeners check bookmark_ayah_is_stopped,
				// so no further ayah is queued.
				if (!mapp.bookmark_ayah_is_stopped) {
					mapp.current_playing_qari = 0;
					mapp.ayah_bookmark_repeat_set = 0;
					mapp.ayah_bookmark_repeat_count = 0;
					mapp.ayah_bookmark_repeat_whole_checked = 0;
					handleAnimation(stop_button);
					mapp.mp.reset();
					mapp.bookmark_ayah_is_stopped = true;
					mapp.bookmark_ayah_is_paused = false;
					mapp.bookmark_ayah_pause_button.setVisibility(View.GONE);
					mapp.bookmark_ayah_play_button.setVisibility(View.VISIBLE);
					if (delay_ayah != null) {
						mapp.delay_handler.removeCallbacks(delay_ayah);
					}
					ayah_player_info.setText(mapp.not_playing_info());
					mapp.displayToast(
							mctx,
							stop_button,
							"Stopped Playback",
							android.widget.Toast.LENGTH_SHORT);
				}
			}
		});

		next_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next is ignored when stopped, before any play has built the iterators, in loop
				// mode, or when neither the current group nor the group list has anything left.
				if (!mapp.bookmark_ayah_is_stopped && mapp.ayah_bookmark_iterator != null &&
						mapp.bookmark_ayah_group_iterator != null && !mapp.bookmark_ayah_loop &&
						(mapp.ayah_bookmark_iterator.hasNext() || mapp.bookmark_ayah_group_iterator.hasNext())) {

					Integer surah_number, ayah_number, qari_id;
					surah_number = 0;
					ayah_number = 0;
					qari_id = 0;
					BookMark current_bm;

					mapp.current_playing_qari = 0;
					// The repeat count is refilled from the chosen setting so the new ayah gets
					// its full number of repetitions.
					if (mapp.ayah_bookmark_repeat_set > 0) {
						mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_set;
						set_repeat_img();
					}
					// The next ayah in the current group is preferred. Only when the group is used
					// up does play_next_bookmark_group start the next group from its first
					// bookmark.
					if (mapp.ayah_bookmark_iterator.hasNext()) {
						current_bm = mapp.ayah_bookmark_iterator.next();
						surah_number = current_bm.getSurah_id();
						ayah_number = current_bm.getAyah_id();
						qari_id = current_bm.getQari_id();
						handleAnimation(next_button);

						mapp.setBookmark_ayahplayer_surah_number(surah_number);
						mapp.setBookmark_ayahplayer_ayah_number(ayah_number);
						String toPlay = mapp.bookmark_full_media_path + "/" + position_to_file(mapp.getBookmark_ayahplayer_surah_number(), mapp.getBookmark_ayahplayer_ayah_number());

						playAyahs();
						mapp.displayToast(mctx, next_button, "Playing next checked ayah", android.widget.Toast.LENGTH_SHORT);
					}
					else if (mapp.bookmark_ayah_group_iterator.hasNext()) {
						play_next_bookmark_group();
						mapp.displayToast(mctx, next_button, "Playing next checked ayah", android.widget.Toast.LENGTH_SHORT);
					}
				}
			}
		});

		previous_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animation runs before the guard, so it also plays when the click is ignored.
				handleAnimation(previous_button);
				if (!mapp.bookmark_ayah_is_stopped && mapp.ayah_bookmark_iterator != null &&
						mapp.bookmark_ayah_group_iterator != null) {

					mapp.current_playing_qari = 0;
					if (mapp.ayah_bookmark_repeat_set > 0) {
						mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_set;
						set_repeat_img();
					}
					// After next() returns the first element, previousIndex() is 0. So when both
					// iterators sit on their first element, the current ayah is played again from
					// its start instead of stepping back.
					if (mapp.ayah_bookmark_iterator.previousIndex() <= 0 && mapp.bookmark_ayah_group_iterator.previousIndex() <= 0) {
						ayah_player_info.setText(mapp.current_bookmark_ayah_playback_info());
						playAyahs();
						mapp.displayToast(mctx, previous_button, "Playing first checked ayah", android.widget.Toast.LENGTH_SHORT);
					}
					else {
						Integer surah_number, ayah_number, qari_id;
						surah_number = 0;
						ayah_number = 0;
						qari_id = 0;
						BookMark current_bm;

						// With the cursor just after element k (previousIndex k), two previous()
						// calls place it before k-1, and next() returns k-1 and leaves the cursor
						// after it. Example: on index 2, previous gives 2, previous gives 1, next
						// gives 1, so ayah 1 plays.
						if (mapp.ayah_bookmark_iterator.previousIndex() > 0) {
							mapp.ayah_bookmark_iterator.previous();
							mapp.ayah_bookmark_iterator.previous();
							current_bm = mapp.ayah_bookmark_iterator.next();
							surah_number = current_bm.getSurah_id();
							ayah_number = current_bm.getAyah_id();
							qari_id = current_bm.getQari_id();

							mapp.setBookmark_ayahplayer_surah_number(surah_number);
							mapp.setBookmark_ayahplayer_ayah_number(ayah_number);
							String toPlay = mapp.bookmark_full_media_path + "/"
									+ position_to_file(mapp.getBookmark_ayahplayer_surah_number(), mapp.getBookmark_ayahplayer_ayah_number());
							playAyahs();
							mapp.displayToast(
									mctx,
									previous_button,
									"Playing previous checked ayah",
									android.widget.Toast.LENGTH_SHORT);
						}
						else if (mapp.bookmark_ayah_group_iterator.previousIndex() > 0) {

							// The same two-back, one-forward step on the group iterator selects
							// the group before the current one.
							mapp.bookmark_ayah_group_iterator.previous();
							mapp.bookmark_ayah_group_iterator.previous();
							mapp.current_ayah_bookmark_group = mapp.bookmark_ayah_group_iterator.next();
							mapp.current_bookmark_ayah_list = new LinkedList<BookMark>(
									mapp.group_bookmark_ayahs_checked.get(mapp.current_ayah_bookmark_group));
							// Opening the iterator at size()-1 makes next() return that group's
							// last bookmark, so Previous from a group's first ayah lands on the
							// last ayah of the group before it. The preceding group must hold at
							// least one bookmark.
							mapp.ayah_bookmark_iterator = mapp.current_bookmark_ayah_list.listIterator(mapp.current_bookmark_ayah_list.size() - 1);

							current_bm = mapp.ayah_bookmark_iterator.next();
							surah_number = current_bm.getSurah_id();
							ayah_number = current_bm.getAyah_id();
							qari_id = current_bm.getQari_id();

							mapp.setBookmark_ayahplayer_surah_number(surah_number);
							mapp.setBookmark_ayahplayer_ayah_number(ayah_number);
							String toPlay = mapp.bookmark_full_media_path + "/"
									+ position_to_file(mapp.getBookmark_ayahplayer_surah_number(), mapp.getBookmark_ayahplayer_ayah_number());

							playAyahs();
							mapp.displayToast(mctx, previous_button, "Playing previous checked ayah", android.widget.Toast.LENGTH_SHORT);

						}
					}
				}
			}
		});

	}

	/**
	 * Maps a count of 0 to 3 to its image; any other value leaves the image as it was.
	 */
	public void set_repeat_img() {
		if (mapp.ayah_bookmark_repeat_count == 0) {
			mapp.bookmark_ayah_repeat_button.setImageResource(R.drawable.zero);
		} else if (mapp.ayah_bookmark_repeat_count == 1) {
			mapp.bookmark_ayah_repeat_button.setImageResource(R.drawable.one);
		} else if (mapp.ayah_bookmark_repeat_count == 2) {
			mapp.bookmark_ayah_repeat_button.setImageResource(R.drawable.two);
		} else if (mapp.ayah_bookmark_repeat_count == 3) {
			mapp.bookmark_ayah_repeat_button.setImageResource(R.drawable.three);
		}
	}


	/**
	 * Same mapping as set_repeat_img, for the whole-set repeat counter and its chained images.
	 */
	public void set_whole_checked_img() {
		if (mapp.ayah_bookmark_repeat_whole_checked == 0) {
			mapp.bookmark_ayah_repeat_checked_button.setImageResource(R.drawable.zero_chained);
		} else if (mapp.ayah_bookmark_repeat_whole_checked == 1) {
			mapp.bookmark_ayah_repeat_checked_button.setImageResource(R.drawable.one_chained);
		} else if (mapp.ayah_bookmark_repeat_whole_checked == 2) {
			mapp.bookmark_ayah_repeat_checked_button.setImageResource(R.drawable.two_chained);
		} else if (mapp.ayah_bookmark_repeat_whole_checked == 3) {
			mapp.bookmark_ayah_repeat_checked_button.setImageResource(R.drawable.three_chained);
		}
	}

	/**
	 * If any of the other four players on the shared MediaPlayer is not stopped, resets the player
	 * and marks all four stopped and unpaused. The bookmark ayah flags are left as they are.
	 */
	public void reset_player() {
		mapp.bookmark_ayah_pause_button.setVisibility(View.GONE);
		mapp.bookmark_ayah_play_button.setVisibility(View.VISIBLE);
		if (!mapp.ayah_is_stopped || !mapp.bookmark_surah_is_stopped
				|| !mapp.surah_is_stopped || !mapp.bookmark_word_is_stopped) {
			mapp.mp.reset();
			mapp.ayah_is_stopped = true;
			mapp.ayah_is_paused = false;
			mapp.bookmark_surah_is_stopped = true;
			mapp.bookmark_surah_is_paused = false;
			mapp.bookmark_word_is_stopped = true;
			mapp.bookmark_word_is_paused = false;
			mapp.surah_is_stopped = true;
			mapp.surah_is_paused = false;
			mapp.bookmark_ayah_pause_button.setVisibility(View.GONE);
			mapp.bookmark_ayah_play_button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posted on mapp.delay_handler after an ayah ends while the qari delay is on. run() makes the
	 * same choice the completion listener makes without a delay: replay while repeats remain,
	 * otherwise nextAyah.
	 */
	class delay_playback implements Runnable {
		String ayah_playing;

		delay_playback(String ayah_to_play) {
			ayah_playing = ayah_to_play;
		}

		public void run() {
			// Cleared first so that a later pause and play does not post a runnable that has
			// already fired.
			delay_ayah = null;
			if (mapp.ayah_bookmark_repeat_count > 0) {
				mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_count - 1;
				set_repeat_img();
				playAyahs();
			} else {
				nextAyah();
			}
		}
	}

	/**
	 * Expects bookmark_ayah_group_iterator to have a next group, since ListIterator.next() throws
	 * NoSuchElementException otherwise.
	 */
	public void play_next_bookmark_group() {
		mapp.current_ayah_bookmark_group = mapp.bookmark_ayah_group_iterator.next();
		// The group's checked list is copied, so moving through this iterator does not depend on
		// later changes to the map's list.
		mapp.current_bookmark_ayah_list = new LinkedList<BookMark>(mapp.group_bookmark_ayahs_checked.get(mapp.current_ayah_bookmark_group));
		mapp.ayah_bookmark_iterator = mapp.current_bookmark_ayah_list.listIterator();

		// An empty group plays nothing and leaves the player idle, with no further completion to
		// move on from.
		if (mapp.ayah_bookmark_iterator.hasNext()){

			BookMark current_bm = mapp.ayah_bookmark_iterator.next();
			mapp.current_ayah_bookmark_child = current_bm.getPos_in_group();
			int surah_number = current_bm.getSurah_id();
			int ayah_number = current_bm.getAyah_id();
			// Only the first selected qari is checked for a download. If that surah is missing,
			// nothing plays and no message is shown.
			int qari_id = mapp.selected_qaris[0].getSelected_qari_id();

			if (mapp.is_surah_downloaded(surah_number, qari_id)) {

				// Slot 0 always counts, and slots 1 and 2 add one each when set. Example: slots 0
				// and 2 set gives 2, so nextAyah plays qari indexes 0 and 1 for each ayah.
				int total_qaris = 1;
				if (mapp.selected_qaris[1].isSet()) {
					total_qaris++;
				}
				if (mapp.selected_qaris[2].isSet()) {
					total_qaris++;
				}
				mapp.total_selected_playing_qari = total_qaris;
				mapp.current_playing_qari = 0;

				mapp.bookmark_ayah_play_button.setVisibility(View.GONE);
				mapp.bookmark_ayah_pause_button.setVisibility(View.VISIBLE);
				handleAnimation(mapp.bookmark_ayah_pause_button);

				Log.v("DEBUG:", "Now setting qari for bookmarks to " + qari_id);
				mapp.setBookmark_ayahplayer_surah_number(surah_number);
				mapp.setBookmark_ayahplayer_ayah_number(ayah_number);
				playAyahs();
			}
		}
	}

	public void playAyahs() {

		// A new recitation replaces any ayah still waiting on the qari delay.
		if (delay_ayah != null) {
			mapp.delay_handler.removeCallbacks(delay_ayah);
			delay_ayah = null;
		}
		// The path is the current qari's media folder, a slash, and the padded file name, for
		// example folder + "/002255.mp3".
		String ayah_playing = mapp.selected_qaris[mapp.current_playing_qari].getFull_media_path()
				+ "/" + position_to_file(mapp.getBookmark_ayahplayer_surah_number(),
										mapp.getBookmark_ayahplayer_ayah_number());

		File test_existence = new File(ayah_playing);
		// A missing file shows a long toast and clicks Stop, which resets the player and clears
		// the repeat values.
		if (test_existence.exists()) {

			try {
				// reset() returns the player to idle, which MediaPlayer requires before
				// setDataSource can be called again.
				mapp.mp.reset();
				// Errors from setDataSource are only printed. The prepare call below then throws
				// or fails, and the exception is logged by the outer catches.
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
				// prepare() is synchronous, so getDuration() is valid right after it and start()
				// can follow at once.
				mapp.mp.prepare();
				mapp.set_current_delay(mapp.mp.getDuration());

				// In trail mode the expandable list selects the playing bookmark by group key and
				// position in group, keeping it in view.
				if (mapp.bookmark_ayah_trail) {
					mayah_trailer.setSelectedChild(mapp.current_ayah_bookmark_group,
							mapp.current_ayah_bookmark_child, true);
					Log.v("DEBUG:", "The first visible position is now: "
							+ mayah_trailer.getFirstVisiblePosition()
							+ " and selection is "
							+ (mapp.getBookmark_ayahplayer_ayah_number() - 1));
				}

				ayah_player_info.setText(mapp.current_bookmark_ayah_playback_info());
				int mediaFileLengthInMilliseconds = mapp.mp.getDuration();
				mapp.player_highlight(ayah_player_info,
						mediaFileLengthInMilliseconds);
				mayah_player_seek.setMax(mediaFileLengthInMilliseconds);
				// Returns false so the SeekBar still handles the touch itself. The player seeks to
				// the bar's progress only while it is playing.
				mayah_player_seek.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (mapp.mp.isPlaying()) {
							int playPositionInMillisecconds = mayah_player_seek.getProgress();
							mapp.mp.seekTo(playPositionInMillisecconds);
						}
						return false;
					}
				});
				mapp.mp.start();
				mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds, mapp.mp);
			} catch (IOException e0) {
				Log.v("AYAHPLAYBACK", e0.getMessage());
			} catch (IllegalStateException e0) {
				Log.v("AYAHPLAYBACK", "Unable to prepare " + ayah_playing, e0);
			}
		} else {
			mapp.displayToast(
					mctx,
					this,
					"Surah "+mapp.getBookmark_ayahplayer_surah_number() +" is not downloaded for Qari "+mapp.get_bookmark_qari_name()+", Stopping...",
					android.widget.Toast.LENGTH_LONG);
			stop_button.performClick();
		}

		// A new listener is installed on each call, even after a missing file triggered Stop. Its
		// first check of the stopped flag keeps that case from advancing.
		mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mpo) {
				if (!mapp.bookmark_ayah_is_stopped) {

					// The English translation plays only after the last qari of the set. Example:
					// with 2 qaris it follows qari index 1, not index 0.
					if (mapp.bookmark_ayah_english_linked
							&& mapp.check_english_downloaded_surah(mapp
									.getBookmark_ayahplayer_surah_number()) && mapp.current_playing_qari == mapp.total_selected_playing_qari - 1) {
						// The translation folder path is joined to the file name with no slash in
						// between.
						String english_translation = mapp.english_translation_path
								+ position_to_file(mapp.getBookmark_ayahplayer_surah_number()
										,mapp.getBookmark_ayahplayer_ayah_number());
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
							mayah_player_seek
									.setOnTouchListener(new View.OnTouchListener() {
										@Override
										public boolean onTouch(View v,
												MotionEvent event) {
											if (mpo.isPlaying()) {
												int playPositionInMillisecconds2 = mayah_player_seek.getProgress();
												mapp.mp
														.seekTo(playPositionInMillisecconds2);
											}
											return false;
										}
									});
							mpo.start();
							mapp.primarySeekBarProgressUpdater(mayah_player_seek, mediaFileLengthInMilliseconds2, mpo);
							// This listener replaces the outer one on the same player, so the step
							// after the translation is decided here. The next playAyahs call
							// installs the outer listener again.
							mpo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(final MediaPlayer mpo) {
									if (!mapp.bookmark_ayah_is_stopped) {
										if (mapp.bookmark_ayah_qaridelay_on) {
											delay_ayah = new delay_playback(
													ayah_playing);
											mapp.delay_handler.postDelayed(delay_ayah,
													mapp.delay_between_ms);
										} else if (mapp.ayah_bookmark_repeat_count > 0) {
											mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_count - 1;
											set_repeat_img();
											playAyahs();
										} else {
											nextAyah();
										}
									}
								}
							});
						} catch (IOException e2) {
							Log.v("SURAHPLAYBACK", e2.getMessage());
						} catch (IllegalStateException e2) {
							Log.v("SURAHPLAYBACK", "Unable to prepare " + english_translation, e2);
						}

					} else if (mapp.bookmark_ayah_qaridelay_on) {
						delay_ayah = new delay_playback(ayah_playing);
						mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms);
					} else if (mapp.ayah_bookmark_repeat_count > 0) {
						mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_count - 1;
						set_repeat_img();
						playAyahs();
					} else {
						nextAyah();
					}
				}
			}
		});
	}

	private void doSomeAnimation(final int ayah_to_animate,
			final int durationMillis) {

		int wantedPosition = ayah_to_animate;
		int firstPosition = mayah_trailer
				.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount();
		int wantedChild = wantedPosition - firstPosition;
		if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
			Log.w("DEBUG",
					"Unable to get view for desired position, because it's not being displayed on screen.");
			return;
		}
		View wantedView = mayah_trailer.getChildAt(wantedChild);
		AlphaAnimation fade_it = new AlphaAnimation(0.8f, 1.0f);
		fade_it.setDuration(durationMillis);
		wantedView.startAnimation(fade_it);
	}

	/**
	 * Advances in this order of priority: next qari for the same ayah, next ayah in the group,
	 * next group, a whole-set repeat, loop, and finally stop. Example: with 2 qaris, group A
	 * holding a1 and a2, and group B holding b1, the order is a1 q0, a1 q1, a2 q0, a2 q1, b1 q0,
	 * b1 q1.
	 */
	private void nextAyah() {
		if (mapp.current_playing_qari < mapp.total_selected_playing_qari - 1) {
			mapp.current_playing_qari = mapp.current_playing_qari + 1;
			// Each qari gets the full repeat count for the same ayah.
			if (mapp.ayah_bookmark_repeat_set > 0) {
				mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_set;
				set_repeat_img();
			}
			System.out.println("current playing qari is: "
					+ mapp.current_playing_qari);
			playAyahs();
		}

		else if (mapp.ayah_bookmark_iterator.hasNext()){

			mapp.current_playing_qari = 0;
			BookMark next_bm = mapp.ayah_bookmark_iterator.next();
			mapp.current_ayah_bookmark_child = next_bm.getPos_in_group();
			mapp.setBookmark_ayahplayer_surah_number(next_bm.getSurah_id());
			mapp.setBookmark_ayahplayer_ayah_number(next_bm.getAyah_id());

			// This path is used only for the log line; playAyahs builds the real path from the
			// selected qari.
			String firstayahplay = mapp.bookmark_full_media_path + "/"
					+ position_to_file(mapp.getBookmark_ayahplayer_surah_number(),
										mapp.getBookmark_ayahplayer_ayah_number());

			Log.v("DEBUG:", "Now playing ayah " + firstayahplay);
			if (mapp.ayah_bookmark_repeat_set > 0) {
				mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_set;
				set_repeat_img();
			}
			playAyahs();

		}
		else if (mapp.bookmark_ayah_group_iterator.hasNext()) {
			mapp.current_playing_qari = 0;

			if (mapp.ayah_bookmark_repeat_set > 0) {
				mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_set;
				set_repeat_img();
			}
			play_next_bookmark_group();
		}

		else if (mapp.ayah_bookmark_repeat_whole_checked > 0) {

			mapp.current_playing_qari = 0;

			// The group list is rebuilt from the map's current key set, in the map's iteration
			// order, and play starts again from its first group.
			mapp.list_ayah_bookmark_groups = new ArrayList<Integer>(mapp.group_bookmark_ayahs_checked.keySet());
			mapp.bookmark_ayah_group_iterator = mapp.list_ayah_bookmark_groups.listIterator();

			mapp.ayah_bookmark_repeat_whole_checked -= 1;
			set_whole_checked_img();
			if (mapp.ayah_bookmark_repeat_set > 0) {
				mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_set;
				set_repeat_img();
			}
			play_next_bookmark_group();
		}

		else if (mapp.bookmark_ayah_loop) {

			mapp.current_playing_qari = 0;
			mapp.list_ayah_bookmark_groups = new ArrayList<Integer>(mapp.group_bookmark_ayahs_checked.keySet());
			mapp.bookmark_ayah_group_iterator = mapp.list_ayah_bookmark_groups.listIterator();

			if (mapp.ayah_bookmark_repeat_set > 0) {
				mapp.ayah_bookmark_repeat_count = mapp.ayah_bookmark_repeat_set;
				set_repeat_img();
			}
			play_next_bookmark_group();
		}
		else {
			// End of all checked ayahs. It marks the player stopped and clears all repeat values
			// and their images; the player itself is not reset.
			mapp.bookmark_ayah_pause_button.setVisibility(View.GONE);
			mapp.bookmark_ayah_play_button.setVisibility(View.VISIBLE);
			mapp.bookmark_ayah_is_stopped = true;
			ayah_player_info.setText(mapp.current_bookmark_ayah_playback_info());
			mapp.ayah_bookmark_repeat_set = 0;
			mapp.ayah_bookmark_repeat_count = 0;
			mapp.ayah_bookmark_repeat_whole_checked = 0;
			set_whole_checked_img();
			set_repeat_img();
		}
	}

	/**
	 * Pads surah and ayah to three digits each and joins them. Examples: 2 and 255 give
	 * "002255.mp3", and 114 and 6 give "114006.mp3". Numbers of three or more digits are used
	 * unchanged.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos) {

		String surah_number_string = surah_pos.toString();
		String surahprepend = "";
		if (surah_number_string.length() == 1) {
			surahprepend = "00";
		} else if (surah_number_string.length() == 2) {
			surahprepend = "0";
		}
		String mp3surahnum = surahprepend + surah_number_string;
		String ayah_number_string = ayah_pos.toString();
		String ayahprepend = "";
		if (ayah_number_string.length() == 1) {
			ayahprepend = "00";
		} else if (ayah_number_string.length() == 2) {
			ayahprepend = "0";
		}
		String mp3ayahnum = ayahprepend + ayah_number_string;
		String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";

		Log.v("DEBUG:", "returning file string "+converted_filename);
		return converted_filename;
	}

	/**
	 * Plays the R.anim.selected animation on the view as click feedback.
	 */
	public void handleAnimation(View v) {
		// display animation
		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
	}

	public void handleRotateAnimation(View v) {
		// display animation
		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
	}

	/**
	 * Keeps its own mctx, which hides the outer field inside this class.
	 */
	class PlayAyahsCheckedListener implements View.OnClickListener {

		Context mctx;

		PlayAyahsCheckedListener(Context ctx) {
			mctx = ctx;
		}

		@Override
		public void onClick(View v) {
			// Resume path. A pending delay is posted again with the full delay_between_ms, so the
			// wait restarts rather than continuing. Otherwise the paused player continues from
			// where it stopped.
			if (mapp.bookmark_ayah_is_paused && !mapp.bookmark_ayah_is_stopped) {
				mapp.bookmark_ayah_is_paused = false;
				mapp.bookmark_ayah_play_button.setVisibility(View.GONE);
				mapp.bookmark_ayah_pause_button.setVisibility(View.VISIBLE);
				handleAnimation(mapp.bookmark_ayah_pause_button);
				if (delay_ayah != null) {
					mapp.delay_handler.postDelayed(delay_ayah, mapp.delay_between_ms);
				} else {
					mapp.mp.start();
				}
				mapp.displayToast(mctx, v, "Resuming Playback", android.widget.Toast.LENGTH_SHORT);
			}
			else {
				// Start path. The stopped flag is cleared before the check, so with no checked
				// groups the flag ends up cleared while nothing starts.
				mapp.bookmark_ayah_is_stopped = false;

				if (mapp.group_bookmark_ayahs_checked.size() > 0) {

					int total_qaris = 1;
					if (mapp.selected_qaris[1].isSet())
						total_qaris++;
					if (mapp.selected_qaris[2].isSet())
						total_qaris++;
					mapp.total_selected_playing_qari = total_qaris;
					mapp.current_playing_qari = 0;

					// The repeat counters are not refilled here. The first ayah uses whatever the
					// repeat button last set, which keeps count equal to the setting.
					mapp.list_ayah_bookmark_groups = new ArrayList<Integer>(mapp.group_bookmark_ayahs_checked.keySet());
					mapp.bookmark_ayah_group_iterator = mapp.list_ayah_bookmark_groups.listIterator();
					play_next_bookmark_group();
				}
			}
		}
	}
}
