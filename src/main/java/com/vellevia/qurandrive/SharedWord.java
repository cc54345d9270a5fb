package com.vellevia.qurandrive;

/**
 * One shared word recording, as listed by the community lists and the vote lists; rated is
 * empty until the user has rated it. surah, ayah and word are also read directly.
 */
public class SharedWord {

	private int recorded_word_id;
	int surah;
	int ayah;
	int word;
	private String url;
	private int rating;
	private String date_shared;
	private String username;
	private String rated = "";
	private int total_recs;
	private int vote_yes;
	private int vote_no;
	private boolean voted;

	public int getRecorded_word_id() {
		return recorded_word_id;
	}

	public void setRecorded_word_id(int recorded_word_id) {
		this.recorded_word_id = recorded_word_id;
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

	public int getWord() {
		return word;
	}

	public void setWord(int word) {
		this.word = word;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRated() {
		return rated;
	}

	public void setRated(String rated) {
		this.rated = rated;
	}

	public int getTotal_recs() {
		return total_recs;
	}

	public void setTotal_recs(int total_recs) {
		this.total_recs = total_recs;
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
