// Stand-in for the app's own server: the issue lists, row actions and statistics (IssueFragment, IssueListAdapter,
// StatisticsFragment).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Collection "issues": one row per issue in the app's Issue shape (issueId, issueStepId, subject, occurDate,
 * occurOrg, currentOrg, status 1 handling / 2 completed, supervisionState, urgent, issueTypes with their
 * issueTypeDomain 1 矛盾纠纷 / 2 治安隐患 / 3 民生服务, issueDealLogs newest first, issueEvaluate).
 * A list is for the organisation of the request's orgId (the user's own when absent).
 */
final class IssueRoutes {

	static final int HANDLING = 1;
	static final int COMPLETED = 2;

	/** The deal codes the list's row actions send to issue_handle, with their log text */
	private static final Map<String, String> DEALS = new LinkedHashMap<String, String>();

	static {
		DEALS.put("81", "普通督办");
		DEALS.put("83", "黄牌督办");
		DEALS.put("86", "红牌督办");
		DEALS.put("88", "取消督办");
		DEALS.put("51", "批示");
		DEALS.put("1001", "加急");
		DEALS.put("1011", "取消加急");
		// accept and the handling codes of IssueFormRoutes
		DEALS.put("61", "受理");
		for (String[] operation : IssueFormRoutes.OPERATIONS) {
			DEALS.put(operation[0], operation[1]);
		}
	}

	private IssueRoutes() {
	}

