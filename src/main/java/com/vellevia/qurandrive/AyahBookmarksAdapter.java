/*
 * Backs an expandable list of ayah bookmark collections. Each group is a collection row from the
 * bookmark database, and each child is one bookmarked ayah in it, shown with its Arabic words,
 * transliteration, translations and audio controls. requery_collections loads the group cursor and
 * getChildrenCursor loads one cursor per group; both are cached in fields that the view and
 * listener methods reposition on every call. Play selections live in the application's
 * group_bookmark_ayahs_checked map, keyed by group position and holding BookMark entries tagged
 * with child positions; the checkbox listeners edit that map and getChildView and getGroupView
 * read it back. The delete listener removes rows, requeries and calls notifyDataSetChanged so the
 * list redraws from fresh cursors.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.ListIterator;

public class AyahBookmarksAdapter  extends BaseExpandableListAdapter {

	private Context mctx;
	MyApplication mapp;
	/**
	 * The list this adapter fills; the group click listener expands and collapses its groups, and
	 * each word click listener is handed it.
	 */
	ExpandableListView mayah_bookmark_list;
	
	private LayoutInflater mInflater;
	
	/**
	 * Caches the views built once for a child row, so a recycled row only needs its text,
	 * visibility and listeners rebound.
	 */
	static class AyahBookmarkViewHolder {
		TextView ayah_english_label1;
		TextView ayah_english_label2;
		TextView ayah_english_label3;
		TextView ayah_translit;
		TextView surah_ayah;
		TextView arabic_name;
		LinearLayout header_ayah;
		LinearLayout OneAyah;
		FlowLayout ArabicAyah;
		LinearLayout AyahContainer;
		LinearLayout WordDetails;
		LinearLayout ayah_english1;
		LinearLayout ayah_english2;
		LinearLayout ayah_english3;
		LinearLayout ayah_english_container;
		TextView ayah_english_text1;
		TextView ayah_english_text2;
		TextView ayah_english_text3;
		CheckBox PlaySelected;
		ImageView download_button;
		ImageView english_download_button;
		ProgressBar download_progress;
		ProgressBar download_english_progress;
		ImageView delete_ayah_bookmark;
	}
	
	private TextView previously_selected;	
	/**
	 * Group cursor whose columns are group_id, collection_name, bookmark_count, read_only and
	 * date_created, in that order; getGroupId, getGroupView and getChildrenCount read them by
	 * index 0, 1, 4 and 2.
	 */
	Cursor mAyahBookmarkCollection;
	/**
	 * One child cursor per group position, filled lazily by whichever method first needs it and
	 * replaced each time getGroupView draws that group. The array is sized once, in the
	 * constructor, from the group count at that moment.
	 */
	Cursor[] mAyahBookmarks;
	int mleft_margin = 0;
	int group_count;
	float mdensity;
	int group_row_padding;
	int item_row_padding;
	
	AyahBookmarksAdapter(Context ctx, MyApplication app,
			ExpandableListView bookmarks_list) {
		mctx = ctx;
		mapp = app;
		// Called before requery_collections, which queries mapp.mydb.
		mapp.mydb_opener();
		mayah_bookmark_list = bookmarks_list;
		
		// Must run before the array below is allocated, because it is what sets group_count.
		requery_collections();
		mAyahBookmarks = new Cursor[group_count];
		// The cast applies to mapp.mdensity alone, so the density is truncated before the
		// multiply: a density of 2.0 gives a margin of 72, a group padding of 36 and an item
		// padding of 18.
		mleft_margin = (int) mapp.mdensity * 36;
		group_row_padding = mleft_margin / 2;
		item_row_padding = group_row_padding / 2;
		mInflater = (LayoutInflater) mctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.v("DEBUG:", "Density is "+mdensity);
		mapp.current_qari_arabic_downloaded();
	}
	
	
	
	/**
	 * Inner-joins collections to their ayah bookmarks and groups by collection, so bookmark_count
	 * is the number of bookmarks, and a collection with no bookmarks returns no row and never
	 * shows as a group. Only collections of type 2 are listed. Running it again replaces the group
	 * cursor and group_count but leaves the child cursor array as it is.
	 */
	public void requery_collections() {		
		String[] selectionargs = null;
		mAyahBookmarkCollection = mapp.mydb
				.rawQuery(
						"SELECT public_quran_bookmark_collections._id AS group_id, collection_name, COUNT(*) AS bookmark_count, read_only, date_created from public_quran_bookmark_collections, public_quran_ayah_bookmarks WHERE collection_type=2 AND public_quran_bookmark_collections_id = group_id GROUP BY group_id",
						selectionargs);
		group_count = mAyahBookmarkCollection.getCount();

	}
	

	/**
	 * Leaves the group's child cursor positioned on the requested row as a side effect; the
	 * returned TextView carries no data.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if (mAyahBookmarks[groupPosition] == null) {
			mAyahBookmarks[groupPosition] = getChildrenCursor(groupPosition);
		}
		mAyahBookmarks[groupPosition].moveToPosition(childPosition);

		TextView surah_name = new TextView(mctx);

		return surah_name;
	}

	/**
	 * Column order matters because getChildView and the check listeners read by index: 0 bookmark
	 * _id, 1 surah, 2 ayah, 3 first translator, 4 its text, 5 qari, 6 English surah name, 7 qari
	 * name, 8 translation name, 9 transliteration, 10 word count, 11 trans_table, 12 found_or_not,
	 * 13 and 14 second and third translator ids, 15 and 16 their names, 17 and 18 their texts, 19
	 * Arabic surah name. The left outer join keeps a bookmark even when its qari has no matching
	 * surah list entry, leaving found_or_not null.
	 */
	public Cursor getChildrenCursor(int group_position) {
		long group_id = getGroupId(group_position);

		Cursor details = null;
		String[] selectionargs = null;
		
		details = mapp.mydb.rawQuery(
				"SELECT public_quran_ayah_bookmarks._id, surah_number, ayah_number, translator_id, translation, "
						+ "qari_id, surah_english_name, qari_name, "
						+ "translation_name, translit, word_count, trans_table, public_quran_qari_surah_list._id as found_or_not, "
						+ "translator_id2, translator_id3, translation_name2, translation_name3, translation2, translation3, arabic_name from "
						+ "public_quran_surah_meta, public_quran_ayah_bookmarks LEFT OUTER JOIN public_quran_qari_surah_list "
						+ "ON (public_quran_ayah_bookmarks.qari_id = public_quran_qari_surah_list.id_qari_list "
						+ "AND  public_quran_ayah_bookmarks.surah_number = public_quran_qari_surah_list.id_quran_surah_meta)"
						+ " WHERE public_quran_surah_meta._id = public_quran_ayah_bookmarks.surah_number"
						+ " AND public_quran_bookmark_collections_id =" + group_id,
				selectionargs);	
		
		return details;
	}

	/**
	 * Returns column 0, the bookmark's database _id, which the delete listener uses to target its
	 * rows.
	 */
	public long getChildId(int groupPosition, int childPosition) {

		if (mAyahBookmarks[groupPosition] == null) {
			mAyahBookmarks[groupPosition] = getChildrenCursor(groupPosition);
		}
		mAyahBookmarks[groupPosition].moveToPosition(childPosition);

		return mAyahBookmarks[groupPosition].getInt(0);
	}
	
	/**
	 * A surah counts as downloaded only when it is in the download map of qari slot 0, and also in
	 * the maps of slots 1 and 2 for each of those that is set. For example, with slot 1 set and
	 * surah 2 present in slot 0's map but missing from slot 1's, the result is false; with slots 1
	 * and 2 unset, slot 0 alone decides.
	 */
	public boolean is_surah_downloaded(int surah_num) {

		boolean downloaded = false;
		if (mapp.surahs_downloaded[0].containsKey(surah_num)) { downloaded = true; }
		else {
			return downloaded;
		}
		
		if(mapp.selected_qaris[1].isSet()) {
			downloaded = false;
			if (mapp.surahs_downloaded[1].containsKey(surah_num)) { downloaded = true; }
			else {
				return downloaded;
			}
		}
		
		if(mapp.selected_qaris[2].isSet()) {
			downloaded = false;
			if (mapp.surahs_downloaded[2].containsKey(surah_num)) { downloaded = true; }
			else {
				return downloaded;
			}
		}	
		return downloaded;
	}
	/**
	 * True when the given qari id matches the selected qari in slot 0, or in slot 1 or 2 when that
	 * slot is set. It tells whether a running download for a surah belongs to one of the selected
	 * reciters.
	 */
	public boolean is_surah_qari_downloading(int qari_downloading) {

		boolean downloading = false;
		if (mapp.selected_qaris[0].getSelected_qari_id() == qari_downloading) {
			return true;
		}
		if(mapp.selected_qaris[1].isSet()) {
			if (mapp.selected_qaris[1].getSelected_qari_id() == qari_downloading ) return true;
		}
		if(mapp.selected_qaris[2].isSet()) {
			if (mapp.selected_qaris[2].getSelected_qari_id() == qari_downloading ) return true;
		}	
		return downloading;
	}

	/**
	 * Builds the row's view tree only when no recycled view is passed in, then rebinds every value
	 * and listener on each call, since a recycled row may have shown a different bookmark.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int surah_number;
		int ayah_number;
		int translation_id;
		int qari_id;
		String translation;
		String translit;
		int word_count;
		char[] arabic_name;
		String surah_english_name;
		String trans_select;
		int trans_id2;
		int trans_id3;
		String trans_name2;
		String trans_name3;
		String translation2;
		String translation3;

		
		final AyahBookmarkViewHolder holder;

		if (mAyahBookmarks[groupPosition] == null) {
			mAyahBookmarks[groupPosition] = getChildrenCursor(groupPosition);
		}

		LinearLayout BookmarkContainer = (LinearLayout) convertView;
		
		// The header, word area, translation blocks and buttons are created here and kept in the
		// holder, which is stored as the container's tag for later reuse.
		if (convertView == null) {
			holder = new AyahBookmarkViewHolder();
			
			//set up the ayah section of the list
			BookmarkContainer = new LinearLayout(mctx);
			BookmarkContainer.setPadding(0, 0, mapp.default_right_padding, 0);
			BookmarkContainer.setOrientation(LinearLayout.VERTICAL);
			
		//	<surah_ayah at top>
			holder.header_ayah = (LinearLayout) mInflater.inflate(
					R.layout.ayah_bookmark_child_header, parent, false);
			holder.header_ayah.setBackgroundColor(mapp.default_subheading_color_bg_light);
			holder.surah_ayah = (TextView) holder.header_ayah.findViewById(R.id.surah_ayah);
			holder.surah_ayah.setTextColor(Color.BLACK);
			holder.arabic_name = (TextView) holder.header_ayah.findViewById(R.id.arabic_ayah_name);
			holder.arabic_name.setTextColor(Color.BLACK);
			holder.arabic_name.setTypeface(mapp.arabictype);
			holder.arabic_name.setTextColor(Color.rgb(0, 100, 0));
			holder.arabic_name.setTextSize(mapp.arabic_text_size);
			holder.delete_ayah_bookmark = (ImageView) holder.header_ayah.findViewById(R.id.delete_button);
			
			BookmarkContainer.addView(holder.header_ayah);	
					
			holder.AyahContainer = new LinearLayout(mctx);
			holder.AyahContainer.setGravity(Gravity.CENTER);
			holder.OneAyah = new LinearLayout(mctx);
			holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
			holder.ArabicAyah = new FlowLayout(mctx);
			holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
			
			
			

			holder.ayah_english_label1 = new TextView(mctx);
			holder.ayah_english_label1.setGravity(Gravity.LEFT);
			holder.ayah_english_label1.setTypeface(mapp.engtype);
			holder.ayah_english_label2 = new TextView(mctx);
			holder.ayah_english_label2.setGravity(Gravity.LEFT);
			holder.ayah_english_label2.setTypeface(mapp.engtype);
			holder.ayah_english_label3 = new TextView(mctx);
			holder.ayah_english_label3.setGravity(Gravity.LEFT);
			holder.ayah_english_label3.setTypeface(mapp.engtype);
			
			holder.ayah_english_text1 = new TextView(mctx);
			holder.ayah_english_text1.setGravity(Gravity.LEFT);
			holder.ayah_english_text1.setTypeface(mapp.engtype);
			holder.ayah_english_text2 = new TextView(mctx);
			holder.ayah_english_text2.setGravity(Gravity.LEFT);
			holder.ayah_english_text2.setTypeface(mapp.engtype);
			holder.ayah_english_text3 = new TextView(mctx);
			holder.ayah_english_text3.setGravity(Gravity.LEFT);
			holder.ayah_english_text3.setTypeface(mapp.engtype);
			
			holder.ayah_english1 = new LinearLayout(mctx);
			holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english1.addView(holder.ayah_english_label1);
			holder.ayah_english1.addView(holder.ayah_english_text1);
			holder.ayah_english2 = new LinearLayout(mctx);
			holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english2.addView(holder.ayah_english_label2);
			holder.ayah_english2.addView(holder.ayah_english_text2);			
			holder.ayah_english3 = new LinearLayout(mctx);
			holder.ayah_english3.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english3.addView(holder.ayah_english_label3);
			holder.ayah_english3.addView(holder.ayah_english_text3);		
			holder.ayah_english_text1.setTextColor(mapp.translation_fg_color);
			holder.ayah_english_text1.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english_text1.setTextSize(mapp.translation_text_size);			
			holder.ayah_english_text2.setTextColor(mapp.translation_fg_color);
			holder.ayah_english_text2.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english_text2.setTextSize(mapp.translation_text_size);			
			holder.ayah_english_text3.setTextColor(mapp.translation_fg_color);
			holder.ayah_english_text3.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english_text3.setTextSize(mapp.translation_text_size);
			
			holder.ayah_english_label1.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label1.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label1.setTextSize(mapp.default_translation_header_size);
			holder.ayah_english_label2.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label2.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label2.setTextSize(mapp.default_translation_header_size);
			holder.ayah_english_label3.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label3.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label3.setTextSize(mapp.default_translation_header_size);

			
			holder.ayah_translit = new TextView(mctx);
			holder.ayah_translit.setGravity(Gravity.LEFT);
			holder.ayah_translit.setTypeface(mapp.engtype);
			holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
			holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
			
			// The order of the sections comes from mapp.view_position: code 0 adds the Arabic word
			// flow, 1 the transliteration and 2 the three translation blocks. The order is fixed
			// when the row is built, so a recycled row keeps the order it was created with.
			for(int view_index = 0; view_index < mapp.view_count; view_index++) {
				switch (mapp.view_position[view_index]) {
					case 0:
						holder.OneAyah.addView(holder.ArabicAyah);
						break;
					case 1:
						holder.OneAyah.addView(holder.ayah_translit);
						break;
					case 2:
						holder.OneAyah.addView(holder.ayah_english1);
						holder.OneAyah.addView(holder.ayah_english2);
						holder.OneAyah.addView(holder.ayah_english3);
						break;
				}		
			}
			holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
			holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
			holder.ayah_translit.setTextSize(mapp.translit_text_size);
			holder.PlaySelected = new CheckBox(mctx);
			holder.PlaySelected.setGravity(Gravity.CENTER);
			holder.download_button = new ImageView(mctx);
			holder.download_button.setImageResource(R.drawable.download_button);
			holder.english_download_button = new ImageView(mctx);
			holder.english_download_button.setImageResource(R.drawable.download_eng_button);
			

			holder.download_progress = new ProgressBar(mctx);
			holder.download_progress.setVisibility(View.GONE);
			holder.download_english_progress = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
			holder.download_english_progress.setVisibility(View.GONE);
			holder.AyahContainer.addView(holder.download_button);
			holder.AyahContainer.addView(holder.download_progress);
			holder.AyahContainer.addView(holder.english_download_button);
			holder.AyahContainer.addView(holder.download_english_progress);
			holder.AyahContainer.addView(holder.PlaySelected);
			holder.AyahContainer.addView(holder.OneAyah);
			BookmarkContainer.addView(holder.AyahContainer);
						
			BookmarkContainer.setTag(holder);
		}
		else {
			holder = (AyahBookmarkViewHolder) convertView.getTag();
		}
		// Rebound on every call because the group and child positions it deletes by differ once
		// the row is recycled.
		holder.delete_ayah_bookmark.setOnClickListener(new AyahDeleteBookmarkListener(groupPosition, childPosition));
		

		
		// The cursor is shared by all rows of the group, so it must be moved to this child before
		// any column is read.
		mAyahBookmarks[groupPosition].moveToPosition(childPosition);
		surah_number = mAyahBookmarks[groupPosition].getInt(1);
		ayah_number = mAyahBookmarks[groupPosition].getInt(2);
		translation_id = mAyahBookmarks[groupPosition].getInt(3);
		translation = mAyahBookmarks[groupPosition].getString(4);
		qari_id = mAyahBookmarks[groupPosition].getInt(5);
		translit = mAyahBookmarks[groupPosition].getString(9);
		word_count = mAyahBookmarks[groupPosition].getInt(10);
		trans_select = mAyahBookmarks[groupPosition].getString(11);
		surah_english_name = mAyahBookmarks[groupPosition].getString(6);
		
		// surah_desc is indexed from zero, so surah 1 reads entry 0.
		holder.surah_ayah.setText("("+surah_number+":"+ayah_number+") "+QuranMetadata.surah_desc[surah_number-1][0]+" - "+QuranMetadata.surah_desc[surah_number-1][1]);

		mAyahBookmarks[groupPosition].getString(7);
		String transname = mAyahBookmarks[groupPosition].getString(8);
		
		Log.v("DEBUG:", "Data for the current position "+childPosition+" in group "+groupPosition+" surah, ayah "+surah_number+", "+ayah_number+" translation is: "+translation+" translit: "+translit);


		arabic_name = SurahAdapter.getUnicodeString(mAyahBookmarks[groupPosition]
				.getString(19));
		StringBuffer buffer = new StringBuffer();
		buffer.append(arabic_name);
		holder.arabic_name.setText(buffer.toString());
		
		trans_id2 = mAyahBookmarks[groupPosition].getInt(13);
		trans_id3 = mAyahBookmarks[groupPosition].getInt(14);
		trans_name2 = mAyahBookmarks[groupPosition].getString(15);
		trans_name3 = mAyahBookmarks[groupPosition].getString(16);
		translation2 = mAyahBookmarks[groupPosition].getString(17);
		translation3 = mAyahBookmarks[groupPosition].getString(18);
		for(int view_index = 0; view_index < mapp.view_count; view_index++) {
			switch (mapp.view_position[view_index]) {
				case 0:
					// Word views are rebuilt on every bind, and clearing them first stops a
					// recycled row from showing the previous ayah's words.
					holder.ArabicAyah.removeAllViews();
					 String[] selectionargs = null;
	                 int bookmark_id = mAyahBookmarks[groupPosition].getInt(0);
	                 Log.v("DEBUG:", "bookmark id "+bookmark_id);
	                   Cursor arabic_content = mapp.mydb
	                          .rawQuery(
	                                  "SELECT arabic, word, token, token_count from public_quran_ayah_bookmarks_corpus where public_quran_ayah_bookmarks_corpus.public_quran_ayah_bookmarks="+ bookmark_id,
	                                  selectionargs);
	                      // Corpus rows are consumed in the order the query returns them, with one
	                      // or more rows per word.
	                      arabic_content.moveToFirst();

					// Each pass reads token_count from the current corpus row and then consumes
					// that many rows, prepending each converted token. Tokens therefore come out
					// in reverse row order: a word whose two rows hold A then B shows as BA. The
					// click listener gets the 1-based word index f + 1.
					for (int f = 0; f < word_count; f++) {

						TextView current_word = new TextView(mctx);
						current_word.setTypeface(mapp.arabictype);
						current_word.setTextColor(mapp.arabic_fg_color);
						current_word.setTextSize(mapp.arabic_text_size);
						current_word.setGravity(Gravity.RIGHT);
						current_word
						.setOnClickListener(new OnWordClickListener(
								surah_number, ayah_number, f + 1,
								surah_english_name, word_count, mctx, previously_selected, mayah_bookmark_list,
								mapp, null));

						//For multiple tokens (which are one word) - to get it all in one shot

						StringBuffer sb = new StringBuffer();
						int token_count = arabic_content.getInt(3);
						for (int g = 0; g < token_count; g++) {
							char[] converted_str = mapp.getUnicodeString(arabic_content.getString(0));
							sb.insert(0, converted_str);
							arabic_content.moveToNext();
						}
						current_word.setText(sb.toString());
						holder.ArabicAyah.addView(current_word);

					}
					arabic_content.close();
					break;
				case 1: 
					holder.ayah_translit.setText(Html.fromHtml(translit));
					break;
				case 2:
					((TextView)holder.ayah_english1.getChildAt(0)).setText(transname);
					((TextView)holder.ayah_english1.getChildAt(1)).setText(translation);
					// The second and third translation blocks are shown only when their translator
					// id is non-zero. Otherwise they are hidden, so a recycled row does not keep a
					// previous translation visible.
					if (trans_id2 != 0) {
						((TextView)holder.ayah_english2.getChildAt(0)).setText(trans_name2);
						((TextView)holder.ayah_english2.getChildAt(1)).setText(translation2);
						holder.ayah_english2.setVisibility(View.VISIBLE);						
					}
					else {
						holder.ayah_english2. setVisibility(View.GONE);
					}
					if (trans_id3 != 0) {
						((TextView)holder.ayah_english3.getChildAt(0)).setText(trans_name3);
						((TextView)holder.ayah_english3.getChildAt(1)).setText(translation3);
						holder.ayah_english3.setVisibility(View.VISIBLE);						
					}
					else {
						holder.ayah_english3. setVisibility(View.GONE);
					}
					break;
			}
		}
		

		
		// Hidden by default; it is shown below only when English audio is linked and still missing
		// for this surah.
		holder.english_download_button.setVisibility(View.GONE);
		
		// The old listener is detached before setChecked restores the saved state, because it
		// still holds a previous row's positions and would otherwise add or remove the wrong
		// selection.
		holder.PlaySelected.setOnCheckedChangeListener(null);
		if (is_surah_downloaded(surah_number)) {
			holder.download_button.setVisibility(View.GONE);
			holder.download_progress.setVisibility(View.GONE);
			holder.PlaySelected.setVisibility(View.VISIBLE);
			//Need to determine whether it is checked or not
			  if (mapp.group_bookmark_ayahs_checked.containsKey(groupPosition)) {
				  LinkedList<BookMark> ayahs_checked = mapp.group_bookmark_ayahs_checked.get(groupPosition);
				  ListIterator<BookMark> test_iterator = ayahs_checked.listIterator();
				  boolean breakout = false;
				  while (test_iterator.hasNext() && !breakout) {
					  BookMark current_mark = test_iterator.next();
					  if (current_mark.getPos_in_group() == childPosition) {
						  holder.PlaySelected.setChecked(true);
						  breakout = true;
					  }
				  }
				  if (!breakout) { holder.PlaySelected.setChecked(false); }
			  }
			  else {holder.PlaySelected.setChecked(false); }

			  // When English audio is linked to bookmark playback, the play checkbox stays hidden
			  // until the English audio for the surah is downloaded. Until then the row shows the
			  // English download button or, while that download runs, its progress bar.
			  if (mapp.bookmark_ayah_english_linked) {
					if (!mapp.english_downloaded.containsKey(surah_number) &&
				    		!mapp.english_downloading.containsKey(surah_number)) {
						holder.english_download_button.setVisibility(View.VISIBLE);
						holder.download_english_progress.setVisibility(View.GONE);
						holder.PlaySelected.setVisibility(View.GONE);		
					}
					else if (mapp.english_downloading.containsKey(surah_number)) {								
						holder.download_english_progress.setVisibility(View.VISIBLE);
						holder.english_download_button.setVisibility(View.GONE);
						holder.PlaySelected.setVisibility(View.GONE);	
					}
					else {
						holder.english_download_button.setVisibility(View.GONE);
						holder.download_english_progress.setVisibility(View.GONE);
						holder.PlaySelected.setVisibility(View.VISIBLE);
					}
			}
			else {
				holder.english_download_button.setVisibility(View.GONE);
				holder.download_english_progress.setVisibility(View.GONE);
			}
		}
		else {
			// The progress bar appears only when the surah is downloading for one of the selected
			// qaris; a download running for another qari still leaves the download button showing.
			if (mapp.surahs_downloading.containsKey(surah_number)) {
				int qari_downloading = (Integer) mapp.surahs_downloading.get(surah_number);										
				if (is_surah_qari_downloading(qari_downloading)) {
					
					holder.download_button.setVisibility(View.GONE);
					holder.download_english_progress.setVisibility(View.GONE);
					holder.english_download_button.setVisibility(View.GONE);
					holder.PlaySelected.setVisibility(View.GONE);						
					holder.download_progress.setVisibility(View.VISIBLE);
				}
				else {
					
							//a different qari is downloading

					holder.download_progress.setVisibility(View.GONE);
					holder.download_english_progress.setVisibility(View.GONE);
					holder.english_download_button.setVisibility(View.GONE);
					holder.download_button.setVisibility(View.VISIBLE);
					holder.PlaySelected.setVisibility(View.GONE);							
				}
			}
			else {
				
				holder.PlaySelected.setVisibility(View.GONE);
				holder.download_progress.setVisibility(View.GONE);
				holder.download_english_progress.setVisibility(View.GONE);
				holder.english_download_button.setVisibility(View.GONE);
				holder.download_button.setVisibility(View.VISIBLE);
			}	
		}
		// Attached only after the checked state is set, so restoring the state triggers no
		// selection change.
		holder.PlaySelected.setOnCheckedChangeListener(new BookmarkIndividualCheckedChangeListener(groupPosition, childPosition, surah_number, ayah_number, qari_id, translation_id, mapp));		
		holder.download_progress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mapp.displayToast(mctx, arg0, 
					"Surah download in progress.  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
			}
		});
		holder.download_english_progress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mapp.displayToast(mctx, arg0, 
					"Surah download in progress.  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
			}
		});
		
		// Each download listener receives this row's own button and progress bar.
		holder.download_button.setOnClickListener(new SingleDownloaderServiceListener(surah_number, qari_id, mctx, mapp, holder.download_button, holder.download_progress));
		holder.english_download_button.setOnClickListener(new EnglishDownloaderServiceListener(surah_number, mctx, mapp, holder.english_download_button, holder.download_english_progress));
		// Tapping the row body opens the bookmarked surah and ayah through the search result
		// listener.
		BookmarkContainer.setOnClickListener(new OnSearchResultClickListener(surah_number, ayah_number, mctx, mapp));
		return BookmarkContainer;
	}

	/**
	 * Reads bookmark_count, column 2 of the group cursor. Because of the inner join in
	 * requery_collections, this is at least 1 for any listed group.
	 */
	public int getChildrenCount(int groupPosition) {
		mAyahBookmarkCollection.moveToPosition(groupPosition);

		return mAyahBookmarkCollection.getInt(2);
	}

	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * Reflects the most recent requery_collections call.
	 */
	public int getGroupCount() {

		return group_count;
	}

	/**
	 * Moves the shared group cursor, so a caller reading other group columns must position it
	 * again.
	 */
	public long getGroupId(int groupPosition) {
		mAyahBookmarkCollection.moveToPosition(groupPosition);
		return mAyahBookmarkCollection.getInt(0);
	}

	/**
	 * Each call closes the group's cached child cursor and opens a fresh one, so after a delete or
	 * requery the children are read from current data. A new row is inflated every time rather
	 * than reusing convertView.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String collection_name;
		String date_created;
		int bookmark_count;
		if (mAyahBookmarks[groupPosition] != null) {
			mAyahBookmarks[groupPosition].close();
		}
		mAyahBookmarks[groupPosition] = getChildrenCursor(groupPosition);
		mAyahBookmarkCollection.moveToPosition(groupPosition);

		LinearLayout group_row = (LinearLayout) mInflater.inflate(
				R.layout.surah_bookmark_group_row, null);
		group_row
				.setBackgroundColor(mapp.default_header_color_bg);
		collection_name = mAyahBookmarkCollection.getString(1);
		date_created = mAyahBookmarkCollection.getString(4);

		bookmark_count = getChildrenCount(groupPosition);
		
		TextView bookmark_set_name = (TextView) group_row.findViewById(R.id.collection_name);
		bookmark_set_name.setText(collection_name+"  ("+bookmark_count+" ayahs)");
		
		bookmark_set_name.setPadding((int) mdensity * 5, 0, 0, 0);
		bookmark_set_name.setTextColor(mapp.default_header_color_fg);

		CheckBox PlayGroupSelected = (CheckBox) group_row.findViewById(R.id.check_group);
		// The group box is checked only when every bookmark in the collection is selected, for
		// example 3 of 3; with 2 of 3 it stays as inflated.
		if (mapp.group_bookmark_ayahs_checked.containsKey(groupPosition)) {
			  LinkedList<BookMark> ayah_list = mapp.group_bookmark_ayahs_checked.get(groupPosition);   
			  if (ayah_list.size() == bookmark_count) {
				  PlayGroupSelected.setChecked(true);
			  }
		  }
		// Attached after the checked state is set, so drawing the row does not rebuild or clear
		// the group's selection.
		PlayGroupSelected.setOnCheckedChangeListener(new BookmarkGroupCheckedChangeListener(groupPosition, bookmark_count, mapp));
		group_row.setOnClickListener(new SelectBookmarkListener(groupPosition));	
		
		return group_row;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children are not selectable; taps are handled by the click listeners set on each row and its
	 * buttons.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {		
		return false;
	}
	
	/**
	 * Toggles a group between expanded and collapsed when its row is tapped.
	 */
	class SelectBookmarkListener implements View.OnClickListener {

		int mGroupPosition;

		SelectBookmarkListener(int group_pos) {

			mGroupPosition = group_pos;

		}

		public void onClick(View v) {

			
			if (mayah_bookmark_list.isGroupExpanded(mGroupPosition)) {
				mayah_bookmark_list.collapseGroup(mGroupPosition);
			} else {
				mayah_bookmark_list.expandGroup(mGroupPosition);

			}
		}
	}
	
	class AyahDeleteBookmarkListener implements View.OnClickListener {

		int mGroupPosition;
		int mChildPosition;
		AyahDeleteBookmarkListener(int group_pos, int child_pos) {

			mGroupPosition = group_pos;
			mChildPosition = child_pos;

		}

		/**
		 * Both ids and the remaining count are read before any delete. The ids select the rows to
		 * remove, and left, the count before deletion, tells whether this was the collection's
		 * last bookmark.
		 */
		public void onClick(View v) {

			long group_id = getGroupId(mGroupPosition); 
	    	long child_id = getChildId(mGroupPosition, mChildPosition);
	    	int left = getChildrenCount(mGroupPosition);
	    	// The bookmark's corpus rows are removed before the bookmark row itself.
	    	mapp.mydb.delete("public_quran_ayah_bookmarks_corpus",
	                  "public_quran_ayah_bookmarks_corpus.public_quran_ayah_bookmarks="
	                          + child_id, null);
	    	mapp.mydb.delete("public_quran_ayah_bookmarks",
	                  "public_quran_ayah_bookmarks.public_quran_bookmark_collections_id = "
	                          + group_id
	                          + " AND public_quran_ayah_bookmarks._id = " + child_id, null);
	    	// Checked selections are keyed by positions that the delete shifts.
	    	mapp.shift_checked_bookmarks(mapp.group_bookmark_ayahs_checked, mGroupPosition, mChildPosition, left == 1, group_count);
	    	// Requeries so group_count and the bookmark counts reflect the removal. When this was
	    	// the last bookmark, the inner join already drops the collection from the result.
	    	requery_collections();
			// The collection row itself is removed only when its last bookmark was deleted.
			if (left == 1) {
				mapp.mydb.delete("public_quran_bookmark_collections", "_id = " +group_id, null);
			}
			// Redraws the groups, and getGroupView reopens each group's child cursor as it does
			// so.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Handles the group checkbox: checking selects every ayah in the collection, and unchecking
	 * clears the whole group's selection.
	 */
	class BookmarkGroupCheckedChangeListener implements
	CompoundButton.OnCheckedChangeListener {

		private int mPosition;
		MyApplication mapp;
		private int mchildren_count;

		BookmarkGroupCheckedChangeListener(int position, int children_count,
				MyApplication app) {
			mapp = app;
			mPosition = position;
			mchildren_count = children_count;
		}

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The new list replaces any partial selection for the group. Positions run from 0 to
			// mchildren_count - 1, matching the child positions getChildView compares against;
			// mchildren_count is the count captured when the group row was drawn.
			if (isChecked) {
				LinkedList<BookMark> ayahs_for_group = new LinkedList<BookMark>();
				if (mAyahBookmarks[mPosition] == null) {
					mAyahBookmarks[mPosition] = getChildrenCursor(mPosition);
				}
				mAyahBookmarks[mPosition].moveToFirst();
				for (int x = 0; x < mchildren_count; x++) {
					BookMark current_bookmark = new BookMark();
					current_bookmark.setSurah_id(mAyahBookmarks[mPosition].getInt(1));
					current_bookmark.setAyah_id(mAyahBookmarks[mPosition].getInt(2));
					current_bookmark.setTranslation_id(mAyahBookmarks[mPosition].getInt(3));
					current_bookmark.setQari_id(mAyahBookmarks[mPosition].getInt(5));
					current_bookmark.setPos_in_group(x);
					ayahs_for_group.add(current_bookmark);
					mAyahBookmarks[mPosition].moveToNext();
				}
				mapp.group_bookmark_ayahs_checked.put(mPosition,
												  ayahs_for_group);
				Log.v("DEBUG:", "Group Bookmark Checked On at "
								+ mPosition);
				notifyDataSetChanged();

			} else {
				// Unchecking a group with no stored selection changes nothing and skips the
				// redraw.
				if (mapp.group_bookmark_ayahs_checked.containsKey(mPosition)) {
					mapp.group_bookmark_ayahs_checked.remove(mPosition);

					Log.v("DEBUG:", "Checked Off at " + mPosition);
					notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Handles one child's checkbox, adding or removing that ayah's BookMark in the group's
	 * selection list.
	 */
	class BookmarkIndividualCheckedChangeListener implements
	CompoundButton.OnCheckedChangeListener {

		private int mGroupPosition;
		private int mChildPosition;
		MyApplication mapp;
		private int msurah_number;
		private int mayah_number;
		private int mqari_id;
		private int mtranslation_id;
		

		BookmarkIndividualCheckedChangeListener(int groupPosition,
				int childPosition, int surah_number, int ayah_number, int qari_id, int translation_id, MyApplication app) {
			mapp = app;
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
			msurah_number = surah_number;
			mayah_number = ayah_number;
			mqari_id = qari_id;
			mtranslation_id = translation_id;
			
		}
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			// The matching entry is removed by its index. The group's key is dropped once its list
			// is empty, so the map holds only groups with at least one selection and the group box
			// redraws unchecked.
			if (isChecked == false) {
				LinkedList<BookMark> ayahs_in_group_checked = mapp.group_bookmark_ayahs_checked
					.get(mGroupPosition);
				ListIterator<BookMark> ayahs_checked = ayahs_in_group_checked
						.listIterator();
				while (ayahs_checked.hasNext()) {
					int index_bm = ayahs_checked.nextIndex();
					BookMark current_bm = ayahs_checked.next();
					if (current_bm.getPos_in_group() == mChildPosition) {
						ayahs_in_group_checked.remove(index_bm);
						break;
					}
				}
				if (ayahs_in_group_checked.size() == 0) {
					mapp.group_bookmark_ayahs_checked
					.remove(mGroupPosition);
				}
				Log.v("DEBUG:", "Unchecked Individual Bookmarked ayah at child position  "+mChildPosition+" in group "+mGroupPosition);
				notifyDataSetChanged();
			}
			else {
				//Need to add this selection - it could go between other contiguous ayahs			
				BookMark checked_bookmark = new BookMark();
				checked_bookmark.setSurah_id(msurah_number);
				checked_bookmark.setAyah_id(mayah_number);
				checked_bookmark.setQari_id(mqari_id);
				checked_bookmark.setTranslation_id(mtranslation_id);
				checked_bookmark.setPos_in_group(mChildPosition);				
				// An existing list is extended through add_checked_bookmark, while a group with no
				// selection yet gets a new one-item list.
				if (mapp.group_bookmark_ayahs_checked
						.containsKey(mGroupPosition)) {
					LinkedList<BookMark> ayahs_in_group_checked = mapp.group_bookmark_ayahs_checked
						.get(mGroupPosition);
					mapp.add_checked_bookmark(ayahs_in_group_checked, checked_bookmark);
					
				} else {
					LinkedList<BookMark> ayahs_in_group_checked = new LinkedList<BookMark>();
					ayahs_in_group_checked.add(checked_bookmark);
					
					mapp.group_bookmark_ayahs_checked.put(mGroupPosition,
							ayahs_in_group_checked);
				}
				
				Log
						.v(
								"DEBUG:",
								"Checked Individual Bookmark ayah at position "
										+ mChildPosition
										+ " in group " + mGroupPosition);						

			}			

		}
	}
}
