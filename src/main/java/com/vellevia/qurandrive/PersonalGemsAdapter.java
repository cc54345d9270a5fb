/*
 * Builds one list row per saved ayah in mapp.personal_gem_array, each row holding a header, a
 * checkbox and a stack of Arabic, transliteration and translation views. getView builds a row's
 * view tree only when no recycled row is given and keeps it in a holder stored as the row's tag.
 * On every call it then queries mapp.mydb and mapp.corpusdb for that ayah and refills the views.
 * Check state lives in mapp.personal_gems_checked, keyed by list position, and DuasCheckedChanged
 * writes to it. Data, databases, colors and text sizes all come from the shared application object
 * rather than from the adapter.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Items are identified only by their position in mapp.personal_gem_array, so callers read that
 * array directly rather than asking the adapter for an item.
 */
public class PersonalGemsAdapter extends BaseAdapter {

    int search_length, group_count, row_padding, mleft_margin = 0;
    float mdensity;
    ListView msearchresults_list;
    private Context mctx;
    private LayoutInflater mInflater;
    MyApplication mapp;
    private TextView previously_selected;

    PersonalGemsAdapter(Context ctx, MyApplication app, ListView searchresults_list) {

        mctx = ctx;
        mapp = app;
        mapp.mydb_opener();
        msearchresults_list = searchresults_list;
        // The cast binds to mapp.mdensity alone, so the density is truncated before the multiply:
        // a density of 2.0 gives 72 and row_padding 36, while 1.5 truncates to 1, giving 36 and
        // 18.
        mleft_margin = (int) mapp.mdensity * 36;
        row_padding = mleft_margin / 2;
        // mydb_opener is called above, before any row is drawn, because getView queries mapp.mydb
        // on every call.
        mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.v("DEBUG:", "Density is " + mdensity);


    }

    /**
     * Caches the views of one row so a recycled row can be refilled without rebuilding or
     * searching its view tree.
     */
    static class SearchViewHolder {

        LinearLayout ayah_english_container, ayah_english1, ayah_english2, ayah_english3, AyahContainer, TranslationsContainer, OneAyah;
        TextView header_ayah, ayah_english_label3, ayah_english_text1, ayah_english_text2, ayah_english_text3, ayah_english_label1, ayah_english_label2, ayah_translit;
        FlowLayout ArabicAyah;
        ImageView download_button;
        CheckBox PlaySelected;
        ProgressBar download_progress;
    }

