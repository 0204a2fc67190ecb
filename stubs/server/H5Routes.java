// Stand-in for the app's own server: the H5 module pages that BaseWebView opens (one plain page for each
// BaseWebView path of res/raw/moudles_new.xml) and the files that their JavaScript bridge uploads.
package server;

import com.google.gson.JsonObject;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

final class H5Routes {
	private static final String WEB_VIEW = "com.aldelin.sgcp.android.framework.BaseWebView";
	private H5Routes() {
	}

	static void register(AppServer server, final Store store) {
		// the "file" part is kept for the user among the server's files; the reply is the path the page shows
		// and downloads it by
		server.route("upload_file", request -> upload(store, request));
		server.route("upload_img", request -> upload(store, request));
		try (InputStream in = H5Routes.class.getResourceAsStream("/server/moudles_new.xml")) {
			NodeList modules = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("Module");
			for (int i = 0; i < modules.getLength(); i++) {
				Element module = (Element) modules.item(i);
				String name = module.getAttribute("name");
				if (WEB_VIEW.equals(module.getAttribute("class")) && !module.getAttribute("path").isEmpty()) {
					server.routePath(module.getAttribute("path"), request -> page(store, request, name));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /server/moudles_new.xml", e);
		}
	}

	private static String upload(Store store, Request request) {
		JsonObject user = request.user();
		String path = null;
		for (Request.FilePart part : request.files("file")) {
			JsonObject file = new JsonObject();
			file.add("userId", user.get("id"));
			file.addProperty("fileName", part.filename);
			String key = "h5/" + store.add("h5Files", file).get("id").getAsString();
			FileRoutes.keep(store, key, part.bytes);
			path = FileRoutes.FILES + key;
		}
		if (path == null) {
			throw new AppServer.Fail(400, "没有上传文件");
		}
		return path;
	}

	/**
	 * The module's page for the user of the "token" parameter, listing the user's uploads; an unknown token
	 * answers 417 with a page that sends the app back to its login, as the module pages do.
	 */
	private static String page(Store store, Request request, String title) {
		String token = request.param("token");
		JsonObject user = token == null ? null : store.findBy("users", "token", token);
		if (user == null) {
			throw new AppServer.Fail(417, "<!DOCTYPE html><html><body><script>aldelin.backToLogin()</script></body></html>");
		}
		StringBuilder files = new StringBuilder();
		for (JsonObject file : store.where("h5Files", "userId", user.get("id").getAsLong())) {
			String name = file.get("fileName").getAsString();
			files.append("<li><a href=\"javascript:download('").append(FileRoutes.FILES).append("h5/").append(file.get("id").getAsString())
					.append("','").append(name).append("')\">").append(name).append("</a></li>");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ "<h3>" + title + "</h3><p>" + user.get("name").getAsString() + "</p>"
				+ "<p><button onclick=\"aldelin.showOrgSelected()\">选择组织机构</button> <span id=\"org\"></span></p>"
				+ "<p><button onclick=\"aldelin.showDatePicker('date')\">选择日期</button> <span id=\"date\"></span></p>"
				+ "<p><button onclick=\"aldelin.showPhotoPickDialog()\">上传照片</button> <img id=\"img\"></p>"
				+ "<p><button onclick=\"aldelin.showFileBrowerDialog()\">上传文件</button></p><ul>" + files + "</ul>"
				+ "<script>function byId(id) { return document.getElementById(id); }"
				+ "function orgSelect() { byId('org').textContent = aldelin.getOrg().split(',')[1]; }"
				+ "function getDate() { byId('date').textContent = aldelin.getDateString().split(',')[1]; }"
				+ "function setImgUrl() { byId('img').src = aldelin.getPicPath(); }"
				+ "function setFileUrl() { location.reload(); }"
				+ "function download(url, name) { aldelin.downloadFile(location.origin + url + '&name=' + name); }"
				+ "function completDownload(path) { aldelin.showMsg('已下载到 ' + path); }</script></body></html>";
	}
}
