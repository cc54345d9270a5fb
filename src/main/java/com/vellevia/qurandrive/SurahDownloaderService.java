/*
 * Downloads Quran recitation audio one ayah file at a time, for up to three selected qaris, in a
 * background thread that each start command launches. The thread copies the qari selection and
 * downloaded-surah maps from the application object, holds wake and Wi-Fi locks, and then fetches
 * either one surah or, for download option 1, that surah followed by every surah from 1 to 114
 * that is not yet recorded. Cancel requests and download status are shared through the
 * application's flags and maps. Completed surahs are written to the database and announced by
 * broadcast, and progress shows in a notification that is updated in place and cancels the
 * download when touched. When the work ends, the thread releases the locks and stops the service.
 */
package com.vellevia.qurandrive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Started service that returns no binder and does all of its work on a new thread for each start
 * command, so fields of the runnable are per run while the lock fields below are shared by every
 * run in the service.
 */
public class SurahDownloaderService extends Service {

    public static final String PARAM_IN_MSG = "imsg";
    /**
     * Broadcast extras: this key carries the surah number and the next carries the qari name, in
     * both the completed and the failed broadcasts.
     */
    public static final String PARAM_OUT_MSG = "omsg";
    public static final String PARAM_OUT2_MSG = "omsg2";
    //Set once the service has been created
    public static boolean serviceState = false;
    /**
     * Number of extra attempts after the first one fails, so each ayah is tried at most four times
     * (retry_count runs from 0 to 3).
     */
    public static final int retry_limit = 3;
    MyApplication app;
    private NotificationManager mNM;
    Context mctx;

    //For run locking
    PowerManager _powerManagement = null;
    /**
     * Both locks are reused across runs. The wake lock is created once and then re-acquired, while
     * get_locks replaces the Wi-Fi lock with a new one on each call.
     */
    PowerManager.WakeLock _wakeLock = null;
    WifiManager.WifiLock _wifiLock = null;

    @Override
    public void onCreate() {
        //Set that the service is running
        serviceState = true;
        //app instance
        app = (MyApplication) getApplication();
        // Fetched once here because every notification from the download threads is posted through
        // it.
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mctx = this;

    }

