package com.vellevia.qurandrive;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class DuaTabs extends TabActivity {

	 /**
	  * Both tabs host full activities, and the tab order follows the order of the addTab calls.
	  */
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Uses the bookmark tabs layout, which provides the TabHost this activity needs.
		 setContentView(R.layout.bookmarktabs);
		 TabHost tabHost = getTabHost();

		// Tab for ayat with dua
		 TabHost.TabSpec ayahspec = tabHost.newTabSpec("Ayat with Dua");
		 ayahspec.setIndicator("Ayat with Dua");
		 Intent ayahsIntent = new Intent(this, DuaActivity.class);
		 ayahspec.setContent(ayahsIntent);

        // Tab for dua related ayat
        TabHost.TabSpec wordspec = tabHost.newTabSpec("Ayat Related To Dua");
        // setting the title of the tab
        wordspec.setIndicator("Ayat Related To Dua");
        Intent wordsIntent = new Intent(this, RelatedDuaActivity.class);
        wordspec.setContent(wordsIntent);
        
        // Adding all TabSpec to TabHost
        setTitle("Ayat with Duas and Dua Related Ayat");
        tabHost.addTab(ayahspec);
        tabHost.addTab(wordspec);
    }

}
