package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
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

public class WordBookMarksAdapter extends BaseExpandableListAdapter {

	/**
	 * Collections cursor: column 0 group_id, 1 collection_name, 2 bookmark_count, 3 read_only, 4
	 * date_created; replaced on every requery_collections call.
	 */
	Cursor mWordBookmarkCollection;
	/**
	 * Child cursors indexed by group position. A slot stays null until getChild, getChildId,
	 * getChildView or the group checkbox needs it, and getGroupView closes and replaces it each
	 * time the group row is drawn. The array is sized from group_count once, in the constructor.
	 */
	Cursor[] mWordBookmarks;
	/**
	 * The list this adapter fills; group clicks expand and collapse it, and each word's click
	 * listener is given it.
	 */
	ExpandableListView mword_bookmark_list;
	
	/**
	 * Row count of the collections cursor, refreshed by requery_collections and returned by
	 * getGroupCount.
	 */
	int group_count;
	private Context mctx;
	private LayoutInflater mInflater;
	MyApplication mapp;
	int mleft_margin=0;
	int group_row_padding;
	int item_row_padding;
	float mdensity;
	/**
	 * Handed unchanged to each word's click listener in getChildView.
	 */
	private TextView previously_selected;
	
	/**
	 * Order matters here: the database is opened before requery_collections runs its query, and
	 * group_count must be known before the child cursor array is sized from it.
	 */
	WordBookMarksAdapter(Context ctx, MyApplication app, ExpandableListView bookmarks_list)
	{
			mctx=ctx;
			mapp=app;
			mapp.mydb_opener();
			mword_bookmark_list=bookmarks_list;
			requery_collections();
			
			mWordBookmarks=new Cursor[group_count];
			
		
		
			// The cast applies to the density before the multiply, so a density of 2.0 gives 72,
			// then 36 for group padding and 18 for item padding, while a density of 1.5 truncates
			// to 1 and gives 36.
			mleft_margin=((int) mapp.mdensity*36);
			group_row_padding=mleft_margin/2;	
			item_row_padding=group_row_padding/2;


			mInflater = (LayoutInflater) mctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mapp.current_qari_arabic_downloaded();
	}
	
	
	   /**
	    * Reruns the collections query and updates group_count; callers then call
	    * notifyDataSetChanged so the list picks up the new groups and counts.
	    */
	   public void requery_collections() {
		   String[] selectionargs=null;
		   // The comma join on group_id = public_quran_bookmark_collections_id with GROUP BY makes
		   // COUNT(*) the number of bookmarks in each collection. Because of that join, a
		   // collection with no bookmarks yields no row at all.
		   mWordBookmarkCollection = mapp.mydb.rawQuery("SELECT public_quran_bookmark_collections._id AS group_id, collection_name, COUNT(*) AS bookmark_count, read_only, date_created from public_quran_bookmark_collections, public_quran_ayah_bookmarks WHERE collection_type=3 AND public_quran_bookmark_collections_id = group_id GROUP BY group_id",
	     			selectionargs);
		   group_count=mWordBookmarkCollection.getCount();
		    

		    
		    }
	    
	    public Object getChild(int groupPosition, int childPosition) {
		
	   // returns the children cursor of the group, positioned at the requested bookmark
	   if (mWordBookmarks[groupPosition]==null)	   
	    	mWordBookmarks[groupPosition]=getChildrenCursor(groupPosition);
	   
	    // The returned object is the shared group cursor itself, so a later call for another child
	    // moves it and changes what an earlier caller sees.
	    mWordBookmarks[groupPosition].moveToPosition(childPosition);
	    return mWordBookmarks[groupPosition];

	    }

      /**
       * Selects every bookmark in the collection at group_position. The column order here is what
       * all the index reads below depend on, for example 1 surah, 2 ayah, 10 word_count and 11
       * word_number. The LEFT OUTER JOIN keeps bookmarks with no matching qari surah entry and
       * leaves found_or_not null for them.
       */
      public Cursor getChildrenCursor(int group_position)	   
      	{
	    long group_id=this.getGroupId(group_position);
	    String[] selectionargs = null;
	    return mapp.mydb.rawQuery
	    					("SELECT public_quran_ayah_bookmarks._id, surah_number, ayah_number, translator_id, translation, qari_id, surah_english_name, qari_name, translation_name, translit, word_count, word_number, trans_table, public_quran_qari_surah_list._id as found_or_not, translator_id2, translator_id3, translation_name2, translation_name3, translation2, translation3 FROM public_quran_ayah_bookmarks "	    	
	    				+ "LEFT OUTER JOIN public_quran_qari_surah_list ON " 
	    					+ "(public_quran_ayah_bookmarks.qari_id = public_quran_qari_surah_list.id_qari_list AND "
	    		    			+ " public_quran_ayah_bookmarks.surah_number = public_quran_qari_surah_list.id_quran_surah_meta)"
	    				+ " WHERE public_quran_ayah_bookmarks.public_quran_bookmark_collections_id = " + group_id, selectionargs);
      	}
      
      /**
       * Returns the root of the bookmarked word from a corpus cursor that holds one row per token
       * and starts on the first token. Each pass skips a whole word by moving forward by that
       * word's token_count in column 3. For word_number 3 with words of 2 and 1 tokens it moves 2
       * and then 1 rows, landing on row 3, the first token of word 3, whose column 6 is read. The
       * cursor is put back on its first row because the caller walks it again from the start.
       */
      private String bookmarked_word_root(Cursor c, int word_number)
      {
		for (int w = 1; w < word_number; w++)
			c.move(c.getInt(3));
		String root = c.getString(6);
		c.moveToFirst();
		return root;
      }

