/*
 * Shows a splash screen while the app prepares its data, then opens either the ayah view (when
 * started from a widget with saved state) or the landing screen. onCreate stores any widget extras
 * and starts AppPreLoad. AppPreLoad's onPreExecute inflates and shows the layout, its background
 * step runs the application's initialization check, and its onPostExecute either shows a
 * not-enough-space dialog or chains CopyDataPreLoad. CopyDataPreLoad loads the saved login details
 * and copies bundled audio from assets to external storage. It then animates the logo and, after a
 * two-second timer, starts the next activity and finishes this one. A broadcast receiver,
 * registered in onResume and removed in onPause, writes progress text into the message view.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Splash extends Activity {
    public static final String TAG = "QuranTafsirPro";
    MyApplication app;
    /**
     * The view fields below are assigned in AppPreLoad.onPreExecute. onConfigurationChanged and
     * the receiver dereference them, so they depend on that step having run.
     */
    ImageView backsplash,logo;
    TextView dua_req,counter;
    Button charity_info;
    FrameLayout root_view;
    LinearLayout purchase_banner, moreinfo_banner,msg_container;
    ProgressBar setup;
    Context mctx;
    LayoutInflater mInflater;
    /**
     * Widget state to forward to AyahbyAyahActivity. While it stays null, the timer in
     * CopyDataPreLoad opens QuranExplorerLanding instead.
     */
    Bundle bundle_passed;
    /**
     * Read together with bundle_passed and only forwarded when that bundle is non-null.
     */
    int ayah_pos_passed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i("INFO:", "in oncreate");
        super.onCreate(savedInstanceState);
        mctx = this;

        mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app=(MyApplication)getApplication();
        System.out.println("External Directory is: " + app.KITKAT_mExternalStorageDirectory);

        this.setTitle("Quran Tafsir Pro");
        System.out.println("QTP:  In Oncreate");

        /* Check if partially completed state is passed from a widget */
        Bundle extras = getIntent().getExtras();
        // Both values are taken only when the widget state key is present. A plain launch leaves
        // bundle_passed null.
        if(extras != null) {
            if (extras.containsKey("com.understandquran.quranwords.widgets.current_state")){
                bundle_passed = extras.getBundle("com.understandquran.quranwords.widgets.current_state");
                ayah_pos_passed = extras.getInt("ayah_pos");
            }
        }

        // AsyncTask runs onPreExecute synchronously inside execute(), so the layout is inflated
        // and set as content before onCreate returns.
        new AppPreLoad().execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Landscape gets the wide image with side padding. Every other orientation value falls to
        // the tall image with top and bottom padding, matching the choice made in
        // AppPreLoad.onPreExecute.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            backsplash.setBackgroundResource(R.drawable.mushaf_800_480);
            msg_container.setPadding(100,15,100,15);

        } else  {
            msg_container.setPadding(15,100,15,100);
            backsplash.setBackgroundResource(R.drawable.mushaf_480_800);
        }
    }

    protected void onPause(){
        super.onPause();
        // Pairs with the registration in onResume, which always runs before onPause, so receiver
        // is set here.
        unregisterReceiver(receiver);
    }

    protected void onResume(){
        super.onResume();
        // Listens for broadcasts whose action is "track_progress". The default category is added
        // to the filter.
        IntentFilter filter = new IntentFilter(ResponseReceiver.track);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ResponseReceiver();
        registerReceiver(receiver, filter);

    }
    ResponseReceiver receiver;
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String track = "track_progress";

        @Override
        public void onReceive(Context context, Intent intent) {

            // Expects a "progress" string extra and replaces the message text with it.
            String progress = intent.getExtras().getString("progress");
            dua_req.setText(progress);
        }
    }

    /**
     * Runs the application's initialization check off the UI thread. The Context parameters are
     * not read.
     */
    protected class AppPreLoad extends AsyncTask<Context, Integer, String> {
        MyApplication myapp;
        boolean space_available=true;

        protected String doInBackground(Context... context) {
            System.out.println("QTP:  Before check initialized");
            // myapp is assigned in onPreExecute, which always completes before doInBackground
            // starts.
            myapp.check_initialized();
            System.out.println("QTP:  After check initialized");


            return "success";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The fade transition is only requested when the SDK level is above 4.
            if(Build.VERSION.SDK_INT > 4) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }

            // Inflated with no parent, then the child views are looked up inside this tree before
            // it is set as content.
            root_view= (FrameLayout) mInflater.inflate(R.layout.main,null);
            purchase_banner = (LinearLayout) root_view.findViewById(R.id.purchase_banner);
            msg_container = (LinearLayout) root_view.findViewById(R.id.icon_msg);
            backsplash = (ImageView) root_view.findViewById(R.id.back_splash);
            logo = (ImageView) root_view.findViewById(R.id.splash_screen);
            dua_req = (TextView) root_view.findViewById(R.id.dua_req);
            setup = (ProgressBar) root_view.findViewById(R.id.setting_up);
            counter = (TextView) root_view.findViewById(R.id.counter);


            // Picks the same image and padding as onConfigurationChanged does: portrait gets the
            // tall image with 100 px top and bottom padding, anything else gets the wide image
            // with 100 px side padding.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                backsplash.setBackgroundResource(R.drawable.mushaf_480_800);
                msg_container.setPadding(15,100,15,100);

            } else {
                backsplash.setBackgroundResource(R.drawable.mushaf_800_480);
                msg_container.setPadding(100,15,100,15);
            }

            setContentView(root_view);
            // Must be assigned here, on the UI thread before the background step, because
            // doInBackground and onPostExecute both read it.
            myapp = (MyApplication) getApplication();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // When the application's db_space_free flag is false, setup stops at this dialog and
            // CopyDataPreLoad is never started. Otherwise copying begins immediately.
            if (!myapp.db_space_free) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
                builder.setTitle("Not enough space - 35 MB Required");

                LinearLayout info_dialog = new LinearLayout(mctx);
                info_dialog.setOrientation(LinearLayout.VERTICAL);
                info_dialog.setBackgroundColor(myapp.universal_bg_color);

                info_dialog.setGravity(Gravity.CENTER);

                TextView dialogmsg = new TextView(mctx);
                dialogmsg.setTextColor(myapp.default_translation_fg_color);
                dialogmsg.setTextSize(myapp.default_translation_text_size);
                // The message is plain text passed through Html.fromHtml, so it renders as
                // ordinary styled text.
                dialogmsg.setText(Html.fromHtml("You don't have enough free space.  Make sure you have at least 35 MB before installing this app."));

                info_dialog.addView(dialogmsg);

                Button cancel_dialog = new Button(mctx);
                cancel_dialog.setText("OK");
                info_dialog.addView(cancel_dialog);
                cancel_dialog.setGravity(Gravity.CENTER);

                ScrollView scroll_msg = new ScrollView(mctx);
                // The ScrollView wraps the dialog content so the message and button stay reachable
                // on small screens.
                scroll_msg.addView(info_dialog);

                builder.setView(scroll_msg);
                final AlertDialog alert = builder.create();
                // OK dismisses the dialog and then sends a full Back key press (down, then up)
                // through the window's root view, the same route a hardware Back key takes.
                cancel_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        root_view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        root_view.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

                    }
                });

                alert.show();
            } else {

                new CopyDataPreLoad().execute();
            }




        }
    }

    /**
     * Second stage of setup, started only when space is available. It restores login details,
     * copies bundled media, then runs the intro animation and hands off to the next activity.
     */
    protected class CopyDataPreLoad extends AsyncTask {
        MyApplication myapp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Assigned before doInBackground so the copy routines can use it. It is the same
            // Application object as the activity's app field.
            myapp = (MyApplication) getApplication();
            // This looks up the same view as dua_req, so the setup message replaces any progress
            // text shown earlier.
            TextView gravitate = (TextView) root_view.findViewById(R.id.dua_req);
            gravitate.setText("Setting Up Application\nPlease wait...");
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);


            // Hides the progress bar once copying is done. The same root_view is then set as
            // content again.
            setup.setVisibility(View.GONE);
            setContentView(root_view);

            // The flip and scale share the point (160, 157) as their centre. ScaleAnimation's
            // six-argument form treats it as absolute pixels, so the logo grows from 0 to full
            // size around that point.
            Flip3dAnimation rotation_forward = new Flip3dAnimation(0, 360, 160, 157);
            rotation_forward.setFillAfter(true);

            ScaleAnimation scale_logo = new ScaleAnimation(0, 1, 0, 1,
                    160, 157);

            // Passing true makes the set's interpolator apply to its children. The 1500 ms
            // duration also applies to every added animation.
            AnimationSet logo_anime = new AnimationSet(true);
            logo_anime.setDuration(1500);
            logo_anime.setInterpolator(new AccelerateInterpolator());
            logo_anime.addAnimation(scale_logo);
            logo_anime.addAnimation(rotation_forward);
            logo.startAnimation(logo_anime);

            // Runs for 2000 ms with an unused tick every 1000 ms, so the hand-off happens about
            // 0.5 s after the 1.5 s logo animation ends.
            new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Either branch calls finish(), so the splash is removed from the back stack
                    // after the next activity starts.
                    if (bundle_passed !=null) {
                        Intent openAyah = new Intent(Splash.this, AyahbyAyahActivity.class);
                        openAyah.putExtra("com.understandquran.quranwords.widgets.current_state", bundle_passed);
                        openAyah.putExtra("ayah_pos", ayah_pos_passed);
                        startActivity(openAyah);
                        finish();
                    }  else {
                        Intent openMain = new Intent(Splash.this, QuranExplorerLanding.class);
                        startActivity(openMain);
                        finish();
                    }
                }
            }.start();
        }


        @Override
        protected String doInBackground(Object... context) {
            // Login details are restored and app_gems runs before any files are copied.
            setup_gems();
            copy_inc_surahs_to_sd();
            return "success";
        }

        /**
         * Recursively copies a file tree and deletes each source file after it is copied. Source
         * directories themselves are not deleted, so an emptied tree of folders remains.
         */
        public void copyDirectory(File sourceLocation, File targetLocation)
                throws IOException {
            if (sourceLocation.isDirectory()) {
                // mkdirs is only tried when the target is missing. A failure aborts the whole copy
                // with an IOException.
                if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                    throw new IOException("Cannot create dir "
                            + targetLocation.getAbsolutePath());
                }

                String[] children = sourceLocation.list();
                for (int i = 0; i < children.length; i++) {
                    copyDirectory(new File(sourceLocation, children[i]),
                            new File(targetLocation, children[i]));
                }
            } else {

                // make sure the target directory exists
                File directory = targetLocation.getParentFile();
                if (directory != null && !directory.exists() && !directory.mkdirs()) {
                    throw new IOException("Cannot create dir " + directory.getAbsolutePath());
                }

                InputStream in = new FileInputStream(sourceLocation);
                OutputStream out = new FileOutputStream(targetLocation);

                // Copy the bits from instream to outstream

                System.out.println("Now copying " + sourceLocation + ", to: " + targetLocation);

                byte[] buf = new byte[1024];
                int len;

                // The loop ends when read returns -1 at end of file. Data is moved in 1 KB chunks.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();

                // The delete result is only logged. A file that cannot be deleted stays in place
                // and no error is raised.
                System.out.println("Deleting: " + sourceLocation.getAbsolutePath() + ", success: " + sourceLocation.delete());
            }
        }

        public void setup_gems() {
            // "none" is the default for each key and marks values that were never saved. Only the
            // login id decides whether all three values are loaded.
            SharedPreferences login_info = mctx.getSharedPreferences("glogin", Context.MODE_PRIVATE);
            String gloginid = login_info.getString("glogin", "none");
            String gname = login_info.getString("gname", "none");
            String gemail = login_info.getString("gemail", "none");

            if (!gloginid.equals("none")) {
                // The id and email lose every whitespace character, while the name loses only line
                // breaks. For example, "Ali Khan\n" becomes "Ali Khan".
                app.gloginid = gloginid.replaceAll("[\n\r\\s]", "");
                app.gname = gname.replaceAll("[\n\r]", "");
                app.gemail = gemail.replaceAll("[\n\r\\s]", "");

                System.out.println("retrieved glogin, gemail, gname: " + app.gloginid + ", " + app.gemail + ", " + app.gname);
            }

            // Called whether or not a login was found.
            app.app_gems();
        }

        public void copy_inc_surahs_to_sd() {

            // Initialize Quran dua sounds if needed
            File dua_test_file = new File(myapp.dua_path + "002127.mp3");
            boolean dua_exists = dua_test_file.exists();

            if (!dua_exists) {

                File old_dua_crmvd_file = new File(myapp.old_dua_path + "002127.mp3");
                File dua_file_path = new File(myapp.dua_path);
                String file_to_copy = null;

                for (int j = 0; j < QuranMetadata.primary_duas.length; j++) {

                    // Each row supplies two numbers that position_to_file turns into the asset
                    // file name. A missing asset is logged and skipped, so the remaining files are
                    // still copied.
                    file_to_copy = myapp.position_to_file(QuranMetadata.primary_duas[j][0], QuranMetadata.primary_duas[j][1]);

                    try {
                        InputStream copy_test = getAssets().open("dua_sound/" + file_to_copy);
                        File sample_copy = new File(myapp.dua_path, file_to_copy);
                        copyFiles_to_SD(dua_file_path, copy_test, sample_copy);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                for (int j = 0; j < QuranMetadata.related_duas.length; j++) {

                    file_to_copy = myapp.position_to_file(QuranMetadata.related_duas[j][0], QuranMetadata.related_duas[j][1]);

                    try {
                        InputStream copy_test = getAssets().open("dua_sound/" + file_to_copy);
                        File sample_copy = new File(myapp.dua_path, file_to_copy);
                        copyFiles_to_SD(dua_file_path, copy_test, sample_copy);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Initialize default qari
            File test_file = new File(myapp.KITKAT_mExternalStorageDirectory_Path + myapp.default_qari_directory + "/001001.mp3");
            File hajjaj_sample_file = new File(myapp.test_qari_path + "65001001.mp3");

            if (test_file.exists()) {

                if (!hajjaj_sample_file.exists()) {
                    String qari_prepend = "";

                    File test_qari_path = new File(myapp.test_qari_path);

                    // Copies the samples numbered 65 to 68 inclusive, four files in all. For j =
                    // 66, the file name is "66001001.mp3". This runs only when 65001001.mp3 is
                    // missing.
                    for (int j = 65; j <= 68; j++) {
                        qari_prepend = Integer.toString(j);
                        String filename_to_copy = qari_prepend + "001001.mp3";

                        try {
                            InputStream copy_test = getAssets().open("samples/" + qari_prepend + "001001.mp3");
                            File sample_copy = new File(test_qari_path, filename_to_copy);
                            copyFiles_to_SD(test_qari_path, copy_test, sample_copy);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Log.i("INFO:", "file path already exists so skipping copy");
                }

            } else {
                // First-time path: creates the self-recording folder, copies one sample per qari
                // listed in the database, then copies the first seven audio files for the default
                // qari and the English translation.
                new File(myapp.current_self_recording_path).mkdirs();

                File external_path = new File(myapp.KITKAT_mExternalStorageDirectory_Path + myapp.default_qari_directory);
                File english_path = new File(myapp.english_translation_path);
                File test_qari_path = new File(myapp.test_qari_path);
                String base_pre = "00100";
                String filename_to_copy;
                String english_filename;

                Log.i("INFO:", "copying initial surah & test qari samples");

                String[] selectionvars = null;

                String qari_query = "SELECT _id FROM public_qari_list";

                // Each qari _id becomes the sample file name prefix. For example, id 12 gives
                // "12001001.mp3". Ids without a matching asset are logged and skipped.
                Cursor qari_info = myapp.mydb.rawQuery(qari_query, selectionvars);
                int qari_count = qari_info.getCount();
                int qari_id = 0;

                for (int j = 0; j < qari_count; j++) {
                    qari_info.moveToPosition(j);
                    qari_id = qari_info.getInt(0);
                    filename_to_copy = qari_id + "001001.mp3";

                    try {
                        InputStream copy_test = getAssets().open("samples/" + filename_to_copy);
                        File sample_copy = new File(test_qari_path, filename_to_copy);
                        copyFiles_to_SD(test_qari_path, copy_test, sample_copy);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Appending j to "00100" gives "001001.mp3" through "001007.mp3". This naming only
                // holds for single-digit j.
                for (int j = 1; j <= 7; j++) {

                    filename_to_copy = base_pre + j + ".mp3";
                    english_filename = filename_to_copy;
                    File file_to_copy = new File(external_path, filename_to_copy);
                    File english_copy = new File(english_path, filename_to_copy);

                    try {
                        // Both assets are opened before either copy, so if either one is missing,
                        // neither file is written for that number.
                        InputStream copy = getAssets().open(filename_to_copy);
                        InputStream copy_eng = getAssets().open("english/" + english_filename);
                        copyFiles_to_SD(external_path, copy, file_to_copy);
                        copyFiles_to_SD(english_path, copy_eng, english_copy);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Copies a stream into copy_to and returns true only after the whole copy finishes. It
         * returns false, writing nothing, when the application's storage flags report external
         * storage as unavailable or read-only, or when an IOException occurs.
         */
        private boolean copyFiles_to_SD(File sd_path, InputStream copy_from, File copy_to)
        {

            boolean copied = false;

            // Media is available and writeable so we can use external media
            if (myapp.mExternalStorageAvailable && myapp.mExternalStorageWriteable) {

                try {

                    /* Make Directories */
                    boolean dirs_created_value = sd_path.mkdirs();
                    Log.i("ExternalStorage", "Making Directories: " + dirs_created_value);

                    OutputStream os = new FileOutputStream(copy_to);
                    byte[] buffer = new byte[1024];
                    int length;
                    // Reads until -1. The input stream is closed here only on the success path.
                    while ((length = copy_from.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    copy_from.close();
                    os.flush();
                    os.close();

                    Log.i("ExternalStorage", "Copy complete " + copy_to);
                    copied = true;
                }

                // That didn't work, b/c the sdcard is
                // most likely read-only
                catch (IOException e) {
                    Log.w("ExternalStorage", "Error writing " + copy_to, e);
                }
            }
            return (copied);
        }


    }
}
