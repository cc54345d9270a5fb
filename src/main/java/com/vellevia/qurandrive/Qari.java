/*
 * Holds the details of one chosen reciter (name, bit rate, directory, full media path, id and a
 * zip flag) behind plain getters and setters. isSet treats id 0 as an empty selection.
 */
package com.vellevia.qurandrive;

public class Qari {

	String selected_qari_rate;
    public String getSelected_qari_rate() {
		return selected_qari_rate;
	}

	public void setSelected_qari_rate(String selected_qari_rate) {
		this.selected_qari_rate = selected_qari_rate;
	}

	String selected_qari_name;
    String selected_qari_directory;
    public String getSelected_qari_name() {
		return selected_qari_name;
	}

	public void setSelected_qari_name(String selected_qari_name) {
		this.selected_qari_name = selected_qari_name;
	}

	public String getSelected_qari_directory() {
		return selected_qari_directory;
	}

	public void setSelected_qari_directory(String selected_qari_directory) {
		this.selected_qari_directory = selected_qari_directory;
	}

	public int getSelected_qari_id() {
		return selected_qari_id;
	}

	public void setSelected_qari_id(int selected_qari_id) {
		this.selected_qari_id = selected_qari_id;
	}

	int selected_qari_id;
    int selected_zip_available;
    
    public int getSelected_zip_available() {
		return selected_zip_available;
	}

	public void setSelected_zip_available(int selected_zip_available) {
		this.selected_zip_available = selected_zip_available;
	}

	/**
	 * An id of 0, the default for a new instance, means the slot is empty. QariAdapter uses this
	 * check to skip unfilled entries of mapp.selected_qaris.
	 */
	public boolean isSet() {
    	if (this.selected_qari_id==0) return false;
		return true;
	}

	String full_media_path;

	public String getFull_media_path() {
		return full_media_path;
	}

	public void setFull_media_path(String full_media_path) {
		this.full_media_path = full_media_path;
	}

	
  	
  	
}
