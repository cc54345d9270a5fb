/*
 * Drives the bookmark screens under Robolectric the way a user would. Each test starts the landing
 * activity, then ticks rows or taps a word and opens the bookmark dialog. It names a new list
 * through newList, or picks an existing one, and then polls with until on the count from saved
 * before it opens the Bookmarks tabs. Saving is only known to be done once the completion notice
 * appears, so every check after a save waits on that count. Because notices pile up within a test,
 * the second save waits for 2. The tabs are then read back with texts, text and rows, which turn
 * view trees and query results into lists of strings and counts for the assertions.
 */
package com.vellevia.qurandrive;

import static com.vellevia.qurandrive.Host.find;
import static com.vellevia.qurandrive.Host.shown;
import static com.vellevia.qurandrive.Host.tile;
import static com.vellevia.qurandrive.Host.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmark jobs: bookmarking surahs, ayahs, list results and words from their screens, then
 * browsing, opening, deleting and playing them in the tabs of BookMarkTabs.
 */
@RunWith(Host.Runner.class)
public class BookmarkTest {
	/** Checked surahs go into a new list, then into that list again as an existing one. */
	@Test
	public void surahs() throws Exception {
		Activity landing = Host.start();
		tile(landing, "Surahs").performClick();
		SurahActivity surahs = (SurahActivity) Host.next(landing);
		// Ticks the checkbox in the first surah row; the bookmark button acts on whichever rows
		// are checked, here surah 1 only.
		shown(surahs.surah_view.getChildAt(0), CheckBox.class).performClick();
		surahs.surah_master.bookmark_button.performClick();
		newList("Evening");
		// The notice count is exact because notices accumulate within the test: 1 after the first
		// save, 2 after the second.
		until(() -> saved("Bookmarking Surahs", "Saving Bookmark Completed") == 1);

		// Opens the same dialog again; this time the list made above already exists and is shown
		// with its size, so its label reads 1 surahs.
		surahs.surah_master.bookmark_button.performClick();
		View lists = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Lets the dialog fill its list rows before find searches them for the label.
		Host.idle(100);
		((View) find(lists, "Evening  (1 surahs)").getParent()).performClick();
		find(lists, "Add to Existing").performClick();
		// The same surah goes into the list a second time, so two notices must now exist.
		until(() -> saved("Bookmarking Surahs", "Saving Bookmark Completed") == 2);

		// Tab 0 of the bookmarks screen holds surah lists; the list header is row 0.
		SurahBookmarksActivity tab = (SurahBookmarksActivity) Host.tab(bookmarks(landing), 0);
		// Clicking the collection header expands it, so its bookmarks are laid out as rows 1 and
		// after.
		tab.bookmarks_view.getChildAt(0).performClick();
		Host.idle(100);
		assertEquals("Evening  (2 surahs)", text(tab.bookmarks_view.getChildAt(0)));
		// Both child rows come from the one surah added twice, so each shows the same name and
		// meaning.
		for (int child = 1; child <= 2; child++) {
			List<String> row = texts(tab.bookmarks_view.getChildAt(child));
			assertEquals("Al-Fatihah", row.get(0));
			assertEquals("The Opener", row.get(1));
		}
	}

	/** Checked ayahs are saved with the words, transliteration and translation the surah showed. */
	@Test
	public void ayahs() throws Exception {
		Activity landing = Host.start();
		// Row 1 of surah 1's ayah list is ayah 2, which is why the saved bookmark reads (1:2).
		AyahActivity surah = checkedAyahs(landing, 1);
		surah.second_controls.bookmark_button.performClick();
		newList("Praise");
		until(() -> saved("Bookmarking Ayah", "Saving Bookmark Completed") == 1);

		AyahBookmarksActivity tab = (AyahBookmarksActivity) Host.tab(bookmarks(landing), 1);
		tab.bookmarks_view.getChildAt(0).performClick();
		Host.idle(100);
		assertEquals("Praise  (1 ayahs)", text(tab.bookmarks_view.getChildAt(0)));
		View bookmark = tab.bookmarks_view.getChildAt(1);
		assertEquals("(1:2) Al-Fatihah - The Opener", texts(bookmark).get(0));
		// Compares every visible text under the surah's ayah row (its second child) with every
		// text around the bookmark's word layout. Words, transliteration and translation must
		// therefore match in the same order.
		assertEquals(texts(((ViewGroup) surah.ayah_view.getChildAt(1)).getChildAt(1)), texts((View) shown(bookmark, FlowLayout.class).getParent()));
	}

