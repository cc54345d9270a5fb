package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Counts the landing's launches and, once the app has been used for a while, offers the landing's
 * own "Rate This App" dialog. It is offered once.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	/**
	 * Call once per launch of the landing. The count and the first-launch time live in the
	 * "apprater" preferences.
	 */
	public static void app_launched(Activity act, MyApplication app) {
		SharedPreferences prefs = act.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();

		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// 0 means no first launch is stored yet. The prompt waits until 3 days (3 * 24 * 60 * 60 *
		// 1000 = 259,200,000 ms) after it.
		long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstlaunch == 0) {
			date_firstlaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstlaunch);
		}

		// Both the launch count and the days since the first launch must be reached.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstlaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
			// Once this flag is stored, later launches return at the top and stop counting.
			editor.putBoolean("dontshowagain", true);
			QuranExplorerLanding.show_rate_dialog(act, app);
		}
		// commit writes at once, so the count is stored on every launch, whether or not the prompt
		// shows.
		editor.commit();
	}

}