      /**
       * A surah counts as downloaded only when the first qari slot has it and each of slots 1 and
       * 2 that is set has it too. For example, with slot 1 set and lacking the surah, the result
       * is false even though slot 0 has it.
       */
      public boolean is_surah_downloaded(int surah_num)
      {
		boolean downloaded=false;
		if (mapp.surahs_downloaded[0].containsKey(surah_num))
		{
			downloaded=true;
		}
		if (mapp.selected_qaris[1].isSet() && !mapp.surahs_downloaded[1].containsKey(surah_num))
		{
			downloaded=false;
		}
		if (mapp.selected_qaris[2].isSet() && !mapp.surahs_downloaded[2].containsKey(surah_num))
		{
			downloaded=false;
		}
      return downloaded;
      }
      
      /**
       * True when the given qari id matches slot 0, or any of slots 1 and 2 that is set; slot 0 is
       * compared without an isSet check.
       */
      public boolean is_surah_qari_downloading(int qari_downloading)
      {
		boolean downloading=false;
		if (mapp.selected_qaris[0].getSelected_qari_id()==qari_downloading)
		{
			downloading=true;
		}
		if (mapp.selected_qaris[1].isSet() && mapp.selected_qaris[1].getSelected_qari_id()==qari_downloading)
		{
			downloading=true;
		}
		if (mapp.selected_qaris[2].isSet() && mapp.selected_qaris[2].getSelected_qari_id()==qari_downloading)
		{
			downloading=true;
		}
	return downloading;
      }
	    /**
	     * Creates the group's cursor lazily as getChild does, then uses the bookmark's _id in
	     * column 0 as the child id, which the delete listener puts into its SQL.
	     */
	    public long getChildId(int groupPosition, int childPosition) {
	    	if (mWordBookmarks[groupPosition]==null)	   
		    	mWordBookmarks[groupPosition]=getChildrenCursor(groupPosition);
	    	
	    	mWordBookmarks[groupPosition].moveToPosition(childPosition);
	    	return mWordBookmarks[groupPosition].getInt(0);
	    	}
	    
	    /**
	     * Reads the bookmark_count column of the collections cursor, so the count comes from the
	     * last requery_collections and not from the child cursor.
	     */
	    public int getChildrenCount(int groupPosition)
	    {
		    mWordBookmarkCollection.moveToPosition(groupPosition);
		    return mWordBookmarkCollection.getInt(2);
	    }
	    
	    /**
	     * Group data is read through the collections cursor and getGroupId, so no group object is
	     * returned.
	     */
	    public Object getGroup(int groupPosition) {
	        	return null;
	    	}

	    public int getGroupCount() {
	        return group_count;
	    	}

	    /**
	     * The collection's _id, which getChildrenCursor and the delete listener put into their
	     * SQL.
	     */
	    public long getGroupId(int groupPosition) {
	    	mWordBookmarkCollection.moveToPosition(groupPosition);
	        return mWordBookmarkCollection.getInt(0);
	    	}

