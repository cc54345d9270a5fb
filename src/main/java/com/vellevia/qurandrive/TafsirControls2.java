/*
 * Provides a centered horizontal bar with two image buttons, one for translations and one that
 * saves the currently checked ayahs as bookmarks, plus helpers for audio file names and row
 * animations. The bookmark listener reads the keys of the application's ayahs_checked map and
 * writes one row per ayah into public_quran_bookmarks. That row goes under a collection picked
 * from a list, or under a collection it first inserts into public_quran_bookmark_collections. Both
 * routes share one outer AlertDialog, which is dismissed only after their inserts have run.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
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
import java.util.Iterator;
import java.util.List;

public class TafsirControls2 extends LinearLayout {
	
	ListView mayah_trailer;
	
	TextView translation_info, ayah_player_info;
	
	MyApplication mapp;
	private Context mctx;

    AyahAdapter mAyahAdapter;
    private List<Object> list_ayahs;
	
	ListView mtranslations_list;
	ImageView translation_button, bookmark_button;
	ImageView qariselect_button;
	
	int delay_between_ms = 0;
	
    /**
     * Briefly fades a row of mayah_trailer from 80% to full opacity, and only acts on rows now on
     * screen. The adapter position becomes a child index by subtracting the first visible position
     * less the header count. For example, first visible 10 with one header gives 9, so position 12
     * maps to child 3.
     */
    private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
        
    	int wantedPosition = ayah_to_animate;
        int firstPosition =
            mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); 
        int wantedChild = wantedPosition - firstPosition;

        // Child views exist only for visible rows, so any index outside 0 to getChildCount()-1 is
        // logged and skipped rather than passed to getChildAt.
        if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
          Log.w("DEBUG", 
        		 "Unable to get view for desired position, because it's not being displayed on screen.");
          return;
        }
        
        
        View wantedView = mayah_trailer.getChildAt(wantedChild);
        AlphaAnimation fade_it = new AlphaAnimation(.8f, 1.0f);
        fade_it.setDuration(durationMillis);
        
        wantedView.startAnimation(fade_it);
        
    }
    
	/**
	 * Builds an audio file name by left-padding the surah and ayah numbers to three digits each
	 * and appending .mp3. For example, surah 2, ayah 255 gives 002255.mp3, and surah 114, ayah 6
	 * gives 114006.mp3. Numbers of three or more digits are used unchanged, and both arguments
	 * must be non-null because toString is called on them.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos) {
		
		String surah_number_string = surah_pos.toString();
		String mp3surahnum = "";
		String mp3ayahnum = "";
		
		
		if (surah_number_string.length() == 1) {
			mp3surahnum = "00";
		} else if (surah_number_string.length() == 2) {
			mp3surahnum = "0";
		}

		mp3surahnum += surah_number_string;
		
		String ayah_number_string = ayah_pos.toString();
		if (ayah_number_string.length() == 1) {
			mp3ayahnum = "00";
		} else if (ayah_number_string.length() == 2) {
			mp3ayahnum = "0";
		}
		
		mp3ayahnum += ayah_number_string;
		
		String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
		Log.v("DEBUG:","returning file string " + converted_filename);
		return converted_filename;
	}

	/**
	 * Adds the translation button before the bookmark button, so they sit in that order from left
	 * to right. The given adapter and translation label are passed on to the translations
	 * listener.
	 */
	public TafsirControls2(Context context, MyApplication app, AyahAdapter load_ayahs, TextView translation_name, ListView translations) {
		super(context);
		mapp = app;
		mctx = context;
		mAyahAdapter = load_ayahs;
		translation_info = translation_name;
		mtranslations_list = translations;
		
		setGravity(Gravity.CENTER);
		
		translation_button = new ImageView(mctx);
		translation_button.setImageResource (R.drawable.translation);
		addView(translation_button);
		
		
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource (R.drawable.bookmark);
		addView(bookmark_button);
		
		
		bookmark_button.setOnClickListener(new SetAyahBookmarksListener(mctx, mapp));
		translation_button.setOnClickListener(new TranslationsListener(mctx, mapp, load_ayahs, translation_name, null, null, null, null, null));
		
	}

	/**
	 * Opens a dialog for filing every checked ayah into a bookmark collection; when none are
	 * checked it only shows a toast.
	 */
	class SetAyahBookmarksListener implements OnClickListener {

		Context mctx;
		MyApplication mapp;
		SetAyahBookmarksListener(Context ctx, MyApplication app) {
			mctx = ctx;
			mapp = app;
		}

		@Override
		public void onClick(View v) {
			if (mapp.ayahs_checked.isEmpty()) {
				Toast.makeText(mctx, "No ayahs are checked, select ayahs to bookmark first", Toast.LENGTH_LONG).show();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
				LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
				ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);
				final ListView ayahs_collections_list = new ListView(mctx);
				final AyahCollectionsAdapter ayah_collections = new AyahCollectionsAdapter(mctx, mapp);
				ayahs_collections_list.setAdapter(ayah_collections);
				ayahs_collections_dialog.addView(ayahs_collections_list);
				
				TextView no_items;
				// The hint text is added only when the collections adapter has no rows.
				if (ayah_collections.getCount() == 0) {
					no_items = new TextView(mctx);
					no_items.setText("No bookmark collections defined, click \"Create New\" to add your checked ayahs to a bookmark collection");
					ayahs_collections_dialog.addView(no_items);
				}
				LinearLayout buttons = new LinearLayout(mctx);
				final Button create_new = new Button(mctx);
				create_new.setText("Create New");
				final Button choose_existing = new Button(mctx);
				choose_existing.setText("Add to Existing");
				final Button cancel_dialog = new Button(mctx);
				cancel_dialog.setText("Cancel");
				
				buttons.addView(choose_existing);
				buttons.addView(create_new);
				buttons.addView(cancel_dialog);
				ayahs_collections_dialog.addView(buttons);
				builder.setView(ayahs_collections_dialog);

				// The alert is shown before the button listeners are attached, which works because
				// they only run on later clicks; each of them closes this same alert.
				final AlertDialog alert = builder.create();
				alert.show();
				choose_existing.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The checked ayah keys are copied at click time and each is stored as
						// public_quran_corpus_id in its own bookmark row.
						ArrayList<Integer> to_bookmark = new ArrayList<Integer>(mapp.ayahs_checked.keySet());
						int existing_selected = ayah_collections.getSelectedPosition();
						// A selected position of -1 means no collection row has been picked, so
						// the user is prompted and the dialog stays open.
						if (existing_selected == -1) {
							Toast.makeText(mctx, "Click on an existing collection name first", Toast.LENGTH_SHORT).show();
						} else {
							// The collection id is the adapter's row id for the picked position,
							// not the position itself.
							long id_for_collection = ayahs_collections_list.getItemIdAtPosition(existing_selected);
							for (int bookmark_id : to_bookmark) {
								ContentValues data_to_insert = new ContentValues();
								data_to_insert.put("public_quran_corpus_id", bookmark_id);
								data_to_insert.put("public_quran_bookmark_collections_id", id_for_collection);
								// The returned row id is only logged; the success toast and
								// dismissal follow whatever it is.
								long add_ayah_bookmark = mapp.mydb.insert("public_quran_bookmarks", null, data_to_insert);
								Log.v("DEBUG:", "Inserted into bookmark id " + id_for_collection + " ayah id " + bookmark_id + " new row id in bookmarks is " + add_ayah_bookmark);
							}
							Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
							alert.dismiss();
						}
					}
				});

				create_new.setOnClickListener(new OnClickListener() {
					String collection_name;

					@Override
					public void onClick(View v) {
						// The checked keys are captured when Create New is pressed, before the
						// name prompt opens.
						final ArrayList<Integer> to_bookmark = new ArrayList<Integer>(mapp.ayahs_checked.keySet());
						AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);
						get_text.setTitle("Title");
						get_text.setMessage("Enter a name for the Bookmark ");

						final EditText input = new EditText(mctx);
						get_text.setView(input);

						get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String s = input.getText().toString();
								collection_name = s;
								ContentValues insert_collection = new ContentValues();
								insert_collection.put("read_only", 0);
								insert_collection.put("collection_type", 2);
								insert_collection.put("collection_name", collection_name);
								// The new collection's row id is the foreign key for every
								// bookmark inserted below. The code treats -1 as a failed insert,
								// and in that case it adds no bookmarks and leaves the outer
								// dialog open.
								long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections", null, insert_collection);
								if (add_surah_collection != -1 ) {
									for (Integer ayah : to_bookmark) {
										ContentValues data_to_insert = new ContentValues();
										data_to_insert.put("public_quran_corpus_id", ayah);
										data_to_insert.put("public_quran_bookmark_collections_id", add_surah_collection);
										mapp.mydb.insert("public_quran_bookmarks", null, data_to_insert);
									}
									alert.dismiss();
									Toast.makeText(mctx, "Bookmarks set in collection : " + collection_name, Toast.LENGTH_SHORT).show();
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
						alert.dismiss();
						Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

	}

	/**
	 * Plays the R.anim.selected resource on the given view; handleRotateAnimation does the same
	 * with R.anim.rotate.
	 */
	public void handleAnimation(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
	}
	

	public void handleRotateAnimation(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
	}
	
}
