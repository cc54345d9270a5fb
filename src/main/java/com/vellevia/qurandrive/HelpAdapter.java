/*
 * Shows help topics from the local public_en_helpinfo table in the order of its ordering column,
 * and opens the tapped topic in HelpLoader. The constructor runs the query once and keeps the
 * cursor. Each adapter call moves that shared cursor to the requested row before reading columns 0
 * to 3, which are _id, name, desc and filename.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpAdapter extends BaseAdapter {
	
	Context mctx;
	Cursor HelpList;
	int total_translations;
	MyApplication mapp;
	
	public HelpAdapter(Context ctx, MyApplication myapp) {
		mctx = ctx;
		String[] selectionargs = null;
		mapp = myapp;
		
		
		HelpList = mapp.mydb.rawQuery("SELECT _id, name, desc, filename from public_en_helpinfo ORDER BY ordering", selectionargs);

	}

	@Override
	public int getCount() {
		return HelpList.getCount();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The cursor is shared by every call, so it is repositioned here; the id returned is the
		// row's _id column.
		HelpList.moveToPosition(position);
		return HelpList.getInt(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new layout is built on every call, so convertView is not used.
		HelpList.moveToPosition(position);
		
		// These values are copied into final locals so the click handler keeps this row's title
		// and file after the cursor has moved to other rows.
		final String helptopic = HelpList.getString(1);
		final String helpdesc = HelpList.getString(2);
		final String filename = HelpList.getString(3);
		
		
		LinearLayout help_entry = new LinearLayout(mctx);
		help_entry.setOrientation(LinearLayout.VERTICAL);
		help_entry.setBackgroundColor(mapp.universal_bg_color);
		
		TextView help_title = new TextView(mctx);
		help_title.setText(helptopic);
		help_title.setTextSize(18);
		help_title.setTextColor(Color.BLACK);
		help_title.setTypeface(Typeface.DEFAULT_BOLD);
		help_title.setPadding(10, 0, 0, 0);
		
		TextView help_description = new TextView(mctx);
		help_description.setText(helpdesc);
		help_description.setTextSize(12);
		help_description.setTextColor(Color.DKGRAY);
		help_description.setPadding(10, 0, 0, 0);
		
		help_entry.addView(help_title);
		help_entry.addView(help_description);
		
		help_entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// HelpLoader receives the topic name under help_title and the file name under
				// filename.
				Intent newIntent = new Intent(mctx, HelpLoader.class);
				newIntent.putExtra("help_title", helptopic);
				newIntent.putExtra("filename", filename);

				mctx.startActivity(newIntent);
			}
		});
		
		return help_entry;
	}

}
