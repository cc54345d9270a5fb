package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Click handler that opens the given address in a browser.
 */
class OpenLinkListener implements View.OnClickListener {
	/**
	 * Kept as a field and parsed again on each click, so a new murl takes effect on the next tap.
	 */
	String murl;
	Context mctx;

	OpenLinkListener(String url, Context ctx) {
		murl = url;
		mctx = ctx;
	}

	@Override
	public void onClick(View v) {
		Intent open_link = new Intent(Intent.ACTION_VIEW, Uri.parse(murl));
		// Started from a context that is not an Activity, the browser needs a task of its own.
		if (!(mctx instanceof Activity)) {
			open_link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mctx.startActivity(open_link);
	}

}
