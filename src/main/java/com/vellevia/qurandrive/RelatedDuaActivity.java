/*
 * Shows a list of Quran verses related to dua, with a slide-out player tray. onCreate restores the
 * saved application state and starts RelatedShowSearch. Its onPreExecute shows a progress layout
 * and creates the list, the seek bar and the inflated tray. doInBackground does nothing, and
 * onPostExecute builds the adapter, two control bars and two info texts into the tray, displays it
 * and scrolls back to the saved row. The list position and the application state go through the
 * instance-state bundle, and onConfigurationChanged rearranges the picker and control bars when
 * the orientation changes.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

public class RelatedDuaActivity extends Activity {
	
	MyListView ayah_view;
	
	RelatedDuaAdapter load_dua_results;	
	Cursor ayah_list;
	Bundle bundle;	
	
	private MyApplication app;
	
	private LayoutInflater mInflater;
	
	String root;
	SlidingDrawer slidingDrawer;
	Button slideButton;
	LinearLayout slide_content;
	SeekBar ayah_player_seek;
	int total_results;
	/**
	 * Index of the first visible list row, saved under "ayah_pos"; it stays 0 on a fresh start, so
	 * the list opens at the top.
	 */
	private int mListPosition;
	TextView current_translation_info;
	LinearLayout AyahPicker;
	Context mctx;
	TextView related_dua_player_info;
	/**
	 * Both control bars stay null until build_views runs in onPostExecute, which is why onResume
	 * checks for null.
	 */
	RelatedDuaPlayerControls dua_controls;
	RelatedDuaPlayerControls2 dua_controls2;
	ListView searchlist_view;
	String search_string = null;
	RelativeLayout ayat_slide;

    @Override  
    public void onConfigurationChanged(final Configuration newConfig)  
    {  
        final int displayMode = getResources().getConfiguration().orientation;
   
        
        // In portrait the picker stacks the player info above the list; in landscape it lays them
        // side by side and the control bars stack their buttons vertically.
        if (displayMode == Configuration.ORIENTATION_PORTRAIT){
        	AyahPicker.setOrientation(LinearLayout.VERTICAL);
        	dua_controls.setGravity(Gravity.CENTER_HORIZONTAL);
        	dua_controls2.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else{
        	AyahPicker.setOrientation(LinearLayout.HORIZONTAL);
        	dua_controls.setOrientation(LinearLayout.VERTICAL);
        	dua_controls2.setOrientation(LinearLayout.VERTICAL);
        	dua_controls.setGravity(Gravity.CENTER_VERTICAL);
        	dua_controls2.setGravity(Gravity.CENTER_VERTICAL);        	
        }
        super.onConfigurationChanged(newConfig);  
    }  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mctx = this;
		
		app = (MyApplication) getApplication();
		app.check_initialized();
		
    	//Restore the saved application state
    	if (savedInstanceState != null) {  
        	// The application state is restored only when onSaveInstanceState stored it; a bundle
        	// without the key leaves the application object unchanged.
        	if (savedInstanceState.containsKey("current_state")){
        		app.set_current_state(savedInstanceState.getBundle("current_state"));
        	}     	    	
     	}
    	
    	//Load related dua
		new RelatedShowSearch().execute();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// searchlist_view is never null here, because execute() runs onPreExecute synchronously on
		// the UI thread during onCreate, and that creates the list.
		searchlist_view.setSelection(mListPosition);
		if (dua_controls!=null){
			// dua_controls is null until the task has built it, so on the first resume the
			// toggle is skipped and onPostExecute performs it instead.
			dua_controls.toggle_play_pause();
		}		
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onStart and before onResume, so the restored position is already in
		// place when onResume and onPostExecute call setSelection.
		mListPosition = savedInstanceState.getInt("ayah_pos");
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
		// The first visible row is taken at save time so that onPostExecute can scroll back to it.
		mListPosition = searchlist_view.getFirstVisiblePosition();
		// These keys match the ones read back in onRestoreInstanceState and onCreate.
		outState.putInt("ayah_pos", mListPosition);
		outState.putBundle("current_state",app.save_current_state());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	/**
	 * The background step is empty, so all the work runs in onPreExecute and onPostExecute, both
	 * on the UI thread; the progress screen therefore shows only until the queued post-execute
	 * step runs.
	 */
	public class RelatedShowSearch extends AsyncTask<Context, Integer, String>{
	        
	        @Override
	        protected void onPreExecute() {
	                super.onPreExecute();
	                setTitle("Loading Ayat Related To Dua in Quran");
	                // overridePendingTransition exists only from API level 5, so the fade
	                // animation is skipped on older devices.
	                if (Build.VERSION.SDK_INT > 4){
	                	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	                }
	    			//Load a quick startup screen
	    			LinearLayout progress_bar = new LinearLayout(mctx);
	    			// The list is created here rather than in build_views, because onResume may
	    			// call setSelection on it before onPostExecute has run.
	    			searchlist_view = new ListView(mctx);
	    			// Setting the cache hint to the background colour keeps the list from drawing
	    			// a default-coloured backdrop while it scrolls.
	    			searchlist_view.setCacheColorHint(app.universal_bg_color);
	    			searchlist_view.setFastScrollEnabled(true);
	    			progress_bar.setGravity(Gravity.CENTER);
	    			progress_bar.setBackgroundColor(app.universal_bg_color);
	    			
	    			//Create Progress Bar, alert view, add them to the layout
	    			ProgressBar startingactivity = new ProgressBar(mctx,null,android.R.attr.progressBarStyleInverse);
	    			progress_bar.addView(startingactivity);
	    			TextView progress_info = new TextView(mctx);
	    			progress_info.setTextColor(Color.BLACK);
	    			progress_info.setTypeface(Typeface.DEFAULT_BOLD);
	    			progress_info.setPadding(15, 0, 0, 0);
	    			progress_info.setText("Loading Ayat Related To Dua in Quran");
	    			progress_bar.addView(progress_info);
	    			setContentView(progress_bar);
	    			
	    			//Inflate the slide player controls
                    mInflater = (LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
                    // The tray is inflated here because build_views looks up its child views
                    // and expects ayat_slide to be set.
                    ayat_slide = (RelativeLayout)mInflater.inflate(R.layout.ayah_slide_controls, null,false); 
                    ayah_player_seek = new SeekBar(mctx);
	        }
	        
	       
	        @Override
	        protected String doInBackground(Context... arg0){
	        	// The null result is passed only to super.onPostExecute and is otherwise ignored.
	        	return null;
	        }

	        /**
	         * Order matters here: the info texts are created before the controls that receive
	         * them, the adapter before dua_controls2, and dua_controls before dua_controls2, which
	         * takes it as an argument. Every lookup uses ayat_slide, so it must already be
	         * inflated.
	         */
	        private void build_views(){
				
				//setup Translation info
	    		current_translation_info= new TextView(mctx);
				current_translation_info.setTextSize(app.player_text_size);
				current_translation_info.setGravity(Gravity.CENTER_HORIZONTAL);
				current_translation_info.setBackgroundColor(Color.BLACK);
				current_translation_info.setTypeface(Typeface.DEFAULT_BOLD);
				current_translation_info.setTextColor(Color.WHITE);
				current_translation_info.setText("Translation: " + app.get_selected_translation_names());
				
				
				//setup the currently playing info
				related_dua_player_info = new TextView(mctx);
				related_dua_player_info.setTextSize(app.player_text_size);
				related_dua_player_info.setGravity(Gravity.CENTER);
				related_dua_player_info.setBackgroundColor(Color.BLACK);
				related_dua_player_info.setTypeface(Typeface.DEFAULT_BOLD);
				related_dua_player_info.setTextColor(Color.WHITE);
				related_dua_player_info.setText(app.not_playing_info());
				

			    //Get Content 
                slide_content = (LinearLayout) ayat_slide.findViewById(R.id.content);
                slide_content.setBackgroundColor(app.tray_color);
                
                // Get slidingdrawer and handle Resource
    			slidingDrawer = (SlidingDrawer)ayat_slide.findViewById(R.id.slide_play_controls);
                slideButton = (Button) ayat_slide.findViewById(R.id.handle);
                // The handle's image follows the drawer state, showing the close drawable while
                // open and the open drawable while closed.
                slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener(){
                        public void onDrawerOpened() {
                                slideButton.setBackgroundResource(R.drawable.close_drawer);
                        }
                       
                });
                
                slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){
                        public void onDrawerClosed() {
                                slideButton.setBackgroundResource(R.drawable.open_drawer);                                
                        }
                       
                });				
				
				//Get the ayat view
				AyahPicker = (LinearLayout) ayat_slide.findViewById(R.id.ayat_view);
				AyahPicker.setBackgroundColor(app.universal_bg_color);				
				
				//create adapter and set as listview
				load_dua_results = new RelatedDuaAdapter(mctx,app,searchlist_view);
				searchlist_view.setAdapter(load_dua_results);
				searchlist_view.setSelector(R.drawable.list_selector);
				searchlist_view.setDrawSelectorOnTop(true);
				// A weight of 1 lets the list take the space left over after the player info
				// inside the picker.
				searchlist_view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1));
				
				//setup player 1 buttons
				dua_controls = new RelatedDuaPlayerControls(mctx, app, related_dua_player_info, ayah_player_seek);
				dua_controls.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				//setup player 2 buttons
				dua_controls2 = 
					new RelatedDuaPlayerControls2(mctx, app, searchlist_view, load_dua_results, related_dua_player_info, dua_controls, current_translation_info);
				dua_controls2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));				
				
		        //Set orientation and gravity of seperate layouts here
		    	AyahPicker.setOrientation(LinearLayout.VERTICAL);
		    	AyahPicker.setGravity(Gravity.CENTER);
		    	
		    	// The order of the addView calls sets the top-to-bottom order in the tray:
		    	// playback buttons, seek bar, translation line, then the second control bar.
		    	slide_content.addView(dua_controls);
		    	slide_content.addView(ayah_player_seek);
				slide_content.addView(current_translation_info);
				slide_content.addView(dua_controls2);			
				
				//Add the player info and then the list view.
				AyahPicker.addView(related_dua_player_info);
				AyahPicker.addView(searchlist_view);
	    		
	        }
	  
	        @Override
	        protected void onPostExecute(String result) {
	                
	                super.onPostExecute(result);    		
	                //Show the loaded view

                    setTitle("Ayat Related To Dua in Quran");    
                        		    
	                // Builds the views on the UI thread and replaces the progress screen; only now
	                // do they become visible.
	                build_views();
	                setContentView(ayat_slide);
	                // This restores the row saved in onSaveInstanceState, or row 0 on a first
	                // launch.
	                searchlist_view.setSelection(mListPosition);
	                
	                if (dua_controls!=null){
	        			dua_controls.toggle_play_pause();
	        		}
	        
	        }
		
	
	}
	


}
