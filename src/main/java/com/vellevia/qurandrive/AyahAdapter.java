/*
 * Builds the list rows for one surah, one row per ayah. Each row has a number box and a column
 * holding the Arabic words, the transliteration and up to three translations, in the order given
 * by mapp.view_position. The constructor opens the database and runs refresh_cursors, which fills
 * one cursor per configured view plus the token and translation cursors; getView later only moves
 * these cursors to the right row and reads them. Checked ayahs, gems, colours and sizes live in
 * the shared MyApplication object, so checkboxes, play buttons and gem taps in a row read and
 * write state there. Each ayah is its own section, so the list can jump straight to an ayah
 * number.
 */
package com.vellevia.qurandrive;

import ViewTreeObserver.SubheadingOnScrollChangedListener;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.Arrays;
import java.util.TreeMap;

/**
 * The row count comes from QuranMetadata rather than from any cursor, so each cursor must hold a
 * row for every ayah position getView is asked for.
 */
public class AyahAdapter extends BaseAdapter implements android.widget.SectionIndexer{

	/**
	 * selectionargs is left null, so every rawQuery runs with no bound arguments and all values
	 * are written into the SQL text itself.
	 */
	private String[] selectionargs;
	private Context mContext;
	/**
	 * Indexed like mapp.view_position: the Arabic and transliteration views keep their cursor in
	 * their own slot, while the translation view leaves its slot empty and uses
	 * translation_cursors.
	 */
	private Cursor[] mSurahCursor;
	/**
	 * Holds up to three translations. Slot 0 is queried whenever the translation view is on; slots
	 * 1 and 2 are queried only when their selection is set.
	 */
	private Cursor[] translation_cursors;
	/**
	 * For each ayah of the surah, holds the 1-based corpus row of its first word and its word
	 * count, in ayah order.
	 */
	private Cursor mSurahTokenCount;
	private int[] sajdah = new int[2];
	String[] ayahs;
	private int ayah_count;
    /**
     * Static, so it is shared by every adapter. It holds the row getView returned last, which
     * getItem hands back.
     */
    private static View current_ayah_view;
    private TextView previously_selected;
    ListView ayah_list;
    private int mSurahNumber;
    SlidingDrawer mdrawer;
	
    Cursor mSurah_Qari_List;
    
    MyApplication mapp;
    private TransitionDrawable transit_background;
    
    AyahActivity mend_activity;
    
	/**
	 * Holds each child view of a row, so a recycled row can be filled again without building or
	 * looking up its views. personal_gem carries the gem state of the ayah bound last.
	 */
	static class ViewHolder {
 		LinearLayout InsideBoxContainer;
 		TextView Numbering;
 		TextView GemCount;
 		FrameLayout GemHolder;
 		ImageView GemIcon;
 		TextView ArabicNumbering;
 		CheckBox PlaySelected;
 		ImageView PlayAyah;
 		
 		boolean personal_gem = false;
 		
		LinearLayout WordDetails;
		LinearLayout ayah_english_container;
		
		LinearLayout ayah_english1;
		LinearLayout ayah_english2;
		LinearLayout ayah_english3;
		
		TextView ayah_english_label1;
		TextView ayah_english_text1;
		TextView ayah_english_label2;
		TextView ayah_english_text2;
		TextView ayah_english_label3;
		TextView ayah_english_text3;
		
		TextView ayah_translit;
		FlowLayout ArabicAyah;
		LinearLayout ArabicAyahContainer;
 		LinearLayout OneAyah;
 	}

