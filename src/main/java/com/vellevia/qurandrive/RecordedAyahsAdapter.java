/*
 * Supplies one list row per surah that has at least one recording of type 1, using a single
 * grouped SQL query run in the constructor. getView moves the shared cursor to the requested
 * position, fills a cached holder of views, and attaches a click listener. The listener stores the
 * surah on the shared application object, copies its names into selected_surah, and opens
 * RecordedAyahsChoiceActivity. Section indexing maps sections to positions one to one and offers
 * 114 numbered labels.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class RecordedAyahsAdapter extends BaseAdapter implements SectionIndexer {
    /** Remember our context so we can use it when constructing views. */
    private Context mContext;

    /**
     * getView reads this cursor by column index (0 arabic_name, 1 english_translit, 2
     * english_name, 3 location, 4 ayat, 5 sajdah, 6 rukus, 7 recorded_ayat, 8 surah), so
     * reordering the SELECT list means changing every index there.
     */
    private Cursor mSurahs;
    public Cursor mSurah_English;
    public Cursor mSurah_Qari_List;
    /**
     * Only getSections reads this, to size its labels.
     */
    public final int surah_count = 114;
    int current_surah_qari_count;
    
    MyApplication mapp;

    public RecordedAyahsAdapter(Context context, MyApplication app) {
    	mContext = context;
    	mapp = app;
    	
    	// Each new adapter replaces the array with an empty one; selected_surah fills slots 1 and
    	// 2, and this class never sets slot 0.
    	mapp.selected_surah = new String[3];
    	
    	String[] selectionargs = null;
    	
		mapp.mydb_opener();
		// The query joins recordings to surah metadata on the surah number, and GROUP BY gives one
		// row per recorded surah. COUNT(*) becomes recorded_ayat, the number of matching recording
		// rows. A surah with no type-1 recording has no row, so the count can be 0.
		mSurahs = mapp.mydb.rawQuery("SELECT arabic_name, english_translit, english_name, location, " +
									 "ayat, sajdah, rukus, COUNT(*) AS recorded_ayat, surah FROM public_quran_surah_meta, " +
									 "recordings WHERE recording_type=1 AND recordings.surah = " +
									 "public_quran_surah_meta._id GROUP BY recordings.surah;", selectionargs);
    	
    }

    public int getCount() {
    	// The count is fixed when the constructor runs its query; later recordings only appear in
    	// a newly created adapter.
    	return mSurahs.getCount();
    }

    /**
     * Returns the position itself rather than row data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Takes a 1-based surah number and reads table row number minus one, so surah 2 reads row 1; a
     * value of 0 or one past the table size throws.
     */
    public void selected_surah(int selected_surah)
	{
		mapp.selected_surah[1] = QuranMetadata.surah_desc[selected_surah - 1][0];
		mapp.selected_surah[2] = QuranMetadata.surah_desc[selected_surah - 1][1];
	}

    public View getView(int position, View rowView, ViewGroup parent) {
    	SurahViewHolder holder;
    	// Holds the recycled row, or null on the first bind, in which case it is replaced below.
    	LinearLayout SurahContainer = (LinearLayout) rowView;
    	
    	// A new row builds its whole view tree once and keeps the holder in its tag. A recycled
    	// row reuses that holder, and only text, visibility and the listener change below.
    	if (rowView == null) {
    		SurahContainer = new LinearLayout(mContext);
    		SurahContainer.setPadding(0, 0, mapp.default_right_padding, 0);
    		holder = new SurahViewHolder();
    		
    		holder.OneSurah = new LinearLayout(mContext);
    		holder.OneSurah.setOrientation(LinearLayout.VERTICAL);
    		
    		holder.display_recordings = new TextView(mContext);
    		holder.display_recordings.setTextSize(14);
    		holder.display_recordings.setTextColor(Color.BLACK);
    		holder.display_recordings.setBackgroundColor(mapp.default_subheading_color_bg_light);
    		holder.display_recordings.setGravity(Gravity.CENTER);

    		holder.OneSurah.addView(holder.display_recordings);
    		
    		holder.EnglishName = new LinearLayout(mContext);
    		
    		holder.SurahStatsContainer = new LinearLayout(mContext);
    		holder.SurahStats = new RegFlowLayout(mContext);
    		
    		holder.SurahStatsContainer.addView(holder.SurahStats);
    		
    		holder.EngTrans = new TextView(mContext);
    		
    		holder.EngTrans.setTextColor(mapp.default_header_color_fg);
    		holder.EngTrans.setTypeface(Typeface.DEFAULT_BOLD);
    		holder.EngTrans.setTextSize(14f);
    		
    		holder.EngTrans.setGravity(Gravity.LEFT);
    		holder.EnglishName.addView(holder.EngTrans);
    		
    		holder.EngSurahName = new TextView(mContext);
    		holder.EngSurahName.setTextColor(mapp.default_header_color_fg);
    		holder.EngSurahName.setTypeface(Typeface.DEFAULT_BOLD);
    		holder.EngSurahName.setTextSize(14f);
    		
    		holder.EngSurahName.setGravity(Gravity.LEFT);
    		holder.EnglishName.addView(holder.EngSurahName);
    		
    		holder.EnglishName.setBackgroundColor(mapp.default_header_color_bg);
    		
    		holder.OneSurah.addView(holder.EnglishName);
    		
    		holder.surahrevealed = new TextView(mContext);
    		holder.surahrevealed.setTextSize(12f);
    		holder.surahrevealed.setTextColor(Color.DKGRAY);
    		holder.surahrevealed.setGravity(Gravity.CENTER);

    		holder.SurahStats.addView(holder.surahrevealed);

    		holder.ayat = new TextView(mContext);
    		holder.ayat.setTextSize(12f);
    		holder.ayat.setTextColor(Color.DKGRAY);
    		holder.ayat.setGravity(Gravity.CENTER);

    		holder.SurahStats.addView(holder.ayat);
    		
    		holder.rukus = new TextView(mContext);
    		holder.rukus.setTextSize(12f);
    		holder.rukus.setTextColor(Color.DKGRAY);
    		holder.rukus.setGravity(Gravity.CENTER);
    		
    		holder.SurahStats.addView(holder.rukus);
    		
    		holder.sajdah = new TextView(mContext);
    		holder.sajdah.setTextSize(12f);
    		holder.sajdah.setTextColor(Color.DKGRAY);
    		holder.sajdah.setGravity(Gravity.CENTER);
    		
    		holder.SurahStats.addView(holder.sajdah);
    		
    		holder.OneSurah.addView(holder.SurahStatsContainer);

    		
    		holder.ArabicName = new LinearLayout(mContext);
    		holder.ArabicName.setGravity(Gravity.RIGHT);
    		holder.display_arabic = new TextView(mContext);
    		holder.display_arabic.setTypeface(mapp.arabictype);
    		holder.display_arabic.setTextColor(Color.rgb(0, 100, 0));
    		
    		holder.display_arabic.setTextSize(mapp.arabic_text_size);
    		holder.display_arabic.setGravity(Gravity.RIGHT);
    		
    		holder.ArabicName.addView(holder.display_arabic);
    		holder.OneSurah.addView(holder.ArabicName);
    		
    		SurahContainer.addView(holder.OneSurah);
    		
    		SurahContainer.setTag(holder);
    	} else {
    		holder = (SurahViewHolder) rowView.getTag();
    	}
    	
    	// Every row reads from the same cursor, so it must be repositioned before each read.
    	mSurahs.moveToPosition(position);
    	int surah_number = mSurahs.getInt(8);
    	
    	holder.EngTrans.setText("Surah " + surah_number + ": " + mSurahs.getString(1) + " - ");
    	
    	holder.EngSurahName.setText(mSurahs.getString(2));
    	holder.surahrevealed.setText("location: " + mSurahs.getString(3));
    	holder.ayat.setText("  ayats: " + mSurahs.getInt(4));

    	holder.rukus.setText("  rukus: " + mSurahs.getInt(6));

    	int total_sajdahs = mSurahs.getInt(5);

    	// The sajdah column is both tested as a number and shown as text. It is set to GONE when
    	// zero, so a recycled row cannot keep the previous surah's value.
    	if (total_sajdahs > 0) {
    		holder.sajdah.setVisibility(View.VISIBLE);
    		holder.sajdah.setText("  sajdah in: " + mSurahs.getString(5));
    	}
    	else {
    		holder.sajdah.setVisibility(View.GONE);
    	}

    	// The stored Arabic name is decoded from hex groups, and one fixed character is appended
    	// after it.
    	char[] arabic_name = getUnicodeString(mSurahs.getString(0));
		StringBuffer arabic_text = new StringBuffer();
		arabic_text.append(arabic_name);
		arabic_text.append('\uFB97');
    	
    	holder.display_arabic.setText(arabic_text.toString());
    	
    	int recording_total = mSurahs.getInt(7);
    	// Float division keeps fractions; for example, 10 recordings in a 40-ayah surah gives 10 /
    	// 40 * 100 = 25.0, shown as "25.0%".
    	float pct_rec = (float)recording_total / (float)mSurahs.getInt(4) * 100;
    	
    	holder.display_recordings.setText("You Have Recorded " + recording_total + 
    			 " of " + mSurahs.getInt(4) + " (" + String.format("%.1f", pct_rec) + "%) Ayat For" );

    	// A fresh listener is attached on every bind, so a recycled row opens the surah it now
    	// shows, not the one it showed before.
    	SurahContainer.setOnClickListener(new OnItemClickListener(surah_number, mContext, mapp, this));
        
        return SurahContainer;
    }

    /**
     * Caches the views of one row so that rebinding only sets values instead of rebuilding the
     * layout.
     */
    static class SurahViewHolder {
    	TextView EngTrans;
    	TextView EngSurahName;
    	TextView surahrevealed;
    	TextView ayat;
    	TextView rukus;
    	TextView sajdah;
    	TextView display_arabic;
    	TextView display_recordings;
    	
    	LinearLayout OneSurah;
    	LinearLayout ArabicName;
    	LinearLayout EnglishName;
    	LinearLayout SurahStatsContainer;
    	RegFlowLayout SurahStats;
    	
    	LinearLayout CheckBoxes;
    	CheckBox PlaySelected;
    	
    	ImageView download_button;
        ImageView english_download_button;

        ProgressBar download_progress;
        ProgressBar download_english_progress;

    }

    // Each character is stored as a 6-character hex group; the last 4 digits are the code point.
    public static char[] getUnicodeString(String dbstring)
    {
        // The length is divided by 6 with truncation: a 12-character string gives 2 chars, and any
        // leftover characters are ignored. Group x spans indices 6x to 6x+6; its first two digits
        // are skipped and the last four are parsed as hex. A non-hex digit throws
        // NumberFormatException.
        int str_len = dbstring.length() / 6;
        char[] reformatted_str = new char[str_len];

        for (int x = 0; x < str_len; x++)
		{
        	reformatted_str[x] = (char)Integer.parseInt(dbstring.substring(x * 6 + 2, x * 6 + 6), 16);
		}
 
		return reformatted_str;
    }

	@Override
	public int getPositionForSection(int section) {
		// Sections and positions are the same numbers in both directions.
		return section;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		// Labels run "1" to "114" regardless of how many rows the cursor holds.
		String[] string_number = new String[surah_count];
		for (int x = 0; x < surah_count; x++) {
			string_number[x] = new String();
			string_number[x] = Integer.toString(x+1);
		}
		
		return string_number;
	}
	
	/**
	 * Captures one row's surah number so a click acts on that surah.
	 */
	class OnItemClickListener implements View.OnClickListener {           
        private int mSurah;
        private MyApplication mapp;
        private Context mContext;
        private RecordedAyahsAdapter mthisadapter;

        OnItemClickListener(int surah, Context ctx, MyApplication app, RecordedAyahsAdapter thisadapter) {
        	mapp = app;
        	mSurah = surah;
        	mContext = ctx;
        	mthisadapter = thisadapter;
        }
 
        @Override
        public void onClick(View arg0) {
        	// The current surah and the copied names are set before the new activity starts, so
        	// both are in place when it opens.
        	mapp.set_current_surah(mSurah);
        	mthisadapter.selected_surah(mSurah);
    		
        	Intent newIntent = new Intent(mContext, RecordedAyahsChoiceActivity.class);
        	mContext.startActivity(newIntent);
        }


	}

}
