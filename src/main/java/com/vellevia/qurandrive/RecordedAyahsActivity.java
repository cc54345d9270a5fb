/*
 * Builds, entirely in code, a vertical screen listing the surahs that have recorded ayahs, a
 * centered message shown when there are none, and a player control strip at the bottom. onCreate
 * first makes sure the shared application object is initialized. When the system recreates the
 * activity, onCreate hands the application back the bundle that onSaveInstanceState stored under
 * "current_state", so both methods must use that same key. The list, the message and the controls
 * all take their colors from the application object.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class RecordedAyahsActivity extends Activity 
{

	private MyApplication app;
	private Context mctx;
	TestAyahPlayer2 bottom_controls;
	ListView recorded_surah_view;
	RecordedAyahsAdapter recorded_surah_adapter;
	TextView empty_list;

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		// The application object holds the database, colors and selection that the adapter and the
		// player strip also read, so it is fetched and checked before any view is built.
		app = ((MyApplication) RecordedAyahsActivity.this.getApplication());
		app.check_initialized();
		// The bundle exists only when the activity is recreated; on a first launch the
		// application's current state is left unchanged.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("current_state")) {
				app.set_current_state(savedInstanceState.getBundle("current_state"));
			}
		}

		
		LinearLayout RecordedSurahPicker = new LinearLayout(this);
		RecordedSurahPicker.setOrientation(LinearLayout.VERTICAL);
		
		mctx = this;
		
		recorded_surah_view = new ListView(this);
		
		recorded_surah_adapter = new RecordedAyahsAdapter(this, app);
		recorded_surah_view.setAdapter(recorded_surah_adapter);

		// A weight of 1 lets the list take whatever height is left between the message and the
		// bottom controls.
		recorded_surah_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								   ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		this.setTitle("Select a Surah For Which You Have Recorded Ayahs");
		recorded_surah_view.setCacheColorHint(app.universal_bg_color);
		
		empty_list = new TextView(mctx);
		empty_list.setText("You have not recorded any ayahs.\n\nWhen you are in the ayah by ayah view, touch the record button to record your recitation of an ayah.  Your recordings will be listed here.");
		empty_list.setGravity(Gravity.CENTER);
		empty_list.setTextColor(app.default_arabic_fg_color);
		empty_list.setTypeface(Typeface.DEFAULT_BOLD);
        
		// Visibility is decided once, from the row count the adapter's query returned at
		// construction; nothing in this activity checks it again later.
		if (recorded_surah_adapter.getCount() > 0) {
			empty_list.setVisibility(View.GONE);
		}
		else {
			empty_list.setVisibility(View.VISIBLE);
		}
		RecordedSurahPicker.addView(empty_list);
		RecordedSurahPicker.addView(recorded_surah_view);
		RecordedSurahPicker.setBackgroundColor(app.universal_bg_color);

		// Added after the list, so the controls sit below it.
		bottom_controls = new TestAyahPlayer2(mctx, app);
		RecordedSurahPicker.addView(bottom_controls);
		
		setContentView(RecordedSurahPicker);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
		outState.putBundle("current_state", app.save_current_state());
	  
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
