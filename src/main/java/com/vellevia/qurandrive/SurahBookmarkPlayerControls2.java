/*
 * Builds a horizontal row of five image buttons for bookmark playback: back, reciter choice, loop,
 * delay between ayahs, and English-after-Arabic. The loop, delay and English buttons each flip a
 * boolean on the shared MyApplication and swap their icon to match. Other playback code reads
 * those same flags, and the constructor sets each starting icon from them, so the row shows the
 * current state when it is rebuilt. The English toggle also refreshes the bookmark list adapter.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SurahBookmarkPlayerControls2 extends LinearLayout {
	
	ImageView back_button;
	ImageView qariselect_button;
	ImageView qaridelay_button;
	ImageView loop_button;
	ImageView englisharabic_button;
	Context mctx;
	private List<Object> list_surahs;
	MyApplication mapp;
	SurahBookmarksAdapter mload_surahs;
	
	public SurahBookmarkPlayerControls2(Context context, MyApplication app, SurahBookmarksAdapter load_surahs, final SurahBookmarkPlayerControls main_play_controls, final TextView ayah_player_info, final ExpandableListView bm_ayahs) {
		super(context);
		mctx = context;
		mapp = app;
		this.setGravity(Gravity.CENTER);
		
		mload_surahs = load_surahs;
		
		back_button = new ImageView(mctx);
		back_button.setImageResource(R.drawable.back_button);
		this.addView(back_button);
		back_button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A down event followed by an up event sent through the root view is handled like
				// a full press and release of the hardware back key, so the screen's normal back
				// handling runs.
				v.getRootView().dispatchKeyEvent(new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );    
				v.getRootView().dispatchKeyEvent(new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );				
			}
			
		});
		
		// The loop button is created here but added at its own addView call further down, and
		// addView order sets the on-screen order: back, qari, loop, delay, English.
		loop_button = new ImageView(mctx);
		qariselect_button = new ImageView(mctx);
		qariselect_button.setImageResource(R.drawable.qari_button);
		this.addView(qariselect_button);
		qariselect_button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleAnimation(qariselect_button);
				mapp.displayToast(mctx, qariselect_button, "Choose A Qari For Bookmark Playback", Toast.LENGTH_SHORT);
				// The application object builds the reciter dialog from the player info text, the
				// bookmark list and the main controls so the choice can reach them; the arguments
				// that don't apply on this screen are passed as null.
				AlertDialog alert = mapp.qari_select(mctx, null, ayah_player_info, null, null, null, bm_ayahs, null, main_play_controls);
				alert.show();				
			}

		});		
		
		qaridelay_button = new ImageView(mctx);
		englisharabic_button = new ImageView(mctx);
		
		// Each toggle's starting icon comes from the persisted flag, so reopening the screen keeps
		// the "on" icons lit.
		if (mapp.bookmark_loop_on == false) {
			loop_button.setImageResource(R.drawable.loop);
		}
		else {
			loop_button.setImageResource(R.drawable.loop_on);
		}
		
		if (mapp.bookmark_surah_qaridelay_on == false) {
			qaridelay_button.setImageResource(R.drawable.delay_between);	
		}
		else {
			qaridelay_button.setImageResource(R.drawable.delay_between_on);
		}
		
		//allows playing the English translation after the Arabic
		if (mapp.bookmark_surah_english_linked == false) {
			englisharabic_button.setImageResource(R.drawable.englisharabic);	
		}
		else {
			englisharabic_button.setImageResource(R.drawable.englisharabic_on);
		}		
		
		this.addView(loop_button);		
		this.addView(qaridelay_button);

		//allows playing the English translation after the Arabic
		this.addView(englisharabic_button);		
		
		loop_button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {			
				// Both branches run the rotate animation; only the flag value, icon and toast text
				// differ, and the flag is flipped before the icon so they stay in step.
				if (mapp.bookmark_loop_on == false) {
					handleRotateAnimation(loop_button);
					mapp.bookmark_loop_on = true;
					Log.v("DEBUG:", "Loop On");
					loop_button.setImageResource(R.drawable.loop_on);	
					mapp.displayToast(mctx, v, "Loop Checked Surah Playback On", Toast.LENGTH_SHORT);
				}
				else {
					handleRotateAnimation(loop_button);
					mapp.bookmark_loop_on = false;
					Log.v("DEBUG:", "Loop Off");
					loop_button.setImageResource(R.drawable.loop);
					mapp.displayToast(mctx, v, "Loop Checked Surah Playback Off", Toast.LENGTH_SHORT);
				}
				
			}
			
		});
		
		qaridelay_button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This flag only controls whether a pause is inserted between ayahs during
				// bookmarked surah playback; it is read elsewhere by the player.
				if (mapp.bookmark_surah_qaridelay_on == false) {
					handleAnimation(qaridelay_button);
					mapp.bookmark_surah_qaridelay_on = true;
					qaridelay_button.setImageResource(R.drawable.delay_between_on);
					Log.v("DEBUG:", "Qari Delay On");
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs On", Toast.LENGTH_SHORT);
				}
				else {
					handleAnimation(qaridelay_button);
					mapp.bookmark_surah_qaridelay_on = false;
					qaridelay_button.setImageResource(R.drawable.delay_between);
					Log.v("DEBUG:", "Qari Delay Off");
					mapp.displayToast(mctx, qaridelay_button, "Qari Wait Between Ayahs Off", Toast.LENGTH_SHORT);
				}
				
			}

		});
		
		englisharabic_button.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The animation runs before the branch, so it plays for both on and off.
				handleAnimation(englisharabic_button);
				if (mapp.bookmark_surah_english_linked == false) {
					mapp.bookmark_surah_english_linked = true;
					englisharabic_button.setImageResource(R.drawable.englisharabic_on);
					Log.v("DEBUG:", "English Linked Playback On");
					mapp.displayToast(mctx, englisharabic_button, "Play English Translation After Arabic On", Toast.LENGTH_SHORT);
				}
				else {
					mapp.bookmark_surah_english_linked = false;
					englisharabic_button.setImageResource(R.drawable.englisharabic);
					Log.v("DEBUG:", "English Linked Playback Off");
					mapp.displayToast(mctx, englisharabic_button, "Play English Translation After Arabic Off", Toast.LENGTH_SHORT);
				}
				// Refreshing the adapter redraws the bookmark rows after the English-linking flag
				// changes.
				mload_surahs.notifyDataSetChanged();
			}

		});		
		
	}

	/**
	 * Plays the shared "selected" animation on the given view; it is used for feedback on every
	 * button except loop, which gets the rotation.
	 */
	public void handleAnimation(View v) {
		Animation anim = AnimationUtils.loadAnimation(mctx, R.anim.selected);
		v.startAnimation(anim);
	}
	
	public void handleRotateAnimation(View v) {
		Animation anim = AnimationUtils.loadAnimation(mctx, R.anim.rotate);
		v.startAnimation(anim);		
	}		
	
}
