/*
 * Singleton that speaks the nearest Wikipedia place when speech and article announcements are both
 * enabled. announceNearestPlace is meant to be called repeatedly. It refreshes articles around the
 * GPS location when needed, then announces the nearest place unless that place's category was
 * announced recently. The method is synchronized, so its fields are only touched under the
 * instance lock.
 */
package unnamed;

import java.util.Vector;

public class PlaceAnnouncer {
    static PlaceAnnouncer instance;
    private String lastPlaceName;
    private long lastAnnounceTime = 0;
    /**
     * Categories of up to the last four announcements; a category in this list is not announced
     * again until it drops out.
     */
    private Vector recentPlaces = new Vector();
    private final long quietPeriodMs = 10000;
    private final long checkIntervalMs = 30000;
    private GeoPoint lastLocation = new GeoPoint();
    private PlaceFinder placemarkIndex = new PlaceFinder(new ProgressBar());

    public static synchronized PlaceAnnouncer getInstance() {
        if (instance == null) {
            instance = new PlaceAnnouncer();
        }
        return instance;
    }

    public synchronized void announceNearestPlace() {
        TalkingInformationEngine ie = TalkingInformationEngine.getInstance();
        if (!ie.speakEnabled || !ie.speakWikipediaArticles) {
            return;
        }
        long now = TimeUtil.now();
        // Holds off for 30,000 ms after the last spoken announcement; lastAnnounceTime changes
        // only when something is spoken.
        if (now - lastAnnounceTime < checkIntervalMs) {
            return;
        }
        GeoPoint loc = AppContext.getInstance().getGpsSource().getLocation();
        // Refetches only when no fetch happened in the last 10 s and the position moved more than
        // 25 from the last refetch point, which is updated only here.
        if (now - PlaceFinder.getLastFetchTime() > quietPeriodMs && loc.distanceTo(lastLocation) > 25.0) {
            String lang = AppContext.getInstance().getSettings().getParameter("wikipediaLanguage", null);
            if (lang == null || lang.length() < 2) {
                lang = AppContext.getInstance().getRecorder().getTextLanguage();
            }
            placemarkIndex.fetchWikipedia(loc, lang);
            lastLocation = loc;
        }

        PlanPosition nearest = PlaceFinder.findNearest(loc);
        if (nearest != null) {
            int clockDir = nearest.getClockHour();
            // Places with no category, the same category as last time, or a recent one are skipped
            // without updating lastAnnounceTime, so the next call tries again.
            if (nearest.category == null || nearest.category.equals(lastPlaceName) || recentPlaces.contains(nearest.category)) {
                return;
            }
            recentPlaces.add(nearest.category);
            if (recentPlaces.size() > 4) {
                recentPlaces.remove(0);
            }
            lastPlaceName = nearest.category;
            // The clock hour is added only when it is nonzero.
            String clock = clockDir != 0 ? ", " + Strings.getLine(783) + " " + clockDir : "";
            // The distance given to formatDistanceDefault is nearest.longitude divided by 1000.
            String msg = Strings.getLine(550) + ": \"" + nearest.title + "\", " + UnitFormat.formatDistanceDefault(nearest.longitude / 1000.0) + " " + UnitFormat.distanceUnitName() + " " + Strings.getLine(512) + clock + " . " + nearest.description;
            // Every pair of single quotes in the text is turned into a double quote before
            // speaking.
            String doubleQuote = "''";
            String singleQuote = "\"";
            String text = msg.replace(doubleQuote, singleQuote);
            TalkingInformationEngine.getInstance().speakIfDue(text, false, true, false);
            lastAnnounceTime = now;
        }
    }
}
