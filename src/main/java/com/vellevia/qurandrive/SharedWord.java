package com.vellevia.qurandrive;

/**
 * One shared word recording: the fields of a shared ayah recording, with the word and the word
 * recording's own id. surah, ayah and word are also read directly.
 */
public class SharedWord extends SharedAyah {

	private int recorded_word_id;
	/**
	 * Package-private like surah and ayah, so the word number can be read without the getter.
	 */
	int word;

	public int getRecorded_word_id() {
		return recorded_word_id;
	}

	public void setRecorded_word_id(int recorded_word_id) {
		this.recorded_word_id = recorded_word_id;
	}

	public int getWord() {
		return word;
	}

	public void setWord(int word) {
		this.word = word;
	}

}
