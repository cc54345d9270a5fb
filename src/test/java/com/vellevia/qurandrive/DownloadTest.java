/*
 * Drives download flows end to end. Each test opens a screen from the landing page with open, taps
 * a download arrow and answers its dialogs with download. It then lets the app's services, threads
 * and clock run through waitFor or toast until the expected toast, file or map entry appears.
 * Results are checked in three places: the SQLite tables read with count, the media folders on
 * disk, and the row buttons rebuilt with row. cancel fires the content intent of the notification
 * for the highest surah to stop an "all remaining" run.
 */
package com.vellevia.qurandrive;

import static com.vellevia.qurandrive.Host.find;
import static com.vellevia.qurandrive.Host.first;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Downloads through the app's own screens, services and the replacement server: a qari's
 * surah and its English audio, "all remaining" and cancelling from the notification, a text
 * translation, and a failed download.
 */
@RunWith(Host.Runner.class)
public class DownloadTest {
	/**
	 * The qari name the completion, error and cancel toasts must carry for the selected Arabic
	 * audio.
	 */
	static final String QARI = "Muhammad Jibreel";

	@Test
	public void surahAndItsEnglishAudio() throws Exception {
		// open goes through Host.start, which starts the stub server and sets up the device, so
		// each test begins from a fresh landing page.
		Activity surahs = open("Surahs");
		MyApplication app = Host.app();
		// Surah 114 is list position 113. Its arrow opens one dialog, and item 0 is picked.
		download(row(surahs, 114).download_button, 0);
		// toast keeps the app running until the latest toast starts with this prefix, so the check
		// does not fire on an earlier toast.
		assertEquals("Surah 114 for " + QARI + " has completed downloading", toast("Surah 114 for " + QARI));
		// Exactly one row must link qari id 40 to surah 114.
		assertEquals(1, count(app, "SELECT count(*) FROM public_quran_qari_surah_list WHERE id_qari_list=? AND id_quran_surah_meta=?", "40", "114"));
		// Audio files are named with three digits for the surah and three for the ayah, so 114006
		// is surah 114, ayah 6, the last ayah. A length above 5 bytes shows the stub server sent
		// content, not an empty file.
		assertTrue(new File(app.selected_qaris[0].getFull_media_path(), "114006.mp3").length() > 5);
		// The holder is fetched again because getView with a null convertView builds a fresh row
		// from the current state.
		SurahAdapter.SurahViewHolder row = row(surahs, 114);
		assertEquals(View.VISIBLE, row.PlaySelected.getVisibility());
		assertEquals(View.GONE, row.download_button.getVisibility());

		// Switching to English mode changes what the row offers: play stays hidden until the
		// English audio is present.
		first(surahs.findViewById(android.R.id.content), MasterControls.class).englisharabic_button.performClick();
		row = row(surahs, 114);
		assertEquals(View.GONE, row.PlaySelected.getVisibility());
		download(row.english_download_button, 0);
		assertEquals("Surah 114 for Ibrahim Walk has completed downloading", toast("Surah 114 for Ibrahim Walk"));
		// This table records downloaded surahs by number alone, with no qari id.
		assertEquals(1, count(app, "SELECT count(*) FROM public_quran_english_qari WHERE surah_downloaded=?", "114"));
		assertTrue(new File(app.english_translation_path, "114006.mp3").length() > 5);
		row = row(surahs, 114);
		assertEquals(View.VISIBLE, row.PlaySelected.getVisibility());
		assertEquals(View.GONE, row.english_download_button.getVisibility());
	}

