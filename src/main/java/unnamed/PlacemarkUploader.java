/*
 * Uploads one placemark by posting a form-encoded body to a web service. The body holds the stored
 * encoded credentials, the URL-encoded title, label and name, the subtype, precise coordinates and
 * isPublic=false. Success is reported only when a response arrives that contains "<SUCCESS/>".
 */
package unnamed;

public class PlacemarkUploader {

	HttpRequester http;

	public PlacemarkUploader() {
		http = new HttpRequester(new ProgressBar());
	}

	public boolean upload(Waypoint placemark) {
		String s = "usr="
				+ AppContext.getInstance().getSettings().getEncodedUserName();
		s = s
				+ "&pwd="
				+ AppContext.getInstance().getSettings().getEncodedPassword();

		s += ("&title=" + (UnitFormat.urlEncode(placemark.title)));
		s += ("&description=" + (UnitFormat.urlEncode(placemark.label)));
		s += ("&url=" + (UnitFormat.urlEncode(placemark.name)));
		s += ("&placemarkSubType=" + (placemark.type));
		s += ("&lat=" + (UnitFormat.formatPrecise(placemark.position.latitude)));
		s += ("&lng=" + (UnitFormat.formatPrecise(placemark.position.longitude)));
		s += ("&isPublic=" + ("false"));
		String s2 = http.fetchWithBody(
				"https://www.sportsapp.example/services/uploadPlacemarkFromAppV1.jsp", s);
		// A null response gives false.
		return (s2 != null) && (s2.indexOf("<SUCCESS/>") >= 0);
	}
}
