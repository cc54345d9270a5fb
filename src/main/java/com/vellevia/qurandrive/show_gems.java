/*
 * A click listener that opens GemMarkActivity for one ayah. It passes the surah, the ayah, a
 * removal flag and a gem total as intent extras. The activity is started for a result from the
 * given source activity, so the result goes to that activity's onActivityResult.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class show_gems implements android.view.View.OnClickListener {
	private Context mctx;
	private int mayah;
	private boolean mgem;
	private int msurah;
	private MyApplication mapp;
	Activity msourceactivity;
	int mtotal;

	
	// constructor
	
	show_gems( Context ctx, Activity sourceactivity, int ayah, MyApplication app, boolean pgem, int surah, int gemtotal) {

		mapp  = app;
		
		mayah=ayah;
		mgem = pgem;
		msurah = surah;

		mctx = ctx;
		msourceactivity=sourceactivity;
		mtotal=gemtotal;

	}

		

	
	/**  (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View arg0) {



		Intent newIntent = new Intent(mctx, GemMarkActivity.class );
		
		newIntent.putExtra( "surah", msurah );
		newIntent.putExtra( "ayah", mayah );
		newIntent.putExtra( "removeayah", mgem );
		newIntent.putExtra( "gemtotal", mtotal );

		// Request code 1 is what the source activity's onActivityResult receives to recognise this
		// result.
		msourceactivity.startActivityForResult(newIntent, 1); 

		
	}


}
