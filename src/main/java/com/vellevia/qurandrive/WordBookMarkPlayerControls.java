/*
 * Plays the user's checked word bookmarks one ayah at a time through the app-wide MediaPlayer held
 * in MyApplication, behind a row of previous, play, pause, stop and next buttons. Checked
 * bookmarks are kept per group. Two ListIterators stored on the application object mark the
 * playback position: one over the group keys and one over the current group's bookmarks. The
 * buttons and completion callbacks move them. playAyahs maps the current surah and ayah to a
 * zero-padded mp3 name, prepares and starts it, and installs a completion listener that may play
 * an English translation before calling nextAyah. nextAyah advances the iterators and calls
 * playAyahs again. The stopped and paused flags on the application object gate the handlers. Only
 * the play button creates the iterators, and next and previous do nothing while the iterators are
 * null.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WordBookMarkPlayerControls extends LinearLayout {
	ImageView previous_button;
	ImageView stop_button;
	ImageView next_button;
	int delay_between_ms = 0;
	MyApplication mapp;
	public TextView ayah_player_info;
	/**
	 * Expandable list whose group and child rows are selected while trail mode is on, so the
	 * on-screen list follows the ayah being played.
	 */
	ExpandableListView mayah_trailer;
	private List<Object> list_ayahs;
	private Context mctx;
	/**
	 * Seek bar that is rescaled to each clip's duration in milliseconds; touching it seeks the
	 * shared player.
	 */
	SeekBar mayah_player_seek;

	public WordBookMarkPlayerControls(Context context, MyApplication app, WordBookMarksAdapter load_bookmarks, ExpandableListView ayah_trailer, TextView player_info, SeekBar ayah_player_seek) {
		super(context);
		mapp = app;
		mayah_trailer = ayah_trailer;
		mctx = context;
		this.setGravity(Gravity.CENTER);
		mayah_player_seek = ayah_player_seek;

		ayah_player_info = player_info;
		// Children are added in the order previous, play, pause, stop, next; play and pause are
		// adjacent and only one is visible at a time, so they act as a single toggle slot.
		previous_button = new ImageView(mctx);
		previous_button.setImageResource(R.drawable.previous_surah);

		this.addView(previous_button);
		// The play and pause views are stored on the application object, so reset_player and other
		// code toggle the same views.
		mapp.bookmark_word_play_button = new ImageView(mctx);
		mapp.bookmark_word_play_button.setImageResource(R.drawable.play);

		this.addView(mapp.bookmark_word_play_button);
		mapp.bookmark_word_pause_button = new ImageView(mctx);
		mapp.bookmark_word_pause_button.setImageResource(R.drawable.pause);

		this.addView(mapp.bookmark_word_pause_button);
		// The initial button shown follows the app-wide stopped and paused flags, so a view
		// rebuilt during playback shows pause, and one rebuilt while paused shows play.
		if (mapp.bookmark_word_is_stopped || mapp.bookmark_word_is_paused) {
			mapp.bookmark_word_pause_button.setVisibility(View.GONE);
			mapp.bookmark_word_play_button.setVisibility(View.VISIBLE);
		} else {
			mapp.bookmark_word_pause_button.setVisibility(View.VISIBLE);
			mapp.bookmark_word_play_button.setVisibility(View.GONE);
		}

		stop_button = new ImageView(mctx);
		stop_button.setImageResource(R.drawable.stop_button);

		this.addView(stop_button);
		next_button = new ImageView(mctx);
		next_button.setImageResource(R.drawable.next_surah);

		this.addView(next_button);

		mapp.bookmark_word_play_button.setOnClickListener(new PlayAyahsCheckedListener(
				mctx));

		// Pausing keeps the player's position, so the play listener can resume with start()
		// instead of loading the source again; the paused guard stops a second click from pausing
		// twice.
		mapp.bookmark_word_pause_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!mapp.bookmark_word_is_paused) {
					mapp.bookmark_word_is_paused = true;
					mapp.mp.pause();
					mapp.bookmark_word_pause_button.setVisibility(View.GONE);
					mapp.bookmark_word_play_button.setVisibility(View.VISIBLE);
					handleAnimation(mapp.bookmark_word_play_button);
					mapp.displayToast(mctx, mapp.bookmark_word_pause_button,
							"Paused Playback", Toast.LENGTH_SHORT);
				}
			}
		});

		// reset() drops the data source and returns the player to idle; clearing the paused flag
		// makes the next play click restart from the first checked group rather than resume.
		stop_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!mapp.bookmark_word_is_stopped) {
					handleAnimation(stop_button);
					mapp.mp.reset();
					mapp.bookmark_word_is_stopped = true;
					mapp.bookmark_word_is_paused = false;
					mapp.bookmark_word_pause_button.setVisibility(View.GONE);
					mapp.bookmark_word_play_button.setVisibility(View.VISIBLE);
					ayah_player_info.setText(mapp.not_playing_info());
					mapp.displayToast(mctx, stop_button, "Stopped Playback",
							Toast.LENGTH_SHORT);
				}
			}
		});

		// Next acts only when playback is running, both iterators exist, looping is off, and
		// either a bookmark remains in this group or a later group exists; otherwise the click is
		// ignored.
		next_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mapp.bookmark_word_is_stopped) {
					return;
				}

				if ((mapp.word_bookmark_iterator != null)
						&& (mapp.bookmark_word_group_iterator != null)
						&& (!mapp.bookmark_word_loop) && (mapp.word_bookmark_iterator.hasNext() || mapp.bookmark_word_group_iterator
								.hasNext())) {
					Integer surah_number = 0;
					Integer ayah_number = 0;
					Integer qari_id = 0;
					if (mapp.word_bookmark_iterator.hasNext()) {
						BookMark current_bm = mapp.word_bookmark_iterator.next();

						surah_number = current_bm.getSurah_id();
						ayah_number = current_bm.getAyah_id();
						qari_id = current_bm.getQari_id();
						handleAnimation(next_button);

						mapp.setBookmark_wordplayer_surah_number(surah_number);
						mapp.setBookmark_wordplayer_ayah_number(ayah_number);
						ayah_player_info.setText(mapp
								.current_bookmark_word_playback_info());
						playAyahs();
						mapp.displayToast(mctx, next_button,
								"Playing next checked ayah", Toast.LENGTH_SHORT);
					} else if (mapp.bookmark_word_group_iterator.hasNext()) {
						// When the current group is used up, play_next_bookmark_group moves to the
						// first bookmark of the next group.
						play_next_bookmark_group();
						mapp.displayToast(mctx, next_button,
								"Playing next checked ayah", Toast.LENGTH_SHORT);
					}
				}
			}
		});

		previous_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handleAnimation(previous_button);
				if (mapp.bookmark_word_is_stopped) {
					return;
				}

				if ((mapp.word_bookmark_iterator != null)
						&& (mapp.bookmark_word_group_iterator != null)) {

					// previousIndex() is the index of the element that next() last returned, so
					// values of 0 or -1 on both iterators mean the first bookmark of the first
					// group is current, and it is replayed.
					if (mapp.word_bookmark_iterator.previousIndex() <= 0
							&& mapp.bookmark_word_group_iterator.previousIndex() <= 0) {
						// At the start of the list: replay the current ayah
						ayah_player_info.setText(mapp
								.current_bookmark_word_playback_info());
						playAyahs();

						mapp.displayToast(mctx, previous_button,
								"Playing first checked ayah", Toast.LENGTH_SHORT);
					} else {
						Integer surah_number = 0;
						Integer ayah_number = 0;
						Integer qari_id = 0;
						// previous() alone would return the element that next() last returned, so
						// the iterator steps back twice and forward once to the previous ayah.
						if (mapp.word_bookmark_iterator.previousIndex() > 0) {
							// Example: if next() last returned index 2, previousIndex is 2; the
							// two previous() calls return indexes 2 and 1, and next() returns
							// index 1 again, leaving the cursor just after it.
							mapp.word_bookmark_iterator.previous();
							mapp.word_bookmark_iterator.previous();
							BookMark current_bm = mapp.word_bookmark_iterator
									.next();

							surah_number = current_bm.getSurah_id();
							ayah_number = current_bm.getAyah_id();
							qari_id = current_bm.getQari_id();

							mapp.setBookmark_wordplayer_surah_number(surah_number);
							mapp.setBookmark_wordplayer_ayah_number(ayah_number);
							ayah_player_info.setText(mapp
									.current_bookmark_word_playback_info());
							playAyahs();
							mapp.displayToast(mctx, previous_button,
									"Playing previous checked ayah",
									Toast.LENGTH_SHORT);
						} else if (mapp.bookmark_word_group_iterator
								.previousIndex() > 0) {
							// The same back-two-forward-one step on the group iterator makes the
							// previous group current: with the cursor after group index 3, the
							// calls return 3, 2 and 2, leaving the cursor just after group 2.
							mapp.bookmark_word_group_iterator.previous();
							mapp.current_word_bookmark_group = mapp.bookmark_word_group_iterator
									.previous();
							mapp.bookmark_word_group_iterator.next();
							mapp.current_bookmark_word_list = new LinkedList<BookMark>(
									mapp.group_bookmark_words_checked
											.get(mapp.current_word_bookmark_group));
							// Starting the iterator at size - 1 makes next() return the group's
							// last bookmark, so stepping back from a group's first ayah lands on
							// the end of the group before it.
							mapp.word_bookmark_iterator = mapp.current_bookmark_word_list
									.listIterator(mapp.current_bookmark_word_list
											.size() - 1);
							BookMark current_bm = mapp.word_bookmark_iterator
									.next();

							surah_number = current_bm.getSurah_id();
							ayah_number = current_bm.getAyah_id();
							qari_id = current_bm.getQari_id();

							mapp.setBookmark_wordplayer_surah_number(surah_number);
							mapp.setBookmark_wordplayer_ayah_number(ayah_number);
							ayah_player_info.setText(mapp
									.current_bookmark_word_playback_info());
							playAyahs();
							mapp.displayToast(mctx, previous_button,
									"Playing previous checked ayah",
									Toast.LENGTH_SHORT);
						}

					}
				}
			}
		});
	}

	/**
	 * Restores the play button and, when any of the four other playback modes sharing mapp.mp is
	 * not stopped, resets the player and marks all four stopped and unpaused; the word-bookmark
	 * flags are left unchanged.
	 */
	public void reset_player() {
		mapp.bookmark_word_pause_button.setVisibility(View.GONE);
		mapp.bookmark_word_play_button.setVisibility(View.VISIBLE);
		if (!mapp.ayah_is_stopped || !mapp.bookmark_surah_is_stopped
				|| !mapp.surah_is_stopped || !mapp.bookmark_ayah_is_stopped) {
			mapp.mp.reset();
			// Disable all the stops, reset/disable the buttons
			mapp.ayah_is_stopped = true;
			mapp.ayah_is_paused = false;
			mapp.bookmark_surah_is_stopped = true;
			mapp.bookmark_surah_is_paused = false;
			mapp.bookmark_ayah_is_stopped = true;
			mapp.bookmark_ayah_is_paused = false;
			mapp.surah_is_stopped = true;
			mapp.surah_is_paused = false;
			mapp.bookmark_word_pause_button.setVisibility(View.GONE);
			mapp.bookmark_word_play_button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Precondition: the group iterator has a next element, since ListIterator.next throws
	 * NoSuchElementException at the end. The group's checked bookmarks are copied into a new
	 * LinkedList, and the bookmark iterator walks that copy.
	 */
	public void play_next_bookmark_group() {
		mapp.current_word_bookmark_group = mapp.bookmark_word_group_iterator
				.next();

		mapp.current_bookmark_word_list = new LinkedList<BookMark>(
				mapp.group_bookmark_words_checked
						.get(mapp.current_word_bookmark_group));
		mapp.word_bookmark_iterator = mapp.current_bookmark_word_list
				.listIterator();
		// An empty group leaves the player untouched and nothing starts.
		if (mapp.word_bookmark_iterator.hasNext()) {

			BookMark current_bm = mapp.word_bookmark_iterator.next();
			mapp.current_word_bookmark_child = current_bm.getPos_in_group();
			int surah_number = current_bm.getSurah_id();
			int ayah_number = current_bm.getAyah_id();
			int qari_id = mapp.selected_qaris[0].getSelected_qari_id();

			// If the surah is not downloaded for the qari at index 0, no ayah starts and no
			// message is shown; the iterators stay advanced and the buttons and flags keep their
			// state.
			if (mapp.is_surah_downloaded(surah_number, qari_id)) {

				mapp.bookmark_word_play_button.setVisibility(View.GONE);
				mapp.bookmark_word_pause_button.setVisibility(View.VISIBLE);
				handleAnimation(mapp.bookmark_word_pause_button);

				Log.v("DEBUG:", "Now setting qari for bookmarks to " + qari_id);
				mapp.setBookmark_wordplayer_surah_number(surah_number);
				mapp.setBookmark_wordplayer_ayah_number(ayah_number);
				playAyahs();
			}
		}
	}

	/**
	 * Builds the path from the qari's media directory, a slash and the position_to_file name, so
	 * surah 2 ayah 255 ends in "/002255.mp3". An existing file is prepared synchronously and
	 * started, and the seek bar, trail selection and info text are updated. A missing file shows a
	 * toast and clicks stop. The completion listener is installed after either branch.
	 */
	public void playAyahs() {
		String ayah_playing = mapp.selected_qaris[mapp.current_playing_qari]
				.getFull_media_path()
				+ "/"
				+ position_to_file(mapp.getBookmark_wordplayer_surah_number(),
						mapp.getBookmark_wordplayer_ayah_number());

		File test_existence = new File(ayah_playing);

		if (test_existence.exists()) {
			try {
				// Reset before setDataSource because MediaPlayer accepts a new source only in the
				// idle state; setDataSource errors are only printed, so prepare() below then fails
				// and is caught as IOException or IllegalStateException.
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
				// prepare() blocks until the clip is loaded, which is why getDuration() is valid
				// on the following lines; that duration is stored with set_current_delay.
				mapp.mp.prepare();
				mapp.set_current_delay(mapp.mp.getDuration());

				if (mapp.bookmark_word_trail) {
					// Passing true expands the group if it is collapsed, so the selected child row
					// can be shown.
					mayah_trailer
							.setSelectedChild(
									mapp.current_word_bookmark_group,
									mapp.current_word_bookmark_child, true);
					Log.v("DEBUG:",
							"The first visible position is now: "
									+ mayah_trailer.getFirstVisiblePosition()
									+ " and selection is "
									+ (mapp.getBookmark_wordplayer_ayah_number() - 1));
				}
				ayah_player_info.setText(mapp
						.current_bookmark_word_playback_info());

				int mediaFileLengthInMilliseconds = mapp.mp.getDuration();
				mapp.player_highlight(ayah_player_info,
						mediaFileLengthInMilliseconds);
				mayah_player_seek.setMax(mediaFileLengthInMilliseconds); // this
																			// sets
																			// the
																			// maximum
																			// of
																			// the
																			// seek
																			// bar

				mayah_player_seek.setOnTouchListener(new OnTouchListener() {
					// Returning false lets the SeekBar handle the touch and move its thumb. Each
					// event seeks the player to the progress the bar holds when the event arrives,
					// and only while playing, so a paused player keeps its place.
					public boolean onTouch(View v, MotionEvent event) {
						if (mapp.mp.isPlaying()) {
							int playPositionInMillisecconds = mayah_player_seek
									.getProgress();
							mapp.mp.seekTo(playPositionInMillisecconds);
						}
						return false;
					}
				});

				mapp.mp.start();
				mapp.primarySeekBarProgressUpdater(mayah_player_seek,
						mediaFileLengthInMilliseconds, mapp.mp);
			} catch (IOException e2) {
				Log.v("AYAHPLAYBACK", e2.getMessage());
			} catch (IllegalStateException e2) {
				Log.v("AYAHPLAYBACK", e2.toString());
				// Clicking stop resets the player, sets the stopped flag and restores the play
				// button, which ends the sequence; the click does nothing if playback is already
				// stopped.
				stop_button.performClick();
			}
		} else {
			mapp.displayToast(mctx, this, "Surah "
					+ mapp.getBookmark_wordplayer_surah_number()
					+ " is not downloaded for Qari "
					+ mapp.get_bookmark_qari_name() + ", Stopping...",
					Toast.LENGTH_LONG);
			stop_button.performClick();
		}

		// This listener is installed on every call, so the newest ayah's listener replaces any
		// earlier one, including the translation listener set below.
		mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			// Runs once per finished clip; the stopped check keeps a stop made during playback
			// from advancing the iterators.
			public void onCompletion(MediaPlayer mpo) {
				if (mapp.bookmark_word_is_stopped) {
					return;
				}
				// English translation enabling should check for linked and
				// downloaded: word vs. ayah bookmark
				if (mapp.bookmark_word_english_linked
						&& mapp.check_english_downloaded_surah(mapp
								.getBookmark_wordplayer_surah_number())) {

					// The translation file uses the same zero-padded name as the recitation and is
					// appended to english_translation_path with no separator added here.
					String english_translation = mapp.english_translation_path
							+ position_to_file(
									mapp.getBookmark_wordplayer_surah_number(),
									mapp.getBookmark_wordplayer_ayah_number());

					try {
						mpo.reset();
						try {
							mpo.setDataSource(english_translation);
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

						int mediaFileLengthInMilliseconds2 = mpo.getDuration();

						mayah_player_seek
								.setMax(mediaFileLengthInMilliseconds2); // this
																			// sets
																			// the
																			// maximum
																			// of
																			// the
																			// seek
																			// bar
						mayah_player_seek
								.setOnTouchListener(new OnTouchListener() {
									public boolean onTouch(View v,
											MotionEvent event) {
										if (mpo.isPlaying()) {
											int playPositionInMillisecconds = mayah_player_seek
													.getProgress();
											mapp.mp.seekTo(playPositionInMillisecconds);
										}
										return false;
									}
								});

						mpo.start();
						mapp.primarySeekBarProgressUpdater(mayah_player_seek,
								mediaFileLengthInMilliseconds2, mpo);

						// This listener replaces the outer one on the same player, so the end of
						// the translation, not the end of the recitation, moves on to the next
						// ayah; the next playAyahs call installs the outer listener again.
						mpo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mpo) {
								if (mapp.bookmark_word_is_stopped) {
									return;
								}
								if (mapp.bookmark_word_qaridelay_on) {
									// The delayed task checks the stopped flag again because stop
									// may be pressed during the gap between ayahs; the gap length
									// comes from mapp.delay_between_ms.
									new Handler().postDelayed(new Runnable() {
										public void run() {
											if (!mapp.bookmark_word_is_stopped) {
												nextAyah();
											}
										}
									}, mapp.delay_between_ms);
								} else {
									nextAyah();
								}
							}
						});

					} catch (IOException e) {
						Log.v("SURAHPLAYBACK", e.getMessage());
					} catch (IllegalStateException e) {
						Log.v("SURAHPLAYBACK", e.toString());
						stop_button.performClick();
					}
				} else {
					if (mapp.bookmark_word_qaridelay_on) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (!mapp.bookmark_word_is_stopped) {
									nextAyah();
								}
							}
						}, mapp.delay_between_ms);
					} else {
						nextAyah();
					}
				}
			}
		});
	}
	/*
	 * 
	 * The listener to play the selected Ayahs in sequence.
	 */

	class PlayAyahsCheckedListener implements OnClickListener {
		Context mctx;

		PlayAyahsCheckedListener(Context ctx) {
			mctx = ctx;
		}
		/**
		 * A click while paused and not stopped resumes the same clip from its position; any other
		 * click clears the stopped flag and restarts from the first checked group.
		 */
		public void onClick(View v) {
			if (mapp.bookmark_word_is_paused && !mapp.bookmark_word_is_stopped) {
				mapp.bookmark_word_is_paused = false;
				mapp.bookmark_word_play_button.setVisibility(View.GONE);
				mapp.bookmark_word_pause_button.setVisibility(View.VISIBLE);
				handleAnimation(mapp.bookmark_word_pause_button);
				mapp.mp.start();
				mapp.displayToast(mctx, v, "Resuming Playback",
						Toast.LENGTH_SHORT);
			} else {
				mapp.bookmark_word_is_stopped = false;

				if (mapp.group_bookmark_words_checked.size() > 0) {
					// The group order is the key set order of the map at the moment of the click;
					// with no checked groups only the stopped flag changes and nothing plays.
					mapp.list_word_bookmark_groups = new ArrayList<Integer>(
							mapp.group_bookmark_words_checked.keySet());
					mapp.bookmark_word_group_iterator = mapp.list_word_bookmark_groups
							.listIterator();
					play_next_bookmark_group();
				}

			}
		}
	}

	/**
	 * Converts an adapter position to a visible child index by subtracting the first visible
	 * position less the header count, then fades that row from 80% to full opacity; rows off
	 * screen are skipped with a warning.
	 */
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {

		int wantedPosition = ayah_to_animate; // Whatever position you're
												// looking for

		int firstPosition = mayah_trailer.getFirstVisiblePosition()
				- mayah_trailer.getHeaderViewsCount(); // This is the same as
														// child #0
		int wantedChild = wantedPosition - firstPosition;
		// Say, first visible position is 8, you want position 10, wantedChild =
		// 2
		// Say, first visible position is 8, you want position 6, wantedChild =
		// -2

		if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
			Log.w("DEBUG",
					"Unable to get view for desired position, because it's not being displayed on screen.");
			return;
		}

		View wantedView = mayah_trailer.getChildAt(wantedChild);
		AlphaAnimation fade_it = new AlphaAnimation(0.8F, 1.0F);
		fade_it.setDuration(durationMillis);

		wantedView.startAnimation(fade_it);
	}

	/**
	 * Runs after each ayah finishes: next bookmark in the group, else the next checked group, else
	 * restart from the first group when looping, else stop.
	 */
	private void nextAyah() {
		if (mapp.word_bookmark_iterator.hasNext()) {

			BookMark next_bm = mapp.word_bookmark_iterator.next();
			// The position within the group is stored so that playAyahs can select the matching
			// child row when trail mode is on.
			mapp.current_word_bookmark_child = next_bm.getPos_in_group();
			mapp.setBookmark_wordplayer_surah_number(next_bm.getSurah_id());
			mapp.setBookmark_wordplayer_ayah_number(next_bm.getAyah_id());
			Log.v("DEBUG:",
					"Now playing ayah "
							+ mapp.getBookmark_wordplayer_ayah_number());
			String new_file_path = mapp.bookmark_full_media_path
					+ "/"
					+ position_to_file(
							mapp.getBookmark_wordplayer_surah_number(),
							mapp.getBookmark_wordplayer_ayah_number());
			playAyahs();
		} else if (mapp.bookmark_word_group_iterator.hasNext()) {
			play_next_bookmark_group();
		} else if (mapp.bookmark_word_loop) {
			// Looping rebuilds the group list from the current key set, so groups checked or
			// unchecked since the run began are reflected.
			mapp.list_word_bookmark_groups = new ArrayList<Integer>(
					mapp.group_bookmark_words_checked.keySet());
			mapp.bookmark_word_group_iterator = mapp.list_word_bookmark_groups
					.listIterator();
			play_next_bookmark_group();
		} else {
			// With nothing left and no looping, playback ends: the flag is set so any later
			// completion or delayed callback returns at once, and the play button returns.
			mapp.bookmark_word_pause_button.setVisibility(View.GONE);
			mapp.bookmark_word_play_button.setVisibility(View.VISIBLE);
			mapp.bookmark_word_is_stopped = true;
			ayah_player_info.setText(mapp
					.current_bookmark_word_playback_info());
		}
	}

	/**
	 * Pads each number with zeros to three digits and joins them: surah 2, ayah 7 gives "002" +
	 * "007" + ".mp3" = "002007.mp3". Numbers of three or more digits are used unchanged, and a
	 * null argument throws on toString().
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
		return (converted_filename);
	}

	/**
	 * Plays the selected animation resource on the given view as click feedback, loading it fresh
	 * on each call.
	 */
	public void handleAnimation(View v) {
		Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.selected);
		v.startAnimation(animation);
	}

	/**
	 * Loads the rotate animation resource fresh and starts it on the given view.
	 */
	public void handleRotateAnimation(View v) {
		Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
		v.startAnimation(animation);
	}
}
