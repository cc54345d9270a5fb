/*
 * Runs one word-meaning test from start to end. It opens surah 1 from the surah list, ticks list
 * positions 2 and 3, which hold ayahs 3 and 4, and starts the test. Each tested ayah opens its own
 * test screen, taken with Host.next. answer picks the right entry or a wrong one in the current
 * word's answer gallery, and allRightThenResults answers a whole ayah correctly and opens the
 * results screen. Results are checked on screen and in test_session and test_session_results. The
 * missed word is then bookmarked into a new collection, and a second session checks that
 * testresults_checked starts empty.
 */
package com.vellevia.qurandrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The word-meaning test on checked ayahs, its results and bookmarking the missed words. */
@RunWith(Host.Runner.class)
public class QuizTest {
	@Test
	public void testCheckedAyahsThenResultsAndBookmarkMissed() throws Exception {
		Activity landing = Host.start();
		MyApplication app = Host.app();
		Host.tile(landing, "Surahs").performClick();
		Activity surahs = Host.next(landing);
		// DuaSearchTest.list finds the surah list, whose first row is surah 1.
		DuaSearchTest.list(surahs.findViewById(android.R.id.content)).getChildAt(0).performClick();
		AyahActivity fatihah = (AyahActivity) Host.next(surahs);
		// The title starts with "Loading" until the ayahs are in.
		Host.until(() -> !fatihah.getTitle().toString().startsWith("Loading"));
		ListView ayahs = DuaSearchTest.list(fatihah.findViewById(android.R.id.content));
		check(ayahs, 2);
		check(ayahs, 3);
		// second_controls.test_button starts a test over the ticked ayahs.
		fatihah.second_controls.test_button.performClick();

		// 1:3, two words: the first right, the second wrong
		Activity test = Host.next(fatihah);
		View content = started(test, "Testing Al-Fatihah - The Opener, Ayah 3");
		ViewFlipper words = Host.first(content, ViewFlipper.class);
		// The first word of 1:3 is answered right; after "Next Word" the second is answered wrong.
		answer(content, true);
		Host.find(content, "Next Word").performClick();
		answer(content, false);
		// After a wrong answer, child 5 of the current word's layout becomes visible with the
		// correct answer.
		assertEquals(View.VISIBLE, ((LinearLayout) words.getCurrentView()).getChildAt(5).getVisibility());
		assertNotNull(Host.find(content, "Correct Answer: the Especially Merciful"));
		// "Next Ayah" opens a new test screen, which is why the next step takes Host.next(test).
		Host.find(content, "Next Ayah").performClick();

		// 1:4, three words, all right
		Activity test2 = Host.next(test);
		// 1:3 gives one right of two and 1:4 three of three, so Correct 4 of Tested 5, and 4 / 5 =
		// 80.0%.
		Activity results = allRightThenResults(test2, "Testing Al-Fatihah - The Opener, Ayah 4", 3);
		content = results.findViewById(android.R.id.content);
		assertNotNull(Host.find(content, "Correct: 4"));
		assertNotNull(Host.find(content, "Tested: 5  - (80.0%)"));
		// Only the wrong word, 1:3:2, is listed as missed.
		ListView missed = DuaSearchTest.list(content);
		assertEquals(1, missed.getCount());
		assertNotNull(Host.find(missed.getChildAt(0), "(1:3:2) Al-Fatihah - The Opener"));
		// app.test_session_id names the session's row in test_session and its rows in
		// test_session_results.
		String session = Long.toString(app.test_session_id);
		assertEquals("5 4", row("SELECT total_words_tested || ' ' || total_words_correct FROM test_session WHERE _id=?", session));
		// The result rows are joined in surah, ayah, word order as surah:ayah:word:is_correct, so
		// one string compares all five answers.
		assertEquals("1:3:1:1 1:3:2:0 1:4:1:1 1:4:2:1 1:4:3:1", row("SELECT group_concat(surah || ':' || ayah || ':' || word || ':' || is_correct, ' ') FROM "
				+ "(SELECT * FROM test_session_results WHERE test_session_id=? ORDER BY surah, ayah, word)", session));

		// Ticking the missed row and pressing bookmark opens the collections dialog; "Create New"
		// asks for a name, and the positive button stores the bookmark under it.
		Host.first(missed.getChildAt(0), CheckBox.class).performClick();
		((TestAyahResults) results).result_controls.bookmark_button.performClick();
		AlertDialog collections = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Host.find(collections.getWindow().getDecorView(), "Create New").performClick();
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Host.first(name.getWindow().getDecorView(), EditText.class).setText("Missed");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String bookmark = "SELECT c.collection_type || ' ' || b.surah_number || ':' || b.ayah_number || ':' || b.word_number FROM public_quran_bookmark_collections c, "
				+ "public_quran_ayah_bookmarks b WHERE b.public_quran_bookmark_collections_id=c._id AND c.collection_name=?";
		// The test waits until the join of collection and bookmark finds a row. The expected
		// string pairs the collection's collection_type with the missed word 1:3:2.
		Host.until(() -> row(bookmark, "Missed") != null);
		assertEquals("3 1:3:2", row(bookmark, "Missed"));

		// A second session, 1:3 alone and all right: its results screen starts with nothing ticked.
		check(ayahs, 3);
		fatihah.second_controls.test_button.performClick();
		// 1:3 has two words, so two right answers finish it.
		allRightThenResults(Host.next(fatihah), "Testing Al-Fatihah - The Opener, Ayah 3", 2);
		assertTrue(app.testresults_checked.isEmpty());
	}