	/**
	 * "All remaining" fetches the chosen surah once and goes on with the next ones; a tap on a
	 * notification ends the whole run. Then the same for the English audio.
	 */
	@Test
	public void allRemainingRunsUntilCancelledFromTheNotification() throws Exception {
		Activity surahs = open("Surahs");
		MyApplication app = Host.app();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network to ConnectivityManager before the run starts.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		File qari = new File(app.selected_qaris[0].getFull_media_path());
		// The arrow on surah 2 opens two dialogs in turn, and item 1 is picked in each.
		download(row(surahs, 2).download_button, 1, 1);
		// The first file of surah 3 shows the run has moved past the chosen surah to the next one.
		waitFor(() -> new File(qari, "003001.mp3").exists());
		// With no qari filter, surah 2 must still be recorded just once while the run goes on.
		assertEquals(1, count(app, "SELECT count(*) FROM public_quran_qari_surah_list WHERE id_quran_surah_meta=?", "2"));
		// cancel returns the surah its tapped notification named, and the toast must repeat that
		// number.
		int cancelled = cancel(app, "cancel_dl", qari);
		assertEquals("Surah " + cancelled + " for " + QARI + " download has been cancelled", ShadowToast.getTextOfLatestToast());
		assertTrue(app.surahs_downloading.isEmpty());

		first(surahs.findViewById(android.R.id.content), MasterControls.class).englisharabic_button.performClick();
		File english = new File(app.english_translation_path);
		download(row(surahs, 2).english_download_button, 1, 1);
		waitFor(() -> new File(english, "003001.mp3").exists());
		// english_downloaded is keyed by surah number.
		assertTrue(app.english_downloaded.containsKey(2));
		// The returned surah is unused here, because the English toast is matched only by its
		// ending.
		cancel(app, "cancel_eng_dl", english);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" for Ibrahim Walk download has been cancelled"));
		assertTrue(app.english_downloading.isEmpty());
	}

	@Test
	public void translationInstalls() throws Exception {
		Activity search = open("Search");
		MyApplication app = Host.app();
		ListView list = first(search.findViewById(android.R.id.content), ListView.class);
		int at = 0;
		while (!((SearchTranslationsAdapter) list.getAdapter()).getTableName(at).equals("public_fr_hamidullah")) at++;
		// The row is built straight from the adapter with a null convertView, so it does not
		// depend on which children the ListView has laid out.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(at, null, list);
		// The id is copied into a local so the lambda below can capture it.
		int id = (int) list.getAdapter().getItemId(at);
		row.getChildAt(1).performClick(); // the download arrow
		waitFor(() -> app.translations_downloaded.containsKey(id));
		// 6236 is the ayah count of the whole Quran, one row per ayah.
		assertEquals(6236, count(app, "SELECT count(*) FROM public_fr_hamidullah"));
		// count returns the first column of the first row, so here it reads download_status, which
		// must be 1.
		assertEquals(1, count(app, "SELECT download_status FROM public_quran_translations WHERE table_name=?", "public_fr_hamidullah"));
		// The row is rebuilt only after Refresh, and it must then show the checkbox instead of the
		// download arrow.
		find(search.findViewById(android.R.id.content), "Refresh").performClick();
		row = (ViewGroup) list.getAdapter().getView(at, null, list);
		assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility()); // the checkbox
		assertEquals(View.GONE, row.getChildAt(1).getVisibility());
		row.getChildAt(0).performClick();
		assertTrue(app.search_checked.containsKey("public_fr_hamidullah"));
	}

	/** The app takes surah 114 to have a 7th ayah, which the server doesn't have. */
	@Test
	public void failedDownloadSaysSo() throws Exception {
		Activity surahs = open("Surahs");
		MyApplication app = Host.app();
		// SURAH_AYAH_COUNT is zero-based, so index 113 is surah 114. Raising it from 6 to 7 makes
		// the app ask for 114007.
		QuranMetadata.SURAH_AYAH_COUNT[113] = 7;
		// The finally block restores 6 even if an assertion fails, so the static change cannot
		// leak into later tests in the same JVM.
		try {
			download(row(surahs, 114).download_button, 0);
			assertEquals("Error downloading Surah 114 for " + QARI + ".  Try again, if this problem persists, please submit a defect from the Help menu.",
					toast("Error downloading Surah 114"));
		} finally {
			QuranMetadata.SURAH_AYAH_COUNT[113] = 6;
		}
		// A failed download must write no row and must leave the download arrow showing.
		assertEquals(0, count(app, "SELECT count(*) FROM public_quran_qari_surah_list WHERE id_quran_surah_meta=?", "114"));
		assertEquals(View.VISIBLE, row(surahs, 114).download_button.getVisibility());
	}

	/**
	 * Clicks the tile's parent layout, which handles the tap. Host.next then waits for the started
	 * activity and builds it.
	 */
	static Activity open(String tile) throws Exception {
		Activity landing = Host.start();
		((View) find(landing.findViewById(android.R.id.content), tile).getParent()).performClick();
		return Host.next(landing);
	}

	static SurahAdapter.SurahViewHolder row(Activity surahs, int surah) {
		ListView list = first(surahs.findViewById(android.R.id.content), ListView.class);
		// Converts the 1-based surah number to a list position (114 becomes 113) and takes the
		// SurahViewHolder the adapter stored as the row's tag.
		return (SurahAdapter.SurahViewHolder) list.getAdapter().getView(surah - 1, null, list).getTag();
	}

	/** Taps a download arrow and picks the given item in each dialog it opens. */
	static void download(View arrow, int... choices) {
		// Each choice goes to whichever dialog is latest, so each click must open the next dialog
		// before the following choice is applied.
		arrow.performClick();
		for (int choice : choices)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	/**
	 * Taps the notification of the latest surah in the run, waits until the download has stopped,
	 * checks that no more files come, and returns the surah the notification named.
	 */
	static int cancel(MyApplication app, String extra, File folder) throws Exception {
		Notification latest = null;
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (latest == null || surah(n, extra) > surah(latest, extra)) latest = n;
		int surah = surah(latest, extra);
		latest.contentIntent.send();
		Host.idle(100);
		// Both flags must clear: the stop request has been consumed and no download is active.
		waitFor(() -> !app.stop_surah_download_req && !app.is_downloading);
		// The file count is taken, the app runs another second, and the count must not change,
		// which shows nothing kept downloading after the stop.
		int files = folder.list().length;
		Host.idle(1000);
		assertEquals(files, folder.list().length);
		return surah;
	}

	static int surah(Notification n, String extra) {
		// getIntExtra gives 0 when the saved intent lacks the extra.
		return shadowOf(n.contentIntent).getSavedIntent().getIntExtra(extra, 0);
	}

	/** Waits for a toast that begins so and returns its text. */
	static String toast(String start) throws Exception {
		// String.valueOf turns a missing toast (null) into "null", so startsWith returns false
		// instead of throwing.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int waited = 0; !done.getAsBoolean(); waited++) {
			// Throws after 1201 steps of 50 ms, about 60 s of app clock, twice the limit of
			// Host.until.
			if (waited > 1200) throw new AssertionError("timed out");
			Host.idle(50);
		}
		// A further 100 ms lets work that follows the condition, such as a toast or a database
		// write, finish before the assertions.
		Host.idle(100);
	}

	static int count(MyApplication app, String sql, String... values) {
		// Try-with-resources closes the cursor. The query must return a row, since getInt is read
		// without checking moveToFirst.
		try (Cursor c = app.mydb.rawQuery(sql, values)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
