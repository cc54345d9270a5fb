/*
 * Shows the user's word bookmark lists in an expandable list with a sliding drawer of playback
 * controls, and keeps playback in step with the activity lifecycle and phone calls. onCreate
 * inflates the slide layout, builds the info text, empty-list message and list, and puts both
 * control rows and a seek bar in the drawer. The controls and the list share one
 * WordBookMarksAdapter and the MyApplication state. onResume registers the download and cancel
 * receivers that onPause unregisters, so the two calls must stay paired. A ringing call pauses
 * playback and sets app.call_received, which onResume uses to resume it; the list position and app
 * state are saved and restored through the instance bundle.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

public class WordBookMarksActivity extends Activity{

	LinearLayout surah_player_list;
	ExpandableListView bookmarks_view;
	TextView empty_list;
	WordBookMarksAdapter bookmarks_adapter;
	SeekBar ayah_player_seek;
	TextView bookmark_word_player_info;
	TextView bookmark_ayah_player_info;
	SlidingDrawer slidingDrawer;
	Button slideButton;
	private LayoutInflater mInflater;
	LinearLayout slide_content;
	RelativeLayout ayat_slide;
	//TelephonyManager for phoneStateListener
	PhoneStateListener phoneStateListener;
	TelephonyManager mgr;
	WordBookMarkPlayerControls bookmark_controls;
	WordBookMarkPlayerControls2 bookmark_controls2;
	
	/**
	 * Both receivers are created anew in every onResume and unregistered in onPause, so they are
	 * registered only while the activity is in the foreground.
	 */
	private ResponseReceiver receiver;
	private CancelDownloadResponseReceiver receiver2;
	/**
	 * First visible row of the list. It is saved in onSaveInstanceState and applied in onResume,
	 * and is 0 when nothing was saved.
	 */
	private int mListPosition;
	private Context mctx;
	private MyApplication app;
	MyListView ayah_view;
	public static TafsirAdapter current_tafsir_adapter;
	int my_highlighter = R.drawable.list_selector_focused;
	public static Context app_context;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Must match the registerReceiver calls in onResume; unregistering a receiver that was
		// never registered throws, so registration must stay in onResume.
		unregisterReceiver(receiver);
		unregisterReceiver(receiver2);
		
		// Hands the word-bookmark play and pause buttons to the application's check_exit on every
		// pause.
		app.check_exit(app.bookmark_word_play_button,app.bookmark_word_pause_button);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Scrolls back to the row restored in onCreate or onRestoreInstanceState.
		bookmarks_view.setSelection(mListPosition);
		
		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		registerReceiver(receiver, filter);
		
		// Cancel broadcasts go to a separate receiver, which is given the bookmark list, adapter,
		// application and context; its second argument is null here.
		IntentFilter filter2 = new IntentFilter("com.mamlambo.intent.action.SURAH_CANCELLED");
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
		receiver2 = new CancelDownloadResponseReceiver(bookmarks_view,null,bookmarks_adapter,app,mctx);
		registerReceiver(receiver2, filter2);
		
		// If playback was stopped, the main controls are reset through reset_player each time the
		// activity returns.
		if (app.bookmark_word_is_stopped == true)
			bookmark_controls.reset_player();
		
		// call_received is cleared after this check whether or not playback resumes, so one call
		// leads to at most one resume.
		if (app.call_received ==true){
			//onResume is also called after a call, so only resume if playback was paused
				if (app.bookmark_word_is_paused==true){
					app.bookmark_word_play_button.performClick();
					app.displayToast(mctx, app.bookmark_word_play_button, "Resuming Playback", 0);
					
					System.out.println("resuming playback");
				}
			app.call_received = false;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MyApplication)this.getApplication();
		mctx=WordBookMarksActivity.this;
		// Called before any app field is read below; the state restore and all the views use app
		// values such as colors and sizes.
		app.check_initialized();
		
		// On recreation, list_pos gives the saved scroll row, and current_state is handed back to
		// the application before the controls are built, so they read the restored flags.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("list_pos")){
				mListPosition =savedInstanceState.getInt("list_pos");
			}
			if (savedInstanceState.containsKey("current_state")){
				app.set_current_state(savedInstanceState.getBundle("current_state"));
			}
		}
		
		ayah_player_seek = new SeekBar(mctx);
		mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The slide layout is the whole screen: it holds the drawer (slide_play_controls, handle,
		// content) and the ayat_view area for the list, and becomes the content view at the end of
		// onCreate.
		ayat_slide = (RelativeLayout)mInflater.inflate(R.layout.ayah_slide_controls, null, false);
		LinearLayout WordPicker;
		
		
		slide_content = (LinearLayout) ayat_slide.findViewById(R.id.content);
		//Set the background to the currently selected theme
		slide_content.setBackgroundColor(app.tray_color);
		
		slidingDrawer = (SlidingDrawer)ayat_slide.findViewById(R.id.slide_play_controls);
		slideButton = (Button)ayat_slide.findViewById(R.id.handle);
		// The handle's background switches between the close and open pictures as the drawer opens
		// and closes.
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
		WordPicker = (LinearLayout)ayat_slide.findViewById(R.id.ayat_view);
		
		bookmark_word_player_info = new TextView(mctx);
		bookmark_word_player_info.setTextSize(app.player_text_size);
		bookmark_word_player_info.setGravity(Gravity.CENTER);
		bookmark_word_player_info.setBackgroundColor(Color.BLACK);
		bookmark_word_player_info.setTypeface(Typeface.DEFAULT_BOLD);
		bookmark_word_player_info.setTextColor(Color.WHITE);
		bookmark_word_player_info.setText(app.not_playing_info());
		
		bookmarks_view = new ExpandableListView(mctx);
		bookmarks_adapter = new WordBookMarksAdapter(this,app, bookmarks_view);
		bookmarks_view.setAdapter(bookmarks_adapter);
		// Weight 1 lets the list take all the height left after the info text and the empty
		// message.
		bookmarks_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,1));
		// Row children cannot take focus, so taps and keys go to the list rows themselves.
		bookmarks_view.setDescendantFocusability(ExpandableListView.FOCUS_BLOCK_DESCENDANTS);
		setTitle("Click to expand a bookmark and see its entries");
		bookmarks_view.onSaveInstanceState();
		bookmarks_view.setVerticalFadingEdgeEnabled(false);
		bookmarks_view.setBackgroundColor(app.universal_bg_color);
		bookmarks_view.setFastScrollEnabled(true);
		bookmarks_view.setCacheColorHint(app.universal_bg_color);
		
		
		empty_list = new TextView(mctx);
		empty_list.setText("You do not have any words bookmarked.\n\nWhen viewing the details of a word by touching it, touch the bookmark button to bookmark it to a list.  Your word bookmark lists will be displayed here.");		
		empty_list.setGravity(Gravity.CENTER);
		empty_list.setTextColor(app.default_arabic_fg_color);
		empty_list.setTypeface(Typeface.DEFAULT_BOLD);
		

		// Decided once here from the number of bookmark lists at creation time.
		if (bookmarks_adapter.getGroupCount() > 0)
			empty_list.setVisibility(View.GONE);
		else
			empty_list.setVisibility(View.VISIBLE);
		
		
		
		// The second row is given the first row so that its qari dialog can act on the main
		// controls; both rows and the list share bookmarks_adapter.
		bookmark_controls = new WordBookMarkPlayerControls(mctx,app, bookmarks_adapter, bookmarks_view, bookmark_word_player_info,ayah_player_seek);
		bookmark_controls2 = new WordBookMarkPlayerControls2(mctx,app, bookmark_controls, bookmarks_adapter,bookmark_word_player_info, bookmarks_view);
		int orientation = getResources().getConfiguration().orientation;
		
		// Added in this order: main controls, seek bar, second row.
		slide_content.addView(bookmark_controls);
		slide_content.addView(ayah_player_seek);
		slide_content.addView(bookmark_controls2);
		WordPicker.addView(bookmark_word_player_info);
		WordPicker.addView(empty_list);
		WordPicker.addView(bookmarks_view);
		
	//Set the background theme colors
	WordPicker.setBackgroundColor(app.universal_bg_color);
	// This title replaces the one set earlier in onCreate.
	this.setTitle("Touch The Bookmark To Load The Related Ayah And Word");	
		
	// Create a PhoneStateListener that pauses playback when a call comes in
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				switch (state) {
				// Only the ringing state is handled; playback is paused through the pause button,
				// and call_received is set only when playback was playing (not stopped or paused), so
				// onResume resumes only what this pause stopped.
				case TelephonyManager.CALL_STATE_RINGING:
					System.out.println("setting call state to true");
					if (app.bookmark_word_is_stopped == false && app.bookmark_word_is_paused == false){
					app.call_received = true;
					if (app.bookmark_word_pause_button != null){
						app.bookmark_word_pause_button.performClick();
					}
					}
					break;
				}

				super.onCallStateChanged(state, incomingNumber);
			}
		};

		// Register the listener with the telephony manager
			mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// getSystemService can return null on devices without telephony, and then no listener
			// is registered; onDestroy makes the same check.
			if (mgr != null) {
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
	this.setContentView(ayat_slide);
	}
	
	 @Override
     protected void onRestoreInstanceState(Bundle savedInstanceState) {
          super.onRestoreInstanceState(savedInstanceState);
          // Reads the same key that onCreate reads; getInt gives 0 if the key is missing.
          mListPosition = savedInstanceState.getInt("list_pos");
     }
	
	 @Override
    protected void onSaveInstanceState(Bundle outState) {
              super.onSaveInstanceState(outState);
              // Records the first visible row so onResume can scroll back to it after recreation.
              mListPosition = bookmarks_view.getFirstVisiblePosition();
              outState.putInt("list_pos", mListPosition);
              // The application's playback state is stored under current_state, which onCreate
              // passes back to set_current_state.
              outState.putBundle("current_state", app.save_current_state());
    }
	
	@Override
	   public void onDestroy() {
	        super.onDestroy();
	        if (mgr != null) {
	        	// Stops call-state callbacks, so the listener no longer pauses playback after the
	        	// activity is gone.
	        	mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	        }
	}
	 
	 public class ResponseReceiver extends BroadcastReceiver {
			/**
			 * Action string that the download receiver filters on in onResume.
			 */
			public static final String ACTION_RESP = "com.mamlambo.intent.action.SURAH_DOWNLOADED";
			
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	// In the extras, omsg is the surah number and omsg2 is the qari name, and the
		    	// presence of download_error marks a failed download. A broadcast without extras
		    	// fails at getInt.
		    	final Bundle extra = intent.getExtras();
		    	final int surah_number = extra.getInt("omsg");
		    	final String qari_name = extra.getString("omsg2");
		    	// The toast and the adapter refresh are posted to the list's root view, so they
		    	// run on the UI thread after the current message.
		    	bookmarks_view.getRootView().post(new Runnable() {  
		              public void run() {
		            	  if (!extra.containsKey("download_error"))
		            	  	Toast.makeText(mctx, "Surah " + surah_number + " for " + qari_name + " has completed downloading", Toast.LENGTH_LONG).show();
		            	  else
		            		  Toast.makeText(mctx, "Error downloading Surah " + surah_number + " for " + qari_name + ".  Try again, if this problem persists, please submit a defect from the Help menu.", Toast.LENGTH_LONG).show();
		            	  // Redraws the bookmark list after either outcome, so the rows show the
		            	  // new download state.
		            	  bookmarks_adapter.notifyDataSetChanged();
		    	  }
		    });
		    }
		  
		}
	 
	
		
	 
}
