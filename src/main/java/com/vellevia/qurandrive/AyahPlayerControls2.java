/*
 * Builds a horizontal row of image buttons for the ayah screen and wires them to shared state held
 * in MyApplication: back, share, qari choice, translations, follow-playback, English-after-Arabic,
 * bookmarks and a meaning test. The constructor creates the buttons, sets the trail and
 * English/Arabic icons from the current app flags, and then attaches listeners. Those listeners
 * flip the same flags and swap the icons, so each icon keeps matching its flag. Share, bookmark
 * and test read mapp.ayahs_checked, the map of checked ayahs, and behave differently when it is
 * empty. Bookmark actions pass a collection id to BookmarkService through an Intent, and the test
 * action records a session row before it opens TestAyahActivity.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.ListIterator;

public class AyahPlayerControls2 extends LinearLayout {
	
	int delay_between_ms = 0;
	private Context mctx;
	MyApplication mapp;
	TextView ayah_player_info;
	TextView translation_info;
	private List<Object> list_ayahs;
	ListView mayah_trailer;
	AyahAdapter mAyahAdapter;
	/**
	 * Main playback bar. It is handed to the qari dialog, and the English-link toggle calls its
	 * toggle_play_download_progress_button after every flip.
	 */
	AyahPlayerControls mplayer_controls;
	/**
	 * Activity hosting this bar. It is finished once the test screen has been started.
	 */
	AyahActivity mend_activity;
	
	ImageView back_button;
	ImageView share_button;
	ImageView ayahbyayah_toggle_button;
	ImageView qariselect_button;
	ImageView translation_button;
	ImageView trail_button;
	ImageView englisharabic_button;
	ImageView bookmark_button;
	ImageView test_button;
	
	/**
	 * Views are added with addView in the order they are created, and that order fixes their
	 * left-to-right position: back, share, ayah-by-ayah, qari, translation, trail, English/Arabic,
	 * bookmark, test.
	 */
	public AyahPlayerControls2(final Context context, MyApplication app, final ListView ayah_trailer,final AyahAdapter load_ayahs, TextView player_info, TextView translation_name, AyahPlayerControls main_play_controls, AyahActivity end_activity) {
		super(context);
		mapp = app;
		mayah_trailer = ayah_trailer;
		mctx = context;
		mAyahAdapter = load_ayahs;
		translation_info = translation_name;
		mplayer_controls = main_play_controls;
		mend_activity = end_activity;
		ayah_player_info = player_info;
		setGravity(Gravity.CENTER);
		
		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button);
		
		back_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Simulates a hardware back press by sending a DOWN and then an UP key event to
				// the root view, so the window handles it as a complete key press.
				v
				.getRootView()
				.dispatchKeyEvent(
						new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_BACK));
		v.getRootView()
				.dispatchKeyEvent(
						new KeyEvent(KeyEvent.ACTION_UP,
								KeyEvent.KEYCODE_BACK));
			}
			
		});
		
		share_button = new ImageView(mctx);
		share_button.setImageResource(R.drawable.share_ayah);
		addView(share_button);
		
		share_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Sharing needs at least one checked ayah. With an empty map the user only gets a
				// hint and nothing is rendered.
				if (mapp.ayahs_checked.size() == 0){
					mapp.displayToast(mctx,v,"No ayahs are checked to be shared.  Check ayahs to share first.",Toast.LENGTH_SHORT);
				}
				else {
					// Renders the checked ayahs of the trailer list into one bitmap, together with
					// the current surah number and the selected translation names, and then hands
					// it to the app's share routine.
					Bitmap test = mapp.getViewBitmap(ayah_trailer, mapp.ayahs_checked, mctx, mapp.current_surah_number, mapp.get_selected_translation_names());
					mapp.share_image(test, mctx);
				}
				
			}
			
		});
		
		ayahbyayah_toggle_button = new ImageView(mctx);
		ayahbyayah_toggle_button.setImageResource(R.drawable.ayahs_separate);
		addView(ayahbyayah_toggle_button);
		
		qariselect_button = new ImageView(mctx);
		qariselect_button.setImageResource(R.drawable.qari_button);
		addView(qariselect_button);
		
		translation_button = new ImageView(mctx);
		translation_button.setImageResource(R.drawable.translation);
		addView(translation_button);
		
		// The trail and English/Arabic icons are left unset here and chosen below from the app
		// flags, so a newly built bar shows the state already in effect.
		trail_button = new ImageView(mctx);
		addView(trail_button);
		
		englisharabic_button = new ImageView(mctx);
		addView(englisharabic_button);
		
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		addView(bookmark_button);
		
		test_button = new ImageView(mctx);
		test_button.setImageResource(R.drawable.test_button);
		addView(test_button);
		
		if (mapp.ayah_trail == false){
			trail_button.setImageResource(R.drawable.trail_ayah);
		}
		else {
			trail_button.setImageResource(R.drawable.trail_ayah_on);
		}
		
		if (mapp.ayah_english_linked == false){
			englisharabic_button.setImageResource(R.drawable.englisharabic);
		}
		else {
			englisharabic_button.setImageResource(R.drawable.englisharabic_on);
		}
   		
		
		
		// When no ayah is checked, the inner listener opens the bookmark tabs. Otherwise it offers
		// a dialog of bookmark collections.
		bookmark_button.setOnClickListener(new SetAyahBookmarksListener(mctx,mapp));
			
		
		// Receives the ayah adapter and the translation label view. The five trailing arguments
		// are null here.
		translation_button.setOnClickListener(new TranslationsListener(mctx, mapp, load_ayahs, translation_info,null,null,null,null,null));
	 	
	 	
	 	qariselect_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	handleAnimation(qariselect_button);
    			mapp.displayToast(mctx,qariselect_button,"Choose A Qari For Surah Playback",Toast.LENGTH_SHORT);
    			// The qari picker is built by app code from the ayah list, the info label and the
    			// main controls, then shown. Its five trailing arguments are null.
    			AlertDialog alert = mapp.qari_select(mctx, mayah_trailer, ayah_player_info, mplayer_controls,null,null,null,null,null);
				alert.show(); 
	    	}
		});
	 	
	 	
	 	trail_button.setOnClickListener(new OnClickListener() {
			@Override
	        public void onClick(View v) {
				
				handleAnimation(trail_button);
				
				// Flips ayah_trail and swaps the icon to match. The else-if covers the only other
				// boolean value, so exactly one branch runs on each click.
				if (mapp.ayah_trail == false){
	            	mapp.displayToast(mctx,trail_button,"Follow Playback On",Toast.LENGTH_SHORT);
					trail_button.setImageResource(R.drawable.trail_ayah_on);
					
					mapp.ayah_trail = true;
					Log.v("DEBUG:", "Ayah Trail On");
	            }
	            else if (mapp.ayah_trail == true) {
	            	mapp.ayah_trail = false;
	            	trail_button.setImageResource(R.drawable.trail_ayah);
	            	Log.v("DEBUG:", "Ayah Trail Off");
	            	mapp.displayToast(mctx,trail_button,"Follow Playback Off",Toast.LENGTH_SHORT);
	            }
				
				// Whichever way follow mode was toggled, surah_trail_on is false after the click.
				if (mapp.surah_trail_on == true){
					mapp.surah_trail_on = false;
				}
				
			}
		});
	 	 	
	 	
	 	englisharabic_button.setOnClickListener(new OnClickListener() {
			@Override
	        public void onClick(View v) {
				
				handleAnimation(englisharabic_button);
				
				if (mapp.ayah_english_linked == false){
					
					mapp.ayah_english_linked = true;
					englisharabic_button.setImageResource(R.drawable.englisharabic_on);
					// Called after the flag has changed, in both branches, so the main controls
					// read the updated value.
					mplayer_controls.toggle_play_download_progress_button();
					Log.v("DEBUG:", "English Linked Playback On");
        			mapp.displayToast(mctx,englisharabic_button,"Play English Translation After Arabic On",Toast.LENGTH_SHORT);
	            }
	            else {
	            	mapp.displayToast(mctx,englisharabic_button,"Play English Translation After Arabic Off",Toast.LENGTH_SHORT);
					mapp.ayah_english_linked = false;
					englisharabic_button.setImageResource(R.drawable.englisharabic);
					mplayer_controls.toggle_play_download_progress_button();
					Log.v("DEBUG:", "English Linked Playback Off");
				}
			}
		});
	
	 	
	 	test_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
    			mapp.displayToast(mctx,test_button,"Test Meaning for Checked Ayahs Started",Toast.LENGTH_SHORT);
            	handleAnimation(test_button);
    			// The test covers only checked ayahs. The keys of ayahs_checked become the test
    			// queue, in the map's key iteration order.
    			if (mapp.ayahs_checked.size() > 0){
    				List<Integer> myarraylist = new ArrayList<Integer>(mapp.ayahs_checked.keySet());
    				ListIterator<Integer> li = myarraylist.listIterator();
    				// The iterator is stored in the app so the test screen can continue through
    				// the remaining keys, and the first key is consumed right away as the current
    				// ayah. For example, keys 3, 5 and 9 give current_test_ayah 3, with 5 and 9
    				// left in the iterator.
    				mapp.ayah_testing_list = li;
    				
    				mapp.current_test_ayah = li.next();
    				mapp.current_test_surah = mapp.current_surah_number;
    				// Resets the word tallies so counts from an earlier test don't carry into this
    				// session.
    				mapp.current_words_tested.clear();
    				mapp.total_words_tested = 0;
    				mapp.total_words_correct = 0;
    				
    							
					final Time now = new Time();
					now.setToNow();
										
					final ContentValues test_session = new ContentValues();
					
					// Stores the start time in RFC 2445 text form plus the surah number. The id
					// returned by the insert is kept as test_session_id for the test screen to
					// use.
					test_session.put("start_date_time", now.format2445());
					test_session.put("surah",mapp.current_test_surah);
				
					mapp.test_session_id = mapp.mydb.insert("test_session", null, test_session);
					
			    	final Intent newIntent = new Intent(mctx,TestAyahActivity.class);
			    	mctx.startActivity(newIntent);
			    	// Finishing the hosting activity after starting TestAyahActivity removes it
			    	// from the back stack.
			    	mend_activity.finish();
					
				}
				else {
	    			Toast.makeText(mctx, "Check the ayahs you want to test...", Toast.LENGTH_SHORT).show();
	    		}
			}
		});
	 	
	}
	
	
	
	/**
	 * Maps an adapter position to a child of the ListView. Children are counted from the first
	 * visible position minus any header rows. For example, with one header and first visible
	 * position 5, firstPosition is 4, so position 6 is child 2.
	 */
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
        int wantedPosition = ayah_to_animate; // Whatever position you're trying to access
        int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = wantedPosition - firstPosition;
        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild >= 0 && wantedChild < mayah_trailer.getChildCount()) {
          View wantedView = mayah_trailer.getChildAt(wantedChild);
          // Fades the row from 0.8 to full opacity over durationMillis, a brief flash that marks
          // it.
          AlphaAnimation fade_it = new AlphaAnimation(0.8f, 1.0f);
	  	  fade_it.setDuration(durationMillis);
	  	  wantedView.startAnimation(fade_it);
        } else {
          // Could not find child
        	Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
        }
      }

	/**
	 * Builds a per-ayah audio file name by zero-padding the surah and ayah numbers to three digits
	 * each. For example, surah 2 and ayah 255 give 002 + 255 + .mp3 = 002255.mp3. Numbers with
	 * three or more digits are left unpadded. A null argument throws on toString.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos) {
		String surah_number_string = surah_pos.toString();
		String mp3surahnum = "";
		String surah_prepend = "";
		
		if (surah_number_string.length() == 1){
			surah_prepend = "00";
		}
		else if (surah_number_string.length() == 2){
			surah_prepend = "0";
		}
		
		mp3surahnum = surah_prepend + surah_number_string ;
		
		
		String ayah_number_string = ayah_pos.toString();
		String mp3ayahnum = "";
		String ayah_prepend = "";
		
		if (ayah_number_string.length() == 1){
			ayah_prepend = "00";
		}
		else if (ayah_number_string.length() == 2){
			ayah_prepend = "0";
		}
		
		mp3ayahnum = ayah_prepend + ayah_number_string;
		
		String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
		Log.v("DEBUG:", "returning file string " + converted_filename);
		return(converted_filename);
	}


	/**
	 * Plays the selected animation resource on the given view as click feedback. A new Animation
	 * is loaded on every call.
	 */
	public void handleAnimation(View v)
    {
    	final Animation myAnim = AnimationUtils.loadAnimation(mctx, R.anim.selected);
    	        
    	v.startAnimation(myAnim);
    }
    
    /**
     * Same as handleAnimation but uses the rotate resource.
     */
    public void handleRotateAnimation(View v)
    {
    	final Animation myAnim = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
    	v.startAnimation(myAnim);
    }
	
    /**
     * With nothing checked, this opens BookMarkTabs. Otherwise it shows a dialog listing the
     * bookmark collections, with buttons to add the checked ayahs to an existing collection,
     * create a new one, open bookmarks or cancel. Its own mctx and mapp fields shadow the outer
     * class's fields of the same names.
     */
    class SetAyahBookmarksListener implements OnClickListener	{
		Context mctx;
		MyApplication mapp;
		
	SetAyahBookmarksListener(final Context ctx,MyApplication app){
		mctx = ctx;
		mapp = app;
	}
	@Override
	public void onClick(View v) {
		if (mapp.ayahs_checked.isEmpty())	{
			mapp.displayToast(mctx,v,"No Ayahs Are Checked To Bookmark, Loading Current Bookmarks...",Toast.LENGTH_SHORT);
			final Intent newIntent = new Intent(mctx,BookMarkTabs.class);
	    	mctx.startActivity(newIntent);
	    		
		}
		
		else{
			mapp.displayToast(mctx,v,"Bookmark Checked Ayahs Selected",Toast.LENGTH_SHORT);
			
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
		
		final LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
		ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);
		final ListView ayahs_collections_list = new ListView(mctx);
		ayahs_collections_list.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		
		// The adapter tracks which row is selected, and Add to Existing reads that selection.
		final AyahCollectionsAdapter ayah_collections = new AyahCollectionsAdapter(mctx, mapp);
		ayahs_collections_list.setAdapter(ayah_collections);
		
		ayahs_collections_dialog.addView(ayahs_collections_list);
		
		// When there are no collections, a hint under the empty list points the user to Create
		// New.
		if (ayah_collections.getCount() == 0 ){
			TextView no_items = new TextView(mctx);
			no_items.setText("No bookmark collections defined, click \"Create New\" to add your checked ayahs to a bookmark collection");
			ayahs_collections_dialog.addView(no_items);
		}
		
		RegFlowLayout buttons = new RegFlowLayout(mctx);
		
		final Button create_new = new Button(mctx);
		create_new.setText("Create New");
		
		final Button choose_existing = new Button(mctx);
		choose_existing.setText("Add to Existing");
		
		final Button goto_ayah_bm = new Button(mctx);
		goto_ayah_bm.setText("Go to Bookmarks");
		
		final Button cancel_dialog = new Button(mctx);
		cancel_dialog.setText("Cancel");

		buttons.addView(choose_existing);
		buttons.addView(create_new);
		buttons.addView(goto_ayah_bm);
		buttons.addView(cancel_dialog);
		
		ayahs_collections_dialog.addView(buttons);
		builder.setView(ayahs_collections_dialog);
		// alert is final so the button listeners below can dismiss it.
		final AlertDialog alert = builder.create();
		
		alert.setTitle("Choose an existing bookmark collection or create a new one");

		alert.show();
		
		goto_ayah_bm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Takes the context from the outer view via getContext(), not the listener's mctx.
				// The collections dialog is left open.
				Context mctx = getContext();
		    	final Intent newIntent = new Intent(mctx,BookMarkTabs.class);
		    	mctx.startActivity(newIntent);
			}
			
		});
		
		choose_existing.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A value of -1 here means no row has been picked, and the add is refused with a
				// toast.
				final int existing_selected = ayah_collections.getSelectedPosition();
				 
					
					if (existing_selected != -1) {	
	    				// The list's item id for the selected row is the collection id sent to
	    				// BookmarkService.
	    				final long id_for_collection = ayahs_collections_list.getItemIdAtPosition(existing_selected);
	    				
	    				final Intent intent = new Intent(mctx, BookmarkService.class);
						// bookmark_type 2 is the same code as collection_type 2, which is written
						// when a collection is created below.
						intent.putExtra("bookmark_type", 2);
						intent.putExtra("collection_id", id_for_collection);
						intent.putExtra("surah_number", mapp.get_current_surah());
						mctx.startService(intent);
						alert.dismiss();
					}
					else {
						Toast.makeText(mctx, "Click on an existing collection name first", Toast.LENGTH_SHORT).show();
					}
				
				
			}
			
		});
		
		create_new.setOnClickListener(new OnClickListener(){
			String collection_name;

			@Override
			public void onClick(View arg0) {
				List<Integer> myarraylist = new ArrayList<Integer>(mapp.ayahs_checked.keySet());
				final AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);
    		
				get_text.setTitle("Title");
				get_text.setMessage("Enter a name for the Bookmark ");
					
				// Set an EditText view to get user input 
				final EditText input = new EditText(mctx);
				get_text.setView(input);

				get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					    // The name is used exactly as typed, which can include an empty string.
					    String s = input.getText().toString();
					    collection_name = s;
				    	
					    final ContentValues insert_collection = new ContentValues();
						
				    	// New collections are writable (read_only 0) and use type 2, matching the
				    	// bookmark_type sent to the service.
				    	insert_collection.put("read_only", 0 );
				    	insert_collection.put("collection_type", 2 );
				    	insert_collection.put("collection_name", collection_name );
				    	long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections", null, insert_collection);
					    
				    	// Only an insert that returns an id other than -1 starts the service and
				    	// closes the collections dialog. Otherwise the name prompt closes and the
				    	// collections dialog stays open, with no message.
				    	if (add_surah_collection != -1) {
							final Intent intent = new Intent(mctx, BookmarkService.class);
							intent.putExtra("bookmark_type", 2);
							intent.putExtra("collection_id", add_surah_collection);
							intent.putExtra("surah_number", mapp.get_current_surah());
							mctx.startService(intent);
							Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
							alert.dismiss();
							
				    	}
					
					}
					});

					// Cancel dismisses only the name prompt, and the collections dialog stays open
					// for another choice.
					get_text.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
					    // Cancelled.
					  }
					});

				get_text.show();
			}
			
		});
		
		
		cancel_dialog.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closes the collections dialog without touching the checked ayahs or the
				// database.
				alert.dismiss();
				Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();
			}
			
		});
		
		
		
		}
	};
	}
}
