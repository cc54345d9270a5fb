/*
 * Shows a list of community-marked Quran gems with a personal-only filter and slide-out playback
 * controls. On create, an AsyncTask shows a loading spinner, builds the list adapter off the UI
 * thread, then assembles the list, header and drawer and swaps them in as the content. The saved
 * scroll position and the application's state bundle survive recreation through the instance-state
 * callbacks. Results from a launched activity with request code 1 refresh the list and show a
 * toast about adding or removing a gem.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

public class CommunityGemsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	MyListView searchlist_view;
	LinearLayout AyahPicker;
	RelativeLayout ayat_slide;
	CommunityGemsAdapter load_dua_results;

	TextView current_translation_info;
	SeekBar ayah_player_seek;
	TextView dua_player_info;
	LinearLayout player_info_container;
	CommunityGemsPlayerControls gem_controls;
	CommunityGemsPlayerControls2 gem_controls2;
	SlidingDrawer slidingDrawer;
	LinearLayout slide_content;
	Button slideButton;
	/**
	 * Holds this activity so the task and listeners can pass it to the adapter and the second
	 * control bar.
	 */
	CommunityGemsActivity cact;
	CheckBox only_personal;

	private LayoutInflater mInflater;
	Context mctx;
	Bundle bundle;
	String search_string = null, root;
	Cursor ayah_list;
	TextView empty_list;
	private MyApplication app;
	private int mListPosition;
	/**
	 * Set true only at the end of onPostExecute and never reset, so onResume leaves the list alone
	 * until it has been attached.
	 */
	private boolean mListReady;
	int total_results;

	/**
	 * Only request code 1 is handled. Result 1 means a gem was added and 2 means it was removed;
	 * each refreshes the adapter and shows a toast. Results -1 and -2 only toast a failure. Each
	 * step is guarded with null checks because the views may not be built yet.
	 */
	@Override
	protected void
	onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 1) {
				if (load_dua_results != null)
					load_dua_results.notifyDataSetChanged();
				if (ayat_slide != null)
					app.displayToast(mctx, ayat_slide, "Gem Added To Your List", Toast.LENGTH_SHORT);
			}
			else if (resultCode == -1) {
				if (ayat_slide != null)
					app.displayToast(mctx, ayat_slide, "Failed To Add Gem To List, Please Try Again", Toast.LENGTH_SHORT);
			}
			else if (resultCode == 2) {
				if (load_dua_results != null)
					load_dua_results.notifyDataSetChanged();
				if (ayat_slide != null)
					app.displayToast(mctx, ayat_slide, "Removed Gem From Your List", Toast.LENGTH_SHORT);
			}
			else if (resultCode == -2) {
				if (ayat_slide != null)
					app.displayToast(mctx, ayat_slide, "Failed To Remove Gem From List, Please Try Again", Toast.LENGTH_SHORT);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mctx = this;
		cact = this;
		app = (MyApplication) getApplication();
		app.check_initialized();
		// Application state saved by onSaveInstanceState under "current_state" is pushed back into
		// the application before the loader starts.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("current_state"))
				app.set_current_state(savedInstanceState.getBundle("current_state"));
		}
		// execute() runs onPreExecute at once on the UI thread, so searchlist_view and the other
		// preExecute views exist before onCreate returns.
		new ShowSearch().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is only touched here once the task has finished building it;
		// until then onPostExecute applies the selection. The position comes from
		// onRestoreInstanceState and defaults to 0.
		if (mListReady) {
			searchlist_view.setSelection(mListPosition);
		}
		// gem_controls is assigned in onPostExecute, so it can still be null if onResume runs
		// before the loader has finished.
		if (gem_controls != null)
			gem_controls.toggle_play_pause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Bundle.getInt returns 0 when "ayah_pos" is absent, so a missing value scrolls to the
		// top.
		mListPosition = state.getInt("ayah_pos");
	}


	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The first visible row is saved so onPostExecute can scroll back to it after the activity
		// is recreated.
		mListPosition = searchlist_view.getFirstVisiblePosition();
		state.putInt("ayah_pos", mListPosition);
		// Read back in onCreate, where it is handed to app.set_current_state.
		state.putBundle("current_state", app.save_current_state());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * The Context parameters and the String result are not used; doInBackground always returns
	 * null.
	 */
	public class ShowSearch extends AsyncTask<Context, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setTitle("Loading Community Marked Gems");
			// overridePendingTransition exists from API level 5, hence the check for versions
			// above 4.
			if (Build.VERSION.SDK_INT > 4)
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			LinearLayout progress_bar = new LinearLayout(mctx);
			searchlist_view = new MyListView(mctx);
			searchlist_view.setCacheColorHint(app.universal_bg_color);
			searchlist_view.setFastScrollEnabled(true);
			progress_bar.setGravity(Gravity.CENTER);
			progress_bar.setBackgroundColor(app.universal_bg_color);
			ProgressBar spinner = new ProgressBar(mctx,
					null,
					android.R.attr.progressBarStyleInverse);
			progress_bar.addView(spinner);
			TextView progress_info = new TextView(mctx);
			progress_info.setTextColor(Color.BLACK);
			progress_info.setTypeface(Typeface.DEFAULT_BOLD);
			progress_info.setPadding(15, 0, 0, 0);
			progress_info.setText("Loading Duas in Quran");
			progress_bar.addView(progress_info);
			// The spinner screen stays visible until onPostExecute replaces it with ayat_slide.
			setContentView(progress_bar);
			mInflater = (LayoutInflater) mctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			// The drawer layout is inflated here so onPostExecute can look up its parts by id.
			ayat_slide = (RelativeLayout) mInflater.inflate(
					R.layout.ayah_slide_controls, null, false);
			// The seek bar and empty_list are created before doInBackground because the adapter
			// receives empty_list and gem_controls receives the seek bar. Without them, both would
			// get null.
			ayah_player_seek = new SeekBar(mctx);
			empty_list = new TextView(mctx);
		}

		/**
		 * Only the adapter is built here, off the UI thread; the views are built in onPostExecute.
		 */
		protected String doInBackground(Context... args) {
			// The adapter receives empty_list, so it can handle the visibility of the empty
			// message itself after the initial check in onPostExecute.
			load_dua_results = new CommunityGemsAdapter(mctx,app,searchlist_view,cact,empty_list);
			return null;
		}


		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			// Header row in dark green, holding the personal-only checkbox followed by its label.
			player_info_container = new LinearLayout(mctx);
			player_info_container.setBackgroundColor(Color.rgb(0x0, 0x64, 0x0));
			dua_player_info = new TextView(mctx);
			dua_player_info.setTextSize(app.player_text_size);
			dua_player_info.setGravity(Gravity.CENTER);
			dua_player_info.setTypeface(Typeface.DEFAULT_BOLD);
			dua_player_info.setTextColor(Color.WHITE);
			dua_player_info.setText("Display Personal Gems Only");
			only_personal=new CheckBox(mctx);
			player_info_container.addView(only_personal);
			player_info_container.addView(dua_player_info);
			player_info_container.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			));
			current_translation_info = new TextView(mctx);
			current_translation_info.setTextSize(app.player_text_size);
			current_translation_info.setGravity(Gravity.CENTER_HORIZONTAL);
			current_translation_info.setBackgroundColor(Color.BLACK);
			current_translation_info.setTypeface(Typeface.DEFAULT_BOLD);
			current_translation_info.setTextColor(Color.WHITE);
			current_translation_info.setText("Translation: " + app.get_selected_translation_names());
			slide_content =
					(LinearLayout) ayat_slide.findViewById(R.id.content);
			slide_content.setBackgroundColor(app.tray_color);
			slidingDrawer = (SlidingDrawer) ayat_slide.findViewById(R.id.slide_play_controls);
			slideButton = (Button) ayat_slide.findViewById(R.id.handle);

			// The handle's image is swapped so it shows whether the drawer will close or open.
			slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				public void onDrawerOpened() {
					slideButton.setBackgroundResource(R.drawable.close_drawer);
				}
			});
			slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				public void onDrawerClosed() {
					slideButton.setBackgroundResource(R.drawable.open_drawer);
				}
			});
			AyahPicker = (LinearLayout) ayat_slide.findViewById(R.id.ayat_view);
			AyahPicker.setBackgroundColor(app.universal_bg_color);
			empty_list.setText("");
			empty_list.setGravity(Gravity.CENTER);
			empty_list.setTextColor(app.default_arabic_fg_color);
			empty_list.setTypeface(Typeface.DEFAULT_BOLD);
			empty_list.setText("No gems found.  Please confirm that you have network connectivity");
			// Sets the initial state from the loaded count. For example, with no rows loaded the
			// network hint is shown above the empty list.
			if (load_dua_results.getCount() > 0) {
				empty_list.setVisibility(View.GONE);
			}
			else {
				empty_list.setVisibility(View.VISIBLE);
			}
			// Each toggle switches the adapter's personal filter and shows a toast anchored to the
			// checkbox.
			only_personal.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						load_dua_results.displaypersonal(true);
						app.displayToast(mctx,buttonView, "Displaying Only Personal Gems", Toast.LENGTH_SHORT);
					} else {
						load_dua_results.displaypersonal(false);
						app.displayToast(mctx,buttonView, "Displaying All Gems", Toast.LENGTH_SHORT);
					}
				}
			});


			searchlist_view.setAdapter(load_dua_results);
			// A weight of 1.0 lets the list take the vertical space left in AyahPicker after the
			// header and the empty message.
			searchlist_view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					1.0f
			));
			searchlist_view.setSelector(R.drawable.list_selector);
			searchlist_view.setDrawSelectorOnTop(true);
			gem_controls = new CommunityGemsPlayerControls(mctx, app, dua_player_info, ayah_player_seek);
			gem_controls.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			));
			// The second control bar takes the list, adapter, info label, first control bar and
			// translation label, so those must be built before this line.
			gem_controls2 = new CommunityGemsPlayerControls2(mctx, app, searchlist_view, load_dua_results, dua_player_info, gem_controls, current_translation_info,cact);
			gem_controls2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			));
			int ori = getResources().getConfiguration().orientation;
			AyahPicker.setOrientation(LinearLayout.VERTICAL);
			AyahPicker.setGravity(Gravity.CENTER);
			// The insertion order sets the drawer's top-to-bottom layout: controls, seek bar,
			// translation line, second controls.
			slide_content.addView(gem_controls);
			slide_content.addView(ayah_player_seek);
			slide_content.addView(current_translation_info);
			slide_content.addView(gem_controls2);
			// The picker stacks the header, then the empty message, then the list.
			AyahPicker.addView(player_info_container);
			AyahPicker.addView(empty_list);
			AyahPicker.addView(searchlist_view);
			setTitle("Ayats In Quran Marked As Gems");
			setContentView(ayat_slide);
			// The flag is raised only after setContentView, so later onResume calls can safely set
			// the selection. The selection is applied here as well for the case where onResume has
			// already run.
			mListReady = true;
			searchlist_view.setSelection(mListPosition);
		}
	}
}
