// Stand-in for the app's own server: platform messages, contacts and my groups (MessageListFragment,
// SendMessageFragment, MessageDetailFragment, ContactsFragment, GroupListFragment, GroupCreateFragment).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collections: "contacts" (the address book; orgLevel is a dictionary id, fromUserId the account
 * behind a contact), "myGroups" (ids from 1001, so a receiver id names a contact or else a group)
 * and "platformMessages" (one row per copy: box "out" for the sender, box "in" for each receiver,
 * ownerId the user whose box holds it).
 */
final class MessageRoutes {

	/** PlatformMessageType.GENERAL_MESSAGE and PlatformMessageSendType.MANUAL_SNED of the app */
	static final int GENERAL_MESSAGE = 0;
	static final int MANUAL_SEND = 0;

	private MessageRoutes() {
	}

	static void register(AppServer server, final Store store) {
		// GridPage<ContactMobileManage> of one organisation level (all levels when blank), by first letter
		server.route("contact_info", request -> {
			request.user();
			String level = request.param("contacterVo.orgLevel");
			List<JsonObject> rows = level == null || level.isEmpty() ? new ArrayList<JsonObject>(store.all("contacts"))
					: store.where("contacts", "orgLevel", level);
			rows.sort(Comparator.comparing(row -> row.get("firstZm").getAsString()));
			JsonObject grid = new JsonObject();
			grid.addProperty("page", 1);
			grid.addProperty("total", 1);
			grid.addProperty("records", rows.size());
			JsonArray array = new JsonArray();
			rows.forEach(array::add);
			grid.add("rows", array);
			return grid;
		});
		// List<ContactMobileManage> {id, name} of my groups
		server.route("find_mygroups", request -> {
			JsonArray groups = new JsonArray();
			for (JsonObject group : store.where("myGroups", "ownerId", request.user().get("id").getAsLong())) {
				JsonObject row = new JsonObject();
				row.add("id", group.get("id"));
				row.add("name", group.get("name"));
				groups.add(row);
			}
			return groups;
		});
		// MyGroup {id, myGroup_name, myGroup_remark, singleContacters [{id, name}]}
		server.route("get_group_members", request -> {
			JsonObject group = myGroup(store, request, request.param("groupId"));
			JsonObject reply = new JsonObject();
			reply.add("id", group.get("id"));
			reply.add("myGroup_name", group.get("name"));
			reply.add("myGroup_remark", group.get("remark"));
			JsonArray members = new JsonArray();
			for (JsonElement id : group.getAsJsonArray("contacterIds")) {
				JsonObject contact = store.find("contacts", id.getAsLong());
				if (contact != null) {
					JsonObject member = new JsonObject();
					member.add("id", contact.get("id"));
					member.add("name", contact.get("name"));
					members.add(member);
				}
			}
			reply.add("singleContacters", members);
			return reply;
		});
		// myGroup.name, myGroup.remark, contacterIdss "3,7,"
		server.route("add_mygroup", request -> {
			JsonObject user = request.user();
			String name = request.param("myGroup.name");
			List<Long> ids = ids(request.param("contacterIdss"));
			if (name == null || name.trim().isEmpty() || ids.isEmpty()) {
				throw new AppServer.Fail(400, "请输入群名称并选择群成员");
			}
			JsonObject group = new JsonObject();
			group.addProperty("id", Math.max(1001, store.nextId("myGroups")));
			group.addProperty("name", name);
			group.addProperty("remark", request.param("myGroup.remark"));
			group.add("ownerId", user.get("id"));
			JsonArray members = new JsonArray();
			ids.forEach(members::add);
			group.add("contacterIds", members);
			store.add("myGroups", group);
			return "true";
		});
		// GridPage<PlatformMessage> of my inbox / outbox; inmsg_search filters the inbox by messageTypes
		server.route("receivemsg_list", request -> Store.page(box(store, request, "in"), request));
		server.route("sendmsg_list", request -> Store.page(box(store, request, "out"), request));
		server.route("inmsg_search", request -> {
			List<String> types = Arrays.asList(String.valueOf(request.param("messageTypes")).split(","));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject row : box(store, request, "in")) {
				if (types.contains(row.get("messageType").getAsString())) {
					rows.add(row);
				}
			}
			return Store.page(rows, request);
		});
		// platformMessage.title|content|messageType|sendType, userReceivers (contact and group ids), files "file"
		server.route("inbox_sendmsg", request -> {
			JsonObject user = request.user();
			Set<JsonObject> contacts = new LinkedHashSet<JsonObject>();
			for (Long id : ids(request.param("userReceivers"))) {
				JsonObject contact = store.find("contacts", id);
				if (contact != null) {
					contacts.add(contact);
				} else {
					for (JsonElement member : myGroup(store, request, String.valueOf(id)).getAsJsonArray("contacterIds")) {
						contacts.add(store.find("contacts", member.getAsLong()));
					}
				}
			}
			contacts.remove(null);
			List<JsonObject> receivers = new ArrayList<JsonObject>();
			List<String> names = new ArrayList<String>();
			for (JsonObject contact : contacts) {
				names.add(contact.get("name").getAsString());
				JsonElement userId = contact.get("fromUserId");
				JsonObject receiver = userId == null || userId.isJsonNull() ? null : store.find("users", userId.getAsLong());
				if (receiver != null) {
					receivers.add(receiver);
				}
			}
			send(store, request, user, receivers, String.join(",", names), null);
			return "true";
		});
		// a reply to platformMessage.replyMessageId goes to platformMessage.receiverId (a user id)
		server.route("inmsg_reply", request -> {
			JsonObject user = request.user();
			JsonObject receiver = store.findBy("users", "id", request.param("platformMessage.receiverId"));
			List<JsonObject> receivers = new ArrayList<JsonObject>();
			if (receiver != null) {
				receivers.add(receiver);
			}
			send(store, request, user, receivers, request.param("platformMessage.receiverNames"),
					request.param("platformMessage.replyMessageId"));
			return "true";
		});
		// marks one message of my inbox as read
		server.route("inmsg_read", request -> {
			myMessage(store, request, request.param("platformMessage.id")).addProperty("readState", 1);
			return "true";
		});
		// removes messages (ids, comma separated) from my boxes
		server.route("inmsg_delete", request -> {
			for (Long id : ids(request.param("ids"))) {
				store.all("platformMessages").remove(myMessage(store, request, String.valueOf(id)));
			}
			return "true";
		});
	}

	/** Keeps an outbox copy for the sender and puts a copy in each receiver's inbox. */
	private static void send(Store store, Request request, JsonObject user, List<JsonObject> receivers,
			String receiverNames, String replyMessageId) {
		String title = request.param("platformMessage.title");
		if (title == null || title.trim().isEmpty()) {
			throw new AppServer.Fail(400, "标题不能为空!");
		}
		if (receivers.isEmpty()) {
			throw new AppServer.Fail(400, "收件人不能为空!");
		}
		JsonObject sender = new JsonObject();
		sender.add("id", user.get("id"));
		sender.add("userName", user.get("userName"));
		sender.add("name", user.get("name"));
		JsonObject message = new JsonObject();
		message.addProperty("title", title);
		message.addProperty("content", request.param("platformMessage.content"));
		message.addProperty("messageType", number(request.param("platformMessage.messageType"), GENERAL_MESSAGE));
		message.addProperty("sendType", number(request.param("platformMessage.sendType"), MANUAL_SEND));
		message.addProperty("sendDateStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		message.add("sendDate", message.get("sendDateStr"));
		message.add("sender", sender);
		message.add("senderName", user.get("name"));
		message.addProperty("receiverNames", receiverNames);
		message.addProperty("replyMessageId", replyMessageId == null ? null : Long.valueOf(replyMessageId));
		message.addProperty("readState", 0);
		long outId = store.nextId("platformMessages"); // the id the sender's copy takes, under which its files are kept
		JsonArray files = new JsonArray();
		for (Request.FilePart part : request.files("file")) {
			JsonObject file = new JsonObject();
			file.addProperty("id", files.size() + 1);
			file.addProperty("fileName", decode(part.filename));
			file.addProperty("fileSize", part.bytes.length);
			file.addProperty("fileActualUrl", "message/" + outId + "/" + file.get("fileName").getAsString());
			files.add(file);
			FileRoutes.keep(store, file.get("fileActualUrl").getAsString(), part.bytes);
		}
		message.add("pmAttachFiles", files);
		message.addProperty("hasAttachFiles", files.size() > 0);
		JsonObject out = message.deepCopy();
		out.addProperty("box", "out");
		out.add("ownerId", user.get("id"));
		out.addProperty("readState", 1);
		out.addProperty("id", outId);
		store.add("platformMessages", out);
		for (JsonObject receiver : receivers) {
			JsonObject in = message.deepCopy();
			in.addProperty("box", "in");
			in.add("ownerId", receiver.get("id"));
			in.add("receiverId", receiver.get("id"));
			store.add("platformMessages", in);
		}
	}

	private static List<JsonObject> box(Store store, Request request, String box) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : store.where("platformMessages", "ownerId", request.user().get("id").getAsLong())) {
			if (box.equals(row.get("box").getAsString())) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static JsonObject myMessage(Store store, Request request, String id) {
		JsonObject row = store.findBy("platformMessages", "id", id);
		if (row == null || !row.get("ownerId").equals(request.user().get("id"))) {
			throw new AppServer.Fail(404, "消息不存在");
		}
		return row;
	}

	private static JsonObject myGroup(Store store, Request request, String id) {
		JsonObject group = store.findBy("myGroups", "id", id);
		if (group == null || !group.get("ownerId").equals(request.user().get("id"))) {
			throw new AppServer.Fail(404, "群组不存在");
		}
		return group;
	}

	private static List<Long> ids(String csv) {
		List<Long> ids = new ArrayList<Long>();
		for (String id : String.valueOf(csv).split(",")) {
			if (id.trim().matches("\\d+")) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		return ids;
	}

	private static int number(String value, int fallback) {
		return value == null || !value.trim().matches("-?\\d+") ? fallback : Integer.parseInt(value.trim());
	}

	private static String decode(String name) {
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return name;
		}
	}
}
