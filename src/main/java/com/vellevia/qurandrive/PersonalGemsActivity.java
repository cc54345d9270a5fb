/*
 * Shows a list backed by PersonalGemsAdapter, with player controls in a sliding drawer layout.
 * onCreate hands any saved application state back to the application object and starts ShowSearch.
 * That task's onPreExecute shows a progress screen, creates the ListView and inflates the drawer
 * layout on the UI thread, and doInBackground builds the adapter. onPostExecute then builds the
 * info views and both player control views, fills the drawer and list container, and swaps the
 * layout in. The list's scroll position is kept in mListPosition across instance-state saves, and
 * mListReady tells onResume whether the list can take it yet.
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

public class PersonalGemsActivity extends Activity {

    ListView searchlist_view;
    private MyApplication app;
    String search_string=null;
    PersonalGemsPlayerControls gem_controls;
    PersonalGemsPlayerControls2 gem_controls2;
    Context mctx;
    /**
     * The first visible row; it is saved and restored with the instance state and applied once the
     * list has its adapter.
     */
    private int mListPosition;
    /**
     * Set only at the end of onPostExecute; while it is false, searchlist_view has no adapter yet.
     */
    private boolean mListReady;
    LinearLayout AyahPicker;
    SlidingDrawer slidingDrawer;
    Button slideButton;
    LinearLayout slide_content;
    private LayoutInflater    mInflater;
    TextView dua_player_info;
    PersonalGemsAdapter load_dua_results;
    Cursor ayah_list;
    MyListView ayah_view;
    SeekBar ayah_player_seek;
    RelativeLayout ayat_slide;
    TextView current_translation_info;
    String root;
    int total_results;
    Bundle bundle;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mctx=this;
        app = (MyApplication)this.getApplication();
        // Called before the saved state is given to the application and before the task starts,
        // both of which use app.
        app.check_initialized();   
        if(savedInstanceState != null){
        	if (savedInstanceState.containsKey("current_state")) {
        		// This nested bundle is the one onSaveInstanceState stored from
        		// app.save_current_state().
        		app.set_current_state(savedInstanceState.getBundle("current_state"));
        	}
        }
        // The array is empty; the task reads mctx and app from the activity rather than from its
        // parameters.
        new ShowSearch().execute(new Context[] {} );
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// The list is only touched here once the task has finished building it;
		// until then onPostExecute applies the selection.
		if (mListReady) {
			searchlist_view.setSelection(mListPosition);
		}
		// Null until onPostExecute has run.
		if(gem_controls != null) {
			gem_controls.toggle_play_pause();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		  super.onRestoreInstanceState(savedInstanceState);
		  // Restored position is applied once the list is ready, in onPostExecute or onResume.
		  mListPosition = savedInstanceState.getInt("ayah_pos");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		  super.onSaveInstanceState(savedInstanceState);
		  // searchlist_view is created in onPreExecute, which execute() runs on the UI thread
		  // before onCreate returns, so it already exists when state is saved.
		  mListPosition = searchlist_view.getFirstVisiblePosition();
		  savedInstanceState.putInt("ayah_pos", mListPosition);
		  // Stored next to the position so onCreate can hand it back to app when the activity is
		  // re-created.
		  savedInstanceState.putBundle("current_state", app.save_current_state());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
/**
 * onPreExecute and onPostExecute run on the UI thread and build views, while doInBackground runs
 * on a worker thread between them.
 */
public class ShowSearch extends AsyncTask<Context, Integer, String>
{

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();           
    	setTitle("Loading Personal Marked Gems");
        // overridePendingTransition exists from API level 5 on, so the fade is skipped on older
        // platforms.
        if (Build.VERSION.SDK_INT>4) {
        	overridePendingTransition(R.anim.fadein, R.anim.fadeout);	
        }
       
        LinearLayout progress_bar = new LinearLayout(mctx);
        // Created here so that the adapter built in doInBackground can be given it and
        // onSaveInstanceState can read it at any time.
        searchlist_view = new ListView(mctx);
        searchlist_view.setCacheColorHint(app.universal_bg_color);
        searchlist_view.setFastScrollEnabled(true);
        progress_bar.setGravity(Gravity.CENTER);
        progress_bar.setBackgroundColor(app.universal_bg_color);
        // Shows an indeterminate spinner beside the loading text until onPostExecute replaces the
        // content view.
        ProgressBar startingactivity = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
        	progress_bar.addView(startingactivity);
        TextView progress_info = new TextView(mctx);
        progress_info.setTextColor(Color.BLACK);
        progress_info.setTypeface(Typeface.DEFAULT_BOLD);
        progress_info.setPadding(15, 0, 0, 0);
        progress_info.setText("Loading Personal Gems in Quran");			
        progress_bar.addView(progress_info);
        setContentView(progress_bar);
        
           
        mInflater =
          (LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; onPostExecute later finds the drawer, handle, content and
        // list container in it and makes it the content view.
        ayat_slide = (RelativeLayout) mInflater.inflate(R.layout.ayah_slide_controls, null, false);

        // Created ahead of the control views so PersonalGemsPlayerControls can be given it before
        // it is placed in the drawer.
        ayah_player_seek = new SeekBar(mctx);
    }

    @Override
    protected String doInBackground(Context... params) {

       // Only the adapter is built off the UI thread; the views are built in onPostExecute.
	   load_dua_results = new PersonalGemsAdapter(mctx, app, searchlist_view);
       // Nothing is returned; onPostExecute works from fields set by this task.
       return null;

    }

    @Override
    protected void onPostExecute(String result)
    {
            super.onPostExecute(result);
       dua_player_info = new TextView(mctx);
       dua_player_info.setTextSize(app.player_text_size);
       dua_player_info.setGravity(Gravity.CENTER);
       dua_player_info.setBackgroundColor(Color.BLACK);
       dua_player_info.setTypeface(Typeface.DEFAULT_BOLD);
       dua_player_info.setTextColor(Color.WHITE);
       dua_player_info.setText(app.not_playing_info());

       current_translation_info = new TextView(mctx);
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
       // The handle image follows the drawer state: the close image while open, the open image
       // while closed.
       slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener(){
        	public void onDrawerOpened() {
        		slideButton.setBackgroundResource(R.drawable.close_drawer);
        		return;
        	}
       });
       slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener(){
       	public void onDrawerClosed() {
       		slideButton.setBackgroundResource(R.drawable.open_drawer);
       		return;
       	}
      });

       AyahPicker = (LinearLayout) ayat_slide.findViewById(R.id.ayat_view);
       AyahPicker.setBackgroundColor(app.universal_bg_color);
      
	   searchlist_view.setAdapter(load_dua_results);
	   // Weight 1 lets the list take the height left below dua_player_info in AyahPicker.
	   searchlist_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	   searchlist_view.setSelector(R.drawable.list_selector);
	   searchlist_view.setDrawSelectorOnTop(true);
	   
	   gem_controls = new PersonalGemsPlayerControls(mctx, app, dua_player_info, ayah_player_seek);
	   gem_controls.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	   
	   // The second control set is given the list, the adapter, both info views and the first
	   // control set.
	   gem_controls2 = new PersonalGemsPlayerControls2(mctx, app, searchlist_view, load_dua_results, dua_player_info, gem_controls, current_translation_info);
	   gem_controls2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	   
	   int orientation = getResources().getConfiguration().orientation;
	   AyahPicker.setOrientation(LinearLayout.VERTICAL);
       AyahPicker.setGravity(Gravity.CENTER);
       // The drawer content is filled in this order: first controls, seek bar, translation info,
       // second controls.
       slide_content.addView(gem_controls);
       slide_content.addView(ayah_player_seek);
       slide_content.addView(current_translation_info);
       slide_content.addView(gem_controls2);
	   // The info line is added before the list, so it sits above it in the vertical AyahPicker.
	   AyahPicker.addView(dua_player_info);
       AyahPicker.addView(searchlist_view);
            setTitle("Duas in Quran");
            setContentView(ayat_slide);
            // Set before setSelection so that a later onResume also reapplies the restored
            // position.
            mListReady = true;
            searchlist_view.setSelection(mListPosition);
    }

}

}
