/*
 * Builds a multipart form whose only field is PHPSESSID, taken from the shared MyApplication, and
 * sends it with the connection's output enabled. The reply is collected in 512-byte chunks into
 * the resp field, logged, and returned. Caught errors replace resp with "-1", and an early return
 * happens only when the output or input stream cannot be opened.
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

// posts the session id to the given url and returns the server response
public class GetHttpJsonVoteWord {

	String json_url;
	MyApplication mapp;
	String resp = "";

	GetHttpJsonVoteWord(String url, MyApplication app) {
		json_url = url;
		mapp = app;
	}

	String get_json() {
		URLConnection conn = null;
		OutputStream os = null;
		java.io.InputStream is = null;
		URL url = null;
		try {
			url = new URL(json_url);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			resp = "-1";
		}
		try {
			conn = url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			resp = "-1";
		}

		conn.setDoOutput(true);

		String message = "";
		// for PHPSESSID
		message += "-----------------------------4664151417711\r\n";
		message += "Content-Disposition: form-data; name=\"PHPSESSID\"\r\n";
		message += "\r\n";
		message += mapp.login_sid + "\r\n";

		message += "-----------------------------4664151417711\r\n";

		
		// The header boundary lacks the two leading dashes that the body lines add, which is how
		// multipart delimiters are formed.
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=---------------------------4664151417711");
		// The length is the message's character count, which is 142 plus the length of login_sid.
		conn.setRequestProperty("Content-Length", String.valueOf(message.length()));
		try {
			os = conn.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			resp = "-1";
			return resp;
		}
		

		try {
			os.write(message.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			resp = "-1";
		}
		try {
			os.flush();
		} catch (IOException e) {
			resp = "-1";
			e.printStackTrace();
		}

		try {
			is = conn.getInputStream();
		} catch (IOException e) {
			resp = "-1";
			e.printStackTrace();
			return resp;
		}

		int BUFF_SIZE = 512;
		byte[] data = new byte[BUFF_SIZE];
		int len = 0;
		// Each read fills at most 512 bytes. A positive count is decoded and appended, while 0,
		// end of stream (-1) or a read error (forced to -1) ends the loop.
		do {
			try {
				len = is.read(data);
			} catch (IOException e) {
				resp = "-1";
				e.printStackTrace();
				len = -1;
			}
			if (len > 0) {
				resp += new String(data, 0, len);
			}
		} while (len > 0);

		// A close failure overwrites even a fully read response with "-1".
		try {
			os.close();
		} catch (Exception e) {
			resp = "-1";
		}
		try {
			is.close();
		} catch (Exception e) {
			resp = "-1";
		}

		// Logs the final value, "-1" included, at warning level under the LOGINRESP tag.
		Log.w("LOGINRESP", resp);

		return resp;

	}

	/**
	 * Reads the whole InputStream, line by line, into a StringBuilder.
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
