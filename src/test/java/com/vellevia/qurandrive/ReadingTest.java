/*
 * Checks the reading screens by driving them from the landing screen with taps, as a user would.
 * tap climbs from a view to the nearest ancestor with a click listener, clicks it and idles. all
 * collects every view of a type depth first, so all(...).get(0) is the first such view in the
 * tree. row finds a visible ayah row by its Numbering text, and loaded waits out the "Loading"
 * title. Expected values come from QuranMetadata, MyApplication fields and direct queries on the
 * corpus database.
 */
package com.vellevia.qurandrive;

import static com.vellevia.qurandrive.Host.find;
import static com.vellevia.qurandrive.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reading jobs: surah list, a surah, word details, concordance, tafsir, ayah by ayah. */
@RunWith(Host.Runner.class)
public class ReadingTest {

	@Test
	public void surahListShowsSurahsIntroAndOpensAJuzAtItsAyah() throws Exception {
		Activity surahs = surahs(Host.start());
		ListView list = all(content(surahs), ListView.class).get(0);
		// There is one row per surah. Child 1 is surah 2, whose name and ayah count sit at index 1
		// of the QuranMetadata arrays.
		assertEquals(114, list.getCount());
		View baqarah = list.getChildAt(1);
		assertNotNull(find(baqarah, QuranMetadata.surah_desc[1][0]));
		assertNotNull(find(baqarah, "ayats: " + QuranMetadata.SURAH_AYAH_COUNT[1]));

		// Tapping the "2 " number text reaches the handler that opens the surah's introduction
		// dialog.
		tap(find(baqarah, "2 "));
		AlertDialog intro = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(find(intro.getWindow().getDecorView(), "Surah " + QuranMetadata.surah_desc[1][0] + " Introduction"));
		tap(find(intro.getWindow().getDecorView(), "Muhammad Farooq-i-Azam Malik"));
		WebView page = all(intro.getWindow().getDecorView(), WebView.class).get(0);
		// Choosing an author loads that author's intro page for surah 2 into the WebView. Opening
		// the same asset proves the file exists, since open throws when it is missing.
		assertEquals("file:///android_asset/intros/malik/2.htm", shadowOf(page).getLastLoadedUrl());
		surahs.getAssets().open("intros/malik/2.htm").close();
		tap(find(intro.getWindow().getDecorView(), "Close"));
		assertFalse(intro.isShowing());

		Button juz = null;
		// The first button whose label begins "Juz " is used. Its ayah number sits between ':' and
		// ')', so a label ending "(2:142)" yields "142".
		for (Button b : all(baqarah, Button.class)) if (juz == null && b.getText().toString().startsWith("Juz ")) juz = b;
		String label = juz.getText().toString();
		String ayah = label.substring(label.indexOf(':') + 1, label.indexOf(')'));
		tap(juz);
		// The juz button opens surah 2 with that ayah's row on screen; row throws if the row is
		// not visible.
		Activity ayahs = loaded(Host.next(surahs));
		assertEquals("Surah 2: " + QuranMetadata.surah_desc[1][0] + " - " + QuranMetadata.surah_desc[1][1], ayahs.getTitle());
		assertNotNull(row(ayahs, Integer.parseInt(ayah)));

		// Ayah by ayah opens at the top row's ayah, below the bismillah header row.
		((AyahActivity) ayahs).second_controls.ayahbyayah_toggle_button.performClick();
		// The study screen's counter "(Word 2:<ayah>:1 of " shows that it began at the first word
		// of the juz's ayah.
		Activity study = loaded(Host.next(ayahs));
		assertTrue(all(content(study), TextView.class).stream().anyMatch(v -> v.getText().toString().startsWith("(Word 2:" + ayah + ":1 of ")));
	}

	@Test
	public void randomAyahOpensItsSurahAtItsAyahWithWordsTransliterationAndTranslation() throws Exception {
		Activity landing = Host.start();
		tap(find(content(landing), "Random Ayah"));
		Activity ayahs = loaded(Host.next(landing));
		int surah = Host.app().current_surah_number;
		// The ayah number is ayah_pos + 1, taken from the intent that opened the screen.
		int ayah = ayahs.getIntent().getIntExtra("ayah_pos", -1) + 1;
		assertTrue(ayahs.getTitle().toString().startsWith("Surah " + surah + ": " + QuranMetadata.surah_desc[surah - 1][0]));
		View row = row(ayahs, ayah);
		assertTrue(all(row, FlowLayout.class).get(0).getChildCount() > 0);
		// The row's tag is the adapter's ViewHolder, which gives direct access to its
		// transliteration and first translation views.
		AyahAdapter.ViewHolder holder = (AyahAdapter.ViewHolder) row.getTag();
		assertFalse(holder.ayah_translit.getText().toString().isEmpty());
		// The first translation's label must be the name of selected_translations[0].
		assertEquals(Host.app().selected_translations[0].getSelected_translation_name(), holder.ayah_english_label1.getText().toString());
		assertFalse(holder.ayah_english_text1.getText().toString().isEmpty());
	}

