// Stand-in for the RTC server that RtcClient talks to, on its own port next to
// AppServer: the signaling WebSocket, a relay of room presence, the REST call that opens a room, and the
// media server's publish and play, which answer SDP offers (no media flows). Rooms and their members are
// rows of the store's "rtcRooms"; each published stream, by room and user, is a row of "rtcStreams".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class RtcServer {
	/** Splits SDP text before each line that starts a media section. */
	private static final String SECTION_START = "(?<=\n)(?=m=)";
	private static RtcServer running;

	private final Store store;
	/** The open signaling connection of each registered uid. */
	private final Map<String, Channel> peers = new ConcurrentHashMap<String, Channel>();
	private final ChannelGroup channels = new DefaultChannelGroup("rtc");
	private ServerBootstrap bootstrap;

	private RtcServer(Store store) {
		this.store = store;
	}

	/** Stops the one started before, if any, and serves the store's rooms on 127.0.0.1:port. */
	public static synchronized RtcServer restart(Store store, int port) {
		if (running != null) {
			running.stop();
		}
		final RtcServer server = new RtcServer(store);
		server.bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));
		server.bootstrap.setPipelineFactory(() -> Channels.pipeline(new HttpRequestDecoder(),
				new HttpChunkAggregator(1 << 20), new HttpResponseEncoder(), server.new Connection()));
		server.channels.add(server.bootstrap.bind(new InetSocketAddress("127.0.0.1", port)));
		running = server;
		return server;
	}

	public void stop() {
		channels.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	/** One client connection: first an HTTP request, then, after an upgrade, signaling frames. */
	private class Connection extends SimpleChannelUpstreamHandler {
		private WebSocketServerHandshaker handshaker;
		private String uid;

		@Override
		public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
			channels.add(e.getChannel());
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			Channel channel = e.getChannel();
			Object message = e.getMessage();
			if (message instanceof HttpRequest) {
				request(channel, (HttpRequest) message);
			} else if (message instanceof TextWebSocketFrame) {
				JsonObject frame = JsonParser.parseString(((TextWebSocketFrame) message).getText()).getAsJsonObject();
				synchronized (store) {
					signal(channel, frame.get("type").getAsString(),
							frame.has("data") ? frame.getAsJsonObject("data") : new JsonObject());
				}
			} else if (message instanceof PingWebSocketFrame) {
				channel.write(new PongWebSocketFrame(((PingWebSocketFrame) message).getBinaryData()));
			} else if (message instanceof CloseWebSocketFrame) {
				handshaker.close(channel, (CloseWebSocketFrame) message);
			}
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
			synchronized (store) {
				bye();
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			e.getChannel().close();
		}

		/**
		 * A WebSocket upgrade (on any path: the client's appKey), POST /webrtc/api/room/, or the media
		 * server's POST /media/api/rtc/v1/publish/ and /play/. Each reply ends its connection, and says so.
		 */
		private void request(Channel channel, HttpRequest request) {
			if ("websocket".equalsIgnoreCase(request.headers().get(HttpHeaders.Names.UPGRADE))) {
				WebSocketServerHandshakerFactory factory = new WebSocketServerHandshakerFactory(
						"ws://" + request.headers().get(HttpHeaders.Names.HOST) + request.getUri(), null, false);
				handshaker = factory.newHandshaker(request);
				if (handshaker == null) {
					factory.sendUnsupportedWebSocketVersionResponse(channel);
				} else {
					handshaker.handshake(channel, request);
				}
				return;
			}
			HttpResponse response;
			String path = new QueryStringDecoder(request.getUri()).getPath();
			String content = request.getContent().toString(StandardCharsets.UTF_8);
			JsonObject reply = null;
			if (request.getMethod() == HttpMethod.POST) {
				synchronized (store) {
					if (path.startsWith("/webrtc/api/room/")) {
						reply = createRoom(new QueryStringDecoder("?" + content).getParameters());
					} else if (path.startsWith("/media/api/rtc/v1/publish/")) {
						reply = publish(JsonParser.parseString(content).getAsJsonObject());
					} else if (path.startsWith("/media/api/rtc/v1/play/")) {
						reply = play(JsonParser.parseString(content).getAsJsonObject());
					}
				}
			}
			if (reply != null) {
				response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
				byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
				response.headers().set(HttpHeaders.Names.CONTENT_TYPE, "application/json;charset=UTF-8");
				HttpHeaders.setContentLength(response, body.length);
				response.setContent(ChannelBuffers.wrappedBuffer(body));
			} else {
				response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND);
				HttpHeaders.setContentLength(response, 0);
			}
			HttpHeaders.setKeepAlive(response, false);
			channel.write(response).addListener(ChannelFutureListener.CLOSE);
		}

		private void signal(Channel channel, String type, JsonObject data) {
			switch (type) {
				case "new":
					uid = text(data, "id");
					peers.put(uid, channel);
					break;
				case "join":
					join(text(data, "roomId"), text(data, "displayName"));
					break;
				case "leave":
					leave(room(text(data, "roomId")), true);
					break;
				case "room_update":
					update(data);
					break;
				case "room_control":
					control(data);
					break;
				case "bye":
					bye();
					break;
				default:
					break;
			}
		}

		/** {"joined": roomId, from, code 200 or 404, roomInfo.members} to the joiner, room_user_join to the others. */
		private void join(String roomId, String displayName) {
			JsonObject room = room(roomId);
			JsonObject joined = new JsonObject();
			joined.addProperty("roomId", roomId);
			joined.addProperty("from", uid);
			joined.addProperty("code", room == null ? 404 : 200);
			if (room != null) {
				JsonObject member = member(room, uid);
				if (member == null) {
					member = new JsonObject();
					member.addProperty("uid", uid);
					room.getAsJsonArray("members").add(member);
				}
				member.addProperty("displayName", displayName);
				member.addProperty("connectionState", 1);
				JsonObject roomInfo = new JsonObject();
				roomInfo.add("members", room.get("members"));
				joined.add("roomInfo", roomInfo);
				broadcast(room, "room_user_join", member, null);
			}
			send(uid, "joined", joined);
		}

		/** The member is marked gone; "left" answers a leave, room_user_join's counterpart goes to the others. */
		private void leave(JsonObject room, boolean answer) {
			JsonObject member = room == null ? null : member(room, uid);
			if (member == null) {
				return;
			}
			member.addProperty("connectionState", 0);
			member.remove("publishState");
			member.remove("streamUrl");
			store.all("rtcStreams").removeAll(streams(room.get("roomId").getAsString(), uid));
			broadcast(room, "room_user_leave", member, null);
			if (answer) {
				JsonObject left = new JsonObject();
				left.add("roomId", room.get("roomId"));
				send(uid, "left", left);
			}
		}

		/** The member's published stream and media state, to the others with the room's roster. */
		private void update(JsonObject data) {
			JsonObject room = room(text(data, "roomId"));
			JsonObject member = room == null ? null : member(room, uid);
			if (member == null) {
				return;
			}
			member.add("streamUrl", data.get("streamUrl"));
			member.add("publishState", data.get("publishState"));
			JsonObject roomInfo = new JsonObject();
			roomInfo.add("members", room.get("members"));
			broadcast(room, "room_update", member, roomInfo);
		}

		/** From the room's master only: the control goes to each named member. */
		private void control(JsonObject data) {
			JsonObject room = room(text(data, "roomId"));
			if (room == null || !room.get("master").getAsString().equals(text(data, "masterSecret"))) {
				return;
			}
			for (JsonElement id : data.getAsJsonArray("memberIds")) {
				JsonObject member = new JsonObject();
				member.add("uid", id);
				member.add("control", data.get("control"));
				JsonObject message = new JsonObject();
				message.add("roomId", room.get("roomId"));
				message.add("member", member);
				send(id.getAsString(), "room_control", message);
			}
		}

		/** The connection ends: the user leaves every room it is in. */
		private void bye() {
			if (uid == null) {
				return;
			}
			for (JsonObject room : store.all("rtcRooms")) {
				JsonObject member = member(room, uid);
				if (member != null && member.get("connectionState").getAsInt() > 0) {
					leave(room, false);
				}
			}
			peers.remove(uid);
			uid = null;
		}

		/** {type, data: {roomId, member[, roomInfo]}} to each other member still in the room. */
		private void broadcast(JsonObject room, String type, JsonObject member, JsonObject roomInfo) {
			JsonObject data = new JsonObject();
			data.add("roomId", room.get("roomId"));
			data.add("member", member);
			if (roomInfo != null) {
				data.add("roomInfo", roomInfo);
			}
			for (JsonElement other : room.getAsJsonArray("members")) {
				JsonObject o = other.getAsJsonObject();
				if (!o.get("uid").getAsString().equals(member.get("uid").getAsString())
						&& o.get("connectionState").getAsInt() > 0) {
					send(o.get("uid").getAsString(), type, data);
				}
			}
		}
	}

	/** {code:200, data:{roomId}} for a new room whose master is the masterSecret sent; 400 without a uid. */
	private JsonObject createRoom(Map<String, List<String>> form) {
		if (!form.containsKey("uid")) {
			return refusal(400, "uid required");
		}
		JsonObject room = new JsonObject();
		room.addProperty("roomName", form.containsKey("roomName") ? form.get("roomName").get(0) : "");
		room.addProperty("master", form.containsKey("masterSecret") ? form.get("masterSecret").get(0) : form.get("uid").get(0));
		room.add("members", new JsonArray());
		store.add("rtcRooms", room);
		room.addProperty("roomId", room.get("id").getAsString());
		JsonObject data = new JsonObject();
		data.add("roomId", room.get("roomId"));
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 200);
		reply.addProperty("msg", "success");
		reply.add("data", data);
		return reply;
	}

	/**
	 * The media server's publish: the offer becomes the stream of the room and user that the stream URL
	 * names (webrtc://host:port/roomId/uid), in place of one published before, and is answered.
	 */
	private JsonObject publish(JsonObject request) {
		String[] stream = stream(request);
		if (stream == null) {
			return refusal(400, "bad stream url");
		}
		store.all("rtcStreams").removeAll(streams(stream[0], stream[1]));
		JsonObject row = new JsonObject();
		row.addProperty("roomId", stream[0]);
		row.addProperty("uid", stream[1]);
		String offer = offer(request);
		row.addProperty("sdp", offer);
		store.add("rtcStreams", row);
		return answer(offer, null);
	}

	/** The media server's play: the offer is answered with the published stream, which must be there. */
	private JsonObject play(JsonObject request) {
		String[] stream = stream(request);
		List<JsonObject> published = stream == null ? null : streams(stream[0], stream[1]);
		if (published == null || published.isEmpty()) {
			return refusal(404, "stream not found");
		}
		return answer(offer(request), published.get(0).get("sdp").getAsString());
	}

	private List<JsonObject> streams(String roomId, String uid) {
		List<JsonObject> streams = store.where("rtcStreams", "roomId", roomId);
		streams.retainAll(store.where("rtcStreams", "uid", uid));
		return streams;
	}

	/** {roomId, uid} of the request's stream URL, or null. */
	private static String[] stream(JsonObject request) {
		String url = text(request, "streamurl");
		String[] path = url == null ? new String[0] : URI.create(url).getPath().split("/");
		return path.length == 3 && !path[1].isEmpty() && !path[2].isEmpty() ? new String[] { path[1], path[2] } : null;
	}

	/** The offer SDP, under the key that StreamApi sends it with. */
	private static String offer(JsonObject request) {
		return text(request, "");
	}

	private static JsonObject refusal(int code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("msg", msg);
		return reply;
	}

	/**
	 * {code:0, sdp} with an answer to each media section of the offer: to a publish (published null) it
	 * receives what the section sends; to a play it sends the published stream's track of the same kind,
	 * or is inactive when that stream sends none.
	 */
	private static JsonObject answer(String offer, String published) {
		String[] sections = offer.split(SECTION_START);
		StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.nanoTime())
				.append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n").append(lines(sections[0], "a=group:"));
		for (int i = 1; i < sections.length; i++) {
			String media = sections[i];
			String kind = media.substring(2, media.indexOf(' '));
			String source = null;
			for (String section : published == null ? new String[0] : published.split(SECTION_START)) {
				if (section.startsWith("m=" + kind + " ") && (section.contains("a=sendonly") || section.contains("a=sendrecv"))) {
					source = section;
				}
			}
			String direction = published != null ? (source == null ? "inactive" : "sendonly")
					: media.contains("a=sendonly") ? "recvonly" : media.contains("a=recvonly") ? "sendonly" : "inactive";
			sdp.append(media, 0, media.indexOf('\n') + 1).append("c=IN IP4 127.0.0.1\r\n").append(lines(media, "a=mid:"))
					.append("a=").append(direction).append("\r\n").append(source == null ? "" : lines(source, "a=msid:"))
					.append(lines(media, "a=rtpmap:"));
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		reply.addProperty("sdp", sdp.toString());
		return reply;
	}

	/** The lines of the SDP text that start with the prefix. */
	private static String lines(String sdp, String prefix) {
		StringBuilder lines = new StringBuilder();
		for (String line : sdp.split("\r?\n")) {
			if (line.startsWith(prefix)) {
				lines.append(line).append("\r\n");
			}
		}
		return lines.toString();
	}

	private JsonObject room(String roomId) {
		return roomId == null ? null : store.findBy("rtcRooms", "roomId", roomId);
	}

	private static JsonObject member(JsonObject room, String uid) {
		for (JsonElement member : room.getAsJsonArray("members")) {
			if (member.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				return member.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(JsonObject data, String key) {
		return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : null;
	}

	private void send(String uid, String type, JsonObject data) {
		Channel channel = uid == null ? null : peers.get(uid);
		if (channel != null) {
			JsonObject frame = new JsonObject();
			frame.addProperty("type", type);
			frame.add("data", data);
			channel.write(new TextWebSocketFrame(frame.toString()));
		}
	}
}
