/*
 * Binds a cursor of Quran search hits to list rows, each showing a number box (play checkbox, gem
 * badge, numbering), a surah header, the Arabic words and/or transliteration in the user's
 * configured order, and one block per selected translator with the search term bolded. Row views
 * are built once, kept in a holder stored as the view's tag, and refilled on every bind from the
 * cursor row at that position plus lookups in the app's main and corpus databases. Play selections
 * live in the app's searchresults_checked map, keyed by list position; the constructor resets it
 * and the checkbox listener keeps it current.
 */
package com.vellevia.qurandrive;

import ViewTreeObserver.SubheadingOnScrollChangedListener;
import android.app.Activity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;

/**
 * Expects the search cursor's columns as: 0 an id, 1 surah number, 2 ayah number, then one
 * translation text column per entry of the app's search_checked map, in that map's key order.
 */
public class SearchQuranResultsAdapter extends BaseAdapter {
	private Context mctx;
	int mleft_margin = 0;
	int row_padding;
	float mdensity;
	MyApplication mapp;
	Activity my_act;
	int group_count;
	Cursor search_results;
	private TextView previously_selected;
	String msearch_string;
	int search_length;
	private LayoutInflater mInflater;
	/**
	 * Sized from group_count, which still holds its default of 0 when the constructor runs, so
	 * this is a zero-length array.
	 */
	Cursor[] mAyahBookmarks;
	ListView msearchresults_list;
	
	/**
	 * Opens the app database before any row is bound, because getView queries mapp.mydb on every
	 * call.
	 */
	SearchQuranResultsAdapter(Activity source_act, Context ctx, MyApplication app, ListView searchresults_list, Cursor search_query, String search_string) {
		mctx = ctx;
		mapp = app;
		msearch_string = search_string;
		// Length of the trimmed term, since the highlighting search matches the trimmed term
		search_length = msearch_string.trim().length();
		my_act = source_act;
		mapp.mydb_opener();
		msearchresults_list = searchresults_list;
		mAyahBookmarks = new Cursor[group_count];
		// The cast applies to the density before the multiplication, so a density of 1.5 becomes 1
		// and gives 36, with row_padding 18.
		mleft_margin = (int) mapp.mdensity * 36;
		row_padding = mleft_margin/2;
		mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.v("DEBUG:", "Density is " + mdensity);
        search_results = search_query;
        // A fresh map means no results start out checked for playback, so selections from an
        // earlier search cannot leak into this list.
        mapp.searchresults_checked = new TreeMap<Integer, int[]>();
	}
	
	@Override
	public int getCount() {
		return (search_results.getCount());
	}
	
	static class SearchViewHolder {
	    FlowLayout ArabicAyah;
	    LinearLayout AyahContainer;
	    LinearLayout OneAyah;
	    TextView header_ayah;
	    LinearLayout InsideBoxContainer;
	    TextView Numbering;
	    TextView ArabicNumbering;
	    TextView ayah_translit;
	    LinearLayout TranslationsContainer;
	    FrameLayout GemHolder;
	    ImageView GemIcon;
	    TextView GemCount;
	    boolean personal_gem = false;
	    CheckBox PlaySelected;
	    ProgressBar download_progress;
	    ImageView download_button;
	}
	
	public Object getItem(int position) {
		return(null);
	}
	
