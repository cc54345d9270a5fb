/*
 * Robolectric tests of the random-ayah widget. configure places widget ID as a launcher would and
 * waits until the provider has filled its view. The first test reads the shown ayah, taps the
 * widget and follows Splash to the ayah screen. The second test fires the widget's refresh alarm,
 * then deletes the widget and checks that its database row and alarm are gone. Each test calls
 * Host.start before anything else.
 */
package com.vellevia.qurandrive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellevia.qurandrive.widgets.RandomAyahWidget;
import com.vellevia.qurandrive.widgets.RandomAyahWidgetConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** The random-ayah widget, placed and configured through the host's AppWidgetManager. */
@RunWith(Host.Runner.class)
public class WidgetTest {
	/**
	 * The same id is used to bind the widget, as the configuration extra, and as the key of the
	 * widget_config query.
	 */
	static final int ID = 7;

	@Test
	public void configuredWidgetShowsAyahAndTapOpensIt() throws Exception {
		Host.start();
		View widget = configure("Translation", 23);
		// Splitting on a colon or space turns a title such as "2:255 ..." into ["2", "255", ...]:
		// the surah, then the ayah.
		String[] title = ((TextView) widget.findViewById(R.id.widget_title)).getText().toString().split("[: ]");
		String text = ((TextView) widget.findViewById(R.id.widget_text)).getText().toString();
		assertTrue(text.length() > 0);

		widget.performClick();
		// The widget's tap intent is taken from the started-activity queue and used to build
		// Splash, which then leads to the next activity.
		Activity splash = Robolectric.buildActivity(Splash.class, shadowOf(Host.app()).getNextStartedActivity()).setup().get();
		Activity ayah = Host.next(splash);
		assertTrue(ayah instanceof AyahbyAyahActivity);
		// Polls until the title stops starting with "Loading", failing after 600 idle rounds.
		for (int waited = 0; ayah.getTitle().toString().startsWith("Loading"); waited++) {
			assertTrue("ayah not loaded", waited < 600);
			Host.idle(50);
		}
		View shown = ayah.getWindow().getDecorView();
		// The text ends in a space, so this is a prefix match. It finds the first word of the
		// widget's ayah, for example "(Word 2:255:1 of ...".
		assertNotNull(text("(Word " + title[0] + ":" + title[1] + ":1 of ", shown));
		assertNotNull(text(text, shown));
	}

	@Test
	public void widgetRefreshesOnItsAlarmAndRemovalDropsItsSettings() throws Exception {
		Host.start();
		View widget = configure("Arabic", 5);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm refresh = alarms.peekNextScheduledAlarm();
		// The test expects seek bar position 5 to give a repeating alarm every six hours.
		assertEquals(6 * AlarmManager.INTERVAL_HOUR, refresh.getIntervalMs());

		TextView title = widget.findViewById(R.id.widget_title);
		// Clearing the title means that a filled title after the alarm can only come from the
		// refresh.
		title.setText("");
		alarms.fireAlarm(refresh);
		Host.idle(200);
		// The view is read again from the manager, because the update may have replaced the one
		// returned by configure.
		title = shadowOf(AppWidgetManager.getInstance(Host.app())).getViewFor(ID).findViewById(R.id.widget_title);
		assertTrue(title.getText().toString().matches("\\d+:\\d+ .+"));

		// The host removes the widget: its settings and its refresh alarm go with it.
		Host.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(Host.app(), RandomAyahWidget.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID));
		Host.idle(200);
		// Deletion must remove the widget's settings row as well as its alarm.
		Cursor rows = Host.app().mydb.rawQuery("SELECT _id FROM widget_config WHERE widget_id=?", new String[] {"" + ID});
		assertEquals(0, rows.getCount());
		rows.close();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/**
	 * Places widget ID as a launcher does: binds it to the provider, starts the configuration screen
	 * with its id, picks the default view and the refresh seek bar's position, saves. Returns the
	 * widget's view once the service has filled it.
	 */
	static View configure(String view, int refresh) throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(Host.app());
		// The id is bound to the provider before the configuration screen starts, so the id that
		// the screen receives is already placed.
		shadowOf(manager).bindAppWidgetId(ID, new ComponentName(Host.app(), RandomAyahWidget.class));
		Activity config = Robolectric.buildActivity(RandomAyahWidgetConfiguration.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup().get();
		View screen = config.getWindow().getDecorView();
		text(view, screen).performClick();
		Host.first(screen, SeekBar.class).setProgress(refresh);
		text("Save Settings for Widget", screen).performClick();
		// A launcher keeps a widget only if configuration returns RESULT_OK with the same id.
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(ID, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Polls up to 200 idle rounds for the service to set the widget's views.
		for (int waited = 0; shadowOf(manager).getViewFor(ID) == null; waited++) {
			assertTrue("widget not filled", waited < 200);
			Host.idle(50);
		}
		return shadowOf(manager).getViewFor(ID);
	}

	/** The text view showing text, or starting with it when text ends in a space. */
	static TextView text(String text, View view) {
		// Searches depth first and returns the first match in child order, or null if no view in
		// the tree matches.
		if (view instanceof TextView) {
			String shown = ((TextView) view).getText().toString();
			if (text.endsWith(" ") ? shown.startsWith(text) : shown.equals(text)) return (TextView) view;
		}
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) {
				TextView found = text(text, ((ViewGroup) view).getChildAt(x));
				if (found != null) return found;
			}
		return null;
	}
}
