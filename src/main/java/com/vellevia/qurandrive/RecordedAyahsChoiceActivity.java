/*
 * Shows the ayahs of the current surah in a list, with playback controls for the user's recordings
 * and for qari recitation inside a sliding drawer. onCreate restores the list position and app
 * state, then runs ShowAyahs: onPreExecute creates the list, seek bar and drawer layout,
 * doInBackground builds the adapter, and onPostExecute wires the controls and swaps in the screen.
 * While the activity is in the foreground, two broadcast receivers report download completion or
 * cancellation with toasts and flip the play/download button. The activity shares the application
 * object's current surah, download maps, selected qaris and change flags, which onResume reads and
 * clears.
 */
package com.vellevia.qurandrive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

public class RecordedAyahsChoiceActivity extends Activity {

	/**
	 * Null until ShowAyahs.onPostExecute builds it, so the receivers and onResume check it before
	 * toggling the button.
	 */
	RecordedAyahsChoicePlayerControls ayah_controls;
	RecordedAyahsChoicePlayerControls2 second_controls;
	/**
	 * Built off the UI thread in doInBackground and null before then, which is why onResume tests
	 * it.
	 */
	RecordedAyahsChoiceAdapter load_ayahs;
	Context mctx;
	MyListView ayah_view;
	RecordedAyahsChoiceActivity thisactivity;
	private MyApplication app;

	NoisyAudioStreamReceiver myNoisyAudioStreamReceiver;
	Cursor ayah_list;
	/**
	 * First visible list row to restore; 0 means no scrolling is needed.
	 */
	private int mListPosition = 0;
	LinearLayout AyahPicker;
	Button slideButton;
	SlidingDrawer slidingDrawer;

