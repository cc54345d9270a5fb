/*
 * Shows one surah's ayahs in a scrolling list with a sliding drawer of player controls. onCreate
 * restores the list position and app state from saved state or intent extras, then runs ShowAyahs,
 * which puts up a progress screen, builds the list, header bar and drawer, and on completion
 * attaches the adapter, player controls and receivers before swapping in the drawer layout. The
 * shared MyApplication object holds the current surah, playback flags and download maps, which the
 * lifecycle callbacks, the phone listener and both broadcast receivers read and update. onResume
 * registers the download receivers that onPause unregisters, and checks the surah recorded in
 * onPause to update the play/download button.
 */
package com.vellevia.qurandrive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

public class AyahActivity extends Activity {

	Cursor ayah_list;
	MyListView ayah_view;
	AyahAdapter load_ayahs;
	RelativeLayout ayat_slide;
	LinearLayout AyahPicker;
	AyahActivity this_activity;
	int current_orientation;
	Bundle bundle;
	AyahPlayerControls ayah_controls;
	AyahPlayerControls2 second_controls;
	TextView ayah_player_info;
	SeekBar ayah_player_seek;
	LinearLayout player_info_container;
	CheckBox select_all;
	LinearLayout slide_content;
	TextView current_translation_info;
    Button slideButton;
    SlidingDrawer slidingDrawer;
	private boolean mExpanded = true;   
	Context mctx;
	private MyApplication app;
	TelephonyManager mgr;
	PhoneStateListener phoneStateListener;
	/**
	 * Index of the top ayah row, not counting the bismillah header row, taken from saved state or
	 * the intent's ayah_pos; 0 leaves the list at its top.
	 */
	private int mListPosition = 0;
	NoisyAudioStreamReceiver myNoisyAudioStreamReceiver;
	/**
	 * Matches the broadcast Android sends when audio output is about to become noisy, such as
	 * headphones being unplugged; the receiver for it is registered in onPostExecute and
	 * unregistered in onDestroy.
	 */
	private IntentFilter PlaybackFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	SurahDownloadResponseReceiver msurahdownloadreceiver;
	CancelAyahDownloadResponseReceiver canceldlreceiver;
	/**
	 * Stays -1 until onPause runs while the current surah is downloading; onResume then checks the
	 * download maps for this surah number.
	 */
	int check_if_surah_downloaded = -1;
	private LayoutInflater mInflater;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	int selected_translation_id = 0;
	int selected_qari_id = 0;
	private boolean FLAG_THUMB_PLUS = false;
	
	
   /**
    * Builds the surah screen in three steps: onPreExecute shows a progress screen and creates the
    * list and inflated drawer layout, doInBackground fills in the views, and onPostExecute
    * attaches the adapter and controls and makes the drawer layout the content view.
    */
   public class ShowAyahs extends AsyncTask<Context, Integer, String>{
	    
	   @TargetApi(Build.VERSION_CODES.ECLAIR) 
	   @Override
	   protected void onPreExecute(){
		   super.onPreExecute();
		 //display progress bar feedback
		   AyahActivity.this.setTitle("Loading Surah " + app.current_surah_number);
		   // overridePendingTransition exists only from API level 5, so older devices skip the
		   // fade animation.
		   if(android.os.Build.VERSION.SDK_INT > 4 ){
		   overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		   }
		   LinearLayout progress_bar = new LinearLayout(mctx);
		   progress_bar.setGravity(Gravity.CENTER);
		   progress_bar.setBackgroundColor(app.universal_bg_color);
		   ProgressBar startingactivity = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
		   progress_bar.addView(startingactivity);
		   TextView progress_info = new TextView(mctx);
		   progress_info.setTextColor(Color.BLACK);
		   progress_info.setTypeface(Typeface.DEFAULT_BOLD);
		   progress_info.setPadding(0,0,0,0);
		   			
					
		   // surah_desc is indexed from 0 while surah numbers start at 1, so surah 2 reads row 1;
		   // column 0 gives the name shown here.
		   progress_info.setText("Loading Surah " + app.current_surah_number + ": " + QuranMetadata.surah_desc[app.current_surah_number - 1][0]);
		   progress_bar.addView(progress_info);
		   // Created here rather than in doInBackground so that both later steps share the same
		   // list instance through the field.
		   ayah_view = new MyListView (mctx);
			// Transparent, green, transparent: each 4-pixel divider fades toward both edges.
			int[] colors = {0, 0xFF00FF00, 0};
		   ayah_view.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		   ayah_view.setDividerHeight(4);
		   ayah_view.setFastScrollEnabled(false);
		   // This progress screen stays until onPostExecute replaces it with ayat_slide.
		   setContentView(progress_bar);
		   ayah_player_seek = new SeekBar(mctx);
		   mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			// Inflated early so doInBackground can look up the ayat_view, content, drawer and
			// handle views inside it.
			ayat_slide = (RelativeLayout) mInflater.inflate(R.layout.ayah_slide_controls,null,false);
	   }

