/*
 * Handles a tap on a surah's English download button: it checks in turn that no download is
 * running, that a data connection exists and that storage space is free, and shows a toast and
 * stops at the first check that fails. When all pass, it asks whether to download this surah or
 * all remaining ones, then starts EnglishDownloaderService with the surah, the choice, the surah's
 * ayah count and the app's translation path. It also hides the download button and shows the
 * progress bar.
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

class EnglishDownloaderServiceListener implements View.OnClickListener {
	int surah_downloading;
	Context mctx;
	MyApplication mapp;
	ImageView mdownload_button;
	ProgressBar mdownloadprogress;
	int mdownload_source;
	/**
	 * Stays -1 until a dialog choice sets it; the value is the tapped item's index, so 0 means
	 * this surah only and 1 means all remaining, which is the option the service reads.
	 */
	int download_option = -1;
	String qari_downloading;

	/**
	 * surah_to_dl is 1-based: it is read as SURAH_AYAH_COUNT[surah_downloading - 1], so 0 makes
	 * the start of a download throw on a -1 index.
	 */
	EnglishDownloaderServiceListener(int surah_to_dl, Context ctx, MyApplication app, ImageView download_button, ProgressBar downloadprogress) {
		mctx = ctx;
		mapp = app;
		surah_downloading = surah_to_dl;
		mdownload_button = download_button;
		mdownloadprogress = downloadprogress;
	}

	public void onClick(View v) {
		// is_downloading is shared app state that the service also sets and clears, so this check
		// blocks a second download while one is running.
		if (mapp.is_downloading) {
			mdownloadprogress.getRootView().post(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(mctx,
							"Download in progress, wait for it to finish or cancel by clicking on it", Toast.LENGTH_LONG);
					toast.show();
				}
			});
		} else if (!mapp.isConnected()) {
			mdownload_button.getRootView().post(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(mctx, "No data connection found, connect to a wifi or mobile data network and try again", Toast.LENGTH_LONG);
					toast.show();
				}
			});
		} else if (!mapp.isSpaceAvailable()) {
			mdownloadprogress.getRootView().post(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(mctx, "There is only " + mapp.getSpaceInGB()
							+ "GB free, a minimum of 10 MB must be free to download.  Free up space and try again.",
							Toast.LENGTH_LONG);
					toast.show();
				}
			});
		} else {
			String[] DownloadChoice = new String[2];
			DownloadChoice[0] = "Download translation for " + surah_downloading + " only";
			DownloadChoice[1] = "Download ALL remaining translations";

			AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
			builder.setTitle("Download Option:");
			// Item 0 is preselected. Tapping item 0 starts the download at once, while item 1
			// opens a second dialog to confirm.
			builder.setSingleChoiceItems(DownloadChoice, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					download_option = item;
					dialog.dismiss();
					if (download_option == 1) {
						AlertDialog.Builder big_download = new AlertDialog.Builder(mctx);
						big_download.setTitle("Recommend use of wifi and charged phone");
						String[] DownloadConfirm = new String[2];
						DownloadConfirm[0] = "Download translation for " + surah_downloading + " only";
						DownloadConfirm[1] = "Download ALL remaining translations";
						big_download.setSingleChoiceItems(DownloadConfirm, 0, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// The second dialog repeats both choices, so tapping its first
								// item still starts a single-surah download with option 0.
								download_option = item;

								Intent intent = new Intent(mctx, EnglishDownloaderService.class);
								intent.putExtra("surah_to_download", surah_downloading);
								intent.putExtra("download_option", download_option);
								intent.putExtra("ayah_count", QuranMetadata.SURAH_AYAH_COUNT[surah_downloading - 1]);
								intent.putExtra("external_path", mapp.english_translation_path);

								// The button is swapped for the progress bar before the service
								// starts, so the button can't be tapped again from this view.
								mdownload_button.setVisibility(View.GONE);
								mdownloadprogress.setVisibility(View.VISIBLE);
								mctx.startService(intent);
								
								mdownloadprogress.getRootView().post(new Runnable() {
									public void run() {
										Toast toast = Toast.makeText(mctx,
												"Download started, look at your notifications pull down menu for status.  Touch the notification to cancel the download.",
												3);
										toast.show();
									}
								});

								dialog.dismiss();
							}
						});

						AlertDialog big_download_alert = big_download.create();
						big_download_alert.show();
					} else {
						// Only this path sets the flag before starting the service; on the path
						// for all surahs it stays false until the service's download_surah sets
						// it.
						mapp.is_downloading = true;
						Intent intent = new Intent(mctx, EnglishDownloaderService.class);
						intent.putExtra("surah_to_download", surah_downloading);
						intent.putExtra("download_option", download_option);
						intent.putExtra("ayah_count", QuranMetadata.SURAH_AYAH_COUNT[surah_downloading - 1]);
						intent.putExtra("external_path", mapp.english_translation_path);

						mdownload_button.setVisibility(View.GONE);
						mdownloadprogress.setVisibility(View.VISIBLE);
						mctx.startService(intent);
						
						mdownloadprogress.getRootView().post(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(mctx,
										"Download started, look at your notifications pull down menu for status.  Touch the notification to cancel the download.",
										3);
								toast.show();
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
