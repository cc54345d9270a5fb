/*
 * Supplies one list row per entry of QuranMetadata.primary_duas, each a surah/ayah pair. getView
 * builds a row or reuses a recycled one. A row holds a header, a checkbox, and a stack of Arabic
 * words, transliteration and up to three translations, ordered by mapp.view_position. It is filled
 * by queries on mapp.mydb and mapp.corpusdb. Which rows are ticked is kept in mapp.duas_checked,
 * keyed by list position, and DuasCheckedChanged keeps that map in step with each row's checkbox.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

public class DuaAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private TextView previously_selected;
	private Context mctx; 
	MyApplication mapp;
    ListView msearchresults_list;
	/**
	 * The density is truncated to an int before the multiply. For example, density 1.5 gives 1*36
	 * = 36 and density 2.0 gives 72. row_padding is half of this value.
	 */
	int mleft_margin=0;
	float mdensity;
	int row_padding;
	int group_count;
	int search_length;

    /**
     * Holds a row's child views in the row's tag, so a recycled row is refilled without building
     * its views again.
     */
    static class SearchViewHolder {
        LinearLayout ayah_english_container;
        LinearLayout ayah_english1;
        LinearLayout ayah_english2;
        LinearLayout ayah_english3;
        TextView ayah_english_text1;
        TextView ayah_english_text2;
        TextView ayah_english_text3;
        TextView ayah_english_label1;
        TextView ayah_english_label2;
        TextView ayah_english_label3;
        FlowLayout ArabicAyah;
        TextView ayah_translit;
        TextView header_ayah;
        LinearLayout OneAyah;
        LinearLayout TranslationsContainer;
        LinearLayout AyahContainer;
        ImageView download_button;
	    ProgressBar download_progress;
        CheckBox PlaySelected;
    }
    
    DuaAdapter(Context ctx, MyApplication app, ListView searchresults_list){
		mctx=ctx;
		mapp=app;
		// Called before any getView query uses mapp.mydb.
		mapp.mydb_opener();
		msearchresults_list=searchresults_list;
		mleft_margin=((int) mapp.mdensity)*36;
		row_padding=mleft_margin/2;
		mInflater =(LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.v("DEBUG:","Density is "+mdensity);
	}
    
    
    @Override
	public int getCount() {
		// The row count is the length of the fixed dua table. Nothing else feeds the list.
		return QuranMetadata.primary_duas.length;
	}
	@Override
	public Object getItem(int position) {
		// Rows carry no item object. getView reads the surah and ayah straight from primary_duas
		// by position, and the id is the position itself.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
};

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	SearchViewHolder holder; 
	// Every row this adapter returns is a LinearLayout, so a recycled convertView can be cast. A
	// null one is replaced in the branch below.
	LinearLayout SearchContainer = (LinearLayout) convertView;
	if(convertView==null)
	{
		holder = new SearchViewHolder();
		SearchContainer = new LinearLayout(mctx);
		SearchContainer.setOrientation(LinearLayout.VERTICAL);
		holder.header_ayah = new TextView(mctx);
		holder.header_ayah.setTextColor(Color.WHITE);
		holder.header_ayah.setBackgroundColor(mapp.default_header_color_bg);
		holder.header_ayah.setTextSize(mapp.translation_text_size);
		SearchContainer.addView(holder.header_ayah);
		holder.AyahContainer = new LinearLayout(mctx);
		holder.AyahContainer.setGravity(Gravity.CENTER);
		holder.OneAyah = new LinearLayout(mctx);
		holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
		holder.ArabicAyah = new FlowLayout(mctx);
		holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
		holder.ayah_english_label1= new TextView(mctx);
		holder.ayah_english_label1.setGravity(Gravity.LEFT);
		holder.ayah_english_label1.setTypeface(mapp.engtype);
		holder.ayah_english_label2= new TextView(mctx);
		holder.ayah_english_label2.setGravity(Gravity.LEFT);
		holder.ayah_english_label2.setTypeface(mapp.engtype);
		holder.ayah_english_label3= new TextView(mctx);
		holder.ayah_english_label3.setGravity(Gravity.LEFT);
		holder.ayah_english_label3.setTypeface(mapp.engtype);	
		holder.ayah_english_text1=new TextView(mctx);
		holder.ayah_english_text1.setGravity(Gravity.LEFT);
		holder.ayah_english_text1.setTypeface(mapp.engtype);
		holder.ayah_english_text2=new TextView(mctx);
		holder.ayah_english_text2.setGravity(Gravity.LEFT);
		holder.ayah_english_text2.setTypeface(mapp.engtype);
		holder.ayah_english_text3=new TextView(mctx);
		holder.ayah_english_text3.setGravity(Gravity.LEFT);
		holder.ayah_english_text3.setTypeface(mapp.engtype);
		holder.ayah_english1= new LinearLayout(mctx);
		holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
		holder.ayah_english1.addView(holder.ayah_english_label1);
		holder.ayah_english1.addView(holder.ayah_english_text1);
		holder.ayah_english2= new LinearLayout(mctx);
		holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
		holder.ayah_english2.addView(holder.ayah_english_label2);
		holder.ayah_english2.addView(holder.ayah_english_text2);
		holder.ayah_english3= new LinearLayout(mctx);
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
		holder.ayah_translit=new TextView(mctx);
		holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
		holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
		holder.ayah_translit.setTextSize(mapp.translit_text_size);
		holder.ayah_translit.setGravity(Gravity.LEFT);
		holder.ayah_translit.setTypeface(mapp.engtype);
		// The row's layout is fixed when the row is built. Code 0 adds the Arabic flow, 1 the
		// transliteration, 2 all three translation blocks, and any other code adds nothing. For
		// example, view_count 2 with view_position {2,0} puts the translations above the Arabic. A
		// recycled row keeps the order it was built with.
		for(int view_index=0;view_index<mapp.view_count;view_index++)
		{
			switch(mapp.view_position[view_index])
			{
				case 0: holder.OneAyah.addView(holder.ArabicAyah);
				break;
				case 1: holder.OneAyah.addView(holder.ayah_translit);
				break;
				case 2: 
					holder.OneAyah.addView(holder.ayah_english1);
					holder.OneAyah.addView(holder.ayah_english2);
					holder.OneAyah.addView(holder.ayah_english3);
				break;
				default: 
				break;
			}
		}
		holder.PlaySelected = new CheckBox(mctx);
		holder.PlaySelected.setGravity(Gravity.CENTER);
		holder.AyahContainer.addView(holder.PlaySelected);
		holder.AyahContainer.addView(holder.OneAyah);
		holder.TranslationsContainer = new LinearLayout(mctx);
		holder.TranslationsContainer.setOrientation(LinearLayout.VERTICAL);
		SearchContainer.addView(holder.AyahContainer);
		SearchContainer.addView(holder.TranslationsContainer);
		// Stored as the tag so the else branch can get the holder back when the row is recycled.
		SearchContainer.setTag(holder);
	}
	else{
		holder = (SearchViewHolder) convertView.getTag();
	}
	String[] selectionargs=null;
	int surah_number=QuranMetadata.primary_duas[position][0];
	int ayah_number=QuranMetadata.primary_duas[position][1];
	String translit;
	// Runs for every row, whether or not a transliteration view is shown. The pair must exist in
	// the table, because the first column of the first row is read directly.
	Cursor translit_cursor=mapp.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah="+surah_number+" AND ayah_num="+ayah_number+" ORDER BY ayah_num ASC",selectionargs);
	translit_cursor.moveToFirst();
	translit=translit_cursor.getString(0);	
	translit_cursor.close();
	// surah_desc is indexed from 0, so surah 2 reads entry 1. The header starts with the pair in
	// brackets, for example "(2:201) Surah ", followed by that entry's two fields.
	holder.header_ayah.setText("("+surah_number+":"+ayah_number+") "+"Surah "+QuranMetadata.surah_desc[surah_number-1][0]+" - "+QuranMetadata.surah_desc[surah_number-1][1]);
		for(int view_index=0;view_index<mapp.view_count;view_index++)
		{
			switch(mapp.view_position[view_index])
			{
				case 0: 
					// The flow is emptied on every bind so a recycled row does not keep the
					// previous dua's words.
					holder.ArabicAyah.removeAllViews();
					String arabic;
					String pause_check_str;
					// Each surah has its own corpus table, named by its number and quoted because
					// that name is numeric. Each result row is one word of the ayah.
					Cursor arabic_content= mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \""+surah_number+"\"  WHERE ayah="+ayah_number,selectionargs);
					arabic_content.moveToFirst();
					// hizb[surah-1] must be sorted for binarySearch. A non-negative result means
					// this ayah is listed there, and a marker glyph is placed before its words.
					int find_hizb=(Arrays.binarySearch(QuranMetadata.hizb[surah_number-1], (ayah_number)));
					if(find_hizb>-1){
						TextView hizb_sign = new TextView(mctx);
						hizb_sign.setTypeface(mapp.arabictype);
						hizb_sign.setTextSize(mapp.arabic_text_size-4);
						hizb_sign.setText(Character.toString((char) 1758));
						holder.ArabicAyah.addView(hizb_sign);
					}
					int word_count = arabic_content.getCount();
					for(int word_index=0;word_index<word_count;word_index++)
					{
						TextView current_word=new TextView(mctx);
						current_word.setTypeface(mapp.arabictype);
						current_word.setTextColor(mapp.arabic_fg_color);
						current_word.setTextSize(mapp.arabic_text_size);
						current_word.setGravity(Gravity.RIGHT);
						StringBuffer sb = new StringBuffer();
						// Column 0 says how many of arabic1..arabic5 hold tokens for this word.
						// Each token is inserted at the front, so they end up in reverse column
						// order: a count of 2 yields arabic2 then arabic1.
						int token_count=arabic_content.getInt(0);
						for(int token_index=0;token_index<token_count;token_index++){
							arabic=arabic_content.getString(token_index+1);
							char[] converted_str=mapp.getUnicodeString(arabic);
							sb=sb.insert(0,converted_str);
						}
						// Column 6 holds a pause mark as hex digits. When it is present it becomes
						// a char placed in front of all the tokens. A non-hex value makes parseInt
						// throw.
						pause_check_str=arabic_content.getString(6);
						if(pause_check_str!=null && pause_check_str.length()>0){
							sb=sb.insert(0,(char)Integer.parseInt(pause_check_str,16));
						}
						current_word.setText(sb.toString());
						// The loop runs getCount times, so the cursor moves through each word row
						// exactly once.
						arabic_content.moveToNext();
						holder.ArabicAyah.addView(current_word);
					}
					arabic_content.close();
					// The ayah number comes after the words and is drawn 4 units smaller than the
					// Arabic text.
					TextView ayah_number_text =new TextView(mctx);
					ayah_number_text.setTypeface(mapp.arabictype);
					ayah_number_text.setTextColor(mapp.arabic_fg_color);					
					ayah_number_text.setTextSize(mapp.arabic_text_size-4);
					ayah_number_text.setText(mapp.get_arabic_number(ayah_number));
					holder.ArabicAyah.addView(ayah_number_text);
				break;
				case 1: 
					holder.ayah_translit.setText(Html.fromHtml(translit));
				break;
				case 2:
					// Table names come from the selected translations and are joined into the SQL.
					// Slot 0 is queried on every bind. Slots 1 and 2 are queried only when isSet,
					// and their blocks are hidden otherwise so a recycled row shows no stale
					// translation.
					Cursor translation_cursor=mapp.mydb.rawQuery("SELECT text FROM "+mapp.selected_translations[0].getSelected_translation_table()+" WHERE sura="+surah_number+" AND aya="+ayah_number,selectionargs);
					translation_cursor.moveToFirst();
					((TextView)holder.ayah_english1.getChildAt(0)).setText(mapp.selected_translations[0].getSelected_translation_name());
					((TextView)holder.ayah_english1.getChildAt(1)).setText(translation_cursor.getString(0));
					translation_cursor.close();
					if(mapp.selected_translations[1].isSet()){
						Cursor translation_cursor2=mapp.mydb.rawQuery("SELECT text FROM "+mapp.selected_translations[1].getSelected_translation_table()+" WHERE sura="+surah_number+" AND aya="+ayah_number,selectionargs);
						translation_cursor2.moveToFirst();
						((TextView)holder.ayah_english2.getChildAt(0)).setText(mapp.selected_translations[1].getSelected_translation_name());
						((TextView)holder.ayah_english2.getChildAt(1)).setText(translation_cursor2.getString(0));
						translation_cursor2.close();
						holder.ayah_english2.setVisibility(View.VISIBLE);
					}
					else
						holder.ayah_english2.setVisibility(View.GONE);
					if(mapp.selected_translations[2].isSet()){
						Cursor translation_cursor3=mapp.mydb.rawQuery("SELECT text FROM "+mapp.selected_translations[2].getSelected_translation_table()+" WHERE sura="+surah_number+" AND aya="+ayah_number,selectionargs);
						translation_cursor3.moveToFirst();
						((TextView)holder.ayah_english3.getChildAt(0)).setText(mapp.selected_translations[2].getSelected_translation_name());
						((TextView)holder.ayah_english3.getChildAt(1)).setText(translation_cursor3.getString(0));
						translation_cursor3.close();
						holder.ayah_english3.setVisibility(View.VISIBLE);
					}
					else
						holder.ayah_english3.setVisibility(View.GONE);
				break;
				default: 
				break;
			}
		}
		// The old listener is removed before setChecked. Otherwise restoring a recycled checkbox
		// would fire the previous row's listener and change duas_checked under that row's
		// position.
		holder.PlaySelected.setOnCheckedChangeListener(null);
		
		// Only the presence of the key matters here; the stored pair is not read.
		if(mapp.duas_checked.containsKey(position)) {
			holder.PlaySelected.setChecked(true);
		}
		else{
			holder.PlaySelected.setChecked(false);
		}

		// Bound to this row's position and pair, so a recycled checkbox updates the right key.
		holder.PlaySelected.setOnCheckedChangeListener(new DuasCheckedChanged(position, surah_number, ayah_number));
		
	// A new click listener is made on each bind with the current row's surah and ayah.
	SearchContainer.setOnClickListener(new OnSearchResultClickListener(surah_number, ayah_number, mctx, mapp));
return SearchContainer;
}
	/**
	 * Mirrors one row's checkbox into mapp.duas_checked under that row's list position.
	 */
	class DuasCheckedChanged implements OnCheckedChangeListener {
		private int mPosition;
		int msurah_number;
		int mayah_number;
		
		DuasCheckedChanged(int position, int surah, int ayah) {
			mPosition = position;
			msurah_number=surah;
			mayah_number=ayah;
	     }
	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
            	// Stores the pair as {surah, ayah}. For example, position 3 showing surah 2 ayah
            	// 201 stores 3 → {2, 201}.
            	Integer[] ayah_to_play = {msurah_number,mayah_number};
            	mapp.duas_checked.put(mPosition,ayah_to_play);
            	Log.v("DEBUG:","Ayah Checked On at "+mPosition);
            }
            else{
            	mapp.duas_checked.remove(mPosition);
            	Log.v("DEBUG:","Ayah Checked Off at "+mPosition);
            }
			
		}
	}
}