	CancelAyahDownloadResponseReceiver canceldlreceiver;
	SurahDownloadResponseReceiver msurahdownloadreceiver;
	/**
	 * Matches the system broadcast sent when audio output is about to switch to the speaker, such
	 * as a headset being unplugged.
	 */
	private IntentFilter PlaybackFilter = new IntentFilter(
			AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	LinearLayout slide_content;
	private LayoutInflater mInflater;
	RelativeLayout ayat_slide;
	TextView ayah_player_info;
	TextView current_translation_info;
	SeekBar ayah_player_seek;

	/**
	 * -1 means no surah is pending; onPause stores the current surah number here when a download
	 * is still running for it.
	 */
	int check_if_surah_downloaded = -1;
	int selected_translation_id = 0;
	int selected_qari_id = 0;
	Bundle bundle;

	@Override
	protected void onPause() {
		super.onPause();

		// These receivers are registered in onResume, so they only run while the activity is in
		// the foreground; a download that finishes while paused is caught by the check in
		// onResume.
		unregisterReceiver(msurahdownloadreceiver);
		unregisterReceiver(canceldlreceiver);
		// remember a surah still downloading so onResume can refresh the buttons
		if (app.surahs_downloading.containsKey(app.get_current_surah())
				|| app.english_downloading.containsKey(app.get_current_surah()))
			check_if_surah_downloaded = app.get_current_surah();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The noisy-audio receiver is only registered at the end of loading, so it stays null if
		// the activity is destroyed before then.
		if (myNoisyAudioStreamReceiver != null)
			unregisterReceiver(myNoisyAudioStreamReceiver);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MyApplication) super.getApplication();
		app.check_initialized();
		mctx = this;

		thisactivity = this;

		// Saved state is read first and intent extras second, so when both carry "ayah_pos" or a
		// state bundle, the extras win.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("ayah_pos")) {
				mListPosition = savedInstanceState.getInt("ayah_pos");
			}
			if (savedInstanceState.containsKey("current_state")) {
				app.set_current_state(savedInstanceState
						.getBundle("current_state"));
			}
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("ayah_pos")) {
				mListPosition = extras.getInt("ayah_pos");
			}
			if (extras.containsKey("com.understandquran.quranwords.widgets.current_state")) {
				Bundle widget_state = extras
						.getBundle("com.understandquran.quranwords.widgets.current_state");
				app.set_current_state(widget_state);
			}
		}

		// Building the screen runs through an AsyncTask: onPreExecute shows a spinner,
		// doInBackground builds the adapter, onPostExecute builds the views and swaps them in.
		ShowAyahs ayahs = new ShowAyahs();
		ayahs.execute();

	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter canceldlfilter = new IntentFilter(
				CancelAyahDownloadResponseReceiver.ACTION_RESP);
		canceldlfilter.addCategory(Intent.CATEGORY_DEFAULT);
		canceldlreceiver = new CancelAyahDownloadResponseReceiver();

		registerReceiver(canceldlreceiver, canceldlfilter);

		IntentFilter mStatusIntentFilter = new IntentFilter(
				SurahDownloadResponseReceiver.ACTION_RESP);
		mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		msurahdownloadreceiver = new SurahDownloadResponseReceiver();

		registerReceiver(msurahdownloadreceiver, mStatusIntentFilter);

		// The checks run in order (English downloads, then qari slots 0, 1 and 2) and only the
		// first match toggles. For example, if surah 2 was downloading at pause and now appears in
		// surahs_downloaded[0], the button flips once. The English check looks up the current
		// surah, while the qari checks look up the remembered number.
		if (check_if_surah_downloaded != -1) {
			// if english downloaded, check that here too
			if (app.english_downloaded.containsKey(app.get_current_surah()))
				ayah_controls.toggle_play_download_progress_button();
			else if (app.surahs_downloaded[0]
					.containsKey(check_if_surah_downloaded))
				ayah_controls.toggle_play_download_progress_button();

			// check the other selected qaris if they are set
			else if (app.selected_qaris[1].isSet() && app.surahs_downloaded[1]
					.containsKey(check_if_surah_downloaded)) {
					ayah_controls.toggle_play_download_progress_button();
			} else if (app.selected_qaris[2].isSet()) {
				if (app.surahs_downloaded[2]
						.containsKey(check_if_surah_downloaded))
					ayah_controls.toggle_play_download_progress_button();
			}

		}

		// if qari has changed as well...
		if (app.qari_changed && ayah_controls != null) {
			ayah_player_info.setText(app.not_playing_info());
			ayah_controls.toggle_play_download_progress_button();
			app.qari_changed = false;
		}

		// if the translation changed, reload it and update its label
		if (app.translation_changed && load_ayahs != null && current_translation_info != null) {
			// The flag is reset after reloading so later resumes do not query the translation
			// again.
			load_ayahs.reQueryTranslation();
			current_translation_info.setText("Translation: "
					+ app.get_selected_translation_names());
			app.translation_changed = false;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Stored under "ayah_pos", the same key onCreate reads from both saved state and intent
		// extras.
		mListPosition = ayah_view.getFirstVisiblePosition();

		state.putInt("ayah_pos", mListPosition);

		state.putBundle("current_state", app.save_current_state());

	}

	/**
	 * execute() is called with no arguments, so the Context varargs are empty, and onPostExecute
	 * does not use the returned string.
	 */
	public class ShowAyahs extends AsyncTask<Context, Integer, String> {

		@TargetApi(Build.VERSION_CODES.ECLAIR)
		protected void onPreExecute() {

			super.onPreExecute();

			RecordedAyahsChoiceActivity.this.setTitle("Loading Surah "
					+ app.current_surah_number);
			// SDK_INT above 4 means API 5 (Eclair) or later, the level named in the TargetApi
			// annotation for overridePendingTransition.
			if (android.os.Build.VERSION.SDK_INT > 4)
				RecordedAyahsChoiceActivity.this.overridePendingTransition(
						R.anim.fadein, R.anim.fadeout);

			LinearLayout progress_bar = new LinearLayout(mctx);
			progress_bar.setGravity(Gravity.CENTER);
			progress_bar.setBackgroundColor(app.universal_bg_color);
			ProgressBar startingactivity = new ProgressBar(mctx, null,
					android.R.attr.progressBarStyleInverse);
			progress_bar.addView(startingactivity);

			// The spinner stays as the content view until onPostExecute replaces it with
			// ayat_slide.
			RecordedAyahsChoiceActivity.this.setContentView(progress_bar);

			// Created here on the UI thread, before doInBackground runs, so the adapter
			// constructor receives a list and seek bar that are not null.
			ayah_view = new MyListView(mctx);
			ayah_player_seek = new SeekBar(mctx);
			ayah_view.setFastScrollEnabled(true);
			GradientDrawable gradient = new GradientDrawable(
					GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
							Color.TRANSPARENT, Color.GREEN, Color.TRANSPARENT });
			ayah_view.setDivider(gradient);
			ayah_view.setDividerHeight(4);

			// inflate the main activity...
			mInflater = (LayoutInflater) mctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// ayat_slide is inflated here; onPostExecute looks up its child views.
			ayat_slide = (RelativeLayout) mInflater.inflate(
					R.layout.ayah_slide_controls, null);

		}

		/**
		 * Runs on the UI thread once the adapter exists; every control that needs load_ayahs is
		 * built here.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			AyahPicker = (LinearLayout) ayat_slide
					.findViewById(R.id.ayat_view);

			ayah_player_info = new TextView(mctx);
			ayah_player_info.setTextSize(app.player_text_size);
			ayah_player_info.setGravity(Gravity.CENTER);
			ayah_player_info.setBackgroundColor(Color.BLACK);
			ayah_player_info.setTypeface(Typeface.DEFAULT_BOLD);
			ayah_player_info.setTextColor(Color.WHITE);
			ayah_player_info.setText(app.not_playing_info()+" - Check ayahs to play and then press red play button for your recording or white for Qaris recitation");
			// A marquee only scrolls when the view is selected and single-line, so these three
			// settings work together to scroll the long hint.
			ayah_player_info.setSelected(true);
			ayah_player_info.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			ayah_player_info.setSingleLine(true);
			// A weight of 1.0 lets the label take the spare width in AyahPicker.
			ayah_player_info.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

			current_translation_info = new TextView(mctx);
			current_translation_info.setTextSize(app.player_text_size);
			current_translation_info.setGravity(Gravity.CENTER_HORIZONTAL);
			current_translation_info.setBackgroundColor(Color.BLACK);
			current_translation_info.setTypeface(Typeface.DEFAULT_BOLD);
			current_translation_info.setTextColor(Color.WHITE);
			current_translation_info.setText("Translation: "+app.get_selected_translation_names());
			

			mInflater = (LayoutInflater) mctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			slide_content = (LinearLayout) ayat_slide
					.findViewById(R.id.content);
			slide_content.setBackgroundColor(app.tray_color);

			slidingDrawer = (SlidingDrawer) ayat_slide
					.findViewById(R.id.slide_play_controls);
			slideButton = (Button) ayat_slide.findViewById(R.id.handle);
			// The handle image always shows the opposite action: an open drawer shows the close
			// image, and a closed drawer shows the open image.
			slidingDrawer
					.setOnDrawerOpenListener(new OnDrawerOpenListener() {
						public void onDrawerOpened() {
							slideButton
									.setBackgroundResource(R.drawable.close_drawer);
						}
					});

			slidingDrawer
					.setOnDrawerCloseListener(new OnDrawerCloseListener() {
						public void onDrawerClosed() {
							slideButton
									.setBackgroundResource(R.drawable.open_drawer);
						}
					});

			ayah_view.setAdapter(load_ayahs);
			ayah_view
					.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
			ayah_view.setSelector(R.drawable.list_selector);

			ayah_view.setDrawSelectorOnTop(true);
			ayah_view.setCacheColorHint(Color.BLACK);

			// Must be built before second_controls, which takes it as a constructor argument.
			ayah_controls = new RecordedAyahsChoicePlayerControls(mctx,
					app, ayah_view, load_ayahs, ayah_player_info,
					ayah_player_seek);

			ayah_controls.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			second_controls = new RecordedAyahsChoicePlayerControls2(mctx,
					app, ayah_view, load_ayahs, ayah_player_info,current_translation_info,
					ayah_controls);

			second_controls.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			
			// The order of addView calls sets the drawer layout from top to bottom: main controls,
			// seek bar, translation label, then the second controls.
			slide_content.addView(ayah_controls);
			slide_content.addView(ayah_player_seek);
			slide_content.addView(current_translation_info);
			slide_content.addView(second_controls);

			AyahPicker.addView(ayah_player_info);
			AyahPicker.addView(ayah_view);
			AyahPicker.setBackgroundColor(app.universal_bg_color);

			// surah_desc is indexed by surah number minus one, so surah 1 reads row 0; columns 0
			// and 1 give the two name parts.
			RecordedAyahsChoiceActivity.this.setTitle("Your Recordings For Surah "+app.current_surah_number+ ": "+QuranMetadata.surah_desc[app.current_surah_number - 1][0]+
					" - "+QuranMetadata.surah_desc[app.current_surah_number - 1][1]);


			// Row 0 is already at the top, so only a nonzero position needs a scroll.
			if (mListPosition != 0) {
				ayah_view.setSelection(mListPosition);
			}

			// phone disconnect/connect of ear-level headset!
			myNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver(app,app.ayah_pause_button);
			registerReceiver(myNoisyAudioStreamReceiver, PlaybackFilter);


			RecordedAyahsChoiceActivity.this.ayah_view.setFastScrollEnabled(true);
			ayah_view.invalidateSectionIndexer();
			RecordedAyahsChoiceActivity.this.setTitle("Recorded Ayat & Qari Playback");
			RecordedAyahsChoiceActivity.this.setContentView(ayat_slide);
		}

		@Override
		protected String doInBackground(Context... arg0) {
			// The adapter takes a zero-based surah index, so current surah 3 becomes 2; ayah_view
			// and ayah_player_seek were created in onPreExecute.
			load_ayahs = new RecordedAyahsChoiceAdapter(mctx, app.get_current_surah() - 1,
					app, ayah_view, thisactivity,
					ayah_player_seek);
			
			return "success";
		}

	}

	/**
	 * Receives cancellation broadcasts carrying "cancelled_surah" and "cancelled_qari". The toast
	 * is posted to the list's root view so it shows on the UI thread.
	 */
	public class CancelAyahDownloadResponseReceiver extends
	BroadcastReceiver {
		public static final String ACTION_RESP = "com.mamlambo.intent.action.SURAH_CANCELLED";

		public void onReceive(Context context, Intent intent) {
			Bundle extra = intent.getExtras();
			final int surah_number = extra.getInt("cancelled_surah");
			final String qari_name = extra.getString("cancelled_qari");

			ayah_view.getRootView().post(new Runnable() {
				public void run() {
					Toast.makeText(
							mctx,
							"Surah "
							+ surah_number
							+ " for "
							+ qari_name
							+ " download has been cancelled",
							Toast.LENGTH_LONG).show();
				}
			});

			// The controls do not exist until loading finishes; their constructor then sets the
			// button itself.
			if (ayah_controls == null)
				return;
			// The fixed name is tested first, then qari slots 0, 1 and 2; slots 1 and 2 are only
			// compared when set. The first match toggles the button once, and a name that matches
			// nothing leaves it alone.
			if (qari_name.equals("Ibrahim Walk"))
				ayah_controls.toggle_play_download_progress_button();
			else if (qari_name.equals(app.selected_qaris[0]
					.getSelected_qari_name()))
				ayah_controls.toggle_play_download_progress_button();

			// check the other selected qaris if they are set
			else if (app.selected_qaris[1].isSet() && qari_name.equals(app.selected_qaris[1]
					.getSelected_qari_name())) {

					ayah_controls.toggle_play_download_progress_button();

			} else if (app.selected_qaris[2].isSet()) {

				if (qari_name.equals(app.selected_qaris[2]
						.getSelected_qari_name()))
					ayah_controls.toggle_play_download_progress_button();

			}

		}
	}

	/**
	 * Receives completion broadcasts with the surah number in "omsg" and the qari name in "omsg2";
	 * if a "download_error" key is present, the error toast is shown instead of the success toast.
	 */
	public class SurahDownloadResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.mamlambo.intent.action.SURAH_DOWNLOADED";

		/**
		 * The mctx parameter shadows the activity field, so the toasts use the context passed to
		 * the receiver.
		 */
		public void onReceive(final Context mctx, Intent intent) {
			Bundle extra = intent.getExtras();
			final int surah_number = extra.getInt("omsg");
			final String qari_name = extra.getString("omsg2");
			ayah_view.getRootView().post(new Runnable() {
				public void run() {
					if (!extra.containsKey("download_error"))
						Toast.makeText(
								mctx,
								"Surah "
								+ surah_number
								+ " for "
								+ qari_name
								+ " has completed downloading",
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(
								mctx,
								"Error downloading Surah "
								+ surah_number
								+ " for "
								+ qari_name
								+ ".  Try again, if this problem persists, please submit a defect from the Help menu.",
								Toast.LENGTH_LONG).show();

				}
			});

			// The button flips only for the surah on screen; for example, surah 18 finishing while
			// surah 36 is open shows the toast but leaves the button as it is.
			if (app.get_current_surah() == surah_number && ayah_controls != null) {
				ayah_controls.toggle_play_download_progress_button();
			}

		}
	}
}
