/*
 * Shows every ayah containing a selected root or word token, found by searching the corpus
 * database in the background. onCreate reads the token and its type from the intent extras,
 * restores any saved list position and application state, then starts ShowTokenSearch. The task's
 * onPreExecute shows a progress screen and creates the ListView. doInBackground runs the query and
 * builds the result layout around it. onPostExecute swaps that layout in and scrolls to the saved
 * position. mListPosition and mListReady carry the scroll state across these steps and the
 * lifecycle callbacks.
 */
package com.vellevia.qurandrive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WordActivity extends Activity{

	Cursor ayah_list;
	String token_type,token_enc;
	LinearLayout AyahPicker;
	WordAdapter load_words;
	Context mctx;
	TextView current_translation_info;
	ListView word_view;
	Bundle bundle;
	WordSearchResultsPlayer2 word_search_controls;
	private MyApplication app;
	/**
	 * Index of the first visible result row, kept under the key "ayah_pos" so scrolling survives
	 * recreation.
	 */
	private int mListPosition;
	/**
	 * Set to true only in onPostExecute, once the list is on screen and can take a selection.
	 */
	private boolean mListReady;
	/**
	 * Number of matching (surah, ayah) rows, written in doInBackground and read for the title in
	 * onPostExecute.
	 */
	int totalayat; String root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mctx=this;

        Bundle b = getIntent().getExtras();
        // A type of "root" selects the root query; any other value selects the word query.
        token_enc = b.getString("token_encoded");  token_type = b.getString("type");

        app = (MyApplication) getApplication();
        
        // Runs before the search task starts, so it precedes every use of the application's
        // database and colors below.
        app.check_initialized();
        
        if (savedInstanceState != null) {

            // The saved list position is restored here and again in onRestoreInstanceState, and
            // onPostExecute applies it once the list is ready.
            if (savedInstanceState.containsKey("ayah_pos")) {
                mListPosition = savedInstanceState.getInt("ayah_pos");
            }

            if (savedInstanceState.containsKey("current_state")) {
                // Hands back the bundle produced by app.save_current_state() in
                // onSaveInstanceState.
                app.set_current_state(savedInstanceState.getBundle("current_state"));
            }
        }

		// word_view stays null until the task's onPreExecute runs, which is why onResume checks
		// mListReady first.
		new ShowTokenSearch().execute();
	}
	
	  @Override
	    protected void onResume() {
	        super.onResume();
	        // The list is only touched here once the background task has finished building it;
	        // until then onPostExecute applies the selection.
	        if (mListReady) {
	        	word_view.setSelection(mListPosition);
	        }

	        
	    }
	    
	    @Override
	    protected void onRestoreInstanceState(Bundle state) {
	        super.onRestoreInstanceState(state);
	        mListPosition = state.getInt("ayah_pos");
	    };

	    
	    @Override
	    protected void onSaveInstanceState(Bundle state) {
	        super.onSaveInstanceState(state);
	        // Captures the current scroll position at save time, so the value restored later
	        // reflects where the user actually was.
	        mListPosition = word_view.getFirstVisiblePosition();
	        state.putInt("ayah_pos", mListPosition);
	        state.putBundle("current_state", app.save_current_state());
           
	    }
	
	@SuppressLint("NewApi") public class ShowTokenSearch extends AsyncTask<Context, Integer, String> {

		     @Override
		     protected void onPreExecute() {
			     super.onPreExecute();
							WordActivity.this.setTitle("Searching for selected "+ token_type + " token");  
									
							if(Build.VERSION.SDK_INT > 4) {
								overridePendingTransition(R.anim.fadein, R.anim.fadeout); 	
								}
								
								// Temporary screen that stays visible until onPostExecute replaces
								// it with AyahPicker.
								LinearLayout progress_bar = new LinearLayout(mctx);
						    	progress_bar.setGravity(Gravity.CENTER);
						    	progress_bar.setBackgroundColor(app.universal_bg_color);
						    	
				    	        ProgressBar startingactivity = new ProgressBar(mctx,null,android.R.attr.progressBarStyleInverse);
				    	        progress_bar.addView(startingactivity);
				                final TextView progress_info = new TextView(mctx);
				                progress_info.setTextColor(Color.BLACK);
				                progress_info.setTypeface(Typeface.DEFAULT_BOLD);
				                progress_info.setPadding(15, 0, 0, 0);
				                progress_info.setText("Searching for selected "+ token_type + " token");
				                progress_bar.addView(progress_info);
				    	        
								// Created here so the list exists before doInBackground attaches
								// its adapter.
								word_view = new ListView(mctx); 
								word_view.setCacheColorHint(app.universal_bg_color);
								word_view.setSelector(R.drawable.list_selector);
								word_view.setDrawSelectorOnTop(true);
								word_view.setFastScrollEnabled(true);
								// Weight 1 lets the list take the height left over between the
								// header rows and the player controls in the vertical AyahPicker.
								android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									        LinearLayout.LayoutParams.MATCH_PARENT,
									        LinearLayout.LayoutParams.WRAP_CONTENT, 1
									     );
								word_view.setLayoutParams(params);
	  
								setContentView(progress_bar);	
						     }

		     @Override
		     protected String doInBackground(Context... param) {
		     	
		    AyahPicker = new LinearLayout(mctx);
  	    	AyahPicker.setOrientation(LinearLayout.VERTICAL);
  	    	AyahPicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); 
  	    	AyahPicker.setBackgroundColor(app.universal_bg_color);

  	        // Right-aligned row passed to WordAdapter along with the list.
  	        LinearLayout one_word = new LinearLayout(mctx); one_word.setGravity(Gravity.RIGHT);

 		    	Cursor wordquery = null; String[] selectionargs = null;
 		    	
 		    	// Union all 114 surah tables and collect the ayat containing the token
 		    	if (token_type.equals("root")) {
 		    		// The loop adds tables "1" to "113", each followed by "union all", and the
 		    		// final table "114" closes the subquery. The result has the shape "SELECT ...
 		    		// from \"1\" union all ... from \"114\") a where root=? GROUP BY surah, ayah".
 		    		String queryroot = "SELECT surah, ayah, count(root) FROM (";
 		    		for(int l=1; l <=113; l++){
 			    		queryroot += " SELECT surah, ayah, root from \""+l+"\" union all ";
 		    		}
 		    		queryroot += " SELECT surah, ayah, root from \"114\") a where root=? GROUP BY surah, ayah";
 		    		// The token is bound as a query parameter rather than concatenated into the
 		    		// SQL text.
 		    		selectionargs = new String[] {String.valueOf(token_enc)};
 		    		wordquery = app.corpusdb.rawQuery(queryroot, selectionargs);	
 		    	}
 		    	else {
 		    		String queryword = "SELECT surah, ayah, count(word) FROM (";
 		    		for(int l=1; l <=113; l++){
 			    		queryword += " SELECT surah, ayah, word, arabic1, arabic2, arabic3, arabic4, arabic5 from \""+l+"\" union all ";
 		    		}
 		    		// A row matches when any of the five arabic columns equals the token, so the
 		    		// same value is bound once for each of the five placeholders.
 		    		queryword += " SELECT surah, ayah, word, arabic1, arabic2, arabic3, arabic4, arabic5 from \"114\") a where arabic1=? OR arabic2=? OR arabic3=? OR arabic4=? OR arabic5=? GROUP BY surah, ayah";
 		    		String token = String.valueOf(token_enc);
 		    		selectionargs = new String[] {token, token, token, token, token};
 		    		System.out.println("The query for search was: "+queryword);
 		    		wordquery = app.corpusdb.rawQuery(queryword, selectionargs);

 		    	}
 		    		    	 		    	
		    	// Grouping gives one row per ayah. For example, a token appearing twice in one
		    	// ayah adds 1 here, with the 2 only in the count column.
		    	totalayat = wordquery.getCount();
		    		
		    	// The adapter takes ownership of reading the cursor for each row.
		    	load_words = new WordAdapter(mctx, app, token_enc, one_word, word_view, wordquery, totalayat, token_type);
		    	
		    	word_view.setAdapter(load_words);
		    	
		    	WordSearchResultsPlayer2 word_search_controls = new WordSearchResultsPlayer2(mctx, app, word_view);
		    	
		    	 current_translation_info = new TextView(mctx);
		    	 current_translation_info.setTextSize(app.player_text_size);
		    	 current_translation_info.setGravity(Gravity.CENTER_HORIZONTAL);
		    	 current_translation_info.setBackgroundColor(Color.BLACK);
		    	 current_translation_info.setTypeface(Typeface.DEFAULT_BOLD);
		    	 current_translation_info.setTextColor(Color.WHITE);
		    	 current_translation_info.setText("Translation: "+app.get_selected_translation_names());
		    	 
		    	// Child order fixes the screen layout from top to bottom: translation header,
		    	// token row, results list, player controls.
		    	AyahPicker.addView(current_translation_info);
		    	AyahPicker.addView(one_word);
		    	AyahPicker.addView(word_view);
		    	AyahPicker.addView(word_search_controls);
		    	
		       return "success"; 
		  }

		     @Override
		     protected void onPostExecute(String result) {
			     super.onPostExecute(result);
			     
			    	// The title reports totalayat, the number of ayat matched rather than the
			    	// number of individual occurrences.
			    	WordActivity.this.setTitle("This "+token_type+" was found "+ totalayat + " times - highlighted in bold black");
			       setContentView(AyahPicker);
			       // The flag is set before the selection is applied, so any onResume that runs
			       // afterward can also apply mListPosition.
			       mListReady = true;
			       word_view.setSelection(mListPosition);

		     }
		}

}
