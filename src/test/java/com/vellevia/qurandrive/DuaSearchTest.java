/*
 * Covers the Duas tabs and translation search. Tests open screens from the landing tiles, tick
 * checkboxes in list rows and press play buttons held on MyApplication. They then wait with
 * Host.until while the shadow MediaPlayer, which reports 1000 ms for every source, plays through.
 * Playback is checked by the player's data source and the info text; navigation is checked by the
 * ayah_pos extra of the AyahActivity intent. Helpers find the list view, tick the one installed
 * translation and pull the bold span out of a result row.
 */
package com.vellevia.qurandrive;

import static com.vellevia.qurandrive.Host.find;
import static com.vellevia.qurandrive.Host.first;
import static com.vellevia.qurandrive.Host.tile;
import static com.vellevia.qurandrive.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Duas in the Quran, searching the translations and playing the search results. */
@RunWith(Host.Runner.class)
public class DuaSearchTest {
	@Test
	public void duasListOpenAndPlayFromBundledAudio() throws Exception {
		Activity landing = Host.start();
		MyApplication app = Host.app();
		tile(landing, "Duas in Quran").performClick();
		// The Duas tile starts a TabActivity, whose tabs must then be started one by one with
		// Host.tab.
		TabActivity tabs = (TabActivity) Host.next(landing);

		DuaActivity duas = (DuaActivity) Host.tab(tabs, 0);
		// The title is set only once the list is ready, so the checks below wait for it.
		until(() -> duas.getTitle().equals("Duas in Quran"));
		ListView list = list(duas.findViewById(android.R.id.content));
		// One row for each primary_duas entry.
		assertEquals(QuranMetadata.primary_duas.length, list.getCount());
		View row = list.getChildAt(0);
		assertNotNull(find(row, "(2:127) Surah Al-Baqarah - The Cow"));
		first(row, CheckBox.class).performClick();
		app.dua_ayah_play_button.performClick();
		// Dua audio plays from the bundled dua folder, not from a qari's download folder.
		assertTrue(new File(app.dua_path, "002127.mp3").isFile());
		assertEquals(DataSource.toDataSource(app.dua_path + "/002127.mp3"), shadowOf(app.mp).getDataSource());
		assertEquals("Qari: Muhammad Jibreel - Surah: 2 (Al-Baqarah) Ayah: 127", duas.dua_player_info.getText().toString());
		// the only checked dua ends the playback
		until(() -> app.dua_ayah_is_stopped);
		// Once stopped, the info text drops the surah and ayah and keeps only the qari.
		assertEquals("Qari: Muhammad Jibreel", duas.dua_player_info.getText().toString());

		Activity related = Host.tab(tabs, 1);
		// The related tab's title starts with "Loading" until its list is filled.
		until(() -> !related.getTitle().toString().startsWith("Loading"));
		list = list(related.findViewById(android.R.id.content));
		assertEquals(QuranMetadata.related_duas.length, list.getCount());
		list.getChildAt(0).performClick();
		Activity ayahs = Host.next(related);
		assertTrue(ayahs instanceof AyahActivity);
		// Tapping the first related dua must open surah 2 at list position 185.
		assertEquals(2, app.get_current_surah());
		assertEquals(185, ayahs.getIntent().getIntExtra("ayah_pos", -1));
	}