	    public boolean hasStableIds() {
	        return false;
	    	}

	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return false;
	    	}

	    /**
	     * Always inflates a fresh row and ignores convertView. As a side effect it closes the
	     * group's child cursor and opens a new one, so each time a group row is drawn its
	     * bookmarks are read again.
	     */
	    public View getGroupView(int groupPosition, boolean isExpanded,
	            View convertView, ViewGroup parent) {
	    	   	
	    	if (mWordBookmarks[groupPosition]!=null)
	    		mWordBookmarks[groupPosition].close();
	    	mWordBookmarks[groupPosition]=getChildrenCursor(groupPosition);

	    	mWordBookmarkCollection.moveToPosition(groupPosition);

	          LinearLayout group_row = (LinearLayout) mInflater.inflate(R.layout.surah_bookmark_group_row, null);

	          group_row.setBackgroundColor(mapp.default_header_color_bg);
	          
	    	  String collection_name=mWordBookmarkCollection.getString(1);
	    	  mWordBookmarkCollection.getString(4);
	    	  int bookmark_count=getChildrenCount(groupPosition);
	    	  
	      	  TextView bookmark_set_name = (TextView) group_row.findViewById(R.id.collection_name);
	          // For a collection named Verbs with 4 bookmarks this shows "Verbs  (4 ayahs)".
	          bookmark_set_name.setText(collection_name + "  (" + bookmark_count + " ayahs)");
	          bookmark_set_name.setPadding((int)mdensity*5,0,0,0);
	          bookmark_set_name.setTextColor(mapp.default_header_color_fg);

			  CheckBox PlayGroupSelected=(CheckBox) group_row.findViewById(R.id.check_group);

			  
			  // The group box shows checked only when every bookmark of the group is in the
			  // checked list: 4 of 4 checks it, 3 of 4 leaves it unchecked. setChecked runs before
			  // any listener is attached, so it fires none.
			  if (mapp.group_bookmark_words_checked.containsKey(groupPosition))
			  {
				  LinkedList<BookMark> ayah_list=mapp.group_bookmark_words_checked.get(groupPosition);
				  if (ayah_list.size()==bookmark_count)
				  {
					  PlayGroupSelected.setChecked(true);
				  }
			  }
			  // The listener keeps the count from this draw and later reads that many child rows.
			  PlayGroupSelected.setOnCheckedChangeListener(new BookmarkGroupCheckedChangeListener(groupPosition, bookmark_count, mapp));
	         
	          
	        // Clicking the group row expands or collapses the group through
	        // WordSelectBookmarkListener.
	        group_row.setOnClickListener(new WordSelectBookmarkListener(groupPosition));
	        return group_row;
	    	}


	    /**
	     * Builds the row's views only when there is no convertView to reuse and keeps them in a
	     * WordBookmarkViewHolder tag. Every call then refills text, token strips, visibility and
	     * listeners from the bookmark at childPosition, since a reused row still holds the
	     * previous bookmark's content.
	     */
	    public View getChildView(int groupPosition, int childPosition,
	            boolean isLastChild, View convertView, ViewGroup parent) {
	    	
	    	if (mWordBookmarks[groupPosition]==null)	   
		    	mWordBookmarks[groupPosition]=getChildrenCursor(groupPosition);

	    	WordBookmarkViewHolder holder;
			
			LinearLayout BookmarkContainer=(LinearLayout) convertView;
			int view_index=0;
			
			if (convertView == null) {
				
				holder = new WordBookmarkViewHolder();
				
	            // This is the outer container for the arabic ayah plus the little play check box
	            BookmarkContainer = new LinearLayout(mctx);
	            BookmarkContainer.setOrientation(LinearLayout.VERTICAL);	
	            
	            
	            holder.header_container=new LinearLayout(mctx);
	            holder.header_container.setBackgroundColor(mapp.default_subheading_color_bg_light);

				
				holder.word_header=new LinearLayout(mctx);
				holder.word_header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
				holder.word_header.setOrientation(LinearLayout.VERTICAL);
				holder.surah_ayah=new TextView(mctx);
				holder.surah_ayah.setTextColor(Color.BLACK);
				holder.surah_ayah.setTextSize(18);
				holder.surah_ayah.setTypeface(Typeface.DEFAULT_BOLD);
				holder.word_header.addView(holder.surah_ayah);
				holder.delete_button=new ImageView(mctx);
				holder.delete_button.setImageResource(android.R.drawable.ic_delete);
			    holder.delete_button.setBackgroundColor(mapp.default_subheading_color_bg_light);

				holder.header_container.addView(holder.word_header);
				holder.header_container.addView(holder.delete_button);
				holder.header_container.setGravity(Gravity.CENTER);
				
				BookmarkContainer.addView(holder.header_container);

				
				
				holder.english_tokens=new FlowLayout(mctx);
				holder.arabic_tokens=new FlowLayout(mctx);
				
				holder.word_translation_translit=new TextView(mctx);
				holder.word_translation_translit.setTypeface(mapp.engtype);
				holder.word_translation_translit.setTextColor(Color.WHITE);
				holder.word_translation_translit.setBackgroundColor(Color.BLACK);

				BookmarkContainer.addView(holder.word_translation_translit);

			    BookmarkContainer.addView(holder.arabic_tokens);				
				BookmarkContainer.addView(holder.english_tokens);

	            holder.AyahContainer=new LinearLayout(mctx);
	            holder.AyahContainer.setGravity(Gravity.CENTER);


	            holder.OneAyah=new LinearLayout(mctx);
	            holder.OneAyah.setOrientation(LinearLayout.VERTICAL);	

	            //This will be the flow layout of arabic words
	    		holder.ArabicAyah= new FlowLayout(mctx);
	    		holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
	    		
	            holder.ayah_english_label1=new TextView(mctx);
	            holder.ayah_english_label1.setGravity(Gravity.LEFT);
	            holder.ayah_english_label1.setTypeface(mapp.engtype);

	            holder.ayah_english_label2=new TextView(mctx);
	            holder.ayah_english_label2.setGravity(Gravity.LEFT);
	            holder.ayah_english_label2.setTypeface(mapp.engtype);

	            holder.ayah_english_label3=new TextView(mctx);
	            holder.ayah_english_label3.setGravity(Gravity.LEFT);
	            holder.ayah_english_label3.setTypeface(mapp.engtype);

	            holder.ayah_english_text1=new TextView(mctx);
	            holder.ayah_english_text1.setGravity(Gravity.LEFT);
	            holder.ayah_english_text1.setTypeface(mapp.engtype);

	            holder.ayah_english_text2=new TextView(mctx);
	            holder.ayah_english_text2.setGravity(Gravity.LEFT);
	            holder.ayah_english_text2.setTypeface(mapp.engtype);

	            holder.ayah_english_text3=new TextView(mctx);
	            holder.ayah_english_text3.setGravity(Gravity.LEFT);
	            holder.ayah_english_text3.setTypeface(mapp.engtype);

	            holder.ayah_english1=new LinearLayout(mctx);
	            holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
	            holder.ayah_english1.addView(holder.ayah_english_label1);
	            holder.ayah_english1.addView(holder.ayah_english_text1);

	            holder.ayah_english2=new LinearLayout(mctx);
	            holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
	            holder.ayah_english2.addView(holder.ayah_english_label2);
	            holder.ayah_english2.addView(holder.ayah_english_text2);

	            holder.ayah_english3=new LinearLayout(mctx);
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
				

	            
	            holder.ayah_translit=new TextView(mctx);
	            holder.ayah_translit.setGravity(Gravity.LEFT);
	            holder.ayah_translit.setTypeface(mapp.engtype);
	            holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
	            holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);

						
				// The Arabic, transliteration and translation blocks are added in the order of the
				// first view_count entries of mapp.view_position. Values 0, 1 and 2 pick a block
				// and any other value adds nothing. The order is fixed when the row is built, so a
				// reused row keeps the order in effect at that time.
				for (view_index = 0; view_index < mapp.view_count; view_index++) {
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

	            holder.PlaySelected=new CheckBox(mctx);
	            holder.PlaySelected.setGravity(Gravity.CENTER);


	        	holder.download_button=new ImageView(mctx);
				holder.download_button.setImageResource(R.drawable.download_button);

				holder.english_download_button=new ImageView(mctx);
				holder.english_download_button.setImageResource(R.drawable.download_eng_button);


	        	holder.download_progress=new ProgressBar(mctx);
	        	holder.download_progress.setVisibility(View.GONE);
	        	
	        	holder.download_english_progress=new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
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
			
			else
			{
				// A reused row takes the views built for it earlier.
				holder = (WordBookmarkViewHolder) convertView.getTag();
			}			


		    	
			// Only the bookmarked word refills the token strips below, so they are emptied first
			// or a reused row would keep the previous bookmark's tokens.
			holder.english_tokens.removeAllViews();
			holder.arabic_tokens.removeAllViews();

			
        	// A new listener on each call binds the delete icon to this row's current group and
        	// child position.
        	holder.delete_button.setOnClickListener(new WordListDeleteBookmarkListener(groupPosition, childPosition));

			
		    // Other calls may have moved the shared group cursor, so it is positioned on this
		    // child before any column is read.
		    mWordBookmarks[groupPosition].moveToPosition(childPosition);
	    	
	    	int surah_number=mWordBookmarks[groupPosition].getInt(1);
	    	int ayah_number=mWordBookmarks[groupPosition].getInt(2);
	    	int word_count=mWordBookmarks[groupPosition].getInt(10);
	    	int word_number=mWordBookmarks[groupPosition].getInt(11);
	    	int translation_id=mWordBookmarks[groupPosition].getInt(3);
	    	String translation = mWordBookmarks[groupPosition].getString(4);
	    	int qari_id=mWordBookmarks[groupPosition].getInt(5);
	    	String translit = mWordBookmarks[groupPosition].getString(9);
	    	mWordBookmarks[groupPosition].getString(12);
	    	String surah_english_name=mWordBookmarks[groupPosition].getString(6);

	
		// surah_desc is indexed from 0 while surah numbers start at 1. Word 3 of ayah 255 of surah
		// 2 is labelled "(2:255:3) " followed by the two surah_desc entries for row 1.
		holder.surah_ayah.setText("(" + surah_number + ":" + ayah_number + ":" + word_number + ") " + QuranMetadata.surah_desc[surah_number-1][0]+ " - " +   QuranMetadata.surah_desc[surah_number-1][1] );


	    	mWordBookmarks[groupPosition].getString(7);
			String translator_name=mWordBookmarks[groupPosition].getString(8);
			mWordBookmarks[groupPosition].getInt(13);
			int trans_id2 = mWordBookmarks[groupPosition].getInt(14);
			int trans_id3 = mWordBookmarks[groupPosition].getInt(15);
			String trans_name2=mWordBookmarks[groupPosition].getString(16);
			String trans_name3=mWordBookmarks[groupPosition].getString(17);
			String translation2 = mWordBookmarks[groupPosition].getString(18);
			String translation3 = mWordBookmarks[groupPosition].getString(19);
		  
	    	
		  
			// This will display the arabic in pieces
			for (view_index = 0; view_index < mapp.view_count; view_index++) {
				// Only the blocks placed in this row are filled, and block 0 runs its own corpus
				// query on every call.
				switch (mapp.view_position[view_index]) {
					case 0:
						holder.ArabicAyah.removeAllViews();
						String[] selectionargs = null;
						int bookmark_id=mWordBookmarks[groupPosition].getInt(0);
						// Returns one row per token of the bookmark's ayah, joined to the word
						// type table so that column 8 holds the token type name. The loop below
						// reads them as consecutive words, each spanning token_count rows.
						Cursor arabic_content = mapp.mydb.rawQuery("SELECT arabic, word, token, token_count, english, english_translit, root, category, name from public_quran_ayah_bookmarks_corpus, public_quran_word_type where public_quran_ayah_bookmarks_corpus.public_quran_ayah_bookmarks=" + bookmark_id + " AND public_quran_ayah_bookmarks_corpus.word_type_id = public_quran_word_type._id", selectionargs);		
						arabic_content.moveToFirst();						

						// The root button is prepared here but added to the token strip only after
						// the word loop, so it follows the bookmarked word's tokens.
						Button root_word_holder = new Button(mctx);
						root_word_holder.setTypeface(mapp.arabictype);
						root_word_holder.setTextSize(30);
						root_word_holder.setGravity(Gravity.RIGHT);
						root_word_holder.setTextColor(mapp.root_color);
						root_word_holder.setBackgroundResource(R.drawable.black_button);
				
						// This leaves arabic_content back on its first row, where the word loop
						// below starts.
						String root_word = bookmarked_word_root(arabic_content, word_number);
						// The root is shown in its order with spaces between letters. For example,
						// the root characters a, b, c become "a b c ".
						if (root_word.length() > 0) {
							StringBuffer root_to_print=new StringBuffer();
				
							for (int h=0; h < root_word.length(); h++) {
								// Each root character is shown through the simple_encoded map,
								// while the click listener below receives the unmapped root
								// string.
								root_to_print.append((Character) mapp.simple_encoded.get(Character.valueOf(root_word.charAt(h))) + " ");
							}
							root_word_holder.setText(root_to_print.toString());
							root_word_holder.setOnClickListener(new OnTokenClickListener(mapp, mctx, root_word, "root", root_word.toString().toCharArray(), null));
						}
				
						// Walks word_count words, each taking token_count rows of arabic_content,
						// so by the end the cursor has passed every token read.
						for (int f = 0; f < word_count; f++) {
							TextView current_word = new TextView(mctx);
							current_word.setTypeface(mapp.arabictype);
							current_word.setTextColor(mapp.arabic_fg_color);
							current_word.setTextSize(mapp.arabic_text_size);
							current_word.setGravity(Gravity.RIGHT);
				
							int current_word_number=f+1;
							
							// Each word gets its own listener carrying its 1-based word number.
							current_word.setOnClickListener(new OnWordClickListener(surah_number, ayah_number, current_word_number, surah_english_name, word_count, mctx, previously_selected,mword_bookmark_list, mapp, null));
				
							StringBuffer sb = new StringBuffer();
							// Read from the word's first token row, before the inner loop moves
							// the cursor on.
							int token_count = arabic_content.getInt(3);
				
							for (int g = 0; g < token_count; g++) {
								String hex_word = arabic_content.getString(0);
								String token_type = arabic_content.getString(8);
								char[] converted_str = mapp.getUnicodeString(hex_word);
								// Each token is inserted at the front, so for tokens A then B the
								// word's text becomes BA.
								sb.insert(0, converted_str);
								// Only the bookmarked word is highlighted and split into token
								// buttons. Each token's colour comes from token_colors[g] and is
								// the same for its Arabic and English buttons.
								if (current_word_number == word_number)
								{
									current_word.setBackgroundColor(Color.YELLOW);
									StringBuffer sb_token=new StringBuffer();
				        			// The first token's row carries the transliteration and
				        			// translation shown above the token strips.
				        			if (g == 0) {
				        			    holder.word_translation_translit.setText("Transliteration: " + arabic_content.getString(5) + " - Translation: " + arabic_content.getString(4));
				        			}
				                    
								sb_token.append(converted_str);
				                
				                Button arabic_token=new Button(mctx);
				                arabic_token.setBackgroundResource(R.drawable.black_button);
				                arabic_token.setTypeface(mapp.arabictype);
				                arabic_token.setTextSize(30);
				                arabic_token.setGravity(Gravity.RIGHT);
				                arabic_token.setText(sb_token.toString());
				                arabic_token.setTextColor(mapp.token_colors[g]);
				                arabic_token.setOnClickListener(new OnTokenClickListener(mapp, mctx, hex_word, token_type, converted_str, null));
				                
				
				        		holder.arabic_tokens.addView(arabic_token);
				    			Button current_english_token;
				    			
				    				current_english_token = new Button(mctx);
				    				
				                current_english_token.setText(token_type + " ");
				                
								current_english_token.setTextColor(mapp.token_colors[g]);
								current_english_token.setBackgroundResource(R.drawable.black_button);
								current_english_token.setTextSize(14);
								current_english_token.setGravity(Gravity.LEFT);
								current_english_token.setOnClickListener(new OnTokenClickListener(mapp, mctx, hex_word, token_type, converted_str, null));
				                
				                holder.english_tokens.addView(current_english_token);
								
								}
				                // Advances after every token, highlighted or not, so the cursor
				                // reaches the next word's first token.
				                arabic_content.moveToNext();
							}
							current_word.setText(sb.toString());
							holder.ArabicAyah.addView(current_word);
						}
						arabic_content.close();
				
						// An empty root adds neither the root letters nor the Root label.
						if (root_word.length() > 0) {
							holder.arabic_tokens.addView(root_word_holder);
							
							
				
							Button root=new Button(mctx);
							root.setText("Root");
							root.setTextColor(mapp.root_color);
							root.setBackgroundResource(R.drawable.black_button);
				
							
							root.setTextSize(14);
							root.setGravity(Gravity.LEFT);
							
				            root.setOnClickListener(new OnTokenClickListener(mapp, mctx, root_word, "root", root_word.toString().toCharArray(), null));
				           
				            holder.english_tokens.addView(root);			
							
						}
						
						break;
						
					case 1:
						// Html.fromHtml renders any markup stored in the transliteration text.
						holder.ayah_translit.setText(Html.fromHtml(translit));
						break;
				    			
					case 2:
						((TextView) holder.ayah_english1.getChildAt(0)).setText(translator_name);
						((TextView) holder.ayah_english1.getChildAt(1)).setText(translation);
						
						// A zero translator id means there is no second translation. Both branches
						// set the visibility because a reused row may still show the previous
						// bookmark's block.
						if (trans_id2 != 0) {
							((TextView) holder.ayah_english2.getChildAt(0)).setText(trans_name2);
							((TextView) holder.ayah_english2.getChildAt(1)).setText(translation2);
							holder.ayah_english2.setVisibility(View.VISIBLE);
						} else {
							holder.ayah_english2.setVisibility(View.GONE);
						}
						
						if (trans_id3 != 0) {
							((TextView) holder.ayah_english3.getChildAt(0)).setText(trans_name3);
							((TextView) holder.ayah_english3.getChildAt(1)).setText(translation3);
							holder.ayah_english3.setVisibility(View.VISIBLE);
						} else {
							holder.ayah_english3.setVisibility(View.GONE);
						}
						
						break;
		    		
				}
			}
	    			
	    			
				// Hidden by default; only the linked English branch below can show it again.
				holder.english_download_button.setVisibility(View.GONE);

	    		// Detached before setChecked so that restoring this row's state does not fire the
	    		// listener left from the bookmark this view showed before, which would edit the
	    		// wrong entry in the checked map.
	    		holder.PlaySelected.setOnCheckedChangeListener(null);
				
	    		// When the surah is downloaded the play box shows; otherwise the row shows a
	    		// progress bar if a selected qari is downloading this surah, or the download
	    		// button.
	    		if (is_surah_downloaded(surah_number))
				{
					
					holder.download_button.setVisibility(View.GONE);
					holder.download_progress.setVisibility(View.GONE);
					holder.PlaySelected.setVisibility(View.VISIBLE);
					
					
					
					// The box is checked when the group's list holds an entry whose position in
					// the group equals this child position.
					if (mapp.group_bookmark_words_checked.containsKey(groupPosition))
						{
							LinkedList<BookMark> ayahs_checked=mapp.group_bookmark_words_checked.get(groupPosition);
							ListIterator<BookMark> test_iterator=ayahs_checked.listIterator();
							boolean breakout=false;
							while (test_iterator.hasNext() && !breakout)
							{
								BookMark current_bm=test_iterator.next();
								if (current_bm.getPos_in_group() == childPosition )
								{
									holder.PlaySelected.setChecked(true);
									breakout=true;
								}
							}
							if (!breakout)
								holder.PlaySelected.setChecked(false);
						}
						else
						{
							holder.PlaySelected.setChecked(false);
						}
				
				
					
					// With bookmark_ayah_english_linked on, the play box shows only once
					// english_downloaded has the surah. Before that the row shows the English
					// download button, or its progress bar while english_downloading has the
					// surah.
					if (mapp.bookmark_ayah_english_linked)
					{
						if (!mapp.english_downloaded.containsKey(surah_number) && !mapp.english_downloading.containsKey(surah_number))
						{
							holder.english_download_button.setVisibility(View.VISIBLE);
							holder.download_english_progress.setVisibility(View.GONE);
							holder.PlaySelected.setVisibility(View.GONE);
						}
						else
						{
							if (mapp.english_downloading.containsKey(surah_number))
							{
								holder.download_english_progress.setVisibility(View.VISIBLE);
								holder.english_download_button.setVisibility(View.GONE);
								holder.PlaySelected.setVisibility(View.GONE);
							}
							else
							{
								holder.english_download_button.setVisibility(View.GONE);
								holder.download_english_progress.setVisibility(View.GONE);
								holder.PlaySelected.setVisibility(View.VISIBLE);
							}
						}
					}
					else
					{
						holder.english_download_button.setVisibility(View.GONE);
						holder.download_english_progress.setVisibility(View.GONE);
					}
					
				}
				else
				{
					if (mapp.surahs_downloading.containsKey(surah_number))
					{
						// surahs_downloading maps a surah to the qari fetching it. The progress
						// bar shows only when that qari is one of the selected ones; otherwise the
						// download button stays available.
						int qari_downloading=(Integer) mapp.surahs_downloading.get(surah_number);
						if (is_surah_qari_downloading(qari_downloading))
						{
							
							holder.download_button.setVisibility(View.GONE);
							holder.download_english_progress.setVisibility(View.GONE);
							holder.english_download_button.setVisibility(View.GONE);
							holder.download_progress.setVisibility(View.VISIBLE);
							holder.PlaySelected.setVisibility(View.GONE);
						}
						else
						{
							holder.PlaySelected.setVisibility(View.GONE);
							holder.download_progress.setVisibility(View.GONE);
							holder.download_english_progress.setVisibility(View.GONE);
							holder.english_download_button.setVisibility(View.GONE);
							holder.download_button.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						holder.PlaySelected.setVisibility(View.GONE);
						holder.download_progress.setVisibility(View.GONE);
						holder.download_english_progress.setVisibility(View.GONE);
						holder.english_download_button.setVisibility(View.GONE);
						holder.download_button.setVisibility(View.VISIBLE);
					}
				}
	
				
				// Attached only after the checked state is set, so it reacts just to the user's
				// own taps.
				holder.PlaySelected.setOnCheckedChangeListener(new BookmarkIndividualCheckedChangeListener(groupPosition, childPosition, surah_number, ayah_number, word_number, qari_id, translation_id, mapp));

				holder.download_progress.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {
						mapp.displayToast(mctx, arg0, "Surah download in progress.  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
					}
					
				});

				holder.download_english_progress.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {
						mapp.displayToast(mctx, arg0, "Surah download in progress.  Look in your notifications pull down menu for status or to cancel.", Toast.LENGTH_LONG);
					}
					
				});
				
				// A tap elsewhere on the row opens this surah and ayah through
				// OnSearchResultClickListener.
				BookmarkContainer.setOnClickListener(new OnSearchResultClickListener(surah_number, ayah_number, mctx, mapp));
				

				// Each download listener gets this row's surah together with its own button and
				// progress bar; the qari id comes from the bookmark, not from the selected qaris.
				holder.download_button.setOnClickListener(new SingleDownloaderServiceListener(surah_number, qari_id, mctx, mapp, holder.download_button, holder.download_progress));
				holder.english_download_button.setOnClickListener(new EnglishDownloaderServiceListener(surah_number, mctx, mapp, holder.english_download_button, holder.download_english_progress));

		
	    	return BookmarkContainer;
	    }

	    
	    /**
	     * Holds the views of one child row so a reused convertView can be refilled without
	     * building them again.
	     */
	    static class WordBookmarkViewHolder {
	        LinearLayout WordDetails;
	        LinearLayout ayah_english_container;
	        LinearLayout ayah_english1;
	        LinearLayout ayah_english2;
	        LinearLayout ayah_english3;
	        LinearLayout header_container;
	        LinearLayout word_header;
	        TextView surah_ayah;
			TextView word_translation_translit;
	        ImageView delete_button;
	        
	        FlowLayout arabic_tokens;
	        FlowLayout english_tokens;
	        
	        TextView ayah_english_label1;
	        TextView ayah_english_label2;
	        TextView ayah_english_label3;
	        TextView ayah_english_text1;
	        TextView ayah_english_text2;
	        TextView ayah_english_text3;
	        
	        TextView ayah_translit;
	        LinearLayout OneAyah;
	        FlowLayout ArabicAyah;
	        LinearLayout AyahContainer;
	        CheckBox PlaySelected;
	        ImageView download_button;
	        ProgressBar download_progress;
			ImageView english_download_button;
			ProgressBar download_english_progress;
	        
	    }
	    

	/**
	 * Deletes one bookmark when the delete icon of its row is tapped.
	 */
	class WordListDeleteBookmarkListener implements OnClickListener {

        int mGroupPosition=0;
        int mChildPosition=0;
        
        WordListDeleteBookmarkListener(int group_pos, int child_pos)
	      {
	            mGroupPosition=group_pos;
	            mChildPosition=child_pos;
	      }
		/**
		 * The ids and the remaining count are read before any delete, while the cursors still
		 * match the data. left still includes the bookmark being removed, so left == 1 means the
		 * collection is about to become empty.
		 */
		public void onClick(View v) {
			long group_id=getGroupId(mGroupPosition);
			long child_id=getChildId(mGroupPosition, mChildPosition);
			int left=getChildrenCount(mGroupPosition); 

			// The bookmark's corpus rows go first, then the bookmark row itself, matched by both
			// its collection id and its own id.
			mapp.mydb.delete("public_quran_ayah_bookmarks_corpus", "public_quran_ayah_bookmarks_corpus.public_quran_ayah_bookmarks=" + child_id, null);

			mapp.mydb.delete("public_quran_ayah_bookmarks", "public_quran_ayah_bookmarks.public_quran_bookmark_collections_id = " + group_id + " AND public_quran_ayah_bookmarks._id = " + child_id, null);
			// Checked selections are keyed by positions that the delete shifts.
			mapp.shift_checked_bookmarks(mapp.group_bookmark_words_checked, mGroupPosition, mChildPosition, left == 1, group_count);
			// The collections query is rerun before the collection row is removed; its join
			// already leaves out a collection that has no bookmarks.
			requery_collections();
			
			// An emptied collection is deleted as well.
			if (left == 1)
				mapp.mydb.delete("public_quran_bookmark_collections", "_id = " + group_id, null);
			
			// Redraws the list so the counts, rows and checkboxes follow the changed data.
			notifyDataSetChanged();			
		}

    }
	
	
	/**
	 * Checks or unchecks every bookmark of a group for playing at once.
	 */
	class BookmarkGroupCheckedChangeListener implements OnCheckedChangeListener {
		MyApplication mapp;
		private int mPosition;
		private int mchildren_count;

		
		BookmarkGroupCheckedChangeListener(int position, int children_count, MyApplication app)
		{
			mapp=app;
			mPosition=position;
			mchildren_count=children_count;
		}

		/**
		 * Checking replaces the group's entry with a fresh list of all its bookmarks, read from
		 * the group's child cursor; unchecking drops the entry. Both refresh the list so the row
		 * checkboxes follow.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked)
				{
					// find the ayahs and put them in the checked table
					LinkedList<BookMark> ayahs_for_group=new LinkedList<BookMark>();
					
					if (mWordBookmarks[mPosition]==null)	   
				    	mWordBookmarks[mPosition]=getChildrenCursor(mPosition);

					mWordBookmarks[mPosition].moveToFirst();
					
					// Reads mchildren_count rows, the count captured when the group row was drawn,
					// and gives each BookMark its child position from 0 up, which the row
					// checkboxes compare against.
					for(int x=0; x < mchildren_count; x++)
					{
						BookMark current_bookmark=new BookMark();
						current_bookmark.setSurah_id(mWordBookmarks[mPosition].getInt(1));
						current_bookmark.setAyah_id(mWordBookmarks[mPosition].getInt(2));
						current_bookmark.setTranslation_id(mWordBookmarks[mPosition].getInt(3));
						current_bookmark.setQari_id(mWordBookmarks[mPosition].getInt(5));
						current_bookmark.setWord_id(mWordBookmarks[mPosition].getInt(11));
						
						current_bookmark.setPos_in_group(x);
						ayahs_for_group.add(current_bookmark);
						mWordBookmarks[mPosition].moveToNext();
					}
					
					mapp.group_bookmark_words_checked.put(mPosition, ayahs_for_group);
					Log.v("DEBUG:", "Group Bookmark Checked On at " + mPosition);
					
					notifyDataSetChanged();
					
				}
			else
				{
					if (mapp.group_bookmark_words_checked.containsKey(mPosition))
					{
						// A boxed key is passed so that remove matches this group's map key.
						mapp.group_bookmark_words_checked.remove(Integer.valueOf(mPosition));
						Log.v("DEBUG:", "Checked Off at " + mPosition);
						notifyDataSetChanged();
					}
				}
		}
			
	}
	

	
	/**
	 * Adds or removes one bookmark in its group's checked list when the row checkbox changes.
	 */
	class BookmarkIndividualCheckedChangeListener implements OnCheckedChangeListener {
		MyApplication mapp;
		private int mGroupPosition;
		private int msurah_number;
		private int mayah_number;
		private int mqari_id;
		private int mtranslation_id;
		private int mChildPosition;
		private int mword_number;
		
		BookmarkIndividualCheckedChangeListener(int groupPosition, int childPosition, int surah_number, int ayah_number, int word_number, int qari_id, int translation_id, MyApplication app)
		{
			mapp=app;
			mGroupPosition=groupPosition;
			mChildPosition=childPosition;
			msurah_number=surah_number;
			mayah_number=ayah_number;
			mqari_id=qari_id;
			mtranslation_id=translation_id;
			mword_number=word_number;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// Unchecking searches the group's list for the entry with this child position and
			// removes the first one found.
			if (!isChecked)
				{
	                  //it is already checked..make sure to remove

						LinkedList<BookMark> ayahs_in_group_checked=mapp.group_bookmark_words_checked.get(mGroupPosition);
					  	ListIterator<BookMark> ayahs_checked=ayahs_in_group_checked.listIterator();
					  	while (ayahs_checked.hasNext())
					  	{	
					  		// The index is taken before next(), so it is the index of the entry
					  		// about to be examined, which remove then takes out.
					  		int index_bm=ayahs_checked.nextIndex();
	
					  		BookMark current_bm=ayahs_checked.next();
					  		
				    	 	if (current_bm.getPos_in_group()==mChildPosition)
						  	{
				    	 		ayahs_in_group_checked.remove(index_bm);
						  		break;
						  	}
				    	 	
					  	}

					  	// An empty list is removed entirely, so a group's key exists only while at
					  	// least one of its bookmarks is checked.
					  	if (ayahs_in_group_checked.size()==0)
					  		mapp.group_bookmark_words_checked.remove(Integer.valueOf(mGroupPosition));
					  	
						Log.v("DEBUG:", "Unchecked Individual Bookmarked ayah at child position  " + mChildPosition + " in group " + mGroupPosition);
						
						// Refreshes the list so the group checkbox, which shows checked only when
						// all bookmarks are listed, is redrawn.
						notifyDataSetChanged();
						
				}
			else
			{
                  BookMark checked_bookmark=new BookMark();
                  checked_bookmark.setSurah_id(msurah_number);
                  checked_bookmark.setAyah_id(mayah_number);
                  checked_bookmark.setQari_id(mqari_id);
                  checked_bookmark.setTranslation_id(mtranslation_id);
                  checked_bookmark.setPos_in_group(mChildPosition);
                  checked_bookmark.setWord_id(mword_number);
                  
                  // An existing list gets the new entry through add_checked_bookmark; otherwise a
                  // new one-entry list is stored under the group's key.
                  if (mapp.group_bookmark_words_checked.containsKey(mGroupPosition))
                  {
                	  LinkedList<BookMark> ayahs_in_group_checked=mapp.group_bookmark_words_checked.get(mGroupPosition);
                      mapp.add_checked_bookmark(ayahs_in_group_checked, checked_bookmark);
                  }
                  else
                  {
                	  LinkedList<BookMark> ayahs_in_group_checked=new LinkedList<BookMark>(); 
                      ayahs_in_group_checked.add(checked_bookmark);
                      mapp.group_bookmark_words_checked.put(mGroupPosition, ayahs_in_group_checked);
                  }
                  Log.v("DEBUG:", "Checked Individual Bookmark ayah at position " + mChildPosition + " in group " + mGroupPosition);
			}
			
		}
			
	}

    /**
     * Expands or collapses a group when its row is clicked.
     */
    class WordSelectBookmarkListener implements OnClickListener {

        int mGroupPosition=0;
        
        WordSelectBookmarkListener(int group_pos)
	      {
	            mGroupPosition=group_pos;
	      }
		public void onClick(View v) {
			if (mword_bookmark_list.isGroupExpanded(mGroupPosition))
				mword_bookmark_list.collapseGroup(mGroupPosition);
			else
				mword_bookmark_list.expandGroup(mGroupPosition);
			
		}

    }

		
}
