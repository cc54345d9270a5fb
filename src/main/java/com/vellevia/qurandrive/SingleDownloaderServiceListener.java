/*
 * Starts a whole-surah download for one qari when the download button is clicked. Three checks run
 * in order: whether a download is already running (mapp.is_downloading), whether there is a
 * connection and whether there is enough free space. Only the first check that fails is reported,
 * as a long toast posted to the view's root. When all three pass, it marks a download as running,
 * records the surah and qari in mapp, swaps the button for the progress bar and starts
 * SurahDownloaderService.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

class SingleDownloaderServiceListener implements View.OnClickListener {
	
	int surah_downloading; 
	int download_option = -1;
	int mqari_id;
	String qari_downloading;
	
	Context mctx;
	ImageView mdownload_button;
	ProgressBar mdownloadprogress;
	MyApplication mapp;
	int mdownload_source;

	SingleDownloaderServiceListener(int surah_to_dl, 
									int qari_id, 
									Context ctx, 
									MyApplication app, 
									ImageView download_button, 
									ProgressBar downloadprogress) {
		
		this.mctx = ctx;
		this.mapp = app;
		this.surah_downloading = surah_to_dl;
		this.mdownload_button = download_button;
		this.mdownloadprogress = downloadprogress;
		this.mqari_id = qari_id;
	}

	@Override
	public void onClick(View v) {	
		
		if (mapp.is_downloading){
			mdownloadprogress.getRootView().post( new Runnable(){
				public void run(){
					Toast gencapturecountdone = 
							Toast.makeText(mctx, 
										   "Download in progress, wait for it to finish or cancel from your notifications menu", 
										   Toast.LENGTH_LONG);
					
					gencapturecountdone.show();
				}
			});			
		}
		else if (!mapp.isConnected()){
			mdownload_button.getRootView().post( new Runnable(){
				public void run(){
					Toast nowifi = 
							Toast.makeText(mctx, 
										   "No data connection found, connect to a wifi or mobile data network and try again", 
										   Toast.LENGTH_LONG);
					
					nowifi.show();
				}
			});			
		}
		else if (!mapp.isSpaceAvailable()){
			mdownloadprogress.getRootView().post( new Runnable(){
				public void run(){
					Toast gencapturecountdone = 
							Toast.makeText(mctx, 
										   "There is only " + mapp.getSpaceInGB() + "GB free, a minimum of 10 MB must be free to download.  Free up space and try again.", 
										   Toast.LENGTH_LONG);
					
					gencapturecountdone.show();
				}
			});
		}
		else{
			// The flag is set before the service starts, so a second click while it stays true
			// falls into the first branch instead of starting another download.
			mapp.is_downloading = true;
			
			// The qari is not put into the intent; this call is the only place the listener
			// records it.
			mapp.set_surah_downloading(this.surah_downloading, this.mqari_id);

			//build the request for the downloader service
			Intent i = new Intent(this.mctx, SurahDownloaderService.class);

			i.putExtra("surah_to_download", this.surah_downloading);
			
			//download option tells the downloader what kind of download this is
			i.putExtra("download_option", 2);
			
			// Surah numbers count from 1, so surah 1 reads SURAH_AYAH_COUNT[0], and a surah number
			// of 0 would be out of range.
			i.putExtra("ayah_count", QuranMetadata.SURAH_AYAH_COUNT[this.surah_downloading-1]);

			//when clicked, the download button needs to hide and the download progress needs to show
			mdownload_button.setVisibility(View.GONE);
			mdownloadprogress.setVisibility(View.VISIBLE);

			mctx.startService(i);	
			
			mdownloadprogress.getRootView().post( new Runnable(){
				public void run(){
					Toast generalbegin = 
							Toast.makeText(mctx, 
										   "Download will start momentarily.  Look at your notifications pull down menu for status or to cancel.", 
										   3);

					generalbegin.show();
				}
			});
			
		}

	}

}
