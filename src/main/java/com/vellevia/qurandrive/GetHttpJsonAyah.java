/*
 * Builds a multipart form body by hand from the login session id in MyApplication, the surah, the
 * ayah and whatever more_fields adds, posts it to json_url and returns the reply text. Each step
 * returns "-1" as soon as it throws, so a caller cannot tell which step failed. Subclasses add
 * fields only by overriding more_fields, whose text is placed straight after the ayah value.
 * get_json does blocking network I/O.
 */
package com.vellevia.qurandrive;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

// posts the session id and the surah and ayah to the given url (the shared recordings of one ayah)
// and returns the server response, or "-1" when the request fails
public class GetHttpJsonAyah {

	String json_url;
	MyApplication mapp;
	int msurah;
	int mayah;

	GetHttpJsonAyah(MyApplication app, String url, int surah, int ayah) {
		mapp = app;
		json_url = url;
		msurah = surah;
		mayah = ayah;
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
			return "-1";
		}
		try {
			conn = url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		}

		conn.setDoOutput(true);

		// Each part is a boundary line, a header, a blank line and the value; the value's closing
		// CRLF comes from the start of the next part or from the closing line.
		String message = "";
		// for PHPSESSID
		message += "-----------------------------4664151417711\r\n";
		message += "Content-Disposition: form-data; name=\"PHPSESSID\"\r\n";
		message += "\r\n";
		message += mapp.login_sid + "\r\n";

		// add surah
		message += "-----------------------------4664151417711\r\n";
		message += "Content-Disposition: form-data; name=\"surah\"\r\n";
		message += "\r\n";
		message += msurah + "\r\n";

		// add ayah
		message += "-----------------------------4664151417711\r\n";
		message += "Content-Disposition: form-data; name=\"ayah\"\r\n";
		message += "\r\n";
		// No CRLF follows the ayah, so any extra fields must open with "\r\n" before their
		// boundary, as GetHttpJsonWord does.
		message += mayah;
		message += more_fields();

		message += "\r\n-----------------------------4664151417711--\r\n";

		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=---------------------------4664151417711");
		conn.setRequestProperty("Content-Length", String.valueOf(message.length()));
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
			return "-1";
		}
		try {
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		}

		try {
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		}

		int BUFF_SIZE = 512;
		byte[] data = new byte[BUFF_SIZE];
		int len = 0;
		String resp = "";
		// Reads up to 512 bytes at a time until read returns -1, decoding each chunk with the
		// default charset.
		do {
			try {
				len = is.read(data);
			} catch (IOException e) {
				e.printStackTrace();
				return "-1";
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

		Log.w("JSONRESP", resp);

		return resp;

	}

	// form fields after the ayah; GetHttpJsonWord adds the word
	String more_fields() {
		// Empty here, so the body ends with the ayah.
		return "";
	}

}
