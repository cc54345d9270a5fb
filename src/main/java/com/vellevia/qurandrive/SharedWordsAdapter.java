/*
 * Fetches the shared recordings for one surah, ayah and word and shows each as a list row that can
 * be played and voted on. The constructor gets the JSON through GetHttpJsonWord, turns each entry
 * into a SharedWord and keeps only the entries that parse, so shared_words and total_words are
 * filled before the list asks for anything. getView builds every row from that array. Each row's
 * thumbs buttons get a RateWordListener that posts a +1 or -1 vote and updates the same SharedWord
 * and rating view in place. The play button sends the row's URL and the shared seek bar to
 * mapp.play_url.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedWordsAdapter extends BaseAdapter{
	
	MyApplication mapp;
	Context mctx;
	LayoutInflater mInflater;
	SeekBar word_seek_progress;
	
	SharedWord[] shared_words;
	ListView mshared_words_list;
	LinearLayout mshared_words_progress;
	
	String download_progress_text = "0";
	
	int total_words, msurah, mayah, mword;
	
	final String SHARED_WORDS_JSON_URL = 
			"https://www.wordshare.example/onesharedwordand.php";
	
	public SharedWordsAdapter(Context ctx, 
							  MyApplication myapp,
							  SeekBar word_seek,
							  int surah, 
							  int ayah, 
							  int word){
		
		this.mctx = ctx;
		this.mapp = myapp;
		this.word_seek_progress = word_seek;
		// Every row plays through this one seek bar, so its range is set once here to 0..99.
		this.word_seek_progress.setMax(99);
		
		this.msurah = surah;
		this.mayah = ayah;
		this.mword = word;
		
		mInflater = (LayoutInflater) mctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//fetch the shared words json for this surah, ayah and word
		GetHttpJsonWord get_shared_words_json = 
				new GetHttpJsonWord(this.mapp, 
									SHARED_WORDS_JSON_URL, 
									this.msurah, 
									this.mayah, 
									this.mword);
		
		// The fetch runs inside the constructor, so the rows exist, or the list is empty, before
		// the adapter is attached.
		String shared_words_json_string = get_shared_words_json.get_json();
		
		// On the "-1" result shared_words is never assigned, but getCount returns 0, so no row
		// ever indexes the array.
		if(shared_words_json_string.equals("-1")){
			total_words = 0;
		}
		else{
			JSONObject json_shared_words = null;
			try {
				
				json_shared_words = 
						new JSONObject(shared_words_json_string);
			} 
			catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			// JSON that cannot be parsed gives an empty array rather than null, so getItem and
			// getView keep a valid array.
			if (json_shared_words == null) {
				total_words = 0;
				shared_words = new SharedWord[0];
			}
			else {
				Log.w("JSONRESP", 
						"The total json objects received are: " +
							String.valueOf(json_shared_words.length()));
				
				Iterator<String> parsed_json = 
						json_shared_words.keys();
				
				List<SharedWord> parsed_words = new ArrayList<SharedWord>();
				while(parsed_json.hasNext()) {
					SharedWord shared_word = 
							new SharedWord();
					
					String recorded_id = 
							parsed_json.next();
					
					// Each key must be a numeric recording id; a key such as "abc" drops only that
					// entry and the loop moves to the next key.
					try {
						shared_word.setRecorded_word_id(
								Integer.parseInt(recorded_id));
					}
					catch (NumberFormatException e) {
						
						e.printStackTrace();
						continue;
					}
					
					JSONArray recording = null;
					try {
						recording = 
								json_shared_words.getJSONArray(recorded_id);
					} 
					catch (JSONException e) {
						
						e.printStackTrace();
						continue;
					}
					
					Log.w("JSONPARSE", "The first name is: " + recorded_id);
					
					// Each value is read by position: surah, ayah, word, url, rating, date shared,
					// username, rated. An array that is too short or holds the wrong type at any
					// of these positions drops the whole entry.
					try {
						shared_word.setSurah(recording.getInt(0));
						shared_word.setAyah(recording.getInt(1));
						shared_word.setWord(recording.getInt(2));
						shared_word.setUrl(recording.getString(3));
						shared_word.setRating(recording.getInt(4));
						shared_word.setDate_shared(recording.getString(5));
						shared_word.setUsername(recording.getString(6));
						shared_word.setRated(recording.getString(7));
						
					} 
					catch (JSONException e) {
						
						e.printStackTrace();
						continue;
					}
					
					parsed_words.add(shared_word);
				}
				
				// The array holds only the entries that were kept, so with three keys of which one
				// is not numeric, total_words becomes 2.
				shared_words =
						parsed_words.toArray(new SharedWord[parsed_words.size()]);
				
				total_words = shared_words.length;
			}
		}
	}

	@Override
	public int getCount() {
		
		return total_words;
		
	}

	@Override
	public Object getItem(int position) {
		
		return shared_words[position];
	}

	@Override
	public long getItemId(int position) {
	
		// The recording id serves as the row id, so ids come from the server rather than from list
		// positions.
		return shared_words[position].getRecorded_word_id();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new row and its listeners.
		LinearLayout shared_word = 
				(LinearLayout) mInflater.inflate(R.layout.play_shared_recorded_word, parent, false);
		
		final LinearLayout ratingcontainer = 
				(LinearLayout) shared_word.findViewById(R.id.ratingcontainer);
		
		final TextView ratingconf = 
				(TextView) shared_word.findViewById(R.id.ratingconf);
		
		//check to see if rated before
		String rated_or_not = this.shared_words[position].getRated();
		// Any non-empty rated string hides the vote buttons, so a recording is voted on once per
		// fetched state.
		if ( rated_or_not.length() > 0){
			ratingcontainer.setVisibility(View.GONE);
		}
		else{
			ratingcontainer.setVisibility(View.VISIBLE);
		}
		
		//containers
		TextView user_value = 
				(TextView) shared_word.findViewById(R.id.username_value);
		user_value.setText(this.shared_words[position].getUsername());
		
		final ImageView thumbs_up_btn =
				(ImageView) shared_word.findViewById(R.id.thumbs_up_btn);
		
		final ImageView thumbs_down_btn =
				(ImageView) shared_word.findViewById(R.id.thumbs_down_btn);
		
		final TextView rating = (TextView) shared_word.findViewById(R.id.rating);
		rating.setText(Integer.toString(this.shared_words[position].getRating()));
		
		int current_rating = this.shared_words[position].getRating();
		// The sign of the rating sets the colour: -2 shows red, 0 black and 3 the app's default
		// arabic foreground colour.
		if (current_rating < 0){
			rating.setTextColor(Color.RED);
		}
		else if (current_rating == 0){
			rating.setTextColor(Color.BLACK);
		}
		else{
			rating.setTextColor(mapp.default_arabic_fg_color);
		}
		
		// Both buttons share the row's container, SharedWord and rating view and differ only in
		// the vote, +1 here and -1 below.
		thumbs_up_btn.setOnClickListener(new RateWordListener(this.mctx,
													   		  this.mapp,
													   		  this.shared_words[position].getRecorded_word_id(),
													   		  1,
													   		  ratingcontainer,
													   		  this.shared_words[position],
													   		  rating));
		
		thumbs_down_btn.setOnClickListener(new RateWordListener(this.mctx,
																this.mapp,
																this.shared_words[position].getRecorded_word_id(),
																-1,
																ratingcontainer,
																this.shared_words[position],
																rating));
		
		final ProgressBar play_word_progress =
				(ProgressBar) shared_word.findViewById(R.id.play_word_progress);
		
		ImageView play_word_button = 
				(ImageView) shared_word.findViewById(R.id.single_play_btn);
		
		play_word_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
					// When offline, the button stays visible and only a toast is shown, so the
					// user can tap again after connecting.
					if ( mapp.isConnected() == false ){
						String message = "No data connection present,  connect to a wifi or mobile data network and try again";
						mapp.displayToast( mctx, v, message, 0 );
					}
					else{	
						// The play button is hidden before playback is handed to mapp.play_url,
						// together with the row's progress bar.
						v.setVisibility(View.GONE);
						mapp.play_url( shared_words[position].getUrl(), word_seek_progress, v, play_word_progress);
					}
			}
		});
		
		return shared_word;
		
	}
	
	/**
	 * Handles one vote for one recording. It keeps the vote direction and the views it must update
	 * after the server answers.
	 */
	class RateWordListener implements View.OnClickListener{
				
		Context mctx;
		SharedWord mshared_word;
		int mrecorded_word_id, mvote;
		MyApplication mapp;
		LinearLayout mratingcontainer;
		TextView mrating;
		
		RateWordListener(Context ctx, 
						 MyApplication app,
						 int recorded_word_id, 
						 int vote, 
						 LinearLayout ratingcontainer,
						 SharedWord shared_word,
						 TextView rating){
			
			this.mctx = ctx;
			this.mapp = app;
			this.mrecorded_word_id = recorded_word_id;
			this.mvote = vote;
			this.mratingcontainer = ratingcontainer;
			this.mshared_word = shared_word;
			this.mrating = rating;
		}

		@Override
		public void onClick(View v) {
			
			GetHttpJsonRateWord rate_word =
					new GetHttpJsonRateWord(mapp, 
											mrecorded_word_id, 
											mvote);
			
			String result = rate_word.get_json();
			
			// A trimmed "10" counts as success: the vote is added to the stored rating (4 with a
			// vote of -1 becomes 3), the text is refreshed and the buttons are hidden. "-1" shows
			// an error dialog, and any other answer leaves the row unchanged.
			if ( result.trim().equals("10") ){
				mshared_word.setRating(mshared_word.getRating() + mvote);
				mrating.setText( String.valueOf(mshared_word.getRating()) );
				mratingcontainer.setVisibility(View.GONE);
			}
			else if ( result.trim().equals("-1") ){
				mapp.simple_dialog(mctx, 
								   "Error Rating Word", 
								   "There was an error submitting your rating, try again later..").show();
				
			}
		}		
	}

}
