/*
 * Handles a click on a word by opening a dialog that files that word (surah, ayah, word id) into a
 * word-bookmark collection. The dialog lists existing collections through WordCollectionsAdapter
 * and offers three buttons: add to the selected collection, create a new collection by name, or
 * cancel. Both adding paths end the same way: they start BookmarkService with bookmark type 4 and
 * the target collection id, show a toast and close the dialog. The creating path first inserts a
 * new collection row into the app database so that its row id can be sent.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

class SetWordBookmarksListener implements View.OnClickListener
{
	Context mctx;
	int mword_id;
	int mSurahNumber;
	int mayah;
	String msurah_name;
	int mword_count;
	MyApplication mapp;
	/**
	 * The word's position and the word count are kept only to pass on to BookmarkService once a
	 * collection is picked; the surah name appears only in the dialog title.
	 */
	SetWordBookmarksListener(Context ctx, MyApplication app, int surah_num, int ayah_num, int word_id, String surah_name, int word_count)
	{
		mctx = ctx;
		mapp = app;
		mword_id = word_id;
		mSurahNumber = surah_num;
		mayah = ayah_num;
		msurah_name = surah_name;
		mword_count = word_count;
		
	}
	@Override
	public void onClick(View v) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mctx);

		builder.setTitle("Bookmark " + msurah_name + " (" + mSurahNumber + ":" + mayah +":" + mword_id + ")");
		
		LinearLayout bookmark_word_dialog = new LinearLayout(mctx);
        bookmark_word_dialog.setOrientation(LinearLayout.VERTICAL);
 
        final ListView word_collections_list = new ListView(mctx);
        // Weight 1 lets the list take the spare height of the vertical layout, keeping the hint
        // and buttons below it.
        word_collections_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        final WordCollectionsAdapter word_collections = new WordCollectionsAdapter(mctx, mapp);
        word_collections_list.setAdapter(word_collections);
        
        bookmark_word_dialog.addView(word_collections_list);
        // The hint is added only when no collections exist at the moment the dialog opens, and
        // nothing removes it later.
        if (word_collections.getCount() == 0)
        {
        	TextView no_items = new TextView(mctx);
        	no_items.setText("No word bookmark collections defined, click \"Create New\" to add your word to a bookmark collection");
        	bookmark_word_dialog.addView(no_items);
        }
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
        bookmark_word_dialog.addView(buttons);
        builder.setView(bookmark_word_dialog);
		// alert is final so each of the three button listeners below can dismiss this same dialog.
		final AlertDialog alert = builder.create();
		alert.show();
		choose_existing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{	
				// The selection comes from the adapter, not the ListView; -1 means no row has been
				// tapped, so the dialog stays open and shows a hint instead.
				int existing_selected = word_collections.getSelectedPosition();
				if (existing_selected != -1) //ie, an item was selected
				{
					// The ListView's item id at the chosen position becomes the collection id sent
					// to the service.
					long id_for_collection = (long)word_collections_list.getItemIdAtPosition(existing_selected);
					Intent intent = new Intent(mctx, BookmarkService.class);
					intent.putExtra("bookmark_type", 4);
					intent.putExtra("collection_id", id_for_collection);
					intent.putExtra("surah_number", mSurahNumber);
					intent.putExtra("ayah_number", mayah);
					intent.putExtra("word_id", mword_id);
					intent.putExtra("word_count", mword_count);
					mctx.startService(intent);
					Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
					alert.dismiss();
				}
				else
				{
					Toast.makeText(mctx, "Click on an existing collection name first", Toast.LENGTH_SHORT).show();
				}
			}
		});
		create_new.setOnClickListener(new View.OnClickListener() {
			// Holds the last name typed into the prompt.
			String collection_name;
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder get_text = new AlertDialog.Builder(mctx);
			    get_text.setTitle("Title");
			    get_text.setMessage("Enter a name for the Bookmark ");
			    // Use an EditText view to get user input.
			    final EditText input = new EditText(mctx);
			    get_text.setView(input);
			 
			    get_text.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	 collection_name = input.getText().toString();
			    	 ContentValues insert_collection = new ContentValues();
			    	 // New collections are writable (read_only 0) and have collection_type 3.
			    	 insert_collection.put("read_only", 0);
			    	 insert_collection.put("collection_type", 3);
			    	 insert_collection.put("collection_name", collection_name);
			    	 // A returned row id of -1 counts as a failed insert; any other value is used
			    	 // as collection_id, so the word goes straight into the new collection.
			    	 long add_word_collection = mapp.mydb.insert("public_quran_bookmark_collections", null, insert_collection);
		    		 if (add_word_collection != -1)
		    		 {
							Intent intent = new Intent(mctx, BookmarkService.class);
							intent.putExtra("bookmark_type", 4);
							intent.putExtra("collection_id", add_word_collection);
							intent.putExtra("surah_number", mSurahNumber);
							intent.putExtra("ayah_number", mayah);
							intent.putExtra("word_id", mword_id);
							intent.putExtra("word_count", mword_count);
							mctx.startService(intent);
							Toast.makeText(mctx, "Bookmark(s) set", Toast.LENGTH_SHORT).show();
							alert.dismiss();
		    		 }
		    		 else
		    		 {
		    			 Toast.makeText(mctx, "ERROR:  New collection wasn't successfully created.", Toast.LENGTH_SHORT).show();
		    		 }
			    		 
			    	  }
			    });
			 
			    // Cancelling the name prompt closes only the prompt; the bookmark dialog stays
			    // open.
			    get_text.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int whichButton) {
			      // Canceled.
			    }
			  });
			    get_text.show();
					
			}

		});
		cancel_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Only the outer dialog is closed here and no service is started.
				alert.dismiss();
				Toast.makeText(mctx, "No Bookmark Set.", Toast.LENGTH_SHORT).show();
			}
		});

	}	
}
