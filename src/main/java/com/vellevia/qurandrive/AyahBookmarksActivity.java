/*
 * Shows the ayah bookmark lists in an expandable list, with a sliding drawer below that holds the
 * main bookmark player controls, a seek bar and the second button row. onCreate builds all views
 * and starts listening for phone calls. onResume registers the receivers for surah download and
 * cancel broadcasts, and onPause unregisters them, so they only work while the screen is in front.
 * When the phone rings, playing audio is paused and app.call_received is set, and the next
 * onResume presses play again. The list scroll position and the app's player state are saved in
 * the instance bundle and read back on recreation.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

public class AyahBookmarksActivity extends Activity {
	private MyApplication app;
	AyahBookmarksAdapter bookmarks_adapter;
	AyahBookMarkPlayerControls bookmark_controls;
	AyahBookMarkPlayerControls2 bookmark_controls2;

	//SlidingDrawer vars
	SlidingDrawer slidingDrawer;
	RelativeLayout ayat_slide;
	LinearLayout slide_content;
	private LayoutInflater mInflater; 
	Button slideButton;	
	
	ExpandableListView bookmarks_view;
	MyListView ayah_view;
	SeekBar ayah_player_seek;
	
	LinearLayout AyahPicker;
	TextView empty_list;
	TextView bookmark_ayah_player_info;
	
	PhoneStateListener phoneStateListener;
	TelephonyManager mgr;

	private Context mctx;

	int my_highlighter = R.drawable.list_selector_focused;
	private ResponseReceiver receiver;
	private CancelDownloadResponseReceiver receiver2;
	/**
	 * Index of the first visible list row. It is saved under "list_pos", read back in onCreate or
	 * onRestoreInstanceState, and applied in onResume.
	 */
	private int mListPosition;
	public static Context app_context;

	@Override
	protected void onPause() {
		super.onPause();
		// Each onResume registers a new pair of receivers, so this call releases exactly the pair
		// from the last resume.
		unregisterReceiver(receiver);
		unregisterReceiver(receiver2);
		app.check_exit(app.bookmark_ayah_play_button, app.bookmark_ayah_pause_button);
	}

	@Override
	protected void onResume() {        
		super.onResume();
		// Scrolls back to the row saved before the activity was recreated. It is 0 when nothing
		// was saved.
		bookmarks_view.setSelection(mListPosition);

		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		registerReceiver(receiver, filter);
		IntentFilter filter2 = new IntentFilter("com.mamlambo.intent.action.SURAH_CANCELLED");
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
		// The cancel receiver gets the list, the adapter, the app and the context so it can update
		// the screen. Null is passed where it takes a view this screen does not have.
		receiver2 = new CancelDownloadResponseReceiver(bookmarks_view, null, bookmarks_adapter, app, mctx);
		registerReceiver(receiver2, filter2);
		
		// Playback may have stopped while the screen was in the background, so the main controls
		// are reset to match.
		if (app.bookmark_ayah_is_stopped) 
		{
			bookmark_controls.reset_player();
		}
		// call_received is only set by the phone listener when audio was playing. Play is pressed
		// only if playback is still paused. The flag is cleared in both cases so a later resume
		// does not start playback again.
		if (app.call_received)
		{
			if (app.bookmark_ayah_is_paused)
			{
				app.bookmark_ayah_play_button.performClick();
				app.displayToast(mctx, app.bookmark_ayah_play_button, "Resuming Playback", 0);
				System.out.println("resuming playback");
			}
			app.call_received = false;
		}
}
/**Listener for SURAH_DOWNLOADED **/                 
public class ResponseReceiver extends BroadcastReceiver {

	/**
	 * The same action string is used for the filter in onResume, so the service that sends it must
	 * use this exact value.
	 */
	public static final String ACTION_RESP = "com.mamlambo.intent.action.SURAH_DOWNLOADED";

