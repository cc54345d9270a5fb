/*
 * Pauses playback when audio is about to become noisy, for example when headphones are unplugged,
 * but only if the shared player is playing.
 */
package com.vellevia.qurandrive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.Toast;

public class NoisyAudioStreamReceiver extends BroadcastReceiver 
{
	ImageView mpause;
	MyApplication mapp;
	
	NoisyAudioStreamReceiver(MyApplication app, ImageView pause_button)
	{
		mpause = pause_button;
		mapp = app;
	}
    @Override
    public void onReceive(final Context context, Intent intent) 
    {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
        	{
        	//Pause the playback in response to becoming noisy
        	if (mapp.mp.isPlaying())
        	{
        		// Clicking the real pause button runs the same handler as a user tap, so the
        		// player and button state change together.
        		mpause.performClick();
        		// The toast is posted to the view's message queue rather than shown directly.
        		mpause.getRootView().post(new Runnable(){
        	        @Override
        	        public void run(){
        	            Toast.makeText(context, "Playback Paused", Toast.LENGTH_LONG).show();
        	        }
        	    });
        	}
        }
    }
}
