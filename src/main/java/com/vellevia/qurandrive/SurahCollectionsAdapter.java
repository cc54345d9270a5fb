/*
 * Lists the writable surah collections (read_only 0, collection_type 1) in id order, each as a
 * radio button next to its name. The adapter keeps the single selection itself, through
 * mSelectedPosition and mSelectedRB, because the buttons are not in a shared RadioGroup. A click
 * clears the previously clicked button and records the new one.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SurahCollectionsAdapter extends BaseAdapter {
	
	int total_collections;
	Context mctx;
	Cursor Surah_Collections_List;
	RadioGroup collections_list;
	/**
	 * -1 means nothing is selected yet; getSelectedPosition returns this value to callers.
	 */
	private int mSelectedPosition = -1;
	private RadioButton mSelectedRB;
	
	public SurahCollectionsAdapter(Context ctx, MyApplication myapp) {
		mctx = ctx;
		String[] selectionargs = null;
		Surah_Collections_List = myapp.mydb.rawQuery("SELECT _id, collection_name from public_quran_bookmark_collections WHERE read_only = 0 AND collection_type = 1 ORDER BY _id", selectionargs);
		Surah_Collections_List.moveToFirst();
		collections_list = new RadioGroup(mctx);
	}

	@Override
	public int getCount() {
		return(Surah_Collections_List.getCount());
	}

	public int getSelectedPosition() {
        return mSelectedPosition;
    }
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Returns the collection's _id (column 0), not the list position.
	 */
	@Override
	public long getItemId(int position) {
		Surah_Collections_List.moveToPosition(position);
		return(Surah_Collections_List.getInt(0));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout collection_entry = new LinearLayout(mctx);
		RadioButton select_bookmark = new RadioButton(mctx);
		TextView collection_name = new TextView(mctx);
		
		Surah_Collections_List.moveToPosition(position);
		collection_name.setText(Surah_Collections_List.getString(1));
		collection_entry.addView(select_bookmark);
		collection_entry.addView(collection_name);
		
		select_bookmark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unchecks the old button by hand, since separate RadioButtons do not clear one
				// another.
				if (position != mSelectedPosition && mSelectedRB != null) {
	                mSelectedRB.setChecked(false);
				}
	            mSelectedPosition = position;
	            mSelectedRB = (RadioButton)v;
			}
			
		});
		
		// Check state comes from mSelectedPosition, because each call builds new views.
		if (mSelectedPosition != position) {
            select_bookmark.setChecked(false);
		} else {
			select_bookmark.setChecked(true);
			// Once the selected row is rebuilt, mSelectedRB points to the new visible button, so a
			// later click unchecks that button and not a discarded one.
			if (mSelectedRB != null && select_bookmark != mSelectedRB) {
                mSelectedRB = select_bookmark;
            }
		}
		
		return(collection_entry);
	}

}
