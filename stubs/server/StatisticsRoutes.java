// Stand-in for the app's own server: the population statistics of PersonStatisticsActivity and StatisticsFragment2.
package server;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class StatisticsRoutes {
	/** The population kinds the chart shows; "all" counts every person. */
	private static final String[] KINDS = { "householdStaff", "floatingPopulation", "unsettledPopulation", "overseaStaff" };

	private StatisticsRoutes() {
	}

	static void register(AppServer server, final Store store) {
		// The people of the organisation (or below) registered before endDate, by kind, as strings
		server.route("getperson_statistics", request -> {
			request.user();
			JsonObject org = store.findBy("organizations", "id", request.param("orgId"));
			if (org == null) {
				throw new AppServer.Fail(404, "组织机构不存在");
			}
			Date end = date(request.param("endDate"));
			int[] counts = new int[KINDS.length];
			int all = 0;
			for (JsonObject person : store.all("population")) {
				JsonObject at = store.find("organizations", person.get("orgId").getAsLong());
				if (!IssueRoutes.within(at, org)
						|| !date(person.get("registerDate").getAsString() + " 00:00:00").before(end)) {
					continue;
				}
				all++;
				for (int i = 0; i < KINDS.length; i++) {
					if (KINDS[i].equals(person.get("kind").getAsString())) {
						counts[i]++;
					}
				}
			}
			JsonObject reply = new JsonObject();
			for (int i = 0; i < KINDS.length; i++) {
				reply.addProperty(KINDS[i], String.valueOf(counts[i]));
			}
			reply.addProperty("all", String.valueOf(all));
			return reply;
		});
	}

	/** The app's "yyyy-M-d HH:mm:ss" (day 32 rolls into the next month, as the app builds the day after) */
	private static Date date(String text) {
		try {
			return new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(text);
		} catch (ParseException | NullPointerException e) {
			throw new AppServer.Fail(400, "日期格式错误: " + text);
		}
	}
}
