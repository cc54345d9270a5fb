/*
 * Backs a ListView with one row per ayah of the chosen surah that has a recording of type 1. Each
 * row draws Arabic words, transliteration and up to three translations in the slot order given by
 * mapp.view_position. The constructor runs the database queries once and keeps the cursors.
 * getView then maps a list position to a row of the token cursor, which supplies the ayah number
 * and where that ayah's words start in the corpus cursor and how many there are. The
 * transliteration and translation cursors are read at the same position, so all of them must list
 * the same recorded ayahs in ascending order. Checkbox changes write into mapp.ayahs_checked,
 * which the constructor replaces with an empty TreeMap, and tapping a row opens the ayah-by-ayah
 * screen.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.TreeMap;

/**
 * Also acts as its own SectionIndexer, where section numbers and list positions are the same.
 */
public class RecordedAyahsChoiceAdapter extends BaseAdapter implements SectionIndexer {
  /**
   * Finished when a row is tapped, after the ayah-by-ayah screen has been started.
   */
  RecordedAyahsChoiceActivity mthisactivity;
  /**
   * One cursor per display slot, indexed like mapp.view_position; only an Arabic slot (0) or a
   * transliteration slot (1) gets a cursor here, and other slots stay null.
   */
  private Cursor mSurahCursor[] = null;
  /**
   * Three entries; entry 0 is queried whenever a translation slot exists, and entries 1 and 2 only
   * when that translation isSet.
   */
  private Cursor translation_cursors[] = null;
  /**
   * Holds one row per recorded ayah with columns word_position, wordcount and ayah; its row count
   * becomes the list length.
   */
  private Cursor mSurahTokenCount = null;  
  Cursor mSurah_Qari_List;
  private Context mContext;
  private int mSurahNumber;
  /**
   * Never assigned in this class, so every rawQuery here receives null selection arguments and all
   * values are built into the SQL strings.
   */
  private String[] selectionargs; 
  MyApplication mapp;
  ListView ayah_list;
  SeekBar mayah_player_seek;
  
  /**
   * Set only when some slot shows Arabic; otherwise it stays 0 and the list is empty.
   */
  private int ayah_count;
  /**
   * Static, so it is shared by every instance of the adapter and holds the row most recently
   * returned by getView.
   */
  private static View current_ayah_view = null;
  private TransitionDrawable transit_background;

  RecordedAyahsChoiceAdapter me;
  private TextView previously_selected;

