/*
 * Lists the surahs that have recorded words in a vertical layout built in code, with an
 * explanation shown when the list is empty and TestAyahPlayer2 controls at the bottom. The
 * application's current state is saved under "current_state" in onSaveInstanceState and read back
 * in onCreate.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class RecordedWordsActivity extends Activity  {
		
    ListView recorded_surah_view;
    RecordedWordsAdapter recorded_surah_adapter;
    TextView empty_list;
    private Context mctx;
    private MyApplication app;
    TestAyahPlayer2 bottom_controls;
    
	@Override
	protected void onPause() {
		super.onPause();
	}
	    
	@Override
	protected void onResume()
	{	
		super.onResume();
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
   
		super.onCreate(savedInstanceState);
	    
	    app = (MyApplication) getApplication();
    	// Runs before any saved state is applied or the adapter reads from the application.
    	app.check_initialized();
	    
		// Saved state is restored here rather than in onRestoreInstanceState, so it is in place
		// before the adapter is built.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("current_state"))
			{
				app.set_current_state(savedInstanceState.getBundle("current_state"));
			}
		}
		
	    LinearLayout RecordedSurahPicker = new LinearLayout(this);
	    RecordedSurahPicker.setOrientation(LinearLayout.VERTICAL);
		
		mctx = this;
		
	    recorded_surah_view = new ListView(this);	    
	    
	    recorded_surah_adapter = new RecordedWordsAdapter(this, app);

		recorded_surah_view.setAdapter(recorded_surah_adapter);
		// A weight of 1 lets the list take the leftover height, which leaves room for the bottom
		// controls.
		recorded_surah_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		this.setTitle("Select a Surah For Which You Have Recorded Words");  
	    
	    // Matches the scroll cache colour to the background set below.
	    recorded_surah_view.setCacheColorHint(app.universal_bg_color);
		    
		empty_list = new TextView(mctx);
		empty_list.setText("You have not recorded any words." +
				"\n\nWhen you are in the word details view or ayah by ayah view, touch the record button for the word to record your recitation of the word.  Your recordings will be listed here.");
		empty_list.setGravity(Gravity.CENTER_HORIZONTAL);
		empty_list.setTextColor(app.default_arabic_fg_color);
		empty_list.setTypeface(Typeface.DEFAULT_BOLD);
		
		// 8 is View.GONE and 0 is View.VISIBLE, so the message takes up no space when there are
		// recordings. The count is checked only once, when the activity is created.
		if (recorded_surah_adapter.getCount() > 0)
		{
			empty_list.setVisibility(8);
		}
		else
		{
			empty_list.setVisibility(0);
		}
			    				
	    RecordedSurahPicker.addView(empty_list);
	    RecordedSurahPicker.addView(recorded_surah_view);
	    
	    RecordedSurahPicker.setBackgroundColor(app.universal_bg_color);
        bottom_controls = new TestAyahPlayer2(mctx, app);
        RecordedSurahPicker.addView(bottom_controls);
        RecordedSurahPicker.setGravity(Gravity.TOP);
	    
	    
	
	    this.setContentView(RecordedSurahPicker);
	 
	}
    
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The key must match the one onCreate reads when the activity is recreated.
		state.putBundle("current_state", app.save_current_state());

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
