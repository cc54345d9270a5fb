/*
 * Builds a centred row of image buttons for the surah list: back, qari choice, trail,
 * English-after-Arabic toggle and bookmark. Every handler reads or writes shared state on the
 * MyApplication object, such as surah_english_linked, surahs_checked, the player mp and the
 * current surah, so other screens see the same settings. Trail turns the checked surahs into an
 * iterator stored on the application and then opens AyahActivity. Bookmark either opens
 * BookMarkTabs or shows a dialog that finds or creates a collection and passes it to
 * BookmarkService.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MasterControls extends LinearLayout
{
	Context mctx;
	MyApplication mapp;
	ListView msurah_list;
	SurahPlayerControls msurah_controls;
	TextView surah_player_info;
	ImageView qariselect_button;
	ImageView bookmark_button;
	ImageView trail_button;
	ImageView englisharabic_button;
	ImageView back_button;
	/**
	 * Snapshot of the checked surah numbers taken when trail starts; mapp.surah_iterator walks
	 * this list, not the live map.
	 */
	private List<Integer> list_surahs;

	/**
	 * load_surahs is captured by the toggle and trail handlers, which refresh the list and mark
	 * the selected row.
	 */
	public MasterControls(Context context, MyApplication app, SurahAdapter load_surahs, TextView player_info, ListView surah_list, SurahPlayerControls surah_controls)
	{
		super(context);
		mctx = context;
		mapp = app;
		msurah_list = surah_list;
		msurah_controls = surah_controls;
		setGravity(Gravity.CENTER);
		surah_player_info = player_info;
		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button); 
		// A back press is sent as a down event followed by an up event on the root view, because
		// Activity back handling tracks the down and acts on the up.
		back_button.setOnClickListener(new OnClickListener(){
				public void onClick(View v)
				{
			        v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			        v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
		});
		qariselect_button = new ImageView(mctx);
		qariselect_button.setImageResource(R.drawable.qari_button);
		bookmark_button = new ImageView(mctx);
		bookmark_button.setImageResource(R.drawable.bookmark);
		trail_button = new ImageView(mctx);
		englisharabic_button = new ImageView(mctx);
		trail_button.setImageResource(R.drawable.trail_ayah);
		// The starting icon matches the shared flag, so a rebuilt row shows the current setting.
		if (!(mapp.surah_english_linked))
		{
			englisharabic_button.setImageResource(R.drawable.englisharabic);
		}
		else
		{
			englisharabic_button.setImageResource(R.drawable.englisharabic_on);
		}
		// The order of addView calls sets the order left to right: back, qari, trail, English,
		// bookmark.
		addView(qariselect_button);
		addView(trail_button);
		addView(englisharabic_button);
		addView(bookmark_button);
		bookmark_button.setOnClickListener(new SetBookmarksListener(mctx, mapp));
		qariselect_button.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				mapp.displayToast(mctx, qariselect_button, "Choose A Qari For Surah Playback", 0); 
				handleAnimation(qariselect_button);
				// This screen has no values for the other parameters, so nulls are passed; the
				// dialog that comes back is shown at once.
				AlertDialog alert = mapp.qari_select(mctx, msurah_list, surah_player_info, null, msurah_controls, null, null, null, null);
				alert.show();
			}
		});
		englisharabic_button.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					handleAnimation(englisharabic_button);
					// Flips the shared flag, and the icon and toast follow the new state.
					if (!(mapp.surah_english_linked))
					{
						mapp.surah_english_linked=true;
						englisharabic_button.setImageResource(R.drawable.englisharabic_on);
						Log.v("DEBUG:", "English Linked Playback On");						
						mapp.displayToast(mctx, englisharabic_button, "Play English Translation After Arabic On", 0); 
					}
					else
					{
						mapp.surah_english_linked=false;
						englisharabic_button.setImageResource(R.drawable.englisharabic);
						Log.v("DEBUG:", "English Linked Playback Off");						
						mapp.displayToast(mctx, englisharabic_button, "Play English Translation After Arabic Off", 0); 
					}
					// Redraws the surah rows after the setting changes.
					load_surahs.notifyDataSetChanged();
				}
			}
		);
		trail_button.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					// Trail needs at least one checked surah; otherwise a long toast asks for one.
					if (!(mapp.surahs_checked.isEmpty()))//Surahs Checked Surahs, when trailing occurs starts from the checked ones
					{
						// When nothing is playing, trail starts fresh from the first key of
						// surahs_checked in its key set order. For example, if that key is 18, the
						// player is set to surah 18 ayah 1, the current surah becomes 18 and list
						// row 17 is marked.
						if (!(mapp.mp.isPlaying()))//Either a surah is playing at the moment
						{
							list_surahs = new ArrayList<Integer>(mapp.surahs_checked.keySet());
							mapp.surah_iterator = list_surahs.listIterator();
							if ((mapp.surah_iterator.hasNext()))
							{
								mapp.displayToast(mctx, trail_button, "Follow Playback Of Checked Surahs On", 0);
								Integer surah_number = mapp.surah_iterator.next();
								mapp.setSurahplayer_surah_number(surah_number);
								mapp.setSurahplayer_ayah_number(1);
								handleAnimation(trail_button);
								Log.v("DEBUG:", "Trail On");
								mapp.set_current_surah(mapp.getSurahplayer_surah_number());
								// selected_surah takes a zero-based row, hence the minus one.
								load_surahs.selected_surah(mapp.get_current_surah() - 1);
								Intent newIntent = new Intent(mctx, AyahActivity.class);
								// Both trail flags are set before startActivity so AyahActivity
								// finds trail mode on when it starts.
								mapp.surah_trail_on = true;
								mapp.ayah_trail = true;
								mctx.startActivity(newIntent);
								
							}
						}
						else if ((mapp.mp.isPlaying())) //Or a surah is already playing at the moment
						{
							mapp.displayToast(mctx, trail_button, "Follow Playback Of Checked Surahs On", 0);
							handleAnimation(trail_button);
							Log.v("DEBUG:", "Trail On");
							mapp.set_current_surah(mapp.getSurahplayer_surah_number());
							load_surahs.selected_surah(mapp.get_current_surah() - 1);
							Intent newIntent = new Intent(mctx, AyahActivity.class);
							mapp.surah_trail_on = true;
							mapp.ayah_trail = true;
							mctx.startActivity(newIntent);
						}
						
					}
					else//Surahs not checked, so ask the user to check some first
					{
						// This toast uses the application object as its context.
						mapp.displayToast(mapp, v, "Check surahs that you want to trail first...", Toast.LENGTH_LONG); 
					}
				}
			}
		);
	}
	
	/**
	 * Plays the selected animation as tap feedback on the given view.
	 */
	public void handleAnimation(View v)
	{
		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.selected));
	}
	/**
	 * Same as handleAnimation but with the rotate animation.
	 */
	public void handleRotateAnimation(View v)
	{
		v.startAnimation(AnimationUtils.loadAnimation(mctx, R.anim.rotate));
	}
	/**
	 * Handles the bookmark button; keeps its own context and application references, which the
	 * nested listeners use.
	 */
	class SetBookmarksListener implements View.OnClickListener
	{
		Context mctx;
		MyApplication mapp;
		SetBookmarksListener(Context ctx, MyApplication app)
		{
			mctx = ctx;
			mapp = app;
		}
		
		@Override
		public void onClick(View v)
		{
			// With nothing checked, there is nothing to add, so it goes straight to the bookmark
			// tabs.
			if (mapp.surahs_checked.isEmpty())
			{
				mapp.displayToast(mctx, v, "No Surahs Are Checked To Bookmark, Loading Current Bookmarks...", Toast.LENGTH_SHORT); 
				Intent newIntent = new Intent(mctx, BookMarkTabs.class);
				mctx.startActivity(newIntent);
			}
			else 
			{
				mapp.displayToast(mctx, v, "Bookmarking Checked Surahs", Toast.LENGTH_SHORT);
				// The dialog holds an expandable list of existing collections, an optional hint
				// and a row of four buttons.
				final AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
				builder.setTitle("Add Checked Surahs To A List");
				LinearLayout surah_collections_dialog = new LinearLayout(mctx);
				surah_collections_dialog.setOrientation(LinearLayout.VERTICAL);
				final ExpandableListView surah_collections_list = new ExpandableListView(mctx);
				surah_collections_list.setCacheColorHint(Color.BLACK);
				// A weight of 1 lets the list take the height left over above the buttons.
				surah_collections_list.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
				final AddSurahBookmarksAdapter surah_collections = new AddSurahBookmarksAdapter(mctx, mapp, surah_collections_list);
				surah_collections_list.setAdapter(surah_collections);
				surah_collections_dialog.addView(surah_collections_list);
				// A group count of zero means no collections exist yet, so a hint points to Create
				// New.
				if (surah_collections.getGroupCount() == 0)
				{
					TextView no_items = new TextView(mctx);
					no_items.setText("No bookmark lists have been defined, click \"Create New\" to add your checked surahs to a new bookmark list.");
					surah_collections_dialog.addView(no_items);
				}
				RegFlowLayout buttons = new RegFlowLayout(mctx);
				Button create_new = new Button(mctx);
				create_new.setText("Create New");
				final Button choose_existing = new Button(mctx);
				choose_existing.setText("Add to Existing");
				Button bookmark_view = new Button(mctx);
				bookmark_view.setText("Go to Bookmarks");
				Button cancel_dialog = new Button(mctx);
				cancel_dialog.setText("Cancel");
				buttons.addView(choose_existing);
				buttons.addView(create_new);
				buttons.addView(bookmark_view);
				buttons.addView(cancel_dialog);
				surah_collections_dialog.addView(buttons);
				builder.setView(surah_collections_dialog);
			    // The dialog is built and shown before the button listeners are attached; each
			    // listener captures alert so it can dismiss it.
			    final AlertDialog alert = builder.create();
				alert.show();
				bookmark_view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
	                	// getContext here resolves to the enclosing MasterControls view's context.
	                	Context mctx = getContext();
						Intent newIntent = new Intent(mctx, BookMarkTabs.class);
						mctx.startActivity(newIntent);
                	}
				});
				choose_existing.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						int existing_selected;
						// Checked again because the map can change while the dialog is open.
						if (mapp.surahs_checked.isEmpty()) 
						{
							Toast.makeText(mctx, 
									"No downloaded surah's are checked, select surahs to bookmark first",
									Toast.LENGTH_LONG).show();							
						}
						else
						{
							List<Object> selected_surahs = new ArrayList<Object>(
									mapp.surahs_checked.keySet());
							// A position of -1 means no list has been chosen. Otherwise the group
							// id of the chosen row becomes collection_id.
							existing_selected = surah_collections.getSelectedPosition();
							if (existing_selected != -1)
							{
								long id_for_collection = surah_collections.getGroupId(existing_selected);
								Intent intent = new Intent(mctx,	BookmarkService.class);
								// The service gets bookmark_type 1, the collection id and the
								// current surah number; the dialog closes once the request is
								// sent.
								intent.putExtra("bookmark_type", 1);
								intent.putExtra("collection_id", (long) id_for_collection);
								intent.putExtra("surah_number", mapp.get_current_surah()); 
						     	mctx.startService(intent);
						     	alert.dismiss();
							}
							else
							{
								Toast.makeText(mctx, "Select an existing list first", Toast.LENGTH_SHORT).show();								
							}
							
						}
					}
				});
				// Asks for a name in a second dialog, then creates the collection row and
				// bookmarks into it.
				create_new.setOnClickListener(new OnClickListener(){
					String collection_name;
					@Override
					public void onClick(View v) {
						List<Object> selected_surahs = new ArrayList<Object>(
								mapp.surahs_checked
										.keySet());
				    	AlertDialog.Builder get_text = new AlertDialog.Builder(
				    			mctx);
				    	get_text.setTitle("List Name");
				    	get_text.setMessage("Enter a name ");
				    	// Use an EditText view to get user input.
				    	final EditText input = new EditText(mctx);
				    	get_text.setView(input);
				    	get_text.setPositiveButton(
				    			"Ok",
				    			new DialogInterface.OnClickListener() {
				    				public void onClick(DialogInterface dialog,
				    						int whichButton) 
				    				{
				    					// Inserts a writable (read_only 0) collection of type 1
				    					// under the typed name.
				    					collection_name = input.getText().toString();
				    			     	ContentValues insert_collection = new ContentValues();					
				    			     	insert_collection.put("read_only", 0);
				    			     	insert_collection.put("collection_type", 1);			
				    			 		insert_collection.put("collection_name", collection_name);
				    		     		long add_surah_collection = mapp.mydb.insert("public_quran_bookmark_collections", null, insert_collection);
				    		     		// A return of -1 counts as failure: nothing more happens
				    		     		// and the first dialog stays open. Otherwise the new row
				    		     		// id, for example 7, is sent as collection_id 7.
				    		     		if (add_surah_collection != -1)
				    		     		{
				    		     			Intent intent = new Intent(mctx,	BookmarkService.class);
				    		     			intent.putExtra("bookmark_type", 1);
				    		     			intent.putExtra("collection_id", (long) add_surah_collection);
				    		     			intent.putExtra("surah_number", mapp.get_current_surah()); 
					    		     		mctx.startService(intent);
					    		     		Toast.makeText(mctx, "Bookmark(s) Set",Toast.LENGTH_SHORT).show();
					    		     		alert.dismiss();
				    		     		}
				    				}
				    			});
				    	get_text.setNegativeButton(
				    			"Cancel",
				    			new DialogInterface.OnClickListener() {
				    				public void onClick(DialogInterface dialog,
				    						int whichButton) {
				    					// Canceled.
				    				}
				    			});

				    	get_text.show();	
					}
				});
				// Closes the dialog and confirms that no bookmark was set.
				cancel_dialog.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						alert.dismiss();
				    	Toast.makeText(mctx, 
				    			"No Bookmark Set.",
				    			Toast.LENGTH_SHORT).show();
					}
				});   

			}
			
		}
	}

}