	/**Invoke on receiving response**/                    
	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast must carry extras: "omsg" gives the surah number, "omsg2" gives the qari
		// name, and the presence of a "download_error" key picks the error message.
		final Bundle extra = intent.getExtras();
		final int surah_number;
		final String qari_name;
		surah_number = extra.getInt("omsg");   
		qari_name = extra.getString("omsg2");
		// The toast and the list refresh are posted to the view's message queue and run on the UI
		// thread after onReceive returns.
		bookmarks_view.getRootView().post(new Runnable() {
			public void run() {
				if (!extra.containsKey("download_error"))
				{
					Toast toast = Toast.makeText(mctx, "Surah " + surah_number + " for " + qari_name + " has completed downloading", Toast.LENGTH_LONG);
    			toast.show();
				}
				else
				{
					Toast toast = Toast.makeText(mctx, "Error downloading Surah " + surah_number + " for " + qari_name + ".  Try again, if this problem persists, please submit a defect from the Help menu.", Toast.LENGTH_LONG);
    			toast.show();
				}
				// The list is redrawn after success and after failure, so rows reflect the
				// finished attempt.
				bookmarks_adapter.notifyDataSetChanged();
			}
		});
	}
}
	
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The cast only works if the manifest declares MyApplication as the application class.
	app = (MyApplication) this.getApplication();
	mctx = this;
	
	app.check_initialized();
	
	// savedInstanceState is null on a first launch, and each key is checked before it is read. The
	// saved player state goes back onto the shared app object.
	if (savedInstanceState != null) 
	{
		if (savedInstanceState.containsKey("list_pos")) 
		{
			mListPosition = savedInstanceState.getInt("list_pos");
		}
		if (savedInstanceState.containsKey("current_state"))
		{
			app.set_current_state(savedInstanceState.getBundle("current_state"));
		}
	}
	
	// The seek bar is created before the controls because the main player controls are given it.
	// It is then placed in the drawer between the two button rows.
	ayah_player_seek = new SeekBar(mctx);
			
    mInflater = (LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout becomes the content view at the end of onCreate. The drawer handle
		// icon is swapped on open and close so it shows which way the drawer will move.
		ayat_slide = (RelativeLayout) mInflater.inflate(R.layout.ayah_slide_controls, null, false);
    slide_content = (LinearLayout) ayat_slide.findViewById(R.id.content);
    slide_content.setBackgroundColor(app.tray_color);
    slidingDrawer = (SlidingDrawer) ayat_slide.findViewById(R.id.slide_play_controls);
    slideButton = (Button) ayat_slide.findViewById(R.id.handle);
    slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

        public void onDrawerOpened() {
            slideButton.setBackgroundResource(R.drawable.close_drawer);
        }
    });
    slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {

        public void onDrawerClosed() {
            slideButton.setBackgroundResource(R.drawable.open_drawer);
        }
    });		
    
    
    AyahPicker = (LinearLayout) ayat_slide.findViewById(R.id.ayat_view);     
    // set up player info text field
	
	bookmark_ayah_player_info = new TextView(mctx);
	bookmark_ayah_player_info.setTextSize(app.player_text_size);
	bookmark_ayah_player_info.setGravity(Gravity.CENTER);
	bookmark_ayah_player_info.setBackgroundColor(Color.BLACK);
	bookmark_ayah_player_info.setTypeface(Typeface.DEFAULT_BOLD);
	bookmark_ayah_player_info.setTextColor(Color.WHITE);
										
	bookmark_ayah_player_info.setText(app.not_playing_info());
		
// Set up the content area
    bookmarks_view = new ExpandableListView(this);
    bookmarks_adapter = new AyahBookmarksAdapter(this,app, bookmarks_view);
    bookmarks_view.setAdapter(bookmarks_adapter);
   
    // With FOCUS_BLOCK_DESCENDANTS, the list rows take focus instead of the views inside them, so
    // touching a row reaches the list.
    bookmarks_view.setDescendantFocusability(ExpandableListView.FOCUS_BLOCK_DESCENDANTS);
    
    this.setTitle("Click to expand a bookmark and see its entries");
		
    bookmarks_view.onSaveInstanceState();
    bookmarks_view.setVerticalFadingEdgeEnabled(false);
    bookmarks_view.setFastScrollEnabled(true);
    
    bookmarks_view.setCacheColorHint(app.universal_bg_color);
    
    
    empty_list = new TextView(mctx);
    empty_list.setText("You do not have any ayahs bookmarked.\n\nWhen viewing a surah, check the ayahs you would like to bookmark and touch the bookmark button to bookmark them to a list.  Your ayah bookmark lists will be displayed here.");
    empty_list.setGravity(Gravity.CENTER);
    empty_list.setTextColor(app.default_arabic_fg_color);
    empty_list.setTypeface(Typeface.DEFAULT_BOLD);
    
    // The empty-list hint is shown only when the adapter has zero groups. This is checked once
    // here, when the screen is built.
    if(bookmarks_adapter.getGroupCount()>0)
    {
    	empty_list.setVisibility(View.GONE);
    }
    else
    {
    	empty_list.setVisibility(View.VISIBLE);
    }
    	
    // Set up the player controls

    bookmark_controls = new AyahBookMarkPlayerControls (mctx, app, bookmarks_adapter, bookmarks_view,bookmark_ayah_player_info, ayah_player_seek);
    // The second row needs the main controls it works with, so bookmark_controls must be built
    // first.
    bookmark_controls2 = new AyahBookMarkPlayerControls2(mctx, this.app, bookmark_controls, bookmarks_adapter, bookmark_ayah_player_info, bookmarks_view);
        
    int orientation = getResources().getConfiguration().orientation;
			
	// The order of addView calls sets the order on screen: info text, then the list, then the
	// empty-list hint.
	AyahPicker.addView(bookmark_ayah_player_info);
	AyahPicker.addView(bookmarks_view);
	AyahPicker.addView(empty_list);
	
	AyahPicker.setBackgroundColor(app.universal_bg_color);
	
	slide_content.addView(bookmark_controls);
	slide_content.addView(ayah_player_seek);
	slide_content.addView(bookmark_controls2);

