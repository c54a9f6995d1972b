/*
 * Asks one of three route providers for up to 20 tracks near a point and returns them as a sorted
 * Vector of PlanPosition items. findTracksNearby builds the provider URL, fetches the response,
 * parses it as XML and turns each track element into an item, reporting progress at fixed steps.
 * cancel and the volatile cancelled flag let another thread stop a running search. Failures leave
 * a translated text for getErrorMessage.
 */
package unnamed;

import java.io.StringReader;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

public class RouteSearcher {
    String errorMessage;
    /**
     * Read between steps and inside the track loop. Being volatile, it lets a cancel from another
     * thread be seen there.
     */
    volatile boolean cancelled = false;
    ProgressListener progress;
    HttpRequester fetcher;

    public RouteSearcher(ProgressBar progressBar) {
        progress = progressBar;
        fetcher = new HttpRequester(progressBar);
    }

    /**
     * Returns an empty Vector when the sport has no provider mapping or fetcher is null. Returns
     * null after an error or a cancel.
     */
    public Vector findTracksNearby(GeoPoint center, String sport, RouteProvider provider) {
        Vector result = new Vector();
        String url;
        if (provider == RouteProvider.GPSSPORT) {
            url = "http://www.gps-sport.net/services/findClosebyRoutesAndTrainings.jsp?max=20&lat="
                    + UnitFormat.formatPrecise(center.latitude) + "&lng=" + UnitFormat.formatPrecise(center.longitude)
                    + "&sport=" + UnitFormat.urlEncode(sport);
        } else if (provider == RouteProvider.OUTDOORACTIVE) {
            PlanStore planStore = AppContext.getInstance().getPlanStore();
            String oaActivity = planStore.getGroup(sport);
            // If the sport has no OUTDOORACTIVE group, the empty result is returned before any
            // request is made.
            if (oaActivity == null) return result;
            url = "http://www.outdooractive.com/de/api/touren/xml/runGPS?radius=200000&max=20&lat="
                    + UnitFormat.formatPrecise(center.latitude) + "&lng=" + UnitFormat.formatPrecise(center.longitude)
                    + "&sport=" + UnitFormat.urlEncode(oaActivity);
        } else {
            // GpSies.com
            PlanStore planStore = AppContext.getInstance().getPlanStore();
            String trackType = planStore.getAlias(sport);
            if (trackType == null) return result;
            url = "http://www.gpsies.com/gpsiesXml.do?filetype=gpxTrk&gpsiesXml=searchByCoords&perimeter=500&limit=20&device=Run.GPS&lat="
                    + UnitFormat.formatPrecise(center.latitude) + "&lon=" + UnitFormat.formatPrecise(center.longitude)
                    + "&trackTypes=" + UnitFormat.urlEncode(trackType);
        }

        // Progress climbs through 10, 60, 70, 95 and 100. Each error path sets 100 before
        // returning null.
        progress.setProgress(10);

        if (fetcher == null) return result;

        String responseText;
        if (provider == RouteProvider.OUTDOORACTIVE) {
            responseText = fetcher.fetch(url);
        } else {
            responseText = fetcher.fetchWithQuery(url);
        }
        progress.setProgress(60);

        // The six-character "ERROR:" prefix is cut off, so "ERROR:timeout" becomes string 508
        // followed by ": timeout".
        if (responseText.startsWith("ERROR:")) {
            errorMessage = Translations.getString(508) + ": " + responseText.substring(6);
            progress.setProgress(100);
            return null;
        }

        // A cancel here returns null without setting errorMessage or finishing the progress.
        if (cancelled) return null;

        // Rename the gpsies root element and strip empty CDATA sections before parsing
        responseText = responseText.replace("gpsies>", "trackList>");
        responseText = responseText.replace("<![CDATA[]]>", "");
        StringReader sr;
        XmlElement root = new XmlElement();
        try {
            sr = new StringReader(responseText);
            root.parse(sr);
        } catch (Exception e) {
            errorMessage = Translations.getString(508) + ": " + e.getMessage();
            progress.setProgress(100);
            return null;
        }

        progress.setProgress(70);
        try {
            // Only children named track under the tracks element become items. A missing tracks
            // element yields an empty result rather than an error.
            XmlElement tracksElement = root.findChild("tracks");
            if (tracksElement != null) {
                Vector children = tracksElement.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    // A cancel during the loop only stops collecting; the items gathered so far
                    // are still sorted and returned.
                    if (cancelled) break;
                    XmlElement track = (XmlElement) children.get(i);
                    if (!track.getName().equals("track")) continue;
                    Map attributes = track.getAttributes();
                    // Fields are reused: category holds the download link, latitude the track
                    // length in metres, and longitude the distance from center computed by
                    // Geo.haversineDistance.
                    PlanPosition item = new PlanPosition();
                    item.title = XmlUtil.getString(attributes, "title");
                    item.description = XmlUtil.getString(attributes, "description");
                    item.category = XmlUtil.getString(attributes, "downloadLink");
                    item.position.latitude = XmlUtil.getDouble(attributes, "startPointLat");
                    item.position.longitude = XmlUtil.getDouble(attributes, "startPointLon");
                    item.latitude = XmlUtil.getDouble(attributes, "trackLengthM");
                    item.longitude = Geo.haversineDistance(center.latitude, center.longitude,
                            item.position.latitude, item.position.longitude);
                    result.add(item);
                }
            }
        } catch (Exception e) {
            errorMessage = Translations.getString(508) + ": " + e.getMessage();
            progress.setProgress(100);
            return null;
        }

        sr.close();
        progress.setProgress(95);

        Collections.sort(result, new ValueComparator());
        progress.setProgress(100);
        return result;
    }

    /**
     * Sets the flag and swaps progress for a fresh ProgressBar, so later setProgress calls in a
     * running search no longer reach the original listener.
     */
    public void cancel() {
        cancelled = true;
        progress = new ProgressBar(); // Detach the original progress listener
    }

    /**
     * errorMessage is only written on failure and never reset, so it can hold text from an earlier
     * search.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
