/*
 * Plain data holder for one bookmark, with a getter and setter for each of its ids (database row,
 * surah, qari, ayah, translation, word) and for its position within its collection, with no checks
 * on any value.
 */
package com.vellevia.qurandrive;

public class BookMark {
	int db_id;
	int surah_id;
	int qari_id;
	int pos_in_group; // The order of the bookmark within its collection
	int ayah_id;
	int translation_id;
	int word_id;
	
	public int getDb_id() {
		return db_id;
	}
	public void setDb_id(int db_id) {
		this.db_id = db_id;
	}
	public int getSurah_id() {
		return surah_id;
	}
	public void setSurah_id(int surah_id) {
		this.surah_id = surah_id;
	}
	public int getQari_id() {
		return qari_id;
	}
	public void setQari_id(int qari_id) {
		this.qari_id = qari_id;
	}
	public int getPos_in_group() {
		return pos_in_group;
	}
	public void setPos_in_group(int pos_in_group) {
		this.pos_in_group = pos_in_group;
	}
	public int getAyah_id() {
		return ayah_id;
	}
	public void setAyah_id(int ayah_id) {
		this.ayah_id = ayah_id;
	}
	public int getTranslation_id() {
		return translation_id;
	}
	public void setTranslation_id(int translation_id) {
		this.translation_id = translation_id;
	}
	public int getWord_id() {
		return word_id;
	}
	public void setWord_id(int word_id) {
		this.word_id = word_id;
	}
	
	
	
	
	
}
