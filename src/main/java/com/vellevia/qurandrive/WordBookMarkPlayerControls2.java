/*
 * Builds the second row of bookmark-word playback buttons and keeps their pictures in step with
 * flags on the shared MyApplication object. The constructor adds the buttons in this left-to-right
 * order: back, loop, qari-select, qari-delay, English-with-Arabic. It sets each toggle's picture
 * from its current flag. The toggle listeners flip the flag, swap the picture and show a toast,
 * and the English toggle also tells the bookmark list adapter to redraw. position_to_file turns a
 * surah and ayah number into a zero-padded audio file name.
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

public class WordBookMarkPlayerControls2 extends LinearLayout{
	private Context mctx;
	ImageView qariselect_button, englisharabic_button;
	ImageView loop_button;
	ImageView qaridelay_button;
	ImageView back_button;
	int delay_between_ms=0;
	private List<Object> list_ayahs;
	MyApplication mapp;
	WordBookMarksAdapter mload_ayahs;
	WordBookMarkPlayerControls mplayer_controls;
	
	/**
	 * ayah_player_info and bm_ayahs are not stored in fields; the qari button's listener captures
	 * them together with main_play_controls.
	 */
	public WordBookMarkPlayerControls2(Context ctx, MyApplication myapp, WordBookMarkPlayerControls main_play_controls,WordBookMarksAdapter load_ayahs,TextView ayah_player_info,ExpandableListView bm_ayahs)
	{
		super(ctx);
		mapp = myapp;
		mctx = ctx;
		mplayer_controls = main_play_controls;
		mload_ayahs = load_ayahs;
		// Centers the buttons within the row.
		this.setGravity(Gravity.CENTER);
		
		
		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		this.addView(back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends a back-key press to the root view so the tap acts like the device Back
				// key; back is handled when a tracked press is released, so the down event must
				// come before the up event.
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
				v.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
			}
		});
		
		// The loop, qari-delay and English buttons get their pictures only after all buttons are
		// added, from the flags checked below.
		loop_button = new ImageView(mctx);
		this.addView(loop_button);
		
		
		qariselect_button = new ImageView(mctx);
		qariselect_button.setImageResource(R.drawable.qari_button);
		this.addView(qariselect_button);
		qariselect_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				handleAnimation(qariselect_button);
				mapp.displayToast(mctx, qariselect_button, "Choose A Qari For Bookmark Playback", 0);
				// The dialog receives the info text, the bookmark list and the main controls; the
				// other arguments are passed as null.
				AlertDialog alert=mapp.qari_select(mctx, null, ayah_player_info, null, null, null,bm_ayahs,main_play_controls,null);
			    alert.show();
			}
		});
			
		qaridelay_button = new ImageView(mctx);
		this.addView(qaridelay_button);
			englisharabic_button = new ImageView(mctx);
		this.addView(englisharabic_button);
		
		//Set the button images based on the current state object
		if (mapp.bookmark_word_loop == false)
			loop_button.setImageResource(R.drawable.loop);
		else
			loop_button.setImageResource(R.drawable.loop_on);
		if (mapp.bookmark_word_qaridelay_on == false)
			qaridelay_button.setImageResource(R.drawable.delay_between);
		else
			qaridelay_button.setImageResource(R.drawable.delay_between_on);
		if (mapp.bookmark_word_english_linked == false)
			englisharabic_button.setImageResource(R.drawable.englisharabic);
		else
			englisharabic_button.setImageResource(R.drawable.englisharabic_on);
		
		
		loop_button.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				handleAnimation(loop_button);
				// The flag and picture are flipped together, so the picture matches the flag as
				// long as only these listeners change it.
				if (mapp.bookmark_word_loop == false) {
					mapp.displayToast(mctx, loop_button, "Loop Playback On", 0);
					mapp.bookmark_word_loop = true;
					loop_button.setImageResource(R.drawable.loop_on);
					Log.v("DEBUG:","Loop On");
					
				}
				else {
					mapp.displayToast(mctx,loop_button,"Loop Playback Off", 0);
					mapp.bookmark_word_loop = false;
					loop_button.setImageResource(R.drawable.loop);
					Log.v("DEBUG:","Loop Off");
					
				}
				}});
		qaridelay_button.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				// The same flip as the loop button, applied to bookmark_word_qaridelay_on.
				if (mapp.bookmark_word_qaridelay_on== false) {
					mapp.displayToast(mctx,qaridelay_button, "Qari Wait Between Ayahs On", 0);
					handleAnimation(qaridelay_button);
					mapp.bookmark_word_qaridelay_on = true;
					qaridelay_button.setImageResource(R.drawable.delay_between_on);
					Log.v("DEBUG:", "Qari Delay On");
 				}
				else{
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", 0);
					handleAnimation(qaridelay_button);
					mapp.bookmark_word_qaridelay_on = false;
					qaridelay_button.setImageResource(R.drawable.delay_between);
					Log.v("DEBUG:","Qari Delay Off");
				}
			}});
		englisharabic_button.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {
				handleAnimation(englisharabic_button);
				if (mapp.bookmark_word_english_linked == false) {
					mapp.displayToast(mctx, englisharabic_button, "Play English Translation After Arabic On", 0);
					mapp.bookmark_word_english_linked = true;
					englisharabic_button.setImageResource(R.drawable.englisharabic_on);
					Log.v("DEBUG:","English Linked Playback On");
					
				}
				else {
					mapp.displayToast(mctx,englisharabic_button,"Play English Translation After Arabic Off", 0);
					mapp.bookmark_word_english_linked = false;
					englisharabic_button.setImageResource(R.drawable.englisharabic);
					Log.v("DEBUG:","English Linked Playback Off");
					
				}
				// Redraws the bookmark list after the flag changes, so the rows are rebuilt with
				// the new setting.
				mload_ayahs.notifyDataSetChanged();
				}});
		
	}
	
	/**
	 * Pads each number to three digits and joins them. For example, surah 2 and ayah 255 give
	 * "002" + "255" + ".mp3" = "002255.mp3". Numbers of four or more digits get no padding, and a
	 * null argument fails on toString.
	 */
	public String position_to_file(Integer surah_pos,Integer ayah_pos){
		String mp3surahnum;
		String surah_number_string = surah_pos.toString();
				String surah_prepend="";
				if (surah_number_string.length() == 1) surah_prepend = "00";
					else if (surah_number_string.length() == 2) surah_prepend = "0";
				mp3surahnum = surah_prepend + surah_number_string;
		
				String ayah_number_string = ayah_pos.toString();
				String ayah_prepend="";
				String mp3ayahnum;
				if (ayah_number_string.length() == 1) ayah_prepend = "00";
					else if (ayah_number_string.length() == 2) ayah_prepend = "0";
				mp3ayahnum = ayah_prepend + ayah_number_string;
		
				String converted_filename = mp3surahnum + mp3ayahnum + ".mp3";
				Log.v("DEBUG:","returning file string " + converted_filename);
				return converted_filename;
	}
	
	public void handleAnimation (View v) 
	{
	    // Loads the selected animation afresh on every call and plays it on the given view as tap
	    // feedback for the buttons above.
	    Animation anim = AnimationUtils.loadAnimation(mctx, R.anim.selected);
	    v.startAnimation(anim);
	}
	
	public void handleRotateAnimation (View v) 
	{
	    // Works like handleAnimation but uses the rotate animation.
	    Animation anim = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
	    v.startAnimation(anim);
	}
	
	
}
