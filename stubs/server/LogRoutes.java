// Stand-in for the app's own server: mood logs with their comments and attachments (MoodLogListFragment,
// MoodLogAdapter, MoodlogEditFragment, MoodCommentActivity) and work logs (WorkLogFragment, WorkLogAdapter,
// WorkLogEditFragment).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Collection "peopleLogs": PeopleLog rows (title, publishDate, address, belonger, contents, summary, organization,
 * createUser (the writer's name), userId (the writer), peopleLogFiles, peopleLogContentFiles, peopleLogSummaryFiles
 * with names only; no file download is served). "commentLogs": CommentLog rows (logId, userId, commentUser,
 * commentTime, comments). A log is answered with its comments (newest first) and commentNums, a comment with its
 * log. "workDiaries": WorkDiary rows (diaryType, a row of the dictionary 日志种类, workTime, workPlace, workContent,
 * workUserName, organization, userId). A list of an organisation holds the rows of it and of those below it.
 */
final class LogRoutes {

	private static final String[] LOG_FIELDS = { "title", "publishDate", "address", "belonger", "contents", "summary" };
	/** The multipart fields of a log's files, with the lists that keep them */
	private static final String[][] FILE_LISTS = { { "attachFiles", "peopleLogFiles" },
			{ "contentAttachFiles", "peopleLogContentFiles" }, { "summaryAttachFiles", "peopleLogSummaryFiles" } };
	private static final String[] DIARY_FIELDS = { "workTime", "workPlace", "workContent", "workUserName" };

	private LogRoutes() {
	}

