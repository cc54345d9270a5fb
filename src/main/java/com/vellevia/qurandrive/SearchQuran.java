/*
 * Builds a search screen entirely in code: a header, a text input, a list of translations from
 * SearchTranslationsAdapter, and Search, Refresh and Cancel buttons. Search runs only when
 * mapp.search_checked has at least one entry and the trimmed input is not empty. In that case it
 * starts SearchQuranResultsActivity with the text in the "search_string" extra. Before the view is
 * built, saved application state is handed back to MyApplication if the activity is being
 * recreated.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class SearchQuran extends Activity {

	Context mctx;
	MyApplication mapp;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mapp = ((MyApplication)this.getApplication());
        mctx = this;
        
        // Called before any application state is read or restored below.
        mapp.check_initialized();
        // check to see if activity was destroyed, if so, get this activity on the backstack restored
        if (savedInstanceState!=null && savedInstanceState.containsKey("current_state")) {
        	Bundle current_state = savedInstanceState.getBundle("current_state");
    		mapp.set_current_state(current_state);	
        }
        
		LinearLayout translations_dialog  = new LinearLayout(mctx);
		translations_dialog.setOrientation(LinearLayout.VERTICAL);
		translations_dialog.setBackgroundColor(mapp.universal_bg_color);

		TextView search_header = new TextView(mctx);
		search_header.setTextColor(Color.BLACK);
		search_header.setTypeface(Typeface.DEFAULT_BOLD);
		search_header.setText("Search Translation(s) for a Word / Phrase");
		search_header.setGravity(Gravity.CENTER);
		search_header.setTextSize(16);
		TextView search_title = new TextView(mctx);
		search_title.setTextColor(Color.BLACK);
		search_title.setText("Search selected translations for:");
		final EditText search_input = new EditText(mctx);
		search_input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		translations_dialog.addView(search_header);
		translations_dialog.addView(search_title);
		translations_dialog.addView(search_input);
		
		final SearchTranslationsAdapter translations = new SearchTranslationsAdapter(mctx,mapp);
		final ListView translations_list = new ListView(mctx);
		// With a weight of 1, the list takes the height left over in the vertical layout, which
		// keeps the button row visible below it.
		translations_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
		translations_list.setAdapter(translations);
		translations_dialog.addView(translations_list);

		LinearLayout buttons = new LinearLayout(mctx);
		buttons.setGravity(Gravity.CENTER);
		
		final Button choose_translation = new Button(mctx);
		choose_translation.setText("Search");
		final Button refresh_trans_list = new Button(mctx);
		refresh_trans_list.setText("Refresh");
		final Button cancel_dialog = new Button(mctx);
		cancel_dialog.setText("Cancel");

		buttons.addView(choose_translation);
		buttons.addView(refresh_trans_list);
		buttons.addView(cancel_dialog);
		
		translations_dialog.addView(buttons);
		
		setContentView(translations_dialog);
		
		refresh_trans_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// refresh the list adapter
				// notify the data that it's changed external to the adapter
				((SearchTranslationsAdapter) translations_list.getAdapter()).notifyDataSetChanged();
				}
		});
		
		choose_translation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchTranslationsAdapter adapter = (SearchTranslationsAdapter) translations_list.getAdapter();
				// The checks run in order: translations must be checked first, then the text.
				// Input of only spaces trims to length 0 and shows the "Enter Search Text"
				// message.
				if (!mapp.search_checked.isEmpty()) {
					String search_string = search_input.getText().toString().trim();
					if (search_string.length() > 0) {
						Intent SearchIntent = new Intent(getApplicationContext(), SearchQuranResultsActivity.class);
						SearchIntent.putExtra("search_string", search_string);
						startActivity(SearchIntent);
					} else {
						mapp.displayToast(mctx, v, "Enter Search Text Before Searching", Toast.LENGTH_SHORT);
					}
				} else {
					mapp.displayToast(mctx, v, "Check Translations To Search", Toast.LENGTH_SHORT);
				}
			}
		});

		cancel_dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// short way to call the ondestroy activity event
				v.getRootView().dispatchKeyEvent(new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				v.getRootView().dispatchKeyEvent(new KeyEvent (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				Toast.makeText(mctx, "Search Cancelled", Toast.LENGTH_SHORT).show();
			}
	    });
    }
    
    @Override
	protected void onPause() {
		super.onPause();
	}

    @Override
	protected void onResume() {
		super.onResume();
	}
	
}
