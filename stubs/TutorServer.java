/*
 * Stand-in for the tutoring server the app calls (accounts, questions and answers, feedback, word
 * search, teacher audio, voice upload and grading, update check). The app's URLs name made-up
 * hosts that stubs/hosts maps to 127.0.0.1; this server answers by path and by the "task"
 * parameter whatever the host, in the XML tags the app's parsers read, and keeps in memory what
 * it is sent so that later calls see it. Only the JDK is used.
 *
 * Run from the project root: java stubs/TutorServer.java [port]   (default port 80; also 443 over
 * HTTPS when stubs/tls.p12, the key run-tests.sh makes, is there)
 *
 * Billing is a stand-in too: the payment page takes nothing and never adds credit. Credit rises
 * only through the test-only call task=test_set_credit. Other test-only calls: test_set_version,
 * test_answer_question, test_reset. The pronunciation grade is a plain stand-in worked out from
 * the loudness of the stored upload, one part per syllable of the word; it grades nothing else.
 * The ask screen sends its user id with getquestionid; the other askers (camera, poem, sentence)
 * and submitquestion send none (nor a session cookie), so a question without one belongs to the
 * last user id the server was told of (sign-in, sign-up, userinfo, question lists, feedback id),
 * as a one-user session would.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every request through handle: parse turns the query, form or multipart body into a
 * Request, route picks a handler by path prefix and then by the task parameter, and a null result
 * becomes a 404 while any exception becomes a 500 carrying its text. route runs while holding the
 * class lock, so the static maps, counters and lastUid change one request at a time. seed rebuilds
 * all state both at start and on test_reset. A question or feedback first gets its id from
 * getquestionid or getfeedbackid, and uploads and submitquestion then look that id up, answering
 * 404 when it is unknown.
 */
public class TutorServer {

	static final String NO_TIME = "0000-00-00 00:00:00";
	static final Path DATA = Files.isDirectory(Path.of("stubs", "data")) ? Path.of("stubs", "data") : Path.of("data");
	/** The self-signed key that run-tests.sh makes with keytool (password "changeit"); the tests trust it. */
	static final Path TLS_KEY = DATA.resolveSibling("tls.p12");

	static class Account {
		int uid;
		String name, username, password, email;
		double credit;
	}

	static class Question {
		int gid, uid, flag = -1; // -1 made, 0 waiting, 2 answered
		boolean featured;
		String type = "", resourceId = "", userName = "", teacher = "", askTime = NO_TIME, answerTime = NO_TIME;
		Map<String, String> fields = new HashMap<>(); // question_picture1_file, question_audio_file, ...

		String time() {
			return flag == 2 ? answerTime : askTime;
		}
	}

	static class Feedback {
		int id, uid;
		boolean submitted;
		Map<String, String> fields = new HashMap<>();
	}

	static class Word {
		String source, id, chinese, pinyinNumber, pinyinMark, english, audio;
	}

