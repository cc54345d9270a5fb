/*
 * Lists the recordings other users shared for one surah and ayah. The constructor fetches them at
 * once through GetHttpJsonAyah. It expects a JSON object keyed by recording id, with a field array
 * as each value, and fills one SharedAyah per key; a failure reply or unparsable text leaves the
 * count at 0. getView builds one row per recording with its username, signed rating, thumbs up and
 * down wired to RateAyahsListener, and a play button that streams its URL through mapp.play_url
 * into the shared seek bar.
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

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedAyahsAdapter extends BaseAdapter {

	MyApplication mapp;
	Context mctx;
	LayoutInflater mInflater;
	SharedAyah shared_ayahs[];
	int total_ayahs;
	ListView mshared_words_list;
	LinearLayout mshared_words_progress;
	SeekBar word_seek_progress;
	String download_progress_text = "0";
	int msurah, mayah;
	
	public SharedAyahsAdapter(Context ctx, MyApplication myapp, SeekBar word_seek, int surah, int ayah) {
		mctx = ctx;
		mapp = myapp;
		word_seek_progress = word_seek;
		// One seek bar is shared by every row's playback, with progress values from 0 to 99.
		word_seek_progress.setMax(99);
		msurah = surah;
		mayah = ayah;

		mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			int msurah = this.msurah;
			int mayah = this.mayah;
			
			GetHttpJsonAyah get_shared_ayahs_json = new GetHttpJsonAyah(mapp, "https://www.recitations.example/sharedayahsand.php",msurah,mayah);
			String shared_ayahs_json_string = get_shared_ayahs_json.get_json();
			
			// A reply of "-1" marks a failed fetch and yields an empty list.
			if (shared_ayahs_json_string.equals("-1")) {
				total_ayahs = 0;
			} else {
				JSONObject json_shared_ayahs = null;

				try {
					json_shared_ayahs = new JSONObject(shared_ayahs_json_string);
				} catch (JSONException e) {
					e.printStackTrace();
					total_ayahs = 0;
					// Returning here leaves shared_ayahs unset; with getCount at 0, no row or item
					// is requested.
					return;
				}

				// If parsing threw, the list was left empty above and this line is not reached.
				total_ayahs = json_shared_ayahs.length();
				
				// Creates one slot per top-level key and fills each with an empty SharedAyah
				// first, so the loop below can call setters on it.
				shared_ayahs = new SharedAyah[total_ayahs];
				
				Log.w("JSONRESP", "The total json objects received are: " + total_ayahs);
				
				for(int i=0; i<total_ayahs; i++){
					shared_ayahs[i] = new SharedAyah();
				}

				Iterator<String> parsed_json = json_shared_ayahs.keys();

				int index = 0;

				// Rows follow the JSONObject's key iteration order. A non-numeric key makes
				// Integer.parseInt throw out of the constructor.
				while (parsed_json.hasNext()) {

					String recorded_id = parsed_json.next();
					shared_ayahs[index].setRecorded_ayah_id(Integer.parseInt(recorded_id));

					JSONArray recording = null;
					try {
						recording = json_shared_ayahs.getJSONArray(recorded_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.w("JSONPARSE", "The first name is: " + recorded_id);

					try {
						// Array layout: 0 surah, 1 ayah, 2 total recordings, 3 URL, 4 username, 5
						// rating, 6 share date, 7 rated marker. A bad element stops the setters at
						// that point and leaves the later fields unset.
						shared_ayahs[index].setSurah(recording.getInt(0));
						shared_ayahs[index].setAyah(recording.getInt(1));
						shared_ayahs[index].setTotal_recs(recording.getInt(2));
						shared_ayahs[index].setUrl(recording.getString(3));
						shared_ayahs[index].setUsername(recording.getString(4));
						shared_ayahs[index].setRating(recording.getInt(5));
						shared_ayahs[index].setDate_shared(recording.getString(6));
						shared_ayahs[index].setRated(recording.getString(7));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Advances even after a parse error, keeping each slot matched to its key.
					index += 1;

				}

			}

		}

	@Override
	public int getCount() {
		return total_ayahs;
	}

	@Override
	public Object getItem(int arg0) {
		return shared_ayahs[arg0];
	}

	@Override
	public long getItemId(int position) {
		// Ids are the server's recording ids, not list positions.
		return shared_ayahs[position].getRecorded_ayah_id();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final LinearLayout shared_word = (LinearLayout) mInflater.inflate(
				R.layout.play_shared_recorded_word, parent, false);

		LinearLayout ratingcontainer = (LinearLayout) shared_word.findViewById(R.id.ratingcontainer);
		
		TextView view = (TextView) shared_word.findViewById(R.id.ratingconf);
		
		String rated_or_not = shared_ayahs[position].getRated();
		
		// A non-empty rated marker hides the vote buttons; an empty marker shows them.
		if(rated_or_not.length() > 0){
			
			ratingcontainer.setVisibility(View.GONE);
		}
		else{
			ratingcontainer.setVisibility(View.VISIBLE);
		}
		
		
		
		TextView user_value = (TextView) shared_word.findViewById(R.id.username_value);
		
		user_value.setText(shared_ayahs[position].getUsername());

		ImageView thumbs_up = (ImageView) shared_word.findViewById(R.id.thumbs_up_btn);
		ImageView thumbs_down = (ImageView) shared_word.findViewById(R.id.thumbs_down_btn);
		
		TextView rating = (TextView) shared_word.findViewById(R.id.rating);
		
		int current_rating = shared_ayahs[position].getRating();
		
		// The sign prefix and colour come from the rating, and then the number is appended: 3
		// shows "+3" in the Arabic text colour, and 0 shows " 0" in black.
		if(current_rating < 0){
			rating.setTextColor(Color.RED);
			rating.setText("-");
		}
		else if(current_rating == 0){
			
			rating.setTextColor(Color.BLACK);
			rating.setText(" ");
		}
		else{
			rating.setTextColor(mapp.default_arabic_fg_color);
			rating.setText("+");
			
		}
		
		rating.append(Integer.toString(shared_ayahs[position].getRating()));
		
	
		// Both listeners share this row's container, rating text and SharedAyah, so a vote from
		// either updates the same objects. They differ only in the vote, +1 or -1.
		thumbs_up.setOnClickListener(new RateAyahsListener(mctx, mapp, shared_ayahs[position].getRecorded_ayah_id(),1, ratingcontainer, shared_ayahs[position], rating));
		thumbs_down.setOnClickListener(new RateAyahsListener(mctx, mapp, shared_ayahs[position].getRecorded_ayah_id(),-1, ratingcontainer, shared_ayahs[position], rating));
		
		final ProgressBar play_word_progress = (ProgressBar) shared_word.findViewById(R.id.play_word_progress);

		ImageView play_word_button = (ImageView) shared_word.findViewById(R.id.single_play_btn);

		play_word_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				
				// With no connection the button stays visible and only a Toast appears.
				if(!mapp.isConnected()){
					mapp.displayToast(mctx, v, "No data connection present,  connect to a wifi or mobile data network and try again", 0);
				}
				else{			
					// The play button is hidden and handed to play_url together with the row's
					// progress bar and the shared seek bar.
					v.setVisibility(View.GONE);
					
					mapp.play_url(shared_ayahs[position].getUrl(), word_seek_progress, v, play_word_progress);
					
				}

			}
		});

		return shared_word;
	}
	
	
	/**
	 * Sends one vote for one recording when a thumb is clicked, and applies the vote locally if
	 * the reply accepts it.
	 */
	class RateAyahsListener implements View.OnClickListener {

		Context mctx;
		MyApplication mapp;
		int mrecorded_ayah_id, mvote;
		SharedAyah mshared_ayah;
		TextView mrating;
		LinearLayout mratingcontainer;

		RateAyahsListener(Context ctx, MyApplication app, int recorded_ayah_id, int vote, LinearLayout ratingcontainer, SharedAyah shared_ayah, TextView rating) {
			mctx = ctx;
			mapp = app;
			mrecorded_ayah_id = recorded_ayah_id;
			mvote = vote;
			mratingcontainer = ratingcontainer;
			mshared_ayah = shared_ayah;
			mrating = rating;
		}

		@Override
		public void onClick(View v) {
		
	        // The request completes inside the click handler, and its text reply decides what
	        // happens next.
	        GetHttpJsonRateAyah rate_ayah = new GetHttpJsonRateAyah(mapp,mrecorded_ayah_id,mvote);
	        
			String result = rate_ayah.get_json();
			
			// A reply of "10", with surrounding whitespace trimmed, is an acceptance. The vote is
			// added to the stored rating, e.g. 3 and -1 give 2; the bare number then replaces the
			// signed text without a colour change, and the vote buttons hide. A reply of "-1"
			// shows an error dialog, and any other reply changes nothing.
			if(result.trim().equals("10")){
				mshared_ayah.setRating(mshared_ayah.getRating() + mvote);
				mrating.setText(String.valueOf(mshared_ayah.getRating()));
				mratingcontainer.setVisibility(View.GONE);
			}
			else if(result.trim().equals("-1")){
				mapp.simple_dialog(mctx, "Error Rating Ayah", "There was an error submitting your rating, try again later..").show();
			}

		}

	}
}
