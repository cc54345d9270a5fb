/*
 * Shows a centered bar with a single back button on the application's shared background colour;
 * tapping it acts like the device back key.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TestAyahPlayer2 extends LinearLayout {

	ImageView back_button;

	MyApplication mapp;
	private Context mctx;

	public TestAyahPlayer2(Context context, MyApplication app) {
		super(context);
		mapp = app;
		mctx = context;

		setGravity(Gravity.CENTER);
		setBackgroundColor(mapp.universal_bg_color);

		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		addView(back_button);

		back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// simulate a hardware back key press
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				// Sending the up event after the down event delivers a complete key press to the
				// root view's key handling.
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});

	}
}
