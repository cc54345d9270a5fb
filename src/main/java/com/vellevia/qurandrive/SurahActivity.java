/*
 * Shows the surah list in a sliding-drawer layout built in code, with a select-all checkbox, a
 * scrolling status line and player controls in the drawer, and keeps that screen in step with the
 * shared application object. onCreate builds the views and passes one adapter to the list, the
 * player controls and the master controls. onPause records download counts and onResume compares
 * them to decide whether the list must redraw. Two broadcast receivers are live only between
 * onResume and onPause, and a phone-state listener from onCreate to onDestroy pauses playback on
 * an incoming ring so onResume can resume it.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

public class SurahActivity extends Activity
{
    LinearLayout SurahPicker;
    CheckBox select_all;
    TextView surah_player_info;
    SeekBar surah_player_seek;
    SurahPlayerControls surah_controls;
    MasterControls surah_master;
    ListView surah_view;
    LinearLayout slide_content;
    LinearLayout player_info_container;
    RelativeLayout ayat_slide;
    SlidingDrawer slidingDrawer;
    Button slideButton;
    private Context mctx;
    private LayoutInflater mInflater;
	/**
	 * First visible row of the list, saved in onSaveInstanceState, restored in onCreate and
	 * applied in onResume.
	 */
	private int mListPosition;
	
	private ResponseReceiver receiver;
	private CancelDownloadResponseReceiver receiver2;
	
	/**
	 * Starts at -1 so the first onResume, which comes before any onPause, skips the count
	 * comparison; onPause overwrites both values.
	 */
	private int current_surahs_downloaded=-1;
	private int current_english_downloaded=-1;
	/**
	 * Snapshot taken in onPause and compared in onResume; it needs no sentinel because it is only
	 * read once the downloaded counts are no longer -1.
	 */
	private int current_surahs_downloading;
	private int current_english_downloading;
	
	private MyApplication app;
	TelephonyManager mgr;
	PhoneStateListener phoneStateListener;
	public static Context app_context;
	public static TafsirAdapter current_tafsir_adapter;
	
	SurahAdapter current_surah_adapter;

	@Override
    protected void onPause() {
        super.onPause();
        // Both receivers are registered in onResume, so each pause undoes exactly one
        // registration; leaving them registered would deliver broadcasts to a paused screen.
        unregisterReceiver(receiver);
        unregisterReceiver(receiver2);
        current_surahs_downloading=app.surahs_downloading.size();
        current_english_downloading=app.english_downloading.size();
		// Sums the three downloaded collections held by the application, so a change in any one of
		// them alters the total that onResume checks.
		current_surahs_downloaded=app.surahs_downloaded[0].size()+app.surahs_downloaded[1].size()+app.surahs_downloaded[2].size();
		current_english_downloaded=app.english_downloaded.size();
        
        app.check_exit(app.surah_play_button, app.surah_pause_button);
    }
	int my_highlighter=R.drawable.list_selector_focused;

    
    @Override
    protected void onResume() {    	    
		super.onResume();
		 // Restores the scroll position recorded by onSaveInstanceState, or row 0 when nothing was
		 // saved.
		 surah_view.setSelection(mListPosition);
	    	IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
	        filter.addCategory(Intent.CATEGORY_DEFAULT);	        
	         receiver = new ResponseReceiver();
	        registerReceiver(receiver, filter);
	        
	    	IntentFilter filter2 = new IntentFilter("com.mamlambo.intent.action.SURAH_CANCELLED");
	        filter2.addCategory(Intent.CATEGORY_DEFAULT);	        
	        // The receiver gets the list, adapter and application so it can redraw the list when a
	        // download is cancelled.
	        receiver2 = new CancelDownloadResponseReceiver(surah_view,current_surah_adapter,null,app,mctx);
	         registerReceiver(receiver2, filter2);
        // A qari change makes the current playlist and download marks stale, so the player is
        // reset and every row redrawn; the flag is cleared afterwards so this runs once per
        // change.
        if (app.qari_changed && current_surah_adapter!=null)
        {
        	if (surah_controls != null){surah_controls.reset_player();}
        	surah_view.refreshDrawableState();
        	current_surah_adapter.notifyDataSetChanged();
			surah_player_info.setText(app.not_playing_info()+" - check surahs to play or touch arrow next to surah to get it for the selected qari");
			app.qari_changed = false;
		}
        
        //check if we need to update list after returning from downloads page
         if (current_surahs_downloaded!=-1 || current_english_downloaded!=-1)
         {
         	// Any difference between the pause-time snapshot and the current counts, for example 3
         	// downloaded surahs at pause and 4 now, triggers one redraw; equal counts skip it.
         	if ((current_surahs_downloading!=app.surahs_downloading.size()) || (current_english_downloading!=app.english_downloading.size()) || (current_surahs_downloaded!=app.surahs_downloaded[0].size()+app.surahs_downloaded[1].size()+app.surahs_downloaded[2].size()) || (current_english_downloaded!=app.english_downloaded.size()))
         	{         		
         		if (current_surah_adapter != null){current_surah_adapter.notifyDataSetChanged();}
         	}
         }
         
		// When playback is stopped the status line shows the idle text as a scrolling marquee;
		// setSelected is needed for the marquee to scroll.
		if (app.surah_is_stopped && surah_controls != null && surah_player_info != null)
		{
			surah_controls.reset_player();
			surah_player_info.setText(app.not_playing_info()+" - check surahs to play or touch arrow next to surah to get it for the selected qari");
			surah_player_info.setSelected(true);
			surah_player_info.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			surah_player_info.setSingleLine(true);
		}
		else if (surah_controls != null && surah_player_info != null)
		{
			surah_player_info.setText(app.current_surah_playback_info());
		}
		
		// The trail mode is always switched off on return and its button image put back to the
		// default.
		if (app.surah_trail_on)
		{
			//reset trail on status
			app.surah_trail_on=false;
			
			if (surah_master != null)
			{
				surah_master.trail_button.setImageResource(R.drawable.trail_ayah);
			}
		}
		
		// call_received is set only by the ring handler in onCreate when playback was running; if
		// it is still paused on return, clicking play resumes it, and the flag is cleared either
		// way.
		if (app.call_received)
		{
			if (app.surah_is_paused)
			{
				app.surah_play_button.performClick();
				app.displayToast(mctx, app.surah_play_button, "Resuming Playback", Toast.LENGTH_SHORT);
				System.out.println("resuming playback");
			}
			app.call_received=false;
		}
    }

    
    @Override
  	public boolean onCreateOptionsMenu(Menu menu) {

  		// Inflate the menu; this adds items to the action bar if it is present.
  		MenuInflater inflater = getMenuInflater();

  		// The menu layout is fixed; every item is routed through onOptionsItemSelected.
  		inflater.inflate(R.menu.surah_menu, menu);

  		return true;

  	}

  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {

  		//handle item selection		
  		return app.menu_choices(item.getItemId(),mctx);

  	}
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        app = (MyApplication) getApplication();
        	// Trail mode is reset before any state restore, so a new instance never starts with it
        	// on.
        	app.surah_trail_on=false;
        	//make sure the app is initialized
        	app.check_initialized();

        // lets check if we are loading from a saved state
        if (savedInstanceState != null)
        {        	
	        // lets check if we saved a list position
	        if (savedInstanceState.containsKey("list_pos"))
	        {        	        	
	        	mListPosition= savedInstanceState.getInt("list_pos");
	        }
	        
	        if (savedInstanceState.containsKey("current_state"))
	        {        	        	
	        	// Restores the application's playback state saved by onSaveInstanceState.
	        	app.set_current_state(savedInstanceState.getBundle("current_state"));
	        }
        }

		mctx = this;
		mInflater=(LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The whole screen is inflated from one layout, and the list and controls are added into
		// its containers in code before setContentView at the end.
		ayat_slide=(RelativeLayout) mInflater.inflate(R.layout.ayah_slide_controls, null, false);
		SurahPicker=(LinearLayout) ayat_slide.findViewById(R.id.ayat_view);
		slide_content=(LinearLayout) ayat_slide.findViewById(R.id.content);
		slide_content.setBackgroundColor(app.tray_color);
		slidingDrawer = (SlidingDrawer) ayat_slide.findViewById(R.id.slide_play_controls);  
		slideButton=(Button) ayat_slide.findViewById(R.id.handle);
		
		// The handle image switches between open and close forms to follow the drawer.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {	
			@Override
			public void onDrawerOpened() {
				slideButton.setBackgroundResource(R.drawable.close_drawer);	
			}			
		});  
		
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener(){
			@Override
			public void onDrawerClosed() {
				slideButton.setBackgroundResource(R.drawable.open_drawer);	
			}
			
		});
		surah_player_seek=new SeekBar(mctx);
	    surah_view=new ListView(this);
	    // Weight 1 lets the list take the height left after the status row.
	    surah_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	    	int[] colors = { 0, Color.GREEN, 0 };

		// This single adapter is shared with the select-all box and both control bars, so a check
		// made in any of them is seen by the others.
		current_surah_adapter=new SurahAdapter(this,app,slidingDrawer);
        surah_view.setAdapter(current_surah_adapter);
        surah_view.setTextFilterEnabled(true);
        // Blocking descendant focus keeps row clicks on the list itself instead of on widgets
        // inside each row.
        surah_view.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);	
        this.setTitle("Check Surahs to Play Or Click On Surah Name");
        surah_view.setVerticalFadingEdgeEnabled(false);
        surah_view.setCacheColorHint(app.universal_bg_color);
        surah_view.setFastScrollEnabled(true);
        surah_view.setPadding(0, 0, 0, 0);
			
    	select_all=new CheckBox(mctx);
        select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Checking or unchecking applies to all downloaded surahs, and the list is redrawn
				// after either case.
				if (isChecked)
				{
					//check all downloaded surahs
					current_surah_adapter.checkAll();
					app.displayToast(mctx, buttonView, "Checked All Downloaded Surahs", Toast.LENGTH_SHORT);
				}
				else
				{
					//uncheck all downloaded surahs
					current_surah_adapter.unCheckAll();
					app.displayToast(mctx, buttonView, "Unchecked All Downloaded Surahs", Toast.LENGTH_SHORT);
				}
				current_surah_adapter.notifyDataSetChanged();
			}
		});

        player_info_container=new LinearLayout(mctx);
        player_info_container.setBackgroundColor(Color.rgb(0, 100, 0));
        surah_player_info=new TextView(mctx);
        surah_player_info.setTextSize(app.player_text_size);
        surah_player_info.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        surah_player_info.setBackgroundColor(Color.rgb(0, 100, 0));
        surah_player_info.setTypeface(Typeface.DEFAULT_BOLD);
        surah_player_info.setTextColor(Color.WHITE); 
        surah_player_info.setText(app.not_playing_info()+" - check surahs to play or touch arrow next to surah to get it for the selected qari");  
        surah_player_info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1));    
        
        player_info_container.addView(select_all);
        player_info_container.addView(surah_player_info);
        player_info_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
  
        //create player surah controls
   		surah_controls=new SurahPlayerControls(mctx,app,current_surah_adapter,surah_player_info,surah_player_seek);
   		surah_controls.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
   		
   		// The master controls receive the player controls as well, so they must be created after
   		// them.
   		surah_master=new MasterControls(mctx,app,current_surah_adapter,surah_player_info,surah_view,surah_controls);
   		surah_master.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        		
        SurahPicker.setGravity(Gravity.CENTER);
        SurahPicker.setBackgroundColor(app.universal_bg_color);
        SurahPicker.addView(player_info_container);
        SurahPicker.addView(surah_view);
        
        slide_content.addView(surah_controls);
        slide_content.addView(surah_player_seek);
        slide_content.addView(surah_master);
		
        // Only a ringing phone while playback runs triggers the pause; if playback is already
        // paused or stopped nothing is recorded, so onResume won't start it.
        phoneStateListener = new PhoneStateListener() 
        {
               @Override
               public void onCallStateChanged(int state, String incomingNumber) 
               {
                     // Only ringing pauses playback. Offhook and idle states do nothing here.
                     if (state == TelephonyManager.CALL_STATE_RINGING)
                     {
                     	System.out.println("setting call state to true");
                     	//only take action if playing, not stopped or paused
                     	if (!app.surah_is_stopped && !app.surah_is_paused){
                     		//set variable to be read in onresume so when we come back we can resume playback
                     		app.call_received=true;
                     		
                     		//pause the playback
                     		if (app.surah_pause_button != null)
                     		{
                     			app.surah_pause_button.performClick();
                     		}
                     	}
                     }
                     super.onCallStateChanged(state, incomingNumber);
               }
        };
        // Without a telephony service no listener is registered, and onDestroy checks the same
        // null.
        mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if(mgr != null) {
            mgr.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        }

        setContentView(ayat_slide);
        
    }
    
	  @Override
	  protected void onSaveInstanceState(Bundle state) {
	    super.onSaveInstanceState(state);
	      // The position is read here, not kept up to date while scrolling.
	      mListPosition = surah_view.getFirstVisiblePosition();

		    state.putInt("list_pos",mListPosition);
		    state.putBundle("current_state",app.save_current_state());
	  }
  
  
	public char[] getUnicodeString(String dbstring)
	{
		// Integer division drops any characters beyond the last whole group of six; for a
		// 12-character input the loop builds two chars from indices 2 to 5 and 8 to 11.
		int str_len=dbstring.length()/6;
		char arabic_string[] = new char[str_len];
		
		int y=6;
		//each character is stored as a six-character escape; its last four characters are the hex code
		for (int x=0;x<str_len;x++)
		{
			// A group whose last four characters are not hexadecimal makes parseInt throw
			// NumberFormatException.
			arabic_string[x]=(char) Integer.parseInt(dbstring.substring(x*y+2, x*y+6), 16);
		}

		return arabic_string;
	}

	public String position_to_file(Integer surah_pos, Integer ayah_pos)
	{
		String converted_filename="";
		
		String surah_number_string=surah_pos.toString();
		String surah_prepend="";
		
		// Pads each number to three digits; numbers with three or more digits are used as they
		// are.
		if (surah_number_string.length()==1){surah_prepend="00";}
		else if (surah_number_string.length()==2){surah_prepend="0";}
		
		String mp3surahnum=surah_prepend+surah_number_string;
		String ayah_number_string=ayah_pos.toString();
		String ayah_prepend="";
		
		if (ayah_number_string.length()==1){ayah_prepend="00";}
		else if (ayah_number_string.length()==2){ayah_prepend="0";}

		String mp3ayahnum=ayah_prepend+ayah_number_string;
		
		// For surah 2 and ayah 15 this gives 002 plus 015, so the name is 002015.mp3.
		converted_filename = mp3surahnum+mp3ayahnum+".mp3";
		Log.v("DEBUG:","returning file string "+converted_filename);
		return converted_filename;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mgr != null) {
			// Stops call-state updates so the listener no longer reaches this destroyed activity.
			mgr.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
		}
	}
	
	
	/**
	 * Inner class, so it reads this activity's list, context and adapter directly.
	 */
	public class ResponseReceiver extends BroadcastReceiver
	{
		  public static final String ACTION_RESP = 
		      "com.mamlambo.intent.action.SURAH_DOWNLOADED";
		  
		  @Override
	      public void onReceive(Context context, Intent intent) 
		  {
			  final Bundle extra=intent.getExtras();
			  // getInt gives 0 when the surah number extra is absent.
			  final int surah_number=extra.getInt("omsg");
			  final String qari_name=extra.getString("omsg2");
			  
			  // The toast is posted to the list's root view, so it runs on a later pass of that
			  // view's thread, after onReceive has returned.
			  surah_view.getRootView().post(new Runnable()
				{
					@Override
					public void run()
					{
				    	 // A download_error key in the extras marks a failed download, whatever
				    	 // value it holds.
				    	 if (!extra.containsKey("download_error"))
		      			 {
		      				 Toast.makeText(mctx, "Surah "+surah_number+" for "+qari_name+" has completed downloading", Toast.LENGTH_LONG).show();
		      			 }
		      		 	else
		      		 	{
		      		 		Toast.makeText(mctx, "Error downloading Surah "+surah_number+" for "+qari_name+".  Try again, if this problem persists, please submit a defect from the Help menu.", Toast.LENGTH_LONG).show();
		      		 	}

					}
			  });
		  // The list redraws on success and on error alike, and this call runs before the posted
		  // toast.
		  if (current_surah_adapter != null){current_surah_adapter.notifyDataSetChanged();}
	   }
		
	}

 
}
