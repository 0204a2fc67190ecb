// Stand-in for the app's own server: reporting, editing and handling an issue (DraftEditFragment,
// IssueHandleFragment, MultiSelectHelper) and the dictionaries of the form controls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Works on IssueRoutes' collection "issues". An issue also keeps issueKind, mainCharacters, relatePeopleCount,
 * important, isEmergency, mediate, handleTime, mainPartieList and issueAttachFiles (names only; no file
 * download is served), and dealCode: the next step of its current organisation (61 accept, else handle).
 * Handling codes (dealCode of issue_handle): 11 上报, 21 交办, 31 办理中, 41 回退, 91 结案.
 */
final class IssueFormRoutes {

	static final String[][] OPERATIONS = { { "11", "上报" }, { "21", "交办" }, { "31", "办理中" }, { "41", "回退" },
			{ "91", "结案" } };

	private IssueFormRoutes() {
	}

	static void register(AppServer server, final Store store) {
		// List<PropertyDict> of a dictionary name
		server.route("dicts", request -> {
			JsonArray dicts = new JsonArray();
			for (JsonObject dict : store.where("dictionaries", "domainName", request.param("domainNames"))) {
				dicts.add(dict);
			}
			return dicts;
		});
		// a new issue at its occurrence organisation, waiting to be accepted there; "true"
		server.route("issue_add", request -> {
			JsonObject user = request.user();
			JsonObject issue = new JsonObject();
			long id = store.nextId("issues");
			long stepId = 0;
			for (JsonObject other : store.all("issues")) {
				stepId = Math.max(stepId, other.get("issueStepId").getAsLong());
			}
			issue.addProperty("id", id);
			issue.addProperty("issueId", id);
			issue.addProperty("issueStepId", stepId + 1);
			issue.addProperty("serialNumber", String.format("QS%s%04d", new SimpleDateFormat("yyyy").format(new Date()), id));
			fill(store, issue, request);
			issue.add("currentOrg", issue.get("occurOrg"));
			issue.addProperty("status", IssueRoutes.HANDLING);
			issue.addProperty("supervisionState", 0);
			issue.addProperty("urgent", 0);
			issue.addProperty("dealCode", 61);
			JsonArray logs = new JsonArray();
			logs.add(log(store, user, id * 1000 + 1, null, "新增", issue.get("occurOrg").getAsJsonObject(), request));
			issue.add("issueDealLogs", logs);
			store.add("issues", issue);
			return "true";
		});
		// issue.id, stepId (its current step) and the form; "true"
		server.route("issue_edit", request -> {
			request.user();
			JsonObject issue = store.findBy("issues", "issueId", request.param("issue.id"));
			if (issue == null || !issue.get("issueStepId").getAsString().equals(request.param("stepId"))) {
				throw new AppServer.Fail(404, "事件不存在或已流转");
			}
			fill(store, issue, request);
			return "true";
		});
		server.route("issue_attachment_delete", request -> {
			request.user();
			for (JsonObject issue : store.all("issues")) {
				JsonArray files = issue.getAsJsonArray("issueAttachFiles");
				for (int i = 0; files != null && i < files.size(); i++) {
					if (files.get(i).getAsJsonObject().get("id").getAsString().equals(request.param("attachmentId"))) {
						files.remove(i);
						return "true";
					}
				}
			}
			throw new AppServer.Fail(404, "附件不存在");
		});
		// GetIssueHandleData of the step: what the current organisation can do, and the handling user
		server.route("issue_getHandleData", request -> {
			JsonObject user = request.user();
			JsonObject issue = issue(store, request.param("issueStepId"));
			JsonObject current = store.find("organizations", issue.getAsJsonObject("currentOrg").get("id").getAsLong());
			JsonArray canDo = new JsonArray();
			for (String[] operation : OPERATIONS) {
				boolean possible = "11".equals(operation[0]) ? !current.get("parentId").isJsonNull()
						: "21".equals(operation[0]) ? !store.where("organizations", "parentId", current.get("id")).isEmpty()
						: !"41".equals(operation[0]) || previousOrg(issue) != null;
				if (possible) {
					JsonObject item = new JsonObject();
					item.addProperty("code", Integer.parseInt(operation[0]));
					item.addProperty("desc", operation[1]);
					canDo.add(item);
				}
			}
			JsonObject operation = new JsonObject();
			operation.add("dealOrg", ref(current));
			JsonObject issueRef = new JsonObject();
			issueRef.add("id", issue.get("issueId"));
			issueRef.addProperty("mediate", issue.has("mediate") && issue.get("mediate").getAsBoolean());
			operation.add("issue", issueRef);
			operation.add("dealUserName", user.get("name"));
			operation.add("mobile", user.get("mobile"));
			JsonObject data = new JsonObject();
			data.add("keyId", issue.get("issueStepId"));
			data.add("canDoList", canDo);
			data.add("operation", operation);
			return data;
		});
		// GridPage<AutoCompleteData> of the organisations a report (11) or an assignment (21) can go to
		server.route("issue_hostUnit", request -> targets(store, request, true));
		// GridPage<AutoCompleteData> of the organisations that can be copied in
		server.route("issue_copyTarget", request -> targets(store, request, false));
		// keyId, dealCode 71 and operation.*: logs the reading; "true"
		server.route("issue_read", request -> {
			JsonObject user = request.user();
			JsonObject issue = issue(store, request.param("keyId"));
			JsonArray logs = new JsonArray();
			logs.add(log(store, user, issue.get("issueId").getAsLong() * 1000 + issue.getAsJsonArray("issueDealLogs").size() + 1,
					71L, "阅读", null, request));
			logs.addAll(issue.getAsJsonArray("issueDealLogs"));
			issue.add("issueDealLogs", logs);
			return "true";
		});
	}

