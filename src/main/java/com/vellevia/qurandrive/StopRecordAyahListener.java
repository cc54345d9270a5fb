/*
 * Click handler that ends an ayah recording and restores the reading screen. It clears the
 * application's recording flag and stops its sensor, zeroes the level meter, hides the recording
 * panel and shows the player controls and navigation rows again. It then switches the top
 * controls' recording/sharing state and shows a toast on how to play the recording back.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

class StopRecordAyahListener implements View.OnClickListener {

    Context mctx;
    MyApplication mapp;
    LinearLayout mrecording_info, mprev_next_ayah, mprev_next_words;
    AyahbyAyahPlayerControls mtop_controls;
    AyahbyAyahPlayerControls2 mbottom_controls;
    int msurah, mayah, mcorpus_id;
    SoundLevelView mDisplay;

    StopRecordAyahListener(Context ctx, MyApplication app, LinearLayout RecordingInfo, AyahbyAyahPlayerControls top_controls, AyahbyAyahPlayerControls2 bottom_controls, LinearLayout prev_next_ayah, LinearLayout prev_next_words, int surah, int ayah, int corpus_id) {

        mctx = ctx;
        mapp = app;
        mrecording_info = RecordingInfo;
        mtop_controls = top_controls;
        mbottom_controls = bottom_controls;
        mprev_next_ayah = prev_next_ayah;
        mprev_next_words = prev_next_words;
        // The recording panel's first child must be a SoundLevelView, or this cast fails when the
        // listener is built.
        mDisplay = (SoundLevelView) mrecording_info.getChildAt(0);
        msurah = surah;
        mayah = ayah;
        mcorpus_id = corpus_id;

    }

    @Override
    public void onClick(View view) {

        mapp.recording = false;
        mapp.mSensor.stop();
        mDisplay.setLevel(0, 0);
        mrecording_info.setVisibility(View.GONE);
        mtop_controls.setVisibility(View.VISIBLE);
        mbottom_controls.setVisibility(View.VISIBLE);
        mprev_next_ayah.setVisibility(View.VISIBLE);
        mprev_next_words.setVisibility(View.VISIBLE);
        ((TextView) mrecording_info.getChildAt(1)).setText("");
        // Runs after the controls are visible again, so the state change applies to controls
        // already on screen.
        mtop_controls.toggle_recording_sharing();

        mapp.displayToast(mctx,view,"Recording stopped.  Press the red play button to play your recording.",Toast.LENGTH_LONG);

    }

}
