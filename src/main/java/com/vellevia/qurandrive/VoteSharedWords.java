/*
 * Loads the community word recordings that are waiting for votes and shows them in an expandable
 * list. onCreate restores the application state from the saved bundle, checks that the app is
 * initialized, then starts VoteWords. That task shows a loading dialog, builds the
 * VoteSharedWordsAdapter off the UI thread, then replaces the dialog with a vertical layout
 * holding a count label, an empty-state message, a seek bar, the list and player controls. The
 * activity_destroyed flag, set in onDestroy, stops the task from building views for an activity
 * that is already gone.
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

public class VoteSharedWords extends Activity {
	Context mctx;
	MyApplication mapp;
	VoteSharedWordsAdapter shared_word_recs;
	ProgressBar vote_words_loading;
	LinearLayout vote_words_progress;
	TextView loading_label;
	Button cancel_dialog;
	AlertDialog progress_alert;
	AlertDialog.Builder builder;
	LinearLayout vote_words;
	int msurah, mayah, mword;
	String mword_to_play;
	ExpandableListView vote_ayahs_list;
	LinearLayout shared_words_dialog;
	TestAyahPlayer2 bottom_controls;
	/**
	 * Set only in onDestroy; onPostExecute checks it, because the background task can finish after
	 * the activity is torn down.
	 */
	boolean activity_destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mctx = this;
		mapp = (MyApplication) this.getApplication();
		// The saved state is handed back to the application before check_initialized runs, so that
		// check sees the restored state.
		if (savedInstanceState != null &&
				savedInstanceState.containsKey("current_state")){
		  mapp.set_current_state(savedInstanceState.getBundle("current_state"));
		}
		mapp.check_initialized();

		
		mctx = this;
		
		new VoteWords().execute();
		
	}
	
	@Override
	protected void onDestroy() {
		activity_destroyed = true;
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed before super.onDestroy.
		if (progress_alert != null && progress_alert.isShowing()) {
			progress_alert.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Populates list of words to be approved
	 */
	public class VoteWords extends AsyncTask<Context, Integer, String> {
		SeekBar word_seekbar;
		@Override
		protected void onPreExecute() {
			vote_words_progress = new LinearLayout(mctx);
			vote_words_progress.setGravity(Gravity.CENTER);
			vote_words_loading = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
			
			loading_label = new TextView(mctx);
			loading_label.setText("Retrieving shared words list...");
	
			vote_words_progress.addView(loading_label);
			vote_words_progress.addView(vote_words_loading);
			builder = new AlertDialog.Builder(mctx);
			builder.setTitle("Loading Unapproved Community Word Recordings");
			builder.setView(vote_words_progress);
			progress_alert = builder.create();
			progress_alert.show();
			// Created here on the UI thread, before doInBackground runs, so the adapter built
			// there can be given this same control.
			word_seekbar = new SeekBar(mctx);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Returns before progress_alert is dismissed or any view is built, since the activity
			// and its dialog were already cleaned up in onDestroy.
			if (activity_destroyed) {
				return;
			}
			progress_alert.dismiss();
			vote_words = new LinearLayout(mctx);
			vote_words.setBackgroundColor(mapp.universal_bg_color);
			vote_words.setOrientation(LinearLayout.VERTICAL);
			vote_ayahs_list = new ExpandableListView(mctx);
			
			
			// With a height of WRAP_CONTENT and a weight of 1, the list takes the height left over
			// by the label, message, seek bar and bottom controls.
			vote_ayahs_list.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			vote_ayahs_list.setAdapter(shared_word_recs);
			vote_ayahs_list.setCacheColorHint(mapp.universal_bg_color);
			
			TextView word_cnt = new TextView(mctx);
			word_cnt.setText("There are " + shared_word_recs.total_words + 
					" unapproved community shared recordings to vote on");

			word_cnt.setGravity(Gravity.CENTER);
			word_cnt.setTextColor(Color.BLUE);
			vote_words.addView(word_cnt);

			TextView no_recordings = new TextView(mctx);
			no_recordings.setTextColor(mapp.default_arabic_fg_color);
			no_recordings.setText("\nThere are no unapproved community word recordings to vote on at this time.  Please check back later, Jazak Allah Khayran for participating!");

			no_recordings.setTypeface(Typeface.DEFAULT_BOLD);
			// The message is added every time but stays visible only when the adapter reports zero
			// words; otherwise it is GONE and takes no space.
			if (shared_word_recs.total_words == 0) {
				no_recordings.setVisibility(View.VISIBLE);
			} else {
				no_recordings.setVisibility(View.GONE);
			}

			vote_words.addView(no_recordings);
			vote_words.addView(word_seekbar);
			vote_words.addView(vote_ayahs_list);
			
			// Added last, so the player controls sit below the list.
			bottom_controls = new TestAyahPlayer2(mctx, mapp);
			vote_words.addView(bottom_controls);
			
			setContentView(vote_words);
		}
		
		@Override
		protected String doInBackground(Context... ctx) {
			// Only the adapter, which loads the word list, is built off the UI thread. It gets the
			// same SeekBar that is later added above the list, so both share one control.
			shared_word_recs = new VoteSharedWordsAdapter(mctx, mapp, word_seekbar);
			
			return "success";
			
		}//end doinbg	
	}//end VoteWords class

}//END CLASS
