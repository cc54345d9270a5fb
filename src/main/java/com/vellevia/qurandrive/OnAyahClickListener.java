/*
 * On tap, finds the tafsir segment that covers this ayah, stores its bounds and the current surah
 * and ayah on mapp, then opens TafsirActivity.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

class OnAyahClickListener implements View.OnClickListener
{
	private int msurah_number;
	private int mayah_number;
	private Context mContext;
	MyApplication mapp;
	
	OnAyahClickListener(int surah_number, int ayah_number,
			Context ctx, MyApplication app)
	{
		msurah_number = surah_number;
		mayah_number = ayah_number;
		mContext = ctx;
		mapp = app;
	}
	@Override
	public void onClick(View arg0) 
	{
		String[] selectionargs = null;
		// Selects segments where begin is at most the ayah and end is at least it. For example,
		// ayah 5 in a segment from 1 to 7 gives ayah_begin 1 and ayah_end 7. At least one row must
		// match, and only the first is read.
		Cursor mSurahCursor_segment = mapp.kathirdb.rawQuery("SELECT ayah_begin, ayah_end FROM public_quran_tafsir_kathir_segment WHERE surah_num="+msurah_number+
					" AND ayah_begin<="+mayah_number+" AND ayah_end>="+mayah_number,selectionargs);
		mSurahCursor_segment.moveToFirst();
		mapp.ayah_begin= mSurahCursor_segment.getInt(0);
		mapp.ayah_end = mSurahCursor_segment.getInt(1);		
		mapp.set_current_surah(msurah_number);
		mapp.set_current_ayah(mayah_number);
		Intent newIntent = new Intent(mContext, TafsirActivity.class);
		// The cursor can close here because its values are already copied.
		mSurahCursor_segment.close();
		mContext.startActivity(newIntent);

	}    

}