    @Override
    public int getCount() {
        // Each entry of personal_gem_array is an Integer pair, with the surah at index 0 and the
        // ayah at index 1.
        return mapp.personal_gem_array.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when entries before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every query below puts its values straight into the SQL text, so no bind arguments are
        // passed.
        final String selectionargs[] = null;
        LinearLayout SearchResultsRow = (LinearLayout) convertView;
        final SearchViewHolder holder;
        int surah_number, ayah_number, view_index;

        // The view tree is built only here, for a fresh row; a recycled row keeps whatever layout
        // it was first built with.
        if (convertView == null) {

            holder = new SearchViewHolder();
            SearchResultsRow = new LinearLayout(mctx);
            SearchResultsRow.setOrientation(LinearLayout.VERTICAL);

            holder.header_ayah = new TextView(mctx);
            holder.header_ayah.setTextColor(Color.WHITE);
            holder.header_ayah.setBackgroundColor(mapp.default_header_color_bg);
            holder.header_ayah.setTextSize(mapp.translation_text_size);

            SearchResultsRow.addView(holder.header_ayah);

            holder.AyahContainer = new LinearLayout(mctx);
            holder.AyahContainer.setGravity(Gravity.CENTER);
            holder.OneAyah = new LinearLayout(mctx);
            holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
            holder.ArabicAyah = new FlowLayout(mctx);
            holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);

            holder.ayah_english_label1 = new TextView(mctx);
            holder.ayah_english_label1.setGravity(Gravity.LEFT);
            holder.ayah_english_label1.setTypeface(mapp.engtype);

            holder.ayah_english_label2 = new TextView(mctx);
            holder.ayah_english_label2.setGravity(Gravity.LEFT);
            holder.ayah_english_label2.setTypeface(mapp.engtype);

            holder.ayah_english_label3 = new TextView(mctx);
            holder.ayah_english_label3.setGravity(Gravity.LEFT);
            holder.ayah_english_label3.setTypeface(mapp.engtype);

            holder.ayah_english_text1 = new TextView(mctx);
            holder.ayah_english_text1.setGravity(Gravity.LEFT);
            holder.ayah_english_text1.setTypeface(mapp.engtype);

            holder.ayah_english_text2 = new TextView(mctx);
            holder.ayah_english_text2.setGravity(Gravity.LEFT);
            holder.ayah_english_text2.setTypeface(mapp.engtype);

            holder.ayah_english_text3 = new TextView(mctx);
            holder.ayah_english_text3.setGravity(Gravity.LEFT);
            holder.ayah_english_text3.setTypeface(mapp.engtype);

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
            holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
            holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
            holder.ayah_translit.setTextSize(mapp.translit_text_size);
            holder.ayah_translit.setGravity(Gravity.LEFT);
            holder.ayah_translit.setTypeface(mapp.engtype);

            // The order of the blocks follows mapp.view_position, where 0 is the Arabic flow, 1 is
            // the transliteration and 2 is the three translation blocks. For example, {2,0,1} with
            // view_count 3 puts the translations first, then the Arabic, then the transliteration.
            // Case 1 falls into an empty default, so nothing extra is added.
            for (view_index = 0; view_index < mapp.view_count; view_index++) {

                switch (mapp.view_position[view_index]) {
                    case 0:
                        holder.OneAyah.addView(holder.ArabicAyah);
                        break;
                    case 2:
                        holder.OneAyah.addView(holder.ayah_english1);
                        holder.OneAyah.addView(holder.ayah_english2);
                        holder.OneAyah.addView(holder.ayah_english3);

                        break;
                    case 1:
                        holder.OneAyah.addView(holder.ayah_translit);

                    default:


                }

            }

            // AyahContainer keeps LinearLayout's default horizontal orientation, so the checkbox
            // sits beside the stacked ayah views.
            holder.PlaySelected = new CheckBox(mctx);
            holder.PlaySelected.setGravity(Gravity.CENTER);
            holder.AyahContainer.addView(holder.PlaySelected);

            holder.AyahContainer.addView(holder.OneAyah);

            holder.TranslationsContainer = new LinearLayout(mctx);
            holder.TranslationsContainer.setOrientation(LinearLayout.VERTICAL);

            SearchResultsRow.addView(holder.AyahContainer);
            SearchResultsRow.addView(holder.TranslationsContainer);


            // The tag is what lets the else branch below get this holder back when the list hands
            // in a recycled row.
            SearchResultsRow.setTag(holder);

        }
        else {
            holder = (SearchViewHolder) convertView.getTag();

        }


        final Integer cur_gem[] = mapp.personal_gem_array.get(position);
        surah_number = cur_gem[0];
        ayah_number = cur_gem[1];

        // The transliteration is read up front whether or not view_position includes it. Because
        // moveToFirst is not checked, a row must exist for this surah and ayah.
        final Cursor transliteration_cursor = mapp.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah=" + surah_number + " AND ayah_num=" + ayah_number + " ORDER BY ayah_num ASC", selectionargs);
        transliteration_cursor.moveToFirst();
        String transliteration_string = transliteration_cursor.getString(0);
        transliteration_cursor.close();
        Cursor arabic_cursor, translation_cursor, translation_cursor2, translation_cursor3;

        // surah_desc is zero-based, hence the minus one. For gem {2, 255} the header reads
        // "(2:255) Surah " followed by surah_desc[1][0], " - " and surah_desc[1][1].
        holder.header_ayah.setText("(" + surah_number + ":" + ayah_number + ") Surah " + QuranMetadata.surah_desc[surah_number - 1][0] + " - " + QuranMetadata.surah_desc[surah_number - 1][1]);

