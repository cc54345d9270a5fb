/*
 * Lists one row for each surah that has at least one recording of type 2, using a grouped query
 * joined with surah metadata that runs once in the constructor. getView builds a nested layout for
 * a row the first time, keeps its views in a holder set as the view's tag, and then fills them
 * from the cursor row at the given position: names, revelation location, counts, and the share of
 * the surah's words that were recorded. Tapping a row stores that surah on the shared application
 * object and opens RecordedWordsChoiceActivity. Section indexing maps each section straight to the
 * position with the same number and labels sections "1" to "114".
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class RecordedWordsAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private Cursor mSurahs;
	int current_surah_qari_count;
	public final int surah_count = 114;
	public Cursor mSurah_Qari_List;
	MyApplication mapp;
	public Cursor mSurah_English;

	public RecordedWordsAdapter(Context c, MyApplication app) {

		mContext = c;
		mapp = app;
		// A fresh three-slot array replaces any earlier selection; selected_surah() fills only
		// slots 1 and 2, so slot 0 stays null here.
		mapp.selected_surah = new String[3];
		mapp.mydb_opener();
		String[] selectionargs = null;
		// getView reads these columns by index (0 arabic_name through 8 surah), so reordering the
		// SELECT list breaks every row. GROUP BY gives one row per surah with type-2 recordings,
		// and COUNT(*) becomes recorded_words; surahs with none are absent, and recordings made
		// after construction are not seen.
		mSurahs = mapp.mydb.rawQuery(
				"SELECT arabic_name, english_translit, english_name, location, ayat, sajdah, rukus, COUNT(*) AS recorded_words, surah FROM public_quran_surah_meta, recordings WHERE recording_type=2 AND recordings.surah = public_quran_surah_meta._id GROUP BY recordings.surah;",
				selectionargs);

	}

	public int getCount() {
		// This is the number of surahs with recordings, not 114.
		return mSurahs.getCount();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than row data.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * surah_number is 1-based, so surah 2 reads row 1 of surah_desc.
	 */
	public void selected_surah(int surah_number) {
		mapp.selected_surah[1] = QuranMetadata.surah_desc[surah_number - 1][0];
		mapp.selected_surah[2] = QuranMetadata.surah_desc[surah_number - 1][1];

	}

	static class SurahViewHolder {

		LinearLayout OneSurah;
		LinearLayout SurahStatsContainer;
		LinearLayout CheckBoxes;
		LinearLayout EnglishName;
		LinearLayout ArabicName;
		TextView EngTrans;
		TextView EngSurahName;
		TextView surahrevealed;
		TextView ayat;
		TextView rukus;
		TextView sajdah;
		CheckBox PlaySelected;

		TextView display_recordings;
		TextView display_arabic;

		ImageView download_button;
		ImageView english_download_button;
		ProgressBar download_progress;
		ProgressBar download_english_progress;
		RegFlowLayout SurahStats;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout SurahContainer;
		SurahViewHolder holder;

		// A recycled view already carries its holder as a tag, so the costly build below runs only
		// when convertView is null.
		SurahContainer = (LinearLayout) convertView;
		if (convertView == null) {

			SurahContainer = new LinearLayout(mContext);
			SurahContainer.setPadding(0, 0, mapp.default_right_padding, 0);

			holder = new SurahViewHolder();

			holder.OneSurah = new LinearLayout(mContext);
			holder.OneSurah.setOrientation(LinearLayout.VERTICAL);

			holder.display_recordings = new TextView(mContext);
			holder.display_recordings.setTextSize(14);
			holder.display_recordings.setTextColor(Color.BLACK);
			holder.display_recordings
					.setBackgroundColor(mapp.default_subheading_color_bg_light);
			holder.display_recordings.setGravity(Gravity.CENTER_HORIZONTAL);

			holder.OneSurah.addView(holder.display_recordings);

			holder.EnglishName = new LinearLayout(mContext);

			holder.SurahStatsContainer = new LinearLayout(mContext);

			holder.SurahStats = new RegFlowLayout(mContext);
			holder.SurahStatsContainer.addView(holder.SurahStats);

			holder.EngTrans = new TextView(mContext);
			holder.EngTrans.setTextColor(mapp.default_header_color_fg);
			holder.EngTrans.setTypeface(Typeface.DEFAULT_BOLD);
			holder.EngTrans.setTextSize(14);
			holder.EngTrans.setGravity(Gravity.LEFT);
			holder.EnglishName.addView(holder.EngTrans);

			holder.EngSurahName = new TextView(mContext);
			holder.EngSurahName.setTextColor(mapp.default_header_color_fg);
			holder.EngSurahName.setTypeface(Typeface.DEFAULT_BOLD);
			holder.EngSurahName.setTextSize(14);
			holder.EngSurahName.setGravity(Gravity.LEFT);
			holder.EnglishName.addView(holder.EngSurahName);

			holder.EnglishName
					.setBackgroundColor(mapp.default_header_color_bg);
			holder.OneSurah.addView(holder.EnglishName);

			holder.surahrevealed = new TextView(mContext);
			holder.surahrevealed.setTextSize(12);
			holder.surahrevealed.setTextColor(Color.DKGRAY);
			holder.surahrevealed.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.SurahStats.addView(holder.surahrevealed);

			holder.ayat = new TextView(mContext);
			holder.ayat.setTextSize(12);
			holder.ayat.setTextColor(Color.DKGRAY);
			holder.ayat.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.SurahStats.addView(holder.ayat);

			holder.rukus = new TextView(mContext);
			holder.rukus.setTextSize(12);
			holder.rukus.setTextColor(Color.DKGRAY);
			holder.rukus.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.SurahStats.addView(holder.rukus);

			holder.sajdah = new TextView(mContext);
			holder.sajdah.setTextSize(12);
			holder.sajdah.setTextColor(Color.DKGRAY);
			holder.sajdah.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.SurahStats.addView(holder.sajdah);

			holder.OneSurah.addView(holder.SurahStatsContainer);

			holder.ArabicName = new LinearLayout(mContext);
			holder.ArabicName.setGravity(Gravity.RIGHT);

			holder.display_arabic = new TextView(mContext);
			holder.display_arabic.setTypeface(mapp.arabictype);
			holder.display_arabic.setTextColor(Color.rgb(00, 100, 00));
			holder.display_arabic.setTextSize(mapp.arabic_text_size);
			holder.display_arabic.setGravity(Gravity.RIGHT);

			holder.ArabicName.addView(holder.display_arabic);
			holder.OneSurah.addView(holder.ArabicName);

			SurahContainer.addView(holder.OneSurah);

			SurahContainer.setTag(holder);
		} else {

			holder = (SurahViewHolder) convertView.getTag();
		}

		// The cursor is shared by every row, so it must be moved before any column is read.
		mSurahs.moveToPosition(position);

		// Column 8 is recordings.surah, the 1-based surah number used for labels, metadata lookups
		// and the click listener.
		int surah_number = mSurahs.getInt(8);

		holder.EngTrans.setText("Surah " + surah_number + ": "
				+ mSurahs.getString(1) + " - ");
		holder.EngSurahName.setText(mSurahs.getString(2));

		holder.surahrevealed.setText("location: " + mSurahs.getString(3));

		holder.ayat.setText("  ayats: " + mSurahs.getInt(4));

		holder.rukus.setText("  rukus: " + mSurahs.getInt(6));

		// The sajdah column is read as an int to test for zero and as a string for display; the
		// row is hidden when the value is zero or less.
		int total_sajdahs = mSurahs.getInt(5);
		if (total_sajdahs > 0) {
			holder.sajdah.setVisibility(View.VISIBLE);
			holder.sajdah.setText("  sajdah in: " + mSurahs.getString(5));
		} else
			holder.sajdah.setVisibility(View.GONE);

		// Column 0 stores the Arabic name as six-character escapes, decoded here.
		char arabic_name[] = getUnicodeString(mSurahs.getString(0));

		StringBuffer arabic_text = new StringBuffer();
		arabic_text.append(arabic_name);
		arabic_text.append('\ufb97');

		holder.display_arabic.setText(arabic_text.toString());

		int recording_total = mSurahs.getInt(7);
		// Word count is a float so the division is not integer division; e.g. 30 recorded of 120
		// words gives 0.25, shown as "25.0%". The count itself is printed whole, e.g. "120".
		float word_count = QuranMetadata.SURAH_WORD_COUNT[surah_number - 1];
		float pct_rec = (float) recording_total / (float) word_count;
		pct_rec = pct_rec * 100;

		holder.display_recordings.setText("You Have Recorded " + recording_total
				+ " of " + (int) word_count + " (" + String.format("%.1f", pct_rec)
				+ "%) Words For");

		// A new listener is attached on every bind so that a recycled view opens this row's surah,
		// not the one it showed before.
		SurahContainer.setOnClickListener(new OnItemClickListener(
				surah_number, mContext, mapp, this));
		return SurahContainer;
	}

	// Decodes a string of 6-char escapes (e.g. "\\uXXXX") into characters
	public static char[] getUnicodeString(String dbstring) {
		// Each character takes six input characters; the length is divided by 6 and truncated, so
		// a 13-char string yields 2 characters and the trailing one is ignored. For x = 1 the hex
		// digits come from substring(8, 12), skipping the two-character prefix. A non-hex group
		// throws NumberFormatException.
		int str_len = (int) (dbstring.length() / 6.0);
		char reformatted_str[] = new char[str_len];
		for (int x = 0; x < str_len; x++) {

			reformatted_str[x] = (char) Integer.parseInt(
					dbstring.substring(x * 6 + 2, x * 6 + 6), 16);
		}

		return reformatted_str;

	}

	class OnItemClickListener implements OnClickListener {
		private int mSurah;
		private MyApplication mapp;
		private Context mContext;
		private RecordedWordsAdapter mthisadapter;

		OnItemClickListener(int surah, Context ctx, MyApplication app,
				RecordedWordsAdapter thisadapter) {
			mapp = app;
			mSurah = surah;
			mContext = ctx;
			mthisadapter = thisadapter;
		}

		public void onClick(View arg0) {
			// The current surah is set before the activity starts because the new screen reads it
			// for its title and adapter.
			mapp.set_current_surah(mSurah);
			mthisadapter.selected_surah(mSurah);
			Intent newIntent = new Intent(mContext,
					RecordedWordsChoiceActivity.class);
			mContext.startActivity(newIntent);
		}
	}

	public int getPositionForSection(int section) {
		// Identity mapping: section n is row n, which matches only while rows line up with surah
		// numbers.
		return section;
	}

	public int getSectionForPosition(int position) {
		return position;
	}

	public Object[] getSections() {
		// Builds labels "1" to "114", one for each of the surah_count sections.
		String[] surahs = new String[surah_count];
		for (int x = 0; x < surah_count; x++) {
			surahs[x] = new String();
			surahs[x] = Integer.toString(x + 1);
		}
		return surahs;
	}

}
