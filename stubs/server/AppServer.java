// Stand-in for the app's own server (the real one can't be had): routes named by R.string.action_*, state in Store.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One handler on "/" parses the request (query, urlencoded or multipart body, Authorization token)
 * and dispatches by path to the route registered under the action name (action_login_new → "login_new").
 */
public class AppServer {

	/** A route computes its reply from the request and the store: a String is sent as is, anything else as JSON. */
	public interface Route {
		Object handle(Request request);
	}

	/** Thrown by a route (or Request.user()) to answer with a non-200 status. */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		public Fail(int status, String body) {
			super(body);
			this.status = status;
		}
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final Map<String, String> actions = new HashMap<String, String>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Store store;
	private HttpServer http;
	private ExecutorService executor;
	private PushSocket push;

	AppServer(Store store) {
		this.store = store;
		loadActions();
		LoginRoutes.register(this, store);
		MessageRoutes.register(this, store);
		IssueRoutes.register(this, store);
		StatisticsRoutes.register(this, store);
		IssueFormRoutes.register(this, store);
		MsgAgentRoutes.register(this, store);
		H5Routes.register(this, store);
		FileRoutes.register(this, store);
		LocationRoutes.register(this, store);
		LogRoutes.register(this, store);
		ServiceRoutes.register(this, store);
	}

	public static AppServer start(int port) throws IOException {
		AppServer server = new AppServer(Store.load());
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.executor = Executors.newCachedThreadPool();
		server.http.setExecutor(server.executor);
		server.http.createContext("/", server::handle);
		PushRoutes.register(server.http, server.store);
		FileRoutes.serve(server.http, server.store);
		server.http.start();
		server.push = PushSocket.start(server.store); // the business push socket, on its fixed port
		RtcServer.restart(server.store, port + 1); // the RTC stand-in, on the next port
		return server;
	}

	public static void main(String[] args) throws IOException {
		AppServer server = start(Integer.parseInt(System.getProperty("server.port", "18080")));
		System.out.println("AppServer listening on 127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public Store getStore() {
		return store;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		push.stop();
	}

	/** Registers a route under an action name of actions.xml, so each path is written only there. */
	public void route(String action, Route route) {
		String path = actions.get(action);
		if (path == null) {
			throw new IllegalArgumentException("no action_" + action + " in /server/actions.xml");
		}
		routePath(path, route);
	}

	/** Registers a route under a path that the code writes itself rather than in actions.xml. */
	public void routePath(String path, Route route) {
		routes.put(path, route);
	}

	private void loadActions() {
		try (InputStream in = AppServer.class.getResourceAsStream("/server/actions.xml")) {
			NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("string");
			for (int i = 0; i < strings.getLength(); i++) {
				Element string = (Element) strings.item(i);
				actions.put(string.getAttribute("name").replaceFirst("^action_", ""), string.getTextContent().trim());
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /server/actions.xml", e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Route route = routes.get(exchange.getRequestURI().getPath());
			if (route == null) {
				throw new Fail(404, "no route for " + exchange.getRequestURI().getPath());
			}
			Request request = new Request(exchange, store);
			synchronized (store) {
				Object reply = route.handle(request);
				push.changed();
				body = reply == null ? "" : reply instanceof String ? (String) reply
						: reply instanceof JsonElement ? GSON.toJson((JsonElement) reply) : GSON.toJson(reply);
			}
		} catch (Fail f) {
			status = f.status;
			body = f.getMessage();
		} catch (RuntimeException e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[") ? "application/json;charset=UTF-8"
				: body.startsWith("<") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
