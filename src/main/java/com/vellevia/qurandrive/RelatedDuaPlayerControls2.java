/*
 * Builds a horizontal bar of image buttons for the related-dua list: back, loop toggle, Qari delay
 * toggle, translations, share and bookmark. The two toggles read and flip flags on the shared
 * MyApplication object, and each icon is chosen from that flag when the bar is built. Share and
 * bookmark act on the entries checked in mapp.related_duas_checked and refuse to run when nothing
 * is checked. Bookmarking opens a dialog where the user picks an existing collection or names a
 * new one, which is inserted into the bookmark collections table. Either way, BookmarkService is
 * then started with the collection id and the dua Qari's id and name.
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

public class RelatedDuaPlayerControls2 extends LinearLayout {

	/**
	 * Kept separately because the inner listener class declares its own mctx field, and that field
	 * shadows this one inside it.
	 */
	private Context mctx;
	TextView ayah_player_info;
	ImageView translation_button;
	ImageView back_button;
	ListView mayah_trailer;
	ImageView bookmark_button;
	ImageView share_button;
	MyApplication mapp;
	RelatedDuaPlayerControls mplayer_controls;
	ImageView loop_button;
	ImageView qaridelay_button;
	ImageView englisharabic_button;
	
	int delay_between_ms = 0;
	
	
	public RelatedDuaPlayerControls2(Context context, final MyApplication myapp, ListView ayah_trailer, final RelatedDuaAdapter load_ayahs, TextView player_info, RelatedDuaPlayerControls main_play_controls, final TextView translation_info) {
		super(context);
		
		mapp = myapp;
		mayah_trailer = ayah_trailer;
		mctx = context;

		mplayer_controls = main_play_controls;
		
		ayah_player_info = player_info;
		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button);
		// Sending both the down and the up event imitates a full key press, so the hosting
		// activity treats it as an ordinary Back press.
		back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// short way to call the ondestroy activity event
					v.getRootView().dispatchKeyEvent(new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					v.getRootView().dispatchKeyEvent(new KeyEvent (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
		
		loop_button = new ImageView(mctx);
      	addView(loop_button);
      	
      	qaridelay_button = new ImageView(mctx);
      	addView(qaridelay_button);
      	
      	// The starting icon copies the flag on the application object, so a newly built bar shows
      	// the state left by earlier use.
      	if (!mapp.related_dua_ayah_loop) {
      		loop_button.setImageResource(R.drawable.loop);
      	} else {
      		loop_button.setImageResource(R.drawable.loop_on);
      	}
      	

		
		if (!mapp.related_dua_ayah_qaridelay_on) {
			qaridelay_button.setImageResource(R.drawable.delay_between);
		} else {
      		qaridelay_button.setImageResource(R.drawable.delay_between_on);
		}
	
      	// The loop setting lives only in mapp.related_dua_ayah_loop, so this click changes it for
      	// every other user of that field as well as for this bar.
      	loop_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAnimation(loop_button);
				if (!mapp.related_dua_ayah_loop) {
					// turn on
					mapp.displayToast(mctx, loop_button, "Loop Playback On", Toast.LENGTH_SHORT);
					mapp.related_dua_ayah_loop = true;
					loop_button.setImageResource(R.drawable.loop_on);
					
					Log.v("DEBUG:","Loop On");
				} else {
					// turn off
					mapp.displayToast(mctx, loop_button, "Loop Playback Off", Toast.LENGTH_SHORT);
					mapp.related_dua_ayah_loop = false;
		      		loop_button.setImageResource(R.drawable.loop);
		      		Log.v("DEBUG:","Loop Off");
				}
			}
        });
      	
      	// set up straight delay function
      	qaridelay_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mapp.related_dua_ayah_qaridelay_on ) {
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs On", Toast.LENGTH_SHORT);
					handleAnimation(qaridelay_button);
					mapp.related_dua_ayah_qaridelay_on  = true;
					qaridelay_button.setImageResource(R.drawable.delay_between_on);
					Log.v("DEBUG:","Qari Delay On");
				} else {
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", Toast.LENGTH_SHORT);
					handleAnimation(qaridelay_button);
					mapp.related_dua_ayah_qaridelay_on  = false;
					qaridelay_button.setImageResource(R.drawable.delay_between);
		      		Log.v("DEBUG:","Qari Delay Off");
				}
			}
        });
      		
		translation_button = new ImageView(mctx);
		translation_button.setImageResource(R.drawable.translation);
		addView(translation_button);
		// Only the context, the application, the translation info view and the list adapter are
		// passed in; the other slots of the listener are null.
		translation_button.setOnClickListener(new TranslationsListener(mctx,mapp,null,translation_info,null,null,null, load_ayahs,null));
		
		share_button = new ImageView(mctx);
		share_button.setImageResource(R.drawable.share_ayah);
		addView(share_button);
		share_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one checked entry is required; the checked rows of the list are
				// rendered into one bitmap and handed to share_image.
				if (mapp.related_duas_checked.size() == 0) {
					mapp.displayToast(mctx, v, "No ayahs are checked to be shared.  Check ayahs to share first.", Toast.LENGTH_SHORT);
				} else {
					handleAnimation(share_button);
					Bitmap test = mapp.getSearchViewBitmap(mayah_trailer, mapp.related_duas_checked, mctx);
					mapp.share_image(test, mctx);		
				}
			}
		});
		
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		addView(bookmark_button);

			bookmark_button.setOnClickListener(new SetAyahBookmarksListener (mctx, mapp));
		
	}
	
	/**
	 * Turns an adapter position into a child index of the ListView, because only on-screen rows
	 * exist as child views. With one header view and a first visible position of 8, firstPosition
	 * is 7, so position 10 maps to child 3. The row found this way fades from 80% to full opacity
	 * over the given duration.
	 */
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
	    int wantedPosition = ayah_to_animate;
	    int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
	    int wantedChild = wantedPosition - firstPosition;
	    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
	    // So that means your view is child #2 in the ViewGroup:
	    if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
	      Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
	      return;
	    }
	    View wantedView = mayah_trailer.getChildAt(wantedChild);
	    AlphaAnimation fade_it = new AlphaAnimation(0.8f,1.0f);
	    fade_it.setDuration(durationMillis);
	    wantedView.startAnimation(fade_it);
	}
	
	/**
	 * Left-pads each number to three digits and joins the two, so surah 2, ayah 255 gives
	 * "002255.mp3" and surah 114, ayah 6 gives "114006.mp3". A number that already has three or
	 * more digits is used as it is, so the name only has a fixed length while both values stay
	 * below 1000. A null argument throws on toString.
	 */
	public String position_to_file (Integer surah_pos, Integer ayah_pos) {
		
		String surah_number_string = surah_pos.toString();
		String surah_prepend = "";
		if (surah_number_string.length() == 1) {
			surah_prepend = "00";
    	} else if (surah_number_string.length() == 2) {
    		surah_prepend = "0";
    	}
		String mp3surahnum = surah_prepend+surah_number_string;
		String ayah_number_string = ayah_pos.toString();
    	String ayah_prepend = "";
    	if (ayah_number_string.length() == 1) {
			ayah_prepend = "00";
    	} else if (ayah_number_string.length() == 2) {
    		ayah_prepend = "0";
    	}
    	String mp3ayahnum = ayah_prepend+ayah_number_string;
		
		String converted_filename = mp3surahnum+mp3ayahnum+".mp3";
		Log.v("DEBUG:","returning file string "+converted_filename);
		return converted_filename;
	}
	 
	 /**
	  * The animation is loaded again from R.anim.selected on every call, so each view that is
	  * tapped gets its own Animation instance.
	  */
	 public void handleAnimation(View v) {
	        Animation expandAnimation = AnimationUtils.loadAnimation(mctx,
	                R.anim.selected);
	        v.startAnimation(expandAnimation);

	 }
	 
	 public void handleRotateAnimation(View v) {
	        Animation expandRotate = AnimationUtils.loadAnimation(mctx,
	                R.anim.rotate);
	        v.startAnimation(expandRotate);

	 }
	 
		/**
		 * This is a non-static inner class, so getContext() in the handlers below reaches the
		 * enclosing bar's context, while mctx refers to the field given to this listener.
		 */
		class SetAyahBookmarksListener implements OnClickListener {
			Context mctx;
			MyApplication mapp;
			SetAyahBookmarksListener(Context ctx, MyApplication myapp) {
				mctx = ctx;
				mapp = myapp;
			}
			
			@Override
			public void onClick(View v) {
				// if user has checked ayahs in list, allow setting of bookmarks
				if (mapp.related_duas_checked.isEmpty()) {
					mapp.displayToast(mctx, v, "No Ayahs Are Checked To Bookmark", Toast.LENGTH_SHORT);
				} else {
					mapp.displayToast(mctx, v, "Bookmark Checked Ayahs Selected", Toast.LENGTH_SHORT);
					AlertDialog.Builder builder = new AlertDialog.Builder(mctx);

					final LinearLayout ayahs_collections_dialog  = new LinearLayout(mctx);
					ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);
					final ListView ayahs_collections_list = new ListView(mctx);
					ayahs_collections_list.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1));
					final AyahCollectionsAdapter ayah_collections = new AyahCollectionsAdapter(mctx,mapp);
					
					ayahs_collections_list.setAdapter(ayah_collections);
					
					ayahs_collections_dialog.addView(ayahs_collections_list);
					
					// The helper text is added only when the adapter has no collections, which
					// leaves "Create New" as the only way forward.
					if (ayah_collections.getCount() == 0) {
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
					// The dialog is created and shown before the button handlers are attached; the
					// handlers still work because they only run on a later click.
					final AlertDialog alert = builder.create();  
					alert.setTitle("Choose an existing bookmark collection or create a new one");
					
					
					alert.show();
					goto_ayah_bm.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							// This local mctx is the bar's own context from getContext(), not the
							// listener's field.
							Context mctx = getContext();
							Intent newIntent = new Intent(mctx,BookMarkTabs.class);
					    	mctx.startActivity(newIntent);
						}
					});
					
					choose_existing.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final ArrayList<Integer> selected_ayahs = new ArrayList<Integer> ((mapp.related_duas_checked.keySet()));
								// getSelectedPosition returns -1 while no collection is selected;
								// otherwise the list supplies the row id of the collection at that
								// position.
								int existing_selected = ayah_collections.getSelectedPosition();
								if (existing_selected != -1) {
								long id_for_collection = ayahs_collections_list.getItemIdAtPosition(existing_selected);
					        	Intent intent = new Intent(mctx, BookmarkService.class);
								// The create-new path sends the same extras, so the service gets
								// the same request however the collection was chosen.
								intent.putExtra("bookmark_type", 3);
								intent.putExtra("search_type", 4);
								intent.putExtra("collection_id", id_for_collection);
								intent.putExtra("qari_id", mapp.dua_qari_id);
								intent.putExtra("qari_name", mapp.dua_qari_name);
					        	mctx.startService(intent);
					        	Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
				        		alert.dismiss();
						    	} else {
						    		Toast.makeText(mctx, "Click on an existing collection name first", Toast.LENGTH_SHORT).show();
						    	}
						}
					});
					
					create_new.setOnClickListener(new OnClickListener() {
						String collection_name;
						@Override
						public void onClick(View v) {
							final ArrayList<Integer> selected_ayahs = new ArrayList<Integer> ((mapp.related_duas_checked.keySet()));
							// Opens a second dialog on top of the collection chooser to ask for
							// the new collection's name.
							AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);
							
							get_text.setTitle("Title"); 
							get_text.setMessage("Enter a name for the Bookmark ");
				
							// Set an EditText view to get user input 
							final EditText input = new EditText(mctx); 
							get_text.setView(input); 
				
							get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int whichButton) {
								collection_name = input.getText().toString();
								
								ContentValues insert_collection = new ContentValues();
								insert_collection.put("read_only", 0);
								// type 2 is the ayah collection type
								insert_collection.put("collection_type", 2);
								insert_collection.put("collection_name", collection_name);
								// An insert result of -1 means the row was not written; in that
								// case no service is started and the chooser stays open.
								long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections", null, insert_collection);
								if (add_surah_collection != -1) {
									Intent intent = new Intent(mctx, BookmarkService.class);
									intent.putExtra("bookmark_type", 3);
									intent.putExtra("search_type", 4);
									intent.putExtra("collection_id", add_surah_collection);
									intent.putExtra("qari_id", mapp.dua_qari_id);
									intent.putExtra("qari_name", mapp.dua_qari_name);
						        	mctx.startService(intent);
						        	Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
					        		// Dismisses the outer collection chooser; the name dialog
					        		// closes itself once its positive button is handled.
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
					});
					cancel_dialog.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Closes the chooser without starting the service, so nothing is
							// bookmarked.
							alert.dismiss();
							Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();
						}
				    });
				}
			}
		}
}
