// Stand-in for the message-push server (juguang msgpush): client config, device binding, the send URL
// that pushes call messages to the target users' devices through JPush (the in-process stand-in),
// and the socket.io endpoint (Engine.IO 3, long polling) that NewMsgPushService connects to.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

/**
 * Data: "push_devices" {userId, displayName, registrationId} and "push_messages" {msgId, from,
 * targetClientId, messageTitle, messageContent, delivered}, a row per target of each message sent.
 */
final class PushRoutes {
	/** Well under the client's 10 s read timeout: an idle poll is answered with a noop. */
	private static final int POLL_SECONDS = 5;

	private final Store store;
	private final Map<String, BlockingQueue<String>> sessions = new ConcurrentHashMap<String, BlockingQueue<String>>();

	private PushRoutes(Store store) {
		this.store = store;
	}

	static void register(HttpServer http, Store store) {
		PushRoutes routes = new PushRoutes(store);
		http.createContext("/msgpush/", routes::handle);
		http.createContext("/socket.io/", routes::socketIo);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject reply;
		synchronized (store) {
			try {
				if (path.equals("/msgpush/clientConfig")) {
					reply = clientConfig("http://" + exchange.getRequestHeaders().getFirst("Host"));
				} else if (path.equals("/msgpush/bindUser")) {
					reply = bindUser(JsonParser.parseString(body).getAsJsonObject());
				} else if (path.equals("/msgpush/send")) {
					reply = send(JsonParser.parseString(body).getAsJsonObject());
				} else {
					reply = result(404, "no route for " + path);
				}
			} catch (RuntimeException e) {
				reply = result(500, String.valueOf(e));
			}
		}
		respond(exchange, 200, "application/json;charset=UTF-8", AppServer.GSON.toJson(reply));
	}

	/** HttpResponse<ClientConfigBean>: every URL on the address the client reached this server at. */
	private JsonObject clientConfig(String base) {
		JsonObject data = new JsonObject();
		data.addProperty("server", base);
		data.addProperty("socketServerUrl", base);
		data.addProperty("sendMessageUrl", base + "/msgpush/send");
		data.addProperty("bindUserUrl", base + "/msgpush/bindUser");
		JsonObject reply = result(200, "success");
		reply.addProperty("success", true);
		reply.add("data", data);
		return reply;
	}

	/** A registration id belongs to the user who bound it last. */
	private JsonObject bindUser(JsonObject bind) {
		String registrationId = bind.get("registrationId").getAsString();
		store.all("push_devices").removeAll(store.where("push_devices", "registrationId", registrationId));
		store.add("push_devices", bind);
		return result(200, "success");
	}

	/**
	 * MessageInfo from a logged-in user (accessKey = the user's token): stored for each target and
	 * pushed to each device bound to it. data = the number of devices reached.
	 */
	private JsonObject send(JsonObject message) {
		JsonElement key = message.get("accessKey");
		JsonObject sender = key == null || key.isJsonNull() ? null : store.findBy("users", "token", key.getAsString());
		if (sender == null) {
			return result(401, "accessKey无效");
		}
		String msgId = message.get("msgId").getAsString();
		String title = message.get("messageTitle").getAsString();
		String content = message.get("messageContent").getAsString();
		int delivered = 0;
		for (JsonElement target : message.getAsJsonArray("targetClientId")) {
			boolean reached = false;
			for (JsonObject device : store.where("push_devices", "userId", target.getAsString())) {
				reached |= JPushInterface.deliver(device.get("registrationId").getAsString(), msgId, title,
						message.get("messageType").getAsString(), content);
			}
			JsonObject row = new JsonObject();
			row.addProperty("msgId", msgId);
			row.add("from", sender.get("id"));
			row.add("targetClientId", target);
			row.addProperty("messageTitle", title);
			row.addProperty("messageContent", content);
			row.addProperty("delivered", reached);
			store.add("push_messages", row);
			delivered += reached ? 1 : 0;
		}
		JsonObject reply = result(200, "success");
		reply.addProperty("data", delivered);
		return reply;
	}