	/** A checked dua in a list of results is saved from its own surah and ayah. */
	@Test
	public void duaResult() throws Exception {
		Activity landing = Host.start();
		tile(landing, "Duas in Quran").performClick();
		// Tab 0 of the duas screen is the list of results.
		DuaActivity duas = (DuaActivity) Host.tab((TabActivity) Host.next(landing), 0);
		// Either the controls or the first result row may appear after the activity starts, so
		// both are waited for.
		until(() -> duas.dua_controls2 != null && duas.searchlist_view.getChildCount() > 0);
		View dua = duas.searchlist_view.getChildAt(0);
		assertEquals("(2:127) Surah Al-Baqarah - The Cow", texts(dua).get(0));
		shown(dua, CheckBox.class).performClick();
		duas.dua_controls2.bookmark_button.performClick();
		newList("Duas");
		until(() -> saved("Bookmarking Search Results", "Saving Completed") == 1);

		AyahBookmarksActivity tab = (AyahBookmarksActivity) Host.tab(bookmarks(landing), 1);
		tab.bookmarks_view.getChildAt(0).performClick();
		Host.idle(100);
		View bookmark = tab.bookmarks_view.getChildAt(1);
		assertEquals("(2:127) Al-Baqarah - The Cow", texts(bookmark).get(0));
		// The result row shows the ayah number in Arabic digits, which the bookmark row does not.
		// That text is removed before the lists are compared; remove(Object) drops only its first
		// occurrence.
		List<String> shown = texts((View) shown(dua, FlowLayout.class).getParent());
		shown.remove(Host.app().get_arabic_number(127));
		assertEquals(shown, texts((View) shown(bookmark, FlowLayout.class).getParent()));
	}

	/** A word tapped in the surah is bookmarked from its dialog and shown marked in its ayah. */
	@Test
	public void word() throws Exception {
		Activity landing = Host.start();
		// No rows are ticked, because a word is picked by tapping it and not by a checkbox.
		AyahActivity surah = checkedAyahs(landing);
		ViewGroup words = shown(surah.ayah_view.getChildAt(1), FlowLayout.class);
		// Tapping the first word of ayah 2 opens the word dialog; its image is the bookmark
		// action.
		words.getChildAt(0).performClick();
		shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).performClick();
		newList("Words");
		until(() -> saved("Bookmarking Words", "Saving Bookmark Completed") == 1);

		WordBookMarksActivity tab = (WordBookMarksActivity) Host.tab(bookmarks(landing), 2);
		tab.bookmarks_view.getChildAt(0).performClick();
		Host.idle(100);
		View bookmark = tab.bookmarks_view.getChildAt(1);
		// The third number in (1:2:1) is the word's position within the ayah.
		assertEquals("(1:2:1) Al-Fatihah - The Opener", texts(bookmark).get(0));
		// The bookmark's word layout sits beside its checkbox, so the search starts from the
		// checkbox's parent.
		ViewGroup ayah = (ViewGroup) shown((View) shown(bookmark, CheckBox.class).getParent(), FlowLayout.class);
		assertEquals(texts(words), texts(ayah));
		assertEquals(((TextView) words.getChildAt(0)).getText(), ((TextView) ayah.getChildAt(0)).getText());
		// Only the saved word is marked: the first word has a yellow background and the second has
		// none.
		assertEquals(Color.YELLOW, ((ColorDrawable) ayah.getChildAt(0).getBackground()).getColor());
		assertNull(ayah.getChildAt(1).getBackground());

