/*
 * Tests Google sign-in and gems against the stub server. Gems are seeded with post to the
 * backend's add-gem form for accounts made by signUp, and the device account is set from idToken,
 * so the sign-in intent the app starts can be answered by answerSignIn. Marking a gem happens in
 * an activity started for a result; returnResult hands that result back to the caller by hand once
 * it finishes. Rows are read through rows, which waits until the activity's list has laid out
 * children, and icons are compared by the resource id their drawable was created from. The @After
 * hook clears the device account, so each test starts with none.
 */
package com.vellevia.qurandrive;

import static com.vellevia.qurandrive.Host.shown;
import static com.vellevia.qurandrive.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.StubServer;

/**
 * Gems and Google sign-in: marking and unmarking a personal gem from a
 * surah, the community gems screen, and signing in and out in the preferences.
 */
@RunWith(Host.Runner.class)
public class GemsTest {
	@After
	public void removeAccount() {
		// Clears the device account so no later test starts signed in; the preferences test
		// expects no account at first.
		GoogleSignInAccount.clearDeviceAccount();
	}

	/**
	 * Marks ayah 1:1 as a personal gem from the gem screen, then unmarks it, checking the row's
	 * icon and count each time.
	 */
	@Test
	public void markAndUnmarkPersonalGemFromSurah() throws Exception {
		StubServer.start();
		// The account already keeps 1:7 as a gem; its gems load after sign-in.
		post("https://vendor.example/gems/qtpaddgem.php", "token=" + signUp("gems-mark") + "&surah=1&ayah=7");
		GoogleSignInAccount.setDeviceAccount(idToken("gems-mark", "Mark Tester", "mark@example.org"));
		Activity landing = Host.start();
		Activity surahs = open(landing, "Surahs");
		rows(surahs).get(0).performClick();
		Activity ayahs = Host.next(surahs);
		// In each ayah row, view id 1 is the gem icon and id 2 the mark count.
		TextView count = (TextView) rows(ayahs).get(0).findViewById(2);
		// An empty count means no marks.
		int before = count.getText().length() == 0 ? 0 : Integer.parseInt(count.getText().toString());

		Activity mark = gemDialog(ayahs);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog reports the same count as the row before marking.
		assertEquals("(1:1) has been marked " + before + " times", ((TextView) dialog.findViewById(R.id.gemtotal)).getText().toString());
		dialog.findViewById(R.id.sign_in_button).performClick();
		answerSignIn(mark);
		Button b4 = (Button) dialog.findViewById(R.id.markayahgem);
		// Waits for the mark button to show and for surah 1's gems to load after sign-in.
		until(() -> b4.isShown() && Host.app().personal_gems.containsKey(1));
		b4.performClick();
		// While saving, the button is relabelled and disabled, and a progress dialog shows.
		assertEquals("Saving Gem...", b4.getText().toString());
		assertFalse(b4.isEnabled());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		returnResult(mark, ayahs);
		assertEquals("Gem Added To Your List", ShadowToast.getTextOfLatestToast());
		View row = rows(ayahs).get(0);
		// The row turns red and its count goes up by one, for example from 0 to 1.
		assertEquals(R.drawable.red_gem, icon((ImageView) row.findViewById(1)));
		assertEquals(String.valueOf(before + 1), ((TextView) row.findViewById(2)).getText().toString());

		// Reopening the gem screen on the same row now offers delete, since 1:1 is a personal gem.
		mark = gemDialog(ayahs);
		Button b5 = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.deleteayahgem);
		assertTrue(b5.isShown());
		b5.performClick();
		returnResult(mark, ayahs);
		assertEquals("Removed Gem From Your List", ShadowToast.getTextOfLatestToast());
		row = rows(ayahs).get(0);
		assertEquals(R.drawable.diamond_gem, icon((ImageView) row.findViewById(1)));
		// The count returns to its value before marking; a count of 0 shows as empty text.
		assertEquals(before == 0 ? "" : String.valueOf(before), ((TextView) row.findViewById(2)).getText().toString());
	}

	/**
	 * Checks that community gems sort by mark count, filter to personal gems, and play, bookmark
	 * and share the checked one.
	 */
	@Test
	public void communityGemsByCountPersonalOnlyPlayBookmarkShare() throws Exception {
		StubServer.start();
		String mine = signUp("gems-own"), other = signUp("gems-other"), third = signUp("gems-third");
		// 36:58 gets two marks from other accounts and 55:13 one mark from the signed-in account.
		post("https://vendor.example/gems/qtpaddgem.php", "token=" + other + "&surah=36&ayah=58");
		post("https://vendor.example/gems/qtpaddgem.php", "token=" + third + "&surah=36&ayah=58");
		post("https://vendor.example/gems/qtpaddgem.php", "token=" + mine + "&surah=55&ayah=13");
		// Signed in on an earlier run of the app.
		Host.app().getSharedPreferences("glogin", 0).edit().putString("glogin", mine).putString("gname", "Own").putString("gemail", "own@example.org").commit();
		Activity landing = Host.start();
		Activity gems = open(landing, "Gems");
		until(() -> "Ayats In Quran Marked As Gems".equals(gems.getTitle().toString()));
		ListView list = shown(gems.getWindow().getDecorView(), ListView.class);
		ListAdapter adapter = list.getAdapter();
		int yasin = -1, rahman = -1;
		// Builds every adapter position with getView, not only laid-out children, so off-screen
		// rows are found too.
		for (int x = 0; x < adapter.getCount(); x++) {
			View shown = adapter.getView(x, null, list);
			if (shown(shown, "(36:58) Surah Ya-Sin - Ya Sin") != null) yasin = x;
			if (shown(shown, "(55:13) Surah Ar-Rahman - The Beneficent") != null) rahman = x;
		}
		// 36:58, with two marks, must come before 55:13, with one.
		assertTrue(yasin >= 0 && yasin < rahman);
		View row = adapter.getView(yasin, null, list);
		assertEquals("2", ((TextView) row.findViewById(2)).getText().toString());
		assertEquals(R.drawable.diamond_gem, icon((ImageView) row.findViewById(1)));
		row = adapter.getView(rahman, null, list);
		assertEquals("1", ((TextView) row.findViewById(2)).getText().toString());
		// Only the signed-in user's own gem is red.
		assertEquals(R.drawable.red_gem, icon((ImageView) row.findViewById(1)));

		View window = gems.getWindow().getDecorView();
		shown((View) shown(window, "Display Personal Gems Only").getParent(), CheckBox.class).performClick();
		assertEquals("Displaying Only Personal Gems", ShadowToast.getTextOfLatestToast());
		// With the filter on, only 55:13 remains.
		assertEquals(1, adapter.getCount());
		Host.idle(100);
		// Ticks the remaining row so the player and bookmark controls act on it.
		shown(rows(gems).get(0), CheckBox.class).performClick();
		click(shown(window, "Player Controls"));
		Host.idle(500);
		image(window, R.drawable.play).performClick();
		Host.idle(100);
		assertTrue(Host.app().mp.isPlaying());
		assertNotNull(shown(window, "Qari: Muhammad Jibreel - Surah: 55 (Ar-Rahman) Ayah: 13"));

		// The bookmark image opens the same dialog flow as BookmarkTest.newList.
		image(window, R.drawable.bookmark).performClick();
		click(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Create New"));
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		shown(name.getWindow().getDecorView(), EditText.class).setText("Gems kept");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(50);
		Cursor kept = Host.app().mydb.rawQuery("SELECT _id FROM public_quran_bookmark_collections WHERE collection_name=?", new String[] {"Gems kept"});
		assertTrue(kept.moveToFirst());
		String collection = kept.getString(0);
		kept.close();
		// Waits until the collection holds exactly one ayah bookmark, and that it is 55:13.
		until(() -> {
			Cursor c = Host.app().mydb.rawQuery("SELECT surah_number, ayah_number FROM public_quran_ayah_bookmarks WHERE public_quran_bookmark_collections_id=?", new String[] {collection});
			boolean saved = c.moveToFirst() && c.getInt(0) == 55 && c.getInt(1) == 13 && c.getCount() == 1;
			c.close();
			return saved;
		});

		// Share starts a chooser that wraps an image/png intent; the image file it points to must
		// not be empty.
		image(window, R.drawable.share_ayah).performClick();
		Intent chooser = shadowOf(gems).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	/**
	 * Sign-in from Preferences fails with no device account, succeeds with one, and sign-out
	 * clears the stored login and gems.
	 */
	@Test
	public void signInAndOutInPreferences() throws Exception {
		StubServer.start();
		String login = signUp("gems-prefs");
		post("https://vendor.example/gems/qtpaddgem.php", "token=" + login + "&surah=112&ayah=1");
		Activity landing = Host.start();
		Activity prefs = open(landing, "Preferences");
		View window = prefs.getWindow().getDecorView();
		assertNotNull(shown(window, "Not signed in"));
		// No Google account on the device: sign-in fails.
		prefs.findViewById(R.id.sign_in_button).performClick();
		// The request is still answered OK, but with no device account the app stays signed out.
		answerSignIn(prefs);
		assertNotNull(shown(window, "Not signed in"));
		assertNull(Host.app().gloginid);

		GoogleSignInAccount.setDeviceAccount(idToken("gems-prefs", "Prefs Person", "prefs@example.org"));
		prefs.findViewById(R.id.sign_in_button).performClick();
		answerSignIn(prefs);
		// Waits for both the signed-in text and the loaded personal gems.
		until(() -> shown(window, "Signed in as: Prefs Person\nprefs@example.org") != null && !Host.app().personal_gem_array.isEmpty());
		// Same sub, same account: the id from signUp is what the app stores and holds after
		// signing in with that sub.
		assertEquals(login, Host.app().getSharedPreferences("glogin", 0).getString("glogin", null));
		assertEquals(login, Host.app().gloginid);
		assertTrue(Host.app().personal_gems.get(112).contains(1));

		// Sign-out empties the glogin preferences, gloginid and both gem collections.
		prefs.findViewById(R.id.sign_out_button).performClick();
		assertNotNull(shown(window, "Not signed in"));
		assertTrue(Host.app().getSharedPreferences("glogin", 0).getAll().isEmpty());
		assertNull(Host.app().gloginid);
		assertTrue(Host.app().personal_gems.isEmpty() && Host.app().personal_gem_array.isEmpty());
	}

	/** A Google ID token as the device's account gives it: header.payload.signature, base64url. */
	static String idToken(String sub, String name, String email) {
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		// The claims are joined without escaping, so values must not contain quotes or
		// backslashes.
		String claims = "{\"sub\":\"" + sub + "\",\"name\":\"" + name + "\",\"email\":\"" + email + "\"}";
		// The third part is a fixed literal that no key produces.
		return b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
	}

	/** Another user of the gems backend: registers the account and returns its login id. */
	static String signUp(String sub) throws Exception {
		// The response is comma-separated; its first field is the login id.
		return post("https://apphost.example/gems/qtpregisteruser.php", "idToken=" + idToken(sub, sub, sub + "@example.org")).split(",")[0];
	}

	static String post(String url, String form) throws Exception {
		// The form must already be URL-encoded. The whole response body is returned; on an error
		// status, getInputStream throws an IOException.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The device's account picker answers the sign-in the activity asked for. */
	static void answerSignIn(Activity activity) throws Exception {
		// Fails with a NullPointerException if the activity started nothing for a result.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", asked.getAction());
		// Always answers OK with an empty intent; whether sign-in succeeds depends on the device
		// account set beforehand.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent());
		Host.idle(50);
	}

	/** Taps the gem of the first ayah row and opens the gem screen. */
	static Activity gemDialog(Activity ayahs) throws Exception {
		((View) rows(ayahs).get(0).findViewById(2).getParent()).performClick();
		return Host.next(ayahs);
	}

	/** Waits until the activity opened for a result finishes, then hands its result back. */
	static void returnResult(Activity opened, Activity caller) throws Exception {
		until(opened::isFinishing);
		// Uses the opened activity's own intent as the request being answered.
		shadowOf(caller).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		Host.idle(100);
	}

	/** Opens a landing tile by its label. */
	static Activity open(Activity landing, String tile) throws Exception {
		click(shown(landing.getWindow().getDecorView(), tile));
		return Host.next(landing);
	}

	/** The rows the activity's list shows, once it shows some. */
	static List<View> rows(Activity activity) throws Exception {
		until(() -> {
			ListView list = shown(activity.getWindow().getDecorView(), ListView.class);
			return list != null && list.getChildCount() > 0;
		});
		// Only laid-out children are returned, not every item in the adapter.
		ListView list = shown(activity.getWindow().getDecorView(), ListView.class);
		List<View> rows = new ArrayList<View>();
		for (int x = 0; x < list.getChildCount(); x++) rows.add(list.getChildAt(x));
		return rows;
	}

	/** Clicks a view as a finger would: the nearest view that takes the click. */
	static void click(View view) {
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		// Assumes some ancestor has a listener; the walk climbs parents until one is found.
		view.performClick();
	}

	/** The visible image showing this drawable. */
	static ImageView image(View view, int drawable) {
		// Searches depth first, skips hidden subtrees and returns the first match, or null.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof ImageView && icon((ImageView) view) == drawable) return (ImageView) view;
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) {
				ImageView found = image(((ViewGroup) view).getChildAt(x), drawable);
				if (found != null) return found;
			}
		return null;
	}

	static int icon(ImageView image) {
		// Under Robolectric this is the resource id the drawable was loaded from, so it can be
		// compared with R.drawable values.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
