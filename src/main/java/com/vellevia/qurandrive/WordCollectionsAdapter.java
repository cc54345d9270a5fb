/*
 * Lists the writable word bookmark collections as rows, each with a radio button and a name, for
 * choosing one collection. The constructor runs the query once and keeps the cursor, and getView
 * and getItemId move the cursor to the row's position before reading. Single selection is kept by
 * hand with mSelectedPosition and mSelectedRB, because each row's button stands alone and is not
 * in a RadioGroup.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class WordCollectionsAdapter extends BaseAdapter {

	Cursor Word_Collections_List;
	int total_collections;
	Context mctx;
	RadioGroup collections_list;
	/**
	 * -1 means nothing is selected; getSelectedPosition returns the value unchanged.
	 */
	private int mSelectedPosition = -1;
	private RadioButton mSelectedRB;

	public WordCollectionsAdapter(Context ctx, MyApplication myapp) {
		mctx = ctx;
		// only the writable word bookmark collections
		String[] selectionargs = null;
		// Limits the rows to writable collections of type 3, ordered by _id.
		String querystring = "SELECT _id, collection_name "
				+ "from public_quran_bookmark_collections "
				+ "WHERE read_only = 0 AND collection_type = 3 ORDER BY _id";

		Word_Collections_List = myapp.mydb.rawQuery(querystring, selectionargs);

		Word_Collections_List.moveToFirst();
		
		collections_list = new RadioGroup(mctx);
		
	}
	
	
	public int getCount() {
		return Word_Collections_List.getCount();
	}
	
	  public int getSelectedPosition() {
		    return mSelectedPosition;
		  }

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int position) {
		Word_Collections_List.moveToPosition(position);
		// Returns the collection's _id from column 0, not the row position.
		return Word_Collections_List.getInt(0);
	}

	

	/**
	 * Each call builds a new row and reads the cursor at this position; column 1 is
	 * collection_name.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout collection_entry = new LinearLayout(mctx);
		RadioButton select_bookmark = new RadioButton(mctx);
		TextView collection_name = new TextView(mctx);
		String tempEntry;
		// Construct a listing of the collection
		Word_Collections_List.moveToPosition(position);
		int second_column = 1;
		tempEntry = Word_Collections_List.getString(second_column);
		collection_name.setText(tempEntry);
		collection_entry.addView(select_bookmark);
		collection_entry.addView(collection_name);

	
		select_bookmark.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
			    // Check if we already have a selected button
			    if (position != mSelectedPosition && mSelectedRB != null)
			    {
			      mSelectedRB.setChecked(false);
			    }
			    mSelectedPosition = position;
			    mSelectedRB = (RadioButton)v;
			    
				}
	    });
		
		// Rows are rebuilt when the list redraws, so the checked state comes from
		// mSelectedPosition rather than from the old button.
		if (mSelectedPosition != position) {
		      // Only the selected row keeps its button checked
		      select_bookmark.setChecked(false);
		    } else {
		      // Set the 'checked' state depending on whether the row is 'selected'
		      select_bookmark.setChecked(true);

		      if (mSelectedRB != null && select_bookmark != mSelectedRB) {
		        // The rebuilt selected row's button becomes mSelectedRB, so a later tap elsewhere
		        // unchecks the button on screen instead of a discarded one.
		        mSelectedRB = select_bookmark;
		      }
		    }
	
		return collection_entry;
	}
	
	
}
