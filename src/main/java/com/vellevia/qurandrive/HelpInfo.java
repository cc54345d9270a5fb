/*
 * Builds the help screen in code as one vertical layout: a title, a list filled by HelpAdapter, a
 * row of report, request and share buttons, and a row holding a back image and three link buttons.
 * The report and request buttons each open a new dialog with a text box. Its submit button joins
 * device details with the typed text into an email and offers it through a chooser, and its cancel
 * button closes the dialog with a toast. The share button sends a plain-text message about the app
 * through a chooser. Colors and state come from MyApplication, which is checked for initialization
 * before anything reads it.
 */
package com.vellevia.qurandrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class HelpInfo extends Activity
{

	/**
	 * Set to the activity itself in onCreate so the anonymous click listeners can build views,
	 * dialogs and toasts with it.
	 */
	Context mctx;
	MyApplication app;
	TestAyahPlayer2 bottom_controls;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mctx = this;
		app = (MyApplication) getApplication();
		// Must run before the color fields of app are read below, and before any saved state is
		// applied to it.
		app.check_initialized();
		// Saved state is applied only when the bundle has a "current_state" entry; on a fresh
		// launch the bundle is null and the application state is left as it is.
		if (savedInstanceState != null && savedInstanceState.containsKey("current_state"))
			app.set_current_state(savedInstanceState.getBundle("current_state"));

		LinearLayout helpdisplay = new LinearLayout(mctx);
		helpdisplay.setOrientation(LinearLayout.VERTICAL);
		helpdisplay.setBackgroundResource(R.drawable.appwidget_bg);

		TextView info_title = new TextView(mctx);
		info_title.setPadding(10, 0, 10, 0);
		info_title.setText("Application Help & Information");
		info_title.setTextSize(20);
		info_title.setLines(2);
		info_title.setGravity(Gravity.CENTER);
		info_title.setBackgroundColor(app.default_subheading_color_bg);
		info_title.setTextColor(app.default_header_color_fg);
		helpdisplay.addView(info_title);

		ListView helpinfo = new ListView(mctx);
		// The weight of 20 is the only weight among the children, so the list takes all the
		// vertical space left after the title and the two button rows get their natural height.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20);
		helpinfo.setLayoutParams(lp);
		HelpAdapter help_adapter = new HelpAdapter(mctx, app);
		helpinfo.setAdapter(help_adapter);
		helpdisplay.addView(helpinfo);

		Button report_defect = new Button(mctx);
		report_defect.setText("Report Defect");
		report_defect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new builder and new views are made on every click, so the text box always
				// starts empty and nothing carries over from an earlier report.
				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);

				builder.setTitle("Describe The Steps To Recreate The Problem");
				//Create the description input and the buttons
				LinearLayout qari_dialog = new LinearLayout(mctx);
				qari_dialog.setOrientation(LinearLayout.VERTICAL);
				qari_dialog.setBackgroundColor(app.universal_bg_color);
				final EditText defect_desc = new EditText(mctx);
				defect_desc.setLines(5);
				defect_desc.setGravity(Gravity.LEFT);
				defect_desc.setGravity(Gravity.TOP);
				qari_dialog.addView(defect_desc);

				LinearLayout button_opts = new LinearLayout(mctx);
				button_opts.setGravity(Gravity.CENTER);
				Button submit_defect = new Button(mctx);
				submit_defect.setText("Submit Defect");
				button_opts.addView(submit_defect);
				Button cancel = new Button(mctx);
				cancel.setText("Cancel");
				button_opts.addView(cancel);
				qari_dialog.addView(button_opts);

				builder.setView(qari_dialog);

				// Submit and cancel live inside the custom view rather than being builder buttons,
				// so the dialog closes only through the explicit dismiss calls in their listeners;
				// attaching the listeners after show works because they run only on a later click.
				final AlertDialog show_defect_screen = builder.create();
				show_defect_screen.show();

				submit_defect.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The body is a fixed debug block, a blank line, then the user's text:
						// "Debug Information:", a line each for API level and device, a line with
						// model and product in parentheses, then the description; an empty
						// description leaves only the debug block.
						String s = "Debug Information:";
						s+="\n OS API Level: " + Build.VERSION.SDK;
						s+="\n Device: " + Build.DEVICE;
						s+="\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
						s+="\n\n";
						s+=defect_desc.getText();

						//Send the email
						Intent i = new Intent(Intent.ACTION_SEND);
						// The message/rfc822 type limits the chooser to apps that handle email
						// messages rather than any text sharer.
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL, new String[] {"defects@vendor.example"});
						i.putExtra(Intent.EXTRA_SUBJECT, "Defect Submission");
						i.putExtra(Intent.EXTRA_TEXT, s);
						try
						{
							// If no app can take the intent, the exception is caught and a toast
							// is shown instead, so the click does not end the screen with an
							// error.
							startActivity(Intent.createChooser(i, "Choose Your Email App..."));
						}
						catch (ActivityNotFoundException ex)
						{
							Toast.makeText(mctx, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}
						// Runs after the chooser has started or the toast has been shown, so the
						// dialog closes in both outcomes.
						show_defect_screen.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						show_defect_screen.dismiss();
						app.displayToast(mctx, v, "Defect Submission Cancelled", Toast.LENGTH_SHORT);
					}
				});
			}
		});

		// Follows the same dialog and email flow as the report button; only the title, button
		// label, recipient and subject differ.
		Button request_enhancement = new Button(mctx);
		request_enhancement.setText("Request Feature");
		request_enhancement.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mctx);

				builder.setTitle("Describe the Feature");
				//Create the description input and the buttons
				LinearLayout qari_dialog = new LinearLayout(mctx);
				qari_dialog.setOrientation(LinearLayout.VERTICAL);
				qari_dialog.setBackgroundColor(app.universal_bg_color);
				final EditText defect_desc = new EditText(mctx);
				defect_desc.setLines(5);
				defect_desc.setGravity(Gravity.LEFT);
				defect_desc.setGravity(Gravity.TOP);
				qari_dialog.addView(defect_desc);

				LinearLayout button_opts = new LinearLayout(mctx);
				button_opts.setGravity(Gravity.CENTER);
				Button submit_defect = new Button(mctx);
				submit_defect.setText("Submit Request");
				button_opts.addView(submit_defect);
				Button cancel = new Button(mctx);
				cancel.setText("Cancel");
				button_opts.addView(cancel);
				qari_dialog.addView(button_opts);

				builder.setView(qari_dialog);

				final AlertDialog show_defect_screen = builder.create();
				show_defect_screen.show();

				submit_defect.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String s = "Debug Information:";
						s+="\n OS API Level: " + Build.VERSION.SDK;
						s+="\n Device: " + Build.DEVICE;
						s+="\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
						s+="\n\n";
						s+=defect_desc.getText();

						//Send the email
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("message/rfc822");
						i.putExtra(Intent.EXTRA_EMAIL, new String[] {"enhancements@vendor.example"});
						i.putExtra(Intent.EXTRA_SUBJECT, "Enhancement Request");
						i.putExtra(Intent.EXTRA_TEXT, s);
						try
						{
							startActivity(Intent.createChooser(i, "Choose Your Email App..."));
						}
						catch (ActivityNotFoundException ex)
						{
							Toast.makeText(mctx, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}
						show_defect_screen.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						show_defect_screen.dismiss();
						app.displayToast(mctx, v, "Defect Submission Cancelled", Toast.LENGTH_SHORT);
					}
				});
			}
		});

		
		Button share_this_app = new Button(mctx);
		share_this_app.setText("Share App");
		share_this_app.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// The store link is built into the message body, so the receiving app gets one
				// ready-made text rather than a separate link field.
				String shareBody = "Hello, I wanted to share a new Quran application that I am using for Android devices called Quran Tafsir Pro.  It has lots of useful features including:  multiple qari's for audio playback, multiple translations, Tafsir Ibn Kathir for each ayah, resizeable text, recording your own recitation, random ayah homescreen widget, and lots more.\n\nYou can download it for free here: " + "https://play.google.com/store/apps/details?id=com.vellevia.qurandrive" + " \n\nPlease forward this message to others that may be interested!";
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "New Quran App for Android:  Quran Tafsir Pro!");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		
				startActivity(Intent.createChooser(sharingIntent, "Share a link to this app via..."));

			}
		});
		
		//Setup for the spacer
		ImageView spacer2 = new ImageView(mctx);
		spacer2.setImageResource(R.drawable.spacer);
		spacer2.setMinimumHeight(10);
		spacer2.setBackgroundColor(app.universal_bg_color);

		// A LinearLayout is horizontal by default, so the three action buttons sit side by side,
		// centered.
		LinearLayout buttons = new LinearLayout(mctx);
		buttons.addView(report_defect);
		buttons.addView(request_enhancement);
		buttons.addView(share_this_app);
		buttons.setGravity(Gravity.CENTER);
		buttons.setBackgroundColor(app.universal_bg_color);
		LinearLayout site_buttons = new LinearLayout(mctx);
		Button website = new Button(mctx);
		// Each link button gets its own OpenLinkListener holding the address to open and the
		// context to open it from.
		website.setOnClickListener(new OpenLinkListener("http://www.vendor.example", mctx));
		website.setText("Website");
		Button fb = new Button(mctx);
		fb.setText("Facebook");

		fb.setOnClickListener(new OpenLinkListener("http://www.facebook.com/pages/Example-Vendor/000000000000000", mctx));
		Button twitter = new Button(mctx);
		twitter.setText("Twitter");
		twitter.setOnClickListener(new OpenLinkListener("https://twitter.com/ExampleVendor", mctx));
		ImageView back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		// Added before the link buttons, so the back image comes first at the left of the row.
		site_buttons.addView(back_button);
		back_button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Sends a back key press and release to the window's root view, so the normal back
				// handling runs as it would for a hardware back press; both events are sent
				// because back handling acts on the release.
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});
		site_buttons.addView(website);
		site_buttons.addView(fb);
		site_buttons.addView(twitter);
		site_buttons.setGravity(Gravity.CENTER);
		
		// The rows are added in display order: title, list, action buttons, then the link row.
		helpdisplay.addView(buttons);
		helpdisplay.addView(site_buttons);
		helpdisplay.setGravity(Gravity.CENTER);
		helpdisplay.setBackgroundColor(app.universal_bg_color);

		setContentView(helpdisplay);
	}

}
