/*
 * Shows a fixed list of 114 surahs as list rows, each with its metadata, juz shortcut buttons,
 * download and progress controls, and a play checkbox. The constructor opens the shared database
 * through MyApplication and keeps one cursor of surah metadata. getView moves that cursor to the
 * row's position before reading columns, and selected_surah does the same. The download state and
 * the checked set live in MyApplication maps keyed by 1-based surah number. The row controls get
 * click listeners that open AyahActivity, start downloads, or trigger playback through
 * MyApplication.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

public class SurahAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	/**
	 * Metadata cursor whose column indexes 0 to 6 follow the SELECT order (arabic_name,
	 * english_translit, english_name, location, ayat, sajdah, rukus); row index is used as the
	 * 0-based surah position.
	 */
	private Cursor mSurahs;
	public Cursor mSurah_English;
	public Cursor mSurah_Qari_List;
	MyApplication mapp;
	public final int surah_count = 114;
	SlidingDrawer mdrawer;
	/**
	 * Not read or written by any method of this class.
	 */
	int current_surah_qari_count;

	/**
	 * Needs an app whose database can be opened by mydb_opener, since the query runs at once; it
	 * also resets mapp.selected_surah to a fresh three-slot array before any row is selected.
	 */
	public SurahAdapter(Context ctx, MyApplication app, SlidingDrawer sdrawer) {
		mContext = ctx;
		mapp = app;
		mapp.selected_surah = new String[3];
		mdrawer = sdrawer;
		mapp.mydb_opener();
		mSurahs = mapp.mydb.rawQuery(
				"SELECT arabic_name, english_translit, english_name, location, ayat, sajdah, rukus FROM public_quran_surah_meta",
				null);
		mSurahs.moveToFirst();
		// Refreshes the app's downloaded state for the current qaris before the first getView
		// reads surahs_downloaded.
		changed_qari();
	}
	@Override
	public int getCount() {
		// The list length is hard-coded rather than taken from the cursor, so the metadata table
		// must hold at least 114 rows or moveToPosition fails for later rows.
		return 114;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Copies the Arabic name (still in its stored encoded form), transliteration and English name
	 * of the 0-based position into the app so the opened AyahActivity can show them; it moves the
	 * shared cursor, which is safe because getView repositions it before each read.
	 */
	public void selected_surah(int position) {
		mSurahs.moveToPosition(position);
		mapp.selected_surah[0] = mSurahs.getString(0);
		mapp.selected_surah[1] = mSurahs.getString(1);
		mapp.selected_surah[2] = mSurahs.getString(2);
	}

	public void changed_qari() {
		mapp.current_qari_arabic_downloaded();
	}

	/**
	 * Takes a 1-based surah number; the surah counts as downloaded only if the first qari map has
	 * it and every other qari slot that isSet has it too. Example: slot 0 has surah 5, slot 1 is
	 * set but lacks it, so the result is false.
	 */
	public boolean is_surah_downloaded(int surah_num) {
		boolean downloaded = false;
		if (mapp.surahs_downloaded[0].containsKey(surah_num)) {
			downloaded = true;
		}
		// Unset slots are ignored, so with one qari only surahs_downloaded[0] decides.
		if (mapp.selected_qaris[1].isSet()) {
			if (!mapp.surahs_downloaded[1].containsKey(surah_num)) {
				downloaded = false;
			}
		}
		if (mapp.selected_qaris[2].isSet()) {
			if (!mapp.surahs_downloaded[2].containsKey(surah_num)) {
				downloaded = false;
			}
		}
		return downloaded;
	}
	/**
	 * Tells whether the qari id recorded for a download belongs to any active qari slot; slot 0 is
	 * compared without an isSet check, while slots 1 and 2 count only when set.
	 */
	public boolean is_surah_qari_downloading(int qari_downloading) {
		boolean downloading = false;
		if (mapp.selected_qaris[0].getSelected_qari_id() == qari_downloading) {
			downloading = true;
		}
		if (mapp.selected_qaris[1].isSet() && mapp.selected_qaris[1].getSelected_qari_id() == qari_downloading) {
			downloading = true;
		}
		if (mapp.selected_qaris[2].isSet() && mapp.selected_qaris[2].getSelected_qari_id() == qari_downloading) {
			downloading = true;
		}
		return downloading;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		final SurahViewHolder holder;
		// A recycled row arrives as convertView; its tag carries the holder built the first time.
		LinearLayout SurahContainer = (LinearLayout) convertView;

		//If the View is null, to save time, we build the view and keep the references to the names, and also
		//put a reference to the holder to get access to these views later on.
		if(SurahContainer == null){
			// Builds the row tree once: MainContainer holds Controls, OneSurah (names and stats),
			// ArabicName and the numbered SurahContainer, and EnglishJuzContainer sits below
			// MainContainer in the outer vertical layout.
			holder = new SurahViewHolder();
			holder.OneSurah = new LinearLayout(mContext);
			holder.OneSurah.setOrientation(LinearLayout.VERTICAL);
			holder.SurahNumbers = new LinearLayout(mContext);
		holder.CheckBoxes = new LinearLayout(mContext);
		holder.CheckBoxes.setOrientation(LinearLayout.VERTICAL);
		holder.ArabicName = new LinearLayout(mContext);
		holder.ArabicName.setGravity(Gravity.RIGHT);
		holder.SurahStatsContainer = new LinearLayout(mContext);
		holder.SurahStats = new RegFlowLayout (mContext);
		holder.SurahStatsContainer.addView(holder.SurahStats);
		holder.EngTrans = new TextView (mContext);
		holder.EngTrans.setTextColor(Color.rgb(0,100,0));
		holder.EngTrans.setTypeface(Typeface.DEFAULT_BOLD);
		holder.EngTrans.setTextSize(14);
		holder.EngTrans.setGravity(Gravity.LEFT);

		holder.num_eng = new TextView(mContext);
		holder.num_eng.setTextColor(mapp.universal_bg_color);
		holder.num_eng.setTypeface(Typeface.DEFAULT_BOLD);
		holder.num_eng.setTextSize(12);
		holder.num_eng.setGravity(Gravity.CENTER);

		holder.num_arabic = new TextView(mContext);
		holder.num_arabic.setTextColor(mapp.universal_bg_color);
		holder.num_arabic.setTypeface(mapp.arabictype);
		holder.num_arabic.setTextSize(12);
		holder.num_arabic.setGravity(Gravity.CENTER);

		holder.surah_info = new ImageView(mContext);
		holder.surah_info.setImageResource(android.R.drawable.ic_dialog_info);

		holder.SurahNumbers.addView(holder.num_eng);
		holder.SurahNumbers.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		holder.SurahNumbers.addView(holder.num_arabic);
		holder.SurahNumbers.setGravity(Gravity.CENTER);
		holder.SurahNumbers.setOrientation(LinearLayout.VERTICAL);
		holder.SurahContainer = new LinearLayout(mContext);
		holder.SurahContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		holder.SurahContainer.setGravity(Gravity.CENTER);
		holder.SurahContainer.addView(holder.SurahNumbers);
		holder.SurahContainer.addView(holder.surah_info);
		holder.SurahContainer.setBackgroundResource(R.drawable.green_button);
		holder.OneSurah.addView(holder.EngTrans);
		holder.EngSurahName = new TextView(mContext);
		holder.EngSurahName.setTextColor(Color.rgb(0,100,0));
		holder.EngSurahName.setTypeface(Typeface.DEFAULT_BOLD);
		holder.EngSurahName.setTextSize(14);
		holder.EngSurahName.setGravity(Gravity.LEFT);
		holder.OneSurah.addView(holder.EngSurahName);
		holder.surahrevealed = new TextView(mContext);
		holder.surahrevealed.setTextSize(12);
		holder.surahrevealed.setTextColor(Color.DKGRAY);
		holder.surahrevealed.setGravity(Gravity.CENTER);
		holder.surahrevealed.setPadding(0,0,20,0);
		holder.SurahStats.addView(holder.surahrevealed);
		holder.ayat = new TextView(mContext);
		holder.ayat.setTextSize(12);
		holder.ayat.setTextColor(Color.DKGRAY);
		holder.ayat.setGravity(Gravity.CENTER);
		holder.ayat.setPadding(0, 0, 20, 0);
		holder.SurahStats.addView(holder.ayat);
		holder.rukus = new TextView(mContext);
		holder.rukus.setTextSize(12);
		holder.rukus.setTextColor(Color.DKGRAY);
		holder.rukus.setGravity(Gravity.CENTER);
		holder.rukus.setPadding(0, 0, 20, 0);
		holder.SurahStats.addView(holder.rukus);
		holder.sajdah = new TextView(mContext);
		holder.sajdah.setTextSize(12);
		holder.sajdah.setTextColor(Color.DKGRAY);
		holder.sajdah.setGravity(Gravity.CENTER);
		holder.SurahStats.addView(holder.sajdah);
		holder.display_arabic = new TextView(mContext);
		holder.display_arabic.setTypeface(mapp.arabictype);
		holder.display_arabic.setTextColor(Color.rgb(0,100,0));
		holder.display_arabic.setTextSize(mapp.arabic_text_size);
		holder.display_arabic.setGravity(Gravity.RIGHT);
		holder.ArabicName.addView(holder.display_arabic);
		holder.play_single = new ImageView(mContext);
		holder.PlaySelectedCheck = new CheckBox(mContext);
		holder.PlaySelectedCheck.setGravity(Gravity.CENTER);
		holder.download_button = new ImageView(mContext);
		holder.english_download_button = new ImageView(mContext);
		// Both progress bars and both download buttons sit in Controls together, and the code
		// below shows only the ones that match the surah's state.
		holder.download_progress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleInverse);
		holder.download_english_progress = new ProgressBar(mContext, null, android.R.attr.progressBarStyleInverse);
		// Weight 1 lets the names column take the width left over by the controls, Arabic name and
		// number box.
		holder.OneSurah.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		SurahContainer = new LinearLayout(mContext);
		SurahContainer.setOrientation(LinearLayout.VERTICAL);
		holder.EnglishJuzContainer = new LinearLayout(mContext);
		holder.MainContainer = new LinearLayout(mContext);
		holder.PlaySelected = new LinearLayout(mContext);
		holder.PlaySelected.setOrientation(LinearLayout.VERTICAL);
		holder.PlaySelected.addView(holder.PlaySelectedCheck);
		holder.PlaySelected.addView(holder.play_single);
		SurahContainer.addView(holder.MainContainer);

			holder.OneSurah.addView(holder.SurahStatsContainer);
		SurahContainer.addView(holder.EnglishJuzContainer);
		holder.Controls = new LinearLayout(mContext);
		holder.Controls.setOrientation(LinearLayout.VERTICAL);
		holder.Controls.addView(holder.download_button);
		holder.Controls.addView(holder.english_download_button);
		holder.Controls.addView(holder.download_progress);
		holder.Controls.addView(holder.download_english_progress);
		holder.Controls.addView(holder.PlaySelected);
			holder.MainContainer.setGravity(Gravity.CENTER_VERTICAL);
		holder.MainContainer.addView(holder.Controls);
		holder.MainContainer.addView(holder.OneSurah);
		holder.MainContainer.addView(holder.ArabicName);
		holder.MainContainer.addView(holder.SurahContainer);

			//Tag it up so the the next time around, we can use it.
			SurahContainer.setTag(holder);
		}else{
			holder = (SurahViewHolder) convertView.getTag();
		}

		// Juz buttons are rebuilt on each bind, so the old ones of a recycled row must be cleared
		// first.
		holder.EnglishJuzContainer.removeAllViews();
		// Removes the previous position's listener so the setChecked calls below don't fire it and
		// change the checked set of a different surah.
		holder.PlaySelectedCheck.setOnCheckedChangeListener(null);
		mSurahs.moveToPosition(position);
		// Numbers are shown 1-based: position 0 is labeled 1.
		holder.num_eng.setText(Integer.toString(position + 1) + " ");
		holder.num_arabic.setText(" " + mapp.get_arabic_number(position+1) + " ");
		holder.EngTrans.setText(mSurahs.getString(1));
		holder.EngSurahName.setText(mSurahs.getString(2));

		// Each entry is an {ayah, juz} pair for a juz that starts inside this surah; a first ayah
		// of 0 or less means none, and no button is added.
		final int[][] juz_ranges = QuranMetadata.surah_juz[position];
		if (QuranMetadata.surah_juz[position][0][0] > 0) {
			for (int j = 0;j < QuranMetadata.surah_juz[position].length;j++) {
				Button juz_marker = new Button(mContext);
				juz_marker.setBackgroundResource(R.drawable.green_button);
				final int[] textgradient = { 0, 0x80006400, 0 };
				juz_marker.setTextColor(Color.WHITE);
				juz_marker.setTextSize(14);
				juz_marker.setPadding(0,0,0,0);
				juz_marker.setTypeface(Typeface.DEFAULT_BOLD);
				int ayah_pos = QuranMetadata.surah_juz[position][j][0];
				int juz = QuranMetadata.surah_juz[position][j][1];
				// Example: position 1 with the pair {5, 2} gives a button labeled "Juz 2" over
				// "(2:5)".
				juz_marker.setText("Juz " + juz + "\n(" + (position + 1) + ":" + ayah_pos + ")");
				juz_marker.setLayoutParams(new LinearLayout.LayoutParams
						(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
				// The ayah is passed 0-based, so a juz starting at ayah 1 yields 0 and the
				// listener opens the surah at its start with no extra and no toast.
				juz_marker.setOnClickListener(new OnItemClickListener(position, ayah_pos - 1, juz,
						mContext, mapp, this));
				holder.EnglishJuzContainer.addView(juz_marker);
			}
		}

		holder.surahrevealed.setText("location: " + mSurahs.getString(3));
		holder.ayat.setText("ayats: " + Integer.toString(mSurahs.getInt(4)));
		holder.rukus.setText("rukus: " + Integer.toString(mSurahs.getInt(6)));
		// Column 5 is read as an int to decide visibility, then again as a string for the label
		// text.
		int total_sajdahs = mSurahs.getInt(5);
		if (total_sajdahs > 0) {
			holder.sajdah.setVisibility(View.VISIBLE);
			// Position 21 (surah 22) gets a fixed extra value appended after the stored one.
			if (position == 21) {
				holder.sajdah.setText("sajdah in: " + mSurahs.getString(5) + ", 77");
			}
			else {
				holder.sajdah.setText("sajdah in: " + mSurahs.getString(5));
			}
		}
		else {
			holder.sajdah.setVisibility(View.GONE);
		}

		// The stored Arabic name is hex-encoded, so it is turned into chars before display.
		char[] arabic_name = getUnicodeString(mSurahs.getString(0));
		StringBuffer arabic_text = new StringBuffer();
		arabic_text.append(arabic_name);
		holder.display_arabic.setText(arabic_text.toString());

		// Resets every control to its hidden or default state, because a recycled row may still
		// show another surah's state.
		holder.PlaySelected.setVisibility(View.GONE);
		holder.download_button.setImageResource(R.drawable.download_button);
		holder.english_download_button.setImageResource(R.drawable.download_eng_button);
		holder.english_download_button.setVisibility(View.GONE);
		holder.download_progress.setVisibility(View.GONE);
		holder.download_english_progress.setVisibility(View.GONE);
		holder.play_single.setImageResource(R.drawable.play);

		//Lets check if the surah is downloaded or is already downloading.
		if (is_surah_downloaded(position + 1)) {
			holder.download_button.setVisibility(View.GONE);
			holder.download_progress.setVisibility(View.GONE);
			holder.PlaySelected.setVisibility(View.VISIBLE);
			if (mapp.surahs_checked.containsKey(position + 1)) {
				holder.PlaySelectedCheck.setChecked(true);				
			}
			else {
				holder.PlaySelectedCheck.setChecked(false);
			}			
		}
		else if (mapp.surahs_downloading.containsKey(position + 1)) {
			// The map value is the id of the qari the download was started for, which may no
			// longer be a selected one.
			int qari_downloading = (Integer) mapp.surahs_downloading.get(position + 1);
			if (is_surah_qari_downloading(qari_downloading)) {
				holder.download_progress.setVisibility(View.VISIBLE);
				holder.download_button.setVisibility(View.GONE);
				holder.PlaySelected.setVisibility(View.GONE);
			}
			else {
				// A download running for a qari that isn't selected doesn't count, so the download
				// button stays offered.
				holder.download_button.setVisibility(View.VISIBLE);
				holder.download_progress.setVisibility(View.GONE);
				holder.PlaySelected.setVisibility(View.GONE);
			}
		}
		else {
			holder.download_button.setVisibility(View.VISIBLE);
			holder.download_progress.setVisibility(View.GONE);
			holder.PlaySelected.setVisibility(View.GONE);
		}

		// When English is linked, this block runs after the first and can override it: play is
		// offered only when both the English and the recitation are downloaded. If none of its
		// branches match, the state from the first block is kept.
		if (mapp.surah_english_linked) {
			if (mapp.english_downloaded.containsKey(position + 1) && is_surah_downloaded(position + 1)) {
				holder.english_download_button.setVisibility(View.GONE);
				holder.download_english_progress.setVisibility(View.GONE);
				holder.PlaySelected.setVisibility(View.VISIBLE);
				if (mapp.surahs_checked.containsKey(position + 1)) {
					holder.PlaySelectedCheck.setChecked(true);
				}
				else {
					holder.PlaySelectedCheck.setChecked(false);
				}
			}
			else if (mapp.english_downloading.containsKey(position + 1)) {
				holder.download_english_progress.setVisibility(View.VISIBLE);
				holder.english_download_button.setVisibility(View.GONE);
				holder.PlaySelected.setVisibility(View.GONE);
			}
			else if (is_surah_downloaded(position + 1) && !mapp.english_downloaded.containsKey(position + 1)) {
				holder.english_download_button.setVisibility(View.VISIBLE);
				holder.PlaySelected.setVisibility(View.GONE);
				holder.download_english_progress.setVisibility(View.GONE);
			}
		}
		holder.download_progress.setOnClickListener(
				new OnClickListener() {
					public void onClick(View view) {
						mapp.displayToast(mContext, view, "Surah download in progress.  Look in " +
								"your notifications pull down menu for status or to cancel.",
								Toast.LENGTH_LONG);
					}
				});

		holder.download_english_progress.setOnClickListener(
				new OnClickListener() {
					public void onClick(View view) {
						mapp.displayToast(mContext, view, "Surah download in progress.  Look in " +
								"your notifications pull down menu for status or to cancel.",
								Toast.LENGTH_LONG);
					}
				});

		// Listeners are created for every bind so that they hold this row's surah number and not
		// the number of the surah the recycled view showed before.
		holder.play_single.setOnClickListener(new play_single_listener(position + 1, mapp, mdrawer));
		holder.download_button.setOnClickListener(new DownloaderServiceListener
				(position + 1, mContext, mapp, holder.download_button, holder.download_progress));
		holder.english_download_button.setOnClickListener(new EnglishDownloaderServiceListener
				(position + 1, mContext, mapp, holder.english_download_button, holder.download_english_progress));
		holder.PlaySelectedCheck.setOnCheckedChangeListener
			(new MyOnCheckedChangeListener(position, mapp));
		holder.SurahContainer.setOnClickListener(new SurahIntroListener(position + 1, mContext, mapp));
		// A tap anywhere else on the row opens the surah from its first ayah, since an ayah
		// position of 0 adds no extra.
		SurahContainer.setOnClickListener(new OnItemClickListener(position, 0, 0, mContext, mapp, this));
		return SurahContainer;
	}
	/**
	 * Holds a 0-based position and a 0-based start ayah; on click it records the surah in the app,
	 * copies its names through the adapter, and starts AyahActivity.
	 */
	class OnItemClickListener implements OnClickListener {
		OnItemClickListener(int position, int ayah_pos, int juz, Context ctx, MyApplication app, SurahAdapter thisadapter) {
			mapp = app;
			mPosition = position;
			mContext = ctx;
			mthisadapter = thisadapter;
			mAyahPos = ayah_pos;
			mJuz = juz;
		}
		public void onClick(View view) {
			// set_current_surah takes the 1-based number, while selected_surah takes the 0-based
			// cursor position.
			mapp.set_current_surah(mPosition+1);
			mthisadapter.selected_surah(mPosition);
			Intent newIntent = new Intent(mContext, AyahActivity.class);
			// Only a positive start ayah is passed on, so opening at ayah 0 looks the same as a
			// plain row tap apart from which listener ran.
			if (mAyahPos > 0) {
				newIntent.putExtra("ayah_pos", mAyahPos);
				mapp.displayToast(mContext, view, "Loading Start of Juz "+ mJuz, Toast.LENGTH_SHORT);
			}
			mContext.startActivity(newIntent);
		}
		private int mPosition;
		private int mAyahPos;
		private int mJuz;
		private Context mContext;
		private MyApplication mapp;
		private SurahAdapter mthisadapter;
	}
    /**
     * Plays one surah by handing its 1-based number to the app and clicking the shared play
     * button.
     */
    class play_single_listener  implements OnClickListener {
        play_single_listener (int surah, MyApplication app, SlidingDrawer surahdrawer) {
            this.mapp = app;
            this.msurah = surah;
            this.mdrawer = surahdrawer;
        }

        public void onClick(View view) {
			// Opens the drawer, which presumably holds the player controls, and stores the surah
			// before the click so the play handler reads the new value of play_single.
			mdrawer.animateOpen();
            mapp.play_single = msurah;
            mapp.surah_play_button.performClick();
        }

        private MyApplication mapp;
        private int msurah;
        private Context mContext;
        private SlidingDrawer mdrawer;
}
	/**
	 * These classes make it possible to not have to recreate the view each time we scroll past the listview item.
	 * In other words, is extremely fast, since we have references to all the names (they are cached - less scary).
	 */
	static class SurahViewHolder
	{
		TextView EngTrans;
		TextView EngSurahName;
		ImageView surah_info;
		TextView num_eng;
		TextView num_arabic;
		TextView surahrevealed;
		TextView ayat;
		TextView rukus;
		TextView sajdah;
		TextView display_arabic;
		CheckBox PlaySelectedCheck;
		ImageView play_single;
		ImageView download_button;
		ImageView english_download_button;
		ProgressBar download_progress;
		ProgressBar download_english_progress;
		LinearLayout OneSurah;
		LinearLayout SurahStatsContainer;
		RegFlowLayout SurahStats;
		LinearLayout SurahContainer;
		LinearLayout SurahNumbers;
		LinearLayout CheckBoxes;
		LinearLayout ArabicName;
		LinearLayout EnglishName;
		LinearLayout MainContainer;
		LinearLayout Controls;
		LinearLayout PlaySelected;
		LinearLayout EnglishJuzContainer;
	}
	/**
	 * Reads the string as groups of six characters, skips the first two of each group and parses
	 * the last four as a hex char code. Example: a group ending in 0041 gives char 0x41. Any
	 * trailing characters short of a full group are dropped, so a length of 14 gives 2 chars.
	 */
	public static char[] getUnicodeString(String dbstring) {
		int str_len = dbstring.length() / 6;
		char[] reformatted_str = new char[str_len];
		for(int x = 0; x < str_len; x++) {
			reformatted_str[x] =
				(char) (Integer.parseInt(dbstring.substring((x*6) + 2, (x*6) + 6),16));
		}
		return reformatted_str;
	}
	@Override
	public int getPositionForSection(int section) {
		return section;
	}
	@Override
	public int getSectionForPosition(int position) {
		return position;
	}
	@Override
	public Object[] getSections() {
		// Labels "1" to "114" for the fast-scroll index, one for each row.
		String[] sections = new String[114];
		for(int x = 0; x < 114; x++) {
			sections[x] = new String();
			sections[x] = Integer.toString(x + 1);
		}
		return sections;
	}
	/**
	 * Marks only downloaded surahs as checked, judged by the same all-selected-qaris rule as the
	 * rows; the list is not refreshed here.
	 */
	public void checkAll() {
		for(int x = 0; x < 114; x++) {
			if (is_surah_downloaded(x + 1)) {
				mapp.surahs_checked.put((x + 1),true);
			}
		}
	}
	/**
	 * Clears the shared checked set; rows show the change only when they are bound again.
	 */
	public void unCheckAll() {
		mapp.surahs_checked.clear();
	}
}
