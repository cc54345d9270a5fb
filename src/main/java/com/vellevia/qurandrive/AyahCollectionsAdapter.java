/*
 * Supplies a list of radio-button rows, one for each ayah bookmark collection whose database row
 * has read_only 0 and collection_type 2, ordered by _id. The cursor is queried once in the
 * constructor, and both the count and the rows are read from it by position. Each row is a
 * separate view, so single choice across rows is kept by hand with the selected position and the
 * last clicked button.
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

public class AyahCollectionsAdapter extends BaseAdapter {
	int total_collections;
	Context mctx;
	
	Cursor Ayah_Collections_List;
	
	RadioGroup collections_list;
	
	private RadioButton mSelectedRB;
	/**
	 * -1 means no collection is chosen yet. Any other value is the cursor position of the chosen
	 * row, and getSelectedPosition returns it.
	 */
	private int mSelectedPosition = -1;
	
	// constructor
	public AyahCollectionsAdapter(Context myctx, MyApplication myapp)
	{
		mctx = myctx;
				
		String [] selectionArgs = null;
		
		myapp.mydb_opener();
		Ayah_Collections_List = myapp.mydb.rawQuery("SELECT _id, collection_name from public_quran_bookmark_collections WHERE read_only = 0 AND collection_type = 2 ORDER BY _id", selectionArgs);

		Ayah_Collections_List.moveToFirst();
		collections_list = new RadioGroup(mctx);
		
	}

	@Override
	public int getCount() {
		return Ayah_Collections_List.getCount();
	}
	
	public int getSelectedPosition() {
	    return mSelectedPosition;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// the collection's database _id
		Ayah_Collections_List.moveToPosition(position);
		// Column 0 is _id, so the id is the collection's database key and not the row position.
		return Ayah_Collections_List.getInt(0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout collection_entry = new LinearLayout(mctx);
		RadioButton select_bookmark = new RadioButton(mctx);
	
		TextView collection_name = new TextView(mctx);
		
		Ayah_Collections_List.moveToPosition(position);
		
		collection_name.setText(Ayah_Collections_List.getString(1));

		
		collection_entry.addView(select_bookmark);
		
		collection_entry.addView(collection_name);
		
		select_bookmark.setOnClickListener(new View.OnClickListener() {
     		public void onClick(View v) {
     	        // Each row's button lives in a different layout, so nothing unchecks the old one
     	        // automatically. The previously clicked button is unchecked here so only one stays
     	        // checked.
     	        if ((position != mSelectedPosition) && (mSelectedRB != null)) {
     	            mSelectedRB.setChecked(false);
         	        }
     	        mSelectedPosition = position;
     	        mSelectedRB = (RadioButton)v;
	         }
	     });
		// Rows are built new on each call, so the checked state comes from mSelectedPosition and
		// not from the new button.
		if (mSelectedPosition != position) {
		    select_bookmark.setChecked(false);
		}
		else {
			select_bookmark.setChecked(true);
		     // When the selected row is rebuilt, mSelectedRB is moved to the new button so the
		     // next click unchecks the visible one.
		     if (mSelectedRB != null && select_bookmark != mSelectedRB) {
		    	 mSelectedRB = select_bookmark;
		      } 
		}		
		return (collection_entry);
	}
}
