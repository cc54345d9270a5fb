/*
 * Cancels a surah download when the clicked view is tapped. It stops EnglishDownloaderService,
 * hides the clicked view, shows the download button again and sets the shared flags for a stop
 * request and for no download running.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

class EnglishDownloadProgressBarListener implements View.OnClickListener {
	
	Context mctx;
	MyApplication mapp;
	ImageView mdownload_button;
	
	EnglishDownloadProgressBarListener(Context ctx, MyApplication app, ImageView download_button) {
		
		this.mdownload_button = download_button;
		
		this.mctx = ctx;
		mapp = app;
	}

	@Override
	public void onClick(View arg0) {
		
		Intent intent = new Intent(mctx, EnglishDownloaderService.class);
		mctx.stopService(intent);
		arg0.setVisibility(View.GONE);
		mdownload_button.setVisibility(View.VISIBLE);
		mapp.stop_surah_download_req = true;
		mapp.is_downloading = false;
		
		// Posting the toast puts it on the view's message queue, so it appears after this click
		// handler returns.
		arg0.post(new Runnable() {

			public void run() {

				Toast.makeText(mctx, "Surah(s) Download Cancelled", Toast.LENGTH_LONG).show();
				
			}
			
		});
	}
	
}
