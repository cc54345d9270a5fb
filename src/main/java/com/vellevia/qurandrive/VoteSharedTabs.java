/*
 * Hosts two tabs inside a TabHost built from the bookmarktabs layout. One tab launches
 * VoteSharedAyahs and the other VoteSharedWords, each as its own activity.
 */
package com.vellevia.qurandrive;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class VoteSharedTabs extends TabActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.bookmarktabs);

	    TabHost tabHost = getTabHost();

	    // Tab for Ayahs
	    TabHost.TabSpec ayahspec = tabHost.newTabSpec("Vote on Ayahs");
	    // setting Title for the Tab
	    ayahspec.setIndicator("Vote on Ayahs");
	    Intent ayahsIntent = new Intent(this, VoteSharedAyahs.class);
	    ayahspec.setContent(ayahsIntent);

	    // Tab for Words
	    TabHost.TabSpec wordspec = tabHost.newTabSpec("Vote on Words");        
	    wordspec.setIndicator("Vote on Words");
	    Intent wordsIntent = new Intent(this, VoteSharedWords.class);
	    wordspec.setContent(wordsIntent);
	    
	    setTitle("Vote on Community Shared Ayahs and Words");
	    // Tabs show in the order they are added, so the ayah voting tab comes first and is the one
	    // shown on open.
	    tabHost.addTab(ayahspec);
	    tabHost.addTab(wordspec);


	  }

}