	public long getItemId(int position) {
		// Reads column 0 of whatever row the cursor currently points at; the position argument is
		// not used, so the value follows the last moveToPosition call made in getView.
		return (search_results.getInt(0));
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// This is where we assemble the search results and tack them all onto a single LinearLayout (SearchContainer),
		// which gets returned at the end of getView.

		SearchViewHolder holder;
		// Cast up front so the same variable holds either the recycled row or the newly built one.
		LinearLayout SearchContainer = (LinearLayout) convertView;
		// When convertView is not null, we can reuse it directly. We only build
		// a new View when the convertView supplied by ListView is null.
		if (convertView == null) {
			holder = new SearchViewHolder();
			// Creates a ViewHolder and stores references to the child views,
			// which are built only here and kept in the tag object of the view.
	        SearchContainer = new LinearLayout(mctx);
	        holder.header_ayah = new TextView(mctx);
	        holder.header_ayah.setTextColor(Color.WHITE);
            holder.header_ayah.setBackgroundColor(mapp.default_header_color_bg);
            holder.header_ayah.setTextSize(mapp.translation_text_size);
            holder.OneAyah = new LinearLayout(mctx);
            holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
            holder.OneAyah.addView(holder.header_ayah);
            holder.ArabicAyah = new FlowLayout(mctx);
            holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
            holder.ayah_translit = new TextView(mctx);
            holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
            holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
            holder.ayah_translit.setTextSize(mapp.translit_text_size);
            holder.ayah_translit.setGravity(Gravity.LEFT);
            holder.ayah_translit.setTypeface(mapp.engtype);
            // view_position decides the order in which the Arabic block (0) and the
            // transliteration (1) are stacked; any other value adds nothing.
            for(int view_index=0;view_index<mapp.view_count;view_index++) {
            	switch(mapp.view_position[view_index]) {
            	case 0:
            		holder.OneAyah.addView(holder.ArabicAyah);
            		break;
            	case 1:
            		holder.OneAyah.addView(holder.ayah_translit);
            		break;
            	}
            }
            holder.TranslationsContainer = new LinearLayout(mctx);
            holder.TranslationsContainer.setOrientation(LinearLayout.VERTICAL);
            holder.OneAyah.addView(holder.TranslationsContainer);
            holder.PlaySelected = new CheckBox(mctx);
            holder.PlaySelected.setGravity(Gravity.CENTER);
            holder.Numbering = new TextView(mctx);
            holder.Numbering.setTextSize(mapp.default_arabic_numbering_size);
            holder.Numbering.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.Numbering.setTextColor(mapp.universal_bg_color);
            holder.ArabicNumbering = new TextView(mctx);
            holder.ArabicNumbering.setTypeface(mapp.arabictype, Typeface.BOLD);
            holder.ArabicNumbering.setTextSize(mapp.default_arabic_numbering_size);
            holder.ArabicNumbering.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.ArabicNumbering.setTextColor(mapp.universal_bg_color);
    		holder.GemIcon = new ImageView(mctx);
    		// Fixed ids 1 and 2 identify the gem icon and the count inside GemHolder.
    		holder.GemIcon.setId(1);
    		holder.GemIcon.setImageResource(R.drawable.diamond_gem);
    		holder.GemCount = new TextView(mctx);
    		holder.GemCount.setTypeface(Typeface.DEFAULT_BOLD);
    		holder.GemCount.setTextSize(mapp.default_arabic_numbering_size);
    		holder.GemCount.setGravity(Gravity.CENTER);
    		holder.GemCount.setTextColor(Color.BLACK);
    		holder.GemCount.setId(2);
    		holder.GemHolder = new FrameLayout(mctx);
    		holder.GemHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		holder.GemHolder.addView(holder.GemIcon);
    		holder.GemHolder.addView(holder.GemCount);
    		holder.InsideBoxContainer = new LinearLayout(mctx);
    		holder.InsideBoxContainer.setOrientation(LinearLayout.VERTICAL);
    		holder.InsideBoxContainer.setBackgroundResource(R.drawable.number_box);
    		holder.InsideBoxContainer.setGravity(Gravity.TOP);
    		holder.InsideBoxContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		holder.InsideBoxContainer.addView(holder.PlaySelected);
    		holder.InsideBoxContainer.addView(holder.Numbering);
    		holder.InsideBoxContainer.addView(holder.GemHolder);
    		holder.InsideBoxContainer.addView(holder.ArabicNumbering);
    		SearchContainer.addView(holder.InsideBoxContainer);
    	    SearchContainer.addView(holder.OneAyah);
    		ViewTreeObserver mainobserver = SearchContainer.getViewTreeObserver();
            if(mainobserver.isAlive()) {
            	// The scroll listener is attached only when a container is first built, so each
            	// recycled row keeps the single listener it got then.
            	mainobserver.addOnScrollChangedListener(new SubheadingOnScrollChangedListener(holder.InsideBoxContainer, SearchContainer));
            }
			SearchContainer.setBackgroundColor(mapp.default_header_color_bg);
			// Store the holder with the view.
			SearchContainer.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			holder = (SearchViewHolder) convertView.getTag();
		}
		
		LinearLayout.LayoutParams search_mainlayoutParams = (LinearLayout.LayoutParams) holder.InsideBoxContainer.getLayoutParams();
		// Reset on every bind so no margin set on the number box while it showed another row
		// carries over.
		search_mainlayoutParams.topMargin = 0;
		Cursor search_query = null;
		String [] search_args = null;
		// The shared cursor must be moved to this row before columns 1 and 2 are read; every later
		// read of search_results in this call depends on it.
		search_results.moveToPosition(position);
		int surah_number = search_results.getInt(1);
		int ayah_number = search_results.getInt(2);
        // A red gem and white count mark an ayah the user marked personally; every other case
        // falls back to the diamond icon with black text, since a recycled row may still show the
        // previous row's look.
        if(mapp.personal_gems.containsKey(surah_number)) {
        	if(mapp.personal_gems.get(surah_number).contains(ayah_number)) {
        		holder.GemIcon.setImageResource(R.drawable.red_gem);
        		holder.GemCount.setTextColor(Color.WHITE);
        		holder.personal_gem = true;
        	} else {
        		holder.GemIcon.setImageResource(R.drawable.diamond_gem);
        		holder.GemCount.setTextColor(Color.BLACK);
        		holder.personal_gem = false;
        	}
        } else {
    		holder.GemIcon.setImageResource(R.drawable.diamond_gem);
    		holder.GemCount.setTextColor(Color.BLACK);
    		holder.personal_gem = false;
        }
        Integer gemvotes = 0;
        // When the surah has no entry in app_gems the count text is cleared and gemvotes passed
        // to the click listener stays 0.
        if(mapp.app_gems.containsKey(surah_number)) {
        	TreeMap<Integer, Integer> ayah_gems = mapp.app_gems.get(surah_number);
        	if(ayah_gems.containsKey(ayah_number)) {
        		gemvotes = ayah_gems.get(ayah_number);
        		holder.GemCount.setText(Integer.toString(gemvotes));
        	} else {
        		holder.GemCount.setText("");
        	}
        } else {
        	holder.GemCount.setText("");
        }
        // Fetches this ayah's transliteration once, before the view loop, so it is ready if the
        // transliteration view is among the configured ones.
        search_query = mapp.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah="+surah_number+" AND ayah_num="+ayah_number+" ORDER BY ayah_num ASC", search_args);
        search_query.moveToFirst();
        String translit = search_query.getString(0);
        search_query.close();
        StringBuffer ayah_header = new StringBuffer();
        ayah_header.append("(");
        ayah_header.append(surah_number);
        ayah_header.append(":");
        ayah_header.append(ayah_number);
        ayah_header.append(") Surah ");
        // surah_desc is zero-based, hence surah_number-1; for surah 2 ayah 5 the header reads
        // "(2:5) Surah " followed by entries [1][0] and [1][1] joined by " - ".
        ayah_header.append(QuranMetadata.surah_desc[surah_number-1][0]);
        ayah_header.append(" - ");
        ayah_header.append(QuranMetadata.surah_desc[surah_number-1][1]);
        holder.header_ayah.setText(ayah_header.toString());
        for(int view_index=0;view_index<mapp.view_count;view_index++) {
        	switch(mapp.view_position[view_index]) {
        	case 0:
    			// Arabic word views are rebuilt from scratch on every bind, so old words must be
    			// cleared from a recycled row first.
    			holder.ArabicAyah.removeAllViews();
        		// The corpus database stores one table per surah, named by the surah number, with
        		// one row per word of the ayah.
        		search_query = mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \""+surah_number+"\"  WHERE ayah="+ayah_number, search_args);
        		search_query.moveToFirst();
        		// A non-negative result means the ayah number appears in the surah's hizb list, so
        		// the hizb sign is placed before the first word.
        		int find_hizb = Arrays.binarySearch(QuranMetadata.hizb[surah_number-1], ayah_number);
        		if(find_hizb > -1) {
        			TextView hizb_sign = new TextView(mctx);
        			hizb_sign.setTypeface(mapp.arabictype);
        			hizb_sign.setTextSize(mapp.arabic_text_size-4);
        			hizb_sign.setText(Character.toString('\u06de'));
        			holder.ArabicAyah.addView(hizb_sign);
        		}
        		int word_count = search_query.getCount();
        		for(int f=0;f<word_count;f++) {
            		TextView current_word = new TextView(mctx);
        			current_word.setTypeface(mapp.arabictype);
        			current_word.setTextColor(mapp.arabic_fg_color);
        			current_word.setTextSize(mapp.arabic_text_size);
        			current_word.setGravity(Gravity.RIGHT);
        			StringBuffer sb = new StringBuffer();
        			// Column 0 says how many of the arabic1..arabic5 columns hold parts of this
        			// word; each part is inserted at the front, so with parts A then B the text
        			// becomes BA.
        			int token_count = search_query.getInt(0);
        			for(int g=0;g<token_count;g++) {
        				char[] converted_str = mapp.getUnicodeString(search_query.getString(g+1));
        				sb.insert(0, converted_str);
        			}
        			String pause_check = search_query.getString(6);
        			if(pause_check != null && pause_check.length() > 0) {
        				// The pause column holds a hexadecimal code point; for example "41" parses
        				// to 65, and the resulting character goes at the very front of the word.
        				char pause_char = (char) Integer.parseInt(pause_check, 16);
        				sb.insert(0, pause_char);
        			}
        			current_word.setText(sb.toString());
        			// Advances to the next word row only after the current one has been fully
        			// read.
        			search_query.moveToNext();
        			holder.ArabicAyah.addView(current_word);
        		}
        		search_query.close();
        		TextView ayah_number_text = new TextView(mctx);
        		ayah_number_text.setTypeface(mapp.arabictype);
        		ayah_number_text.setTextColor(mapp.arabic_fg_color);
        		ayah_number_text.setTextSize(mapp.arabic_text_size-4);
    			// The ayah number, rendered by get_arabic_number, ends the Arabic block after the
    			// last word.
    			ayah_number_text.setText(mapp.get_arabic_number(ayah_number));
        		holder.ArabicAyah.addView(ayah_number_text);
        		break;
        	case 1:
        		holder.ayah_translit.setText(Html.fromHtml(translit));
        		break;
        	}
        }
        int total_translators = mapp.search_checked.size();
        List<String> translators_list = new ArrayList<String>(mapp.search_checked.keySet());
		ListIterator<String> translator_names_iterator = translators_list.listIterator();
		holder.TranslationsContainer.removeAllViews();
		// Starts at 2 and is incremented before use, so the first translator reads column 3, the
		// second column 4, matching the key order of search_checked.
		int translation_idx = 2;
		for(int x=0;x<total_translators;x++) {
			translation_idx++;
			String translator = translator_names_iterator.next();
			TextView translator_name = new TextView(mctx);
			translator_name.setTextSize(mapp.default_translation_header_size);
			translator_name.setTextColor(mapp.default_header_color_fg);
			translator_name.setBackgroundColor(mapp.default_subheading_color_bg);
			translator_name.setText(mapp.search_checked.get(translator));
			holder.TranslationsContainer.addView(translator_name);
			TextView translation = new TextView(mctx);
			translation.setTextSize(mapp.translation_text_size);
			translation.setBackgroundColor(mapp.translation_bg_color);
			translation.setTextColor(mapp.translation_fg_color);
			StringBuffer search_result = new StringBuffer();
			search_result.append(search_results.getString(translation_idx));
			// Wrap every case-insensitive occurrence of the search term in bold tags
			int id = 0;
			while(id != -1) {
				// Matches on a lowercased copy while tags are inserted into the buffer itself.
				// Example: "The Lord" with term "lord" finds 4, end_spot 8; "<b>" goes in at 4,
				// "</b>" at 11, giving "The <b>Lord</b>", and the search resumes at 11, past the
				// opening tag and the match.
				id = search_result.toString().trim().toLowerCase().indexOf(msearch_string.trim().toLowerCase(), id);
				if(id >= 0) {
					int end_spot = id+search_length;
					search_result.insert(id, "<b>");
					search_result.insert(end_spot+3, "</b>");
					id = end_spot+3;
				}
			}
			translation.setText(Html.fromHtml(search_result.toString()));
			translation.setTypeface(mapp.engtype);
			holder.TranslationsContainer.addView(translation);
		}
        // Detaching the listener first stops setChecked below from firing a recycled row's old
        // listener, which would write this state under the previous position.
        holder.PlaySelected.setOnCheckedChangeListener(null);
    	// Checked state comes from the app map, not from the recycled checkbox, so it follows the
    	// list position as rows are reused.
    	if(mapp.searchresults_checked.containsKey(position)){
    		holder.PlaySelected.setChecked(true);
    	} else {
    		holder.PlaySelected.setChecked(false);
    	}
		// The gem listener receives the personal flag and vote count worked out above, with
		// gemvotes still 0 when no count exists for this ayah.
		holder.GemHolder.setOnClickListener(new show_gems(mctx, my_act, ayah_number, mapp, holder.personal_gem, surah_number, gemvotes));
        holder.PlaySelected.setOnCheckedChangeListener(new SearchCheckedChanged(position, surah_number, ayah_number));
        SearchContainer.setOnClickListener(new OnSearchResultClickListener(surah_number, ayah_number, mctx, mapp));
		return (SearchContainer);
	}
	
	/**
	 * Keeps the app-wide selection map in step with one row's checkbox; a new instance is attached
	 * on each bind, so it always carries the row's current position.
	 */
	class SearchCheckedChanged implements CompoundButton.OnCheckedChangeListener {
		private int mPosition;
		int msurah_number;
		int mayah_number;
	    
		SearchCheckedChanged(int position, int surah, int ayah) {
			mPosition = position;
			msurah_number = surah;
			mayah_number = ayah;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				int[] ayah_to_play = {msurah_number, mayah_number};
				// Stores the surah and ayah as a two-element array under the list position;
				// checking the same position again replaces the entry.
				mapp.searchresults_checked.put(mPosition, ayah_to_play);
				Log.v("DEBUG:", "Ayah Checked On at "+mPosition);
			} else {
				// Removes by the boxed position key; unchecking a position that has no entry
				// leaves the map unchanged.
				mapp.searchresults_checked.remove(Integer.valueOf(mPosition));
				Log.v("DEBUG:", "Ayah Checked Off at "+mPosition);
			}
		}
	}
}
