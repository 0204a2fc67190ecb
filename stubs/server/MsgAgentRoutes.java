// Stand-in for the message center's agent server, which the server-side calls of com.aldelin.messagecenter.api
// (MsgApi, MsgSecredApi, MsgTokenApi) post JSON to under /msg/agent/api/. It checks signed requests and tokens
// with the library's own validators (it is the caller that hands in BaseMsgTokenApi) and keeps what it accepts.
package server;

import com.aldelin.messagecenter.api.MessageSecredInfo;
import com.aldelin.messagecenter.api.MessageTokenInfo;
import com.aldelin.messagecenter.api.data.AppSecredVO;
import com.aldelin.messagecenter.api.data.TokenRequestVO;
import com.aldelin.messagecenter.api.exception.SecredException;
import com.aldelin.messagecenter.api.exception.TokenException;
import com.aldelin.messagecenter.api.signature.base.BaseMsgTokenApi;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;

/**
 * Collections: "agentApps" {appId, appKey, appSecret} (the apps that may sign requests) and what the calls
 * leave: "agentMessages" (each MessageInfo accepted, with "via": plain, secred or token), "agentCalls"
 * (CallVideoData), "agentChannels" (CallChatChannelData of the channels built and not yet destroyed) and
 * "agentTokens" {token, appKey, userId}. Every reply is a Result {code, msg, data}; 200 is success.
 */
final class MsgAgentRoutes extends BaseMsgTokenApi {
	static final String PATH = "/msg/agent/api/";

	private final Store store;

	private MsgAgentRoutes(Store store) {
		this.store = store;
	}

	static void register(AppServer server, Store store) {
		MsgAgentRoutes agent = new MsgAgentRoutes(store);
		server.routePath(PATH + "sendMsg", request -> agent.accept(request.json(), "plain"));
		server.routePath(PATH + "sendMsgBySecred", agent::sendMsgBySecred);
		server.routePath(PATH + "sendMsgByToken", agent::sendMsgByToken);
		server.routePath(PATH + "callvideo", agent::callVideo);
		server.routePath(PATH + "buildChatChannel", agent::buildChatChannel);
		server.routePath(PATH + "destroyChatChannel", agent::destroyChatChannel);
		server.routePath(PATH + "createToken", request -> agent.token(request, agent::createToken));
		server.routePath(PATH + "refreshToken", request -> agent.token(request, agent::refreshToken));
		server.routePath(PATH + "removeToken", request -> agent.token(request, (appKey, userId) -> {
			agent.removeToken(appKey, userId);
			return null;
		}));
	}

	/** Stores a message of a namespace; data = the stored row. */
	private JsonObject accept(JsonObject message, String via) {
		if (isEmpty(text(message, "namespace"))) {
			return result(400, "消息namespace不能为空", null);
		}
		if (isEmpty(text(message, "msgContent"))) {
			return result(400, "消息内容不能为空", null);
		}
		JsonObject row = message.deepCopy();
		row.addProperty("via", via);
		return result(200, "success", store.add("agentMessages", row));
	}

	/** MessageSecredInfo: the message is kept when its app's secret gives the same signature. */
	private JsonObject sendMsgBySecred(Request request) {
		MessageSecredInfo signed = AppServer.GSON.fromJson(request.json(), MessageSecredInfo.class);
		try {
			if (!validMsg(signed)) {
				return result(401, "签名验证失败", null);
			}
		} catch (SecredException e) {
			return result(400, e.getMessage(), null);
		}
		return accept(AppServer.GSON.toJsonTree(signed.getInfo()).getAsJsonObject(), "secred");
	}

	/** MessageTokenInfo: the message is kept when its token was issued here. */
	private JsonObject sendMsgByToken(Request request) {
		MessageTokenInfo info = AppServer.GSON.fromJson(request.json(), MessageTokenInfo.class);
		try {
			if (!validToken(info.getToken())) {
				return result(401, "token无效", null);
			}
		} catch (TokenException e) {
			return result(400, e.getMessage(), null);
		}
		return accept(request.json().getAsJsonObject("info"), "token");
	}

	/** CallVideoData: a call (or its answer, by convId and status) to a target of a namespace. */
	private JsonObject callVideo(Request request) {
		JsonObject call = request.json();
		if (isEmpty(text(call, "namespace")) || isEmpty(text(call, "targetId"))) {
			return result(400, "namespace或呼叫目标不能为空", null);
		}
		return result(200, "success", store.add("agentCalls", call));
	}

	/** CallChatChannelData: the channel of a namespace now goes to the given host and port. */
	private JsonObject buildChatChannel(Request request) {
		JsonObject channel = request.json();
		String namespace = text(channel, "namespace");
		if (isEmpty(namespace) || isEmpty(text(channel, "host")) || isEmpty(text(channel, "port"))) {
			return result(400, "namespace、主机名和端口不能为空", null);
		}
		store.all("agentChannels").removeAll(store.where("agentChannels", "namespace", namespace));
		return result(200, "success", store.add("agentChannels", channel));
	}

	/** data = the number of channels removed. */
	private JsonObject destroyChatChannel(Request request) {
		List<JsonObject> channels = store.where("agentChannels", "namespace", text(request.json(), "namespace"));
		store.all("agentChannels").removeAll(channels);
		return result(200, "success", new JsonPrimitive(channels.size()));
	}

	/** TokenRequestVO signed by a registered app: runs the operation for its user; data = the token. */
	private JsonObject token(Request request, BiFunction<String, String, String> operation) {
		TokenRequestVO vo = AppServer.GSON.fromJson(request.json(), TokenRequestVO.class);
		try {
			if (!validTokenSign(vo)) {
				return result(401, "签名验证失败", null);
			}
		} catch (SecredException e) {
			return result(400, e.getMessage(), null);
		}
		String token = operation.apply(vo.getAppKey(), vo.getUserId());
		return result(200, "success", token == null ? null : new JsonPrimitive(token));
	}

	@Override
	public AppSecredVO getAppSecredVO(String appKey) {
		JsonObject app = store.findBy("agentApps", "appKey", appKey);
		return app == null ? null : AppServer.GSON.fromJson(app, AppSecredVO.class);
	}

	@Override
	public boolean validToken(String token) throws TokenException {
		if (isEmpty(token)) {
			throw new TokenException("token不能为空");
		}
		return store.findBy("agentTokens", "token", token) != null;
	}

	@Override
	public String getToken(String appKey, String userId) {
		for (JsonObject row : store.where("agentTokens", "userId", userId)) {
			if (appKey.equals(text(row, "appKey"))) {
				return text(row, "token");
			}
		}
		return null;
	}

	/** The user's token of the app, issued now if it has none. */
	@Override
	public String createToken(String appKey, String userId) {
		String token = getToken(appKey, userId);
		if (token == null) {
			token = UUID.randomUUID().toString();
			JsonObject row = new JsonObject();
			row.addProperty("token", token);
			row.addProperty("appKey", appKey);
			row.addProperty("userId", userId);
			store.add("agentTokens", row);
		}
		return token;
	}

	/** A new token in place of the old one. */
	@Override
	public String refreshToken(String appKey, String userId) {
		removeToken(appKey, userId);
		return createToken(appKey, userId);
	}

	@Override
	public void removeToken(String appKey, String userId) {
		store.all("agentTokens").removeIf(row -> appKey.equals(text(row, "appKey")) && userId.equals(text(row, "userId")));
	}

	private static String text(JsonObject row, String field) {
		JsonElement value = row == null ? null : row.get(field);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static JsonObject result(int code, String msg, JsonElement data) {
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("msg", msg);
		result.add("data", data);
		return result;
	}
}
