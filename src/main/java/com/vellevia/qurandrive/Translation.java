/*
 * Holds the chosen translation's display name, database table name and numeric id through plain
 * getters and setters, with an id of zero meaning none is chosen.
 */
package com.vellevia.qurandrive;

public class Translation {
	String selected_translation_name;
	String selected_translation_table;
	int selected_translations_id = 0;
	
	/**
	 * Only the id is checked, so any nonzero value, even a negative one, counts as set whatever
	 * the name and table hold.
	 */
	public boolean isSet() {
			return selected_translations_id!=0;
			
	}
	public String getSelected_translation_name() {
		return selected_translation_name;
	}
	public void setSelected_translation_name(String selected_translation_name) {
		this.selected_translation_name = selected_translation_name;
	}
	public String getSelected_translation_table() {
		return selected_translation_table;
	}
	public void setSelected_translation_table(String selected_translation_table) {
		this.selected_translation_table = selected_translation_table;
	}
	public int getSelected_translations_id() {
		return selected_translations_id;
	}
	public void setSelected_translations_id(int selected_translations_id) {
		this.selected_translations_id = selected_translations_id;
	}
	
	
}
