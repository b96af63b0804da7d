// Part of the stand-in for the kindergarten server that can't be had: the HTTP frame, state and registry.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in kindergarten server on 127.0.0.1. It answers {@code POST /<name>.action} (form or multipart) with
 * the JSON envelope the app reads, working on in-memory state seeded from one data file, and serves
 * uploaded files and those of {@code files/} beside the data file at {@code GET /files/<name>}.
 */
public class KindergartenServer {
	/** The data file used when none is given, relative to the working directory. */
	public static final String DEFAULT_DATA = "stubs/server/data.json";

	private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
	/** Reads the data file and writes the replies: objects as Maps in file order, whole numbers as Long. */
	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.serializeNulls().disableHtmlEscaping().create();
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	/** The parsed data file, plus the lists endpoints add; change it only inside a handler. */
	public final Map<String, Object> data;
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
	private final Path filesDir;
	private final Path uploadDir;
	private final AtomicLong uploads = new AtomicLong();
	private long lastId = 10000;
	private HttpServer http;
	private ExecutorService executor;
	private boolean verbose;

	private KindergartenServer(Map<String, Object> data, Path filesDir, Path uploadDir) {
		this.data = data;
		this.filesDir = filesDir;
		this.uploadDir = uploadDir;
		Accounts.register(this);
		BlogWriting.register(this);
		ClassBlogs.register(this);
		Attendance.register(this);
		Notices.register(this);
		Shop.register(this);
		Cameras.register(this);
		Schedules.register(this);
		Albums.register(this);
		Handbooks.register(this);
		Physicals.register(this);
		LeaveAndPills.register(this);
		FeedbackAndUpgrade.register(this);
		Integral.register(this);
	}

	/** Starts the server: {@code args[0]} the port (default 8080), {@code args[1]} the data file. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		KindergartenServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
		server.verbose = true;
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println(server.url());
	}

	/** Loads the data file (null for the default) and listens on 127.0.0.1:port; port 0 takes a free one. */
	public static KindergartenServer start(int port, String dataFile) throws IOException {
		Path file = Path.of(dataFile == null ? DEFAULT_DATA : dataFile).toAbsolutePath();
		Object seed = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Object.class);
		if (!(seed instanceof Map)) {
			throw new IOException(file + " does not hold a JSON object");
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) seed;
		KindergartenServer server = new KindergartenServer(data, file.getParent().resolve("files"),
				Files.createTempDirectory("kindergarten-server"));
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "kindergarten-server");
			t.setDaemon(true);
			return t;
		});
		server.http.setExecutor(server.executor);
		server.http.createContext("/", server::exchange);
		server.http.start();
		return server;
	}

	/** The port it listens on. */
	public int port() {
		return http.getAddress().getPort();
	}

	/** The base address, {@code http://127.0.0.1:port}, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** Stops listening and deletes the uploaded files. */
	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		try (Stream<Path> walk = Files.walk(uploadDir)) {
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// Left in the temp dir.
		}
	}

	/** Registers the endpoint of an action name such as {@code "loginUserApp.action"}. */
	public void add(String action, Endpoint endpoint) {
		endpoints.put(action, endpoint);
	}

	/** The list under a top-level key of the state, created empty when missing. */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		Object v = data.get(key);
		if (v == null) {
			v = new ArrayList<Map<String, Object>>();
			data.put(key, v);
		}
		if (!(v instanceof List)) {
			throw new IllegalStateException(key + " is not a list");
		}
		return (List<Map<String, Object>>) v;
	}

	/** The school record of the data file. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> school() {
		return (Map<String, Object>) data.get("school");
	}

	/** The first record of a list whose field equals the value, or null. */
	public Map<String, Object> find(String listKey, String field, String value) {
		for (Map<String, Object> record : list(listKey)) {
			if (text(record, field).equals(value)) {
				return record;
			}
		}
		return null;
	}

	/** A new id for a record an endpoint adds, larger than the seeded ones. */
	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	/** A record's field as text, "" when missing. */
	public static String text(Map<String, ?> record, String key) {
		Object v = record == null ? null : record.get(key);
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v == null ? "" : v.toString();
	}

	/** The address the app downloads a file from: a file name or {@code /files/...} path; URLs stay as they are. */
	public String fileUrl(String name) {
		if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) {
			return name == null ? "" : name;
		}
		String path = name.startsWith("/") ? name : "/" + name;
		return url() + (path.startsWith("/files/") ? path : "/files" + path);
	}

	/** The file on disk behind a name or {@code /files/...} path (uploads first, then {@code files/}), or null. */
	public Path file(String name) {
		String n = name.startsWith("/files/") ? name.substring(7) : name;
		if (n.isEmpty() || n.contains("/") || n.contains("\\") || n.startsWith(".")) {
			return null;
		}
		for (Path dir : new Path[] { uploadDir, filesDir }) {
			Path p = dir.resolve(n);
			if (Files.isRegularFile(p)) {
				return p;
			}
		}
		return null;
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				sendFile(ex, path);
				return;
			}
			String action = path.replaceFirst("^/+", "");
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, String> files = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.toLowerCase().startsWith("multipart/")) {
				multipart(body, type, params, files);
			} else {
				form(new String(body, StandardCharsets.ISO_8859_1), params);
			}
			Map<String, Object> reply = call(action, params, files);
			if (verbose) {
				System.err.println(action + " " + params + " -> " + reply.get("status") + " " + reply.get("describe"));
			}
			send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 400, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private synchronized Map<String, Object> call(String action, Map<String, String> params, Map<String, String> files) {
		Endpoint endpoint = endpoints.get(action);
		if (endpoint == null) {
			return Endpoint.fail("未知接口");
		}
		try {
			Map<String, Object> reply = endpoint.handle(params, files);
			return reply == null ? Endpoint.ok() : reply;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Endpoint.fail("服务器出错，请稍后重试");
		}
	}

	/** Adds the fields of a URL-encoded (UTF-8) query or form body. */
	private static void form(String raw, Map<String, String> params) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart body: text parts go to params, file parts are saved and their paths go to files. */
	private void multipart(byte[] body, String type, Map<String, String> params, Map<String, String> files)
			throws IOException {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) {
			throw new IllegalArgumentException("multipart without boundary");
		}
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(all, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(all, delimiter, start);
			if (headEnd < 0 || next < 0 || headEnd > next) {
				break;
			}
			String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
			part(head, content, params, files);
			at = next;
		}
	}

	private void part(String head, byte[] content, Map<String, String> params, Map<String, String> files)
			throws IOException {
		String disposition = "";
		Charset charset = StandardCharsets.UTF_8;
		for (String line : head.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				disposition = line.substring(line.indexOf(':') + 1);
			} else if (lower.startsWith("content-type:")) {
				Matcher c = CHARSET.matcher(line);
				if (c.find() && Charset.isSupported(c.group(1))) {
					charset = Charset.forName(c.group(1));
				}
			}
		}
		Matcher n = NAME.matcher(disposition.trim());
		String name = n.find() ? n.group(1) : "";
		Matcher f = FILENAME.matcher(disposition);
		if (!f.find()) {
			params.put(name, new String(content, charset));
			return;
		}
		String original = f.group(1).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		String saved = uploads.incrementAndGet() + "_" + (original.isEmpty() ? "file" : original);
		Files.write(uploadDir.resolve(saved), content);
		files.put(name, "/files/" + saved);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void sendFile(HttpExchange ex, String path) throws IOException {
		Path p = file(path);
		if (p == null) {
			send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(p.getFileName().toString());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
