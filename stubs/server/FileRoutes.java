// Stand-in for the app's own server: the files it serves (attachments uploaded with an issue or a message, the update
// package of its data file) with their addresses (AttachmentHelper), and the app's version check
// (SettingFragment, ToastUtil.checkUpdate).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection "files": {path, content (Base64)}, an uploaded file under the path its attachment names
 * (fileActualUrl), or h5/{id} for a file an H5 page uploaded. A path not kept there is looked up among the
 * files the server ships (/server/files/ on the class path). Collection "appVersions": {platform, versionCode,
 * versionName, mustUpdate, updateLog, file}.
 */
final class FileRoutes {
	/** The path under which the files are downloaded */
	static final String FILES = "/files/";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private FileRoutes() {
	}

	static void register(AppServer server, final Store store) {
		// the address of a file from its path ("url"), as text
		server.routePath("/attach/getAttachUrl.json", request -> {
			String path = request.param("url");
			if (path == null || read(store, path) == null) {
				throw new AppServer.Fail(404, "附件不存在");
			}
			return url(request, path);
		});
		// VersionWrapp<AppVersionInfo>: the signed device data ("data": {"data": {platform, versionCode, ...},
		// "sign"}) against the latest version of its platform
		server.route("app_version_get", request -> {
			JsonObject reply = new JsonObject();
			int versionCode;
			String platform;
			try {
				JsonObject device = JsonParser.parseString(request.param("data")).getAsJsonObject().getAsJsonObject("data");
				versionCode = device.get("versionCode").getAsInt();
				platform = device.get("platform").getAsString();
			} catch (RuntimeException e) {
				reply.addProperty("repCode", "0001");
				reply.addProperty("repMsg", "无法读取设备信息");
				return reply;
			}
			JsonObject latest = null;
			for (JsonObject version : store.where("appVersions", "platform", platform)) {
				if (latest == null || version.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt()) {
					latest = version;
				}
			}
			boolean newer = latest != null && latest.get("versionCode").getAsInt() > versionCode;
			JsonObject info = new JsonObject();
			info.addProperty("showUpdate", newer);
			info.addProperty("mustUpdate", newer && latest.get("mustUpdate").getAsBoolean());
			info.addProperty("updateLog", newer ? latest.get("updateLog").getAsString() : null);
			info.addProperty("downloadUrl", newer ? url(request, latest.get("file").getAsString()) : null);
			reply.addProperty("repCode", "0000");
			reply.addProperty("repMsg", newer ? "发现新版本 " + latest.get("versionName").getAsString() : "已是最新版本");
			reply.add("repData", info);
			return reply;
		});
	}

	/** Serves FILES + a path: the whole file (200), or from the start of a "Range: bytes=N-" on (206). */
	static void serve(HttpServer http, final Store store) {
		http.createContext(FILES, exchange -> download(store, exchange));
	}

	/** Keeps an uploaded file under its path, in place of one kept there before. */
	static void keep(Store store, String path, byte[] bytes) {
		store.all("files").removeIf(file -> file.get("path").getAsString().equals(path));
		JsonObject file = new JsonObject();
		file.addProperty("path", path);
		file.addProperty("content", Base64.getEncoder().encodeToString(bytes));
		store.add("files", file);
	}

	private static void download(Store store, HttpExchange exchange) throws IOException {
		byte[] file;
		synchronized (store) {
			file = read(store, exchange.getRequestURI().getPath().substring(FILES.length()));
		}
		Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
		boolean partial = file != null && range.matches();
		int from = partial ? Integer.parseInt(range.group(1)) : 0;
		int status = file == null ? 404 : from > 0 && from >= file.length ? 416 : partial ? 206 : 200;
		byte[] body = status == 404 ? "文件不存在".getBytes(StandardCharsets.UTF_8)
				: status == 416 ? new byte[0] : Arrays.copyOfRange(file, from, file.length);
		if (status == 206) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		}
		exchange.getResponseHeaders().set("Content-Type", status == 404 ? "text/plain;charset=UTF-8" : "application/octet-stream");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The bytes of a kept or shipped file, or null */
	private static byte[] read(Store store, String path) {
		JsonObject kept = store.findBy("files", "path", path);
		if (kept != null) {
			return Base64.getDecoder().decode(kept.get("content").getAsString());
		}
		try (InputStream shipped = FileRoutes.class.getResourceAsStream("/server/files/" + path)) {
			return shipped == null ? null : shipped.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	/** The absolute address of a file, each segment of its path percent-encoded */
	private static String url(Request request, String path) {
		StringBuilder url = new StringBuilder(request.base).append(FILES);
		for (String segment : path.split("/")) {
			url.append(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20")).append('/');
		}
		return url.substring(0, url.length() - 1);
	}
}
