// Stand-in for the app's own server: the positions LocationService reports.
package server;

import com.google.gson.JsonObject;

/** Collection "locations": one row per report, with the reporting user's id. */
final class LocationRoutes {

	private LocationRoutes() {
	}

	static void register(AppServer server, final Store store) {
		// location.lat, location.lng, location.time, location.address, location.deviceid
		server.route("location_add", request -> {
			JsonObject location = new JsonObject();
			location.add("userId", request.user().get("id"));
			for (String field : new String[] { "lat", "lng", "time", "address", "deviceid" }) {
				location.addProperty(field, request.param("location." + field));
			}
			store.add("locations", location);
			return "true";
		});
	}
}
