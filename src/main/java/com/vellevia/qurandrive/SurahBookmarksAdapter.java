/*
 * Backs an expandable list in which each group is a surah bookmark collection (collection_type 1)
 * and each child is a bookmarked surah with its qari. Group rows read from one cursor over the
 * collections and their bookmark counts. Child rows read from per-group cursors cached in
 * mSurahBookmarks; these open lazily and reopen each time their group row is drawn. Playback
 * selections live in mapp.group_bookmark_surahs_checked, keyed by group position and holding
 * BookMarks tagged with child positions. The group and child checkbox listeners edit that map and
 * refresh the list, while each child row shows a download button, a progress spinner or a
 * checkbox, chosen from the application's download maps.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.ListIterator;

public class SurahBookmarksAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Row count of mSurahBookmarkCollection, refreshed by each requery_collections; the child
	 * cursor array is sized from it only in the constructor.
	 */
	int group_count;
	int mleft_margin = 0;
	int group_row_padding;
	int item_row_padding;
	float mdensity;
	private Context mctx;
	private LayoutInflater mInflater;
	Cursor mSurahBookmarkCollection;
	/**
	 * One child cursor per group position, null until first needed; indexes match the group
	 * cursor's row order.
	 */
	Cursor[] mSurahBookmarks;
	ExpandableListView msurah_bookmark_list;
	MyApplication mapp;
	
	SurahBookmarksAdapter(Context ctx, MyApplication app, ExpandableListView bookmarks_list) {
		mctx = ctx;
		mapp = app;
		// Runs before requery_collections, which queries mapp.mydb.
		mapp.mydb_opener();
		msurah_bookmark_list = bookmarks_list;
		requery_collections();
		// Sized after the requery so group_count already holds the number of collections.
		mSurahBookmarks = new Cursor[group_count];
		// The cast applies to mapp.mdensity before the multiplication, so a density of 1.5
		// truncates to 1 and gives 36, and then 18 and 9 for the two paddings.
		mleft_margin = (int)mapp.mdensity * 36;
		group_row_padding = mleft_margin / 2;
		item_row_padding = group_row_padding / 2;
		mInflater = (LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public void requery_collections() {
    	String[] selectionargs = null;
	    // The implicit join with GROUP BY makes bookmark_count the number of bookmarks in each
	    // collection; a collection with no bookmarks has no joined rows and does not appear. Other
	    // methods read columns by index: 0 group_id, 1 collection_name, 2 bookmark_count, 3
	    // read_only, 4 date_created.
	    mSurahBookmarkCollection = mapp.mydb.rawQuery("SELECT public_quran_bookmark_collections._id AS group_id, collection_name, COUNT(*) AS bookmark_count, read_only, date_created from public_quran_bookmark_collections, " +
    		"public_quran_bookmarks WHERE collection_type=1 AND public_quran_bookmark_collections_id = group_id GROUP BY group_id", selectionargs);
	    group_count = mSurahBookmarkCollection.getCount();
    }
	
    /**
     * Returns a fresh TextView holding english_name (column 1) rather than a data object.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	// The same lazy cursor open appears in getChildId and getChildView, so whichever runs
    	// first for a group creates the cursor.
    	if (mSurahBookmarks[groupPosition] == null) {
    		mSurahBookmarks[groupPosition] = getChildrenCursor(groupPosition);
    	}
    	mSurahBookmarks[groupPosition].moveToPosition(childPosition);
        TextView	surah_name = new TextView(mctx);
        surah_name.setText(mSurahBookmarks[groupPosition].getString(1));
        return surah_name;
    }
	
    /**
     * Column order that callers read by index: 0 bookmark _id, 1 english_name, 2 qari id, 3 surah
     * meta id (used as the surah number), 4 qari_name, 5 bit_rate, 6 english_translit, 7
     * arabic_name.
     */
    public Cursor getChildrenCursor(int group_position) {
    	// return cursor for surahs in this collection
		long group_id = getGroupId(group_position);
    	String[] selectionargs = null;
    	return mapp.mydb.rawQuery("SELECT public_quran_bookmarks._id, english_name, public_qari_list_id, public_quran_surah_meta_id, " +
    			"qari_name, bit_rate, english_translit, arabic_name FROM public_quran_surah_meta, public_quran_bookmarks, public_qari_list WHERE public_quran_bookmarks.public_quran_bookmark_collections_id = " +
    			group_id + " AND public_quran_bookmarks.public_quran_surah_meta_id = public_quran_surah_meta._id AND public_qari_list._id = public_qari_list_id", selectionargs);
    }

    /**
     * Returns the bookmark row _id (column 0), which the delete listener uses to remove that exact
     * row.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
    	if (mSurahBookmarks[groupPosition] == null) {
    		mSurahBookmarks[groupPosition] = getChildrenCursor(groupPosition);
    	}
    	mSurahBookmarks[groupPosition].moveToPosition(childPosition);
        return (mSurahBookmarks[groupPosition].getInt(0));
    }

    /**
     * Builds a new row on every call and ignores convertView; the container holds, left to right,
     * the checkbox, the download button and spinner, the English button and spinner, then the
     * inflated text row.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
	    ViewGroup parent) {
		
    	if (mSurahBookmarks[groupPosition] == null) {
    		mSurahBookmarks[groupPosition] = getChildrenCursor(groupPosition);
    	}
    	mSurahBookmarks[groupPosition].moveToPosition(childPosition);
    	LinearLayout child_row_container = new LinearLayout(mctx);
    	LinearLayout child_row = (LinearLayout)mInflater.inflate(R.layout.surah_bookmark_child_row, parent, false);
		child_row.setBackgroundColor(mapp.default_subheading_color_bg_light);
		TextView	surah_name = (TextView)child_row.findViewById(R.id.surah_name);
        // Column 6 (english_translit) is the main label and column 1 (english_name) the
        // translation line.
        surah_name.setText(mSurahBookmarks[groupPosition].getString(6));
        surah_name.setTextColor(Color.BLACK);
        TextView	english_surah_name = (TextView)child_row.findViewById(R.id.surah_name_translation);
		english_surah_name.setText(mSurahBookmarks[groupPosition].getString(1));
        english_surah_name.setTextColor(Color.BLACK);
        TextView    display_arabic = (TextView)child_row.findViewById(R.id.arabic_name);
        display_arabic.setTypeface(mapp.arabictype);
        display_arabic.setTextColor(Color.rgb(0x00, 0x64, 0x00));
        display_arabic.setTextSize(mapp.arabic_text_size);
        // 5 is the value of Gravity.RIGHT, so the Arabic name aligns right.
        display_arabic.setGravity(5);
		char[] arabic_name = SurahAdapter.getUnicodeString(mSurahBookmarks[groupPosition].getString(7));
		StringBuffer arabic_text = new StringBuffer();
        arabic_text.append(arabic_name);
		display_arabic.setText(arabic_text.toString());

		// create views for download and surah select
        CheckBox check_surah_bookmark = new CheckBox(mctx);
        ImageView download_button = new ImageView(mctx);
		download_button.setImageResource(R.drawable.download_button);
        ProgressBar download_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
		ImageView download_english_button = new ImageView(mctx);
		download_english_button.setImageResource(R.drawable.download_eng_button);
		ProgressBar download_english_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
		// The English controls start hidden; only the downloaded branch with
		// bookmark_ayah_english_linked set can show one of them.
		download_english_button.setVisibility(View.GONE);
		download_english_progress.setVisibility(View.GONE);
        
		// set up layout for parts
        child_row_container.setGravity(Gravity.CENTER);
        child_row_container.addView(check_surah_bookmark);
		child_row_container.addView(download_button);
		child_row_container.addView(download_progress);
		child_row_container.addView(download_english_button);
		child_row_container.addView(download_english_progress);
		child_row_container.addView(child_row);
		
		// Column 3 is the surah number and column 2 the qari id; the listeners below capture both
		// values.
		int surah_number = mSurahBookmarks[groupPosition].getInt(3);
		int qari_id = mSurahBookmarks[groupPosition].getInt(2);

        // set check box based on state
		check_surah_bookmark.setOnCheckedChangeListener(null);
		// Three states: downloaded for every selected qari shows the checkbox (or the English
		// controls); downloading shows a spinner or a download button, depending on the qari;
		// anything else shows only the download button.
		if (is_surah_downloaded(surah_number)) {
			download_button.setVisibility(View.GONE);
			download_progress.setVisibility(View.GONE);
			check_surah_bookmark.setVisibility(View.VISIBLE);
			
			// are we selected?
			if (mapp.group_bookmark_surahs_checked.containsKey(groupPosition)) 
    		{
				// A child counts as checked when its group's list holds a BookMark whose
				// pos_in_group equals this childPosition; the loop stops at the first match.
				LinkedList<BookMark> surahs_bookmarked = mapp.group_bookmark_surahs_checked.get(groupPosition);
				ListIterator<BookMark> test_iterator = surahs_bookmarked.listIterator();
				boolean breakout = false;
				while (test_iterator.hasNext() && !breakout) {
					BookMark current_bookmark = test_iterator.next();
					if (current_bookmark.getPos_in_group() == childPosition) {
						check_surah_bookmark.setChecked(true);
						breakout = true;
					}
				}
				if (!breakout) {
					check_surah_bookmark.setChecked(false);
				}   	
    		} else {
    			check_surah_bookmark.setChecked(false);
    		}

			// check for download english component
			if (mapp.bookmark_ayah_english_linked) {
				// Neither downloaded nor downloading shows the English download button;
				// downloading shows its spinner; downloaded shows the checkbox again. The checkbox
				// is hidden until the English part exists.
				if (!mapp.english_downloaded.containsKey(surah_number) && !mapp.english_downloading.containsKey(surah_number)) {
					download_english_button.setVisibility(View.VISIBLE);
					download_english_progress.setVisibility(View.GONE);
					check_surah_bookmark.setVisibility(View.GONE);
				} else if (mapp.english_downloading.containsKey(surah_number)) {
					download_english_progress.setVisibility(View.VISIBLE);
					download_english_button.setVisibility(View.GONE);
					check_surah_bookmark.setVisibility(View.GONE);
				} else {
					download_english_button.setVisibility(View.GONE);
					download_english_progress.setVisibility(View.GONE);
					check_surah_bookmark.setVisibility(View.VISIBLE);
				}
			} else {
				download_english_button.setVisibility(View.GONE);
				download_english_progress.setVisibility(View.GONE);
			}
		} else if (mapp.surahs_downloading.containsKey(surah_number)) { 
			// surahs_downloading maps a surah number to the qari id whose download is running.
			int qari_downloading = (Integer) mapp.surahs_downloading.get(surah_number);
			// A running download counts only if it is for one of the selected qaris; a download
			// for some other qari still leaves the download button offered.
			if (is_surah_qari_downloading(qari_downloading)) {
				download_button.setVisibility(View.GONE);
				download_english_progress.setVisibility(View.GONE);
				download_english_button.setVisibility(View.GONE);
				check_surah_bookmark.setVisibility(View.GONE);
				download_progress.setVisibility(View.VISIBLE);
			} else {
				download_progress.setVisibility(View.GONE); 
				download_english_progress.setVisibility(View.GONE);
				download_english_button.setVisibility(View.GONE);
				download_button.setVisibility(View.VISIBLE); 
				check_surah_bookmark.setVisibility(View.GONE);
			}
		} else {
			check_surah_bookmark.setVisibility(View.GONE);
			download_progress.setVisibility(View.GONE);
			download_english_progress.setVisibility(View.GONE);
			download_english_button.setVisibility(View.GONE);
			download_button.setVisibility(View.VISIBLE);  
		}

			// listner for in progress downloader service
		download_progress.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	mapp.displayToast(mctx, v, "Surah download in progress.  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
	        }
		});

			// add listener to button for launching download service for surah
		download_button.setOnClickListener(new SingleDownloaderServiceListener(surah_number, qari_id, mctx, mapp, download_button, download_progress));  

			// listner for in progress english download service
		download_english_progress.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	mapp.displayToast(mctx, v, "English translation download in progress.  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
	        }
		});

			// add listener to button for launching download service for english component
		download_english_button.setOnClickListener(new EnglishDownloaderServiceListener(surah_number, mctx, mapp, download_english_button, download_english_progress));  		
		
			// add listener to checkbox for capturing checked state
		check_surah_bookmark.setOnCheckedChangeListener(new BookmarkIndividualCheckedChangeListener(groupPosition, childPosition, surah_number, qari_id, mapp));
		
			// add delete button support and listener for row delete
		ImageView delete_bookmark = (ImageView)child_row.findViewById(R.id.delete_button);
		// Stores positions, not ids; the listener resolves the ids through the cursors at click
		// time.
		delete_bookmark.setOnClickListener(new ListDeleteBookmarkListener(groupPosition, childPosition));
		
			// add listener to select surah
		OnClickListener listener = new OnItemClickListener(surah_number, mctx, mapp);
		// A tap anywhere on the row opens the surah, since isChildSelectable returns false.
		child_row_container.setOnClickListener(listener);
	
		return child_row_container;
    }

	
    /**
     * True only if the surah is in surahs_downloaded[0] and also in the map of each set slot 1 or
     * 2. For example, a surah present in slots 0 and 1, with slot 2 set but missing it, gives
     * false.
     */
    public boolean is_surah_downloaded(int surah_num) {
		boolean downloaded = false;
		if (mapp.surahs_downloaded[0].containsKey(surah_num)) {
			downloaded = true;
		}
		if (mapp.selected_qaris[1].isSet()) {
			if (! mapp.surahs_downloaded[1].containsKey(surah_num)) {
				downloaded = false;
			}
		}
		if (mapp.selected_qaris[2].isSet()) {
			if (! mapp.surahs_downloaded[2].containsKey(surah_num)) {
				downloaded = false;
			}
		}
		return(downloaded);
	}
	
	/**
	 * True if any selected qari slot matches; slot 0 is compared without an isSet check, and slots
	 * 1 and 2 only when set.
	 */
	public boolean is_surah_qari_downloading(int qari_downloading) {
		boolean downloading = false;
		if (mapp.selected_qaris[0].getSelected_qari_id() == qari_downloading) {
			downloading = true;
		}
		if (mapp.selected_qaris[1].isSet()) {
			if (mapp.selected_qaris[1].getSelected_qari_id() ==  qari_downloading) {
				downloading = true;
			}
		}
		if (mapp.selected_qaris[2].isSet()) {
			if (mapp.selected_qaris[2].getSelected_qari_id() ==  qari_downloading) {
				downloading = true;
			}
		}
		return(downloading);
	}
	
	
	/**
	 * Reads bookmark_count (column 2) and moves the shared collection cursor, so callers that read
	 * that cursor afterwards must reposition it first.
	 */
	@Override
    public int getChildrenCount(int groupPosition) {
    	mSurahBookmarkCollection.moveToPosition(groupPosition);
    	return (mSurahBookmarkCollection.getInt(2));
    }

    /**
     * Returns null; group rows read their data straight from the collection cursor.
     */
    @Override
    public Object getGroup(int groupPosition) {
    	return null; 
    }

    @Override
    public int getGroupCount() {
        return (group_count);
    }

    /**
     * Collection _id (column 0), used in the child query and in the delete statements.
     */
    @Override
    public long getGroupId(int groupPosition) {
    	mSurahBookmarkCollection.moveToPosition(groupPosition);
    	return (mSurahBookmarkCollection.getInt(0));
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	
    	mSurahBookmarkCollection.moveToPosition(groupPosition);

    	LinearLayout group_row = (LinearLayout)mInflater.inflate(R.layout.surah_bookmark_group_row, null);
		group_row.setBackgroundColor(mapp.default_header_color_bg);
		
		String collection_name = mSurahBookmarkCollection.getString(1);
		mSurahBookmarkCollection.getString(4);
		int bookmark_count = getChildrenCount(groupPosition);
		TextView	bookmark_set_name = (TextView)group_row.findViewById(R.id.collection_name);
		bookmark_set_name.setText(collection_name + "  (" + bookmark_count + " surahs)");
		bookmark_set_name.setPadding((int)mdensity * 5, 0, 0, 0);
		bookmark_set_name.setTextColor(mapp.default_header_color_fg);

		// create views for play checkbox
        CheckBox PlayGroupSelected = (CheckBox)group_row.findViewById(R.id.check_group);
        
		// adjust play check
		PlayGroupSelected.setOnCheckedChangeListener(null);

        // The group box is checked only when every child is selected; for example, 2 of 3 checked
        // gives 2 != 3, so it shows unchecked.
        if (mapp.group_bookmark_surahs_checked.containsKey(groupPosition)) {
    		LinkedList<BookMark> surah_list = mapp.group_bookmark_surahs_checked.get(groupPosition);
    		if (surah_list.size() == bookmark_count) {
    			PlayGroupSelected.setChecked(true);
    		} else {
    			PlayGroupSelected.setChecked(false);
    		}
        } else {
        	PlayGroupSelected.setChecked(false);
        }
		// Attached after setChecked, so restoring the saved state does not fire the listener and
		// rewrite the map.
		PlayGroupSelected.setOnCheckedChangeListener(new BookmarkGroupCheckedChangeListener(
					groupPosition, bookmark_count, mapp));

		group_row.setOnClickListener(new SurahSelectBookmarkListener(groupPosition));
		
		// make sure the cursor is good to go
		if (mSurahBookmarks[groupPosition] != null) {
			// Closes the old child cursor before it is replaced, so it is not left open.
			mSurahBookmarks[groupPosition].close();
		}
		// Reopening here on each group redraw lets the child rows drawn after it see deletions and
		// other changes.
		mSurahBookmarks[groupPosition] = getChildrenCursor(groupPosition);
    	
		return (group_row);
    }

    @Override
    public boolean hasStableIds() {
        return (false);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return (false);
    }
	
    /**
     * Toggles the group's expansion when its header row is tapped.
     */
    class SurahSelectBookmarkListener implements OnClickListener {
    	
    	int mGroupPosition;
    	
    	SurahSelectBookmarkListener(int group_pos) {
    		mGroupPosition = group_pos;
    	}
    	
		@Override
		public void onClick(View v) {
			if (msurah_bookmark_list.isGroupExpanded(mGroupPosition)) {
	    		msurah_bookmark_list.collapseGroup(mGroupPosition);
	    	} else {
	    		msurah_bookmark_list.expandGroup(mGroupPosition);
	    	}
		}
    	
    }
    
    /**
     * Checking builds a full playlist for the group from its child cursor and replaces any partial
     * selection; unchecking removes the group's entry entirely. Both paths call
     * notifyDataSetChanged, so the child checkboxes redraw to match.
     */
    class BookmarkGroupCheckedChangeListener implements OnCheckedChangeListener {

        private int mPosition;
        private int mchildren_count;
        MyApplication mapp;
        
    	BookmarkGroupCheckedChangeListener(int position, int children_count, MyApplication app) {
    		mapp = app;
    		mPosition = position;
    		mchildren_count = children_count;
    	}
    	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				LinkedList<BookMark> surahs_for_group = new LinkedList<BookMark>();
				if(mSurahBookmarks[mPosition] == null) {
					mSurahBookmarks[mPosition] = getChildrenCursor(mPosition);
				}
				// set up playlist in bookmark order
				mSurahBookmarks[mPosition].moveToFirst(); 
				// The bound is the bookmark count captured when the row was drawn, and x becomes
				// each BookMark's pos_in_group, matching the child positions.
				for (int x=0; x < mchildren_count; x++) { 
					BookMark current_bookmark = new BookMark();
					current_bookmark.setSurah_id(mSurahBookmarks[mPosition].getInt(3));
					current_bookmark.setQari_id(mSurahBookmarks[mPosition].getInt(2));
					current_bookmark.setPos_in_group(x);
					surahs_for_group.add(current_bookmark);
					mSurahBookmarks[mPosition].moveToNext();
				}
				// put replaces any existing list, so a group with some children checked becomes
				// fully checked.
				mapp.group_bookmark_surahs_checked.put(mPosition, surahs_for_group);
				Log.v("DEBUG:", "Group Bookmark Checked On at " + mPosition);
				SurahBookmarksAdapter.this.notifyDataSetChanged();
			} else {
				if (mapp.group_bookmark_surahs_checked.containsKey(mPosition)) {
					mapp.group_bookmark_surahs_checked.remove(mPosition);
					Log.v("DEBUG:", "Checked Off at " + mPosition);
					SurahBookmarksAdapter.this.notifyDataSetChanged();
				}
			}
		}
    }
    
    /**
     * Keeps one child's entry in the group's checked list in step with its checkbox.
     */
    class BookmarkIndividualCheckedChangeListener implements OnCheckedChangeListener {

        private int mGroupPosition;
        private int msurah_number;
        private int mqari_id;
        private int mchild_pos;
        MyApplication mapp;
        
    	BookmarkIndividualCheckedChangeListener(int groupPosition, int childPosition, int surah_number, 
    			int qari_id, MyApplication app) {
    		mapp = app;
    		mGroupPosition = groupPosition;
    		msurah_number = surah_number;
    		mqari_id = qari_id;
    		mchild_pos = childPosition;
    	}
    	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked) 
			{
				// Removes every entry at this child position, then drops the group key once the
				// list is empty, so an absent key always means nothing in that group is checked.
				LinkedList<BookMark> surahs_in_group_checked = mapp.group_bookmark_surahs_checked.get(mGroupPosition);
				ListIterator<BookMark> surahs_checked = surahs_in_group_checked.listIterator();
				while (surahs_checked.hasNext()) {
					BookMark current_bm = surahs_checked.next();
					if (current_bm.getPos_in_group() == mchild_pos) {
						surahs_checked.remove();
					}
				}
				if(surahs_in_group_checked.size() == 0) {
					mapp.group_bookmark_surahs_checked.remove(mGroupPosition);		
				}

				Log.v("DEBUG:", "Unchecked Individual Bookmarked surah  " + msurah_number + " in group " + mGroupPosition);
				// The refresh lets the group checkbox drop its checked state now that not every
				// child is selected.
				SurahBookmarksAdapter.this.notifyDataSetChanged();
			} else {
				// Adds to the existing list through mapp.add_checked_bookmark, or starts a new
				// list when the group has no entry yet.
				BookMark checked_bookmark = new BookMark();
				checked_bookmark.setSurah_id(msurah_number);
				checked_bookmark.setQari_id(mqari_id);
				checked_bookmark.setPos_in_group(mchild_pos);
				
				LinkedList<BookMark> surahs_in_group_checked;
				if (mapp.group_bookmark_surahs_checked.containsKey(mGroupPosition)) {
					surahs_in_group_checked = mapp.group_bookmark_surahs_checked.get(mGroupPosition);
					mapp.add_checked_bookmark(surahs_in_group_checked, checked_bookmark);
				} else {
					surahs_in_group_checked = new LinkedList<BookMark>();
					surahs_in_group_checked.add(checked_bookmark);
					mapp.group_bookmark_surahs_checked.put(mGroupPosition, surahs_in_group_checked);
				}
	    		Log.v("DEBUG:", "Checked Individual Bookmark surah " + msurah_number + " in group " + mGroupPosition);
			}
		}
    }
    
    /**
     * The int passed in is a surah number starting at 1, so surah 1 reads row 0 of
     * QuranMetadata.surah_desc for the two selected_surah fields before AyahActivity opens.
     */
    class OnItemClickListener implements View.OnClickListener {

        private Context mContext;
        private int surah;
        private MyApplication mapp;
            
    	OnItemClickListener(int position, Context ctx, MyApplication app) {
    		mapp = app;
    		surah = position;
    		mContext = ctx;
    	}
    	
	    @Override
	    public void onClick(View view) {
	    	mapp.set_current_surah(surah);
			mapp.selected_surah[1] = QuranMetadata.surah_desc[surah - 1][0];
			mapp.selected_surah[2] = QuranMetadata.surah_desc[surah - 1][1];

	        Intent newIntent = new Intent(mContext, AyahActivity.class);
	        mContext.startActivity(newIntent);
	    }
    }
    
    class ListDeleteBookmarkListener implements OnClickListener {
    	
    	int mGroupPosition;
    	int mChildPosition;
    	
    	ListDeleteBookmarkListener(int group_pos, int child_pos) {
    		mGroupPosition = group_pos;
    		mChildPosition = child_pos;
    	}

		@Override
		public void onClick(View v) {
			
			// The ids and count are read before anything changes, because the delete and the
			// requery move rows to other positions.
			long group_id = getGroupId(mGroupPosition);
			long child_id = getChildId(mGroupPosition, mChildPosition);
			// A count of 1 means this is the collection's last bookmark, so the collection row is
			// deleted as well.
			int left = getChildrenCount(mGroupPosition);
			
			mapp.mydb.delete("public_quran_bookmarks", "public_quran_bookmarks." +
					"public_quran_bookmark_collections_id = " + group_id + " AND " + 
					"public_quran_bookmarks._id = " + child_id, null);
			// Checked selections are keyed by positions that the delete shifts.
			mapp.shift_checked_bookmarks(mapp.group_bookmark_surahs_checked, mGroupPosition, mChildPosition, left == 1, group_count);
			
			// The requery runs before the collection delete, which still leaves the emptied
			// collection out of the result, because the query lists only collections with joined
			// bookmarks.
			requery_collections();
			
			if (left == 1) {
				mapp.mydb.delete("public_quran_bookmark_collections", "_id = " + group_id, null);
			}
			notifyDataSetChanged();
		}
    	
    }

}
