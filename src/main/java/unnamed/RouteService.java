/*
 * Posts route-planning requests through one HttpRequester and returns the response body.
 * fetchRoute sends start and end coordinates, a fastest flag and the map type as form text. The
 * synchronized block lets only one request per instance run at a time; attach swaps the progress
 * listener.
 */
package unnamed;

// Route planning service

public class RouteService {

	HttpRequester httpClient;
	
	final String routeUrl = "http://routing.sports.example/planner/routePlanner/services/routeV1.jsp";

	public RouteService(ProgressListener progressListener) {
		httpClient = new HttpRequester(progressListener);
	}

	public String fetchRoute(GeoPoint p1, GeoPoint p2, String mapType, boolean fw) {
		
		synchronized (this) {

			int salt = AppContext.getInstance().getSettings().userName.length() * 3;
			int mapHash = mapType.length() * 11;

			int gpsFix1 = 
				(int)(p1.latitude * 237.2347) + (int)(p1.longitude * 1.67527);

			int gpsFix2 = 
				(int)(p2.latitude * 303.654834) + (int)(p2.longitude * 56.8654);

			// The maxSpeed field carries this mixed number: user-name length times 3 and map-type
			// length times 11, each added to truncated scaled coordinates, then XORed.
			int mask = (salt + gpsFix1) ^ (mapHash + gpsFix2);

			String usr = AppContext.getInstance().getSettings().getEncodedUserName();
			
			String text =
				"usr=" + usr + "&" +
				"flat=" + UnitFormat.formatPrecise(p1.latitude) + "&" +
				"flon=" + UnitFormat.formatPrecise(p1.longitude) +
				"&" +
				"tlat=" + UnitFormat.formatPrecise(p2.latitude) + "&" +
				"tlon=" + UnitFormat.formatPrecise(p2.longitude) +
				"&" +
				"fastest=" + fw + "&" +
				"maxSpeed=" + mask + "&" +
				"vehicle=" + mapType;

			return httpClient.fetchWithBody(routeUrl, text);
		}
	}
	
	public void close() {
		httpClient.enableFallback();
	}

	public void attach(ProgressListener progressListener) {
		httpClient.setProgressListener(progressListener);
	}
}
