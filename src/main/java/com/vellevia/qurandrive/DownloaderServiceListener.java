/*
 * Handles a click on a surah's download button. It refuses to start when a download is already
 * running, storage is short, or there is no connection, showing a toast for each case. Otherwise
 * it asks what to download: off wifi only this surah is offered, while on wifi all remaining
 * surahs for the selected Qaris are offered too and, if picked, confirmed in a second dialog. The
 * chosen option, surah number and ayah count go as extras to SurahDownloaderService, and the
 * button is swapped for the progress bar.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

class DownloaderServiceListener implements View.OnClickListener {

		Context mctx;
		MyApplication mapp;
		/**
		 * Index of the chosen dialog item: 0 downloads this surah only, 1 all remaining surahs.
		 * Holds -1 until a choice is made.
		 */
		int download_option=-1;
		int mdownload_source;
		int surah_downloading;
		ImageView mdownload_button;
		ProgressBar  mdownloadprogress;
		DownloaderServiceListener(int surah_to_dl, Context ctx, MyApplication app, ImageView download_button, ProgressBar downloadprogress) {
		mctx=ctx;
		mapp=app;
		surah_downloading = surah_to_dl;
		mdownload_button = download_button;
		mdownloadprogress = downloadprogress;
		}
		
		public void onClick(View v)
{
        
			// The checks run in this order, so a running download is reported even when space or
			// connection are also lacking.
			if(mapp.is_downloading) {
				// Download already in progress, don't let them launch another one
				mdownloadprogress.getRootView().post(new Runnable() {
							@Override
									public void run() {							
									Toast.makeText(mctx, "Download already in progress, wait for it to finish or cancel it from your notifications menu", Toast.LENGTH_LONG).show();
								}
								});
				
			}
			else if(!mapp.isSpaceAvailable()) {
				mdownloadprogress.getRootView().post(new Runnable() {
							@Override
									public void run() {							
										Toast.makeText(mctx, "There is only "+mapp.getSpaceInGB()+"GB free, a minimum of 10 MB must be free to download.  Free up space and try again.", Toast.LENGTH_LONG).show();
									}
								});
			}
			else if(!mapp.isConnected()) {
				mdownload_button.getRootView().post(new Runnable() {
							@Override
									public void run() {							
										Toast.makeText(mctx, "No data connection found, connect to a wifi or mobile data network and try again", Toast.LENGTH_LONG).show();
									}
								});
			}
			else {
			final String [] DownloadChoice;	
			String[] DownloadChoice1 = {"Download surah "+surah_downloading+" only","Download all remaining surahs for selected Qaris"};
			String[] DownloadChoice2 = {"Download surah "+surah_downloading+" only.  connect to wifi to download all remaining."};
		// Off wifi the list has a single item, so item 0 is the only possible pick and the bulk
		// download can't be chosen.
		if(!mapp.isWifiOn(mctx)) {
			DownloadChoice = DownloadChoice2;
		}
		else {
			DownloadChoice = DownloadChoice1;
		}
		
	AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
    builder.setTitle(mapp.getSpaceInGB()+"GB free - Download Option:");
        
		builder.setSingleChoiceItems(DownloadChoice, 0, new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int item) {
		download_option=item;
		
        dialog.dismiss();
		
		// Item 1 exists only on wifi. It opens a second choice so the user confirms the large
		// download, and the index picked there replaces download_option.
		if(download_option==1) {
			AlertDialog.Builder big_download = new AlertDialog.Builder(mctx);
			big_download.setTitle("Recommend use of wifi and charged phone");
			final String[] DownloadConfirm = {"Download surah "+surah_downloading+" only","Download ALL remaining surah's for Qari"};
			big_download.setSingleChoiceItems(DownloadConfirm, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface confirm_download, int option) {
				download_option=option;
		Intent intent = new Intent(mctx, SurahDownloaderService.class);
		intent.putExtra("surah_to_download", surah_downloading);  
		intent.putExtra("download_option", download_option);  
		// SURAH_AYAH_COUNT is read with surah minus one, so surah numbers start at 1: surah 2
		// reads index 1.
		intent.putExtra("ayah_count", QuranMetadata.SURAH_AYAH_COUNT[surah_downloading-1]); 
		// The download button is hidden and the progress bar shown before the service is started.
		mdownload_button.setVisibility(View.GONE);
		mdownloadprogress.setVisibility(View.VISIBLE);
		mctx.startService(intent);
		 mapp.displayToast(mctx, mdownloadprogress ,"Download will start momentarily, look at your notifications pull down menu for progress or to cancel download.", 3);
		confirm_download.dismiss();
	}
		});
		AlertDialog big_download_alert = big_download.create();
		big_download_alert.show();
		}	
		else {
					// Item 0 starts the single-surah download at once, with no confirmation
					// dialog.
					Intent intent = new Intent(mctx, SurahDownloaderService.class);
					intent.putExtra("surah_to_download", surah_downloading);  
					intent.putExtra("download_option", download_option);  
					intent.putExtra("ayah_count", QuranMetadata.SURAH_AYAH_COUNT[surah_downloading-1]);
				mdownload_button.setVisibility(View.GONE);
				mdownloadprogress.setVisibility(View.VISIBLE);											
		mctx.startService(intent);
		 mdownloadprogress.getRootView().post(new Runnable() {
	        @Override
	        public void run() {
	            Toast.makeText(mctx, "Download started, look at your notifications pull down menu for status.  Touch the notification to cancel the download.", 3).show();
	        }
	    });
		 }
		 }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
			}
  
}

}
