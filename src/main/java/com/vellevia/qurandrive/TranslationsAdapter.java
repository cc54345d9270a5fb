/*
 * Shows every Quran translation in the database as an expandable list grouped by language, so the
 * user can download translations and tick up to three of them. One cursor holds the languages with
 * their translation counts. Each language's translations come from a child cursor that is opened
 * on demand and cached per group position. Each child row is built in code and shows a checkbox, a
 * download button or a spinner, depending on mapp.translations_downloaded and
 * mapp.translation_downloading. Ticks are kept in mapp.translations_checked, keyed by translation
 * id. The constructor fills that map from the current selection, and TranslationsListener reads it
 * back.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class TranslationsAdapter extends BaseExpandableListAdapter {
	
	Context mctx;
	Cursor mTranslationsCollection;
	Cursor[] mTranslations;
	
	/* Used for database queries */
	MyApplication mapp;
	
	private LayoutInflater mInflater;
	
	private int mSelectedPosition = -1;
	private RadioButton mSelectedRB;
	
	int group_count, group_row_padding, item_row_padding;
	
	String download_progress_text = "0";
	int mleft_margin = 0;
	
	RadioGroup translations_list;
	Cursor translations_downloaded;
	
    int total_translations;
    Translation[] checked_translations;
    	
	ExpandableListView mtranslations_list;
	
	
	/* These variables are used to keep track of which item is selected */
	int mSelectedGroupPosition = -1;
	int mSelectedChildPosition = -1;
	
	int translations_selected_count = 0;

	float mdensity;
	
	
	public TranslationsAdapter(Context ctx, MyApplication myapp, ExpandableListView translations_list){
		
	    mctx = ctx;
	    mapp = myapp;

	    String[] selectionargs = null;
	    // Returns one row per language with columns 0 group_id, 1 language_name and 2
	    // translation_count, ordered by name. getGroupId, getGroupView and getChildrenCount read
	    // these columns by index.
	    mTranslationsCollection = mapp.mydb.rawQuery("SELECT public_quran_translation_languages._id AS group_id, " +
				"language_name, COUNT(*) AS translation_count from public_quran_translation_languages, public_quran_translations " +
		        "WHERE group_id = language_id GROUP BY group_id ORDER BY language_name", 
				selectionargs);
	    
	    // The group count is read once here, and mTranslations is sized from it, so languages
	    // added later only appear once a new adapter is built.
	    group_count = mTranslationsCollection.getCount();
	    mTranslations = new Cursor[group_count];

	    // The cast binds to mdensity before the multiply, so the density is truncated: 1.5 gives 1
	    // * 36 = 36, then 18 and 9 for the two paddings.
	    mleft_margin = (int) mapp.mdensity * 36;
	    group_row_padding = (mleft_margin/2);
	    item_row_padding = group_row_padding/2;
	    
	    mtranslations_list = translations_list;
	    mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Must run before any child view is drawn, because getChildView uses
	    // mapp.translations_downloaded to choose between the download button and the checkbox.
	    translations_downloaded();
	    
	    // Copies each set slot of the current three-slot selection into translations_checked as a
	    // new Translation, so those rows open already ticked. The id key makes a repeated
	    // translation collapse to one entry.
	    for(int x = 0; x < 3; x++){
	    	if(mapp.selected_translations[x].isSet()){
	    		Translation new_translation = new Translation();
	    		new_translation.setSelected_translation_name(mapp.selected_translations[x].getSelected_translation_name());
	    		new_translation.setSelected_translation_table(mapp.selected_translations[x].getSelected_translation_table());
	    		new_translation.setSelected_translations_id(mapp.selected_translations[x].getSelected_translations_id());
	    		mapp.translations_checked.put(mapp.selected_translations[x].getSelected_translations_id(), new_translation);
	    	}
	    	
	    }

	}

	/**
	 * The group's language id is taken from the group cursor and concatenated into the query.
	 * Columns come back as 0 _id, 1 translation_name, 2 table_name, 3 download_status, 4
	 * translation_file_size, 5 language_name. Sorting download_status descending lists status 1
	 * (treated as downloaded in translations_downloaded()) ahead of lower values.
	 */
	public Cursor getChildrenCursor(int group_position_id){
		
		long group_id = getGroupId(group_position_id); 
		String[] selectionargs = null;

		
		return mapp.mydb.rawQuery("SELECT public_quran_translations._id, " +
		"translation_name, table_name, download_status, translation_file_size, language_name from " +
		"public_quran_translations, public_quran_translation_languages where language_id =  " + group_id 
		+ " AND public_quran_translation_languages._id = public_quran_translations.language_id ORDER BY download_status DESC", selectionargs);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		if(mTranslations[groupPosition] == null){
			mTranslations[groupPosition] = getChildrenCursor(groupPosition);
		}
		mTranslations[groupPosition].moveToPosition(childPosition);
		// The child id is the translation's database _id, read from column 0 after moving to the
		// child's row.
		return mTranslations[groupPosition].getInt(0);    
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		/* If no collection has taken place, do so now */
		if(mTranslations[groupPosition] == null){
			mTranslations[groupPosition] = getChildrenCursor(groupPosition);
		}		
		// The shared cursor is moved to this row, and every column read below relies on that
		// position.
		mTranslations[groupPosition].moveToPosition(childPosition);
		Cursor Translations_List = mTranslations[groupPosition];
		final String translation_table = Translations_List.getString(2);
		final String translation_name_text = Translations_List.getString(1);
		Translations_List.getInt(3);
		final int translation_id = Translations_List.getInt(0);
		int translation_file_size = Translations_List.getInt(4);	
		String language_name = Translations_List.getString(5);
		
		// Views are built fresh on each call, and convertView is not reused.
		LinearLayout translation_container = new LinearLayout(mctx);
		translation_container.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout translation_entry = new LinearLayout(mctx);
		final CheckBox select_translation = new CheckBox(mctx);
		
		TextView translation_name = new TextView(mctx);
		translation_name.setText(translation_name_text);
		translation_name.setTextColor(mapp.default_arabic_fg_color);
		translation_name.setTypeface(Typeface.DEFAULT_BOLD);
		
		
		TextView language_label = new TextView(mctx);
		language_label.setText("Language: " + language_name);
		language_label.setTextColor(mapp.default_translation_fg_color);

		final ProgressBar download_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
		download_progress.setVisibility(View.GONE);
		
		ImageView download_button = new ImageView(mctx);
		download_button.setImageResource(R.drawable.download_button);
	
		// The listener holds this row's button and spinner so that, when a download starts, it can
		// swap one for the other without a redraw.
		download_button.setOnClickListener(new DownloadTranslationListener(mctx, mapp, download_button, download_progress, translation_id, translation_table, translation_name_text, translation_file_size));

		download_progress.setOnClickListener(new ProgressBarListener(download_button));

		// There are three states. A translation that is neither downloaded nor downloading shows
		// only the download button, with the spinner still GONE. The one whose table matches the
		// running download shows only the spinner. A downloaded one shows only the checkbox. The
		// equals call needs mapp.translation_downloading to be non-null.
		if(!mapp.translations_downloaded.containsKey(translation_id) && !mapp.translation_downloading.equals(translation_table)){
			
			select_translation.setVisibility(View.GONE);
		} else {
			download_button.setVisibility(View.GONE);
			if(mapp.translation_downloading.equals(translation_table)){
				select_translation.setVisibility(View.GONE);
				download_progress.setVisibility(View.VISIBLE);
			}
				
		}
		translation_entry.addView(translation_name);
		translation_container.addView(translation_entry);
		translation_container.addView(language_label);
		
		// Only one of the first three views is visible, so the name column always follows a single
		// control.
		LinearLayout translation_master = new LinearLayout(mctx);
		translation_master.addView(select_translation);
		translation_master.addView(download_button);
		translation_master.addView(download_progress);
		translation_master.addView(translation_container);

		translation_master.setBackgroundColor(mapp.universal_bg_color);
		
		translation_master.setGravity(Gravity.CENTER_VERTICAL);

		// The listener is cleared before the initial state is set, so setting the state does not
		// run the add/remove logic below.
		select_translation.setOnCheckedChangeListener(null);
		if(mapp.translations_checked.containsKey(translation_id)){
			select_translation.setChecked(true);
				
		} else {
			select_translation.setChecked(false);				

		}
		
		select_translation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The cap is three entries. For example, with three already ticked, ticking a
				// fourth shows the toast and calls setChecked(false). That call re-enters this
				// listener with isChecked false and removes an id that was never added, which
				// changes nothing.
				if(isChecked && mapp.translations_checked.size() < 3){
					
					Translation this_translation = new Translation();
					this_translation.setSelected_translation_name(translation_name_text);
					this_translation.setSelected_translation_table(translation_table);
					this_translation.setSelected_translations_id(translation_id);
					mapp.translations_checked.put(translation_id,this_translation);
										
				} else if (isChecked && mapp.translations_checked.size() >= 3){
					
					mapp.displayToast(mctx, buttonView, "A maximum of three translations can be selected at once", Toast.LENGTH_SHORT);
					select_translation.setChecked(false);
					
				} else if (!isChecked){
					
					// Removal is by translation id, which matches the key used when the
					// translation was added and when the constructor seeded the map.
					mapp.translations_checked.remove(translation_id);

				}
			}
		});
		
		
		return translation_master;

	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the SQL count from the group cursor (column 2), which is expected to match the
		// number of rows returned by getChildrenCursor for the same language.
		mTranslationsCollection.moveToPosition(groupPosition);
		
		return mTranslationsCollection.getInt(2);
	}
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}
	@Override
	public int getGroupCount() {
		return group_count;
	}
	@Override
	public long getGroupId(int groupPosition) {
		mTranslationsCollection.moveToPosition(groupPosition);
		return mTranslationsCollection.getInt(0);
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
        
		TextView bookmark_set_name;
		LinearLayout group_row;
		mTranslationsCollection.moveToPosition(groupPosition);
		// Reuses the group-row layout and hides its checkbox. The padding is in raw pixels.
		group_row = (LinearLayout)mInflater.inflate(R.layout.surah_bookmark_group_row, null);
		group_row.setBackgroundColor(mapp.default_header_color_bg);
		group_row.setPadding(60, 20, 0, 20);
		String collection_name = mTranslationsCollection.getString(1);
		int bookmark_count = getChildrenCount(groupPosition);
		
		
		
		bookmark_set_name = (TextView)group_row.findViewById(R.id.collection_name);
		
		bookmark_set_name.setText("   " + collection_name + "  (" + bookmark_count + " translations)");
		bookmark_set_name.setTextColor(Color.WHITE);
		bookmark_set_name.setTypeface(Typeface.DEFAULT_BOLD);
		
		CheckBox check_group = (CheckBox)group_row.findViewById(R.id.check_group);
		check_group.setVisibility(CheckBox.GONE);
		
		// Tapping the header toggles expand and collapse through the ExpandableListView passed to
		// the constructor.
		group_row.setOnClickListener(new SelectGroupListener(groupPosition));
		
        // A fresh child cursor is opened on every group redraw and replaces the old one, which is
        // closed first. This is also how Refresh picks up changed download order.
        if(mTranslations[groupPosition] != null){
        	mTranslations[groupPosition].close();
        }
        mTranslations[groupPosition] = getChildrenCursor(groupPosition);	
		return group_row;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition){
		return false;
	}
	
    /**
     * Returns {group, child}, the same array shape that getTableName, getName and getItemId take.
     */
    public int[] getSelectedPosition(){
    	int[] positions = new int[2];
    	positions[0] = mSelectedGroupPosition;
    	positions[1] = mSelectedChildPosition;
    	return positions;
    }
    
    public Object getItem(int arg0){
    	return null;
    }
    
	/**
	 * Rebuilds mapp.translations_downloaded from scratch. It replaces the map with an empty one,
	 * then adds each _id whose download_status is 1. The cursor is closed at the end, so the field
	 * holds a closed cursor afterward.
	 */
	public void translations_downloaded (){
		
		 String[] selectionargs = null;
		 
		 translations_downloaded = mapp.mydb.rawQuery("SELECT _id from public_quran_translations WHERE download_status = 1",
				 selectionargs);
		 translations_downloaded.moveToFirst();
		 
		 int translations_downloaded_count = translations_downloaded.getCount();
		 mapp.translations_downloaded = new HashMap<>();
		 for(int l = 0; l < translations_downloaded_count; l++){
			 translations_downloaded.moveToPosition(l);
			 mapp.set_translations_downloaded(translations_downloaded.getInt(0));

		 }
		 
		 translations_downloaded.close();

	}
	
	/**
	 * position[0] is the group and position[1] the child. Returns column 2, the table name.
	 */
	public String getTableName(int[] position){
		
		if(mTranslations[position[0]] == null){
			mTranslations[position[0]] = getChildrenCursor(position[0]);
		}
		mTranslations[position[0]].moveToPosition(position[1]);
		return mTranslations[position[0]].getString(2);    

	}
	
	/**
	 * Same lookup as getTableName, but returns column 1, the translation name.
	 */
	public String getName(int[] position){
		
		if(mTranslations[position[0]] == null){
			mTranslations[position[0]] = getChildrenCursor(position[0]);
		}
		mTranslations[position[0]].moveToPosition(position[1]);
		return mTranslations[position[0]].getString(1);    

	}
	/**
	 * Same lookup again, but returns column 0, the translation _id.
	 */
	public long getItemId(int[] position){
		
		if(mTranslations[position[0]] == null){
			mTranslations[position[0]] = getChildrenCursor(position[0]);
		}
		mTranslations[position[0]].moveToPosition(position[1]);
		return mTranslations[position[0]].getInt(0);    
		
	}
	/**
	 * Clicking the spinner only shows a toast. The button passed in is kept but not used in
	 * onClick.
	 */
	class ProgressBarListener implements View.OnClickListener {
		
		ImageView mdownload_button;
		
		ProgressBarListener(ImageView download_button	){
			mdownload_button = download_button;
		}
		
		@Override
		public void onClick(View arg0) {
			mapp.displayToast(mctx, arg0, "Translation installation in progress.  Look in your notifications drop down for progress or to cancel.", Toast.LENGTH_LONG);

		}

		
	}
  /**
   * Keeps its own context and application references, which shadow the outer adapter's fields of
   * the same names.
   */
  class DownloadTranslationListener implements View.OnClickListener {
		
	  	Context mctx;
		String mtranslation_table;
		String mtranslation_name;
		int mtranslation_file_size;
		ImageView mdownload_button;
		ProgressBar mdownloadprogress;
		int mtranslation_id;
		MyApplication mapp;
		
		DownloadTranslationListener(Context ctx, MyApplication app, ImageView download_button, 
				ProgressBar downloadprogress, int translation_id,
				String translation_table, String translation_name, int translation_file_size){
			mctx = ctx;
			mapp = app;
			mdownload_button = download_button; 
			mdownloadprogress = downloadprogress;
			mtranslation_table = translation_table;
			mtranslation_name = translation_name;
			mtranslation_id = translation_id;
			mtranslation_file_size = translation_file_size;
			
		}
		
		public void onClick(View v){
			
			// Only one download runs at a time. After that, connectivity and free space are
			// checked in order. The first check that fails posts a toast on the row's root view,
			// and nothing starts.
			if (mapp.is_translation_downloading){
				
				mdownloadprogress.getRootView().post(new Runnable(){
		    		
		    		public void run(){
		    			Toast.makeText(mctx, "Translation installation in progress, wait for it to finish or cancel it from the notifications menu", Toast.LENGTH_LONG).show();
		    			
		    		}
		    		
		    	});
				
				
			} else if (!mapp.isConnected()){
				
				mdownload_button.getRootView().post(new Runnable(){
		    		
		    		public void run(){
		    			Toast.makeText(mctx, "No data connection found, connect to a wifi or mobile data network and try again", Toast.LENGTH_LONG).show();
		    			
		    		}
		    		
		    	});
				
			} else if (!mapp.isSpaceAvailable()){
				
				mdownloadprogress.getRootView().post(new Runnable(){
		    		
		    		public void run(){
		    			Toast.makeText(mctx, "There is only " + mapp.getSpaceInGB() + "GB free, a minimum of 10 MB must be free to download.  Free up space and try again.", Toast.LENGTH_LONG).show();
		    			
		    		}
		    		
		    	});
				
			} else {
				
				// Both flags are set before the service starts. Any other row's click then hits
				// the first branch, and on a redraw getChildView shows a spinner for this table.
				mapp.is_translation_downloading = true;
				mapp.translation_downloading = mtranslation_table;
				// The row's table, name, id and file size are passed to TranslationDownloadService
				// as extras.
				Intent intent = new Intent(mctx, TranslationDownloadService.class);
				intent.putExtra("translation_table", mtranslation_table);
				intent.putExtra("translation_name", mtranslation_name);
				intent.putExtra("translation_id", mtranslation_id);
				intent.putExtra("translation_file_size", mtranslation_file_size);

				// Swaps the button for the spinner on the spot, matching what getChildView will
				// draw for this row later.
				mdownload_button.setVisibility(View.GONE);
				mdownloadprogress.setVisibility(ProgressBar.VISIBLE);
				mctx.startService(intent);

			}
			
		}
		
	}
	class SelectGroupListener implements View.OnClickListener {

		int mGroupPosition;
		
		SelectGroupListener(int group_pos){
			mGroupPosition = group_pos;
		}
		@Override
		public void onClick(View v) {
			
		    if(mtranslations_list.isGroupExpanded(mGroupPosition)){
		    	mtranslations_list.collapseGroup(mGroupPosition);
		    }
		    else {
		    	mtranslations_list.expandGroup(mGroupPosition);
		    }
	
		}
		
	}
}
