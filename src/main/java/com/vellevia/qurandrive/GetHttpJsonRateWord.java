/*
 * Posts a vote on one recorded word to a fixed web endpoint and returns the reply text. It builds
 * a multipart body from the session id, word_id and vote, writes it, and reads the response. Only
 * a failure to open the output or input stream yields "-1". Write, flush, read and close errors
 * are printed, and whatever text was read so far is returned.
 */
package com.vellevia.qurandrive;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetHttpJsonRateWord {


	final String json_url = "https://www.apphost.example/rateword.php";
	MyApplication mapp;
	int mrecorded_word_id;
	int mvote;
	GetHttpJsonRateWord(MyApplication app, int recorded_word_id, int vote) {
		mapp = app;
		mrecorded_word_id = recorded_word_id;
		mvote  = vote;
	}

	String get_json() {
		URL url = null;
		URLConnection conn = null;
	      try {
		  url = new URL(json_url);
	      } catch (MalformedURLException e1) {
	      	  e1.printStackTrace();
	      }
	      try {
		  conn = (URLConnection) url.openConnection();
	      } catch (IOException e1) {
		  e1.printStackTrace();
	      }
	      conn.setDoOutput(true);
	      String message1="";
	      OutputStream os = null;
	      InputStream is = null;
	      // Build the multipart form body by hand.
	      message1 += "-----------------------------4664151417711\r\n";
	      message1 += "Content-Disposition: form-data; name=\"PHPSESSID\"\r\n";
	      message1 += "\r\n";
	      // The session id is read from the application object when get_json runs.
	      message1 += mapp.login_sid+"\r\n";
	      message1 += "-----------------------------4664151417711\r\n";
	      message1 += "Content-Disposition: form-data; name=\"word_id\"\r\n";
	      message1 += "\r\n";
	      message1 += mrecorded_word_id+"\r\n";
	      message1 += "-----------------------------4664151417711\r\n";
	      message1 += "Content-Disposition: form-data; name=\"vote\"\r\n";
	      message1 += "\r\n";
	      message1 += mvote;
	      message1 += "\r\n-----------------------------4664151417711--\r\n";
	      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------4664151417711");
	      conn.setRequestProperty("Content-Length", String.valueOf((message1).length()));
	      try {
		  os = conn.getOutputStream();
	      } catch (IOException e1) {
		  e1.printStackTrace();
		  // Without an output stream no request can be sent, so the call ends here with "-1".
		  return "-1";
	      }
	      
	      try {
		  os.write( message1.getBytes() );
	      } catch (IOException e1) {
		  e1.printStackTrace();
	      }
	      try {
		  os.flush();
	      } catch (IOException e1) {
		  e1.printStackTrace();
	      }
	      // If the reply cannot be opened, the output stream is closed before "-1" is returned.
	      try {
		  is = conn.getInputStream();
	      } catch (IOException e1) {
		  e1.printStackTrace();
		  try {
			  os.close();
		  } catch (Exception e) {}
		  return "-1";
	      }
	      

	      byte[] data = new byte[512];
	      int len = 0;
	      String resp = "";
	      // Appends 512-byte chunks until read returns 0 or less; an IOException sets len to -1,
	      // so the loop ends and the partial text, possibly empty, is returned.
	      do {
		  try {
			  len = is.read(data);
		  } catch (IOException e) {
			  e.printStackTrace();
			  len = -1;
		  }
		  
		  if (len > 0) {
			  resp += new String(data, 0, len);
		  }
	      } while (len>0);
	         
	      // Close errors are ignored, so text already read is still returned.
	      try {
		  os.close();
	      } catch (Exception e) {}
	      try {
		  is.close();
	      } catch (Exception e) {}
	      Log.w("LOGINRESP",resp);
	      return resp;
	}
	/**
	 * Joins the response lines without their line breaks; a read error keeps the lines gathered so
	 * far.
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
