// Stand-in for the electric utility's back-end and for the app's update server: one process state
// (State) behind every address the app names. HTTPS on 8090 (/epo/intf/*.action, agreement pages)
// and 8080 (the test screen's call), HTTP on 8088 (guide pages, images, /update/, the SMS outbox).
// Run: java -cp <classes>:<gson> stubserver.StubServer [host]   (host defaults to 127.0.0.1)
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	public static final int API_PORT = 8090, WEB_PORT = 8088, TEST_PORT = 8080;
	private static final char[] KEY_PASSWORD = "epostand".toCharArray();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static StubServer running;

	private final String host;
	private final State state;
	private final List<HttpServer> servers = new ArrayList<>();
	private ExecutorService pool;
	private volatile int updateVersion = 2;
	private volatile List<Map<String, Object>> backupSource = new ArrayList<>();
	private volatile String backupDest = "";
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();

	/** Starts the stand-in on host (ports 8090, 8088, 8080), or returns the one already running. */
	public static synchronized StubServer start(String host) throws IOException {
		if (running == null) {
			StubServer s = new StubServer(host);
			s.open();
			running = s;
		}
		return running;
	}

	private StubServer(String host) {
		this.host = host;
		this.state = new State(host);
	}

	/** Reseeds all state from data.json (users, contracts, bills, ...; sessions and SMS codes are dropped). */
	public void reset() {
		state.reset();
		updateVersion = 2;
		backupSource = new ArrayList<>();
		backupDest = "";
		hits.clear();
	}

	public void stop() {
		for (HttpServer s : servers) s.stop(0);
		servers.clear();
		pool.shutdownNow();
		synchronized (StubServer.class) {
			if (running == this) running = null;
		}
	}

	/** The last SMS code "sent" to a mobile (or to "purpose|mobile"), null if none. */
	public String smsCode(String mobileOrKey) {
		return state.smsCode(mobileOrKey);
	}

	/** How many requests asked for this path (as sent, e.g. /api/document/message/count) since the last reset. */
	public int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	/** The back office publishes a news item, the newest. */
	public void addNews(String title, String content) {
		state.addNews(title, content);
	}

	/** The back office sends a message to a mobile ("88888": to everyone). */
	public void sendMessage(String mobile, String title, String text) {
		state.addMessage(mobile, title, text);
	}

	/** Every session expires: the next login-required call answers 99. */
	public void expireSessions() {
		state.expireSessions();
	}

	/** The newest version the update server offers (version.json and epo-N.apk). */
	public void setUpdateVersion(int verCode) {
		updateVersion = verCode;
	}

	/** The folder each version asks the app to back up before it installs, with the files listed in it. */
	public void setBackup(String dir, String... files) {
		backupSource = Collections.singletonList(State.obj("dir", dir, "files", Arrays.asList(files)));
		backupDest = new File(dir).getName();
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		start(host);
		System.out.println("Stand-in back-end on " + host + ": https " + API_PORT + " and " + TEST_PORT + ", http " + WEB_PORT
				+ " (update server /update/, SMS outbox /epo/debug/sms?mobile=)");
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- servers

	private void open() throws IOException {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		try {
			SSLContext tls = tls();
			for (int port : new int[] {API_PORT, WEB_PORT, TEST_PORT}) {
				HttpServer s;
				if (port == WEB_PORT) {
					s = HttpServer.create(new InetSocketAddress(host, port), 50);
				} else {
					HttpsServer https = HttpsServer.create(new InetSocketAddress(host, port), 50);
					https.setHttpsConfigurator(new HttpsConfigurator(tls));
					s = https;
				}
				s.createContext("/", this::handle);
				s.setExecutor(pool);
				s.start();
				servers.add(s);
			}
		} catch (IOException | RuntimeException e) {
			stop();
			throw e;
		}
	}

	/** TLS with the key of the certificate the app ships (assets/server.crt). */
	private static SSLContext tls() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/server.p12");
		try (InputStream p12 = in != null ? in : Files.newInputStream(Paths.get("stubs/server/server.p12"))) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(p12, KEY_PASSWORD);
			// The first TLS provider: the JDK's, or the one a test framework installs before it (the
			// JDK's own server side cannot start once such a provider comes first).
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			SSLContext ctx = SSLContext.getInstance("TLS");
			kmf.init(ks, KEY_PASSWORD);
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot load server.p12", e);
		}
	}

	// ---------------------------------------------------------------- requests

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			hits.merge(path, 1, Integer::sum);
			Matcher m;
			if (path.startsWith("/epo/intf/") && path.endsWith(".action")) {
				String action = URLDecoder.decode(path.substring(10, path.length() - 7), "UTF-8");
				List<String> files = new ArrayList<>();
				reply(x, state.call(action, param(x, files), files));
			} else if (path.equals("/api/document/message/count")) {
				reply(x, state.call("api!count", param(x, new ArrayList<>()), new ArrayList<>()));
			} else if ((m = Pattern.compile("/epo/html/agree/(\\w+)\\.html?").matcher(path)).matches()) {
				reply(x, state.page(m.group(1)));
			} else if ((m = Pattern.compile("/epo/upload/news/(\\d+)\\.jpg").matcher(path)).matches()) {
				byte[] img = state.newsImage(m.group(1));
				reply(x, img == null ? null : new State.Raw(200, "image/jpeg", img));
			} else if (path.equals("/update/version.json")) {
				reply(x, new State.Raw(200, "application/json; charset=GBK", versionFile().getBytes("GBK")));
			} else if ((m = Pattern.compile("/update/epo-(\\d+)\\.apk").matcher(path)).matches()) {
				apk(x, Integer.parseInt(m.group(1)));
			} else if (path.equals("/epo/debug/sms")) {
				String code = state.smsCode(form(x.getRequestURI().getRawQuery()).get("mobile"));
				reply(x, code == null ? null : new State.Raw(200, "text/plain; charset=UTF-8", code.getBytes(StandardCharsets.UTF_8)));
			} else {
				reply(x, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		} finally {
			x.close();
		}
	}

	/** The JSON of field "param" (query, urlencoded form or multipart text part); {} when missing. */
	private static JsonObject param(HttpExchange x, List<String> files) throws IOException {
		Map<String, String> fields = form(x.getRequestURI().getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (b.find()) multipart(body, b.group(1), fields, files);
		} else if (body.length > 0) {
			fields.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
		}
		String p = fields.get("param");
		if (p != null && !p.trim().startsWith("{")) p = URLDecoder.decode(p, "UTF-8"); // sent URL-encoded twice
		try {
			return p == null ? new JsonObject() : JsonParser.parseString(p).getAsJsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> fields, List<String> files) {
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), content = part.substring(h + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name == null) continue;
			if (file != null) {
				files.add(name + " " + file + " " + content.length() + " bytes");
			} else {
				Matcher cs = Pattern.compile("(?i)charset=([\\w-]+)").matcher(head);
				fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void reply(HttpExchange x, Object r) throws IOException {
		if (r == null) {
			send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
		} else if (r instanceof State.Raw) {
			State.Raw raw = (State.Raw) r;
			send(x, raw.status, raw.type, raw.body, null);
		} else {
			send(x, 200, "application/json; charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	/** Always with a Content-Length (never chunked) and never a Content-Encoding. */
	private static void send(HttpExchange x, int status, String type, byte[] body, String range) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		if (range != null) x.getResponseHeaders().set("Content-Range", range);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) x.getResponseBody().write(body);
	}

	// ---------------------------------------------------------------- update server

	private String versionFile() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (int v = 1; v <= updateVersion; v++)
			list.add(State.obj("verCode", String.valueOf(v), "verName", v + ".0", "verDesc", v == 1 ? "首个版本" : "版本" + v + ".0：改进缴费和账单查询，修复已知问题",
					"downloadFile", "epo-" + v + ".apk", "downloadSavePath", "/epo/download/", "backupPathSource", backupSource,
					"backupPathDest", backupDest, "restoreData", "false", "upgradeDBFiles", new ArrayList<>()));
		return GSON.toJson(State.obj("applicationName", "EPO", "retryTimes", "10", "verList", list));
	}

	/** The package of version v, whole or the part a "Range: bytes=a-b" asks for. */
	private void apk(HttpExchange x, int v) throws IOException {
		if (v < 1 || v > updateVersion) {
			reply(x, null);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(entry("version.txt"));
			zip.write(("EPO version " + v + ".0\n").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(entry("assets/payload.bin"));
			byte[] payload = new byte[4096];
			new Random(v).nextBytes(payload);
			zip.write(payload);
		}
		byte[] apk = out.toByteArray();
		String range = x.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		String type = "application/vnd.android.package-archive";
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
			send(x, 200, type, apk, null);
			return;
		}
		int from, to;
		if (m.group(1).isEmpty()) { // suffix: the last n bytes
			from = Math.max(apk.length - Integer.parseInt(m.group(2)), 0);
			to = apk.length - 1;
		} else {
			from = Integer.parseInt(m.group(1));
			to = m.group(2).isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(m.group(2)), apk.length - 1);
		}
		if (from >= apk.length || from > to) {
			send(x, 416, "text/plain", new byte[0], "bytes */" + apk.length);
			return;
		}
		send(x, 206, type, Arrays.copyOfRange(apk, from, to + 1), "bytes " + from + "-" + to + "/" + apk.length);
	}

	/** Fixed time stamps, so every request for a version gets the same bytes. */
	private static ZipEntry entry(String name) {
		ZipEntry e = new ZipEntry(name);
		e.setTime(946684800000L);
		return e;
	}
}
