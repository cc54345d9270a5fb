/*
 * Click handler that ends a single-word recording, records it in the recordings table and restores
 * the word dialog's controls. It looks for an existing word recording (type 2) for the same surah,
 * ayah and word. If one exists, its shared and status columns are reset to 0; otherwise a new row
 * with those values is inserted. It then hides the stop button and level meter, shows the record,
 * play, bookmark, close and seek controls, stops the sensor and lets the dialog be cancelled
 * again.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

class StopRecordWordListener implements View.OnClickListener {

    Context mctx;
    MyApplication mapp;
    ImageView mrecord, mplay_button, mbookmark, mclose;
    SeekBar mword_seek;
    String msurah_name;
    int msurah, mayah, mword, mcorpus_id;
    LinearLayout mrecording_info;
    SoundLevelView mDisplay;
    AlertDialog pRecordWordDialog;

    StopRecordWordListener(Context ctx, MyApplication app, ImageView record, LinearLayout recording_info, SoundLevelView recording_level, ImageView play_button, ImageView bookmark, ImageView close, AlertDialog RecordWord, SeekBar word_seek, int surah, int ayah, int word, int corpus_id) {

        mctx = ctx;
        mapp = app;
        mrecord = record;
        mrecording_info = recording_info;
        mDisplay = recording_level;
        mplay_button = play_button;
        mword_seek = word_seek;
        mbookmark = bookmark;
        mclose = close;
        pRecordWordDialog = RecordWord;
        msurah = surah;
        mayah = ayah;
        mword = word;
        mcorpus_id = corpus_id;

    }

    @Override
    public void onClick(View view) {

        mapp.recording = false;
        Cursor check_word;
        String[] selectionargs = null;
        // The query is built by joining the integer fields into the SQL text. Rows are matched on
        // surah, ayah and word only, not on corpus_id, and type 2 marks word recordings in both
        // the lookup and the insert.
        String check_query = "SELECT _id from recordings where surah=" + msurah + " and ayah=" + mayah + " and word=" + mword + " AND recording_type=2";
        check_word = mapp.mydb.rawQuery(check_query, selectionargs);
        int recording_id;
        int found_count = check_word.getCount();
        long updated_rows = 0;

        /* Check if recording already exists */
        if (found_count > 0) {

            // If several rows match, only the first is reset.
            check_word.moveToFirst();
            recording_id = check_word.getInt(0);
            ContentValues data_to_update = new ContentValues();
            data_to_update.put("shared", 0);
            data_to_update.put("status", 0);
            String where = "_id=" + recording_id;
            // The where clause reuses the found _id, so exactly that row is updated. Re-recording
            // a word resets its shared and status flags to 0.
            updated_rows = mapp.mydb.update("recordings", data_to_update, where, null);

        } else {

            /* Enter recorded info into recordings table */

            ContentValues data_to_insert = new ContentValues();
            // user_prefs_id is fixed at 1. shared and status start at 0, the same values the
            // update path sets, so both branches leave the word with those columns at 0.
            data_to_insert.put("user_prefs_id", 1);
            data_to_insert.put("corpus_id", mcorpus_id);
            data_to_insert.put("recording_type", 2);
            data_to_insert.put("surah", msurah);
            data_to_insert.put("ayah", mayah);
            data_to_insert.put("word", mword);
            data_to_insert.put("shared", 0);
            data_to_insert.put("status", 0);

            mapp.mydb.insert("recordings", null, data_to_insert);
        }

        // view is the clicked stop control, hidden until the next recording starts.
        view.setVisibility(View.GONE);
        mrecording_info.setVisibility(View.GONE);
        mDisplay.setVisibility(View.GONE);
        mrecord.setVisibility(View.VISIBLE);
        mplay_button.setVisibility(View.VISIBLE);
        mbookmark.setVisibility(View.VISIBLE);
        // The close button and the dialog are optional and may be null, so both are guarded.
        if (mclose != null)
            mclose.setVisibility(View.VISIBLE);
        mword_seek.setVisibility(View.VISIBLE);
        // The sensor is stopped after the row is written and the controls are restored. The meter
        // is then zeroed, even though it is already hidden.
        mapp.mSensor.stop();
        mDisplay.setLevel(0, 0);
        // Lets the user dismiss the dialog again now that recording has ended.
        if (pRecordWordDialog != null)
            pRecordWordDialog.setCancelable(true);

    }

}
