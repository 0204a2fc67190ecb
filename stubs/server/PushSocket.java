// Stand-in for the business push server (the real one can't be had): the TLS socket MessageService connects to.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * On 127.0.0.1:8001 (the port MessageService names), with a self-signed key made by keytool once per
 * process. Unframed JSON packets {type, content, namespace}, one per write: a "connect" packet whose
 * content is {"clientId": userId} is answered with the content "OK", a raw "ping" with "ping". A connected
 * user is pushed what the server's state newly gives them: a platform message in their inbox, an issue
 * handed to their organisation. What was theirs at their first connect is not pushed. The connected
 * client ids stand in the store's collection "pushClients".
 */
final class PushSocket {

	static final int PORT = 8001;
	private static final String NAMESPACE = "product.message:connect";
	private static SSLContext context;

	private final Store store;
	private final SSLServerSocket server;
	private final Thread acceptor = new Thread(this::accept, "push-socket");
	private final Map<String, Socket> clients = new HashMap<String, Socket>();
	/** keys (message, or issue and organisation) already pushed, or present at the first connect, by client id */
	private final Map<String, Set<String>> pushed = new HashMap<String, Set<String>>();

	private PushSocket(Store store) throws IOException {
		this.store = store;
		server = (SSLServerSocket) sslContext().getServerSocketFactory().createServerSocket();
		server.setReuseAddress(true);
		try {
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		} catch (BindException e) {
			// a second server of this process (another port) has no push socket
			server.close();
			return;
		}
		acceptor.start();
	}

	static PushSocket start(Store store) throws IOException {
		return new PushSocket(store);
	}

	private static synchronized SSLContext sslContext() throws IOException {
		if (context == null) {
			File dir = Files.createTempDirectory("push-key").toFile();
			File file = new File(dir, "push.p12");
			char[] password = "push-socket".toCharArray();
			try {
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "push", "-keyalg", "EC", "-keysize", "256", "-dname", "CN=127.0.0.1", "-validity", "2",
						"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(password))
						.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(file)) {
					keys.load(in, password);
				}
				KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				factory.init(keys, password);
				context = SSLContext.getInstance("TLS");
				context.init(factory.getKeyManagers(), null, null);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			} finally {
				file.delete();
				dir.delete();
			}
		}
		return context;
	}

	void stop() {
		try {
			server.close();
			// the port is free once the blocked accept has returned
			acceptor.join(5000);
		} catch (IOException | InterruptedException e) {
			// already closed
		}
		synchronized (store) {
			for (Socket client : clients.values()) {
				close(client);
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				new Thread(() -> serve(client), "push-client").start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Each read is one packet, as the client writes them. */
	private void serve(Socket socket) {
		String clientId = null;
		byte[] buffer = new byte[8192];
		try (InputStream in = socket.getInputStream()) {
			for (int n; (n = in.read(buffer)) > 0;) {
				String text = new String(buffer, 0, n, StandardCharsets.UTF_8);
				if (text.contains("ping")) {
					write(socket, "ping");
					continue;
				}
				JsonObject packet = JsonParser.parseString(text).getAsJsonObject();
				if ("connect".equals(packet.get("type").getAsString())) {
					clientId = JsonParser.parseString(packet.get("content").getAsString()).getAsJsonObject()
							.get("clientId").getAsString();
					connected(clientId, socket);
				}
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent what is no packet
		} finally {
			close(socket);
			if (clientId != null) {
				synchronized (store) {
					if (clients.get(clientId) == socket) {
						clients.remove(clientId);
						store.all("pushClients").removeAll(store.where("pushClients", "clientId", clientId));
					}
				}
			}
		}
	}

	private void connected(String clientId, Socket socket) throws IOException {
		write(socket, packet("OK"));
		synchronized (store) {
			Socket old = clients.put(clientId, socket);
			if (old != null) {
				close(old);
			}
			if (store.findBy("pushClients", "clientId", clientId) == null) {
				JsonObject row = new JsonObject();
				row.addProperty("clientId", clientId);
				store.add("pushClients", row);
			}
			if (!pushed.containsKey(clientId)) {
				pushed.put(clientId, new LinkedHashSet<String>(due(clientId).keySet()));
			}
			changed();
		}
	}

	/** Called with the store locked after each request: pushes each connected user what is newly theirs. */
	void changed() {
		for (Map.Entry<String, Socket> client : clients.entrySet()) {
			Set<String> done = pushed.get(client.getKey());
			for (Map.Entry<String, JsonObject> item : due(client.getKey()).entrySet()) {
				if (done.add(item.getKey())) {
					try {
						write(client.getValue(), packet(item.getValue().toString()));
					} catch (IOException e) {
						close(client.getValue());
					}
				}
			}
		}
	}

	/** The push contents (as AnalyPushMsgReceiver reads them) of what the user now has, by key. */
	private Map<String, JsonObject> due(String clientId) {
		Map<String, JsonObject> due = new HashMap<String, JsonObject>();
		JsonObject user = store.findBy("users", "id", clientId);
		if (user == null) {
			return due;
		}
		for (JsonObject message : store.where("platformMessages", "ownerId", clientId)) {
			if ("in".equals(message.get("box").getAsString())) {
				due.put("message:" + message.get("id"),
						content("人工发送消息", "短消息", message.get("id").getAsString(), ""));
			}
		}
		for (JsonObject issue : store.where("issues", "status", IssueRoutes.HANDLING)) {
			if (issue.getAsJsonObject("currentOrg").get("id").equals(user.get("orgId"))) {
				JsonElement urgent = issue.get("urgent");
				due.put("issue:" + issue.get("issueId") + ":" + user.get("orgId"),
						content("事件消息", "事件", issue.get("issueId").getAsString(),
								urgent != null && urgent.getAsInt() == 1 ? "重大事项提醒" : "待办事项提醒"));
			}
		}
		return due;
	}

	private static JsonObject content(String messageType, String modleType, String modleId, String issueType) {
		JsonObject content = new JsonObject();
		content.addProperty("messageType", messageType);
		content.addProperty("modleType", modleType);
		content.addProperty("modleId", modleId);
		content.addProperty("issueType", issueType);
		content.addProperty("issueStatus", issueType.isEmpty() ? "" : "待受理");
		return content;
	}

	private static String packet(String content) {
		JsonObject packet = new JsonObject();
		packet.addProperty("type", "message");
		packet.addProperty("content", content);
		packet.addProperty("namespace", NAMESPACE);
		return packet.toString();
	}

	private static void write(Socket socket, String text) throws IOException {
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