	/** The latest log of an IssueCheck carries its current step (DraftEditFragment edits by issueLogs[0].issueStep.id) */
	static void addStep(JsonObject check) {
		JsonArray logs = check.getAsJsonArray("issueLogs").deepCopy();
		if (logs.size() > 0) {
			JsonObject step = new JsonObject();
			step.add("id", check.get("issueStepId"));
			logs.get(0).getAsJsonObject().add("issueStep", step);
		}
		check.add("issueLogs", logs);
	}

	/** What a handling code (or 61, accept) does to the issue; IssueRoutes' issue_handle then logs it */
	static void deal(Store store, JsonObject issue, String code, Request request) {
		String target = request.param("operation.targeOrg.id");
		if ("61".equals(code)) {
			issue.addProperty("dealCode", 31);
		} else if (("11".equals(code) || "21".equals(code)) && target != null && !target.isEmpty()) {
			issue.add("currentOrg", ref(store.find("organizations", Long.parseLong(target.split(",")[0]))));
			issue.addProperty("dealCode", 61);
		} else if ("41".equals(code) && previousOrg(issue) != null) {
			issue.add("currentOrg", previousOrg(issue));
			issue.addProperty("dealCode", 61);
		} else if ("91".equals(code)) {
			issue.addProperty("status", IssueRoutes.COMPLETED);
			issue.remove("dealCode");
		}
	}

	/** The form of issue_add / issue_edit, in the shape issue_info hands back */
	private static void fill(Store store, JsonObject issue, Request request) {
		for (String field : new String[] { "subject", "occurLocation", "occurDate", "hours", "issueContent", "mainCharacters",
				"handleTime" }) {
			if (request.param("issue." + field) != null) {
				issue.addProperty(field, request.param("issue." + field));
			}
		}
		String count = request.param("issue.relatePeopleCount");
		issue.addProperty("relatePeopleCount", count == null || count.isEmpty() ? 0 : Integer.parseInt(count));
		issue.addProperty("important", Boolean.parseBoolean(request.param("issue.important")));
		issue.addProperty("isEmergency", Boolean.parseBoolean(request.param("issue.isEmergency")));
		issue.addProperty("mediate", Boolean.parseBoolean(request.param("issue.mediate")));
		String kind = request.param("issue.issueKind.id");
		if (kind != null && !kind.isEmpty()) {
			issue.add("issueKind", store.find("dictionaries", Long.parseLong(kind)));
		}
		JsonObject org = store.findBy("organizations", "id", request.param("issue.occurOrg.id"));
		if (org == null) {
			throw new AppServer.Fail(400, "请选择发生地点所属部门");
		}
		issue.add("occurOrg", ref(org));
		JsonArray types = new JsonArray();
		String selected = request.param("selectedTypes");
		for (String typeId : selected == null || selected.isEmpty() ? new String[0] : selected.split(",")) {
			JsonObject dict = store.find("dictionaries", Long.parseLong(typeId));
			if (dict == null) {
				throw new AppServer.Fail(400, "事件类型不存在：" + typeId);
			}
			JsonObject type = new JsonObject();
			type.add("id", dict.get("id"));
			type.add("issueTypeName", dict.get("displayName"));
			JsonObject domain = new JsonObject();
			domain.add("id", dict.get("typeId"));
			type.add("issueTypeDomain", domain);
			types.add(type);
		}
		issue.add("issueTypes", types);
		JsonArray parties = new JsonArray();
		for (int i = 0; request.param("mainParties[" + i + "].partyName") != null; i++) {
			JsonObject party = new JsonObject();
			for (String field : new String[] { "partyName", "certifivateNumber", "partyLinkPattern", "partyAddress" }) {
				party.addProperty(field, request.param("mainParties[" + i + "]." + field));
			}
			party.add("certifivateType", store.find("dictionaries", Long.parseLong(request.param("mainParties[" + i + "].certifivateType.id"))));
			parties.add(party);
		}
		if (parties.size() > 0 || !issue.has("mainPartieList")) {
			issue.add("mainPartieList", parties);
		}
		JsonArray files = issue.has("issueAttachFiles") ? issue.getAsJsonArray("issueAttachFiles") : new JsonArray();
		for (List<Request.FilePart> parts : request.files().values()) {
			for (Request.FilePart part : parts) {
				JsonObject file = new JsonObject();
				file.addProperty("id", issue.get("issueId").getAsLong() * 100 + files.size() + 1);
				file.addProperty("fileName", part.filename);
				file.addProperty("fileActualUrl", "issue/" + issue.get("issueId").getAsString() + "/" + part.filename);
				files.add(file);
			}
		}
		issue.add("issueAttachFiles", files);
	}