    /**
     * The arguments are not read, and the only value it returns is "success", which onPostExecute
     * passes on to its superclass.
     */
    @Override
    protected String doInBackground(Context... args) {
    	
    	//Ayah player header bar
  	    current_translation_info = new TextView(mctx);
  	    current_translation_info.setTextSize(app.player_text_size);
		current_translation_info.setGravity(Gravity.CENTER_HORIZONTAL);
		current_translation_info.setBackgroundColor(Color.BLACK);
		current_translation_info.setTypeface(Typeface.DEFAULT_BOLD);
		current_translation_info.setTextColor(Color.WHITE);
		current_translation_info.setText("Translation(s): " + app.get_selected_translation_names());
		select_all = new CheckBox(mctx);
		player_info_container = new LinearLayout(mctx);
		player_info_container.setBackgroundColor(Color.rgb(0, 100, 0));
		ayah_player_info = new TextView(mctx);
		ayah_player_info.setTextSize(app.player_text_size);
		ayah_player_info.setGravity(Gravity.CENTER);
		ayah_player_info.setTypeface(Typeface.DEFAULT_BOLD);
		ayah_player_info.setTextColor(Color.WHITE);
		// Marquee scrolling runs only on a single-line TextView that is selected, which is why
		// setSelected, setEllipsize and setSingleLine are all applied.
		ayah_player_info.setText(app.not_playing_info() + " - Check ayahs to play, touch a word for its details, or touch ayah translation to load its tafsir");
		ayah_player_info.setSelected(true);
		ayah_player_info.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		ayah_player_info.setSingleLine(true);
        ayah_player_info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		player_info_container.addView(select_all);
		player_info_container.addView(ayah_player_info);
		player_info_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		AyahPicker = (LinearLayout) ayat_slide.findViewById(R.id.ayat_view);
		// Checking selects every ayah of the current surah, passed as a 0-based index, and
		// unchecking clears them; notifyDataSetChanged then redraws the rows to show the new check
		// states.
		select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            if(isChecked) {
	                load_ayahs.checkAll(app.get_current_surah() - 1);
	                app.displayToast(mctx, buttonView, "Checked All Ayahs", Toast.LENGTH_SHORT);
	            } else {
	                load_ayahs.unCheckAll();
	                app.displayToast(mctx, buttonView, "Unchecked All Ayahs", Toast.LENGTH_SHORT);
	            }
	            
	            load_ayahs.notifyDataSetChanged();
	        }
	    });
		slide_content = (LinearLayout) ayat_slide.findViewById(R.id.content);
		slide_content.setBackgroundColor(app.tray_color);
		slidingDrawer = (SlidingDrawer) ayat_slide.findViewById(R.id.slide_play_controls);
        slideButton = (Button) ayat_slide.findViewById(R.id.handle);
		// The handle's image switches between the close and open drawables as the drawer opens and
		// closes.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() { 
		    public void onDrawerOpened() {
		        slideButton.setBackgroundResource(R.drawable.close_drawer);
		    }
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {             
		    public void onDrawerClosed() {
		        slideButton.setBackgroundResource(R.drawable.open_drawer);
		    }
		});
		// The adapter receives the 0-based surah index along with the list, this activity and the
		// drawer.
		load_ayahs = new AyahAdapter(mctx, app.get_current_surah() - 1, app, ayah_view, this_activity, slidingDrawer);
        ayah_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ayah_view.setSelector(R.drawable.list_selector);
        ayah_view.setDrawSelectorOnTop(true);
        ayah_view.setCacheColorHint(Color.BLACK);
        LinearLayout bismillah_container = new LinearLayout(mctx);
        bismillah_container.setGravity(Gravity.RIGHT);
        LinearLayout footer_container = new LinearLayout(mctx);
        footer_container.setGravity(Gravity.RIGHT);
        ImageView bismillah = new ImageView(mctx);
        bismillah.setImageResource(R.drawable.basmal10);
        bismillah_container.addView(bismillah);
        ImageView surah_footer = new ImageView(mctx);
        surah_footer.setImageResource(R.drawable.surah_footer);
        footer_container.addView(surah_footer);
        // Surahs 1 and 9 get neither header nor footer. Every other surah has one header row, so
        // ayah 1 of surah 2 sits at list position 1, and the position math elsewhere subtracts or
        // adds that row.
        if((app.get_current_surah() != 1) && (app.get_current_surah() != 9)) {
      	ayah_view.addHeaderView(bismillah_container);
        ayah_view.addFooterView(footer_container);
        ayah_view.setHeaderDividersEnabled(false);
        ayah_view.setFooterDividersEnabled(false);
        }
        AyahPicker.setGravity(Gravity.CENTER);
		AyahPicker.addView(player_info_container);
		AyahPicker.addView(ayah_view);
		AyahPicker.setBackgroundColor(app.universal_bg_color);
    	return "success";
    }
	
    /**
     * Runs on the main thread after doInBackground. It must come after loading because the
     * controls take load_ayahs and ayah_view, which only exist once that step has run.
     */
    @Override
    protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Title reads "Surah N: " with column 0 and column 1 of the surah's row, joined by " - ".
		AyahActivity.this.setTitle("Surah " + app.current_surah_number + ": " + QuranMetadata.surah_desc[app.current_surah_number - 1][0] + " - " + QuranMetadata.surah_desc[app.current_surah_number - 1][1]);
		ayah_view.setAdapter(load_ayahs);
		// Example: a saved position of 5 in surah 2 selects list row 6, where the header row
		// counts as row 0; in surah 1 it selects row 5 directly.
		if (mListPosition !=  0) {
			// surahs 1 and 9 have no bismillah header row to skip
			if (app.get_current_surah() == 1 || app.get_current_surah() == 9) {
				ayah_view.setSelection(mListPosition);
			} else {
				ayah_view.setSelection(mListPosition + 1);
			}
        }
		ayah_controls = new AyahPlayerControls(mctx, app, ayah_view, load_ayahs, ayah_player_info, this_activity, ayah_player_seek);
		// Registered once per load; onDestroy unregisters it only if it was created, since a
		// destroy before loading finished leaves it null.
		myNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver(app, app.ayah_pause_button);
		registerReceiver(myNoisyAudioStreamReceiver, PlaybackFilter);
  	    ayah_controls.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  	    second_controls = new AyahPlayerControls2(mctx, app, ayah_view, load_ayahs, ayah_player_info, current_translation_info, ayah_controls, this_activity);
  	    second_controls.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  	  //Ayah player bottom controls bar
  	slide_content.addView(ayah_controls);
    slide_content.addView(ayah_player_seek);
    slide_content.addView(current_translation_info);
    slide_content.addView(second_controls);
    // Leaving this screen for the ayah-by-ayah screen carries the top visible ayah through
    // app.current_ayah_number.
    second_controls.ayahbyayah_toggle_button.setOnClickListener(new View.OnClickListener() {
	public void onClick(View v) {
		app.displayToast(mctx, v, "Switching to Ayah by Ayah View", Toast.LENGTH_SHORT);
		// The top row's ayah, less the bismillah header row (ayah 1 while the header is on top),
		// opens the ayah-by-ayah screen. This activity then finishes, so only the new screen remains.
		app.current_ayah_number = Math.max(ayah_view.getFirstVisiblePosition() - ayah_view.getHeaderViewsCount(), 0) + 1;
		second_controls.handleAnimation(second_controls.ayahbyayah_toggle_button);
		Intent newIntent = new Intent(mctx, AyahbyAyahActivity.class);  
		mctx.startActivity(newIntent);
		finish();
       }	
    });
	// Fast scroll was off during loading and is turned on only now that the adapter is attached.
	ayah_view.setFastScrollEnabled(true);
	ayah_view.invalidateSectionIndexer();
	// Replaces the progress screen set in onPreExecute.
	setContentView(ayat_slide);
	// The listener is registered only when the telephony service is available, and onDestroy
	// removes it with LISTEN_NONE.
	phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
		 	// Playback is paused only on ringing and only if an ayah is playing, not stopped or
		 	// paused. call_received tells onResume to resume playback later.
		 	if (state == TelephonyManager.CALL_STATE_RINGING) {
		 		System.out.println("setting call state to true");
		 		if(!app.ayah_is_stopped && !app.ayah_is_paused)
		 		{
		 			app.call_received = true;
		 			if(app.ayah_pause_button != null) {
		 				// Clicking the pause button pauses through the same handler as a user tap;
		 				// call_received is set even when no pause button exists.
		 				app.ayah_pause_button.performClick();
		 			}
		 		}
		     }
		     super.onCallStateChanged(state, incomingNumber);
		 }
	};
		mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// With surah trail on and nothing playing, every ayah is checked and playback starts at
		// once, without user input.
		if(app.surah_trail_on && app.ayah_is_stopped) {
			select_all.setChecked(true);
			load_ayahs.checkAll(app.get_current_surah() - 1);
			app.ayah_play_button.performClick();
		}
    }
    
        
    
  }
   /**
    * Unregisters the two download receivers that onResume registers, so each pause must pair with
    * a resume; Android throws IllegalArgumentException when unregistering a receiver that is not
    * registered.
    */
   @Override
   protected void onPause() {
        super.onPause();
        unregisterReceiver(msurahdownloadreceiver);
        unregisterReceiver(canceldlreceiver);
        // A surah still downloading in either map is recorded, so the next onResume can update the
        // button once the download has finished.
        if(app.surahs_downloading.containsKey(app.get_current_surah()) || app.english_downloading.containsKey(app.get_current_surah()))
        	check_if_surah_downloaded = app.get_current_surah();
        app.check_exit(app.ayah_play_button, app.ayah_pause_button);
    }
    
   /**
    * Each cleanup is guarded because loading may not have finished, and the receiver, drawer
    * content and phone listener are only created in onPostExecute.
    */
   @Override
   protected void onDestroy() {
        super.onDestroy();
        if (myNoisyAudioStreamReceiver != null)
        	unregisterReceiver(myNoisyAudioStreamReceiver);
        if (slide_content != null)
        	slide_content.removeAllViews();
        if(mgr != null && phoneStateListener != null) {
        	mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    
   
   /**
    * The app state must be initialized before anything reads the current surah. Saved state is
    * read first and the intent extras second, so an intent's ayah_pos or widget state overrides
    * the saved values when both are present.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		app.check_initialized();
		mctx = this;
        current_orientation = getResources().getConfiguration().orientation;
        this_activity = this;
        // Android requires requestWindowFeature before any content view is set, and here that
        // happens first in ShowAyahs; in landscape the title bar is dropped.
        if(current_orientation != Configuration.ORIENTATION_PORTRAIT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (savedInstanceState != null) {
                        if (savedInstanceState.containsKey("ayah_pos")) {
                                mListPosition = savedInstanceState.getInt("ayah_pos");
                        }
                        if (savedInstanceState.containsKey("current_state")) {
                                app.set_current_state(savedInstanceState.getBundle("current_state"));                                
                        }        
        }
        // Extras may carry a start position and a state bundle under the widget's key, either of
        // which replaces what was restored above.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
                        if(extras.containsKey("ayah_pos")) {
                                mListPosition = extras.getInt("ayah_pos");
                        }
                        if (extras.containsKey("com.understandquran.quranwords.widgets.current_state")) {
                                Bundle widget_state = extras.getBundle("com.understandquran.quranwords.widgets.current_state");
                                app.set_current_state(widget_state); 
                        }
        }
		// Loading runs on every create, including after rotation, with mListPosition already
		// restored.
		new ShowAyahs().execute();		
   }
   
   /**
    * Registers both download receivers anew each time, then applies changes made while this screen
    * was hidden: a finished download, a changed qari or translation, and a call that paused
    * playback.
    */
   @Override
   protected void onResume() {
		super.onResume();
		IntentFilter filter;
        filter = new IntentFilter(SurahDownloadResponseReceiver.ACTION_RESP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        msurahdownloadreceiver = new SurahDownloadResponseReceiver();
        registerReceiver(msurahdownloadreceiver, filter);
        IntentFilter filter2;
        filter2 = new IntentFilter(CancelAyahDownloadResponseReceiver.ACTION_RESP);
        filter2.addCategory(Intent.CATEGORY_DEFAULT);
        canceldlreceiver = new CancelAyahDownloadResponseReceiver();
        registerReceiver(canceldlreceiver, filter2);
        // The button is toggled for the first matching case only: the English download, then qari
        // slot 0, then slot 1, then slot 2. A set slot whose surah is not downloaded is passed over.
        if (check_if_surah_downloaded != -1) {
         	// Unlike the other branches, the English case tests the current surah rather than the
         	// recorded one.
         	if (app.english_downloaded.containsKey(app.get_current_surah()))
         		ayah_controls.toggle_play_download_progress_button();
         	else if (app.surahs_downloaded[0].containsKey(check_if_surah_downloaded)) 
            			ayah_controls.toggle_play_download_progress_button();
          	else if (app.selected_qaris[1].isSet() && app.surahs_downloaded[1].containsKey(check_if_surah_downloaded)){
                			ayah_controls.toggle_play_download_progress_button();
                } else if (app.selected_qaris[2].isSet()){
            		if (app.surahs_downloaded[2].containsKey(check_if_surah_downloaded))  
                			ayah_controls.toggle_play_download_progress_button();
                }
        }
        	// The flag is cleared only when the controls exist, so a qari change made before
        	// loading finishes stays pending until a later resume.
        	if (app.qari_changed)
        	{
           		if(ayah_controls != null) {
           			ayah_player_info.setText(app.not_playing_info());
           			ayah_controls.toggle_play_download_progress_button();
           			app.qari_changed = false;
        		}
           	}
        	// Like the qari flag, this stays set until the adapter and header text exist to be
        	// updated.
        	if (app.translation_changed)
        	{
        		if(load_ayahs != null && current_translation_info != null) {
           		load_ayahs.reQueryTranslation();
           		current_translation_info.setText("Translation: " + app.get_selected_translation_names()); 
           		app.translation_changed = false;
        		}
           	}
        	
           	// The phone listener sets call_received when it pauses playback for a ringing call.
           	// Playback resumes only if it is still paused, and the flag is cleared either way.
           	if (app.call_received) {
            	if (app.ayah_is_paused) {
            		app.ayah_play_button.performClick();
            		app.displayToast(mctx, app.ayah_play_button, "Resuming Playback", Toast.LENGTH_SHORT);
            		System.out.println("resuming playback");
            	}
            	app.call_received = false;
            }
        }
   
      	
   @Override
   protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The saved position is the top ayah row's, without the bismillah header row, as an
        // intent's ayah_pos gives it.
        mListPosition = Math.max(ayah_view.getFirstVisiblePosition() - ayah_view.getHeaderViewsCount(), 0);
        // Example: in surah 2 with list position 3 on top, 3 - 1 = 2 is saved, and onPostExecute
        // restores it with setSelection(3).
        state.putInt("ayah_pos", mListPosition);
        // The app's current state is saved alongside the position, and onCreate restores it
        // through set_current_state.
        state.putBundle("current_state", app.save_current_state());        
   }
  
   /**
    * Only request code 1 is handled. Result codes 1 and 2 mean a gem was added or removed, so the
    * rows are redrawn and a toast is shown; -1 and -2 report a failure; any other code does
    * nothing. The null checks cover a result arriving before loading has built the views.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch(requestCode) { 
    case (1) :
      if (resultCode == 1) {
    	  if(load_ayahs != null) {
        	load_ayahs.notifyDataSetChanged();
    	  } 
    	  if(ayat_slide != null) {
          app.displayToast(mctx, ayat_slide, "Gem Added To Your List", Toast.LENGTH_SHORT);
    	  }
      } else if (resultCode == -1) {
    	  if(ayat_slide != null) {
          app.displayToast(mctx, ayat_slide, "Failed To Add Gem To List, Please Try Again", Toast.LENGTH_SHORT);
    	  }
      } else if (resultCode == 2) {
    	  if(load_ayahs != null) {
          load_ayahs.notifyDataSetChanged();
    	  }
    	  if(ayat_slide != null) {
          app.displayToast(mctx, ayat_slide, "Removed Gem From Your List", Toast.LENGTH_SHORT);
    	  }
        } else if (resultCode == -2) {
        	if(ayat_slide != null) {
        	app.displayToast(mctx, ayat_slide, "Failed To Remove Gem From List, Please Try Again", Toast.LENGTH_SHORT);
        	}
        }
      break;
    }
   }
   
   /**
    * Updates the play/download button when a surah download is cancelled; it is registered in
    * onResume and unregistered in onPause.
    */
   public class CancelAyahDownloadResponseReceiver extends BroadcastReceiver
   {
        public static final String ACTION_RESP =
                      "com.mamlambo.intent.action.SURAH_CANCELLED";
   
        @Override
        public void onReceive(Context context, Intent intent) {
              // The cancelled surah number is used only in the toast: whether the button toggles
              // depends solely on the qari name, not on which surah was cancelled.
              Bundle extra = intent.getExtras();
              final int surah_number = extra.getInt("cancelled_surah");
              final String qari_name = extra.getString("cancelled_qari");
              // Posting to the list's root view runs the toast on the main thread.
              ayah_view.getRootView().post(new Runnable() {
            	      public void run() {
                	      Toast.makeText(mctx, "Surah " + surah_number + " for " + qari_name + " download has been cancelled" , Toast.LENGTH_LONG).show();
            	      }
              });
              // The controls do not exist until loading finishes; their constructor then sets the
              // button itself.
              if (ayah_controls == null) return;
              // Only the first matching branch toggles the button. A set slot whose name does not
              // match is passed over, so slot 2 is still compared.
              if (qari_name.equals("Ibrahim Walk"))
                  		ayah_controls.toggle_play_download_progress_button();
              else if (qari_name.equals(app.selected_qaris[0].getSelected_qari_name()))
            	  ayah_controls.toggle_play_download_progress_button();
              else if (app.selected_qaris[1].isSet() && qari_name.equals(app.selected_qaris[1].getSelected_qari_name())){
            	  		ayah_controls.toggle_play_download_progress_button();
              }
              else if (app.selected_qaris[2].isSet()){
            	  if (qari_name.equals(app.selected_qaris[2].getSelected_qari_name()))
            	  ayah_controls.toggle_play_download_progress_button();
              }
        }
   }
   
   /**
    * Reports a finished or failed download, then refreshes the button and rows if the download was
    * for the surah on screen.
    */
   public class SurahDownloadResponseReceiver extends BroadcastReceiver
   {
        public static final String ACTION_RESP =
                      "com.mamlambo.intent.action.SURAH_DOWNLOADED";

        @Override
        public void onReceive(Context context, Intent intent) {
              final Bundle extra = intent.getExtras();
              // This local shadows the activity's mctx, so the toast uses the context the
              // broadcast arrived with.
              final Context mctx = context;
              // omsg carries the surah number and omsg2 the qari name; a download_error key
              // switches the toast to the error message.
              final int surah_number = extra.getInt("omsg");
              final String qari_name = extra.getString("omsg2");
              ayah_view.getRootView().post(new Runnable() {
            	      public void run() {
            	    	  if(!extra.containsKey("download_error")) {
                	      Toast.makeText(mctx, "Surah " + surah_number + " for " + qari_name + " has completed downloading" , Toast.LENGTH_LONG).show();
            	    	  } else {
            	    	  Toast.makeText(mctx, "Error downloading Surah " + surah_number + " for " + qari_name + ".  Try again," +
            	    	  		" if this problem persists, please submit a defect from the Help menu." , Toast.LENGTH_LONG).show();
            	    	  }
            	      }
              });
              
              // The refresh is skipped for other surahs and for broadcasts that arrive before the
              // controls exist.
              if (app.get_current_surah() == surah_number && ayah_controls != null) {
            	  ayah_controls.toggle_play_download_progress_button();
            	if (ayah_view != null) {
                    // When header views exist, ListView wraps the adapter in a
                    // HeaderViewListAdapter, so the wrapped adapter must be taken out before
                    // notifying; surahs 1 and 9 have no header and use the adapter directly.
                    if (ayah_view.getHeaderViewsCount() > 0) {
                    	((BaseAdapter) ((HeaderViewListAdapter) ayah_view.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                    } else {
                    	((BaseAdapter) ayah_view.getAdapter()).notifyDataSetChanged();
                    }
                    ayah_view.refreshDrawableState();
                  }
              }
        }
   }
}
