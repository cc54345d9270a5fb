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

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TranslationDownloadService extends Service {
	private NotificationManager mNM;
	MyApplication app;
	/**
	 * Static, so other components can ask whether an instance has been created. It is set in
	 * onCreate and never cleared in this class.
	 */
	public static boolean serviceState = false;
	public static final String PARAM_IN_MSG = "imsg";
	public static final String PARAM_OUT2_MSG = "omsg2";
	public static final String TRANSLATION_SERVER_URL = "www.translations.example/translations/";

	Context mctx;
	
	
	//helper methods to lock power management so download can take advantage of the wake locks acquired. 
	PowerManager _powerManagement = null;
	PowerManager.WakeLock _wakeLock = null;
	WifiManager.WifiLock _wifiLock = null;

	/**
	 * A partial wake lock keeps the CPU running, and a full Wi-Fi lock keeps the radio up, while a
	 * long transfer runs with the screen off. Every exit path must call release_wake and
	 * release_wifi, or the locks stay held.
	 */
	public void get_locks() {
		if (_powerManagement == null) {
			_powerManagement = (PowerManager)getSystemService(Context.POWER_SERVICE);
		}
		if (_wakeLock == null) {
			// Created once and reused. Each call acquires it again, so a reference-counted lock
			// would need a matching number of releases.
			_wakeLock = _powerManagement.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "0 power lock for file transfer");
		}

		_wakeLock.acquire();
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager!=null) {
			_wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "0 wifi lock for file transfer");
			_wifiLock.acquire();
		}
	}

	public void release_wifi() {
		if (_wifiLock!=null) {
			if (_wifiLock.isHeld()) {
				_wifiLock.release();
			}
		}
	}
	public void release_wake() {
		if (_wakeLock!=null) {
			if (_wakeLock.isHeld()) {
				_wakeLock.release();
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		serviceState = true;
		app = (MyApplication) getApplication();
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mctx = this;


	}

	/**
	 * Work runs on a new thread because onStartCommand runs on the main thread, which network and
	 * database work would block.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// download and install run on a background thread

		Runnable runnable = new Runnable() {

			// The start time, taken once per command, serves as the notification id. Progress
			// updates for one download replace each other, while separate downloads get separate
			// notifications.
			long unique_id = System.currentTimeMillis(); // makes a unique
															// int number for
															// the notification
															// for each file
															// downloaded
            boolean download_error = false;
			@Override
			public void run() {

				String translation_table=null;
				String translation_name=null;
				int translation_id=-1;
				int translation_file_size=0;
				Bundle extra = intent.getExtras();
				Log.d("URL", "Service for downloading translation started ");
				if (extra != null) {
					translation_table = extra.getString("translation_table");
					translation_name = extra.getString("translation_name");
					translation_id = extra.getInt("translation_id");
					translation_file_size = extra.getInt("translation_file_size");
				}

				
				get_locks();

				//prepare output directory
				File file = null;
				try {
					File external_path = new File(app.temp_download_translation_path);
					String url_to_file = "https://"+  TRANSLATION_SERVER_URL  + translation_table + ".txt";
					URL url = new URL(url_to_file);
					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					c.setRequestMethod("GET");
					c.setDoOutput(true);
					c.connect();
					Log.v("DEBUG:","Connected to " + url_to_file);
					c.getContentLength();
					file = new File(external_path, "translation.txt");
					FileOutputStream fos = new FileOutputStream(file);
					InputStream is = c.getInputStream();
					int downloadedSize = 0;
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					// Progress moves in 10% steps. For example, a size of 500000 bytes adds 10%
					// after about every 50000 bytes read. A missing or 0 size makes the step 0, so
					// every read adds 10%.
					int download_increments = (int) (translation_file_size/10);
					int increment_bucket = 0;  //used to tell when we get downloadincrements filled
					int trans_pct_complete = 0;

					// The application-wide stop flag is checked between reads, so a cancel takes
					// effect within one 1024-byte buffer.
					while ((bufferLength = is.read(buffer)) > 0 && !TranslationDownloadService.this.app.stop_trans_download_req) {
						fos.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						increment_bucket += bufferLength;
						if (increment_bucket >= download_increments)  {
							trans_pct_complete += 10;
							updateProgress(trans_pct_complete, translation_name, translation_id);
							increment_bucket = 0;
						}
					}
					Log.v("DEBUG:","Filesize is " + downloadedSize);
					fos.close();

				} catch (MalformedURLException e) {
					Log.e("DownloadTranslation:", "Error downloading translation " + translation_name);
					e.printStackTrace();
                    download_error = true;
				} catch (IOException e) {
					Log.e("DownloadTranslation:", "Error downloading translation " + translation_name);
					e.printStackTrace();
                    download_error = true;
				}

				release_wifi();
				if (download_error) {
                    //Before next file download is able to start, let download thread know this one is done.
                    TranslationDownloadService.this.app.translation_downloading = "";
                    TranslationDownloadService.this.app.is_translation_downloading = false;
                    showNotification(translation_name +  "  download failed, try again...", translation_name, translation_id, 0);
                    release_wake();
				} else {
					// A download that stopped early because of a cancel skips installation, and
					// the stop flag is cleared so the next download is not cancelled at once.
					if (!TranslationDownloadService.this.app.stop_trans_download_req) {
						TranslationDownloadCompleted(file, translation_table, translation_name, translation_id);
					} else {
						TranslationDownloadService.this.app.stop_trans_download_req= false;
						//Before next file download is able to start, let download thread know this one is done.
						TranslationDownloadService.this.app.translation_downloading = "";

						// Set back to initial status to let download thread know it can continue
						TranslationDownloadService.this.app.is_translation_downloading = false;
						release_wake();
					}
				}
			}

			public void updateProgress(int file_pct_complete, String file_name, int trans_id) {
				
				showNotification("Downloading Translation " + file_pct_complete + "% complete   - touch to cancel", file_name, trans_id, file_pct_complete);				
				
			}

			void showNotification(String notification_text, String translation_name, int trans_id, int progress_pct) {

						// define the notification layout
						RemoteViews contentView2 = new RemoteViews(getPackageName(), R.layout.download_notification);
						contentView2.setTextViewText(R.id.download_1, "Downloading Translation " + translation_name);
						contentView2.setTextViewText(R.id.download_2, notification_text);
						contentView2.setImageViewResource(R.id.download_img, R.drawable.icon);
						contentView2.setProgressBar(R.id.download_progress, 100, progress_pct, false);

						// touching the notification sends a cancel request
						// for this translation to SwitchBoard
						Intent cancel_dl = new Intent(mctx, SwitchBoard.class);
						cancel_dl.putExtra("cancel_trans_dl", translation_name);

						cancel_dl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// Request code 30 is shared by every download. FLAG_UPDATE_CURRENT
						// therefore replaces the extras, and the latest notification decides which
						// translation name the cancel request carries.
						PendingIntent cancel_download = PendingIntent.getService(mctx, 30, cancel_dl, PendingIntent.FLAG_UPDATE_CURRENT);

						final Notification notification = new Notification(R.drawable.icon, "Started downloading translation " + translation_name, System.currentTimeMillis());

						// remove the notification once it is touched
						notification.flags |= Notification.FLAG_AUTO_CANCEL;

						Intent contentIntent = new Intent(mctx, Splash.class);
						contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						notification.icon = R.drawable.icon; // could be any
																// icon for the
																// notification
																// bar
						notification.contentView = contentView2;
						notification.contentIntent = cancel_download;
						// unique_id keeps each notification separate in the
						// notificationmanager
						mNM.notify((int) unique_id, notification);
					
			}



			public void TranslationDownloadCompleted(File translation_file, String translation_table, String translation_name, int translation_id) {


				
				release_wifi();

				//Empty it out if it has any data in the table
				app.mydb.delete(translation_table, null, null);

				int rows_inserted = 0;
				try 
				{ 


					// Open the downloaded translation file
					FileInputStream fstream = new FileInputStream(translation_file);
					// Get the object of DataInputStream 
					DataInputStream in = new DataInputStream(fstream);
					BufferedReader br = new BufferedReader(new InputStreamReader(in)); 
					String strLine; 
					int row_bucket=0;
					int row_pct_complete=0;
					//Read File Line By Line
					app.mydb.beginTransaction();
					try {
						// Each line is expected as text~aya~sura~_id. A line with fewer than 4
						// fields throws, which rolls back the whole install and leads to the
						// cancelled path below.
						while ((strLine = br.readLine()) != null && !app.stop_trans_download_req) {  //Read Line by Line, fields separated by ~

							String[] split_translation = strLine.split("~");
							//Insert the translation text into the database

							ContentValues data_to_insert = new ContentValues();
							data_to_insert.put("text", split_translation[0]);
							data_to_insert.put("aya", split_translation[1]);
							data_to_insert.put("sura", split_translation[2]);
							data_to_insert.put("_id", split_translation[3]);
							long rowid = app.mydb.insert(translation_table, null, data_to_insert);
							rows_inserted++;
							if (rowid == -1)
								System.out.println("Row " + rows_inserted + " failed to insert.");

							row_bucket++;
							// 62 rows make one percent, because 6236 / 62 is about 100. A full
							// install therefore reports up to 100%.
							if (row_bucket==62) {
								row_pct_complete++;
								showNotification(translation_name + " " + row_pct_complete + "% installation complete - touch to cancel", translation_name, translation_id, row_pct_complete);
								row_bucket=0;
							}
						}
						app.mydb.setTransactionSuccessful();
					} finally {
						app.mydb.endTransaction();
					}
					in.close();  
					translation_file.delete(); //deletes tmp text file


				} catch (Exception e){//Catch exception if any 
					System.err.println("Error: " + e.getMessage()); 
					rows_inserted = 0;
				}


				Log.v("DEBUG:","Rows inserted " + rows_inserted);
				// Exactly 6236 rows means the whole text was read. A stop request or a shorter
				// file falls to the else branch.
				if (rows_inserted == 6236 ) { //6236 quranic verses; fewer rows means a cancelled or truncated install

					//update translations table and tell user it was successful here.
					ContentValues data_to_update = new ContentValues();
					data_to_update.put("download_status",1);

					int rows_updated = app.mydb.update("public_quran_translations", data_to_update,"table_name=?",new String[] { translation_table });
					// The table is marked as downloaded only when exactly one catalogue row
					// matches. Otherwise the busy flags stay set.
					if(rows_updated==1) {
						showNotification(translation_name + " translation install complete", translation_name, translation_id, 100);

						//Before next file download is able to start, let download thread know this one is done.
						app.translation_downloading = "";
						app.is_translation_downloading = false;
						app.set_translations_downloaded(translation_id);
					} 

				} else {
					app.translation_downloading = "";
					app.is_translation_downloading = false;
					app.stop_trans_download_req= false;

					showNotification("Translation installation cancelled", translation_name, translation_id, 0);
				}
				// The wake lock is released on every outcome of the install.
				release_wake();
			}



		};
		Thread t = new Thread(runnable);
		t.start();

		// If the process is killed, the service is not restarted, so an interrupted download has
		// to be requested again.
		return Service.START_NOT_STICKY;
	}

}
