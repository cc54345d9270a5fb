/*
 * Supplies a ListView with one row per ayah found by a word search, reading each row's surah and
 * ayah numbers from the shared surahayahword cursor. For each row, getView first runs fresh
 * queries for that ayah into per-slot cursors held by the adapter. It then builds or reuses a row
 * whose sections follow mapp.view_position, and binds Arabic words, transliteration and up to
 * three translations into it. Arabic words containing the searched token hex, or whose root
 * matches it in root mode, are highlighted and get a click listener. Each row's checkbox records
 * checked positions in mapp.wordsearchresults_checked, which the constructor resets to an empty
 * map.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Arrays;
import java.util.TreeMap;

public class WordAdapter extends BaseAdapter implements SectionIndexer {
	
	
    /**
     * Static, so it holds the row most recently returned by getView across all adapter instances.
     */
    private static View current_ayah_view;
    private Context mContext;
    /**
     * One cursor per display slot, indexed like mapp.view_position; a slot whose position is 2
     * stays unused here because translations go into translation_cursors.
     */
    private Cursor[] mSurahCursor=null;
    /**
     * Three slots for up to three selected translations; slot 0 is always queried, slots 1 and 2
     * only when that translation isSet.
     */
    private Cursor[] translation_cursors=null;
    WordAdapter me;
    private String [] selectionargs;
    MyApplication mapp;
    private int ayah_count;
    private TextView previously_selected;
    private TransitionDrawable transit_background;
    PopupWindow WordWindow;
    Cursor surah_ayah_word,mSurah_Qari_List; 
    String mtoken_hex, mtoken_type;
    int total_ayat;
    LinearLayout WordDetails;
    ListView ayah_list;

	
	/**
	 * Moves the result cursor to its first row, sizes the slot array to mapp.view_count, and
	 * replaces the checked-results map so selections from an earlier search do not carry over.
	 */
	public WordAdapter(Context c, MyApplication app, String token_hex, LinearLayout word_det,
			ListView wordsearchlist, Cursor surahayahword, int totalayat, String token_type) {
        mContext = c;
        mapp = app;
        surah_ayah_word = surahayahword;
        surah_ayah_word.moveToFirst();
        mtoken_hex = token_hex;
        
        mSurahCursor = new Cursor[mapp.view_count];
        translation_cursors = new Cursor[3];
        
        WordDetails = word_det;
        ayah_list = wordsearchlist;
        total_ayat = totalayat;
        mtoken_type = token_type;
        mapp.wordsearchresults_checked = new TreeMap<Integer,int[]>();
       
 }

    /**
     * The row count comes from the caller's totalayat, not from the cursor; getView and getItem
     * move the cursor to each position below it.
     */
    public int getCount() {
        return total_ayat;
    }

    /**
     * Repositions the shared result cursor, so anything else reading it sees it moved; returns the
     * surah number from column 0 and the ayah number from column 1.
     */
    public Object getItem(int position) {
    	
    	surah_ayah_word.moveToPosition(position);
    	
    	Integer[] surah_ayah = { surah_ayah_word.getInt(0), surah_ayah_word.getInt(1)  };
    	
        return surah_ayah ;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the programmatically built child views of a row; it is stored as the row's tag so a
     * recycled row can be rebound without being rebuilt.
     */
    static class ViewHolder {
    	 TextView wordfoundinfo;
    	 TextView ayah_translit;
         TextView ayah_english_label1,ayah_english_label2,ayah_english_label3;
         TextView ayah_english_text1,ayah_english_text2,ayah_english_text3;
    	 LinearLayout ArabicAyahContainer;
         FlowLayout ArabicAyah;
         LinearLayout ayah_english1,ayah_english2, ayah_english3;
         LinearLayout ayah_english_container;
         LinearLayout OneAyah;
         LinearLayout WordDetails;
         CheckBox PlaySelected;
     }
    
   
    
    

    /**
     * Steps: read surah and ayah for the position, look up the surah's English name, re-query
     * per-slot data, build or reuse the row, bind each slot in view_position order, then restore
     * the checkbox state. The slot cursors are overwritten on every call, so they hold the data of
     * the row currently being bound.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	       
    	int surah_number, ayah_number,word_count;
    	
	   surah_ayah_word.moveToPosition(position);
	   surah_number = surah_ayah_word.getInt(0);
	   ayah_number = surah_ayah_word.getInt(1);
	   
	   // The English surah name is only passed on to each word's click listener.
	   Cursor surah_name = mapp.mydb.rawQuery(
		          "SELECT english_name from public_quran_surah_meta where _id="+surah_number, selectionargs);
	   surah_name.moveToFirst();
      String english_surah_name = surah_name.getString(0);
      surah_name.close();
    
      String mark_token = mtoken_hex;
      
                
		  // Queries run in view_position order so each index x matches the index used later when
		  // binding; the previous cursor in the slot is closed before a new one replaces it.
		  for (int x=0; x < mapp.view_count; x++)
	        {   
            switch (mapp.view_position[x])
            {
            case 0:
            	closeCursor(mSurahCursor[x]);
            	// Each returned row is one word of the ayah, from the corpus table named by the
            	// surah number: column 0 is the word's token count, columns 1 to 5 its token hex
            	// strings, 6 a pause code in hex and 7 the root.
            	mSurahCursor[x] = mapp.corpusdb.rawQuery(
          		          "SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode, root FROM \""+surah_number+"\""+" "+ " WHERE ayah="+ayah_number, selectionargs);
            break;
                    

            case 1:
            	closeCursor(mSurahCursor[x]);
            	mSurahCursor[x] = mapp.mydb.rawQuery(
            		          "SELECT ayah FROM public_quran_eng_translit WHERE surah="+surah_number+"  AND ayah_num="+ayah_number+" ORDER BY ayah_num ASC", selectionargs);
            	
            break;
            
            case 2:
            	
            	// All three slots are closed even though only slot 0 is always re-queried; binding
            	// reads slots 1 and 2 only when their translation isSet, matching the queries
            	// below.
            	closeCursor(translation_cursors[0]);
            	closeCursor(translation_cursors[1]);
            	closeCursor(translation_cursors[2]);
            	translation_cursors[0] = mapp.mydb.rawQuery(
          		       "SELECT aya, text FROM "+ mapp.selected_translations[0].getSelected_translation_table()+" WHERE sura="+surah_number+"  AND aya="+ayah_number+" ORDER BY aya ASC", selectionargs );
          		
          		if (mapp.selected_translations[1].isSet())
          		{	
          		    translation_cursors[1] = mapp.mydb.rawQuery(
          		       "SELECT aya, text FROM "+ mapp.selected_translations[1].getSelected_translation_table()+" WHERE sura="+surah_number+"  AND aya="+ayah_number+" ORDER BY aya ASC", selectionargs );
          		}	
          		if (mapp.selected_translations[2].isSet()) {
                    translation_cursors[2] = mapp.mydb.rawQuery(
                     "SELECT aya, text FROM " + mapp.selected_translations[2].getSelected_translation_table() + " WHERE sura=" + surah_number + "  AND aya=" + ayah_number + " ORDER BY aya ASC", selectionargs);
                }
         	
          		
        
          		
            break;
          
            }
	      }

     // A ViewHolder keeps references to the row's child views so they can be reused.
     ViewHolder holder;

     // When convertView is not null, it is reused directly. A new row layout is only
     // built when the view supplied by ListView is null.
     
     LinearLayout AyahContainer = (LinearLayout)convertView;

     // A recycled row keeps the child order it was built with; only its contents are rebound
     // below.
     if (convertView == null) {
    	 
    	 AyahContainer = new LinearLayout(mContext);
    	 // 17 is the value of Gravity.CENTER (CENTER_VERTICAL 16 combined with CENTER_HORIZONTAL
    	 // 1).
    	 AyahContainer.setGravity(17);
    	 AyahContainer.setPadding(0, 0, mapp.default_right_padding, 0);

         holder = new ViewHolder();
         
         holder.OneAyah = new LinearLayout(mContext);
         holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
         
         holder.wordfoundinfo = new TextView(mContext);
         holder.wordfoundinfo.setTextSize(mapp.translation_text_size);
         holder.wordfoundinfo.setBackgroundColor(mapp.default_header_color_bg);
         holder.wordfoundinfo.setTextColor(mapp.default_header_color_fg);
         holder.OneAyah.addView(holder.wordfoundinfo);
       
         holder.ArabicAyah = new FlowLayout(mContext);
         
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
 		 
 		 holder.ayah_english_label1.setTextColor(mapp.default_header_color_fg);
 		 holder.ayah_english_label1.setBackgroundColor(mapp.default_subheading_color_bg);
 		 holder.ayah_english_label1.setTextSize(mapp.default_translation_header_size);
 		 
 		 holder.ayah_english_label2.setTextColor(mapp.default_header_color_fg);
 		 holder.ayah_english_label2.setBackgroundColor(mapp.default_subheading_color_bg);
 		 holder.ayah_english_label2.setTextSize(mapp.default_translation_header_size);
 		 
 		holder.ayah_english_label3.setTextColor(mapp.default_header_color_fg);
		 holder.ayah_english_label3.setBackgroundColor(mapp.default_subheading_color_bg);
		 holder.ayah_english_label3.setTextSize(mapp.default_translation_header_size);
 		 
 		 holder.ayah_translit = new TextView(mContext);
 		 
 		holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
 		 holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
 		 holder.ayah_translit.setTextSize(mapp.translit_text_size);
 		 holder.ayah_translit.setGravity(Gravity.LEFT);
 		holder.ayah_translit.setTypeface(mapp.engtype);
         
 		holder.ArabicAyahContainer = new LinearLayout(mContext);
         holder.ArabicAyahContainer.setBackgroundColor(mapp.arabic_bg_color);
         
         holder.PlaySelected = new CheckBox(mContext);
         holder.PlaySelected.setGravity(Gravity.CENTER);
         
         // The checkbox sits before the Arabic text inside the same container, which is added to
         // the row only when some slot has position 0.
         holder.ArabicAyahContainer.addView(holder.PlaySelected);
         
         // Sections are added in view_position order, so the on-screen order of Arabic,
         // transliteration and translations follows that array; position 2 adds all three
         // translation blocks, and unset ones are hidden at bind time.
         for (int view_index=0; view_index < mapp.view_count; view_index++)
	        {
	        	switch (mapp.view_position[view_index])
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
         
         AyahContainer.addView(holder.OneAyah);
      
      
         AyahContainer.setTag(holder);
         
     } else {
         holder = (ViewHolder)convertView.getTag();
     }
     

     // Bind the data efficiently with the holder.
     holder.wordfoundinfo.setText("("+surah_number+":"+ayah_number+") "+ QuranMetadata.surah_desc[surah_number - 1][0]+" - "+ QuranMetadata.surah_desc[surah_number - 1][1]);
	     // Do the work to bind the data to the views
     
     for (int view_index=0; view_index < mapp.view_count; view_index++)
     {  
     // view_index selects the same slot the query loop filled, so each section reads its own
     // cursor.
     switch (mapp.view_position[view_index])
     {
     case 0:
     
    	 // Word views from an earlier binding of a recycled row are cleared before the new ones
    	 // are added.
    	 holder.ArabicAyah.removeAllViews();
    	 
    	 

			word_count = mSurahCursor[view_index].getCount();
			

			
			// binarySearch needs QuranMetadata.hizb[surah - 1] sorted ascending; a non-negative
			// result means the ayah is listed there, and a hizb sign is placed before its first
			// word.
			int find_hizb = Arrays.binarySearch(QuranMetadata.hizb[surah_number-1],ayah_number);
			if (find_hizb > -1)
			{
				TextView hizb_sign = new TextView(mContext);
				hizb_sign.setTypeface(mapp.arabictype);
				hizb_sign.setTextSize(mapp.arabic_text_size - 4);
				hizb_sign.setText(Character.toString((char)0x6DE));
				
				holder.ArabicAyah.addView(hizb_sign);
			}
			
			mSurahCursor[view_index].moveToFirst();
			// Cursor rows are walked in query order, one TextView per word, so word_index + 1 is
			// the 1-based word number passed to the click listener.
			for (int word_index=0; word_index < word_count; word_index++)
			{
				
				TextView current_word = new TextView(mContext);			
				current_word.setTypeface(mapp.arabictype);
				current_word.setTextColor(mapp.arabic_fg_color);
				current_word.setTextSize(mapp.arabic_text_size);
				current_word.setGravity(Gravity.RIGHT);
							
				current_word.setOnClickListener(new OnWordClickListener(surah_number,ayah_number,word_index+1,english_surah_name,word_count,mContext,previously_selected,ayah_list,mapp,null));
				
				StringBuffer sb = new StringBuffer();

				// Column 0 gives how many token columns are filled for this word; columns past it
				// are not read.
				int token_count = mSurahCursor[view_index].getInt(0);

				
				// Each token is inserted at the front of the buffer, so tokens end up in reverse
				// column order: tokens A, B, C from columns 1 to 3 produce "CBA". A matched token
				// keeps its reversed place, wrapped in bold black tags.
				for (int token_index=0; token_index < token_count; token_index++)
				{					
									
					String db_hex = mSurahCursor[view_index].getString(token_index+1);

					char[] converted_str = getUnicodeString(db_hex);
					
					// The match compares raw hex strings, so the token must equal mtoken_hex
					// character for character; a match also turns the whole word's background
					// green.
					if (db_hex.equals(mark_token))
					{
						
						current_word.setBackgroundColor(Color.GREEN);
						sb.insert(0,"</font></b>");
						sb.insert(0,converted_str);
						sb.insert(0,"<b><font color=\"black\">");

					}
					else 
					{
						sb.insert(0,converted_str);
					}
				}

				// highlight based on the entire word, used for root word search
				if ((mtoken_type.equals("root")) && (mSurahCursor[view_index].getString(7).equals(mtoken_hex)))
				{
					// Wraps the already-built word in one outer pair of tags; it may also contain
					// inner tags from token matches above.
					sb.insert(0,"<b><font color=\"black\">");
					sb.append("</font></b>");
				}
				
				String pause_check = mSurahCursor[view_index].getString(6);
							
				// pause unicode
				if (pause_check != null && pause_check.length() > 0)
				{
				  // The pause code is parsed as one hex number and its character placed in front
				  // of the word; null or empty skips it, and a non-hex value would throw
				  // NumberFormatException.
				  sb.insert(0, (char) Integer.parseInt(pause_check,16));
				}

				// Html.fromHtml turns the font tags into styled spans, so only the matched parts
				// show in bold black.
				current_word.setText(Html.fromHtml(sb.toString()));
								
				// Advancing after each word keeps the cursor row and word_index in step.
				mSurahCursor[view_index].moveToNext();
				holder.ArabicAyah.addView(current_word);
		 
			}
			
			
			 
     		break;
     case 1:
    	 
    	// Only the first row of the transliteration result is shown.
    	mSurahCursor[view_index].moveToFirst();
    	holder.ayah_translit.setText(Html.fromHtml(mSurahCursor[view_index].getString(0)));
 	   break;
 	   
     case 2:
    	 // up to 3 translations, set each text view in the translated1/2/3 container to the string
				
				translation_cursors[0].moveToFirst();			
				((TextView) holder.ayah_english1.getChildAt(0)).setText(mapp.selected_translations[0].getSelected_translation_name());
				((TextView) holder.ayah_english1.getChildAt(1)).setText(translation_cursors[0].getString(1));

	
	
				// Hiding with GONE when unset is needed because a recycled row may still show a
				// translation from an earlier binding.
				if (mapp.selected_translations[1].isSet()) 
				{
					translation_cursors[1].moveToFirst();	
					((TextView) holder.ayah_english2.getChildAt(0)).setText(mapp.selected_translations[1].getSelected_translation_name());
					((TextView) holder.ayah_english2.getChildAt(1)).setText(translation_cursors[1].getString(1));
					holder.ayah_english2.setVisibility(View.VISIBLE);
				} 
				else
					holder.ayah_english2.setVisibility(View.GONE);

				if (mapp.selected_translations[2].isSet()) {
                    translation_cursors[2].moveToFirst();
                    ((TextView) holder.ayah_english3.getChildAt(0)).setText(mapp.selected_translations[2].getSelected_translation_name());
                    ((TextView) holder.ayah_english3.getChildAt(1)).setText(translation_cursors[2].getString(1));

                    holder.ayah_english3.setVisibility(View.VISIBLE);
                } else
                    holder.ayah_english3.setVisibility(View.GONE);
				
     }
    
     }
    



     // The old listener is detached first; otherwise setChecked below would fire the listener of
     // the position this recycled row showed before and add or remove the wrong entry in
     // wordsearchresults_checked.
     holder.PlaySelected.setOnCheckedChangeListener(null);

     if (mapp.wordsearchresults_checked.containsKey(position))
     {
    	 holder.PlaySelected.setChecked(true);
     }
     else
     {
    	 holder.PlaySelected.setChecked(false);
     }
     holder.PlaySelected.setOnCheckedChangeListener(new WordSearchCheckedChanged(position,surah_number,ayah_number));
     // The label is the 1-based position, e.g. position 0 shows "1. ".
     holder.PlaySelected.setText(new StringBuilder().append(Integer.toString(position + 1)).append(". ").toString());
     holder.PlaySelected.setTextSize(mapp.translation_text_size);
     
     current_ayah_view=AyahContainer;
     // Clicking anywhere on the row passes its surah and ayah to the search-result handler.
     AyahContainer.setOnClickListener(new OnSearchResultClickListener(surah_number,ayah_number,mContext, mapp));
	     
     return AyahContainer;
        
    }
    
    // Converts a string of 4-digit hex code points into characters
    public char[] getUnicodeString (String dbstring)
    {
    	// Each group of four characters is read as one hex UTF-16 unit, and integer division drops
    	// 1 to 3 trailing characters. Example: "00410042" gives 'A' and 'B'; an empty string gives
    	// an empty array; a non-hex group throws NumberFormatException.
    	int str_len =  dbstring.length()/4;
    	char [] reformatted_str = new char[str_len];
    	
    	for (int x=0; x < str_len ; x++)
    	{
    	reformatted_str[x] = (char)Integer.parseInt( dbstring.substring((x*4),(x*4)+4), 16);   
    	}
    	
    	return reformatted_str;
    }

    private static void closeCursor(Cursor c)
    {
    	// The null check lets slots that were never queried be passed in.
    	if (c != null) c.close();
    }

    /**
     * Sections map one-to-one to positions, so a fast-scroll section is simply a row index.
     */
    @Override
    public int getPositionForSection(int section) {return section;}

    @Override
    public int getSectionForPosition(int position) {return position;}

    @Override
    public Object[] getSections() {
        // Labels run from 1 to ayah_count; with a count of zero the array is empty.
        Integer[] ayahs = new Integer[ayah_count];
        for(int x = 0; x < ayah_count; x++){
            ayahs[x] = x + 1;
        }
        return ayahs;
    }


    /**
     * Records checked rows as position mapped to {surah, ayah}; TreeMap keys keep them in
     * ascending row order for anything reading the map.
     */
    class WordSearchCheckedChanged implements CompoundButton.OnCheckedChangeListener{
    	
    	private int mPosition;
    	int msurah_number, mayah_number;
    	
    	WordSearchCheckedChanged(int position, int surah_number, int ayah_number)
        {
    		mPosition= position;
    		msurah_number = surah_number;
    		mayah_number = ayah_number;
    		    		
        }
    	@Override
    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    		// Checking an already present position replaces its entry; unchecking removes it.
    		if (isChecked)
    		{
    			int [] ayah_to_play = { msurah_number, mayah_number};
                mapp.wordsearchresults_checked.put(mPosition, ayah_to_play);
    			Log.v("DEBUG:", "Ayah Checked On at " + mPosition);
    		}
    		else
    		{
                mapp.wordsearchresults_checked.remove(mPosition);
    			Log.v("DEBUG:", "Ayah Checked Off at " + mPosition);
    		}
    				
    	}
    	
    	
}
}
