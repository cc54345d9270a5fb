/*
 * Backs a list of Quran translations read from the translations table joined to their languages,
 * ordered by language with downloaded entries first. Each row shows one of three controls: a
 * checkbox that adds or removes the translation's table name in the application's search_checked
 * map, a download button that starts TranslationDownloadService, or a progress bar while that
 * translation downloads. Which control appears depends on shared application state: the
 * downloaded-id map rebuilt by translations_downloaded(), the name of the table being downloaded,
 * and a flag that allows one download at a time. Row ids are the translations' database ids.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class SearchTranslationsAdapter extends BaseAdapter {
	Context mctx;
	MyApplication mapp;

	/**
	 * Cursor columns by index: 0 _id, 1 translation_name, 2 table_name, 3 download_status, 4
	 * translation_file_size, 5 language_name; getView and the getters read them in this order.
	 */
	Cursor Translations_List;
	Cursor translations_downloaded;
	RadioGroup translations_list;
	/**
	 * -1 stands for no selected row.
	 */
	private int mSelectedPosition = -1;
	private RadioButton mSelectedRB;
	String download_progress_text = "0";
	int total_translations;
	
	public SearchTranslationsAdapter(Context ctx, MyApplication myapp) {

		mctx = ctx;
		mapp = myapp;
		String[] selectionargs = null;
		Translations_List = mapp.mydb.rawQuery(
				"SELECT public_quran_translations._id, translation_name, table_name, download_status, translation_file_size, language_name "
						+ "from public_quran_translations, public_quran_translation_languages "
						+ "WHERE public_quran_translations.language_id = public_quran_translation_languages._id "
						+ "ORDER BY language_id ASC, download_status DESC",
				selectionargs);
	        
        Translations_List.moveToFirst();
        
		translations_list = new RadioGroup(mctx);
		// Fills the application's downloaded-id map before any row is drawn, because getView picks
		// each row's controls from it.
		translations_downloaded();
		
	}

	/**
	 * Reruns the same query and swaps in a new cursor; the downloaded-id map is not touched here.
	 */
	public void requery_translator_list() {
		String[] selectionargs = null;
		Translations_List = mapp.mydb.rawQuery(
				"SELECT public_quran_translations._id, translation_name, table_name, download_status, translation_file_size, language_name "
						+ "from public_quran_translations, public_quran_translation_languages "
						+ "WHERE public_quran_translations.language_id = public_quran_translation_languages._id "
						+ "ORDER BY language_id ASC, download_status DESC",
				selectionargs);
	}

	/**
	 * The count comes from the current cursor, so it changes only after requery_translator_list
	 * replaces it.
	 */
	public int getCount() {
		int l = Translations_List.getCount();
		return l;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	public Object getItem(int position) {

		return null;
	}

	/**
	 * Rebuilds the application's set of downloaded translations from rows with download_status 1.
	 * A new map is assigned first, so ids that are no longer downloaded drop out, and with no such
	 * rows the map is left empty.
	 */
	public void translations_downloaded() {

		String[] selectionargs = null;
		translations_downloaded = mapp.mydb.rawQuery(
				"SELECT _id from public_quran_translations WHERE download_status = 1",
				selectionargs);
		
		translations_downloaded.moveToFirst();

		int translations_downloaded_count = translations_downloaded.getCount();
		mapp.translations_downloaded = new HashMap<>();

		for (int l = 0; l < translations_downloaded_count; l++) {

			translations_downloaded.moveToPosition(l);
			int translation_db_id = translations_downloaded.getInt(0);
			mapp.set_translations_downloaded(translation_db_id);
			
		}
	}

	/**
	 * This getter, getName and getItemId all move the one shared cursor, so a later read that does
	 * not move it first sees this row.
	 */
	public String getTableName(int position) {

		String table_name = "";
		Translations_List.moveToPosition(position);
		table_name = Translations_List.getString(2);
		return (table_name);

	}

	public String getName(int position) {
		Translations_List.moveToPosition(position);
		return (Translations_List.getString(1));
	}

	/**
	 * Returns the translation's database _id, so ListView.getItemIdAtPosition yields translation
	 * ids.
	 */
	public long getItemId(int position) {
		Translations_List.moveToPosition(position);
		int translations_id_db = Translations_List.getInt(0);
		return (translations_id_db);
	}

	/**
	 * Builds a new row on every call without reusing convertView, so a row's checkbox state comes
	 * only from search_checked.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Translations_List.moveToPosition(position);
		final String translation_table = Translations_List.getString(2);
		final String translation_name_text = Translations_List.getString(1);
		final int translation_download_status = Translations_List.getInt(3);
		int translation_id = Translations_List.getInt(0);
		int translation_file_size = Translations_List.getInt(4);
		String language_name = Translations_List.getString(5);

		LinearLayout translation_container = new LinearLayout(mctx);
		translation_container.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout translation_entry = new LinearLayout(mctx);
		translation_entry.setBackgroundColor(mapp.universal_bg_color);
		
		
		CheckBox SearchSelected = new CheckBox(mctx);
		// Checked state comes from search_checked, keyed by table name.
		if (mapp.search_checked.containsKey(translation_table)) {
			SearchSelected.setChecked(true);
		} else {
			SearchSelected.setChecked(false);
		}
		
		// The listener is attached after setChecked, so restoring the saved state does not itself
		// write to search_checked.
		SearchSelected.setOnCheckedChangeListener(new SearchCheckedChangeListener(translation_table, translation_name_text));

		SearchSelected.setGravity(Gravity.CENTER);
		TextView translation_name = new TextView(mctx);
		translation_name.setText(translation_name_text);
		translation_name.setTextColor(mapp.default_arabic_fg_color);
		translation_name.setTypeface(Typeface.DEFAULT_BOLD);
		
		TextView language_label = new TextView(mctx);
		language_label.setText("Language: " + language_name);
		language_label.setTextColor(mapp.default_translation_fg_color);
		

		ProgressBar download_progress = new ProgressBar(mctx, null,
				android.R.attr.progressBarStyleInverse);
		download_progress.setVisibility(View.GONE);

		final ImageView download_button = new ImageView(mctx);
		download_button.setImageResource(R.drawable.download_button);

		
		// The listener gets this row's own button and progress bar so a click can swap them
		// without a redraw.
		download_button.setOnClickListener(new DownloadTranslationListener(
				position, mctx, mapp, download_button, download_progress,
				translation_id, translation_table, translation_name_text,
				translation_file_size));

		download_progress.setOnClickListener(new ProgressBarListener(
				download_button));

		// not installed and not downloading: offer download; otherwise show checkbox or progress
		if (!mapp.translations_downloaded.containsKey(translation_id)
				&& !mapp.translation_downloading.equals(translation_table)) {
			// Not downloaded and not downloading: only the download button stays visible. This
			// test calls equals on translation_downloading, so it must be non-null.
			SearchSelected.setVisibility(View.GONE);
		} else {
			// Downloaded or downloading: the download button hides. If this table is downloading,
			// the checkbox is also swapped for the progress bar, so a downloaded, idle row shows
			// only the checkbox.
			download_button.setVisibility(View.GONE);
			if (mapp.translation_downloading.equals(translation_table)) {
				SearchSelected.setVisibility(View.GONE);
				download_progress.setVisibility(View.VISIBLE);
			}
		}
		translation_entry.addView(translation_name);
		translation_container.addView(translation_entry);
		translation_container.addView(language_label);
		LinearLayout translation_master = new LinearLayout(mctx);
		translation_master.addView(SearchSelected);
		translation_master.addView(download_button);
		translation_master.addView(download_progress);
		
		translation_master.addView(translation_container);
		translation_master.setBackgroundColor(mapp.universal_bg_color);
		translation_master.setGravity(Gravity.CENTER_VERTICAL);
		return translation_master;
	}

	class DownloadTranslationListener implements View.OnClickListener {

		Context mctx;
		String mtranslation_name;
		MyApplication mapp;
		ImageView mdownload_button;
		ProgressBar mdownloadprogress;
		String mtranslation_table;
		int mtranslation_id;
		int mtranslation_file_size;

		DownloadTranslationListener(int position, Context ctx,
				MyApplication app, ImageView download_button,
				ProgressBar downloadprogress, int translation_id,
				String translation_table, String translation_name,
				int translation_file_size) {
			mctx = ctx;
			mapp = app;
			mdownload_button = download_button;
			mdownloadprogress = downloadprogress;
			mtranslation_table = translation_table;
			mtranslation_name = translation_name;
			mtranslation_id = translation_id;
			mtranslation_file_size = translation_file_size;
		}

		/**
		 * is_translation_downloading allows one download at a time. The flag and the table name
		 * are set before the service starts, so rows that getView rebuilds already show the
		 * progress bar for this table.
		 */
		public void onClick(View v) {

			if (mapp.is_translation_downloading == false) {

				mapp.is_translation_downloading = true;
				mapp.translation_downloading = mtranslation_table;
				Intent intent = new Intent(mctx, TranslationDownloadService.class);
				intent.putExtra("translation_table", mtranslation_table);
				intent.putExtra("translation_name", mtranslation_name);
				intent.putExtra("translation_id", mtranslation_id);
				intent.putExtra("translation_file_size", mtranslation_file_size);
				// Switches this row to the progress state at once instead of waiting for the list
				// to redraw.
				mdownload_button.setVisibility(View.GONE);
				mdownloadprogress.setVisibility(View.VISIBLE);

				mctx.startService(intent);

			} else {

				// The toast is posted to the button's message queue, so it runs on the UI thread
				// after this click returns.
				mdownload_button.post(new Runnable() {
					public void run() {
						Toast.makeText(
								mctx,
								"Translation installation in progress, wait for it to finish or cancel by clicking on progress bar",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * A click on the progress bar only points the user to the notification, using the adapter's
	 * own context and application.
	 */
	class ProgressBarListener implements View.OnClickListener {

		ImageView mdownload_button;

		ProgressBarListener(ImageView download_button) {
			mdownload_button = download_button;
		}

		public void onClick(View v) {

			mapp
					.displayToast(
							mctx,
							v,
							"Translation installation in progress.  Look in your notifications drop down for progress or to cancel.",
							Toast.LENGTH_LONG);
		}
	}

	/**
	 * Keeps search_checked in step with a row's checkbox: checking maps the table name to the
	 * translation name and unchecking removes it, while a repeated check overwrites the same key.
	 */
	class SearchCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {

		private String mtranslator_name;
		private String mtable_name;
		
		SearchCheckedChangeListener(String table_name, String translator_name) {

			mtable_name = table_name;
			mtranslator_name = translator_name;
			
		}

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				mapp.search_checked.put(mtable_name, mtranslator_name);
				Log.v("DEBUG:", "Checked On for translator " + mtranslator_name);
			} else {
				
				if (mapp.search_checked.containsKey(mtable_name)) {
					mapp.search_checked.remove(mtable_name);
					Log.v("DEBUG:", "Checked off for translator " + mtranslator_name);
				}
			}
		}
	}

}