  /**
   * All queries run here, so the cursors reflect the slot order and translations chosen at
   * construction time; reQueryTranslation refreshes only the translation cursors.
   */
  public RecordedAyahsChoiceAdapter(Context context, int surah_number, MyApplication app, ListView this_list, RecordedAyahsChoiceActivity thisactivity, SeekBar ayah_player_seek) {
    super();
    this.mContext = context;
    this.mapp = app;
    this.mSurahNumber = surah_number;
    this.mthisactivity = thisactivity;
    ayah_list = this_list;
    mayah_player_seek = ayah_player_seek;

    // Called before any query below reads mapp.mydb.
    mapp.mydb_opener();
    changed_qari();
    
    // Map of checked ayahs to play
    mapp.ayahs_checked = new TreeMap<Integer, Integer>();
    
    // Sized by view_count so every slot index visited by the loop below has an entry.
    mSurahCursor  = new Cursor[mapp.view_count];
    translation_cursors = new Cursor[3];
    
    // Color transition
    ColorDrawable first_color = new ColorDrawable(mapp.arabic_bg_color);
    ColorDrawable no_color = new ColorDrawable(Color.TRANSPARENT);
    ColorDrawable[] my_transition = {first_color, no_color};
    transit_background = new TransitionDrawable(my_transition);
    
    me = this;
    for (int x=0; x < mapp.view_count; x++) {
      switch(mapp.view_position[x]) {
      case 0: // Arabic
        // mSurahNumber is zero-based, so surah_number 0 reads the table named "1". This table
        // holds every word of the surah, recorded or not, and getView jumps into it by
        // word_position. Columns are the count of filled Arabic columns, arabic1 to arabic5,
        // pause_unicode and _id.
        mSurahCursor[x] = mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode, _id FROM \"" + (mSurahNumber + 1) + "\" ORDER BY ayah, word ASC", selectionargs);
        // Joining with recordings of type 1 keeps only recorded ayahs; e.g. if ayahs 2 and 5 are
        // recorded, row 0 is ayah 2 and row 1 is ayah 5.
        mSurahTokenCount = mapp.mydb.rawQuery("SELECT word_position, wordcount, public_quran_meta.ayah from public_quran_meta, recordings where recordings.surah=" + (mSurahNumber + 1) + " AND recordings.surah = public_quran_meta.surah AND recordings.ayah = public_quran_meta.ayah AND recording_type=1 ORDER BY public_quran_meta.ayah ASC", selectionargs);
        ayah_count = mSurahTokenCount.getCount();
        break;
      case 1: // Transliteration
        // Same recorded-ayah filter and ascending order as the token cursor, so row i here is the
        // same ayah as list position i.
        mSurahCursor[x] = mapp.mydb.rawQuery("SELECT public_quran_eng_translit.ayah FROM public_quran_eng_translit, recordings WHERE recordings.surah=" + (mSurahNumber + 1) + " AND public_quran_eng_translit.surah=recordings.surah AND ayah_num=recordings.ayah AND recordings.recording_type=1 ORDER BY ayah_num ASC", selectionargs);
        break;
      case 2: // Translations
        // The table name comes from the selected translation and is concatenated into the SQL; the
        // same recorded-ayah filter keeps rows aligned with list positions.
        translation_cursors[0] = mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[0].getSelected_translation_table() + ", recordings WHERE recordings.surah=" + (mSurahNumber + 1) + " AND sura=recordings.surah AND aya=recordings.ayah AND recordings.recording_type=1 ORDER BY aya ASC", selectionargs);
        if (mapp.selected_translations[1].isSet()) {
          translation_cursors[1] = mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[1].getSelected_translation_table() + ", recordings WHERE recordings.surah=" + (mSurahNumber + 1) + " AND sura=recordings.surah AND aya=recordings.ayah AND recordings.recording_type=1 ORDER BY aya ASC", selectionargs);
        }
        if (mapp.selected_translations[2].isSet()) {
          translation_cursors[2] = mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[2].getSelected_translation_table() + ", recordings WHERE recordings.surah=" + (mSurahNumber + 1) + " AND sura=recordings.surah AND aya=recordings.ayah AND recordings.recording_type=1 ORDER BY aya ASC", selectionargs);
        }
      break;
      default:
        break;
      }
    }
  }
    
  /**
   * Returns the field itself; getView moves these cursors, so a caller cannot rely on their
   * position.
   */
  public Cursor[] getAyahCursors() {
    return mSurahCursor;
  }
  
  public Cursor getTokenCursor() {
    return mSurahTokenCount;
  }

  @Override
  public int getCount() {
    return ayah_count;
  }
  
  /**
   * Re-runs the translation queries with the current selection. Entries 1 and 2 are left as they
   * were when not set, and getView reads them only when isSet, so an older cursor there is not
   * shown.
   */
  public void reQueryTranslation() {
    translation_cursors[0] = mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[0].getSelected_translation_table() + ", recordings WHERE recordings.surah=" + (mSurahNumber + 1) + " AND sura=recordings.surah AND aya=recordings.ayah AND recordings.recording_type=1 ORDER BY aya ASC", selectionargs);

    if (mapp.selected_translations[1].isSet()) {
      translation_cursors[1] = mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[1].getSelected_translation_table() + ", recordings WHERE recordings.surah=" + (mSurahNumber + 1) + " AND sura=recordings.surah AND aya=recordings.ayah AND recordings.recording_type=1 ORDER BY aya ASC", selectionargs);
    }
    if (mapp.selected_translations[2].isSet()) {
      translation_cursors[2] = mapp.mydb.rawQuery("SELECT aya, text FROM " + mapp.selected_translations[2].getSelected_translation_table() + ", recordings WHERE recordings.surah=" + (mSurahNumber + 1) + " AND sura=recordings.surah AND aya=recordings.ayah AND recordings.recording_type=1 ORDER BY aya ASC", selectionargs);
    }
  }
    
  public int getCurrentAyah(int position) {
    // Moves the same cursor getView uses; getView repositions it before each read, so this does
    // not disturb rendering. E.g. with ayahs 2 and 5 recorded, position 1 returns 5.
    mSurahTokenCount.moveToPosition((position));
    return mSurahTokenCount.getInt(2);
  }

  @Override
  public Object getItem(int position) {
    // Ignores position and returns whichever row getView bound last.
    return current_ayah_view;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public void changed_qari() {
    // Delegates to the application object; the constructor calls it before running its queries.
    mapp.current_qari_arabic_downloaded();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // A recycled row is the LinearLayout built in the branch below, so the cast holds for any view
    // this adapter returned.
    LinearLayout AyahContainer = (LinearLayout) convertView;
    ViewHolder holder;
    if (convertView == null) {
      // Default horizontal orientation puts the number box to the left of the ayah content.
      AyahContainer = new LinearLayout(mContext);

      AyahContainer.setPadding(0, 0, mapp.default_right_padding, 0); // padding for L, T, R, B
      AyahContainer.setGravity(Gravity.CENTER);
      holder = new ViewHolder();
      
      // Linear container for ayah content
      holder.OneAyah = new LinearLayout(mContext);
      // Weight 1.0 lets the content take all width left over after the number box.
      LinearLayout.LayoutParams oneayah_params = new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT,
          1.0f);
      holder.OneAyah.setLayoutParams(oneayah_params);
      holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
      
      // Bismillah image along top of Ayah
      holder.bismillah = new ImageView(mContext);
      holder.bismillah.setImageResource(R.drawable.basmal10);
      holder.OneAyah.addView(holder.bismillah);

      // Hidden when built and hidden again on every bind below.
      holder.bismillah.setVisibility(View.GONE);

      // Arabic Ayah
      holder.ArabicAyah = new FlowLayout(mContext);
      holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);

      // English translation
      holder.ayah_english_label1 = new TextView(mContext);
      holder.ayah_english_label1.setGravity(Gravity.LEFT);
      holder.ayah_english_label1.setTypeface(Typeface.DEFAULT_BOLD);
      
      holder.ayah_english_label2 = new TextView(mContext);
      holder.ayah_english_label2.setGravity(Gravity.LEFT);
      holder.ayah_english_label2.setTypeface(Typeface.DEFAULT_BOLD);
      
      holder.ayah_english_label3 = new TextView(mContext);
      holder.ayah_english_label3.setGravity(Gravity.LEFT);
      holder.ayah_english_label3.setTypeface(Typeface.DEFAULT_BOLD);

      holder.ayah_english_text1 = new TextView(mContext);
      holder.ayah_english_text1.setGravity(Gravity.LEFT);
      holder.ayah_english_text1.setTypeface(mapp.engtype);
      
      holder.ayah_english_text2 = new TextView(mContext);
      holder.ayah_english_text2.setGravity(Gravity.LEFT);
      holder.ayah_english_text2.setTypeface(mapp.engtype);
      
      holder.ayah_english_text3 = new TextView(mContext);
      holder.ayah_english_text3.setGravity(Gravity.LEFT);
      holder.ayah_english_text3.setTypeface(mapp.engtype);
      
      holder.ayah_english1 = new LinearLayout(mContext);
      holder.ayah_english1.addView(holder.ayah_english_label1);
      holder.ayah_english1.addView(holder.ayah_english_text1);
      holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
      
      holder.ayah_english2 = new LinearLayout(mContext);
      holder.ayah_english2.addView(holder.ayah_english_label2);
      holder.ayah_english2.addView(holder.ayah_english_text2);
      holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
      
      holder.ayah_english3 = new LinearLayout(mContext);
      holder.ayah_english3.addView(holder.ayah_english_label3);
      holder.ayah_english3.addView(holder.ayah_english_text3);
      holder.ayah_english3.setOrientation(LinearLayout.VERTICAL);
      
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
      holder.ayah_english_label1.setLayoutParams(new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT));

      holder.ayah_english_label2.setTextColor(mapp.default_header_color_fg);
      holder.ayah_english_label2.setBackgroundColor(mapp.default_subheading_color_bg);
      holder.ayah_english_label2.setTextSize(mapp.default_translation_header_size);
      holder.ayah_english_label2.setLayoutParams(new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT));

      holder.ayah_english_label3.setTextColor(mapp.default_header_color_fg);
      holder.ayah_english_label3.setBackgroundColor(mapp.default_subheading_color_bg);
      holder.ayah_english_label3.setTextSize(mapp.default_translation_header_size);
      holder.ayah_english_label3.setLayoutParams(new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT));

      // English Transliteration
      holder.ayah_translit = new TextView(mContext);
      holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
      holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
      holder.ayah_translit.setTextSize(mapp.translit_text_size);
      holder.ayah_translit.setGravity(Gravity.LEFT);
      
      // Checkbox indicating whether to play the ayah or not
      holder.PlaySelected = new CheckBox(mContext);
      holder.PlaySelected.setGravity(Gravity.CENTER);

      // Container for Arabic ayah
      holder.ArabicAyahContainer = new LinearLayout(mContext);
      LinearLayout.LayoutParams play_recording_params = new LinearLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
      play_recording_params.gravity = Gravity.LEFT;

      holder.play_recording = new ImageView(mContext);
      holder.play_recording.setScaleType(ScaleType.CENTER_INSIDE);
      holder.play_recording.setImageResource(R.drawable.play_recorded);
      holder.play_recording.setLayoutParams(play_recording_params);
      
      // Children are added in slot order, so the vertical order of Arabic, transliteration and
      // translations follows mapp.view_position as it was when this row was first built.
      for (int view_index=0; view_index < mapp.view_count; view_index++) {
        switch(mapp.view_position[view_index]) {
        case 0: // Arabic
          holder.ArabicAyahContainer.addView(holder.ArabicAyah);
          holder.OneAyah.addView(holder.ArabicAyahContainer);
          break;
        case 1: // Transliteration
          holder.OneAyah.addView(holder.ayah_translit);
          break;
        case 2: // Translations
          // All three translation blocks are added; the bind step hides blocks 2 and 3 when their
          // translation is not set.
          holder.OneAyah.addView(holder.ayah_english1);
          holder.OneAyah.addView(holder.ayah_english2);
          holder.OneAyah.addView(holder.ayah_english3);
          break;
        default:
          break;
        }
      }

      // Container for ayah numbering, checkbox and play button
      holder.BoxContainer = new LinearLayout(mContext);
      holder.BoxContainer.setOrientation(LinearLayout.VERTICAL);      
      holder.BoxContainer.setBackgroundColor(Color.rgb(0, 100, 0));
      holder.BoxContainer.setGravity(Gravity.TOP);
      holder.BoxContainer.setLayoutParams(new LinearLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT,
          LayoutParams.MATCH_PARENT));
      
      // English numbering for ayah number
      holder.Numbering = new TextView(mContext);
      holder.Numbering.setTextSize(mapp.default_arabic_numbering_size);
      holder.Numbering.setGravity(Gravity.CENTER_HORIZONTAL);      
      holder.Numbering.setTextColor(mapp.universal_bg_color);
      holder.Numbering.setPadding(0, 0, 5, 0);
      
      // Arabic Numbering for ayah number 
      holder.ArabicNumbering = new TextView(mContext);
      holder.ArabicNumbering.setTypeface(mapp.arabictype);
      holder.ArabicNumbering.setTextSize(mapp.default_arabic_numbering_size);
      holder.ArabicNumbering.setGravity(Gravity.CENTER_HORIZONTAL);
      holder.ArabicNumbering.setTextColor(mapp.universal_bg_color);
      holder.ArabicNumbering.setPadding(0, 0, 5, 0);

      // Build container to hold Ayah numbering and play symbol;
      holder.BoxContainer.addView(holder.Numbering);      // Add english numbering to box
      holder.BoxContainer.addView(holder.ArabicNumbering);   // Add Arabic numbering to box
      
      holder.BoxContainer.addView(holder.PlaySelected);          // add a checkbox to play ayah or not

      holder.BoxContainer.addView(holder.play_recording);    // Add button to play recorded audio
      
      AyahContainer.setBackgroundColor(mapp.arabic_bg_color);

      // Add numbering box and ayah content
      AyahContainer.addView(holder.BoxContainer);
      AyahContainer.addView(holder.OneAyah);

      // set view holder for later reference
      AyahContainer.setTag(holder);

    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    
    holder.bismillah.setVisibility(View.GONE);
    
    // The token cursor row equals the list position; columns 0, 1 and 2 are word_position,
    // wordcount and ayah.
    mSurahTokenCount.moveToPosition((position)); // get info for this ayah

    // The real ayah number can differ from position+1 because unrecorded ayahs are skipped;
    // numbering, the checkbox map and the recording file name all use it.
    int ayah = mSurahTokenCount.getInt(2);
    
    for (int view_index=0; view_index < mapp.view_count; view_index++) {
      switch(mapp.view_position[view_index]) {
      case 0: // Arabic
          
      // Word views are rebuilt on each bind, so the words of a recycled row are cleared first.
      holder.ArabicAyah.removeAllViews();
      int corpus_position = mSurahTokenCount.getInt(0);
      // word_position is one-based while cursor rows are zero-based; e.g. word_position 30 moves
      // to row 29, the ayah's first word.
      mSurahCursor[view_index].moveToPosition(corpus_position - 1); // move Cursor to word position of this ayah in the quran

      int ayah_temp = mSurahCursor[view_index].getInt(7);
      int word_count = mSurahTokenCount.getInt(1);
        
      // binarySearch needs this surah's hizb array sorted ascending; a non-negative result means
      // the value was found. The value searched is the one-based list position, not the ayah
      // number.
      int find_hizb = Arrays.binarySearch(QuranMetadata.hizb[mSurahNumber], position + 1);
        
      if (find_hizb > -1) {
        // Indicate hizb divisions
        TextView hizb_sign = new TextView(mContext);
        hizb_sign.setTypeface(mapp.arabictype);
        hizb_sign.setTextSize(mapp.arabic_text_size - 4);
        hizb_sign.setText(Character.toString((char) 0x6de));
        
        holder.ArabicAyah.addView(hizb_sign);
      }
      
      // Reads word_count consecutive corpus rows, one per word, advancing with moveToNext at the
      // end of each pass.
      for (int f=0; f < word_count; f++)
      {
     // Populate current Ayah into linear layout
        TextView current_word = new TextView(mContext);
        current_word.setTypeface(mapp.arabictype);
        current_word.setTextColor(mapp.arabic_fg_color);
        
        current_word.setTextSize(mapp.arabic_text_size);
        current_word.setGravity(Gravity.RIGHT);

        StringBuffer sb = new StringBuffer();

        // Each word's listener carries the one-based surah, the ayah, the one-based word index and
        // the word count.
        current_word.setOnClickListener(new OnWordClickListener(mSurahNumber+1, ayah, f+1, mapp.selected_surah[1], word_count, mContext, previously_selected, ayah_list, mapp, null));
        // Column 0 tells how many of arabic1 to arabic5 hold data, so columns 1 up to that count
        // are read.
        int token_count = mSurahCursor[view_index].getInt(0);

        // Fill up strings with all available Unicode Characters
        for (int g=0; g < token_count; g++)
        {
          char[] converted_str = getUnicodeString(mSurahCursor[view_index].getString(g+1));
          // Inserting at index 0 prepends, so later tokens end up before earlier ones; with tokens
          // A then B the text becomes B followed by A.
          sb.insert(0, converted_str);
        }
        
        // If the word has a pause symbol, add its unicode character
        String pause_check = mSurahCursor[view_index].getString(6);
        if (pause_check != null && pause_check.length() > 0) {
          // The pause code is a hex string parsed to one char and prepended after the tokens, so
          // it sits at the start of the text; a non-hex value throws NumberFormatException.
          sb.insert(0, (char) Integer.parseInt(pause_check, 16));
        }

        current_word.setText(sb.toString());
        // Moves to the next word's row; without it every word would repeat the first.
        mSurahCursor[view_index].moveToNext();
        holder.ArabicAyah.addView(current_word);
      }
      break;
      case 1: // Transliteration
        // Relies on the transliteration cursor listing the same recorded ayahs in the same order
        // as the token cursor.
        mSurahCursor[view_index].moveToPosition(position);
        // The stored text is parsed as HTML, so any markup in it is rendered rather than shown as
        // tags.
        holder.ayah_translit.setText((Html.fromHtml(mSurahCursor[view_index].getString(0))));
        break;
      case 2: // Translations
        // The label shows the translation name and the text shows column 1 of the row at this
        // position.
        translation_cursors[0].moveToPosition(position);
      ((TextView) holder.ayah_english1.getChildAt(0)).setText(mapp.selected_translations[0].getSelected_translation_name());
      ((TextView) holder.ayah_english1.getChildAt(1)).setText(translation_cursors[0].getString(1));
  
      // Visibility is set in both branches because a recycled row may still show a block from an
      // earlier bind.
      if (mapp.selected_translations[1].isSet()) {
        translation_cursors[1].moveToPosition(position);
        ((TextView) holder.ayah_english2.getChildAt(0)).setText(mapp.selected_translations[1].getSelected_translation_name());
        ((TextView) holder.ayah_english2.getChildAt(1)).setText(translation_cursors[1].getString(1));
        holder.ayah_english2.setVisibility(View.VISIBLE);
      } else {
        holder.ayah_english2.setVisibility(View.GONE);
      }
  
      if (mapp.selected_translations[2].isSet()) {
        translation_cursors[2].moveToPosition(position);
        ((TextView) holder.ayah_english3.getChildAt(0)).setText(mapp.selected_translations[2].getSelected_translation_name());
        ((TextView) holder.ayah_english3.getChildAt(1)).setText(translation_cursors[2].getString(1));
        holder.ayah_english3.setVisibility(View.VISIBLE);
      } else {
        holder.ayah_english3.setVisibility(View.GONE);
      }
      break;
      default:
        break;
      }
    }
      
      holder.Numbering.setText(Integer.toString(ayah));
      holder.ArabicNumbering.setText(mapp.get_arabic_number(ayah));
      
      // Remove listener first so setting the checked state doesn't trigger it
      holder.PlaySelected.setOnCheckedChangeListener(null);
      
      // if item is already checked, display it as checked
      if (mapp.ayahs_checked.containsKey(ayah)) {
        holder.PlaySelected.setChecked(true);
      } else {
        holder.PlaySelected.setChecked(false);
      }
      
      // Built from the ayah number, not the position; e.g. if get_current_surah gives "2" and ayah
      // is 5, the name ends in "2_5.mp4" after current_self_recording_path.
      String recorded_ayah_file = mapp.current_self_recording_path + mapp.get_current_surah() + "_" + ayah + ".mp4";

      // Listeners are replaced on every bind so a recycled row plays and checks its current ayah,
      // not the one it showed before.
      holder.play_recording.setOnClickListener(new PlayRecordWordListener(mContext, mapp, recorded_ayah_file, mayah_player_seek));
      // Attached only after setChecked above, so restoring the state does not write back into
      // ayahs_checked.
      holder.PlaySelected.setOnCheckedChangeListener(new AyahOnCheckedChangeListener(ayah));
      holder.PlaySelected.setText(Integer.toString(ayah) + ".");
      current_ayah_view = AyahContainer;
      
      /*
       * Switch to Ayah by Ayah view
       */
      AyahContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mapp.displayToast(mContext, v, "Switching to Ayah by Ayah View", Toast.LENGTH_SHORT);
          // The ayah number, not the list position, is handed over through the application object
          // before the new screen starts.
          mapp.current_ayah_number = ayah;
          Intent newIntent = new Intent(mContext, AyahbyAyahActivity.class);
          mContext.startActivity(newIntent);
          // Finishing this activity after starting the new one means Back does not return to this
          // list.
          mthisactivity.finish();
        }
      });
      return AyahContainer;
  }

  /**
   * Reads the string as consecutive groups of four hex digits, each giving one UTF-16 char; e.g.
   * "00410042" gives 'A' then 'B'. Characters past the last full group of four are dropped, a null
   * string throws NullPointerException, and a non-hex group throws NumberFormatException.
   */
  public char[] getUnicodeString(String dbstring) {
    int str_len = dbstring.length()/4;
    
    char[] reformatted_str = new char[str_len];
    
    for (int x=0; x < str_len; x++)
    {
      String temp = dbstring.substring((x*4), (x*4)+4);
      reformatted_str[x] = (char) Integer.parseInt(temp, 16);
    }
        
    return reformatted_str;
  }
  
  @Override
  public int getPositionForSection(int section) {
    // Sections and positions are the same numbers, so a section index maps straight to its list
    // row.
    return section;
  }

  @Override
  public int getSectionForPosition(int position) {
    return position;
  }

  @Override
  public Object[] getSections() {
    // Labels run from 1 to ayah_count, the one-based list positions, not ayah numbers; with three
    // recorded ayahs the sections are 1, 2 and 3.
    Integer[] ayahs = new Integer[ayah_count];
    
    for (int x=0; x < ayah_count; x++) {
      ayahs[x] = x + 1;
    }
    return ayahs;
  }
  
  // Child views of a list row, kept in the row's tag for reuse
  static class ViewHolder {
    FlowLayout ArabicAyah;
    LinearLayout ArabicAyahContainer;
    LinearLayout BoxContainer;
    LinearLayout OneAyah;
    ImageView bismillah;
    TextView Numbering;
    TextView ArabicNumbering;
    TextView ayah_translit;
    LinearLayout ayah_english_container;
    LinearLayout ayah_english1;
    LinearLayout ayah_english2;
    LinearLayout ayah_english3;
    TextView ayah_english_label1;
    TextView ayah_english_label2;
    TextView ayah_english_label3;
    TextView ayah_english_text1;
    TextView ayah_english_text2;
    TextView ayah_english_text3;
    CheckBox PlaySelected;
    LinearLayout WordDetails;
    ImageView play_recording;
  }
  
  
  /**
   * Bound to one ayah number; getView attaches a new one on each bind.
   */
  class AyahOnCheckedChangeListener implements OnCheckedChangeListener {
    private int mayah;
    
    AyahOnCheckedChangeListener(int ayah) {
      mayah = ayah;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (isChecked) {
        // Key is the ayah and value the one-based surah; the TreeMap keeps keys ascending, so
        // iteration visits checked ayahs in ayah order, and checking the same ayah again
        // overwrites its entry.
        mapp.ayahs_checked.put(mayah, mSurahNumber + 1);
        Log.v("DEBUG:", "Ayah Checked On at " + mayah);
      } else {
        // Removing an ayah that is not in the map changes nothing.
        mapp.ayahs_checked.remove(mayah);
        Log.v("DEBUG:", "Ayah Checked Off at " + mayah);
      }
    }
  }
}
