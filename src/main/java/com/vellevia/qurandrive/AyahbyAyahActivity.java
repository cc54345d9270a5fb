/*
 * Shows one ayah of a surah at a time: its Arabic words in a flow layout, a transliteration, up to
 * three translations, and a ViewFlipper with one page per word that splits the word into tokens,
 * types and root. onCreate loads the current position into the shared application object, from
 * saved state or from widget extras, then starts TestAyahs. TestAyahs opens the surah cursors,
 * builds every view and, in onPostExecute, wires the listeners and shows the sliding-drawer
 * layout. The ayah buttons change the application's current ayah and call update_ayah and then
 * update_ayah_word. The word buttons flip the ViewFlipper and rebind the recording, playback,
 * sharing and bookmark listeners to the current word's file. Two broadcast receivers, registered
 * in onResume and unregistered in onPause, report when a surah download finishes or is cancelled
 * and toggle the top controls' download button.
 */
package com.vellevia.qurandrive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;

public class AyahbyAyahActivity extends Activity {
	/**
	 * The activity itself, set first in onCreate and used as the Context for every view and
	 * listener built here.
	 */
	Context mctx;
	/**
	 * Copied from app.current_surah_number in onPreExecute and update_ayah_word; the surah queries
	 * in update_ayah and update_trans use this field, not the application's value.
	 */
	int surah_number;
	int ayah_number;
	AyahbyAyahActivity thisactivity;
	private static final int DIALOG1_KEY = 0;
	MyApplication app;
	/**
	 * Every translation cursor holds one row per ayah of the whole surah, ordered by aya, so row
	 * index ayah-1 is the current ayah; for ayah 7 that is row 6.
	 */
	Cursor translit;
	Cursor translation, translation2, translation3;
	/**
	 * arabic_content holds one row per word of the surah, ordered by ayah and word: column 0 is
	 * the token count, 1 to 5 are the token texts, 6 to 10 are the token type ids, 11 is the word
	 * translation, 12 its transliteration, 13 its root and 14 its _id. mSurahTokenCount row ayah-1
	 * gives that ayah's first word position (column 0) and its word count (column 1).
	 */
	Cursor english, arabic, mSurahTokenCount, translit_cursor,mSurahWordCount,arabic_content;
	TextView ayah_english,ayah_english2,ayah_english3, ayah_translit, translator_info, ayah_english_label,ayah_english_label2,ayah_english_label3;
	ImageView bookmark_word, play_word, record, share_word, community_words;
	MyListView ayah_view;
	/**
	 * Written only in onSaveInstanceState, which stores it as "ayah_pos".
	 */
	int mListPosition;
	LinearLayout main_panel;
	SeekBar word_seekbar;

	/**
	 * Holds one TextView per word, in word order, followed by the ayah-number view, so child index
	 * i is word i+1; next_word and previous_word read the highlighted word by that index.
	 */
	FlowLayout ArabicAyah;
	/**
	 * Stays null; the update_ayah queries have no placeholders, so they need no bound arguments.
	 */
	String[] selectionargs = null;

