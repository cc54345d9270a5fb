/*
 * Sends an ID token as a form field in a POST to a registration endpoint on a background thread,
 * and returns the response body, or null if the request throws. Back on the UI thread, a non-null
 * result is saved in the "glogin" shared preferences and in mapp.gloginid. The two views passed to
 * the constructor are then swapped: the first is shown on success and the second on failure.
 */
package com.vellevia.qurandrive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RetrieveUsersTask extends AsyncTask<String, String, String> {
	Context mctx;
	MyApplication mapp;
	View mturnontrue;
	View mturnofftrue;
	
	/**
	 * turnontrue becomes visible after a successful response, and turnofftrue becomes visible
	 * after a failure.
	 */
	RetrieveUsersTask(MyApplication myapp, Context ctx, View turnontrue, View turnofftrue) {
		mapp = myapp;
		mctx = ctx;
		mturnontrue = turnontrue;
		mturnofftrue = turnofftrue;
	}
	
	 private Exception exception;

     protected String doInBackground(String... idToken) {
    	 // Instantiates a new DefaultHttpClient 
    	 String signinresponse = null;
         HttpClient httpClient = new DefaultHttpClient();
         // Defines the request method and URL 
         HttpPost httpPost = new HttpPost("https://userserver.example/gems/qtpregisteruser.php");
     	// Defines the data to send with the URL
     	try {
     		// Instantiates a new BasicNameValuePair object and defines HTTP parameters
     		List nameValuePairs = new ArrayList(1);
     		// Only the first argument is sent, so execute must be called with at least one string,
     		// or this line throws ArrayIndexOutOfBoundsException.
     		nameValuePairs.add(new BasicNameValuePair("idToken", idToken[0]));
     		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
     	
     		// Instantiates a response from the POST request.
     		HttpResponse response = httpClient.execute(httpPost);
     		
     		StatusLine status = response.getStatusLine();
     		int statuscode = status.getStatusCode();
     		
     		HttpEntity entity = response.getEntity();
     		// The body is read whatever the status code is, so any response that has a body
     		// reaches onPostExecute as a non-null value.
     		signinresponse = EntityUtils.toString(entity);
     		Log.i("QuranTafsirPro", "Signed in");
     		
     	} catch (ClientProtocolException e) {
     	        Log.e("QuranTafsirPro", "Error sending ID token to backend.", e);
     	    } catch (IOException e) {
     	        // Log exception
     	        Log.e("QuranTafsirPro", "Error sending ID token to backend.", e);
     	    }
     	
         // Stays null when either catch block ran, which onPostExecute treats as a failed sign-in.
         return signinresponse;
     }

     /**
      * The parameter receives what doInBackground returned, which is the server's response body.
      */
     protected void onPostExecute(String idToken) {
         if (idToken!=null) {
     		// Store the returned login in shared preferences
     		//first parameter is the file for storage etc
     		SharedPreferences prefs = mctx.getSharedPreferences("glogin",Context.MODE_PRIVATE);
     		SharedPreferences.Editor editor = prefs.edit();
     		editor.putString("glogin", idToken);
     		// commit writes the preference synchronously before the in-memory copy and the views
     		// are updated.
     		editor.commit();
     		mapp.gloginid = idToken;
     		Log.i("QuranTafsirPro", "Saved sharedpref glogin");
     		mturnontrue.setVisibility(View.VISIBLE);
     		mturnofftrue.setVisibility(View.GONE);
         } else {
         	// no login was returned
        	mturnontrue.setVisibility(View.GONE);
     		mturnofftrue.setVisibility(View.VISIBLE);
     	}

     }
 }
