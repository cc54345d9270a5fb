/*
 * Builds a horizontal row of icon buttons for the personal gems ayah screen: back, loop, qari
 * delay, translation, share and bookmark. The loop and delay settings live as flags on the shared
 * MyApplication object, so a click flips the flag and swaps the icon, and a newly built row reads
 * the flags to pick its starting icons. Share and bookmark both act on the application's
 * personal_gems_checked map and stop with a toast when it is empty. Bookmarking opens a dialog
 * that can add the checked ayahs to an existing collection, insert a new collection row first, or
 * open the bookmarks screen.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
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

public class PersonalGemsPlayerControls2 extends LinearLayout {

	PersonalGemsPlayerControls mplayer_controls;

	int delay_between_ms = 0;
	ImageView back_button, loop_button, translation_button,
			  qaridelay_button, share_button, bookmark_button,
			  englisharabic_button;

	/**
	 * List of ayah rows; it is the source of the shared image and the view whose visible children
	 * doSomeAnimation fades.
	 */
	ListView mayah_trailer;
	MyApplication mapp;
	AyahAdapter mAyahAdapter;
	TextView ayah_player_info;
	/**
	 * Context passed in, used to create every child view and for the toasts and animations of this
	 * row.
	 */
	private Context mctx;

	
	/**
	 * Views are added in call order and a LinearLayout is horizontal by default, so the order of
	 * the addView calls below is the left-to-right order of the buttons. load_ayahs and
	 * translation_info are not kept in fields; they go straight to the translation listener.
	 */
	public PersonalGemsPlayerControls2(Context context,
										MyApplication app, 
										ListView ayah_trailer, 
										PersonalGemsAdapter load_ayahs, 
										TextView player_info,
										PersonalGemsPlayerControls 	main_play_controls,
										TextView translation_info) {
		super(context);

		mapp = app;
		mayah_trailer = ayah_trailer;
		mctx = context;
		mplayer_controls = main_play_controls;
		ayah_player_info = player_info;


		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button);
		back_button.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// simulate a hardware back key press
						View root_view = v.getRootView();
						// A DOWN event followed by an UP event makes one complete press;
						// dispatching from the root view gives the whole hierarchy the same chance
						// to handle it as a real back key.
						root_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
														         KeyEvent.KEYCODE_BACK));						
						root_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
																 KeyEvent.KEYCODE_BACK));
					}					
				});



		


		loop_button = new ImageView(mctx);
		addView(loop_button);
		
		qaridelay_button = new ImageView(mctx);
		addView(qaridelay_button);		
		
		// The starting icons come from the application flags rather than a fixed default, so a
		// rebuilt row shows the loop and delay state left by the previous one.
		if(mapp.personal_gem_ayah_loop==false)
			loop_button.setImageResource(R.drawable.loop);
		else
			loop_button.setImageResource(R.drawable.loop_on);

		if(mapp.personal_gem_ayah_qaridelay_on==false)
			qaridelay_button.setImageResource(R.drawable.delay_between);
		else
			qaridelay_button.setImageResource(R.drawable.delay_between_on);
		
		
		// The flag and the icon change in the same branch so they stay in step; for example, with
		// the flag false a click shows "Loop Playback On", sets the flag true and switches to the
		// loop_on icon.
		loop_button.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						handleAnimation(loop_button);
						
						// toggle the setting: turn it on if off and off if on
						if(mapp.personal_gem_ayah_loop==false) {
							mapp.displayToast(mctx, loop_button, "Loop Playback On", 0);
							mapp.personal_gem_ayah_loop = true;
							loop_button.setImageResource(R.drawable.loop_on);
							Log.v("DEBUG:", "Loop On");
						} else if(mapp.personal_gem_ayah_loop==true) {
							mapp.displayToast(mctx, loop_button, "Loop Playback Off", 0);
							mapp.personal_gem_ayah_loop = false;
							loop_button.setImageResource(R.drawable.loop);
							Log.v("DEBUG:", "Loop Off");
						}
						
					}
				});
				
		// Mirrors the loop toggle for personal_gem_ayah_qaridelay_on, pairing the delay_between
		// and delay_between_on icons with the flag.
		qaridelay_button.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// toggle the setting: turn it on if off and off if on
						if(mapp.personal_gem_ayah_qaridelay_on==false) {
							mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs On", 0);
							handleAnimation(qaridelay_button);
							mapp.personal_gem_ayah_qaridelay_on = true;
							qaridelay_button.setImageResource(R.drawable.delay_between_on);
							Log.v("DEBUG:", "Qari Delay On");
						} else if(mapp.personal_gem_ayah_qaridelay_on==true) {
							mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", 0);
							handleAnimation(qaridelay_button);
							mapp.personal_gem_ayah_qaridelay_on = false;
							qaridelay_button.setImageResource(R.drawable.delay_between);
							Log.v("DEBUG:", "Qari Delay Off");
						}						
					}
				});				
				
		translation_button = new ImageView(mctx);
		translation_button.setImageResource(R.drawable.translation);
		addView(translation_button);		
		// The listener gets the gems adapter and the translation TextView; every other argument is
		// passed as null.
		translation_button.setOnClickListener(new TranslationsListener(mctx, mapp, null, translation_info,
																		   null, null,
																		   load_ayahs, null, null));
		
		
		share_button = new ImageView(mctx);
		share_button.setImageResource(R.drawable.share_ayah);
		addView(share_button);				
		share_button.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty checked map means there is nothing to render, so the toast
						// replaces the share and no bitmap is built.
						if(mapp.personal_gems_checked.size()==0 ) {
							mapp.displayToast(mctx, v, "No ayahs are checked to be shared.  Check ayahs to share first.", 0);
						} else {
							handleAnimation(share_button);
							Bitmap test;
							// The image is built from the list view together with the checked
							// entries, then handed to share_image with the same context.
							test = mapp.getSearchViewBitmap(mayah_trailer, mapp.personal_gems_checked, mctx);
							mapp.share_image(test, mctx);
						}
					}					

					
				});					
		
		
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		addView(bookmark_button);				
		// The bookmarking flow lives in the inner listener class below, which keeps its own copies
		// of the context and the application.
		bookmark_button.setOnClickListener(
					new SetAyahBookmarksListener(mctx, mapp));

		
	}	
			  
	/**
	 * Inner click listener that turns the checked ayahs into a bookmark. With nothing checked it
	 * only shows a toast; otherwise it opens a dialog listing the collections from
	 * AyahCollectionsAdapter above four buttons. "Add to Existing" needs a row picked first and
	 * then starts BookmarkService with that collection's id. "Create New" asks for a name, inserts
	 * a collection row and starts the service with the new row id. Both paths close the chooser
	 * only on success.
	 */
	class SetAyahBookmarksListener implements OnClickListener {
		Context mctx;
		MyApplication mapp;
		
		SetAyahBookmarksListener(Context ctx, MyApplication app) {
			mctx=ctx;
			mapp=app;
		}
		
		@Override
		public void onClick(final View v) {
			if(mapp.personal_gems_checked.isEmpty()) {
				mapp.displayToast(mctx, v, "No Ayahs Are Checked To Bookmark", 0);
			} else {
				mapp.displayToast(mctx, v, "Bookmark Checked Ayahs Selected", 0);
				final AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
				
				 LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
				 ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);
				 
				 final ListView ayahs_collections_list = new ListView(mctx);
				 ayahs_collections_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,
							1.0f));
				 // A new adapter is built on each click, and its count decides below whether the
				 // empty-state hint is shown.
				 final AyahCollectionsAdapter ayah_collections = new AyahCollectionsAdapter(mctx,
						 																		  mapp);
				 ayahs_collections_list.setAdapter(ayah_collections);	

				 ayahs_collections_dialog.addView(ayahs_collections_list);
				 
	  			if(ayah_collections.getCount()==0) {
	  				TextView no_items = new TextView(mctx);
	  				no_items.setText("No bookmark collections defined, click \"Create New\" to add your checked ayahs to a bookmark collection");
	  				ayahs_collections_dialog.addView(no_items);
	  			}
				  				 
	  			// RegFlowLayout holds the four buttons, and their addView order puts "Add to
	  			// Existing" first.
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
				 
				final AlertDialog alert = builder.create();  
				alert.setTitle("Choose an existing bookmark collection or create a new one");
				// The dialog is shown before the button listeners are attached; clicks are only
				// delivered later on the UI thread, and the listeners capture alert so they can
				// dismiss it.
				alert.show();	  			
	  			
				goto_ayah_bm.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Inside this anonymous listener, getContext() resolves to the enclosing
						// PersonalGemsPlayerControls2 view, so the bookmarks activity is started
						// from the view's own context while the chooser stays open.
						Context mctx = getContext();
						Intent newIntent = new Intent(mctx, BookMarkTabs.class);
						mctx.startActivity(newIntent);				
						
					}
				});
	  			
				choose_existing.setOnClickListener(
	  					new OnClickListener() {
	  						public void onClick(View v) {
	  							List<Integer> bookmark_ayah_keys = new ArrayList(mapp.personal_gems_checked.keySet());
	  							// The value -1 is treated as no selection; any other position is
	  							// turned into a row id below.
	  							int existing_selected = ayah_collections.getSelectedPosition();
	  							if(existing_selected!=-1) {
	  								// The id reported by the list's adapter for that position, not
	  								// the position itself, goes to the service as collection_id.
	  								long id_for_collection = ayahs_collections_list.getItemIdAtPosition(existing_selected);
	  								Intent intent = new Intent(mctx, BookmarkService.class);
	  								        intent.putExtra("bookmark_type", 3);
	  								        intent.putExtra("search_type", 6);
	  								        intent.putExtra("collection_id", id_for_collection);
	  								        // The chooser is dismissed only after the service
	  								        // starts; on the no-selection path it stays open so
	  								        // the user can pick a row.
	  								        mctx.startService(intent);
	  								        
	  								        Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
	  								        alert.dismiss();
	  								        
	  							} else {
	  								Toast.makeText(mctx, "Click on an existing collection name first", Toast.LENGTH_SHORT).show();
	  							}
	  							

	  						}
	  					}
	  					);
				
				create_new.setOnClickListener(
	  					new OnClickListener() {
	  						private String collection_name;
							
							public void onClick(View v) {
	  							List<Integer> bookmark_ayah_keys = new ArrayList(mapp.personal_gems_checked.keySet());
	  							  // A second dialog collects the name and its positive button does
	  							  // the insert, so pressing Cancel there writes nothing and leaves
	  							  // the chooser open.
	  							  AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);

	  							    get_text.setTitle("Title");
	  							    get_text.setMessage("Enter a name for the Bookmark ");

	  							    // Use an EditText view to get user input.
	  							    final EditText input = new EditText(mctx);
	  							    get_text.setView(input);

	  							    get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	  							    public void onClick(DialogInterface dialog, int whichButton) {
	  							    	String s = input.getText().toString();
	  							    	collection_name = s;

	  							    	ContentValues insert_collection = new ContentValues();
	  								   	// New collections are written as editable (read_only 0)
	  								   	// with collection_type 2, and the entered text is stored
	  								   	// as typed.
	  								   	insert_collection.put("read_only", 0);
	  								   	insert_collection.put("collection_type", 2);
	   									insert_collection.put("collection_name", collection_name);
	   									// The returned row id becomes the collection_id for the
	   									// service; -1 is treated as failure.
	   									long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections",
	  										   													   null, 
	  										   													   insert_collection);
	  								   
	  							    	// On -1 nothing more happens: no service is started, no
	  							    	// toast is shown and the chooser stays open.
	  							    	if(add_surah_collection!=-1 ) {
	  							   		Intent intent = new Intent(mctx, BookmarkService.class);
	  							        intent.putExtra("bookmark_type", 3);
	  							        intent.putExtra("search_type", 6);
	  							        intent.putExtra("collection_id", add_surah_collection);
	  							        mctx.startService(intent);
	  							        

	  							        Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
	  							        // This closes the outer chooser; the name dialog closes
	  							        // itself when its positive button is pressed.
	  							        alert.dismiss();
	  							       
	  								   	}
	  							    	
	  							    	
	  							    }
	  							    });

	  							    get_text.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	  							      public void onClick(DialogInterface dialog, int whichButton) {
	  							        // Canceled.
	  							      }
	  							    });

	  							    get_text.show();
								
	  						}
	  					}
						);
				
				cancel_dialog.setOnClickListener(
	  					new OnClickListener() {
	  						public void onClick(View v) { 
	  							// Closes the chooser without touching bookmarks, and the toast
	  							// confirms that nothing was saved.
	  							alert.dismiss();
	  							Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();
	  						}
	  					}
						);
			}
			
		}
	}	
	
	/**
	 * ListView only has child views for rows on screen, so this maps an adapter position to a
	 * child index and fades that row from 0.8 to full alpha over durationMillis.
	 */
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
		   final int wantedPosition = ayah_to_animate; // Whatever position you're looking for

		   // Header views are counted in ListView positions, so they are subtracted to get the
		   // adapter position of child 0.
		   int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
		   int wantedChild = wantedPosition - firstPosition;
		   // Say, first visible position is 8, you want position 10, wantedChild will now be 2
		   // So that means your view is child #2 in the ViewGroup:
		   if (wantedChild >= 0 && wantedChild < mayah_trailer.getChildCount()) {
		     // Could also check if wantedPosition is between listView.getFirstVisiblePosition() and listView.getLastVisiblePosition() instead.
		     View wantedView = mayah_trailer.getChildAt(wantedChild);

		     // Fade in animation for the item
		     AlphaAnimation fade_it = new AlphaAnimation(0.8f, 1.0f);
		     fade_it.setDuration(durationMillis);
		     wantedView.startAnimation(fade_it);
		   
		   } else {
		     // A row that is off screen has no child view to animate, so only a warning is logged.
		     Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
		   }
		}
	
	/**
	 * Builds a filename by zero-padding each number to three digits: surah 2 and ayah 7 give "002"
	 * + "007" + ".mp3" = "002007.mp3", and surah 114 and ayah 1 give "114001.mp3". Numbers of
	 * three or more digits get no padding, and a null argument throws NullPointerException at
	 * toString.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos) {
		// convert stored int position values to mp3 filename.
		String surah_number_string = surah_pos.toString();
		String surah_prepend = "";
		if(surah_number_string.length()==1 ) {
			surah_prepend = "00";
		} else if (surah_number_string.length()==2 ) {
			surah_prepend = "0";
		}	
			
		String mp3surahnum = surah_prepend.concat(surah_number_string);
			String ayah_number_string = ayah_pos.toString();
			String ayah_prepend = "";
			if(ayah_number_string.length()==1 ){
				ayah_prepend = "00";
			} else if (ayah_number_string.length()==2 ) {
				ayah_prepend = "0";
			}

			String mp3ayahnum = ayah_prepend.concat(ayah_number_string);
			String converted_filename;		
			converted_filename = mp3surahnum.concat(mp3ayahnum).concat(".mp3");
			Log.v("DEBUG:", "returning file string " + converted_filename);
			return converted_filename;
	}
			
	/**
	 * Loads R.anim.selected anew on each call and plays it on the given view; the loop, delay and
	 * share clicks use it as feedback.
	 */
	public void handleAnimation(View v){
		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));  
	}	
	
	/**
	 * Same as handleAnimation, but plays R.anim.rotate.
	 */
	public void handleRotateAnimation(View v){
		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));  
	}		
	
}
