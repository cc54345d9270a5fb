/*
 * Builds a centred horizontal bar of image buttons and wires each one to work that reads and
 * writes shared fields on the MyApplication object. The back, qari, translation,
 * English-after-Arabic, bookmark and test buttons are all created and hooked up in the
 * constructor. Choosing a qari and toggling English-after-Arabic both finish by calling
 * toggle_play_download_progress_button on the main player controls passed in, so those controls
 * must not be null. The test button turns the checked ayahs into an iterator, resets the score
 * counters, records a test_session row and opens TestAyahActivity. The bookmark button either
 * opens BookMarkTabs or shows a dialog that passes a collection id to BookmarkService.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class RecordedAyahsChoicePlayerControls2 extends LinearLayout {
	
	private Context mctx;
	MyApplication mapp;
	private List<Object> list_ayahs;
	RecordedAyahsChoiceAdapter mAyahAdapter;
	TextView translation_info;
	ImageView back_button, qariselect_button, translation_button, englisharabic_button;
	ImageView bookmark_button, test_button;
	
	
	RecordedAyahsChoicePlayerControls mplayer_controls;
	int delay_between_ms = 0;
	
	ListView mayah_trailer;
	TextView ayah_player_info;

	public RecordedAyahsChoicePlayerControls2(Context context, MyApplication app, 
			ListView ayahTrailer, RecordedAyahsChoiceAdapter load_ayahs, TextView player_info, 
			TextView translation_name, RecordedAyahsChoicePlayerControls main_play_controls) {
		
      super(context);
      mapp = app;
      mayah_trailer = ayahTrailer;
      mctx = context;
      mAyahAdapter = load_ayahs;
      translation_info = translation_name;
      mplayer_controls = main_play_controls;

      ayah_player_info = player_info;
      
      // Centres the child buttons inside this LinearLayout.
      setGravity(Gravity.CENTER);
      
      back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);

		addView(back_button);
		// Sends a complete back key press to the root view, ACTION_DOWN and then ACTION_UP, so
		// handlers that react to either half of the press both see it.
		back_button.setOnClickListener(new OnClickListener() { @Override	public void onClick(View v) {		v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));}});


		qariselect_button = new ImageView(mctx);
		qariselect_button.setImageResource(R.drawable.qari_button);
		addView(qariselect_button);

		translation_button = new ImageView(mctx);
		translation_button.setImageResource(R.drawable.translation);

		addView(translation_button);
		
		englisharabic_button = new ImageView(mctx);
		addView(englisharabic_button);

		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		addView(bookmark_button);
		
		
		test_button = new ImageView(mctx);
		test_button.setImageResource(R.drawable.test_button);
		addView(test_button);
		
		// Starts the toggle icon in line with the current ayah_english_linked flag, so the icon
		// matches the playback mode when the bar is built.
		if (!mapp.ayah_english_linked)
    	{
			englisharabic_button.setImageResource(R.drawable.englisharabic);
			
    		
    	}
    	else
    	{
    		englisharabic_button.setImageResource(R.drawable.englisharabic_on);
    		
    	}
		
		bookmark_button.setOnClickListener(new SetAyahBookmarksListener(mctx, mapp));
		    
	    translation_button.setOnClickListener(new TranslationsListener(mctx, mapp, null, translation_info
	    		, load_ayahs, null, null, null, null));
	    
	    qariselect_button.setOnClickListener(
	    		new OnClickListener(){

					@Override
					public void onClick(View v) {
						handleAnimation(qariselect_button);
						mapp.displayToast(mctx, qariselect_button, "Choose A Qari For Surah Playback", 0);

						// qari_select returns a ready-made dialog. The dismiss listener is
						// attached after show(), which is fine because dismissal only happens
						// later.
						final AlertDialog alert = mapp.qari_select(mctx, mayah_trailer, ayah_player_info, null, null, null, null, null, null);
						alert.show();
						// Runs however the dialog closes, whether by a selection or a cancel, so
						// the play/download button is re-synced each time.
						alert.setOnDismissListener(new DialogInterface.OnDismissListener() { //back to play - let parent activity toggle correctly
							@Override
							public void onDismiss(DialogInterface dialog) {
								mplayer_controls.toggle_play_download_progress_button();
							}
						});
					}
	    			
	    		}); 
	    
	    englisharabic_button.setOnClickListener(
	    		new OnClickListener(){

					@Override
					public void onClick(View v) {
						handleAnimation(englisharabic_button);
						// Each branch flips the flag first, then swaps the icon, then calls
						// toggle_play_download_progress_button, so the player controls see the new
						// mode.
						if (!mapp.ayah_english_linked)
						{
							mapp.ayah_english_linked = true;
							englisharabic_button.setImageResource(R.drawable.englisharabic_on);
							mplayer_controls.toggle_play_download_progress_button();
							Log.v("DEBUG:", "English Linked Playback On");
							mapp.displayToast(mctx, englisharabic_button, "Play English Translation After Arabic On", 0);

							
						}
						else
						{
							mapp.displayToast(mctx, englisharabic_button, "Play English Translation After Arabic Off", 0);
							mapp.ayah_english_linked = false;
							englisharabic_button.setImageResource(R.drawable.englisharabic);
							mplayer_controls.toggle_play_download_progress_button();
							Log.v("DEBUG:", "English Linked Playback Off");

						}
							
					}});
	    
	    test_button.setOnClickListener(
	    		new OnClickListener(){

					@Override
					public void onClick(View v) {
						// This toast is shown before the empty check, so it also appears when no
						// ayahs are checked and the "Check the ayahs" toast follows.
						mapp.displayToast(mctx, test_button, "Test Meaning for Checked Ayahs Started", 0);

						handleAnimation(test_button);
						
						// The size check comes before next() below, which would throw
						// NoSuchElementException on an empty list.
						if (mapp.ayahs_checked.size() > 0)
						{
							// Copies the checked map's keys in the map's own iteration order.
							// next() then returns the first key as the current test ayah and
							// leaves the iterator on the second; with keys [3, 7], ayah 3 is
							// tested first and 7 is still pending.
							ArrayList<Integer> myarraylist = new ArrayList<Integer>(mapp.ayahs_checked.keySet());
							mapp.ayah_testing_list = myarraylist.listIterator();
							mapp.current_test_ayah =  mapp.ayah_testing_list.next();
							mapp.current_test_surah = mapp.current_surah_number;
							// Clears the word list and the counters so that scores from an earlier
							// test do not carry into this session.
							mapp.current_words_tested.clear();
							mapp.total_words_tested = 0;
							mapp.total_words_correct = 0;
							
							// format2445 writes the start time as a compact date-T-time string.
							Time now = new Time();
							now.setToNow();
							ContentValues test_session = new ContentValues();
							test_session.put("start_date_time", now.format2445());
							test_session.put("surah", mapp.current_test_surah);

							// The id returned by this insert is kept in test_session_id and
							// identifies the session just started.
							mapp.test_session_id = mapp.mydb.insert("test_session", null, test_session);

							
							Intent newIntent = new Intent(mctx, TestAyahActivity.class);
							mctx.startActivity(newIntent);
							
						}
						else
						{
							Toast.makeText(mctx, "Check the ayahs you want to test...", Toast.LENGTH_SHORT).show();
							
						}
										
					}});
       
       
	} //end constructor

	
	//fade the ayah row back in
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
		   /*
		    * The index of the ListView child we want to look at
		    */
		   final int POSITION_TO_LOOK_AT = ayah_to_animate;

		   // The position is an adapter position. The header count subtracted below makes it line
		   // up with the child index.
		   int wantedPosition = POSITION_TO_LOOK_AT;

		   /*
		    * Get the index of the first visible cell on screen.
		    */
		   int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0

		   /*
		    * Figure out childIndex from wantedPosition
		    */
		   int wantedChild = wantedPosition - firstPosition;

		   /*
		    * Say, first visible position is 8, you want position 10, wantedChild will now be 2.
		    * 
		    * So that means your view is child #2 in the ViewGroup:
		    */

		   /*
		    * Could also check if wantedPosition is between
		    * listView.getFirstVisiblePosition() and
		    * listView.getLastVisiblePosition() instead.
		    */
		   if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
			   // The ListView only has child views for rows on screen, so an off-screen row cannot
			   // be animated and is skipped.
			   Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
			   return;
		   }

		   /*
		    * Get the view at the wantedChild position
		    */
		   
			
			View wantedView = mayah_trailer.getChildAt(wantedChild);
			
			// Fades from 80% to full opacity over durationMillis. Because it ends at 1.0, the row
			// finishes fully visible.
			AlphaAnimation fade_it = new AlphaAnimation(0.8f, 1.0f);
			
			fade_it.setDuration(durationMillis);
			
			wantedView.startAnimation(fade_it);
			

	}
	
	/**
	 * Zero-pads each number to three digits and joins them. For example, surah 2 and ayah 255 give
	 * "002" + "255" + ".mp3" = "002255.mp3". Numbers with three or more digits are used unchanged,
	 * and a null argument throws when toString is called on it.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos)
	{
		//need 3 digits for filename
		String surah_number_string = surah_pos.toString();
		String surah_prepend = "";
		if (surah_number_string.length() == 1)
		{
			surah_prepend = "00";
		}
		else if (surah_number_string.length() == 2)
		{
			surah_prepend = "0";
		}
		String mp3surahnum = surah_prepend + surah_number_string;

		String ayah_number_string = ayah_pos.toString();
		String ayah_prepend = "";
		if (ayah_number_string.length() == 1)
		{
			ayah_prepend = "00";
		}
		else if (ayah_number_string.length() == 2)
		{
			ayah_prepend = "0";
		}
		
		String mp3ayahnum = ayah_prepend + ayah_number_string;
		String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
		Log.v("DEBUG:", "returning file string " + converted_filename);

		
		return converted_filename;

	}
	
	/**
	 * Loads R.anim.selected again on every call and plays it on the given view as tap feedback.
	 */
	public void handleAnimation(View v)
	{
		Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.selected);
		v.startAnimation(animation);	
	}
	
	/**
	 * Same as handleAnimation, but uses the R.anim.rotate resource.
	 */
	public void handleRotateAnimation(View v)
	{
		Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
		v.startAnimation(animation);	
	}
	
	/**
	 * These mctx and mapp fields hide the outer ones of the same name. Inside this class they hold
	 * the values passed to its constructor.
	 */
	class SetAyahBookmarksListener implements View.OnClickListener
	{
	    Context mctx;
	    MyApplication mapp;

		
		SetAyahBookmarksListener(Context ctx, MyApplication app)
	    {
	    	mctx = ctx;
	        mapp = app;
	    }
		

		@Override
		public void onClick(View v) {
			// With nothing checked there is nothing to bookmark, so it falls back to showing the
			// existing bookmarks.
			if (mapp.ayahs_checked.isEmpty())
			{
				mapp.displayToast(mctx, v, "No Ayahs Are Checked To Bookmark, Loading Current Bookmarks...", 0);
				
				Intent newIntent = new Intent(mctx, BookMarkTabs.class);
				mctx.startActivity(newIntent);

				
			}
			else
			{
				mapp.displayToast(mctx, v, "Bookmark Checked Ayahs Selected", 0);
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
			    final LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
			    ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);
			    
				ListView ayahs_collections_list = new ListView(mctx);
				
				ayahs_collections_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				
				final AyahCollectionsAdapter ayah_collections = new AyahCollectionsAdapter(mctx, mapp);
				ayahs_collections_list.setAdapter(ayah_collections);
				ayahs_collections_dialog.addView(ayahs_collections_list);
					
			    
			    // An empty adapter gets a hint line below the list, telling the user to create a
			    // collection.
			    if (ayah_collections.getCount() == 0)
				{
					TextView no_items = new TextView(mctx);
					no_items.setText("No bookmark collections defined, click \"Create New\" to add your checked ayahs to a bookmark collection");
					ayahs_collections_dialog.addView(no_items);
				}
			    
			    
				RegFlowLayout buttons = new RegFlowLayout(mctx);
				
			    Button create_new = new Button(mctx);
			    create_new.setText("Create New");
			    Button choose_existing = new Button(mctx);
			    choose_existing.setText("Add to Existing");
			    Button goto_ayah_bm = new Button(mctx);
			    goto_ayah_bm.setText("Go to Bookmarks");
			    Button cancel_dialog = new Button(mctx);
			    cancel_dialog.setText("Cancel");
			    
			    buttons.addView(choose_existing);
			    buttons.addView(create_new);
			    buttons.addView(goto_ayah_bm);
			    buttons.addView(cancel_dialog);
			    
			    ayahs_collections_dialog.addView(buttons);
				

			    builder.setView(ayahs_collections_dialog);
				// The dialog is created before the button listeners are attached, because each
				// listener captures alert so it can dismiss it.
				final AlertDialog alert = builder.create();
				alert.setTitle("Choose an existing bookmark collection or create a new one");

				alert.show();
			    
			    
			    goto_ayah_bm.setOnClickListener(new OnClickListener() { 
					@Override	public void onClick(View v) {		
						// Neither the anonymous listener nor this inner class has a getContext
						// method, so this resolves to the outer bar's View.getContext().
						final Context mctx = getContext();
						Intent newIntent = new Intent(mctx, BookMarkTabs.class);
						mctx.startActivity(newIntent);

					}});
			    
			    //choose bookmark from existing collection
			    choose_existing.setOnClickListener(new OnClickListener() { 
					@Override	public void onClick(View v) {		

						// The adapter reports -1 when no collection row has been selected yet.
						int existing_selected = ayah_collections.getSelectedPosition();

						if (existing_selected != -1)
						{
							// The adapter's row id for the selected row is the collection id
							// handed to BookmarkService.
							long id_for_collection = ayahs_collections_list.getItemIdAtPosition(existing_selected);							
							
							Intent intent = new Intent(mctx, BookmarkService.class);
							// Type 2 matches the collection_type value 2 that is marked as ayah
							// where new collections are created below.
							intent.putExtra("bookmark_type",2);
							intent.putExtra("collection_id", id_for_collection);
							intent.putExtra("surah_number", mapp.get_current_surah());
							mctx.startService(intent);
							alert.dismiss();
							
						}
						else
						{
							Toast.makeText(mctx, "Click on an existing collection name first", Toast.LENGTH_SHORT).show();

						}
						

					}}); 

			    
			    cancel_dialog.setOnClickListener(new OnClickListener() { 
					@Override	public void onClick(View v) {		
						alert.dismiss();
						Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();

					}});
			    
			    //create new bookmark collection
			    create_new.setOnClickListener(new OnClickListener() { 
			    	// Set only when Ok is pressed in the name dialog, and then used for the
			    	// insert.
			    	String collection_name;

					@Override	public void onClick(View v) {		
						
						ArrayList<Integer> surahs_to_collect = new ArrayList(mapp.ayahs_checked.keySet());
						
					    AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);

					    get_text.setTitle("Title");
					    get_text.setMessage("Enter a name for the Bookmark ");
				
					    // Set an EditText view to get user input   
					    final EditText input = new EditText(mctx);
					    get_text.setView(input);
					    
					    
					    get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {

					    	// The name is taken exactly as typed, so an empty name is inserted as
					    	// it is.
					    	String s = input.getText().toString();
					    	collection_name = s;
					    	
							ContentValues insert_collection = new ContentValues();
							insert_collection.put("read_only", 0);
							insert_collection.put("collection_type", 2); //2 is ayah
							insert_collection.put("collection_name", collection_name);
							
							// On success the new row id becomes collection_id. On -1 nothing else
							// happens, and the collections dialog stays open.
							long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections", null, insert_collection);												

							if (add_surah_collection != -1)  //successful insert, add ayah bookmarks to collection
							{
								Intent intent = new Intent(mctx, BookmarkService.class);
								intent.putExtra("bookmark_type",2);
								intent.putExtra("collection_id",add_surah_collection);
								intent.putExtra("surah_number", mapp.get_current_surah());
								mctx.startService(intent);
								Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
								alert.dismiss();
							}
							
							
					    }
					    });

					    // This closes only the name prompt; the collections dialog underneath
					    // stays open.
					    get_text.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    // Canceled.
					    }
					    });
					    get_text.show();
						
												
					}});
			    
			}
			
		}

		
	}
}
