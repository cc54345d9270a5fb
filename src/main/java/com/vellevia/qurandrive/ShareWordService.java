/*
 * Uploads one or more recorded audio files for Quran words or ayahs to a remote server as
 * multipart form posts, showing notifications as it goes. Each start command spawns a thread
 * running a Runnable. The Runnable reads parallel arrays of file paths and surah/ayah/word numbers
 * from the intent, then for each file builds the request body by hand, streams it in 1 KB chunks
 * and drains the reply. uploadCompleted then either marks the matching recordings row as shared or
 * posts a failure notice. app.sharing is true while the loop runs, and the service stops itself
 * when the loop ends.
 */
package com.vellevia.qurandrive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ShareWordService extends Service
{

	private final String CrLf = "\r\n";
	
	/**
	 * Public static flag for other code to read; this class only sets it, to true, in onCreate.
	 */
	public static boolean serviceState = false;
	public static String QARI_SERVER_URL_WORD = "www.qari-server.example/upword2.php";
	public static String QARI_SERVER_URL_AYAH = "www.qari-server.example/upayah2.php";

	//Notification updates
	private NotificationManager mNM;
	
	MyApplication app;
	Context mctx;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate()
	{
		
	    //initialize our service state to true
	    serviceState = true;
	    app = (MyApplication)getApplication();
	    mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    mctx = this;
	}
	

	

	@Override
	public int onStartCommand(final android.content.Intent intent, int flags, int startId)
	{
		// The work runs on a new thread because onStartCommand runs on the main thread, where
		// Android forbids network I/O; the fields below belong to this one start request.
		final Runnable runnable = new Runnable(){
		    String[] files_to_share;
		    String[] surahs;
		    String[] ayahs;
		    String[] words;
		    boolean error_encountered =false;
		    int share_type;
		    int mcorpus_id;
		    int mrecord_id;
		
			@Override
			public void run()
			{
				Bundle extra = intent.getExtras();
				Log.d("URL", "I'm in the upload service on start ");
				if(extra != null)
				{
					share_type = extra.getInt("share_type");
					// The four arrays are parallel: entry i of surahs, ayahs and words describes
					// the file at files_to_share[i], so each must be at least as long as
					// files_to_share.
					files_to_share = extra.getStringArray("file_to_share");
					surahs = extra.getStringArray("surahs");
					ayahs = extra.getStringArray("ayahs");
					words = extra.getStringArray("words");
				    mcorpus_id = extra.getInt("corpus_id");
				    mrecord_id = extra.getInt("record_id");				    
				    Log.d("URL", "# of files to share is: " + files_to_share.length);
				}
				app.sharing = true;
				try
				{
				for (int file_index = 0; file_index < files_to_share.length; file_index++)
				{
										
                    // mid joins the numbers as text, e.g. surah "2", ayah "255", word "3" give
                    // "22553"; its int value is the notification id, so every notice for one file
                    // replaces the previous one.
                    String mid = surahs[file_index] + ayahs[file_index] + words[file_index];
                    int surah = Integer.valueOf(surahs[file_index]);
                    int ayah = Integer.valueOf(ayahs[file_index]);
                    int word = Integer.valueOf(words[file_index]);
                    String share_label = "";
                    String url_string = "";
                    // Type 1 posts to the ayah endpoint with a (surah:ayah) label; type 2 posts to
                    // the word endpoint and adds the word number to the label.
                    switch(share_type)
                    {
                        case 1: url_string=QARI_SERVER_URL_AYAH; share_label="(" + surah + ":" + ayah + ")"; showNotification("Sharing recorded ayah " + share_label + " started", "Sharing Recorded Ayah " + share_label, Integer.valueOf(mid)); break;
                        case 2: url_string=QARI_SERVER_URL_WORD; share_label="(" + surah + ":" + ayah +":"+ word + ")"; showNotification("Sharing recorded word " + share_label + " started", "Sharing Recorded Word " + share_label, Integer.valueOf(mid)); break;
                    }

					try
					{
					error_encountered = false;
					URL url = new URL("https://" + url_string);
					URLConnection conn = url.openConnection();
					conn.setDoOutput(true);
					
					File file_to_upload = new File(files_to_share[file_index]);

				    InputStream imgIs = new FileInputStream(file_to_upload);
				    
				    // The whole file is read into memory up front so that its length is known for
				    // Content-Length.
				    byte[] imgData=new byte[imgIs.available()];
				    imgIs.read(imgData);
	
	
				    String message1 = "";
		
					// The body is built by hand: a PHPSESSID field carrying the app's login
					// session id, then the file part; each delimiter line is the declared boundary
					// with the two extra leading dashes that multipart/form-data requires.
					message1 += "-----------------------------4664151417711" +"\r\n";
					message1 += "Content-Disposition: form-data; name=\"PHPSESSID\"" + "\r\n";
					message1 += "\r\n"+ app.login_sid + "\r\n";
		
					message1 += "-----------------------------4664151417711"+"\r\n";
					message1 += "Content-Disposition: form-data; name=\"uploadedfile[]\"; filename=\"" + file_to_upload.getName() + "\"" + "\r\n";
					message1 += "Content-Type: audio/mp4" +  "\r\n";
					message1 += "\r\n";

			    // message2 holds the closing delimiter, which is written after the file bytes.
			    String message2 = "";
			    message2 += "\r\n-----------------------------4664151417711--\r\n";

			    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------4664151417711");
			    
			    conn.setRequestProperty("Content-Length", String.valueOf((message1.length() + message2.length() + imgData.length)));

			    OutputStream os = conn.getOutputStream();
			    os.write(message1.getBytes());

			    // Write file data in chunks
			    
			    int index=0;
			    int size=1024;
			    int write;
			    
			    // Progress threshold: a fifth of the file size, doubled each time it is passed.
			    // For a 10,000-byte file it starts at 2000, and the notice is reposted after 2048,
			    // 4096 and 8192 bytes have been written.
			    int incrementer = Math.round((imgData.length / 5));
			    int increment_tick = 1;
			    while(index < imgData.length)
			    {
				        write=index+size;
				        // The last chunk is cut down to what remains, e.g. a 2500-byte file goes
				        // out as 1024, 1024 and 452 bytes.
				        if(write > imgData.length)
				        {
				        	size = imgData.length-index;
				        }
				        os.write(imgData,index,size);
				        index+=size;                      
				        if(index > incrementer)
				        {
				        	switch(share_type)
		                    {
		                        case 1: showNotification("Sharing recorded ayah " + share_label + " completed", "Sharing Recorded Ayah " + share_label, Integer.valueOf(mid)); break;
		                        case 2: showNotification("Sharing recorded word " + share_label + " completed", "Sharing Recorded Word " + share_label, Integer.valueOf(mid)); break;
		                    }
				        	incrementer = (incrementer + incrementer);
				        	increment_tick++;				        	
				        }
			    }

			    //   Uploaded Complete
			    os.write(message2.getBytes());          
			    os.flush();
			
			    //  Server Answer
	    
			    InputStream is = conn.getInputStream();
			    // getInputStream waits for the server's reply; its content is read to the end and
			    // thrown away.
			    char buff = 512;
			    byte[] data = new byte[buff];
			    while(is.read(data) > 0 )
			    {
			    }

			    try
			    {
			    	os.close();
			    }
			    catch(Exception e)
			    {
			    	// error_encountered is reset at the start of each file's upload, so a failure
			    	// marks only that file as failed.
			    	error_encountered =true;
			    }
			    try
			    {
			    	is.close();
			    }
			    catch(Exception e)
			    {
			    	error_encountered =true;
			    }
			    imgIs.close();
				
                switch(share_type)
                {
                    // This runs only when no exception was thrown for the file. A thrown exception
                    // is reported through uploadCompleted in the catch below and the next file is tried.
                    case 1: uploadCompleted(share_label, mid); break;
                    case 2: uploadCompleted(share_label, mid); break;
                } 


					}
					catch(Exception e)
					{
						// A failure in this file is reported through uploadCompleted, and the loop
						// goes on to the next file.
						e.printStackTrace();
						error_encountered =true;
						uploadCompleted(share_label, mid);
					}
				} //endfor # of files to send
				}
				catch(Exception e)
			    {
					// Reached for errors outside a single file's upload, such as missing extras;
					// any remaining files are skipped.
					e.printStackTrace();
					error_encountered =true;
			    }	
				Log.d("URL", "I'm in the runnable");
				// Cleared before stopSelf so that other code sees sharing has ended.
				app.sharing = false;
				stopSelf();
			       
			} //end run()

			
			public void uploadCompleted(String share_label, String mid)
			{
				// Stays 0 when mrecord_id is not positive, so in that case no completion notice is
				// shown even on success.
				long update_recording = 0;
				if(error_encountered == true)
				{
					showNotification("Sharing recorded ayah " + share_label + " failed, try again later..", "Sharing Recorded Ayah " + share_label + " Failed", Integer.valueOf(mid));
				}
				else //success in sending recording
				{
					if (mrecord_id > 0)
					{
				    	 //upload successful, so update the record to being shared.
				    	 ContentValues data_to_update = new ContentValues();
				    	 // On success the row is flagged as shared with status 0; the completion
				    	 // notice appears only if the update changed at least one row.
				    	 data_to_update.put("shared", 1);
				    	 data_to_update.put("status", 0);
						 String where = "_id=" + mrecord_id;
						 update_recording = app.mydb.update("recordings", data_to_update, where, null);
					}
			    	if(update_recording > 0)
			    	{
				    	 switch(share_type)
				    	 {
				    	 	case 1: showNotification("Sharing recorded ayah " + share_label + " completed", "Sharing Recorded Ayah " + share_label, Integer.valueOf(mid)); break;
				    	 	case 2: showNotification("Sharing recorded word " + share_label + " completed", "Sharing Recorded Word " + share_label, Integer.valueOf(mid)); break;	
				    	 }
			    	}	
				}
				
			}
			
			
			// Shows the given message and title under the given id, so repeated calls with the
			// same id replace one notification.
			void showNotification(String message, String title, int id)
			{			
		        NotificationCompat.Builder builder = new NotificationCompat.Builder(mctx);
		        Intent myIntent = new Intent();
		        // The content intent wraps an empty Intent, and with setAutoCancel a tap dismisses
		        // the notice.
		        PendingIntent wordintent = PendingIntent.getActivity(getApplicationContext(), 0, myIntent, 0);
		        final Notification notification = builder.setContentIntent(wordintent)
		                .setSmallIcon(R.drawable.icon)
		                .setTicker(message)
		                .setWhen(System.currentTimeMillis())
		                .setAutoCancel(true)
		                .setContentTitle(title)
		                .setContentText(message).build();
		        	
		        // Send the notification.
		        mNM.notify(id, notification);
			}

			
		};
		
		new Thread(runnable).start();
		// With START_NOT_STICKY the service is not restarted after its process is killed, so an
		// interrupted upload is not resumed.
		return START_NOT_STICKY;
	
	}

	
}
