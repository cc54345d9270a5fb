/*
 * Fetches community-shared ayah recordings as JSON when constructed, groups them by surah and
 * ayah, and shows them in an expandable list. Each group is one ayah, and each child is one
 * recording that can be played and voted on. The constructor does all network and parsing work up
 * front and fills iterate_recs. Every later count and view lookup reads that list by group
 * position. Group views render the ayah text from the app's local databases in the order set by
 * mapp.view_position. Child views call the vote service and update the shared SharedAyah objects,
 * so a cast vote survives when the row is inflated again.
 */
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
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteSharedAyahsAdapter					extends									BaseExpandableListAdapter
{
	
	 String download_progress_text = "0";
	/**
	 * Seek bar handed to mapp.play_url for every recording played from a child row; the
	 * constructor fixes its range at 0 to 100.
	 */
	SeekBar word_seek_progress;
	 LayoutInflater mInflater;
	 Context mctx;
	 MyApplication mapp;
	 int total_ayahs;
	 SharedAyah[] shared_ayahs;
	 final String VOTE_SHARED_RECS_JSON_URL = "https://www.votehost.example/votesharedayahs.php";
	 HashMap<Integer[], LinkedList<SharedAyah>> final_recs = new HashMap<Integer[], LinkedList<SharedAyah>> ();
	 /**
	  * Flattened groups in ascending surah then ayah order; the index in this list is the group
	  * position used by getGroupView, getChildView and getChildrenCount.
	  */
	 LinkedList<SharedAyahCollection> iterate_recs = new LinkedList<SharedAyahCollection>();
	  ListView mshared_words_list;
	  LinearLayout mshared_words_progress;
	 
		/* Class to hold each group view */
		static class VoteAyahsViewHolder				
		{
			ProgressBar download_progress;
			ImageView download_button;
			TextView		ayah_english;
			TextView 		ayah_translit;
			FlowLayout			ArabicAyah;
			TextView header_ayah;
			/**
			 * OneAyah stacks ArabicAyah, ayah_translit and ayah_english in the order given by
			 * mapp.view_position, and AyahContainer centres it.
			 */
			LinearLayout OneAyah;
			LinearLayout AyahContainer;
		}

	/**
	 * Does a blocking fetch of the shared-recordings JSON, so construction takes as long as the
	 * request. On the reply "-1" it leaves iterate_recs empty and shared_ayahs null, which gives
	 * zero groups.
	 */
	public VoteSharedAyahsAdapter(Context ctx, MyApplication myapp, SeekBar word_seek)
	{
		/* Store local contexts */
		 mctx				= ctx;
		  mapp =  myapp;
		 word_seek_progress = word_seek;
		 word_seek_progress.setMax(100);
		/* Set up the layout inflator to refresh each child view */
		 mInflater			= (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		 GetHttpJsonVoteAyah get_shared_recs_json = new GetHttpJsonVoteAyah(VOTE_SHARED_RECS_JSON_URL,mapp);
		 
			String shared_recs_json_string = get_shared_recs_json.get_json();
			 if (shared_recs_json_string.equals("-1"))
			 {
			 
				total_ayahs = 0;
				
			 }else
			 {

			JSONObject json_shared_recs = new JSONObject();
			// A parse failure is only logged and the empty object is kept, so total_ayahs becomes
			// 0 and no groups are built.
			try {json_shared_recs = new JSONObject(shared_recs_json_string);} catch (JSONException e){e.printStackTrace();}
		
			
			// There is one top-level key per recording, so the array is sized to the key count;
			// entries skipped below still take a slot.
			total_ayahs = json_shared_recs.length();
			shared_ayahs = new SharedAyah[total_ayahs];
			Log.w("JSONRESP","The total json objects received are: " + total_ayahs);
			

			Iterator<String> parsed_json = json_shared_recs.keys();
			int index = 0;
			/* Key is surah then ayah, then a list of recordings for that */
			TreeMap<Integer, TreeMap > vote_recs =  new TreeMap<Integer, TreeMap > ();
			while(parsed_json.hasNext())
			  {
				shared_ayahs[index] = new SharedAyah();
				String recorded_id = parsed_json.next();
				JSONArray recording = null;
				try {recording = json_shared_recs.getJSONArray(recorded_id);} catch (JSONException e){e.printStackTrace();}
			
				String surah_ayah_key = recorded_id;
				
				Log.w("JSONPARSE","The first name is: " + surah_ayah_key);
		
				// Each value is a positional array: surah, ayah, audio URL, the user's total
				// approved recordings, username, yes votes, no votes. The key itself is the
				// recording id, parsed as an integer.
				try {
					int surah = recording.getInt(0);
					int ayah = recording.getInt(1);
					shared_ayahs[index].setSurah(surah);
					shared_ayahs[index].setAyah(ayah);
					shared_ayahs[index].setUrl(recording.getString(2));
					shared_ayahs[index].setTotal_recs(recording.getInt(3));
					shared_ayahs[index].setUsername(recording.getString(4));
					shared_ayahs[index].setVote_yes(recording.getInt(5));
					shared_ayahs[index].setVote_no(recording.getInt(6));
					shared_ayahs[index].setRecorded_ayah_id(Integer.parseInt(recorded_id));
					
		
					// Rejecting out-of-range surahs here keeps the surah_desc and hizb lookups in
					// getGroupView in bounds.
					if (!is_valid_position(surah, ayah))
					{
						Log.w("JSONPARSE","Skipping recording with unknown position: " + surah + ":" + ayah);
					}
					else if (vote_recs.containsKey(surah))
					{
	
						TreeMap<Integer, LinkedList<SharedAyah>> existing_surah = vote_recs.get(surah);
						// Recordings for the same ayah are appended to one list, so they appear as
						// children in the order the JSON keys were iterated.
						if (existing_surah.containsKey(ayah))
						{
							LinkedList<SharedAyah> ayah_recordings =existing_surah.get(ayah);
							ayah_recordings.add(shared_ayahs[index]);
						}
						else
						{
							
							LinkedList<SharedAyah> ayah_recordings = new LinkedList<SharedAyah>();
							ayah_recordings.add(shared_ayahs[index]);
							existing_surah.put(ayah, ayah_recordings);
						}
					}
					else
					{

						TreeMap<Integer, LinkedList<SharedAyah>> new_surah = new TreeMap<Integer, LinkedList<SharedAyah> > ();
						LinkedList<SharedAyah> ayah_recordings = new LinkedList<SharedAyah>();
						ayah_recordings.add(shared_ayahs[index]);
						new_surah.put(ayah, ayah_recordings);
						
						vote_recs.put(surah,new_surah);
					}			
				
				} catch (JSONException e) {e.printStackTrace();}
				index++;
			  }
			
	
			
			// Flattens the two-level map into one SharedAyahCollection per ayah. For example,
			// recordings keyed 7 at 2:255, 9 at 1:1 and 12 at 2:255 yield two groups: 1:1 with one
			// child and 2:255 with two.
			ArrayList<Integer> list_surahs = new ArrayList<Integer>(vote_recs.keySet());
			 Iterator<Integer> surah_iterator = list_surahs.listIterator();
			while (surah_iterator.hasNext())
			{
				int surah = surah_iterator.next();
				TreeMap ayahs = vote_recs.get(surah);
				ArrayList<Integer> list_ayahs = new ArrayList<Integer>(ayahs.keySet());
				Iterator<Integer> ayah_iterator = list_ayahs.listIterator();
				
				while (ayah_iterator.hasNext())
				{
					int ayah = ayah_iterator.next();
					LinkedList<SharedAyah> rec_list = (LinkedList<SharedAyah>) ayahs.get(ayah);
					SharedAyahCollection surah_ayah_entry = new SharedAyahCollection();
					int[] surah_ayah  = new int[2];
					surah_ayah[0] = surah;
					surah_ayah[1] = ayah;
					surah_ayah_entry.setSurah_ayah(surah_ayah);
					surah_ayah_entry.setRecording_list(rec_list);
					iterate_recs.add(surah_ayah_entry);
				}
				
				
			}
			 
			 }
		 
		
	}


	/**
	 * True when the surah lies between 1 and the smaller of the two metadata table lengths and the
	 * ayah is positive; the ayah is only checked to be at least 1.
	 */
	private boolean is_valid_position(int surah, int ayah)
	{
		return surah >= 1 && surah <= QuranMetadata.surah_desc.length && surah <= QuranMetadata.hizb.length && ayah >= 1;
	}

	/**
	 * Lookups go through iterate_recs directly, so the item and id accessors return placeholders.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			 ViewGroup parent) {

		LinearLayout child_row;
		// The child row is inflated fresh on every call and convertView is not reused, so
		// everything shown must come from this_entry.
		final SharedAyah this_entry = iterate_recs.get(groupPosition).getRecording_list().get(childPosition);
		child_row = (LinearLayout)mInflater.inflate(R.layout.vote_ayah, null);
		TextView username = (TextView)child_row.findViewById(R.id.record_user);
		username.setText(this_entry.getUsername() + " (" + this_entry.getTotal_recs() + " approved recordings)");

		final TextView vote_saved = (TextView)child_row.findViewById(R.id.vote_rec_ayah_saved);
		// Captures the layout's default confirmation text, so a success after an earlier error
		// message can restore it.
		final CharSequence saved_text = vote_saved.getText();
		boolean hasvoted = this_entry.isVoted();
		final TextView yes_votes = (TextView)child_row.findViewById(R.id.vote_ayah_rec_yes_votes);
		yes_votes.setText(this_entry.getVote_yes() + " Yes Votes - ");
		final TextView no_votes = (TextView)child_row.findViewById(R.id.vote_ayah_rec_no_votes);
		no_votes.setText(this_entry.getVote_no() + " No Votes");
		ImageView play_rec = (ImageView)child_row.findViewById(R.id.vote_rec_ayah_play);
		final  LinearLayout vote_action = (LinearLayout) child_row.findViewById(R.id.vote_action);
		final ProgressBar play_rec_progress = (ProgressBar) child_row.findViewById(R.id.vote_ayah_rec_play_progress);
		final ProgressBar vote_progress = (ProgressBar)child_row.findViewById(R.id.vote_rec_ayah_progress);

		
		// The voted flag lives on the shared SharedAyah, so after a vote the buttons stay hidden
		// when the row is rebuilt on scroll.
		if (hasvoted)
		{
			vote_saved.setVisibility(View.VISIBLE);
			vote_action.setVisibility(View.GONE);
			
		}else
		{
			vote_saved.setVisibility(View.GONE);
			vote_action.setVisibility(View.VISIBLE);
		}

		
		play_rec.setOnClickListener(
				
				new View.OnClickListener() {
					public void onClick(View v) {
						
						String current_ayah_file = mapp.position_to_file(this_entry.getSurah(), this_entry.getAyah());
							
						   String audio_url = "http://everyayah.com/data/" + mapp.selected_qaris[0].getSelected_qari_directory() + "/" + current_ayah_file;
						   // Plays the recording's own URL, passing the row's progress bar and the
						   // adapter's seek bar along for playback feedback.
						   mapp.play_url(this_entry.getUrl(), word_seek_progress,v, play_rec_progress);
					}
					}
				
				);
				
		Button vote_yes = (Button)child_row.findViewById(R.id.vote_rec_ayah_approve);
		vote_yes.setOnClickListener(
				
				new View.OnClickListener() {
					public void onClick(View v) {
						

												// The buttons hide and the spinner shows before the
												// request; get_json is called on the click thread,
												// so the request finishes before the result is
												// applied to the row.
												vote_action.setVisibility(View.GONE);
												vote_progress.setVisibility(View.VISIBLE);
							
												// A vote value of 1 records approval; the disapprove
												// handler below passes -1 with the same arguments.
												GetHttpJsonVoteAyahApproval voter = new GetHttpJsonVoteAyahApproval(mapp,this_entry.getRecorded_ayah_id(),1,this_entry.getSurah(),this_entry.getAyah());
												
												String vote_res = voter.get_json().trim();
												
												vote_progress.setVisibility(View.GONE);
												// Only a two-character reply is handled. "10" means
												// accepted, and any other two-character code shows
												// the error with the buttons restored. A reply of
												// any other length leaves both the buttons and the
												// message hidden.
												if (vote_res.trim().length() == 2)
												{
								
													if  (Integer.parseInt(vote_res.trim()) == 10)
													{
														this_entry.setVoted(true);
														vote_saved.setText(saved_text);
														vote_saved.setVisibility(View.VISIBLE);
														// The yes count is raised locally rather than
														// fetched again, and made bold to mark the user's
														// own vote.
														this_entry.setVote_yes(this_entry.getVote_yes() + 1);
														yes_votes.setText(this_entry.getVote_yes() + " Yes Votes - ");
														yes_votes.setTypeface(Typeface.DEFAULT_BOLD);
														
													} 
													else
													{
														vote_saved.setText("There was an error casting your vote: " + vote_res + ".  Please contact the developer or try again later." );
														vote_saved.setVisibility(View.VISIBLE);
														vote_action.setVisibility(View.VISIBLE);
														
													}
													
													
												}
												
					}
					}
				
				);

		Button vote_no = (Button)child_row.findViewById(R.id.vote_rec_ayah_disapprove);
		vote_no.setOnClickListener(
				
				new View.OnClickListener() {
					public void onClick(View v) {
						

												vote_action.setVisibility(View.GONE);
												vote_progress.setVisibility(View.VISIBLE);
							
												GetHttpJsonVoteAyahApproval voter = new GetHttpJsonVoteAyahApproval(mapp,this_entry.getRecorded_ayah_id(),-1,this_entry.getSurah(),this_entry.getAyah());
												
												String vote_res = voter.get_json().trim();
												
												vote_progress.setVisibility(View.GONE);
												// Same reply handling as approval, applied to the no
												// count.
												if (vote_res.length() == 2)
												{
													
													if  (Integer.parseInt(vote_res.trim()) == 10)
													{
														this_entry.setVoted(true);
														vote_saved.setText(saved_text);
														this_entry.setVote_no(this_entry.getVote_no() + 1);
														no_votes.setText(this_entry.getVote_no() + " No Votes");
														no_votes.setTypeface(Typeface.DEFAULT_BOLD);
		
														vote_saved.setVisibility(View.VISIBLE);
													} else
													{
														vote_saved.setText("There was an error casting your vote: " + vote_res + ".  Please contact the developer or try again later." );
														vote_saved.setVisibility(View.VISIBLE);
														vote_action.setVisibility(View.VISIBLE);
														
													}
													
													
												}
												
					}
					}
				
				);

		return child_row;
		
		
		}
	
	
	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Number of recordings collected for the ayah at this group position.
		return iterate_recs.get(groupPosition).get_list_size();
		
	}
	

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// One group per distinct valid surah and ayah pair; zero when the fetch or parse failed.
		return iterate_recs.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, final boolean isExpanded, View convertView,
			ViewGroup parent)
	{

		// The container and its child views are built once per recycled view and stored in its
		// tag; later binds only refresh the text and the Arabic words.
		VoteAyahsViewHolder holder;
		
		LinearLayout SearchContainer  = (LinearLayout)convertView;
		
		
		
		if(convertView == null){ 
			
			holder = new VoteAyahsViewHolder(); 
			
			SearchContainer = new LinearLayout(mctx);
			
	    

	    	SearchContainer.setOrientation(LinearLayout.VERTICAL);
			
			
			holder.header_ayah = new TextView(mctx);
			holder.header_ayah.setTextColor(Color.WHITE);
			holder.header_ayah.setBackgroundColor(mapp.default_header_color_bg);
			holder.header_ayah.setTextSize(mapp.translation_text_size);
			
			SearchContainer.addView(holder.header_ayah);
				    
			
		    holder.AyahContainer = new LinearLayout(mctx);
		    holder.AyahContainer.setGravity(Gravity.CENTER); 
		    
			 holder.OneAyah = new LinearLayout(mctx);
			 holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
			  
		
			holder.ArabicAyah = new FlowLayout(mctx);
			holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
	
		    holder.ayah_english = new TextView(mctx);
		    holder.ayah_english.setTextColor(mapp.translation_fg_color);
		    holder.ayah_english.setBackgroundColor(mapp.translation_bg_color);
		    holder.ayah_english.setTextSize(mapp.translation_text_size);
		    holder.ayah_english.setGravity(Gravity.LEFT);
		    
		    holder.ayah_translit = new TextView(mctx);
		    holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
		    holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
		    holder.ayah_translit.setTextSize(mapp.translit_text_size);
		    holder.ayah_translit.setGravity(Gravity.LEFT);
		    
		    
		    	
		       // Only the first mapp.view_count entries of view_position are used: 0 adds the
		       // Arabic words, 1 the transliteration, 2 the translation, and other values add
		       // nothing. The order is fixed when the holder is built.
		       for (int g = 0; g < mapp.view_count; g++)
		   		{
		   		   	switch (mapp.view_position[g])
		   			{
		   		   	case 0:
		   		   		
		   		   		holder.OneAyah.addView(holder.ArabicAyah);
		   		   		break;
		   		   		
		   		   		case 1:
		   		   		
		   		   			holder.OneAyah.addView(holder.ayah_translit);
		   		   	
		   		   		break;	
		   		   		
		   		   		case 2:
		   		   		
		   		   			holder.OneAyah.addView(holder.ayah_english);
		   		   		
		   		   		break;
		   		   		
		   		   		default:
		   		   		break;
		   			}
		   		}	
		       
		       holder.AyahContainer.addView(holder.OneAyah);
		       
				SearchContainer.addView(holder.AyahContainer);
				    SearchContainer.setTag(holder);}
				    else{ holder = (VoteAyahsViewHolder) convertView.getTag();}
 
		/** Set the string value of the group view objects **/

		
		    final String[] selectionargs = null;
		    	
		    int[] surah_ayah = iterate_recs.get(groupPosition).getSurah_ayah();
		    
		    int surah_number = surah_ayah[0];
		    
		    int ayah_number = surah_ayah[1];
		    
		  	// Surah and ayah numbers are joined into the SQL; a missing row yields an empty string
		  	// instead of failing.
		  	Cursor translit_cursor = mapp.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah="+surah_number+" AND ayah_num="+ayah_number+" ORDER BY ayah_num ASC",selectionargs);
      		String translit = translit_cursor.moveToFirst() ? translit_cursor.getString(0) : "";

		    
		     // Translation text comes from the table named by the first selected translation.
		     Cursor eng_cursor = mapp.mydb.rawQuery("SELECT text FROM "+mapp.selected_translations[0].getSelected_translation_table()+" WHERE sura="+surah_number+" AND aya="+ayah_number+" ORDER BY aya ASC",selectionargs);
			  
			  String eng = eng_cursor.moveToFirst() ? eng_cursor.getString(0) : "";	

			    translit_cursor.close();
			    eng_cursor.close();
			    // surah_desc is indexed by surah minus one, and its columns 0 and 1 supply the two
			    // parts of the name.
			    holder.header_ayah.setText("("+surah_number+":"+ayah_number+ ") Surah "+QuranMetadata.surah_desc[surah_number - 1][0]+ " - " + QuranMetadata.surah_desc[surah_number - 1][1] + " ("+this.getChildrenCount(groupPosition)+" new unapproved recordings)");

			    
				for (int f = 0; f < mapp.view_count; f++)
		   		{
		   		   	switch (mapp.view_position[f])
		   			{
		   		   	case 0:
			   		   		
				   		   	//Set up ArabicAyah Container here so that the item is refreshed per ayah
				   		    holder.ArabicAyah.removeAllViews();
				   		    
				   		    // Word rows live in a table named after the surah number, one row per
				   		    // word of the ayah. The existing word views were cleared just above
				   		    // because the holder is reused.
				   		    Cursor arabic_content = mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \""+surah_number+"\"  WHERE ayah="+ayah_number,selectionargs);
					         
					  		arabic_content.moveToFirst();
					  		
					  		
							// Binary search on the surah's hizb list; a non-negative result means
							// this ayah number is listed there, so a single smaller marker
							// character comes before the words.
							int find_hizb = Arrays.binarySearch(QuranMetadata.hizb[surah_number - 1], ayah_number); 
						    
							if(find_hizb > -1)
							{

									TextView hizb_sign = new TextView(mctx);
							  		hizb_sign.setTypeface(mapp.arabictype);
							  		hizb_sign.setTextSize(mapp.arabic_text_size - 4);
							  		
							  		hizb_sign.setText(Character.toString((char) 1758));
								

									holder.ArabicAyah.addView(hizb_sign);
								
							}
							
							// word_count is the number of rows, while token_count below is column
							// 0 of each row and tells how many of arabic1 to arabic5 make up that
							// word.
							int word_count = arabic_content.getCount();
							
							for (int b = 0; b < word_count; b++)
					  		{
								TextView current_word = new TextView(mctx);
								
								
								
								current_word.setTypeface(mapp.arabictype);
								current_word.setTextColor(mapp.arabic_fg_color);
								current_word.setTextSize(mapp.arabic_text_size);
								current_word.setGravity(Gravity.RIGHT);

					  		
								StringBuffer sb = new StringBuffer();
								int token_count = arabic_content.getInt(0);
								
								
								// Each converted token is inserted at index 0, so tokens end up in
								// reverse column order: arabic1 "A" and arabic2 "B" give "BA".
								for (int c = 0; c < token_count; c++)
								{
									char[] converted_str = mapp.getUnicodeString(arabic_content.getString(c+1));
									sb.insert(0, converted_str);
														
								}
								
								// pause_unicode, when not null, is a base-16 character code placed
								// ahead of the tokens; for example "41" parses to 65.
								String pause_check = arabic_content.getString(6);

								if (pause_check != null)
								{
								sb.insert(0, (char) Integer.parseInt(pause_check, 16));
								}
								
								current_word.setText(sb.toString());
								// The cursor advances only after the row is read, so it moves one
								// row per pass of the loop.
								arabic_content.moveToNext();
								holder.ArabicAyah.addView(current_word);
					  		}

							
							
					  		
							arabic_content.close();
							TextView ayah_number_text = new TextView(mctx);
							ayah_number_text.setTypeface(mapp.arabictype);
							ayah_number_text.setTextColor(mapp.arabic_fg_color);
							ayah_number_text.setTextSize(mapp.arabic_text_size - 4);

							// The ayah number closes the flow, rendered by get_arabic_number at
							// the smaller marker size.
							String ayah_number_str =  mapp.get_arabic_number(ayah_number);
							ayah_number_text.setText(ayah_number_str);
							holder.ArabicAyah.addView(ayah_number_text);
					  				  		
				
		   		   		break;
		   		   		
		   		   		case 1:
		   		   		     // Transliteration goes through Html.fromHtml, so markup in the column
		   		   		     // is applied rather than shown as text.
		   		   		     holder.ayah_translit.setText(Html.fromHtml(translit));
		   		   		     break;
		   		   		     
		   		   		     case 2:
		   		   		     holder.ayah_english.setText(eng);
		   		   		     break;
		   		   		     
		   		   		     default:
		   		   		     break;
		   			}
		   		}	
				

		return SearchContainer;
		
	}

	@Override
	public boolean hasStableIds() {
		// Every id is 0, so the list must not treat ids as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; interaction happens only through the play and vote controls in
		// each child.
		return false;
	}

	
	
	
	
}
