/*
 * Cancels surah downloads when the progress indicator is tapped. It stops the downloader service,
 * swaps the indicator back to the download button, and resets the download state shared on the
 * application object.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

class SurahDownloadProgressBarListener implements View.OnClickListener{
	Context mctx;
	ImageView mdownload_button;
	MyApplication mapp;
	
	SurahDownloadProgressBarListener (Context ctx, MyApplication app, ImageView download_button) {
		mdownload_button = download_button;
		mctx = ctx;
		mapp = app;
	}
		
	public void onClick(View v) {
		Intent serviceIntent = new Intent(mctx, SurahDownloaderService.class);
        mctx.stopService(serviceIntent);
        v.setVisibility(View.GONE);
        mdownload_button.setVisibility(View.VISIBLE);
        // Raises the stop request, marks nothing as downloading and empties the in-progress list
        // together, so the shared state agrees once the service is stopped.
        mapp.stop_surah_download_req = true;
        mapp.is_downloading = false;
		mapp.surahs_downloading.clear();
		v.post(new Runnable() {
		    public void run() {
		    	Toast.makeText(mctx, "Surah(s) Download Cancelled", Toast.LENGTH_LONG).show();
		    }
	   });
    }
}
