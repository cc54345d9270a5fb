/*
 * Builds the second row of bookmark player buttons: back, loop, qari select, qari wait and
 * English-after-Arabic. The toggle buttons flip boolean flags kept on the shared MyApplication
 * object and swap their own icon to match. The constructor picks each toggle's first icon from
 * those same flags, so a newly built row shows the settings already in force. The back button
 * replays a back key press on the window. Turning the English link on or off also redraws the
 * bookmarks list through its adapter.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AyahBookMarkPlayerControls2 extends LinearLayout{
	private Context mctx;
	MyApplication mapp;
	AyahBookMarkPlayerControls mplayer_controls;
	ImageView back_button;
	ImageView loop_button;		
	ImageView qariselect_button;
	ImageView qaridelay_button;
	ImageView englisharabic_button;


	AyahBookmarksAdapter mload_ayahs;
	private List<Object> list_ayahs;
	int delay_between_ms = 0;

	/**
	 * main_play_controls, ayah_player_info and bm_ayahs are only handed on to the qari selection
	 * dialog, while load_ayahs is kept so the English toggle can redraw the list.
	 */
	public AyahBookMarkPlayerControls2(Context context, final MyApplication app, final AyahBookMarkPlayerControls main_play_controls, AyahBookmarksAdapter load_ayahs, final TextView ayah_player_info, final ExpandableListView bm_ayahs) {
		super(context);
		mapp = app;
		mctx = context;
		mplayer_controls = main_play_controls;
		mload_ayahs = load_ayahs;
		this.setGravity(Gravity.CENTER);
		
// ************************************  create buttons for back, loop, qari select, qari delay and english linking	
		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		this.addView(back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a key-down and then a key-up for BACK to the root view, so the window sees
				// one whole back press, the same as the hardware key.
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}});

		// The loop and qari wait buttons are added with no image; their icons are set further down
		// from the flags on mapp.
		loop_button = new ImageView(mctx);
		this.addView(loop_button);

		qariselect_button = new ImageView(mctx);
		qariselect_button.setImageResource(R.drawable.qari_button);
		this.addView(qariselect_button);
		qariselect_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAnimation(qariselect_button);
				mapp.displayToast(mctx, qariselect_button, "Choose A Qari For Bookmark Playback", 0);
				AlertDialog alert;
				// Null is passed where the dialog takes views from other player screens; only the
				// bookmark controls, the info text and the bookmarks list are given here.
				alert = mapp.qari_select(mctx, null, ayah_player_info, null, null, main_play_controls, bm_ayahs, null, null);
				alert.show();
			}});

		qaridelay_button = new ImageView(mctx);
		this.addView(qaridelay_button);

		englisharabic_button = new ImageView(mctx);
		this.addView(englisharabic_button);

		// Each icon is chosen from the current flag, so the row matches the settings when the
		// activity is recreated. Clicking a button flips the flag and swaps the icon the same way.
		if (mapp.bookmark_ayah_loop==false)
		{
			loop_button.setImageResource(R.drawable.loop);
		}
		else
		{
			loop_button.setImageResource(R.drawable.loop_on);
		}
		if (mapp.bookmark_ayah_qaridelay_on==false)
		{
			qaridelay_button.setImageResource(R.drawable.delay_between);
		}
		else
		{
			qaridelay_button.setImageResource(R.drawable.delay_between_on);
		}
		if (mapp.bookmark_ayah_english_linked==false)
		{
			englisharabic_button.setImageResource(R.drawable.englisharabic);
		}
		else
		{
			englisharabic_button.setImageResource(R.drawable.englisharabic_on);
		}


		loop_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAnimation(loop_button);
				// The flag is stored on the application object, so the main bookmark controls and
				// later copies of this row read the same loop setting.
				if (mapp.bookmark_ayah_loop==false)
				{
					mapp.displayToast(mctx, loop_button, "Loop Playback On", 0);
					mapp.bookmark_ayah_loop=true;
					loop_button.setImageResource(R.drawable.loop_on);
					Log.v("DEBUG:","Loop On");
				}
				else
				{
					mapp.displayToast(mctx, loop_button, "Loop Playback Off", 0);
					mapp.bookmark_ayah_loop=false;
					loop_button.setImageResource(R.drawable.loop);
					Log.v("DEBUG:","Loop Off");
				}
			}                    
		});

		qaridelay_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapp.bookmark_ayah_qaridelay_on==false)
				{
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs On", 0);
					handleAnimation(qaridelay_button);
					mapp.bookmark_ayah_qaridelay_on=true;
					qaridelay_button.setImageResource(R.drawable.delay_between_on);
					Log.v("DEBUG:","Qari Delay On");
				}
				else
				{
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", 0);
					handleAnimation(qaridelay_button);
					mapp.bookmark_ayah_qaridelay_on=false;
					qaridelay_button.setImageResource(R.drawable.delay_between);
					Log.v("DEBUG:","Qari Delay Off");
				}
			}                    
		});

		englisharabic_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAnimation(englisharabic_button);
				if (mapp.bookmark_ayah_english_linked==false)
				{
					mapp.displayToast(mctx, englisharabic_button, "Play English Translation After Arabic On", 0);
					mapp.bookmark_ayah_english_linked=true;
					englisharabic_button.setImageResource(R.drawable.englisharabic_on);
					Log.v("DEBUG:","English Linked Playback On");
				}
				else
				{
					mapp.displayToast(mctx, englisharabic_button, "Play English Translation After Arabic Off", 0);
					mapp.bookmark_ayah_english_linked=false;
					englisharabic_button.setImageResource(R.drawable.englisharabic);
					Log.v("DEBUG:","English Linked Playback Off");
				}
				// refresh list view (not requery)
				mload_ayahs.notifyDataSetChanged();
			}                    
		});


	}
// method to convert a surah and ayah position to a zero padded mp3 filename
	public String position_to_file (Integer surah_pos, Integer ayah_pos)
	{
		String converted_filename = new String();
		// Surah and ayah are each left-padded with zeros to three digits and then joined. For
		// example, surah 2 and ayah 7 give "002" + "007" + ".mp3" = "002007.mp3". A number of
		// three or more digits is used as it is.
		String surah_number_string = surah_pos.toString();
		String prepend = new String();
		if (surah_number_string.length()==1)
		{
			prepend = "00";
		}	
		else if (surah_number_string.length()==2) 
		{
			prepend = "0";
		}
		
		String mp3surahnum= prepend + surah_number_string;
		
		String ayah_number_string = ayah_pos.toString();
		String ayah_prepend = new String();
	
		if (ayah_number_string.length()==1)
		{
			ayah_prepend = "00";
		}	
		else if (ayah_number_string.length()==2) 
		{
			ayah_prepend = "0";
		}
		
		String mp3ayahnum= ayah_prepend + ayah_number_string;
		converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
	
		Log.v("DEBUG:","returning file string " + converted_filename);

		return (converted_filename);
	}	
	public void handleAnimation(View v1)
	{
		// Loads the "selected" animation again on each call and plays it on the button that was
		// touched, as feedback.
		Animation shake = AnimationUtils.loadAnimation(mctx, R.anim.selected);
		v1.startAnimation(shake);
	}

	public void handleRotateAnimation(View v1)
	{
		Animation rotate = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
		v1.startAnimation(rotate);
	}


}
