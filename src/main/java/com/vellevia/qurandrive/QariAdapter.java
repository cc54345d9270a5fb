/*
 * Feeds a list with every row of public_qari_list, sorted by name and then bit rate. Each row
 * shows a checkbox, a "Try" play button and the name and quality. Selected reciters live in
 * mapp.qaris_checked, a map keyed by qari id that is shared with the rest of the app. The
 * constructor seeds this map from the filled slots of mapp.selected_qaris, and the checkboxes add
 * or remove entries, capped at three. All rows share one cursor, so every accessor first moves it
 * to the requested position.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class QariAdapter extends BaseAdapter {

	Context mctx;
	MyApplication mapp;
	Cursor qari_list;
	RadioGroup rg_qari;
	private LayoutInflater mInflater;
	Cursor translations_downloaded;
	int total_translations;
    private int mSelectedPosition = -1;
    SeekBar mqari_test;
    private RadioButton mSelectedRB;
    
    String download_progress_text="0";
   
    public QariAdapter(MyApplication app, Context ctx, SQLiteDatabase mydb, SeekBar qari_test) {
    	this.mctx=ctx;
    	this.mapp=app;

    	String[] selectionargs = null;
		// Column indexes used below follow this SELECT: 0 _id, 1 qari_directory, 2 qari_name, 3
		// bit_rate, 4 surah_zip.
		String qari_sql = "SELECT _id, qari_directory, qari_name, bit_rate, surah_zip from public_qari_list ORDER BY qari_name, bit_rate";

    	qari_list = mydb.rawQuery(
				qari_sql, selectionargs);
    	
    	qari_list.moveToFirst();
    	rg_qari = new RadioGroup(mctx);
    	mInflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   	    this.mqari_test=qari_test;
   	    
   	    // Reads exactly three slots from selected_qaris. Each filled slot is copied field by field
   	    // into a new Qari. Because the map is keyed by id, a reciter held in two slots yields a
   	    // single entry.
   	    for (int x=0; x<3; x++) {
   	    	if (mapp.selected_qaris[x].isSet()) {
   	    		Qari new_qari = new Qari();
   	    		new_qari.setFull_media_path(mapp.selected_qaris[x].getFull_media_path());
   	    		new_qari.setSelected_qari_directory(mapp.selected_qaris[x].getSelected_qari_directory());
   	    		new_qari.setSelected_qari_id(mapp.selected_qaris[x].getSelected_qari_id());
   	    		new_qari.setSelected_qari_name(mapp.selected_qaris[x].getSelected_qari_name());
   	    		new_qari.setSelected_qari_rate(mapp.selected_qaris[x].getSelected_qari_rate());
  	    		new_qari.setSelected_zip_available(mapp.selected_qaris[x].getSelected_zip_available());
  	    	    mapp.qaris_checked.put(mapp.selected_qaris[x].getSelected_qari_id(), new_qari);

   	    	}
   	    }

   	    
    	
    }

	@Override
	public int getCount() {
		return qari_list.getCount();
	}
	
	public int getSelectedPosition() {
		return mSelectedPosition;
	}
	
	public int getZipAvailable(int position) {
		qari_list.moveToPosition(position);
		return qari_list.getInt(4);
	}
	
	/**
	 * Rows are read through getName, getDirectoryName, getBitRate and getItemId instead.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	public String getName(int position) {
		qari_list.moveToPosition(position);
		return qari_list.getString(2);
		
	}
	
	public String getDirectoryName(int position) {
		qari_list.moveToPosition(position);
		return qari_list.getString(1);
		
	}
	public String getBitRate(int position) {
		qari_list.moveToPosition(position);
		return qari_list.getString(3);
		
	}
	
	/**
	 * Returns the database _id, the same key that qaris_checked uses.
	 */
	@Override
	public long getItemId(int position) {
		qari_list.moveToPosition(position);
		return qari_list.getInt(0);
	}

	/**
	 * convertView is ignored and a fresh row is built on every call. The cursor values are copied
	 * into finals first because the shared cursor will have moved by the time a listener runs.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

	    qari_list.moveToPosition(position);
	    final String qari_directory=qari_list.getString(1);
	    final String qari_name=qari_list.getString(2);
	    final String bit_rate = qari_list.getString(3);
	    final int qari_id = qari_list.getInt(0);
    	LinearLayout qari_entry = new LinearLayout(mctx);
    	qari_entry.setGravity(Gravity.CENTER_VERTICAL);
    	qari_entry.setOrientation(LinearLayout.VERTICAL);
    	qari_entry.setBackgroundColor(mapp.universal_bg_color);
    		
		final CheckBox select_qari = new CheckBox(mctx);
		select_qari.setGravity(Gravity.CENTER_VERTICAL);
		TextView qari_name_field = new TextView(mctx);
		qari_name_field.setText(qari_name);
		qari_name_field.setTextColor(mapp.default_arabic_fg_color);
		qari_name_field.setTypeface((Typeface.DEFAULT_BOLD));
		
		TextView bit_rate_field = new TextView(mctx);
		bit_rate_field.setText("Quality: "+bit_rate+" kbps");
		bit_rate_field.setTextColor(mapp.default_arabic_fg_color);
        
        LinearLayout play_test_container = new LinearLayout(mctx);
        play_test_container.setOrientation(LinearLayout.VERTICAL);
        
        qari_entry.addView(qari_name_field);
        qari_entry.addView(bit_rate_field);
 
		LinearLayout qari_container = new LinearLayout(mctx);
    
                
        ImageView play_test = new ImageView(mctx);
        play_test.setImageResource(R.drawable.play);
        play_test_container.addView(play_test);
        
        final ProgressBar play_progress = new ProgressBar(mctx);
        play_progress.setVisibility(View.GONE);
       
        play_test_container.addView(play_progress);
       
        play_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback starts only when the shared player is idle. For example, qari_id 7
                // builds the file name 7001001.mp3 under mapp.test_qari_path.
                if (!mapp.mp.isPlaying()) {
                    String test_to_play=mapp.test_qari_path + "/" + qari_id +"001001.mp3";
                    mapp.play_url(test_to_play,mqari_test, v, play_progress);
            } else {
            	mapp.displayToast(mctx, v, "Please wait fur current playback to finish first.", Toast.LENGTH_SHORT);
            }
            }
			  
          });
        
        TextView play_label = new TextView(mctx);
        play_label.setTextColor(Color.BLACK);
        play_label.setText("Try");
        play_label.setGravity(Gravity.CENTER);
        play_test_container.addView(play_label);
        qari_container.addView(select_qari);
        qari_container.addView(play_test_container);
        qari_container.addView(qari_entry);
	
		qari_container.setGravity(Gravity.CENTER_VERTICAL);
		
		// The checked state is set before the listener is attached, so restoring it here does not
		// change the map.
		if (mapp.qaris_checked.containsKey(qari_id)) {
			
			select_qari.setChecked(true);
		} else {
			select_qari.setChecked(false);
			
		}

		select_qari.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
		
				// Example: if three reciters are already checked, ticking a fourth shows the toast
				// and unticks the box. That reruns this listener with isChecked false, which
				// removes an id that was never added, so the map is left unchanged.
				if (isChecked && mapp.qaris_checked.size()<3){
					
					Qari this_qari = new Qari();
					this_qari.setSelected_qari_directory(qari_directory);
					this_qari.setSelected_qari_id(qari_id);
					this_qari.setSelected_qari_name(qari_name);
					this_qari.setSelected_qari_rate(bit_rate);
					// The external storage path and the directory are joined directly, with no
					// separator added.
					this_qari.setFull_media_path(mapp.KITKAT_mExternalStorageDirectory_Path+(this_qari.getSelected_qari_directory()));
					mapp.qaris_checked.put(qari_id, this_qari);
						
					
				
				}
				else if (isChecked && mapp.qaris_checked.size()>=3) {
					
					mapp.displayToast(mctx, buttonView, "A maximum of three Qaris can be selected at once", Toast.LENGTH_SHORT);
						
					select_qari.setChecked(false);
					
				}
				else if (!isChecked) {
					
					mapp.qaris_checked.remove(qari_id);
				}
	
			}
			
		});
	
		return qari_container;
	}
	

}
