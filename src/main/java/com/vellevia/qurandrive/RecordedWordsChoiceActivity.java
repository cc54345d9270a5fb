/*
 * Shows the word recordings of the application's current surah. onCreate restores saved
 * application state and then starts ShowAyahs, which puts up a spinner, builds the list adapter in
 * the background, and then assembles the list, seek bar, player text and TestAyahPlayer2 controls
 * into AyahPicker, arranged by screen orientation. While the screen is resumed, two broadcast
 * receivers show toasts when a surah download finishes or is cancelled and tell the adapter to
 * refresh. On save, the list position and the application state are written to the bundle, and
 * onCreate reads the state back.
 */
package com.vellevia.qurandrive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class RecordedWordsChoiceActivity extends Activity {

	Cursor ayah_list;
	TextView current_translation_info;
	ListView word_ayah_view;
	private LayoutInflater mInflater;
	Bundle bundle;
	Context mctx;
	LinearLayout AyahPicker;
	SurahDownloadResponseReceiver msurahdownloadreceiver;
	CancelAyahDownloadResponseReceiver canceldlreceiver;
	private MyApplication app;
	RecordedWordsChoiceAdapter load_ayahs;
	MyListView ayah_view;
	private int mListPosition = 0;
	LinearLayout ayah_player_list;
	SeekBar mqari_seek;
	RecordedWordsChoiceActivity thisactivity;

	@Override
	protected void onPause() {
		super.onPause();

		// These unregister calls pair with the registrations in onResume, which makes new
		// receivers on each resume, so every pause removes exactly the pair the last resume added.
		unregisterReceiver(canceldlreceiver);
		unregisterReceiver(msurahdownloadreceiver);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// AyahPicker is assigned in onPostExecute, so it is null if the activity is destroyed
		// before that runs.
		if (AyahPicker != null) AyahPicker.removeAllViews();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = ((MyApplication) getApplication());
		// The application must be initialized before any of its fields are read below or in
		// ShowAyahs.
		app.check_initialized();
		mctx = this;
		thisactivity = this;

		// The "current_state" bundle is written by onSaveInstanceState; restoring it before
		// ShowAyahs runs means the title and adapter use the surah that was showing before.
		if (savedInstanceState != null) {

			if (savedInstanceState.containsKey("current_state")) {
				app.set_current_state(savedInstanceState
						.getBundle("current_state"));
			}
		}

		// No arguments are passed; doInBackground ignores its parameters.
		new ShowAyahs().execute();

	}

	/**
	 * Loads the list data off the main thread, then builds the screen and swaps it in; a progress
	 * spinner is shown meanwhile.
	 */
	public class ShowAyahs extends AsyncTask<Context, Integer, String> {

		@SuppressLint("NewApi")
		protected void onPreExecute() {
			super.onPreExecute();
			RecordedWordsChoiceActivity.this.setTitle("Loading Recorded Words for Surah "
					+ app.current_surah_number);
			// The fade transition is applied only when the SDK level is above 4.
			if (Build.VERSION.SDK_INT > 4) {
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}

			LinearLayout progress_bar = new LinearLayout(mctx);
			progress_bar.setGravity(Gravity.CENTER_HORIZONTAL);
			progress_bar.setBackgroundColor(app.universal_bg_color);
			ProgressBar startingactivity = new ProgressBar(mctx, null,
					android.R.attr.progressBarStyleInverse);
			progress_bar.addView(startingactivity);
			setContentView(progress_bar);

			// The ListView and seek bar must exist before doInBackground, which passes them to the
			// adapter.
			word_ayah_view = new ListView(mctx);
			mqari_seek = new SeekBar(mctx);

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			AyahPicker = new LinearLayout(mctx);
			mInflater = (LayoutInflater) mctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// load_ayahs was assigned in doInBackground, which finishes before onPostExecute runs
			// on the UI thread.
			word_ayah_view.setAdapter(load_ayahs);															

			// A weight of 1.0 lets the list take the space left over in ayah_player_list.
			word_ayah_view
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

			word_ayah_view.setSelector(R.drawable.list_selector);
			word_ayah_view.setDrawSelectorOnTop(true);

			// The cache colour hint matches the background so scrolling does not flash another
			// colour.
			word_ayah_view.setCacheColorHint(app.universal_bg_color);

			ayah_player_list = new LinearLayout(mctx);
			ayah_player_list.setOrientation(LinearLayout.VERTICAL);
			ayah_player_list.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			
			TextView ayah_player_info = new TextView(mctx);
			ayah_player_info.setTextSize(app.player_text_size);
			ayah_player_info.setGravity(Gravity.CENTER_HORIZONTAL);
			ayah_player_info.setBackgroundColor(Color.BLACK);
			ayah_player_info.setTypeface(Typeface.DEFAULT_BOLD);
			ayah_player_info.setTextColor(Color.WHITE);

			ayah_player_info.setText(app.not_playing_info());
			ayah_player_list.addView(ayah_player_info);
			
			ayah_player_list.addView(mqari_seek);
			ayah_player_list.addView(word_ayah_view);

			AyahPicker.setPadding(10, 0, 10, 0);

			TestAyahPlayer2 bottom_controls = new TestAyahPlayer2(mctx, app);
			
			AyahPicker.addView(ayah_player_list);
			AyahPicker.addView(bottom_controls);

			AyahPicker.setGravity(Gravity.CENTER_HORIZONTAL);
			AyahPicker.setBackgroundColor(app.universal_bg_color);

			// In portrait the list sits above the controls. Otherwise AyahPicker keeps its default
			// horizontal orientation, which puts the list beside the controls, and the controls
			// stack vertically.
			if (RecordedWordsChoiceActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				AyahPicker.setOrientation(LinearLayout.VERTICAL);
				bottom_controls.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {

				bottom_controls.setOrientation(LinearLayout.VERTICAL);
				bottom_controls.setGravity(Gravity.CENTER_VERTICAL);

			}

			// current_surah_number is 1-based, so it is reduced by one to index surah_desc.
			setTitle("Word Recordings for Surah " + app.current_surah_number
					+ ": " + QuranMetadata.surah_desc[app.current_surah_number-1][0]
					+ " touch word to open it.");

			// AyahPicker is filled above, so it is only shown once built.
			setContentView(AyahPicker);

		}

		@Override
		protected String doInBackground(Context... arg0) {

			// The adapter gets the zero-based surah index (surah 1 gives 0), along with the list
			// and seek bar created in onPreExecute.
			load_ayahs = new RecordedWordsChoiceAdapter(mctx,
					(app.get_current_surah() - 1), app, word_ayah_view, thisactivity, mqari_seek);
			
			return "success";
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both receivers are created and registered on every resume so that onPause always has
		// live instances to unregister.
		IntentFilter filter2 = new IntentFilter(
				CancelAyahDownloadResponseReceiver.ACTION_RESP);
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
		canceldlreceiver = new CancelAyahDownloadResponseReceiver();
		registerReceiver(canceldlreceiver, filter2);

		IntentFilter filter = new IntentFilter(
				SurahDownloadResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		msurahdownloadreceiver = new SurahDownloadResponseReceiver();
		registerReceiver(msurahdownloadreceiver, filter);

	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
	}

	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// word_ayah_view is created in onPreExecute, so it exists once ShowAyahs has started; the
		// first visible row is stored under "ayah_pos".
		mListPosition = word_ayah_view.getFirstVisiblePosition();
		state.putInt("ayah_pos", mListPosition);

		// Stored under "current_state", the key onCreate checks when restoring.
		state.putBundle("current_state", app.save_current_state());

	}

	public class CancelAyahDownloadResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.mamlambo.intent.action.SURAH_CANCELLED";

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extra = intent.getExtras();
			// The sender supplies the surah and qari under "cancelled_surah" and "cancelled_qari".
			final int surah_number = extra.getInt("cancelled_surah");
			final String qari_name = extra.getString("cancelled_qari");
			// The toast is posted to the root view so it runs on the UI thread.
			word_ayah_view.getRootView().post(new Runnable() {
				public void run() {
					Toast.makeText(
							mctx,
							"Surah " + surah_number + " for " + qari_name
									+ " download has been cancelled",
							Toast.LENGTH_LONG).show();
				}

			});

			// load_ayahs is null until the background load has finished. The list is refreshed
			// only for the fixed name "Ibrahim Walk" or one of the selected qaris: slot 0 is
			// always compared, and slots 1 and 2 only when isSet() is true.
			if (load_ayahs != null) {

				if (qari_name.equals("Ibrahim Walk")) {

					load_ayahs.notifyDataSetChanged();
				} else if (qari_name
						.equals(app.selected_qaris[0].getSelected_qari_name())) {

					load_ayahs.notifyDataSetChanged();
				} else if (app.selected_qaris[1].isSet()
						&& qari_name.equals(app.selected_qaris[1]
								.getSelected_qari_name())) {
					load_ayahs.notifyDataSetChanged();
				} else if (app.selected_qaris[2].isSet()) {
					if (qari_name.equals(app.selected_qaris[2]
							.getSelected_qari_name())) {
						load_ayahs.notifyDataSetChanged();

					}
				}
			}

		}
	}

	public class SurahDownloadResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.mamlambo.intent.action.SURAH_DOWNLOADED";

		public void onReceive(Context context, Intent intent) {

			Bundle extra = intent.getExtras();
			Context mctx = context;
			// The surah and qari arrive under "omsg" and "omsg2"; the presence of a
			// "download_error" key selects the error toast instead of the success toast.
			final int surah_number = extra.getInt("omsg");
			final String qari_name = extra.getString("omsg2");
			word_ayah_view.getRootView().post(new Runnable() {
				public void run() {

					if (!extra.containsKey("download_error")) {
						Toast.makeText(
								mctx,
								"Surah " + surah_number + " for " + qari_name
										+ " has completed downloading",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								mctx,
								"Error downloading Surah "
										+ surah_number
										+ " for "
										+ qari_name
										+ ".  Try again, if this problem persists, please submit a defect from the Help menu.",
								Toast.LENGTH_LONG).show();
					}

				}

			});

			// Unlike a cancellation, a finished or failed download refreshes the list for any qari
			// once the adapter exists.
			if (load_ayahs != null) {

				load_ayahs.notifyDataSetChanged();
			}

		}
	}

}