	static Map<String, Account> accounts; // by username
	static Map<Integer, Question> questions;
	static Map<String, byte[]> questionFiles; // served under /data/question/<name>
	static Map<Integer, Feedback> feedbacks;
	static Map<String, byte[]> feedbackFiles;
	static Map<String, byte[]> voices; // by source/recordid/uid
	static List<Word> words = new ArrayList<>();
	static int nextUid, nextQuestion, nextFeedback, lastUid;
	static String version;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		System.setProperty("java.awt.headless", "true");
		loadWords();
		seed();
		HttpServer server = HttpServer.create(at(port), 0);
		server.createContext("/", TutorServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		if (Files.exists(TLS_KEY)) {
			// the same answers over HTTPS on 443, for the sign-in and sign-up calls
			HttpsServer tls = HttpsServer.create(at(443), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			tls.createContext("/", TutorServer::handle);
			tls.setExecutor(Executors.newCachedThreadPool());
			tls.start();
		}
		System.out.println("TutorServer listening on " + port);
	}

	static InetSocketAddress at(int port) {
		return new InetSocketAddress(port);
	}

	static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(TLS_KEY)) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(managers.getKeyManagers(), null, null);
		return ssl;
	}

	// ---- seed data ----

	static void loadWords() throws IOException {
		for (String line : Files.readAllLines(DATA.resolve("words.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 7) {
				continue;
			}
			Word w = new Word();
			w.source = f[0];
			w.id = f[1];
			w.chinese = f[2];
			w.pinyinNumber = f[3];
			w.pinyinMark = f[4];
			w.english = f[5];
			w.audio = f[6];
			words.add(w);
		}
	}

	static final String SCRIPT_V1 = "0 SelectColor hong\n0.1 selectTool pencil1\n0.2 PointBegin 20 30\n"
			+ "0.3 PointMove 60 70\n0.4 PointEnd 80 90\n0.5 selectRectangle rectangle\n0.6 PointBegin 100 100\n"
			+ "0.7 PointMove 150 140\n0.8 PointEnd 160 150\n";
	static final String SCRIPT_V2 = "0 Version 2\n0.1 selectTool pencil2\n0.2 PointBegin 10 10\n"
			+ "0.3 PointMove 40 40\n0.4 PointEnd 50 50\n";

	static void seed() throws IOException {
		accounts = new LinkedHashMap<>();
		questions = new LinkedHashMap<>();
		questionFiles = new HashMap<>();
		feedbacks = new HashMap<>();
		feedbackFiles = new HashMap<>();
		voices = new HashMap<>();
		nextUid = 101;
		nextQuestion = 3001;
		nextFeedback = 1;
		lastUid = 0;
		version = "1.0.0";
		addAccount("Lily Chen", "lily", "lily123", "lily@example.com");
		addAccount("Tom Brown", "tom", "tom123", "tom@example.com");
		// featured questions, answered one a day, 1001 the oldest
		String[][] featured = {
				{ "1001", "ask", "mike", "How do I say thank you in Chinese?", "pic", "v1" },
				{ "1002", "makesentence", "anna", "我每天喝茶。", "pic", "v1" },
				{ "1003", "poem", "mike", "床前明月光", "", "v2" },
				{ "1004", "ask", "anna", "What does 朋友 mean?", "pic", "v2" },
				{ "1005", "ask", "ben", "Can I say 你好 in the evening?", "pic", "v1" },
				{ "1006", "ask", "ben", "How do I count to three?", "pic", "v1" } };
		for (int i = 0; i < featured.length; i++) {
			String[] f = featured[i];
			Question q = seedQuestion(Integer.parseInt(f[0]), 0, f[1], f[2], f[3], !f[4].isEmpty(),
					"2024-03-0" + (i + 1) + " 09:00:00");
			q.featured = true;
			answer(q, i % 2 == 0 ? "Teacher Wang" : "Teacher Li", "2024-03-0" + (i + 1) + " 10:00:00",
					f[5].equals("v1") ? SCRIPT_V1 : SCRIPT_V2);
		}
		// lily's own questions: one answered, one waiting
		Question answered = seedQuestion(2001, 101, "ask", "lily", "How do I write 学?", true, "2024-04-01 09:00:00");
		answer(answered, "Teacher Wang", "2024-04-01 11:00:00", SCRIPT_V1);
		seedQuestion(2002, 101, "ask", "lily", "What is the difference between 二 and 两?", false,
				"2024-04-02 09:00:00").flag = 0;
	}

	static Account addAccount(String name, String username, String password, String email) {
		Account a = new Account();
		a.uid = nextUid++;
		a.name = name;
		a.username = username;
		a.password = password;
		a.email = email;
		accounts.put(username, a);
		return a;
	}

	static Question seedQuestion(int gid, int uid, String type, String user, String text, boolean picture,
			String askTime) throws IOException {
		Question q = new Question();
		q.gid = gid;
		q.uid = uid;
		q.type = type;
		q.userName = user;
		q.askTime = askTime;
		putQuestionFile(q, "question_text", gid + "_question_text.txt", text.getBytes(StandardCharsets.UTF_8));
		putQuestionFile(q, "question_audio_file", gid + "_question_audio.mp3", mp3());
		if (picture) {
			putQuestionFile(q, "question_picture1_file", gid + "_question_picture1.jpg", jpeg(gid));
		}
		questions.put(gid, q);
		return q;
	}

	static void putQuestionFile(Question q, String field, String name, byte[] data) {
		q.fields.put(field, name);
		questionFiles.put(name, data);
	}

	static void answer(Question q, String teacher, String time, String script) {
		q.flag = 2;
		q.teacher = teacher;
		q.answerTime = time;
		putQuestionFile(q, "answer_actions_file", q.gid + "_answer_actions.txt", script.getBytes(StandardCharsets.UTF_8));
		putQuestionFile(q, "answer_audio_file", q.gid + "_answer_audio.mp3", mp3());
	}

	/** A short silent MPEG-1 Layer III clip: frames of 128 kbit/s, 44.1 kHz, mono. */
	static byte[] mp3() {
		byte[] data = new byte[417 * 20];
		for (int i = 0; i < data.length; i += 417) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB;
			data[i + 2] = (byte) 0x90;
			data[i + 3] = (byte) 0xC4;
		}
		return data;
	}

	/** A small solid-colour JPEG, its colour taken from the seed. */
	static byte[] jpeg(int seed) throws IOException {
		BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((seed % 7) / 7f, 0.5f, 0.9f);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 24; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	// ---- requests ----

	static class Request {
		String path;
		Map<String, String> params = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>(); // field -> file name
		Map<String, byte[]> files = new HashMap<>(); // field -> bytes

		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	static class Answer {
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		byte[] body;

		Answer(String text) {
			body = text.getBytes(StandardCharsets.UTF_8);
		}

		Answer(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		Answer answer;
		try {
			Request req = parse(ex);
			synchronized (TutorServer.class) {
				answer = route(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = new Answer("text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
			answer.status = 500;
		}
		if (answer == null) {
			answer = new Answer("text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			answer.status = 404;
		}
		ex.getResponseHeaders().set("Content-Type", answer.type);
		ex.sendResponseHeaders(answer.status, answer.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer.body);
		}
	}

	static Request parse(HttpExchange ex) throws IOException {
		Request req = new Request();
		req.path = ex.getRequestURI().getRawPath();
		parseForm(ex.getRequestURI().getRawQuery(), req.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), req.params);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
		}
		return req;
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart body at its boundary: text parts become params, file parts files. */
	static void parseMultipart(byte[] body, String boundary, Request req) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2; // past "\r\n" (or "--" at the end)
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2); // drop "\r\n"
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName == null) {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				req.fileNames.put(name, fileName);
				req.files.put(name, content);
			}
			start = next;
		}
	}

	static String attribute(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static Answer route(Request req) throws IOException {
		String path = req.path;
		if (path.contains("/uploader_v2/android_post_test/")) {
			return voiceUpload(req);
		} else if (path.contains("/evaluate/android_evaluate/")) {
			return grade(req);
		} else if (path.startsWith("/data/question/")) {
			byte[] data = questionFiles.get(path.substring("/data/question/".length()));
			return data == null ? null : new Answer("application/octet-stream", data);
		} else if (path.startsWith("/data/teacher/") || path.startsWith("/audiodata/")) {
			return new Answer("audio/mpeg", mp3());
		} else if (path.startsWith("/data/apk/")) {
			return apk(path.substring("/data/apk/".length()));
		} else if (path.startsWith("/payment-from-phone")) {
			return payment(req);
		} else if (path.startsWith("/component/jbook/")) {
			return sentence(path);
		}
		switch (req.get("task")) {
		case "register":
			return register(req);
		case "login":
			return login(req);
		case "userinfo":
			return userinfo(req);
		case "update_feature_question":
			return questionList(req, true);
		case "update_question":
			return questionList(req, false);
		case "getquestion":
			return getQuestion(req);
		case "getquestionid":
			return newQuestionId(req);
		case "question_picture1_post":
		case "question_picture2_post":
		case "question_audio_post":
		case "question_text_post":
		case "feedback_picture1_post":
		case "feedback_picture2_post":
		case "feedback_audio_post":
		case "feedback_text_post":
			return upload(req);
		case "getfeedbackid":
			return newFeedbackId(req);
		case "submitquestion":
			return submit(req);
		case "searchxmldata":
			return search(req);
		case "get_mp3":
			return new Answer("audio/mpeg", mp3());
		case "clientCurrentVersion":
			return xml("<version>" + version + "</version>");
		case "test_set_credit":
			return testSetCredit(req);
		case "test_set_version":
			version = req.get("version");
			return xml("<version>" + version + "</version>");
		case "test_answer_question":
			return testAnswer(req);
		case "test_reset":
			seed();
			return xml("<status>successful</status>");
		default:
			return null;
		}
	}

	static Answer xml(String inner) {
		return new Answer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>" + inner + "</result>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String money(double credit) {
		return String.format(Locale.ROOT, "%.2f", credit);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Remembers the user a request names, as a session would (see the top comment). */
	static void seen(String uid) {
		if (uid.matches("[1-9][0-9]*")) {
			lastUid = Integer.parseInt(uid);
		}
	}

	static Account byUid(int uid) {
		for (Account a : accounts.values()) {
			if (a.uid == uid) {
				return a;
			}
		}
		return null;
	}

	// ---- accounts ----

	/** Tags SignUpActivity reads through registerResponse: status, uid, credit, msg. */
	static Answer register(Request req) {
		String username = req.get("username");
		String msg = null;
		if (username.isEmpty() || req.get("password").isEmpty() || req.get("email").isEmpty()) {
			msg = "Please fill in all fields.";
		} else if (accounts.containsKey(username)) {
			msg = "This username/password already in use. Please try another.";
		} else {
			for (Account a : accounts.values()) {
				if (a.email.equalsIgnoreCase(req.get("email"))) {
					msg = "This e-mail is already registered. If you forgot your password, click on the "
							+ "<strong>Forgot your password</strong> link and a new password will be sent to you.";
				}
			}
		}
		if (msg != null) {
			return xml("<status>failed</status><uid></uid><credit>0</credit><msg>" + msg + "</msg>");
		}
		Account a = addAccount(req.get("name"), username, req.get("password"), req.get("email"));
		lastUid = a.uid;
		return xml("<status>successful</status><uid>" + a.uid + "</uid><credit>" + money(a.credit)
				+ "</credit><msg></msg>");
	}

	/** Tags loginResponse reads: status, uid, name, username, credit; a failed sign-in has an empty uid. */
	static Answer login(Request req) {
		Account a = accounts.get(req.get("username"));
		if (a == null || !a.password.equals(req.get("password"))) {
			return xml("<status>failed</status><uid></uid><name></name><username></username><credit>0</credit>");
		}
		lastUid = a.uid;
		return xml("<status>successful</status><uid>" + a.uid + "</uid><name>" + a.name + "</name><username>"
				+ a.username + "</username><credit>" + money(a.credit) + "</credit>");
	}

	/** Tags accountResponse reads: status, uid, name, username, credit. */
	static Answer userinfo(Request req) {
		seen(req.get("uid"));
		Account a = req.get("uid").matches("[0-9]+") ? byUid(Integer.parseInt(req.get("uid"))) : null;
		if (a == null) {
			return xml("<status>failed</status><uid></uid><name></name><username></username><credit>0</credit>");
		}
		return xml("<status>successful</status><uid>" + a.uid + "</uid><name>" + a.name + "</name><username>"
				+ a.username + "</username><credit>" + money(a.credit) + "</credit>");
	}

	/** The billing stand-in: takes no payment and adds no credit. */
	static Answer payment(Request req) {
		seen(req.get("uid"));
		Account a = req.get("uid").matches("[0-9]+") ? byUid(Integer.parseInt(req.get("uid"))) : null;
		String html = "<html><body><h3>Payment (stand-in)</h3><p>Nothing was paid: this test server takes no "
				+ "payment and adds no credit.</p><p>Credit: " + (a == null ? "unknown account" : money(a.credit))
				+ "</p></body></html>";
		return new Answer("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static Answer testSetCredit(Request req) {
		Account a = byUid(Integer.parseInt(req.get("uid")));
		if (a == null) {
			return xml("<status>failed</status>");
		}
		a.credit = Double.parseDouble(req.get("credit"));
		return xml("<status>successful</status><uid>" + a.uid + "</uid><credit>" + money(a.credit) + "</credit>");
	}

	// ---- questions ----

	/**
	 * Ids joined by '$' inside questions, newest first, at most count (5): featured answered questions,
	 * or the uid's submitted ones. latest= keeps those newer than it, oldest= those older.
	 */
	static Answer questionList(Request req, boolean featured) {
		seen(req.get("uid"));
		String latest = req.get("latest"), oldest = req.get("oldest");
		int count = req.get("count").isEmpty() ? 5 : Integer.parseInt(req.get("count"));
		List<Question> list = new ArrayList<>();
		for (Question q : questions.values()) {
			boolean listed = featured ? q.featured && q.flag == 2 : q.flag >= 0 && String.valueOf(q.uid).equals(req.get("uid"));
			if (!listed || (!oldest.isEmpty() && !oldest.equals("0") && q.time().compareTo(oldest) >= 0)
					|| (!latest.isEmpty() && !latest.equals("0") && q.time().compareTo(latest) <= 0)) {
				continue;
			}
			list.add(q);
		}
		list.sort((a, b) -> a.time().equals(b.time()) ? b.gid - a.gid : b.time().compareTo(a.time()));
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.size() && i < count; i++) {
			ids.append(i == 0 ? "" : "$").append(list.get(i).gid);
		}
		return xml("<questions>" + ids + "</questions>");
	}

	/** The tags PullXmlParse.getQuestionAnswer reads; answer files only once answered. */
	static Answer getQuestion(Request req) {
		Question q = questions.get(Integer.valueOf(req.get("questionid")));
		if (q == null) {
			return null;
		}
		StringBuilder x = new StringBuilder();
		x.append("<question><id>").append(q.gid).append("</id><type>").append(esc(q.type)).append("</type>");
		x.append("<user_name>").append(esc(q.userName)).append("</user_name>");
		x.append("<teacher_name>").append(esc(q.teacher)).append("</teacher_name>");
		x.append("<create_time>").append(q.askTime).append("</create_time>");
		x.append("<ask_time>").append(q.askTime).append("</ask_time>");
		x.append("<answer_time>").append(q.answerTime).append("</answer_time>");
		x.append("<question_process_flag>").append(q.flag).append("</question_process_flag>");
		if (q.fields.containsKey("question_text")) {
			x.append("<question_text>").append(esc(q.fields.get("question_text"))).append("</question_text>");
		}
		for (String tag : new String[] { "question_picture1_file", "question_picture2_file", "question_audio_file" }) {
			x.append('<').append(tag).append('>').append(esc(q.fields.getOrDefault(tag, ""))).append("</").append(tag)
					.append('>');
		}
		if (q.flag == 2) {
			for (String tag : new String[] { "answer_audio_file", "answer_actions_file" }) {
				x.append('<').append(tag).append('>').append(esc(q.fields.get(tag))).append("</").append(tag).append('>');
			}
		}
		return new Answer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x + "</question>");
	}

	static Answer newQuestionId(Request req) {
		seen(req.get("uid"));
		Question q = new Question();
		q.gid = nextQuestion++;
		q.uid = lastUid;
		questions.put(q.gid, q);
		return xml("<id>" + q.gid + "</id>");
	}

	static Answer newFeedbackId(Request req) {
		seen(req.get("uid"));
		Feedback f = new Feedback();
		f.id = nextFeedback++;
		f.uid = lastUid;
		feedbacks.put(f.id, f);
		return xml("<id>" + f.id + "</id>");
	}

	/**
	 * A file (multipart) or fields (form) for a question by questionid or a feedback by feedbackid.
	 * Each task takes only its own file field: question_picture1_post question_picture1_file,
	 * feedback_picture2_post picture2_file, feedback_text_post text.
	 */
	static Answer upload(Request req) {
		Map<String, String> fields;
		Map<String, byte[]> store;
		String part = req.get("task").replaceFirst("^feedback_", "").replaceFirst("_post$", "");
		for (String field : req.fileNames.keySet()) {
			if (!field.startsWith(part)) {
				return null;
			}
		}
		if (!req.get("feedbackid").isEmpty()) {
			Feedback f = feedbacks.get(Integer.valueOf(req.get("feedbackid")));
			if (f == null) {
				return null;
			}
			fields = f.fields;
			store = feedbackFiles;
		} else {
			Question q = questions.get(Integer.valueOf(req.get("questionid")));
			if (q == null) {
				return null;
			}
			fields = q.fields;
			store = questionFiles;
		}
		for (Map.Entry<String, String> file : req.fileNames.entrySet()) {
			fields.put(file.getKey(), file.getValue());
			store.put(file.getValue(), req.files.get(file.getKey()));
		}
		for (Map.Entry<String, String> p : req.params.entrySet()) {
			if (!p.getKey().matches("task|option|questionid|feedbackid")) {
				fields.put(p.getKey(), p.getValue());
			}
		}
		return xml("<status>successful</status>");
	}

	/** Feedback is free; a question takes 1 credit from its owner, or is refused under 1. */
	static Answer submit(Request req) {
		if (!req.get("feedbackId").isEmpty()) {
			Feedback f = feedbacks.get(Integer.valueOf(req.get("feedbackId")));
			if (f == null) {
				return null;
			}
			f.submitted = true;
			return xml("<status>successful</status>");
		}
		Question q = questions.get(Integer.valueOf(req.get("questionid")));
		if (q == null) {
			return null;
		}
		Account a = byUid(q.uid);
		if (a == null) {
			return xml("<status>failed</status><credit>0</credit><msg>Unknown user.</msg>");
		}
		if (q.flag < 0) {
			if (a.credit < 1) {
				return xml("<status>failed</status><credit>" + money(a.credit) + "</credit><msg>Not enough credit."
						+ "</msg>");
			}
			a.credit -= 1;
			q.flag = 0;
			q.askTime = now();
			q.type = req.get("type");
			q.resourceId = req.get("resource_id");
			q.userName = a.username;
		}
		return xml("<status>successful</status><credit>" + money(a.credit) + "</credit>");
	}

	/** Answers a question as a teacher would: flag 2, now, a script (script= or a short one) and audio. */
	static Answer testAnswer(Request req) {
		Question q = questions.get(Integer.valueOf(req.get("questionid")));
		if (q == null) {
			return null;
		}
		answer(q, req.get("teacher").isEmpty() ? "Teacher Wang" : req.get("teacher"), now(),
				req.get("script").isEmpty() ? SCRIPT_V1 : req.get("script"));
		return xml("<status>successful</status>");
	}

	// ---- words: search, sentence document, voice and grade ----

	static String plain(String pinyin) {
		String s = Normalizer.normalize(pinyin.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
		return s.replaceAll("[\\p{M}0-9$\\s]", "");
	}

	/** record elements PullXmlParse.getSearchRecords reads, for words matching by Chinese, English or pinyin. */
	static Answer search(Request req) {
		String keyword = req.get("keyword").trim();
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><records>");
		int audioId = 1;
		for (Word w : words) {
			if (keyword.isEmpty() || !(w.chinese.contains(keyword)
					|| w.english.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))
					|| (!plain(keyword).isEmpty() && plain(w.pinyinNumber).contains(plain(keyword))))) {
				continue;
			}
			x.append("<record><id>").append(w.id).append("</id><source>").append(w.source).append("</source>");
			x.append("<chinese>").append(esc(w.chinese)).append("</chinese>");
			x.append("<pinyin_w_number>").append(w.pinyinNumber).append("</pinyin_w_number>");
			x.append("<pinyin_w_tonemark>").append(w.pinyinMark).append("</pinyin_w_tonemark>");
			x.append("<english>").append(esc(w.english)).append("</english>");
			x.append("<audio_list><audio_id>").append(audioId++).append("</audio_id><audio_file>").append(esc(w.audio))
					.append("</audio_file></audio_list></record>");
		}
		return new Answer(x + "</records>");
	}

	/** search.Search's sentence document: /component/jbook/task,xmldata/source,lt_sentences/id,N. */
	static Answer sentence(String path) {
		if (!path.contains("task,xmldata") || !path.contains("source,lt_sentences")) {
			return null;
		}
		return new Answer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><sentences><sentence><chinese>我喜欢喝茶。</chinese>"
				+ "<english>I like drinking tea.</english><pinyin>wo3 xi3huan5 he1 cha2</pinyin></sentence></sentences>");
	}

	/** source/<s>/recordid/<id>/uid/<uid> from a voice path. */
	static String voiceKey(String path) {
		String[] p = path.split("/");
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i + 1 < p.length; i++) {
			m.put(p[i], p[i + 1]);
		}
		return m.get("source") + "/" + m.get("recordid") + "/" + m.get("uid");
	}

	static Answer voiceUpload(Request req) {
		if (req.files.isEmpty()) {
			return xml("<status>failed</status>");
		}
		voices.put(voiceKey(req.path), req.files.values().iterator().next());
		return xml("<status>successful</status>");
	}

	/**
	 * The stand-in grade: the stored upload's samples cut into one part per syllable of the word;
	 * a part's loudness gives its score (0-100), and a part scored 60 or more is heard in the
	 * syllable's own tone, a quieter one in none (RecTone 0). No upload or no samples: no words.
	 */
	static Answer grade(Request req) {
		String key = voiceKey(req.path);
		String[] k = key.split("/");
		Word word = null;
		for (Word w : words) {
			if (w.source.equals(k[0]) && w.id.equals(k[1])) {
				word = w;
			}
		}
		StringBuilder x = new StringBuilder("<id>" + k[1] + "</id><source>" + k[0] + "</source><words>");
		short[] pcm = voices.containsKey(key) ? samples(voices.get(key)) : new short[0];
		if (word != null && pcm.length > 0) {
			String[] syllables = word.pinyinNumber.split("\\$");
			for (int i = 0; i < syllables.length; i++) {
				int from = pcm.length * i / syllables.length, to = pcm.length * (i + 1) / syllables.length;
				double sum = 0;
				for (int j = from; j < to; j++) {
					sum += (double) pcm[j] * pcm[j];
				}
				double rms = to > from ? Math.sqrt(sum / (to - from)) : 0;
				long score = Math.min(100, Math.round(rms * 100 / 3000));
				String tone = score >= 60 ? syllables[i].substring(syllables[i].length() - 1) : "0";
				x.append("<word><pinyin>").append(syllables[i]).append("</pinyin><PronScore>").append(score)
						.append("</PronScore><RecTone>").append(tone).append("</RecTone></word>");
			}
		}
		return xml(x + "</words>");
	}

	/** 16-bit little-endian samples of a WAV file's data chunk, or of the whole file if it is no WAV. */
	static short[] samples(byte[] file) {
		int from = 0, length = file.length;
		if (length >= 12 && new String(file, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
			length = 0;
			for (int off = 12; off + 8 <= file.length;) {
				int size = (file[off + 4] & 0xFF) | (file[off + 5] & 0xFF) << 8 | (file[off + 6] & 0xFF) << 16
						| (file[off + 7] & 0xFF) << 24;
				if (new String(file, off, 4, StandardCharsets.ISO_8859_1).equals("data")) {
					from = off + 8;
					length = Math.max(0, Math.min(size, file.length - from));
					break;
				}
				off += 8 + size + (size & 1);
			}
		}
		short[] pcm = new short[length / 2];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (short) ((file[from + 2 * i] & 0xFF) | file[from + 2 * i + 1] << 8);
		}
		return pcm;
	}

	// ---- update check ----

	/**
	 * client_springlake_v<version>.apk for the version clientCurrentVersion names: stubs/data/client.apk
	 * when present, else a small archive that only says it stands in for the app's package.
	 */
	static Answer apk(String name) throws IOException {
		if (!name.equals("client_springlake_v" + version + ".apk")) {
			return null;
		}
		Path file = DATA.resolve("client.apk");
		if (Files.exists(file)) {
			return new Answer("application/vnd.android.package-archive", Files.readAllBytes(file));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("Stand-in for version " + version + " of the app; not an installable package.\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return new Answer("application/vnd.android.package-archive", out.toByteArray());
	}
}
