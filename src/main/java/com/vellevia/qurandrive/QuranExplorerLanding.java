/*
 * Builds the app's home screen entirely in code, with no layout file. onCreate checks free
 * storage, restores any saved state into the shared application object `app`, then stacks a
 * bismillah image, a table of twelve icon tiles in four rows of three, and a player control strip
 * inside one scroll view. Each tile either starts another activity or opens a dialog, and some
 * first write `app` fields (selected surah, test session data) that the next screen reads.
 * onResume runs reset_player, so every time this screen comes to the front, any playback mode left
 * running elsewhere is stopped. A counter in shared preferences limits a developer message to the
 * first five creations of this screen.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class QuranExplorerLanding extends Activity {
	/**
	 * Set to this activity at the start of onCreate and used as the Context for every view, dialog
	 * and preference lookup built here.
	 */
	Context mctx;
	MyApplication app;
	/**
	 * Applied to every tile label; the dialogs set their own size of 16 instead.
	 */
	int title_text_size = 16;
	/**
	 * Created in onCreate and added to the bottom of landing_container, so it scrolls with the
	 * tiles rather than staying pinned to the screen.
	 */
	TestAyahPlayer2 bottom_controls;
	
    /**
     * The "Rate This App" dialog, shown by the landing's tile and by AppRater.
     */
    static void show_rate_dialog(final Context mctx, final MyApplication app) {
        	// Builds a vertical panel holding the message and a row of two buttons, then wraps it
        	// in a ScrollView so the long text can scroll on short screens. The builder's own
        	// positive and negative buttons are not used, so both actions are ordinary Buttons
        	// wired by hand.
        	AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
            builder.setTitle("Help Us Promote Quran Tafsir Pro");
        	
        	LinearLayout info_dialog = new LinearLayout(mctx);
    		info_dialog.setOrientation(LinearLayout.VERTICAL);
    		info_dialog.setBackgroundColor(app.universal_bg_color);
    		info_dialog.setPadding(10,5,10,5);

    		TextView information = new TextView(mctx);
    		information.setText("Our goal is to make Quran Tafsir Pro widely and freely available.  We've put lots of time and effort into Quran Tafsir Pro to make it as useful and flexible as possible.  InshaAllah we will continue to improve this app.\n\nIf you've found this app to be more useful than others you've tried, please help us by rating and commenting on your experience in the Google Play Store by clicking the button below.  This will help others find this app more easily.\n\n   JazakAllah Khayran\n");
    		information.setTextSize(16);
        	information.setTextColor(app.default_arabic_fg_color);
        	information.setTypeface(Typeface.DEFAULT_BOLD);
        	info_dialog.addView(information);
        	
        	LinearLayout buttons = new LinearLayout(mctx);
        	buttons.setGravity(Gravity.CENTER);

        	Button rate_this_app = new Button(mctx);
            rate_this_app.setText("Rate App");
            // The Play Store listing address is passed to OpenLinkListener, which handles the
            // click.
            rate_this_app.setOnClickListener(
            		new OpenLinkListener("https://play.google.com/store/apps/details?id=com.vellevia.qurandrive", mctx)
            );
            buttons.addView(rate_this_app); 
              
            Button cancel_dialog = new Button(mctx);
            cancel_dialog.setText("Cancel");
            cancel_dialog.setGravity(Gravity.CENTER);
            buttons.addView(cancel_dialog); 

        	info_dialog.addView(buttons);
        	
        	
        	ScrollView scroll_msg = new ScrollView(mctx);
        	scroll_msg.addView(info_dialog);
            builder.setView(scroll_msg);
            
            // The dialog must be created before the Cancel listener is attached, because that
            // listener needs the final alert reference in order to dismiss it.
            final AlertDialog alert = builder.create();
            
            
            cancel_dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                	alert.dismiss();
                }
            });

            
            alert.show();
        	
    }

    // Stops and resets the shared player if any playback mode is still active
    public void reset_player() {
    	// any_active is true only if at least one playback mode is not stopped; when every
    	// mode is already stopped it is false and nothing below runs.
    	boolean any_active = !(app.ayah_is_stopped && app.bookmark_surah_is_stopped && app.bookmark_ayah_is_stopped && app.surah_is_stopped && app.bookmark_word_is_stopped && app.related_dua_ayah_is_stopped && app.dua_ayah_is_stopped && app.ayahbyayah_is_stopped);
    	if (any_active) {
	    	// Detaches any completion callback left by the screen that started playback before
	    	// resetting, so that callback cannot run against state this method is about to clear.
	    	app.mp.setOnCompletionListener(null);
			app.mp.reset();
			// Each of the eight modes gets the same pair of values, stopped true and paused false.
			// These are the same eight flags tested above, so a second call right after this one
			// finds nothing active and does nothing.
			app.ayah_is_stopped = true;
			app.ayah_is_paused = false;
			app.bookmark_ayah_is_stopped = true;
			app.bookmark_ayah_is_paused = false;
			app.bookmark_surah_is_stopped = true;
			app.bookmark_surah_is_paused = false;
			app.bookmark_word_is_stopped = true;
			app.bookmark_word_is_paused = false;
			app.surah_is_stopped = true;
			app.surah_is_paused = false;
			// This flag is set to the normal stopped state along with the others.
			app.ayahbyayah_is_stopped = true;
			app.ayahbyayah_is_paused = false;
			app.dua_ayah_is_stopped = true;
			app.dua_ayah_is_paused = false;
			app.related_dua_ayah_is_stopped = true;
			app.related_dua_ayah_is_paused = false;			
    	}
    }
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must be assigned before any view below is built, since every constructor takes mctx.
	mctx = this;
	
	app = (MyApplication)getApplication();
	// Runs before any other `app` field is read here, including the storage path in the next
	// check.
	app.check_initialized();
	
	// The threshold is 0.03 GB, which matches the 30 MB the warning names. The dialog is only a
	// warning, and onCreate carries on building the screen afterwards.
	if (app.getSpaceInGB(app.KITKAT_mExternalStorageDirectory_Path) < 0.03) {
		app.simple_dialog(mctx, "LOW ON SPACE!", "WARNING! LESS THAN 30 MB REMAINING ON STORAGE.  APP MAY NOT OPERATE PROPERLY AND DOWNLOADING NEW SURAHS LIMITED!").show();
	}
	
    // On a fresh launch savedInstanceState is null and this step is skipped. On a recreate it is
    // used only if the "current_state" bundle is present.
    if (savedInstanceState != null && savedInstanceState.containsKey("current_state")) {
        //Restore the saved app state here
        app.set_current_state(savedInstanceState.getBundle("current_state"));
    }

