/*
 * Shows the community ayah recordings that are waiting for votes. onCreate restores any saved
 * application state and starts VoteAyahs. That task shows a loading dialog and creates a SeekBar
 * on the main thread, then builds the VoteSharedAyahsAdapter on a background thread. Afterwards it
 * builds the screen: a count line, an empty-list notice, the seek bar, the expandable list and the
 * player controls. onDestroy sets activity_destroyed and dismisses the dialog, so a late
 * onPostExecute leaves the closed activity alone.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 
 * After-login functionality for voting on community recordings
 *
 */
public class VoteSharedAyahs extends Activity {
	MyApplication mapp;
	LinearLayout vote_ayahs;
	ExpandableListView vote_ayahs_list;
	VoteSharedAyahsAdapter shared_ayah_recs;
	Context mctx;
	LinearLayout vote_words_progress;
	ProgressBar vote_words_loading;
	TextView loading_label;
	AlertDialog.Builder builder;
	AlertDialog progress_alert;
	int msurah;
	int mayah;
	int mword;
	String mword_to_play;
	Button cancel_dialog;
	LinearLayout shared_words_dialog;
	TestAyahPlayer2 bottom_controls;
	/**
	 * Set in onDestroy and read in onPostExecute; both run on the main thread, so the two do not
	 * race.
	 */
	boolean activity_destroyed;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mctx = this;
		mapp = (MyApplication) getApplication();
		mapp.check_initialized();
		// savedInstanceState is non-null only when the activity is recreated; in that case the
		// "current_state" bundle, if present, is handed back to the application.
		if(savedInstanceState != null)
		{
			if(savedInstanceState.containsKey("current_state"))
				mapp.set_current_state(savedInstanceState.getBundle("current_state"));
		}
		
		mctx = this;
		// doInBackground ignores its arguments, so an empty array is passed.
		new VoteAyahs().execute(new Context[0]);
		
	}
	
	@Override
	protected void onDestroy() {
		activity_destroyed = true;
		if (progress_alert != null && progress_alert.isShowing()) {
			progress_alert.dismiss();
		}
		super.onDestroy();
	}
	
	public class VoteAyahs extends AsyncTask<Context, Integer, String> {
		SeekBar word_seekbar;

		@Override
		protected String doInBackground(Context... params) {
			// Receives the SeekBar made in onPreExecute, which always finishes before this runs,
			// so the adapter and the layout share that one bar.
			shared_ayah_recs = new VoteSharedAyahsAdapter(mctx,mapp,word_seekbar);
			return "success";
		}
		
		/**
		 * Runs before doInBackground, so the loading dialog is already showing while the list is
		 * fetched.
		 */
		protected void onPreExecute()
		{
			
			// display a loading screen here since it will take a second for this screen appear
			vote_words_progress  = new LinearLayout(mctx);
			vote_words_progress.setGravity(Gravity.CENTER);
			vote_words_loading = new ProgressBar(mctx,null,android.R.attr.progressBarStyleInverse);
			loading_label = new TextView(mctx);
			loading_label.setText("Retrieving shared ayahs list...");
			vote_words_progress.addView(loading_label);
			vote_words_progress.addView(vote_words_loading);
			
			builder = new AlertDialog.Builder(mctx);
			builder.setTitle("Loading Unapproved Community Ayah Recordings");
			builder.setView(vote_words_progress);
			
			
			progress_alert = builder.create();
			progress_alert.show();
			word_seekbar = new SeekBar(mctx);
		}
		
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// onDestroy already dismissed the dialog if it was showing, so the method returns
			// before setContentView.
			if (activity_destroyed) {
				return;
			}
			
			// remove the progress dialog
			progress_alert.dismiss();
			vote_ayahs  = new LinearLayout(mctx);
			vote_ayahs.setBackgroundColor(mapp.universal_bg_color);
			
			
			vote_ayahs.setOrientation(LinearLayout.VERTICAL);
			
			vote_ayahs_list = new ExpandableListView(mctx);
			
			
			
			// A wrap-content height with weight 1 lets the list take the space left between the
			// seek bar above it and the player controls below it.
			vote_ayahs_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
			vote_ayahs_list.setAdapter(shared_ayah_recs);
			vote_ayahs_list.setCacheColorHint(mapp.universal_bg_color);
			
			
			
			
			// show total number of ayahs
			TextView word_cnt = new TextView(mctx);
			word_cnt.setText("There are " + shared_ayah_recs.total_ayahs + " unapproved community shared recordings");
			word_cnt.setGravity(Gravity.CENTER);
			word_cnt.setTextColor(Color.BLUE);
			vote_ayahs.addView(word_cnt);
			
			TextView no_recordings = new TextView(mctx);
			no_recordings.setTextColor(mapp.default_arabic_fg_color);
			no_recordings.setText("\nThere are no ayah recordings to vote on at this time.  Please check back later, Jazak Allah Khayran for participating!");
			no_recordings.setTypeface(Typeface.DEFAULT_BOLD);
			// With zero recordings the count line still reads "There are 0 ..." and the notice is
			// shown below it.
			if(shared_ayah_recs.total_ayahs == 0)
			no_recordings.setVisibility(View.VISIBLE);
			else
			no_recordings.setVisibility(View.GONE);
			vote_ayahs.addView(no_recordings);
			
			
			
			
			vote_ayahs.addView(word_seekbar);
			
			
			
			vote_ayahs.addView(vote_ayahs_list);
			
			bottom_controls = new TestAyahPlayer2(mctx,mapp);
			vote_ayahs.addView(bottom_controls);
			
			
			// set the content view
			setContentView(vote_ayahs);
		}
	}

}
