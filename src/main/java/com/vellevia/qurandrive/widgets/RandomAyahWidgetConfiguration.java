/*
 * Configuration screen shown when a random-ayah widget is added: it reads the host's widget id
 * from the launch intent and, if the app database exists, builds a form for translation, qari,
 * refresh interval and default view. The choices are held in the activity's fields until Save
 * inserts one widget_config row, starts RandomAyahWidgetService and returns RESULT_OK with the
 * widget id to the host. RandomAyahWidget deletes that row again when the widget is removed. If
 * the database does not exist yet, a notice with a button that opens Splash replaces the form.
 */
package com.vellevia.qurandrive.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.vellevia.qurandrive.DataBaseHelper;
import com.vellevia.qurandrive.DownloadedTranslationsAdapter;
import com.vellevia.qurandrive.MyApplication;
import com.vellevia.qurandrive.R;
import com.vellevia.qurandrive.Splash;

public class RandomAyahWidgetConfiguration extends Activity {
	MyApplication app;
	SQLiteDatabase mydb;
	/**
	 * Translation id saved with the widget; it is replaced by the item id of the row picked in the
	 * translation dialog, otherwise 2 is saved.
	 */
	int trans_id = 2;
	int qari_id = 40;
	/**
	 * Widget id assigned by the host; if the launch intent has no extras it keeps Java's default
	 * of 0.
	 */
	private int mAppWidgetId;
	private Context context;
	/**
	 * Stored as pref_arabic_textsize; nothing on this screen changes it, so 24 is what gets saved.
	 */
	int arabic_text_size = 24;
    /**
     * The save handler reads the local RadioGroup of the same name in load_config, not this field.
     */
    int default_view = 1;
    /**
     * Refresh period in hours, from 1 to 24; the seek bar writes progress + 1 into it and the save
     * handler stores it.
     */
    int refresh_interval = 24;
	DataBaseHelper mydbhelper;
	private LayoutInflater mInflater;
	boolean appopened = false;
	ScrollView widget_config_container;
	/**
	 * Kept as a field so the seek bar listener can rewrite its text.
	 */
	TextView Duration;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The nested listeners and dialogs all use this activity as their context.
		context = this;
		app = (MyApplication) getApplication();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(RandomAyahWidgetConfiguration.this);
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Both branches fill this ScrollView, so the long form can scroll on small screens.
		widget_config_container = new ScrollView(context);
		widget_config_container.setBackgroundResource(R.drawable.gradient_widget_bg1);
		// The form needs the database for the translation list and for saving, so without it only
		// the notice is built.
		if (DataBaseHelper.checkdatabase()) {
			load_config();
		} else {
			appopened = false;
			LinearLayout notopenedcontainer = new LinearLayout(context);
			notopenedcontainer.setOrientation(LinearLayout.VERTICAL);
			notopenedcontainer.setBackgroundResource(R.drawable.appwidget_bg);
			TextView not_opened_title = new TextView(context);
			not_opened_title.setPadding(10, 0, 10, 0);
			not_opened_title
					.setText("The Quran Tafsir Pro App Has Not Been Opened Yet");
			not_opened_title.setBackgroundColor(app.default_subheading_color_bg_light);
			not_opened_title.setTextColor(Color.RED);
			not_opened_title.setTextSize(20);
			notopenedcontainer.addView(not_opened_title);
			TextView not_opened = new TextView(context);
			not_opened.setPadding(10, 0, 10, 0);
			not_opened.setTextSize(18);
			not_opened.setTextColor(app.default_arabic_fg_color);
			not_opened
					.setText("In order for the widget to work, the Quran Tafsir Pro app must be opened at least once after installation in order to setup the data.  Please open the app by clicking open app and then try and add a widget again after the initial setup is complete.");
			notopenedcontainer.addView(not_opened);
			Button notopenbutton = new Button(context);
			notopenbutton.setText("Open Quran Tafsir Pro App");
			notopenbutton.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.CENTER_HORIZONTAL);
			notopenbutton.setTypeface(Typeface.DEFAULT_BOLD);
			notopenbutton.setTextColor(app.default_header_color_fg);
			notopenbutton.setTextSize(24);
			notopenbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent notopenedintent = new Intent(context, Splash.class);
					context.startActivity(notopenedintent);
					// This path never calls setResult, so finishing returns the activity's default
					// RESULT_CANCELED and the host does not keep the widget; the user has to add
					// it again after setup, as the notice says.
					finish();
				}
			});
			notopenedcontainer.addView(notopenbutton);
			widget_config_container.addView(notopenedcontainer);
		}
		setContentView(widget_config_container);
	}

	/**
	 * Builds the settings form and wires its listeners. It runs only when the database exists, and
	 * it opens mydb, which both the translation dialog and the save handler use.
	 */
	private void load_config()

	{
		final Intent resultValue = new Intent();
		// With RESULT_CANCELED set first, leaving the screen by Back makes the host discard the
		// new widget. Only the save handler changes it to RESULT_OK, on the same Intent.
		setResult(RESULT_CANCELED, resultValue);
		System.out.println("Database exists in config widget activity");
		app.check_initialized();
		mydbhelper = new DataBaseHelper(context, app);
		mydb = mydbhelper.get_qtp_db();
		appopened = true;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// make table for them to choose their options!
		LinearLayout configure_widget = new LinearLayout(context);
		configure_widget.setOrientation(LinearLayout.VERTICAL);
		configure_widget.setBackgroundResource(R.drawable.appwidget_bg);
		TextView title = new TextView(context);
		title.setPadding(10, 10, 10, 10);
		title.setText("Configure Settings For This Widget");
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setLines(2);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(app.default_header_color_bg);
		title.setTextSize(16);
		title.setTextColor(app.default_header_color_fg);
		configure_widget.addView(title);
		TableLayout config_main = new TableLayout(context);
		config_main.setGravity(Gravity.CENTER);
		config_main.setStretchAllColumns(false);
		config_main.setShrinkAllColumns(false);

		TableRow trans = new TableRow(context);
		TableRow qari = new TableRow(context);
		TableRow dummy = new TableRow(context);
		config_main.addView(trans);
		config_main.addView(qari);
		Button select_trans_btn = new Button(context);
		select_trans_btn.setTypeface(Typeface.DEFAULT_BOLD);
		select_trans_btn.setText("Select Translation");
		final TextView translation_info = new TextView(context);

		// A fixed label shown until a translation is picked; it is not read from trans_id.
		translation_info.setText("Umm Muhammed (Sahih Intl)");
		translation_info.setTextColor(app.default_arabic_fg_color);
		
		translation_info.setTypeface(Typeface.DEFAULT_BOLD);

		trans.addView(select_trans_btn);
		trans.addView(translation_info);

		Button select_qari_btn = new Button(context);
		select_qari_btn.setText("Select Qari");
		select_qari_btn.setTypeface(Typeface.DEFAULT_BOLD);
		final TextView qari_info = new TextView(context);
		// A fixed label; the qari that is actually saved comes from app.selected_qaris[0].
		qari_info.setText("Muhammad Jibreel - 64 kbps");
		qari_info.setTextColor(app.default_arabic_fg_color);
		qari_info.setTypeface(Typeface.DEFAULT_BOLD);
		qari.addView(select_qari_btn);

		qari.addView(qari_info);
		
		RadioGroup default_view = new RadioGroup(context);
		RadioButton arabic = new RadioButton(context);
		arabic.setText("Arabic");
		arabic.setTextColor(Color.BLACK);
		// The ids 1, 2 and 3 are the values stored as default_view, so renumbering them changes
		// what saved rows mean.
		arabic.setId(1);
		arabic.setTextSize(20);
		RadioButton english = new RadioButton(context);
		english.setText("Translation");
		english.setTextColor(Color.BLACK);
		english.setTextSize(20);
		english.setId(2);
		RadioButton translit = new RadioButton(context);
		translit.setText("Transliteration");
		translit.setTextSize(20);
		translit.setTextColor(Color.BLACK);
		translit.setId(3);
		default_view.addView(arabic);
		default_view.addView(english);
		default_view.addView(translit);
		
		TextView viewheader = new TextView(context);
		viewheader.setPadding(10, 10, 10, 10);
		viewheader.setText("Default View To Display In This Widget");
		viewheader.setTypeface(Typeface.DEFAULT_BOLD);
		viewheader.setLines(2);
		viewheader.setGravity(Gravity.CENTER);
		viewheader.setBackgroundColor(app.default_header_color_bg);
		viewheader.setTextSize(16);
		viewheader.setTextColor(app.default_header_color_fg);
		LinearLayout viewtypecontainer = new LinearLayout(this);
		viewtypecontainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		viewtypecontainer.setOrientation(LinearLayout.VERTICAL);
		viewtypecontainer.addView(viewheader);
		viewtypecontainer.addView(default_view);
		// Arabic is checked from the start, so getCheckedRadioButtonId gives 1 instead of -1 if
		// the user never touches the group.
		arabic.setChecked(true);

		Duration = new TextView(this);
		Duration.setText("  Every " + refresh_interval + " Hours  ");
		Duration.setTypeface(Typeface.DEFAULT_BOLD);
		Duration.setTextSize(20);
		Duration.setLines(2);
		Duration.setTextColor(Color.BLACK);
		Duration.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		Duration.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		SeekBar seekBar = new SeekBar(context);
		// Progress 0 to 23 maps to 1 to 24 hours through progress + 1, and starting at 23 agrees
		// with refresh_interval's initial 24. setProgress runs before the listener is set, so the
		// label built from refresh_interval above stays as it is.
		seekBar.setMax(23);
		seekBar.setProgress(23);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// For example, progress 0 gives 1 and the singular label, and progress 5 gives
				// "Every 6 Hours".
				refresh_interval = progress + 1;
				if (refresh_interval == 1) {
					Duration.setText("  Every Hour  ");
				} else {
					Duration.setText("  Every " + refresh_interval + " Hours  ");
				}
			}
		});
		TextView RefreshHeader = new TextView(context);
		RefreshHeader.setPadding(10, 10, 10, 10);
		RefreshHeader.setText("How Often Should The Widget Refresh Itself");
		RefreshHeader.setTypeface(Typeface.DEFAULT_BOLD);
		RefreshHeader.setLines(2);
		RefreshHeader.setGravity(Gravity.CENTER);
		RefreshHeader.setBackgroundColor(app.default_header_color_bg);
		RefreshHeader.setTextSize(16);
		RefreshHeader.setTextColor(app.default_header_color_fg);

		Button OK = new Button(context);
		OK.setText("Save Settings for Widget");
		OK.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		OK.setTypeface(Typeface.DEFAULT_BOLD);
		OK.setTextColor(app.default_header_color_fg);
		OK.setTextSize(24);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		// The translation dialog's minimum width is 80% of the visible window frame measured here;
		// a 1080-pixel-wide frame gives 864.
		int width_of_widget = (int) ((displayRectangle.width()) * (0.8f));
		select_qari_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only qari_info is handed to the app's qari dialog; the qari_id field is not used
				// for the saved value.
				AlertDialog alert = app.qari_select(context, null, qari_info, null, null,
						null, null, null, null);
				alert.show();
			}
		});
		select_trans_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LinearLayout translations_dialog = new LinearLayout(context);
				translations_dialog.setOrientation(LinearLayout.VERTICAL);
				// The adapter is given the same mydb handle opened above.
				final DownloadedTranslationsAdapter translations = new DownloadedTranslationsAdapter(
						context, mydb);
				final ListView translations_list = new ListView(context);

				translations_list.setAdapter(translations);
				translations_dialog.addView(translations_list);
				LinearLayout buttons = new LinearLayout(context);
				buttons.setGravity(Gravity.CENTER);
				Button choose_translation = new Button(context);
				choose_translation.setText("Select Translation");
				final Button cancel_dialog = new Button(context);
				cancel_dialog.setText("Cancel");
				buttons.addView(choose_translation);
				buttons.addView(cancel_dialog);
				translations_dialog.addView(buttons);
				builder.setView(translations_dialog);
				// Sets the list container to at least width_of_widget pixels, so the dialog is not
				// narrower than that.
				translations_dialog.setMinimumWidth(width_of_widget);
				final AlertDialog alert_trans = builder.create();
				alert_trans.show();
				choose_translation.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final DownloadedTranslationsAdapter existing_translations = (DownloadedTranslationsAdapter) translations_list
								.getAdapter();
						final int existing_selected = existing_translations
								.getSelectedPosition();
						// A selected position of -1 means no row is chosen; the dialog then stays
						// open and only a toast is shown.
						if (existing_selected != -1) {
							final String selected_translation_name = existing_translations
									.getName(existing_selected);

							// The row's long item id is narrowed to int and becomes the
							// translation saved with the widget.
							trans_id = (int) existing_translations
									.getItemId(existing_selected);
							translation_info.setText(selected_translation_name);
							alert_trans.dismiss();
							Toast.makeText(
									context,
									"Translation set to "
											+ selected_translation_name,
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(context,
									"Click on an existing translation first",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				cancel_dialog.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Cancel leaves trans_id and the label as they were.
						alert_trans.dismiss();
						Toast.makeText(context, "Translation not changed.",
								Toast.LENGTH_SHORT).show();

					}
				});
			}
		});

		// The addView order sets the layout: translation and qari rows, refresh header, interval
		// label, seek bar, view choice, save button, then the info texts.
		configure_widget.addView(config_main);
		configure_widget.addView(RefreshHeader);
		configure_widget.addView(Duration);
		configure_widget.addView(seekBar);
		configure_widget.addView(viewtypecontainer);
		configure_widget.addView(OK);
		ImageView spacer2 = new ImageView(context);
		spacer2.setImageResource(R.drawable.spacer);
		spacer2.setMinimumHeight(20);
		configure_widget.addView(spacer2);
		TextView info_title = new TextView(context);
		info_title.setPadding(10, 0, 10, 0);
		info_title
				.setText("Important Configuration Information");
		info_title.setLines(2);
		info_title.setGravity(Gravity.CENTER);
		info_title.setBackgroundColor(app.default_subheading_color_bg);
		info_title.setTextColor(app.default_header_color_fg);
		info_title.setTextSize(16);
		configure_widget.addView(info_title);
		TextView info0_title = new TextView(context);
		info0_title.setText("General Information");
		info0_title.setBackgroundColor(app.default_subheading_color_bg_light);
		info0_title.setTextColor(Color.BLACK);
		info0_title.setTextSize(16);
		info0_title.setPadding(10, 0, 10, 0);
		configure_widget.addView(info0_title);
		TextView info0 = new TextView(context);
		info0.setPadding(10, 0, 10, 0);
		info0.setTextSize(14);
		info0.setTextColor(app.default_arabic_fg_color);
		info0.setText("This widget will automatically select a random ayah from the quran based on the frequency you set here.  You can refresh the widget yourself by clicking the refresh button in the upper right corner.");
		configure_widget.addView(info0);
		ImageView spacer1 = new ImageView(context);
		spacer1.setImageResource(R.drawable.spacer);
		spacer1.setMinimumHeight(10);
		configure_widget.addView(spacer1);

		TextView info1_title = new TextView(context);
		info1_title.setPadding(10, 0, 10, 0);
		info1_title.setText("Qari Selection");
		info1_title.setBackgroundColor(app.default_subheading_color_bg_light);
		info1_title.setTextColor(Color.BLACK);
		info1_title.setTextSize(16);
		configure_widget.addView(info1_title);
		TextView info2 = new TextView(context);
		info2.setPadding(10, 0, 10, 0);
		info2.setTextSize(14);
		info2.setTextColor(app.default_arabic_fg_color);
		info2.setText("To speed up ayah playback or if you want to be able to playback the ayah while not connected to the internet, you should select a Qari for which you have already downloaded all surahs through the app .");
		configure_widget.addView(info2);
		ImageView spacer4 = new ImageView(context);
		spacer4.setImageResource(R.drawable.spacer);
		spacer4.setMinimumHeight(10);
		configure_widget.addView(spacer4);
		TextView info3 = new TextView(context);
		info3.setTextSize(14);
		info3.setPadding(10, 0, 10, 0);
		info3.setTextColor(app.default_arabic_fg_color);
		info3.setText("You can download all surahs for a Qari by clicking the download button for any surah in the application while connected to a wifi network.");
		configure_widget.addView(info3);

		ImageView spacer5 = new ImageView(context);
		spacer5.setImageResource(R.drawable.spacer);
		spacer5.setMinimumHeight(10);
		configure_widget.addView(spacer5);

		// save the widget settings to the database
		OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContentValues data_to_insert = new ContentValues();
				// The qari is read from app.selected_qaris[0] at the moment of saving.
				data_to_insert.put("pref_qari", app.selected_qaris[0].getSelected_qari_id());
				data_to_insert.put("pref_translation", trans_id);
				data_to_insert.put("pref_arabic_textsize", arabic_text_size);
				data_to_insert.put("widget_id", mAppWidgetId);
				// default_view here is the local RadioGroup, so the stored value is the checked
				// button's id: 1, 2 or 3.
				data_to_insert.put("default_view", default_view.getCheckedRadioButtonId());
				data_to_insert.put("refresh_interval", refresh_interval);
				// Adds the widget_config row keyed by widget_id; RandomAyahWidget.onDeleted
				// deletes rows by that same key.
				mydb.insert("widget_config", null, data_to_insert);
				
				// The service is started only after the insert, so the row already exists when the
				// service is asked about this widget.
				Intent clickIntent = new Intent(context, RandomAyahWidgetService.class);
				clickIntent.putExtra("to_do", 1);
				clickIntent.putExtra("mAppWidgetId", mAppWidgetId);
				 context.startService(clickIntent);
					
				// Make sure we pass back the original appWidgetId
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				// RESULT_OK together with EXTRA_APPWIDGET_ID tells the host to keep the widget,
				// replacing the canceled result set at the start of load_config.
				setResult(RESULT_OK, resultValue);
				finish();
				

			}
		});
		widget_config_container.addView(configure_widget);
	}
}
