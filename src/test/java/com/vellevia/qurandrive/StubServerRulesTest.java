/*
 * Drives the stub server over real HTTP connections, the way the app does, and checks the login
 * codes, the vote and shared lists, and the approval of a recording after three yes votes. The
 * server is started once before any test. Each call then goes through post or send, which return
 * the reply body as text. Every test registers users under its own names, because users and
 * recordings stay in the server's store across all tests in the JVM.
 */
package com.vellevia.qurandrive;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringJoiner;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;

/**
 * The replacement server's rules that the community jobs rest on, asked over HTTP as the app asks.
 * The helpers also let CommunityTest put other members' recordings and votes on the server.
 */
public class StubServerRulesTest {
	/**
	 * Each host plus path must match a case in the server's routing switch exactly; any other URL
	 * gets an empty 404.
	 */
	static final String LOGIN = "https://www.recitation-app.example/andlogin2.php",
			VOTE_LIST = "http://www.votehost.example/votesharedayahs.php",
			SHARED = "https://www.recitations.example/sharedayahsand.php";

	@BeforeClass
	public static void server() {
		// Repeated calls, including those from other test classes, find the server already running
		// and return without starting another.
		StubServer.start();
	}

	@Test
	public void loginCodes() throws IOException {
		StubServer.addUser("rules_member", "right", "member@example.org", 0);
		// A wrong password with no token field gives "30", the same code as an unknown user name.
		assertEquals("30", post(LOGIN, "uname", "rules_member", "pass", "wrong"));
		assertEquals("30", post(LOGIN, "uname", "rules_nobody", "pass", "right"));
		// The reply has the form "10 sid=<session>~<token>~<approved>~<denied>", so a new member
		// with no bonus shows "~0~0".
		assertTrue(post(LOGIN, "uname", "rules_member", "pass", "right").matches("10 sid=\\w+~\\w+~0~0"));
	}

	@Test
	public void theUploaderMayNotVote() throws IOException {
		String reciter = member("rules_uploader", 3);
		String id = upload(reciter, 114, 2);
		// The uploader has three approvals, so the approval rule would let it vote; the owner
		// check comes first in castVote and gives "40".
		assertEquals("40", vote(reciter, id, 114, 2));
		// Another member's vote list maps the recording id to an array that begins with surah and
		// ayah, here [114,2,...].
		assertTrue(post(VOTE_LIST, "PHPSESSID", member("rules_other", 3)).contains("\"" + id + "\":[114,2,"));
	}

	@Test
	public void theThirdYesVoteApproves() throws IOException {
		String reciter = member("rules_reciter", 0);
		String id = upload(reciter, 114, 1);
		String url = "\"http://www.qari-server.example/recordings/" + id + ".mp4\"";
		for (int n = 1; n <= 3; n++) {
			// The shared list holds only approved recordings, so it lacks the URL before each of
			// the first three votes.
			assertFalse(post(SHARED, "PHPSESSID", reciter, "surah", "114", "ayah", "1").contains(url));
			// Each voter is a new member with three bonus approvals, which meets the minimum
			// needed to vote; the third yes vote reaches the approval threshold of three.
			assertEquals("10", vote(member("rules_voter" + n, 3), id, 114, 1));
		}
		assertTrue(post(SHARED, "PHPSESSID", reciter, "surah", "114", "ayah", "1").contains(url));
		// Logging in again counts the newly approved recording, so the reply ends "~1~0".
		assertTrue(post(LOGIN, "uname", "rules_reciter", "pass", "pw").endsWith("~1~0"));
	}

	/** Registers a member with this many approved recordings and returns a session id. */
	static String member(String name, int approved) throws IOException {
		StubServer.addUser(name, "pw", name + "@example.org", approved);
		String answer = post(LOGIN, "uname", name, "pass", "pw");
		// Takes the text between "sid=" and the first '~'. For example, "10 sid=abc~TOK~0~0" gives
		// "abc".
		return answer.substring(answer.indexOf("sid=") + 4, answer.indexOf('~'));
	}

	/** Uploads a recording of the ayah as the app's ShareWordService does; returns its id. */
	static String upload(String sid, int surah, int ayah) throws IOException {
		// The file name "surah_ayah.mp4" must match the server's ayah-file pattern, or the upload
		// is rejected with status 400 and body "50".
		String body = "--b\r\nContent-Disposition: form-data; name=\"PHPSESSID\"\r\n\r\n" + sid
				+ "\r\n--b\r\nContent-Disposition: form-data; name=\"uploadedfile[]\"; filename=\"" + surah + "_" + ayah
				+ ".mp4\"\r\n\r\nrecitation\r\n--b--\r\n";
		String answer = send("https://www.qari-server.example/upayah2.php", "multipart/form-data; boundary=b", body);
		assertTrue(answer, answer.startsWith("10~"));
		// Strips "10~" and leaves only the id, for example "10~12" becomes "12".
		return answer.substring(3);
	}

	static String vote(String sid, String id, int surah, int ayah) throws IOException {
		// Vote "1" is a yes. A surah or ayah that does not match the recording gives "30".
		return post("http://www.voting-server.example/castvoteayah.php", "PHPSESSID", sid, "ayah_id", id, "vote", "1",
				"surah", String.valueOf(surah), "ayah", String.valueOf(ayah));
	}

	static String post(String url, String... fields) throws IOException {
		StringJoiner body = new StringJoiner("&");
		// The fields are name, value pairs, so an odd count throws on fields[i + 1]. Both parts
		// are encoded in ISO-8859-1, the charset the server decodes with.
		for (int i = 0; i < fields.length; i += 2)
			body.add(URLEncoder.encode(fields[i], ISO_8859_1) + "=" + URLEncoder.encode(fields[i + 1], ISO_8859_1));
		return send(url, "application/x-www-form-urlencoded", body.toString());
	}

	static String send(String url, String type, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output and then writing the body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body.getBytes(ISO_8859_1));
		// For status 400 and above it reads the error stream, so rejection bodies such as "20"
		// from a 403 come back as text instead of an exception.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), ISO_8859_1);
		}
	}
}