	@Test
	public void searchShowsBoldMatchesPlaysCheckedAndOpensAyah() throws Exception {
		Activity landing = Host.start();
		MyApplication app = Host.app();
		// click returns the landing, so Host.next waits on the activity that the tile started.
		Activity search = Host.next(click(landing, "Search"));
		check_installed(search);
		first(search.findViewById(android.R.id.content), EditText.class).setText("Ishmael");
		find(search.findViewById(android.R.id.content), "Search").performClick();
		Activity results = Host.next(search);
		until(() -> results.getTitle().toString().contains(" was found "));
		// The expected count is taken from the installed table with the same word, so the test
		// follows the bundled data instead of a fixed number.
		Cursor found = app.mydb.rawQuery("SELECT count(*) FROM public_en_shakir WHERE text LIKE ?", new String[] {"%Ishmael%"});
		found.moveToFirst();
		int count = found.getInt(0);
		found.close();
		// At least two matches are needed, because two rows are played below.
		assertTrue(count > 1);
		assertEquals("\"Ishmael\" was found " + count + " times - in bold", results.getTitle().toString());

		ListView list = list(results.findViewById(android.R.id.content));
		assertEquals(count, list.getCount());
		View row = list.getChildAt(0);
		assertNotNull(find(row, "(2:125) Surah Al-Baqarah - The Cow"));
		// The matched word must be the only bold text found first in the row.
		assertEquals("Ishmael", bold(row));

		// play two checked results, one after the other
		first(list.getChildAt(1), CheckBox.class).performClick();
		first(row, CheckBox.class).performClick();
		app.searchresults_ayah_play_button.performClick();
		// Search results play from the selected qari's media folder, unlike duas.
		assertEquals(DataSource.toDataSource(app.selected_qaris[0].getFull_media_path() + "/002125.mp3"), shadowOf(app.mp).getDataSource());
		assertTrue(app.searchresults_ayah_player_info.getText().toString().endsWith("Surah: 2 (Al-Baqarah) Ayah: 125"));
		// Each clip lasts 1000 ms in the shadow player, so the player reaches 2:127 on its own,
		// then stops after the last checked row.
		until(() -> app.getSearchresults_ayahplayer_ayah_number() == 127);
		assertTrue(app.searchresults_ayah_player_info.getText().toString().endsWith("Surah: 2 (Al-Baqarah) Ayah: 127"));
		until(() -> app.searchresults_ayah_is_stopped);

		row.performClick();
		Activity ayahs = Host.next(results);
		assertTrue(ayahs instanceof AyahActivity);
		assertEquals(2, app.get_current_surah());
		// Ayah 125 arrives as ayah_pos 124, a zero-based position.
		assertEquals(124, ayahs.getIntent().getIntExtra("ayah_pos", -1));
	}

	@Test
	public void emptySearchIsRefused() throws Exception {
		Activity landing = Host.start();
		Activity search = Host.next(click(landing, "Search"));
		View content = search.findViewById(android.R.id.content);
		first(content, EditText.class).setText("Ishmael");
		find(content, "Search").performClick();
		// No translation is ticked yet, so the search is refused even though text is entered.
		assertEquals("Check Translations To Search", ShadowToast.getTextOfLatestToast());

		check_installed(search);
		// Text made only of spaces counts as empty.
		first(content, EditText.class).setText("   ");
		find(content, "Search").performClick();
		assertEquals("Enter Search Text Before Searching", ShadowToast.getTextOfLatestToast());
		// Neither refusal may start the results screen.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** Ticks the translation that is installed. */
	static void check_installed(Activity search) {
		ListView translations = list(search.findViewById(android.R.id.content));
		// Only rows already laid out as children are walked.
		for (int x = 0; x < translations.getChildCount(); x++) {
			View box = first(translations.getChildAt(x), CheckBox.class);
			// Only an installed translation shows its checkbox, so the visible ones are ticked.
			if (box.getVisibility() == View.VISIBLE) box.performClick();
		}
		// Exactly one translation must end up ticked, which requires exactly one installed.
		assertEquals(1, Host.app().search_checked.size());
	}

	static Activity click(Activity activity, String tile) {
		tile(activity, tile).performClick();
		return activity;
	}

	/** The text set in bold in a row's translation. */
	static String bold(View view) {
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((TextView) view).getText();
			for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class))
				if (span.getStyle() == Typeface.BOLD) return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
		}
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++) {
				String found = bold(((ViewGroup) view).getChildAt(x));
				if (found != null) return found;
			}
		return null;
	}

	static ListView list(View view) {
		return first(view, ListView.class);
	}
}
