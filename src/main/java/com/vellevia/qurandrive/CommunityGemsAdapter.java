/*
 * Builds the rows of a list of gem ayahs, each identified by a {surah, ayah} pair taken from one
 * of two lists on the shared MyApplication object, with displaypersonal choosing which list is
 * shown. getView builds a row's view tree only when no recycled view is passed in and caches it in
 * a holder kept in the view's tag. On every bind it reads gem state from the application's maps
 * and queries databases for the transliteration, the Arabic words and up to three translations. It
 * places those sections in the order set by mapp.view_position. Checkbox changes are written to
 * mapp.gems_checked, keyed by list position, through the inner GemsCheckedChanged listener.
 */
package com.vellevia.qurandrive;

import ViewTreeObserver.SubheadingOnScrollChangedListener;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Count and item positions follow gem_list, which holds a reference to one of the application's
 * lists rather than its own copy, so the rows follow that list's contents when the adapter is
 * notified.
 */
public class CommunityGemsAdapter extends BaseAdapter {

	MyApplication mapp;
	private LayoutInflater mInflater;
	/**
	 * The cast binds to mapp.mdensity alone before the multiply, so a density of 1.5 becomes 1,
	 * giving a margin of 36 and a row_padding of 18.
	 */
	int mleft_margin = 0;
	int row_padding;
	/**
	 * Mirrors the last displaypersonal argument; true means gem_list is mapp.personal_gem_array.
	 */
	boolean display_personal = false;
	float mdensity;
	private TextView previously_selected;
	/**
	 * Each element is a pair: [0] is the surah number, starting at 1, and [1] is the ayah number
	 * within that surah.
	 */
	LinkedList<Integer[]> gem_list;
	private Context mctx;
	CommunityGemsActivity mactivity;
	ListView msearchresults_list;
	TextView mlistinfo;
	CommunityGemsAdapter(Context ctx,
			MyApplication app, ListView searchresults_list,
			CommunityGemsActivity activity, TextView listinfo) {
		mctx = ctx;
		mapp = app;
		mactivity = activity;
		// Comes before any row is bound, because getView runs queries on mapp.mydb.
		mapp.mydb_opener();
		msearchresults_list = searchresults_list;
		mleft_margin = (int) mapp.mdensity * 36;
		row_padding = mleft_margin / 2;
		mInflater = (LayoutInflater) mctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.v("DEBUG:", "Density is " + mdensity);
		// Starts on the app-wide gem list; the personal list is shown only after
		// displaypersonal(true).
		gem_list = mapp.app_gem_array;
		mlistinfo = listinfo;
	}

	public int getCount() {
		return gem_list.size();
	}
	
	/**
	 * Points gem_list at the personal or app-wide list and shows mlistinfo with a hint when that
	 * list is empty (size <= 0), hiding it otherwise.
	 */
	public void displaypersonal(boolean onlypersonal)
	{
		if(onlypersonal)
		{
			display_personal = true;
			gem_list = mapp.personal_gem_array;
			if(gem_list.size()<=0)
			{
				mlistinfo.setVisibility(View.VISIBLE);
				mlistinfo.setText("No personal gems found.  You can mark ayahs as gems by touching the diamond next to it when viewing a surah.  Those ayahs will be displayed as red rubies indicating that they are a personal gem.");
			}
			else
				mlistinfo.setVisibility(View.GONE);
		}
		else
		{
			display_personal = false;
			gem_list = mapp.app_gem_array;
			if(gem_list.size()<=0)
			{
				mlistinfo.setVisibility(View.VISIBLE);
				mlistinfo.setText("No gems found.  Please confirm that you have network connectivity and then start the app again.");
			}
			else
				mlistinfo.setVisibility(View.GONE);
		}
			
		// Makes the ListView ask getCount again and rebind visible rows against the newly chosen
		// list.
		notifyDataSetChanged();
	}

