package com.vellevia.qurandrive;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Bookmark browser with one tab per bookmark kind, each tab hosting its own activity.
 */
public class BookMarkTabs extends TabActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarktabs);

		TabHost tabHost=getTabHost();

		// Tab for Surahs
		TabHost.TabSpec surahspec=tabHost.newTabSpec("Surahs");  // Set the id for the tabspec to be the same as the tab text
		surahspec.setIndicator("Surahs");
		Intent surahsIntent=new Intent(this,SurahBookmarksActivity.class);
		surahspec.setContent(surahsIntent);
		
		// Tab for Ayahs
		TabHost.TabSpec ayahspec=tabHost.newTabSpec("Ayahs");
		ayahspec.setIndicator("Ayahs");
		Intent ayahsIntent=new Intent(this,AyahBookmarksActivity.class);
		ayahspec.setContent(ayahsIntent);
		
		// Tab for Words
		TabHost.TabSpec wordspec=tabHost.newTabSpec("Words");
		wordspec.setIndicator("Words");
		Intent wordsIntent=new Intent(this,WordBookMarksActivity.class);
		wordspec.setContent(wordsIntent);
		
		// Adding all TabSpec to TabHost
		tabHost.addTab(surahspec); // Adding tab to surahs
		tabHost.addTab(ayahspec); // Adding tab to ayahs
		tabHost.addTab(wordspec); // Adding tab to words

		setTitle("Check The Bookmarks To Play Or Touch To Load");
		
	}
}
