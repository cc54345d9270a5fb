/*
 * Screen listing surah bookmark groups in an expandable list, with playback controls in a sliding
 * drawer. onCreate builds the views in code inside an inflated drawer layout: the player info
 * text, an empty-list message and the list go in the upper area, and the two control rows with a
 * seek bar between them go in the drawer. Download-finished and download-cancelled receivers are
 * registered in onResume and unregistered in onPause, so they are only active while the screen is
 * in front. On an incoming ring, a phone listener pauses active playback and sets call_received,
 * and onResume then presses play to resume. The list position and the application's player state
 * are saved to the instance bundle and restored from it.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

public class SurahBookmarksActivity extends Activity {
	
	private LayoutInflater mInflater;
	private MyApplication app;	
	ExpandableListView bookmarks_view;
	private int mListPosition;
	private Context mctx;
	private ResponseReceiver receiver; 		//processes surah download responses
	private CancelDownloadResponseReceiver receiver2;  //processes download cancels
	SurahBookmarksAdapter bookmarks_adapter;
	LinearLayout surah_player_list;
	SeekBar surah_player_seek;
	TextView bookmark_surah_player_info;
	SurahBookmarkPlayerControls bookmark_controls; 
	SurahBookmarkPlayerControls2 bookmark_controls2;
	TextView empty_list;
	int my_highlighter = R.drawable.list_selector_focused; 
	RelativeLayout ayat_slide;
	LinearLayout SurahPicker;
	TelephonyManager mgr;
	PhoneStateListener phoneStateListener;
	SlidingDrawer slidingDrawer;
	Button slideButton;
	LinearLayout slide_content;
	public static Context app_context;
	public static TafsirAdapter current_tafsir_adapter;
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both receivers are created and registered in onResume, so each pause unregisters exactly
		// the pair the last resume registered.
		unregisterReceiver(receiver);
		unregisterReceiver(receiver2);
		app.check_exit(app.bookmark_surah_play_button, app.bookmark_surah_pause_button);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		
		//scroll to the position they were at in the list
		bookmarks_view.setSelection(mListPosition);
		
	    // Create and register BroadcastReceivers for the custom Intents sent when a surah
	    // has been downloaded or when a surah download is cancelled.
	    IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
	    filter.addCategory(Intent.CATEGORY_DEFAULT);
	    // A fresh receiver is built on every resume. This replaces the instance that the previous
	    // onPause already unregistered.
	    receiver = new ResponseReceiver();
	    registerReceiver(receiver, filter);
	    IntentFilter filter2 = new IntentFilter("com.mamlambo.intent.action.SURAH_CANCELLED");
	    filter2.addCategory(Intent.CATEGORY_DEFAULT);
	    receiver2 = new CancelDownloadResponseReceiver(bookmarks_view, null, bookmarks_adapter, app, mctx);
	    registerReceiver(receiver2, filter2);
		
	    // If playback was stopped while the screen was away, the main controls are put back to
	    // their idle state.
	    if(app.bookmark_surah_is_stopped == true) {
	    	bookmark_controls.reset_player();
	    }
	    
	    //coming back from a call
	    if(app.call_received) {
	    	// Playback resumes only if it is still paused. call_received is cleared either way, so
	    	// a later resume won't press play again.
	    	if(app.bookmark_surah_is_paused) {
	    		app.bookmark_surah_play_button.performClick();
	    		app.displayToast(mctx, app.bookmark_surah_play_button, "Resuming Playback", Toast.LENGTH_SHORT);
	    		System.out.println("resuming playback");
	    	}
	    	app.call_received = false;
	    }  
		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) this.getApplication(); 
        mctx = this;
        app.check_initialized();
        
		//restore the current player state
		if (savedInstanceState != null) {
			if(savedInstanceState.containsKey("list_pos")) {
				mListPosition = savedInstanceState.getInt("list_pos");
			}
			if(savedInstanceState.containsKey("current_state")) {
				app.set_current_state(savedInstanceState.getBundle("current_state"));
			}
		}
        
		mInflater = (LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		// The layout is inflated without a parent and only becomes the content view once every
		// child has been added.
		ayat_slide = (RelativeLayout)mInflater.inflate(R.layout.ayah_slide_controls, null, false);
		
		SurahPicker = (LinearLayout)ayat_slide.findViewById(R.id.ayat_view);
		
		slide_content = (LinearLayout)ayat_slide.findViewById(R.id.content);
		slide_content.setBackgroundColor(app.tray_color);
		
		slidingDrawer = (SlidingDrawer) ayat_slide.findViewById(R.id.slide_play_controls);
		slideButton = (Button) ayat_slide.findViewById(R.id.handle);
		
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener(){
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
		
		surah_player_seek = new SeekBar(mctx);
        
        bookmark_surah_player_info = new TextView(mctx);
        bookmark_surah_player_info.setTextSize(app.player_text_size);
        bookmark_surah_player_info.setGravity(Gravity.CENTER);
        bookmark_surah_player_info.setBackgroundColor(Color.BLACK);
        bookmark_surah_player_info.setTypeface(Typeface.DEFAULT_BOLD);
        bookmark_surah_player_info.setTextColor(Color.WHITE);
        bookmark_surah_player_info.setText(app.not_playing_info());
        
        bookmarks_view = new ExpandableListView(this);
	    // The adapter keeps a reference to the list view; it is set on the list before the list is
	    // added to the layout.
	    bookmarks_adapter = new SurahBookmarksAdapter(this, app, bookmarks_view);
        bookmarks_view.setAdapter(bookmarks_adapter);
        bookmarks_view.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        
        setTitle("Click to expand a bookmark and see its entries");
        
        bookmarks_view.onSaveInstanceState();
        
        //don't fade the edges of the list
        bookmarks_view.setVerticalFadingEdgeEnabled(false);
        
        //enable fast scrolling of this list
        bookmarks_view.setFastScrollEnabled(true);
        
        //make the cache color the same as the background
        bookmarks_view.setCacheColorHint(app.universal_bg_color);
        
        //display a please select a bookmark message if no bookmarks are in the list view
        empty_list = new TextView(mctx);
        empty_list.setText("You do not have any surahs bookmarked.\n\nIn the surah list view, check the surahs you would like to bookmark and touch the bookmark button to bookmark them to a list.  Your surah bookmark lists will be displayed here.");
        empty_list.setGravity(Gravity.CENTER);
        empty_list.setTextColor(app.default_arabic_fg_color);
        empty_list.setTypeface(Typeface.DEFAULT_BOLD);
        // The empty message is shown only when the adapter has zero bookmark groups at creation
        // time.
        if(bookmarks_adapter.getGroupCount() > 0) {
        	empty_list.setVisibility(View.GONE);
        }
        else {
        	empty_list.setVisibility(View.VISIBLE);
        }
        
		surah_player_list = new LinearLayout(this);
		surah_player_list.setOrientation(LinearLayout.VERTICAL);
		surah_player_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		// The main controls must exist first, because the second row takes them so its reciter
		// dialog can reach them.
		bookmark_controls = new SurahBookmarkPlayerControls(mctx, app, bookmarks_adapter, bookmark_surah_player_info, surah_player_seek);
        bookmark_controls2 = new SurahBookmarkPlayerControls2(mctx, app, bookmarks_adapter, bookmark_controls, bookmark_surah_player_info, bookmarks_view);
        // Drawer contents stack in this order: main controls, seek bar, second control row.
        slide_content.addView(bookmark_controls);
	    slide_content.addView(surah_player_seek);
	    slide_content.addView(bookmark_controls2);
		SurahPicker.addView(bookmark_surah_player_info);
		SurahPicker.addView(empty_list);
        SurahPicker.addView(bookmarks_view);
        SurahPicker.setBackgroundColor(app.universal_bg_color);
        
        setTitle("Check The Bookmarks You Would Like To Play Or Touch The Surah To Load It");
        
        //phone state listener to check for incoming calls
        phoneStateListener = new PhoneStateListener() {
        	@Override
            public void onCallStateChanged(int state, String incomingNumber) {
    			// Only a ringing call acts, and only while playback is running (neither stopped
    			// nor paused). Clicking the pause button reuses its normal pause path, and the
    			// null check covers the case where no pause button has been set yet.
    			if(state == TelephonyManager.CALL_STATE_RINGING) {
    				System.out.println("setting call state to true");
    				if(!app.bookmark_surah_is_stopped && !app.bookmark_surah_is_paused) {
	    				app.call_received = true;
	    				if(app.bookmark_surah_pause_button != null) {
	    					app.bookmark_surah_pause_button.performClick();
	    				}    				
    				}
    			}
    	        super.onCallStateChanged(state, incomingNumber);
        	}
        };
                
        //get a TelephonyManager to use for the phone call state listener declared above
        mgr = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
        // getSystemService can return null on devices without telephony, in which case call-based
        // pausing is skipped.
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        
        setContentView(ayat_slide);
    
    }
    
    //make sure we retrieve the last position the list was at before exiting the app for our display when returning
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the saved Bundle.
        mListPosition = savedInstanceState.getInt("list_pos");
        app.check_initialized();
    }    
    
    //make sure to save the last position the list was at before exiting the app for our display when returning
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The first visible row is stored so onResume can call setSelection and return the list to
        // it.
        mListPosition = bookmarks_view.getFirstVisiblePosition();
        savedInstanceState.putInt("list_pos",  mListPosition);
        savedInstanceState.putBundle("current_state", app.save_current_state());
    }
    
    /**
     * Reads the string in 6-character groups, skips the first 2 characters of each and parses the
     * next 4 as hexadecimal into one char. For example "xx0041yy0042" gives 'A' then 'B'. Integer
     * division drops any trailing group shorter than 6 characters, and a non-hex group throws
     * NumberFormatException.
     */
    public char[] getUnicodeString(String dbstring) {
		int str_len = dbstring.length() / 6;
		char[] reformatted_str = new char[str_len];
		for(int x=0; x < (str_len); x++) {
			String hexToInt = dbstring.substring( (x*6) + 2, (x*6) + 6);
			char c = (char)Integer.parseInt(hexToInt, 16);
			reformatted_str[x] = c; 
		}
    	return reformatted_str;
    }
	
	//converts surah and ayah position integers into a zero-padded mp3 file name
	public String position_to_file(Integer surah_pos, Integer ayah_pos) {
		String surah_number_string = surah_pos.toString();
		String surah_prepend = "";
		
		// Pads to 3 digits: surah 2 and ayah 15 give "002" + "015" + ".mp3" = "002015.mp3".
		// Numbers of 3 or more digits are used as they are.
		if (surah_number_string.length() == 1) {
			surah_prepend = "00"; 
		}
		else if (surah_number_string.length() == 2) {
			surah_prepend = "0";
		}
		
		String mp3surahnum = surah_prepend + surah_number_string; 
		
		String ayah_number_string = ayah_pos.toString();
		String ayah_prepend = "";
		
		if (ayah_number_string.length() == 1) {
			ayah_prepend = "00"; 
		}
		else if (ayah_number_string.length() == 2) {
			ayah_prepend = "0";
		}
		
		String mp3ayahnum = ayah_prepend + ayah_number_string;
		
		String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
		
		Log.v("DEBUG:", "returning file string " + converted_filename);
		return converted_filename;		
	}	    
    
    // Broadcast receiver for receiving surah download status updates
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_RESP = "com.mamlambo.intent.action.SURAH_DOWNLOADED";
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	Bundle extra = intent.getExtras();
			// The surah number and reciter name are read from the extras immediately and captured
			// as finals for the posted toast.
			final int surah_number = extra.getInt("omsg");
			final String qari_name = extra.getString("omsg2");
			final Bundle v_extra = extra;
			// The toast is posted to the list's root view and shown on a later pass of the UI
			// thread. The adapter refresh below therefore runs first.
			bookmarks_view.getRootView().post(new Runnable() {

				@Override
				public void run() {
					// The error message is chosen by whether a download_error extra is present at
					// all; its value is never read.
					if(!v_extra.containsKey("download_error")) {
						Toast.makeText(mctx, "Surah " + surah_number + " for " + qari_name + " has completed downloading", Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(mctx, "Error downloading Surah " + surah_number + " for " + qari_name + ".  Try again, if this problem persists, please submit a defect" +
								" from the Help menu.", Toast.LENGTH_LONG).show();
					}
				}
				
			});
			//update the display to reflect that this surah is downloaded
			bookmarks_adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mgr != null) {
            // The listener is detached so rings after destruction no longer click the pause button
            // through the application object.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        surah_player_list.removeAllViews();
    }    
    
}
