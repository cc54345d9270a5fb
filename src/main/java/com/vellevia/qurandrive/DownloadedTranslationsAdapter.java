/*
 * Lists translations whose download_status is 1 from public_quran_translations, one row per
 * translation with a radio button and its name, so the user can pick one. A single cursor opened
 * in the constructor serves every lookup; each getter moves it to the requested position first, so
 * the answer matches the row asked for. Selection is tracked by the adapter itself: the chosen
 * position and its button are kept, so the previous choice can be unchecked and rebuilt rows show
 * the right state.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class DownloadedTranslationsAdapter extends BaseAdapter{
	
	Context mctx;
	Cursor Translations_List;
	Cursor translations_downloaded;
	/**
	 * -1 means no translation has been chosen yet.
	 */
	private int mSelectedPosition = -1;
	 private RadioButton mSelectedRB;
	 int total_translations;
	 String download_progress_text="0";
	 RadioGroup translations_list;
	 
	 public DownloadedTranslationsAdapter(Context ctx, SQLiteDatabase mydb) {
		 mctx=ctx;
		
		String[] selectionargs =null;
		  // The getters read by column index, which this query fixes: 0 is _id, 1
		  // translation_name, 2 table_name.
		  Translations_List = mydb.rawQuery("SELECT _id, translation_name, table_name, download_status, translation_file_size from public_quran_translations WHERE download_status=1", selectionargs);
		Translations_List.moveToFirst();
		translations_list = new RadioGroup(mctx);
		 
	}
	
	 public int getCount() {
         return Translations_List.getCount();
     }

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

     /**
      * Row data is read through getName, getTableName and getItemId instead.
      */
     public Object getItem(int arg0) {
         return null;
     }
     
     public String getTableName(int position) {
     	Translations_List.moveToPosition(position);
     	return Translations_List.getString(2);
     }
     
     public String getName(int position) {
     	Translations_List.moveToPosition(position);
     	return Translations_List.getString(1);
     }

     public long getItemId(int position) {
     	Translations_List.moveToPosition(position);
     	return Translations_List.getInt(0);
     }

     /**
      * Builds a new row layout on each call.
      */
     public View getView(final int position, View convertView, ViewGroup parent) {
     	Translations_List.moveToPosition(position);
     	final String tablename = Translations_List.getString(2);
     	final String translation_name_text = Translations_List.getString(1);
     	int id = Translations_List.getInt(0);
     	int download_status=Translations_List.getInt(4);
     	LinearLayout translation_entry = new LinearLayout(mctx);
     	RadioButton select_translation = new RadioButton(mctx);
     	TextView translation_name = new TextView(mctx);
     	Translations_List.moveToPosition(position);
     	translation_name.setText(translation_name_text);
     	
     	translation_entry.addView(select_translation);
     	translation_entry.addView(translation_name);
     	
     	 select_translation.setOnClickListener(new View.OnClickListener() {
 	         @Override
 	         public void onClick(View view) {
 	             // Unchecks the previously clicked button only when a different row is picked;
 	             // clicking the same row again leaves it checked.
 	             if (position != mSelectedPosition && mSelectedRB != null) {
 	                 mSelectedRB.setChecked(false);
 	             }

 	             mSelectedPosition = position;
 	             mSelectedRB = (RadioButton)view;
 	         }
 	     });
 	  
 	 // Rows can be rebuilt while scrolling, so the checked state comes from mSelectedPosition
 	 // rather than from any earlier button.
 	 if (mSelectedPosition != position) {
 	         select_translation.setChecked(false);
 	     } else {
 	         select_translation.setChecked(true);
 	         // When the selected row is rebuilt, mSelectedRB is pointed at the new button so the
 	         // next click unchecks the one on screen.
 	         if (mSelectedRB != null && select_translation != mSelectedRB) {
 	             mSelectedRB = select_translation;
 	         }
 	     }
     	
     	
   return translation_entry; 
 }
}
