package com.vellevia.qurandrive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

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
import org.apache.http.protocol.HTTP;

/**
 * Started service that downloads English translation audio one ayah file at a time on a background
 * thread and records each finished surah in the database and in MyApplication.
 */
public class EnglishDownloaderService extends Service {
	
    
	/**
	 * Set true in onCreate; nothing in this class sets it back to false.
	 */
	public static boolean serviceState = false;
	Context mctx;
	public static final int retry_limit = 3;
	
	MyApplication app;
	
	String qari_downloading = "Ibrahim Walk";
	String selected_qari_dir = "English/Ibrahim_Walk_192kbps_TEST";
	private NotificationManager mNM;
	
	public static final String QARI_SERVER_URL = "everyayah.com/data/";
	
	public static final String PARAM_IN_MSG = "imsg";
    public static final String PARAM_OUT_MSG = "omsg";
    public static final String PARAM_OUT2_MSG = "omsg2";
    
    // Wake and wifi locks keep the CPU and wifi running while downloading
    PowerManager _powerManagement = null;
 	WakeLock _wakeLock = null;
 	WifiLock _wifiLock = null;		
    
 	// Acquires the wake and wifi locks; they are released at the end of the download runnable
	public void get_locks() {  
 		if (_powerManagement == null)
            _powerManagement = (PowerManager)getSystemService(Context.POWER_SERVICE);
 		if(_wakeLock == null)
 			_wakeLock = _powerManagement.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "0 power lock for file transfer");
        _wakeLock.acquire();	//prevent phone from going to sleep
		
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null )
		{
			_wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "0 wifi lock for file transfer");
			_wifiLock.acquire();
		}
	}
	
	public void release_wifi() {
		if(_wifiLock != null && _wifiLock.isHeld()) {
			_wifiLock.release();
		}
	}
		
	public void release_wake() {
		if(_wakeLock != null && _wakeLock.isHeld()) {
			_wakeLock.release();
		}
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    public void onCreate() {
    	serviceState = true;
        app = (MyApplication)this.getApplication();
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mctx = this;
    } 
    
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
		// create a runnable for handling web data connection
		Runnable runnable = new Runnable() {

			int download_option = -1; 	// 0 means download current surah, 1 means download all
			int surah_to_dl;
			int mqari_id;
			int ayah_count;
			// Time of start plus the surah number gives the notification id, so each surah in a
			// run gets its own notification and later updates for that surah replace it.
			long unique_id = System.currentTimeMillis();
			// Never reset to false, so after one failed ayah every later download_ayah call in the
			// same run returns false and check_cancel_error_dl keeps reporting the error.
			boolean download_error = false;
			// Accumulates failed ayah numbers across the whole run, e.g. " 3, 7"; the first entry
			// has a leading space.
			private String ayahs_with_errors = "";
			File external_path;
			
			public void run() {
				Bundle extra = intent.getExtras();
				Log.d("URL", "I'm in the service on start ");
				
				if(extra != null)
				{
					download_option = extra.getInt("download_option");
					surah_to_dl = extra.getInt("surah_to_download");
					ayah_count = extra.getInt("ayah_count");
					String file_path = extra.getString("external_path");
					// If the extras have no "external_path", getString returns null and the File
					// constructor throws on the worker thread.
					external_path = new File(file_path);
					external_path.mkdirs();
					Log.d("URL", "Surah to download is: " + surah_to_dl);
				}
				
				// Locks are taken only after the extras are read; every path below falls through
				// to release_wifi and release_wake.
				get_locks();
				
				// when downloading all, download the selected surah first, then every
				// surah that has not been downloaded yet
				if(download_option == 1)
				{
					download_surah(surah_to_dl);
					// The selected surah is downloaded first, so the loop below skips it once it
					// is marked downloaded. A cancel or an error ends the run.
					boolean stop = check_cancel_error_dl(surah_to_dl);
					
					for(int m_surah_num = 1; m_surah_num <= 114 && !stop; m_surah_num++)
					{						
						// check to make sure still space available for download
						if(!app.isSpaceAvailable())
						{
							app.stop_surah_download_req = true;
							// Clears the stop flag and posts the cancel notification, so the break
							// ends the loop with the flag already reset.
							check_cancel_error_dl(m_surah_num);
							break;
						}
						
						// Surahs already in english_downloaded are skipped, so re-running
						// "download all" only fetches the missing ones.
						if(!app.english_downloaded.containsKey(m_surah_num) && !app.stop_surah_download_req)
						{
							download_surah(m_surah_num);
							stop = check_cancel_error_dl(m_surah_num);
						}
					}
				}
				else {
					download_surah(surah_to_dl);
					check_cancel_error_dl(surah_to_dl);
				}
				
				
				release_wifi();
				release_wake();
				
				stopSelf(); // stop service
				Log.d("URL", "I'm in the runnable");
			
			}
			

			// Returns true when the user cancelled or an ayah failed, after clearing the
			// downloading state and notifying; returns false when the download may go on. Clearing
			// stop_surah_download_req here means a cancel is acted on only once.
			public boolean check_cancel_error_dl(int surah_to_dl) {

				boolean return_val = true;
				
				if(app.stop_surah_download_req) {
					// if download was cancelled by the user
					app.stop_surah_download_req = false;
					app.is_downloading = false;
					app.english_downloading.remove(Integer.valueOf(surah_to_dl));
					showNotification("Downloading english playback for surah cancelled", 
							"Surah " + QuranMetadata.surah_desc[surah_to_dl - 1] + " - " + qari_downloading, surah_to_dl, 0, 1);
				}
				else if(download_error) {
					app.english_downloading.remove(Integer.valueOf(surah_to_dl));
					app.is_downloading = false;
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mamlambo.intent.action.SURAH_DOWNLOADED");
				    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    broadcastIntent.putExtra(PARAM_OUT_MSG, surah_to_dl);
				    broadcastIntent.putExtra(PARAM_OUT2_MSG, qari_downloading);
				    broadcastIntent.putExtra("download_error", ayahs_with_errors);
				    sendBroadcast(broadcastIntent);
					
					showNotification("Ayahs " + ayahs_with_errors + " failed to download, try again.", 
							"Surah " + QuranMetadata.surah_desc[surah_to_dl - 1] + " - " + qari_downloading, surah_to_dl, 0, 1);
				}
				else {
					return_val = false;
				}
				
			return return_val;	
			}

			
			/**
			 * Downloads all the ayahs for a surah and updates the progress notification after each ayah
			 * 
			 * @param surah_to_download the surah to download
			 * @return true if the whole surah was downloaded, false on cancel or download error
			 */
			public boolean download_surah(int surah_to_download) {
				
				app.is_downloading = true;
				app.set_english_downloading(surah_to_download);
				// Progress 0 is ignored by updateProgress, so nothing is shown until the first
				// ayah finishes.
				updateProgress(0, ayah_count, surah_to_download, qari_downloading);

				// surah_to_download is 1-based, and SURAH_AYAH_COUNT is 0-based.
				for (int i = 1; i <= QuranMetadata.SURAH_AYAH_COUNT[surah_to_download - 1]; i++) {
					
					boolean download_success = download_ayah(surah_to_download, i);
					// The cancel flag is checked after each ayah, so a cancel takes effect only
					// once the current file has finished or failed.
					if(app.stop_surah_download_req)
						return false;
					if(!download_success)
						return false;
					
					updateProgress(i, ayah_count, surah_to_download, qari_downloading);
		            
				}

				surahDownloadCompleted(surah_to_download, qari_downloading);
				return true;	
			}
			

			// Downloads one ayah, retrying up to retry_limit more times (4 tries in all) on an
			// exception or a file under 5 bytes. Returns false if this or any earlier ayah in the
			// run failed.
			public boolean download_ayah(int surah_to_download, int i)
			{
				boolean retry = false;
				int retry_count = 0;
				
				do
				{
				retry = false;
				try {

					String current_ayah_file = position_to_file(surah_to_download, i);
					String url_to_file = "http://" + QARI_SERVER_URL + selected_qari_dir + "/" + current_ayah_file;

					Log.v("DEBUG:", "Connected to " + url_to_file);

					// A new client and connection manager are built for every attempt, and none is
					// shut down here.
					HttpParams httpParams = new BasicHttpParams();
					HttpProtocolParams.setVersion(httpParams,
							HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(httpParams,
							HTTP.ISO_8859_1);
					HttpProtocolParams.setUseExpectContinue(httpParams, true);

					SchemeRegistry schReg = new SchemeRegistry();
					schReg.register(new Scheme("http", PlainSocketFactory
							.getSocketFactory(), 80));
					schReg.register(new Scheme("https", SSLSocketFactory
							.getSocketFactory(), 443));
					ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
							httpParams, schReg);

					HttpClient httpclient = new DefaultHttpClient(
							conMgr, httpParams);
					
				       
					HttpGet test = new HttpGet(url_to_file);

					HttpResponse response = null;
					try {
						response = httpclient.execute(test);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Execute errors are only printed, so a null response becomes an IOException
					// that goes through the retry logic below.
					if (response == null) {
						throw new IOException("No response for " + url_to_file);
					}
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException("Status " + response.getStatusLine().getStatusCode() + " for " + url_to_file);
					}

					// Writes straight over any existing file of the same name.
					File file = new File(external_path, current_ayah_file);
			    	FileOutputStream fileOutput = new FileOutputStream(file);
			    	InputStream inputStream = response.getEntity().getContent();
			    	int downloadedSize = 0;
			    	byte[] buffer = new byte[1024];
			    	int bufferLength = 0; //used to store a temporary size of the buffer

			    	while ( (bufferLength = inputStream.read(buffer)) > 0 ) 
			    	{
			    		fileOutput.write(buffer, 0, bufferLength);
			    		downloadedSize += bufferLength;
			    	}	
			    	fileOutput.flush();
			        fileOutput.close();
			        inputStream.close();
			    	
			    	// a nearly empty file means the download failed
			    	if(file.length() < 5) {
			    		if(retry_count < retry_limit) {
			    			retry_count++;
			    			retry = true;
			    			// In a do-while, continue jumps to the retry == true check, so the
			    			// download is attempted again.
			    			continue;
			    		}
			    		retry = false;
			    		download_error = true;
			    		if(ayahs_with_errors.length() == 0) {
			    			ayahs_with_errors = ayahs_with_errors + " " + i;
			    		}
			    		else {
			    			ayahs_with_errors = ayahs_with_errors + ", " + i;
			    		}
			    	}
			    } catch (MalformedURLException e) {
			        Log.e("DownloadQariSurah:", "Error downloading ayah " + i + " for Qari " + qari_downloading);
			        e.printStackTrace();
			        
			        // increment counter, if not past limit then retry download
		    		if(retry_count < retry_limit) {
		    			retry_count++;
		    			retry = true;
		    		}
		    		else {
			    		retry = false;
			    		download_error = true;
			    		if(ayahs_with_errors.length() == 0) {
			    			ayahs_with_errors = ayahs_with_errors + " " + i;
			    		}
			    		else {
			    			ayahs_with_errors = ayahs_with_errors + ", " + i;
			    		}
		    		}
		    		
			    } catch (IOException e) {
			        Log.e("DownloadQariSurah:", "Error downloading ayah " + i + " for Qari " + qari_downloading);
			        e.printStackTrace();
			        
			     // increment counter, if not past limit then retry download
		    		if(retry_count < retry_limit) {
		    			retry_count++;
		    			retry = true;
		    		}
		    		else {
			    		retry = false;
			    		download_error = true;
			    		if(ayahs_with_errors.length() == 0) {
			    			ayahs_with_errors = ayahs_with_errors + " " + i;
			    		}
			    		else {
			    			ayahs_with_errors = ayahs_with_errors + ", " + i;
			    		}
		    		}
			          
			    }
				}while(retry == true);
				
				//if true no error
				return !download_error;
			}
			
			
			/**
			 * Shows the download progress of a surah in the notification
			 * 
			 * @param surah_ayah_num number of ayahs downloaded so far, 0 shows nothing
			 * @param total_ayah_count total number of ayahs in the surah
			 * @param surah_number surah being downloaded
			 * @param qari_name name shown in the notification title
			 */
			public void updateProgress(int surah_ayah_num, int total_ayah_count, int surah_number, String qari_name) {
				
				if(surah_ayah_num != 0) {
					
					// Example: 7 of 286 ayahs gives 2.4%. total_ayah_count is the selected surah's
					// count, even while another surah is downloading in "download all" mode.
					float percent_complete = (((float)surah_ayah_num / (float)total_ayah_count) * 100);
					
						showNotification(	(surah_ayah_num) + "/" + total_ayah_count + " ayahs" + " (" +
										String.format("%.1f",	percent_complete) + "% complete) " + " - touch to cancel", 
										"Surah " + QuranMetadata.surah_desc[surah_number - 1] + " - " + qari_name, surah_number, surah_ayah_num, 1);
				}
			}
	        
			// type 1 scales the progress bar to the ayah count of surah_to_dl, type 2 to 100; any
			// other type leaves the bar unset.
			void showNotification(String message, String caption, int surah_to_dl, int current_progress, int type) {
	    		
				RemoteViews remoteViews2 = new RemoteViews(getPackageName(), R.layout.download_notification);
				
				// surah_desc is 0 based
				remoteViews2.setTextViewText(R.id.download_1, "Downloading English for Surah " + surah_to_dl + ": " 
						+ QuranMetadata.surah_desc[surah_to_dl - 1][0] + " - " + QuranMetadata.surah_desc[surah_to_dl - 1][1]);
				remoteViews2.setTextViewText(R.id.download_2, message);
				remoteViews2.setImageViewResource(R.id.download_img, R.drawable.icon);
				// Type 1 - means set progress bar based on the number of ayahs in the surah
				if(type == 1)
					remoteViews2.setProgressBar(R.id.download_progress, QuranMetadata.SURAH_AYAH_COUNT[surah_to_dl - 1], current_progress, false);
				
				// Type 2 - means set progress bar based on the percent complete
				else if (type == 2)
					remoteViews2.setProgressBar(R.id.download_progress, 100, current_progress, false);
				

				PendingIntent cancel_download;
				Intent cancel_dl = new Intent(mctx, SwitchBoard.class);
				cancel_dl.putExtra("cancel_eng_dl", surah_to_dl);
				cancel_dl.putExtra("qari", "Ibrahim Walk");
				cancel_dl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    // Request code 20 with FLAG_UPDATE_CURRENT means every notification shares one
			    // PendingIntent whose extras name the most recent surah.
			    cancel_download = PendingIntent.getService(mctx, 20, cancel_dl, PendingIntent.FLAG_UPDATE_CURRENT);
	    		
	    		Notification notification = new Notification(R.drawable.icon, "Downloading English For Surah " + surah_to_dl + " - " + qari_downloading, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.icon = R.drawable.icon;
				notification.contentView = remoteViews2;
				notification.contentIntent = cancel_download;
				
				mNM.notify((int) (unique_id + (long)surah_to_dl), notification);

	  	      }
	        
			/**
			 * Runs when a surah has been downloaded in its entirety
			 * 
			 * @param surah_number Surah number that has been downloaded
			 * @param qari_name Qari for whom this surah has been downloaded
			 */
			public void surahDownloadCompleted(int surah_number, String qari_name) {

				app.english_downloading.remove(Integer.valueOf(surah_number));
				app.is_downloading = false;
				
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mamlambo.intent.action.SURAH_DOWNLOADED");
			    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    broadcastIntent.putExtra(PARAM_OUT_MSG, surah_number);
			    broadcastIntent.putExtra(PARAM_OUT2_MSG, qari_name);
			    
			    // A cancel or a failure earlier in the run stops this surah from being written to
			    // the db; the run's own check reports it.
			    if(!app.stop_surah_download_req && !download_error)
			    {
			    	ContentValues data_to_insert = new ContentValues();
			    	data_to_insert.put("surah_downloaded", surah_number);
			    	// The surah is marked downloaded and the broadcast sent only after the db
			    	// insert succeeds, so a failed insert leaves it unrecorded.
			    	if(app.mydb.insert("public_quran_english_qari", null, data_to_insert) != -1) {
			    		Log.d("DEBUG:", "Download of surah #" + surah_number + " Complete and written to db");
			    		app.set_english_downloaded(surah_number);
			    		sendBroadcast(broadcastIntent);
			    	}
			    	else {
			    		Log.d("DEBUG:", "Download of surah #" + surah_number + " Failed To Write To DB");
			    	}
			    }
	        }
			
	        
	        /**
			 * Converts a surah and ayah number into an MP3 file name in the format 001001.mp3
			 * 
			 * @param surah_pos surah number, padded to three digits
			 * @param ayah_pos ayah number, padded to three digits
			 * @return the MP3 file name
			 */
			public String position_to_file(Integer surah_pos, Integer ayah_pos) {
				
				// Numbers of four or more digits are not padded or cut, so the name is only six
				// digits for values 1 to 999.
				String surah_number_string = surah_pos.toString();
				String surah_prepend = "";
				if (surah_number_string.length() == 1)
					surah_prepend = "00";
				else if (surah_number_string.length() == 2)
					surah_prepend = "0";
				String mp3surahnum = surah_prepend + surah_number_string;
				
				String ayah_number_string = ayah_pos.toString();
				String ayah_prepend = "";
				if (ayah_number_string.length() == 1)
					ayah_prepend = "00";
				else if (ayah_number_string.length() == 2)
					ayah_prepend = "0";
				String mp3ayahnum = ayah_prepend + ayah_number_string;
				
				String converted_filename =  mp3surahnum + mp3ayahnum + ".mp3";
				
				Log.v("DEBUG:","returning file string " + converted_filename);
				
				return converted_filename;
			}
		};
		
		Thread transferthread = new Thread(runnable);
		transferthread.start();
        
        // A killed service is not restarted, so an interrupted download must be started again by
        // the user.
        return START_NOT_STICKY;
    }
    
}
