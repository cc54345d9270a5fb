/*
 * Feeds a ListView with one row per ayah of the selected surah that has type-2 word recordings,
 * drawing each row from SQLite cursors opened once in the constructor. The constructor runs one
 * set of queries per configured view slot (Arabic words, transliteration, up to three
 * translations) and builds a map from ayah number to its recorded word numbers. getView then
 * positions those cursors by list position, so every cursor must list the same ayahs in the same
 * ascending order as mSurahTokenCount. Rows are built once and recycled through a ViewHolder tag;
 * each call rebuilds the Arabic words, highlights recorded words and shows the play, download or
 * progress control that matches the download state. The SectionIndexer methods map sections one to
 * one onto list positions.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.TreeMap;

public class RecordedWordsChoiceAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	/**
	 * Zero-based surah index: every query and every lookup keyed by surah adds 1, while
	 * QuranMetadata.hizb is indexed by it directly.
	 */
	private int mSurahNumber;
	private TextView previously_selected;
	// data structures specific to adapter
	private String[] selectionargs;
	/**
	 * Number of rows in mSurahTokenCount, one per ayah with at least one type-2 recording; it sets
	 * both the list size and the section count.
	 */
	private int ayah_count;
	/**
	 * Indexed by view slot x rather than by view type, so the Arabic and transliteration cursors
	 * sit at whatever slot view_position gives them, and the slot used for translations stays
	 * null.
	 */
	private Cursor[] mSurahCursor = null; // one cursor per view
	/**
	 * Slot 0 is queried whenever translations are shown; slots 1 and 2 are queried only when the
	 * matching selected translation isSet, and getView checks isSet the same way before reading
	 * them.
	 */
	private Cursor[] translation_cursors = null; // dynamically populated pointer array
													// to the translation cursors
	private Cursor mSurahTokenCount = null; // cursor containing word positions
											// and ayah numbers
	MyApplication mapp;
	RecordedWordsChoiceActivity mthisactivity;
	ListView ayah_list;
	SeekBar play_qari_seek;
	/**
	 * Filled in the constructor from rows ordered by ayah then word, so each list holds word
	 * numbers in ascending order; the highlighting walk in getView depends on that order.
	 */
	TreeMap<Integer, ArrayList> recorded_words = new TreeMap(); // recorded word numbers keyed by ayah

	RecordedWordsChoiceAdapter me;

	public Cursor[] getAyahCursors() {
		return mSurahCursor;
	}

	public Cursor getTokenCursor() {
		return mSurahTokenCount;
	}

	public RecordedWordsChoiceAdapter(Context c, int surah_number,
			MyApplication app, ListView this_list,
			RecordedWordsChoiceActivity thisactivity, SeekBar mqari_seek) {
		mContext = c;
		mapp = app;
		mSurahNumber = surah_number;
		mthisactivity = thisactivity;
		ayah_list = this_list;
		int x = 0;
		// Called before any of the queries below run against mapp.mydb and mapp.corpusdb.
		mapp.mydb_opener();
		Cursor mRecordings = null;
		play_qari_seek = mqari_seek;
		mSurahCursor = new Cursor[mapp.view_count];
		translation_cursors = new Cursor[3];
		me = this;
		for (x = 0; x < mapp.view_count; x++) {
			switch (mapp.view_position[x]) {
			case 0:
				// The corpus table is named by the 1-based surah number and read in ayah, word
				// order, so its rows run through the surah's words in sequence. Columns 1 to 5
				// hold hex-encoded token strings, column 6 a hex pause code and column 7 the row
				// id.
				mSurahCursor[x] = mapp.corpusdb.rawQuery(
						"SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode, _id FROM \""
								+ (mSurahNumber + 1) + "\"  ORDER BY ayah, word ASC",
						selectionargs);
				// One row per ayah that has type-2 recordings. Column 0 is the ayah's first word
				// position in the surah (1-based), column 1 its word count, column 2 the ayah
				// number and column 3 its recording count. The row order of this cursor defines
				// the list positions.
				mSurahTokenCount = mapp.mydb
						.rawQuery(
								"SELECT word_position, wordcount, public_quran_meta.ayah, COUNT(*) AS word_count from public_quran_meta, recordings where recordings.surah="
										+ (mSurahNumber + 1) + " AND recordings.surah = public_quran_meta.surah AND recordings.ayah = public_quran_meta.ayah AND recording_type=2 GROUP BY recordings.ayah ORDER BY recordings.ayah, recordings.word ASC",
								selectionargs);
				// Individual recorded words, ordered so that the map built below receives each
				// ayah's words in ascending order.
				mRecordings = mapp.mydb.rawQuery("SELECT ayah, word from recordings WHERE surah = " + (mSurahNumber + 1) + " AND recording_type=2 ORDER BY ayah, word ASC", selectionargs);
				ayah_count = mSurahTokenCount.getCount();
				break;
			case 1:
				// Grouping by recordings.ayah yields one transliteration row per recorded ayah, in
				// the same order as mSurahTokenCount.
				mSurahCursor[x] = mapp.mydb
						.rawQuery(
								"SELECT public_quran_eng_translit.ayah FROM public_quran_eng_translit, recordings WHERE recordings.surah="
										+ (mSurahNumber + 1)
										+ " AND public_quran_eng_translit.surah=recordings.surah AND ayah_num=recordings.ayah AND recordings.recording_type=2 GROUP BY recordings.ayah ORDER BY ayah_num ASC",
								selectionargs);
				break;
			case 2:
				// Each translation query joins on recordings and groups by ayah for the same
				// reason, so a given list position points at the same ayah in every cursor.
				translation_cursors[0] = mapp.mydb.rawQuery(
						"SELECT aya, text FROM "
								+ mapp.selected_translations[0]
										.getSelected_translation_table()
								+ ", recordings WHERE recordings.surah="
								+ (mSurahNumber + 1)
								+ " AND sura=recordings.surah AND aya=recordings.ayah AND recordings.recording_type=2 GROUP BY recordings.ayah ORDER BY aya ASC",
						selectionargs);
				if (mapp.selected_translations[1].isSet()) {
					translation_cursors[1] = mapp.mydb.rawQuery(
							"SELECT aya, text FROM "
									+ mapp.selected_translations[1]
											.getSelected_translation_table()
									+ ", recordings WHERE recordings.surah="
									+ (mSurahNumber + 1)
									+ " AND sura=recordings.surah AND aya=recordings.ayah AND recordings.recording_type=2 GROUP BY recordings.ayah ORDER BY aya ASC",
							selectionargs);
				}
				if (mapp.selected_translations[2].isSet()) {
					translation_cursors[2] = mapp.mydb.rawQuery(
							"SELECT aya, text FROM "
									+ mapp.selected_translations[2]
											.getSelected_translation_table()
									+ ", recordings WHERE recordings.surah="
									+ (mSurahNumber + 1)
									+ " AND sura=recordings.surah AND aya=recordings.ayah AND recordings.recording_type=2 GROUP BY recordings.ayah ORDER BY aya ASC",
							selectionargs);
				}
				break;
			}
		}
		mRecordings.moveToFirst();
		int word_rec_count = mRecordings.getCount();
		// Appends each recorded word to its ayah's list and creates the list the first time an
		// ayah appears; for example, rows (3,2), (3,5), (4,1) give {3:[2,5], 4:[1]}.
		for(x = 0; x < word_rec_count; x++){
			mRecordings.moveToPosition(x);
			int fayah = mRecordings.getInt(0);
			int fword = mRecordings.getInt(1);
			if(recorded_words.containsKey(fayah)){
				ArrayList words = recorded_words.get(fayah);
				words.add(fword);
			}
			else{
				ArrayList words = new ArrayList();
				words.add(fword);
				recorded_words.put(fayah, words);
			}
		}
	}

	@Override
	public int getCount() {
		// The list size is the number of recorded ayahs, not the number of ayahs in the surah.
		return ayah_count;
	}

	/**
	 * Turns a list position into its ayah number by reading column 2 of the token cursor. This
	 * moves that shared cursor, which getView repositions on every call.
	 */
	public int getCurrentAyah(int position) {
		mSurahTokenCount.moveToPosition(position);
		return mSurahTokenCount.getInt(2);
	}

	@Override
	public Object getItem(int position) {
		// Rows are built straight from the cursors, so no item object is returned; use
		// getCurrentAyah to find the ayah behind a position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds every view of one row, so a recycled row can be found through its tag and refilled
	 * without rebuilding the hierarchy.
	 */
	static class ViewHolder {
		LinearLayout OneAyah;
		LinearLayout WordDetails;
		FlowLayout ArabicAyah;
		TextView ayah_translit, ayah_english_label1, ayah_english_label2,
				ayah_english_label3, ayah_english_text1, ayah_english_text2,
				ayah_english_text3;
		LinearLayout ayah_english_container, ayah_english1, ayah_english2,
				ayah_english3, ArabicAyahContainer, recording_options;
		ProgressBar play_progress;
		ImageView play_qari, download_qari, bismillah;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout AyahContainer = (LinearLayout) convertView;
		final ViewHolder holder;
		int x;
		// The whole row hierarchy is built only for a new view. Values that depend on the ayah are
		// set after this branch, for new and recycled rows alike.
		if (convertView == null) {
			AyahContainer = new LinearLayout(mContext);
			AyahContainer.setPadding(0, 0, mapp.default_right_padding, 0);
			AyahContainer.setGravity(Gravity.CENTER);
			// Container for one ayah
			holder = new ViewHolder();
			holder.OneAyah = new LinearLayout(mContext);
			holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
			holder.bismillah = new ImageView(mContext);
			holder.bismillah.setImageResource(R.drawable.basmal10);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			holder.bismillah.setLayoutParams(params);
			// The bismillah image is added first but hidden; it is hidden again on every call
			// below, and nothing here shows it.
			holder.OneAyah.addView(holder.bismillah);
			holder.bismillah.setVisibility(View.GONE);
			holder.ArabicAyah = new FlowLayout(mContext);
			holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
			holder.ayah_english_label1 = new TextView(mContext);
			holder.ayah_english_label1.setGravity(Gravity.LEFT);
			holder.ayah_english_label1.setTypeface(Typeface.DEFAULT_BOLD);
			holder.ayah_english_label2 = new TextView(mContext);
			holder.ayah_english_label2.setGravity(Gravity.LEFT);
			holder.ayah_english_label2.setTypeface(Typeface.DEFAULT_BOLD);
			holder.ayah_english_label3 = new TextView(mContext);
			holder.ayah_english_label3.setGravity(Gravity.LEFT);
			holder.ayah_english_label3.setTypeface(Typeface.DEFAULT_BOLD);
			holder.ayah_english_text1 = new TextView(mContext);
			holder.ayah_english_text1.setGravity(Gravity.LEFT);
			holder.ayah_english_text1.setTypeface(mapp.engtype);
			holder.ayah_english_text2 = new TextView(mContext);
			holder.ayah_english_text2.setGravity(Gravity.LEFT);
			holder.ayah_english_text2.setTypeface(mapp.engtype);
			holder.ayah_english_text3 = new TextView(mContext);
			holder.ayah_english_text3.setGravity(Gravity.LEFT);
			holder.ayah_english_text3.setTypeface(mapp.engtype);

			holder.ayah_english1 = new LinearLayout(mContext);
			holder.ayah_english1.addView(holder.ayah_english_label1);
			holder.ayah_english1.addView(holder.ayah_english_text1);
			holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english2 = new LinearLayout(mContext);
			holder.ayah_english2.addView(holder.ayah_english_label2);
			holder.ayah_english2.addView(holder.ayah_english_text2);
			holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english3 = new LinearLayout(mContext);
			holder.ayah_english3.addView(holder.ayah_english_label3);
			holder.ayah_english3.addView(holder.ayah_english_text3);
			holder.ayah_english3.setOrientation(LinearLayout.VERTICAL);

			holder.ayah_english_text1.setTextColor(mapp.translation_fg_color);
			holder.ayah_english_text1.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english_text1.setTextSize(mapp.translation_text_size);
			holder.ayah_english_text2.setTextColor(mapp.translation_fg_color);
			holder.ayah_english_text2.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english_text2.setTextSize(mapp.translation_text_size);
			holder.ayah_english_text3.setTextColor(mapp.translation_fg_color);
			holder.ayah_english_text3.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english_text3.setTextSize(mapp.translation_text_size);


			holder.ayah_english_label1.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label1.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label1.setTextSize(mapp.default_translation_header_size);
			holder.ayah_english_label1.setLayoutParams(new LinearLayout.LayoutParams(
					FlowLayout.LayoutParams.MATCH_PARENT,
					FlowLayout.LayoutParams.WRAP_CONTENT));
			holder.ayah_english_label2.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label2.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label2.setTextSize(mapp.default_translation_header_size);
			holder.ayah_english_label2.setLayoutParams(new LinearLayout.LayoutParams(
					FlowLayout.LayoutParams.MATCH_PARENT,
					FlowLayout.LayoutParams.WRAP_CONTENT));
			holder.ayah_english_label3.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label3.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label3.setTextSize(mapp.default_translation_header_size);
			holder.ayah_english_label3.setLayoutParams(new LinearLayout.LayoutParams(
					FlowLayout.LayoutParams.MATCH_PARENT,
					FlowLayout.LayoutParams.WRAP_CONTENT));
			holder.ayah_translit = new TextView(mContext);
			holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
			holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
			holder.ayah_translit.setTextSize(mapp.translit_text_size);
			holder.ayah_translit.setGravity(Gravity.LEFT);

			// container to show recording options
			holder.recording_options = new LinearLayout(mContext);
			holder.recording_options.setOrientation(LinearLayout.VERTICAL);
			holder.recording_options.setGravity(Gravity.LEFT);

			// row in a table for ayah and play button
			holder.ArabicAyahContainer = new LinearLayout(mContext);
			// The play button, a progress spinner and a download button share the vertical options
			// column to the left of the Arabic words; the end of getView makes only one of them
			// visible.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT;
			holder.play_qari = new ImageView(mContext);
			holder.play_qari.setScaleType(ScaleType.CENTER_INSIDE);
			holder.play_qari.setLayoutParams(lp);
			holder.play_qari.setImageResource(R.drawable.play);
			holder.play_qari.setPadding(0, 0, 0, 10);

			// add play button to recording options
			holder.recording_options.addView(holder.play_qari);

			holder.play_progress = new ProgressBar(mContext);
			holder.play_progress.setVisibility(View.GONE);
			// add progress bar to recording options
			holder.recording_options.addView(holder.play_progress);

			holder.download_qari = new ImageView(mContext); // load the
															// appropriate
															// download button
															// depending on
															// download status
			holder.download_qari.setImageResource(R.drawable.download_button);
			holder.download_qari.setVisibility(View.GONE);
			holder.recording_options.addView(holder.download_qari);

			holder.ArabicAyahContainer.addView(holder.recording_options);

			// add columns to table in the correct order
			for (x = 0; x < mapp.view_count; x++) {
				switch (mapp.view_position[x]) {
				case 0:
					holder.ArabicAyahContainer.addView(holder.ArabicAyah);
					holder.OneAyah.addView(holder.ArabicAyahContainer);
					break;
				case 1:
					holder.OneAyah.addView(holder.ayah_translit);
					break;
				case 2:
					holder.OneAyah.addView(holder.ayah_english1);
					holder.OneAyah.addView(holder.ayah_english2);
					holder.OneAyah.addView(holder.ayah_english3);
					break;
				}
			}
			AyahContainer.addView(holder.OneAyah);
			AyahContainer.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows are reset here too.
		holder.bismillah.setVisibility(View.GONE);
		int corpus_position = 0;
		String pause_check = "";
		// Places the token cursor on this row; the later reads of columns 0 and 1 rely on it
		// staying there.
		mSurahTokenCount.moveToPosition(position);
		final int ayah = mSurahTokenCount.getInt(2);
		// Starts the walk through this ayah's recorded words and takes the first one as the next
		// word to highlight.
		ListIterator words_list = recorded_words.get(ayah).listIterator();
		int word_num = (Integer) words_list.next();
		for (x = 0; x < mapp.view_count; x++) {
			switch (mapp.view_position[x]) {
			case 0:
				// Recycled rows still hold the previous ayah's word views, so they are cleared
				// before the row is refilled.
				holder.ArabicAyah.removeAllViews();
				corpus_position = mSurahTokenCount.getInt(0);
				mSurahCursor[x].moveToPosition(corpus_position - 1); // cursor
																		// index
																		// starts
																		// at 0
				int first_token_id = mSurahCursor[x].getInt(7);
				// Together with the first word position above, this count fixes which corpus rows
				// belong to the ayah.
				int word_count = mSurahTokenCount.getInt(1);
				// check to see if word is the start of hizb
				int find_hizb = Arrays.binarySearch(
						QuranMetadata.hizb[mSurahNumber], position + 1); // list
																			// of
																			// positions
																			// of
																			// hizbs
																			// in
																			// surah
				if (find_hizb > -1) {
					// When position + 1 is found in this surah's sorted hizb list, a hizb sign is
					// drawn before the first word, 4 units smaller than the word text.
					TextView hizb_sign = new TextView(mContext);
					hizb_sign.setTypeface(mapp.arabictype);
					hizb_sign.setTextSize(mapp.arabic_text_size - 4);
					char x_char = '\u06de';
					char n_char = (Character) x_char;
					hizb_sign.setText(Character.toString(n_char));
					holder.ArabicAyah.addView(hizb_sign);
				}
				// Each pass reads the current corpus row and then advances one row, so word f
				// comes from row corpus_position - 1 + f. For example, word_position 8 with
				// word_count 3 reads rows 7, 8 and 9.
				for (int f = 0; f < word_count; f++) {
					TextView current_word = new TextView(mContext);
					current_word.setTypeface(mapp.arabictype);
					current_word.setTextColor(mapp.arabic_fg_color);
					current_word.setTextSize(mapp.arabic_text_size);
					current_word.setGravity(Gravity.RIGHT);
					// Each word gets its own click listener that carries the 1-based surah, the
					// ayah and the 1-based word number.
					current_word
							.setOnClickListener(new OnWordClickListener(mSurahNumber + 1,
									ayah, f + 1, mapp.selected_surah[1],
									word_count, mContext, previously_selected,
									ayah_list, mapp, null));
					StringBuffer sb = new StringBuffer();
					int token_count = mSurahCursor[x].getInt(0);
					// highlight the word if it has a recording
					if(word_num == (f+1)){
						current_word.setBackgroundColor(Color.YELLOW);
						if(words_list.hasNext())
							word_num = (Integer) words_list.next();
					}
					
					// Each token is inserted at the front, so columns 1..token_count end up
					// reversed in the text: with token_count 2 the text is token 2 followed by
					// token 1, each decoded by getUnicodeString.
					for (int g = 0; g < token_count; g++) {
						char[] converted_str = getUnicodeString(mSurahCursor[x]
								.getString(g + 1)); // reverse_order
						sb.insert(0, converted_str);
					}
					pause_check = mSurahCursor[x].getString(6);
					// The pause code is a hex string parsed into a single char and placed at the
					// very front, ahead of all tokens.
					if (pause_check != null && pause_check.length() > 0) {
						sb.insert(0, (char) Integer.parseInt(pause_check, 16)); // insert
																				// pause
																				// unicode
																				// before
																				// arabic
																				// token
					}
					current_word.setText(sb.toString());
					// Moves to this word's successor row. Every word must take this step, or later
					// words would repeat the same row.
					mSurahCursor[x].moveToNext();
					holder.ArabicAyah.addView(current_word);
				}
				// The ayah number follows the words and is drawn 4 units smaller than them.
				TextView ayah_number = new TextView(mContext);
				ayah_number.setTypeface(mapp.arabictype);
				ayah_number.setTextColor(mapp.arabic_fg_color);
				ayah_number.setTextSize(mapp.arabic_text_size - 4);
				ayah_number.setText(mapp.get_arabic_number(ayah));
				holder.ArabicAyah.addView(ayah_number);
				break;
			case 1:
				// Transliteration and translation cursors are indexed by list position directly,
				// because their rows line up one to one with mSurahTokenCount.
				mSurahCursor[x].moveToPosition(position);
				holder.ayah_translit.setText(Html.fromHtml(mSurahCursor[x]
						.getString(0)));
				break;
			case 2:
				translation_cursors[0].moveToPosition(position);
				// Child 0 of each translation block is the label that shows the translation's
				// name, and child 1 is its text, as added when the row was built.
				TextView ltext1 = (TextView) holder.ayah_english1.getChildAt(0);
				ltext1.setText(mapp.selected_translations[0]
						.getSelected_translation_name());
				TextView ltext2 = (TextView) holder.ayah_english1.getChildAt(1);
				ltext2.setText(translation_cursors[0].getString(1));
				// Blocks for unset translations are hidden rather than removed, so a recycled row
				// can show them again later.
				if (mapp.selected_translations[1].isSet()) {
					translation_cursors[1].moveToPosition(position);
					TextView ltext3 = (TextView) holder.ayah_english2
							.getChildAt(0);
					ltext3.setText(mapp.selected_translations[1]
							.getSelected_translation_name());
					TextView ltext4 = (TextView) holder.ayah_english2
							.getChildAt(1);
					ltext4.setText(translation_cursors[1].getString(1));
					holder.ayah_english2.setVisibility(View.VISIBLE);
				} else
					holder.ayah_english2.setVisibility(View.GONE);

				if (mapp.selected_translations[2].isSet()) {
					translation_cursors[2].moveToPosition(position);
					TextView ltext5 = (TextView) holder.ayah_english3
							.getChildAt(0);
					ltext5.setText(mapp.selected_translations[2]
							.getSelected_translation_name());
					TextView ltext6 = (TextView) holder.ayah_english3
							.getChildAt(1);
					ltext6.setText(translation_cursors[2].getString(1));
					holder.ayah_english3.setVisibility(View.VISIBLE);
				} else
					holder.ayah_english3.setVisibility(View.GONE);
				break;
			}
		}
		// A final copy, so the listener below can reach this row's progress bar.
		final ViewHolder excelHolder = holder;
		// Listeners are reattached on every call so a recycled row acts on its current ayah.
		// Playback builds the path from the first selected qari's media folder plus
		// position_to_file for the current surah and this ayah.
		holder.play_qari.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String firstayahplay = mapp.selected_qaris[0].full_media_path
						+ "/"
						+ mapp.position_to_file(mapp.get_current_surah(), ayah);
				mapp.play_url(firstayahplay, play_qari_seek, v,
						excelHolder.play_progress);
			}
		});
		// Tapping the row stores this ayah as the current one, opens the ayah-by-ayah screen and
		// finishes this activity.
		AyahContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mapp.displayToast(mContext, v,
						"Switching to Ayah by Ayah View",
						Toast.LENGTH_SHORT);
				mapp.current_ayah_number = ayah;
				Intent newIntent = new Intent(mContext,
						AyahbyAyahActivity.class);
				mContext.startActivity(newIntent);
				mthisactivity.finish();
			}
		});
		// now check to see if surah is downloaded and currently downloading
		if (mapp.surahs_downloaded[0].containsKey(mSurahNumber + 1)) {
			// When surahs_downloaded[0] holds this surah, only the play button is shown.
			holder.download_qari.setVisibility(View.GONE);
			holder.play_progress.setVisibility(View.GONE);
			holder.play_qari.setVisibility(View.VISIBLE);
		} else if (mapp.surahs_downloading.containsKey(mSurahNumber + 1)) {
			// surahs_downloading maps a 1-based surah number to the id of the qari being fetched.
			// The spinner shows only when that id belongs to the first selected qari; otherwise
			// the download button is offered.
			int qari_downloading = ((Integer) mapp.surahs_downloading
					.get(mSurahNumber + 1)).intValue();
			if (qari_downloading == mapp.selected_qaris[0].getSelected_qari_id()) {
				holder.play_progress.setVisibility(View.VISIBLE);
				holder.download_qari.setVisibility(View.GONE);
				holder.play_qari.setVisibility(View.GONE);
			} else {
				// another qari is downloading, show the download button
				holder.download_qari.setVisibility(View.VISIBLE);
				holder.play_qari.setVisibility(View.GONE);
				holder.play_progress.setVisibility(View.GONE);
			}
		} else {
			// The surah is neither downloaded nor downloading, so only the download button is
			// shown.
			holder.download_qari.setVisibility(View.VISIBLE);
			holder.play_progress.setVisibility(View.GONE);
			holder.play_qari.setVisibility(View.GONE);
		}
		// The download listener receives the surah number, the first selected qari's id, and this
		// row's download button and spinner.
		holder.download_qari
				.setOnClickListener(new SingleDownloaderServiceListener(
						mSurahNumber + 1,
						mapp.selected_qaris[0].getSelected_qari_id(), mContext,
						mapp, holder.download_qari, holder.play_progress));
		return AyahContainer;
	}

	/**
	 * Splits the string into 4-character hex groups and turns each group into one char; for
	 * example, "00410042" gives chars 0x41 and 0x42. Characters after the last full group are
	 * dropped, so a length of 9 still gives 2 chars, and a group that is not hex throws
	 * NumberFormatException.
	 */
	public char[] getUnicodeString(String dbstring) {
		// method to turn 4 character alphanumeric to character unicode value
		int str_len = dbstring.length() / 4;
		char[] reformatted_str = new char[str_len];
		// get eveyr 4 digits and convert them to an integer using hexadecimal
		// as the base
		for (int x = 0; x < str_len; x++) {
			reformatted_str[x] = (char) Integer.parseInt(
					dbstring.substring(x * 4, (x * 4) + 4), 16);
		}
		return reformatted_str;

	}

	@Override
	public int getPositionForSection(int section) {
		return section; // since sections will be by ayah, ayah number = list
						// position
	}

	@Override
	public int getSectionForPosition(int position) {
		// The inverse of getPositionForSection: each row is its own section.
		return position;
	}

	@Override
	public Object[] getSections() {
		// Labels run from 1 to ayah_count, one per row; for example, 3 recorded ayahs give [1, 2,
		// 3]. These count rows and are not the ayah numbers from column 2.
		Integer[] ayahs = new Integer[ayah_count];
		for (int x = 0; x < ayah_count; x++) {
			ayahs[x] = x + 1;
		}
		return ayahs;
	}
}
