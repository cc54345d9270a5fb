/*
 * Shows a two-tab screen, recorded ayahs and recorded words, using the bookmarktabs layout. Each
 * tab's content is its own activity, launched through an Intent.
 */
package com.vellevia.qurandrive;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class RecordedTabs extends TabActivity{
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarktabs);
        
        TabHost tabHost = getTabHost();
        
        TabHost.TabSpec ayahspec = tabHost.newTabSpec("Recorded Ayahs");
        ayahspec.setIndicator("Recorded Ayahs");
        Intent ayahsIntent = new Intent(this, RecordedAyahsActivity.class);
        ayahspec.setContent(ayahsIntent);
        
        TabHost.TabSpec wordspec = tabHost.newTabSpec("Recorded Words");
        wordspec.setIndicator("Recorded Words");
        Intent wordsIntent = new Intent(this, RecordedWordsActivity.class);
        wordspec.setContent(wordsIntent);
        
        setTitle("Your Recorded Recitation of Ayahs and Words");
        
        // Tabs are added in this order, so "Recorded Ayahs" is first and is the one shown when the
        // screen opens.
        tabHost.addTab(ayahspec);
        tabHost.addTab(wordspec);

    }
}
