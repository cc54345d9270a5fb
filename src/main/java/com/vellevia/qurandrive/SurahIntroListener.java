/*
 * Opens a dialog with a surah's introduction when the attached view is clicked. Two radio choices
 * each load a bundled HTML page for that surah into one WebView. The first choice is clicked in
 * code before the dialog appears, so a page is already loading when it opens. A Close button
 * dismisses the dialog.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

class SurahIntroListener implements View.OnClickListener
{
    private MyApplication mapp;
    private int msurah;
    private Context mContext;
    private SlidingDrawer mdrawer;

    /**
     * The surah number is 1-based: the title reads row surah-1 of the metadata table, while the
     * page path uses the number unchanged, so surah 2 reads row 1 and loads "2.htm".
     */
    SurahIntroListener(int surah, Context ctx, MyApplication app) {
        mapp = app;
        msurah = surah;
        mContext = ctx;
    }


    public void onClick(View v) {

        LinearLayout SurahIntrosContainer = new LinearLayout(mContext);
        SurahIntrosContainer.setOrientation(LinearLayout.VERTICAL);
        SurahIntrosContainer.setGravity(Gravity.CENTER);
        TextView title = new TextView(mContext);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(mapp.default_header_color_fg);
        title.setBackgroundColor(mapp.default_header_color_bg);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Column 0 of the surah's metadata row supplies the name shown in the title.
        title.setText("Surah " + QuranMetadata.surah_desc[msurah-1][0] + " Introduction");
        title.setTextSize(16);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Declared final so both radio listeners can capture it and load pages into the same view.
        final WebView introdata = new WebView(mContext);
        introdata.setBackgroundColor(mapp.universal_bg_color);
        RadioGroup intro_choice = new RadioGroup(mContext);
        intro_choice.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RadioButton maududi = new RadioButton(mContext);
        // Distinct ids 1 and 2 let the RadioGroup tell its buttons apart and keep only one
        // checked.
        maududi.setId(1);
        maududi.setText("Abul A'la Maududi");
        maududi.setTextSize(16);
        maududi.setTextColor(Color.BLACK);
        // Each choice loads the matching bundled introduction page for this surah
        maududi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String web_url = "file:///android_asset/intros/maududi/" + msurah + ".htm";
                introdata.loadUrl(web_url);
            }
        });
        RadioButton malik = new RadioButton(mContext);
        malik.setId(2);
        malik.setText("Muhammad Farooq-i-Azam Malik");
        malik.setTextSize(16);
        malik.setTextColor(Color.BLACK);
        malik.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String web_url = "file:///android_asset/intros/malik/" + msurah + ".htm";
                introdata.loadUrl(web_url);
            }
        });
        intro_choice.addView(maududi);
        intro_choice.addView(malik);
        // Runs after the listener is attached and the button is in the group, so it both checks
        // this choice and loads its page.
        maududi.performClick();
        Button cancel_dialog = new Button(mContext);
        cancel_dialog.setText("Close");
        // Added in order: choices, then Close, then the page, so the button sits above the content
        // rather than below a long page.
        SurahIntrosContainer.addView(intro_choice);
        SurahIntrosContainer.addView(cancel_dialog);
        SurahIntrosContainer.addView(introdata);
        SurahIntrosContainer.setBackgroundColor(mapp.universal_bg_color);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo));
        LinearLayout title_container = new LinearLayout(mContext);
        title_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        builder.setCustomTitle(title);
        builder.setView(SurahIntrosContainer);
        final AlertDialog alert = builder.create();
        // Sets the content again with zero spacing on every side, so it fills the dialog with no
        // default padding around it.
        alert.setView(SurahIntrosContainer, 0, 0, 0, 0);
        // Attached after create because dismissing needs the built dialog, captured here through
        // the final local.
        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }
}
