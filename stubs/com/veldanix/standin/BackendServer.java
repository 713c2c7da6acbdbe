package com.veldanix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own backend servers, which can't be had here. It runs on 127.0.0.1 (the JDK's
 * own HTTP server) for the tests and the start command; the app reaches it through the system property
 * "jmb.server" that AppConfig reads. Each answer is the JSON the app's parsers read ({code, message, data},
 * code "0" is success), computed from the request and this server's in-memory state, seeded from
 * stubs/backend-data.json. Request parameters travel encoded by org.gmssl.a_2 and are read back with it.
 */
public class BackendServer {

	/** One call the app made: its path (after "Encryption/" where present), the full path and its decoded parameters. */
	public static class Call {
		public final String path;
		public final String fullPath;
		public final Map<String, String> params;

		Call(String path, String fullPath, Map<String, String> params) {
			this.path = path;
			this.fullPath = fullPath;
			this.params = params;
		}
	}

	/** Answers one path from the call's parameters. */
	public interface Handler {
		Object handle(Map<String, String> params) throws JSONException;
	}

	private final HttpServer server;
	private final Map<String, Handler> handlers = new HashMap<>();
	/** Paths that answer with an HTTP status instead of JSON, for the app's error handling. */
	private final Map<String, List<Integer>> statuses = new HashMap<>();
	/** Paths whose handler's answers are sent with an HTTP status other than 200. */
	private final Map<String, List<Integer>> answerStatuses = new HashMap<>();
	public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
	/** How many files multipart forms have sent; each is kept under a new name and served at files/NAME. */
	private final java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
	public final JSONObject data;
	/** The content part's state: collections, read clicks and read times. */
	public final ContentBackend content;
	/** The user part's state: accounts and SMS codes. */
	public final UserBackend user;
	/** The growth part's state: growth records and height and weight records. */
	public final GrowthBackend growth;
	/** The city calls: city list and location, areas, configuration, buttons, adverts, visit logs. */
	public final CityBackend city;
	/** The main page's tabs: bound persons, the home card, banners, articles, inoculation points. */
	public final HomeBackend home;
	/** The adult part's state: full-course registrations, voice codes and adult orders. */
	public final AdultBackend adult;
	/** The records and messages parts' state: vaccination records, certificate messages, messages and feedback. */
	public final RecordsBackend records;
	/** The mine part's answers: the bound persons' details. */
	public final MineBackend mine;
	/** The appointment part's state: child vaccination bookings. */
	public final AppointmentBackend appointment;
	/** The specific part's state: applications for non-programme vaccines. */
	public final SpecificBackend specific;
	/** The children part's calls: relations, the search for a child's record and the bind. */
	public final ChildrenBackend children;
	/** The COVID vaccination calls (ui/xgjz): recipients per account, their consent and QR code. */
	public final CovidBackend covid;

	public BackendServer(String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		city = CityBackend.register(this);
		content = ContentBackend.register(this);
		user = UserBackend.register(this);
		growth = GrowthBackend.register(this);
		records = RecordsBackend.register(this);
		home = HomeBackend.register(this);
		mine = MineBackend.register(this);
		adult = AdultBackend.register(this);
		appointment = AppointmentBackend.register(this);
		specific = SpecificBackend.register(this);
		children = ChildrenBackend.register(this);
		covid = CovidBackend.register(this);
	}

	/** Starts the server seeded from stubs/backend-data.json, run from the project's root. */
	public static BackendServer start() throws IOException, JSONException {
		BackendServer backend = new BackendServer("stubs/backend-data.json");
		backend.server.start();
		return backend;
	}

