/*
 * Holds the recordings shared for one surah and ayah, with the pair stored as a two-element array.
 * get_list_size counts the live list, and the setters store the given references directly.
 */
package com.vellevia.qurandrive;

import java.util.LinkedList;

public class SharedAyahCollection{
    int[] surah_ayah = new int[2];
    int list_size;
    LinkedList<SharedAyah> recording_list = new LinkedList<SharedAyah>();
    
    public int get_list_size(){
    	return recording_list.size();
    }

	public int[] getSurah_ayah() {
		return surah_ayah;
	}

	public void setSurah_ayah(int[] surah_ayah) {
		this.surah_ayah = surah_ayah;
	}

	public LinkedList<SharedAyah> getRecording_list() {
		return recording_list;
	}

	public void setRecording_list(LinkedList<SharedAyah> recording_list) {
		this.recording_list = recording_list;
	}
    
}
