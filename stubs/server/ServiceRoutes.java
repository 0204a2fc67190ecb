// Stand-in for the app's own server: service records, the service teams' members and the service objects they are
// picked from (ServiceRecordAddFragment, ServiceRecordDetailFragment, SearchServiceObjFragment), and the global
// search (SearchResultAdapter).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Collections "serviceTeams" ({id, teamName, orgId, members [{memberId, name}]}), "serviceObjects" (ServiceObjectVo
 * rows with objectBigType and orgId) and "serviceRecords" (ServiceRecordVo rows, the organisation inlined).
 */
final class ServiceRoutes {

	private ServiceRoutes() {
	}

	static void register(AppServer server, final Store store) {
		// GridPage<ServiceRecordVo>, newest first: the user's organisation (sameGrade), the ones right below it
		// (directJurisdiction) or all within it (allJurisdiction), cut by a contained object name
		server.route("service_record_list", request -> {
			JsonObject org = store.find("organizations", request.user().get("orgId").getAsLong());
			String level = request.param("serviceRecordVo.displayLevel");
			String objects = request.param("serviceRecordVo.serviceObjects");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject record : store.all("serviceRecords")) {
				JsonObject at = store.find("organizations", record.getAsJsonObject("organization").get("id").getAsLong());
				boolean inLevel = "directJurisdiction".equals(level) ? org.get("id").equals(at.get("parentId"))
						: "allJurisdiction".equals(level) ? IssueRoutes.within(at, org) : org.get("id").equals(at.get("id"));
				if (inLevel && (objects == null || record.get("serviceObjects").getAsString().contains(objects))) {
					rows.add(0, record);
				}
			}
			return Store.page(rows, request);
		});
		server.route("service_record_before_update", request -> {
			request.user();
			return record(store, request.param("serviceRecord.id"));
		});
		// the multipart form of a new record; "true"
		server.route("service_record_add", request -> {
			request.user();
			JsonObject record = new JsonObject();
			record.addProperty("id", store.nextId("serviceRecords"));
			record.add("serviceRecordAttachments", new JsonArray());
			fill(store, record, request);
			store.add("serviceRecords", record);
			return "true";
		});
		server.route("service_record_edit", request -> {
			request.user();
			fill(store, record(store, request.param("serviceRecord.id")), request);
			return "true";
		});
		server.route("servicerecord_attachment_delete", request -> {
			request.user();
			for (JsonObject record : store.all("serviceRecords")) {
				JsonArray files = record.getAsJsonArray("serviceRecordAttachments");
				for (int i = files.size() - 1; i >= 0; i--) {
					if (files.get(i).getAsJsonObject().get("id").getAsString().equals(request.param("attachmentId"))) {
						files.remove(i);
					}
				}
			}
			return "true";
		});
		// GridPage<AutoCompleteData> of the members whose name holds nameKey, of the teams within the organisation:
		// label the name, value "memberId-name-teamId", desc the team's name
		server.route("service_search_team", request -> {
			request.user();
			JsonObject org = store.findBy("organizations", "id", request.param("serviceTeamMemberVo.org.id"));
			String key = request.param("serviceTeamMemberVo.nameKey");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject team : store.all("serviceTeams")) {
				if (!IssueRoutes.within(store.find("organizations", team.get("orgId").getAsLong()), org)) {
					continue;
				}
				for (JsonElement m : team.getAsJsonArray("members")) {
					String name = m.getAsJsonObject().get("name").getAsString();
					if (key == null || name.contains(key)) {
						JsonObject row = new JsonObject();
						row.addProperty("label", name);
						row.addProperty("value", m.getAsJsonObject().get("memberId").getAsString() + "-" + name + "-" + team.get("id").getAsString());
						row.addProperty("teamId", team.get("id").getAsString());
						row.add("desc", team.get("teamName"));
						rows.add(row);
					}
				}
			}
			return Store.page(rows, request);
		});
		// GridPage<ServiceObjectPopulationVo> of the objects of the type within the organisation whose name,
		// address or place name holds the name sent
		server.route("service_search_object", request -> {
			request.user();
			JsonObject org = store.findBy("organizations", "id", request.param("serviceObjectVo.organization.id"));
			String name = request.param("serviceObjectVo.name");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject object : store.all("serviceObjects")) {
				if (request.param("serviceObjectVo.objectBigType").equals(object.get("objectBigType").getAsString())
						&& request.param("serviceObjectVo.objectType").equals(object.get("objectType").getAsString())
						&& IssueRoutes.within(store.find("organizations", object.get("orgId").getAsLong()), org)
						&& (name == null || label(object).contains(name))) {
					rows.add(object);
				}
			}
			return Store.page(rows, request);
		});
		// GridPage<SearchIndexDomain> of the documents of the search type that hold the keyword: issues (docBizType 1),
		// people (2), service records (5), houses among the service objects (7) and mood logs (9)
		server.route("search_index", request -> {
			request.user();
			String type = request.param("searchIndexVo.searchType");
			String keyword = request.param("searchIndexVo.keyword");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			if ("ALL".equals(type) || "POPULATION".equals(type)) {
				for (JsonObject person : store.all("population")) {
					match(rows, "2", person.get("id"), person.get("name").getAsString(), keyword);
				}
			}
			if ("ALL".equals(type) || "HOUSE".equals(type)) {
				for (JsonObject object : store.all("serviceObjects")) {
					if ("ACTUALHOUSE".equals(object.get("objectBigType").getAsString())) {
						match(rows, "7", object.get("objectId"), label(object), keyword);
					}
				}
			}
			if ("ALL".equals(type) || "ISSUE".equals(type)) {
				for (JsonObject issue : store.all("issues")) {
					match(rows, "1", issue.get("issueId"), issue.get("subject").getAsString(), keyword);
				}
			}
			if ("ALL".equals(type) || "SERVICERECORD".equals(type)) {
				for (JsonObject record : store.all("serviceRecords")) {
					match(rows, "5", record.get("id"), record.get("serviceContent").getAsString(), keyword);
				}
			}
			if ("ALL".equals(type) || "MOODLOG".equals(type)) {
				for (JsonObject log : store.all("peopleLogs")) {
					match(rows, "9", log.get("id"), log.get("title").getAsString(), keyword);
				}
			}
			return Store.page(rows, request);
		});
	}

	/** Adds a search row for the document when its text holds the keyword */
	private static void match(List<JsonObject> rows, String docBizType, JsonElement id, String text, String keyword) {
		if (text.contains(keyword)) {
			JsonObject row = new JsonObject();
			row.addProperty("docBizType", docBizType);
			row.addProperty("dataId", id.getAsString());
			row.addProperty("dataName", text);
			rows.add(row);
		}
	}

	/** What an object is shown by: a house's address, a place's name, or a person's name */
	private static String label(JsonObject object) {
		for (String field : new String[] { "houseAddress", "locationName", "name" }) {
			if (object.has(field)) {
				return object.get(field).getAsString();
			}
		}
		return "";
	}

	private static JsonObject record(Store store, String id) {
		JsonObject record = store.findBy("serviceRecords", "id", id);
		if (record == null) {
			throw new AppServer.Fail(404, "服务记录不存在");
		}
		return record;
	}

	/**
	 * The form's fields; members as "memberId-name-teamId" and objects as "objectId-name-type", comma-joined, kept
	 * as lists and as their names; the files sent are added to the attachments.
	 */
	private static void fill(Store store, JsonObject record, Request request) {
		record.addProperty("occurDate", request.param("serviceRecord.occurDate"));
		record.addProperty("occurPlace", request.param("serviceRecord.occurPlace"));
		record.add("organization", IssueRoutes.org(store, Long.parseLong(request.param("serviceRecord.organization.id"))));
		record.addProperty("serviceContent", request.param("serviceRecord.serviceContent"));
		JsonArray members = new JsonArray();
		List<String> names = new ArrayList<String>();
		for (String[] m : split(request.param("serviceRecord.serviceMembers"))) {
			JsonObject member = new JsonObject();
			member.addProperty("memberId", Long.parseLong(m[0]));
			member.addProperty("memberName", m[1]);
			member.addProperty("teamId", Long.parseLong(m[2]));
			members.add(member);
			names.add(m[1]);
		}
		record.add("members", members);
		record.addProperty("serviceMembers", String.join(",", names));
		String teamId = request.param("serviceRecord.teamId");
		JsonObject team = teamId == null ? null : store.findBy("serviceTeams", "id", teamId);
		record.add("teamId", team == null ? null : team.get("id"));
		record.add("teamName", team == null ? null : team.get("teamName"));
		JsonArray objects = new JsonArray();
		names.clear();
		for (String[] o : split(request.param("serviceRecord.serviceObjects"))) {
			JsonObject object = new JsonObject();
			object.addProperty("id", record.get("id").getAsLong() * 100 + objects.size() + 1);
			object.addProperty("objectId", Long.parseLong(o[0]));
			object.addProperty("objectName", o[1]);
			object.addProperty("objectType", o[2]);
			objects.add(object);
			names.add(o[1]);
		}
		record.add("objects", objects);
		record.addProperty("serviceObjects", String.join(",", names));
		JsonArray files = record.getAsJsonArray("serviceRecordAttachments");
		long last = record.get("id").getAsLong() * 100;
		for (JsonElement file : files) {
			last = Math.max(last, file.getAsJsonObject().get("id").getAsLong());
		}
		for (List<Request.FilePart> parts : request.files().values()) {
			for (Request.FilePart part : parts) {
				JsonObject file = new JsonObject();
				file.addProperty("id", ++last);
				file.addProperty("recordId", record.get("id").getAsLong());
				file.addProperty("fileName", part.filename);
				file.addProperty("fileActualUrl", "serviceRecord/" + record.get("id").getAsString() + "/" + part.filename);
				files.add(file);
			}
		}
	}

	/** "a-b-c,d-e-f" as [[a, b, c], [d, e, f]]; none for an empty text */
	private static List<String[]> split(String joined) {
		List<String[]> parts = new ArrayList<String[]>();
		if (joined != null && !joined.isEmpty()) {
			for (String part : joined.split(",")) {
				parts.add(part.split("-", 3));
			}
		}
		return parts;
	}
}