	/**
	 * surah_number is 0-based: it indexes QuranMetadata tables directly and has 1 added in every
	 * query. The database is opened, and mSurahNumber set, before refresh_cursors runs, because
	 * the queries need both.
	 */
	public AyahAdapter(Context context, int surah_number, MyApplication app, ListView this_list, AyahActivity end_activity, SlidingDrawer drawer) {
		mContext = context;
		mapp = app;
		mSurahNumber = surah_number;
		mend_activity = end_activity;
		ayah_list = this_list;
		mdrawer = drawer;
	
		mapp.mydb_opener();
		
		this.changed_qari();

		ayah_count = QuranMetadata.SURAH_AYAH_COUNT[surah_number];
		
		this.mSurahCursor = new Cursor[mapp.view_count];
		this.translation_cursors = new Cursor[3];
		this.refresh_cursors();
		
		
		// The checked set survives only while the same surah is reopened; on a different surah it
		// starts empty. last_surah_number is then updated so the next adapter compares against
		// this surah.
		if (mapp.last_surah_number != mapp.current_surah_number)
		{
			mapp.ayahs_checked = new TreeMap<>();
		}
		
		mapp.last_surah_number = mapp.current_surah_number;
		
		ColorDrawable first_color = new ColorDrawable(mapp.arabic_bg_color);
		ColorDrawable no_color = new ColorDrawable(Color.rgb(0, 100, 0));
		
		ColorDrawable[] my_transition = {first_color, no_color};
		transit_background = new TransitionDrawable(my_transition);
		
		me = this;
		
	}
	
