// Stand-in for the app's own server: one parsed request (query, urlencoded or multipart body, token).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

	/** A file part of a multipart body. */
	public static class FilePart {
		public final String filename;
		public final byte[] bytes;

		FilePart(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)");

	public final String method;
	public final String path;
	/** "http://host:port", the server as the client addressed it */
	public final String base;
	private final String token;
	private final Store store;
	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<FilePart>> files = new LinkedHashMap<String, List<FilePart>>();
	private JsonObject json;

	Request(HttpExchange exchange, Store store) throws IOException {
		this.store = store;
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		token = exchange.getRequestHeaders().getFirst("Authorization");
		parseUrlEncoded(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = BOUNDARY.matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1));
			}
		} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
		} else if (type != null && type.startsWith("application/json")) {
			json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** First value of a parameter, or null. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	/** Every value sent under a name (empty when none). */
	public List<String> params(String name) {
		List<String> values = params.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	/** File parts sent under a name, e.g. "file" (empty when none). */
	public List<FilePart> files(String name) {
		List<FilePart> parts = files.get(name);
		return parts == null ? Collections.<FilePart>emptyList() : parts;
	}

	public Map<String, List<FilePart>> files() {
		return files;
	}

	/** The object of an application/json body, or null. */
	public JsonObject json() {
		return json;
	}

	/** The user named by the Authorization token; an unknown token answers 417 ("logged in elsewhere"). */
	public JsonObject user() {
		JsonObject user = token == null || token.isEmpty() ? null : store.findBy("users", "token", token);
		if (user == null) {
			throw new AppServer.Fail(417, "用户已在其他地方登录");
		}
		return user;
	}

	private void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
	}

	private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			add(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
				return;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int end = headerEnd < 0 ? -1 : indexOf(body, nextDelimiter, headerEnd + 4);
			if (end < 0) {
				return;
			}
			String headers = new String(body, pos + 2, headerEnd - pos - 2, StandardCharsets.UTF_8);
			byte[] content = new byte[end - headerEnd - 4];
			System.arraycopy(body, headerEnd + 4, content, 0, content.length);
			Matcher name = NAME.matcher(headers);
			Matcher filename = FILENAME.matcher(headers);
			if (name.find()) {
				if (filename.find()) {
					files.computeIfAbsent(name.group(1), k -> new ArrayList<FilePart>())
							.add(new FilePart(filename.group(1), content));
				} else {
					Matcher charset = CHARSET.matcher(headers);
					add(name.group(1), new String(content, charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8));
				}
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
