/*
 * Adapter that fills a ListView with one row for each surah/ayah pair in
 * QuranMetadata.related_duas. getView builds a row's view tree only when it gets no view to
 * recycle, and keeps the child views in a SearchViewHolder stored as the row's tag. On every call
 * it then rebinds that tree: the transliteration comes from mapp.mydb, the Arabic words from a
 * per-surah table in mapp.corpusdb, and up to three translations from tables named by
 * mapp.selected_translations. The order of the sections follows the first mapp.view_count entries
 * of mapp.view_position. Checkbox state lives outside the rows, in mapp.related_duas_checked keyed
 * by list position, so it survives view recycling.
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
 * Each list position maps directly to the same index in QuranMetadata.related_duas; there is no
 * separate data list.
 */
public class RelatedDuaAdapter extends BaseAdapter {
    float mdensity;
    int mleft_margin=0;
    int row_padding;
    private LayoutInflater mInflater;
    private TextView previously_selected;
    private Context mctx;
    MyApplication mapp;
    int group_count;
    ListView msearchresults_list;
    int search_length;

    RelatedDuaAdapter(Context ctx, MyApplication app, ListView searchresults_list) {
        mctx=ctx;
        mapp=app;
        msearchresults_list=searchresults_list;
        // The cast applies to mapp.mdensity alone, so density is truncated before the multiply:
        // 1.5 gives 1*36 = 36 and 2.75 gives 2*36 = 72.
        mleft_margin= (int) mapp.mdensity *36;
        // Integer half of the margin, for example 36 gives 18 and 37 also gives 18.
        row_padding=mleft_margin/2;
        mInflater = (LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.v("DEBUG:", "Density is " + mdensity);
    }

    @Override
    public int getCount() {
        // One row per entry; each entry holds the surah number at index 0 and the ayah number at
        // index 1.
        return QuranMetadata.related_duas.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so callers must read related_duas by position themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which stays stable because related_duas is a fixed
        // positional array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is null this cast yields null, and the branch below replaces it with a
        // new container.
        LinearLayout SearchContainer=(LinearLayout)convertView;
        SearchViewHolder holder;

        // The tree is built only for a fresh row; recycled rows reuse it through the tag set at
        // the end of this branch, so all per-ayah content must be set after the branch.
        if (convertView == null) {
            holder = new SearchViewHolder();
            SearchContainer=new LinearLayout(mctx);
            SearchContainer.setOrientation(LinearLayout.VERTICAL);

            holder.header_ayah=new TextView(mctx);
            holder.header_ayah.setTextColor(Color.WHITE);
            holder.header_ayah.setBackgroundColor(mapp.default_header_color_bg);
            holder.header_ayah.setTextSize(mapp.translation_text_size);
            SearchContainer.addView(holder.header_ayah);

            holder.AyahContainer= new LinearLayout(mctx);
            holder.AyahContainer.setGravity(Gravity.CENTER);

            holder.OneAyah=new LinearLayout(mctx);
            holder.OneAyah.setOrientation(LinearLayout.VERTICAL);
            // Holds one TextView per Arabic word and is emptied and refilled on every bind.
            holder.ArabicAyah =new FlowLayout(mctx);
            holder.ArabicAyah.setBackgroundColor(mapp.arabic_bg_color);

            holder.ayah_english_label1=new TextView(mctx);
            holder.ayah_english_label1.setGravity(Gravity.LEFT);
            holder.ayah_english_label1.setTypeface(mapp.engtype);
            holder.ayah_english_label2=new TextView(mctx);
            holder.ayah_english_label2.setGravity(Gravity.LEFT);
            holder.ayah_english_label2.setTypeface(mapp.engtype);
            holder.ayah_english_label3=new TextView(mctx);
            holder.ayah_english_label3.setGravity(Gravity.LEFT);
            holder.ayah_english_label3.setTypeface(mapp.engtype);

            holder.ayah_english_text1=new TextView(mctx);
            holder.ayah_english_text1.setGravity(Gravity.LEFT);
            holder.ayah_english_text1.setTypeface(mapp.engtype);
            holder.ayah_english_text2=new TextView(mctx);
            holder.ayah_english_text2.setGravity(Gravity.LEFT);
            holder.ayah_english_text2.setTypeface(mapp.engtype);
            holder.ayah_english_text3=new TextView(mctx);
            holder.ayah_english_text3.setGravity(Gravity.LEFT);
            holder.ayah_english_text3.setTypeface(mapp.engtype);

            // Each translation block puts its label at child index 0 and its text at child index
            // 1, and the bind code later relies on that order through getChildAt.
            holder.ayah_english1 =new LinearLayout(mctx);
            holder.ayah_english1.setOrientation(LinearLayout.VERTICAL);
            holder.ayah_english1.addView(holder.ayah_english_label1);
            holder.ayah_english1.addView(holder.ayah_english_text1);
            holder.ayah_english2 =new LinearLayout(mctx);
            holder.ayah_english2.setOrientation(LinearLayout.VERTICAL);
            holder.ayah_english2.addView(holder.ayah_english_label2);
            holder.ayah_english2.addView(holder.ayah_english_text2);
            holder.ayah_english3 =new LinearLayout(mctx);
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

            holder.ayah_translit =new TextView(mctx);
            holder.ayah_translit.setTextColor(mapp.transliteration_fg_color);
            holder.ayah_translit.setBackgroundColor(mapp.transliteration_bg_color);
            holder.ayah_translit.setTextSize(mapp.translit_text_size);
            holder.ayah_translit.setGravity(Gravity.LEFT);
            holder.ayah_translit.setTypeface(mapp.engtype);

            // Codes 0, 1 and 2 add the Arabic, transliteration and translation sections; any other
            // code adds nothing. The order is fixed when the row is built, so a recycled row keeps
            // the order it was created with.
            for (int view_index=0; view_index<mapp.view_count; view_index++) {
                switch (mapp.view_position[view_index]) {
                    case 0:
                        holder.OneAyah.addView(holder.ArabicAyah);
                        break;
                    case 1:
                        holder.OneAyah.addView(holder.ayah_translit);
                        break;
                    case 2:
                        holder.OneAyah.addView(holder.ayah_english1);
                        holder.OneAyah.addView(holder.ayah_english2);
                        holder.OneAyah.addView(holder.ayah_english3);
                        break;
                    default:
                        break;
                }
            }
            // The checkbox sits to the left of the ayah column inside the centred AyahContainer.
            holder.PlaySelected=new CheckBox(mctx);
            holder.PlaySelected.setGravity(Gravity.CENTER);
            holder.AyahContainer.addView(holder.PlaySelected);
            holder.AyahContainer.addView(holder.OneAyah);

            // This container is attached empty and nothing in this adapter adds children to it.
            holder.TranslationsContainer=new LinearLayout(mctx);
            holder.TranslationsContainer.setOrientation(LinearLayout.VERTICAL);

            SearchContainer.addView(holder.AyahContainer);
            SearchContainer.addView(holder.TranslationsContainer);

            SearchContainer.setTag(holder);
        }
        else {
            // The reused view is expected to come from this adapter and to carry the holder tag
            // set at creation.
            holder=(SearchViewHolder)convertView.getTag();
        }
        String[] selectionargs=null;

        int surah_number=QuranMetadata.related_duas[position][0];
        int ayah_number=QuranMetadata.related_duas[position][1];
        // The transliteration is queried on every bind, even when section 1 is not shown.
        // getString(0) assumes that moveToFirst found a row.
        Cursor translit_cursor=mapp.mydb.rawQuery("SELECT ayah FROM public_quran_eng_translit WHERE surah="
                        +surah_number +" AND ayah_num="
                        +ayah_number +" ORDER BY ayah_num ASC",selectionargs);
        translit_cursor.moveToFirst();
        String translit=translit_cursor.getString(0);
        translit_cursor.close();

        // The result looks like "(2:201) Surah A - B". surah_desc is indexed by surah_number - 1
        // because surah numbers start at 1.
        holder.header_ayah.setText("("+surah_number+":"+ayah_number+") " + "Surah " +
                QuranMetadata.surah_desc[surah_number - 1][0] + " - " + QuranMetadata.surah_desc[surah_number - 1][1]);

        for (int view_index=0; view_index<mapp.view_count; view_index++) {
            Cursor translation_cursor;
            switch (mapp.view_position[view_index]) {
                case 0:
                    // Word views from the ayah this recycled row last showed must be removed
                    // before new ones are added.
                    holder.ArabicAyah.removeAllViews();

                    // Each surah has its own table, named by its number in quotes, with one row
                    // per word of the ayah.
                    Cursor arabic_content=mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, pause_unicode FROM \"" + surah_number + "\" WHERE ayah=" + ayah_number, selectionargs);
                    arabic_content.moveToFirst();
                    // The lookup needs the surah's hizb ayah list to be sorted. A result of 0 or
                    // more means this ayah is in the list, so the marker glyph goes before the
                    // words; a negative result means it is not.
                    int find_hizb= Arrays.binarySearch(QuranMetadata.hizb[surah_number-1],ayah_number);
                    if (find_hizb>-1) {
                        TextView hizb_sign=new TextView(mctx);
                        hizb_sign.setTypeface(mapp.arabictype);
                        hizb_sign.setTextSize(mapp.arabic_text_size-4);
                        hizb_sign.setText(Character.toString ('\u06de'));
                        holder.ArabicAyah.addView(hizb_sign);
                    }

                    // The number of cursor rows is the number of words, so an ayah with no rows
                    // shows only the optional marker and the ayah number.
                    int word_count = arabic_content.getCount();
                    //For each word in a given ayah, get word details
                    for (int f = 0; f < word_count; f++) {
                        TextView current_word=new TextView(mctx);
                        current_word.setTypeface(mapp.arabictype);
                        current_word.setTextColor(mapp.arabic_fg_color);
                        current_word.setTextSize(mapp.arabic_text_size);
                        current_word.setGravity(Gravity.RIGHT);

                        StringBuffer sb = new StringBuffer();
                        char converted_str[];
                        // Column 0 gives the number of tokens in this word. Token g is read from
                        // column g+1, so counts of one to five use arabic1 to arabic5.
                        int token_count = arabic_content.getInt(0);
                        //Get every token in a word
                        for (int g = 0; g < token_count; g++) {
                            converted_str = mapp.getUnicodeString(arabic_content.getString(g + 1));
                            //Prepend each token so the word is built right to left
                            sb.insert(0, converted_str);
                        }
                        // Column 6 holds a hexadecimal code point that is parsed in base 16 and
                        // cast to a char, so "41" becomes 65. It is inserted at index 0 after the
                        // tokens, and null or empty values add nothing.
                        String pause_check = arabic_content.getString(6);
                        if (pause_check != null && pause_check.length() > 0) {
                            sb.insert(0, (char) Integer.parseInt(pause_check, 16));
                        }
                        current_word.setText(sb.toString());
                        // The cursor must advance once per word; without this step every TextView
                        // would repeat the first word.
                        arabic_content.moveToNext();
                        holder.ArabicAyah.addView(current_word);
                    }
                    arabic_content.close();

                    // The ayah number goes after all the words, 4 units smaller than the word
                    // text, and is formatted by get_arabic_number.
                    TextView ayah_number_text=new TextView(mctx);
                    ayah_number_text.setTypeface(mapp.arabictype);
                    ayah_number_text.setTextColor(mapp.arabic_fg_color);
                    ayah_number_text.setTextSize(mapp.arabic_text_size-4);
                    ayah_number_text.setText(mapp.get_arabic_number(ayah_number));
                    holder.ArabicAyah.addView(ayah_number_text);
                    break;
                case 1:
                    // The stored transliteration is parsed as HTML, so any markup in the database
                    // is rendered instead of shown literally.
                    holder.ayah_translit.setText(Html.fromHtml(translit));
                    break;
                case 2:
                    // The first translation slot is queried without an isSet check, unlike slots 1
                    // and 2.
                    translation_cursor = mapp.mydb.rawQuery("SELECT text FROM " + mapp.selected_translations[0].getSelected_translation_table() + " WHERE sura=" + surah_number + " AND aya=" + ayah_number, selectionargs);
                    translation_cursor.moveToFirst();
                    ((TextView)holder.ayah_english1.getChildAt(0)).setText(mapp.selected_translations[0].getSelected_translation_name());
                    ((TextView)holder.ayah_english1.getChildAt(1)).setText(translation_cursor.getString(0));
                    translation_cursor.close();
                    // The second and third slots are shown or hidden on every bind, because a
                    // recycled row may still show a slot from an earlier setting.
                    if (mapp.selected_translations[1].isSet()==true) {
                        translation_cursor = mapp.mydb.rawQuery("SELECT text FROM " + mapp.selected_translations[1].getSelected_translation_table() + " WHERE sura=" + surah_number + " AND aya=" + ayah_number, selectionargs);
                        translation_cursor.moveToFirst();
                        ((TextView)holder.ayah_english2.getChildAt(0)).setText(mapp.selected_translations[1].getSelected_translation_name());
                        ((TextView)holder.ayah_english2.getChildAt(1)).setText(translation_cursor.getString(0));
                        translation_cursor.close();
                        holder.ayah_english2.setVisibility(View.VISIBLE);
                    } else {
                        // GONE, unlike INVISIBLE, frees the slot's space in the column.
                        holder.ayah_english2.setVisibility(View.GONE);
                    }
                    if (mapp.selected_translations[2].isSet()==true) {
                        translation_cursor = mapp.mydb.rawQuery("SELECT text FROM " + mapp.selected_translations[2].getSelected_translation_table() + " WHERE sura=" + surah_number + " AND aya=" + ayah_number, selectionargs);
                        translation_cursor.moveToFirst();
                        ((TextView)holder.ayah_english3.getChildAt(0)).setText(mapp.selected_translations[2].getSelected_translation_name());
                        ((TextView)holder.ayah_english3.getChildAt(1)).setText(translation_cursor.getString(0));
                        translation_cursor.close();
                        holder.ayah_english3.setVisibility(View.VISIBLE);
                    } else {
                        holder.ayah_english3.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

        // The listener is removed before setChecked. Otherwise the listener left by this view's
        // previous row would fire and add or remove that row's position in related_duas_checked.
        holder.PlaySelected.setOnCheckedChangeListener(null);
        // The saved map is the source of truth for the checkbox; the CheckBox's own state is
        // overwritten on every bind.
        if (mapp.related_duas_checked.containsKey(position))
            holder.PlaySelected.setChecked(true);
        else
            holder.PlaySelected.setChecked(false);
        // A fresh listener captures this row's position and ayah, so later user toggles update the
        // correct map entry.
        holder.PlaySelected.setOnCheckedChangeListener(new SearchCheckedChanged(position, surah_number, ayah_number));

        // A new click listener per bind ties the whole row to the surah and ayah it currently
        // shows.
        SearchContainer.setOnClickListener(new OnSearchResultClickListener(surah_number, ayah_number, mctx,  mapp));
        return SearchContainer;
    }

    /**
     * Keeps related_duas_checked in step with one checkbox, for the position, surah and ayah
     * captured when the row was bound.
     */
    class SearchCheckedChanged implements CompoundButton.OnCheckedChangeListener {

        private int mPosition;
        int msurah_number;
        int mayah_number;

        SearchCheckedChanged(int position, int surah, int ayah) {
            mPosition=position;
            msurah_number=surah;
            mayah_number=ayah;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if(isChecked){
                // The stored value is {surah, ayah}, so a reader of the map gets the ayah without
                // going back to related_duas.
                Integer [] ayah_to_play= {msurah_number, mayah_number};
                mapp.related_duas_checked.put(mPosition,ayah_to_play);
                Log.v("DEBUG:", "Ayah Checked On at "+mPosition);
            }else{
                // The boxed position matches the Integer keys used by put above.
                mapp.related_duas_checked.remove(Integer.valueOf(mPosition));
                Log.v("DEBUG:", "Ayah Checked Off at "+mPosition);
            }
        }

    }

    /**
     * Caches a row's child views so a rebind can reach them directly instead of rebuilding the
     * tree; it is attached to the row container with setTag.
     */
    static class SearchViewHolder {
        TextView header_ayah;
        TextView ayah_translit;
        FlowLayout ArabicAyah;
        LinearLayout AyahContainer;
        CheckBox PlaySelected;
        LinearLayout OneAyah;
        LinearLayout ayah_english1;
        LinearLayout ayah_english2;
        LinearLayout ayah_english3;
        LinearLayout ayah_english_container;
        LinearLayout TranslationsContainer;
        TextView ayah_english_text1;
        TextView ayah_english_text2;
        TextView ayah_english_text3;
        TextView ayah_english_label1;
        TextView ayah_english_label2;
        TextView ayah_english_label3;
        ProgressBar download_progress;
        ImageView download_button;
    }
}
