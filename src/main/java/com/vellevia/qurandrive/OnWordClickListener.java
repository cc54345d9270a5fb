/*
 * Builds and shows a pop-up for one tapped word of an ayah. onClick first moves the green
 * highlight from the previously tapped word to the tapped view. It then reads the word's row from
 * the corpus table named after the surah number and lays out its transliteration and translation,
 * one Arabic button and one type label per token, the root when present, and bookmark,
 * recording-playback and close controls. Each token, root and root-label button gets an
 * OnTokenClickListener that is handed the calling AyahActivity, and the dialog is built anew on
 * every click.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

//showing the word info
class OnWordClickListener implements OnClickListener
{
	/**
	 * Surah, ayah and word number together select the corpus row, label the dialog title and name
	 * the recording file.
	 */
	private int mSurahNumber;
	private int mayah;
	private int mword;
	private int mqari_id;
	private String mqari_name;
	private String msurah_name;
	private int mword_count;
	/**
	 * The word highlighted before this click; it starts as the view given to the constructor and
	 * is replaced on each click, so it is tracked per listener instance.
	 */
	TextView previously_selected;
	TextView selected_word;
	private Context mContext;
	/**
	 * A view of the ayah list, used only to post highlight changes onto the UI message queue.
	 */
	View ayah_list;
	MyApplication mapp;
	AyahActivity mend_activity;

	OnWordClickListener(int SurahNumber, int ayah, int word, String surah_eng_name, int word_count, Context ctx, TextView prev_selected, View ayahView, MyApplication app, AyahActivity end_activity)
	{
		mend_activity = end_activity;
		mSurahNumber=SurahNumber;
		mayah=ayah;
		mword=word;
		msurah_name=surah_eng_name;
		mword_count = word_count;
		mContext=ctx;
		previously_selected=prev_selected;
		ayah_list = ayahView;
		mapp=app;
	}

	public void onClick(View v)
	{
		// The cast means this listener must be attached to TextViews.
		selected_word = (TextView) v;
		synchronized(this)
		{
			
			// With no earlier selection there is nothing to restore, so only the new word turns
			// green; otherwise the old word gets the Arabic background colour back before the new
			// one is marked.
			if(previously_selected==null) 
			{
				previously_selected=selected_word;
				ayah_list.post(new Runnable() {   									
					public void run() {
						selected_word.setBackgroundColor(android.graphics.Color.GREEN);
					}
				});
			} else {
				ayah_list.post(new Runnable() {   									
					public void run() {
						previously_selected.setBackgroundColor(mapp.arabic_bg_color);
						selected_word.setBackgroundColor(android.graphics.Color.GREEN);
						// This runs inside the posted Runnable, so the swap takes effect when the
						// queue runs it, after the colours change.
						previously_selected= selected_word;
					}
				});
			}
		}
	    String[] selectionargs = null;
	   
	    // Column order matters below: 0 is the token count, 1 to 5 the Arabic tokens, 6 to 10
	    // their type ids, 11 the English meaning, 12 the root, 13 the row id and 14 the
	    // transliteration.
	    Cursor get_word = mapp.corpusdb.rawQuery("SELECT word_count, arabic1, arabic2, arabic3, arabic4, arabic5, word_type_id1, word_type_id2, word_type_id3, word_type_id4, word_type_id5, english, root, _id, english_translit FROM \""+mSurahNumber+"\" WHERE ayah="+mayah+" AND word="+mword, selectionargs);
		
	    get_word.moveToFirst();
	    int total_tokens = get_word.getInt(0);
	    int word_id = get_word.getInt(13);
	    FlowLayout english_tokens = new FlowLayout(mContext);

		TextView transliteration_string = new TextView(mContext); TextView english_word = transliteration_string;
		english_word.setTextSize(16);
		english_word.setTypeface(mapp.engtype);
		english_word.setGravity(Gravity.LEFT);
		english_word.setBackgroundColor(mapp.default_header_color_bg);
		english_word.setTextColor(mapp.default_header_color_fg);
		Button root_found = new Button(mContext);
		root_found.setTypeface(mapp.arabictype);
		root_found.setTextSize(30);
		root_found.setGravity(Gravity.RIGHT);
		root_found.setTextColor(mapp.root_color);
		root_found.setBackgroundResource(R.drawable.black_button);
		
		// arabic word
		FlowLayout arabic_word = new FlowLayout(mContext);
		StringBuffer sb; String hex_word; String token_type;
		// Token i reads Arabic column i+1 and type column i+6, so a word of three tokens reads
		// columns 1 to 3 and 6 to 8; the query selects only five of each, so word_count is
		// expected to be at most five.
		for(int i=0;i<total_tokens;i++) 
			 {
			// arabic
			 sb = new StringBuffer();
			 hex_word = get_word.getString(i+1);
			 // Type ids are 1-based in the table, so id 1 maps to word_types[0].
			 token_type = mapp.word_types[(int) (get_word.getInt(i+6)-1)];
			 char[] converted_arabic = mapp.getUnicodeString(hex_word);
			 sb.append(converted_arabic);
			 Button arabic_token = new Button(mContext);
			 arabic_token.setTypeface(mapp.arabictype);
			 arabic_token.setTextSize(30);
			 arabic_token.setGravity(Gravity.RIGHT);
			 arabic_token.setBackgroundResource(R.drawable.black_button);
			 arabic_token.setOnClickListener(new OnTokenClickListener(mapp, mContext, hex_word, token_type, converted_arabic, mend_activity));
			 arabic_token.setText(sb.toString());
			 // The Arabic button and its type label share token_colors[i], which pairs them by
			 // colour across the two rows.
			 arabic_token.setTextColor(mapp.token_colors[i]);
			 arabic_word.addView(arabic_token);
			
			 Button current_english_token;
			// english
		    current_english_token = new Button(mContext);
		    current_english_token.setText(token_type+" ");
		    current_english_token.setTextColor(mapp.token_colors[i]);
		    current_english_token.setBackgroundResource(R.drawable.black_button);
		    current_english_token.setTextSize(14);
		    current_english_token.setGravity(Gravity.LEFT);
		    current_english_token.setOnClickListener(new OnTokenClickListener(mapp, mContext, hex_word, token_type, converted_arabic, mend_activity));
			english_tokens.addView(current_english_token);			
			}
		// root - separate treatment
		String root_word = get_word.getString(12);

	    // A word with an empty root gets neither the root button nor the Root label.
	    if(root_word.length() > 0) {
		StringBuffer root_to_print = new StringBuffer();
	    	for(int k =0;k<root_word.length();k++)
	    	{
	    			// Each root letter is mapped and appended in the root's order, each followed
	    			// by a space.
	    			root_to_print.append(mapp.simple_encoded.get(root_word.charAt(k))+" ");
	    	}
		root_found.setText(root_to_print.toString());
		// The root button and its label open the same search, passing the raw root string and the
		// spaced, mapped letters.
		root_found.setOnClickListener(new OnTokenClickListener(mapp, mContext, root_word, "root", root_to_print.toString().toCharArray(), mend_activity));
		arabic_word.addView(root_found);
		Button root = new Button(mContext);
		root.setText("Root");
		root.setTextColor(mapp.root_color);
		root.setBackgroundResource(R.drawable.black_button);
		root.setTextSize(14);
		root.setGravity(Gravity.LEFT);
		root.setOnClickListener(new OnTokenClickListener(mapp, mContext, root_word, "root", root_to_print.toString().toCharArray(), mend_activity));
		english_tokens.addView(root);
	    }

		// Puts the transliteration (column 14) and English meaning (column 11) on one line.
		String transliteration = "Transliteration: "+get_word.getString(14)+" -  Translation: "+get_word.getString(11);
		transliteration_string.setText(transliteration);
		
		LinearLayout word_dialog_box = new LinearLayout(mContext);
		word_dialog_box.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout one_word = new LinearLayout(mContext);
		one_word.setOrientation(LinearLayout.VERTICAL);
		one_word.addView(transliteration_string);
		one_word.addView(arabic_word);
		one_word.addView(english_tokens);

		// Hidden by default and shown only when a recording exists; PlayRecordWordListener is
		// given it.
		SeekBar word_seekbar = new SeekBar(mContext);
		word_seekbar.setVisibility(View.GONE);
		one_word.addView(word_seekbar);
		
		one_word.setGravity(Gravity.RIGHT);
		word_dialog_box.addView(one_word);
		
		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setGravity(Gravity.CENTER);
		ImageView bookmark_word = new ImageView(mContext);
		bookmark_word.setImageResource(R.drawable.bookmark);
		bookmark_word.setOnClickListener(new SetWordBookmarksListener(mContext, mapp, mSurahNumber, mayah, mword,  msurah_name, mword_count));

		// play self_recording
		ImageView play_word = new ImageView(mContext);
		play_word.setImageResource(R.drawable.play_recorded);
		// The recording is named surah_ayah_word.mp4 under the current recording folder, so surah
		// 2, ayah 255, word 3 gives 2_255_3.mp4.
		String recording_file = mapp.current_self_recording_path+mSurahNumber+"_"+mayah+"_"+mword+".mp4";
		File external_path= new File(recording_file);
		play_word.setOnClickListener(new PlayRecordWordListener(mContext, mapp, recording_file, word_seekbar));
		// The play button is shown only if that file exists when the dialog is built.
		if(external_path.exists()) {
			play_word.setVisibility(View.VISIBLE);
			word_seekbar.setVisibility(View.VISIBLE);
		}
		else {
			play_word.setVisibility(View.GONE);			
		}

		ImageView close = new ImageView(mContext);
		close.setImageResource(R.drawable.close_button);
		
		buttons.addView(play_word);
		buttons.addView(bookmark_word);
		buttons.addView(close);
		
		one_word.addView(buttons);
		ScrollView scroll_word_dialog = new ScrollView(mContext);
		scroll_word_dialog.addView(word_dialog_box);
		scroll_word_dialog.setBackgroundColor(mapp.universal_bg_color);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(msurah_name+" ("+mSurahNumber+":"+mayah+":"+mword+") - "+"Touch Token to Search Quran");
		builder.setView(scroll_word_dialog);
		
        // Declared final so that the close button's listener, attached after the dialog is
        // created, can dismiss it.
        final AlertDialog show_word = builder.create();
        show_word.show();
        
        close.setOnClickListener(new OnClickListener() {
    	@Override
    	    public void onClick(View v) {
    	        show_word.dismiss();        
    	    }
    	});

	}
};
