/*
 * Checks the help screen and landing dialogs by what they hand to the system. Robolectric only
 * records started activities, so each tap is followed by reading the next started intent and
 * comparing its action, data, type and extras. Mail and share flows go through a chooser,
 * unwrapped by chosen; links and rating are ACTION_VIEW intents. The rating test also drives the
 * launch-counting prompt by rebuilding the landing and moving its stored first-launch time back.
 */
package com.vellevia.qurandrive;

import static com.vellevia.qurandrive.Host.find;
import static com.vellevia.qurandrive.Host.first;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;

/** Help pages, feedback mails, sharing, rating and the app's links. */
@RunWith(Host.Runner.class)
public class HelpTest {
	/**
	 * The store page URL, expected in share text and in the rate intent.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.vellevia.qurandrive";

	@Test
	public void helpTopicOpensItsPage() throws Exception {
		Activity help = Host.next(tile(Host.start(), "Help / About"));
		Activity page = Host.next(tile(help, "Getting Started"));
		// The page must show its title and load the matching asset in its WebView.
		assertNotNull(find(page.getWindow().getDecorView(), "Getting Started"));
		WebView web = first(page.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/helpfiles/getting_started.htm", url);
		// Strips the asset prefix and reads the file, so the page must exist and not be empty.
		try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(in.read(new byte[16]) > 0);
		}
	}

	@Test
	public void feedbackOpensFilledMail() throws Exception {
		Activity help = Host.next(tile(Host.start(), "Help / About"));
		// Each row holds the tile label, dialog button, recipient and subject.
		String[][] forms = {{"Report Defect", "Submit Defect", "defects@vendor.example", "Defect Submission"},
				{"Request Feature", "Submit Request", "enhancements@vendor.example", "Enhancement Request"}};
		for (String[] form : forms) {
			click(help, form[0]);
			View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
			first(dialog, EditText.class).setText("Tapping " + form[0]);
			find(dialog, form[1]).performClick();
			Intent mail = chosen(help);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] {form[2]}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(form[3], mail.getStringExtra(Intent.EXTRA_SUBJECT));
			String text = mail.getStringExtra(Intent.EXTRA_TEXT);
			// The text is passed as the failure message. It must open with debug info and end with
			// what was typed.
			assertTrue(text, text.startsWith("Debug Information:") && text.endsWith("Tapping " + form[0]));
		}
	}

	@Test
	public void shareAndFollowLinks() throws Exception {
		Activity landing = Host.start();
		// Share This App opens a dialog instead of an activity, so the dialog's button is tapped
		// here.
		tile(landing, "Share This App");
		find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Share App").performClick();
		Intent share = chosen(landing);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));

		Activity help = Host.next(tile(landing, "Help / About"));
		// Help's own Share App button goes straight to a chooser, with no dialog.
		click(help, "Share App");
		assertTrue(chosen(help).getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
		String[][] links = {{"Website", "http://www.vendor.example"},
				{"Facebook", "http://www.facebook.com/pages/Example-Vendor/000000000000000"},
				{"Twitter", "https://twitter.com/ExampleVendor"}};
		for (String[] link : links) {
			click(help, link[0]);
			Intent open = shadowOf(help).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			// Each link must open as a VIEW intent on exactly this address.
			assertEquals(link[1], open.getDataString());
		}
	}

	@Test
	public void rateOpensStorePageAndAppRaterAsksOnce() throws Exception {
		// On the first landing, the Rate tile shows the same dialog the prompt uses.
		Activity landing = tile(Host.start(), "Rate This App");
		rate(landing, ShadowAlertDialog.getLatestAlertDialog());
		// AppRater asks at the 7th opening of the landing, 3 days after the first, and only once. It reads
		// the wall clock, which the host cannot move, so the first opening's date is set back instead.
		SharedPreferences rater = Host.app().getSharedPreferences("apprater", 0);
		// The time the first landing stored. Each later opening rewrites it to days_back days
		// before that time.
		long first = rater.getLong("date_firstlaunch", 0);
		// days_back is indexed by opening minus 2. Opening 7 is set only 2 days back and must not
		// prompt. Opening 8 is 3 days back and must prompt. Opening 9 must not prompt again.
		int[] days_back = {3, 3, 3, 3, 3, 2, 3, 3};
		for (int opening = 2; opening <= 9; opening++) {
			// commit writes synchronously, so the landing built next reads the new time.
			rater.edit().putLong("date_firstlaunch", first - Duration.ofDays(days_back[opening - 2]).toMillis()).commit();
			// Each landing is built directly, not through Host.next, and counts as one more
			// opening.
			landing = Robolectric.buildActivity(QuranExplorerLanding.class).setup().get();
			if (opening == 8) rate(landing, rater(landing));
			else assertNull(rater(landing));
		}
	}

	/** The rate dialog: "Rate App" opens the store page. */
	static void rate(Activity landing, AlertDialog dialog) {
		assertNotNull(dialog);
		// The title tells this dialog apart from others that may be showing.
		assertEquals("Help Us Promote Quran Tafsir Pro", shadowOf(dialog).getTitle().toString());
		find(dialog.getWindow().getDecorView(), "Rate App").performClick();
		Intent open = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(STORE, open.getDataString());
	}

	/** The rate dialog the landing showed, if any. */
	static AlertDialog rater(Activity landing) {
		// ShadowDialog keeps dialogs from earlier landings, so only one whose base context is this
		// landing counts. String.valueOf copes with a null title.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (((ContextWrapper) dialog.getContext()).getBaseContext() == landing && dialog instanceof AlertDialog
					&& "Help Us Promote Quran Tafsir Pro".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) return (AlertDialog) dialog;
		return null;
	}

	/** The intent inside the chooser the activity started. */
	static Intent chosen(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		// The activity must have started a chooser; the intent it wraps is taken from
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Taps the landing tile labelled text; returns the landing. */
	static Activity tile(Activity landing, String text) {
		((View) find(landing.getWindow().getDecorView(), text).getParent()).performClick();
		// Returns the landing so the call can be passed straight to Host.next.
		return landing;
	}

	static Activity click(Activity activity, String text) {
		// Unlike tile, taps the text view itself, not its parent.
		find(activity.getWindow().getDecorView(), text).performClick();
		return activity;
	}
}