	/**
	 * Rows are built from gem_list inside getView, so no item object is handed out here.
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The id is only the position, so the same id can name different ayahs after the list is
	 * switched.
	 */
	public long getItemId(int position) {
		return position;
	}

	int group_count;
	int search_length;

	/**
	 * Caches the views of one row so that binding a recycled row only resets content; personal_gem
	 * is refreshed on every bind and passed to the gem click listener.
	 */
	static class SearchViewHolder {
		LinearLayout TranslationsContainer;
		LinearLayout ayah_english1;
		LinearLayout ayah_english2;
		LinearLayout ayah_english3;
		TextView ayah_english_text1;
		TextView ayah_english_text2;
		TextView ayah_english_text3;
		TextView ayah_english_label1;
		TextView ayah_english_label2;
		TextView ayah_english_label3;
		LinearLayout ayah_english_container;
		FlowLayout ArabicAyah;
		TextView ayah_translit;
		TextView header_ayah;
		CheckBox PlaySelected;
		TextView Numbering;
		TextView ArabicNumbering;
		ImageView download_button;
		ProgressBar download_progress;
		ImageView GemIcon;
		TextView GemCount;
		boolean personal_gem;
		FrameLayout GemHolder;
		LinearLayout OneAyah;
		LinearLayout InsideBoxContainer;
		LinearLayout AyahContainer;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder;
		
		// Is null when no recycled view is passed in, and is replaced by a new container in the
		// branch below.
		LinearLayout SearchContainer = (LinearLayout) convertView;
		
