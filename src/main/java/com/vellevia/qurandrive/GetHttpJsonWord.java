package com.vellevia.qurandrive;

// posts the session id and the surah, ayah and word to the given url (the shared recordings of one word)
// and returns the server response, or "-1" when the request fails
public class GetHttpJsonWord extends GetHttpJsonAyah {

	int mword;

	GetHttpJsonWord(MyApplication app, String url, int surah, int ayah, int word) {
		super(app, url, surah, ayah);
		mword = word;
	}

	/**
	 * Begins with a line break that ends the ayah value, and leaves the word for get_json to
	 * close.
	 */
	@Override
	String more_fields() {
		// add word
		return "\r\n-----------------------------4664151417711\r\n"
				+ "Content-Disposition: form-data; name=\"word\"\r\n"
				+ "\r\n"
				+ mword;
	}

}
