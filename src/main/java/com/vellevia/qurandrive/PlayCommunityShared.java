/*
 * Shows the community-shared recordings for one surah, ayah and word. display_community starts a
 * ShowWords task: it shows a progress dialog, builds a SharedWordsAdapter on a worker thread, then
 * replaces the progress dialog with one holding a count label, a seekbar, the list and an OK
 * button. The task and the outer object share the builder, dialogs and adapter through the outer
 * fields.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

class PlayCommunityShared {
	Context mctx;
	MyApplication mapp;
	/**
	 * The numbers passed to the adapter and shown in the result title; for example, 2, 255 and 3
	 * give "Play Shared Recordings For 2:255:3".
	 */
	int msurah, mayah, mword;
	/**
	 * Kept as a field so onPostExecute can reuse the builder made in onPreExecute.
	 */
	AlertDialog.Builder builder;
	LinearLayout shared_words_dialog;
	ListView shared_words_list; 
	SharedWordsAdapter shared_words; 
	AlertDialog play_words;
	ProgressBar shared_words_loading; 
	LinearLayout shared_words_progress;
	Button cancel_dialog;
	TextView loading_label;
	AlertDialog progress_alert;
	
	PlayCommunityShared(Context ctx, MyApplication app, int surah, int ayah, int word ) {
		mctx = ctx;
		mapp = app;
		msurah = surah;
		mayah = ayah;
		mword = word;
	}
	
	public void display_community() {
		// A new ShowWords is created on each call because an AsyncTask instance can be executed
		// only once.
		new ShowWords().execute();
	}
	
	/**
	 * onPreExecute builds and shows the progress dialog on the UI thread; onPostExecute then
	 * reuses the same builder for the result dialog.
	 */
	public class ShowWords extends AsyncTask<Context, Integer, String> {
		SeekBar word_seekbar;
		
		@Override             
	    protected void onPreExecute() {  
			
		    shared_words_progress = new LinearLayout(mctx);
			shared_words_progress.setGravity(Gravity.CENTER);
		    shared_words_loading = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
		    loading_label = new TextView(mctx);
		    loading_label.setText("Retrieving shared words list...");
		    shared_words_progress.addView(loading_label);
		    shared_words_progress.addView(shared_words_loading);
			builder = new AlertDialog.Builder(mctx);
			builder.setTitle("Loading Community Shared Recordings");
			builder.setView(shared_words_progress);
			progress_alert = builder.create(); 			
			progress_alert.show();
			// Created here on the UI thread so the seekbar already exists when doInBackground
			// hands it to the adapter and when onPostExecute adds it to the dialog.
			word_seekbar = new SeekBar(mctx);
	    }  		
		
		@Override             
	    protected void onPostExecute(String result) {  
	        super.onPostExecute(result);
	        // The progress dialog is closed before the list dialog is built, so the two never show
	        // at once.
	        progress_alert.dismiss();
	        
	        builder.setTitle("Play Shared Recordings For " + msurah + ":" + mayah + ":" + mword);
	        shared_words_dialog = new LinearLayout(mctx);
	        shared_words_dialog.setBackgroundColor(mapp.universal_bg_color);
	        shared_words_dialog.setOrientation(LinearLayout.VERTICAL);
	        
	        shared_words_list = new ListView(mctx); 
	        shared_words_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	        														        LinearLayout.LayoutParams.WRAP_CONTENT,
	        														        1.0f));
	        // AsyncTask runs onPostExecute only after doInBackground returns, so shared_words is
	        // already assigned here.
	        shared_words_list.setAdapter(shared_words);	
	        //there are x community shared items
	        TextView word_cnt = new TextView(mctx);
	        // The count is read from the adapter built in the background, so it matches the rows
	        // the list shows.
	        word_cnt.setText("There are " + shared_words.getCount() + " community shared recordings");
	        word_cnt.setGravity(Gravity.CENTER);
	        word_cnt.setTextColor(Color.BLUE);
	        shared_words_dialog.addView(word_cnt);
	        shared_words_dialog.addView(word_seekbar);
	        shared_words_dialog.addView(shared_words_list);
	        cancel_dialog = new Button(mctx);
	        cancel_dialog.setText("OK");
	        shared_words_dialog.addView(cancel_dialog);
	        builder.setView(shared_words_dialog);
	        // The builder was re-titled and re-viewed above, so this create() yields
	        // the list dialog, not a second progress dialog.
	        play_words = builder.create(); 
	        play_words.show(); 
	        // OK only dismisses the dialog; attaching the listener after show() is fine because
	        // clicks arrive later on the UI thread.
	        cancel_dialog.setOnClickListener(
	        		new View.OnClickListener() {
	        			public void onClick(View v) {
	        				play_words.dismiss();
	        			}
	        		}
	        		);
	    }  		
		
		@Override
		protected String doInBackground(Context... params) {
			// Only the adapter, which fetches the list, is built off the UI thread; the views
			// are built in onPostExecute.
			shared_words = new SharedWordsAdapter(mctx, mapp, word_seekbar, msurah, mayah, mword);
			return "success";
		} 

	}

	
}