	static void register(AppServer server, final Store store) {
		// GridPage<Issue>: the five lists, each cut by the search fields
		server.route("issue_list", request -> list(store, request,
				(org, issue) -> !completed(issue) && org.get("id").equals(issue.getAsJsonObject("currentOrg").get("id"))));
		server.route("issue_donelist", request -> list(store, request,
				(org, issue) -> !completed(issue) && dealtBy(issue, org) && !org.get("id").equals(issue.getAsJsonObject("currentOrg").get("id"))));
		// given an issueId (a pushed completed issue), its IssueCheck as issue_info answers
		server.route("issue_Completedlist", request -> request.param("issueId") != null ? check(store, request)
				: list(store, request, (org, issue) -> completed(issue) && dealtBy(issue, org)));
		server.route("issue_JurisdictionsNeedDolist", request -> list(store, request,
				(org, issue) -> !completed(issue) && within(store, issue, org)));
		server.route("issue_JurisdictionsCompletedIssueslist", request -> list(store, request,
				(org, issue) -> completed(issue) && within(store, issue, org)));
		// IssueCheck: the issue with its step, deal code and logs, and the issue itself as issueNew
		server.route("issue_info", request -> check(store, request));
		// IssueLogNew that fills the action dialog: the user as the one who deals, the issue it is about
		server.route("issue_accept", request -> {
			JsonObject user = request.user();
			JsonObject issue = issue(store, "issueStepId", request.param("keyId"));
			JsonObject log = new JsonObject();
			log.addProperty("dealUserName", user.get("name").getAsString());
			log.add("mobile", user.get("mobile"));
			log.add("dealOrg", org(store, user.get("orgId").getAsLong()));
			JsonObject ref = new JsonObject();
			ref.add("id", issue.get("issueId"));
			log.add("issue", ref);
			return log;
		});
		// keyId (the step), dealCode and operation.*: applies the code and logs it; "true"
		server.route("issue_handle", request -> {
			JsonObject user = request.user();
			JsonObject issue = issue(store, "issueStepId", request.param("keyId"));
			String code = request.param("dealCode");
			if (!DEALS.containsKey(code)) {
				throw new AppServer.Fail(400, "不支持的操作：" + code);
			}
			IssueFormRoutes.deal(store, issue, code, request);
			if ("81".equals(code) || "83".equals(code) || "86".equals(code) || "88".equals(code)) {
				issue.addProperty("supervisionState", "81".equals(code) ? 1 : "83".equals(code) ? 100 : "86".equals(code) ? 200 : 0);
			} else if ("1001".equals(code) || "1011".equals(code)) {
				issue.addProperty("urgent", "1001".equals(code) ? 1 : 0);
			}
			JsonObject log = new JsonObject();
			log.addProperty("id", issue.get("issueId").getAsLong() * 1000 + issue.getAsJsonArray("issueDealLogs").size() + 1);
			log.addProperty("dealType", Long.parseLong(code));
			log.addProperty("dealDescription", DEALS.get(code));
			log.addProperty("dealTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			log.addProperty("createUser", user.get("name").getAsString());
			String orgId = request.param("operation.dealOrg.id");
			log.add("dealOrg", org(store, orgId == null ? user.get("orgId").getAsLong() : Long.parseLong(orgId)));
			log.addProperty("dealUserName", request.param("operation.dealUserName") == null ? user.get("name").getAsString()
					: request.param("operation.dealUserName"));
			log.addProperty("mobile", request.param("operation.mobile"));
			log.addProperty("content", request.param("operation.content"));
			// the names of the operation's files (attachments and recordings)
			JsonArray files = new JsonArray();
			for (Request.FilePart part : request.files("file")) {
				files.add(part.filename);
			}
			log.add("fileNames", files);
			JsonArray logs = new JsonArray();
			logs.add(log);
			logs.addAll(issue.getAsJsonArray("issueDealLogs"));
			issue.add("issueDealLogs", logs);
			return "true";
		});
		server.route("issue_delete", request -> {
			request.user();
			store.all("issues").remove(issue(store, "issueId", request.param("keyId")));
			return "true";
		});
		// IssueEvaluate of the issue; id 0 while it has none
		server.route("issue_evaluate", request -> {
			request.user();
			JsonObject issue = issue(store, "issueId", request.param("issueEvaluate.issue.id"));
			if (issue.has("issueEvaluate")) {
				return issue.get("issueEvaluate");
			}
			JsonObject none = new JsonObject();
			none.addProperty("id", 0);
			return none;
		});
		// saves the evaluation of a completed issue; "true"
		server.route("issue_getEvaluateInfo", request -> {
			request.user();
			JsonObject issue = issue(store, "issueId", request.param("issueEvaluate.issue.id"));
			if (!completed(issue)) {
				throw new AppServer.Fail(400, "事件尚未办结");
			}
			JsonObject evaluate = new JsonObject();
			evaluate.addProperty("id", issue.get("issueId").getAsLong());
			evaluate.addProperty("evaluateType", Integer.parseInt(request.param("issueEvaluate.evaluateType")));
			evaluate.addProperty("evaluateTime", request.param("issueEvaluate.evaluateTime"));
			evaluate.addProperty("evaluateContent", request.param("issueEvaluate.evaluateContent"));
			issue.add("issueEvaluate", evaluate);
			return "true";
		});
		// NewIssueStatistic of the month: per type domain, issues still handled (Todo) and completed (Done)
		server.route("getissueclassify_statistics", request -> {
			JsonObject counts = new JsonObject();
			String[] names = { "contract", "security", "peoplelive" };
			for (String name : names) {
				counts.addProperty(name + "Todo", 0);
				counts.addProperty(name + "Done", 0);
			}
			for (JsonObject issue : month(store, request)) {
				int domain = domain(issue);
				if (domain >= 1 && domain <= 3) {
					String key = names[domain - 1] + (completed(issue) ? "Done" : "Todo");
					counts.addProperty(key, counts.get(key).getAsInt() + 1);
				}
			}
			return counts;
		});
		// IssueStatistic of the month: added, completed, assisted (dealt by more than the org it occurred in),
		// left over, supervisions, and points taken off (1 a yellow card, 2 a red one)
		server.route("getissuecomposite_statistics", request -> {
			List<JsonObject> issues = month(store, request);
			double completed = 0, assistHandle = 0, assistClose = 0, supervise = 0, score = 0;
			for (JsonObject issue : issues) {
				Set<JsonElement> dealers = new HashSet<JsonElement>();
				for (JsonElement log : issue.getAsJsonArray("issueDealLogs")) {
					JsonObject l = log.getAsJsonObject();
					dealers.add(l.getAsJsonObject("dealOrg").get("id"));
					long type = l.get("dealType").isJsonNull() ? 0 : l.get("dealType").getAsLong();
					supervise += type == 81 || type == 83 || type == 86 ? 1 : 0;
					score += type == 83 ? 1 : type == 86 ? 2 : 0;
				}
				boolean assisted = dealers.size() > 1;
				completed += completed(issue) ? 1 : 0;
				assistHandle += assisted && !completed(issue) ? 1 : 0;
				assistClose += assisted && completed(issue) ? 1 : 0;
			}
			JsonObject counts = new JsonObject();
			counts.addProperty("issueadd", (double) issues.size());
			counts.addProperty("completed", completed);
			counts.addProperty("assisthandle", assistHandle);
			counts.addProperty("assistclose", assistClose);
			counts.addProperty("monthlegacy", issues.size() - completed);
			counts.addProperty("supervise", supervise);
			counts.addProperty("score", score);
			return counts;
		});
	}

	private interface IssueFilter {
		boolean test(JsonObject org, JsonObject issue);
	}

	/** The IssueCheck of the request's issueId */
	private static JsonObject check(Store store, Request request) {
		request.user();
		JsonObject issue = issue(store, "issueId", request.param("issueId"));
		JsonObject check = issue.deepCopy();
		check.addProperty("keyId", issue.get("issueStepId").getAsLong());
		check.addProperty("dealCode", issue.has("dealCode") ? issue.get("dealCode").getAsLong() : 61);
		check.add("issueLogs", issue.get("issueDealLogs"));
		IssueFormRoutes.addStep(check);
		check.add("issueNew", issue.deepCopy());
		return check;
	}

	private static Object list(Store store, Request request, IssueFilter filter) {
		JsonObject user = request.user();
		String orgId = request.param("orgId");
		JsonObject org = store.find("organizations", orgId == null || orgId.isEmpty() || "null".equals(orgId)
				? user.get("orgId").getAsLong() : Long.parseLong(orgId));
		if (org == null) {
			throw new AppServer.Fail(404, "组织机构不存在");
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject issue : store.all("issues")) {
			if (filter.test(org, issue) && matches(issue, request)) {
				rows.add(issue);
			}
		}
		return Store.page(rows, request);
	}

	/** The search dialog's fields: texts contained, occurDate within [occurFrom, occurEnd] */
	private static boolean matches(JsonObject issue, Request request) {
		Predicate<String[]> contains = field -> field[1] == null || field[1].trim().isEmpty()
				|| (issue.has(field[0]) && issue.get(field[0]).getAsString().contains(field[1].trim()));
		String date = issue.get("occurDate").getAsString();
		String from = request.param("searchIssueVo.occurFrom");
		String end = request.param("searchIssueVo.occurEnd");
		return contains.test(new String[] { "subject", request.param("searchIssueVo.subject") })
				&& contains.test(new String[] { "occurLocation", request.param("searchIssueVo.occurLocation") })
				&& contains.test(new String[] { "serialNumber", request.param("searchIssueVo.serialNumber") })
				&& (from == null || from.isEmpty() || date.compareTo(from) >= 0)
				&& (end == null || end.isEmpty() || date.compareTo(end) <= 0);
	}

	/** The issues that occurred in the request's organisation (or below) in issueStatistic.year / .month */
	private static List<JsonObject> month(Store store, Request request) {
		request.user();
		JsonObject org = store.findBy("organizations", "id", request.param("orgId"));
		if (org == null) {
			throw new AppServer.Fail(404, "组织机构不存在");
		}
		String prefix = String.format("%s-%02d", request.param("issueStatistic.year"),
				Integer.parseInt(request.param("issueStatistic.month")));
		List<JsonObject> issues = new ArrayList<JsonObject>();
		for (JsonObject issue : store.all("issues")) {
			if (issue.get("occurDate").getAsString().startsWith(prefix) && within(store, issue, org)) {
				issues.add(issue);
			}
		}
		return issues;
	}

	private static JsonObject issue(Store store, String field, String value) {
		JsonObject issue = store.findBy("issues", field, value);
		if (issue == null) {
			throw new AppServer.Fail(404, "事件不存在");
		}
		return issue;
	}

	/** {id, orgName} of an organisation, as the app's beans carry it */
	static JsonObject org(Store store, long id) {
		return IssueFormRoutes.ref(store.find("organizations", id));
	}

	private static boolean completed(JsonObject issue) {
		return issue.get("status").getAsInt() == COMPLETED;
	}

	private static boolean dealtBy(JsonObject issue, JsonObject org) {
		for (JsonElement log : issue.getAsJsonArray("issueDealLogs")) {
			if (org.get("id").equals(log.getAsJsonObject().getAsJsonObject("dealOrg").get("id"))) {
				return true;
			}
		}
		return false;
	}

	/** The issue occurred in the organisation or one below it */
	private static boolean within(Store store, JsonObject issue, JsonObject org) {
		return within(store.find("organizations", issue.getAsJsonObject("occurOrg").get("id").getAsLong()), org);
	}

	/** The organisation is the other one or lies below it: its internal code starts with the other's */
	static boolean within(JsonObject org, JsonObject other) {
		return org.get("orgInternalCode").getAsString().startsWith(other.get("orgInternalCode").getAsString());
	}

	private static int domain(JsonObject issue) {
		JsonArray types = issue.getAsJsonArray("issueTypes");
		return types == null || types.size() == 0 ? 0
				: types.get(0).getAsJsonObject().getAsJsonObject("issueTypeDomain").get("id").getAsInt();
	}
}