// add a telephone listener, if there's an incoming call, pause
	phoneStateListener = new PhoneStateListener() {
		@Override
        public void onCallStateChanged(int state, String incomingNumber) {
	// Playback is paused only if it is playing, not stopped or paused, and call_received lets
	// onResume resume it afterwards.
	if (state == TelephonyManager.CALL_STATE_RINGING)
        {
        	System.out.println("setting call state to true");
        	if (!app.bookmark_ayah_is_stopped && !app.bookmark_ayah_is_paused)
        	{
        		app.call_received = true;
            	// The pause button is read from the app object, where it may not have been set
            	// yet, so it is checked for null before being clicked.
            	if (app.bookmark_ayah_pause_button!=null)
            	{
            		app.bookmark_ayah_pause_button.performClick();
            	}
        	}	
        }	
        super.onCallStateChanged(state, incomingNumber);
		}
	};
	// The call listener is registered in onCreate and removed only in onDestroy, so it can pause
	// playback while the screen is in the background.
	mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	if(mgr != null) {        
		mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

setContentView(ayat_slide);
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	// getInt returns 0 if "list_pos" is missing.
	mListPosition = savedInstanceState.getInt("list_pos");
}

@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// The first visible row is stored so onResume can scroll back to it. The app's player state is
	// stored next to it under "current_state".
	mListPosition = bookmarks_view.getFirstVisiblePosition();
	outState.putInt("list_pos", mListPosition);
	outState.putBundle("current_state", app.save_current_state());
}

// method to convert a string of unicode chars back to a unicode string
public char[] getUnicodeString(String dbstring)
{
	// each char takes 6 characters in the string (\\uXXXX).  So number of chars will be 1/6 of the length
	
	int str_len = dbstring.length()/6;
	// The string length is divided by 6, so any characters left over past the last full group of
	// six are ignored. For example, a 12-character input gives 2 chars, taken from hex digits 2–5
	// and 8–11. A non-hex digit throws NumberFormatException.
	char[] reformatted_str=new char[str_len];
	for (int x=0; x < str_len; x++)	
	{		
		// start at x*6 + 2, which skips the \ and the u, and grab 4 chars.  convert from hex to 
		// decimal representation
		reformatted_str[x] = (char) (Integer.parseInt(dbstring.substring(x*6+2,x*6+6),16));
	}
	return(reformatted_str);
	
}

// method to convert a surah and ayah position to a zero padded mp3 filename
public String position_to_file (Integer surah_pos, Integer ayah_pos)
{
	String converted_filename = new String();
	// For example, surah 114 and ayah 6 give "114" + "006" + ".mp3" = "114006.mp3". A null
	// argument fails when toString is called on it.
	String surah_number_string = surah_pos.toString();
	String prepend = new String();
	if (surah_number_string.length()==1)
	{
		prepend = "00";
	}	
	else if (surah_number_string.length()==2) 
	{
		prepend = "0";
	}
	
	String mp3surahnum= prepend + surah_number_string;
	
	String ayah_number_string = ayah_pos.toString();
	String ayah_prepend = new String();
	
	if (ayah_number_string.length()==1)
	{
		ayah_prepend = "00";
	}	
	else if (ayah_number_string.length()==2) 
	{
		ayah_prepend = "0";
	}
	
	String mp3ayahnum= ayah_prepend + ayah_number_string;
	converted_filename = mp3surahnum + mp3ayahnum + ".mp3";

	Log.v("DEBUG:","returning file string " + converted_filename);

	return (converted_filename);
}




@Override
public void onDestroy() {
	if (mgr != null) {
		// Stops call-state updates so the listener no longer pauses playback after the activity is
		// gone.
		mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	super.onDestroy();
}

}