	@Test
	public void headphonesUnpluggedOnTheFirstVisitPausePlayback() throws Exception {
		Activity ayahs = surah(surahs(Host.start()), 1);
		MyApplication app = Host.app();
		// PlayAyah of ayah 1 starts app.mp, and the test waits until it reports playing.
		tap(((AyahAdapter.ViewHolder) row(ayahs, 1).getTag()).PlayAyah);
		until(() -> app.mp.isPlaying());
		// ACTION_AUDIO_BECOMING_NOISY is the broadcast the platform sends when audio output is
		// about to switch, for instance when headphones are unplugged. The screen must then pause
		// playback and set ayah_is_paused.
		ayahs.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		Host.idle(100);
		assertTrue(app.ayah_is_paused);
		assertFalse(app.mp.isPlaying());
	}

	@Test
	public void wordDetailsShowTheTappedWordsTokensTypeRootAndMeaning() throws Exception {
		Activity ayahs = surah(surahs(Host.start()), 1);
		FlowLayout words = all(row(ayahs, 1), FlowLayout.class).get(0);
		// Child 1 is the second word of 1:1, which matches "(1:1:2)" in the dialog title.
		String word = ((TextView) words.getChildAt(1)).getText().toString();
		tap(words.getChildAt(1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().endsWith(" (1:1:2) - Touch Token to Search Quran"));
		View box = dialog.getWindow().getDecorView();
		// The dialog's first FlowLayout holds the Arabic tokens and its second the English ones.
		// The first Arabic token is the whole word, the first English one is a word type from
		// word_types, and the last button in each row is the root.
		FlowLayout arabic = all(box, FlowLayout.class).get(0), english = all(box, FlowLayout.class).get(1);
		assertEquals(word, ((Button) arabic.getChildAt(0)).getText().toString());
		assertTrue(Arrays.asList(Host.app().word_types).contains(((Button) english.getChildAt(0)).getText().toString().trim()));
		assertEquals("Root", ((Button) english.getChildAt(english.getChildCount() - 1)).getText().toString());
		// The root's letters in its own order: 'lh.
		assertEquals("\u0627 \u0644 \u0647 ", ((Button) arabic.getChildAt(arabic.getChildCount() - 1)).getText().toString());
		// The meaning line must carry non-blank text after both "Transliteration: " and
		// "Translation: ".
		String meaning = all(box, TextView.class).stream().map(v -> v.getText().toString()).filter(t -> t.startsWith("Transliteration: ")).findFirst().get();
		assertTrue(meaning.matches("Transliteration: \\S.* -  Translation: \\S.*"));
	}

	@Test
	public void concordanceListsEveryAyahHoldingTheTappedToken() throws Exception {
		Activity ayahs = surah(surahs(Host.start()), 1);
		tap(all(row(ayahs, 1), FlowLayout.class).get(0).getChildAt(1));
		View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Tapping the first Arabic token in the word dialog opens the concordance screen for that
		// token.
		Button token = (Button) all(box, FlowLayout.class).get(0).getChildAt(0);
		tap(token);
		Activity found = Host.next(ayahs);
		until(() -> found.getTitle().toString().startsWith("This "));

		// Counted surah by surah, apart from the app's one query over all 114 tables.
		int expected = 0;
		// Corpus tables are named by surah number and quoted as identifiers. arabic1 to arabic5
		// hold a word's tokens in the encoding made by hex(), and DISTINCT counts each ayah once,
		// even when the token occurs twice in it.
		for (int surah = 1; surah <= 114; surah++) {
			Cursor c = Host.app().corpusdb.rawQuery("SELECT DISTINCT ayah FROM \"" + surah + "\" WHERE ? IN (arabic1, arabic2, arabic3, arabic4, arabic5)", new String[] {hex(token.getText().toString())});
			expected += c.getCount();
			c.close();
		}
		ListView list = all(content(found), ListView.class).get(0);
		assertEquals(expected, list.getCount());
		// The title's count is the number of ayahs, the same figure as the list's count.
		assertTrue(found.getTitle().toString().contains(" was found " + expected + " times"));
		// The first row is 1:1, labelled with surah 1's two names.
		assertNotNull(find(list.getChildAt(0), "(1:1) " + QuranMetadata.surah_desc[0][0] + " - " + QuranMetadata.surah_desc[0][1]));
		// Only the visible rows are checked. Each must hold a word with a green ColorDrawable
		// background, the marked token.
		for (int i = 0; i < list.getChildCount(); i++) {
			boolean marked = false;
			for (TextView w : all(all(list.getChildAt(i), FlowLayout.class).get(0), TextView.class))
				marked |= w.getBackground() instanceof ColorDrawable && ((ColorDrawable) w.getBackground()).getColor() == Color.GREEN;
			assertTrue("row " + i + " marks the token", marked);
		}
	}

	@Test
	public void tafsirOpensForTheTappedAyahsSegment() throws Exception {
		// Tapping ayah 2's row itself, not one of its words, opens the tafsir screen.
		Activity ayahs = surah(surahs(Host.start()), 2);
		View tapped = row(ayahs, 2);
		tap(tapped);
		Activity tafsir = loaded(Host.next(ayahs));
		// The title must end in ": 2-2" after a single non-space name.
		assertTrue(tafsir.getTitle().toString().matches("Tafsir Ibn Kathir: \\S+: 2-2"));
		View segment = all(content(tafsir), ListView.class).get(0).getChildAt(0);
		// The segment's first Arabic line begins with the tapped ayah's words. Both sides are
		// compared as space-joined text built by words().
		assertTrue(words(all(segment, FlowLayout.class).get(0)).startsWith(words(all(tapped, FlowLayout.class).get(0))));
		assertNotNull(all(segment, TextView.class).stream().filter(v -> v.getText().toString().contains("2:2")).findFirst().orElse(null));
		// The row is numbered with the ayah's own number, not its place in the segment.
		assertTrue(all(segment, TextView.class).stream().anyMatch(v -> v.getText().toString().equals(Host.app().get_arabic_number(2))));
	}

	@Test
	public void ayahByAyahStepsAyahsAndWords() throws Exception {
		Activity ayahs = surah(surahs(Host.start()), 1);
		// The words of ayahs 1 and 2 and the word count of ayah 2 are taken before leaving, for
		// the study screen's checks.
		String first = words(all(row(ayahs, 1), FlowLayout.class).get(0)), second = words(all(row(ayahs, 2), FlowLayout.class).get(0));
		int count = all(row(ayahs, 2), FlowLayout.class).get(0).getChildCount();
		((AyahActivity) ayahs).second_controls.ayahbyayah_toggle_button.performClick();
		AyahbyAyahActivity study = (AyahbyAyahActivity) loaded(Host.next(ayahs));
		assertTrue(study.getTitle().toString().startsWith("Ayah by Ayah View: Surah 1: "));
		assertTrue(words(study.ArabicAyah).startsWith(first));
		// On the first ayah "Previous Ayah" is hidden.
		assertEquals(View.GONE, find(content(study), "Previous Ayah").getVisibility());

		tap(find(content(study), "Next Ayah"));
		Host.idle(100);
		assertTrue(words(study.ArabicAyah).startsWith(second));
		// After "Next Ayah" the counter sits on word 1 of ayah 2. "Next Word" moves it to word 2,
		// whose view, child 1 of ArabicAyah, turns yellow.
		assertTrue(find(content(study), "(Word 1:2:1 of " + count + " words)").isShown());
		tap(find(content(study), "Next Word"));
		Host.idle(100);
		assertTrue(find(content(study), "(Word 1:2:2 of " + count + " words)").isShown());
		assertEquals(Color.YELLOW, ((ColorDrawable) study.ArabicAyah.getChildAt(1).getBackground()).getColor());

		tap(find(content(study), "Previous Ayah"));
		Host.idle(100);
		// "Previous Ayah" returns to ayah 1's words.
		assertTrue(words(study.ArabicAyah).startsWith(first));
	}

	/** FlowLayout lays Arabic out right to left: each line starts at the row's right edge. */
	@Test
	public void arabicLinesRunRightToLeftAndWrap() throws Exception {
		Activity ayahs = surah(surahs(Host.start()), 2);
		FlowLayout short_ayah = all(row(ayahs, 1), FlowLayout.class).get(0);
		// The short ayah's layout ends at its parent's right edge, and its first word ends at the
		// layout's own width, so the line starts from the right.
		assertEquals(((View) short_ayah.getParent()).getWidth(), short_ayah.getRight());
		assertEquals(short_ayah.getWidth(), short_ayah.getChildAt(0).getRight());

		ListView list = all(content(ayahs), ListView.class).get(0);
		// Selecting position 282 brings ayah 282 of surah 2 on screen; that ayah is long enough to
		// wrap, as the final line count requires.
		list.setSelection(282);
		Host.idle(100);
		FlowLayout long_ayah = all(row(ayahs, 282), FlowLayout.class).get(0);
		int lines = 1;
		for (int i = 0; i < long_ayah.getChildCount(); i++) {
			View word = long_ayah.getChildAt(i);
			// A word on the same line as the previous word must end exactly where the previous one
			// begins. A word that starts a line must end at the layout's width and sit below the
			// previous word's bottom, and each such word counts one more line.
			if (i > 0 && word.getTop() == long_ayah.getChildAt(i - 1).getTop()) {
				assertEquals(long_ayah.getChildAt(i - 1).getLeft(), word.getRight());
			} else {
				assertEquals(long_ayah.getWidth(), word.getRight());
				if (i > 0) {
					assertTrue(word.getTop() >= long_ayah.getChildAt(i - 1).getBottom());
					lines++;
				}
			}
		}
		assertTrue(lines > 1);
	}

	// --- acting on the screens ---

	static Activity surahs(Activity landing) throws Exception {
		tap(find(content(landing), "Surahs"));
		return Host.next(landing);
	}

	/** Taps the surah's row in the surah list and waits for its ayahs. */
	static Activity surah(Activity surahs, int surah) throws Exception {
		// getChildAt(surah - 1) counts visible rows, so only surahs whose rows are on screen can
		// be opened this way.
		tap(all(content(surahs), ListView.class).get(0).getChildAt(surah - 1));
		return loaded(Host.next(surahs));
	}

	static Activity loaded(Activity activity) throws Exception {
		until(() -> !activity.getTitle().toString().startsWith("Loading"));
		// The extra idle after the title changes lets the list lay out its rows before they are
		// read.
		Host.idle(100);
		return activity;
	}

	/** The visible row of the ayah list that is numbered ayah. */
	static View row(Activity ayahs, int ayah) {
		ListView list = all(content(ayahs), ListView.class).get(0);
		// Rows without a ViewHolder tag are skipped. Numbering must equal the plain decimal
		// number, and an ayah that is not on screen raises AssertionError.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getTag() instanceof AyahAdapter.ViewHolder
					&& ((AyahAdapter.ViewHolder) list.getChildAt(i).getTag()).Numbering.getText().toString().equals(String.valueOf(ayah)))
				return list.getChildAt(i);
		throw new AssertionError("ayah " + ayah + " is not shown");
	}

