/*
 * Handles cancellation requests for background downloads that arrive as extras in a start intent.
 * Each recognised key stops the matching downloader service, resets the download fields on the
 * shared application object and asks this service to stop. Surah and English cancellations also
 * send a broadcast naming the cancelled item. The service never binds and keeps no state between
 * start requests.
 */
package com.vellevia.qurandrive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class SwitchBoard extends Service{

	Context mctx;
	MyApplication mapp;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void onCreate()
	{
		mctx=this;
		mapp = (MyApplication) getApplication();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The intent's extras are read without checking the intent itself for null. When there are
		// no extras, nothing is cancelled and the service is not stopped.
		Bundle extras=intent.getExtras();
		if(extras!=null)
		{
			// The three keys are checked independently, so one intent may cancel several download
			// kinds at once.
			if(extras.containsKey("cancel_dl"))
			{
				Intent downloader_srv = new Intent(this, SurahDownloaderService.class);
				mctx.stopService(downloader_srv);
				// The flag is set together with clearing the in-progress state so that the
				// application object no longer reports a surah download.
				mapp.stop_surah_download_req=true;
				mapp.is_downloading=false;
				mapp.surahs_downloading.clear();
				// stopSelf only requests a stop, so the broadcast below is still sent during this
				// call.
				stopSelf();
				Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mamlambo.intent.action.SURAH_CANCELLED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The value under cancel_dl is read as an int; Bundle.getInt returns 0 if the key
                // holds a value of another type.
                broadcastIntent.putExtra("cancelled_surah", extras.getInt("cancel_dl"));
                broadcastIntent.putExtra("cancelled_qari", extras.getString("qari"));
                sendBroadcast(broadcastIntent);
			}
			if(extras.containsKey("cancel_eng_dl"))
			{
				Intent eng_dl_srv = new Intent(this, EnglishDownloaderService.class);
				mctx.stopService(eng_dl_srv);
				// The English path sets the same stop flag as the surah path and clears only the
				// English queue.
				mapp.stop_surah_download_req=true;
				mapp.is_downloading=false;
				mapp.english_downloading.clear();
				stopSelf();
				// Receivers get the same action as for a surah cancellation and cannot tell the
				// two apart from the action alone.
				Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mamlambo.intent.action.SURAH_CANCELLED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("cancelled_surah", extras.getInt("cancel_eng_dl"));
                broadcastIntent.putExtra("cancelled_qari", extras.getString("qari"));
                sendBroadcast(broadcastIntent);
			}
			// Translation cancellation resets its own fields and sends no broadcast.
			if(extras.containsKey("cancel_trans_dl"))
			{
			
				Intent tsvc = new Intent(mctx, TranslationDownloadService.class);
				mctx.stopService(tsvc);
				mapp.translation_downloading="";
				mapp.is_translation_downloading=false;
				mapp.stop_trans_download_req=true;
				stopSelf();
	            
			
			}
		}
		// START_NOT_STICKY keeps the system from restarting this service by itself after it is
		// killed.
		return Service.START_NOT_STICKY;
	}

}
