// Stand-in for the app's own server: the login-chain routes (LoginActivity, LaunchActivity, ChangePasswordFragment, AnalyPushMsgReceiver).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class LoginRoutes {

	private LoginRoutes() {
	}

	static void register(AppServer server, final Store store) {
		// {"code":200,"msg":..,"data":{"token","firstLogin"}}; otherwise msg is a JSON whose userName is the error shown
		server.route("login_new", request -> {
			JsonObject user = store.findBy("users", "userName", request.param("userName"));
			if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
				JsonObject error = new JsonObject();
				error.addProperty("userName", request.param("userName") == null ? "请输入用户名和密码" : "用户名或密码错误");
				JsonObject reply = new JsonObject();
				reply.addProperty("code", 400);
				reply.addProperty("msg", error.toString());
				return reply;
			}
			if (!user.has("token") || user.get("token").isJsonNull()) {
				user.addProperty("token", UUID.randomUUID().toString());
			}
			JsonObject data = new JsonObject();
			data.add("token", user.get("token"));
			data.addProperty("firstLogin", user.has("firstLogin") && user.get("firstLogin").getAsBoolean());
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 200);
			reply.addProperty("msg", "success");
			reply.add("data", data);
			return reply;
		});
		// OrganizationList {currentOrg, childOrgList} of orgId, or of the user's organization
		server.route("org_info", request -> {
			JsonObject user = request.user();
			String orgId = request.param("orgId");
			JsonObject org = orgId == null || orgId.isEmpty() ? store.find("organizations", user.get("orgId").getAsLong())
					: store.findBy("organizations", "id", orgId);
			if (org == null) {
				throw new AppServer.Fail(404, "组织机构不存在");
			}
			JsonArray children = new JsonArray();
			for (JsonObject child : store.where("organizations", "parentId", org.get("id").getAsLong())) {
				children.add(child);
			}
			JsonObject list = new JsonObject();
			list.add("currentOrg", org);
			list.add("childOrgList", children);
			return list;
		});
		// User: the account without its password, token, permissions or flags, with its organization inlined
		server.route("get_user_info", request -> {
			JsonObject user = request.user().deepCopy();
			for (String secret : new String[] { "password", "token", "permissions", "firstLogin", "orgId" }) {
				user.remove(secret);
			}
			user.add("organization", store.find("organizations", request.user().get("orgId").getAsLong()));
			return user;
		});
		// String[] of permission names; [] marks an admin
		server.route("get_user_permission", request -> {
			JsonObject user = request.user();
			return user.has("isAdmin") && user.get("isAdmin").getAsBoolean() ? new JsonArray()
					: user.getAsJsonArray("permissions");
		});
		// {"messages":[{"id","content":"<json text>"}]}: the user's pending push messages
		server.route("get_msg", request -> {
			JsonArray messages = new JsonArray();
			for (JsonObject message : store.where("messages", "userId", request.user().get("id").getAsLong())) {
				JsonObject row = new JsonObject();
				row.add("id", message.get("id"));
				JsonElement content = message.get("content");
				row.addProperty("content", content.isJsonPrimitive() ? content.getAsString() : content.toString());
				messages.add(row);
			}
			JsonObject reply = new JsonObject();
			reply.add("messages", messages);
			return reply;
		});
		server.route("delete_msg", request -> {
			store.all("messages").removeAll(store.where("messages", "userId", request.user().get("id").getAsLong()));
			return "true";
		});
		// oldPassword, currentPassword, validatePassword; any non-200 reply goes to onFail
		server.route("update_pwd", request -> {
			JsonObject user = request.user();
			String current = request.param("currentPassword");
			if (!user.get("password").getAsString().equals(request.param("oldPassword"))) {
				throw new AppServer.Fail(400, "当前密码不正确");
			}
			if (current == null || current.isEmpty() || !current.equals(request.param("validatePassword"))) {
				throw new AppServer.Fail(400, "新密码和确认密码不一致");
			}
			user.addProperty("password", current);
			user.addProperty("firstLogin", false);
			return "true";
		});
	}
}