	/**
	 * Each word's text is followed by a space. The trailing space keeps startsWith from matching a
	 * longer word that merely begins with the last expected word.
	 */
	static String words(ViewGroup line) {
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < line.getChildCount(); i++) words.append(((TextView) line.getChildAt(i)).getText()).append(' ');
		return words.toString();
	}

	/** The corpus's encoding of Arabic text: four hex digits per char. */
	static String hex(String arabic) {
		StringBuilder hex = new StringBuilder();
		// Each char becomes four uppercase, zero-padded hex digits, so a char of value 0x41 gives
		// "0041".
		for (char c : arabic.toCharArray()) hex.append(String.format("%04X", (int) c));
		return hex.toString();
	}

	static View content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	/**
	 * Depth first, in pre-order: the starting view itself is included when it matches, before its
	 * children.
	 */
	static <T extends View> List<T> all(View in, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(in)) found.add(type.cast(in));
		if (in instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) in).getChildCount(); i++) found.addAll(all(((ViewGroup) in).getChildAt(i), type));
		return found;
	}

	/** A tap reaches the nearest view that listens for it. */
	static void tap(View view) throws Exception {
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		// The click goes to the first ancestor with a listener, so tapping a text view inside a
		// row reaches the row or button that handles it. The short idle then lets the click's
		// posted work run.
		view.performClick();
		Host.idle(50);
	}
}
