package com.vellevia.qurandrive.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.vellevia.qurandrive.DataBaseHelper;
import com.vellevia.qurandrive.FlowLayout;
import com.vellevia.qurandrive.MyApplication;
import com.vellevia.qurandrive.QuranMetadata;
import com.vellevia.qurandrive.R;
import com.vellevia.qurandrive.Splash;

import java.util.Random;

/**
 * Shows a random ayah in a widget, as its widget_config row says, and schedules the widget's next
 * refresh. Started with the widget id under "mAppWidgetId" (configuration screen) or "widget_id"
 * (refresh alarm and refresh button), or with no id to refresh every widget.
 */
public class RandomAyahWidgetService extends Service {
	MyApplication app;
	SQLiteDatabase mydb;
	SQLiteDatabase corpusdb;
	DataBaseHelper mydbhelper;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without the app's databases no widget can have been configured yet.
		if (DataBaseHelper.checkdatabase()) {
			app = (MyApplication) getApplication();
			app.check_initialized();
			mydbhelper = new DataBaseHelper(this, app);
			mydb = mydbhelper.get_qtp_db();
			corpusdb = mydbhelper.get_corpus_db();

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			int[] widget_ids;
			if (intent != null && intent.hasExtra("mAppWidgetId")) {
				// mAppWidgetId wins when both extras are present; hasExtra means the default 0 is
				// never used.
				widget_ids = new int[] { intent.getIntExtra("mAppWidgetId", 0) };
			} else if (intent != null && intent.hasExtra("widget_id")) {
				widget_ids = new int[] { intent.getIntExtra("widget_id", 0) };
			} else {
				// No id: every RandomAyahWidget is refreshed, and an empty array refreshes none.
				widget_ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, RandomAyahWidget.class));
			}
			for (int i = 0; i < widget_ids.length; i++) {
				update_widget(appWidgetManager, widget_ids[i]);
			}
			// Closed only after the loop, since every update_widget call reads mydb and corpusdb.
			mydbhelper.close();
		}
		// stopSelf(startId) does not stop the service if a later start has arrived. NOT_STICKY:
		// the alarm, not a restart, brings it back.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * Fills one widget with a random ayah. A widget without a widget_config row (not configured
	 * yet) is left as it is.
	 */
	private void update_widget(AppWidgetManager appWidgetManager, int widget_id) {
		// Every save inserts a row, so the latest one holds the widget's settings.
		Cursor config = mydb.rawQuery("SELECT pref_translation, pref_arabic_textsize, default_view, refresh_interval FROM widget_config WHERE widget_id=? ORDER BY _id DESC LIMIT 1",
				new String[] { String.valueOf(widget_id) });
		if (!config.moveToFirst()) {
			config.close();
			return;
		}
		int pref_translation = config.getInt(0);
		int arabic_text_size = config.getInt(1);
		int default_view = config.getInt(2);
		int refresh_interval = config.getInt(3);
		config.close();

		// The same pick as the landing's Random Ayah tile: surah 1..114, ayah 1..its count.
		int surah = new Random().nextInt(114) + 1;
		// Arrays are zero-based: surah 2 reads SURAH_AYAH_COUNT[1].
		int ayah = new Random().nextInt(QuranMetadata.SURAH_AYAH_COUNT[surah - 1]) + 1;

		RemoteViews views = new RemoteViews(getPackageName(), R.layout.random_ayah_widget);
		views.setTextViewText(R.id.widget_title, surah + ":" + ayah + " " + QuranMetadata.surah_desc[surah - 1][0]);

		// default_view: 1 Arabic, 2 Translation, 3 Transliteration
		switch (default_view) {
		case 2:
			views.setViewVisibility(R.id.widget_arabic, View.GONE);
			views.setViewVisibility(R.id.widget_text, View.VISIBLE);
			views.setTextViewText(R.id.widget_text, get_translation(pref_translation, surah, ayah));
			break;
		case 3:
			views.setViewVisibility(R.id.widget_arabic, View.GONE);
			views.setViewVisibility(R.id.widget_text, View.VISIBLE);
			views.setTextViewText(R.id.widget_text, get_transliteration(surah, ayah));
			break;
		default:
			views.setViewVisibility(R.id.widget_text, View.GONE);
			views.setViewVisibility(R.id.widget_arabic, View.VISIBLE);
			views.setImageViewBitmap(R.id.widget_arabic, get_arabic(surah, ayah, arabic_text_size));
			break;
		}

		// A tap opens the ayah in the app, through Splash, which passes the state on to
		// AyahbyAyahActivity.
		Intent open_ayah = new Intent(this, Splash.class);
		open_ayah.putExtra("com.understandquran.quranwords.widgets.current_state", widget_state(surah, ayah));
		// Zero-based position: ayah 7 gives 6.
		open_ayah.putExtra("ayah_pos", ayah - 1);
		// Request code widget_id keeps each widget's tap intent apart, since they share component
		// and data; FLAG_UPDATE_CURRENT swaps in the new ayah's extras.
		PendingIntent open_pending = PendingIntent.getActivity(this, widget_id, open_ayah, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_root, open_pending);

		// The refresh button and the alarm both run this service again for this widget.
		PendingIntent refresh_pending = PendingIntent.getService(this, 0, refresh_intent(widget_id), PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_refresh, refresh_pending);

		appWidgetManager.updateAppWidget(widget_id, views);

		// Hours to milliseconds in long arithmetic: refresh_interval 3 gives a first refresh in 3
		// hours, then every 3 hours.
		long interval = refresh_interval * AlarmManager.INTERVAL_HOUR;
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Setting the same PendingIntent replaces this widget's earlier alarm, so each refresh
		// restarts the countdown. ELAPSED_REALTIME does not wake the device; a due alarm fires on
		// wake.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, refresh_pending);
	}

	/**
	 * The intent RandomAyahWidget.cancel_alarm cancels (same action and data URI): the per-widget
	 * data URI keeps each widget's PendingIntent apart.
	 */
	private Intent refresh_intent(int widget_id) {
		Intent intentUpdate = new Intent(this, RandomAyahWidgetService.class);
		intentUpdate.setAction(RandomAyahWidget.SINGLE_UPDATE);
		intentUpdate.setData(Uri.parse("content://" + RandomAyahWidget.PACKAGE_NAME + "/random_ayah/" + widget_id));
		intentUpdate.putExtra("widget_id", widget_id);
		return intentUpdate;
	}

	/**
	 * The state MyApplication.set_current_state applies when the app opens the ayah.
	 */
	private Bundle widget_state(int surah, int ayah) {
		Bundle state = new Bundle();
		state.putInt("current_surah_number", surah);
		state.putInt("current_ayah_number", ayah);
		return state;
	}

	private CharSequence get_translation(int translation_id, int surah, int ayah) {
		String text = "";
		Cursor translation = mydb.rawQuery("SELECT table_name FROM public_quran_translations WHERE _id=?",
				new String[] { String.valueOf(translation_id) });
		if (translation.moveToFirst()) {
			// Table names cannot be bound as parameters, so the stored name is concatenated.
			Cursor ayah_text = mydb.rawQuery("SELECT text FROM " + translation.getString(0) + " WHERE sura=? AND aya=?",
					new String[] { String.valueOf(surah), String.valueOf(ayah) });
			if (ayah_text.moveToFirst()) {
				text = ayah_text.getString(0);
			}
			ayah_text.close();
		}
		translation.close();
		return text;
	}

	private CharSequence get_transliteration(int surah, int ayah) {
		CharSequence text = "";
		Cursor translit = mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah=? AND ayah_num=?",
				new String[] { String.valueOf(surah), String.valueOf(ayah) });
		if (translit.moveToFirst()) {
			text = Html.fromHtml(translit.getString(0));
		}
		translit.close();
		return text;
	}

	/**
	 * Draws the ayah's words, built as the ayah views build them, into a bitmap: a RemoteViews
	 * TextView cannot use the app's Arabic font.
	 */
	private Bitmap get_arabic(int surah, int ayah, int arabic_text_size) {
		FlowLayout arabic_words = new FlowLayout(this);
		// Word tables are named by surah number, so the name is quoted.
		Cursor words = corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \"" + surah + "\" WHERE ayah=? ORDER BY word",
				new String[] { String.valueOf(ayah) });
		while (words.moveToNext()) {
			StringBuffer sb = new StringBuffer();
			int token_count = words.getInt(0);
			for (int g = 0; g < token_count; g++) {
				// Each token is put in front: with word_count 3 the text reads arabic3, arabic2,
				// arabic1. Column g + 1 skips word_count.
				sb.insert(0, app.getUnicodeString(words.getString(g + 1)));
			}
			String pause_check = words.getString(6);
			if (pause_check != null && pause_check.length() > 0) {
				// pause_unicode is a hex code point, e.g. "41" gives 'A', placed in front of the
				// word; a non-hex value throws NumberFormatException.
				sb.insert(0, (char) Integer.parseInt(pause_check, 16));
			}
			TextView current_word = new TextView(this);
			current_word.setTypeface(app.arabictype);
			current_word.setTextColor(app.default_arabic_fg_color);
			current_word.setTextSize(arabic_text_size);
			current_word.setPadding(5, 0, 5, 0);
			current_word.setText(sb.toString());
			arabic_words.addView(current_word);
		}
		words.close();

		// The width the widget asks for at least (random_ayah_widget_info minWidth, 250dp).
		int width = (int) (250 * getResources().getDisplayMetrics().density);
		arabic_words.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		arabic_words.layout(0, 0, arabic_words.getMeasuredWidth(), arabic_words.getMeasuredHeight());
		// createBitmap rejects a zero height, which an ayah with no word rows would give.
		Bitmap arabic = Bitmap.createBitmap(width, Math.max(1, arabic_words.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		arabic_words.draw(new Canvas(arabic));
		return arabic;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
