/*
 * Saves the user's selected Quran content into bookmark tables on a background thread, once per
 * start of this service. The starting intent's extras choose one of five bookmark kinds (cases 1
 * to 5) and carry the collection id and position. The selections themselves come from maps and
 * arrays held on the application object. Case 1 writes id-only surah rows. Cases 2 to 5 write one
 * row into public_quran_ayah_bookmarks with the surah name, transliteration and up to three
 * translations, then one row per Arabic token into public_quran_ayah_bookmarks_corpus that points
 * back at that row's id. A progress notification is posted before the writes and replaced under
 * the same id when they finish.
 */
package com.vellevia.qurandrive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

public class  BookmarkService extends Service {
	/**
	 * Set to true once onCreate has run; it is static, so every instance shares it and other code
	 * can read it without a reference to the service.
	 */
	public static boolean serviceState = false;
	/**
	 * Posts the progress notification and later replaces it with the completion notification under
	 * the same id.
	 */
	private NotificationManager mNM;
	/**
	 * Cast once in onCreate. The worker thread reads from it the checked-item maps, the selected
	 * translations and qaris, and both databases (mydb and corpusdb), so these must be filled in
	 * before the service is started.
	 */
	MyApplication mapp;
	/**
	 * The service kept as a Context for the PendingIntent and the notification builder, which are
	 * created inside the anonymous Runnable.
	 */
	Context mctx;

