/*
 * Shows the community recordings shared for one surah and ayah, in two dialogs run by an
 * AsyncTask. play_community_ayahs starts ShowWords. Its onPreExecute shows a progress dialog and
 * makes a seekbar, and doInBackground builds the SharedAyahsAdapter from that seekbar and the
 * stored surah and ayah. onPostExecute closes the progress dialog and reuses the same builder to
 * show the list, a recording count, the seekbar and an OK button. The outer fields are shared
 * state between these three steps, so they only work in that order.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

class PlayCommunitySharedAyahs {
	/**
	 * Written by doInBackground and read by onPostExecute, so it is null until the task's
	 * background step has run.
	 */
	SharedAyahsAdapter shared_ayahs;
	int msurah, mayah; 
	
	/**
	 * Created once in onPreExecute and reused by onPostExecute to build the second dialog.
	 */
	AlertDialog.Builder builder;
	TextView loading_label;
	LinearLayout shared_words_dialog, shared_words_progress;
	ProgressBar shared_words_loading;
    ListView shared_words_list;
    AlertDialog play_words, progress_alert;
    Button cancel_dialog;
	
	Context mctx;
	MyApplication mapp;
	
	PlayCommunitySharedAyahs(Context ctx, MyApplication app, int surah, int ayah)
	{
		mctx = ctx;
		mapp = app;
		msurah = surah;
		mayah = ayah;
	}
	
	public void play_community_ayahs()
	{
		 // The task takes no input. The Context varargs array is empty, and doInBackground reads
		 // only the fields set in the constructor and in onPreExecute.
		 new ShowWords().execute(new Context[] {});
	}
	
	public class ShowWords extends AsyncTask<Context, Integer, String>{
		/**
		 * Made on the UI thread in onPreExecute, before doInBackground hands it to the adapter. It
		 * is later placed between the count label and the list in the result dialog.
		 */
		SeekBar word_seekbar;
	    	@Override
		    protected void onPreExecute()
		    {    	
		    	shared_words_progress = new LinearLayout(mctx);
		    	shared_words_progress.setGravity(Gravity.CENTER);
		    	shared_words_loading = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
		    	loading_label = new TextView(mctx);
		    	loading_label.setText("Retrieving shared ayahs list...");
		    	shared_words_progress.addView(loading_label);
		    	shared_words_progress.addView(shared_words_loading);   	
		    	
		    	builder = new AlertDialog.Builder(mctx);
		        builder.setTitle("Loading Community Shared Recordings");
		        builder.setView(shared_words_progress);
		        progress_alert = builder.create();
		        progress_alert.show();
		        word_seekbar = new SeekBar(mctx);
		        
		    	
		    }
		    
		    @Override
		    protected void onPostExecute(String result)
		    {
		    	super.onPostExecute(result);
		    	// The progress dialog is closed first, so the two dialogs are never on screen
		    	// together.
		    	progress_alert.dismiss();
		    	builder.setTitle("Play Shared Recordings For " + msurah + ":" + mayah);
		    	shared_words_dialog = new LinearLayout(mctx);
		    	shared_words_dialog.setBackgroundColor(mapp.universal_bg_color);
		    	shared_words_dialog.setOrientation(LinearLayout.VERTICAL);
		    	
		    	shared_words_list = new ListView(mctx);
		    	// The weight of 1.0 gives the list the height left over by the other rows in the
		    	// vertical layout, keeping the OK button below it.
		    	shared_words_list.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));		
		    	shared_words_list.setAdapter(shared_ayahs);
		    	TextView word_cnt = new TextView(mctx);
		    	// The count comes from the adapter built in doInBackground, so it reflects
		    	// whatever that constructor loaded.
		    	word_cnt.setText("There are " + shared_ayahs.getCount() + " community shared recordings");
		    	word_cnt.setGravity(Gravity.CENTER);
		    	word_cnt.setTextColor(Color.BLUE);
		    	shared_words_dialog.addView(word_cnt);
		    	shared_words_dialog.addView(word_seekbar);
		    	shared_words_dialog.addView(shared_words_list);
		    	
		    	cancel_dialog = new Button(mctx);
		    	cancel_dialog.setText("OK");
		    	shared_words_dialog.addView(cancel_dialog);
		    	builder.setView(shared_words_dialog);
		    	// The builder is the one created in onPreExecute. Its title and view were
		    	// replaced above, so create() gives the list dialog and not a second
		    	// progress dialog.
		    	play_words = builder.create();
		    	play_words.show();
		    	// The listener is attached after show(), but it only refers to play_words, which
		    	// is already assigned by then.
		    	cancel_dialog.setOnClickListener(new OnClickListener(){
	    		   public void onClick(View v){
	    			   play_words.dismiss();
	    		   }
	    		});
		    }

			@Override
			protected String doInBackground(Context... arg0) {
				// The adapter is built on the background thread. The fixed result string is only
				// passed to super.onPostExecute and changes nothing.
				shared_ayahs = new SharedAyahsAdapter(mctx, mapp, word_seekbar, msurah, mayah);
				
				return "success";
			}
		    
	    	
	    } 
	
}
