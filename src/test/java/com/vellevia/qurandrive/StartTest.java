/*
 * Checks the app's first start under Robolectric: from the splash to the landing with its twelve
 * clickable tiles, the not-enough-space dialog when storage stats are shrunk, and the three
 * databases copied into DataBaseHelper.DB_PATH. The third test records each database file's inode,
 * closes the open handles and runs the splash again, so equal inodes show no file was replaced. It
 * then opens surahs 1 and 2 and checks every ayah row against the ayah counts and the corpus
 * table.
 */
package com.vellevia.qurandrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** The start: first run from a fresh data folder, too little space, and the databases it installs. */
@RunWith(Host.Runner.class)
public class StartTest {
	/**
	 * Each label is found by its text, and its parent, the tile's clickable view, must have a
	 * click listener.
	 */
	static final String[] TILES = {"Surahs", "Bookmarks", "Gems", "Random Ayah", "Random Ayah Test", "Duas in Quran",
			"Search", "Preferences", "Recordings", "Help / About", "Rate This App", "Share This App"};
	static final String[] DBS = {DataBaseHelper.DB_NAME, DataBaseHelper.CORPUS_DB_NAME, DataBaseHelper.KATHIR_DB_NAME};

	@Test
	public void freshStartReachesTheLandingWithItsTwelveTiles() throws Exception {
		Activity landing = Host.start();
		assertTrue(landing instanceof QuranExplorerLanding);
		for (String tile : TILES) {
			View label = Host.find(ReadingTest.content(landing), tile);
			assertNotNull(tile, label);
			assertTrue(tile, ((View) label.getParent()).hasOnClickListeners());
		}
		for (String db : DBS) assertTrue(db, new File(DataBaseHelper.DB_PATH + db).length() > 0);
	}

	@Test
	public void tooLittleSpaceShowsTheNotEnoughSpaceDialogInsteadOfTheLanding() throws Exception {
		Host.device();
		// The database folder is given 1000 blocks with only 10 free and available, far below the
		// 35 MB the dialog names.
		ShadowStatFs.registerStats(DataBaseHelper.DB_PATH, 1000, 10, 10);
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		Host.until(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Not enough space - 35 MB Required", shadowOf(dialog).getTitle().toString());
		// Nothing more was copied after the core database found too little space.
		assertFalse(new File(DataBaseHelper.DB_PATH + DataBaseHelper.CORPUS_DB_NAME).exists());
		assertFalse(new File(DataBaseHelper.DB_PATH + DataBaseHelper.KATHIR_DB_NAME).exists());
		// After a long idle the splash has still started nothing, so the dialog stands in the way
		// of the landing.
		Host.idle(3000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// OK closes the dialog, then the splash.
		Host.find(dialog.getWindow().getDecorView(), "OK").performClick();
		assertFalse(dialog.isShowing());
		assertTrue(splash.isFinishing());
	}

	/** The installed databases answer the app's own queries, and a later start keeps them. */
	@Test
	public void databasesAnswerForShortAndLongSurahsAndAreNotCopiedAgain() throws Exception {
		Host.start();
		MyApplication app = Host.app();
		Object[] installed = new Object[DBS.length];
		// unix:ino needs a Unix file system; the inode changes if a file is deleted and copied
		// anew, not when it is only opened.
		for (int i = 0; i < DBS.length; i++) installed[i] = Files.getAttribute(new File(DataBaseHelper.DB_PATH + DBS[i]).toPath(), "unix:ino");
		// A new process finds the files, not the open handles.
		app.mydb.close();
		app.corpusdb.close();
		app.kathirdb.close();
		Activity landing = Host.next(Robolectric.buildActivity(Splash.class).setup().get());
		assertTrue(landing instanceof QuranExplorerLanding);
		for (int i = 0; i < DBS.length; i++)
			assertEquals(DBS[i], installed[i], Files.getAttribute(new File(DataBaseHelper.DB_PATH + DBS[i]).toPath(), "unix:ino"));

		Activity surahs = ReadingTest.surahs(landing);
		for (int surah = 1; surah <= 2; surah++) {
			Activity ayahs = ReadingTest.surah(surahs, surah);
			ListView list = ReadingTest.all(ReadingTest.content(ayahs), ListView.class).get(0);
			AyahAdapter adapter = ((AyahActivity) ayahs).load_ayahs;
			// The adapter must hold exactly the surah's ayah count from QuranMetadata, indexed by
			// surah - 1.
			assertEquals(QuranMetadata.SURAH_AYAH_COUNT[surah - 1], adapter.getCount());
			int words = 0;
			for (int ayah = 0; ayah < adapter.getCount(); ayah++) {
				View row = adapter.getView(ayah, null, list);
				AyahAdapter.ViewHolder holder = (AyahAdapter.ViewHolder) row.getTag();
				// Only word views with a click listener are counted, so other children of the
				// Arabic line are skipped; each counted word needs text.
				for (int w = 0; w < holder.ArabicAyah.getChildCount(); w++)
					if (holder.ArabicAyah.getChildAt(w).hasOnClickListeners()) {
						assertFalse(((TextView) holder.ArabicAyah.getChildAt(w)).getText().toString().isEmpty());
						words++;
					}
				assertFalse(surah + ":" + (ayah + 1), holder.ayah_translit.getText().toString().isEmpty());
				assertFalse(surah + ":" + (ayah + 1), holder.ayah_english_text1.getText().toString().isEmpty());
			}
			// The corpus has one table per surah named by its number, quoted because it is
			// numeric; its row count must equal the clickable words counted.
			Cursor corpus = app.corpusdb.rawQuery("SELECT _id FROM \"" + surah + "\"", null);
			assertEquals(corpus.getCount(), words);
			corpus.close();
		}
	}
}