	/**
	 * Runs one query per entry of view_position. View 0 reads every word row of the surah's own
	 * table, ordered by ayah then word, plus the per-ayah token metadata. View 1 reads one
	 * transliteration per ayah, and view 2 reads the selected translations. The corpus table is
	 * named by the 1-based surah number, so surah index 0 reads table "1".
	 */
	public void refresh_cursors()
	{
		for (int x=0; x < mapp.view_count; x++)
		{
			
			switch (mapp.view_position[x])
			{
				case 0:
				{
					mSurahCursor[x] = mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \"" + 
							(mSurahNumber + 1) + "\" ORDER BY ayah, word ASC", selectionargs);
					
					// The token cursor is built only with the Arabic view, and getView reads it
					// only inside that same case.
					mSurahTokenCount = mapp.corpusdb.rawQuery("SELECT word_position, wordcount from public_quran_meta where surah=" + (mSurahNumber + 1), selectionargs);
					break;
				}
				case 1:
				{
					mSurahCursor[x] = mapp.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah=" +(mSurahNumber + 1) + " ORDER BY ayah_num ASC", selectionargs);
					break;
				}
				case 2:
				{
					//Translation
					translation_cursors[0] = mapp.mydb.rawQuery("SELECT aya, text FROM " + 
					mapp.selected_translations[0].getSelected_translation_table() + " WHERE sura=" + (mSurahNumber + 1) + " ORDER BY aya ASC", selectionargs);

					if (mapp.selected_translations[1].isSet())
					{
					//Translation
					translation_cursors[1] = mapp.mydb.rawQuery("SELECT aya, text FROM " + 
					mapp.selected_translations[1].getSelected_translation_table() + " WHERE sura=" + (mSurahNumber + 1) + " ORDER BY aya ASC", selectionargs);
					}
					if (mapp.selected_translations[2].isSet())
					{
					//Translation
					translation_cursors[2] = mapp.mydb.rawQuery("SELECT aya, text FROM " + 
					mapp.selected_translations[2].getSelected_translation_table() + " WHERE sura=" + (mSurahNumber + 1) + " ORDER BY aya ASC", selectionargs);						
					}
					
					break;
				}
			}
		}
		
	}	
	
	
	/**
	 * Returns the cursors the adapter reads itself. getView always repositions them before
	 * reading, so a caller moving them does not change what rows show.
	 */
	public Cursor[] getAyahCursors()
	{
	return mSurahCursor;	
	}
	
	public Cursor getTokenCursor()
	{
	return mSurahTokenCount;	
	}
	
	/**
	 * Taken from the metadata table for this surah, not from a cursor's row count.
	 */
	public int getCount() {
		return ayah_count;
	}

	
	/**
	 * Re-runs only the translation queries, with the same rules as case 2 of refresh_cursors.
	 * getView reads translation_cursors on every bind, so rows bound after this call use the new
	 * results.
	 */
	public void reQueryTranslation()
	{
	
		//Translation
		translation_cursors[0] = mapp.mydb.rawQuery("SELECT aya, text FROM " + 
		mapp.selected_translations[0].getSelected_translation_table() + " WHERE sura=" + (mSurahNumber + 1) + " ORDER BY aya ASC", selectionargs);
		
		if (mapp.selected_translations[1].isSet())
		{
		//Translation
		translation_cursors[1] = mapp.mydb.rawQuery("SELECT aya, text FROM " + 
		mapp.selected_translations[1].getSelected_translation_table() + " WHERE sura=" + (mSurahNumber + 1) + " ORDER BY aya ASC", selectionargs);
		}
		if (mapp.selected_translations[2].isSet())
		{
		//Translation
		translation_cursors[2] = mapp.mydb.rawQuery("SELECT aya, text FROM " + 
		mapp.selected_translations[2].getSelected_translation_table() + " WHERE sura=" + (mSurahNumber + 1) + " ORDER BY aya ASC", selectionargs);						
		}
		
	}
	
	/**
	 * Adds keys 1 up to the ayah count of the given surah, so a surah with 7 ayahs gets keys 1 to
	 * 7. The index is 0-based, like mSurahNumber. A key already present is overwritten, not
	 * duplicated.
	 */
	public void checkAll(int surah_to_check)
	{
		for (int x=0; x< QuranMetadata.SURAH_AYAH_COUNT[surah_to_check]; x++)
		{

			mapp.ayahs_checked.put(x + 1, new Boolean(true));
		}
		
	}

	
	/**
	 * Empties the shared map, unchecking every ayah; each row shows this the next time getView
	 * binds it.
	 */
	public void unCheckAll()
	{
		mapp.ayahs_checked.clear();
	}
	
	/**
	 * Ignores position and returns the row getView built most recently.
	 */
	public Object getItem(int position) {
		return current_ayah_view;
	}

	/**
	 * The id is simply the 0-based position.
	 */
	public long getItemId(int position) {
		return position;
	}

	AyahAdapter me;


	/**
	 * Delegates to the application's check of the current qari's downloads. The constructor calls
	 * it before any cursor is built.
	 */
	public void changed_qari()
	{
		mapp.current_qari_arabic_downloaded();
	
	}
	
	/**
	 * Builds a new row only when the list offers no view to recycle; otherwise it takes the holder
	 * stored in the row's tag. Every bind then redraws the gem state, the content sections, the
	 * checkbox, the play icon and the numbers for this position. It also replaces all click
	 * listeners, so they refer to this ayah.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Stays 0 unless the Arabic view is configured; it is handed to the checkbox listener.
		int corpus_position = 0;
// A ViewHolder keeps references to the row's child views so they are built only once.
	ViewHolder holder;

	// When convertView is not null, we can reuse it directly.
	// We only build a new View when the convertView supplied by ListView is null.
	LinearLayout AyahContainer = (LinearLayout)convertView;
	
	if (convertView == null) {
	
    AyahContainer = new LinearLayout(mContext);
		
	
	holder = new ViewHolder();
	
	holder.OneAyah = new LinearLayout(mContext);
	// Weight 1 lets the content column take the width left beside the number box.
	holder.OneAyah.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
	holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
	

	holder.ArabicAyah = new FlowLayout(mContext);
	
	holder.ayah_english_label1 = new TextView(mContext);
	holder.ayah_english_label1.setGravity(Gravity.LEFT);
	holder.ayah_english_label1.setTypeface(mapp.engtype);
	
	holder.ayah_english_label2 = new TextView(mContext);
	holder.ayah_english_label2.setGravity(Gravity.LEFT);
	holder.ayah_english_label2.setTypeface(mapp.engtype);

	
	holder.ayah_english_label3 = new TextView(mContext);
	holder.ayah_english_label3.setGravity(Gravity.LEFT);
	holder.ayah_english_label3.setTypeface(mapp.engtype);
	
	holder.ayah_english_text1 = new TextView(mContext);
	holder.ayah_english_text1.setGravity(Gravity.LEFT);
	holder.ayah_english_text1.setTypeface(mapp.engtype);

	holder.ayah_english_text2 = new TextView(mContext);
	holder.ayah_english_text2.setGravity(Gravity.LEFT);
	holder.ayah_english_text2.setTypeface(mapp.engtype);
	
	holder.ayah_english_text3 = new TextView(mContext);
	holder.ayah_english_text3.setGravity(Gravity.LEFT);
	holder.ayah_english_text3.setTypeface(mapp.engtype);



    // Each translation block stacks its label above its text, which is why getView later reads
    // getChildAt(0) as the label and getChildAt(1) as the text.
    holder.ayah_english1 = new LinearLayout(mContext);
    holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
    holder.ayah_english1.addView(holder.ayah_english_label1);
    holder.ayah_english1.addView(holder.ayah_english_text1);
    
    holder.ayah_english2 = new LinearLayout(mContext);
    holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
    holder.ayah_english2.addView(holder.ayah_english_label2);
    holder.ayah_english2.addView(holder.ayah_english_text2);

    holder.ayah_english3 = new LinearLayout(mContext);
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

	//Translation Labels
	holder.ayah_english_label1.setTextColor(mapp.default_header_color_fg);
	holder.ayah_english_label1.setBackgroundColor(mapp.default_subheading_color_bg);
	holder.ayah_english_label1.setTextSize(mapp.default_translation_header_size);
	
	holder.ayah_english_label2.setTextColor(mapp.default_header_color_fg);
	holder.ayah_english_label2.setBackgroundColor(mapp.default_subheading_color_bg);
	holder.ayah_english_label2.setTextSize(mapp.default_translation_header_size);

	
	holder.ayah_english_label3.setTextColor(mapp.default_header_color_fg);
	holder.ayah_english_label3.setBackgroundColor(mapp.default_subheading_color_bg);
	holder.ayah_english_label3.setTextSize(mapp.default_translation_header_size);
	
	
	holder.ayah_translit=new TextView(mContext);
	holder.ayah_translit.setGravity(Gravity.LEFT);
	holder.ayah_translit.setTypeface(mapp.engtype);
	
	
	holder.PlaySelected = new CheckBox(mContext);
	holder.PlaySelected.setGravity(Gravity.CENTER);

	
	holder.PlayAyah = new ImageView(mContext);
	holder.PlayAyah.setImageResource(R.drawable.play);
	

	holder.ArabicAyahContainer = new LinearLayout(mContext);

	// Sections are added in view_position order, and only here, so a recycled row keeps the
	// section order it was built with.
	for (int x=0; x < mapp.view_count; x++)
	{
		
		
		switch (mapp.view_position[x])
		{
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
	
	//Add Numbering...
	
	holder.InsideBoxContainer = new LinearLayout(mContext);
	holder.InsideBoxContainer.setOrientation(LinearLayout.VERTICAL);
	holder.InsideBoxContainer.setBackgroundResource(R.drawable.number_box);
	
	holder.InsideBoxContainer.setGravity(Gravity.TOP);
	holder.InsideBoxContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

	
    holder.Numbering = new TextView(mContext);
    holder.Numbering.setTextSize(mapp.default_arabic_numbering_size);
    holder.Numbering.setGravity(1);
    
    holder.Numbering.setTextColor(mapp.universal_bg_color);
    
    //Image of Gem
    holder.GemIcon =new ImageView(mContext);
    holder.GemIcon.setId(1);
    holder.GemIcon.setImageResource(R.drawable.diamond_gem);
    

    //Number Count of Amount of Votes for Gem
	holder.GemCount = new TextView(mContext);
	
	holder.GemCount.setTypeface(Typeface.DEFAULT_BOLD);
	holder.GemCount.setTextSize(mapp.default_arabic_numbering_size);
	holder.GemCount.setGravity(Gravity.CENTER);
	holder.GemCount.setTextColor(Color.BLACK);
	holder.GemCount.setId(2);
	
    holder.GemHolder = new FrameLayout(mContext);
    holder.GemHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

    
    //Ayah number in Arabic numerals
    holder.ArabicNumbering = new TextView(mContext);
    holder.ArabicNumbering.setTypeface(mapp.arabictype, 1);
    holder.ArabicNumbering.setTextSize(mapp.default_arabic_numbering_size);
    holder.ArabicNumbering.setGravity(1);
    holder.ArabicNumbering.setTextColor(mapp.universal_bg_color);

    
    // Adds the view to the layout
    
    holder.GemHolder.addView(holder.GemIcon);
    holder.GemHolder.addView(holder.GemCount);
    
    // From top to bottom the box holds: the play icon, the ayah number, the gem with its count,
    // the Arabic-numeral ayah number and the selection checkbox.
    holder.InsideBoxContainer.addView(holder.PlayAyah);
    holder.InsideBoxContainer.addView(holder.Numbering);
    
    holder.InsideBoxContainer.addView(holder.GemHolder);
    
    holder.InsideBoxContainer.addView(holder.ArabicNumbering);

	holder.InsideBoxContainer.addView(holder.PlaySelected);
    
    
    // The box is added before the content column, so it sits at the row's leading edge.
    AyahContainer.addView(holder.InsideBoxContainer);
	AyahContainer.addView(holder.OneAyah);


	//Default Transliteration Color
	holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
	holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
	holder.ayah_translit.setTextSize(mapp.translit_text_size);
	

		holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
		
		AyahContainer.setBackgroundColor(mapp.default_header_color_bg);
		
		// Add a ViewTreeObserver to watch for scroll changes of the number box
		final ViewTreeObserver mainobserver = AyahContainer.getViewTreeObserver();
	    // The scroll listener is attached once, when the row is created, and receives the number
	    // box and the row. isAlive is checked because adding a listener to a dead observer throws
	    // IllegalStateException.
	    if (mainobserver.isAlive())
	    {
	    	mainobserver.addOnScrollChangedListener(new SubheadingOnScrollChangedListener(holder.InsideBoxContainer, AyahContainer));  
	    }
	    
	    
	    
	    // Stored so the recycle branch below can recover the holder.
	    AyahContainer.setTag(holder);
	} else {
	// Get the ViewHolder back to get fast access to the views
	holder = (ViewHolder) convertView.getTag();
	}

	LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams) holder.InsideBoxContainer.getLayoutParams();
	// Resets the box's top margin on every bind, so each row starts with the box at its top,
	// whatever margin was set on it before.
	layout_params.topMargin=0;
	
    //Check to see the current Surah/Ayah and mark gem however
    if (mapp.personal_gems.containsKey(mSurahNumber + 1))
    {
    	// A red gem with a white count marks a 1-based ayah listed in this surah's personal gems;
    	// otherwise the plain gem is shown with a black count.
    	if (mapp.personal_gems.get(mSurahNumber + 1).contains(position + 1)) {
    		holder.GemIcon.setImageResource(R.drawable.red_gem);
    		holder.GemCount.setTextColor(Color.WHITE);
    		holder.personal_gem = true;
    	} else {
    		holder.GemIcon.setImageResource(R.drawable.diamond_gem);
    		holder.GemCount.setTextColor(Color.BLACK);
    		holder.personal_gem = false;
    	}
    }
    
    //Show a number count
    Integer gemvotes = 0;
    if (mapp.app_gems.containsKey(mSurahNumber + 1))
    {
    	
    	TreeMap<Integer, Integer> ayah_gems = mapp.app_gems.get(mSurahNumber + 1);
    	
    	if (ayah_gems.containsKey(position + 1)) {
        	gemvotes = ayah_gems.get(position + 1);
    		holder.GemCount.setText(Integer.toString(gemvotes));
    	} else {
    		holder.GemCount.setText("");
    	}
	    	
    }
	
	for (int x=0; x < mapp.view_count; x++)
	{
		
		
		switch (mapp.view_position[x])
		{
		case 0:
	        // Word views are created anew on each bind, so the old ones are removed first.
	        holder.ArabicAyah.removeAllViews();
		    //token cursor gives the corpus position and the word count of this ayah
			
		    mSurahTokenCount.moveToPosition(position);

		    corpus_position = mSurahTokenCount.getInt(0);
			mSurahCursor[x].moveToPosition(corpus_position-1);

			

		    int word_count = mSurahTokenCount.getInt(1);
		    
			// binarySearch needs this surah's hizb row sorted ascending. A non-negative result
			// means the 1-based ayah is listed, and a sign 4 points smaller than the words is
			// placed before them.
			int find_hizb = Arrays.binarySearch(QuranMetadata.hizb[mSurahNumber], position + 1);

			if (find_hizb > -1 )
			{
				TextView hizb_sign = new TextView(mContext);
				hizb_sign.setTypeface(mapp.arabictype);
			
				hizb_sign.setTextSize(mapp.arabic_text_size - 4);
				hizb_sign.setText(Character.toString('\u06DE'));
				holder.ArabicAyah.addView(hizb_sign);
			}
			

			//loop for setting up the TextViews with the actual arabic words in the box...
	    	for (int f=0;f<word_count;f++) {
			   TextView current_word = new TextView(mContext);
			   current_word.setTypeface(mapp.arabictype);
			   current_word.setTextColor(mapp.arabic_fg_color);
			   current_word.setTextSize(mapp.arabic_text_size);
			
			   current_word.setGravity(Gravity.RIGHT);
			   // Each word gets its own listener carrying the surah, the 1-based ayah, the 1-based
			   // word index and the word count.
			   current_word.setOnClickListener(new OnWordClickListener(mSurahNumber + 1, (position + 1), f + 1, mapp.selected_surah[1], word_count, mContext, previously_selected, ayah_list, mapp, mend_activity));
			   	    		
			   //Load String Buffer with Array Elements
			   StringBuffer sb=new StringBuffer();
			   
			   // The first column says how many of the token columns on this corpus row are
			   // filled. Columns 1 up to that count are then read, at most arabic5.
			   int token_count = mSurahCursor[x].getInt(0);
			   
		  	for (int g=0;g<token_count;g++) {
			   	
			    char[] converted_str = getUnicodeString(mSurahCursor[x].getString(g + 1));
			    
			    // Inserting at index 0 puts each token in front of those before it, so the text
			    // comes out in reverse column order: arabic1 then arabic2 yields arabic2 followed
			    // by arabic1.
			    sb.insert(0, converted_str);

			   }
			   
			   String pause_check = mSurahCursor[x].getString(6);
			   
			   // The pause column is parsed as one hex code and put in front of all the tokens; a
			   // null or empty value adds nothing.
			   if (!(pause_check == null) && (pause_check.length() > 0))
			   {

				   sb.insert(0, (char) Integer.parseInt(pause_check, 16));
			   }
				
				current_word.setText(sb.toString());
				current_word.setPadding(5, 0, 5, 0);
				
				// Each word advances the cursor by one row, so the loop consumes exactly
				// word_count corpus rows.
				mSurahCursor[x].moveToNext();
		
				holder.ArabicAyah.addView(current_word);
			
			
		    }

	    	
	    	//Browse through QuranMetadata.Sajdah and see if corresponds to ayah
	    	//position is being done 0 based
	    	if ((QuranMetadata.sajdahs[mSurahNumber] == position + 1) || (mSurahNumber == 21 && position == 76))
	    	{
				   TextView sajdah_sign = new TextView(mContext);	    	

		    	Log.i("QuranTafsirPro","Sajdah Found at " + (mSurahNumber + 1) + ", " + (position + 1));
				sajdah_sign.setTypeface(mapp.arabictype);
				sajdah_sign.setTextColor(mapp.arabic_fg_color);
				sajdah_sign.setTextSize(mapp.arabic_text_size);
				
				sajdah_sign.setText(Character.toString('\uE0E9'));
				holder.ArabicAyah.addView(sajdah_sign);
	    		
	    	}
	    	
			break;
			
		case 1:
			
			// The transliteration cursor has one row per ayah, ordered by ayah_num, so the 0-based
			// position selects the row. The stored text is parsed as HTML.
			mSurahCursor[x].moveToPosition(position);

			holder.ayah_translit.setText(Html.fromHtml(mSurahCursor[x].getString(0)));
			
			break;
		
		case 2:
			
			// Slot 0 is always shown: its label is the translation name and its text is column 1
			// of the row at this position.
			translation_cursors[0].moveToPosition(position);
	        ((TextView)holder.ayah_english1.getChildAt(0)).setText(mapp.selected_translations[0].getSelected_translation_name()); 

	        ((TextView)holder.ayah_english1.getChildAt(1)).setText(translation_cursors[0].getString(1)); 
	        
			if (mapp.selected_translations[1].isSet())
			{
				
				translation_cursors[1].moveToPosition(position);
		        ((TextView)holder.ayah_english2.getChildAt(0)).setText(mapp.selected_translations[1].getSelected_translation_name()); 
		        ((TextView)holder.ayah_english2.getChildAt(1)).setText(translation_cursors[1].getString(1)); 

				holder.ayah_english2.setVisibility(LinearLayout.VISIBLE);

			} else {
				
				// GONE rather than INVISIBLE, so an unused translation block takes no space in the
				// row.
				holder.ayah_english2.setVisibility(LinearLayout.GONE);
				
			}
			
			
			if (mapp.selected_translations[2].isSet())
			{
				
				translation_cursors[2].moveToPosition(position);
		        ((TextView)holder.ayah_english3.getChildAt(0)).setText(mapp.selected_translations[2].getSelected_translation_name()); 
		        ((TextView)holder.ayah_english3.getChildAt(1)).setText(translation_cursors[2].getString(1)); 

				holder.ayah_english3.setVisibility(LinearLayout.VISIBLE);
			} else {
				
				holder.ayah_english3.setVisibility(LinearLayout.GONE);
			}

			
			break;
			
	
		
		}
	}
	
	//Detach the listener so setting the state below does not trigger it
	holder.PlaySelected.setOnCheckedChangeListener(null);
	// The play icon is shown only when the application reports the surah as downloaded.
	if (mapp.is_surah_downloaded())
	{
		holder.PlayAyah.setVisibility(ImageView.VISIBLE);
	} else 
	{
		holder.PlayAyah.setVisibility(ImageView.GONE);

	}
	
	// The checkbox state is taken from whether the 1-based ayah is a key in the shared map.
	if (mapp.ayahs_checked.containsKey(position + 1))
	{
		
		holder.PlaySelected.setChecked(true);
		
	}
	else 
	{
		
		holder.PlaySelected.setChecked(false);
	}
	
	// The listener is attached only after the state is set, and is made new for each bind so it
	// holds this row's position.
	holder.PlaySelected.setOnCheckedChangeListener(new AyahOnCheckedChangeListener(position, corpus_position));
     
    // The play button gets the 1-based ayah number.
    holder.PlayAyah.setOnClickListener(new play_single_listener(position + 1, mapp, mdrawer));
    
	holder.Numbering.setText(Integer.toString(position+1));
	
	holder.ArabicNumbering.setText(mapp.get_arabic_number(position + 1));
	
	holder.GemHolder.setOnClickListener(new show_gems(mContext, mend_activity, (position+1), mapp, holder.personal_gem, (mSurahNumber+1), gemvotes));
		
	current_ayah_view = AyahContainer;
    
	AyahContainer.setOnClickListener(new OnAyahClickListener(mSurahNumber+1, position+1, mContext, mapp));
		
	return AyahContainer;
	}
	
	
    /**
     * Every 4 hex digits become one char, and integer division drops leftover digits: a 10-digit
     * string gives 2 chars and ignores the last 2. An empty string gives an empty array, and a
     * non-hex group throws NumberFormatException.
     */
    public char[] getUnicodeString(String dbstring)
    {
    	
    //every 4 hex digits encode one char
    int str_len = dbstring.length() / 4;
    
    char[] reformatted_str= new char[str_len];
    
    for (int x=0;x<str_len;x++)
 	{
 	reformatted_str[x] = (char) Integer.parseInt(dbstring.substring((x * 4), ((x * 4) + 4)), 16);
 	}
    		
	return reformatted_str;
	}


	/**
	 * Bound to one 0-based position. Checking adds the 1-based ayah as a key with the 1-based
	 * surah number as its value; unchecking removes that key. getView detaches it while restoring
	 * the checkbox state, so restoring does not trigger it.
	 */
	class AyahOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	private int mPosition;
	private int mcorpus_position;
	
	AyahOnCheckedChangeListener(int position, int corpus_position) {
	
		mPosition = position;
		mcorpus_position = corpus_position;
	}
	
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    	//Push Record of State
    	if (isChecked)
    	{
    	
    		mapp.ayahs_checked.put(mPosition + 1, (mSurahNumber+1));
    	
    		Log.v("DEBUG:", "Ayah Checked On at " + mPosition);
    	} else {
    		
    		// Integer.valueOf makes the argument an Integer, matching the map's keys.
    		mapp.ayahs_checked.remove(Integer.valueOf(mPosition + 1));
        	
    		Log.v("DEBUG:", "Ayah Checked Off at " + mPosition);
    	}

    	
    		
    	}
	
}	

	/**
	 * Opens the drawer if it is closed, records the ayah to play, then clicks the application's
	 * play button.
	 */
	class play_single_listener implements View.OnClickListener {
		
		private Context mContext;
		private MyApplication mapp;
		private int mayah;
		private SlidingDrawer mdrawer;

		play_single_listener(int ayah, MyApplication app, SlidingDrawer surahdrawer) {
			
			mapp = app;
			mayah = ayah;
			mdrawer = surahdrawer;
			
		}

	public void onClick(View arg0) {


	    //Open the menu drawer automatically...
		if (!(mdrawer.isOpened()))
		{
		mdrawer.animateOpen();
		}

		// The ayah is stored before the click. performClick runs the button's listener
		// synchronously, so any handler reading play_single_ayah sees this value.
		mapp.play_single_ayah = mayah;
		mapp.ayah_play_button.performClick();

		
	}
	}

	/**
	 * Section and position map one-to-one: section i is row i, which is ayah i+1.
	 */
	public int getPositionForSection(int section) {
		return section;
	}

	public int getSectionForPosition(int position) {
		return position;
	}

	/**
	 * The labels "1" to the ayah count are rebuilt on each call; label i names the section at row
	 * i.
	 */
	public Object[] getSections() {
		
	      ayahs = new String[(int) ayah_count];
	      for (int x = 0; x < ayah_count; x++) {
	         ayahs[x] = new String();
	         ayahs[x] = Integer.toString(x +1);
	         
	      }
	      return ayahs;
	}



	
}
