package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class TestAyahResultsPlayerControls2 extends LinearLayout {

	TextView ayah_player_info;
	int delay_between_ms = 0;
	ListView mayah_trailer;
	MyApplication mapp;
	ImageView bookmark_button;
	ImageView back_button;

	private Context mctx;

	public TestAyahResultsPlayerControls2(Context context, MyApplication mapp) {
		super(context);
		this.mapp= mapp;
		this.mctx = context;
		setGravity(Gravity.CENTER);


		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button);

		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a full press, down then up, to the root view so the back button behaves
				// like the hardware Back key; listeners that act on key release see nothing
				// without the up event.
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}

		});
		
	
		// Bookmarking works on whatever is in mapp.testresults_checked when the button is tapped,
		// not on a snapshot taken here.
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		addView(bookmark_button);
		bookmark_button.setOnClickListener(new SetTestResultsListener(mctx,mapp));

	}



	/**
	 * Briefly fades the visible row for ayah_to_animate from 80% to full opacity; rows scrolled
	 * off screen have no child view, so those are skipped.
	 */
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
	    final int wantedPosition = ayah_to_animate;
	    // Header views count as list positions but not as adapter positions, so they are
	    // subtracted to line up with the adapter index used by ayah_to_animate.
	    final int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
	    // Child index inside the ListView, e.g. first visible adapter position 8 and wanted 10
	    // gives child 2.
	    final int wantedChild = wantedPosition - firstPosition;
	    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
	    // So that means your view is child #2 in the ViewGroup:
	    if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
	        Log.w("DEBUG","Unable to get view for desired position, because it's not being displayed on screen.");
	        return;
	    }
	    // Could also check if wantedPosition is between listView.getFirstVisiblePosition() and listView.getLastVisiblePosition() instead.
	    View wantedView = mayah_trailer.getChildAt(wantedChild);
	    AlphaAnimation fade_it = new AlphaAnimation(.8f, 1.0f);
	    fade_it.setDuration(durationMillis);
	    wantedView.startAnimation(fade_it);
	}


	/**
	 * Builds the per-ayah audio file name as a 3-digit surah plus a 3-digit ayah, e.g. surah 2,
	 * ayah 7 gives "002007.mp3" and surah 114, ayah 6 gives "114006.mp3". Numbers of 4 or more
	 * digits are not padded or cut, so the name length grows. A null argument throws on toString.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos) {

		String surah_number_string= surah_pos.toString();
		String mp3surahnum;
		String prepend= "";
		if(surah_number_string.length()==1) {
			prepend = "00";
		} else if (surah_number_string.length()==2) {
			prepend= "0";
		}
		mp3surahnum =  prepend + surah_number_string;

		String ayah_number_string= ayah_pos.toString();
		String mp3ayahnum;
		// The prefix must be reset here, or a short surah number would leave its padding in place
		// for a 3-digit ayah.
		prepend= "";
		if(ayah_number_string.length()==1) {
			prepend = "00";
		} else if (ayah_number_string.length()==2) {
			prepend= "0";
		}
		mp3ayahnum =  prepend + ayah_number_string;

		String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
		Log.v("DEBUG:","returning file string " + converted_filename);
		return converted_filename;
	}

	public void handleAnimation(View v){
		Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.selected);
		v.startAnimation(animation);
	}


	public void handleRotateAnimation(View v){
		Animation animation = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
		v.startAnimation(animation);
	}
	

	
	
	/**
	 * Shows the collection picker dialog for the checked test results. Each button handler below
	 * captures the same adapter and dialog, so they must stay in this method.
	 */
	class SetTestResultsListener implements OnClickListener{
		MyApplication mapp;
		Context mctx;
		SetTestResultsListener(Context ctx, MyApplication mapp) {
			this.mctx=ctx;
			this.mapp=mapp;
		}

		@Override
		public void onClick(View v) {

			// With nothing checked there is nothing to bookmark, so no dialog is built.
			if (mapp.testresults_checked.isEmpty()) {
				mapp.displayToast(mctx, v, "No Ayahs Are Checked To Bookmark", Toast.LENGTH_SHORT);
			} else {
				mapp.displayToast(mctx,v,"Bookmark Checked Ayahs Selected",Toast.LENGTH_SHORT);
				// set up dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);



				//Layout for the dialog to contain list and buttons
				LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
				ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);

				//List containing the existing collections for word collections

				final ListView word_collections_list = new ListView(mctx);
				word_collections_list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
				final WordCollectionsAdapter word_collections = new WordCollectionsAdapter(mctx, mapp);
				word_collections_list.setAdapter(word_collections);
				ayahs_collections_dialog.addView(word_collections_list);
				// The adapter is read once here, so the hint text reflects the collections that
				// exist when the dialog opens.
				if (word_collections.getCount()==0) {
					// add message to tell user to create a bookmark
					TextView no_items = new TextView(mctx);
					no_items.setText("No word bookmark collections defined, click \"Create New\" to add your word to a bookmark collection");
					ayahs_collections_dialog.addView(no_items);
				}

				//Three button views
				// "Create New" "Add to Existing" "Cancel"

				RegFlowLayout buttons = new RegFlowLayout(mctx);

				Button create_new = new Button(mctx);
				create_new.setText("Create New");
				Button choose_existing = new Button(mctx);
				choose_existing.setText("Add to Existing");
				Button cancel_dialog = new Button(mctx);
				cancel_dialog.setText("Cancel");

				buttons.addView(choose_existing);
				buttons.addView(create_new);
				buttons.addView(cancel_dialog);

				ayahs_collections_dialog.addView(buttons);

				builder.setView(ayahs_collections_dialog);
				final AlertDialog alert = builder.create();

				alert.setTitle("Choose an existing bookmark collection or create a new one");
				alert.show();

				//"Add to Existing" choose from existing collections and place into a collection -- requires that their are collections. 
				choose_existing.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// -1 means the user has not tapped a collection row yet; only a real row
						// has an item id to send.
						int existing_selected = word_collections.getSelectedPosition();
						if (existing_selected != -1) {
							// add checked ayahs to the existing selected collection
							long id_for_collection = word_collections_list.getItemIdAtPosition(existing_selected);

							// create intent to start the bookmark service
							final Intent serviceIntent = new Intent(mctx, BookmarkService.class);
							// Type 5 with a collection_id tells BookmarkService to add the checked
							// ayahs to that collection. The same pair is sent from "Create New".
							serviceIntent.putExtra("bookmark_type", 5);

							//make sure to pass the bookmark collection id to which to add bookmarks
							serviceIntent.putExtra("collection_id", id_for_collection);
							mctx.startService(serviceIntent);

							Toast.makeText(mctx, "Bookmark(s) set",Toast.LENGTH_SHORT).show();
							// The picker is closed only after the service has been started, so a
							// failed selection keeps it open.
							alert.dismiss();
						} else {
							Toast.makeText(mctx, "Click on an existing collection name first",Toast.LENGTH_SHORT).show();
						}
					}

				});


				create_new.setOnClickListener(new OnClickListener() {
					String collection_name;
					@Override
					public void onClick(View v) {

						//assumption is surah_checked has at least one item


						ArrayList<Integer> surah_checked_array = new ArrayList<Integer>(mapp.testresults_checked.keySet() );

						AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);

						get_text.setTitle("Title");
						get_text.setMessage("Enter a name for the Bookmark ");

						final EditText input = new EditText(mctx);

						get_text.setView(input);

						get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								// Any text is accepted, including an empty name.
								collection_name = input.getText().toString();
								//add the new bookmark collection to the database
								ContentValues insert_collection = new ContentValues();
								insert_collection.put("read_only", 0);
								insert_collection.put("collection_type", 3);
								insert_collection.put("collection_name", collection_name);

								// insert returns -1 when the row cannot be written. In that case
								// no service is started, no toast is shown, and the picker stays
								// open.
								long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections",null,insert_collection);
								if (add_surah_collection!=-1) {

									// create intent
									// always pass into the intent the type of the bookmark
									final Intent serviceIntent = new Intent(mctx, BookmarkService.class);
									serviceIntent.putExtra("bookmark_type", 5);

									// Always pass the collection id that the bookmark will be added to
									serviceIntent.putExtra("collection_id", add_surah_collection);

									//start the service with the passed in parameters
									mctx.startService(serviceIntent);
									Toast.makeText(mctx, "Bookmark(s) set",Toast.LENGTH_SHORT).show();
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

				//Cancel dialog does nothing just closes dialog and toasts to inform user no bookmark set
				cancel_dialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
						Toast.makeText(mctx, "No Bookmark Set.",Toast.LENGTH_SHORT).show();

					}

				});

			}


		}
	}
}
