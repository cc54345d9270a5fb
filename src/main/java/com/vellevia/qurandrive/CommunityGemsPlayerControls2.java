/*
 * A horizontal strip of image buttons for the community gems ayah list: back, loop toggle, qari
 * delay toggle, translation, share and bookmark, all built and wired in the constructor. The loop
 * and delay buttons read and flip flags held on the shared MyApplication object, so their state
 * outlives this view. Share and bookmark both work on mapp.gems_checked, the map of checked ayah
 * positions, and only warn when it is empty. Bookmarking opens a dialog of collections and either
 * sends a chosen collection id to BookmarkService or first inserts a new collection row and sends
 * that row's id.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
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

public class CommunityGemsPlayerControls2 extends LinearLayout {
	/**
	 * The ayah list whose checked rows are rendered into the shared image and whose visible rows
	 * doSomeAnimation fades.
	 */
	ListView mayah_trailer;
	private Context mctx;
	ImageView translation_button;
	ImageView englisharabic_button;
	ImageView back_button;
	ImageView loop_button;
	ImageView qaridelay_button;
	ImageView share_button;
	ImageView bookmark_button;
	MyApplication mapp;
	TextView ayah_player_info;
	AyahAdapter mAyahAdapter;
	CommunityGemsPlayerControls mplayer_controls;
	int delay_between_ms = 0;
	CommunityGemsActivity cactivity;
	/**
	 * The buttons show left to right in the order of their addView calls. load_ayahs and
	 * translation_info only feed the TranslationsListener, and player_info, main_play_controls and
	 * activity are only stored.
	 */
	public CommunityGemsPlayerControls2 (Context context, MyApplication app, ListView ayah_trailer, 
			final CommunityGemsAdapter load_ayahs, TextView player_info, 
			CommunityGemsPlayerControls main_play_controls, TextView translation_info, final CommunityGemsActivity activity) {
		super(context);
		mapp = app;
		mayah_trailer = ayah_trailer;
		mctx = context;
		mplayer_controls = main_play_controls;
		cactivity = activity;
		ayah_player_info = player_info;
		
		
		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button);
		
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A down and an up event are both sent so the pair forms a complete back key press
				// on the root view.
				v.getRootView().dispatchKeyEvent( new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				v.getRootView().dispatchKeyEvent( new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			
		});
		loop_button = new ImageView(mctx);
		addView(loop_button);
		
		qaridelay_button = new ImageView(mctx);
		addView(qaridelay_button);
		
		// The starting icons come from the flags on mapp, so a strip built later shows the state
		// set by an earlier one.
		if(! mapp.gem_ayah_loop) {
			loop_button.setImageResource(R.drawable.loop);
		} else {
			loop_button.setImageResource(R.drawable.loop_on);
		}
		if(! mapp.gem_ayah_qaridelay_on) {
			qaridelay_button.setImageResource(R.drawable.delay_between);
		} else {
			qaridelay_button.setImageResource(R.drawable.delay_between_on);
		}
		
		loop_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click flips mapp.gem_ayah_loop and swaps the icon to match, so the icon
				// always mirrors the flag.
				handleAnimation(loop_button);
				if (mapp.gem_ayah_loop == false) {
					mapp.displayToast(mctx, loop_button, "Loop Playback On", Toast.LENGTH_SHORT);
					mapp.gem_ayah_loop = true;
					loop_button.setImageResource(R.drawable.loop_on);
					Log.v("DEBUG:","Loop On");
				} else {
					mapp.displayToast(mctx, loop_button, "Loop Playback Off", Toast.LENGTH_SHORT);
					mapp.gem_ayah_loop = false;
					loop_button.setImageResource(R.drawable.loop);
					Log.v("DEBUG:","Loop Off");
				}
			}
		});
		
		
		qaridelay_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle pattern as the loop button, applied to mapp.gem_ayah_qaridelay_on.
				if (mapp.gem_ayah_qaridelay_on == false) {
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs On", Toast.LENGTH_SHORT);
				        handleAnimation(qaridelay_button);
					mapp.gem_ayah_qaridelay_on = true;
					qaridelay_button.setImageResource(R.drawable.delay_between_on);
					Log.v("DEBUG:","Qari Delay On");
				} else {
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", Toast.LENGTH_SHORT);
					handleAnimation(qaridelay_button);
					mapp.gem_ayah_qaridelay_on = false;
					qaridelay_button.setImageResource(R.drawable.delay_between);
					Log.v("DEBUG:","Qari Delay Off");
				}
			}
		});
		
		translation_button = new ImageView(mctx);
		translation_button.setImageResource(R.drawable.translation);
		addView(translation_button);
		
		// The listener gets only the translation text view and the gems adapter, and null for all
		// other arguments.
		translation_button.setOnClickListener(new TranslationsListener(mctx, mapp, null, translation_info, null, null, load_ayahs, null, null ));
		
		share_button = new ImageView(mctx);
		share_button.setImageResource(R.drawable.share_ayah);
		addView(share_button);
		
		share_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing checked it only warns. Otherwise the checked rows of the ayah list
				// are drawn into one bitmap, which is handed to share_image.
				if(mapp.gems_checked.size() == 0) {
				    mapp.displayToast(mctx, v, "No ayahs are checked to be shared.  Check ayahs to share first.", Toast.LENGTH_SHORT);
				} else {
					handleAnimation(share_button);
					Bitmap test = mapp.getSearchViewBitmap(mayah_trailer, mapp.gems_checked, mctx);
					mapp.share_image(test, mctx);					
				}
			}
		});
		
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		addView(bookmark_button);
		
		bookmark_button.setOnClickListener(new SetAyahBookmarksListener(mctx, mapp));
		
	}
	
	/**
	 * Fades the row for an adapter position, but only while that row is on screen, because a
	 * ListView only has child views for visible rows.
	 */
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
	    final int wantedPosition = ayah_to_animate; // Whatever position you're looking for
	    // Header views are subtracted so positions count from the first data row. With one header
	    // and first visible position 8, firstPosition is 7, so ayah 9 maps to child 2.
	    int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
	    int wantedChild = wantedPosition - firstPosition;
	    // Say, first visible position is 8, you want view #9
	    // Desired position is 9
	    // 9 - 8 = 1
	    // That's the child you want, child #1
	    // Say, first visible position is 8, you want view #6
	    // Desired position is 6
	    // 6 - 8 = -2
	    // That's the child you want, child #-2
	    // It doesn't exist, you scrolled too far
	    if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
	        Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
	        return;
	    }
	    // Could also check if wantedPosition is between listView.getFirstVisiblePosition() and listView.getLastVisiblePosition() instead.
	    View wantedView = mayah_trailer.getChildAt(wantedChild);

	    // The row drops to 80% opacity and returns to full over durationMillis, giving a short
	    // flash.
	    AlphaAnimation fade_it = new AlphaAnimation(0.8f, 1.0f);
	    fade_it.setDuration(durationMillis);
	    wantedView.startAnimation(fade_it);
	}


	/**
	 * Builds a name from two zero-padded three-digit numbers, surah then ayah. Surah 2 and ayah 15
	 * give "002015.mp3". Numbers with three or more digits are used unpadded.
	 */
	public String position_to_file( Integer surah_pos , Integer ayah_pos) {
		String surah_number_string = surah_pos.toString();
		String surah_prepend = "";
		if(surah_number_string.length() == 1) {
			surah_prepend = "00";
		} else if(surah_number_string.length() == 2) {
			surah_prepend = "0";
		}
		String mp3surahnum = surah_prepend+surah_number_string; 
		
		String ayah_number_string = ayah_pos.toString();
		String ayah_prepend = "";
		if(ayah_number_string.length() == 1) {
			ayah_prepend = "00";
		} else if(ayah_number_string.length() == 2) {
			ayah_prepend = "0";
		}
		String mp3ayahnum = ayah_prepend+ayah_number_string;
		
		String converted_filename = mp3surahnum+mp3ayahnum+ ".mp3";
		Log.v("DEBUG:","returning file string " +converted_filename);
		
		return converted_filename;
	}
	

	
	
	/**
	 * Plays R.anim.selected on the view as click feedback. The loop, delay and share buttons call
	 * it.
	 */
	public void handleAnimation(View v) {
	        // Now associate animation to clicked button.
	        v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));		
	}
	
	/**
	 * Plays R.anim.rotate on the given view.
	 */
	public void handleRotateAnimation(View v) {
		 v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
	}
	
	/**
	 * Opens the bookmark dialog for the checked ayahs. Its own mctx and mapp fields shadow the
	 * outer ones with the values passed in.
	 */
	class SetAyahBookmarksListener implements OnClickListener {
		Context mctx;
		MyApplication mapp;
		SetAyahBookmarksListener (Context ctx, MyApplication app) {
			mctx = ctx;
			mapp = app;
		}
		@Override
		public void onClick(View v) {
			if(mapp.gems_checked.isEmpty()) {
			     mapp.displayToast(mctx, v, "No Ayahs Are Checked To Bookmark", Toast.LENGTH_SHORT);
			} else {
			     mapp.displayToast(mctx, v, "Bookmark Checked Ayahs Selected", Toast.LENGTH_SHORT);
				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
				LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
				ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);
				
				final ListView ayahs_collections_list = new ListView(mctx);
				ayahs_collections_list.setLayoutParams(
					  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
				// The adapter lists the saved collections. When it has none, a hint below the list
				// points the user to "Create New".
				final AyahCollectionsAdapter ayah_collections = new AyahCollectionsAdapter(mctx, mapp);
				ayahs_collections_list.setAdapter(ayah_collections);
				ayahs_collections_dialog.addView(ayahs_collections_list);
				if(ayah_collections.getCount() == 0) {
					TextView no_items = new TextView(mctx);
					no_items.setText("No bookmark collections defined, click \"Create New\" to add your checked ayahs to a bookmark collection");
					ayahs_collections_dialog.addView(no_items);
				}
				RegFlowLayout buttons = new RegFlowLayout(mctx);
				final Button create_new = new Button(mctx);
				create_new.setText("Create New");
				final Button choose_existing = new Button(mctx);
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
				
				// The dialog is built and shown before the button listeners are attached. Those
				// listeners capture alert so they can close it.
				final AlertDialog alert = builder.create();
				alert.setTitle("Choose an existing bookmark collection or create a new one");
				alert.show();
				goto_ayah_bm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// getContext() here is the enclosing strip's, the context passed to super.
						// The collections dialog is left open.
						Context mctx = getContext();
						Intent newIntent = new Intent(mctx, BookMarkTabs.class);
						mctx.startActivity(newIntent);						
					}
				}); 
				choose_existing.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ArrayList<Integer> checked_positions = new ArrayList<Integer>(mapp.gems_checked.keySet());
						// getSelectedPosition returns -1 until a collection row has been chosen.
						// In that case the user is asked to pick one and the dialog stays open.
						final int existing_selected = ayah_collections.getSelectedPosition();
						if(existing_selected != -1) {
							// The list's item id for the chosen row is what the service receives
							// as collection_id.
							long id_for_collection = ayahs_collections_list.getItemIdAtPosition(existing_selected);
							Intent intent = new Intent(mctx,
									BookmarkService.class);
							intent.putExtra("bookmark_type", 3);
							intent.putExtra("search_type", 5);
							intent.putExtra("collection_id", id_for_collection);
							mctx.startService(intent);
							
							Toast.makeText(mctx, "Bookmark(s) set",
									Toast.LENGTH_SHORT).show();
							alert.dismiss();
						} else {
							Toast.makeText(mctx, "Click on an existing collection name first", Toast.LENGTH_SHORT).show();
						}
					}
				});
				create_new.setOnClickListener(new View.OnClickListener() {
					// Holds the name typed in the most recent confirmed prompt.
					String collection_name;
					@Override
					public void onClick(View v) {
						ArrayList<Integer> checked_positions = new ArrayList<Integer>(mapp.gems_checked.keySet());
						// A second, nested dialog asks for the new collection's name.
						AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);
						get_text.setTitle("Title");
						get_text.setMessage("Enter a name for the Bookmark ");
						final EditText input = new EditText(mctx);
						get_text.setView(input);
						get_text.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Editable value = input.getText();
										collection_name = value
												.toString();
										// New collections are stored as writable, with
										// collection_type 2 and the name exactly as typed, which
										// may be empty.
										ContentValues insert_collection = new ContentValues();
										insert_collection.put(
												"read_only", 0);
										insert_collection
												.put("collection_type", 2);
										insert_collection
												.put("collection_name",
														collection_name);
										long add_surah_collection = mapp.mydb
												.insert("public_quran_bookmark_collections",
														null,
														insert_collection);
										// An insert returns -1 on failure. Then nothing is sent,
										// no toast shows, and the collections dialog stays open.
										// On success the new row id is used as collection_id.
										if (add_surah_collection != -1) {
											
											Intent intent = new Intent(mctx,
													BookmarkService.class);
											intent.putExtra("bookmark_type", 3);
											intent.putExtra("search_type", 5);
											intent.putExtra("collection_id", add_surah_collection);
											mctx.startService(intent);
											
											Toast.makeText(
													mctx,
													"Bookmark(s) set",
													Toast.LENGTH_SHORT)
													.show();
											// This closes the outer collections dialog. The name
											// prompt closes itself when its button is pressed.
											alert.dismiss();
										}
									}

								});

						// Cancel closes only the name prompt, returning the user to the
						// collections dialog.
						get_text.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Canceled.
									}
								});
						get_text.show();
					}
				});
				cancel_dialog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alert.dismiss();
						// Closes the collections dialog without starting the service, so nothing
						// is bookmarked.
						Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();
					}
				});
				
				
			}
		}
		
	}

}
