/*
 * Stands in for every web server the app calls (spec/network.md): the recordings community
 * (registration, login, uploads, vote and shared lists, votes, ratings, the recording files),
 * the gems backend, everyayah.com audio and the translation file host. One in-process server on
 * 127.0.0.1 answers them all by Host header, http on port 80 and https on port 443, from one
 * in-memory store. The JVM finds it through stubs/hosts (-Djdk.net.hosts.file) and trusts its
 * certificate through stubs/server.p12 (-Djavax.net.ssl.trustStore), which is also its key. That
 * keystore was made once with: keytool -genkeypair -alias server -keyalg RSA -keysize 2048
 * -validity 36500 -storetype PKCS12 -keystore stubs/server.p12 -storepass changeit
 * -dname "CN=replacement server (stubs/server)" -ext SAN=dns:<every name in stubs/hosts, comma-joined>
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

	// Ayah count of each surah (total_verses of quran-json 3.1.2 dist/chapters/en/index.json; sum 6236).
	static final int[] AYAHS = { 7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111,
			110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88, 75, 85, 54,
			53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30,
			52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11,
			8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6 };
	static final String KEYSTORE = "stubs/server.p12", PASSWORD = "changeit";
	static final String AUDIO_FILE = "src/main/assets/001001.mp3", TRANSLATIONS = "target/data/translations/";
	static final String RECORDINGS_URL = "http://www.qari-server.example/recordings/";
	static final int APPROVE_AT = 3, DENY_AT = 3, MAX_DENIED = 5, MIN_APPROVED_TO_VOTE = 3;
	static final Pattern AYAH_FILE = Pattern.compile("(\\d{1,3})_(\\d{1,3})\\.mp4"),
			WORD_FILE = Pattern.compile("(\\d{1,3})_(\\d{1,3})_(\\d{1,3})\\.mp4"),
			AUDIO = Pattern.compile("/data/(?:[A-Za-z0-9_.-]+/)+(\\d{3})(\\d{3})\\.mp3"),
			TRANSLATION = Pattern.compile("/translations/([A-Za-z0-9_]+)\\.txt"),
			RECORDING = Pattern.compile("/recordings/(\\d{1,9})\\.mp4"),
			NAME = Pattern.compile(";\\s*name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	static final SecureRandom RANDOM = new SecureRandom();

	static class User {
		String name, email, salt, hash, token;
		int bonus; // approved recordings a test gave the user (addUser)
	}

	static class Rec {
		int id, s, a, w, status; // w is 0 for an ayah; status 0 pending, 1 approved, -1 denied
		boolean word;
		User user;
		byte[] data;
		String at;
		Map<User, Integer> votes = new HashMap<>(), ratings = new HashMap<>();
	}

	static class GemUser {
		String id, name, email;
	}

	// The store. Every request runs under the class lock.
	static final Map<String, User> users = new HashMap<>(); // lower-case user name -> user
	static final Map<String, User> sessions = new HashMap<>();
	static final TreeMap<Integer, Rec> recs = new TreeMap<>();
	static final Map<String, GemUser> gemUsers = new HashMap<>(), gemIds = new HashMap<>(); // by sign-in subject, by login id
	static final Set<List<Object>> gems = new LinkedHashSet<>(); // [login id, surah, ayah]
	static boolean started;

	/**
	 * Starts the server once per JVM. Robolectric loads test classes again in each sandbox, so the
	 * copy that the JVM's own class loader holds keeps the one server and store, and the others
	 * hand their calls to it.
	 */
	public static void start() {
		Class<?> home = home();
		try {
			if (home != StubServer.class)
				home.getMethod("start").invoke(null);
			else
				startHere();
		} catch (Exception e) {
			throw new IllegalStateException("replacement server", e);
		}
	}

	/**
	 * Registers a user as registerand.php does, counting approvedRecordings approved recordings
	 * to the user (so the user may vote), and returns the user's login token.
	 */
	public static String addUser(String username, String password, String email, int approvedRecordings) {
		Class<?> home = home();
		if (home != StubServer.class) {
			try {
				return (String) home.getMethod("addUser", String.class, String.class, String.class, int.class)
						.invoke(null, username, password, email, approvedRecordings);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		synchronized (StubServer.class) {
			User u = newUser(username, password, email);
			u.bonus = approvedRecordings;
			return u.token;
		}
	}

	static Class<?> home() {
		try {
			return ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName());
		} catch (ClassNotFoundException e) {
			return StubServer.class;
		}
	}

	static synchronized void startHere() throws Exception {
		if (started)
			return;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", new StubServer());
			s.setExecutor(pool);
			s.start();
		}
		started = true;
	}

	public void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			Req r = new Req(ex.getRequestURI(), ex.getRequestHeaders().getFirst("Content-Type"),
					ex.getRequestBody().readAllBytes());
			synchronized (StubServer.class) {
				reply = route(host, ex.getRequestURI().getPath(), r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, null, new byte[0]);
		}
		if (reply.type != null)
			ex.getResponseHeaders().set("Content-Type", reply.type);
		if (ex.getRequestMethod().equals("HEAD") || reply.body.length == 0) {
			if (reply.body.length > 0)
				ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
			ex.sendResponseHeaders(reply.code, -1);
		} else {
			ex.sendResponseHeaders(reply.code, reply.body.length);
			ex.getResponseBody().write(reply.body);
		}
		ex.close();
	}

	static Reply route(String host, String path, Req r) throws IOException {
		switch (host + path) {
		case "www.registration-server.example/registerand.php":
			return new Reply(register(r));
		case "www.recitation-app.example/andlogin2.php":
			return new Reply(login(r));
		case "www.qari-server.example/upayah2.php":
			return upload(r, false);
		case "www.qari-server.example/upword2.php":
			return upload(r, true);
		case "www.votehost.example/votesharedayahs.php":
			return new Reply(voteList(r, false));
		case "www.recitation-votes.example/votesharedwords.php":
			return new Reply(voteList(r, true));
		case "www.voting-server.example/castvoteayah.php":
			return new Reply(castVote(r, false));
		case "www.voting-server.example/castvoteword.php":
			return new Reply(castVote(r, true));
		case "www.recitations.example/sharedayahsand.php":
			return new Reply(shared(r, false));
		case "www.wordshare.example/onesharedwordand.php":
			return new Reply(shared(r, true));
		case "www.apphost.example/rateayah.php":
			return new Reply(rate(r, false));
		case "www.apphost.example/rateword.php":
			return new Reply(rate(r, true));
		case "apphost.example/gems/qtpregisteruser.php":
		case "appbackend.example/gems/qtpregisteruser.php":
		case "userserver.example/gems/qtpregisteruser.php":
			return new Reply(gemUser(r));
		case "vendor.example/gems/qtpaddgem.php":
			return new Reply(gem(r, true));
		case "backend.example/gems/qtpdeletegem.php":
			return new Reply(gem(r, false));
		case "apphost.example/gems/qtpgetgems.php":
			return new Reply(gemLists(r));
		}
		Matcher m;
		if (host.equals("everyayah.com") && (m = AUDIO.matcher(path)).matches()
				&& pos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))))
			return file(AUDIO_FILE, "audio/mpeg");
		if (host.equals("www.translations.example") && (m = TRANSLATION.matcher(path)).matches())
			return file(TRANSLATIONS + m.group(1) + ".txt", "text/plain; charset=utf-8");
		if (host.equals("www.qari-server.example") && (m = RECORDING.matcher(path)).matches()) {
			Rec x = recs.get(Integer.valueOf(m.group(1)));
			if (x != null && x.status >= 0)
				return new Reply(200, "audio/3gpp", x.data);
		}
		return new Reply(404, null, new byte[0]);
	}

	// registerand.php: username, password, email -> "10~<token>", or 40 (empty field, bad e-mail),
	// 50 (e-mail taken), 60 (user name taken).
	static String register(Req r) {
		String name = r.get("username").trim(), password = r.get("password"), email = r.get("email").trim();
		if (name.isEmpty() || password.trim().isEmpty() || !email.contains("@"))
			return "40";
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email))
				return "50";
		if (users.containsKey(name.toLowerCase()))
			return "60";
		return "10~" + newUser(name, password, email).token;
	}

	static User newUser(String name, String password, String email) {
		User u = new User();
		u.name = name.trim();
		u.email = email.trim();
		u.salt = random("0123456789abcdef", 16);
		u.hash = sha256(u.salt + password);
		u.token = random("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 32);
		users.put(u.name.toLowerCase(), u);
		return u;
	}

	// andlogin2.php: uname, pass (empty when a saved token stands in for it), token (optional).
	static String login(Req r) {
		User u = users.get(r.get("uname").trim().toLowerCase());
		String password = r.get("pass"), token = r.f.get("token");
		if (u == null)
			return "30";
		if (!password.isEmpty()) {
			if (!u.hash.equals(sha256(u.salt + password)))
				return token != null ? "60" : "30";
		} else if (token == null)
			return "30";
		else if (!token.equals(u.token))
			return "70";
		String sid = random("abcdefghijklmnopqrstuvwxyz0123456789", 26);
		sessions.put(sid, u);
		return "10 sid=" + sid + "~" + u.token + "~" + approved(u) + "~" + count(u, -1);
	}

	// upayah2.php / upword2.php: PHPSESSID and the file uploadedfile[] named <surah>_<ayah>[_<word>].mp4.
	// A rejection is a status >= 400, the only answer the app notices.
	static Reply upload(Req r, boolean word) {
		User u = session(r);
		if (u == null)
			return new Reply(403, "20");
		if (count(u, -1) >= MAX_DENIED)
			return new Reply(403, "30");
		if (r.file == null || r.file.length == 0)
			return new Reply(400, "40");
		Matcher m = (word ? WORD_FILE : AYAH_FILE).matcher(String.valueOf(r.fileName));
		if (!m.matches())
			return new Reply(400, "50");
		int s = Integer.parseInt(m.group(1)), a = Integer.parseInt(m.group(2)), w = word ? Integer.parseInt(m.group(3)) : 0;
		if (!pos(s, a) || (word && w < 1))
			return new Reply(400, "50");
		Rec x = null;
		for (Rec y : recs.values())
			if (y.user == u && y.word == word && y.status == 0 && y.s == s && y.a == a && y.w == w)
				x = y;
		if (x == null) {
			x = new Rec();
			x.id = recs.isEmpty() ? 1 : recs.lastKey() + 1;
			x.word = word;
			x.user = u;
			x.s = s;
			x.a = a;
			x.w = w;
			recs.put(x.id, x);
		}
		// A new take of a pending recording replaces it and starts its vote again.
		x.data = r.file;
		x.at = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		x.votes.clear();
		return new Reply(200, "10~" + x.id);
	}

	// votesharedayahs.php / votesharedwords.php: pending recordings of others the caller has not voted on.
	static String voteList(Req r, boolean word) {
		User u = session(r);
		List<Rec> l = new ArrayList<>();
		for (Rec x : recs.values())
			if (u != null && x.word == word && x.status == 0 && x.user != u && !x.votes.containsKey(u))
				l.add(x);
		l.sort(Comparator.comparingInt((Rec x) -> x.s).thenComparingInt(x -> x.a).thenComparingInt(x -> x.w)
				.thenComparingInt(x -> x.id));
		StringJoiner j = new StringJoiner(",", "{", "}");
		for (Rec x : l)
			j.add("\"" + x.id + "\":" + (word
					? json(x.s, x.a, x.w, url(x), approved(x.user), x.user.name, votes(x, 1), votes(x, -1))
					: json(x.s, x.a, url(x), approved(x.user), x.user.name, votes(x, 1), votes(x, -1))));
		return j.toString();
	}

	// castvoteayah.php / castvoteword.php: ayah_id or word_id (the recording), vote, surah, ayah(, word).
	static String castVote(Req r, boolean word) {
		User u = session(r);
		if (u == null)
			return "20";
		Rec x = recs.get(num(r, word ? "word_id" : "ayah_id"));
		if (x == null || x.word != word || x.s != num(r, "surah") || x.a != num(r, "ayah") || (word && x.w != num(r, "word")))
			return "30";
		if (x.status != 0)
			return "31";
		if (x.user == u)
			return "40";
		if (x.votes.containsKey(u))
			return "50";
		if (approved(u) < MIN_APPROVED_TO_VOTE)
			return "60";
		int vote = num(r, "vote");
		if (vote != 1 && vote != -1)
			return "70";
		x.votes.put(u, vote);
		if (votes(x, 1) >= APPROVE_AT)
			x.status = 1;
		else if (votes(x, -1) >= DENY_AT)
			x.status = -1;
		return "10";
	}

	// sharedayahsand.php / onesharedwordand.php: approved recordings at surah, ayah(, word), best rated first.
	static String shared(Req r, boolean word) {
		User u = session(r);
		int s = num(r, "surah"), a = num(r, "ayah"), w = word ? num(r, "word") : 0;
		List<Rec> l = new ArrayList<>();
		for (Rec x : recs.values())
			if (u != null && x.word == word && x.status == 1 && x.s == s && x.a == a && x.w == w)
				l.add(x);
		l.sort(Comparator.comparingInt((Rec x) -> -rating(x)).thenComparingInt(x -> x.id));
		StringJoiner j = new StringJoiner(",", "{", "}");
		for (Rec x : l) {
			// "own" hides the thumbs on the caller's own recording, as a rating the caller gave does.
			String rated = x.user == u ? "own" : x.ratings.containsKey(u) ? String.valueOf(x.ratings.get(u)) : "";
			j.add("\"" + x.id + "\":" + (word
					? json(x.s, x.a, x.w, url(x), rating(x), x.at, x.user.name, rated)
					: json(x.s, x.a, approved(x.user), url(x), x.user.name, rating(x), x.at, rated)));
		}
		return j.toString();
	}

	// rateayah.php / rateword.php: ayah_id or word_id (the recording), vote.
	static String rate(Req r, boolean word) {
		User u = session(r);
		Rec x = recs.get(num(r, word ? "word_id" : "ayah_id"));
		int vote = num(r, "vote");
		if (u == null || x == null || x.word != word || x.status != 1 || (vote != 1 && vote != -1))
			return "-1";
		if (x.user == u || x.ratings.containsKey(u))
			return "20";
		x.ratings.put(u, vote);
		return "10";
	}

	// qtpregisteruser.php: idToken (a Google ID token: a JWT whose middle part holds sub, name, email)
	// -> "<login id>,<name>,<email>". The login id stays the same for the same account.
	static String gemUser(Req r) {
		String token = r.get("idToken").replaceAll("\\s", ""), claims = "";
		String[] parts = token.split("\\.");
		if (parts.length == 3) {
			try {
				claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				claims = "";
			}
		}
		String sub = claim(claims, "sub");
		if (sub == null)
			sub = sha256(token).substring(0, 24);
		GemUser g = gemUsers.get(sub);
		if (g == null) {
			g = new GemUser();
			g.id = "g" + random("0123456789abcdef", 20);
			gemUsers.put(sub, g);
			gemIds.put(g.id, g);
		}
		g.name = clean(claim(claims, "name"), "Unknown");
		g.email = clean(claim(claims, "email"), "unknown@invalid.example");
		return g.id + "," + g.name + "," + g.email;
	}

	// qtpaddgem.php / qtpdeletegem.php: surah, ayah, token (the login id) -> 10, or 20 (unknown
	// token), 30 (no such ayah), 40 (already a gem / not a gem).
	static String gem(Req r, boolean add) {
		GemUser g = gemIds.get(r.get("token").replaceAll("\\s", ""));
		int s = num(r, "surah"), a = num(r, "ayah");
		if (g == null)
			return "20";
		if (!pos(s, a))
			return "30";
		List<Object> key = List.of(g.id, s, a);
		return (add ? gems.add(key) : gems.remove(key)) ? "10" : "40";
	}

	// qtpgetgems.php: token (a login id, or anything else when signed out) ->
	// {"community":[[surah,ayah,count],...] most marked first, "personal":[[surah,ayah],...] in marking order}.
	static String gemLists(Req r) {
		String token = r.get("token").replaceAll("\\s", "");
		Map<List<Integer>, Integer> counts = new LinkedHashMap<>();
		StringJoiner personal = new StringJoiner(",", "[", "]"), community = new StringJoiner(",", "[", "]");
		for (List<Object> g : gems) {
			counts.merge(List.of((Integer) g.get(1), (Integer) g.get(2)), 1, Integer::sum);
			if (g.get(0).equals(token))
				personal.add(json(g.get(1), g.get(2)));
		}
		List<List<Integer>> keys = new ArrayList<>(counts.keySet());
		keys.sort(Comparator.comparingInt((List<Integer> k) -> -counts.get(k)).thenComparingInt(k -> k.get(0))
				.thenComparingInt(k -> k.get(1)));
		for (List<Integer> k : keys)
			community.add(json(k.get(0), k.get(1), counts.get(k)));
		return "{\"community\":" + community + ",\"personal\":" + personal + "}";
	}

	static Reply file(String name, String type) throws IOException {
		Path p = Paths.get(name);
		return Files.isRegularFile(p) ? new Reply(200, type, Files.readAllBytes(p)) : new Reply(404, null, new byte[0]);
	}

	static boolean pos(int s, int a) {
		return s >= 1 && s <= 114 && a >= 1 && a <= AYAHS[s - 1];
	}

	static User session(Req r) {
		String sid = r.f.get("PHPSESSID");
		return sid == null ? null : sessions.get(sid.trim());
	}

	// Recordings of the user with this status (1 approved, -1 denied).
	static int count(User u, int status) {
		int n = 0;
		for (Rec x : recs.values())
			if (x.user == u && x.status == status)
				n++;
		return n;
	}

	static int approved(User u) {
		return count(u, 1) + u.bonus;
	}

	static int votes(Rec x, int vote) {
		int n = 0;
		for (int v : x.votes.values())
			if (v == vote)
				n++;
		return n;
	}

	static int rating(Rec x) {
		int n = 0;
		for (int v : x.ratings.values())
			n += v;
		return n;
	}

	static String url(Rec x) {
		return RECORDINGS_URL + x.id + ".mp4";
	}

	static int num(Req r, String key) {
		try {
			return Integer.parseInt(r.f.get(key).trim());
		} catch (RuntimeException e) {
			return Integer.MIN_VALUE;
		}
	}

	static String claim(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	// The app splits the sign-in answer on commas and needs three non-empty fields.
	static String clean(String s, String otherwise) {
		s = s == null ? "" : s.replaceAll("[,\r\n]", "").trim();
		return s.isEmpty() ? otherwise : s;
	}

	// A JSON array of numbers and strings; the app reads replies in chunks, so only ASCII is sent.
	static String json(Object... values) {
		StringJoiner j = new StringJoiner(",", "[", "]");
		for (Object v : values) {
			if (!(v instanceof String)) {
				j.add(String.valueOf(v));
				continue;
			}
			StringBuilder b = new StringBuilder("\"");
			for (char c : ((String) v).toCharArray())
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			j.add(b.append('"'));
		}
		return j.toString();
	}

	static String random(String alphabet, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		return b.toString();
	}

	static String sha256(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static class Reply {
		int code;
		String type;
		byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		Reply(int code, String text) {
			this(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		Reply(String text) {
			this(200, text);
		}
	}

	// The fields of a request: query string, urlencoded body (ISO-8859-1, as the app's Apache
	// client sends it) or the app's hand-built multipart body, whose closing "--" may be missing.
	static class Req {
		Map<String, String> f = new HashMap<>();
		String fileName;
		byte[] file;

		Req(URI uri, String type, byte[] body) {
			form(uri.getRawQuery());
			String b = new String(body, StandardCharsets.ISO_8859_1);
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(type));
			if (String.valueOf(type).startsWith("multipart/") && boundary.find()) {
				for (String part : b.split(Pattern.quote("--" + boundary.group(1)), -1)) {
					if (part.startsWith("\r\n"))
						part = part.substring(2);
					int end = part.indexOf("\r\n\r\n");
					if (part.startsWith("--") || end < 0)
						continue;
					String head = part.substring(0, end), value = part.substring(end + 4);
					if (value.endsWith("\r\n"))
						value = value.substring(0, value.length() - 2);
					Matcher name = NAME.matcher(head), fn = FILENAME.matcher(head);
					if (!name.find())
						continue;
					if (fn.find()) {
						fileName = fn.group(1);
						file = value.getBytes(StandardCharsets.ISO_8859_1);
					} else
						f.put(name.group(1), value);
				}
			} else if (String.valueOf(type).startsWith("application/x-www-form-urlencoded"))
				form(b);
		}

		void form(String s) {
			if (s == null)
				return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.ISO_8859_1),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.ISO_8859_1));
			}
		}

		String get(String key) {
			return f.getOrDefault(key, "");
		}
	}
}
