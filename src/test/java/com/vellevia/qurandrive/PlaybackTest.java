/*
 * Drives the app's audio from the landing screen through the surah list, the surah view, the
 * ayah-by-ayah screen and search results, checking under Robolectric which files the application's
 * player app.mp is handed and in what order. Each test reaches its screen through helpers such as
 * surah_list, fatihah, opened and ayah_by_ayah, which poll until the started activity has built
 * its controls. plays compares each expected file with the player's current data source, checks
 * that the file exists, then fires the completion listener so the app moves on. All tests share
 * state through Host.app(), whose flags and buttons are read and clicked directly.
 */
package com.vellevia.qurandrive;

import static com.vellevia.qurandrive.Host.find;
import static com.vellevia.qurandrive.Host.first;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Playback of checked surahs and ayahs, ayah by ayah, the qari and translation pickers and sharing
 * ayahs as an image, each from the landing through the app's own screens.
 */
@RunWith(Host.Runner.class)
public class PlaybackTest {
	/**
	 * Folder prefixes under the app's storage path: JIBREEL and HAJJAJ hold recitations, ENGLISH
	 * the spoken translation; path joins one to KITKAT_mExternalStorageDirectory_Path and a
	 * six-digit file name, so surah 108 ayah 3 is 108003.mp3.
	 */
	static final String JIBREEL = "Muhammad_Jibreel_64kbps/", HAJJAJ = "Ali_Hajjaj_AlSuesy_128kbps/", ENGLISH = "english/";

	/**
	 * Surah-list playback: a surah downloaded, one surah with its translation, two checked surahs
	 * across a pause and a ringing phone, and the trail that opens each surah's view as its ayahs
	 * play.
	 */
	@Test
	public void checked_surahs() throws Exception {
		SurahActivity surahs = surah_list();
		MyApplication app = Host.app();
		// Surah 108 comes from its download arrow; surah 1 was bundled.
		surah(surahs, 108).download_button.performClick();
		// clickOnItem(0) picks the first option of the download dialog; the loop then polls up to
		// 300 times for surah 108 to appear in surahs_downloaded[0], after which its checkbox must
		// show.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		for (int x = 0; !app.surahs_downloaded[0].containsKey(108) && x < 300; x++) Host.idle(100);
		assertEquals(View.VISIBLE, surah(surahs, 108).PlaySelected.getVisibility());

		// A row's own play icon plays that surah alone; here each ayah followed by its English.
		surahs.surah_master.englisharabic_button.performClick();
		// Turning on the English-and-Arabic mode hides the row's checkbox.
		assertEquals(View.GONE, surah(surahs, 108).PlaySelected.getVisibility());
		surah(surahs, 1).play_single.performClick();
		// Surah 1 has seven ayahs, so fourteen files alternate recitation and translation before
		// the player reports stopped.
		plays(JIBREEL + "001001.mp3", ENGLISH + "001001.mp3", JIBREEL + "001002.mp3", ENGLISH + "001002.mp3", JIBREEL + "001003.mp3",
				ENGLISH + "001003.mp3", JIBREEL + "001004.mp3", ENGLISH + "001004.mp3", JIBREEL + "001005.mp3", ENGLISH + "001005.mp3",
				JIBREEL + "001006.mp3", ENGLISH + "001006.mp3", JIBREEL + "001007.mp3", ENGLISH + "001007.mp3");
		assertTrue(app.surah_is_stopped);
		// A second click turns the translation mode off again, so later playback is recitation
		// only.
		surahs.surah_master.englisharabic_button.performClick();

		// A qari chosen in the list's picker; playback then goes on while the screen is paused and resumed.
		surahs.surah_master.qariselect_button.performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		Host.idle(100);
		// The picker is confirmed without a change, leaving Muhammad Jibreel as qari, as the
		// banner check later shows.
		find(picker.getWindow().getDecorView(), "Select Qari").performClick();
		// Surahs are checked as 108 then 1, yet playback starts with surah 1, so the order follows
		// surah number, not click order.
		surah(surahs, 108).PlaySelectedCheck.performClick();
		surah(surahs, 1).PlaySelectedCheck.performClick();

		app.surah_play_button.performClick();
		plays(JIBREEL + "001001.mp3", JIBREEL + "001002.mp3", JIBREEL + "001003.mp3");
		// Pause and resume go through Instrumentation so the activity's own lifecycle callbacks
		// run; the player must still be STARTED afterwards.
		Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
		instrumentation.callActivityOnPause(surahs);
		instrumentation.callActivityOnResume(surahs);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(app.mp).getState());
		plays(JIBREEL + "001004.mp3", JIBREEL + "001005.mp3", JIBREEL + "001006.mp3", JIBREEL + "001007.mp3", JIBREEL + "108001.mp3",
				JIBREEL + "108002.mp3", JIBREEL + "108003.mp3");
		assertTrue(app.surah_is_stopped);
		assertEquals(View.VISIBLE, app.surah_play_button.getVisibility());
		String banner = surahs.surah_player_info.getText().toString();
		// The banner is matched only at its two ends; the text between the surah number and the
		// ayah is not checked.
		assertTrue(banner, banner.startsWith("Qari: Muhammad Jibreel - Surah: 108 ") && banner.endsWith(" Ayah: 3"));
		// Paused by the user before a call, playback does not start again when the screen comes back.
		app.surah_play_button.performClick();
		app.surah_pause_button.performClick();
		shadowOf((TelephonyManager) surahs.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		instrumentation.callActivityOnPause(surahs);
		instrumentation.callActivityOnResume(surahs);
		assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(app.mp).getState());

