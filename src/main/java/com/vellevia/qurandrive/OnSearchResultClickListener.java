/*
 * Opens AyahActivity at a search hit after setting the current surah and ayah and copying two
 * surah_desc fields into selected_surah.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class OnSearchResultClickListener implements View.OnClickListener
{
	private int msurah_number;
	private int mayah_number;
	private Context mContext;
	MyApplication mapp;
	
	OnSearchResultClickListener(int surah_number, int ayah_number,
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
		mapp.set_current_surah(msurah_number);
		mapp.set_current_ayah(mayah_number);
		// surah_desc is zero-based, so surah 2 reads row 1.
		mapp.selected_surah[1] = QuranMetadata.surah_desc[msurah_number-1][0];
		mapp.selected_surah[2] = QuranMetadata.surah_desc[msurah_number-1][1];
		Intent load_ayah = new Intent(mContext, AyahActivity.class);
		// ayah_pos is zero-based: ayah 3 is sent as 2.
		load_ayah.putExtra("ayah_pos", mayah_number - 1);
		mContext.startActivity(load_ayah);
	}    

}