	@Override
	public void onCreate() {
		// onCreate runs before the first onStartCommand, so mapp, mNM and mctx are set before any
		// worker thread reads them.
		serviceState = true;
		mapp = (MyApplication) getApplication();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mctx = this;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Runnable r = new Runnable() {
			// Per-start copies of the intent extras; any field that is not assigned keeps Java's
			// default of 0 or null.
			long mcollection_id;
			int mbookmark_type;
			int msurah_number;
			int mayah_number;
			int mword_id;
			int mword_count;
			int mtranslation_id;
			String mtranslation_name;
			String mtranslation_table;
			// Selects which checked-results map case 3 reads; only values 1 through 6 are handled.
			int msearch_type;

			@Override
			public void run() {
				// intent is captured from onStartCommand, and its extras supply the bookmark kind,
				// the collection and the position.
				Bundle bmextras = intent.getExtras();
				Log.d("URL", "I'm in the bookmark service on start ");

				// With no extras every field stays 0, so mbookmark_type matches no case and the
				// run ends after building the PendingIntent and the builder.
				if (bmextras != null) {
					// Bundle.getInt and getLong return 0 for a missing key, so an absent
					// bookmark_type falls through the switch without writing anything.
					mbookmark_type = bmextras.getInt("bookmark_type");
					mcollection_id = bmextras.getLong("collection_id");

					// Optional keys are read only when present; otherwise the field keeps its
					// default of 0.
					if (bmextras.containsKey("search_type")) {
						msearch_type = bmextras.getInt("search_type");
					}

					if (bmextras.containsKey("surah_number")) {
						msurah_number = bmextras.getInt("surah_number");
					}

					if (bmextras.containsKey("ayah_number")) {
						mayah_number = bmextras.getInt("ayah_number");
					}
					if (bmextras.containsKey("word_id")) {
						mword_id = bmextras.getInt("word_id");
					}

					if (bmextras.containsKey("word_count")) {
						mword_count = bmextras.getInt("word_count");
					}

					mtranslation_id = bmextras.getInt("translation_id");
					mtranslation_name = bmextras.getString("translation_name");
					mtranslation_table = bmextras.getString("translation_table");
				}

				// Tapping the notification starts an activity from the same intent that started
				// this service, with request code 0 and no flags.
				PendingIntent surah_contentIntent = PendingIntent.getActivity(
						mctx, 0, intent, 0);

				// One builder serves both the progress and the completion notification; the second
				// chain overwrites the ticker, title and text before building again.
				NotificationCompat.Builder noti = new NotificationCompat.Builder(
						mctx);

				// Case 1 bookmarks whole surahs, 2 ayahs of one surah, 3 ayahs picked from search,
				// dua or gem results, 4 a single word with its corpus details, and 5 words taken
				// from test results.
				switch (mbookmark_type) {
				// bookmarking an entire surah
				case 1:
					// Case 1 stores only ids: one row per checked surah, linking it to the
					// collection and the qari, with no text copied.
					Notification surah_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Bookmark...")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Surahs")
							.setContentText("Saving Bookmark...").build();

					final Random surah_generator = new Random();
					// nextInt(100000) gives an id in 0..99999. Keeping it lets the completion
					// notify below replace this progress notification instead of adding a second
					// one.
					int surah_unique_id = surah_generator.nextInt(100000);
					mNM.notify(surah_unique_id, surah_notification);

					// Copies the keys so the loop walks a snapshot of mapp.surahs_checked. Each
					// key becomes public_quran_surah_meta_id; the map's values are not read.
					ArrayList<Integer> surah_bookmarks = new ArrayList<Integer>(
							mapp.surahs_checked.keySet());

					Iterator<Integer> surah_bookmark_iterator = surah_bookmarks
							.iterator();
					while (surah_bookmark_iterator.hasNext()) {
						ContentValues surah_data_to_insert = new ContentValues();
						surah_data_to_insert.put(
								"public_quran_surah_meta_id",
								surah_bookmark_iterator.next());
						surah_data_to_insert.put(
								"public_quran_bookmark_collections_id",
								mcollection_id);
						// Every surah row takes its qari from the first selected slot,
						// selected_qaris[0].
						surah_data_to_insert.put(
								"public_qari_list_id",
								mapp.selected_qaris[0].getSelected_qari_id());
						// One insert per surah. The returned row id is not kept because surah
						// bookmarks get no child rows.
						mapp.mydb.insert("public_quran_bookmarks", null,
								surah_data_to_insert);
					}

					surah_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Bookmark Completed")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Surahs")
							.setContentText("Saving Bookmark Completed")
							.build();
					// Uses the same id as the progress notification, so the completion text
					// replaces it.
					mNM.notify(surah_unique_id, surah_notification);
					break;

				// Case 2 bookmarks ayahs within msurah_number. Four surah-wide cursors are opened
				// once, and each selected ayah is found by its row position rather than by a query
				// of its own.
				case 2:
					Notification ayah_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Bookmark...")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Ayah")
							.setContentText("Saving Bookmark...").build();

					final Random ayah_generator = new Random();
					int ayah_unique_id = ayah_generator.nextInt(100000);
					mNM.notify(ayah_unique_id, ayah_notification);

					ArrayList<Integer> ayah_bookmarks;

					// A positive ayah_number extra means only the ayah returned by
					// mapp.get_current_ayah() is saved; otherwise every key in ayahs_checked is
					// treated as an ayah number.
					if (mayah_number > 0) {
						ayah_bookmarks = new ArrayList<Integer>();
						ayah_bookmarks.add(mapp.get_current_ayah());
					} else {
						ayah_bookmarks = new ArrayList<Integer>(
								mapp.ayahs_checked.keySet());
					}

					Iterator<Integer> bookmark_iterator = ayah_bookmarks
							.iterator();

					// No bound arguments are passed; the table name and surah number are built
					// into each SQL string.
					String[] selectionargs = null;
					// Fetches all ayahs of the surah from the first selected translation's table,
					// ordered by aya, so row n-1 holds ayah n.
					Cursor translation = mapp.mydb.rawQuery("SELECT aya, text"
							+ " FROM "
							+ mapp.selected_translations[0]
									.getSelected_translation_table()
							+ " WHERE sura=" + msurah_number
							+ " ORDER BY aya ASC", selectionargs);
					// Transliteration rows for the surah, ordered by ayah_num so their row index
					// lines up with the translation cursor.
					Cursor translit = mapp.mydb
							.rawQuery(
									"SELECT ayah"
											+ " FROM public_quran_eng_translit"
											+ " WHERE surah="
											+ msurah_number
											+ " ORDER BY ayah_num ASC",
									selectionargs);
					// Each surah is its own table in corpusdb, named by its number, which is why
					// the name is quoted: surah 2 reads FROM "2". Rows are ordered by ayah, then
					// word, so the words of one ayah are consecutive.
					Cursor arabic = mapp.corpusdb
							.rawQuery(
									"SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode"
											+ " FROM \"" + msurah_number + "\""
											+ " ORDER BY ayah, word ASC",
									selectionargs);
					// Gives one public_quran_meta row per ayah, with the ayah's first word
					// position in the corpus table and its word count. There is no ORDER BY here,
					// yet the code uses the row index as the ayah index, as it does for the
					// ordered cursors.
					Cursor token_count = mapp.corpusdb.rawQuery(
							"SELECT word_position, wordcount"
									+ " from public_quran_meta"
									+ " where surah=" + msurah_number,
							selectionargs);

					while (bookmark_iterator.hasNext()) {
						ContentValues data_to_insert = new ContentValues();
						int bookmark_id = bookmark_iterator.next();
						// Ayah numbers start at 1 and cursor rows at 0, so bookmarking ayah 5
						// moves every per-ayah cursor to row 4.
						int cursor_position = bookmark_id - 1;

						token_count.moveToPosition(cursor_position);
						translation.moveToPosition(cursor_position);
						translit.moveToPosition(cursor_position);

						// word_position counts from 1 into the surah's corpus table; a value of 12
						// moves the arabic cursor to row 11 further down.
						int corpus_query_position = token_count
								.getInt(0);
						int word_count = token_count.getInt(1);

						data_to_insert.put("surah_number", msurah_number);
						data_to_insert.put("surah_english_name",
								QuranMetadata.surah_desc[msurah_number - 1][1]);
						data_to_insert.put("ayah_number", bookmark_id);
						data_to_insert
								.put("public_quran_bookmark_collections_id",
										mcollection_id);
						data_to_insert.put("word_count", word_count);
						data_to_insert.put("translit", translit.getString(0));

						data_to_insert
								.put("translator_id",
										mapp.selected_translations[0]
												.getSelected_translations_id());
						data_to_insert.put("translation_name",
								mapp.selected_translations[0]
										.getSelected_translation_name());
						data_to_insert.put("trans_table",
								mapp.selected_translations[0]
										.getSelected_translation_table());
						data_to_insert.put("translation",
								translation.getString(1));

						// Translation slots 1 and 2 are optional. When a slot is set, its own
						// surah-wide query is run for this ayah and read at the same row offset.
						// That cursor is closed right away because it is reopened for every ayah.
						if (mapp.selected_translations[1].isSet()) {
							Cursor translation2 = mapp.mydb.rawQuery(
									"SELECT aya, text" + " FROM "
											+ mapp.selected_translations[1]
													.getSelected_translation_table()
											+ " WHERE sura=" + msurah_number
											+ " ORDER BY aya ASC",
									selectionargs);
							translation2.moveToPosition(cursor_position);

							data_to_insert
									.put("translator_id2",
											mapp.selected_translations[1]
													.getSelected_translations_id());
							data_to_insert
									.put("translation_name2",
											mapp.selected_translations[1]
													.getSelected_translation_name());
							data_to_insert
									.put("trans_table2",
											mapp.selected_translations[1]
													.getSelected_translation_table());
							data_to_insert.put("translation2",
									translation2.getString(1));
							translation2.close();
						}

						if (mapp.selected_translations[2].isSet()) {
							Cursor translation3 = mapp.mydb.rawQuery(
									"SELECT aya, text" + " FROM "
											+ mapp.selected_translations[2]
													.getSelected_translation_table()
											+ " WHERE sura=" + msurah_number
											+ " ORDER BY aya ASC",
									selectionargs);
							translation3.moveToPosition(cursor_position);

							data_to_insert
									.put("translator_id3",
											mapp.selected_translations[2]
													.getSelected_translations_id());
							data_to_insert
									.put("translation_name3",
											mapp.selected_translations[2]
													.getSelected_translation_name());
							data_to_insert
									.put("trans_table3",
											mapp.selected_translations[2]
													.getSelected_translation_table());
							data_to_insert.put("translation3",
									translation3.getString(1));
							translation3.close();
						}

						// insert the bookmark and return the id
						long add_ayah_bookmark = mapp.mydb.insert(
								"public_quran_ayah_bookmarks", null,
								data_to_insert);

						// Jumps to this ayah's first word. The parent row was inserted just above,
						// so its id can be stored on each corpus row below.
						arabic.moveToPosition(corpus_query_position - 1);
						// The outer loop walks word_count consecutive word rows. The inner loop
						// splits each word into its tokens, held as arabic1..arabic5 in columns
						// 1..5, so token k is read from column k+1.
						for (int i = 0; i < word_count; i++) {
							int number_tokens = arabic.getInt(0);
							 String pause_mark = arabic.getString(6);

							for (int k = 0; k < number_tokens; k++) {
								ContentValues arabic_to_insert = new ContentValues();
								// A non-null pause mark is prefixed to the last token only: for a
								// word of 3 tokens, token 3 stores pause_unicode followed by
								// arabic3.
								if ((k == number_tokens - 1) && (pause_mark != null)) {
									arabic_to_insert.put("arabic", pause_mark + arabic.getString(k+1));
								} else {
									arabic_to_insert.put("arabic", arabic.getString(k+1));
								}
								// word and token are positions counted from 1 inside the ayah and
								// inside the word.
								arabic_to_insert.put("word", i + 1);
								arabic_to_insert.put("token", k + 1);
								arabic_to_insert.put("token_count",
										number_tokens);
								arabic_to_insert.put(
										"public_quran_ayah_bookmarks",
										add_ayah_bookmark);
								mapp.mydb
										.insert("public_quran_ayah_bookmarks_corpus",
												null, arabic_to_insert);
							}
							// Moves to the next word row of the same ayah once all tokens of the
							// current word are written.
							arabic.moveToNext();
						}

						// go live with this bookmark
						ContentValues values = new ContentValues();
						// status is set to 1 only after every corpus row for this bookmark has
						// been inserted, so a row with status 1 has its full token set.
						values.put("status", 1);
						mapp.mydb.update("public_quran_ayah_bookmarks",
								values, "_id=" + add_ayah_bookmark, null);
					}
					// The four surah-wide cursors are closed once, after all selected ayahs have
					// been handled.
					translation.close();
					translit.close();
					arabic.close();
					token_count.close();

					ayah_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Bookmark Completed")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Ayah")
							.setContentText("Saving Bookmark Completed")
							.build();
					mNM.notify(ayah_unique_id, ayah_notification);
					break;

