/*
 * Holds one shared recording's fields behind plain getters and setters, with no checks or derived
 * values; callers fill it one field at a time, and SharedWord adds word-level fields on top.
 */
package com.vellevia.qurandrive;

/**
 * One shared ayah recording, as listed by the community lists and the vote lists; rated is
 * empty until the user has rated it. surah and ayah are also read directly (SharedWord).
 */
public class SharedAyah {

	private int recorded_ayah_id;
	/**
	 * Package-private rather than private, so SharedWord and other classes in this package can
	 * read these two fields without the getters; the setters do nothing more than assign.
	 */
	int surah;
	int ayah;
	private int total_recs;
	private String url;
	private String username;
	private int rating;
	private String date_shared;
	/**
	 * Starts as the empty string, not null, so callers can call equals or length on it without a
	 * null check.
	 */
	private String rated = "";
	private int vote_yes;
	private int vote_no;
	private boolean voted;

	public int getRecorded_ayah_id() {
		return recorded_ayah_id;
	}

	public void setRecorded_ayah_id(int recorded_ayah_id) {
		this.recorded_ayah_id = recorded_ayah_id;
	}

	public int getSurah() {
		return surah;
	}

	public void setSurah(int surah) {
		this.surah = surah;
	}

	public int getAyah() {
		return ayah;
	}

	public void setAyah(int ayah) {
		this.ayah = ayah;
	}

	public int getTotal_recs() {
		return total_recs;
	}

	public void setTotal_recs(int total_recs) {
		this.total_recs = total_recs;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setDate_shared(String date_shared) {
		this.date_shared = date_shared;
	}

	public String getRated() {
		return rated;
	}

	/**
	 * Any string is accepted; passing null replaces the empty-string default, and readers of
	 * getRated would then need a null check.
	 */
	public void setRated(String rated) {
		this.rated = rated;
	}

	public int getVote_yes() {
		return vote_yes;
	}

	public void setVote_yes(int vote_yes) {
		this.vote_yes = vote_yes;
	}

	public int getVote_no() {
		return vote_no;
	}

	public void setVote_no(int vote_no) {
		this.vote_no = vote_no;
	}

	public boolean isVoted() {
		return voted;
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
	}

}
