/*
 * Keeps the random-ayah home screen widget running: each update and every other broadcast it
 * receives starts RandomAyahWidgetService. When widgets are removed, it deletes their rows from
 * the widget_config table that RandomAyahWidgetConfiguration fills, and it cancels each widget's
 * alarm by rebuilding the matching service PendingIntent.
 */
package com.vellevia.qurandrive.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.vellevia.qurandrive.DataBaseHelper;
import com.vellevia.qurandrive.MyApplication;

public class RandomAyahWidget extends AppWidgetProvider {
	protected static final String PACKAGE_NAME = "com.vellevia.qurandrive.widgets";
	SQLiteDatabase mydb;
	private static final String LOG = "de.vogella.android.widget.example";
	DataBaseHelper mydbhelper;
	MyApplication app;
	protected static final String SINGLE_UPDATE = PACKAGE_NAME + ".updateone";
	  @Override
	  public void onDeleted(Context context, int[] appWidgetIds) {
	    super.onDeleted(context, appWidgetIds);
	    // When checkdatabase() reports false, nothing is deleted and no alarm is cancelled.
	    if (DataBaseHelper.checkdatabase()) {
	    mydbhelper = new DataBaseHelper(context, null);
	    mydb = mydbhelper.get_qtp_db();
	    for (int i = 0; i < appWidgetIds.length; i++) {
	      // The id is an int, so the where clause reads like widget_id=42 and removes that
	      // widget's config rows.
	      mydb.delete("widget_config", "widget_id=" + appWidgetIds[i], null);
	      cancel_alarm(context, appWidgetIds[i]);
	    }
	    // The helper is closed only after the loop because every delete goes through the same
	    // database handle.
	    mydbhelper.close();	    
	    }
	  }
	private void cancel_alarm(Context context, int widgetID) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intentUpdate = new Intent(context, RandomAyahWidgetService.class);
		intentUpdate.setAction(SINGLE_UPDATE); 
		intentUpdate.setData(Uri.parse("content://"+ PACKAGE_NAME + "/random_ayah/" + widgetID));
		intentUpdate.putExtra("to_do", 1);
		intentUpdate.putExtra("widget_id", widgetID);
		PendingIntent pendingIntentAlarm = PendingIntent.getService(context, 0, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		alarm.cancel(pendingIntentAlarm);
		Log.d("cancelAlarmManager", "Cancelled Alarm. Action = " + 1 + " URI = " + Uri.parse("content://"+ PACKAGE_NAME + "/random_ayah/" + widgetID));
}
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    Log.w(LOG, "onUpdate method called");
    Intent intent = new Intent(context.getApplicationContext(),
    	RandomAyahWidgetService.class);
    context.startService(intent);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
	// Every broadcast, including boot and the widget's own actions, restarts the service; super
	// dispatches onUpdate and onDeleted.
	super.onReceive(context, intent);
	Intent bootintent = new Intent(context.getApplicationContext(),
				RandomAyahWidgetService.class);
	context.startService(bootintent); 
  }
}
