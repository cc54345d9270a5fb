/*
 * Adds a row of three image buttons under a search-results ayah list: back, share and bookmark.
 * Back replays a back key press on the root view. Share and bookmark both act on the ayahs whose
 * keys are in the application's searchresults_checked map, and they show a toast instead when that
 * map is empty. Share renders the checked rows of the list into one bitmap and hands it to the
 * application to share. Bookmark opens a dialog of bookmark collections, then either uses the
 * selected collection or inserts a new collection row and uses its id, in both cases starting
 * BookmarkService with that collection id.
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

public class SearchQuranResultsPlayerControls2 extends
		LinearLayout {

	/**
	 * List whose checked rows are rendered for sharing and whose visible children doSomeAnimation
	 * fades.
	 */
	ListView mayah_trailer;
	AyahAdapter mAyahAdapter;
	int delay_between_ms = 0;
	private Context mctx;
	SearchQuranResultsPlayerControls mplayer_controls;
	TextView ayah_player_info;
	ImageView share_button;
	ImageView back_button;
	ImageView loop_button;
	/**
	 * Application object holding the shared checked-ayah map, the database and the toast, bitmap
	 * and share helpers used below.
	 */
	MyApplication mapp;
	ImageView englisharabic_button;
	ImageView qaridelay_button;
	ImageView bookmark_button;

	public SearchQuranResultsPlayerControls2(Context context,
			MyApplication app, ListView ayah_trailer, SearchQuranResultsAdapter load_ayahs, 
			TextView player_info, SearchQuranResultsPlayerControls main_play_controls) {
		super(context);

		mapp = app;
		mayah_trailer = ayah_trailer;
		mctx = context;
		mplayer_controls = main_play_controls;
		ayah_player_info = player_info;

		// Centers the buttons, which are added left to right as back, share, bookmark.
		setGravity(Gravity.CENTER);

		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button);

		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A down followed by an up gives the root view a complete back key press, the same
				// pair a real key delivers, so the hosting screen handles it as a normal back.
				v.getRootView().dispatchKeyEvent(
						new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_BACK));
				v.getRootView().dispatchKeyEvent(
						new KeyEvent(KeyEvent.ACTION_UP,
								KeyEvent.KEYCODE_BACK));
			}
		});

		share_button = new ImageView(mctx);
		share_button.setImageResource(R.drawable.share_ayah);
		addView(share_button);

		share_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With nothing checked there is nothing to render, so the user is told to check
				// ayahs instead of being handed an empty image.
				if (mapp.searchresults_checked.size() == 0) {
					mapp.displayToast(mctx, v,
							"No ayahs are checked to be shared.  Check ayahs to share first.", 0);
				} else {
					// Flashes the share button as feedback, then builds a bitmap of only the
					// checked rows of the list and passes it to the share helper.
					handleAnimation(share_button);
					Bitmap test = mapp.getSearchViewBitmap(mayah_trailer, mapp.searchresults_checked, mctx);
					mapp.share_image(test, mctx);
				}
			}
		});

		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		addView(bookmark_button);

		// The listener is given the context and application explicitly rather than reading them
		// from this view.
		bookmark_button.setOnClickListener(new SetAyahBookmarksListener(mctx, mapp));
	}

	/**
	 * Fades one list row from 80% to full opacity over durationMillis. ListView keeps child views
	 * only for rows on screen, so the adapter position is turned into a child index by subtracting
	 * the first visible position less the header count; rows off screen are skipped with a
	 * warning.
	 */
	private void doSomeAnimation(int ayah_to_animate, int durationMillis) {
		int wantedPosition = ayah_to_animate;
		int firstPosition = mayah_trailer.getFirstVisiblePosition()
				- mayah_trailer.getHeaderViewsCount();
		int wantedChild = wantedPosition - firstPosition;
		// Say, first visible position is 8, you want position 10, wantedChild
		// will now be 2
		// So that means your view is child #2 in the ViewGroup:
		if (wantedChild >= 0 && wantedChild < mayah_trailer.getChildCount()) {
			View wantedView = mayah_trailer.getChildAt(wantedChild);

			AlphaAnimation fade_it = new AlphaAnimation(0.80f, 1.0f);
			fade_it.setDuration(durationMillis);

			wantedView.startAnimation(fade_it);

		} else {
			Log.w("DEBUG", "Unable to get view for desired position, because it's not being displayed on screen.");
		}

	}

	/**
	 * Builds the audio file name for one ayah. Surah 2, ayah 255 gives "002" + "255" + ".mp3" =
	 * "002255.mp3"; a number that already has three digits gets no padding.
	 */
	public String position_to_file(Integer surah_pos, Integer ayah_pos) {

		// zero-pads surah and ayah numbers to three digits each, e.g. 001002.mp3
		String surah_number_string = surah_pos.toString();
		String surah_prepend = "";

		if (surah_number_string.length() == 1) {
			surah_prepend = "00";
		} else if (surah_number_string.length() == 2) {
			surah_prepend = "0";
		}
		String mp3surahnum = surah_prepend + surah_number_string;

		String ayah_number_string = ayah_pos.toString();

		String ayah_prepend = "";

		if (ayah_number_string.length() == 1) {
			ayah_prepend = "00";
		} else if (ayah_number_string.length() == 2) {
			ayah_prepend = "0";
		}
		String mp3ayahnum = ayah_prepend + ayah_number_string;

		String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";

		Log.v("DEBUG:", "returning file string " + converted_filename);
		return converted_filename;

	}

	/**
	 * Plays the selected animation resource once on the given view, used as click feedback.
	 */
	public void handleAnimation(View v) {

		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
	}

	/**
	 * Same as handleAnimation but with the rotate animation resource.
	 */
	public void handleRotateAnimation(View v) {

		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
	}

	/**
	 * Click handler for the bookmark button; each click with checked ayahs builds a new dialog
	 * around a new AyahCollectionsAdapter.
	 */
	class SetAyahBookmarksListener implements View.OnClickListener {

		Context mctx;
		MyApplication mapp;
		
		SetAyahBookmarksListener(Context ctx, MyApplication app) {
			mctx = ctx;
			mapp = app;
		}

		public void onClick(View v) {

			if (mapp.searchresults_checked.isEmpty()) {
				mapp.displayToast(mctx, v, "No Ayahs Are Checked To Bookmark", 0);
			} else {
				mapp.displayToast(mctx, v, "Bookmark Checked Ayahs Selected", 0);

				// Dialog content is a vertical layout: the collections list, a hint when there are
				// no collections, then a flow layout of four buttons.
				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);

				LinearLayout ayahs_collections_dialog = new LinearLayout(mctx);
				ayahs_collections_dialog.setOrientation(LinearLayout.VERTICAL);

				final ListView ayahs_collections_list = new ListView(mctx);
				// Weight 1.0 gives the list the layout's spare height ahead of the hint and the
				// button row.
				ayahs_collections_list
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

				// populate dialog based on collections defined for bookmark
				// dialog
				final AyahCollectionsAdapter ayah_collections = new AyahCollectionsAdapter(
						mctx, mapp);
				ayahs_collections_list.setAdapter(ayah_collections);
				ayahs_collections_dialog.addView(ayahs_collections_list);
				if (ayah_collections.getCount() == 0) {
					TextView no_items = new TextView(mctx);
					no_items
							.setText("No bookmark collections defined, click \"Create New\" to add your checked ayahs to a bookmark collection");
					ayahs_collections_dialog.addView(no_items);
				}

				// add buttons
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
				// The dialog is created before the button listeners are attached so each listener
				// can capture it as the final alert and dismiss it.
				final AlertDialog alert = builder.create();

				alert.setTitle("Choose an existing bookmark collection or create a new one");
				alert.show();

				goto_ayah_bm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// getContext() here is this view's own context, because neither enclosing
						// listener class defines one.
						Context mctx = getContext();
						Intent newIntent = new Intent(mctx, BookMarkTabs.class);
						mctx.startActivity(newIntent);
					}
				});

				// Bookmarks the checked ayahs into the collection the user tapped in the list.
				choose_existing.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ArrayList<Integer> stuff = new ArrayList<Integer>(
								mapp.searchresults_checked.keySet());

						int existing_selected = ayah_collections
								.getSelectedPosition();
						// -1 means no collection has been tapped yet; the dialog stays open and
						// asks for a choice.
						if (existing_selected != -1) {
							// The list asks its adapter for the item id at that position, and that
							// id is the collection id sent to the service.
							long id_for_collection = ayahs_collections_list
									.getItemIdAtPosition(existing_selected);

							Intent intent = new Intent(mctx,
									BookmarkService.class);

							// Only these three extras go in the intent; the checked ayahs
							// themselves are not put into it.
							intent.putExtra("bookmark_type", 3);
							intent.putExtra("search_type", 2);
							intent.putExtra("collection_id",
									id_for_collection);
							mctx.startService(intent);
							Toast.makeText(mctx, "Bookmark(s) set",
									Toast.LENGTH_SHORT).show();

							alert.dismiss();
						} else {
							Toast
									.makeText(mctx,
											"Click on an existing collection name first",
											Toast.LENGTH_SHORT).show();
						}
					}
				});

				// Opens a second dialog asking for a name, then creates the collection and
				// bookmarks into it.
				create_new.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						ArrayList<Integer> stuff = new ArrayList<Integer>(
								mapp.searchresults_checked.keySet());

						AlertDialog.Builder get_text = new AlertDialog.Builder(
								mctx);

						get_text.setTitle("Title");
						get_text.setMessage("Enter a name for the Bookmark ");

						final EditText input = new EditText(mctx);
						get_text.setView(input);

						get_text.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										String collection_name = input
												.getText().toString();

										// The new row has read_only 0 and collection type 2; the
										// name is stored exactly as typed, including an empty one.
										ContentValues insert_collection = new ContentValues();
										insert_collection
												.put("read_only", 0);
										insert_collection.put(
												"collection_type", 2);
										insert_collection.put(
												"collection_name",
												collection_name);

										// insert returns the new row id, or -1 on failure; that id
										// becomes the collection_id, so the ayahs go into the
										// collection just created.
										long add_surah_collection = mapp.mydb
												.insert(
														"public_quran_bookmark_collections",
														null,
														insert_collection);

										// On a failed insert no service starts and no toast
										// appears; the name dialog closes, but the collections
										// dialog stays open.
										if (add_surah_collection != -1) {
											Intent intent = new Intent(
													mctx,
													BookmarkService.class);
											intent.putExtra("bookmark_type", 3);
											intent.putExtra("search_type", 2);
											intent.putExtra("collection_id",
													add_surah_collection);
											mctx.startService(intent);
											Toast
													.makeText(mctx,
															"Bookmark(s) set",
															Toast.LENGTH_SHORT)
													.show();
											// Closes the outer collections dialog as well, since
											// only the name dialog closes on its own after Ok.
											alert.dismiss();
										}

									}

								});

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

				// Cancel closes the dialog and confirms with a toast that nothing was bookmarked.
				cancel_dialog.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alert.dismiss();
						Toast.makeText(mctx, "No Bookmark Set.",
								Toast.LENGTH_SHORT).show();
					}
				});

			}

		}
	}

}
