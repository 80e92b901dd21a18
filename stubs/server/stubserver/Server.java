/*
 * Stand-in for the app's back-end (the .asp and .php pages the app calls), which can't be reached
 * from here: one small JDK-only program with its state in memory, seeded from seed.txt beside it.
 * It listens on 127.0.0.1, port 80 for http and 443 for https (stubs/hosts maps every host name
 * of the app to this machine), does the work of each page as the app's code expects it, and
 * answers from what it holds. Pages are looked up by their file name, in any letter case.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {

	/** One page: the answer body for a request. */
	public interface Page {
		String answer(Request request) throws Exception;
	}

	/** A request's method, page name and parameters (query string and form body together). */
	public static final class Request {
		public final String method;
		public final String page;
		public final Map<String, String> params;

		Request(String method, String page, Map<String, String> params) {
			this.method = method;
			this.page = page;
			this.params = params;
		}

		/** The parameter, or "" when it was not sent. */
		public String p(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private static Server running;

	private final Map<String, Page> pages = new ConcurrentHashMap<String, Page>();
	private final Map<String, List<String[]>> seed = new HashMap<String, List<String[]>>();
	/** Every request received, oldest first, as "page?params". */
	public final List<String> log = new ArrayList<String>();
	/** The pages asked for over plain http, not https, oldest first. */
	public final List<String> plain = new ArrayList<String>();
	/** Milliseconds to wait before answering a page, for a test that plays a slow network. */
	public final Map<String, Integer> delay = new ConcurrentHashMap<String, Integer>();
	/** Pages that fail as a lost network would: the connection is closed with no answer. */
	public final Set<String> down = ConcurrentHashMap.newKeySet();
	/** Pages that answer with an empty body, as a failing server page would. */
	public final Set<String> empty = ConcurrentHashMap.newKeySet();

	public final Accounts accounts;
	public final Admissions admissions;
	public final EndChat endChat;
	public final Rankings rankings;

	/** Starts the server once in this JVM and returns it; later calls return the same one. */
	public static synchronized Server start() throws Exception {
		if (running == null) {
			Server server = new Server(System.getProperty("stub.seed", "stubs/server/seed.txt"));
			server.listen(System.getProperty("stub.keystore", "target/stub.jks"));
			running = server;
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:80 and :443");
	}

	private Server(String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] fields = line.split("\t");
			seed.computeIfAbsent(fields[0], k -> new ArrayList<String[]>()).add(fields);
		}
		accounts = new Accounts(this);
		admissions = new Admissions(this);
		endChat = new EndChat(this);
		rankings = new Rankings(this);
	}

	/** The seed lines of one kind (first field), each split on tabs. */
	List<String[]> seed(String kind) {
		List<String[]> rows = seed.get(kind);
		return rows == null ? new ArrayList<String[]>() : rows;
	}

	void page(String name, Page page) {
		pages.put(name.toLowerCase(), page);
	}

	private void listen(String keystore) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		Page page = pages.get(name);
		int status = 200;
		try {
			Thread.sleep(delay.getOrDefault(name, 0));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (down.contains(name)) {
			exchange.close();
			return;
		}
		String body;
		synchronized (this) {
			log.add(name + "?" + params);
			if (!(exchange instanceof HttpsExchange))
				plain.add(name);
			try {
				body = page == null || empty.contains(name) ? "" : page.answer(new Request(exchange.getRequestMethod(), name, params));
				if (page == null)
					status = 404;
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				body = "";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A JSON string literal. */
	static String q(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c == '\n')
				out.append("\\n");
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.append('"').toString();
	}

	/** A JSON object of string values (a null value is written as null), keys in the given order. */
	static String obj(Map<String, String> fields) {
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (out.length() > 1)
				out.append(',');
			out.append(q(e.getKey())).append(':').append(e.getValue() == null ? "null" : q(e.getValue()));
		}
		return out.append('}').toString();
	}

	/** {"name":[objects]}. */
	static String list(String name, List<? extends Map<String, String>> rows) {
		StringBuilder out = new StringBuilder("{").append(q(name)).append(":[");
		for (int i = 0; i < rows.size(); i++)
			out.append(i == 0 ? "" : ",").append(obj(rows.get(i)));
		return out.append("]}").toString();
	}

	private static void parse(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.isEmpty())
			return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