        for (view_index = 0; view_index < mapp.view_count; view_index++) {

            switch (mapp.view_position[view_index]) {
                case 0:

                    // A recycled FlowLayout still holds the previous ayah's words and markers, so
                    // it is emptied before refilling.
                    holder.ArabicAyah.removeAllViews();

                    // Each surah has its own table, named by its number and quoted because the
                    // name is numeric. The query returns one row per word of the ayah.
                    arabic_cursor = mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \"" + surah_number + "\"  WHERE ayah=" + ayah_number, selectionargs);
                    arabic_cursor.moveToFirst();

                    // binarySearch needs hizb[surah_number - 1] sorted ascending. A non-negative
                    // result means ayah_number is in that list, so a marker glyph, four units
                    // smaller than the words, is placed before the first word.
                    int find_hizb = Arrays.binarySearch(QuranMetadata.hizb[surah_number - 1], ayah_number);

                    if (find_hizb > -1) {

                        TextView hizb_sign = new TextView(mctx);
                        hizb_sign.setTypeface(mapp.arabictype);

                        hizb_sign.setTextSize(mapp.arabic_text_size - 4);

                        hizb_sign.setText(Character.toString((char) 0x6de));

                        holder.ArabicAyah.addView(hizb_sign);

                    }




                    // The row count here is the number of words. The column also named word_count,
                    // read below, instead counts how many token columns a single word uses.
                    int word_count = arabic_cursor.getCount();

                    for (int word_index = 0; word_index < word_count; word_index++) {

                        TextView word = new TextView(mctx);
                        word.setTypeface(mapp.arabictype);
                        word.setTextColor(mapp.arabic_fg_color);
                        word.setTextSize(mapp.arabic_text_size);
                        word.setGravity(Gravity.RIGHT);

                        StringBuffer wordBuff = new StringBuffer();

                        // token_count selects columns 1 through token_count, so it has to stay
                        // within 5 to remain in arabic1 to arabic5.
                        int token_count = arabic_cursor.getInt(0);

                        // each token is prepended, so the word is built in reverse column order
                        for (int token_index = 0; token_index < token_count; token_index++) {


                            // With arabic1 to arabic3 holding A, B and C, the buffer reads A, then
                            // BA, then CBA.
                            char[] retval = mapp.getUnicodeString(arabic_cursor.getString(token_index + 1));

                            wordBuff.insert(0, retval);



                        }
                        // pause_unicode holds a hex code point. When it is present it is parsed in
                        // base 16 and put in front of all the tokens; for example "41" parses to
                        // 65. A string that is not valid hex makes parseInt throw.
                        String pause_check = arabic_cursor.getString(6);


                        if ((pause_check != null) && (pause_check.length() > 0)) {

                            wordBuff.insert(0, (char) Integer.parseInt(pause_check, 16));
                        }
                        word.setText(wordBuff.toString());
                        // The cursor is advanced only after the current word's columns have been
                        // read, so each loop pass handles the next word row.
                        arabic_cursor.moveToNext();

                        holder.ArabicAyah.addView(word);
                    }
                    arabic_cursor.close();

                    // The ayah number always follows the last word, scaled down like the hizb
                    // marker.
                    TextView ayahcount = new TextView(mctx);
                    ayahcount.setTypeface(mapp.arabictype);
                    ayahcount.setTextColor(mapp.arabic_fg_color);
                    ayahcount.setTextSize(mapp.arabic_text_size - 4);
                    ayahcount.setText(mapp.get_arabic_number(ayah_number));
                    holder.ArabicAyah.addView(ayahcount);

                    break;
                case 2:
                    // Slot 0 is queried without an isSet check, so a first translation must always
                    // be selected. The table name comes from the selection and is placed into the
                    // SQL as it is.
                    translation_cursor = mapp.mydb.rawQuery("SELECT text FROM " + mapp.selected_translations[0].getSelected_translation_table() + " WHERE sura=" + surah_number + " AND aya=" + ayah_number, selectionargs);
                    translation_cursor.moveToFirst();
                    ((TextView) (holder.ayah_english1.getChildAt(0))).setText(mapp.selected_translations[0].getSelected_translation_name());

                    ((TextView) (holder.ayah_english1.getChildAt(1))).setText(translation_cursor.getString(0));
                    translation_cursor.close();
                    // Visibility is set in both branches because a recycled row may have shown or
                    // hidden this block for an earlier ayah.
                    if (mapp.selected_translations[1].isSet()) {
                        translation_cursor2 = mapp.mydb.rawQuery("SELECT text FROM " + mapp.selected_translations[1].getSelected_translation_table() + " WHERE sura=" + surah_number + " AND aya=" + ayah_number, selectionargs);
                        translation_cursor2.moveToFirst();
                        ((TextView) (holder.ayah_english2.getChildAt(0))).setText(mapp.selected_translations[1].getSelected_translation_name());

                        ((TextView) (holder.ayah_english2.getChildAt(1))).setText(translation_cursor2.getString(0));
                        translation_cursor2.close();
                        holder.ayah_english2.setVisibility(View.VISIBLE);
                    }
                    else {

                        holder.ayah_english2.setVisibility(View.GONE);

                    }

                    if (mapp.selected_translations[2].isSet()) {

                        translation_cursor3 = mapp.mydb.rawQuery("SELECT text FROM " + mapp.selected_translations[2].getSelected_translation_table() + " WHERE sura=" + surah_number + " AND aya=" + ayah_number, selectionargs);
                        translation_cursor3.moveToFirst();
                        ((TextView) (holder.ayah_english3.getChildAt(0))).setText(mapp.selected_translations[2].getSelected_translation_name());

                        ((TextView) (holder.ayah_english3.getChildAt(1))).setText(translation_cursor3.getString(0));
                        translation_cursor3.close();
                        holder.ayah_english3.setVisibility(View.VISIBLE);

                    }
                    else {

                        holder.ayah_english3.setVisibility(View.GONE);

                    }
                    break;

                case 1:
                    // Transliteration is stored as HTML markup and is rendered through
                    // Html.fromHtml.
                    holder.ayah_translit.setText(Html.fromHtml(transliteration_string));
                    break;



            }
        }

        // The old listener must be detached first. Otherwise setChecked on a recycled row would
        // fire it with the previous row's position and change personal_gems_checked for the wrong
        // entry.
        holder.PlaySelected.setOnCheckedChangeListener(null);

        // A position counts as checked when it is a key in the map, whatever value it holds.
        if (mapp.personal_gems_checked.containsKey(position)) {

            holder.PlaySelected.setChecked(true);
        }
        else {
            holder.PlaySelected.setChecked(false);

        }


        // A new listener is made on each bind so it holds this row's current position, surah and
        // ayah.
        holder.PlaySelected.setOnCheckedChangeListener(new DuasCheckedChanged(position, surah_number, ayah_number));
        // A row click is handled by OnSearchResultClickListener with this row's surah and ayah.
        SearchResultsRow.setOnClickListener(new OnSearchResultClickListener(surah_number, ayah_number, mctx, mapp));
        return SearchResultsRow;
    }


    /**
     * This is not a static class because it writes to the enclosing adapter's mapp.
     */
    class DuasCheckedChanged implements CompoundButton.OnCheckedChangeListener {

        private int mPosition;
        int mayah_number, msurah_number;

        DuasCheckedChanged(int position, int surah_number, int ayah_number) {
            mPosition = position;

            msurah_number = surah_number;
            mayah_number = ayah_number;

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {

                Integer ayah_to_play[] = {msurah_number, mayah_number};
                // The key is the list position, and the value records which surah and ayah were at
                // that position when the box was checked.
                mapp.personal_gems_checked.put(mPosition, ayah_to_play);

                Log.v("DEBUG:", "Ayah Checked On at " + mPosition);
            }
            else {
                // Boxing to Integer matches the autoboxed keys used by put, so the entry is
                // removed by key.
                mapp.personal_gems_checked.remove(Integer.valueOf(mPosition));



                Log.v("DEBUG:", "Ayah Checked Off at " + mPosition);
            }

        }
    }
}
