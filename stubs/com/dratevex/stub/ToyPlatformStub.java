/*
 * A stand-in of the toy platform server, for the tests and the example; not the real server. It
 * serves the toyx API that AsyncRequest and SyncRequest call, on 127.0.0.1, with its toyxs in
 * memory, loaded from stubs/toyxs.json. It checks the OAuth consumer key but not the signature.
 */
package com.dratevex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToyPlatformStub {

	public static final String API_KEY = "stub-api-key";
	public static final String BASE = "/v0_9/";
	private static final Pattern CONSUMER_KEY = Pattern.compile("oauth_consumer_key=\"([^\"]*)\"");

	private final HttpServer server;
	/** Toyx id to its info: {"modelsnapshot": {...}, "toyxattributes": [{"name", "value"}, ...]}. */
	private final Map<String, JSONObject> toyxs = new HashMap<String, JSONObject>();
	/** "toyx id/device id" of each open session. */
	private final Set<String> sessions = new HashSet<String>();
	private final Set<String> redeemed = new HashSet<String>();

	/**
	 * Starts the stand-in on 127.0.0.1 at the given port, 0 for a free one.
	 */
	public static ToyPlatformStub start(int port) throws IOException, JSONException {
		return new ToyPlatformStub(port);
	}

	private ToyPlatformStub(int port) throws IOException, JSONException {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/toyxs.json")), StandardCharsets.UTF_8));
		Iterator<String> ids = data.keys();
		while (ids.hasNext()) {
			String id = ids.next();
			toyxs.put(id, data.getJSONObject(id));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE, this::handle);
		server.start();
	}

	/**
	 * The address to give as dratevex.uri.
	 */
	public String uri() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			answer = answer(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (StubError e) {
			status = e.status;
			answer = "{\"code\": \"" + e.code + "\", \"message\": " + JSONObject.quote(e.getMessage()) + "}";
		} catch (JSONException e) {
			status = 400;
			answer = "{\"code\": \"SERVER_ERROR\", \"message\": \"unreadable request\"}";
		}
		send(exchange, status, answer);
	}

	private String answer(HttpExchange exchange, String body) throws StubError, JSONException {
		Matcher key = CONSUMER_KEY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		if (!key.find() || !API_KEY.equals(URLDecoder.decode(key.group(1), StandardCharsets.UTF_8)))
			throw new StubError(401, "INVALID_API_KEY", "unknown api key");

		// {BASE}toyx/{id}[/{action}]
		String[] path = exchange.getRequestURI().getPath().substring(BASE.length()).split("/");
		if (path.length < 2 || path.length > 3 || !path[0].equals("toyx"))
			throw new StubError(404, "METHOD_NOT_AVAILABE", "no such method");
		String id = path[1];
		String action = exchange.getRequestMethod() + " " + (path.length == 3 ? path[2] : "");
		JSONObject toyx = toyxs.get(id);
		if (toyx == null)
			throw new StubError(404, "TOYX_NOT_FOUND", "no toyx " + id);
		String session = id + "/" + deviceId(exchange);

		switch (action) {
		case "POST session":
			sessions.add(session);
			return toyx.toString();
		case "POST redeem":
			if (!redeemed.add(id))
				throw new StubError(409, "ALREADY_REDEEMED", "toyx " + id + " is already redeemed");
			return toyx.toString();
		case "GET ":
			checkSession(session);
			return toyx.toString();
		case "GET attributes":
			checkSession(session);
			return toyx.getJSONArray("toyxattributes").toString();
		case "POST attributes":
			checkSession(session);
			updateAttributes(toyx.getJSONArray("toyxattributes"), new JSONArray(body));
			return toyx.getJSONArray("toyxattributes").toString();
		default:
			throw new StubError(405, "METHOD_NOT_AVAILABE", "no such method");
		}
	}

	private void checkSession(String session) throws StubError {
		if (!sessions.contains(session))
			throw new StubError(403, "NO_DEVICE_SESSION", "no session for this device");
	}

	/**
	 * Stores the given values; a name the toyx lacks refuses the whole update.
	 */
	private static void updateAttributes(JSONArray attributes, JSONArray changes) throws StubError, JSONException {
		Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
		for (int i = 0; i < attributes.length(); i++)
			byName.put(attributes.getJSONObject(i).getString("name"), attributes.getJSONObject(i));
		for (int i = 0; i < changes.length(); i++)
			if (!byName.containsKey(changes.getJSONObject(i).getString("name")))
				throw new StubError(400, "UNMODIFICABLE_ATTR_UPDATE", "no attribute " + changes.getJSONObject(i).getString("name"));
		for (int i = 0; i < changes.length(); i++)
			byName.get(changes.getJSONObject(i).getString("name")).put("value", changes.getJSONObject(i).getString("value"));
	}

	private static String deviceId(HttpExchange exchange) {
		String query = exchange.getRequestURI().getQuery();
		for (String param : query == null ? new String[0] : query.split("&"))
			if (param.startsWith("deviceid="))
				return param.substring("deviceid=".length());
		return "";
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static class StubError extends Exception {
		final int status;
		final String code;

		StubError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}
}
