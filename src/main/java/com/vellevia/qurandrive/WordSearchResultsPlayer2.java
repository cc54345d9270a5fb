/*
 * A toolbar row for word-search results with three image buttons: back, share and bookmark. Back
 * replays a back key press through the root view, and share renders the checked ayahs of the
 * results list into a bitmap and hands it to the application's share routine. Bookmark opens a
 * dialog where the user either picks an existing collection or names a new one, then starts
 * BookmarkService with that collection's id. Share and bookmark both read the application's
 * wordsearchresults_checked map. A helper also turns surah and ayah numbers into a zero-padded mp3
 * file name.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class WordSearchResultsPlayer2   extends LinearLayout {
	MyApplication mapp;
	int delay_between_ms = 0;
	private Context mctx;
	ImageView loop_button;
	ImageView qaridelay_button;
	ImageView englisharabic_button;
    ListView mlist_words;
	ImageView back_button;
	AyahAdapter mAyahAdapter;
	ImageView share_button;
	ImageView bookmark_button;

	public WordSearchResultsPlayer2(Context context, MyApplication app, ListView list_words ) {
		


		super(context);
		this.mapp = app;
		this.mctx= context;;
		this.setGravity(Gravity.CENTER);
		// Kept so the share button can draw this list's rows into the shared image.
		this.mlist_words = list_words;
		
		
		
		// back_button
		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button);
		back_button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
							         // Sending both ACTION_DOWN and ACTION_UP makes the click act
							         // as one full hardware back press, so the hosting activity's
							         // normal back handling runs.
							         v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
							         v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

							    } 


		});		
		
		
		
		
		// Share button
		share_button = new ImageView(mctx);
		share_button.setImageResource(R.drawable.share_ayah);
		addView(share_button);
		share_button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// With nothing checked there is nothing to draw, so the user only gets a toast and
				// no bitmap is built.
				if ( mapp.wordsearchresults_checked.size() == 0 ) {
					mapp.displayToast(mctx,v,"No ayahs are checked to be shared.  Check ayahs to share first.",Toast.LENGTH_SHORT);

				} else {
					// The bitmap is built from the results list together with the checked-ayah
					// map, so only the rows the user checked are drawn.
					Bitmap test  = mapp.getSearchViewBitmap(mlist_words, mapp.wordsearchresults_checked, mctx );

					mapp.share_image(test, mctx);
				}
			} 


		});	

		
		// Set selected ayahs to a bookmark
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		addView(bookmark_button);
		bookmark_button.setOnClickListener(new 	SetAyahBookmarksListener( mctx, mapp));




	}
	

	
	/**
	 * Inner, non-static class, so its nested listeners can reach the enclosing view's
	 * getContext().
	 */
	class SetAyahBookmarksListener implements OnClickListener {
		MyApplication mapp;
		Context mctx;


		SetAyahBookmarksListener(Context ctx, MyApplication app  ) {
			mctx = ctx;
			mapp = app;
		}


		public void onClick(final View v) {

			if ( mapp.wordsearchresults_checked.isEmpty() ) {
				mapp.displayToast(mctx,v,"No Ayahs Are Checked To Bookmark",Toast.LENGTH_SHORT);

			} else {
				// steps will be
				//click on existing collection first and click "add to existing colleciton" button 
				// if no collection exists yet, click "create new collection which will pop up dialog box and ask for name
		
				mapp.displayToast(mctx,v,"Bookmark Checked Ayahs Selected",Toast.LENGTH_SHORT);




				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
				LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
				ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);

				ListView ayahs_collections_list = new ListView(mctx);
				// A weight of 1 gives the collections list the spare height in the vertical
				// column, leaving room for the message and the button row beneath it.
				ayahs_collections_list.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT, 1f));

				AyahCollectionsAdapter ayah_collections = new AyahCollectionsAdapter(mctx, mapp);
				ayahs_collections_list.setAdapter(ayah_collections);
				ayahs_collections_dialog.addView(ayahs_collections_list);

				// Shown only when the adapter has no rows, telling the user that "Create New" is
				// the only way forward.
				if ( ayah_collections.getCount() == 0 ) {
					TextView no_items = new TextView(mctx);
					no_items.setText("No bookmark collections defined, click \"Create New\" to add your checked ayahs to a bookmark collection");
					ayahs_collections_dialog.addView(no_items);
				}
				

				// define the buttons	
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
				// Kept final so the button listeners below can dismiss it. They are attached after
				// show(), which still works because clicks can only arrive later.
				final AlertDialog alert = builder.create();
				alert.setTitle("Choose an existing bookmark collection or create a new one");

				alert.show();


				goto_ayah_bm.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// This local name hides the listener's own mctx and uses the enclosing
						// view's context to open BookMarkTabs.
						Context mctx = getContext();
						Intent newIntent = new Intent(mctx, BookMarkTabs.class );
						mctx.startActivity(newIntent);

					}
				});



				choose_existing.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
					// add ayah(s) to existing collection
						int existing_selected = ayah_collections.getSelectedPosition();
						if ( existing_selected != -1 ) {
							// The row id from the list's adapter is used directly as the database
							// id of the collection.
							long id_for_collection = ayahs_collections_list.getItemIdAtPosition(existing_selected);

								
								// Start bookmark service
								Intent intent = new Intent(mctx, BookmarkService.class);
								// The create-new path sends the same extras, changing only
								// collection_id, so the service does not need to know which path
								// started it. No list of ayahs is placed in the intent.
								intent.putExtra("bookmark_type",3);
								intent.putExtra("search_type",1);
								intent.putExtra("collection_id",id_for_collection);

								intent.putExtra("surah_number",mapp.get_current_surah());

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

					public void onClick(View v) {
											
						// Dismissing the naming dialog leaves the collections dialog open; only a
						// successful insert below closes it.
						new ArrayList<>(mapp.wordsearchresults_checked.keySet());

					// add ayah(s) to new collection
						AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);

						get_text.setTitle("Title");
						get_text.setMessage("Enter a name for the Bookmark ");

						// Set an EditText view to get user input
						final EditText input = new EditText(mctx);
						get_text.setView(input);

						get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The text is stored as typed, so an empty name is also inserted.
								String s = input.getText().toString();
								collection_name = s;
								// inserting collection into collection list 

								ContentValues insert_collection=new ContentValues();
								insert_collection.put("read_only",0 );
								insert_collection.put("collection_type",2);

								insert_collection.put("collection_name",collection_name);


								// The new row's id becomes the target collection. A return of -1
								// means the insert failed; then nothing else happens and the outer
								// dialog stays open.
								long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections", null, insert_collection);

								if (add_surah_collection != -1) {
									Intent intent = new Intent(mctx, BookmarkService.class);
									intent.putExtra("bookmark_type",3);
									intent.putExtra("search_type",1);
									intent.putExtra("collection_id",add_surah_collection);

									intent.putExtra("surah_number",mapp.get_current_surah());

									mctx.startService(intent);
									Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
									alert.dismiss();

							}

							}
						});

						// Cancelling only closes the naming dialog; the collections dialog is
						// still showing.
						get_text.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Canceled.
							}
						});

						get_text.show();





					}

				});
				
				cancel_dialog.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Closes the collections dialog without starting the service.
						alert.dismiss();
						Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();

					}

				});
				

		
			}

		}

	}
	




	
	/**
	 * Left-pads each number with zeros to three digits, then joins them. For example, surah 2 and
	 * ayah 255 become "002" + "255" + ".mp3" = "002255.mp3". Numbers of three or more digits are
	 * left as they are, and a null argument throws on toString().
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos){
		
	    String surah_number_string = surah_pos.toString();;
	    String surah_prepend = "";
	    if ( surah_number_string.length() == 1 ) {
	    	surah_prepend = "00";
	    } else if ( surah_number_string.length() == 2) {
	    	surah_prepend = "0";
	    }
	    String mp3surahnum = surah_prepend + surah_number_string;
	    
	    String ayah_number_string = ayah_pos.toString();;
	    String ayah_prepend = "";
	    if ( ayah_number_string.length() == 1 ) {
	    	ayah_prepend = "00";
	    } else if ( ayah_number_string.length() == 2) {
	    	ayah_prepend = "0";
	    }
	    String mp3ayahnum =  ayah_prepend + ayah_number_string;
	    
	    
	    
	   String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
	   
	   Log.v("DEBUG:","returning file string " + converted_filename );
	    
	   return converted_filename;
	    

	}
	
	
	
	
	/**
	 * Plays the "selected" animation resource on the given view.
	 */
	public void handleAnimation(View v){
	    v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
	}
	  
	/**
	 * Plays the "rotate" animation resource on the given view.
	 */
	public void handleRotateAnimation(View v){
	    v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
	}	
	
	
	
}
