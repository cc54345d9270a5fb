/*
 * Casts a vote on a single recorded word by sending a hand-built multipart/form-data body to a
 * fixed voting endpoint and returns the server's raw reply as text. The constructor only stores
 * the application object, the recorded word id, the vote and the word's surah, ayah and word
 * position. get_json reads the session id from the application at call time and writes six form
 * fields. It then collects the reply, returning "-1" if the request or reply stream cannot be
 * opened.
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

public class GetHttpJsonVoteWordApproval {

	final String json_url = "https://www.voting-server.example/castvoteword.php";
	MyApplication mapp;
	int mrecorded_word_id;
	int mvote;
	int msurah;
	int mayah;
	int mword;

	GetHttpJsonVoteWordApproval(MyApplication app, int recorded_word_id, int vote, int surah, int ayah, int word) {
		mapp = app;
		mrecorded_word_id = recorded_word_id;
		mvote = vote;
		msurah = surah;
		mayah = ayah;
		mword = word;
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
		}
		try {
			conn = url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}

		conn.setDoOutput(true);

		// Each part starts with a delimiter line, which is the Content-Type boundary below
		// prefixed by two more dashes. That line is followed by a Content-Disposition header, a
		// blank line and the value. The field order is PHPSESSID, word_id, vote, surah, ayah,
		// word.
		String message = "";
		// for PHPSESSID
		message += "-----------------------------4664151417711\r\n";
		message += "Content-Disposition: form-data; name=\"PHPSESSID\"\r\n";
		message += "\r\n";
		// The session id goes in the body as a form field rather than a cookie, so login_sid must
		// hold a value before this call.
		message += mapp.login_sid + "\r\n";

		message += "-----------------------------4664151417711\r\n";

		// add word id
		message += "Content-Disposition: form-data; name=\"word_id\"\r\n";
		message += "\r\n";
		message += mrecorded_word_id + "\r\n";

		message += "-----------------------------4664151417711\r\n";

		// add vote
		message += "Content-Disposition: form-data; name=\"vote\"\r\n";
		message += "\r\n";
		message += mvote + "\r\n";

		// add surah
		message += "-----------------------------4664151417711\r\n";
		message += "Content-Disposition: form-data; name=\"surah\"\r\n";
		message += "\r\n";
		message += msurah + "\r\n";

		// add ayah
		message += "-----------------------------4664151417711\r\n";
		message += "Content-Disposition: form-data; name=\"ayah\"\r\n";
		message += "\r\n";
		message += mayah + "\r\n";

		// add word
		message += "-----------------------------4664151417711\r\n";
		message += "Content-Disposition: form-data; name=\"word\"\r\n";
		message += "\r\n";
		// The last value has no CRLF of its own; the closing delimiter supplies it and ends with
		// "--" to terminate the multipart body.
		message += mword;
		message += "\r\n-----------------------------4664151417711--\r\n";

		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=---------------------------4664151417711");
		conn.setRequestProperty("Content-Length", String.valueOf(message.length()));
		// Opening the output stream is what sends the request headers. If it fails, nothing is
		// read and "-1" is returned.
		try {
			os = conn.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		}
		

		try {
			os.write(message.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// With HTTP, an error status makes getInputStream throw, so a refused vote returns "-1"
		// once the output stream is closed.
		try {
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				os.close();
			} catch (Exception e2) {
			}
			return "-1";
		}

		int BUFF_SIZE = 512;
		byte[] data = new byte[BUFF_SIZE];
		int len = 0;
		String resp = "";
		// The reply is read 512 bytes at a time until read returns 0 or -1; an IOException ends
		// the loop like end of stream. For example, a 600-byte reply might come as 512 and 88
		// bytes, joined in order.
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
		} while (len > 0);

		try {
			os.close();
		} catch (Exception e) {
		}
		try {
			is.close();
		} catch (Exception e) {
		}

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
			// Line terminators are dropped by readLine, so "a\nb" comes back as "ab".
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
