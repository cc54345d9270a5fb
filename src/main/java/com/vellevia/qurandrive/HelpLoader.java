/*
 * Shows one bundled HTML help page chosen by the launching intent: the "help_title" extra fills a
 * bold header, and the "filename" extra names a file in the assets helpfiles folder that a WebView
 * loads. Player controls from TestAyahPlayer2 follow the page, and everything sits inside a
 * ScrollView.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class HelpLoader extends Activity
{

	Context mctx;
	MyApplication mapp;

	TestAyahPlayer2 bottom_controls;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mctx = this;
		mapp = (MyApplication) getApplication();
		mapp.check_initialized();
		if (savedInstanceState != null && savedInstanceState.containsKey("current_state"))
			mapp.set_current_state(savedInstanceState.getBundle("current_state"));

		LinearLayout helpinfo = new LinearLayout(mctx);
		helpinfo.setOrientation(LinearLayout.VERTICAL);
		helpinfo.setGravity(Gravity.CENTER);
		ScrollView scrollhelp = new ScrollView(mctx);
		scrollhelp.addView(helpinfo);
		scrollhelp.setBackgroundColor(R.drawable.gradient_widget_bg1);

		TextView title = new TextView(mctx);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(mapp.default_header_color_fg);
		title.setBackgroundColor(mapp.default_header_color_bg);
		title.setTypeface(Typeface.DEFAULT_BOLD);

		WebView helpdata = new WebView(mctx);
		helpdata.setBackgroundColor(mapp.universal_bg_color);
		helpinfo.addView(title);
		helpinfo.addView(helpdata);


		Bundle extras = getIntent().getExtras();
		// Without extras the header stays empty and the WebView stays blank.
		if (extras != null)
		{
			title.setText(extras.getString("help_title"));
			// A filename of intro.html, for example, loads helpfiles/intro.html from the app's
			// assets.
			String web_url = "file:///android_asset/helpfiles/" + extras.getString("filename");
			helpdata.loadUrl(web_url);
		}
		
		bottom_controls=new TestAyahPlayer2(mctx, mapp);
		helpinfo.addView(bottom_controls);
		
		// These later background calls replace any background set earlier on the same views.
		helpinfo.setBackgroundResource(R.drawable.appwidget_bg);
		scrollhelp.setBackgroundResource(R.drawable.gradient_widget_bg1);

		setContentView(scrollhelp);
	}

}
