// Stand-in for the app's own server: its in-memory state, named collections of JSON rows loaded from /server/data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private final Map<String, List<JsonObject>> collections = new LinkedHashMap<String, List<JsonObject>>();

	/** Every top-level array of the data file becomes a collection of that name. */
	public Store(Reader data) {
		for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(data).getAsJsonObject().entrySet()) {
			List<JsonObject> rows = all(entry.getKey());
			for (JsonElement row : entry.getValue().getAsJsonArray()) {
				rows.add(row.getAsJsonObject());
			}
		}
	}

	public static Store load() throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("/server/data.json")) {
			if (in == null) {
				throw new IOException("no /server/data.json on the classpath");
			}
			return new Store(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
	}

	/** The live rows of a collection (created empty on first use). */
	public synchronized List<JsonObject> all(String collection) {
		return collections.computeIfAbsent(collection, k -> new ArrayList<JsonObject>());
	}

	public JsonObject find(String collection, long id) {
		return findBy(collection, "id", id);
	}

	/** First row whose field equals the value (compared as text), or null. */
	public JsonObject findBy(String collection, String field, Object value) {
		List<JsonObject> rows = where(collection, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<JsonObject> where(String collection, String field, Object value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject row : all(collection)) {
			JsonElement v = row.get(field);
			if (v != null && !v.isJsonNull() && v.isJsonPrimitive() && v.getAsString().equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The next free id of a collection: one past the largest. */
	public long nextId(String collection) {
		long max = 0;
		for (JsonObject row : all(collection)) {
			if (row.has("id")) {
				max = Math.max(max, row.get("id").getAsLong());
			}
		}
		return max + 1;
	}

	/** Adds a row, giving it the next id when it has none. */
	public JsonObject add(String collection, JsonObject row) {
		if (!row.has("id")) {
			row.addProperty("id", nextId(collection));
		}
		all(collection).add(row);
		return row;
	}

	/**
	 * One jqGrid page {"page","total","records","rows"} of the rows, sorted by the request's sidx/sord
	 * and cut by its page/rows (1 and 10 when not sent); total is the page count.
	 */
	public static JsonObject page(List<JsonObject> rows, Request request) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		final String sidx = request.param("sidx");
		if (sidx != null && !sidx.isEmpty()) {
			Comparator<JsonObject> order = Comparator.comparing(row -> sortKey(row.get(sidx)));
			sorted.sort("desc".equalsIgnoreCase(request.param("sord")) ? order.reversed() : order);
		}
		int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
		int size = request.param("rows") == null ? 10 : Integer.parseInt(request.param("rows"));
		JsonArray pageRows = new JsonArray();
		for (int i = (page - 1) * size; i >= 0 && i < sorted.size() && i < page * size; i++) {
			pageRows.add(sorted.get(i));
		}
		JsonObject grid = new JsonObject();
		grid.addProperty("page", page);
		grid.addProperty("total", (sorted.size() + size - 1) / size);
		grid.addProperty("records", sorted.size());
		grid.add("rows", pageRows);
		return grid;
	}

	/** Numbers sort by value (zero-padded), other values as text, missing ones first. */
	private static String sortKey(JsonElement value) {
		if (value == null || !value.isJsonPrimitive()) {
			return "";
		}
		JsonPrimitive p = value.getAsJsonPrimitive();
		return p.isNumber() ? String.format("%020d", p.getAsLong()) : p.getAsString();
	}
}
