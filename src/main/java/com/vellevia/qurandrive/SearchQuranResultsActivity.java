/*
 * Searches the translation tables chosen in app.search_checked for search_string and shows the
 * matching verses in a list with player controls. onCreate reads the search text and any saved
 * state, then starts ShowSearch. The task shows a progress view, builds and runs one SQL query off
 * the UI thread, and wraps the cursor in SearchQuranResultsAdapter. When the query finishes, the
 * task builds the list and controls layout. mListPosition and mListReady let onResume and
 * onPostExecute restore the scroll position in either order.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SearchQuranResultsActivity extends Activity {	


	private MyApplication app; 
	
	Context mctx;
	ListView searchlist_view;
	
	LinearLayout searchresults_ayah_player_list;
	
	SearchQuranResultsActivity myact;
	
	/**
	 * Stays null until onPostExecute builds the results layout, so every toast in onActivityResult
	 * checks it first.
	 */
	LinearLayout AyahPicker;
	
	SearchQuranResultsPlayerControls2 searchresults_second_controls2;	
	SearchQuranResultsPlayerControls searchresults_ayah_controls;
	SeekBar ayah_player_seek;
	
	String search_string = null;
	
	/**
	 * Row count of the result cursor, set in doInBackground and shown in the final title.
	 */
	int total_results; 
	
	SearchQuranResultsAdapter load_search_results;
	
	Cursor ayah_list;
	
	Bundle bundle;
	
	/**
	 * First visible list row, saved in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private int mListPosition;
	/**
	 * Becomes true only after onPostExecute has attached the adapter, which guards the selection
	 * call in onResume.
	 */
	private boolean mListReady;
	
	String root;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);	
		
		
		mctx=this;
		myact = this;

		Bundle extras = getIntent().getExtras();
		
		// The intent extra gives the initial search text; a value from saved state replaces it
		// below.
		search_string = extras.getString("search_string");

		app = (MyApplication) getApplication();	
		
		
		app.check_initialized();
	
		
		if (savedInstanceState != null) {
	    	   
	   	   if(savedInstanceState.containsKey("current_state")) 
	   	   {           
	   		   app.set_current_state(savedInstanceState.getBundle("current_state"));        	   
	   	   }
	   	   
	 	   if(savedInstanceState.containsKey("search_string")) 
		   {           
	 		   search_string = savedInstanceState.getString("search_string");        	   
		   }

	     }	
		
	
		// execute runs onPreExecute at once on this thread, so searchlist_view exists before
		// onCreate returns and before onSaveInstanceState can read it.
		new ShowSearch().execute();
		

	
  }
	
	@Override
	protected void onResume (){
	
		super.onResume();

		// The list is only touched here once the task has finished building it;
		// until then onPostExecute applies the selection.
		if (mListReady) {
			searchlist_view.setSelection(mListPosition);
		}
		
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle outState){
	
		super.onRestoreInstanceState(outState);		
		
		// The position is only stored here; onResume or onPostExecute applies it, depending on
		// whether the list is ready yet.
		mListPosition = outState.getInt("ayah_pos");
	}
	

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) { 

		super.onSaveInstanceState(savedInstanceState);
		
		// The first visible row is saved so that onRestoreInstanceState and onPostExecute can
		// scroll back to it.
		mListPosition = searchlist_view.getFirstVisiblePosition();
		
		savedInstanceState.putInt("ayah_pos", mListPosition);
		savedInstanceState.putBundle("current_state", app.save_current_state());
		
	}	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  
		// Request code 1 returns 1 for added, -1 for add failed, 2 for removed and -2 for remove
		// failed; the adapter is refreshed only on success so rows redraw with the new state.
		if (requestCode==1) {
			
			if (resultCode==1) {
	
				if (load_search_results!=null) {load_search_results.notifyDataSetChanged();}
				if (AyahPicker!=null) {app.displayToast(mctx,AyahPicker,"Gem Added To Your List",0);}
			}	
			else if(resultCode==-1) {if (AyahPicker!=null) {app.displayToast(mctx,AyahPicker,"Failed To Add Gem To List, Please Try Again",0);}}	
			
			else if(resultCode==2) {
				
				if (load_search_results!=null) {load_search_results.notifyDataSetChanged();}
				if (AyahPicker!=null) {app.displayToast(mctx,AyahPicker,"Removed Gem From Your List",0);} 			
			}
			else if(resultCode==-2) {
	
				if (AyahPicker!=null) {app.displayToast(mctx,AyahPicker,"Failed To Remove Gem From List, Please Try Again",0);}
			}
		}		
		

	
	}

  
	
	public class ShowSearch extends AsyncTask<Context, Integer, String> {
		
		  @Override
		  protected void onPreExecute() {
		   	super.onPreExecute();
			 
		   	setTitle("Searching Quran Translations for "+"\""+search_string+"\"");
		   	
		    // overridePendingTransition exists from API level 5, hence the version check.
		    if (Build.VERSION.SDK_INT>4) {overridePendingTransition(R.anim.fadein, R.anim.fadeout);}
				
			

			LinearLayout progress_bar = new LinearLayout(mctx);
			searchlist_view = new ListView(mctx);
			
			searchlist_view.setCacheColorHint(app.universal_bg_color);
			searchlist_view.setFastScrollEnabled(true);
			progress_bar.setGravity(Gravity.CENTER);
			progress_bar.setBackgroundColor(app.universal_bg_color);
			
			ProgressBar progress_spinner = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);

			progress_bar.addView(progress_spinner);
			
			TextView progress_info = new TextView(mctx);
					
			progress_info.setTextColor(Color.BLACK);
			progress_info.setTypeface(Typeface.DEFAULT_BOLD);
			progress_info.setPadding(15, 0, 0, 0);
				
			progress_info.setText("Searching for "+search_string);
			
			progress_bar.addView(progress_info);
		
			// This temporary view stays on screen while the query runs; onPostExecute replaces it.
			setContentView(progress_bar);

	      }
	  

		  
		@Override
		protected String doInBackground(Context... arg0) {
			
					

			

			// The loop below expects the key order to start at firstKey and end at lastKey, which
			// places the comma and closing parenthesis correctly.
			List<Object> table_names = new ArrayList<Object>(app.search_checked.keySet()); 
			ListIterator table_names_iterator = table_names.listIterator();
			
			int total_translators = app.search_checked.size();			
			String last_table = app.search_checked.lastKey();			
			String first_table = app.search_checked.firstKey();	
			
						
			StringBuffer select_clause_buffer = new StringBuffer();
			// _id, sura and aya come only from the first table; the other tables are joined to it
			// on _id.
			select_clause_buffer.append("SELECT "+first_table+"._id, "+first_table+".sura, "+first_table+".aya, ");

			StringBuffer from_clause_buffer = new StringBuffer();
			from_clause_buffer.append(" FROM ");
			
			StringBuffer where_clause_buffer = new StringBuffer();
			where_clause_buffer.append(" WHERE ");
			
			StringBuffer grouping_clause_buffer = new StringBuffer();
			grouping_clause_buffer.append("");
			
			// one bound LIKE pattern per "?" in the query
			List<String> query_args = new ArrayList<String>();
			// The search text is bound as an argument rather than spliced into the SQL, so quotes
			// in it cannot break the query; the % wildcards match it anywhere in a verse.
			String like_pattern = "%" + search_string + "%";
			
			String table_name = null;

						
			
			switch (total_translators) {
			
			case 2: 
				
				
	
				// With tables a and c this gives "SELECT a._id, a.sura, a.aya, a.text, c.text FROM
				// a, c WHERE a._id=c._id AND (a.text LIKE ? OR c.text LIKE ?)" with two arguments.
				select_clause_buffer.append(first_table+".text, "+last_table+".text");
			    from_clause_buffer.append(first_table+", "+last_table);
			    where_clause_buffer.append(first_table+"._id="+last_table+"._id AND ("+first_table+".text" + " LIKE ? OR "+last_table+".text" + " LIKE ?)");
			    query_args.add(like_pattern);
			    query_args.add(like_pattern);

			    break;

			
			case 1: 
				
				// With table a alone this gives "SELECT a._id, a.sura, a.aya, a.text  FROM a WHERE
				// a.text LIKE ?" with one argument.
				select_clause_buffer.append(first_table+".text ");
			    from_clause_buffer.append(first_table);
			    where_clause_buffer.append(first_table+".text" + " LIKE ?");
			    query_args.add(like_pattern);

			    break;
		

			// With tables a, b and c, the loop appends "a.text, b.text, c.text" to the select and
			// "a, b, c" to the from. It adds "a._id=b._id AND a._id=c._id AND " to the where
			// clause. The grouping becomes "(a.text LIKE ? OR b.text LIKE ? OR c.text LIKE ?)"
			// with three arguments.
			default: 
				
				grouping_clause_buffer.append("("+first_table+".text" + " LIKE ? OR ");
				query_args.add(like_pattern);
				
				while (table_names_iterator.hasNext()) {

					table_name = (String) table_names_iterator.next();

					if (table_name.equals(last_table)) {
						
						select_clause_buffer.append(table_name+".text ");
					    from_clause_buffer.append(table_name+" ");						
					}
					else {

						select_clause_buffer.append(table_name+".text, ");
						from_clause_buffer.append(table_name+", ");						

					 }					
					
					
					

					
					// The first table is the join anchor, and its LIKE term was already added
					// before the loop.
					if (table_name.equals(first_table)) {}//do nothing
					else {							

						where_clause_buffer.append(first_table+"._id="+table_name+"._id AND ");
						
						if (table_name.equals(last_table)) {
							
							grouping_clause_buffer.append(table_name+".text" + " LIKE ?)");
						} else {
							
							grouping_clause_buffer.append(table_name + ".text" + " LIKE ? OR ");
						}				
						// One argument is added per placeholder, since rawQuery needs the counts
						// to match.
						query_args.add(like_pattern);

					}
				
				}

			    break;

			}
			


			// The where clause ends with "AND " in the two-or-more-table default case, and the
			// grouping clause supplies the final condition.
			String search_query = select_clause_buffer.toString() + 
			from_clause_buffer.toString() + 
			where_clause_buffer.toString() +
			grouping_clause_buffer.toString(); 
			
			Cursor search_results_cursor = app.mydb.rawQuery(search_query, query_args.toArray(new String[0]));
			
	
			
			
			// The adapter is created here, off the UI thread, and only attached to the list in
			// onPostExecute.
			load_search_results = new SearchQuranResultsAdapter(myact, mctx, app, searchlist_view, search_results_cursor, search_string);
			

			

		
		
			total_results = load_search_results.getCount();
	
				
			
			
			return null;
	          }

	  @Override
	    protected void onPostExecute(String result) {
	  
		   	super.onPostExecute(result);
			AyahPicker = new LinearLayout(mctx);
			AyahPicker.setOrientation(LinearLayout.VERTICAL);
			AyahPicker.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			AyahPicker.setBackgroundColor(app.universal_bg_color);	
			searchlist_view.setAdapter(load_search_results);
			
			// A weight of 1 lets the list take the height the info text and controls leave free.
			searchlist_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			searchlist_view.setSelector(R.drawable.list_selector);
			searchlist_view.setDrawSelectorOnTop(true);
			searchresults_ayah_player_list = new LinearLayout(mctx);
			searchresults_ayah_player_list.setOrientation(LinearLayout.VERTICAL);
			searchresults_ayah_player_list.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						
				
			// The info TextView is stored on the application object and passed to both control
			// views, which share it.
			app.searchresults_ayah_player_info = new TextView(mctx);
			app.searchresults_ayah_player_info.setText(app.current_searchresults_ayah_playback_info());
			ayah_player_seek = new SeekBar(mctx);
			searchresults_ayah_controls = new SearchQuranResultsPlayerControls(mctx, app, app.searchresults_ayah_player_info, ayah_player_seek);
			// The second control row gets the list, the adapter and the first controls, so it can
			// act on the results and the player together.
			searchresults_second_controls2 = new SearchQuranResultsPlayerControls2(mctx, app,searchlist_view, load_search_results, app.searchresults_ayah_player_info, searchresults_ayah_controls);
			
			
		    int orientation= getResources().getConfiguration().orientation;
			
			
				AyahPicker.setOrientation(LinearLayout.VERTICAL);
				AyahPicker.setGravity(Gravity.CENTER);	
				searchresults_ayah_player_list.addView(searchlist_view);

				AyahPicker.addView(app.searchresults_ayah_player_info);
				AyahPicker.addView(searchresults_ayah_player_list);
				AyahPicker.addView(searchresults_ayah_controls);
				AyahPicker.addView(ayah_player_seek);
				AyahPicker.addView(searchresults_second_controls2);	
		   	setTitle("\""+search_string+"\" was found "+total_results+" times - in bold");
		   	setContentView(AyahPicker);	        
		   	// The flag is set before the selection is applied, so a later onResume restores the
		   	// position instead of skipping it.
		   	mListReady = true;
		   	searchlist_view.setSelection(mListPosition);
	    }

	  }	
}