    /**
     * Builds an anonymous Runnable that captures the intent and runs it on a new thread, so this
     * method returns at once and the service stays alive until the thread calls stopSelf.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //The thread that will be used to download the files
        Runnable runnable = new Runnable() {
            // Zip path and target directory, set by Decompress and read by unzip and _dirChecker.
            private String _zipFile;
            private String _location;
            private int msurah_num;
            int mqari_id;
            String selected_qari_dir;
            int surah_to_dl;
            int mzip_available;
            int ayah_count;
            // Stays -1 when the intent has no extras, which sends run into the single-surah
            // branch.
            int download_option = -1;
            // Accumulates failed ayah numbers across the whole run, for example " 5" after the
            // first failure and " 5, 9" after the second.
            private String ayahs_with_errors = "";
            //Media directory of each qari being downloaded
            File[] external_path = new File[3];
            // Taken when the runnable is built. Adding a surah number to it gives that surah its
            // own notification id, which stays the same for every update in this run.
            long unique_id = System.currentTimeMillis();
            boolean download_error = false;
            Qari[] downloading_qaris = new Qari[3];
            // Per-qari copies of the application's downloaded maps, keyed by surah number with the
            // qari id as value. download_ayah_by_ayah skips any surah already present.
            TreeMap[] surahs_downloaded = new TreeMap[3];
            //Name of the qari currently downloading
            String qari_downloading;
            // Starts at 1 because slot 0 is always copied. Each later slot whose Qari reports
            // isSet adds one, and download_ayah_by_ayah loops over the first qaris_to_check slots.
            int qaris_to_check = 1;

            // Gets the power manager and wake lock lazily and acquires a partial wake lock, so the
            // CPU keeps running while the screen is off. If a WifiManager is available, it also
            // acquires a full Wi-Fi lock so the radio stays up during transfers.
            public void get_locks() {
                if (_powerManagement == null) {
                    _powerManagement = (PowerManager) getSystemService(Context.POWER_SERVICE);
                }
                if (_wakeLock == null) {
                    _wakeLock = _powerManagement.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "0 power lock for file transfer");
                }

                // Wake locks are reference counted by default, so this single acquire pairs with
                // the single release in release_locks at the end of run.
                _wakeLock.acquire();

                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    _wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, ("0 wifi lock for file transfer"));
                    _wifiLock.acquire();
                }
            }

            // Releases only locks that are currently held, so calling it when get_locks could not
            // create the Wi-Fi lock, or after a release, does nothing.
            public void release_locks() {
                if (_wifiLock != null) {
                    if (_wifiLock.isHeld()) {
                        _wifiLock.release();
                    }
                }
                if (_wakeLock != null) {
                    if (_wakeLock.isHeld()) {
                        _wakeLock.release();
                    }
                }
            }

            // Thread body. It reads the extras, copies the selection, takes the locks, downloads
            // according to download_option, and always ends by releasing the locks and stopping
            // the service.
            @Override
            public void run() {
                //Get all the info in the intent
                Bundle extra = intent.getExtras();

                //If there are extras, retrieve the download option, surah and ayah count
                Log.d("URL", "I'm in the service on start ");
                if (extra != null) {
                    // Bundle.getInt returns 0 for a missing key, so an absent surah or ayah count
                    // becomes 0.
                    download_option = extra.getInt("download_option");
                    surah_to_dl = extra.getInt("surah_to_download");
                    ayah_count = extra.getInt("ayah_count");
                }

                //Copy the selected qaris for this download
                downloading_qaris[0] = new Qari();
                // Copies the first selected qari field by field into a fresh Qari, so this run
                // keeps its own directory, id and name even if the application's selection object
                // is changed during the download.
                downloading_qaris[0].setFull_media_path(app.selected_qaris[0].getFull_media_path());
                downloading_qaris[0].setSelected_qari_directory(app.selected_qaris[0].getSelected_qari_directory());
                downloading_qaris[0].setSelected_qari_id(app.selected_qaris[0].getSelected_qari_id());
                downloading_qaris[0].setSelected_qari_name(app.selected_qaris[0].getSelected_qari_name());
                downloading_qaris[0].setSelected_qari_rate(app.selected_qaris[0].getSelected_qari_rate());
                downloading_qaris[0].setSelected_zip_available(app.selected_qaris[0].getSelected_zip_available());

                //Get the downloaded surah list for the first qari
                surahs_downloaded[0] = new TreeMap<Integer, Integer>(app.surahs_downloaded[0]);

                //set the external path
                external_path[0] = new File(downloading_qaris[0].getFull_media_path());
                external_path[0].mkdirs();

                //For second qari
                downloading_qaris[1] = new Qari();
                downloading_qaris[1].setFull_media_path(app.selected_qaris[1].getFull_media_path());
                downloading_qaris[1].setSelected_qari_directory(app.selected_qaris[1].getSelected_qari_directory());
                downloading_qaris[1].setSelected_qari_id(app.selected_qaris[1].getSelected_qari_id());
                downloading_qaris[1].setSelected_qari_name(app.selected_qaris[1].getSelected_qari_name());
                downloading_qaris[1].setSelected_qari_rate(app.selected_qaris[1].getSelected_qari_rate());
                downloading_qaris[1].setSelected_zip_available(app.selected_qaris[1].getSelected_zip_available());
                // Slots 1 and 2 get a downloaded map and a media directory only when isSet is
                // true, and only then are they counted in qaris_to_check.
                if (downloading_qaris[1].isSet()) {
                    qaris_to_check++;
                    surahs_downloaded[1] = new TreeMap<Integer, Integer>(app.surahs_downloaded[1]);
                    external_path[1] = new File(downloading_qaris[1].getFull_media_path());
                    external_path[1].mkdirs();
                }

                //For third qari
                downloading_qaris[2] = new Qari();
                downloading_qaris[2].setFull_media_path(app.selected_qaris[2].getFull_media_path());
                downloading_qaris[2].setSelected_qari_directory(app.selected_qaris[2].getSelected_qari_directory());
                downloading_qaris[2].setSelected_qari_id(app.selected_qaris[2].getSelected_qari_id());
                downloading_qaris[2].setSelected_qari_name(app.selected_qaris[2].getSelected_qari_name());
                downloading_qaris[2].setSelected_qari_rate(app.selected_qaris[2].getSelected_qari_rate());
                downloading_qaris[2].setSelected_zip_available(app.selected_qaris[2].getSelected_zip_available());
                if (downloading_qaris[2].isSet()) {
                    qaris_to_check++;
                    surahs_downloaded[2] = new TreeMap<Integer, Integer>(app.surahs_downloaded[2]);
                    external_path[2] = new File(downloading_qaris[2].getFull_media_path());
                    external_path[2].mkdirs();
                }

                // Locks are taken only after the selection is copied and are held until every
                // branch below has finished.
                get_locks();

                //All systems go!
                if (download_option == 1) {
                    // The requested surah goes first. If it is neither cancelled nor failed, the
                    // loop walks surahs 1 through 114, and the surahs already in surahs_downloaded
                    // are skipped inside download_ayah_by_ayah.
                    download_ayah_by_ayah(surah_to_dl);
                    //Check to see if the current user wanted to cancel (or there was an error) and stop downloading
                    boolean check_single = check_cancel_error_dl(surah_to_dl);

                    //Otherwise continue the download
                    if (!check_single) {
                        //Continue downloading all the surahs
                        for (int m = 1; m <= 114; m++) {
                            //Check to see if we have space available.  If not, then stop!
                            if (!app.isSpaceAvailable()) {
                                // Running out of space is treated as a cancel: setting the flag
                                // makes check_cancel_error_dl clear it, post the cancelled
                                // notification for surah m and return before the break.
                                app.stop_surah_download_req = true;
                                check_cancel_error_dl(m);
                                break;
                            }
                            //Only download while no request to stop the multi download was made
                            if (!app.stop_surah_download_req) {
                                //Make sure we have the correct ayah count for each surah
                                ayah_count = QuranMetadata.SURAH_AYAH_COUNT[m - 1];
                                // ayah_count is reset from the metadata table first, because the
                                // value from the intent belongs only to the first surah and is
                                // used as the progress total.
                                download_ayah_by_ayah(m);
                                //Check to see if the current user wanted to cancel (or there was an error) and stop downloading
                                boolean check_cancel = check_cancel_error_dl(m);

                                //Break the for loop 
                                if (check_cancel) {
                                    break;
                                }
                            }
                        }
                    }


                } else {
                    // Any option other than 1 downloads only the requested surah and reports a
                    // cancel or error once.
                    download_ayah_by_ayah(surah_to_dl);
                    check_cancel_error_dl(surah_to_dl);
                }
                release_locks();
                // Stops the service once this thread's downloads and lock release are done.
                stopSelf();

                Log.d("URL", "I'm in the runnable");
            }

            //Check to see if the current user wanted the download to be cancelled or there was an error
            public boolean check_cancel_error_dl(int surah_to_dl) {
                //True when the download was cancelled or failed
                boolean stop_or_error = true;
                // A cancel takes precedence over an error. The stop flag is cleared here, so each
                // cancel request is consumed by exactly one check. Returns true for a cancel or an
                // error, which tells the caller to stop looping.
                if (app.stop_surah_download_req) {
                    app.stop_surah_download_req = false;
                    app.is_downloading = false;
                    //Take this off the downloads list if this was cancelled in the middle
                    if (app.surahs_downloading.containsKey(surah_to_dl)) {
                        // An early return from download_ayah_by_ayah leaves the surah in the
                        // downloading map, so it is removed here when the run is cancelled or
                        // fails.
                        app.surahs_downloading.remove(Integer.valueOf(surah_to_dl));
                    }

                    showNotification("Downloading surah cancelled", "Surah " + QuranMetadata.surah_desc[surah_to_dl - 1] + " - " + qari_downloading, surah_to_dl, 0, 1);
                } else if (download_error) {
                    //Take this off the downloads list if this failed in the middle
                    if (app.surahs_downloading.containsKey(surah_to_dl)) {
                        app.surahs_downloading.remove(Integer.valueOf(surah_to_dl));
                    }
                    app.is_downloading = false;
                    //Create intent to alert app that the download missed an ayah
                    Intent broadcastIntent = new Intent();
                    // The failure broadcast uses the same action as a completed download and adds
                    // the failed ayah list under download_error, so receivers can tell the two
                    // apart.
                    broadcastIntent.setAction("com.mamlambo.intent.action.SURAH_DOWNLOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(PARAM_OUT_MSG, surah_to_dl);
                    broadcastIntent.putExtra(PARAM_OUT2_MSG, qari_downloading);
                    broadcastIntent.putExtra("download_error", ayahs_with_errors);
                    sendBroadcast(broadcastIntent);
                    showNotification("Ayahs " + ayahs_with_errors + " failed to download, try again.", "Surah " + QuranMetadata.surah_desc[surah_to_dl - 1] + " - " + qari_downloading, surah_to_dl, 0, 1);
                }
                //There was no error, and the user didn't want to cancel, keep going
                else {
                    stop_or_error = false;
                }
                return stop_or_error;
            }

            //Check if the surah already exists, if not, download
            public boolean download_ayah_by_ayah(int surah_to_download) {
                //for each qari
                //do we have the file to download already?  If yes then skip
                boolean all_downloaded = false;
                // Marks the application busy before any qari is checked. Each qari missing the
                // surah is registered as downloading, has its ayahs fetched in order with a
                // progress update after each one, and is recorded through surahDownloadCompleted.
                app.is_downloading = true;

                //This is all of the qaris we're trying to download to
                for (int j = 0; j < qaris_to_check; j++) {
                    //check if the surah exists already
                    if (!surahs_downloaded[j].containsKey(surah_to_download)) {
                        qari_downloading = downloading_qaris[j].getSelected_qari_name();
                        //Add the surah to the list surahs being downloaded.
                        app.set_surah_downloading(surah_to_download, downloading_qaris[j].getSelected_qari_id());
                        updateProgress(0, ayah_count, surah_to_download, downloading_qaris[j].getSelected_qari_name());

                        // The loop bound comes from the metadata table, while the progress total
                        // is ayah_count. For example, a 7-ayah surah yields the files for ayahs 1
                        // through 7.
                        for (int i = 1; i <= QuranMetadata.SURAH_AYAH_COUNT[surah_to_download - 1]; i++) {
                            boolean download_success = download_ayah(surah_to_download, i, j);
                            if (app.stop_surah_download_req || !download_success) {
                                // Returns false on a cancel or on the first ayah that exhausted
                                // its retries, skipping the remaining qaris and leaving the
                                // cleanup of the downloading entry to check_cancel_error_dl.
                                return all_downloaded;
                            } else {
                                updateProgress(i, ayah_count, surah_to_download, downloading_qaris[j].getSelected_qari_name());
                            }
                        }
                        surahDownloadCompleted(surah_to_download, j);
                    }
                }

                //Remove the surah from the downloads list
                if (app.surahs_downloading.containsKey(surah_to_download)) {
                    app.surahs_downloading.remove(Integer.valueOf(surah_to_download));
                }
                // Returns true only when every qari either already had the surah or finished all
                // of its ayahs.
                return true;
            }

            //Download one ayah file for the given surah and qari, retrying on failure
            public boolean download_ayah(int surah_to_download, int i, int qari_index) {
                // Loops while an attempt asks for a retry. A request exception, a null response, a
                // non-200 status or a saved file shorter than 5 bytes each counts as a failed
                // attempt.
                boolean retry;
                int retry_count = 0;
                do {
                    retry = false;
                    try {

                        String current_ayah_file = position_to_file(surah_to_download, i);
                        // Builds the ayah URL from the qari's server directory and the padded file
                        // name, for example surah 2, ayah 15 gives 002015.mp3.
                        String url_to_file = "http://everyayah.com/data/" + downloading_qaris[qari_index].selected_qari_directory + "/" + current_ayah_file;
                        //Validates the URL
                        new URL(url_to_file);
                        // A new client and connection manager are built on every attempt,
                        // registering plain sockets on port 80 and TLS on port 443.
                        HttpParams params = null;
                        params = new BasicHttpParams();
                        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
                        HttpProtocolParams.setUseExpectContinue(params, true);
                        SchemeRegistry schReg = new SchemeRegistry();
                        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
                        HttpClient httpclient = new DefaultHttpClient(conMgr, params);
                        HttpGet test = new HttpGet(url_to_file);
                        HttpResponse response = null;
                        try {
                            response = httpclient.execute(test);
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //No response, handle like any other download failure
                        if (response == null) {
                            // Throwing here sends a missing response into the same IOException
                            // retry path as a network error.
                            throw new IOException("No response for " + url_to_file);
                        }
                        //Error status, handle like any other download failure
                        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            throw new IOException("Status " + response.getStatusLine().getStatusCode() + " for " + url_to_file);
                        }

                        // Overwrites any earlier partial file for this ayah in the qari's media
                        // directory.
                        File file = new File(external_path[qari_index], current_ayah_file);
                        FileOutputStream fileOutput = new FileOutputStream(file);
                        InputStream inputStream = response.getEntity().getContent();
                        int downloadedSize = 0;

                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;

                        // Copies the body in 1 KB chunks until read returns -1 at the end of the
                        // stream.
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                            downloadedSize += bufferLength;

                        }

                        fileOutput.flush();
                        fileOutput.close();
                        inputStream.close();
                        //Check to see if the file download was complete
                        if (file.length() < 5) {
                            // A file of 0 to 4 bytes is taken as an incomplete download. It is
                            // retried while retry_count is below 3, and after that the ayah is
                            // recorded as failed.
                            if (retry_count < retry_limit) {
                                retry = true;
                                retry_count++;
                            } else {
                                retry = false;
                                download_error = true;
                                if (ayahs_with_errors.length() == 0) {
                                    ayahs_with_errors = ayahs_with_errors + " " + i;
                                } else {
                                    ayahs_with_errors = ayahs_with_errors + ", " + i;
                                }
                            }
                        }

                    } catch (MalformedURLException e) {
                        // MalformedURLException is a subclass of IOException, so it must be caught
                        // first. Both handlers apply the same retry count and error recording.
                        Log.e("DownloadQariSurah:", "Error downloading ayah " + i + " for Qari " + qari_downloading);
                        e.printStackTrace();
                        if (retry_count < retry_limit) {
                            retry = true;
                            retry_count++;
                        } else {
                            retry = false;
                            download_error = true;
                            if (ayahs_with_errors.length() == 0) {
                                ayahs_with_errors = ayahs_with_errors + " " + i;
                            } else {
                                ayahs_with_errors = ayahs_with_errors + ", " + i;
                            }
                        }
                    } catch (IOException e1) {
                        Log.e("DownloadQariSurah:", "Error downloading ayah " + i + " for Qari " + qari_downloading);
                        e1.printStackTrace();
                        if (retry_count < retry_limit) {
                            retry = true;
                            retry_count++;
                        } else {
                            retry = false;
                            download_error = true;
                            if (ayahs_with_errors.length() == 0) {
                                ayahs_with_errors = ayahs_with_errors + " " + i;
                            } else {
                                ayahs_with_errors = ayahs_with_errors + ", " + i;
                            }
                        }
                    }
                } while (retry);
                // The result depends on the run-wide download_error flag rather than only on this
                // ayah's attempts.
                if (download_error) {
                    return false;
                } else {
                    return true;
                }
            }

            // An ayah of -1 posts nothing. Otherwise the percentage is ayah / total * 100 with one
            // decimal, for example 3 of 7 gives 42.9%.
            public void updateProgress(int ayah, int total_ayahs, int surah_to_dl, String qari_downloading) {
                if (ayah != -1) {
                    float pct_comp = ((float) ayah / total_ayahs) * 100;
                    showNotification(ayah + "/" + total_ayahs + " ayahs (" + String.format("%.1f", pct_comp) + "% complete) - touch to cancel", "Surah " + QuranMetadata.surah_desc[surah_to_dl - 1] + " - " + qari_downloading, surah_to_dl, ayah, 1);
                }
            }

            // Percentage form used while installing from a zip, where the progress bar runs from 0
            // to 100.
            public void updateProgress(String pct_complete, int surah_to_dl, String qari_downloading, int progress) {
                showNotification(pct_complete + "% complete  - touch to cancel", "Surah " + QuranMetadata.surah_desc[surah_to_dl - 1][0] + " - " + qari_downloading, surah_to_dl, progress, 2);
            }

            // Rebuilds the custom notification view on every call. With type 1 the bar's maximum
            // is the surah's ayah count, with type 2 it is 100, and any other type leaves the bar
            // untouched.
            void showNotification(String message, String title, int surah_to_dl, int current_progress, int type) {


                RemoteViews remoteViews2 = new RemoteViews(getPackageName(), R.layout.download_notification);

                remoteViews2.setTextViewText(R.id.download_1, "Downloading Surah " + surah_to_dl + ": " + QuranMetadata.surah_desc[surah_to_dl - 1][0] + " - " + qari_downloading);
                remoteViews2.setTextViewText(R.id.download_2, message);
                remoteViews2.setImageViewResource(R.id.download_img, R.drawable.icon);


                if (type == 1) {
                    remoteViews2.setProgressBar(R.id.download_progress, QuranMetadata.SURAH_AYAH_COUNT[surah_to_dl - 1], current_progress, false);
                } else if (type == 2) {
                    remoteViews2.setProgressBar(R.id.download_progress, 100, current_progress, false);
                }
                // Touching the notification sends the surah number and qari name to SwitchBoard as
                // a service start through PendingIntent.getService. That start is how a cancel is
                // requested.
                Intent cancel_dl = new Intent(mctx, SwitchBoard.class);
                cancel_dl.putExtra("cancel_dl", surah_to_dl);
                cancel_dl.putExtra("qari", qari_downloading);
                cancel_dl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Using the current time as the request code gives each update its own
                // PendingIntent instead of reusing an earlier one.
                PendingIntent cancel_download = PendingIntent.getService(mctx, (int) System.currentTimeMillis(), cancel_dl, PendingIntent.FLAG_UPDATE_CURRENT);


                // Auto-cancel dismisses the notification when it is touched, at the same moment
                // the cancel intent fires.
                Notification notification = new Notification(R.drawable.icon, "Downloading Surah " + surah_to_dl + " - " + qari_downloading, System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                Intent notificationIntent = new Intent();
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notification.icon = R.drawable.icon;
                notification.contentIntent = cancel_download;
                notification.contentView = remoteViews2;

                // The same id for a surah within a run replaces the previous progress notification
                // instead of stacking a new one.
                mNM.notify((int) (unique_id + surah_to_dl), notification);
            }

            // Clears the busy flag, and if no cancel or error is pending, inserts the qari and
            // surah pair into the database. Only after a successful insert does it update the
            // maps, send the completed broadcast and post a 100% notification.
            public void surahDownloadCompleted(int surah_number, int qari_index) {
                String qari_name = downloading_qaris[qari_index].getSelected_qari_name();
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mamlambo.intent.action.SURAH_DOWNLOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(PARAM_OUT_MSG, surah_number);
                broadcastIntent.putExtra(PARAM_OUT2_MSG, qari_name);
                app.is_downloading = false;
                //Only record the download if it was not cancelled and had no error
                if (!app.stop_surah_download_req && !download_error) {
                    //Save the data in the database
                    ContentValues data_to_insert = new ContentValues();
                    data_to_insert.put("id_qari_list", downloading_qaris[qari_index].getSelected_qari_id());
                    data_to_insert.put("id_quran_surah_meta", surah_number);

                    // SQLiteDatabase.insert returns -1 on failure, and in that case the surah
                    // stays unrecorded in both maps and no broadcast is sent.
                    if (app.mydb.insert("public_quran_qari_surah_list", "id_qari_list , id_quran_surah_meta", data_to_insert) != -1L) {
                        Log.d("DEBUG:", "Download of surah #" + surah_number + " Complete and written to db");
                        //Get the id of the qari to check where it fits in
                        int downloaded_qari_id = downloading_qaris[qari_index].getSelected_qari_id();
                        // Recording it locally makes the loop in run skip this surah for this qari
                        // later in the same run.
                        surahs_downloaded[qari_index].put(surah_number, downloaded_qari_id);
                        //Only mark the surah downloaded if the same qari is still selected at this index
                        if (downloaded_qari_id == app.selected_qaris[qari_index].getSelected_qari_id()) {
                            // The application's selection at this index may now be a different
                            // qari from the copy made at start. The application map is updated
                            // only when the ids still match.
                            app.set_surah_downloaded(qari_index, surah_number, downloaded_qari_id);
                            System.out.println("Setting the surah to downloaded");
                        }

                        sendBroadcast(broadcastIntent);

                        showNotification(QuranMetadata.SURAH_AYAH_COUNT[surah_number - 1] + "/" + QuranMetadata.SURAH_AYAH_COUNT[surah_number - 1] + " ayahs (100% complete)", "Surah " + QuranMetadata.surah_desc[surah_to_dl - 1] + " - " + qari_name, surah_to_dl, QuranMetadata.SURAH_AYAH_COUNT[surah_number - 1], 1);

                    } else {
                        Log.d("DEBUG:", "Download of surah #" + surah_number + " Failed To Write To DB");
                    }
                }
            }


            //Turn ayah position into mp3 file name
            public String position_to_file(Integer surah_pos, Integer ayah_pos) {
                //prepend the appropriate leading zeroes for the surah
                String surah_prepend = "";
                // Pads the surah and ayah numbers to three digits each and joins them, for example
                // 2 and 15 give 002015.mp3. Numbers with three or more digits are used unchanged.
                String surah_number_string = surah_pos.toString();

                if (surah_number_string.length() == 1) {
                    surah_prepend = "00";
                } else if (surah_number_string.length() == 2) {
                    surah_prepend = "0";
                }

                String mp3surahnum = surah_prepend + surah_number_string;

                String ayah_prepend = "";
                String ayah_number_string = ayah_pos.toString();

                //prepend the appropriate leading zeroes for the ayah
                if (ayah_number_string.length() == 1) {
                    ayah_prepend = "00";
                } else if (ayah_number_string.length() == 2) {
                    ayah_prepend = "0";
                }

                String mp3ayahnum = ayah_prepend + ayah_number_string;


                String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";

                Log.v("DEBUG:", "returning file string " + converted_filename);

                return converted_filename;
            }

            //Surah version
            public String position_to_file(Integer surah_pos) {
                //prepend the appropriate leading zeroes for the surah
                String surah_prepend = "";
                // Zip name for a whole surah, padded the same way, for example 2 gives 002.zip.
                String surah_number_string = surah_pos.toString();

                if (surah_number_string.length() == 1) {
                    surah_prepend = "00";
                } else if (surah_number_string.length() == 2) {
                    surah_prepend = "0";
                }

                String mp3surahnum = surah_prepend + surah_number_string;

                String converted_filename = mp3surahnum + ".zip";

                Log.v("DEBUG:", "returning file string " + converted_filename);

                return converted_filename;
            }

            //Decompress the stuff here
            void Decompress(String zipFile, String location) {

                // Must be called before unzip, which reads these fields. The trailing slash lets
                // entry names be appended directly, and _dirChecker with an empty name creates the
                // target directory.
                _zipFile = zipFile;
                _location = location + "/";

                _dirChecker("");


            }

            // Extracts every entry of _zipFile under _location. Directory entries are created, and
            // file entries are copied byte by byte with an installing progress update after each
            // file.
            public void unzip() {
                try {
                    FileInputStream fin = new FileInputStream(_zipFile);
                    ZipInputStream zin = new ZipInputStream(fin);
                    ZipEntry ze = null;
                    float ayah_num = 0;

                    while ((ze = zin.getNextEntry()) != null) {
                        Log.v("Decompress", "Unzipping " + ze.getName());

                        if (ze.isDirectory()) {
                            _dirChecker(ze.getName());
                        } else {
                            // Entry names are appended to _location as they are, so nested paths
                            // rely on their directory entries having been created earlier.
                            FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }

                            zin.closeEntry();
                            fout.close();

                            ayah_num++;
                            // Counts extracted files against the ayah count of surah_to_dl. For
                            // example, the 3rd file of a 7-ayah surah gives 42.857, which rounds
                            // to 43.
                            float current_prog = 100 * (ayah_num / QuranMetadata.SURAH_AYAH_COUNT[surah_to_dl - 1]);

                            updateProgress("Installing " + (Math.round(current_prog)), surah_to_dl, qari_downloading, (Math.round(current_prog)));

                        }

                    }

                    // A final 100 is always posted after the loop, even when the entry count
                    // differs from the ayah count.
                    updateProgress("Installing " + 100, surah_to_dl, qari_downloading, 100);

                    zin.close();

                } catch (Exception e) {
                    // Every failure, including a missing zip, is logged and ends extraction
                    // without being rethrown, so the caller gets no signal.
                    Log.e("Decompress", "unzip", e);
                }
            }

            // Creates the directory, with any missing parents, under _location when it is not
            // already a directory.
            private void _dirChecker(String dir) {
                File f = new File(_location + dir);

                if (!f.isDirectory()) {
                    f.mkdirs();
                }
            }
        };
        // Each start command gets its own thread and runnable state, so overlapping requests run
        // concurrently and share the lock fields and the application flags.
        new Thread(runnable).start();
        //do not restart the service if it is killed by the OS
        return START_NOT_STICKY;
    }

    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

}
