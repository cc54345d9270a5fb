/*
 * A horizontal strip of image buttons for the dua player: back, loop, qari delay, translation,
 * share and bookmark, added in that order, so that is their order on screen. The loop and delay
 * buttons flip flags kept on the shared MyApplication object, so their state outlives this view.
 * The share and bookmark buttons work on mapp.duas_checked, the set of checked ayahs. Bookmarking
 * opens a dialog that either adds the checked ayahs to an existing collection or inserts a new
 * collection row, then starts BookmarkService with that collection id and the current dua qari.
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

public class DuaPlayerControls2 extends LinearLayout {
	
	MyApplication mapp;
	ListView mayah_trailer;
	private Context mctx;
	AyahAdapter mAyahAdapter;
	
	int delay_between_ms = 0;
	
	ImageView back_button;
	ImageView loop_button;
	ImageView share_button;
	ImageView translation_button;
	ImageView bookmark_button;
	ImageView englisharabic_button;
	ImageView qaridelay_button;
	DuaPlayerControls mplayer_controls;
	TextView ayah_player_info;
	
	/**
	 * Only load_ayahs and translation_info are passed on, to the translation listener; the other
	 * arguments are stored in fields.
	 */
	public DuaPlayerControls2(Context context, MyApplication app, ListView ayah_trailer, DuaAdapter load_ayahs, TextView player_info, DuaPlayerControls main_play_controls, TextView translation_info) {
		
		super(context);
		this.mapp = app;
		this.mayah_trailer = ayah_trailer;
		this.mctx = context;
		this.mplayer_controls = main_play_controls;
		this.ayah_player_info = player_info;
		
		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		this.addView(back_button);
		
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a full press, key down then key up, to the root view, as a physical back
				// key would.
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
			}
		});
		
		loop_button = new ImageView(mctx);
		this.addView(loop_button);
		
		qaridelay_button = new ImageView(mctx);
		this.addView(qaridelay_button);
		// Sets the starting icons from the shared flags, so a rebuilt strip shows the loop and
		// delay states chosen earlier.
		if (mapp.dua_ayah_loop == false)
			loop_button.setImageResource(R.drawable.loop);
		else
			loop_button.setImageResource(R.drawable.loop_on);
		
		if (mapp.dua_ayah_qaridelay_on == false)
			qaridelay_button.setImageResource(R.drawable.delay_between);
		else
			qaridelay_button.setImageResource(R.drawable.delay_between_on);
		
		loop_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				handleAnimation(loop_button);
				
				// The flag and the icon change together, so the icon always matches the flag after
				// a tap.
				if (mapp.dua_ayah_loop == false) {
					mapp.displayToast(mctx, loop_button, "Loop Playback On", Toast.LENGTH_SHORT);
					mapp.dua_ayah_loop = true;
					loop_button.setImageResource(R.drawable.loop_on);
					Log.v("DEBUG:", "Loop On");
				}
				else {
					mapp.displayToast(mctx, loop_button, "Loop Playback Off", Toast.LENGTH_SHORT);
					mapp.dua_ayah_loop = false;
					loop_button.setImageResource(R.drawable.loop);
					Log.v("DEBUG:", "Loop Off");
				}
				
			}
		});
		
		qaridelay_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The animation runs in both branches, but here it starts after the toast, unlike
				// the loop button.
				if (mapp.dua_ayah_qaridelay_on == false) {
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs On", Toast.LENGTH_SHORT);
					handleAnimation(qaridelay_button);
					mapp.dua_ayah_qaridelay_on = true;
					qaridelay_button.setImageResource(R.drawable.delay_between_on);
					Log.v("DEBUG:", "Qari Delay On");
				}
				else {
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", Toast.LENGTH_SHORT);
					handleAnimation(qaridelay_button);
					mapp.dua_ayah_qaridelay_on = false;
					qaridelay_button.setImageResource(R.drawable.delay_between);
					Log.v("DEBUG:", "Qari Delay Off");
				}
				
			}
		});
		
		translation_button = new ImageView(mctx);
		translation_button.setImageResource(R.drawable.translation);
		this.addView(translation_button);
		
		// The translation listener gets only the context, the app, the info text view and the dua
		// adapter; its other arguments are null.
		translation_button.setOnClickListener(new TranslationsListener(mctx, mapp, null, translation_info, null, null, load_ayahs, null, null));
		
		share_button = new ImageView(mctx);
		share_button.setImageResource(R.drawable.share_ayah);
		this.addView(share_button);
		
		share_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Sharing needs at least one checked ayah; otherwise only a toast appears and
				// nothing is rendered.
				if (mapp.duas_checked.size()==0) {
					mapp.displayToast(mctx, v, "No ayahs are checked to be shared.  Check ayahs to share first.", Toast.LENGTH_SHORT);
				}
				else {
					
					handleAnimation(share_button);
					
					// Draws the checked rows of the list into one bitmap, and share_image then
					// passes that image on for sharing.
					Bitmap test = mapp.getSearchViewBitmap(mayah_trailer, mapp.duas_checked, mctx);
					
					mapp.share_image(test, mctx);
				}
				
				
			}
		});
		
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		this.addView(bookmark_button);
		
		bookmark_button.setOnClickListener(new SetAyahBookmarksListener(mctx, mapp));
		
	}
	
	private void doSomeAnimation(int ayah_to_animate, int durationMillis)
	{
	    int wantedPosition =  ayah_to_animate;//This can be the position you want
	    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
	    // So that means your view is child #2 in the ViewGroup:
	    int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount();
	    int wantedChild = wantedPosition - firstPosition;
	    // Could also check if wantedPosition is between listView.getFirstVisiblePosition() and listView.getLastVisiblePosition() instead.
	    if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
	      Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
	      return;
	    }
	    View wantedView = mayah_trailer.getChildAt(wantedChild);
	    
	    AlphaAnimation fade_it = new AlphaAnimation(0.8F, 1.0F);
		  fade_it.setDuration(durationMillis);
		  
		  wantedView.startAnimation(fade_it);
	}
	
	/**
	 * Pads each number with zeros to three digits and joins them, so surah 2, ayah 255 gives "002"
	 * + "255" + ".mp3" = "002255.mp3". A number of four or more digits is used as it is, and a
	 * null argument throws on toString.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos){
		
		String surah_number_string = surah_pos.toString();
		String surah_prepend = "";
		
		if (surah_number_string.length() == 1)
			surah_prepend = "00"; 
		else if (surah_number_string.length() == 2)
			surah_prepend = "0";
		
		String mp3surahnum = surah_prepend + surah_number_string;
		
		String ayah_number_string = ayah_pos.toString();
		String ayah_prepend = "";
		
		if (ayah_number_string.length() == 1)
			ayah_prepend = "00"; 
		else if (ayah_number_string.length() == 2)
			ayah_prepend = "0";
		
		String mp3ayahnum = ayah_prepend + ayah_number_string;
		
		String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
		
		Log.v("DEBUG:", "returning file string " + converted_filename);
		
		return converted_filename;
		
		
	}
	
	/**
	 * Opens a dialog for bookmarking the checked ayahs: pick an existing collection, create a new
	 * one, open the bookmarks screen, or cancel.
	 */
	class SetAyahBookmarksListener implements OnClickListener {
		
		Context mctx;
		MyApplication mapp;
		
		SetAyahBookmarksListener(Context ctx, MyApplication app) {
			this.mctx = ctx;
			mapp = app;
		}

		@Override
		public void onClick(View v) {
			

			// With nothing checked, only a toast is shown and no dialog is built.
			if (mapp.duas_checked.isEmpty()) {
				mapp.displayToast(mctx, v, "No Ayahs Are Checked To Bookmark", Toast.LENGTH_SHORT);
			}
			else {
				mapp.displayToast(mctx, v, "Bookmark Checked Ayahs Selected", Toast.LENGTH_SHORT);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
				
				final LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
				ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);
				
				final ListView ayahs_collections_list = new ListView(mctx);
				// A weight of 1.0 in the vertical layout lets the list take the spare height,
				// which keeps the button row below it.
				ayahs_collections_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				final AyahCollectionsAdapter ayah_collections = new AyahCollectionsAdapter(mctx, mapp);
				ayahs_collections_list.setAdapter(ayah_collections);
				ayahs_collections_dialog.addView(ayahs_collections_list);
				
				// When no collections exist, a hint is added under the empty list, pointing to
				// "Create New".
				if (ayah_collections.getCount()==0) {
					TextView no_items = new TextView(mctx);
					no_items.setText("No bookmark collections defined, click \"Create New\" " +
							"to add your checked ayahs to a bookmark collection");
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
				// The dialog is created and shown before the buttons get their listeners; the
				// listeners use this final reference to close it.
				final AlertDialog alert = builder.create();
				alert.setTitle("Choose an existing bookmark collection or create a new one");
				alert.show();
				
				
				goto_ayah_bm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// getContext() here is the enclosing DuaPlayerControls2 view's method. The
						// bookmark dialog is left open when the bookmarks screen starts.
						Context mctx = getContext();
						
						Intent newIntent = new Intent(mctx, BookMarkTabs.class);
				    	mctx.startActivity(newIntent);
						
					}
					
				});
				
				choose_existing.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						ArrayList<Integer> checked_ayahs = new ArrayList<Integer>(mapp.duas_checked.keySet());
						// A value of -1 means no collection row has been picked yet, so the user
						// is asked to pick one first.
						int existing_selected = ayah_collections.getSelectedPosition();
						if (existing_selected==-1) {
							Toast.makeText(mctx, "Click on an existing collection name first", Toast.LENGTH_SHORT).show();
						}
						else {
							// The id of the picked row is used as the collection id sent to the
							// service.
							long id_for_collection = ayahs_collections_list.getItemIdAtPosition(existing_selected);
							Intent intent = new Intent(mctx, BookmarkService.class);
							// The intent carries the collection id and the current dua qari id and
							// name, but no list of ayahs.
							intent.putExtra("bookmark_type", 3);
							intent.putExtra("search_type", 3);
							intent.putExtra("collection_id", id_for_collection);
							intent.putExtra("qari_id", mapp.dua_qari_id);
							intent.putExtra("qari_name", mapp.dua_qari_name);
							
							mctx.startService(intent);
							Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
							alert.dismiss();
						}
						
					}
					
				});
				
				create_new.setOnClickListener(new OnClickListener() {
                         
                	String collection_name;
                    
                    public void onClick(View v) {
                            
                    	ArrayList<Integer> checked_ayahs = new ArrayList<Integer>(mapp.duas_checked.keySet());
                    	
                        AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);
                     
                        get_text.setTitle("Title");
                        get_text.setMessage("Enter a name for the Bookmark ");
                     
                        final EditText input = new EditText(mctx);
                        get_text.setView(input);
                     
                        // Ok inserts a new collection row with the typed name. insert returns the
                        // new row id, or -1 if it fails; that id is then sent to BookmarkService.
                        get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String s = input.getText().toString();
                                collection_name = s;
                                
                                ContentValues insert_collection = new ContentValues();
                				insert_collection.put("read_only", 0);
                				insert_collection.put("collection_type", 2);
                				insert_collection.put("collection_name", collection_name);
                				
                		        long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections", null, insert_collection);
                                
								// When the insert fails, nothing is started and the chooser dialog
								// stays open.
								if (add_surah_collection != -1) {
									Intent intent = new Intent(mctx, BookmarkService.class);
									intent.putExtra("bookmark_type", 3);
									intent.putExtra("search_type", 3);
									intent.putExtra("collection_id", add_surah_collection);
									intent.putExtra("qari_id", mapp.dua_qari_id);
									intent.putExtra("qari_name", mapp.dua_qari_name);
									mctx.startService(intent);
									Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
									// Closes the outer chooser dialog as well; the name prompt
									// closes on its own through its button.
									alert.dismiss();
								}
                            }
                        });
                     
                        // Cancel closes only the name prompt and leaves the collection chooser
                        // open.
                        get_text.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                     
                            }
                        });
                        get_text.show();
                    }
                });
				
				cancel_dialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is closed before the toast, and nothing is saved.
						alert.dismiss();
						Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();
					}
					
				});
			}
		}
		
	}
	
	/**
	 * Plays R.anim.selected on the view as tap feedback; the loop, delay and share buttons use it.
	 */
	public void handleAnimation (View v) {
		
		Animation animate = AnimationUtils.loadAnimation(mctx, R.anim.selected);
		v.startAnimation(animate);
		
	}
	
	public void handleRotateAnimation (View v) {
		
		// Same as handleAnimation, but plays the R.anim.rotate animation.
		Animation animate = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
		v.startAnimation(animate);
		
	}
	
}