	private IntentFilter PlaybackFilter = new IntentFilter(
			AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	NoisyAudioStreamReceiver myNoisyAudioStreamReceiver;

	/**
	 * -1 means no surah was noted; onPause stores the current surah here when it is still
	 * downloading, so onResume can check whether it has finished since then.
	 */
	int check_if_surah_downloaded = -1;
	/**
	 * 1-based word within the current ayah; it equals the ViewFlipper's displayed child plus one.
	 */
	int word_number;
	/**
	 * Set by update_ayah from mSurahTokenCount column 1; it sets how many pages and Arabic word
	 * views are built, and it is passed to the bookmark listener.
	 */
	int word_count;
	/**
	 * A File for recording_file; toggle_play_shared only checks whether it exists to choose which
	 * buttons to show.
	 */
	File external_path;
	Button stop_word_recording;
	/**
	 * Built as current_self_recording_path + surah_ayah_word.mp4; for surah 2, ayah 5, word 3 the
	 * name ends in "2_5_3.mp4".
	 */
	String recording_file;
	String surah_name;
	/**
	 * One child page per word of the current ayah; update_ayah clears and refills it, and its
	 * displayed child index is the 0-based word index.
	 */
	private ViewFlipper vf;

	int selected_translation_id = 0;
	int selected_qari_id = 0;

	/**
	 * Index and view of the highlighted word in ArabicAyah and of the one before it; the word
	 * buttons move the yellow background from previously_selected to selected_word.
	 */
	int previously_selected_idx;
	int selected_idx;
	int current_word_idx;
	TextView selected_word = null;
	TextView previously_selected = null;
	private float lastX;

	LinearLayout recording_audio_info;
	TextView recording_label;
	SoundLevelView word_sound_level;
	/**
	 * The _id (column 14) of the current ayah's first word row; it is handed to top_controls and
	 * to the ayah record listener.
	 */
	int ayah_corpus_id;
	/**
	 * Reset to 0 by each toggle_play_shared call and then filled from the recordings table when a
	 * row exists.
	 */
	int shared_recording_id;
	int last_word_idx;
	int ayah_test_size;
	/**
	 * Containers built in doInBackground; ayah_player_list stacks the whole scrolling page, and
	 * prev_next_ayah and previous_next hold the ayah and word navigation buttons that are also
	 * passed to RecordAyahListener.
	 */
	LinearLayout ayah_player_list, prev_next_ayah, previous_next;
	RelativeLayout ayat_slide;
	AyahbyAyahPlayerControls top_controls;
	AyahbyAyahPlayerControls2 bottom_controls;
	LinearLayout recording_info, test_ayah, slide_content;
	Button next_ayah, previous_ayah;
	SlidingDrawer slidingDrawer;
	Button slideButton;

	ProgressDialog mDialog1;
	ScrollView scroll_test;

	LinearLayout record_controls;
	Button record_button;
	Button cancel_button;
	Button stop_recording;
	TextView ayahbyayah_player_info;
	SeekBar ayah_player_seek;
	
	private LayoutInflater mInflater;
	/**
	 * Null until onPostExecute assigns getWindow(); onPause checks for null before it clears the
	 * keep-screen-on flag.
	 */
	Window thiswindow;

	/**
	 * Replaced with new instances on every onResume and unregistered on every onPause.
	 */
	CancelAyahDownloadResponseReceiver canceldlreceiver;
	SurahDownloadResponseReceiver msurahdownloadreceiver;

	@Override
	protected void onDestroy() {
		// After the base call, the views built by TestAyahs are detached from the page list.
		super.onDestroy();

		ayah_player_list.removeAllViews();
	}

	/**
	 * Resets shared_recording_id to 0, then shows the play and share buttons only when a recording
	 * file exists for the current word. When there is no file, only those buttons are hidden; the
	 * word seekbar keeps whatever visibility it already had.
	 */
	public void toggle_play_shared() {
		shared_recording_id = 0;

		if (external_path.exists()) {
			play_word.setVisibility(View.VISIBLE);
			word_seekbar.setVisibility(View.VISIBLE);

			// The word's recordings row, as StopRecordWordListener keeps it, goes with the share.
			Cursor recording = app.mydb.rawQuery("SELECT _id FROM recordings WHERE surah=? AND ayah=? AND word=? AND recording_type=2",
					new String[] { String.valueOf(surah_number), String.valueOf(ayah_number), String.valueOf(word_number) });
			// Only the first matching row is read; with no row, shared_recording_id stays 0 as set
			// above.
			if (recording.moveToFirst()) shared_recording_id = recording.getInt(0);
			recording.close();
			share_word.setVisibility(View.VISIBLE);
			share_word.setOnClickListener(new ShareWordServiceListener(mctx, app, 2, recording_file,
					surah_number, ayah_number, word_number, 0, shared_recording_id));
		} else {
			play_word.setVisibility(View.GONE);
			share_word.setVisibility(View.GONE);
		}
		// Bound whether or not a local file exists, so the community recordings stay reachable for
		// every word.
		community_words.setOnClickListener(new PlayCommunitySharedWordsListener(mctx, app,
				surah_number, ayah_number, word_number));

	}

	/**
	 * Handles a broadcast whose extras carry the cancelled surah number and qari name, shows a
	 * toast and, when the name matches a fixed qari or a set qari slot, toggles the top controls'
	 * download button.
	 */
	public class CancelAyahDownloadResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.mamlambo.intent.action.SURAH_CANCELLED";

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extra = intent.getExtras();
			final int surah_number = extra.getInt("cancelled_surah");
			final String qari_name = extra.getString("cancelled_qari");

			// The toast is posted to the root view's message queue. vf exists by this point
			// because AsyncTask.execute runs onPreExecute synchronously inside onCreate, before
			// onResume registers this receiver.
			vf.getRootView().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							mctx,
							"Surah " + surah_number + " for " + qari_name
									+ " download has been cancelled",
							Toast.LENGTH_LONG).show();
				}
			});

			// The controls do not exist until loading finishes; their constructor then sets the
			// button itself.
			if (top_controls == null) {
				return;
			}
			// The else-if chain stops at the first match. A set qari slot whose name does not
			// match is passed over, so the next slot is still compared.
			if (qari_name.equals("Ibrahim Walk")) {
				top_controls.toggle_play_download_progress_button();
			} else if (qari_name
					.equals(app.selected_qaris[0].getSelected_qari_name())) {
				top_controls.toggle_play_download_progress_button();
			} else if (app.selected_qaris[1].isSet() && qari_name.equals(app.selected_qaris[1].getSelected_qari_name())) {
					top_controls.toggle_play_download_progress_button();
			} else if (app.selected_qaris[2].isSet()) {
				if (qari_name.equals(app.selected_qaris[2]
						.getSelected_qari_name())) {
					top_controls.toggle_play_download_progress_button();
				}
			}
		}
	}

	/**
	 * Handles a download-finished broadcast: the surah number is in "omsg" and the qari name in
	 * "omsg2", and the mere presence of "download_error" marks a failure.
	 */
	public class SurahDownloadResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.mamlambo.intent.action.SURAH_DOWNLOADED";

		@Override
		public void onReceive(Context context, Intent intent) {

			final Bundle extra = intent.getExtras();
			// Shadows the mctx field with the receiver's own context for the toast.
			final Context mctx = context;
			final int surah_number = extra.getInt("omsg");
			final String qari_name = extra.getString("omsg2");

			vf.getRootView().post(new Runnable() {
				@Override
				public void run() {
					// Only the presence of the key is tested, so any value under "download_error"
					// gives the error toast.
					if (!extra.containsKey("download_error")) {
						Toast.makeText(
								mctx,
								"Surah " + surah_number + " for " + qari_name
										+ " has completed downloading",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								mctx,
								"Error downloading Surah "
										+ surah_number
										+ " for "
										+ qari_name
										+ ".  Try again, if this problem persists, please submit a defect from the Help menu.",
								Toast.LENGTH_LONG).show();
					}

				}
			});

			System.out.println("toggle has been called after downloading..");
			// Unlike the cancel receiver, this toggles the button for any qari and for both
			// success and failure, once the controls exist.
			if (top_controls != null) {
				top_controls.toggle_play_download_progress_button();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Passes the ayah play and pause buttons held by the application to its check_exit.
		app.check_exit(app.ayahbyayahayah_play_button,
				app.ayahbyayahayah_pause_button);
		// A recording in progress is ended here: the keep-screen-on flag is cleared, the shared
		// sound meter is stopped and the application flag is reset, so the next visit starts with
		// recording off.
		if (app.recording) {
			if (thiswindow != null) {
				thiswindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			if (app.mSensor != null) {
				app.mSensor.stop();
			}

			app.recording = false;
		}

		// Each pause unregisters the receivers that the matching onResume registered, because
		// onPause always follows onResume.
		unregisterReceiver(msurahdownloadreceiver);
		unregisterReceiver(canceldlreceiver);

		// A surah listed as downloading for either recitation or English audio is remembered so
		// onResume can test it against the downloaded maps.
		if (app.surahs_downloading.containsKey(app.get_current_surah())
				|| app.english_downloading.containsKey(app.get_current_surah())) {
			check_if_surah_downloaded = app.get_current_surah();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both filters add CATEGORY_DEFAULT, so broadcasts of those actions that carry the default
		// category reach these receivers.
		IntentFilter mStatusIntentFilter = new IntentFilter(
				SurahDownloadResponseReceiver.ACTION_RESP);
		mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		msurahdownloadreceiver = new SurahDownloadResponseReceiver();
		registerReceiver(msurahdownloadreceiver, mStatusIntentFilter);

		IntentFilter cancelIntentFilter = new IntentFilter(
				CancelAyahDownloadResponseReceiver.ACTION_RESP);
		cancelIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		canceldlreceiver = new CancelAyahDownloadResponseReceiver();
		registerReceiver(canceldlreceiver, cancelIntentFilter);

		// Uses the same first-match chain as the cancel receiver: a set qari slot whose surah is
		// not downloaded is passed over, so later slots are still checked.
		if (check_if_surah_downloaded != -1) {
			// The English branch tests the current surah, while the qari branches test the surah
			// saved in onPause.
			if (app.english_downloaded.containsKey(app.get_current_surah())) {
				top_controls.toggle_play_download_progress_button();
			} else if (app.surahs_downloaded[0]
					.containsKey(check_if_surah_downloaded)) {
				top_controls.toggle_play_download_progress_button();
			} else if (app.selected_qaris[1].isSet() && app.surahs_downloaded[1].containsKey(check_if_surah_downloaded)) {
					top_controls.toggle_play_download_progress_button();
			} else if (app.selected_qaris[2].isSet()) {
				if (app.surahs_downloaded[2]
						.containsKey(check_if_surah_downloaded)) {
					top_controls.toggle_play_download_progress_button();
				}
			}
		}

		// The flag is cleared only when translator_info exists; before the views are built it
		// stays set and is handled on a later resume.
		if (app.translation_changed) {
			if (translator_info != null) {
				translator_info.setText("Translation: "
						+ app.get_selected_translation_names());
				app.translation_changed = false;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The current ayah goes under "ayah_pos" and the whole application state under
		// "current_state"; onCreate reads back only "current_state".
		mListPosition = app.get_current_ayah();
		state.putInt("ayah_pos", mListPosition);
		state.putBundle("current_state", app.save_current_state());
	}

	/**
	 * Re-queries all the selected translations for the current surah and shows them for the
	 * current ayah. It also reassigns the translation field, which update_ayah reads later without
	 * querying again.
	 */
	public void update_trans() {
		String[] selectionargs = null;
		// The table name comes from the first translation selection and is joined into the SQL
		// text; the surah number is joined the same way.
		translation = app.mydb.rawQuery("SELECT text FROM "
				+ app.selected_translations[0].getSelected_translation_table()
				+ " WHERE sura=" + surah_number + " ORDER BY aya ASC",
				selectionargs);
		translation.moveToPosition(app.get_current_ayah() - 1);
		ayah_english.setText(translation.getString(0));
		ayah_english_label.setText(app.selected_translations[0].getSelected_translation_name());

		// Slots 2 and 3 are shown only when set; an unset slot hides both its label and its text,
		// so no blank header stays on screen.
		if (app.selected_translations[1].isSet()) {
			translation2 = app.mydb.rawQuery("SELECT text FROM "
					+ app.selected_translations[1]
							.getSelected_translation_table()
					+ " WHERE sura=" + surah_number + " ORDER BY aya ASC",
					selectionargs);
			translation2.moveToPosition(app.get_current_ayah() - 1);
			ayah_english2.setText(translation2.getString(0));
			ayah_english2.setVisibility(View.VISIBLE);
			ayah_english_label2.setText(app.selected_translations[1].getSelected_translation_name());
			ayah_english_label2.setVisibility(View.VISIBLE);
		} else {
			ayah_english2.setVisibility(View.GONE);
			ayah_english_label2.setVisibility(View.GONE);
		}

		if (app.selected_translations[2].isSet()) {
			translation3 = app.mydb.rawQuery("SELECT text FROM "
					+ app.selected_translations[2]
							.getSelected_translation_table()
					+ " WHERE sura=" + surah_number + " ORDER BY aya ASC",
					selectionargs);
			translation3.moveToPosition(app.get_current_ayah() - 1);
			ayah_english3.setText(translation3.getString(0));
			ayah_english3.setVisibility(View.VISIBLE);
			ayah_english_label3.setText(app.selected_translations[2].getSelected_translation_name());
			ayah_english_label3.setVisibility(View.VISIBLE);
		} else {
			ayah_english3.setVisibility(View.GONE);
			ayah_english_label3.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Resets the word controls to word 1 of the ayah that is now current. Both ayah buttons call
	 * it after update_ayah, which must run first because it sets word_count, the value given to
	 * the bookmark listener here.
	 */
	public void update_ayah_word() {
		// A new ayah always starts at its first word, matching the first-word highlight that
		// update_ayah sets.
		word_number = 1;
		ayah_number = Integer.valueOf(app.current_ayah_number);
		surah_number = Integer.valueOf(app.current_surah_number);
		recording_label.setText("Now recording (" + app.get_current_surah()
				+ ":" + app.get_current_ayah() + ":1)");
		recording_file = app.current_self_recording_path + surah_number + "_"
				+ ayah_number + "_" + word_number + ".mp4";
		external_path = new File(recording_file);
		// The shared sound meter is pointed at the new word's file before any recording can start.
		app.mSensor.set_file(recording_file);
		// Must run after external_path is replaced, since it shows play and share from that file's
		// existence.
		toggle_play_shared();
		bookmark_word.setOnClickListener(new SetWordBookmarksListener(mctx,
				app, surah_number, ayah_number, word_number,
				QuranMetadata.surah_desc[surah_number - 1][0], word_count));

		play_word.setOnClickListener(new PlayRecordWordListener(mctx, app,
				recording_file, word_seekbar));

		stop_word_recording.setOnClickListener(new StopRecordWordListener(mctx,
				app, record, recording_audio_info, word_sound_level, play_word,
				bookmark_word, null, null, word_seekbar, surah_number,
				ayah_number, word_number, 0));

		record.setOnClickListener(new RecordWordListener(mctx, app, 0,
				surah_number, ayah_number, word_number, surah_name,
				stop_word_recording, recording_audio_info, word_sound_level, bookmark_word, null, play_word, null));
	}

	/**
	 * Rebuilds everything shown for the current ayah: the translations, the transliteration, one
	 * ViewFlipper page and one Arabic word view per word, and the ayah number. It then rebinds the
	 * record button and the panel click to the new ayah, and leaves word 1 highlighted.
	 */
	public void update_ayah() {
		app.listened_word = false;
		// Moves to row ayah-1 so that columns 0 and 1 are read for this ayah further down.
		mSurahTokenCount.moveToPosition(app.get_current_ayah() - 1);

		translit_cursor.moveToPosition(app.get_current_ayah() - 1);
		String translit = translit_cursor.getString(0);
		// The primary translation cursor is reused from the last query, while slots 2 and 3 are
		// queried again on every call.
		translation.moveToPosition(app.get_current_ayah() - 1);
		String translation_text = translation.getString(0);

		ayah_english.setText(translation_text);

		ayah_english_label.setText(app.selected_translations[0].getSelected_translation_name());

		if (app.selected_translations[1].isSet()) {
			translation2 = app.mydb.rawQuery("SELECT text FROM "
					+ app.selected_translations[1]
							.getSelected_translation_table()
					+ " WHERE sura=" + surah_number + " ORDER BY aya ASC",
					selectionargs);
			translation2.moveToPosition(app.get_current_ayah() - 1);
			ayah_english2.setText(translation2.getString(0));
			ayah_english2.setVisibility(View.VISIBLE);
			ayah_english_label2.setText(app.selected_translations[1].getSelected_translation_name());
			ayah_english_label2.setVisibility(View.VISIBLE);
		} else {
			ayah_english2.setVisibility(View.GONE);
			ayah_english_label2.setVisibility(View.GONE);
		}
		
		if (app.selected_translations[2].isSet()) {
			translation3 = app.mydb.rawQuery("SELECT text FROM "
					+ app.selected_translations[2]
							.getSelected_translation_table()
					+ " WHERE sura=" + surah_number + " ORDER BY aya ASC",
					selectionargs);
			translation3.moveToPosition(app.get_current_ayah() - 1);
			ayah_english3.setText(translation3.getString(0));
			ayah_english3.setVisibility(View.VISIBLE);
			ayah_english_label3.setText(app.selected_translations[2].getSelected_translation_name());
			ayah_english_label3.setVisibility(View.VISIBLE);
		} else {
			ayah_english3.setVisibility(View.GONE);
			ayah_english_label3.setVisibility(View.GONE);
		}


		// The transliteration is stored as HTML markup and is rendered through Html.fromHtml.
		ayah_translit.setText(Html.fromHtml(translit));

		// Word count and corpus start position of the current ayah
		word_count = mSurahTokenCount.getInt(1);
		int corpus_position = mSurahTokenCount.getInt(0);
		// word_position is 1-based, so the cursor goes to row word_position-1; if the ayah starts
		// at word row 8, it moves to index 7. The loop below then steps one row per word.
		arabic_content.moveToPosition(corpus_position - 1);
		// Both containers are cleared first so that no page or word of the previous ayah stays
		// behind the new ones.
		vf.removeAllViews();
		ArabicAyah.removeAllViews();
		ayah_corpus_id = arabic_content.getInt(14);
		for (int f = 0; f < word_count; f++) {
			LinearLayout word_tester = new LinearLayout(mctx);
			word_tester.setOrientation(LinearLayout.VERTICAL);
			word_tester.setGravity(Gravity.CENTER);
			word_tester.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			word_tester.setBackgroundColor(Color.rgb(255, 248, 220));

			FlowLayout english_tokens = new FlowLayout(mctx);
			FlowLayout arabic_tokens = new FlowLayout(mctx);

			// Holds the transliteration and translation of the whole word, set only while the
			// first token is handled.
			TextView word_translation = new TextView(mctx);
			word_translation.setTextSize(14);

			word_translation.setTypeface(app.engtype);
			word_translation.setGravity(Gravity.CENTER);
			word_translation.setBackgroundColor(app.default_subheading_color_bg_light);
			word_translation.setTextColor(Color.BLACK);
			// Added to the page only when the word has a non-empty root.
			Button root_found = new Button(mctx);
			root_found.setTypeface(app.arabictype);
			root_found.setTextSize(30);
			root_found.setGravity(Gravity.RIGHT);
			root_found.setTextColor(app.root_color);
			root_found.setBackgroundResource(R.drawable.black_button);

			TextView arabic_word = new TextView(mctx);
			arabic_word.setTypeface(app.arabictype);
			arabic_word.setTextColor(app.arabic_fg_color);
			arabic_word.setTextSize(app.arabic_text_size);
			arabic_word.setGravity(Gravity.RIGHT);

			// The view added to ArabicAyah for this word; arabic_word above gets the same text but
			// is not placed in any layout.
			TextView current_word = new TextView(mctx);
			current_word.setTypeface(app.arabictype);
			current_word.setTextColor(app.arabic_fg_color);
			current_word.setTextSize(app.arabic_text_size);
			current_word.setGravity(Gravity.RIGHT);

			// For word 3 of 7 in 2:5 the title reads "(Word 2:5:3 of 7 words)".
			TextView ayah_title = new TextView(mctx);
			ayah_title.setText("(Word " + app.current_surah_number + ":"
					+ app.current_ayah_number + ":" + (f + 1) + " of "
					+ word_count + " words)");
			ayah_title.setGravity(Gravity.CENTER);
			ayah_title.setTextColor(app.default_header_color_fg);
			ayah_title.setBackgroundColor(app.default_header_color_bg);
			ayah_title.setTextSize(app.translation_text_size);

			StringBuffer sb = new StringBuffer();
			// Column 0 gives the token count; token g reads its text from column g+1 and its type
			// id from column g+6, so g=0 uses columns 1 and 6 and g=4 uses 5 and 10.
			int token_count = arabic_content.getInt(0);
			int[] token_type_ids = new int[token_count];
			for (int g = 0; g < token_count; g++) {
				token_type_ids[g] = arabic_content.getInt(g + 6);
				String to_convert = arabic_content.getString(g + 1);
				char[] converted_str = app.getUnicodeString(to_convert);
				// Type ids are 1-based indexes into app.word_types; id 1 gives word_types[0].
				String token_type = app.word_types[token_type_ids[g] - 1];
				// Each token is put in front of the text built so far, so tokens A, B, C give the
				// full word "CBA".
				sb.insert(0, converted_str);
				if (g == 0) {
					word_translation.setText("Transliteration: " + arabic_content.getString(12) + " -  Translation: " + arabic_content.getString(11));
				}
				StringBuffer sb2 = new StringBuffer();

				sb2.append(converted_str);
				Button arabic_token = new Button(mctx);
				arabic_token.setOnClickListener(new OnTokenClickListener(app, mctx, to_convert,token_type, converted_str, null));
				arabic_token.setTypeface(app.arabictype);
				arabic_token.setTextSize(30);
				arabic_token.setGravity(Gravity.RIGHT);
				arabic_token.setBackgroundResource(R.drawable.black_button);
				arabic_token.setText(sb2.toString());
				// The same token_colors entry colors the Arabic token and its English type button,
				// which pairs them by color.
				arabic_token.setTextColor(app.token_colors[g]);
				arabic_tokens.addView(arabic_token);

				Button english_word = new Button(mctx);
				english_word.setOnClickListener(new OnTokenClickListener(app,mctx, to_convert,
								token_type, converted_str, null));
				english_word.setText(token_type + " ");
				english_word.setTextColor(app.token_colors[g]);
				english_word.setBackgroundResource(R.drawable.black_button);
				english_word.setTextSize(14);
				english_word.setGravity(Gravity.LEFT);
				english_tokens.addView(english_word);
			}
			
			// Column 13 holds the root; an empty string adds neither root button.
			String root_word = arabic_content.getString(13);
			if (root_word.length() >0) {
				StringBuffer root_to_print = new StringBuffer();
				for (int h = 0; h < root_word.length(); h++) {
					// Each root letter is mapped through simple_encoded and appended with a
					// trailing space, in the root's order. For letters x, y, z, the text is "x y z ".
					Character thischar = (Character) app.simple_encoded.get(root_word.charAt(h));
					root_to_print.append(thischar + " ");
				}
				root_found.setText(root_to_print.toString());
				root_found.setOnClickListener(new OnTokenClickListener(app,mctx, root_word,"root",root_to_print.toString().toCharArray(), null));
				arabic_tokens.addView(root_found);
				
				Button root = new Button(mctx);
				root.setText("Root");
				root.setTextColor(app.root_color);
				root.setBackgroundResource(R.drawable.black_button);
				root.setTextSize(14);
				root.setGravity(Gravity.LEFT);
				root.setOnClickListener(new OnTokenClickListener(app,mctx, root_word,"root",root_to_print.toString().toCharArray(), null));
				english_tokens.addView(root);
			}
			
			arabic_word.setText(sb.toString());

			word_tester.addView(ayah_title);
			word_tester.addView(word_translation);
			word_tester.addView(arabic_tokens);
			word_tester.addView(english_tokens);
			
			// The page's tag keeps this word's token type ids, one per token.
			word_tester.setTag(token_type_ids);
			vf.addView(word_tester);
			current_word.setText(sb.toString());
			// Only the first word is highlighted, so after every rebuild the selection starts at
			// word 1 again.
			if (f == 0) {
				selected_word = current_word;
				selected_word.setBackgroundColor(Color.YELLOW);
			}
			// Advances to the next word's row; after the loop the cursor sits one row past the
			// ayah's last word.
			arabic_content.moveToNext();
			ArabicAyah.addView(current_word);
		}

		// A local view that shadows the ayah_number field; it is added after all the words, so the
		// word views keep indexes 0 to word_count-1.
		TextView ayah_number = new TextView(mctx);
		ayah_number.setTypeface(app.arabictype);
		ayah_number.setTextColor(app.arabic_fg_color);
		ayah_number.setTextSize(app.arabic_text_size - 4);
		ayah_number.setText(app.get_arabic_number(app.get_current_ayah()));
		ArabicAyah.addView(ayah_number);

		// The controls get the new ayah's corpus id, and the record button is rebound to the new
		// surah and ayah so a recording is saved for the ayah on screen.
		top_controls.mayah_corpusid = ayah_corpus_id;
		top_controls.toggle_recording_sharing();
		top_controls.record_button
				.setOnClickListener(new RecordAyahListener(
						mctx, app, 
						ayah_corpus_id,
						app.get_current_surah(), 
						app.get_current_ayah(), 
						QuranMetadata.surah_desc[app.current_surah_number - 1][0],
						recording_info,
						top_controls,
						bottom_controls, 
						prev_next_ayah, 
						previous_next,
						thiswindow,
						ayah_player_seek));

		// The panel listener takes the surah and ayah by value, so it has to be replaced for each
		// new ayah.
		main_panel.setOnClickListener(new OnAyahClickListener(app
				.get_current_surah(), app.get_current_ayah(), mctx, app));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mctx = this;
		thisactivity = this;

		app = (MyApplication) getApplication();
		// The application is initialised before any of its state is read below.
		app.check_initialized();

		// Saved instance state is applied first and widget extras after it, so a widget's state
		// wins when both are present.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("current_state")) {
				app.set_current_state(savedInstanceState
						.getBundle("current_state"));
			}
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras
					.containsKey("com.understandquran.quranwords.widgets.current_state")) {
				Bundle widget_state = extras
						.getBundle("com.understandquran.quranwords.widgets.current_state");
				app.set_current_state(widget_state);
			}
		}
		// Passes an empty Context array; doInBackground does not read its arguments.
		new TestAyahs().execute(new Context[0]);

	}

	/**
	 * Loads the ayah screen in three steps: onPreExecute shows a spinner and creates vf, the seek
	 * bar and the inflated drawer layout; doInBackground opens the cursors and builds the page;
	 * onPostExecute wires the listeners and swaps in the finished layout.
	 */
	public class TestAyahs extends AsyncTask<Context, Integer, String> {
		@Override
		@TargetApi(5)
		protected void onPreExecute() {
			super.onPreExecute();
			setTitle("Loading Ayah");

			// overridePendingTransition exists from API level 5, so it is called only when SDK_INT
			// is above 4.
			if (Build.VERSION.SDK_INT > 4) {
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}

			LinearLayout progress_bar = new LinearLayout(mctx);
			progress_bar.setGravity(Gravity.CENTER);
			progress_bar.setBackgroundColor(app.universal_bg_color);

			ProgressBar progress_spinner = new ProgressBar(mctx, null,
					android.R.attr.progressBarStyleInverse);
			progress_bar.addView(progress_spinner);

			TextView progress_info = new TextView(mctx);
			progress_info.setTextColor(Color.BLACK);
			progress_info.setTypeface(Typeface.DEFAULT_BOLD);
			progress_info.setPadding(15, 0, 0, 0);
			progress_bar.addView(progress_info);
			// Created here so that the download receivers, which post through vf's root view, can
			// use it as soon as onResume registers them.
			vf = new ViewFlipper(mctx);

			ayah_number = Integer.valueOf(app.current_ayah_number);
			surah_number = Integer.valueOf(app.current_surah_number);
			word_number = 1;
			progress_info.setText("Loading (" + surah_number + ":" + ayah_number
					+ ") - " + QuranMetadata.surah_desc[surah_number - 1][0]);
			// The spinner layout stays on screen until onPostExecute sets ayat_slide.
			setContentView(progress_bar);

			mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated now and filled in doInBackground; the drawer's content, handle and view
			// areas are found later by id.
			ayat_slide = (RelativeLayout)mInflater.inflate(R.layout.ayah_slide_controls, null, false);
			ayah_player_seek = new SeekBar(mctx);
		}

		@Override
		protected String doInBackground(Context... arg0) {

			main_panel = new LinearLayout(mctx);
			ayah_player_list = new LinearLayout(mctx);
			ayah_player_list.setOrientation(LinearLayout.VERTICAL);

			ayahbyayah_player_info = new TextView(mctx);
			ayahbyayah_player_info.setTextSize(app.player_text_size);
			ayahbyayah_player_info.setGravity(Gravity.CENTER);
			ayahbyayah_player_info.setBackgroundColor(Color.BLACK);
			ayahbyayah_player_info.setTypeface(Typeface.DEFAULT_BOLD);
			ayahbyayah_player_info.setTextColor(Color.WHITE);
			ayahbyayah_player_info.setText(app.not_playing_info());

			String[] selectionargs = null;
			// The corpus table is named after the surah number, quoted as an identifier; ordering
			// by ayah and then word keeps each ayah's word rows together for update_ayah.
			arabic_content = app.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, word_type_id1, word_type_id2, word_type_id3, word_type_id4, word_type_id5, english, english_translit, root, _id FROM \"" + surah_number + "\" ORDER BY ayah, word ASC",selectionargs);
			mSurahTokenCount = app.corpusdb.rawQuery("SELECT word_position, wordcount from public_quran_meta where surah=" + surah_number, selectionargs);
			// One transliteration row per ayah, ordered by ayah_num, so row index ayah-1 is the
			// current ayah.
			translit_cursor = app.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah=" + surah_number + " ORDER BY ayah_num ASC",selectionargs);

			translation = app.mydb.rawQuery("SELECT text FROM " + app.selected_translations[0].getSelected_translation_table() + " WHERE sura=" + surah_number + " ORDER BY aya ASC",selectionargs);
			ayah_english_label = new TextView(mctx);
			ayah_english_label.setTextColor(app.default_header_color_fg);
			ayah_english_label.setBackgroundColor(app.default_subheading_color_bg);
			ayah_english_label.setTextSize(app.default_translation_header_size);
			ayah_english_label.setGravity(Gravity.LEFT);
			ayah_english_label.setTypeface(app.engtype);
			
			ayah_english = new TextView(mctx);
			ayah_english.setTextColor(app.translation_fg_color);
			ayah_english.setBackgroundColor(app.translation_bg_color);
			ayah_english.setTextSize(app.translation_text_size);
			ayah_english.setGravity(Gravity.LEFT);
			ayah_english.setTypeface(app.engtype);
			
			ayah_english_label2 = new TextView(mctx);
			ayah_english_label2.setTextColor(app.default_header_color_fg);
			ayah_english_label2.setBackgroundColor(app.default_subheading_color_bg);
			ayah_english_label2.setTextSize(app.default_translation_header_size);
			ayah_english_label2.setGravity(Gravity.LEFT);
			ayah_english_label2.setTypeface(app.engtype);
			
			ayah_english2 = new TextView(mctx);
			ayah_english2.setTextColor(app.translation_fg_color);
			ayah_english2.setBackgroundColor(app.translation_bg_color);
			ayah_english2.setTextSize(app.translation_text_size);
			ayah_english2.setGravity(Gravity.LEFT);
			ayah_english2.setTypeface(app.engtype);
			
			ayah_english_label3 = new TextView(mctx);
			ayah_english_label3.setTextColor(app.default_header_color_fg);
			ayah_english_label3.setBackgroundColor(app.default_subheading_color_bg);
			ayah_english_label3.setTextSize(app.default_translation_header_size);
			ayah_english_label3.setGravity(Gravity.LEFT);
			ayah_english_label3.setTypeface(app.engtype);
			
			ayah_english3 = new TextView(mctx);
			ayah_english3.setTextColor(app.translation_fg_color);
			ayah_english3.setBackgroundColor(app.translation_bg_color);
			ayah_english3.setTextSize(app.translation_text_size);
			ayah_english3.setGravity(Gravity.LEFT);
			ayah_english3.setTypeface(app.engtype);
			
			ayah_translit = new TextView(mctx);
			ayah_translit.setTextColor(app.transliteration_fg_color);
			ayah_translit.setBackgroundColor(app.transliteration_bg_color);
			ayah_translit.setTextSize(app.translit_text_size);
			ayah_translit.setGravity(Gravity.LEFT);
			ayah_translit.setTypeface(app.engtype);

			ArabicAyah = new FlowLayout(mctx);
			ArabicAyah.setBackgroundColor(app.arabic_bg_color);

			translator_info = new TextView(mctx);
			translator_info.setTextSize(app.player_text_size);
			translator_info.setGravity(Gravity.CENTER_HORIZONTAL);
			translator_info.setBackgroundColor(Color.BLACK);
			translator_info.setTypeface(Typeface.DEFAULT_BOLD);
			translator_info.setTextColor(Color.WHITE);
			translator_info.setText("Translation: " + app.get_selected_translation_names());

			// The cursors are positioned here only to read the first word's _id, because
			// top_controls takes ayah_corpus_id in its constructor below.
			mSurahTokenCount.moveToPosition(app.get_current_ayah() - 1);
			int corpus_position = mSurahTokenCount.getInt(0);
			arabic_content.moveToPosition(corpus_position - 1);
			ayah_corpus_id = arabic_content.getInt(14);

			recording_info = new LinearLayout(mctx);
			recording_info.setOrientation(LinearLayout.VERTICAL);
			recording_info.setGravity(Gravity.CENTER);
			recording_info.setBackgroundColor(app.universal_bg_color);

			SoundLevelView recording_ayah_level = new SoundLevelView(mctx, null);
			recording_ayah_level.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 43));

			TextView recording_ticker = new TextView(mctx);
			recording_ticker.setTextSize(18);
			recording_ticker.setTypeface(Typeface.DEFAULT_BOLD);
			recording_ticker.setTextColor(Color.RED);
			recording_ticker.setGravity(Gravity.CENTER);

			record_controls = new LinearLayout(mctx);
			record_controls.setGravity(Gravity.CENTER);

			record_button = new Button(mctx);
			record_button.setText("Record Yourself");

			cancel_button = new Button(mctx);
			cancel_button.setText("Done");

			record_controls.addView(record_button);
			record_controls.addView(cancel_button);
			record_controls.setVisibility(View.GONE);

			stop_recording = new Button(mctx);
			stop_recording.setText("Stop Recording");

			TextView record_msg = new TextView(mctx);
			record_msg.setTextSize(14);
			record_msg.setTypeface(Typeface.DEFAULT_BOLD);
			record_msg.setTextColor(Color.BLACK);
			record_msg.setGravity(Gravity.CENTER);
			record_msg.setText("Recording Information");

			recording_info.addView(recording_ayah_level);
			recording_info.addView(recording_ticker);
			recording_info.addView(stop_recording);
			recording_info.addView(record_controls);
			recording_info.addView(record_msg);

			// Hidden until a recording starts; this container is passed to RecordAyahListener.
			recording_info.setVisibility(View.GONE);

			// top_controls must exist before bottom_controls, which takes it as an argument, and
			// before update_ayah, which sets its corpus id and record button.
			top_controls = new AyahbyAyahPlayerControls(mctx, app, null,
					ayahbyayah_player_info, ayah_corpus_id, ayah_player_seek);
			
			bottom_controls = new AyahbyAyahPlayerControls2(mctx, app, null, ayahbyayah_player_info, translator_info, top_controls, thisactivity, ayah_player_list);

			previous_ayah = new Button(mctx);
			previous_ayah.setText("Previous Ayah");
			// Steps back one ayah, rebuilds the page and the word controls, then sets both
			// buttons' visibility again. At ayah 1 Previous is hidden, so the ayah never drops
			// below 1; at the surah's last ayah, taken from SURAH_AYAH_COUNT[surah-1], Next is
			// hidden.
			previous_ayah.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					app.set_current_ayah(app.get_current_ayah() - 1);
					update_ayah();
					update_ayah_word();

					if (app.get_current_ayah() == QuranMetadata.SURAH_AYAH_COUNT[app.get_current_surah() - 1]) {
						next_ayah.setVisibility(View.GONE);
					} else {
						next_ayah.setVisibility(View.VISIBLE);
					}

					if (app.get_current_ayah() == 1) {
						previous_ayah.setVisibility(View.GONE);
					} else {
						previous_ayah.setVisibility(View.VISIBLE);
					}
				}
			});

			
			next_ayah = new Button(mctx);
			next_ayah.setText("Next Ayah");
			// Mirrors Previous Ayah: for a surah of 7 ayat, moving from ayah 6 to 7 hides Next and
			// shows Previous.
			next_ayah.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					app.set_current_ayah(app.get_current_ayah() + 1);
					update_ayah();
					update_ayah_word();

					if (app.get_current_ayah() == QuranMetadata.SURAH_AYAH_COUNT[app.get_current_surah() - 1]) {
						next_ayah.setVisibility(View.GONE);
					} else {
						next_ayah.setVisibility(View.VISIBLE);
					}

					if (app.get_current_ayah() == 1) {
						previous_ayah.setVisibility(View.GONE);
					} else {
						previous_ayah.setVisibility(View.VISIBLE);
					}
				}
			});
			
			// The same visibility rule is applied once for the starting ayah, so a screen opened
			// at ayah 1 or at the last ayah has no button that leads out of range.
			if (app.get_current_ayah() == QuranMetadata.SURAH_AYAH_COUNT[app.get_current_surah() - 1]) {
				next_ayah.setVisibility(View.GONE);
			} else {
				next_ayah.setVisibility(View.VISIBLE);
			}
			
			if (app.get_current_ayah() == 1) {
				previous_ayah.setVisibility(View.GONE);
			} else {
				previous_ayah.setVisibility(View.VISIBLE);
			}


			prev_next_ayah = new LinearLayout(mctx);
			prev_next_ayah.addView(previous_ayah);
			prev_next_ayah.addView(next_ayah);
			prev_next_ayah.setGravity(Gravity.CENTER);

			previous_next = new LinearLayout(mctx);
			previous_next.setBackgroundColor(Color.rgb(255, 248, 220));
			Button previous = new Button(mctx);
			previous.setGravity(Gravity.CENTER);
			previous.setText("Previous Word");
			previous.setOnClickListener(new previous_word());

			Button next = new Button(mctx);
			next.setGravity(Gravity.CENTER);
			next.setText("Next Word");
			next.setOnClickListener(new next_word());

			previous_next.addView(previous);
			previous_next.addView(next);
			previous_next.setGravity(Gravity.CENTER);


			// Fills ArabicAyah, vf and the translation views before they are added to main_panel;
			// every container it passes to the record listener is already built above.
			update_ayah();
			main_panel.setOrientation(LinearLayout.VERTICAL);
			main_panel.addView(ArabicAyah);
			main_panel.addView(ayah_translit);
			main_panel.addView(ayah_english_label);
			main_panel.addView(ayah_english);
			main_panel.addView(ayah_english_label2);
			main_panel.addView(ayah_english2);
			main_panel.addView(ayah_english_label3);
			main_panel.addView(ayah_english3);
			main_panel.setOnClickListener(new OnAyahClickListener(app.get_current_surah(), app.get_current_ayah(), mctx, app));

			slide_content = (LinearLayout)ayat_slide.findViewById(R.id.content);
			slide_content.setBackgroundColor(app.tray_color);

			slidingDrawer = (SlidingDrawer)ayat_slide.findViewById(R.id.slide_play_controls);
			slideButton = (Button)ayat_slide.findViewById(R.id.handle);

			// The drawer handle's image is swapped on open and on close.
			slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					slideButton.setBackgroundResource(R.drawable.close_drawer);
				}
			});
			
			slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				public void onDrawerClosed() {
					slideButton.setBackgroundResource(R.drawable.open_drawer);
				}
			});

			test_ayah = (LinearLayout)ayat_slide.findViewById(R.id.ayat_view);
			test_ayah.setGravity(Gravity.CENTER);
			test_ayah.setBackgroundColor(app.universal_bg_color);

			// Sets the top-to-bottom order of the scrolling page: recording panel, player info,
			// ayah buttons, ayah text, word buttons, then the word-recording widgets and the word
			// pages added below.
			ayah_player_list.addView(recording_info);
			ayah_player_list.addView(ayahbyayah_player_info);
			ayah_player_list.addView(prev_next_ayah);
			ayah_player_list.addView(main_panel);
			ayah_player_list.addView(previous_next);
			recording_audio_info = new LinearLayout(mctx);
			recording_label = new TextView(mctx);
			recording_label.setText("Now recording (" + app.get_current_surah()
					+ ":" + app.get_current_ayah() + ":1)");

			recording_audio_info.addView(recording_label);
			recording_audio_info.setVisibility(View.GONE);
			ayah_player_list.addView(recording_audio_info);

			// Hidden at first; toggle_play_shared shows it once a recording file exists for the
			// word.
			word_seekbar = new SeekBar(mctx);
			word_seekbar.setVisibility(View.GONE);
			ayah_player_list.addView(word_seekbar);

			word_sound_level = new SoundLevelView(mctx, null);

			word_sound_level.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 43));
			word_sound_level.setVisibility(View.GONE);
			ayah_player_list.addView(word_sound_level);

			bookmark_word = new ImageView(mctx);
			bookmark_word.setImageResource(R.drawable.bookmark);
			// surah_name is passed to every RecordWordListener built later, so it is set once here
			// for this surah.
			surah_name = QuranMetadata.surah_desc[surah_number - 1][0];

			bookmark_word.setOnClickListener(new SetWordBookmarksListener(mctx,
					app, surah_number, ayah_number, 1, surah_name, word_count));

			play_word = new ImageView(mctx);
			play_word.setImageResource(R.drawable.play_recorded);
			stop_word_recording = new Button(mctx);
			stop_word_recording.setText("Stop Recording");
			share_word = new ImageView(mctx);
			share_word.setImageResource(R.drawable.share_icon);
			community_words = new ImageView(mctx);
			community_words.setImageResource(R.drawable.recordings_icon);

			// Word 1's file is used first, matching word_number set to 1 in onPreExecute.
			recording_file = app.current_self_recording_path + surah_number
					+ "_" + ayah_number + "_" + 1 + ".mp4";
			external_path = new File(recording_file);
			// A new sound meter replaces any earlier one on the application; update_ayah_word and
			// the word buttons later move it to other files through set_file.
			app.mSensor = new SoundMeter(app, recording_file);

			play_word.setOnClickListener(new PlayRecordWordListener(mctx, app,
					recording_file, word_seekbar));

			record = new ImageView(mctx);
			record.setImageResource(R.drawable.record_button);
			// Toggle play
			toggle_play_shared();
			// Hidden until a word recording starts.
			stop_word_recording.setVisibility(View.GONE);
			LinearLayout buttons = new LinearLayout(mctx);
			buttons.setGravity(Gravity.CENTER);
			buttons.addView(play_word);
			buttons.addView(share_word);
			buttons.addView(community_words);
			buttons.addView(record);
			buttons.addView(stop_word_recording);
			buttons.addView(bookmark_word);
			ayah_player_list.addView(buttons);

			LinearLayout horiz_line = new LinearLayout(mctx);
			horiz_line.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 2));
			horiz_line.setBackgroundResource(R.drawable.mygradient);
			ayah_player_list.addView(horiz_line);
			// The word pages sit between two 2-pixel gradient lines.
			ayah_player_list.addView(vf);

			LinearLayout horiz_line2 = new LinearLayout(mctx);
			horiz_line2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 2));
			horiz_line2.setBackgroundResource(R.drawable.mygradient);
			ayah_player_list.addView(horiz_line2);

			scroll_test = new ScrollView(mctx);
			// The scroll view wraps the whole page list and has weight 1 in its parent.
			scroll_test.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			scroll_test.setBackgroundColor(app.universal_bg_color);
			scroll_test.addView(ayah_player_list);

			test_ayah.addView(scroll_test);
			
			// The drawer holds the player controls, the ayah seek bar and the translation info
			// line.
			slide_content.addView(top_controls);
			slide_content.addView(ayah_player_seek);
			slide_content.addView(translator_info);
			slide_content.addView(bottom_controls);

			return ("success");
		}

		@Override
		protected void onPostExecute(String result) {
			app.listened_word = false;
			super.onPostExecute(result);

			// surah_desc columns 0 and 1 of the current surah form the title's two names.
			setTitle("Ayah by Ayah View: Surah "
					+ app.current_surah_number + ": "
					+ QuranMetadata.surah_desc[app.current_surah_number - 1][0]
					+ " - "
					+ QuranMetadata.surah_desc[app.current_surah_number - 1][1]);
			
			// Record button
			top_controls.toggle_recording_sharing();
			// Same binding as at the end of update_ayah, made again once loading is finished.
			top_controls.record_button
					.setOnClickListener(new RecordAyahListener(
							mctx, 
							app, 
							ayah_corpus_id,
							app.get_current_surah(), 
							app.get_current_ayah(), 
							QuranMetadata.surah_desc[app.current_surah_number - 1][0], 
							recording_info,
							top_controls,
							bottom_controls, 
							prev_next_ayah, 
							previous_next,
							thiswindow,
							ayah_player_seek));

			// Switches to the ayah list: the surah's first three meta columns are stored in
			// app.selected_surah, AyahActivity starts with the 0-based position (current ayah
			// minus 1, so ayah 5 gives 4), and this activity finishes.
			bottom_controls.ayahbyayah_toggle_button
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							bottom_controls.handleAnimation(bottom_controls.ayahbyayah_toggle_button);
							app.displayToast(mctx, v, "Switching to Ayah Listing View", 0);

							String[] selectionargs = null;
							Cursor surah_info = app.mydb
									.rawQuery(
											"SELECT arabic_name, english_translit, english_name, location, ayat, sajdah, rukus FROM public_quran_surah_meta where _id="
													+ app.get_current_surah(),
											selectionargs);
							surah_info.moveToFirst();
							app.selected_surah[0] = surah_info.getString(0);
							app.selected_surah[1] = surah_info.getString(1);
							app.selected_surah[2] = surah_info.getString(2);

							Intent start_surahs = new Intent(mctx,
									AyahActivity.class);
							start_surahs.putExtra("ayah_pos", app.get_current_ayah()-1);
							mctx.startActivity(start_surahs);	
							finish();
						}
					});

			// Binds the word-recording listeners for word 1; the word buttons rebind them with the
			// new word number.
			stop_word_recording.setOnClickListener(new StopRecordWordListener(mctx,app,
							record,
							recording_audio_info,
							word_sound_level,
							play_word,
							bookmark_word,
							null,
							null,
							word_seekbar,
							surah_number,
							ayah_number,
							word_number,
							0));

			record.setOnClickListener(new RecordWordListener(mctx, app,
					0 ,
					surah_number,
					ayah_number, word_number, surah_name,
					stop_word_recording, recording_audio_info, word_sound_level,
					bookmark_word, null, play_word, null));

			// Replaces the spinner with the finished layout.
			setContentView(ayat_slide);

			thiswindow = getWindow();
		}

	}

	/**
	 * Moves to the next word page and points every per-word listener and the highlight at it.
	 * ViewFlipper wraps past the last page, so with 7 words, Next on word 7 shows word 1.
	 */
	class next_word implements View.OnClickListener {
		public void onClick(View view) {
			app.listened_word = false;

			vf.setInAnimation(mctx, R.anim.in_from_right);
			vf.setOutAnimation(mctx, R.anim.out_to_left);

			vf.showNext();

			// The displayed child is the 0-based word index, so it is read only after showNext has
			// changed it.
			int word_index = vf.getDisplayedChild();
			word_number = word_index + 1;

			recording_label.setText("Now recording (" + app.get_current_surah()
					+ ":" + app.get_current_ayah() + ":" + (word_index + 1)
					+ ")");

			// Rebuilt for the new word before external_path and the sound meter are updated, since
			// both read it.
			recording_file = app.current_self_recording_path + surah_number
					+ "_" + ayah_number + "_" + word_number + ".mp4";
			external_path = new File(recording_file);
			app.mSensor.set_file(recording_file);
			toggle_play_shared();
			bookmark_word
					.setOnClickListener(new SetWordBookmarksListener(mctx, app,
							surah_number, ayah_number, word_number,
							QuranMetadata.surah_desc[surah_number - 1][0],
							word_count));

			play_word.setOnClickListener(new PlayRecordWordListener(mctx, app,
					recording_file, word_seekbar));

			stop_word_recording.setOnClickListener(new StopRecordWordListener(mctx,
							app,
							record,
							recording_audio_info,
							word_sound_level,
							play_word,
							bookmark_word,
							null,
							null,
							word_seekbar,
							surah_number,
							ayah_number,
							word_number,
							0));

			record.setOnClickListener(new RecordWordListener(mctx, app,
					0, surah_number,
					ayah_number, word_number, surah_name, stop_word_recording,
					recording_audio_info, word_sound_level, bookmark_word,
					null, play_word, null));

			// The old selection is kept so the posted runnable can restore its background to the
			// Arabic background color.
			previously_selected_idx = selected_idx;
			selected_idx = word_index;
			previously_selected = selected_word;
			// Child index equals word index because the words were added first and the ayah number
			// last.
			selected_word = (TextView) ArabicAyah.getChildAt(word_index);
			// Both color changes run together in one posted runnable on the view's message queue.
			selected_word.post(new Runnable() {
				@Override
				public void run() {
					previously_selected.setBackgroundColor(app.arabic_bg_color);
					selected_word.setBackgroundColor(Color.YELLOW);
				}
			});
		}
	}

	/**
	 * Mirror of next_word that shows the page before; from word 1 the flipper wraps to the last
	 * word, so with 7 words Previous on word 1 shows word 7.
	 */
	class previous_word implements View.OnClickListener {
		public void onClick(View view) {
			app.listened_word = false;

			vf.setInAnimation(mctx, R.anim.in_from_left);
			vf.setOutAnimation(mctx, R.anim.out_to_right);

			vf.showPrevious();

			int word_index = vf.getDisplayedChild();
			word_number = word_index + 1;

			recording_label.setText("Now recording (" + app.get_current_surah()
					+ ":" + app.get_current_ayah() + ":" + (word_index + 1)
					+ ")");
			// Uses the same surah_ayah_word.mp4 naming as next_word, so a recording made from
			// either button is found again for the same word.
			recording_file = app.current_self_recording_path + surah_number
					+ "_" + ayah_number + "_" + word_number + ".mp4";
			external_path = new File(recording_file);
			app.mSensor.set_file(recording_file);
			toggle_play_shared();

			bookmark_word
					.setOnClickListener(new SetWordBookmarksListener(mctx, app,
							surah_number, ayah_number, word_number,
							QuranMetadata.surah_desc[surah_number - 1][0],
							word_count));

			play_word.setOnClickListener(new PlayRecordWordListener(mctx, app,
					recording_file, word_seekbar));

			stop_word_recording.setOnClickListener(new StopRecordWordListener(
					mctx, app, record, recording_audio_info, word_sound_level,
					play_word, bookmark_word, null, null, word_seekbar,
					surah_number, ayah_number, word_number, 0));

			record.setOnClickListener(new RecordWordListener(mctx, app,
					0, surah_number,
					ayah_number, word_number, surah_name, stop_word_recording,
					recording_audio_info, word_sound_level, bookmark_word,
					null, play_word, null));

			// Same highlight handoff as in next_word: the displayed word gets the yellow
			// background and the previously selected one gets the Arabic background color again.
			previously_selected_idx = selected_idx;
			selected_idx = word_index;
			previously_selected = selected_word;
			selected_word = (TextView) ArabicAyah.getChildAt(word_index);
			selected_word.post(new Runnable() {
				@Override
				public void run() {
					previously_selected.setBackgroundColor(app.arabic_bg_color);
					selected_word.setBackgroundColor(Color.YELLOW);
				}
			});
		}
	}


}