		// With two lists checked, the second plays after the first.
		shown(PlaybackTest.row(surah.ayah_view, 2), FlowLayout.class).getChildAt(0).performClick();
		shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).performClick();
		newList("More words");
		until(() -> saved("Bookmarking Words", "Saving Bookmark Completed") == 2);
		WordBookMarksActivity both = (WordBookMarksActivity) Host.tab(bookmarks(landing), 2);
		shown(both.bookmarks_view.getChildAt(0), CheckBox.class).performClick();
		shown(both.bookmarks_view.getChildAt(1), CheckBox.class).performClick();
		// The app-wide word play button plays the checked lists with the first selected qari.
		Host.app().bookmark_word_play_button.performClick();
		for (int verse = 2; verse <= 3; verse++) {
			// File names are three digits of surah and three of ayah. Verse 2 gives 001002.mp3;
			// the prefix only holds for single-digit verses.
			DataSource file = DataSource.toDataSource(Host.app().selected_qaris[0].getFull_media_path() + "/00100" + verse + ".mp3");
			// Each file is waited on in turn, so the loop also proves the order: ayah 2 from the
			// first list, then ayah 3 from the second.
			until(() -> file.equals(shadowOf(Host.app().mp).getDataSource()));
		}
	}

	/** A bookmark opens its surah at its ayah; deleting the last one takes its collection along. */
	@Test
	public void browseOpenDelete() throws Exception {
		Activity landing = Host.start();
		// Rows 0 and 1 are ayahs 1 and 2 of surah 1.
		AyahActivity surah = checkedAyahs(landing, 0, 1);
		surah.second_controls.bookmark_button.performClick();
		newList("Two");
		until(() -> saved("Bookmarking Ayah", "Saving Bookmark Completed") == 1);

		AyahBookmarksActivity tab = (AyahBookmarksActivity) Host.tab(bookmarks(landing), 1);
		tab.bookmarks_view.getChildAt(0).performClick();
		Host.idle(100);
		assertEquals("Two  (2 ayahs)", text(tab.bookmarks_view.getChildAt(0)));
		// The image in a bookmark row deletes it. The header count drops from 2 to 1, and ayah 2
		// moves up into row 1.
		shown(tab.bookmarks_view.getChildAt(1), ImageView.class).performClick();
		Host.idle(100);
		assertEquals("Two  (1 ayahs)", text(tab.bookmarks_view.getChildAt(0)));
		assertEquals("(1:2) Al-Fatihah - The Opener", texts(tab.bookmarks_view.getChildAt(1)).get(0));

		// Clicking the row itself opens the surah. ayah_pos is the zero-based row, so ayah 2
		// arrives as 1, and the current surah becomes 1.
		tab.bookmarks_view.getChildAt(1).performClick();
		Activity opened = Host.next(tab);
		assertTrue(opened instanceof AyahActivity);
		assertEquals(1, opened.getIntent().getIntExtra("ayah_pos", -1));
		assertEquals(1, Host.app().get_current_surah());

		// Deleting the last bookmark empties the view and takes the collection row and its corpus
		// rows with it; rows returns 0 when nothing matches.
		shown(tab.bookmarks_view.getChildAt(1), ImageView.class).performClick();
		Host.idle(100);
		assertEquals(0, tab.bookmarks_view.getChildCount());
		assertEquals(0, rows("SELECT _id FROM public_quran_bookmark_collections WHERE collection_name='Two'"));
		assertEquals(0, rows("SELECT _id FROM public_quran_ayah_bookmarks_corpus"));
	}

	/** The checked group of ayah bookmarks plays in order for the selected qari, then stops. */
	@Test
	public void play() throws Exception {
		Activity landing = Host.start();
		MyApplication app = Host.app();
		AyahActivity surah = checkedAyahs(landing, 0, 1);
		// Row 2 is ayah 3, so ayahs 1 to 3 are ticked.
		shown(PlaybackTest.row(surah.ayah_view, 2), CheckBox.class).performClick();
		surah.second_controls.bookmark_button.performClick();
		newList("Play");
		until(() -> saved("Bookmarking Ayah", "Saving Bookmark Completed") == 1);

		AyahBookmarksActivity tab = (AyahBookmarksActivity) Host.tab(bookmarks(landing), 1);
		// Ticking the collection's own checkbox selects the whole group for playback.
		shown(tab.bookmarks_view.getChildAt(0), CheckBox.class).performClick();
		app.bookmark_ayah_play_button.performClick();
		String qari = app.selected_qaris[0].getFull_media_path() + "/";
		// Each ayah must play in order with the player running and the info line ending in its
		// surah and ayah.
		for (int ayah = 1; ayah <= 3; ayah++) {
			DataSource file = DataSource.toDataSource(qari + "00100" + ayah + ".mp3");
			until(() -> file.equals(shadowOf(app.mp).getDataSource()));
			assertTrue(app.mp.isPlaying());
			assertTrue(tab.bookmark_ayah_player_info.getText().toString().endsWith("Surah: 1 (Al-Fatihah) Ayah: " + ayah));
		}
		// After ayah 3 the player stops, the play button shows again and the info goes back to
		// not_playing_info.
		until(() -> !app.mp.isPlaying());
		assertEquals(View.VISIBLE, app.bookmark_ayah_play_button.getVisibility());
		assertEquals(app.not_playing_info(), tab.bookmark_ayah_player_info.getText().toString());

		// Ayahs ticked one by one, the third before the second, still play in the list's order.
		shown(tab.bookmarks_view.getChildAt(0), CheckBox.class).performClick();
		// Expands the collection, so row 0 is the header and rows 1 to 3 are ayahs 1 to 3.
		tab.bookmarks_view.getChildAt(0).performClick();
		Host.idle(100);
		shown(PlaybackTest.row(tab.bookmarks_view, 3), CheckBox.class).performClick();
		shown(PlaybackTest.row(tab.bookmarks_view, 2), CheckBox.class).performClick();
		app.bookmark_ayah_play_button.performClick();
		// Only ayahs 2 and 3 are expected, and in that order, even though ayah 3 was ticked first.
		for (int ayah = 2; ayah <= 3; ayah++) {
			DataSource file = DataSource.toDataSource(qari + "00100" + ayah + ".mp3");
			until(() -> file.equals(shadowOf(app.mp).getDataSource()));
		}
	}

	/** Opens surah 1 from the surah list and checks the ayahs in the given list rows. */
	static AyahActivity checkedAyahs(Activity landing, int... rows) throws Exception {
		// Row 0 of the surah list is surah 1.
		tile(landing, "Surahs").performClick();
		SurahActivity surahs = (SurahActivity) Host.next(landing);
		surahs.surah_view.getChildAt(0).performClick();
		AyahActivity surah = (AyahActivity) Host.next(surahs);
		// A child count above 1 guarantees row 1 exists before any row is ticked.
		until(() -> surah.second_controls != null && surah.ayah_view.getChildCount() > 1);
		// Each number is a list row index; with none given, the surah is just opened.
		for (int row : rows) shown(surah.ayah_view.getChildAt(row), CheckBox.class).performClick();
		return surah;
	}

	/**
	 * Opens the Bookmarks tile; the tests use tab 0 for surahs, tab 1 for ayahs and tab 2 for
	 * words.
	 */
	static TabActivity bookmarks(Activity landing) throws Exception {
		tile(landing, "Bookmarks").performClick();
		return (TabActivity) Host.next(landing);
	}

	/** "Create New" in the bookmark dialog, then the name and "Ok". */
	static void newList(String name) throws Exception {
		// Expects the bookmark dialog to be the latest dialog. "Create New" opens a name prompt,
		// which then becomes the latest dialog.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Create New").performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		shown(ask.getWindow().getDecorView(), EditText.class).setText(name);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** How many notices with this title and text BookmarkService has shown. */
	static int saved(String title, String text) {
		int count = 0;
		// Counts every notification posted so far and matches title and text exactly. Calling
		// equals on the given strings keeps a missing content title from throwing.
		for (Notification notice : shadowOf(Host.app().getSystemService(NotificationManager.class)).getAllNotifications())
			if (title.equals(shadowOf(notice).getContentTitle()) && text.equals(shadowOf(notice).getContentText())) count++;
		return count;
	}

	static int rows(String sql) {
		// Counts the result rows of the query and closes the cursor before returning.
		Cursor cursor = Host.app().mydb.rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	static String text(View view) {
		// The first visible text, depth first; it throws if the view shows none.
		return texts(view).get(0);
	}

	/** The visible non-empty texts, depth first. */
	static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		// A hidden view stops the descent, so texts inside hidden parents never count.
		if (view.getVisibility() != View.VISIBLE) return found;
		if (view instanceof TextView && ((TextView) view).length() > 0) found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) found.addAll(texts(((ViewGroup) view).getChildAt(x)));
		return found;
	}
}
