/*
 * An Android list adapter that shows one row for each word answered wrongly in the current test
 * session. The constructor clears the shared selection map on the application object. It then
 * opens one cursor over the `test_session_results` rows with `is_correct=0` for
 * `mapp.test_session_id`, sorted by surah, ayah and word. For each position, `getView` builds or
 * reuses a row whose views are kept in `TestResultsHolder`, and reads the surah, ayah and word at
 * that cursor row. It then opens per-row cursors on `corpusdb` and `mydb` for the sections listed
 * in `mapp.view_position`, fills the row and closes those cursors. Ticking a row's checkbox stores
 * `{surah, ayah, word}` under its position in `mapp.testresults_checked` through
 * `TestResultsChecked`.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

public class TestAyahResultsAdapter extends BaseAdapter {
	private Context mctx;
	/**
	 * Shared application state used throughout: both databases, colours, text sizes, fonts, the
	 * section order, the selected translations and the checked-row map.
	 */
	MyApplication mapp;

	TestAyahResultsAdapter(Context ctx, MyApplication app) {
		mctx  = ctx;
		mapp = app;
		// A new results screen starts with nothing ticked.
		mapp.testresults_checked.clear();
		
		// Instance field initialisers run before this body, so `selectionargs` is already null
		// here; the session id is put straight into the SQL text. This cursor stays open for the
		// adapter's life, and list position equals cursor row index.
		surah_test_history2 = mapp.mydb.rawQuery("SELECT surah, ayah, word, is_correct FROM test_session_results WHERE test_session_id=" + mapp.test_session_id + " AND is_correct=0 ORDER BY surah, ayah, word", selectionargs);

	}
	
	Cursor surah_test_history2;

	@Override
	public int getCount() {
		// The row count is the number of wrong answers, so a session with none gives an empty
		// list.
		return surah_test_history2.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions.
		return position;
	}
	/**
	 * Always null, so every query here carries its values inside the SQL string.
	 */
	private String[] selectionargs = null;	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is always a `LinearLayout` built by the branch below, since it is the
		// only kind this method returns.
		LinearLayout TestResultsContainer = (LinearLayout) convertView;

		TestResultsHolder holder = null;

		// Views are created only when there is no view to recycle; the holder is stored as the tag
		// so later binds skip this work.
		if (convertView == null) {
			holder = new TestResultsHolder();

			TestResultsContainer = new LinearLayout(mctx);
			TestResultsContainer.setOrientation(LinearLayout.VERTICAL);
			TestResultsContainer.setPadding(0,0,mapp.default_right_padding,0);
			
			// Overall container...
			holder.OneAyah = new LinearLayout(mctx);
			holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
	
			holder.wordfoundinfo = new TextView(mctx);
			holder.wordfoundinfo.setTextSize(mapp.translation_text_size);
			holder.wordfoundinfo.setBackgroundColor(mapp.default_header_color_bg);
			holder.wordfoundinfo.setTextColor(mapp.default_header_color_fg);
			
			// The order of these `addView` calls sets the vertical order: word header, the tested
			// word's transliteration and translation line, Arabic tokens, English token types,
			// then the ayah sections.
			TestResultsContainer.addView(holder.wordfoundinfo);
			
			holder.word_translation_translit = new TextView(mctx);
			holder.word_translation_translit.setTypeface(mapp.engtype);
			holder.word_translation_translit.setTextColor(Color.WHITE);
			holder.word_translation_translit.setBackgroundColor(Color.BLACK);
			
			TestResultsContainer.addView(holder.word_translation_translit);
			
			holder.english_tokens = new FlowLayout(mctx);
			holder.english_tokens.setBackgroundColor(mapp.universal_bg_color);
			
			holder.arabic_tokens = new FlowLayout(mctx);
			holder.arabic_tokens.setBackgroundColor(mapp.universal_bg_color);
			
			TestResultsContainer.addView(holder.arabic_tokens);
			TestResultsContainer.addView(holder.english_tokens);
			
			holder.ArabicAyah = new FlowLayout(mctx);
			holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);
			
			// Translations display containers
			holder.ayah_english_label1 = new TextView(mctx);
			holder.ayah_english_label1.setGravity(Gravity.LEFT);
			holder.ayah_english_label1.setTypeface(Typeface.DEFAULT_BOLD);
				
			holder.ayah_english_label2 = new TextView(mctx);
			holder.ayah_english_label2.setGravity(Gravity.LEFT);
			holder.ayah_english_label2.setTypeface(Typeface.DEFAULT_BOLD);			

			holder.ayah_english_label3 = new TextView(mctx);
			holder.ayah_english_label3.setGravity(Gravity.LEFT);
			holder.ayah_english_label3.setTypeface(Typeface.DEFAULT_BOLD);			

				
			holder.ayah_english_text1 = new TextView(mctx);
			holder.ayah_english_text1.setGravity(Gravity.LEFT);
			holder.ayah_english_text1.setTypeface(mapp.engtype);
			
			holder.ayah_english_text2 = new TextView(mctx);
			holder.ayah_english_text2.setGravity(Gravity.LEFT);
			holder.ayah_english_text2.setTypeface(mapp.engtype);
		       
			holder.ayah_english_text3 = new TextView(mctx);
			holder.ayah_english_text3.setGravity(Gravity.LEFT);
			holder.ayah_english_text3.setTypeface(mapp.engtype);
			
			// English Container box for three translations display
			holder.ayah_english1 = new LinearLayout(mctx);
			holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english1.addView(holder.ayah_english_label1);
			holder.ayah_english1.addView(holder.ayah_english_text1);
			
			holder.ayah_english2 = new LinearLayout(mctx);
			holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english2.addView(holder.ayah_english_label2);
			holder.ayah_english2.addView(holder.ayah_english_text2);
			
			holder.ayah_english3 = new LinearLayout(mctx);
			holder.ayah_english3.setOrientation(LinearLayout.VERTICAL);
			holder.ayah_english3.addView(holder.ayah_english_label3);
			holder.ayah_english3.addView(holder.ayah_english_text3);
			
			holder.ayah_english_text1.setTextColor(mapp.translation_fg_color);
			holder.ayah_english_text1.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english_text1.setTextSize(mapp.translation_text_size);

			holder.ayah_english_text2.setTextColor(mapp.translation_fg_color);
			holder.ayah_english_text2.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english_text2.setTextSize(mapp.translation_text_size);

			holder.ayah_english_text3.setTextColor(mapp.translation_fg_color);
			holder.ayah_english_text3.setBackgroundColor(mapp.translation_bg_color);
			holder.ayah_english_text3.setTextSize(mapp.translation_text_size);
			
			
			holder.ayah_english_label1.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label1.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label1.setTextSize(mapp.default_translation_header_size);
			
			holder.ayah_english_label2.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label2.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label2.setTextSize(mapp.default_translation_header_size);
			
			holder.ayah_english_label3.setTextColor(mapp.default_header_color_fg);
			holder.ayah_english_label3.setBackgroundColor(mapp.default_subheading_color_bg);
			holder.ayah_english_label3.setTextSize(mapp.default_translation_header_size);
			
			
			holder.ayah_translit = new TextView(mctx);
			holder.ayah_translit.setGravity(Gravity.LEFT);
			holder.ayah_translit.setTypeface(mapp.engtype);
			holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
			holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
			holder.ayah_translit.setTextSize(mapp.translit_text_size);
			
			holder.PlaySelected = new CheckBox(mctx);
			holder.PlaySelected.setGravity(Gravity.CENTER);
			holder.PlaySelected.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			holder.PlaySelected.setBackgroundColor(mapp.arabic_bg_color);
			
			holder.ArabicAyahContainer = new LinearLayout(mctx);
			holder.ArabicAyahContainer.addView(holder.PlaySelected);
			
			// Section codes: 0 adds the checkbox and the Arabic words side by side, 1 adds the
			// transliteration, and 2 adds three translation boxes. The layout is fixed when the
			// row view is first built, and the checkbox is only shown if code 0 is present.
			for (int a = 0; a< mapp.view_count; a++) {
				
				switch(mapp.view_position[a]) {
				case 0:
					holder.ArabicAyahContainer.addView(holder.ArabicAyah);
					holder.OneAyah.addView(holder.ArabicAyahContainer);
					break;
				case 1:
					holder.OneAyah.addView(holder.ayah_translit);
					break;
				case 2:
					holder.OneAyah.addView(holder.ayah_english1);
					holder.OneAyah.addView(holder.ayah_english2);
					holder.OneAyah.addView(holder.ayah_english3);
					break;
				}
					
			}
			
			TestResultsContainer.addView(holder.OneAyah);

			TestResultsContainer.setTag(holder);
			
		} else {
			
			holder = (TestResultsHolder) convertView.getTag();

		}

		// Columns 0, 1 and 2 of the session cursor are surah, ayah and word; the word number is
		// 1-based.
		surah_test_history2.moveToPosition(position);
		
		int surah = surah_test_history2.getInt(0);
		int ayah = surah_test_history2.getInt(1);
		int word = surah_test_history2.getInt(2);

		// Slot `x` matches `view_position[x]`, so the binding loop below can read
		// `mSurahCursor[a]` for the same section. Translations use their own three slots.
		Cursor mSurahCursor[] = new Cursor[mapp.view_count];

		
		Cursor translation_cursors[] = new Cursor[3];
		
		for (int x = 0 ; x < mapp.view_count; x++) {
			switch(mapp.view_position[x]) { 
			case 0:
				// The corpus table is named by the surah number, with one row per word of the
				// ayah. Column 0 is the token count, 1–5 the tokens, 6 the pause code, 7 the root,
				// 8 the transliteration, 9 the translation, and 10–14 the token type ids.
				mSurahCursor[x] = mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode, root, english_translit, english, word_type_id1, word_type_id2, word_type_id3, word_type_id4, word_type_id5 FROM \"" + surah  + "\"  WHERE ayah=" + ayah, selectionargs);
				break;
			case 1:
				mSurahCursor[x] = mapp.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah=" + surah + "  AND ayah_num=" + ayah + " ORDER BY ayah_num ASC", selectionargs);
				break;
			case 2:
				// The first translation is always queried; the second and third only when
				// selected.
				translation_cursors[0] = mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[0].getSelected_translation_table() + " WHERE sura=" + surah + "  AND aya=" + ayah + " ORDER BY aya ASC", selectionargs);
		       
				if (mapp.selected_translations[1].isSet()) {
					translation_cursors[1] = mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[1].getSelected_translation_table() + " WHERE sura=" + surah + "  AND aya=" + ayah + " ORDER BY aya ASC", selectionargs);
				} 
				
				if (mapp.selected_translations[2].isSet()) {
					translation_cursors[2] = mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[2].getSelected_translation_table() + " WHERE sura=" + surah + "  AND aya=" + ayah + " ORDER BY aya ASC", selectionargs);
				} 
				break;
			}
		}

		// Surah numbers are 1-based while `surah_desc` is 0-based. For example, surah 2, ayah 255,
		// word 3 gives "(2:255:3) " followed by `surah_desc[1][0]` and `surah_desc[1][1]`.
		holder.wordfoundinfo.setText("(" + surah + ":" + ayah + ":" + word + ") " + QuranMetadata.surah_desc[surah-1][0] + " - " + QuranMetadata.surah_desc[surah-1][1]);
		
		for (int a = 0; a < mapp.view_count; a++) {
			
			switch(mapp.view_position[a]) { 
			
			case 0: // corpus cursor
				// A recycled row still holds the previous ayah's word and token views, so they are
				// removed before refilling.
				holder.ArabicAyah.removeAllViews();
				holder.arabic_tokens.removeAllViews();
				holder.english_tokens.removeAllViews();
				
				int word_count = mSurahCursor[a].getCount();

				// `binarySearch` needs the surah's hizb array sorted, and returns a non-negative
				// index only when this ayah is listed; then a fixed marker character is put before
				// the words.
				int find_hizb = Arrays.binarySearch(QuranMetadata.hizb[surah-1], ayah);
				if (find_hizb > -1) {
					TextView hizb_sign = new TextView(mctx);
					hizb_sign.setTypeface(mapp.arabictype);
					hizb_sign.setTextSize(mapp.arabic_text_size - 4f);

					hizb_sign.setText(Character.toString((char)1758));						
					holder.ArabicAyah.addView(hizb_sign);
				}

				// Each word reads the current row and then advances one row, so `word_count` (the
				// row count) must match the number of words.
				mSurahCursor[a].moveToFirst();
				int current_word_number;
				TextView current_word;

				// A single root label per row; it is filled only while handling the tested word
				// and added after all words.
				TextView root_word_holder = new TextView(mctx);				
				
				for (int f = 0; f < word_count; f++) {

					// Word numbers are 1-based, so they can be compared directly with the
					// session's word column.
					current_word_number = f + 1;
					current_word = new TextView(mctx);
					current_word.setTypeface(mapp.arabictype);
					current_word.setTextColor(mapp.arabic_fg_color);
					current_word.setTextSize(mapp.arabic_text_size);
					current_word.setGravity(Gravity.RIGHT);

					current_word.setOnClickListener(new OnWordClickListener(surah, ayah, f + 1, QuranMetadata.surah_desc[surah-1][1], word_count, mctx, null, current_word, mapp, null));

					StringBuffer sb = new StringBuffer();
					// Only the first `token_count` token columns are read; for token `g`, column
					// `g+1` is its text and column `g+10` its type id.
					int token_count = mSurahCursor[a].getInt(0);

					for (int g = 0; g < token_count; g++) {
						String db_hex = mSurahCursor[a].getString(g + 1);

						char[] converted_str = mapp.getUnicodeString(db_hex);

						// Each token is inserted at the front, so tokens A, B, C from columns 1–3
						// build the string "CBA".
						sb.insert(0, converted_str);

						/* ADDITIONS TO TAKE CARE OF WORD COLOR AND VOCABULARY */
						if (current_word_number == word) {
							current_word.setBackgroundColor(Color.YELLOW);	
							// Set once per tested word, on its first token, from columns 8 and 9.
							if(g ==0 )
								holder.word_translation_translit.setText("Transliteration: " + mSurahCursor[a].getString(8) + " - Translation: " + mSurahCursor[a].getString(9));
							
							StringBuffer sb2 = new StringBuffer();
							sb2.append(converted_str);
							
							Button arabic_token = new Button(mctx);
							arabic_token.setBackgroundResource(R.drawable.black_button);
							arabic_token.setTypeface(mapp.arabictype);
							arabic_token.setTextSize(30);
							arabic_token.setGravity(Gravity.RIGHT);
							
							arabic_token.setText(sb2.toString());
							
							// The same index `g` colours the Arabic token and its type label, so
							// the two rows line up by colour.
							arabic_token.setTextColor(mapp.token_colors[g]);
							
							holder.arabic_tokens.addView(arabic_token);
														
							Button current_english_token = new Button(mctx);
							
							// Type ids are 1-based: id 1 reads `word_types[0]`.
							String token_type = mapp.word_types[mSurahCursor[a].getInt(g+10) - 1];
							current_english_token.setText(token_type + " ");
							
							current_english_token.setTextColor(mapp.token_colors[g]);
							
							current_english_token.setBackgroundResource(R.drawable.black_button);
							current_english_token.setTextSize(14);
							current_english_token.setGravity(Gravity.LEFT);
							
							holder.english_tokens.addView(current_english_token);
							
							current_english_token.setOnClickListener(new OnTokenClickListener(mapp, mctx, db_hex, token_type, converted_str, null));
							arabic_token.setOnClickListener(new OnTokenClickListener(mapp, mctx, db_hex, token_type, converted_str, null));
							
						    String root_word = mSurahCursor[a].getString(7);
							
							// An empty root leaves the label with no text.
							if(root_word.length() > 0) {
								StringBuffer root_to_print = new StringBuffer();
								
								// Each root character is appended in the root's order, with spaces
								// between characters.
								for (int h = 0; h < root_word.length(); h++) {
									root_to_print.append(mapp.simple_encoded.get(root_word.charAt(h)) + " ");				
								}	
								root_word_holder.setText(root_to_print.toString() + " ");
							}
						}
						
					}

					// The pause code is hex text, read in base 16; for example "10" gives char 16.
					// It is inserted after all tokens, so it ends up first in the string. Null or
					// empty values add nothing.
					String pause_check = mSurahCursor[a].getString(6);
					if (pause_check != null) {
						if (pause_check.length() > 0) {
							sb.insert(0, (char) Integer.parseInt(pause_check, 16));
						}
					}
					current_word.setText(sb.toString());
					mSurahCursor[a].moveToNext();

					holder.ArabicAyah.addView(current_word);					
				}
				// Added after the per-token buttons, so the root follows them in the token area.
				holder.arabic_tokens.addView(root_word_holder);

				break;
			
			
			case 1:
                mSurahCursor[a].moveToFirst();
                // The stored transliteration is treated as HTML and rendered through
                // `Html.fromHtml`.
                holder.ayah_translit.setText(Html.fromHtml(mSurahCursor[a].getString(0)));
                break;
				
			case 2:
				
				// Only the first matching row is shown.
				translation_cursors[0].moveToFirst();
				
				
				((TextView) holder.ayah_english1.getChildAt(0)).setText(mapp.selected_translations[0].getSelected_translation_name());
				((TextView) holder.ayah_english1.getChildAt(1)).setText(translation_cursors[0].getString(1));
				
				if (mapp.selected_translations[1].isSet()) {							
					translation_cursors[1].moveToFirst();
					((TextView) holder.ayah_english2.getChildAt(0)).setText(mapp.selected_translations[1].getSelected_translation_name());
					((TextView) holder.ayah_english2.getChildAt(1)).setText(translation_cursors[1].getString(1));
					holder.ayah_english2.setVisibility(LinearLayout.VISIBLE);
				} else {
					// Hiding is needed because a recycled row may have shown this box for an
					// earlier binding.
					holder.ayah_english2.setVisibility(LinearLayout.GONE);
				}
				
				if (mapp.selected_translations[2].isSet()) {							
					translation_cursors[2].moveToFirst();
					((TextView) holder.ayah_english3.getChildAt(0)).setText(mapp.selected_translations[2].getSelected_translation_name());
					((TextView) holder.ayah_english3.getChildAt(1)).setText(translation_cursors[2].getString(1));
					holder.ayah_english3.setVisibility(LinearLayout.VISIBLE);
				} else {
					holder.ayah_english3.setVisibility(LinearLayout.GONE);
				}
				break;

						
			} // end of switch case statement
	
		} // end of for (int a = 0; a < mapp.view_count; a++) {

		// Per-row cursors are opened on every bind and closed here once their text has been copied
		// into views; the session cursor is not touched.
		for (Cursor c : mSurahCursor) {
			if (c != null) c.close();
		}
		for (Cursor c : translation_cursors) {
			if (c != null) c.close();
		}
	
		// A new listener is attached on every bind, so a recycled checkbox reports for its current
		// position. The checked state is restored from the stored selection first.
		holder.PlaySelected.setOnCheckedChangeListener(null);
		holder.PlaySelected.setChecked(mapp.testresults_checked.get(position) != null);
		holder.PlaySelected.setOnCheckedChangeListener(new TestResultsChecked(position, surah, ayah, word));
		
		return TestResultsContainer;
	}
	
	 /**
	  * A non-static inner class so the listener can reach the adapter's `mapp`. Each instance
	  * captures one row's position and its word.
	  */
	 class TestResultsChecked implements CompoundButton.OnCheckedChangeListener {
		 private int mPosition;
		 int msurah_number;
		 int mayah_number;
		 int mword_number;
		 
		 TestResultsChecked(int position, int surah, int ayah, int word)
		 { 
			 mPosition = position;
			 msurah_number = surah;
			 mayah_number = ayah;
			 mword_number = word;
			 
		 }
		 @Override
		 public void onCheckedChanged(CompoundButton button, boolean isChecked)
		 {
			 if (isChecked) {        
				 int ayah_to_play[] = {msurah_number, mayah_number, mword_number};

				 // Entries are keyed by list position, so at most one entry is kept per row. The
				 // value is `{surah, ayah, word}`.
				 mapp.testresults_checked.put(mPosition,ayah_to_play);

				 Log.v("DEBUG:", "Ayah Checked On at " + mPosition);
			 } else {
				 // Unticking removes that position's entry, so later binds show the box unchecked.
				 mapp.testresults_checked.remove(Integer.valueOf(mPosition));
				 Log.v("DEBUG:", "Ayah Checked Off at " + mPosition);
			 }

		 } 
		 
	 }

	
	/**
	 * Caches one row's child views so a recycled row can be refilled without being rebuilt.
	 */
	static class TestResultsHolder {
		LinearLayout OneAyah;
		FlowLayout ArabicAyah;
		LinearLayout ArabicAyahContainer;
		TextView wordfoundinfo;
		TextView word_translation_translit;
		
		TextView ayah_translit;
		
		FlowLayout english_tokens;
		FlowLayout arabic_tokens;
		
		LinearLayout ayah_english_container;
		
		LinearLayout ayah_english1;
		LinearLayout ayah_english2;
		LinearLayout ayah_english3;
		
		TextView ayah_english_text1;
		TextView ayah_english_text2;
		TextView ayah_english_text3;
		
		TextView ayah_english_label1;
		TextView ayah_english_label2;
		TextView ayah_english_label3;
		
		LinearLayout TranslationsContainer;
		LinearLayout AyahContainer;
		ImageView download_button;
		ProgressBar download_progress;
		
		CheckBox PlaySelected;
	}
}