	/** The seeded vaccine (an entry of a bacts group's bact_list) with this bact id (or name), in a group of the type (null: any), or null. */
	JSONObject bact(String code, String type) {
		JSONArray groups = data.optJSONArray("bacts");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONArray list = groups.optJSONObject(i).optJSONArray("bact_list");
			for (int j = 0; (type == null || type.equals(groups.optJSONObject(i).optString("type"))) && j < list.length(); j++) {
				if (list.optJSONObject(j).optString("bact_id").equals(code) || list.optJSONObject(j).optString("bact_name").equals(code)) {
					return list.optJSONObject(j);
				}
			}
		}
		return null;
	}

	/** The seeded station with this code, or null. */
	JSONObject station(String stationCode) {
		JSONArray stations = data.optJSONArray("stations");
		for (int i = 0; stations != null && i < stations.length(); i++) {
			if (stations.optJSONObject(i).optString("station_code").equals(stationCode)) {
				return stations.optJSONObject(i);
			}
		}
		return null;
	}

	/** The root address the app is pointed at, and each city's interface address. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** The handler registered for path so far, or null; a later registration may hand calls on to it. */
	public Handler handler(String path) {
		return handlers.get(path);
	}

	/** The next calls to path answer with these HTTP statuses, one each, before the handler answers again. */
	public void failNext(String path, Integer... codes) {
		List<Integer> queue = statuses.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>()));
		Collections.addAll(queue, codes);
	}

	/** The handler's next answers to path are sent with these HTTP statuses, one each, then with 200 again. */
	public void answerNextWith(String path, Integer... codes) {
		List<Integer> queue = answerStatuses.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>()));
		Collections.addAll(queue, codes);
	}

	public List<Call> calls(String path) {
		List<Call> result = new ArrayList<>();
		synchronized (calls) {
			for (Call call : calls) {
				if (call.path.equals(path)) {
					result.add(call);
				}
			}
		}
		return result;
	}

	public static JSONObject ok(Object data) throws JSONException {
		return answer("0", "成功", data);
	}

	public static JSONObject fail(String message) throws JSONException {
		return answer("1", message, null);
	}

	public static JSONObject answer(String code, String message, Object data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("code", code);
		json.put("message", message);
		if (data != null) {
			json.put("data", data);
		}
		return json;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String fullPath = exchange.getRequestURI().getRawPath();
		String path = fullPath.replaceFirst("^/+", "");
		int encryption = path.indexOf("Encryption/");
		if (encryption >= 0) {
			path = path.substring(encryption + "Encryption/".length());
		}
		Map<String, String> params = new LinkedHashMap<>();
		readParams(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(exchange.getRequestBody());
		if (body.length > 0) {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.contains("Content-Disposition: form-data")) {
				readFormFields(exchange.getRequestHeaders().getFirst("Content-Type"), body, params);
			} else if (text.startsWith("{")) {
				try {
					JSONObject json = new JSONObject(text);
					for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
						String key = keys.next();
						params.put(key, json.optString(key));
					}
				} catch (JSONException ignored) {
					params.put("body", text);
				}
			} else {
				readParams(text, params);
			}
		}
		calls.add(new Call(path, fullPath, params));
		int status = 200;
		Object answer;
		List<Integer> queue = statuses.get(path);
		Handler handler = handlers.get(path);
		if (queue != null && !queue.isEmpty()) {
			status = queue.remove(0);
			answer = "";
		} else if (handler == null) {
			System.err.println("backend stand-in: no answer for " + path + " " + params);
			status = 404;
			answer = "";
		} else {
			try {
				answer = handler.handle(params);
				List<Integer> given = answerStatuses.get(path);
				if (given != null && !given.isEmpty()) {
					status = given.remove(0);
				}
			} catch (Exception e) {
				status = 500;
				answer = String.valueOf(e);
			}
		}
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", answer instanceof byte[] ? "application/octet-stream"
				: String.valueOf(answer).startsWith("<") ? "text/html;charset=utf-8" : "application/json;charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Reads the fields of a multipart form body, split at the boundary that its Content-Type names; a body
	 * without its closing delimiter is not read. Each file part is served at files/NAME under a new name,
	 * and its field gives those names, joined by ",".
	 */
	private void readFormFields(String contentType, byte[] body, Map<String, String> params) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return;
		}
		String delimiter = "--" + contentType.substring(at + "boundary=".length()).trim();
		String[] parts = new String(body, StandardCharsets.ISO_8859_1)
				.split("(?:\\A|\r\n)" + java.util.regex.Pattern.quote(delimiter), -1);
		if (parts.length < 2 || !parts[parts.length - 1].startsWith("--")) {
			return;
		}
		// parts[0] is the preamble, the last part what follows the closing delimiter
		for (int i = 1; i < parts.length - 1; i++) {
			java.util.regex.Matcher m = java.util.regex.Pattern
					.compile("\\A\r\nContent-Disposition: form-data;\\s*name=\"([^\"]+)\"(?:;\\s*filename=\"([^\"]*)\")?\r\n"
							+ "(?:[^\r\n]+\r\n)*\r\n(.*)\\z", java.util.regex.Pattern.DOTALL)
					.matcher(parts[i]);
			if (!m.find()) {
				continue;
			}
			byte[] bytes = m.group(3).getBytes(StandardCharsets.ISO_8859_1);
			if (m.group(2) == null) {
				params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
				continue;
			}
			String name = uploads.incrementAndGet() + "-" + new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			on("files/" + name, p -> bytes);
			params.merge(m.group(1), name, (a, b) -> a + "," + b);
		}
	}

	/** Reads a query string; the "parameters" value is decoded with the app's own codec. */
	private static void readParams(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if ("parameters".equals(key)) {
				Map<String, String> decoded = new org.gmssl.a_2(null).b(decode(value).replace(' ', '+'));
				if (decoded != null) {
					params.putAll(decoded);
				}
			} else {
				params.put(key, decode(value));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
