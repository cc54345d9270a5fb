package com.vellevia.qurandrive;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class GemsTabs extends TabActivity {
    /**
     * Called when the activity is first created.
     * This is where you should do all of your normal static set up:
     * create views, bind data to lists, and so on. This method is passed a Bundle object
     * containing the activity's previous state, if that state was captured.
     * Always followed by onStart().
     *
     * @params savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Call the same method in the superclass

        super.onCreate(savedInstanceState);

        // Display the main layout XML file

        setContentView(R.layout.bookmarktabs);

        //
        // Use a tab as the view and add it to a view holder.
        //

        TabHost tabHost = getTabHost();

        //
        // Create the "Community Gems" tab.
        //

        TabHost.TabSpec gemsspec = tabHost.newTabSpec("Community Gems");
        // Tabs are added in this order, so Community Gems is the first tab.
        gemsspec.setIndicator("Community Gems");
        // Each tab hosts a whole activity started from its Intent.
        Intent cgemsIntent = new Intent(this, CommunityGemsActivity.class);

        gemsspec.setContent(cgemsIntent);

        //
        // Create the "Your Gems" tab.
        //



        TabHost.TabSpec yourgemsspec = tabHost.newTabSpec("Your Gems");
        yourgemsspec.setIndicator("Your Gems");
        Intent yourgemsIntent = new Intent(this, PersonalGemsActivity.class);
        yourgemsspec.setContent(yourgemsIntent);

        //
        // Add the tabs to the tab holder.
        //

        tabHost.addTab(gemsspec);
        tabHost.addTab(yourgemsspec);

        //
        // Set activities title.
        //

        this.setTitle("Display Community Gems & Your Gems");
    }
}