AppRater.app_launched(this, app);
	// options_container holds the four tile rows. landing_container stacks the bismillah image, a
	// spacer, that grid and the player strip from top to bottom.
	TableLayout options_container = new TableLayout(mctx);
	options_container.setGravity(Gravity.CENTER);
	TableLayout landing_container = new TableLayout(mctx);
	landing_container.setOrientation(TableLayout.VERTICAL);
	landing_container.setPadding(15,15,15,15);
	landing_container.setGravity(Gravity.CENTER);

	ImageView bismillah = new ImageView(mctx);
	bismillah.setImageResource(R.drawable.bismillah_1);
	bismillah.setBackgroundColor(app.universal_bg_color);
	landing_container.addView(bismillah);
	
	ImageView spacer = new ImageView(mctx);
	spacer.setImageResource(R.drawable.spacer);
	spacer.setMinimumHeight(40);
	spacer.setBackgroundColor(app.universal_bg_color);
	landing_container.addView(spacer);
	
	TableRow options1 = new TableRow(mctx);
	options1.setGravity(Gravity.CENTER_HORIZONTAL);
	TableRow options2 = new TableRow(mctx);
	options2.setGravity(Gravity.CENTER_HORIZONTAL);
	TableRow options3 = new TableRow(mctx);
	options3.setGravity(Gravity.CENTER_HORIZONTAL);
	TableRow options4 = new TableRow(mctx);
	options4.setGravity(Gravity.CENTER_HORIZONTAL);
	
	LinearLayout bookmark_set = new LinearLayout(mctx);
	// Each tile gets weight 1.0 in its TableRow, so the three tiles in a row split the spare width
	// equally. Every tile below repeats the same recipe: a vertical LinearLayout holding an icon
	// and a bold, centred label.
	bookmark_set.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	bookmark_set.setGravity(Gravity.CENTER);
	bookmark_set.setOrientation(LinearLayout.VERTICAL);
	ImageView bookmark_img = new ImageView(mctx);
	bookmark_img.setImageResource(R.drawable.bookmark_icon);
	TextView bookmark_label = new TextView(mctx);
	bookmark_label.setText("Bookmarks");
	bookmark_label.setTextColor(Color.DKGRAY);
	bookmark_label.setTypeface(Typeface.DEFAULT_BOLD);
	bookmark_label.setTextSize(title_text_size);
	bookmark_label.setGravity(Gravity.CENTER);
	bookmark_set.addView(bookmark_img);
	bookmark_set.addView(bookmark_label);
	
	
	// Clicks go to the whole tile layout, not just the icon, so tapping either the image or the
	// label opens the screen.
	bookmark_set.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v)
    {
    	Intent start_surahs = new Intent(QuranExplorerLanding.this, BookMarkTabs.class);
    	startActivity(start_surahs);	
    }
  });
	
	
	LinearLayout gems_set = new LinearLayout(mctx);
	gems_set.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	gems_set.setGravity(Gravity.CENTER);
	gems_set.setOrientation(LinearLayout.VERTICAL);
	ImageView gems_img = new ImageView(mctx);
	gems_img.setImageResource(R.drawable.red_gem_icon);
	TextView gems_set_label = new TextView(mctx);
	gems_set_label.setText("Gems");
	gems_set_label.setTextColor(Color.DKGRAY);
	gems_set_label.setTypeface(Typeface.DEFAULT_BOLD);
	gems_set_label.setTextSize(title_text_size);
	gems_set_label.setGravity(Gravity.CENTER);
	gems_set.addView(gems_img);
	gems_set.addView(gems_set_label);
	
	gems_set.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v)
	    {
	    	Intent start_gems = new Intent(QuranExplorerLanding.this, CommunityGemsActivity.class);
	    	startActivity(start_gems);	
	    }
	  });	
	
	
	LinearLayout random_ayah = new LinearLayout(mctx);
	random_ayah.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	random_ayah.setGravity(Gravity.CENTER);
	random_ayah.setOrientation(LinearLayout.VERTICAL);
	ImageView random_ayah_img = new ImageView(mctx);
	random_ayah_img.setImageResource(R.drawable.random_icon);
	TextView random_ayah_label = new TextView(mctx);
	random_ayah_label.setText("Random Ayah");
	random_ayah_label.setTextColor(Color.DKGRAY);
	random_ayah_label.setGravity(Gravity.CENTER);
	random_ayah_label.setTypeface(Typeface.DEFAULT_BOLD);
	random_ayah_label.setTextSize(title_text_size);
	random_ayah.addView(random_ayah_img);
	random_ayah.addView(random_ayah_label);
	
	
	random_ayah.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v)
    {    
    	// nextInt(114) gives 0 to 113, so surah ranges from 1 to 114. SURAH_AYAH_COUNT is
    	// zero-based, hence surah - 1. For example, if surah is 1 and that entry is 7, ayah falls
    	// between 1 and 7.
    	int surah = new Random().nextInt(114) + 1;
    	int ayah = new Random().nextInt(QuranMetadata.SURAH_AYAH_COUNT[surah - 1]) + 1;
    	String[] selectionargs = null;
    	// surah is an int, so only digits are joined into the SQL. Only columns 0 to 2 of the row
    	// are read afterwards.
    	Cursor surah_info = app.mydb.rawQuery("SELECT arabic_name, english_translit, english_name, location, ayat, sajdah, rukus FROM public_quran_surah_meta where _id=" + surah, selectionargs);
    	surah_info.moveToFirst();

    	// The three names are stored in selected_surah before set_current_surah is called, so
    	// AyahActivity finds both the names and the number already set when it starts.
    	app.selected_surah[0] = surah_info.getString(0);
    	app.selected_surah[1] = surah_info.getString(1);
    	app.selected_surah[2] = surah_info.getString(2);
    	app.set_current_surah(surah);
    	
    	Intent start_surahs = new Intent(QuranExplorerLanding.this, AyahActivity.class);
    	// ayah_pos is zero-based, so a drawn ayah of 5 is passed as position 4.
    	start_surahs.putExtra("ayah_pos", ayah - 1);
    	startActivity(start_surahs);
    }
  });
	
	
	LinearLayout prefs = new LinearLayout(mctx);
	prefs.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	prefs.setGravity(Gravity.CENTER);
	prefs.setOrientation(LinearLayout.VERTICAL);
	ImageView prefs_img = new ImageView(mctx);
	prefs_img.setImageResource(R.drawable.preferences_icon);
	TextView prefs_label = new TextView(mctx);
	prefs_label.setText("Preferences");
	prefs_label.setTextColor(Color.DKGRAY);
	prefs_label.setGravity(Gravity.CENTER);
	prefs_label.setTypeface(Typeface.DEFAULT_BOLD);
	prefs_label.setTextSize(title_text_size);
	prefs.addView(prefs_img);
	prefs.addView(prefs_label);	

	prefs.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v)
    {
    	Intent start_prefs = new Intent(QuranExplorerLanding.this, AppPrefs.class);
    	startActivity(start_prefs);	
    }
  });	
	
	
	LinearLayout surah_list = new LinearLayout(mctx);
	surah_list.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	surah_list.setGravity(Gravity.CENTER);
	surah_list.setOrientation(LinearLayout.VERTICAL);
	ImageView surah_list_img = new ImageView(mctx);
	surah_list_img.setImageResource(R.drawable.list_icon);
	TextView surah_list_label = new TextView(mctx);
	surah_list_label.setText("Surahs");
	surah_list_label.setTextColor(Color.DKGRAY);
	surah_list_label.setGravity(Gravity.CENTER);
	surah_list_label.setTypeface(Typeface.DEFAULT_BOLD);
	surah_list_label.setTextSize(title_text_size);
	surah_list.addView(surah_list_img);
	surah_list.addView(surah_list_label);
	
	surah_list.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v)
    {
    	Intent start_surahs = new Intent(QuranExplorerLanding.this, SurahActivity.class);
    	startActivity(start_surahs);	
    }
  });
	
	LinearLayout search = new LinearLayout(mctx);
	search.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	search.setGravity(Gravity.CENTER);
	search.setOrientation(LinearLayout.VERTICAL);
	ImageView search_icon = new ImageView(mctx);
	search_icon.setImageResource(R.drawable.search_icon);
	TextView search_label = new TextView(mctx);
	search_label.setText("Search");
	search_label.setTextColor(Color.DKGRAY);
	search_label.setGravity(Gravity.CENTER);
	search_label.setTypeface(Typeface.DEFAULT_BOLD);
	search_label.setTextSize(title_text_size);
	search.addView(search_icon);
	search.addView(search_label);
	
	search.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v)
    {
    	Intent SearchIntent = new Intent(QuranExplorerLanding.this, SearchQuran.class);
    	startActivity(SearchIntent);
    }
  });
	
	LinearLayout help = new LinearLayout(mctx);
	help.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	help.setGravity(Gravity.CENTER);
	help.setOrientation(LinearLayout.VERTICAL);
	ImageView help_icon = new ImageView(mctx);
	help_icon.setImageResource(R.drawable.help_icon);
	TextView help_label = new TextView(mctx);
	help_label.setText("Help / About");
	help_label.setTextColor(Color.DKGRAY);
	help_label.setGravity(Gravity.CENTER);
	help_label.setTypeface(Typeface.DEFAULT_BOLD);
	help_label.setTextSize(title_text_size);
	help.addView(help_icon);
	help.addView(help_label);
	
	help.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v)
    {
    	Intent HelpIntent = new Intent(QuranExplorerLanding.this, HelpInfo.class);
    	startActivity(HelpIntent);
    }
  });
	
	
	LinearLayout testing = new LinearLayout(mctx);
	testing.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	testing.setGravity(Gravity.CENTER);
	testing.setOrientation(LinearLayout.VERTICAL);
	ImageView testing_icon = new ImageView(mctx);
	testing_icon.setImageResource(R.drawable.testing_icon);
	TextView testing_label = new TextView(mctx);
	testing_label.setText("Random Ayah Test");
	testing_label.setTextColor(Color.DKGRAY);
	testing_label.setGravity(Gravity.CENTER);
	testing_label.setTypeface(Typeface.DEFAULT_BOLD);
	testing_label.setTextSize(title_text_size);
	testing.addView(testing_icon);
	testing.addView(testing_label);
	

	testing.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v)
    {    
    	ContentValues test_session;

    	// Picks a surah and ayah the same way as the Random Ayah tile: surah from 1 to 114, and
    	// ayah bounded by that surah's entry in SURAH_AYAH_COUNT.
    	int surah = new Random().nextInt(114) + 1;
    	int ayah = new Random().nextInt(QuranMetadata.SURAH_AYAH_COUNT[surah - 1]) + 1;
    	
  	 	// The test list holds just the one drawn ayah. The iterator's first next() call returns it
  	 	// as current_test_ayah, which leaves the iterator at its end.
  	 	ArrayList myarraylist = new ArrayList();
		myarraylist.add(ayah);
		app.ayah_testing_list = myarraylist.listIterator();
		app.current_test_ayah = app.ayah_testing_list.next();
		app.current_test_surah = surah;
		// Clears the words and scores from any earlier test, so the new session's totals start at
		// zero.
		app.current_words_tested.clear();
		app.total_words_tested = 0;
		app.total_words_correct = 0;
		
		// format2445 writes the current time as an RFC 2445 date-time string for the
		// start_date_time column.
		Time now = new Time();
		now.setToNow();
		test_session = new ContentValues();
		test_session.put("start_date_time", now.format2445());
		test_session.put("surah",app.current_test_surah);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. That value is
		// kept in test_session_id before TestAyahActivity starts.
		app.test_session_id = app.mydb.insert("test_session", null, test_session);					

		
		Intent newIntent = new Intent(mctx, TestAyahActivity.class);
		mctx.startActivity(newIntent);
    }
  });
	
	
	LinearLayout recordings = new LinearLayout(mctx);
	recordings.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	recordings.setGravity(Gravity.CENTER);
	recordings.setOrientation(LinearLayout.VERTICAL);
	ImageView recordings_icon = new ImageView(mctx);
	recordings_icon.setImageResource(R.drawable.recordings_icon);
	TextView recordings_label = new TextView(mctx);
	recordings_label.setText("Recordings");
	recordings_label.setTextColor(Color.DKGRAY);
	recordings_label.setGravity(Gravity.CENTER);
	recordings_label.setTypeface(Typeface.DEFAULT_BOLD);
	recordings_label.setTextSize(title_text_size);
	recordings.addView(recordings_icon);
	recordings.addView(recordings_label);
	recordings.setOnClickListener(new OnClickListener() {
    @Override
    public void onClick(View v)
    {
    	Intent HelpIntent = new Intent(QuranExplorerLanding.this, RecordedTabs.class);
    	startActivity(HelpIntent);
    }
  });
	
	
	LinearLayout rate = new LinearLayout(mctx);
	rate.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	rate.setGravity(Gravity.CENTER);
	rate.setOrientation(LinearLayout.VERTICAL);
	ImageView rate_icon = new ImageView(mctx);
	rate_icon.setImageResource(R.drawable.rate_icon);
	TextView rate_label = new TextView(mctx);
	rate_label.setText("Rate This App");
	rate_label.setTextColor(Color.DKGRAY);
	rate_label.setGravity(Gravity.CENTER);
	rate_label.setTypeface(Typeface.DEFAULT_BOLD);
	rate_label.setTextSize(title_text_size);
	// This second setTextColor overrides the DKGRAY set a few lines up, so the Rate and Share
	// labels use the app's foreground color and stand apart from the other ten tiles.
	rate_label.setTextColor(app.default_arabic_fg_color);
	rate.addView(rate_icon);
	rate.addView(rate_label);
	
	
	rate.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v)
        {
        	// Reuses the same static dialog that other code can open without an instance of this
        	// activity.
        	show_rate_dialog(mctx, app);
        }
      });	
	
	
	
	LinearLayout share = new LinearLayout(mctx);
	share.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	share.setGravity(Gravity.CENTER);
	share.setOrientation(LinearLayout.VERTICAL);
	ImageView share_icon = new ImageView(mctx);
	share_icon.setImageResource(R.drawable.share_icon);
	TextView share_label = new TextView(mctx);
	share_label.setText("Share This App");
	share_label.setTextColor(Color.DKGRAY);
	share_label.setGravity(Gravity.CENTER);
	share_label.setTypeface(Typeface.DEFAULT_BOLD);
	share_label.setTextSize(title_text_size);
	share_label.setTextColor(app.default_arabic_fg_color);
	share.addView(share_icon);
	share.addView(share_label);
	
	
	share.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v)
        {
        	// Uses the same layout as show_rate_dialog: a scrollable panel with text, an action
        	// button and a hand-wired Cancel button.
        	AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
            builder.setTitle("Share the Quran");
        	
        	LinearLayout info_dialog = new LinearLayout(mctx);
    		info_dialog.setOrientation(LinearLayout.VERTICAL);
    		info_dialog.setBackgroundColor(app.universal_bg_color);
    		info_dialog.setPadding(10,5,10,5);

    		TextView information = new TextView(mctx);
    		information.setText("Please share this app by clicking the button below and sending it to others so they may also increase their understanding of the Quran.\n\nYou can also download a flyer that you can print and post at your local mosque or gathering at www.flyerhost.example.\n\nInshaAllah may Allah reward you and them for the effort.\n\n   JazakAllah Khayran\n");
    		information.setTextSize(16);
        	information.setTextColor(app.default_arabic_fg_color);
        	information.setTypeface(Typeface.DEFAULT_BOLD);
        	info_dialog.addView(information);
        	
        	LinearLayout buttons = new LinearLayout(mctx);
        	buttons.setGravity(Gravity.CENTER);

        	Button share_this_app = new Button(mctx);
            share_this_app.setText("Share App");
            share_this_app.setOnClickListener(new OnClickListener() {
        		 @Override
        		 public void onClick(View v) {
        			 	// ACTION_SEND with text/plain carries a subject and body. createChooser
        			 	// makes the user pick the target app each time instead of using a saved
        			 	// default.
        			 	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        			    sharingIntent.setType("text/plain");
        			    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "New Quran & Tafsir App for Android:  Quran Tafsir Pro");
        			    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello, I wanted to share a new Quran application that I am using for Android devices called Quran Tafsir Pro.  It has lots of useful features including:  multiple qari's for audio playback, multiple translations, Tafsir Ibn Kathir for each ayah, resizeable text, recording your own recitation, random ayah homescreen widget, and lots more.\n\nYou can download it for free here: https://play.google.com/store/apps/details?id=com.vellevia.qurandrive \n\nPlease forward this message to others that may be interested!");
        			    startActivity(Intent.createChooser(sharingIntent, "Share a link to this app via..."));        			 
        		 }
        		 }
        	 );
            buttons.addView(share_this_app); 
              
            Button cancel_dialog = new Button(mctx);
            cancel_dialog.setText("Cancel");
            cancel_dialog.setGravity(Gravity.CENTER);
            buttons.addView(cancel_dialog); 

        	info_dialog.addView(buttons);
        	
        	
        	ScrollView scroll_msg = new ScrollView(mctx);
        	scroll_msg.addView(info_dialog);
            builder.setView(scroll_msg);
            
            // As in show_rate_dialog, the alert is created first so the Cancel listener below can
            // capture it.
            final AlertDialog alert = builder.create();
            
            
            cancel_dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                	alert.dismiss();
                }
            });

            
            alert.show();
        	
        }
      });	
	
	
	LinearLayout quran_duas = new LinearLayout(mctx);
	quran_duas.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
	quran_duas.setGravity(Gravity.CENTER);
	quran_duas.setOrientation(LinearLayout.VERTICAL);
	ImageView quran_duas_icon = new ImageView(mctx);
	quran_duas_icon.setImageResource(R.drawable.dua_icon);
	TextView quran_duas_label = new TextView(mctx);
	quran_duas_label.setText("Duas in Quran");
	quran_duas_label.setTextColor(Color.DKGRAY);
	quran_duas_label.setGravity(Gravity.CENTER);
	quran_duas_label.setTypeface(Typeface.DEFAULT_BOLD);
	quran_duas_label.setTextSize(title_text_size);
	quran_duas.addView(quran_duas_icon);
	quran_duas.addView(quran_duas_label);
	
	quran_duas.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v)
        {
        	Intent HelpIntent = new Intent(QuranExplorerLanding.this, DuaTabs.class);
        	startActivity(HelpIntent);
        }
      });	
	
	
	// Spacers between the tile rows. The gap after the third row is 10 pixels high, half the 20
	// used after the first two.
	ImageView spacer2 = new ImageView(mctx);
	spacer2.setImageResource(R.drawable.spacer);
	spacer2.setMinimumHeight(20);
	
	ImageView spacer3 = new ImageView(mctx);
	spacer3.setImageResource(R.drawable.spacer);
	spacer3.setMinimumHeight(20);
	
	ImageView spacer4 = new ImageView(mctx);
	spacer4.setImageResource(R.drawable.spacer);
	spacer4.setMinimumHeight(10);	
	
	
	// Rows are filled top to bottom: reading screens, then random and test, then tools, then help,
	// rate and share. Each row takes exactly three tiles, which matches the equal-weight layout
	// above.
	options1.addView(surah_list);
	options1.addView(bookmark_set);
	options1.addView(gems_set);
	options2.addView(random_ayah);
	options2.addView(testing);
	options2.addView(quran_duas);
	options3.addView(search);
	options3.addView(prefs);
	options3.addView(recordings);
	options4.addView(help);
	options4.addView(rate);
	options4.addView(share);

	// Spacers sit between rows only, so the table ends up with seven children: four rows and three
	// spacers.
	options_container.addView(options1);
	options_container.addView(spacer2);
	options_container.addView(options2);
	options_container.addView(spacer3);
	options_container.addView(options3);
	options_container.addView(spacer4);
	options_container.addView(options4);
	
	options_container.setBackgroundColor(app.universal_bg_color);
	options_container.setPadding(5,10,5,10);
	
	landing_container.addView(options_container);
	landing_container.setBackgroundResource(R.drawable.appwidget_bg);
	
	
	
	// The player strip is added after the grid, so it sits below the tiles inside the same scroll
	// view.
	bottom_controls = new TestAyahPlayer2(mctx, app);
	landing_container.addView(bottom_controls);
	bottom_controls.setBackgroundColor(app.universal_bg_color);

	
	
	// The ScrollView wraps the whole landing stack, so the tiles and the player strip remain
	// reachable on screens too short to show them all.
	ScrollView scroll_landing = new ScrollView(mctx);
	scroll_landing.addView(landing_container);
	
	LinearLayout master_container = new LinearLayout(mctx);
	master_container.setGravity(Gravity.CENTER);
	master_container.setOrientation(LinearLayout.VERTICAL);
	master_container.addView(scroll_landing);

	master_container.setBackgroundResource(R.drawable.gradient_widget_bg1);
	
	setTitle("Choose an Option");
	
	// Called only after the full view tree is built, so the whole screen appears at once.
	setContentView(master_container);



	// The counter lives in its own "devmessage" preference file and starts at 0 when no value has
	// been stored.
	SharedPreferences msg = mctx.getSharedPreferences(
			"devmessage", Context.MODE_PRIVATE);
	int shown = msg.getInt("shown", 0);
	Log.i("QuranTafsirPro", "Shown is: " + shown);
	// The count is raised and saved before the dialog shows. It shows when the stored value is 0
	// through 4, which is five times; on the sixth creation the stored 5 fails the test. Because
	// onCreate also runs when the activity is recreated, a recreate counts as one of the five.
	if (shown < 5){
		shown++;
	    // We need an Editor object to make preference changes.
	    SharedPreferences.Editor editor = msg.edit();
	    editor.putInt("shown", shown);
	    // commit writes synchronously, so the new count is stored before the dialog appears.
	    editor.commit();
	    
	    Log.i("QuranTafsirPro", "New shown is: " + shown);
		
		String message = "<h1>Assalamu-Alaikum</h1><p>We are truly living in trying times today. Much of the violence, hate, and anger being displayed by certain muslims is so antithetical to the teachings of the prophet that I felt I had to include this short message. It will only display the first 5 times you start the app and after that it will not be displayed again...</p><p>My first and foremost request to you, the knowledge seeker, is that you must not only rely on the Quran but also rely on the beautiful example of the prophet through hadith, such as Sahih Bukhari and Sahih Muslim. There are many that find verses in the Quran that talk about war and twist them to their device. However, the example of the prophet nullifies a lot of the wrong being commited in the world today by muslims and their desire to relate it to Islam. <p>I pray that you and those around you exemplify good character, patience, peace, restraint from anger, as a few of the many good qualities that the prophet has shown us through his example. The qualities that define and grow peace for you and others around you and beautify your soul with light for the benefit of all.</p> These are just a few I felt really need to be shared in the times we live in today:</p><b><p>Abu Hurayrah, may Allah be pleased with him, reported: &ldquo;<em>The Messenger of Allah said: &ldquo;Do you know who is the bankrupt one?&rdquo; The people said: &lsquo;The bankrupt among us is the one who has neither money nor property.&rsquo; He said: &ldquo;The real bankrupt one of my nation would be he who would come on the Day of Resurrection having (performed) prayers, (observed) fasting and (spent in) charity, (but he will find himself bankrupt on that Day due to depleting these good deeds) because he despised others, uttered slanderous terms against others, unlawfully devoured the wealth of others, shed the blood of others, and beat others. Therefore his good deeds would be credited to the account of those (who suffered at his hand). If his good deeds are exhausted, their sins (i.e., those he oppressed) will be entered in his account and he will be thrown into the (Hell) Fire.</em>&rdquo; [Muslim]</p><p>Anas, may Allah be pleased with him, reported: &ldquo;<em>The Messenger of Allah said: 'Help your brother, whether he is an oppressor or is oppressed.' A man asked: 'O Messenger of Allah! I (know how to) help him when he is oppressed, but how can I help him when he is an oppressor?' He said: 'You can restrain him from committing oppression. That will be your help to him.'</em>&rdquo; [Al-Bukhari and Muslim]</p></b><p>Finally, I invite you to explore and reflect on Surah al-'Asr which has been said to be the essence of the Quran and its message - within the app...</p>";
	    // The HTML text goes to app.simple_dialog; how it is rendered depends on that method.
	    app.simple_dialog(mctx, "Message from Developer", message).show();
	}
}


@Override
protected void onResume() {
	// onResume runs after onCreate and again whenever the user comes back to this screen.
	// Resetting here stops any playback another screen left running whenever the landing returns
	// to the front.
	super.onResume();
	
	reset_player();		
}

}