	private static JsonObject result(int code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return reply;
	}

	/**
	 * Engine.IO 3 over long polling: a GET without sid opens a session (open packet, then the
	 * socket.io connect of "/"); a GET with sid waits for packets; a POST carries the client's
	 * packets (ping -> pong, close, and socket.io events: "login" and "leaveAndDisConnect").
	 */
	private void socketIo(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String sid = null;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			sid = pair.startsWith("sid=") ? pair.substring(4) : sid;
		}
		List<String> packets = new ArrayList<String>();
		if (sid == null) {
			sid = UUID.randomUUID().toString();
			sessions.put(sid, new LinkedBlockingQueue<String>());
			packets.add("0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}");
			packets.add("40");
		} else if (!sessions.containsKey(sid)) {
			respond(exchange, 400, "application/json", "{\"code\":1,\"message\":\"Session ID unknown\"}");
			return;
		} else if ("POST".equals(exchange.getRequestMethod())) {
			for (String packet : decodePayload(exchange.getRequestBody().readAllBytes())) {
				onPacket(sid, packet);
			}
			respond(exchange, 200, "text/html", "ok");
			return;
		} else {
			BlockingQueue<String> out = sessions.get(sid);
			try {
				String first = out.poll(POLL_SECONDS, TimeUnit.SECONDS);
				packets.add(first == null ? "6" : first);
			} catch (InterruptedException e) {
				packets.add("1");
			}
			out.drainTo(packets);
		}
		StringBuilder payload = new StringBuilder();
		for (String packet : packets) {
			payload.append(packet.length()).append(':').append(packet);
		}
		respond(exchange, 200, "text/plain; charset=UTF-8", payload.toString());
	}

	private void onPacket(String sid, String packet) {
		BlockingQueue<String> out = sessions.get(sid);
		if (out == null || packet.isEmpty()) {
			return;
		}
		if (packet.charAt(0) == '2') {
			out.add("3" + packet.substring(1));
		} else if (packet.equals("1") || packet.startsWith("41")) {
			sessions.remove(sid);
			out.add("1");
		} else if (packet.startsWith("42")) {
			JsonArray event = JsonParser.parseString(packet.substring(2)).getAsJsonArray();
			String name = event.get(0).getAsString();
			synchronized (store) {
				store.all("push_sockets").removeAll(store.where("push_sockets", "sid", sid));
				if (name.equals("login")) {
					JsonObject row = new JsonObject();
					row.addProperty("sid", sid);
					row.add("clientId", event.get(1));
					store.add("push_sockets", row);
				}
			}
		}
	}

	/** Text payloads are "<length>:<packet>"...; binary ones <0|1><length digits><255><packet>... */
	private static List<String> decodePayload(byte[] body) {
		List<String> packets = new ArrayList<String>();
		if (body.length > 0 && (body[0] == 0 || body[0] == 1)) {
			int i = 0;
			while (i < body.length) {
				boolean text = body[i++] == 0;
				int length = 0;
				while ((body[i] & 0xff) != 255) {
					length = length * 10 + body[i++];
				}
				i++;
				if (text) {
					String packet = new String(body, i, body.length - i, StandardCharsets.UTF_8).substring(0, length);
					packets.add(packet);
					i += packet.getBytes(StandardCharsets.UTF_8).length;
				} else {
					i += length;
				}
			}
			return packets;
		}
		String text = new String(body, StandardCharsets.UTF_8);
		for (int i = 0; i < text.length();) {
			int colon = text.indexOf(':', i);
			int length = Integer.parseInt(text.substring(i, colon));
			packets.add(text.substring(colon + 1, colon + 1 + length));
			i = colon + 1 + length;
		}
		return packets;
	}

	private static void respond(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
