/*
 * Checks a username and password, plus any saved token, against the login server and applies the
 * outcome to the shared MyApplication state. trylogin() shows a progress dialog, runs login() on a
 * new thread, and loops until login() stores a nonzero code in loginresult. login() posts the
 * form, keeps the raw body in str and takes the code from its first two characters. On code 10,
 * trylogin() splits str into session id, token and recording counts, and saves the username and
 * token to user_prefs. Other codes show an error dialog or none, and return false.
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

public class ValidateLogin {
	/**
	 * Holds only the host and path; login() adds the scheme, so the request always goes over HTTPS
	 * on port 443.
	 */
	final String LOGIN_SERVER_URL = "www.recitation-app.example/andlogin2.php";
	Context mctx;
	MyApplication mapp;
	ProgressDialog login_progress;
	String musername;
	String mpassword;
	/**
	 * 0 means no result yet. login() sets one of 10 to 70, and trylogin() waits until it is
	 * nonzero; volatile, so the waiting loop sees the worker's write.
	 */
	volatile int loginresult = 0;
	String mtoken;
	
	/**
	 * Raw response body with its lines joined without separators; login() writes it on the worker
	 * thread and trylogin() parses it again for code 10.
	 */
	String str;
	StringBuffer buffer;
	HttpResponse response;
	HttpClient httpclient;
	HttpPost httppost;
	List<NameValuePair> nameValuePairs;
	
	ValidateLogin(Context ctx,MyApplication app,String username,String password)
	{
		musername = username;
		mpassword = password;
		mctx = ctx;
		mapp = app;
		mtoken = mapp.token;
		
	}
	
	boolean trylogin()
	{
		login_progress = ProgressDialog.show(mctx,"Processing Login Request","Validating user...",true);
		
		 Thread login_thread = new Thread(new Runnable()
	        {
	          public void run()
	          {
	        	login();
	          }
	        });
		login_thread.start();
		
			// Loops on the calling thread until login() writes a code; login() assigns one on
			// success and in each of the exception types it catches.
			while(loginresult==0)
			{
			// wait for login result
			}
		
		 login_progress.dismiss();
		 final AlertDialog show_error = new AlertDialog.Builder(mctx).create();
		    show_error.setTitle("Oops!  There was a problem");
		    show_error.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					show_error.dismiss();
			   } });

		    boolean return_val = true;
		switch(loginresult)
		{
		// Expects the code, one separator character, then fields split on '~'. For example "10
		// sid=ab~tk~4~1" gives ["sid=ab","tk","4","1"], so login_sid is "ab", the token is "tk",
		// approved is 4 and denied is 1.
		case 10:
			// login successful
			String[] result = str.trim().substring(3).split("~");
			String[] sid = result[0].split("=");
			mapp.login_sid = sid[1];
			mapp.username = musername;
			mapp.token = result[1];
			mapp.approved_recs = Integer.parseInt(result[2].trim());
			mapp.denied_recs = Integer.parseInt(result[3].trim());
			// update the username and token value
			ContentValues data_to_update = new ContentValues();
			data_to_update.put("username", mapp.username);
			data_to_update.put("token", mapp.token);
			String where = "_id=1";
			// Writes to the single settings row _id=1; the approved and denied counts are kept in
			// memory only.
			long rows = mapp.mydb.update("user_prefs", data_to_update, where, null);
			return_val = true;
			break;
		case 20:
			show_error.setMessage("E-mail validation incomplete.  Go to your e-mail and click on the link sent to you.  Users must be validated before they can share recordings.");
		    show_error.show();
		    return_val = false;
			break;
		case 30:
			show_error.setMessage("Login username or password is incorrect.");
		    show_error.show();
		    return_val = false;
			break;
		case 40:
			show_error.setMessage("Server error.  Try again later..");
		    show_error.show();
		    return_val = false;
			break;
		case 50:
			show_error.setMessage("Network connection error.  Try again later..");
		    show_error.show();
		    return_val = false;
			break;
		case 60:
			show_error.setMessage("Invalid saved password or token.  Login again to get a new token.");
			// Clears only the in-memory token and username; the user_prefs row keeps its stored
			// values.
			mapp.token = null;
			mapp.username = null;
		    show_error.show();
		    return_val = false;
			break;
		case 70:
			show_error.setMessage("Invalid saved token.  Login again with your password to get a new token.");
			mapp.token = null;
			mapp.username = null;
		    show_error.show();
		    return_val = false;
			break;
		// Any other code, such as 99, returns false without showing a dialog.
		default:
			return_val = false;
		}
		
		return return_val;
	}
	
	void login()
	{
		
		
		  try{
			  HttpParams params = new BasicHttpParams();
		        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		        // Sends an Expect: 100-continue header, so the server can reject the request
		        // before the form body is sent.
		        HttpProtocolParams.setUseExpectContinue(params, true);
		        SchemeRegistry schReg = new SchemeRegistry();
		        schReg.register(new Scheme("http", PlainSocketFactory
		                .getSocketFactory(), 80));
		        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,
		                schReg);
		  HttpClient httpclient = new DefaultHttpClient(conMgr, params);
		  HttpPost httppost = new HttpPost("https://"+LOGIN_SERVER_URL);
		  
			   // Add your data
			   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			   nameValuePairs.add(new BasicNameValuePair("uname",musername));
			   nameValuePairs.add(new BasicNameValuePair("pass",mpassword));
			   // Adds the token field only when a nonempty token is held, so a first login sends
			   // just uname and pass.
			   if(mapp.token != null && mapp.token.length() > 0)
				   nameValuePairs.add(new BasicNameValuePair("token",mapp.token));
			   
			   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      	       Log.w("LOGINREQ","Execute HTTP Post Request");
		       HttpResponse response = httpclient.execute(httppost);
		 
		       str = inputStreamToString(response.getEntity().getContent()).toString();
		       Log.w("LOGINRESP", "Login response received");
		       // A trimmed body longer than two characters with no '~' counts as a server error.
		       // For example, "30" parses to 30, "10 sid=a~t~0~0" contains '~' so its first two
		       // characters give 10, and "<html>" gives 40.
		       if(str.trim().length() > 2 && !str.trim().contains("~"))
		       {
		    	   // server returns some kind of error
		    	   loginresult = 40;
		       }else
		       {
		    	   // A body shorter than two characters throws StringIndexOutOfBoundsException,
		    	   // and non-digit characters throw NumberFormatException. Both are caught
		    	   // below and treated as a server error (40).
		    	   loginresult = Integer.valueOf(str.trim().substring(0, 2));
		       }
		       
		   } catch (ClientProtocolException e) {
		       e.printStackTrace();
		       loginresult = 50;
		   } catch (IOException e) {
		       e.printStackTrace();
		       loginresult = 50;
		   } catch (NumberFormatException e) {
		       e.printStackTrace();
		       loginresult = 40;
		   } catch (StringIndexOutOfBoundsException e) {
		       e.printStackTrace();
		       loginresult = 40;
		   }
	}
	
	/**
	 * Appends each line without a separator, so a multi-line body becomes one string; if an
	 * IOException occurs mid-read, whatever was read so far is returned.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		   String line = "";
		   StringBuilder total = new StringBuilder();
		   
		   // Wrap a BufferedReader around the InputStream
		   BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		   
		   // Read response until the end
		   try {
			while ((line = rd.readLine()) != null) { 
			       total.append(line); 
			   }
		   } catch (IOException e) {
			e.printStackTrace();
		}
		   
		   // Return full string
		   return total;
		}

}
