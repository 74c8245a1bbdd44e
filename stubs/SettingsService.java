/*
 * Stand-in for the settings web service that SettingsDialog sends to (save_einstellungen.php).
 * Not part of the program; for runs and tests on this machine only.
 *
 *     java stubs/SettingsService.java [port]      (default port 8099, listens on 127.0.0.1)
 *
 * GET /web-services/save_einstellungen.php?code=..&z1=..&..&col4=..
 *     keeps the parameters (URL-decoded as UTF-8) in memory under the code and answers "OK".
 * GET /web-services/save_einstellungen.php?code=..   (the code alone)
 *     answers the parameters kept under that code, one "name=value" a line, the value
 *     URL-encoded as UTF-8 (so line breaks and "&" stay readable), or 404.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SettingsService {

	private static final String PATH = "/web-services/save_einstellungen.php";

	/** The received parameters, by code. */
	private static final Map<String, Map<String, String>> STORED = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, SettingsService::handle);
		server.start();
		System.out.println("SettingsService listening on http://127.0.0.1:" + port + PATH);
		System.out.flush();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		if (!PATH.equals(exchange.getRequestURI().getPath())) {
			answer(exchange, 404, "not found");
			return;
		}
		Map<String, String> params = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		String code = params.get("code");
		if (code == null || code.isEmpty()) {
			answer(exchange, 400, "code missing");
			return;
		}
		if (params.size() == 1) {
			Map<String, String> stored = STORED.get(code);
			if (stored == null) {
				answer(exchange, 404, "nothing stored under " + code);
				return;
			}
			answer(exchange, 200, encode(stored));
			return;
		}
		params.remove("code");
		STORED.put(code, params);
		System.out.println("stored under " + code + ":\n" + encode(params));
		System.out.flush();
		answer(exchange, 200, "OK");
	}

	private static String encode(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		params.forEach((name, value) -> text.append(name).append('=')
				.append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append('\n'));
		return text.toString();
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