				// Each selected result can belong to a different surah, so every result gets its
				// own single-ayah queries instead of the surah-wide cursors used in case 2.
				case 3:
					Notification search_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Bookmark...")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Search Results")
							.setContentText("Saving Bookmark...").build();

					final Random search_generator = new Random();
					// Random id in 0..99999, reused below so the completion notification replaces
					// this one.
					int search_unique_id = search_generator.nextInt(100000);
					mNM.notify(search_unique_id, search_notification);

					ArrayList<Integer> search_bookmarks;

					// msearch_type chooses which checked map supplies the keys; each key is looked
					// up again below in the same map to get its surah and ayah.
					if (msearch_type == 1) {
						search_bookmarks = new ArrayList<Integer>(
								mapp.wordsearchresults_checked.keySet());
					} else if (msearch_type == 2) {
						search_bookmarks = new ArrayList<Integer>(
								mapp.searchresults_checked.keySet());
					} else if (msearch_type == 3) {
						search_bookmarks = new ArrayList<Integer>(
								mapp.duas_checked.keySet());
					} else if (msearch_type == 4) {
						search_bookmarks = new ArrayList<Integer>(
								mapp.related_duas_checked.keySet());
					} else if (msearch_type == 5) {
						search_bookmarks = new ArrayList<Integer>(
								mapp.gems_checked.keySet());
					} else if (msearch_type == 6) {
						search_bookmarks = new ArrayList<Integer>(
								mapp.personal_gems_checked.keySet());
					} else {
						search_bookmarks = null;
					}

					Iterator<Integer> search_bookmark_iterator = search_bookmarks
							.iterator();

					while (search_bookmark_iterator.hasNext()) {
						int bookmark_id = search_bookmark_iterator.next();
						int ssurah_number = 0;
						int sayah_number = 0;

						// Each map value is a pair of surah and ayah. Maps 1 and 2 hold int[], and
						// the rest hold Integer[], which unbox on assignment.
						if (msearch_type == 1) {
							int[] ayah = mapp.wordsearchresults_checked
									.get(bookmark_id);
							ssurah_number = ayah[0];
							sayah_number = ayah[1];

						} else if (msearch_type == 2) {
							int[] ayah = mapp.searchresults_checked
									.get(bookmark_id);
							ssurah_number = ayah[0];
							sayah_number = ayah[1];
						} else if (msearch_type == 3) {
							Integer[] ayah = mapp.duas_checked
									.get(bookmark_id);
							ssurah_number = ayah[0];
							sayah_number = ayah[1];

						} else if (msearch_type == 4) {
							Integer[] ayah = mapp.related_duas_checked
									.get(bookmark_id);
							ssurah_number = ayah[0];
							sayah_number = ayah[1];
						} else if (msearch_type == 5) {
							Integer[] ayah = mapp.gems_checked
									.get(bookmark_id);
							ssurah_number = ayah[0];
							sayah_number = ayah[1];
						} else if (msearch_type == 6) {
							Integer[] ayah = mapp.personal_gems_checked
									.get(bookmark_id);
							ssurah_number = ayah[0];
							sayah_number = ayah[1];
						}

						String[] search_selectionargs = null;

						// Filtered down to one ayah, so moveToFirst below lands on the single row
						// this code reads.
						Cursor search_translation = mapp.mydb.rawQuery(
								"SELECT aya, text" + " FROM "
										+ mapp.selected_translations[0]
												.getSelected_translation_table()
										+ " WHERE sura=" + ssurah_number
										+ " AND aya=" + sayah_number
										+ " ORDER BY aya ASC",
								search_selectionargs);

						Cursor search_translit = mapp.mydb
								.rawQuery(
										"SELECT ayah"
												+ " FROM public_quran_eng_translit"
												+ " WHERE surah="
												+ ssurah_number + " AND ayah_num="
												+ sayah_number
												+ " ORDER BY ayah_num ASC",
										search_selectionargs);

						// Uses the per-surah corpus table, again quoted by its number. WHERE ayah
						// narrows it to this ayah's words, ordered by word.
						Cursor search_arabic = mapp.corpusdb
								.rawQuery(
										"SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode"
												+ " FROM \""
												+ ssurah_number
												+ "\" "
												+ " WHERE ayah="
												+ sayah_number
												+ " ORDER BY ayah, word ASC",
										search_selectionargs);

						// Returns this ayah's meta row; only its wordcount decides how many word
						// rows are copied below.
						Cursor search_token_count = mapp.corpusdb.rawQuery(
								"SELECT word_position, wordcount"
										+ " from public_quran_meta"
										+ " where surah=" + ssurah_number
										+ " AND ayah=" + sayah_number, search_selectionargs);

						ContentValues search_data_to_insert = new ContentValues();

						// Each single-row cursor must be moved onto its row before any getInt or
						// getString, because a fresh cursor sits before the first row.
						search_token_count.moveToFirst();
						search_translation.moveToFirst();
						search_translit.moveToFirst();

						int s_corpus_query_position = search_token_count
								.getInt(0);
						int s_word_count = search_token_count.getInt(1);

						search_data_to_insert.put("surah_number",
								ssurah_number);
						search_data_to_insert.put(
								"surah_english_name",
								QuranMetadata.surah_desc[ssurah_number - 1][1]);
						search_data_to_insert.put("ayah_number", sayah_number);
						search_data_to_insert.put(
								"public_quran_bookmark_collections_id",
								mcollection_id);
						search_data_to_insert.put("word_count", s_word_count);
						search_data_to_insert.put("translit",
								search_translit.getString(0));

						search_data_to_insert
								.put("translator_id",
										mapp.selected_translations[0]
												.getSelected_translations_id());
						search_data_to_insert.put("translation_name",
								mapp.selected_translations[0]
										.getSelected_translation_name());
						search_data_to_insert.put("trans_table",
								mapp.selected_translations[0]
										.getSelected_translation_table());
						search_data_to_insert.put("translation",
								search_translation.getString(1));

						if (mapp.selected_translations[1].isSet()) {
							Cursor wbm_translation2 = mapp.mydb.rawQuery(
									"SELECT aya, text"
											+ " FROM "
											+ mapp.selected_translations[1]
													.getSelected_translation_table()
											+ " WHERE sura=" + ssurah_number
											+ " AND aya=" + sayah_number
											+ " ORDER BY aya ASC",
									search_selectionargs);
							wbm_translation2.moveToFirst();

							search_data_to_insert
									.put("translator_id2",
											mapp.selected_translations[1]
													.getSelected_translations_id());
							search_data_to_insert
									.put("translation_name2",
											mapp.selected_translations[1]
													.getSelected_translation_name());
							search_data_to_insert
									.put("trans_table2",
											mapp.selected_translations[1]
													.getSelected_translation_table());
							search_data_to_insert.put("translation2",
									wbm_translation2.getString(1));
							wbm_translation2.close();
						}

						if (mapp.selected_translations[2].isSet()) {
							Cursor wbm_translation3 = mapp.mydb.rawQuery(
									"SELECT aya, text"
											+ " FROM "
											+ mapp.selected_translations[2]
													.getSelected_translation_table()
											+ " WHERE sura=" + ssurah_number
											+ " AND aya=" + sayah_number
											+ " ORDER BY aya ASC",
									search_selectionargs);
							wbm_translation3.moveToFirst();

							search_data_to_insert
									.put("translator_id3",
											mapp.selected_translations[2]
													.getSelected_translations_id());
							search_data_to_insert
									.put("translation_name3",
											mapp.selected_translations[2]
													.getSelected_translation_name());
							search_data_to_insert
									.put("trans_table3",
											mapp.selected_translations[2]
													.getSelected_translation_table());
							search_data_to_insert.put("translation3",
									wbm_translation3.getString(1));
							wbm_translation3.close();
						}

						// insert the bookmark and give me the pointer
						long s_add_ayah_bookmark = mapp.mydb.insert(
								"public_quran_ayah_bookmarks", null,
								search_data_to_insert);

						// Starts at the ayah's first word, since the query already filtered by
						// ayah and no offset from word_position is needed.
						search_arabic.moveToFirst();
						// Same token expansion as case 2: one corpus row per token, with the pause
						// mark on each word's last token.
						for (int i = 0; i < s_word_count; i++) {
							int s_tokens = search_arabic.getInt(0);
							 String pause_mark = search_arabic.getString(6);

							for (int k = 0; k < s_tokens; k++) {
								ContentValues arabic_to_insert = new ContentValues();
								if ((k == s_tokens - 1) && (pause_mark != null)) {
									arabic_to_insert.put("arabic", pause_mark + search_arabic.getString(k+1));
								} else {
									arabic_to_insert.put("arabic", search_arabic.getString(k+1));
								}
								arabic_to_insert.put("word", i + 1);
								arabic_to_insert.put("token", k + 1);
								arabic_to_insert.put("token_count", s_tokens);
								arabic_to_insert.put(
										"public_quran_ayah_bookmarks",
										s_add_ayah_bookmark);
								mapp.mydb
										.insert("public_quran_ayah_bookmarks_corpus",
												null, arabic_to_insert);
							}
							search_arabic.moveToNext();
						}

						// go live with this
						ContentValues values = new ContentValues();
						// Marks the bookmark live only after all of its corpus rows exist, as in
						// case 2.
						values.put("status", 1);
						mapp.mydb.update("public_quran_ayah_bookmarks",
								values, "_id=" + s_add_ayah_bookmark, null);
						// These cursors belong to a single result, so they are closed inside the
						// loop.
						search_translation.close();
						search_translit.close();
						search_arabic.close();
						search_token_count.close();
					}

					search_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Completed")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Search Results")
							.setContentText("Saving Completed").build();
					mNM.notify(search_unique_id, search_notification);
					break;

				// Case 4 saves one word bookmark at msurah_number and mayah_number. The word id
				// and the number of word rows to copy come from the word_id and word_count extras,
				// not from public_quran_meta.
				case 4:
					Notification wbm_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Bookmark...")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Words")
							.setContentText("Saving Bookmark...").build();

					final Random wbm_generator = new Random();
					// Random id in 0..99999, shared by the progress and completion notifications
					// of this case.
					int wbm_unique_id = wbm_generator.nextInt(100000);
					mNM.notify(wbm_unique_id, wbm_notification);

					String[] wbm_selectionargs = null;

					Cursor wbm_translation = mapp.mydb.rawQuery(
							"SELECT aya, text"
									+ " FROM "
									+ mapp.selected_translations[0]
											.getSelected_translation_table()
									+ " WHERE sura=" + msurah_number
									+ " AND aya=" + mayah_number
									+ " ORDER BY aya ASC", wbm_selectionargs);
					Cursor wbm_translit = mapp.mydb
							.rawQuery(
									"SELECT ayah FROM public_quran_eng_translit"
											+ " WHERE surah=" + msurah_number
											+ " AND ayah_num=" + mayah_number
											+ " ORDER BY ayah_num ASC",
									wbm_selectionargs);
					// Uses a wider column list: 0 word_count, 1 to 5 arabic tokens, 6 to 10 a
					// word_type_id per token, 11 english, 12 root, 13 english_translit and 14
					// pause_unicode.
					Cursor wbm_arabic = mapp.corpusdb
							.rawQuery(
									"SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, word_type_id1, word_type_id2, word_type_id3, word_type_id4, word_type_id5, english, root, english_translit, pause_unicode"
											+ " FROM \""
											+ msurah_number
											+ "\" "
											+ " WHERE ayah=" + mayah_number,
									wbm_selectionargs);

					ContentValues wbm_data_to_insert = new ContentValues();

					wbm_translation.moveToFirst();
					wbm_translit.moveToFirst();
					wbm_arabic.moveToFirst();

					wbm_data_to_insert.put("surah_number", msurah_number);
					wbm_data_to_insert.put("surah_english_name",
							QuranMetadata.surah_desc[msurah_number - 1][1]);
					wbm_data_to_insert.put("ayah_number", mayah_number);
					// word_number records which word of the ayah the bookmark is about, while the
					// corpus rows below still cover mword_count words.
					wbm_data_to_insert.put("word_number", mword_id);
					wbm_data_to_insert
							.put("public_quran_bookmark_collections_id",
									mcollection_id);
					wbm_data_to_insert.put("word_count", mword_count);
					wbm_data_to_insert.put("translit", wbm_translit.getString(0));

					wbm_data_to_insert.put("translator_id",
							mapp.selected_translations[0]
									.getSelected_translations_id());
					wbm_data_to_insert.put("translation_name",
							mapp.selected_translations[0]
									.getSelected_translation_name());
					wbm_data_to_insert.put("trans_table",
							mapp.selected_translations[0]
									.getSelected_translation_table());
					wbm_data_to_insert.put("translation",
							wbm_translation.getString(1));

					if (mapp.selected_translations[1].isSet()) {
						Cursor wbm_translation2 = mapp.mydb.rawQuery(
								"SELECT aya, text" + " FROM "
										+ mapp.selected_translations[1]
												.getSelected_translation_table()
										+ " WHERE sura=" + msurah_number
										+ " AND aya=" + mayah_number
										+ " ORDER BY aya ASC",
								wbm_selectionargs);
						wbm_translation2.moveToFirst();

						wbm_data_to_insert
								.put("translator_id2",
										mapp.selected_translations[1]
												.getSelected_translations_id());
						wbm_data_to_insert
								.put("translation_name2",
										mapp.selected_translations[1]
												.getSelected_translation_name());
						wbm_data_to_insert
								.put("trans_table2",
										mapp.selected_translations[1]
												.getSelected_translation_table());
						wbm_data_to_insert.put("translation2",
								wbm_translation2.getString(1));
						wbm_translation2.close();
					}

					if (mapp.selected_translations[2].isSet()) {
						Cursor wbm_translation3 = mapp.mydb.rawQuery(
								"SELECT aya, text" + " FROM "
										+ mapp.selected_translations[2]
												.getSelected_translation_table()
										+ " WHERE sura=" + msurah_number
										+ " AND aya=" + mayah_number
										+ " ORDER BY aya ASC",
								wbm_selectionargs);
						wbm_translation3.moveToFirst();

						wbm_data_to_insert
								.put("translator_id3",
										mapp.selected_translations[2]
												.getSelected_translations_id());
						wbm_data_to_insert
								.put("translation_name3",
										mapp.selected_translations[2]
												.getSelected_translation_name());
						wbm_data_to_insert
								.put("trans_table3",
										mapp.selected_translations[2]
												.getSelected_translation_table());
						wbm_data_to_insert.put("translation3",
								wbm_translation3.getString(1));
						wbm_translation3.close();
					}

					// insert the bookmark and give me the pointer
					long add_ayah_bookmark = mapp.mydb.insert(
							"public_quran_ayah_bookmarks", null,
							wbm_data_to_insert);

					// Copies mword_count word rows starting at the ayah's first row; when
					// word_count was missing or 0, no corpus rows are written.
					for (int i = 0; i < mword_count; i++) {
						int current_tokens = wbm_arabic.getInt(0);
						 // In this wider query the pause mark is column 14, not 6 as in cases 2
						 // and 3.
						 String pause_mark = wbm_arabic.getString(14);

						for (int k = 0; k < current_tokens; k++) {
							ContentValues arabic_to_insert = new ContentValues();
							if ((k == current_tokens - 1) && (pause_mark != null)) {
								arabic_to_insert.put("arabic", pause_mark + wbm_arabic.getString(k+1));
							} else {
								arabic_to_insert.put("arabic", wbm_arabic.getString(k+1));
							}
							arabic_to_insert.put("word", i + 1);
							arabic_to_insert.put("token", k + 1);
							arabic_to_insert.put("token_count", current_tokens);
							arabic_to_insert.put(
									"public_quran_ayah_bookmarks",
									add_ayah_bookmark);
							// The word's gloss, root and transliteration are copied onto each of
							// its token rows, so a 3-token word repeats them three times.
							arabic_to_insert.put("english",
									wbm_arabic.getString(11));
							arabic_to_insert.put("root",
									wbm_arabic.getString(12));
							arabic_to_insert.put("english_translit",
									wbm_arabic.getString(13));

							// Reads the per-token type from columns 6 to 10: token 1 reads
							// word_type_id1 at column 6, and token 2 reads column 7.
							arabic_to_insert.put("word_type_id", wbm_arabic.getInt(k+6));

							mapp.mydb.insert(
									"public_quran_ayah_bookmarks_corpus",
									null, arabic_to_insert);
						}
						wbm_arabic.moveToNext();
					}

					// go live with this
					ContentValues values = new ContentValues();
					// Sets status to 1 after every token row of this word bookmark is inserted.
					values.put("status", 1);
					mapp.mydb.update("public_quran_ayah_bookmarks", values,
							"_id=" + add_ayah_bookmark, null);
					// The three cursors of this case are closed after the status update; this case
					// uses no public_quran_meta cursor.
					wbm_translation.close();
					wbm_translit.close();
					wbm_arabic.close();

					wbm_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Bookmark Completed")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Words")
							.setContentText("Saving Bookmark Completed")
							.build();
					mNM.notify(wbm_unique_id, wbm_notification);
					break;
				// Case 5 saves words from test results. Each value of testresults_checked is
				// surah, ayah and word, and, as in case 3, every entry gets its own single-ayah
				// queries.
				case 5:
					Notification test_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Bookmark...")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Missed Words")
							.setContentText("Saving Bookmark...").build();

					final Random test_generator = new Random();
					int test_unique_id = test_generator.nextInt(100000);
					mNM.notify(test_unique_id, test_notification);

					// Copies the keys so the loop walks a snapshot while each value is read back
					// from the map.
					ArrayList<Integer> test_bookmarks = new ArrayList<Integer>(
							mapp.testresults_checked.keySet());
					Iterator<Integer> test_bookmark_iterator = test_bookmarks
							.iterator();

					String[] test_selectionargs = null;

					while (test_bookmark_iterator.hasNext()) {
						int test_bookmark_id = test_bookmark_iterator.next();

						int[] myword = mapp.testresults_checked
								.get(test_bookmark_id);
						int test_surah_number = myword[0];
						int test_ayah_number = myword[1];
						int test_word_number = myword[2];

						Cursor test_translation = mapp.mydb.rawQuery(
								"SELECT aya, text"
										+ " FROM "
										+ mapp.selected_translations[0]
												.getSelected_translation_table()
										+ " WHERE sura=" + test_surah_number
										+ " AND aya=" + test_ayah_number
										+ " ORDER BY aya ASC",
								test_selectionargs);
						Cursor test_translit = mapp.mydb
								.rawQuery(
										"SELECT ayah FROM public_quran_eng_translit"
												+ " WHERE surah="
												+ test_surah_number
												+ " AND ayah_num="
												+ test_ayah_number
												+ " ORDER BY ayah_num ASC",
										test_selectionargs);
						// Uses the same wide column list as case 4, so the pause mark sits at 14
						// and the word types at 6 to 10.
						Cursor test_arabic = mapp.corpusdb
								.rawQuery(
										"SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, word_type_id1, word_type_id2, word_type_id3, word_type_id4, word_type_id5, english, root, english_translit, pause_unicode"
												+ " FROM \""
												+ test_surah_number
												+ "\""
												+ "  where ayah="
												+ test_ayah_number,
										test_selectionargs);
						// Meta row for the ayah; its wordcount sets the bound of the word loop
						// below.
						Cursor test_token_count = mapp.corpusdb.rawQuery(
								"SELECT word_position, wordcount"
										+ " from public_quran_meta"
										+ " where surah=" + test_surah_number
										+ " AND ayah=" + test_ayah_number,
								test_selectionargs);
						
						ContentValues test_data_to_insert = new ContentValues();

						test_token_count.moveToFirst();
						test_translation.moveToFirst();
						test_translit.moveToFirst();

						int t_corpus_query_position = test_token_count
								.getInt(0);
						int t_word_count = test_token_count.getInt(1);

						test_data_to_insert.put("surah_number",
								test_surah_number);
						test_data_to_insert.put("surah_english_name",
								QuranMetadata.surah_desc[test_surah_number - 1][1]);
						test_data_to_insert.put("ayah_number",
								test_ayah_number);
						// Unlike case 4, word_count comes from the meta row, so the tokens of the
						// whole ayah are copied while word_number records the one word from the
						// test.
						test_data_to_insert.put("word_number", test_word_number);
						test_data_to_insert.put(
								"public_quran_bookmark_collections_id",
								mcollection_id);
						test_data_to_insert.put("word_count", t_word_count);
						test_data_to_insert.put("translit",
								test_translit.getString(0));
						test_data_to_insert.put("translation",
								test_translation.getString(1));

						test_data_to_insert
								.put("translator_id",
										mapp.selected_translations[0]
												.getSelected_translations_id());
						test_data_to_insert.put("translation_name",
								mapp.selected_translations[0]
										.getSelected_translation_name());
						test_data_to_insert.put("trans_table",
								mapp.selected_translations[0]
										.getSelected_translation_table());

						if (mapp.selected_translations[1].isSet()) {
							Cursor wbm_translation2 = mapp.mydb.rawQuery(
									"SELECT aya, text"
											+ " FROM "
											+ mapp.selected_translations[1]
													.getSelected_translation_table()
											+ " WHERE sura=" + test_surah_number
											+ " AND aya=" + test_ayah_number
											+ " ORDER BY aya ASC",
									test_selectionargs);
							wbm_translation2.moveToFirst();

							test_data_to_insert
									.put("translator_id2",
											mapp.selected_translations[1]
													.getSelected_translations_id());
							test_data_to_insert
									.put("translation_name2",
											mapp.selected_translations[1]
													.getSelected_translation_name());
							test_data_to_insert
									.put("trans_table2",
											mapp.selected_translations[1]
													.getSelected_translation_table());
							test_data_to_insert.put("translation2",
									wbm_translation2.getString(1));
							wbm_translation2.close();
						}

						if (mapp.selected_translations[2].isSet()) {
							Cursor wbm_translation3 = mapp.mydb.rawQuery(
									"SELECT aya, text"
											+ " FROM "
											+ mapp.selected_translations[2]
													.getSelected_translation_table()
											+ " WHERE sura=" + test_surah_number
											+ " AND aya=" + test_ayah_number
											+ " ORDER BY aya ASC",
									test_selectionargs);
							wbm_translation3.moveToFirst();

							test_data_to_insert
									.put("translator_id3",
											mapp.selected_translations[2]
													.getSelected_translations_id());
							test_data_to_insert
									.put("translation_name3",
											mapp.selected_translations[2]
													.getSelected_translation_name());
							test_data_to_insert
									.put("trans_table3",
											mapp.selected_translations[2]
													.getSelected_translation_table());
							test_data_to_insert.put("translation3",
									wbm_translation3.getString(1));
							wbm_translation3.close();
						}

						// insert the bookmark and give me the pointer
						long test_add_ayah_bookmark = mapp.mydb.insert(
								"public_quran_ayah_bookmarks", null,
								test_data_to_insert);

						// add hizb indicator if needed.

						int hizb;
						String hizb_text;

						// Arrays.binarySearch returns the index when test_ayah_number is in this
						// surah's row of QuranMetadata.hizb, and a negative insertion point
						// otherwise. The row must be sorted in ascending order for the result to
						// hold.
						hizb = Arrays.binarySearch(
								QuranMetadata.hizb[test_surah_number - 1],
								test_ayah_number);
						// Only an exact match gives a result of 0 or more.
						if (hizb > -1) {
							hizb_text = Character.toString('\u06de');
						}

						// The ayah filter leaves the first row at the ayah's first word, as in
						// case 3.
						test_arabic.moveToFirst();
						for (int i = 0; i < t_word_count; i++) {
							int current_tokens = test_arabic.getInt(0);
							 // In the wide query the pause mark is column 14.
							 String pause_mark = test_arabic.getString(14);
							 
							for (int k = 0; k < current_tokens; k++) {
								ContentValues arabic_to_insert = new ContentValues();
								if ((k == current_tokens - 1) && (pause_mark != null)) {
									arabic_to_insert.put("arabic", pause_mark + test_arabic.getString(k+1));
								} else {
									arabic_to_insert.put("arabic", test_arabic.getString(k+1));
								}
								arabic_to_insert.put("word", i + 1);
								arabic_to_insert.put("token", k + 1);
								arabic_to_insert.put("token_count", current_tokens);
								arabic_to_insert.put(
										"public_quran_ayah_bookmarks",
										test_add_ayah_bookmark);
								arabic_to_insert.put("english",
										test_arabic.getString(11));
								arabic_to_insert.put("root",
										test_arabic.getString(12));
								arabic_to_insert.put("english_translit",
										test_arabic.getString(13));
								// Token k reads its type from column k+6, so token 1 reads
								// word_type_id1.
								arabic_to_insert.put("word_type_id", test_arabic.getInt(k+6));

								mapp.mydb.insert(
										"public_quran_ayah_bookmarks_corpus",
										null, arabic_to_insert);
							}
							test_arabic.moveToNext();
						}

						// Per-entry cursors are closed before the next test result is read.
						test_translation.close();
						test_translit.close();
						test_arabic.close();
						test_token_count.close();
					}

					test_notification = noti
							.setContentIntent(surah_contentIntent)
							.setSmallIcon(R.drawable.icon)
							.setTicker("Saving Bookmarks Completed")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle("Bookmarking Missed Words")
							.setContentText("Saving Bookmarks Completed")
							.build();
					// Replaces the progress notification under test_unique_id once every entry has
					// been handled.
					mNM.notify(test_unique_id, test_notification);
					break;
				}
			}
		};

		// The thread is started and no reference to it is kept; onStartCommand returns at once
		// while the thread finishes in the background.
		Thread thread = new Thread(r);
		thread.start();

		// With START_NOT_STICKY the system does not recreate the service after its process is
		// killed unless new start intents are pending, so an interrupted save is not resumed.
		return START_NOT_STICKY;
	}

	/**
	 * Returning null means clients cannot bind; work arrives only through start intents handled in
	 * onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