	static void register(AppServer server, final Store store) {
		// GridPage<PeopleLog>: the user's own logs, cut by the search fields
		server.route("moodlog_list", request -> {
			JsonObject user = request.user();
			return logs(store, request, log -> log.get("userId").equals(user.get("id")));
		});
		// GridPage<PeopleLog>: the logs of the organisation orgId and below
		server.route("sublog_list", request -> {
			request.user();
			JsonObject org = org(store, request.param("orgId"));
			return logs(store, request, log -> within(store, log, org));
		});
		// GridPage<CommentLog>: the user's comments, newest first, each with the log it is on
		server.route("commentlog_list", request -> {
			JsonObject user = request.user();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject comment : store.where("commentLogs", "userId", user.get("id"))) {
				JsonObject log = store.find("peopleLogs", comment.get("logId").getAsLong());
				if (log != null && matches(log, request)) {
					JsonObject row = comment.deepCopy();
					row.add("peopleLog", shown(store, log));
					rows.add(row);
				}
			}
			return Store.page(rows, request);
		});
		server.route("moodlog_view", request -> {
			request.user();
			return shown(store, log(store, request.param("peopleLog.id")));
		});
		// the form (peopleLog.*) and files of a new log of the user, and the service record it is made from
		// (service_record_add_to_mood_log); "true"
		AppServer.Route add = request -> {
			JsonObject user = request.user();
			JsonObject log = new JsonObject();
			log.addProperty("id", store.nextId("peopleLogs"));
			log.add("userId", user.get("id"));
			log.add("createUser", user.get("name"));
			fill(store, log, request);
			if (request.param("peopleLog.serviceRecordId") != null) {
				log.addProperty("serviceRecordId", Long.parseLong(request.param("peopleLog.serviceRecordId")));
			}
			store.add("peopleLogs", log);
			return "true";
		};
		server.route("moodlog_add", add);
		server.route("service_record_add_to_mood_log", add);
		server.route("moodlog_update", request -> {
			fill(store, own(store, request, request.param("peopleLog.id")), request);
			return "true";
		});
		// logIds, comma-separated: the logs go with their comments; "true"
		server.route("moodlog_delete", request -> {
			for (String id : request.param("logIds").split(",")) {
				store.all("peopleLogs").remove(own(store, request, id));
				store.all("commentLogs").removeAll(store.where("commentLogs", "logId", id));
			}
			return "true";
		});
		server.route("attachment_delete", request -> {
			request.user();
			String id = request.param("peopleLogAttachFile.id");
			for (JsonObject log : store.all("peopleLogs")) {
				for (String[] list : FILE_LISTS) {
					JsonArray files = log.getAsJsonArray(list[1]);
					for (int i = 0; i < files.size(); i++) {
						if (files.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
							files.remove(i);
							return "true";
						}
					}
				}
			}
			throw new AppServer.Fail(404, "附件不存在");
		});
		// logId and comment.comments: the user's comment on the log, dated today; "true"
		server.route("commentlog_save", request -> {
			JsonObject user = request.user();
			JsonObject comment = new JsonObject();
			comment.add("logId", log(store, request.param("logId")).get("id"));
			comment.add("userId", user.get("id"));
			comment.add("commentUser", user.get("name"));
			comment.addProperty("commentTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			comment.addProperty("comments", request.param("comment.comments"));
			store.add("commentLogs", comment);
			return "true";
		});

		// GridPage<WorkDiary> of the organisation searchWorkDiaryVo.organization.id, of one type when asked
		server.route("work_log_list", request -> {
			request.user();
			JsonObject org = org(store, request.param("searchWorkDiaryVo.organization.id"));
			String type = request.param("searchWorkDiaryVo.diaryType.id");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject diary : store.all("workDiaries")) {
				if (within(store, diary, org) && (type == null || type.isEmpty()
						|| type.equals(diary.getAsJsonObject("diaryType").get("id").getAsString()))) {
					rows.add(diary);
				}
			}
			return Store.page(rows, request);
		});
		server.route("work_log_manage", request -> {
			request.user();
			return diary(store, request.param("id"));
		});
		// the form (workDiary.*) of a new diary; its id
		server.route("work_log_add", request -> {
			JsonObject user = request.user();
			JsonObject diary = new JsonObject();
			diary.addProperty("id", store.nextId("workDiaries"));
			diary.add("userId", user.get("id"));
			fillDiary(store, diary, request);
			return store.add("workDiaries", diary).get("id").getAsString();
		});
		server.route("work_log_edit", request -> {
			request.user();
			JsonObject diary = diary(store, request.param("workDiary.id"));
			fillDiary(store, diary, request);
			return diary.get("id").getAsString();
		});
		// ids, comma-separated; "true"
		server.route("work_log_delete", request -> {
			request.user();
			for (String id : request.param("ids").split(",")) {
				store.all("workDiaries").remove(diary(store, id));
			}
			return "true";
		});
	}

	private static Object logs(Store store, Request request, Predicate<JsonObject> filter) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject log : store.all("peopleLogs")) {
			if (filter.test(log) && matches(log, request)) {
				rows.add(shown(store, log));
			}
		}
		return Store.page(rows, request);
	}

	/** The search dialog's fields: title, address and belonger contained, published on or before endDate */
	private static boolean matches(JsonObject log, Request request) {
		for (String field : new String[] { "title", "address", "belonger" }) {
			String wanted = request.param("searchPeopleLogVo." + field);
			if (wanted != null && !wanted.trim().isEmpty() && !log.get(field).getAsString().contains(wanted.trim())) {
				return false;
			}
		}
		String end = request.param("searchPeopleLogVo.endDate");
		return end == null || end.isEmpty() || log.get("publishDate").getAsString().compareTo(end) <= 0;
	}

	/** The log with its comments, newest first, and their number */
	private static JsonObject shown(Store store, JsonObject log) {
		JsonObject shown = log.deepCopy();
		List<JsonObject> comments = store.where("commentLogs", "logId", log.get("id"));
		JsonArray newestFirst = new JsonArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			newestFirst.add(comments.get(i));
		}
		shown.add("comments", newestFirst);
		shown.addProperty("commentNums", comments.size());
		return shown;
	}

	/** The form of moodlog_add / moodlog_update, and the files sent with it added to the log's lists */
	private static void fill(Store store, JsonObject log, Request request) {
		for (String field : LOG_FIELDS) {
			log.addProperty(field, request.param("peopleLog." + field));
		}
		log.add("organization", IssueFormRoutes.ref(org(store, request.param("peopleLog.organization.id"))));
		long fileId = 0;
		for (JsonObject other : store.all("peopleLogs")) {
			for (String[] list : FILE_LISTS) {
				for (JsonElement file : other.has(list[1]) ? other.getAsJsonArray(list[1]) : new JsonArray()) {
					fileId = Math.max(fileId, file.getAsJsonObject().get("id").getAsLong());
				}
			}
		}
		for (String[] list : FILE_LISTS) {
			JsonArray files = log.has(list[1]) ? log.getAsJsonArray(list[1]) : new JsonArray();
			for (Request.FilePart part : request.files(list[0])) {
				JsonObject file = new JsonObject();
				file.addProperty("id", ++fileId);
				file.addProperty("fileName", part.filename);
				file.addProperty("fileActualUrl", "peoplelog/" + log.get("id").getAsString() + "/" + part.filename);
				file.add("peopleLogId", log.get("id"));
				files.add(file);
			}
			log.add(list[1], files);
		}
	}

	private static void fillDiary(Store store, JsonObject diary, Request request) {
		for (String field : DIARY_FIELDS) {
			diary.addProperty(field, request.param("workDiary." + field));
		}
		String type = request.param("workDiary.diaryType.id");
		JsonObject dict = type == null || type.isEmpty() ? null : store.find("dictionaries", Long.parseLong(type));
		if (dict == null) {
			throw new AppServer.Fail(400, "请选择日志种类");
		}
		diary.add("diaryType", dict);
		diary.add("organization", IssueFormRoutes.ref(org(store, request.param("workDiary.organization.id"))));
	}

	/** The row of the collection with the id; a 404 with the message when there is none */
	private static JsonObject row(Store store, String collection, String id, String missing) {
		JsonObject row = store.findBy(collection, "id", id);
		if (row == null) {
			throw new AppServer.Fail(404, missing);
		}
		return row;
	}

	private static JsonObject log(Store store, String id) {
		return row(store, "peopleLogs", id, "日志不存在");
	}

	/** A log of the request's user */
	private static JsonObject own(Store store, Request request, String id) {
		JsonObject log = log(store, id);
		if (!log.get("userId").equals(request.user().get("id"))) {
			throw new AppServer.Fail(403, "只能修改本人的日志");
		}
		return log;
	}

	private static JsonObject diary(Store store, String id) {
		return row(store, "workDiaries", id, "工作日志不存在");
	}

	private static JsonObject org(Store store, String id) {
		return row(store, "organizations", id, "组织机构不存在");
	}

	/** The row's organisation is the given one or lies below it */
	private static boolean within(Store store, JsonObject row, JsonObject org) {
		return IssueRoutes.within(store.find("organizations", row.getAsJsonObject("organization").get("id").getAsLong()), org);
	}
}
