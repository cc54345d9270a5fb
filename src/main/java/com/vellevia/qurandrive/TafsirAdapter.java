/*
 * Builds one list row per ayah of the current segment, stacking Arabic words, transliteration, up
 * to three translations and tafsir commentary in the order given by mapp.view_position. The
 * constructor opens every cursor once for the segment, and getView only repositions those cursors
 * by list position, so each cursor's row order must follow ayah order. Row views are built once,
 * cached in a TafsirHolder tag and refilled on recycling. Arabic and the '~' tafsir segments are
 * stored as 4-digit hex code points and decoded by getUnicodeString.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class TafsirAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every TafsirAdapter; getView overwrites it with each row it
	 * returns.
	 */
	private static View current_ayah_view;
	private int current_surah;
	private int current_ayah;
	/**
	 * Inclusive ayah bounds of the segment taken from mapp; ayat_in_segment is the row count, e.g.
	 * begin 5 and end 9 give 5 rows.
	 */
	private int ayah_begin,ayah_end,ayat_in_segment;
    private Context mContext;
    /**
     * Indexed by view slot, not by view type; a slot whose type is 2 leaves its entry null because
     * translations use translation_cursors instead.
     */
    private Cursor[] mTafsirCursor;
    private Cursor mSurahCursor;
    private Cursor mSurahTokenCount;
    private String[] selectionargs;
    /**
     * Only its width is used, to set the wrap width when Arabic tafsir is split into lines.
     */
    Rect mDisplayRectangle;
    MyApplication mapp;
    private Cursor[] translation_cursors=null;
    
    /**
     * All queries run here against the segment read from mapp at construction, so a later change
     * of surah or segment in mapp is not seen until a new adapter is made.
     */
    public TafsirAdapter(Context c, MyApplication app,Rect DisplayRectangle) {
        mContext = c;
        mapp=app;
        mapp.mydb_opener();
        mDisplayRectangle=DisplayRectangle;
        current_surah=mapp.get_current_surah();
        current_ayah=mapp.get_current_ayah();
        ayah_begin=mapp.ayah_begin;
        ayah_end=mapp.ayah_end;
        ayat_in_segment=ayah_end-ayah_begin+1;
        
        mTafsirCursor=new Cursor[mapp.view_count];
        translation_cursors= new Cursor[3];
        // Each slot type opens its own cursor; mSurahTokenCount is opened only when some slot has
        // type 0, and getView reads it only in that same case.
        for(int x=0; x<mapp.view_count;x++){
	        switch(mapp.view_position[x]){
			case 0:
			    // The corpus table is named by the surah number and is read unfiltered, one row
			    // per word; the meta query below gives each ayah's starting row and word count in
			    // it.
			    mTafsirCursor[x]=mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \"" + current_surah + "\"", selectionargs);
		    	mSurahTokenCount =mapp.corpusdb.rawQuery("SELECT word_position, wordcount from public_quran_meta where surah="+current_surah,selectionargs);
			    break;
			case 1:
				mTafsirCursor[x]=mapp.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah=" + current_surah +" AND ayah_num >=" + ayah_begin +" AND ayah_num <=" + ayah_end + " ORDER BY ayah_num ASC", selectionargs);
				break;
			case 2:
				translation_cursors[0]=mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[0].getSelected_translation_table() + " WHERE sura=" + current_surah + " AND aya >=" + ayah_begin + " AND aya <=" + ayah_end + " ORDER BY aya ASC",selectionargs);
			    // Second and third translations get cursors only when set; getView tests isSet
			    // again and reads them only then, so the flags must not change while this adapter
			    // is in use.
			    if(mapp.selected_translations[1].isSet()==true){
					translation_cursors[1]=mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[1].getSelected_translation_table() + " WHERE sura=" + current_surah + " AND aya >=" + ayah_begin + " AND aya <=" + ayah_end + " ORDER BY aya ASC",selectionargs);
			    }
				if(mapp.selected_translations[2].isSet()==true){
					translation_cursors[2]=mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[2].getSelected_translation_table() + " WHERE sura=" + current_surah + " AND aya >=" + ayah_begin + " AND aya <=" + ayah_end + " ORDER BY aya ASC",selectionargs);
				}
				break;
			}
        }
        // Rows are read by list position in getView, so row 0 must be ayah_begin, row 1 the next
        // ayah, and so on.
        mSurahCursor=mapp.kathirdb.rawQuery("SELECT tafsir_text,ayah_num FROM public_quran_tafsir_kathir WHERE surah_num=" + current_surah+" AND ayah_num>=" + ayah_begin + " AND ayah_num<="+ ayah_end,selectionargs);
        mSurahCursor.moveToFirst();
	    }  
    
    public int getCount() {
        return ayat_in_segment;
    }

    /**
     * Ignores position and returns whichever row view getView built most recently.
     */
    public Object getItem(int position) {
        return current_ayah_view;
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * Fills one row: type 0 slots rebuild the Arabic words, type 1 and 2 slots only set text on
     * cached views, and the tafsir block is always rebuilt last.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	char[] converted_str;
    	TafsirHolder holder;
    	int view_index;
    	
    	// A recycled view reuses the structure built on its first creation, including the child
    	// order fixed by view_position at that time.
    	LinearLayout TafsirContainer = (LinearLayout) convertView;
    	if(convertView == null) {
			TafsirContainer = new LinearLayout(mContext);
			TafsirContainer.setGravity(Gravity.TOP);
			TafsirContainer.setPadding(0, 0, mapp.default_right_padding, 0);
			holder = new TafsirHolder();
			holder.OneAyah = new LinearLayout(mContext);
			holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
			holder.ArabicAyah = new FlowLayout(mContext);
			
			holder.ayah_english_label1= new TextView(mContext);
			holder.ayah_english_label1.setGravity(Gravity.LEFT);
			holder.ayah_english_label1.setTypeface(mapp.engtype);
			
			holder.ayah_english_label2= new TextView(mContext);
			holder.ayah_english_label2.setGravity(Gravity.LEFT);
			holder.ayah_english_label2.setTypeface(mapp.engtype);
			
			holder.ayah_english_label3= new TextView(mContext);
			holder.ayah_english_label3.setGravity(Gravity.LEFT);
			holder.ayah_english_label3.setTypeface(mapp.engtype);
			
			holder.ayah_english_text1= new TextView(mContext);
			holder.ayah_english_text1.setGravity(Gravity.LEFT);
			holder.ayah_english_text1.setTypeface(mapp.engtype);
			
			holder.ayah_english_text2= new TextView(mContext);
			holder.ayah_english_text2.setGravity(Gravity.LEFT);
			holder.ayah_english_text2.setTypeface(mapp.engtype);
			
			holder.ayah_english_text3= new TextView(mContext);
			holder.ayah_english_text3.setGravity(Gravity.LEFT);
			holder.ayah_english_text3.setTypeface(mapp.engtype);
			
			holder.ayah_english1=new LinearLayout(mContext);
			holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english1.addView(holder.ayah_english_label1);
			holder.ayah_english1.addView(holder.ayah_english_text1);
			
			holder.ayah_english2=new LinearLayout(mContext);
			holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english2.addView(holder.ayah_english_label2);
			holder.ayah_english2.addView(holder.ayah_english_text2);
			
			holder.ayah_english3=new LinearLayout(mContext);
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
			
			holder.EnglishTranslit=new LinearLayout(mContext);
			holder.ayah_translit= new TextView(mContext);
			holder.ayah_translit.setGravity(Gravity.LEFT);
			
			// Children are added in view_position order, so that array decides the vertical order
			// of the sections; the tafsir container is added after the loop and always ends up
			// last.
			for(view_index=0; view_index<mapp.view_count;view_index++){
				switch(mapp.view_position[view_index]){
					case 0:
						holder.OneAyah.addView(holder.ArabicAyah);
						break;
					case 1:
						holder.EnglishTranslit.addView(holder.ayah_translit);
						holder.OneAyah.addView(holder.EnglishTranslit);
						break;
					case 2:
						holder.OneAyah.addView(holder.ayah_english1);
						holder.OneAyah.addView(holder.ayah_english2);
						holder.OneAyah.addView(holder.ayah_english3);
						break;
				}
			}
			holder.tafsir_for_ayah= new LinearLayout(mContext);
			holder.tafsir_for_ayah.setOrientation(LinearLayout.VERTICAL);
			holder.OneAyah.addView(holder.tafsir_for_ayah);
			TafsirContainer.addView(holder.OneAyah);
			holder.EnglishTranslit.setBackgroundColor(mapp.transliteration_bg_color);
			holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
			holder.ayah_translit.setTextSize(mapp.translit_text_size);
			holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
			// The holder tag lets a recycled row skip rebuilding and restyling every child.
			TafsirContainer.setTag(holder);
			
		}
		else {
		holder = (TafsirHolder)convertView.getTag();
		}
    	
    	for(view_index=0; view_index<mapp.view_count;view_index++){
			switch(mapp.view_position[view_index]){
			case 0:
				// Word views are rebuilt each time because ayat differ in word count.
				holder.ArabicAyah.removeAllViews();
				// Meta rows are taken to be one per ayah, ayah n at row n-1; e.g. ayah_begin 5 and
				// position 2 read row 6, which is ayah 7.
				mSurahTokenCount.moveToPosition(ayah_begin+position-1);
            	int corpus_position=mSurahTokenCount.getInt(0);
            	int word_count=mSurahTokenCount.getInt(1);
            	// word_position is 1-based, hence the -1; each later word is the following row,
            	// reached by moveToNext in the word loop.
            	mTafsirCursor[view_index].moveToPosition(corpus_position-1);
            	
            	// binarySearch returns a non-negative index only on an exact match, so the hizb
            	// sign is drawn only when the ayah number itself (ayah_begin+position) is listed for
            	// this surah; the array must be sorted ascending.
            	int find_hizb =Arrays.binarySearch(QuranMetadata.hizb[current_surah-1],ayah_begin+position);
        		if(find_hizb>-1){
        			TextView hizb_sign = new TextView(mContext);
        			hizb_sign.setTypeface(mapp.arabictype);
            		hizb_sign.setTextSize(mapp.arabic_text_size-4);
            		hizb_sign.setText(Character.toString((char)1758));
            		holder.ArabicAyah.addView(hizb_sign);
        		}
            	
            	// Each word becomes its own TextView so FlowLayout can wrap whole words.
            	for (int word_index=0;word_index< word_count;word_index++){
                	TextView current_word = new TextView(mContext);
            		current_word.setTypeface(mapp.arabictype);
            		current_word.setTextColor(mapp.arabic_fg_color);
            		current_word.setTextSize(mapp.arabic_text_size); 
                    current_word.setGravity(Gravity.RIGHT);
                    StringBuffer sb=new StringBuffer(); 
                    // Column 0 says how many of the arabic1..arabic5 columns hold tokens; columns
                    // 1 to token_count are read.
                    int token_count=mTafsirCursor[view_index].getInt(0);
                	for (int token_index=0; token_index < token_count;token_index++){	
                		converted_str=getUnicodeString(mTafsirCursor[view_index].getString(token_index+1));
                		// Each token is inserted at the front, so the built string holds the
                		// tokens in reverse column order, e.g. tokens A, B, C become "CBA".
                		sb.insert(0, converted_str);
                	}
                    String pause_check=mTafsirCursor[view_index].getString(6);
                    
                    // A non-empty pause_unicode holds one hex code point, placed at the very front
                    // of the word's string.
                    if (pause_check!=null && pause_check.length()>0){
                    	sb.insert(0,(char)Integer.parseInt(pause_check, 16));
                    }
                    current_word.setText(sb.toString()); 
                	mTafsirCursor[view_index].moveToNext();
                    holder.ArabicAyah.addView(current_word);
            		}
            		//print out arabic numeral		
            		TextView ayah_number= new TextView(mContext);
        			ayah_number.setTypeface(mapp.arabictype);
            		ayah_number.setTextColor(mapp.arabic_fg_color);
            		ayah_number.setTextSize(mapp.arabic_text_size-4);
            		// The displayed number is the ayah's own, counted from ayah_begin.
            		ayah_number.setText(mapp.get_arabic_number(ayah_begin+position));
            		holder.ArabicAyah.addView(ayah_number);
            		break;            		
			case 1:
		    	// The transliteration query is limited to the segment and ordered by ayah_num, so
		    	// position maps directly to a row.
		    	mTafsirCursor[view_index].moveToPosition(position);
		    	holder.ayah_translit.setText(Html.fromHtml(mTafsirCursor[view_index].getString(0)));
				break;
			case 2:
				// Child 0 of each translation layout is its label and child 1 its text, matching
				// the order they were added when the row was built.
				translation_cursors[0].moveToPosition(position);
				((TextView) holder.ayah_english1.getChildAt(0)).setText(mapp.selected_translations[0].getSelected_translation_name());
				((TextView) holder.ayah_english1.getChildAt(1)).setText(translation_cursors[0].getString(1));
					
				if(mapp.selected_translations[1].isSet()==true){
					translation_cursors[1].moveToPosition(position);
					((TextView) holder.ayah_english2.getChildAt(0)).setText(mapp.selected_translations[1].getSelected_translation_name());
					((TextView) holder.ayah_english2.getChildAt(1)).setText(translation_cursors[1].getString(1));
					holder.ayah_english2.setVisibility(View.VISIBLE);
				}
				else{
					// GONE is set explicitly because a recycled row may still show a translation
					// from an earlier bind.
					holder.ayah_english2.setVisibility(View.GONE);
				}
				if(mapp.selected_translations[2].isSet()==true){
					translation_cursors[2].moveToPosition(position);
					((TextView) holder.ayah_english3.getChildAt(0)).setText(mapp.selected_translations[2].getSelected_translation_name());
					((TextView) holder.ayah_english3.getChildAt(1)).setText(translation_cursors[2].getString(1));
					holder.ayah_english3.setVisibility(View.VISIBLE);
				}
				else{
					holder.ayah_english3.setVisibility(View.GONE);
				}
				break;
			}
		}
    	
		// The tafsir text is split on the literal marker "breakme"; a text that starts or ends
		// with it, or holds two in a row, yields empty pieces, which the loop skips.
		mSurahCursor.moveToPosition(position); 
        String current_ayah=mSurahCursor.getString(0);
        char[] arabic_ayah;
        // segments starting with '~' hold hex-encoded Arabic text, the others HTML commentary
        String[] dividedayah=current_ayah.split("breakme");
        int totaldividedayahs=dividedayah.length;
        LinearLayout SegmentContainer = holder.tafsir_for_ayah;
        // Cleared every bind because segment views are added fresh below.
        SegmentContainer.removeAllViews(); 
        for (int x=0; x<totaldividedayahs;x++){
        	 if (dividedayah[x].length()==0){continue;}
        	 else{
        	 if(dividedayah[x].charAt(0)=='~'){
        		 // Gravity is set per segment on the shared container, so the last non-empty
        		 // segment's kind decides the container's final gravity.
        		 SegmentContainer.setGravity(Gravity.RIGHT);

        		 // The '~' marker is dropped before decoding the remaining hex.
        		 arabic_ayah=getUnicodeString(dividedayah[x].substring(1));
        		 StringBuffer sb=new StringBuffer();
        		 sb.append(arabic_ayah);
        		 TextView test_arabic_text = new TextView(mContext);
        		 test_arabic_text.setTypeface(mapp.arabictype);
        		 test_arabic_text.setGravity(Gravity.RIGHT);
        		 test_arabic_text.setTextColor(mapp.tafsir_color_fg);
        		 test_arabic_text.setTextSize(mapp.arabic_text_size);
        		 test_arabic_text.setText(sb.toString());
        		 SegmentContainer.addView(test_arabic_text);
        		 // Measuring with a width capped 30 pixels below the display width gives the
        		 // TextView a layout, which getLineCount and getLayout need; the height spec 0 is
        		 // UNSPECIFIED.
        		 SegmentContainer.measure(MeasureSpec.makeMeasureSpec(mDisplayRectangle.width()-30, MeasureSpec.AT_MOST), 0);
        		 int num_lines=test_arabic_text.getLineCount();
        		 
        		 // A segment that fits on one line keeps the single TextView already added.
        		 if(num_lines>1){
        			 String[] lines=new String[num_lines];
        			 for(int line_index = 0; line_index < num_lines ; line_index++){
        				 lines[line_index]=new String();
        				 int line_start=test_arabic_text.getLayout().getLineStart(line_index);
        				 int line_end=test_arabic_text.getLayout().getLineEnd(line_index);
        				 // getLineEnd is exclusive, so each substring is exactly that line's text
        				 // as wrapped at the measured width.
        				 lines[line_index]=sb.toString().substring(line_start, line_end);
        			 }
        			 SegmentContainer.removeView(test_arabic_text);
        			 // Lines are added from last to first, so the container shows them in reverse
        			 // of the measured order; e.g. lines L0, L1, L2 appear as L2, L1, L0.
        			 while (num_lines!=0){
        				 --num_lines;
        				 TextView separate_line = new TextView(mContext);
        				 separate_line.setTypeface(mapp.arabictype);
        				 separate_line.setGravity(Gravity.RIGHT);
        				 separate_line.setTextColor(mapp.tafsir_color_fg);
        				 separate_line.setTextSize(mapp.arabic_text_size);
        				 separate_line.setText(lines[num_lines]);
        				 SegmentContainer.addView(separate_line);
        			 }
        		 }
        	 }
        	 else{
        		 SegmentContainer.setGravity(Gravity.LEFT);
        		 TextView ayah_tafsir = new TextView(mContext);
        		 ayah_tafsir.setTypeface(mapp.arabictype);
        		 ayah_tafsir.setGravity(Gravity.LEFT);
        		 ayah_tafsir.setTextColor(mapp.tafsir_color_fg); 
        		 ayah_tafsir.setTextSize(mapp.translation_text_size);
        		 // Non-'~' segments are treated as HTML and rendered with Html.fromHtml at
        		 // translation size.
        		 ayah_tafsir.setText(Html.fromHtml(dividedayah[x]));
        		 SegmentContainer.addView(ayah_tafsir);
        	 	}
        	 }
        }
        current_ayah_view=TafsirContainer;
        return TafsirContainer;
    }
    
    // converts a string of 4-digit hex code points into characters
    public char[] getUnicodeString(String dbstring){
    	int str_len=dbstring.length()/4;
    	char[] reformatted_str=new char[str_len]; 
    	for(int x=0; x<str_len;x++){
    		reformatted_str[x]=(char)Integer.parseInt( dbstring.substring(4*x, (4*x)+4), 16 );
    	}
    	return reformatted_str;
    }
    
    /**
     * Holds the child views of one row so that getView can refill a recycled row without searching
     * its view tree; it is stored as the row container's tag.
     */
    static class TafsirHolder{
    	LinearLayout ayah_english_container;
    	LinearLayout OneAyah;
    	LinearLayout EnglishTrans;
    	LinearLayout tafsir_for_ayah;
    	FlowLayout ArabicAyah;
    	LinearLayout EnglishTranslit;
    	TextView ayah_english_label1;
    	TextView ayah_english_label2;
    	TextView ayah_english_label3;
    	TextView ayah_translit;
    	TextView ayah_english_text1;
    	TextView ayah_english_text2;
    	TextView ayah_english_text3;
    	LinearLayout ayah_english1;
    	LinearLayout ayah_english2;
    	LinearLayout ayah_english3;
    }

}
