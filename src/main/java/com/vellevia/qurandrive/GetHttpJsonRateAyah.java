/*
 * Posts a vote on one ayah to a fixed web endpoint and returns the server's reply as text. The
 * constructor stores the application object, the ayah id and the vote. get_json builds a multipart
 * form body by hand from the application's session id and those two values, writes it over a
 * URLConnection, and reads the whole response back. Most failures are printed and turn the result
 * into "-1".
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

public class GetHttpJsonRateAyah {


	final String json_url = "https://www.apphost.example/rateayah.php";
	MyApplication mapp;
	int mrecorded_ayah_id;
    int mvote;
	GetHttpJsonRateAyah(MyApplication app, int recorded_ayah_id, int vote) {
		mapp = app;
		mrecorded_ayah_id = recorded_ayah_id;
        mvote = vote;
    }
	/**
	 * Starts empty; the read loop appends each chunk to it, and the failure paths overwrite it
	 * with "-1".
	 */
	String resp = "";
	String get_json() {
		URL url = null;
		URLConnection conn = null;
	      try {
		  url = new URL(json_url);
	      } catch (MalformedURLException e1) {
	      	  e1.printStackTrace();
		resp="-1";
	      }
	      try {
		  conn = (URLConnection) url.openConnection();
	      } catch (IOException e1) {
		  e1.printStackTrace();
		resp="-1";
	      }
	      conn.setDoOutput(true);
	      String message1="";
	      OutputStream os = null;
	      InputStream is = null;
	      // Build the multipart form body by hand.
	      message1 += "-----------------------------4664151417711\r\n";
	      message1 += "Content-Disposition: form-data; name=\"PHPSESSID\"\r\n";
	      message1 += "\r\n";
	      // The session id is read from the shared application object when get_json runs.
	      message1 += mapp.login_sid+"\r\n";
	      message1 += "-----------------------------4664151417711\r\n";
	      message1 += "Content-Disposition: form-data; name=\"ayah_id\"\r\n";
	      message1 += "\r\n";
	      message1 += this.mrecorded_ayah_id+"\r\n";
	      message1 += "-----------------------------4664151417711\r\n";
	      message1 += "Content-Disposition: form-data; name=\"vote\"\r\n";
	      message1 += "\r\n";
	      // The vote gets no CRLF of its own, because the closing delimiter below starts with one;
	      // the final delimiter ends with two extra dashes.
	      message1 += this.mvote;
	      message1 += "\r\n-----------------------------4664151417711--\r\n";
	      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------4664151417711");
	      conn.setRequestProperty("Content-Length", String.valueOf((message1).length()));
	      try {
		  os = conn.getOutputStream();
	      } catch (IOException e1) {
		  resp="-1";
		  e1.printStackTrace();
		  return resp;
	      }
	      
	      try {
		  os.write( message1.getBytes() );
	      } catch (IOException e1) {
		  resp="-1";
		  e1.printStackTrace();
	      }
	      try {
		  os.flush();
	      } catch (IOException e1) {
		  resp="-1";
		  e1.printStackTrace();
	      }
	      // Getting the input stream waits for the reply; if that fails, the output stream is
	      // closed and "-1" is returned at once.
	      try {
		  is = conn.getInputStream();
	      } catch (IOException e1) {
		  resp="-1";
		  e1.printStackTrace();
		  try {
			  os.close();
		  } catch (Exception e2) {
		  }
		  return resp;
	      }
	      

	      byte[] data = new byte[512];
	      int len = 0;
	      
	      // Reads in 512-byte chunks until read returns 0 or less; a read error forces len to -1,
	      // so the loop stops with "-1" as the result.
	      do {
		  try {
			  len = is.read(data);
		  } catch (IOException e) {
			  resp="-1";
			  e.printStackTrace();
			  len = -1;
		  }
		  
		  if (len > 0) {
			  resp += new String(data, 0, len);
		  }
	      } while (len>0);
	         
	      // A failure closing either stream replaces whatever was read with "-1".
	      try {
		  os.close();
	      } catch (Exception e) {
		resp="-1";
	      }
	      try {
		  is.close();
	      } catch (Exception e) {
		resp="-1";
	      }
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
