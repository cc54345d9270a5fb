/*
 * Reacts to a broadcast that a surah download was cancelled. It shows a toast naming the surah and
 * qari, then refreshes the list adapter if the cancelled qari is one whose surahs may be on
 * screen. When both adapters are supplied, the expandable adapter takes precedence over the plain
 * one.
 */
package com.vellevia.qurandrive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class CancelDownloadResponseReceiver  extends BroadcastReceiver {


	public static final String ACTION_RESP =
		"com.mamlambo.intent.action.SURAH_CANCELLED";
	ListView surah_view;
	Context mctx;
	BaseAdapter current_surah_adapter;
	BaseExpandableListAdapter mbaseadapter;
	MyApplication app;

	CancelDownloadResponseReceiver(ListView list_surah_view, BaseAdapter list_current_surah_adapter, BaseExpandableListAdapter base_adapter, MyApplication mapp, Context ctx){

		surah_view=list_surah_view;
		current_surah_adapter=list_current_surah_adapter;
		mctx=ctx;
		app=mapp;
		mbaseadapter=base_adapter;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extra = intent.getExtras();
		// The intent must carry extras, and getInt yields 0 when "cancelled_surah" is absent;
		// qari_name must be non-null because equals is called on it.
		final int surah_number = extra.getInt("cancelled_surah");
		final String qari_name = extra.getString("cancelled_qari");
		
		// Posting to the root view queues the toast on that view's UI thread.
		surah_view.getRootView().post(new Runnable() {
		    @Override
		    public void run() {
		    	Toast.makeText(mctx, "Surah " + surah_number + " for " + qari_name + " download has been cancelled", Toast.LENGTH_LONG).show();
		    }
		});

		// Refresh the list when the cancelled qari is one of those being shown
		if( qari_name.equals("Ibrahim Walk")){
			if (mbaseadapter!=null){
				mbaseadapter.notifyDataSetChanged();
			}
			else{
				current_surah_adapter.notifyDataSetChanged();
			}

		}
		else if (qari_name.equals(app.selected_qaris[0].getSelected_qari_name())){
			if (mbaseadapter!=null){
				mbaseadapter.notifyDataSetChanged();
			}
			else{
				current_surah_adapter.notifyDataSetChanged();
			}
		}
		else if(app.selected_qaris[1].isSet() && qari_name.equals(app.selected_qaris[1].getSelected_qari_name())){
			if (mbaseadapter!=null){
				mbaseadapter.notifyDataSetChanged();
			}
			else{
				current_surah_adapter.notifyDataSetChanged();
			}
		}
		else if(app.selected_qaris[2].isSet()){
			if( qari_name.equals(app.selected_qaris[2].getSelected_qari_name())){
				if (mbaseadapter!=null){
					mbaseadapter.notifyDataSetChanged();
				}
				else{
					current_surah_adapter.notifyDataSetChanged();
				}
			}
		}


	}
}
