/*
 * Registers a new account with a remote server and reports the outcome in dialogs. tryregister
 * checks connectivity through the application object, shows a progress dialog, runs register() on
 * a new thread and then waits until the shared volatile field registerresult is no longer 0.
 * register() posts the username, password and email as a form over HTTPS, keeps the raw reply in
 * str and turns it into a numeric code. tryregister maps that code to a message; for code 10 it
 * takes the token after "~" and stores the username and token in the application object and in row
 * _id=1 of the user_prefs table. registerresult is never reset to 0, so each instance serves one
 * attempt.
 */
package com.vellevia.qurandrive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RegisterUser {
	String musername;
	String mpassword;
	String memail;
	final String REGISTER_SERVER_URL = "www.registration-server.example/registerand.php";
	Context mctx;
	ProgressDialog register_progress;
	MyApplication mapp;
	/**
	 * Written by register() on the worker thread and read by the waiting loop in tryregister; 0
	 * means no reply yet, 10 is success, 50, 60 and 70 are server-reported failures, and 40 covers
	 * every other outcome.
	 */
	volatile int registerresult = 0;
	/**
	 * Raw reply body. register() sets it before it sets registerresult, and case 10 reads it to
	 * extract the token.
	 */
	String str;
	HttpClient httpclient; 
	HttpPost httppost;
	HttpResponse response;
	List<NameValuePair> nameValuePairs;
	StringBuffer buffer;
	
	RegisterUser(Context ctx,  
			MyApplication app, 
			String username,
			String password,
			String email){
		musername = username;
		mpassword = password;
		mctx = ctx;
		mapp = app;	
		memail = email;
	}
	
	/**
	 * Returns true only when the server answered 10 and the preferences row was updated. It
	 * returns false when there is no connection, for every other code, and when the database
	 * update changes no rows.
	 */
	boolean tryregister(){
		boolean registered = false;

    	if (!mapp.isConnected()){
			AlertDialog noconn = mapp.simple_dialog(mctx, "No Data Connection", "Your device has no active data connection.  Please connect it to the internet and try again.");
			noconn.show();
    	}	
    	else{
    		register_progress = ProgressDialog.show(mctx, "Attempting to Register User", "Registering user...", true);
    		new Thread(new Runnable() {
                public void run() {
                	register();
                }
            }).start();
			
    		// Wait until the background request has set a result code
    		while (registerresult==0){}
    		// The progress dialog stays up for the whole network round trip and is dismissed only
    		// once a code has arrived.
    		register_progress.dismiss();
    		// A single error dialog is built before the switch and shared by every failing branch;
    		// each branch only sets its own message before showing it.
    		final AlertDialog show_error = new AlertDialog.Builder(mctx).create();
    		show_error.setTitle("Oops!  There was a problem");
    		show_error.setButton("OK", new DialogInterface.OnClickListener()
    		{
        		public void onClick(DialogInterface dialog, int which) {
        	        show_error.dismiss();
	                }
    		});
    	
		switch (registerresult){
			case 10:
				// A reply of "10~abc" trims and splits to ["10", "abc"], so result[1] is the token
				// "abc".
				String[] result = str.trim().split("~"); 
			
				mapp.username = musername;
				mapp.token = result[1];
				final AlertDialog show_success = new AlertDialog.Builder(mctx).create();
				show_success.setTitle(memail + " Registered, Check Email to Confirm");
				show_success.setButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
        	        show_success.dismiss();
	                }
				});
			
				ContentValues data_to_update = new ContentValues();
				data_to_update.put("username", musername);
				data_to_update.put("token", mapp.token);
				String where = "_id=1";
				// update returns the number of changed rows, so 0 means no row has _id 1. In that
				// case the error dialog is shown, although mapp.username and mapp.token have
				// already been set above.
				if(mapp.mydb.update("user_prefs", data_to_update, where, null)>0){
					show_success.setMessage("Success!  Check your e-mail and click the link to confirm your registration to continue.");
					show_success.show();
					registered = true;
				}
				else{
					show_error.setMessage("Error updating the user database.");
					show_error.show();				
				}
				
				break;
			case 50:
				show_error.setMessage("The e-mail address entered is already registered.");
				show_error.show();
				
				break;
			case 60:
				show_error.setMessage("The username entered is already registered.");
				show_error.show();
				break;
			case 70:
				show_error.setMessage("Error adding user to the system. Please try again later.");
				show_error.show();
				break;
			// Case 40 falls through to default, so register's catch-all code and any unlisted
			// code, such as 20, show the same message.
			case 40:
			default: 
				show_error.setMessage("Unknown server error. Try again later..");
				show_error.show();
				break;
		}
    	}
		
		return registered;
	}
	
	
	/**
	 * Sets registerresult exactly once per call and never leaves it 0, because every caught
	 * exception type maps to 40, which lets the waiting loop in tryregister() finish.
	 */
	void register(){
		try {
	    		
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
			HttpProtocolParams.setUseExpectContinue(params, true);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			
			HttpClient httpclient = new DefaultHttpClient(conMgr, params);
			HttpPost httppost = new HttpPost("https://www.registration-server.example/registerand.php");
	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", musername));   
			nameValuePairs.add(new BasicNameValuePair("password", mpassword));
			nameValuePairs.add(new BasicNameValuePair("email", memail));
			// The single-argument UrlEncodedFormEntity encodes the three pairs as
			// application/x-www-form-urlencoded using ISO-8859-1.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 
			
			Log.w("REGISTERREQ", "Execute HTTPS Post Request"); 
			HttpResponse response = httpclient.execute(httppost);  
	   	    // The whole body is read into one string; line breaks in the reply are dropped by
	   	    // inputStreamToString.
	   	    str = inputStreamToString(response.getEntity().getContent()).toString();
	   	    
	   	    // Response is a two digit code, optionally followed by "~" and the token
	   	    if (str.trim().length()<=2 || str.trim().contains("~")){
	   	    	// A reply of "50" takes the first two characters and parses to 50; a one-character
	   	    	// or non-numeric reply throws from substring or Integer.valueOf and maps to 40
	   	    	// below.
	   	    	registerresult = Integer.valueOf(str.trim().substring(0,2));	
	   	    }
	   	    else{
	   	    	// A reply longer than two characters that has no "~", such as an HTML error page,
	   	    	// counts as an unknown error.
	   	    	registerresult = 40;
	   	    }
	 	   	    
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			registerresult = 40;
		} catch (IOException e) {
			e.printStackTrace();
			registerresult = 40;
		} catch (RuntimeException e) {
			e.printStackTrace();
			registerresult = 40;
		}
	       			
	}
	
	
	/**
	 * Reads the stream line by line with the platform default charset and appends the lines
	 * without separators, so "10\n~t" becomes "10~t". If an IOException occurs mid-read, it is
	 * printed and the text read so far is returned.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return total;
    }
}