		// The trail opens each checked surah in turn, with its ayahs checked, and follows playback.
		surahs.surah_master.trail_button.performClick();
		AyahActivity fatihah = opened(surahs);
		// The checked count equals the ayah count of the surah opened: 7 for surah 1 here, 3 for
		// surah 108 later.
		assertEquals(7, app.ayahs_checked.size());
		plays(JIBREEL + "001001.mp3", JIBREEL + "001002.mp3");
		// After ayah 2 ends, position 2, the third ayah, must be the first visible row, so the
		// list has scrolled to the ayah now playing.
		Host.idle(50);
		assertEquals(2, fatihah.ayah_view.getFirstVisiblePosition());
		plays(JIBREEL + "001003.mp3", JIBREEL + "001004.mp3", JIBREEL + "001005.mp3", JIBREEL + "001006.mp3", JIBREEL + "001007.mp3");
		// When surah 1 ends, the trail starts a new AyahActivity for surah 108 and finishes the
		// old one.
		AyahActivity kawthar = opened(fatihah);
		assertTrue(fatihah.isFinishing());
		assertEquals(3, app.ayahs_checked.size());
		plays(JIBREEL + "108001.mp3", JIBREEL + "108002.mp3", JIBREEL + "108003.mp3");
		assertTrue(app.ayah_is_stopped);
		assertEquals(View.VISIBLE, app.ayah_play_button.getVisibility());
		// No further activity follows the last checked surah.
		assertNull(shadowOf(kawthar).getNextStartedActivity());
	}

	/**
	 * Ayahs 2 and 3 of surah 1 are checked; with repeat and translation on, each ayah plays
	 * recitation, English, recitation, English before the next ayah starts, so the repeat wraps
	 * each ayah rather than the whole selection.
	 */
	@Test
	public void checked_ayahs() throws Exception {
		AyahActivity ayahs = fatihah();
		MyApplication app = Host.app();
		ayah(ayahs, 2).PlaySelected.performClick();
		ayah(ayahs, 3).PlaySelected.performClick();
		// Each checked ayah once more, each recitation followed by the English translation.
		app.repeat_button.performClick();
		ayahs.second_controls.englisharabic_button.performClick();
		app.ayah_play_button.performClick();
		plays(JIBREEL + "001002.mp3", ENGLISH + "001002.mp3", JIBREEL + "001002.mp3", ENGLISH + "001002.mp3",
				JIBREEL + "001003.mp3", ENGLISH + "001003.mp3", JIBREEL + "001003.mp3", ENGLISH + "001003.mp3");
		assertTrue(app.ayah_is_stopped);
		assertEquals(View.VISIBLE, app.ayah_play_button.getVisibility());
	}

	/** Repeat all, loop, the wait between ayahs, a single ayah, and the pauses for a call or unplugged headphones. */
	@Test
	public void ayah_player_rules() throws Exception {
		AyahActivity ayahs = fatihah();
		MyApplication app = Host.app();
		ShadowMediaPlayer player = shadowOf(app.mp);
		ayah(ayahs, 6).PlaySelected.performClick();
		ayah(ayahs, 7).PlaySelected.performClick();
		// Repeat of the checked set plays ayahs 6 and 7, then 6 and 7 again, then stops.
		app.repeat_checked_button.performClick();
		app.ayah_play_button.performClick();
		plays(JIBREEL + "001006.mp3", JIBREEL + "001007.mp3", JIBREEL + "001006.mp3", JIBREEL + "001007.mp3");
		assertTrue(app.ayah_is_stopped);

		// Loop has no end, so the test stops it after three files and clicks loop again to turn it
		// off before the next case.
		ayahs.ayah_controls.loop_button.performClick();
		app.ayah_play_button.performClick();
		plays(JIBREEL + "001006.mp3", JIBREEL + "001007.mp3", JIBREEL + "001006.mp3");
		ayahs.ayah_controls.stop_button.performClick();
		assertTrue(app.ayah_is_stopped);
		ayahs.ayah_controls.loop_button.performClick();

		// Previous goes back to the checked ayah before the one playing.
		app.ayah_play_button.performClick();
		plays(JIBREEL + "001006.mp3");
		// Previous is pressed while ayah 7 plays, since completing 6 started 7; playback goes back
		// to 6 and then runs through 7 to the end.
		ayahs.ayah_controls.previous_button.performClick();
		plays(JIBREEL + "001006.mp3", JIBREEL + "001007.mp3");
		assertTrue(app.ayah_is_stopped);

		// With the wait on, the next ayah starts as long after the last one ended as it lasted.
		ayahs.ayah_controls.qaridelay_button.performClick();
		app.ayah_play_button.performClick();
		// Polls up to 100 times for ayah 6 to complete on its own; after a further Host.idle(500)
		// the player must still hold 6 in the completed state, so the wait has held ayah 7 back.
		for (int x = 0; player.getState() != ShadowMediaPlayer.State.PLAYBACK_COMPLETED && x < 100; x++) Host.idle(50);
		Host.idle(500);
		assertEquals(path(JIBREEL + "001006.mp3"), playing());
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
		// Polls up to 30 more times for ayah 7 to be loaded; it must then be playing, not only
		// prepared.
		for (int x = 0; !playing().equals(path(JIBREEL + "001007.mp3")) && x < 30; x++) Host.idle(50);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Stop and a second click on the delay button restore the default before the single-ayah
		// case.
		ayahs.ayah_controls.stop_button.performClick();
		ayahs.ayah_controls.qaridelay_button.performClick();

		// A row's own play icon plays that ayah alone.
		ayah(ayahs, 4).PlayAyah.performClick();
		plays(JIBREEL + "001004.mp3");
		assertTrue(app.ayah_is_stopped);

		// A ringing phone, then unplugged headphones, pause playback.
		app.ayah_play_button.performClick();
		// The assertions follow the call-state change with no idle, so the pause happens within
		// that change; the noisy broadcast below gets one idle first.
		TelephonyManager phone = (TelephonyManager) ayahs.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		assertTrue(app.ayah_is_paused);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		// Pressing play while paused resumes the same player.
		app.ayah_play_button.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		ayahs.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		Host.idle(50);
		assertTrue(app.ayah_is_paused);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
	}

	/** The qari picker: a sample to try, at most three qaris, and playback by each chosen qari in turn. */
	@Test
	public void qaris() throws Exception {
		// The landing is kept because the search case at the end starts from it again.
		Activity landing = Host.start();
		((View) find(landing.findViewById(android.R.id.content), "Surahs").getParent()).performClick();
		SurahActivity surahs = (SurahActivity) Host.next(landing);
		row(surahs.surah_view, 0).performClick();
		AyahActivity ayahs = opened(surahs);
		MyApplication app = Host.app();
		ayahs.second_controls.qariselect_button.performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		Host.idle(100);
		// entry finds the picker row by part of the qari's name; first then takes that row's first
		// ImageView, the sample icon.
		ListView qaris = first(picker.getWindow().getDecorView(), ListView.class);
		ImageView sample = first(entry(qaris, "Ali Hajjaj"), ImageView.class);
		sample.performClick();
		Host.idle(50);
		// The sample plays from test_qari_path; its icon stays hidden while it plays and comes
		// back once completion is fired.
		assertEquals(new File(app.test_qari_path + "65001001.mp3").getCanonicalPath(), playing());
		assertTrue(new File(app.test_qari_path + "65001001.mp3").isFile());
		assertEquals(View.GONE, sample.getVisibility());
		shadowOf(app.mp).invokeCompletionListener();
		assertEquals(View.VISIBLE, sample.getVisibility());

		// Ali Hajjaj and Akram with the already chosen Muhammad Jibreel make three, so the fourth
		// is refused with a toast and stays unchecked; unchecking Akram then leaves two.
		first(entry(qaris, "Ali Hajjaj"), CheckBox.class).performClick();
		first(entry(qaris, "Akram"), CheckBox.class).performClick();
		CheckBox fourth = first(entry(qaris, "Ali Jaber"), CheckBox.class);
		fourth.performClick();
		assertFalse(fourth.isChecked());
		assertEquals("A maximum of three Qaris can be selected at once", ShadowToast.getTextOfLatestToast());
		assertEquals(3, app.qaris_checked.size());
		first(entry(qaris, "Akram"), CheckBox.class).performClick();
		find(picker.getWindow().getDecorView(), "Select Qari").performClick();
		Host.idle(100);
		assertEquals("Qari(s): Muhammad Jibreel, Ali Hajjaj Alsouasi", ayahs.ayah_player_info.getText().toString());
		// Play controls stay hidden until the download below brings surah 1 in for the new qari.
		assertEquals(View.GONE, app.ayah_play_button.getVisibility());
		assertEquals(View.GONE, ayah(ayahs, 1).PlayAyah.getVisibility());

		// Surah 1 for the new qari comes from the download arrow.
		ayahs.ayah_controls.download_button.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// Polls up to 300 times for the play button to return, which marks the end of the
		// download.
		for (int x = 0; app.ayah_play_button.getVisibility() != View.VISIBLE && x < 300; x++) Host.idle(100);
		assertEquals(View.VISIBLE, ayah(ayahs, 1).PlayAyah.getVisibility());
		ayah(ayahs, 1).PlaySelected.performClick();
		app.ayah_play_button.performClick();
		// With two qaris each ayah is recited by each in the order the banner lists them: Jibreel,
		// then Hajjaj.
		plays(JIBREEL + "001001.mp3", HAJJAJ + "001001.mp3");
		assertTrue(app.ayah_is_stopped);

		// Back in the surah list, which catches up with the choice, surah 1 plays by both qaris and
		// goes on while the list is paused and resumed.
		ayahs.second_controls.back_button.performClick();
		assertTrue(ayahs.isFinishing());
		Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
		instrumentation.callActivityOnPause(surahs);
		instrumentation.callActivityOnResume(surahs);
		surah(surahs, 1).PlaySelectedCheck.performClick();
		app.surah_play_button.performClick();
		plays(JIBREEL + "001001.mp3", HAJJAJ + "001001.mp3");
		instrumentation.callActivityOnPause(surahs);
		instrumentation.callActivityOnResume(surahs);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(app.mp).getState());
		plays(JIBREEL + "001002.mp3", HAJJAJ + "001002.mp3");

		// A checked search result too.
		Activity search = Host.next(DuaSearchTest.click(landing, "Search"));
		DuaSearchTest.check_installed(search);
		first(search.findViewById(android.R.id.content), EditText.class).setText("Sovereign of the Day");
		find(search.findViewById(android.R.id.content), "Search").performClick();
		Activity results = Host.next(search);
		// Results are awaited by polling their title for the text " was found ".
		Host.until(() -> results.getTitle().toString().contains(" was found "));
		first(row(DuaSearchTest.list(results.findViewById(android.R.id.content)), 0), CheckBox.class).performClick();
		app.searchresults_ayah_play_button.performClick();
		// The phrase matches surah 1 ayah 4, which both qaris then recite in turn.
		plays(JIBREEL + "001004.mp3", HAJJAJ + "001004.mp3");
		assertTrue(app.searchresults_ayah_is_stopped);
	}

	/**
	 * A translation not yet downloaded is installed from its icon and chosen next to Saheeh
	 * International; its text on screen is then checked against the table it was stored in.
	 */
	@Test
	public void translations() throws Exception {
		AyahActivity ayahs = fatihah();
		MyApplication app = Host.app();
		ayahs.second_controls.translation_button.performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		Host.idle(100);
		ExpandableListView groups = first(picker.getWindow().getDecorView(), ExpandableListView.class);
		entry(groups, "French").performClick();
		Host.idle(100);
		// Not yet downloaded: its download icon installs it first.
		first(entry(groups, "Muhammad Hamidullah"), ImageView.class).performClick();
		// Polls up to 300 times while is_translation_downloading is set; Refresh redraws the list
		// before the row's checkbox is clicked.
		for (int x = 0; app.is_translation_downloading && x < 300; x++) Host.idle(100);
		find(picker.getWindow().getDecorView(), "Refresh").performClick();
		Host.idle(100);
		first(entry(groups, "Muhammad Hamidullah"), CheckBox.class).performClick();
		find(picker.getWindow().getDecorView(), "Select Translation").performClick();
		Host.idle(100);
		assertEquals("Translation(s): Umm Muhammad (Saheeh International), Muhammad Hamidullah", ayahs.current_translation_info.getText().toString());
		// Surah 1 ayah 2 is read straight from the translation's table, so the row's text must
		// equal the stored text exactly.
		android.database.Cursor french = app.mydb.rawQuery("SELECT text FROM public_fr_hamidullah WHERE sura=? AND aya=?", new String[] {"1", "2"});
		assertTrue(french.moveToFirst());
		AyahAdapter.ViewHolder second = ayah(ayahs, 2);
		// The new translation fills the row's second label and text slot.
		assertEquals("Muhammad Hamidullah", second.ayah_english_label2.getText().toString().trim());
		assertEquals(french.getString(0), second.ayah_english_text2.getText().toString());
		french.close();
	}

	/**
	 * The screen starts at ayah 1; Next Ayah moves to ayah 2, which with repeat on plays twice and
	 * then stops.
	 */
	@Test
	public void ayah_by_ayah() throws Exception {
		AyahActivity ayahs = fatihah();
		MyApplication app = Host.app();
		AyahbyAyahActivity single = ayah_by_ayah(ayahs);
		find(single.getWindow().getDecorView(), "Next Ayah").performClick();
		// The ayah on screen, once more.
		app.ayahbyayahrepeat_button.performClick();
		app.ayahbyayahayah_play_button.performClick();
		plays(JIBREEL + "001002.mp3", JIBREEL + "001002.mp3");
		assertTrue(app.ayahbyayah_is_stopped);
		assertEquals(View.VISIBLE, app.ayahbyayahayah_play_button.getVisibility());
	}

	/**
	 * Sharing needs checked ayahs; native graphics mode lets the PNG be drawn and decoded for
	 * real, so its width and height can be compared with the views.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void share() throws Exception {
		AyahActivity ayahs = fatihah();
		ayahs.second_controls.share_button.performClick();
		assertEquals("No ayahs are checked to be shared.  Check ayahs to share first.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ayahs).getNextStartedActivity());
		// Row heights are read before any ayah is checked, so the image is compared with the two
		// rows as first laid out.
		View first = row(ayahs.ayah_view, 0), second = row(ayahs.ayah_view, 1);
		int rows = first.getHeight() + second.getHeight();
		ayah(ayahs, 1).PlaySelected.performClick();
		ayah(ayahs, 2).PlaySelected.performClick();
		ayahs.second_controls.share_button.performClick();
		Bitmap image = shared(ayahs);
		assertEquals(ayahs.ayah_view.getWidth(), image.getWidth());
		assertTrue(image.getHeight() > rows);

		// On the ayah-by-ayah screen the shared image needs no checked ayah and must be taller
		// than the list.
		AyahbyAyahActivity single = ayah_by_ayah(ayahs);
		single.bottom_controls.share_button.performClick();
		image = shared(single);
		assertEquals(single.ayah_player_list.getWidth(), image.getWidth());
		assertTrue(image.getHeight() > single.ayah_player_list.getHeight());
	}

	/** The surah list, opened from its landing tile. */
	static SurahActivity surah_list() throws Exception {
		Activity landing = Host.start();
		((View) find(landing.findViewById(android.R.id.content), "Surahs").getParent()).performClick();
		return (SurahActivity) Host.next(landing);
	}

	/** Surah 1, opened from its row of the surah list. */
	static AyahActivity fatihah() throws Exception {
		SurahActivity surahs = surah_list();
		row(surahs.surah_view, 0).performClick();
		return opened(surahs);
	}

	/** The surah view the activity started, once it has loaded. */
	static AyahActivity opened(Activity from) throws Exception {
		AyahActivity ayahs = (AyahActivity) Host.next(from);
		// Polls up to 200 times until ayah_controls is set, which marks the surah view as loaded;
		// the activity is returned even if the limit runs out.
		for (int x = 0; ayahs.ayah_controls == null && x < 200; x++) Host.idle(50);
		return ayahs;
	}

	/**
	 * Opens the ayah-by-ayah screen from its toggle and polls up to 200 times for the Next Ayah
	 * button to appear.
	 */
	static AyahbyAyahActivity ayah_by_ayah(AyahActivity ayahs) throws Exception {
		ayahs.second_controls.ayahbyayah_toggle_button.performClick();
		AyahbyAyahActivity single = (AyahbyAyahActivity) Host.next(ayahs);
		for (int x = 0; find(single.getWindow().getDecorView(), "Next Ayah") == null && x < 200; x++) Host.idle(50);
		return single;
	}

	/**
	 * Surah numbers start at 1 and the list has no header here, so surah n is position n - 1; the
	 * row's tag holds the adapter's view holder.
	 */
	static SurahAdapter.SurahViewHolder surah(SurahActivity surahs, int surah) throws Exception {
		return (SurahAdapter.SurahViewHolder) row(surahs.surah_view, surah - 1).getTag();
	}

	/**
	 * Ayah n sits after any header rows: with one header, ayah 2 is at position 2.
	 */
	static AyahAdapter.ViewHolder ayah(AyahActivity ayahs, int ayah) throws Exception {
		return (AyahAdapter.ViewHolder) row(ayahs.ayah_view, ayah - 1 + ayahs.ayah_view.getHeaderViewsCount()).getTag();
	}

	/** Scrolls the list to the row and returns it as shown. */
	static View row(ListView list, int position) throws Exception {
		list.setSelection(position);
		Host.idle(50);
		// getChildAt counts only visible children, so the position is offset by the first visible
		// one: position 10 with 8 first visible is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Checks that each file plays in turn, each to its end. */
	static void plays(String... files) throws Exception {
		for (String file : files) {
			// Firing the completion listener ends the file as the player would, and the app then
			// loads the next file, which the next pass checks.
			assertEquals(path(file), playing());
			assertTrue(file, new File(path(file)).isFile());
			shadowOf(Host.app().mp).invokeCompletionListener();
		}
	}

	static String path(String file) throws Exception {
		// Canonical paths let the comparison ignore doubled separators or relative parts in the
		// storage path.
		return new File(Host.app().KITKAT_mExternalStorageDirectory_Path + file).getCanonicalPath();
	}

	/** The file the player was last given. */
	static String playing() throws Exception {
		// Robolectric's DataSource keeps the path in its dataSource field, read here through
		// reflection with access forced.
		Field source = DataSource.class.getDeclaredField("dataSource");
		source.setAccessible(true);
		return new File((String) source.get(shadowOf(Host.app().mp).getDataSource())).getCanonicalPath();
	}

	/** The picture offered to the share chooser the activity started. */
	static Bitmap shared(Activity from) throws Exception {
		// The chooser must wrap an ACTION_SEND of a PNG; the file behind EXTRA_STREAM is decoded,
		// and a null decode fails the test.
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] bytes = Files.readAllBytes(png.toPath());
		Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertNotNull(image);
		return image;
	}

	/** The child of the list that shows a text containing the words. */
	static View entry(ViewGroup list, String words) {
		// Only direct children are searched, so only rows the list has laid out can be found; null
		// when none matches.
		for (int x = 0; x < list.getChildCount(); x++)
			if (shows(list.getChildAt(x), words)) return list.getChildAt(x);
		return null;
	}

	/**
	 * Depth-first: true at the first TextView anywhere below the view whose text contains the
	 * words.
	 */
	static boolean shows(View view, String words) {
		if (view instanceof TextView) return ((TextView) view).getText().toString().contains(words);
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++)
				if (shows(((ViewGroup) view).getChildAt(x), words)) return true;
		return false;
	}


}
