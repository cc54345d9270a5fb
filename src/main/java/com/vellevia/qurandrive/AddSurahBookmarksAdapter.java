package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the surah bookmark collections as groups with a radio button each, so that at most one
 * collection is selected at a time.
 */
public class AddSurahBookmarksAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater mInflater;
	private Context mctx;
	MyApplication mapp;
	ExpandableListView msurah_bookmark_list;
	Cursor mSurahBookmarkCollection;
	/**
	 * One child cursor per group, loaded lazily and indexed by group position. Its length is fixed
	 * at construction and is not resized by requery_collections.
	 */
	Cursor [] mSurahBookmarks;
	int group_count;
	int mleft_margin = 0;
	private int mSelectedPosition = -1;
	float mdensity;
	private RadioButton mSelectedRB;
	int group_row_padding;
	int item_row_padding;
	
	AddSurahBookmarksAdapter (Context ctx, MyApplication app, ExpandableListView surah_bookmark_list) {
		
		mctx = ctx;
		mapp = app;
		
		// Open the database (if it has not already been opened.
		mapp.mydb_opener();
		
		// Query for the surah bookmark collections.
		mSurahBookmarkCollection = mapp.mydb.rawQuery("SELECT public_quran_bookmark_collections._id AS group_id, collection_name, COUNT(*) AS bookmark_count, read_only from public_quran_bookmark_collections, public_quran_bookmarks WHERE collection_type=1 AND public_quran_bookmark_collections_id = group_id GROUP BY group_id", null);
		
		// Get count of the number of collections (to determine how many groups to display).
		group_count = mSurahBookmarkCollection.getCount();
		mSurahBookmarks = new Cursor [group_count];
		// The density is truncated before it is scaled, so a density of 1.5 yields 36 rather than
		// 54 pixels.
		mleft_margin = ((int) mapp.mdensity) * 36;
		// With a density of 2, this gives a left margin of 72, group padding of 36 and item
		// padding of 18.
		group_row_padding = mleft_margin / 2;
		item_row_padding = group_row_padding / 2;
		msurah_bookmark_list = surah_bookmark_list;
		
		// Get a LayoutInflater object to inflate the custom rows of the list view.
		mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// This logs mdensity, which is never assigned here, so it always prints 0.0. The margins
		// above are computed from mapp.mdensity instead.
		Log.v("DEBUG:", "Density is "+mdensity);
	}
	
	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * Only the group cursor is replaced here. The child cursors already stored in mSurahBookmarks
	 * stay as they are until getGroupView reloads them.
	 */
	public void requery_collections() {
		
		mSurahBookmarkCollection = mapp.mydb.rawQuery("SELECT public_quran_bookmark_collections._id AS group_id, collection_name, COUNT(*) AS bookmark_count, read_only from public_quran_bookmark_collections, public_quran_bookmarks WHERE collection_type=1 AND public_quran_bookmark_collections_id = group_id GROUP BY group_id", null);
		group_count = mSurahBookmarkCollection.getCount();
		
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// If the child-cursor associated with a collection group hasn't been loaded, then initialize it.
		if(mSurahBookmarks[groupPosition]==null) {
			mSurahBookmarks[groupPosition]=getChildrenCursor(groupPosition);
		}	
		
		// Get the appropriate row of the child cursor associated with the collection group and initialize the TextView.
		mSurahBookmarks[groupPosition].moveToPosition(childPosition);
		TextView surah_name = new TextView(mctx);
		// Column 1 is english_name, taken from the child query below.
		surah_name.setText(mSurahBookmarks[groupPosition].getString(1));
		return surah_name;
	}

	/**
	 * The group id is concatenated into the SQL string. It comes from the collection cursor's _id
	 * column.
	 */
	public Cursor getChildrenCursor(int group_position_id) {
		
		// Retrieve the group id of the collection whose children bookmarks we'd like to retrieve
		long group_id = getGroupId(group_position_id);
		return mapp.mydb.rawQuery("SELECT public_quran_bookmarks._id, english_name, english_translit from public_quran_surah_meta, public_quran_bookmarks WHERE public_quran_bookmarks.public_quran_bookmark_collections_id = "+group_id+" AND public_quran_bookmarks.public_quran_surah_meta_id = public_quran_surah_meta._id", null);

	}


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Initialize the child cursor for this collection group if it has not been loaded yet.
		if(mSurahBookmarks[groupPosition]==null) {
			mSurahBookmarks[groupPosition]=getChildrenCursor(groupPosition);
		}
		mSurahBookmarks[groupPosition].moveToPosition(childPosition);
		
		// Return the id of the particular child via the cursor associated with this particular collection.
		return mSurahBookmarks[groupPosition].getInt(0);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Initialize the cursor if it has not been already initialized for the particular collection group.
		if(mSurahBookmarks[groupPosition]==null) {
			mSurahBookmarks[groupPosition]=getChildrenCursor(groupPosition);
		}
		
		// Move the cursor to the appropriate row and inflate the child row.
		mSurahBookmarks[groupPosition].moveToPosition(childPosition);
		RelativeLayout child_row = (RelativeLayout) mInflater.inflate(R.layout.add_surah_bookmark_child_row, parent, false);
		TextView surah_name = (TextView) child_row.findViewById(R.id.surah_name);
		String english_translit_name = mSurahBookmarks[groupPosition].getString(2);
		surah_name.setText("Surah "+english_translit_name+" - "+mSurahBookmarks[groupPosition].getString(1));
		return child_row;
	}
	
	/**
	 * Returns the COUNT(*) column of the grouped query, not the row count of the child cursor. The
	 * two agree only while the data is unchanged.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Move the SurahBookmarkCollection cursor to the appropriate group and return the number of children contained
		// within that collection.
		mSurahBookmarkCollection.moveToPosition(groupPosition);
		return mSurahBookmarkCollection.getInt(2);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}
	
	@Override
	public int getGroupCount() {
		
		// Return the number of grouped collections obtained from the database query.
		return group_count;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		
		// Give the cursor containing the collection information the appropriate row/position and retrieve the
		// collection row id.
		mSurahBookmarkCollection.moveToPosition(groupPosition);
		// The id is read with getInt, so ids beyond the int range would be truncated.
		return mSurahBookmarkCollection.getInt(0);
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// Move the surah bookmark collection cursor to the appropriate position and instantiate a linear layout for the particular group/collection row
		mSurahBookmarkCollection.moveToPosition(groupPosition);
		LinearLayout group_row = new LinearLayout(mctx);
		group_row.setPadding(mleft_margin, 0, 0, 0);
		group_row.setGravity(Gravity.CENTER_VERTICAL);

		// Obtain the name of the collection and the count of bookmarks contained in the collection.
		String collection_name = mSurahBookmarkCollection.getString(1);
		int bookmark_count = getChildrenCount(groupPosition);
		
		// Create and initialize the TextView that will display the collection name and the bookmark count
		TextView bookmark_set_name = new TextView(mctx);
		bookmark_set_name.setText(collection_name+"  ("+bookmark_count+" surahs)");
		bookmark_set_name.setTextColor(Color.WHITE);
		bookmark_set_name.setTypeface(Typeface.DEFAULT_BOLD);
		// Uses mdensity, which is never set, so this padding is always 0.
		bookmark_set_name.setPadding(((int) mdensity) * 36, 0, 0, 0);
		
		// A new row and a new radio button are built on every call, and convertView is ignored.
		final RadioButton select_bookmark = new RadioButton(mctx);
		select_bookmark.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clears the previously checked button only when a different group is chosen.
				if(groupPosition!=mSelectedPosition&&mSelectedRB!=null) {
					mSelectedRB.setChecked(false);
				}
				mSelectedPosition = groupPosition;
				mSelectedRB = (RadioButton) v;
			}
		});
		
		// Restores the checked state for a freshly built row from mSelectedPosition, because views
		// are not reused.
		if(mSelectedPosition!=groupPosition) {
			select_bookmark.setChecked(false);
		}
		else {
			select_bookmark.setChecked(true);
			// The stored button is replaced only when one already exists. If mSelectedRB is null,
			// the checked row is not recorded.
			if(mSelectedRB!=null&&select_bookmark!=mSelectedRB){
				mSelectedRB = select_bookmark;
			}
		}
		
		group_row.addView(select_bookmark);
		group_row.addView(bookmark_set_name);
		
		group_row.setOnClickListener(new SelectBookmarkListener(groupPosition, select_bookmark));
		// Reloads the child cursor every time the group is drawn, so the children reflect the
		// latest data. The previous cursor is closed first.
		if(mSurahBookmarks[groupPosition]!=null) {
			mSurahBookmarks[groupPosition].close();
		}
		mSurahBookmarks[groupPosition]=getChildrenCursor(groupPosition);
		
		return group_row;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * The ids must be resolved before the delete, because requery_collections changes what the
	 * positions refer to.
	 */
	class DeleteBookmarkListener implements View.OnClickListener {

		int mGroupPosition;
		int mChildPosition;
		
		DeleteBookmarkListener(int group_pos, int child_pos) {
			
			mGroupPosition = group_pos;
			mChildPosition = child_pos;
		}
		
		@Override
		public void onClick(View v) {
			
			// Retrieve the group id of the collection from which one would like to delete a particular 
			// child (bookmark).  Also retrieve the child id.
			long group_id = getGroupId(mGroupPosition);
			long child_id = getChildId(mGroupPosition, mChildPosition);
			
			// Delete the bookmark from the appropriate collection using group and child id.
			mapp.mydb.delete("public_quran_bookmarks", "public_quran_bookmarks.public_quran_bookmark_collections_id = "+group_id+" AND public_quran_bookmarks._id = "+child_id, null);
			
			// Re-query the bookmark collections with the updated data.
			requery_collections();
			
			// Notify the calling ListView that the data set has changed (thereby having it re-query for new/updated data.
			notifyDataSetChanged();
		}
		
	}
	
	class SelectBookmarkListener implements View.OnClickListener {

		int mGroupPosition;
		RadioButton mRB;
		
		SelectBookmarkListener(int group_pos, RadioButton rb) {
			
			mGroupPosition = group_pos;
			mRB = rb;
		}
		
		@Override
		public void onClick(View v) {
			
			// Uncheck the previously selected radio button and select this collection.
			if(mGroupPosition!=mSelectedPosition&&mSelectedRB!=null) {
				mSelectedRB.setChecked(false);
			}
			mSelectedPosition = mGroupPosition;
			mSelectedRB = mRB;
			mRB.setChecked(true);

			// Toggle the expansion of the collection group.
			if(msurah_bookmark_list.isGroupExpanded(mGroupPosition)) {
				msurah_bookmark_list.collapseGroup(mGroupPosition);
			}
			else {
				msurah_bookmark_list.expandGroup(mGroupPosition);
			}

		}

	}

}
