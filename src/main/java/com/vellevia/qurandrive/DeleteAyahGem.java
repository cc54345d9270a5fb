/*
 * Removes one of the user's gems on an ayah. delete() starts a background POST of surah, ayah and
 * token, and the UI-thread callbacks then update the gem collections shared on MyApplication and
 * swap the dialog buttons. While the request runs, the delete button is disabled and a progress
 * dialog shows. Only a reply that reads "10" once whitespace is stripped counts as success: the
 * ayah's count in app_gems and app_gem_array is lowered, its personal entry is dropped, and the
 * activity finishes with result 2. Any other reply, or a request that throws, closes the dialog
 * and finishes with result -2.
 */
package com.vellevia.qurandrive;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DeleteAyahGem {
	
	 private final String TAG = "QuranTafsirPro";
	 /**
	  * Surah and ayah numbers posted to the backend and also used as keys when the in-memory gem
	  * collections are updated.
	  */
	 int msurah, mayah;
	 Context mctx;
	 Dialog ayahdialog;
		 String mtoken;
		 ProgressDialog mProgressDialog;
		 Button mgem;
		 Button dgem;
		 GemMarkActivity mgact;
		 MyApplication mapp;
	
	 /**
	  * Only stores what the task needs later; nothing is sent until delete() is called.
	  */
	 public DeleteAyahGem(Context ctx, int surah, int ayah, MyApplication app, String token, Button markgem, Button deletegem, Dialog thisdialog, GemMarkActivity thisact) {
		         msurah = surah;
		         mayah  = ayah;
		         mctx = ctx;
		         mapp = app;
		         mtoken = token;
		         mgem = markgem;
		         dgem = deletegem;
		         ayahdialog = thisdialog;
		         mgact		=		thisact;
	 }
	 
	 /**
	  * Returns true as soon as the task is queued, before the server answers; the real outcome
	  * reaches the caller through the activity result set in onPostExecute.
	  */
	 public boolean delete() {
		 
		         // doInBackground reads the fields msurah and mayah, not these arguments.
		         new DeletePersonalGem().execute(msurah, mayah);
		 return true;
	 }
	 
	 class DeletePersonalGem extends AsyncTask< Integer,Void,String > {
		 
		 private Exception exception;
		 
		 @Override
		 protected String doInBackground(Integer... id) {
		   
		
		
		String delete_response = null;
		
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("https://backend.example/gems/qtpdeletegem.php");
     try {
         // Add your data
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
         nameValuePairs.add(new BasicNameValuePair("surah", Integer.toString(msurah)));
		         nameValuePairs.add(new BasicNameValuePair("ayah", Integer.toString(mayah)));
		         // Whitespace and line breaks are stripped from the token, so a trailing newline
		         // is not posted with it.
		         nameValuePairs.add(new BasicNameValuePair("token", mtoken.replaceAll("[\n\r\\s]","")));
         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

         // Execute HTTP Post Request
         HttpResponse response = httpclient.execute(httppost);
 		int statusCode = response.getStatusLine().getStatusCode();

        // The body string, not the status code, decides the outcome in onPostExecute.
        delete_response = EntityUtils.toString(response.getEntity());
        
        
        Log.i(TAG, "Delete Gem Response: "+delete_response);
         
     } catch (ClientProtocolException e) {
        Log.e(TAG, "Error deleting gem from backend.", e);
     } catch (IOException e) {
        Log.e(TAG, "Error deleting gem from backend.", e);
     }
     
     
         // Stays null when the request throws, which onPostExecute treats as a failed delete,
         // closing the dialog and finishing the activity with result -2.
         return delete_response;
		 
		 }
		 
   /**
    * Runs on the UI thread before the request and disables the delete button, so it can't be
    * pressed again while the POST is in flight.
    */
   protected void onPreExecute() {
     super.onPreExecute();
showProgressDialog();  
dgem.setEnabled(false);
dgem.setText("Removing Gem...");
   }

		 @Override
		 protected void onPostExecute(String status) {
			 Log.i(TAG, "Post Execute Delete, status: "+status);
			 if(status != null) {
			 	// Whitespace is stripped here too, so a reply of "10\n" is accepted.
			 	String qstat = status.replaceAll("[\n\r\\s]","");
			 	if(qstat.equals("10")) {
					 
					 int x;
					    // app_gems maps surah to a TreeMap from ayah to gem count; this block
					    // lowers that count by one and mirrors the change in app_gem_array, whose
					    // entries hold surah, ayah and count at indexes 0, 1 and 2.
					    if(mapp.app_gems.containsKey(msurah)) {
					    	TreeMap<Integer, Integer> ayah_gems = mapp.app_gems.get(msurah);
					    	if(ayah_gems.containsKey(mayah)) {
					    		Log.i(TAG, "Updating app gems, ayah, ayah_gems.get(mayah): "+mayah+", "+ayah_gems.get(mayah));
					    		// At count 1 the ayah loses its last gem, so its key is dropped
					    		// and its entries are removed from app_gem_array rather than left
					    		// at zero.
					    		if(ayah_gems.get(mayah).equals(1)) {
					    			ayah_gems.remove(mayah);
					    			Integer[] Gem;
					    			for(x=0;x<mapp.app_gem_array.size();x++) {
											Gem = mapp.app_gem_array.get(x);
										if(Gem[0] == msurah && Gem[1] == mayah) {
											mapp.app_gem_array.remove(x);
											}
										}
					    		}
					    		else {
					    			// Otherwise the count is lowered in both structures and the
					    			// array entry is moved to keep the array ordered by count.
					    			ayah_gems.put(mayah, ayah_gems.get(mayah) - 1);
					    			boolean iffound=false;
									// The loop stops once iffound is set, so only the first
									// matching entry is lowered and moved, and the moved entry is
									// not met again at a later index.
									for(x=0;x<mapp.app_gem_array.size() && iffound==false;x++) {
									Integer[] FindSurahGem = mapp.app_gem_array.get(x);
										if(FindSurahGem[0] == msurah  && FindSurahGem[1] == mayah) {
											FindSurahGem[2] -= 1;
											int y;
											// Take the gem out and put it back before the first gem with an equal or lower count
											Integer FindSurahGem1[] = mapp.app_gem_array.remove(x);
									for (y=0;y<mapp.app_gem_array.size();y++) {
										Integer CheckSurahGem[] = mapp.app_gem_array.get(y);
										// Example: counts 5,3,3,1 with the second entry lowered to
										// 2; after removal the list is 5,3,1, the first count <= 2
										// is the 1 at index 2, so the entry goes there, giving
										// 5,3,2,1. Among equal counts the moved entry lands first.
										if (CheckSurahGem[2] <= FindSurahGem1[2]) {
											mapp.app_gem_array.add(y, FindSurahGem1);
											iffound = true;
											break;
										}
										}
									// No remaining count is <= the new one, so the entry is the
									// smallest and goes at the end.
									if (!iffound) {
										mapp.app_gem_array.add(FindSurahGem1);
										iffound = true;
									}
									 } 
								}
								
								}
								}
					    	}
					    if(mapp.personal_gems.containsKey(msurah)) {
					    	LinkedList<Integer> ayah_gems = mapp.personal_gems.get(msurah);
					    	// indexOf finds the ayah's position and remove(int) drops the element
					    	// at that position, taking one occurrence of the ayah out of the
					    	// surah's personal list.
					    	ayah_gems.remove(ayah_gems.indexOf(mayah)); 
					    	Integer[] Gem;
					    			for(x=0;x<mapp.personal_gem_array.size();x++) {
										 Gem = mapp.personal_gem_array.get(x);
										if(Gem[0] == msurah && Gem[1] == mayah) {
											mapp.personal_gem_array.remove(x);
											}
										}
					    }
					    
					   Log.i(TAG, "Post Delete Execute, updating views");
					   // The label is restored and the button re-enabled before it is hidden, and
					   // the mark button is shown in its place.
					   dgem.setText(R.string.deletepersonalgem);
					dgem.setEnabled(true); 
					 dgem.setVisibility(View.GONE);
					 mgem.setVisibility(View.VISIBLE);
					 
			 hideProgressDialog();
			 ayahdialog.dismiss();
			 // Result 2 tells the calling activity the delete succeeded; -2 in the branches below
			 // means it did not.
			 mgact.setResult(2);
			 mgact.finish();
			 
			 }
			 else {
			 	// The reply was not "10", so the stored gems are left unchanged.
			 	hideProgressDialog();
			 	ayahdialog.dismiss();
			 	mgact.setResult(-2);
			 	mgact.finish();
			 }
			 }
			 else {
			 	hideProgressDialog();
			 	ayahdialog.dismiss();
			 	mgact.setResult(-2);
			 	mgact.finish();
			 }
		
		 }
		 
		 }
	 
	 /**
	  * Creates the progress dialog on first use and reuses it on later calls.
	  */
	 private void showProgressDialog() {
     if (mProgressDialog == null) {
         mProgressDialog = new ProgressDialog(mctx);
         mProgressDialog.setMessage(mctx.getString(R.string.loading));
         mProgressDialog.setIndeterminate(true);
     }

     mProgressDialog.show();
 }

 /**
  * Does nothing when the dialog was never created or is already hidden.
  */
 private void hideProgressDialog() {
     if (mProgressDialog != null && mProgressDialog.isShowing()) {
         mProgressDialog.hide();
     }
 }
	
}
