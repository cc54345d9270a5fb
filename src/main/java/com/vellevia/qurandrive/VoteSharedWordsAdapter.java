/*
 * Downloads a list of word recordings awaiting votes, groups them by surah and ayah, and shows
 * them in an expandable list. Each group shows one ayah (Arabic words, transliteration and
 * translation, in the order set by app settings), and each child shows one recording with play and
 * yes/no vote controls. The constructor does all the fetching and grouping once, filling
 * iterate_recs in ascending surah then ayah order, and the list callbacks only read it afterwards.
 * getGroupView stores each group's Arabic row in groupviews so a child's play handler can
 * highlight the recorded word there. Playback uses the single MediaPlayer held by the application
 * object, so starting one recording resets whatever was playing.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteSharedWordsAdapter extends BaseExpandableListAdapter {
	/**
	 * One Arabic row per group, indexed by group position; entries stay null until that group has
	 * been drawn, which the play handler checks before using one.
	 */
	View[] groupviews;
	final String VOTE_SHARED_RECS_JSON_URL = "https://www.recitation-votes.example/votesharedwords.php";

	HashMap<Integer[], LinkedList<SharedAyah>> final_recs = new HashMap<Integer[], LinkedList<SharedAyah>>();
	String download_progress_text = "0";
	/**
	 * Number of top-level keys in the reply, which sizes shared_words; zero when the request
	 * reports an error.
	 */
	int total_words;
	/**
	 * Flattened groups, one SharedWordCollection per surah and ayah pair; its index is the group
	 * position the list passes to every callback.
	 */
	LinkedList<SharedWordCollection> iterate_recs = new LinkedList<SharedWordCollection>();

	/**
	 * Every parsed recording in key order, including those skipped for an invalid position; only
	 * the grouped ones reach the list.
	 */
	SharedWord[] shared_words;

	static class VoteAyahsViewHolder {
		LinearLayout AyahContainer, OneAyah;
		ProgressBar download_progress;
		TextView header_ayah, ayah_english, ayah_translit;
		FlowLayout ArabicAyah;
		ImageView download_button;
	}

	Context mctx;
	LayoutInflater mInflater;
	ListView mshared_words_list;
	LinearLayout mshared_words_progress;
	/**
	 * Shared by all children: it starts with a maximum of 100 for buffering percentages and is set
	 * to the track length in milliseconds once a stream is prepared.
	 */
	SeekBar word_seek_progress;
	MyApplication mapp;

	/**
	 * The reply string from get_json is used as soon as that call returns, so the whole download
	 * and parse finish before the constructor does.
	 */
	public VoteSharedWordsAdapter(Context ctx, MyApplication myapp, SeekBar word_seek) {
		mctx = ctx;
		mapp = myapp;
		word_seek_progress = word_seek;
		word_seek_progress.setMax(100);
		mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GetHttpJsonVoteWord get_shared_recs_json = new GetHttpJsonVoteWord(VOTE_SHARED_RECS_JSON_URL, mapp);
		String shared_recs_json_string = get_shared_recs_json.get_json();
		// The request helper signals failure with the string "-1"; then no groups exist and
		// groupviews is never allocated, which the list never touches because getGroupCount
		// returns zero.
		if (shared_recs_json_string.equals("-1"))
		{// if error
			total_words = 0;

		} else {// if success
			JSONObject json_shared_recs = new JSONObject();
			try {
				json_shared_recs = new JSONObject(shared_recs_json_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing failed above, json_shared_recs is still empty here, so no groups are shown.
			total_words = json_shared_recs.length();
			shared_words = new SharedWord[total_words];
			Log.w("JSONRESP", "The total json objects received are: " + total_words);
			// iterate through original object
			Iterator<String> parsed_json = json_shared_recs.keys();
			int index = 0;

			// surah -> (ayah -> recordings of that ayah)
			TreeMap<Integer, TreeMap> vote_recs = new TreeMap<Integer, TreeMap>();
			while (parsed_json.hasNext()) {
				shared_words[index] = new SharedWord();
				String recorded_id = parsed_json.next();
				JSONArray recording = null;
				try {
					recording = json_shared_recs.getJSONArray(recorded_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.w("JSONPARSE", "The id is: " + recorded_id);
				try {
					int surah = recording.getInt(0);
					int ayah = recording.getInt(1);
					int word = recording.getInt(2);
					shared_words[index].setSurah(surah);
					shared_words[index].setAyah(ayah);
					shared_words[index].setWord(word);
					shared_words[index].setUrl(recording.getString(3));
					shared_words[index].setTotal_recs(recording.getInt(4));
					shared_words[index].setUsername(recording.getString(5));
					shared_words[index].setVote_yes(recording.getInt(6));
					shared_words[index].setVote_no(recording.getInt(7));
					shared_words[index].setRecorded_word_id(Integer.parseInt(recorded_id));
					// Dropping these keeps later indexing in range: getGroupView reads surah_desc
					// at surah minus one, so surah 0 would read index -1, and the play handler
					// uses word minus one as a child index.
					if (surah < 1 || surah > QuranMetadata.surah_desc.length || ayah < 1 || word < 1) {
						Log.w("JSONPARSE", "Skipping recording with invalid position: " + recorded_id);
					} else if (vote_recs.containsKey(surah)) {
						TreeMap<Integer, LinkedList<SharedWord>> existing_surah = vote_recs.get(surah);
						if (existing_surah.containsKey(ayah)) {
							LinkedList<SharedWord> ayah_recordings = existing_surah.get(ayah);
							ayah_recordings.add(shared_words[index]);
						} else {
							LinkedList<SharedWord> ayah_recordings = new LinkedList<SharedWord>();
							ayah_recordings.add(shared_words[index]);
							existing_surah.put(ayah, ayah_recordings);
						}

					} else {
						TreeMap<Integer, LinkedList<SharedWord>> new_surah = new TreeMap<Integer, LinkedList<SharedWord>>();
						LinkedList<SharedWord> ayah_recordings = new LinkedList<SharedWord>();
						ayah_recordings.add(shared_words[index]);
						new_surah.put(ayah, ayah_recordings);
						vote_recs.put(surah, new_surah);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				index++;
			}

			// TreeMap keys come back sorted, so groups run by ascending surah, then ascending
			// ayah; entries for 2:255, 1:7 and 2:3 give groups 1:7, 2:3, 2:255.
			ArrayList list_surahs = new ArrayList(vote_recs.keySet());
			Iterator surah_iterator = list_surahs.listIterator();
			while (surah_iterator.hasNext()) {
				int surah = (Integer) surah_iterator.next();
				TreeMap ayahs = vote_recs.get(surah);
				ArrayList list_ayahs = new ArrayList(ayahs.keySet());
				Iterator ayah_iterator = list_ayahs.listIterator();

				while (ayah_iterator.hasNext()) {
					int ayah = (Integer) ayah_iterator.next();
					LinkedList<SharedWord> rec_list = (LinkedList<SharedWord>) ayahs.get(ayah);
					SharedWordCollection surah_ayah_entry = new SharedWordCollection();
					int[] surah_ayah = new int[2];
					surah_ayah[0] = surah;
					surah_ayah[1] = ayah;
					surah_ayah_entry.setSurah_ayah(surah_ayah);
					surah_ayah_entry.setRecording_list(rec_list);

					iterate_recs.add(surah_ayah_entry);
				}
			}
			// One slot per group so getGroupView can store its Arabic row by position.
			groupviews = new View[iterate_recs.size()];

		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so each row's listeners capture
	 * this call's entry and views. Voted state is read from the SharedWord, so a row redrawn after
	 * voting still shows the saved message. Visibility 0 is VISIBLE and 8 is GONE.
	 */
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final SharedWord this_entry = (SharedWord) iterate_recs.get(groupPosition).getRecording_list()
				.get(childPosition);
		LinearLayout child_row = (LinearLayout) mInflater.inflate(R.layout.vote_word, null);
		TextView username = (TextView) child_row.findViewById(R.id.record_user);
		username.setText(this_entry.getUsername() + " (" + this_entry.getTotal_recs() + " approved recordings)");

		TextView word_label = (TextView) child_row.findViewById(R.id.word_info_label);
		word_label.setText("Word (" + this_entry.surah + ":" + this_entry.ayah + ":" + this_entry.word + ")");
		word_label.setGravity(17);
		final TextView vote_saved = (TextView) child_row.findViewById(R.id.vote_rec_ayah_saved);
		// The layout's original saved message is kept so a successful vote can restore it after a
		// failed attempt replaced it with error text.
		final CharSequence saved_text = vote_saved.getText();
		boolean hasvoted = this_entry.isVoted();
		final TextView yes_votes = (TextView) child_row.findViewById(R.id.vote_ayah_rec_yes_votes);
		yes_votes.setText(this_entry.getVote_yes() + " Yes Votes - ");
		final TextView no_votes = (TextView) child_row.findViewById(R.id.vote_ayah_rec_no_votes);
		no_votes.setText(this_entry.getVote_no() + " No Votes");
		final ImageView play_rec = (ImageView) child_row.findViewById(R.id.vote_rec_ayah_play);
		final LinearLayout vote_action = (LinearLayout) child_row.findViewById(R.id.vote_action);
		final ProgressBar play_rec_progress = (ProgressBar) child_row.findViewById(R.id.vote_ayah_rec_play_progress);
		final ProgressBar vote_progress = (ProgressBar) child_row.findViewById(R.id.vote_rec_ayah_progress);
		// Recordings already voted on show only the saved message; the others show only the vote
		// buttons.
		if (hasvoted) {
			vote_saved.setVisibility(0);
			vote_action.setVisibility(8);
		} else {
			vote_saved.setVisibility(8);
			vote_action.setVisibility(0);
		}
		play_rec.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// highlight the recorded word in the group's Arabic row while it plays
				FlowLayout arabic_words = (FlowLayout) groupviews[groupPosition];
				// Word numbers are one-based, so word 3 maps to child 2 of the Arabic row.
				int word_child = this_entry.word - 1;
				// the last child of the row is the ayah number
				final TextView word_to_highlight = (arabic_words != null && word_child >= 0
						&& word_child < arabic_words.getChildCount() - 1)
								? (TextView) arabic_words.getChildAt(word_child) : null;
				if (word_to_highlight != null) {
					word_to_highlight.setBackgroundColor(Color.YELLOW);
				}
				String url_to_play = this_entry.getUrl();
				// Reset returns the shared player to its idle state, stopping any other recording,
				// which setDataSource needs. Hiding the play button blocks a second tap until
				// completion or a failed prepare brings it back.
				mapp.mp.reset();
				v.setVisibility(8);
				try {
					mapp.mp.setDataSource(url_to_play);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Completion restores the play button, hides the play progress and returns the
				// highlighted word to the Arabic background color.
				mapp.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mpo) {
						v.setVisibility(0);
						play_rec_progress.setVisibility(8);
						if (word_to_highlight != null) {
							word_to_highlight.setBackgroundColor(mapp.arabic_bg_color);
						}
					}
				});
				mapp.mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						// Buffering reports a percentage, which the seek bar shows as its
						// secondary progress.
						word_seek_progress.setSecondaryProgress(percent);

					}
				});
				// The stream is prepared asynchronously, so the UI thread does not wait on the
				// network; getDuration depends on this step finishing, so playback starts in
				// onPrepared. The listener clears itself, as the other players prepare the same
				// MediaPlayer. A stream that fails ends in the completion listener above.
				mapp.mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer player) {
						player.setOnPreparedListener(null);
						int mediaFileLengthInMilliseconds = mapp.mp.getDuration();
						word_seek_progress.setMax(mediaFileLengthInMilliseconds);
						// Touching the bar jumps playback to the bar's current position, but only
						// while the player is running; returning false lets the bar handle the
						// touch itself.
						word_seek_progress.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								if (mapp.mp.isPlaying()) {
									int playPositionInMillisecconds = word_seek_progress.getProgress();
									mapp.mp.seekTo(playPositionInMillisecconds);
								}
								return false;
							}
						});
						play_rec_progress.setVisibility(0);
						mapp.mp.start();
						mapp.primarySeekBarProgressUpdater(word_seek_progress, mediaFileLengthInMilliseconds, mapp.mp);
					}
				});
				try {
					// If the player is in a state that refuses prepareAsync, the exception is
					// caught and the play button comes back so the user can try again.
					mapp.mp.prepareAsync();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					v.setVisibility(0);
				}
			}
		});
		// Sends an approval (value 1) with the recording id and position and uses the reply inside
		// the click. A trimmed reply of "10" counts as success, and the shown count is raised by
		// one locally rather than fetched again. Any other two-character reply, such as "-1",
		// appears in the error text and the buttons return. A reply of any other length leaves the
		// buttons hidden with no message.
		Button vote_yes = (Button) child_row.findViewById(R.id.vote_rec_ayah_approve);
		vote_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vote_action.setVisibility(8);
				vote_progress.setVisibility(0);
				GetHttpJsonVoteWordApproval voter = new GetHttpJsonVoteWordApproval(mapp,
						this_entry.getRecorded_word_id(), 1, this_entry.getSurah(), this_entry.getAyah(),
						this_entry.getWord());
				String vote_res = voter.get_json();
				vote_progress.setVisibility(8);
				if (vote_res.trim().length() == 2) {
					if (Integer.parseInt(vote_res.trim()) == 10) {
						this_entry.setVoted(true);
						vote_saved.setText(saved_text);
						vote_saved.setVisibility(0);
						this_entry.setVote_yes(this_entry.getVote_yes() + 1);
						yes_votes.setText(this_entry.getVote_yes() + " Yes Votes - ");
						yes_votes.setTypeface(Typeface.DEFAULT_BOLD);
					} else {
						vote_saved.setText("There was an error casting your vote: " + vote_res
								+ ".  Please contact the developer or try again later.");
						vote_saved.setVisibility(0);
						vote_action.setVisibility(0);
					}

				}
			}
		});
		// Same flow as the yes button with a vote value of -1, updating the no count instead.
		Button vote_no = (Button) child_row.findViewById(R.id.vote_rec_ayah_disapprove);

		vote_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vote_action.setVisibility(8);
				vote_progress.setVisibility(0);
				GetHttpJsonVoteWordApproval voter = new GetHttpJsonVoteWordApproval(mapp,
						this_entry.getRecorded_word_id(), -1, this_entry.getSurah(), this_entry.getAyah(),
						this_entry.getWord());
				String vote_res = voter.get_json();
				vote_progress.setVisibility(8);

				if (vote_res.trim().length() == 2) {
					if (Integer.parseInt(vote_res.trim()) == 10) {
						this_entry.setVoted(true);
						vote_saved.setText(saved_text);
						this_entry.setVote_no(this_entry.getVote_no() + 1);
						no_votes.setText(this_entry.getVote_no() + " No Votes");
						no_votes.setTypeface(Typeface.DEFAULT_BOLD);
						vote_saved.setVisibility(0);

					} else {
						vote_saved.setText("There was an error casting your vote: " + vote_res
								+ ".  Please contact the developer or try again later.");
						vote_saved.setVisibility(0);
						vote_action.setVisibility(0);
					}
				}
			}
		});
		return child_row;
	}

	/**
	 * Children are the recordings grouped under this surah and ayah.
	 */
	public int getChildrenCount(int groupPosition) {
		return iterate_recs.get(groupPosition).get_list_size();
	}

	/**
	 * Groups and children are not exposed as objects; the views read iterate_recs directly by
	 * position.
	 */
	public Object getGroup(int groupPosition) {
		return null;
	}

	public int getGroupCount() {
		return iterate_recs.size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Builds the view tree once per new container and keeps its parts in a VoteAyahsViewHolder
	 * tag; a recycled container only has its text refilled. Orientation 1 is vertical, gravity 17
	 * centers and gravity 3 aligns left.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		VoteAyahsViewHolder holder;
		LinearLayout SearchContainer = (LinearLayout) convertView;
		if (convertView == null) {
			holder = new VoteAyahsViewHolder();
			SearchContainer = new LinearLayout(mctx);
			SearchContainer.setOrientation(1);
			holder.header_ayah = new TextView(mctx);
			holder.header_ayah.setTextColor(Color.WHITE);
			holder.header_ayah.setBackgroundColor(mapp.default_header_color_bg);
			holder.header_ayah.setTextSize(mapp.translation_text_size);
			SearchContainer.addView(holder.header_ayah);
			holder.AyahContainer = new LinearLayout(mctx);
			holder.AyahContainer.setGravity(17);
			holder.OneAyah = new LinearLayout(mctx);
			holder.OneAyah.setOrientation(1);
			holder.ArabicAyah = new FlowLayout(mctx);
			holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
			holder.ayah_english = new TextView(mctx);
			holder.ayah_english.setTextColor(mapp.translation_fg_color);
			holder.ayah_english.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english.setTextSize(mapp.translation_text_size);
			holder.ayah_english.setGravity(3);
			holder.ayah_translit = new TextView(mctx);
			holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
			holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
			holder.ayah_translit.setTextSize(mapp.translit_text_size);
			holder.ayah_translit.setGravity(3);

			// view_position lists which blocks to show and in what order (0 Arabic, 1
			// transliteration, 2 translation), and only the first view_count entries count; a
			// recycled container keeps the order it was built with.
			for (int view_index = 0; view_index < mapp.view_count; view_index++) {
				switch (mapp.view_position[view_index]) {
				case 0:
					holder.OneAyah.addView(holder.ArabicAyah);
					break;
				case 1:
					holder.OneAyah.addView(holder.ayah_translit);
					break;
				case 2:
					holder.OneAyah.addView(holder.ayah_english);
					break;

				}
			}
			holder.AyahContainer.addView(holder.OneAyah);
			SearchContainer.addView(holder.AyahContainer);
			SearchContainer.setTag(holder);
		} else {
			holder = (VoteAyahsViewHolder) convertView.getTag();

		}
		String[] selectionargs = null;
		int[] surah_ayah = iterate_recs.get(groupPosition).getSurah_ayah();
		int surah_number = surah_ayah[0];
		int ayah_number = surah_ayah[1];
		// Surah and ayah are integers from the parsed reply, joined into the SQL; a missing row
		// yields an empty string rather than an error.
		Cursor translit_cursor = mapp.mydb.rawQuery(
				"SELECT ayah FROM public_quran_eng_translit WHERE surah=" + surah_number + " AND ayah_num="
						+ ayah_number + " ORDER BY ayah_num ASC",
				selectionargs);
		String translit = translit_cursor.moveToFirst() ? translit_cursor.getString(0) : "";
		// The translation table is the table name of the first selected translation.
		Cursor eng_cursor = mapp.mydb.rawQuery("SELECT text FROM "
				+ mapp.selected_translations[0].getSelected_translation_table() + " WHERE sura=" + surah_number
				+ " AND aya=" + ayah_number + " ORDER BY aya ASC", selectionargs);
		String eng = eng_cursor.moveToFirst() ? eng_cursor.getString(0) : "";// English translation
		translit_cursor.close();
		eng_cursor.close();

		// surah_desc is indexed by surah minus one, so surah 2 reads row 1, and columns 0 and 1 of
		// that row follow the word Surah in the header.
		holder.header_ayah.setText(
				"(" + (surah_number) + ":" + ayah_number + ") Surah " + QuranMetadata.surah_desc[surah_number - 1][0]
						+ " - " + QuranMetadata.surah_desc[surah_number - 1][1] + " ("
						+ getChildrenCount(groupPosition) + " new unapproved recordings" + ")");
		for (int view_index = 0; view_index < mapp.view_count; view_index++) {
			switch (mapp.view_position[view_index]) {
			case 0:
				// Old word views are removed first because the container may be recycled from
				// another group.
				holder.ArabicAyah.removeAllViews();
				// Each surah has its own table, named by its number and quoted because the name is
				// numeric; each row for the ayah is one word.
				Cursor arabic_content = mapp.corpusdb.rawQuery(
						"SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \""
								+ surah_number + "\"  WHERE ayah=" + ayah_number,
						selectionargs);
				arabic_content.moveToFirst();
				// getCount is the number of word rows, while column 0 of each row is how many of
				// the five arabic columns hold tokens.
				int word_count = arabic_content.getCount();
				for (int word_index = 0; word_index < word_count; word_index++) {

					final TextView word = new TextView(mctx);
					word.setTypeface(mapp.arabictype);
					word.setTextColor(mapp.arabic_fg_color);
					word.setTextSize(mapp.arabic_text_size);
					word.setGravity(5);
					StringBuffer sb = new StringBuffer();
					int token_count = arabic_content.getInt(0);
					for (int token_index = 0; token_index < token_count; token_index++) {
						// Each converted token is inserted at the front, so tokens end up in
						// reverse column order; tokens A, B, C build CBA.
						char[] converted_str = mapp.getUnicodeString(arabic_content.getString(token_index + 1));
						sb.insert(0, converted_str);
					}
					String pause_check = arabic_content.getString(6);
					// A null pause column means the word has no pause mark; otherwise the mark
					// goes before all tokens.
					if (pause_check != null)
					{
						// pause mark is stored as a hex code point
						sb.insert(0, (char) Integer.parseInt(pause_check, 16));
					}
					word.setText(sb.toString());
					arabic_content.moveToNext();
					holder.ArabicAyah.addView(word);
				}
				arabic_content.close();
				// The ayah number is added after the words as the last child, which is why the
				// play handler never highlights the final child.
				TextView ayah_number_text = new TextView(mctx);
				ayah_number_text.setTypeface(mapp.arabictype);
				ayah_number_text.setTextColor(mapp.arabic_fg_color);
				ayah_number_text.setTextSize(mapp.arabic_text_size - 4);
				ayah_number_text.setText(mapp.get_arabic_number(ayah_number));
				holder.ArabicAyah.addView(ayah_number_text);
				break;
			case 1:
				// Transliteration text goes through Html.fromHtml, so markup in it is rendered
				// rather than shown.
				holder.ayah_translit.setText(Html.fromHtml(translit));
				break;
			case 2:
				holder.ayah_english.setText(eng);
				break;
			}
		}

		// kept so a child's play button can highlight its word in this row
		groupviews[groupPosition] = holder.ArabicAyah;
		return SearchContainer;

	}

	/**
	 * Every id is zero, so ids are declared unstable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Rows act only through their own buttons, so children are not selectable.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