		if (convertView == null) {
			holder = new SearchViewHolder();
			
			SearchContainer = new LinearLayout(mctx);
			holder.header_ayah = new TextView(mctx);
			holder.header_ayah.setTextColor(Color.WHITE);
			holder.header_ayah.setBackgroundColor(mapp.default_header_color_bg);
			holder.header_ayah.setTextSize(mapp.translation_text_size);
			
			holder.OneAyah= new LinearLayout(mctx);
			holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
			
			// The header is always the first child of OneAyah; the content sections follow in
			// view_position order.
			holder.OneAyah.addView(holder.header_ayah);
			
			holder.ArabicAyah = new FlowLayout(mctx);
			holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
			
			holder.ayah_english_label1 = new TextView(mctx);
			holder.ayah_english_label1.setGravity(Gravity.LEFT);
			holder.ayah_english_label1.setTypeface(mapp.engtype);
			
			holder.ayah_english_label2 = new TextView(mctx);
			holder.ayah_english_label2.setGravity(Gravity.LEFT);
			holder.ayah_english_label2.setTypeface(mapp.engtype);
			
			holder.ayah_english_label3 = new TextView(mctx);
			holder.ayah_english_label3.setGravity(Gravity.LEFT);
			holder.ayah_english_label3.setTypeface(mapp.engtype);
			
			holder.ayah_english_text1 = new TextView(mctx);
			holder.ayah_english_text1.setGravity(Gravity.LEFT);
			holder.ayah_english_text1.setTypeface(mapp.engtype);
			
			holder.ayah_english_text2 = new TextView(mctx);
			holder.ayah_english_text2.setGravity(Gravity.LEFT);
			holder.ayah_english_text2.setTypeface(mapp.engtype);
			
			holder.ayah_english_text3 = new TextView(mctx);
			holder.ayah_english_text3.setGravity(Gravity.LEFT);
			holder.ayah_english_text3.setTypeface(mapp.engtype);
			
			holder.ayah_english1 = new LinearLayout(mctx);
			holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english1.addView(holder.ayah_english_label1);
			holder.ayah_english1.addView(holder.ayah_english_text1);
			
			holder.ayah_english2 = new LinearLayout(mctx);
			holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english2.addView(holder.ayah_english_label2);
			holder.ayah_english2.addView(holder.ayah_english_text2);
			
			holder.ayah_english3 = new LinearLayout(mctx);
			holder.ayah_english3.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english3.addView(holder.ayah_english_label3);
			holder.ayah_english3.addView(holder.ayah_english_text3);
			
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
			
			holder.ayah_english_label2.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label2.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label2.setTextSize(mapp.default_translation_header_size);
			
			holder.ayah_english_label3.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label3.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label3.setTextSize(mapp.default_translation_header_size);
			
			holder.ayah_translit = new TextView(mctx);
			holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
			holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
			holder.ayah_translit.setTextSize(mapp.translit_text_size);
			holder.ayah_translit.setGravity(Gravity.LEFT);
			holder.ayah_translit.setTypeface(mapp.engtype);
			
			// Adds sections in the order of view_position[0..view_count-1]: 0 is the Arabic words,
			// 1 the transliteration and 2 the three translation blocks, while other values add
			// nothing. For example, {2, 0} with view_count 2 puts the translations above the
			// Arabic. The order is fixed when a row is built, so recycled rows keep it.
			for(int view_index=0;view_index<mapp.view_count;view_index++)
			{
				switch(mapp.view_position[view_index])
				{
				case 0:
					holder.OneAyah.addView(holder.ArabicAyah);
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

			holder.PlaySelected = new CheckBox(mctx);
			holder.PlaySelected.setGravity(Gravity.CENTER);
			holder.Numbering = new TextView(mctx);
			holder.Numbering.setTextSize(mapp.default_arabic_numbering_size);
			holder.Numbering.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.Numbering.setTextColor(mapp.universal_bg_color);
			holder.ArabicNumbering = new TextView(mctx);
			holder.ArabicNumbering.setTypeface(mapp.arabictype,
					Typeface.BOLD);
			holder.ArabicNumbering.setTextSize(mapp.default_arabic_numbering_size);
			holder.ArabicNumbering.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.ArabicNumbering.setTextColor(mapp.universal_bg_color);
			
			//Community Gem stuff
			holder.GemIcon = new ImageView(mctx);
			// The icon and count share a FrameLayout; the count is added later, so it is drawn on
			// top of the icon.
			holder.GemIcon.setId(1);
			holder.GemIcon.setImageResource(R.drawable.diamond_gem);
			holder.GemCount = new TextView(mctx);
			holder.GemCount.setTypeface(Typeface.DEFAULT_BOLD);
			holder.GemCount.setTextSize(mapp.default_arabic_numbering_size);
			holder.GemCount.setGravity(Gravity.CENTER);
			holder.GemCount.setTextColor(Color.BLACK);
			holder.GemCount.setId(2);
			holder.GemHolder = new FrameLayout(mctx);
			holder.GemHolder.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.GemHolder.addView(holder.GemIcon);
			holder.GemHolder.addView(holder.GemCount);
			
			holder.InsideBoxContainer = new LinearLayout(mctx);
			holder.InsideBoxContainer.setOrientation(LinearLayout.VERTICAL);
			holder.InsideBoxContainer
					.setBackgroundResource(R.drawable.number_box);
			holder.InsideBoxContainer.setGravity(Gravity.TOP);
			holder.InsideBoxContainer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// Stacks the checkbox, Numbering, the gem icon with its count, then ArabicNumbering,
			// top to bottom inside the number box.
			holder.InsideBoxContainer.addView(holder.PlaySelected);
			holder.InsideBoxContainer.addView(holder.Numbering);
			holder.InsideBoxContainer.addView(holder.GemHolder);
			holder.InsideBoxContainer.addView(holder.ArabicNumbering);

			SearchContainer.addView(holder.InsideBoxContainer);
			SearchContainer.addView(holder.OneAyah);
			SearchContainer.setBackgroundColor(mapp.default_header_color_bg);		
			
			// Registered only while the row is first built, so a recycled row never gains a second
			// listener; it is given both the number box and the row container.
			android.view.ViewTreeObserver mainobserver = SearchContainer.getViewTreeObserver();
			 if (mainobserver.isAlive()) 
			 {
				 mainobserver.addOnScrollChangedListener(new SubheadingOnScrollChangedListener(
						 holder.InsideBoxContainer,SearchContainer));
			 }
			
			// The tag lets the else branch reuse these views instead of building them again.
			SearchContainer.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}
		
		// Resets the number box to a top margin of 0 on every bind, whatever an earlier use of
		// this recycled view left behind.
		LinearLayout.LayoutParams LP2 = (LinearLayout.LayoutParams)holder.InsideBoxContainer.getLayoutParams();
		LP2.topMargin = 0;
		
		String[] selectionargs = null;
		String whereclause = null;
		String query = null;
		
		Integer[] gem = gem_list.get(position);
		final int surah_number = gem[0];
		final int ayah_number = gem[1];
		// personal_gems maps a surah to the ayahs marked as personal gems: a match shows the red
		// gem with a white count. Both other paths set the diamond and black text so a recycled
		// row does not keep a previous row's red state.
		if(mapp.personal_gems.containsKey(surah_number))
		{
			if(mapp.personal_gems.get(surah_number).contains(ayah_number))
			{
				holder.GemIcon.setImageResource(R.drawable.red_gem);
				holder.GemCount.setTextColor(Color.WHITE);
				holder.personal_gem = true;
			}
			else
			{
				holder.GemIcon.setImageResource(R.drawable.diamond_gem);
				holder.GemCount.setTextColor(Color.BLACK);
				holder.personal_gem = false;
			}
		}
		else
		{
			holder.GemIcon.setImageResource(R.drawable.diamond_gem);
			holder.GemCount.setTextColor(Color.BLACK);
			holder.personal_gem = false;
		}
		
		// app_gems maps surah to a TreeMap from ayah to vote count. With {2:{255:14}}, ayah 2:255
		// shows "14" and gemvotes is 14, while 2:256 shows an empty count and gemvotes stays 0.
		Integer gemvotes = 0;
		if(mapp.app_gems.containsKey(surah_number))
		{
			TreeMap<Integer, Integer> ayah_gems = mapp.app_gems.get(surah_number);
			if(ayah_gems.containsKey(ayah_number))
			{
				gemvotes = ayah_gems.get(ayah_number);
				holder.GemCount.setText(Integer.toString(gemvotes)); 
			}
			else
				holder.GemCount.setText(""); 
		}
		else
			holder.GemCount.setText("");
		// Runs on every bind, whether or not the transliteration section is in view_position; only
		// the first row's first column is read.
		Cursor translit_cursor = mapp.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah="
				+ surah_number + " AND ayah_num=" + ayah_number + " ORDER BY ayah_num ASC", selectionargs);
		
		
		translit_cursor.moveToFirst();
		String translit = translit_cursor.getString(0);
		translit_cursor.close();
		
		// surah_desc is indexed by surah - 1 because surah numbers start at 1, so 2:255 reads
		// surah_desc[1][0] and surah_desc[1][1].
		holder.header_ayah
				.setText("(" + surah_number + ":" + ayah_number + ") Surah "
						+ QuranMetadata.surah_desc[surah_number - 1][0]
						+ " - "
						+ QuranMetadata.surah_desc[surah_number - 1][1]);
		// Goes through the same view_position order used at construction, so each section being
		// filled already sits in OneAyah.
		for(int view_index=0;view_index<mapp.view_count;view_index++)
		{
			switch(mapp.view_position[view_index])
			{
			case 0:
				int find_hizb;
				// The Arabic words are rebuilt from nothing on each bind, so the previous ayah's
				// words are cleared first.
				holder.ArabicAyah.removeAllViews();
				whereclause = " WHERE ayah=" + ayah_number;
				// Each surah has its own table named by its number; each matching row is one word,
				// with column 0 giving how many of the arabic1..arabic5 token columns it uses.
				query = "SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \""
						+ surah_number + "\" " + whereclause;				
				Cursor arabic_content = mapp.corpusdb.rawQuery(query,
						selectionargs);				
				arabic_content.moveToFirst();
				
				// binarySearch needs the surah's hizb ayah numbers sorted in ascending order; a
				// result of 0 or more means this ayah is in that array, and a marker character
				// with code 1758 is then placed before the words.
				find_hizb = Arrays.binarySearch(QuranMetadata.hizb[surah_number-1], ayah_number);
				if(find_hizb>-1)
				{
					TextView hizb_sign = new TextView(mctx);
					hizb_sign.setTypeface(mapp.arabictype);
					hizb_sign.setTextSize(mapp.arabic_text_size - 4);
					hizb_sign.setText(Character.toString((char)1758));
					holder.ArabicAyah.addView(hizb_sign);
				}
				
				// The loop runs once per row; the per-word token count is read separately from
				// column 0 of each row.
				int word_count = arabic_content.getCount();
				char[] converted_str;
				
				for (int word_index = 0; word_index < word_count; word_index++) {
					TextView current_word = new TextView(mctx);
					current_word.setTypeface(mapp.arabictype);
					current_word.setTextColor(mapp.arabic_fg_color);
					current_word.setTextSize(mapp.arabic_text_size);
					current_word.setGravity(Gravity.RIGHT);
					StringBuffer sb = new StringBuffer();
					int token_count = arabic_content.getInt(0);
					
					// Each converted token is inserted at the front, so tokens end up in reverse
					// column order: arabic1 = A and arabic2 = B give "BA". The token count must
					// stay at most 5, because column 6 is pause_unicode.
					for (int token_index = 0; token_index < token_count; token_index++) {
						converted_str = mapp
								.getUnicodeString(arabic_content.getString(token_index + 1));
						sb.insert(0,converted_str);
					}
					
					// The pause value is a hexadecimal character code that is put in front of the
					// word; for example "41" parses to 65. A null or empty value adds nothing.
					String pause_check = arabic_content.getString(6);
					if (pause_check != null && pause_check.length() > 0)
						sb.insert(0,(char) Integer.parseInt(pause_check, 16));
					current_word.setText(sb.toString());
					// Moves to the next word's row before the next iteration reads columns again.
					arabic_content.moveToNext();
					holder.ArabicAyah.addView(current_word);
				}

				arabic_content.close();
				// The ayah number comes after the words, at 4 units smaller than the Arabic text
				// size.
				TextView ayah_number_text = new TextView(mctx);
				ayah_number_text.setTypeface(mapp.arabictype);
				ayah_number_text.setTextColor(mapp.arabic_fg_color);
				ayah_number_text.setTextSize(mapp.arabic_text_size - 4);
				ayah_number_text.setText(mapp.get_arabic_number(ayah_number));
				holder.ArabicAyah.addView(ayah_number_text);
				break;
			case 1:
				// Stored transliteration may hold HTML markup, so it is turned into styled text
				// instead of shown raw.
				holder.ayah_translit.setText(Html.fromHtml(translit));
				break;
			case 2:
				// Translation slot 0 is always queried. Child 0 of each block is the label and
				// child 1 the text, matching the order they were added when the row was built.
				query = "SELECT text FROM "
						+ mapp.selected_translations[0].getSelected_translation_table()
						+ " WHERE sura="
						+ surah_number
						+ " AND aya=" + ayah_number;
				Cursor translation_cursor = mapp.mydb.rawQuery(query, selectionargs);
				translation_cursor.moveToFirst();	
				((TextView)(holder.ayah_english1.getChildAt(0))).setText(mapp.selected_translations[0].getSelected_translation_name());
				((TextView)(holder.ayah_english1.getChildAt(1))).setText(translation_cursor.getString(0));
				translation_cursor.close();
				
				// Slots 1 and 2 are filled only when set; the VISIBLE and GONE calls both run
				// because a recycled row may carry the other state from its last use.
				if(mapp.selected_translations[1].isSet())
				{
					query = "SELECT text FROM "
							+ mapp.selected_translations[1].getSelected_translation_table()
							+ " WHERE sura="
							+ surah_number
							+ " AND aya=" + ayah_number;
					Cursor translation_cursor2 = mapp.mydb.rawQuery(query, selectionargs);
					translation_cursor2.moveToFirst();	
					((TextView)(holder.ayah_english2.getChildAt(0))).setText(mapp.selected_translations[1].getSelected_translation_name());
					((TextView)(holder.ayah_english2.getChildAt(1))).setText(translation_cursor2.getString(0));
					translation_cursor2.close();
					holder.ayah_english2.setVisibility(View.VISIBLE);}
				else
					holder.ayah_english2.setVisibility(View.GONE);
				if(mapp.selected_translations[2].isSet())
				{
					query = "SELECT text FROM "
							+ mapp.selected_translations[2].getSelected_translation_table()
							+ " WHERE sura="
							+ surah_number
							+ " AND aya=" + ayah_number;
					Cursor translation_cursor3 = mapp.mydb.rawQuery(query, selectionargs);
					translation_cursor3.moveToFirst();	
					((TextView)(holder.ayah_english3.getChildAt(0))).setText(mapp.selected_translations[2].getSelected_translation_name());
					((TextView)(holder.ayah_english3.getChildAt(1))).setText(translation_cursor3.getString(0));
					translation_cursor3.close();
					holder.ayah_english3.setVisibility(View.VISIBLE);
				}
				else
					holder.ayah_english3.setVisibility(View.GONE);
				break;
			}
		}

		// Cleared before setChecked so that restoring a recycled row's state does not fire the
		// previous row's listener and change gems_checked for its old position.
		holder.PlaySelected.setOnCheckedChangeListener(null);
		
		// Checked state is kept outside the views, by position, because checkboxes are reused
		// across rows as the list scrolls.
		if (mapp.gems_checked.containsKey(position))
			holder.PlaySelected.setChecked(true);
		else
			holder.PlaySelected.setChecked(false);
		// New listeners are made on each bind so they capture this row's surah, ayah, personal
		// flag and vote count rather than those of the view's previous use.
		holder.GemHolder.setOnClickListener(new show_gems(mctx, mactivity, ayah_number, mapp,
				holder.personal_gem, surah_number, gemvotes));
		
		holder.PlaySelected
		.setOnCheckedChangeListener(new GemsCheckedChanged(position,surah_number,ayah_number));
		SearchContainer.setOnClickListener(new OnSearchResultClickListener(surah_number, ayah_number, mctx, mapp));
		return SearchContainer;
}

/**
 * Inner class that writes to the enclosing adapter's mapp.gems_checked; each instance is bound to
 * one list position and its {surah, ayah} pair.
 */
class GemsCheckedChanged implements CompoundButton.OnCheckedChangeListener {
	private int mPosition;
	int msurah_number;
	int mayah_number;

	GemsCheckedChanged(int position, int surah, int ayah) {
		mPosition = position;
		msurah_number = surah;
		mayah_number = ayah;
	}

	/**
	 * Checking stores {surah, ayah} under the position and unchecking removes that key. Keys are
	 * positions in gem_list at the time of checking, and displaypersonal leaves gems_checked as it
	 * is.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			Integer[] ayah_to_play = { msurah_number, mayah_number };
			mapp.gems_checked.put(mPosition, ayah_to_play);
			Log.v("DEBUG:", "Ayah Checked On at " + mPosition);
		} else {
			mapp.gems_checked.remove(Integer.valueOf(mPosition));
			Log.v("DEBUG:", "Ayah Checked Off at " + mPosition);
		}
	}
}

}
