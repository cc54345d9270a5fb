/*
 * Closes the current test session and then shows its results. An AsyncTask first shows a progress
 * view and writes the session's end time and word totals to test_session on the UI thread. It then
 * builds the results adapter in the background. Finally, back on the UI thread, it replaces the
 * progress view with a score line, the missed-words list and a controls bar. The score comes from
 * the application's total_words_correct and total_words_tested counters, which this activity reads
 * but does not change.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class TestAyahResults extends Activity {

	private Cursor[] mSurahCursor;
    private String[] selectionargs;
    
	Cursor ayah_test_history;
	Cursor surah_test_history2;
	LinearLayout test_results;
	MyApplication app;
	ListView test_list;
	ScrollView scroll_results;
	Context mctx;
	TestAyahResultsPlayerControls2 result_controls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mctx = this;
		app = (MyApplication) getApplication();
		app.check_initialized();
		// Saved state is handed back to the application under the key current_state before the
		// task is started.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("current_state")) {
				Bundle state = savedInstanceState.getBundle("current_state");
				app.set_current_state(state);
			}
		}

		// The empty Context array fills the varargs parameter, which doInBackground does not read.
		new TestResults().execute(new Context[0]);

	}

	/**
	 * The phases run in a fixed order: onPreExecute, then doInBackground off the UI thread, then
	 * onPostExecute. Because of this, the adapter is attached to the list only after it is fully
	 * built.
	 */
	public class TestResults extends AsyncTask<Context, Integer, String> {
		TestAyahResultsAdapter test_adapter;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setTitle("Your Test Results Are Loading");
		    // overridePendingTransition exists only from API level 5, hence the check for a
		    // version above 4.
		    if (Build.VERSION.SDK_INT > 4 ) {
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		    }

			LinearLayout progress_bar = new LinearLayout(mctx);

			test_list = new ListView(mctx);
			test_list.setCacheColorHint(app.universal_bg_color);
			test_list.setFastScrollEnabled(true);
			progress_bar.setGravity(Gravity.CENTER);
			progress_bar.setBackgroundColor(app.universal_bg_color);

			ProgressBar startingactivity = new ProgressBar(mctx, null, android.R.attr.progressBarStyleInverse);
			progress_bar.addView(startingactivity);

			TextView progress_info = new TextView(mctx);
			progress_info.setTextColor(Color.BLACK);
			progress_info.setTypeface(Typeface.DEFAULT_BOLD);
			progress_info.setPadding(15, 0, 0, 0);
			progress_info.setText("Loading Test Results...");
			progress_bar.addView(progress_info);

			setContentView(progress_bar);
			
			
			// This list replaces the one created a few lines up, and it is the one placed in the
			// finished layout.
			test_list = new ListView(mctx);
			test_list.setCacheColorHint(app.universal_bg_color);
			test_list.setFastScrollEnabled(true);

			Time now = new Time();
			now.setToNow();
			ContentValues finalize_session = new ContentValues();
			finalize_session.put("end_date_time", now.toString());
			finalize_session.put("total_words_tested", app.total_words_tested);
			finalize_session.put("total_words_correct", app.total_words_correct);

			// Updates only the row whose _id equals the current session id, using a where clause
			// built by concatenation. The end time and totals are stored before the results view
			// appears.
			app.mydb.update("test_session", finalize_session, "_id=" + app.test_session_id, null);
			
		}
		
		@Override
		protected String doInBackground(Context... params) {
			// Only the adapter construction runs off the UI thread; no views are touched here,
			// since they are built in onPreExecute and onPostExecute.
			test_adapter = new TestAyahResultsAdapter(mctx, app);
			
			return "success";
		}

	    @Override
	    protected void onPostExecute(String result) {
	      super.onPostExecute(result);
			test_results = new LinearLayout(mctx);
			test_results.setOrientation(LinearLayout.VERTICAL);
			test_results.setBackgroundColor(app.universal_bg_color);
			LinearLayout word_stats = new LinearLayout(mctx);
			TextView words_correct = new TextView(mctx);
			words_correct.setTypeface(Typeface.DEFAULT_BOLD);
			words_correct.setTextColor(Color.BLACK);
			words_correct.setTextSize(20);
			words_correct.setText("Correct: " + app.total_words_correct);

			TextView words_attempted = new TextView(mctx);
			words_attempted.setTextSize(20);
			words_attempted.setTypeface(Typeface.DEFAULT_BOLD);
			words_attempted.setTextColor(Color.BLACK);
			float total_correct = app.total_words_correct;
			float total_attempted = app.total_words_tested;
			// The percentage is correct divided by tested, times 100, with one decimal, e.g. 7 of
			// 10 gives 70.0%. Both values are floats, so with zero tested the division yields NaN
			// instead of throwing.
			words_attempted.setText("Tested: " + app.total_words_tested + "  - (" + String.format("%.1f", ((total_correct / total_attempted) * 100)) + "%)");

			TextView spacer = new TextView(mctx);
			spacer.setText("   ");

			word_stats.addView(words_correct);
			word_stats.addView(spacer);
			word_stats.addView(words_attempted);
			word_stats.setGravity(Gravity.CENTER);
			test_results.addView(word_stats);
			LinearLayout horiz_line = new LinearLayout(mctx);
			horiz_line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2));
			horiz_line.setBackgroundResource(R.drawable.mygradient);
			test_results.addView(horiz_line);
			TextView missed_label = new TextView(mctx);
			missed_label.setText("Missed Words");
			missed_label.setTextColor(Color.BLACK);
			missed_label.setTextSize(20);
			missed_label.setGravity(Gravity.CENTER);
			test_results.addView(missed_label);
			test_list.setAdapter(test_adapter);

			// A weight of 1.0 makes the list take the leftover height, keeping the lower line and
			// the controls bar at the bottom of the column.
			test_list.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

			test_list.setSelector(R.drawable.list_selector);
			test_list.setDrawSelectorOnTop(true);
			test_results.addView(test_list);
			
			test_results.setBackgroundResource(R.drawable.appwidget_bg);
			horiz_line = new LinearLayout(mctx);
			horiz_line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2));
			horiz_line.setBackgroundResource(R.drawable.mygradient);
			test_results.addView(horiz_line);
			test_results.setBackgroundResource(R.drawable.appwidget_bg);
			result_controls = new TestAyahResultsPlayerControls2(mctx, app);
			result_controls.setBackgroundColor(app.universal_bg_color);
			
			test_results.addView(result_controls);
	      setTitle("Displaying Test Results and Incorrect Words");

			// The finished layout is swapped in place of the progress view.
			setContentView(test_results);
	    }

	}

}