	/** Ticks the ayah at a list position. */
	static void check(ListView ayahs, int position) throws Exception {
		// setSelection brings the row on screen. getChildAt takes an index among visible rows, so
		// the position is shifted by the first visible one: position 3 with first visible 1 is
		// child 2.
		ayahs.setSelection(position);
		Host.idle(100);
		Host.first(ayahs.getChildAt(position - ayahs.getFirstVisiblePosition()), CheckBox.class).performClick();
	}

	/** Answers each word of the tested ayah right, then opens the results screen. */
	static Activity allRightThenResults(Activity test, String title, int words) throws Exception {
		View content = started(test, title);
		for (int word = 0; word < words; word++) {
			answer(content, true);
			Host.find(content, "Next Word").performClick();
		}
		Host.find(content, "Test Results").performClick();
		Activity results = Host.next(test);
		Host.until(() -> results.getTitle().toString().startsWith("Displaying"));
		return results;
	}

	/**
	 * The exact title names the surah and the ayah being tested, and is checked only after the
	 * "Testing" prefix appears.
	 */
	static View started(Activity test, String title) throws Exception {
		Host.until(() -> test.getTitle().toString().startsWith("Testing"));
		assertEquals(title, test.getTitle().toString());
		return test.findViewById(android.R.id.content);
	}

	/** Slides the shown word's answers to the right one, or to another, and chooses it. */
	static void answer(View content, boolean right) throws Exception {
		Host.idle(100);
		ViewFlipper words = Host.first(content, ViewFlipper.class);
		WordAnswerGallery gallery = Host.first(words.getCurrentView(), WordAnswerGallery.class);
		TestAyahAnswersAdapter answers = (TestAyahAnswersAdapter) gallery.getAdapter();
		// get_answer_index gives the right answer's place in the adapter. (index + 1) % count
		// takes the next one and wraps around: with 4 answers and index 3, the wrong pick is 0.
		int index = answers.get_answer_index();
		gallery.setSelection(right ? index : (index + 1) % answers.getCount());
		Host.idle(100);
		// The idle before this click lets the gallery's new selection settle before "Choose
		// Answer" is pressed.
		Host.find(content, "Choose Answer").performClick();
	}

	/**
	 * Returns the first column of the first row, or null when there is none, which lets Host.until
	 * wait for a row to appear. The try block closes the cursor on both paths.
	 */
	static String row(String query, String arg) {
		try (Cursor cursor = Host.app().mydb.rawQuery(query, new String[] {arg})) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}
}
