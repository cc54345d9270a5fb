/*
 * Builds a horizontal row of icon buttons for the ayah-by-ayah screen and wires each one to an
 * action. The actions are a simulated back key press, sharing a picture of the ayah view with a
 * text footer, qari selection, translation choice, toggles for looping and English-linked
 * playback, and adding the current ayah to a bookmark collection. The two toggles read and write
 * flags held on the shared MyApplication object, and their icons are set from those flags at
 * construction. The separate AyahbyAyahPlayerControls bar is told to refresh its play button after
 * the qari dialog closes and after each English-link toggle. Bookmarking sends the current surah
 * and ayah from MyApplication to BookmarkService through an Intent.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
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

import java.util.List;

public class AyahbyAyahPlayerControls2 extends LinearLayout {

	/**
	 * Context passed in at construction; every child view and dialog here is created with it.
	 */
	private Context mctx;
	/**
	 * Shared application object that holds the loop and English-link flags, the colours, the
	 * database and the current surah and ayah.
	 */
	MyApplication mapp;
	/**
	 * The ayah list, handed to the qari dialog and searched for visible rows by the fade
	 * animation.
	 */
	ListView mayah_trailer;
	ImageView share_button;
	ImageView qariselect_button;
	ImageView translation_button;
	ImageView loop_button;
	ImageView englisharabic_button;
	ImageView bookmark_button;
	ImageView ayahbyayah_toggle_button;
	/**
	 * The other controls bar, whose play-download-progress button is refreshed when the qari
	 * dialog closes or the English-link setting changes.
	 */
	AyahbyAyahPlayerControls mplayer_controls;

	private List<Object> list_ayahs;

	int delay_between_ms=0;
	
	TextView ayah_player_info;
	TextView translation_info;
	ImageView back_button;
	AyahbyAyahActivity main_activity;

	
	/**
	 * Adds the buttons in the order back, share, toggle, qari, translation, loop, English-Arabic,
	 * bookmark, and LinearLayout's default horizontal orientation lays them out left to right in
	 * that order. ayahbyayah_view is not stored; only the share listener captures it, and it draws
	 * the view's contents at the moment of the tap.
	 */
	public AyahbyAyahPlayerControls2(Context context, MyApplication app,ListView ayah_trailer,TextView player_info, TextView translation_name, AyahbyAyahPlayerControls main_play_controls, AyahbyAyahActivity this_activity,LinearLayout ayahbyayah_view) {
		super(context);
		
		this.mapp=app;
		this.main_activity=this_activity;
		this.mayah_trailer=ayah_trailer;
		this.mctx=context;
		this.translation_info=translation_name;
		this.mplayer_controls=main_play_controls;
		this.ayah_player_info=player_info;
		
		this.setGravity(Gravity.CENTER);


		back_button=new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button);
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a full back key press, down then up, to the root view so the window
				// handles it as if the hardware back key had been pressed.
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				
			}
		});

		share_button = new ImageView(mctx);
		share_button.setImageResource(R.drawable.share_ayah);
		addView(share_button);
		share_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ayah view must already be measured, because its width sets the footer width
				// and a zero width or height makes Bitmap.createBitmap throw.
				int max_width=ayahbyayah_view.getMeasuredWidth();

				LinearLayout footer_view = new LinearLayout(mctx);

				// Set up the footer_view
				footer_view.setOrientation(LinearLayout.VERTICAL);
				footer_view.setLayoutParams(new LayoutParams(max_width,LayoutParams.WRAP_CONTENT));
				footer_view.setBackgroundColor(mapp.universal_bg_color);

				// Two lines of text info in added footer_view
				TextView quran_drive_text=new TextView(mctx);
				quran_drive_text.setBackgroundColor(mapp.default_header_color_bg);
				quran_drive_text.setTextColor(mapp.default_header_color_fg);
				quran_drive_text.setText("Shared through the Quran and Tafsir Drive Android app.");
				quran_drive_text.setTextSize(18);
				quran_drive_text.setGravity(Gravity.CENTER);
				quran_drive_text.setTypeface(Typeface.DEFAULT_BOLD);

				footer_view.addView(quran_drive_text);

				TextView quran_drive_url=new TextView(mctx);
				quran_drive_url.setBackgroundColor(mapp.default_header_color_bg);
				quran_drive_url.setTextColor(mapp.default_header_color_fg);
				quran_drive_url.setText("Download it for free today!: " + "http://download.example/app");
				quran_drive_url.setTextSize(18);
				quran_drive_url.setGravity(Gravity.CENTER);
				quran_drive_url.setTypeface(Typeface.DEFAULT_BOLD);

				footer_view.addView(quran_drive_url);

				// measure the size of the footer_view, and make the bitmap that size to put the extra footer (or header) infomation
				footer_view.measure(MeasureSpec.makeMeasureSpec(max_width, MeasureSpec.EXACTLY), 0);

				// Make a bitmap the same size as the width and height of the footer_view and draw the footer_view
				Bitmap footer_img = Bitmap.createBitmap(footer_view.getMeasuredWidth(), footer_view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				// The height spec of 0 passed to measure is MeasureSpec.UNSPECIFIED, so the two
				// text rows choose their own height, and that height sizes this bitmap.
				Canvas footer_c = new Canvas(footer_img);
				// The footer_view is laid out at its measured size, the same size as the bitmap,
				// so its text is positioned before it is drawn.
				footer_view.layout(0, 0, footer_view.getMeasuredWidth(), footer_view.getMeasuredHeight());
				footer_view.draw(footer_c);

				// Add another bitmap under this one that is the size of both images together, and draw the ayah view containing the arabic/english text into this one, and
				// finally, draw the first image into the new combined image
				Bitmap arabictext_img = Bitmap.createBitmap(ayahbyayah_view.getMeasuredWidth(), ayahbyayah_view.getMeasuredHeight()+footer_view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				// Example: an ayah view of 1080 by 1500 pixels with a 120 pixel footer gives a
				// 1080 by 1620 bitmap, and the footer is drawn starting at y 1500, directly below
				// the ayah text.
				Canvas c= new Canvas(arabictext_img);
				ayahbyayah_view.draw(c);

				Paint paint = new Paint(); 
				// Draw the footer_view image (bitmap) into the new arabic text one under it by it's calculated height
				c.drawBitmap(footer_img, 0f, ayahbyayah_view.getMeasuredHeight(), paint);

				mapp.share_image(arabictext_img,mctx);
			}
		});

		ayahbyayah_toggle_button= new ImageView(mctx);
		ayahbyayah_toggle_button.setImageResource(R.drawable.ayahs_together);
		addView(ayahbyayah_toggle_button);
		
		qariselect_button = new ImageView(mctx);
		qariselect_button.setImageResource(R.drawable.qari_button);
		addView(qariselect_button);
		
		translation_button = new ImageView(mctx);
		translation_button.setImageResource(R.drawable.translation);
		addView(translation_button);
		
		loop_button= new ImageView(mctx);
		addView(loop_button);
		
		englisharabic_button = new ImageView(mctx);
		addView(englisharabic_button);
		
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		addView(bookmark_button);
		
		// The starting icon follows the app-wide flag, so a newly built row shows the loop setting
		// left by the last toggle.
		if(mapp.ayahbyayah_loop==false){
			loop_button.setImageResource(R.drawable.loop);
		}
		else{
			loop_button.setImageResource(R.drawable.loop_on);

		}
		
		if(mapp.ayahbyayah_english_linked==false){
			englisharabic_button.setImageResource(R.drawable.englisharabic);
		}
		else{
			englisharabic_button.setImageResource(R.drawable.englisharabic_on);

		}

		bookmark_button.setOnClickListener(new SetAyahBookmarksListener(mctx,mapp));
		
		translation_button.setOnClickListener(new TranslationsListener(mctx, mapp, null, translation_info,null, main_activity, null, null, null));
		
		loop_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap flips mapp.ayahbyayah_loop and swaps the icon to match, and any other
				// code that reads the flag on the application object sees the new value.
				handleAnimation(loop_button);
				if(mapp.ayahbyayah_loop==false){
					mapp.ayahbyayah_loop=true;
					loop_button.setImageResource(R.drawable.loop_on);
					Log.v("DEBUG:","Loop On");
				}
				else{
					mapp.ayahbyayah_loop=false;
					loop_button.setImageResource(R.drawable.loop);
					Log.v("DEBUG:","Loop Off");
				}

			}
		});

		qariselect_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAnimation(qariselect_button);

				mapp.displayToast(mctx,qariselect_button, "Choose A Qari For Surah Playback", Toast.LENGTH_SHORT);
				AlertDialog alert=mapp.qari_select(mctx,mayah_trailer,ayah_player_info,null, null, null, null, null,null);

				// The dismiss listener is attached after show(), and it still runs because it is
				// only consulted when the dialog is dismissed.
				alert.show();

				// Refresh the play-download-progress button once the qari dialog is closed.
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mplayer_controls.toggle_play_download_progress_button();
					}
						
				});
			}

		});
		
		englisharabic_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				handleAnimation(englisharabic_button);
				// Unlike the loop toggle, both branches also refresh the other bar's
				// play-download-progress button after flipping mapp.ayahbyayah_english_linked.
				if(mapp.ayahbyayah_english_linked==false){
					mapp.ayahbyayah_english_linked=true;
					englisharabic_button.setImageResource(R.drawable.englisharabic_on);
					mplayer_controls.toggle_play_download_progress_button();
					Log.v("DEBUG:","English Linked Playback On");
				}
				else{
					mapp.ayahbyayah_english_linked=false;
					englisharabic_button.setImageResource(R.drawable.englisharabic);
					mplayer_controls.toggle_play_download_progress_button();
					Log.v("DEBUG:","English Linked Playback Off");
				}

			}
		});

	}

	/**
	 * Briefly fades the row for the given ayah, if that row is currently visible.
	 * 
	 * @param ayah_to_animate
	 * @param durationMillis
	 */
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
		int wantedPosition = ayah_to_animate;

		// The wanted position does not count header rows, so the header count is taken off the
		// first visible position before the child index is computed.
		int firstPosition = mayah_trailer.getFirstVisiblePosition() - mayah_trailer.getHeaderViewsCount(); // This is the same as child #0
		int wantedChild = wantedPosition - firstPosition;
		// Say, first visible position is 8, you want position 10, wantedChild will now be 2
		// So that means your view is child #2 in the ViewGroup:
		if (wantedChild < 0 || wantedChild >= mayah_trailer.getChildCount()) {
			// A ListView only keeps child views for rows on screen, so for any other position
			// there is no view to animate and the method returns without effect.
			Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
			return;
		}
		View wantedView = mayah_trailer.getChildAt(wantedChild);

		// The row starts at 0.8 alpha and returns to full opacity over durationMillis.
		AlphaAnimation fade_it = new AlphaAnimation(0.8F, 1.0F);
		fade_it.setDuration(durationMillis);

		wantedView.startAnimation(fade_it);
	}

	/**
	 * Pads each number to three digits and joins them: surah 2 and ayah 45 become "002" and "045",
	 * giving "002045.mp3". Numbers of three or more digits are used unpadded, and neither argument
	 * may be null because toString is called on it.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos){

		// build the file name from the zero-padded surah and ayah numbers

		String mp3surahnum="";
		String surah_number_string= surah_pos.toString();
		String surah_prepend="";

		if(surah_number_string.length()==1){

			surah_prepend="00";

		}
		else if (surah_number_string.length()==2){

			surah_prepend="0";
	
		}

		mp3surahnum= surah_prepend + surah_number_string;
		

		final String mp3ayahnum;
		String ayah_numebr_string= ayah_pos.toString();
		String ayah_prepend="";

		if(ayah_numebr_string.length()==1){

			ayah_prepend="00";

		}
		else if (ayah_numebr_string.length()==2){

			ayah_prepend="0";

		}

		mp3ayahnum= ayah_prepend + ayah_numebr_string;

		String converted_filename =mp3surahnum + mp3ayahnum + ".mp3";

		Log.v("DEBUG:","returning file string " +converted_filename);

		return converted_filename ;
	}


	/**
	 * Plays the R.anim.selected animation on a button as touch feedback; the loop, qari and
	 * English-Arabic listeners call it before doing anything else.
	 */
	public void handleAnimation(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(mctx,
				R.anim.selected));
	}

	public void handleRotateAnimation(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(mctx,
				R.anim.rotate));
	}
	
	
	/**
	 * Click handler for the bookmark button; its own mctx and mapp fields hide the outer class's
	 * fields of the same names inside its methods.
	 */
	class SetAyahBookmarksListener implements OnClickListener {

		Context mctx;
		MyApplication mapp;
		SetAyahBookmarksListener(Context ctx, MyApplication app){
			mctx=ctx;
			mapp=app;
		}


		@Override
		public void onClick(View v) {

			// Builds a dialog that holds the list of existing collections, a hint when that list
			// is empty, and four buttons, then shows it. The button listeners are attached after
			// show and capture alert so they can close it.
			AlertDialog.Builder builder = new AlertDialog.Builder(mctx);

			LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
			ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);
			ayahs_collections_dialog.setLayoutParams(
					new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));


			final ListView ayahs_collections_list=new ListView(mctx);
			final AyahCollectionsAdapter ayah_collections=new AyahCollectionsAdapter(mctx,mapp);
			ayahs_collections_list.setAdapter(ayah_collections);

			ayahs_collections_dialog.addView(ayahs_collections_list);

			// With no collections the list has no rows, so a hint pointing at Create New is added
			// beneath it.
			if (ayah_collections.getCount()==0){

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

			final AlertDialog alert = builder.create();

			alert.setTitle("Choose an existing bookmark collection or create a new one");
			alert.show();

			goto_ayah_bm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Context mctx = AyahbyAyahPlayerControls2.this.getContext();
					Intent newIntent = new Intent(mctx, BookMarkTabs.class);
					mctx.startActivity(newIntent);	
				}
			});


			choose_existing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A value of -1 is taken to mean no row has been chosen; in that case the
					// dialog stays open and a toast asks for a selection.
					int existing_selected = ayah_collections.getSelectedPosition();
					if (existing_selected!=-1){
						// The collection id is the list's row id at that position, taken from the
						// adapter's item id rather than the position itself.
						long id_for_collection = ayahs_collections_list.getItemIdAtPosition(existing_selected);

						// The intent carries bookmark_type 2, the collection id, and the surah and
						// ayah that MyApplication reports as current at the moment of the tap.
						Intent intent = new Intent(mctx, BookmarkService.class);
						intent.putExtra("bookmark_type", 2);
						intent.putExtra("collection_id",id_for_collection);
						intent.putExtra("surah_number",mapp.get_current_surah() );
						intent.putExtra("ayah_number",mapp.get_current_ayah() );
						mctx.startService(intent);

						alert.dismiss();
					}
					else{
						Toast.makeText(mctx, "Click on an existing collection name first", Toast.LENGTH_SHORT).show();
					}
				}
			});

			create_new.setOnClickListener(new OnClickListener() {
				// A field of this listener, overwritten each time Ok is pressed in the name
				// prompt.
				String collection_name;
				@Override
				public void onClick(View v) {

					AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);

					get_text.setTitle("Title");
					get_text.setMessage("Enter a name for the Bookmark ");

					// Set an EditText view to get user input 
					final EditText input = new EditText(mctx);

					get_text.setView(input);

					get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Inserts a writable collection (read_only 0) of collection_type 2,
							// then bookmarks the current ayah into it using the new row id as
							// collection_id.
							collection_name = input.getText().toString();

							ContentValues insert_collection = new ContentValues();
							insert_collection.put("read_only", 0);
							insert_collection.put("collection_type", 2);
							insert_collection.put("collection_name", collection_name);
							long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections", null,insert_collection);

							// A return of -1 means the insert failed; then no service is started,
							// no toast is shown and the collections dialog stays open.
							if (add_surah_collection != -1) {
								Intent intent = new Intent(mctx, BookmarkService.class);
								intent.putExtra("bookmark_type", 2);
								intent.putExtra("collection_id", add_surah_collection);
								intent.putExtra("surah_number", mapp.get_current_surah());
								intent.putExtra("ayah_number", mapp.get_current_ayah());
								mctx.startService(intent);

								Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();

								// Closes the outer collections dialog, while the name prompt
								// closes itself as an AlertDialog button dialog.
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
					alert.dismiss();
					Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();

				}
			});
		}

	}
}