	private static JsonObject targets(Store store, Request request, boolean hostUnit) {
		request.user();
		JsonObject issue = issue(store, request.param("keyId"));
		JsonObject current = store.find("organizations", issue.getAsJsonObject("currentOrg").get("id").getAsLong());
		List<String> except = Arrays.asList(request.param("exceptIds") == null ? new String[0] : request.param("exceptIds").split(","));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		// the organisations of the data are all administrative: functional departments (adminTarget false) have none
		if (!"false".equals(request.param("adminTarget"))) {
			for (JsonObject org : store.all("organizations")) {
				boolean target = !hostUnit ? !org.get("id").equals(current.get("id"))
						: "11".equals(request.param("dealCode")) ? org.get("id").equals(current.get("parentId"))
						: "21".equals(request.param("dealCode")) && current.get("id").equals(org.get("parentId"));
				if (target && !except.contains(org.get("id").getAsString())) {
					JsonObject row = new JsonObject();
					row.add("label", org.get("orgName"));
					row.addProperty("value", org.get("id").getAsString());
					rows.add(row);
				}
			}
		}
		return Store.page(rows, request);
	}

	/** The organisation that passed the issue to its current one, or null */
	private static JsonObject previousOrg(JsonObject issue) {
		JsonElement current = issue.getAsJsonObject("currentOrg").get("id");
		for (JsonElement log : issue.getAsJsonArray("issueDealLogs")) {
			JsonObject dealOrg = log.getAsJsonObject().getAsJsonObject("dealOrg");
			if (!dealOrg.get("id").equals(current)) {
				return dealOrg;
			}
		}
		return null;
	}

	private static JsonObject log(Store store, JsonObject user, long id, Long dealType, String description, JsonObject dealOrg,
			Request request) {
		JsonObject log = new JsonObject();
		log.addProperty("id", id);
		log.addProperty("dealType", dealType);
		log.addProperty("dealDescription", description);
		log.addProperty("dealTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		log.addProperty("createUser", user.get("name").getAsString());
		String orgId = request.param("operation.dealOrg.id");
		log.add("dealOrg", dealOrg != null ? dealOrg
				: ref(store.find("organizations", orgId == null ? user.get("orgId").getAsLong() : Long.parseLong(orgId))));
		log.addProperty("dealUserName", request.param("operation.dealUserName") == null ? user.get("name").getAsString()
				: request.param("operation.dealUserName"));
		log.addProperty("mobile", request.param("operation.mobile"));
		log.addProperty("content", request.param("operation.content") == null ? request.param("issue.issueContent")
				: request.param("operation.content"));
		return log;
	}

	private static JsonObject issue(Store store, String stepId) {
		JsonObject issue = store.findBy("issues", "issueStepId", stepId);
		if (issue == null) {
			throw new AppServer.Fail(404, "事件不存在");
		}
		return issue;
	}

	/** {id, orgName} of an organisation, as the app's beans carry it */
	static JsonObject ref(JsonObject org) {
		JsonObject ref = new JsonObject();
		ref.add("id", org.get("id"));
		ref.add("orgName", org.get("orgName"));
		return ref;
	}
}
