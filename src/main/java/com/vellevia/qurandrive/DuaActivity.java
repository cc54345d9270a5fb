/*
 * Shows the fixed list of duas in a sliding-drawer screen with playback controls. onCreate hands
 * any saved player state back to the application, then starts ShowSearch. ShowSearch first shows a
 * spinner, builds the DuaAdapter on a worker thread, and then wires the list, the two control
 * views and the info labels into the inflated drawer layout, which becomes the content view. The
 * list position is saved under "ayah_pos", read back into mListPosition, and applied once
 * mListReady is set, either in onPostExecute or in a later onResume.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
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
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

public class DuaActivity extends Activity {

	DuaPlayerControls dua_controls;
	DuaPlayerControls2 dua_controls2;
	DuaAdapter load_dua_results;
    ListView  searchlist_view;
    int total_results;
    RelativeLayout ayat_slide;
    SlidingDrawer  slidingDrawer;
    Button slideButton;
    LinearLayout slide_content;
    LinearLayout AyahPicker;
    SeekBar ayah_player_seek;
    TextView current_translation_info;
    TextView dua_player_info;
    String root;
    String search_string=null;
    Context mctx;
	/**
	 * Index of the row to scroll to. It is written by onSaveInstanceState and
	 * onRestoreInstanceState and read only after the adapter is attached.
	 */
	private int mListPosition;
	/**
	 * Becomes true only at the end of onPostExecute. It stops onResume from touching a list that
	 * has no adapter yet.
	 */
	private boolean mListReady;
	Bundle bundle;
	Cursor ayah_list;
    private LayoutInflater mInflater;
    private MyApplication app;
    MyListView ayah_view;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mctx=this;
		
	    app = (MyApplication) getApplication();
		// Runs before anything else reads settings from the application object, including the
		// adapter and the controls built later.
		app.check_initialized();
		
		// The nested bundle is restored into the application before ShowSearch starts, so it is in
		// place before the adapter and controls are created.
		if(savedInstanceState != null ) {
			if(savedInstanceState.containsKey("current_state")) {
				app.set_current_state(savedInstanceState.getBundle("current_state"));
			}
		}
        // The empty Context array only satisfies execute's varargs. doInBackground ignores its
        // params and uses mctx.
        new ShowSearch().execute(new Context[]{});
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// The list is only touched here once the task has finished building it;
    	// until then onPostExecute applies the selection. mListPosition is 0 unless
    	// onRestoreInstanceState set it.
    	if (mListReady) {
    		searchlist_view.setSelection(mListPosition);
    	}
    	// dua_controls is assigned in onPostExecute, so it can still be null if that has not
    	// run.
    	if(dua_controls!=null)
    		dua_controls.toggle_play_pause();
    }

    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Bundle.getInt returns 0 when the key is missing, which leaves the list at its top row.
        mListPosition = state.getInt("ayah_pos");
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    	// Saves the first visible row so onPostExecute can scroll back to it after recreation.
    	mListPosition = searchlist_view.getFirstVisiblePosition();
        state.putInt("ayah_pos", mListPosition);
        // The application's player state is stored as its own Bundle under "current_state", which
        // onCreate reads back on recreation.
        state.putBundle("current_state", app.save_current_state());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Its three phases depend on each other. onPostExecute uses the list view, seek bar and
     * inflated layout made in onPreExecute, and the adapter made in doInBackground.
     */
    public class ShowSearch extends AsyncTask <Context,Integer,String>
	{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
		        setTitle("Loading Duas in Quran");
		        // overridePendingTransition exists only from API level 5, hence the version test.
		        if(Build.VERSION.SDK_INT > 4) {
		          overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		        }
		        LinearLayout progress_bar = new LinearLayout(mctx);
		        // The list view has to exist before doInBackground, because the adapter
		        // constructor receives it.
		        searchlist_view = new ListView(mctx);
		        searchlist_view.setCacheColorHint(app.universal_bg_color);
		        searchlist_view.setFastScrollEnabled(true);
		        
		        progress_bar.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		        progress_bar.setBackgroundColor(app.universal_bg_color);
		        ProgressBar startingactivity =  new ProgressBar(mctx,null,android.R.attr.progressBarStyleInverse);
		        progress_bar.addView(startingactivity);
		        TextView progress_info = new TextView(mctx);
		        progress_info.setTextColor(Color.BLACK);
		        progress_info.setTypeface(Typeface.DEFAULT_BOLD);
		        progress_info.setPadding(15,0,0,0);
		        progress_info.setText("Loading Duas in Quran");
		        progress_bar.addView(progress_info);
		        // This spinner layout stays the content view until onPostExecute replaces it with
		        // ayat_slide.
		        setContentView(progress_bar);
		    	mInflater=(LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // Inflated with a null parent and left unattached. It is shown only when
		        // onPostExecute passes it to setContentView.
		        ayat_slide=(RelativeLayout)mInflater.inflate(R.layout.ayah_slide_controls,null,false);
		        ayah_player_seek = new SeekBar(mctx);
		}
			
			@Override
			protected String doInBackground(Context... params) {
				// Only the adapter is built off the UI thread; the views are built in onPostExecute.
				// The adapter is given the list, and DuaPlayerControls2 is given the same list and
				// adapter, so both work on one row set.
				load_dua_results= new DuaAdapter(mctx, app, searchlist_view);    
		        return null;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dua_player_info= new TextView(mctx);
		    	dua_player_info.setTextSize(app.player_text_size);
			    dua_player_info.setGravity(Gravity.CENTER);
			    dua_player_info.setBackgroundColor(Color.BLACK);
			    dua_player_info.setTypeface(Typeface.DEFAULT_BOLD);
			    dua_player_info.setTextColor(Color.WHITE);
			    dua_player_info.setText(app.not_playing_info());
			    current_translation_info= new TextView(mctx);
			    current_translation_info.setTextSize(app.player_text_size);
			    current_translation_info.setGravity(Gravity.CENTER_HORIZONTAL);
			    current_translation_info.setBackgroundColor(Color.BLACK);
			    current_translation_info.setTypeface(Typeface.DEFAULT_BOLD);
			    current_translation_info.setTextColor(Color.WHITE);
			    current_translation_info.setText("Translation: "+app.get_selected_translation_names());
				slide_content = (LinearLayout) ayat_slide.findViewById(R.id.content);
			    slide_content.setBackgroundColor(app.tray_color);
				slidingDrawer = (SlidingDrawer) ayat_slide.findViewById(R.id.slide_play_controls);
				slideButton = (Button) ayat_slide.findViewById(R.id.handle);
			    // The handle's background switches between the close and open drawables to match
			    // the drawer's state.
			    slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
					
					@Override
					public void onDrawerOpened() {
						slideButton.setBackgroundResource(R.drawable.close_drawer);	
					}
				});
			    slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
					
				    
					@Override
					public void onDrawerClosed() {
					    slideButton.setBackgroundResource(R.drawable.open_drawer);
					}
			    });		            
	        	AyahPicker = (LinearLayout) ayat_slide.findViewById(R.id.ayat_view);
				AyahPicker.setBackgroundColor(app.universal_bg_color);
				searchlist_view.setAdapter(load_dua_results);
				// A weight of 1 in the vertical AyahPicker lets the list take the height left
				// below dua_player_info.
				searchlist_view.setLayoutParams(new LinearLayout.LayoutParams
			 			(LayoutParams.MATCH_PARENT,
			 			LayoutParams.WRAP_CONTENT,1.0f));
		     	searchlist_view.setSelector(R.drawable.list_selector);
		    	searchlist_view.setDrawSelectorOnTop(true);
			    // dua_player_info is shared by both control views and the list area. The seek bar
			    // given to dua_controls is also added to the drawer below.
			    dua_controls = new DuaPlayerControls(mctx, app,dua_player_info,ayah_player_seek);
		    	dua_controls.setLayoutParams(new LinearLayout.LayoutParams
	    				(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		    	// Receives dua_controls, so it must be built after it. It also shares the same
		    	// list and adapter the list view shows.
		    	dua_controls2= new DuaPlayerControls2(mctx, app,searchlist_view , load_dua_results, dua_player_info, dua_controls ,current_translation_info);
		    	dua_controls2.setLayoutParams(new LinearLayout.LayoutParams
		 			(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		    	int orientation =getResources().getConfiguration().orientation ;
		    	AyahPicker.setOrientation(LinearLayout.VERTICAL);
		        AyahPicker.setGravity(Gravity.CENTER);
		        // The drawer content is stacked in this order: first controls, seek bar,
		        // translation label, second controls.
		        slide_content.addView(dua_controls);
		        slide_content.addView(ayah_player_seek);
		        slide_content.addView(current_translation_info);
		        slide_content.addView(dua_controls2);
		        AyahPicker.addView(dua_player_info);
		        AyahPicker.addView(searchlist_view);
				setTitle("Duas in Quran");
				setContentView(ayat_slide);
				// Set before the first setSelection so that any later onResume also restores the
				// saved row.
				mListReady = true;
				searchlist_view.setSelection(mListPosition);
			}		
	}

}
