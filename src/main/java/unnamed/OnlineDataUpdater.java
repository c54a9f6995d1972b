/*
 * Background thread that, every four seconds, downloads Wikipedia articles, online placemarks and
 * nearby athletes around the map area, according to the current settings. Each pass reads two
 * corner points from Feedback, treated as top-left and bottom-right, and takes their midpoint. It
 * fetches again only when that centre has moved more than 70% of a reference distance; athletes
 * also refresh every two minutes. When a setting is switched off, the waypoints of that kind are
 * removed from the screen store once, using the was* flags that carry each setting from one pass
 * to the next.
 */
package unnamed;

import java.util.Vector;

public class OnlineDataUpdater implements Runnable {
    WaypointStore placemarkStore;
    Thread thread;

    /**
     * Starts the download thread immediately, so work begins as soon as the object is constructed.
     */
    public OnlineDataUpdater(WaypointStore store) {
        placemarkStore = store;
        thread = new Thread(this);
        thread.setName("onlinePlacemarksDownloader");
        thread.start();
    }

    /**
     * Interrupting only cuts short the current four-second sleep; run keeps looping until
     * AppState.stopped is set.
     */
    public void stop() {
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void run() {
        UserProfile settings = AppContext.getInstance().getSettings();
        // State carried between passes. The radii start at 0.0, so any nonzero move triggers the
        // first placemark or athlete fetch, and lastAthleteTime starts at 0, so the two-minute
        // rule also fires on the first athlete pass.
        boolean wasWiki = false;
        boolean wasPlacemarks = false;
        boolean wasAthletes = false;
        boolean wasOnlyLive = false;
        boolean wasOnlyFriends = false;
        double radius = 0.0;
        double athleteRadius = 0.0;
        long lastAthleteTime = 0;
        GeoPoint lastCenter = new GeoPoint();
        GeoPoint lastAthleteCenter = new GeoPoint();
        GeoPoint wikiCenter = new GeoPoint();
        // One finder serves all three kinds; its nearest distance also sets the Wikipedia refetch
        // threshold.
        PlaceFinder finder = new PlaceFinder(new ProgressBar());
        while (!AppState.stopped) {
            try {
                // The sleep comes before each pass, so nothing is fetched during the first four
                // seconds.
                Thread.sleep(4000);
            } catch (InterruptedException e) {
            }
            // Checked again after the sleep so that a stop during the wait skips the whole pass.
            if (AppState.stopped) {
                break;
            }
            Feedback fb = Feedback.getInstance();
            // Settings are re-read on every pass, so toggling one takes effect within about four
            // seconds.
            boolean wiki = settings.getBooleanParameter("wikipediaAutomaticDownload", false);
            boolean placemarks = settings.getBooleanParameter("onlinePlacemarksAutomaticDownload", false);
            boolean athletes = settings.getBooleanParameter("onlineAthletesDownload", false);
            boolean onlyLive = settings.getBooleanParameter("onlineAthletesDownloadOnlyLiveUsers", false);
            boolean onlyFriends = settings.getBooleanParameter("onlineAthletesDownloadOnlyFriends", false);
            if (wiki) {
                GeoPoint topLeft = fb.getCurrentRoute();
                GeoPoint bottomRight = fb.getSecondaryRoute();
                // A top-left corner at exactly latitude 0 and longitude 0 counts as no map area
                // and skips the fetch.
                if (topLeft != null && bottomRight != null && (topLeft.latitude != 0.0 || topLeft.longitude != 0.0)) {
                    GeoPoint center = new GeoPoint();
                    // The centre is the midpoint of the corners; for example, corners at 48.2/16.3
                    // and 48.0/16.5 give 48.1/16.4.
                    center.latitude = (topLeft.latitude + bottomRight.latitude) / 2.0;
                    center.longitude = (bottomRight.longitude + topLeft.longitude) / 2.0;
                    double dist = Geo.haversineDistance(center.latitude, center.longitude, wikiCenter.latitude, wikiCenter.longitude);
                    // Unlike the other kinds, the Wikipedia threshold is 70% of
                    // finder.getNearestDistance() rather than a stored radius.
                    double threshold = finder.getNearestDistance() * 0.7;
                    if (dist > threshold) {
                        // Falls back to the recorder's text language when the setting is unset or
                        // shorter than two characters.
                        String lang = AppContext.getInstance().getSettings().getParameter("wikipediaLanguage", null);
                        if (lang == null || lang.length() < 2) {
                            lang = AppContext.getInstance().getRecorder().getTextLanguage();
                        }
                        finder.fetchWikipedia(center, lang);
                        wikiCenter = center;
                    }
                }
            } else if (wasWiki) {
                WaypointStore store = AppContext.getInstance().getScreenStore();
                synchronized (store) {
                    // Matches are collected in one loop and removed in a second, with the store's
                    // lock held for both.
                    Vector toRemove = new Vector();
                    for (Waypoint wp : (Iterable<Waypoint>) store) {
                        if (wp.source == FolderType.online && wp.type.equals("WIK")) {
                            toRemove.add(wp);
                        }
                    }
                    for (Waypoint wp : (Vector<Waypoint>) toRemove) {
                        store.removeWaypoint(wp);
                    }
                }
                wikiCenter = new GeoPoint();
            }

            GeoPoint placemarkCenter;
            if (placemarks) {
                GeoPoint topLeft = fb.getCurrentRoute();
                GeoPoint bottomRight = fb.getSecondaryRoute();
                if (topLeft != null && bottomRight != null && (topLeft.latitude != 0.0 || topLeft.longitude != 0.0)) {
                    GeoPoint center = new GeoPoint();
                    center.latitude = (topLeft.latitude + bottomRight.latitude) / 2.0;
                    center.longitude = (topLeft.longitude + bottomRight.longitude) / 2.0;
                    double dist = Geo.haversineDistance(center.latitude, center.longitude, lastCenter.latitude, lastCenter.longitude);
                    // Refetches when the centre moved more than 70% of the last radius; with a
                    // radius of 10, a move of 7.5 fetches and a move of 6 does not.
                    double threshold = radius * 0.7;
                    if (dist > threshold) {

                        // The box's extent in degrees is raised to at least 0.2 in each direction,
                        // and the query box reaches that far beyond every side. A 0.1 by 0.3
                        // degree box gives dLat 0.2 and dLon 0.3, so the query spans 0.5 by 0.9
                        // degrees.
                        double dLat = topLeft.latitude - bottomRight.latitude;
                        double dLon = bottomRight.longitude - topLeft.longitude;
                        if (dLat < 0.2) {
                            dLat = 0.2;
                        }

                        if (dLon < 0.2) {
                            dLon = 0.2;
                        }

                        double south = bottomRight.latitude - dLat;
                        double west = topLeft.longitude - dLon;
                        double north = topLeft.latitude + dLat;
                        double east = bottomRight.longitude + dLon;

                        // A result that is not positive, including NaN, falls back to half the
                        // corner-to-corner distance.
                        radius = finder.fetchNearbyPlaces(center, north, west, south, east);
                        if (!(radius > 0.0)) {
                            radius = Geo.haversineDistance(bottomRight.latitude, bottomRight.longitude, topLeft.latitude, topLeft.longitude) / 2.0;
                        }

                        placemarkCenter = center;
                    } else {
                        // Keeping the old centre means the next pass still measures movement from
                        // the last fetch.
                        placemarkCenter = lastCenter;
                    }
                } else {
                    placemarkCenter = lastCenter;
                }
            } else if (wasPlacemarks) {
                WaypointStore store = AppContext.getInstance().getScreenStore();
                synchronized (store) {
                    Vector toRemove = new Vector();
                    for (Waypoint wp : (Iterable<Waypoint>) store) {
                        if (wp.source == FolderType.online && finder.reverseTypeMapping.containsKey(wp.type)) {
                            toRemove.add(wp);
                        }
                    }
                    for (Waypoint wp : (Vector<Waypoint>) toRemove) {
                        store.removeWaypoint(wp);
                    }
                }
                placemarkCenter = new GeoPoint();
                radius = 0.0;
            } else {
                placemarkCenter = lastCenter;
            }

            GeoPoint athleteCenter;
            // If athletes are on but either filter changed since the last pass, this branch is
            // skipped and the removal branch below clears the athlete markers and resets the
            // timer. The next pass, with matching flags, then refetches because lastAthleteTime is
            // 0.
            if (athletes && wasOnlyLive == onlyLive && wasOnlyFriends == onlyFriends) {
                GeoPoint topLeft = fb.getCurrentRoute();
                GeoPoint bottomRight = fb.getSecondaryRoute();
                if (topLeft != null && bottomRight != null && (topLeft.latitude != 0.0 || topLeft.longitude != 0.0)) {
                    GeoPoint center = new GeoPoint();
                    center.latitude = (topLeft.latitude + bottomRight.latitude) / 2.0;
                    center.longitude = (topLeft.longitude + bottomRight.longitude) / 2.0;
                    double dist = Geo.haversineDistance(center.latitude, center.longitude, lastAthleteCenter.latitude, lastAthleteCenter.longitude);
                    double threshold = athleteRadius * 0.7;
                    // Athletes also refresh once 120,000 ms (two minutes) have passed since the
                    // last fetch, even without moving.
                    if (dist > threshold || TimeUtil.now() - lastAthleteTime > 120000) {
                        lastAthleteTime = TimeUtil.now();
                        double dLat = topLeft.latitude - bottomRight.latitude;
                        double dLon = bottomRight.longitude - topLeft.longitude;

                        if (dLat < 0.2) {
                            dLat = 0.2;
                        }

                        if (dLon < 0.2) {
                            dLon = 0.2;
                        }

                        double south = bottomRight.latitude - dLat;
                        double west = topLeft.longitude - dLon;
                        double north = topLeft.latitude + dLat;
                        double east = bottomRight.longitude + dLon;

                        // Passed to fetchUsers as its age argument: 60 when only live users are
                        // wanted, otherwise 5000000.
                        int age = onlyLive ? 60 : 5000000;
                        athleteRadius = finder.fetchUsers(center, north, west, south, east, age, onlyFriends);
                        if (!(athleteRadius > 0.0)) {
                            athleteRadius = Geo.haversineDistance(bottomRight.latitude, bottomRight.longitude, topLeft.latitude, topLeft.longitude) / 2.0;
                        }
                        athleteCenter = center;
                    } else {
                        athleteCenter = lastAthleteCenter;
                    }
                } else {
                    athleteCenter = lastAthleteCenter;
                }
            } else if (wasAthletes) {
                WaypointStore store = AppContext.getInstance().getScreenStore();
                synchronized (store) {
                    Vector toRemove = new Vector();
                    for (Waypoint wp : (Iterable<Waypoint>) store) {
                        // Athlete markers are matched as temp-folder waypoints of type USR, unlike
                        // the online waypoints removed above.
                        if (wp.source == FolderType.temp && "USR".equals(wp.type)) {
                            toRemove.add(wp);
                        }
                    }
                    for (Waypoint wp : (Vector<Waypoint>) toRemove) {
                        store.removeWaypoint(wp);
                    }
                }
                athleteCenter = new GeoPoint();
                athleteRadius = 0.0;
                lastAthleteTime = 0;
            } else {
                athleteCenter = lastAthleteCenter;
            }

            // Saving this pass's settings and centres last is what lets the next pass detect a
            // switch-off and measure movement.
            wasAthletes = athletes;
            wasOnlyFriends = onlyFriends;
            wasOnlyLive = onlyLive;
            wasPlacemarks = placemarks;
            lastAthleteCenter = athleteCenter;
            lastCenter = placemarkCenter;
            wasWiki = wiki;
        }
    }
}
