/*
 * Queries remote HTTP services for places in a bounding box, for other users, for places by name
 * and for nearby Wikipedia articles. It either returns PlanPosition lists or writes Waypoint
 * entries into the shared waypoint store. The fetch methods share one pattern: build the query,
 * report progress 10, fetch, report 60, and treat a reply starting with "ERROR:" as failure. The
 * XML replies are then parsed, with progress 70 and 100. On failure a translated message goes into
 * lastError and the method returns 0 or null. The Wikipedia results are also held in static
 * fields, so findNearest, getNearestPlace and getNearestName see the latest fetch made by any
 * instance.
 */
package unnamed;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PlaceFinder {

    
    /**
     * Used to mark the time, when the data was received successfully.
     */
    static long lastFetchTime = 0;
    /**
     * Wikipedia places from the latest fetchWikipedia, sorted with ValueComparator. It is null
     * before the first fetch. findNearest locks on it while scanning.
     */
    static Vector candidates = null;
    
    /**
     * Set by findNearest, and by fetchWikipedia to the first sorted candidate.
     */
    static PlanPosition nearestPlace = null;
    
    /**
     * Message of the most recent failure; a later success does not clear it.
     */
    String lastError;
    
    /**
     * Maps "featureClass.featureCode" keys to the short type codes that fetchNearbyPlaces stores
     * on waypoints.
     */
    public HashMap typeMapping = new HashMap();
    public HashMap reverseTypeMapping = new HashMap();
    
    /**
     * Set only by cancel() and checked only by fetchWikipedia. Nothing in this class resets it, so
     * after cancel() every later fetchWikipedia on this instance returns null.
     */
    volatile boolean cancelled = false;
    
    /**
     * Farthest whole-unit distance found by the last fetchWikipedia loop, or 10000 when that was
     * 0.
     */
    double nearestDistance = 0.0d;
    
    
    /**
     * Target of this class's own progress calls; cancel() swaps it for a detached bar.
     */
    ProgressListener progress;
    
    HttpRequester fetcher;
    
    
    public PlaceFinder(ProgressBar progress) {
        
        this.progress = progress;
        this.fetcher = new HttpRequester(progress);
        
        typeMapping.put("S.CMP", "CMP");
        typeMapping.put("S.BUSTN", "CMP");
        typeMapping.put("S.BUSTP", "BUS");
        typeMapping.put("S.CH", "CHU");
        typeMapping.put("S.CRRL", "ANI");
        typeMapping.put("S.BDG", "BRI");
        typeMapping.put("S.CSTL", "CAS");
        typeMapping.put("H.HBR", "HAR");
        typeMapping.put("S.GHSE", "HOS");
        typeMapping.put("S.HSE", "HOS");
        typeMapping.put("S.HSP", "AID");
        typeMapping.put("S.HTL", "HOT");
        typeMapping.put("S.HUT", "HUT");
        typeMapping.put("S.HUTS", "HUT");
        typeMapping.put("S.MUS", "MUS");
        typeMapping.put("T.PK", "PEK");
        typeMapping.put("T.PKS", "PEK");
        typeMapping.put("T.MT", "PEK");
        typeMapping.put("T.MTS", "PEK");
        typeMapping.put("T.HLL", "PEK");
        typeMapping.put("S.PKLT", "PRK");
        typeMapping.put("S.RSTN", "TRA");
        typeMapping.put("S.REST", "RST");
        typeMapping.put("S.MALL", "SHO");
        typeMapping.put("V.FRST", "PLA");
        typeMapping.put("L.PRK", "PLA");
        typeMapping.put("S.FRM", "BRN");
        typeMapping.put("S.BLDG", "HOS");
        
        
        // Keeps the first key met for each value. HashMap iteration order is not insertion order,
        // so which of several keys, such as "S.CMP" or "S.BUSTN" for "CMP", becomes the reverse
        // entry is not fixed by the order of the puts above.
        for (String key : (Set<String>)typeMapping.keySet()) {
            
            String value = (String)typeMapping.get(key);
            
            if (!reverseTypeMapping.containsKey(value)) {
                reverseTypeMapping.put(value, key);
            }
        }
        
        // No forward key maps to "PPL", so it is added after the loop and mapped to an empty
        // string.
        reverseTypeMapping.put("PPL", "");
    }
    
    
    /**
     * 
     * @param position 
     * @return null or the nearest place
     */
    public static PlanPosition findNearest(GeoPoint position) {
        
        // Returns null without touching nearestPlace when nothing has been fetched or the last
        // fetch found nothing.
        if (candidates == null || candidates.size() == 0) {
            return null;
        }
        
        synchronized (candidates) {
            
            double min = Double.MAX_VALUE;
            
            for (PlanPosition place : (Vector<PlanPosition>) candidates) {
                
                // The distance to the given position is written into the place's own longitude
                // field, not position.longitude. The comparison is strict and min starts at
                // Double.MAX_VALUE, so the first place is taken and, among equal distances, the
                // earliest one stays.
                place.longitude = Geo.haversineDistance(position.latitude, position.longitude, place.position.latitude, place.position.longitude);
                
                if (place.longitude < min) {
                    
                    min = place.longitude;
                    nearestPlace = place;
                }
                
            }
        }
        
        return nearestPlace;
        
    }
    
    public static long getLastFetchTime() {
        return lastFetchTime;
    }
    
    
    public static PlanPosition getNearestPlace() {
        return nearestPlace;
    }
    
    
    public static String getNearestName() {
        // Returns the category field, which fetchWikipedia fills from the wikipediaUrl attribute.
        return nearestPlace == null ? null : nearestPlace.category;
    }
    
    
    public double fetchNearbyPlaces(GeoPoint position, double north, double west, double south, double east) {
        
        UserProfile profile = AppContext.getInstance().getSettings();

        String query = "https://www.trackhost.example/services/geoname/findPlaces.jsp?BBOX=";
        
        // The bounds are appended in the order south, north, east, west.
        query += UnitFormat.formatPrecise(south) + "," + UnitFormat.formatPrecise(north) + 
                "," + UnitFormat.formatPrecise(east) + "," + UnitFormat.formatPrecise(west);
        
        // Each of the four bounds is scaled and truncated to an int, the two pairs are summed and
        // the sums are XORed. fetchUsers builds the same value.
        query += "&m=" + (((int)(237.2347 * north) + (int)(1.67527 * south)) ^ ((int)(303.654834 * west) + (int)(56.8654 * east)));
        query += "&usr=" + profile.getEncodedUserName() + "&pwd=" + profile.getEncodedPassword();

        progress.setProgress(10);
        
        double result = 0.0d;
        
        // Without a fetcher this returns 0 and leaves the bar at 10.
        if (fetcher == null) {
            return 0.0d;
        }
        
        String response = fetcher.fetchWithQuery(query);
        
        progress.setProgress(60);
        
        // The text after the six-character "ERROR:" prefix is appended to the translated message.
        // The bar is set to 100 so it finishes.
        if (response.startsWith("ERROR:")) {
            lastError = Translations.getString(508) + ": " + response.substring(6);
            progress.setProgress(100);
            return 0.0d;
        }
        
        XmlElement xml = new XmlElement();
        Vector children;
        
        StringReader sr = new StringReader(response);
        
        try {
            xml.parse(sr);
        } catch (Exception e) {
            lastError = Translations.getString(508) + ": " + e.getMessage();
            progress.setProgress(100);
            return 0.0d;
        }
        
        progress.setProgress(70);
        
        
        try {
        
            children = xml.getChildren();

            // remove all existing online places except the wikipedia entries
            WaypointStore ws = AppContext.getInstance().getScreenStore();

            // Matching waypoints are gathered first and removed afterwards, so the store is not
            // changed while it is iterated. WIK entries are kept because fetchWikipedia manages
            // them.
            synchronized (ws) {

                Vector list = new Vector();

                for (Waypoint w : (Iterable<Waypoint>) ws) {

                    if (w.source == FolderType.online) {

                        if ("WIK".equals(w.type)) {
                            continue;
                        }

                        list.add(w);
                    }
                }

                for (Waypoint w : (Vector<Waypoint>) list) {
                    ws.removeWaypoint(w);
                }
            }

            // With no places the result is 10000; otherwise it is the largest distance to any
            // returned place. The distance is taken before classes A and H are skipped, so skipped
            // places still count. Example: places at 1200 and 3400 where the 3400 one has class
            // "A" give 3400, and only the 1200 one is stored.
            if (children.size() == 0) {
                result = 10000.0d;
            }

            for (XmlElement waypoint : (Vector<XmlElement>) children) {

                Map attrs = waypoint.getAttributes();
                
                String name = XmlUtil.getString(attrs, "name");
                String fcl = XmlUtil.getString(attrs, "fcl");
                String fcode = XmlUtil.getString(attrs, "fcode");
                String fclFcode = fcl + '.' + fcode;
                String id = XmlUtil.getString(attrs, "geonameId");
                double lat = XmlUtil.getDouble(attrs, "lat");
                double lng = XmlUtil.getDouble(attrs, "lng");
                
                double distance = Geo.haversineDistance(position.latitude, position.longitude, lat, lng);
                
                if (distance > result) {
                    result = distance;
                }

                // Class "P" gives "PPL" and class "GSU" uses the raw fcode. Any other class is
                // looked up as class.code: for example "S" and "HTL" form "S.HTL", which maps to
                // "HOT". No match leaves "UNK".
                String featureCode = "UNK";

                if (fcl.equals("A")) {
                    continue;
                }

                if (fcl.equals("H")) {
                    continue;
                }

                if (fcl.equals("P")) {

                    featureCode = "PPL"; // populated place

                } else if ("GSU".equals(fcl)) {

                    featureCode = fcode;

                } else if (typeMapping.containsKey(fclFcode)) {

                    featureCode = (String) typeMapping.get(fclFcode);
                }

                // add the place to the store
                synchronized (ws) {

                    Waypoint place = new Waypoint();

                    place.type = featureCode;
                    place.source = FolderType.online;
                    place.title = name;
                    // The waypoint name holds the geonameId, while the title holds the display
                    // name.
                    place.name = id;
                    place.position.latitude = lat;
                    place.position.longitude = lng;

                    ws.add(place);
                }
            }
            
            
        } catch (Exception e) {
            
            lastError = Translations.getString(508) + ": " + e.getMessage();
            progress.setProgress(100);
            return 0.0d;
            
        }
        
        // Reached only on the success path; the error returns skip it.
        sr.close();
        
        progress.setProgress(100);
        
        return result;
    }
    
    
    public double fetchUsers(GeoPoint position, double north, double west, double south, double east, int maxAgeOfRecordMin, boolean onlyFriends) {
        
        UserProfile profile = AppContext.getInstance().getSettings();

        String query = "https://www.trackhost.example/services/findUsersV1.jsp?BBOX=";
        
        query += UnitFormat.formatPrecise(south) + "," + UnitFormat.formatPrecise(north) + 
                "," + UnitFormat.formatPrecise(east) + "," + UnitFormat.formatPrecise(west) +
			    "&maxAgeOfRecordMin=" + maxAgeOfRecordMin;
        query += "&m=" + (((int)(237.2347 * north) + (int)(1.67527 * south)) ^ ((int)(303.654834 * west) + (int)(56.8654 * east)));
                // Credentials are sent only when restricting to friends.
                if(onlyFriends) query += "&usr=" + profile.getEncodedUserName() + "&pwd=" + profile.getEncodedPassword();

        progress.setProgress(10);
        
        if (fetcher == null) {
            return 0.0d;
        }
        
        String response = fetcher.fetchWithQuery(query);
        
        progress.setProgress(60);
        
        if (response.startsWith("ERROR:")) {
            lastError = Translations.getString(508) + ": " + response.substring(6);
            progress.setProgress(100);
            return 0.0d;
        }
        
        // Lines with fewer than six tokens are skipped, as is the line for the current user.
        // Latitude and longitude fall back to zero when unparsable. Tokens 3 and 5 use
        // Long.parseLong and Integer.parseInt, which throw NumberFormatException on non-numeric
        // text that this method does not catch.
        for (String line : UnitFormat.splitOn(response, '\n')) {
	        	if(line == null) break;
        		String data = line.trim();
        		if(data.length() == 0) continue;
        		String tokens[] = UnitFormat.splitOn(data, '|'); //userName|latitude|longitude|SecondsSinceLastUpdate|statusText|isFriend
        		if(tokens.length < 6) continue;
        		String userName = tokens[0];
	            if(profile.userName.equals(userName)) continue;
        		double latitude = UnitFormat.parseDoubleOrZero(tokens[1]);
        		double longitude = UnitFormat.parseDoubleOrZero(tokens[2]);
        		long SecondsSinceLastUpdate = Long.parseLong(tokens[3]);
        		String statusText = tokens[4];
        		int isFriend = Integer.parseInt(tokens[5]);

        		WaypointStore ws = AppContext.getInstance().getScreenStore();
        		Waypoint wp = null;
                synchronized (ws) {
		        		for (Waypoint w : (Iterable<Waypoint>) ws) {
		        			// Finds an existing temp USR waypoint with the same title, the last
		        			// match winning, so repeated fetches move one marker per user instead
		        			// of adding more.
		        			if(w.source == FolderType.temp && w.title.equals(userName) && "USR".equals(w.type)) {
		        				wp = w;
		        			}
		        		}
                	if(wp == null) {
    		            wp = new Waypoint();
    		            wp.type = "USR";
    		            wp.source = FolderType.temp;
    		            wp.title = userName;
    		            wp.name = "http://www.trackhost.example/users/" + userName;
    		            ws.add(wp);
                	}
                }
            	// The position and label are updated after the lock on the store is released.
            	wp.position.latitude = latitude;
            	wp.position.longitude = longitude;
			// The time of the last update is now minus the seconds times 1000. For example, 90
			// seconds puts it 90 000 ms in the past.
			wp.label = UnitFormat.formatDateTime(TimeUtil.now() - SecondsSinceLastUpdate * 1000, false)+ " "+Translations.getString(708)+" "+statusText;
    	}
        progress.setProgress(100);
        // Every path of this method returns 0.0.
        return 0.0d;
    }

    /**
     * searches the geonames database
     */
    public Vector search(String name) {
        
        // The name is converted with the platform default charset, then Base64-encoded, and sent
        // in that form.
        String queryName = Base64.encode(name.getBytes());

        // The m value adds length*13, char0*3 and char1*2, subtracts char2*2, and adds char3,
        // char6*11 and the last char*3. Each term is used only when the string is long enough, and
        // the last-char term shares the length > 3 guard with char3. For example, a length of 2
        // gives 26 + char0*3 + char1*2.
        int x = queryName.length() * 13;

        if (queryName.length() > 0) {
            x += queryName.charAt(0) * 3;
        }
        
        if (queryName.length() > 1) {
            x += queryName.charAt(1) * 2;
        }
        
        if (queryName.length() > 2) {
            x -= queryName.charAt(2) * 2;
        }
        
        if (queryName.length() > 3) {
            x += queryName.charAt(3);
        }
        
        if (queryName.length() > 6) {
            x += queryName.charAt(6) * 11;
        }
        
        if (queryName.length() > 3) {
            x += queryName.charAt(queryName.length()-1) * 3;
        }
        
        String query = "http://www.trackhost.example/services/geoname/search.jsp?name=" + queryName + "&m=" + x;

        progress.setProgress(10);
        
        
        Vector spaces;
        
        // No fetcher gives an empty Vector, while a failure below gives null, so callers must tell
        // the two apart.
        if (fetcher == null) {
            return new Vector();
        }
        
        String response = fetcher.fetchWithQuery(query);
        
        progress.setProgress(60);
        
        if (response.startsWith("ERROR:")) {
            lastError = Translations.getString(508) + ": " + response.substring(6);
            progress.setProgress(100);
            return null;
        }
        
        spaces = new Vector();
        
        XmlElement xml = new XmlElement();
        Vector children;
        
        StringReader sr = new StringReader(response);
        
        try {
            xml.parse(sr);
        } catch (Exception e) {
            lastError = Translations.getString(508) + ": " + e.getMessage();
            progress.setProgress(100);
            return null;
        }
        
        progress.setProgress(70);
        
        
        try {
        
            children = xml.getChildren();

            
            TrackingSource gpsSource = AppContext.getInstance().getGpsSource();
            
            // Each place's longitude field receives its distance from the GPS location. Any
            // exception in this block, including one from the GPS lookup, sets lastError and
            // returns null.
            GeoPoint lastPos = gpsSource.getLocation();

            // add all places to the vector for sorting
            for (XmlElement waypoint : (Vector<XmlElement>) children) {

                PlanPosition place = new PlanPosition();
                Map attrs = waypoint.getAttributes();
                
                
                place.title = XmlUtil.getString(attrs, "name");
                place.description = XmlUtil.getString(attrs, "countryName");
                
                place.position.latitude = XmlUtil.getDouble(attrs, "lat");
                place.position.longitude = XmlUtil.getDouble(attrs, "lng");
                
                place.longitude = Geo.haversineDistance(lastPos.latitude, lastPos.longitude, place.position.latitude, place.position.longitude);
                
                spaces.add(place);
            }
            
        } catch (Exception e) {
            
            lastError = Translations.getString(508) + ": " + e.getMessage();
            progress.setProgress(100);
            return null;
            
        }
        
        sr.close();
        
        progress.setProgress(100);
        
        Collections.sort(spaces, new ValueComparator());
        
        return spaces;
    }

    
    /**
     * Fetches the wikipedia articles near the given position.
     */
    public Vector fetchWikipedia(GeoPoint position, String language) {
        
        // Asks for at most 20 articles within a radius of 20.
        final int count = 20;
        final int rad = 20;
        
        // A null language falls back to "en"; any other value is lower-cased.
        String query = "http://ws.geonames.org/findNearbyWikipedia?maxRows=" + (count + "") + 
                "&radius=" + rad + "&lat=" + UnitFormat.formatPrecise(position.latitude) + 
                "&lng=" + UnitFormat.formatPrecise(position.longitude) +
                "&lang=" + (language == null ? "en" : language.toLowerCase());
        
        
        progress.setProgress(10);
        
        if (fetcher == null) {
            return new Vector();
        }
        
        String response = fetcher.fetchWithQuery(query);
        
        progress.setProgress(60);
        
        if (response.startsWith("ERROR:")) {
            lastError = Translations.getString(508) + ": " + response.substring(6);
            progress.setProgress(100);
            return null;
        }
        
        // Replaced before the cancel check and before parsing. After any exit below this point,
        // findNearest sees an empty list and returns null, while getNearestPlace still returns the
        // older place.
        candidates = new Vector();
        
        if (cancelled) {
            return null;
        }
        
        
        XmlElement xml = new XmlElement();
        Vector children;
        
        StringReader sr = new StringReader(response);
        
        try {
            xml.parse(sr);
        } catch (Exception e) {
            lastError = Translations.getString(508) + ": " + e.getMessage();
            progress.setProgress(100);
            return null;
        }
        
        progress.setProgress(70);
        
        
        try {
        
            children = xml.getChildren()        ;

            // remove all existing wikipedia places
            WaypointStore ws = AppContext.getInstance().getScreenStore();

            synchronized (ws) {

                Vector list = new Vector();

                // Removes only online WIK waypoints, the opposite of fetchNearbyPlaces, so each
                // fetch replaces only its own entries.
                for (Waypoint w : (Iterable<Waypoint>) ws) {

                    if (w.source == FolderType.online) {

                        if (!"WIK".equals(w.type)) {
                            continue;
                        }

                        list.add(w);
                    }
                }

                for (Waypoint w : (Vector<Waypoint>) list) {
                    ws.removeWaypoint(w);
                }
            }
            
            TrackingSource gpsSource = AppContext.getInstance().getGpsSource();
            
            GeoPoint lastPos = gpsSource.getLocation();

            // Holding the lock while filling keeps a concurrent findNearest from scanning a
            // half-built list.
            synchronized (candidates) {

                double lastDistance = 0.0d;
                
                for (XmlElement waypoint : (Vector<XmlElement>) children) {

                    // Breaking out still sorts the partial list and sets lastFetchTime below.
                    if (cancelled) {
                        break;
                    }


                    PlanPosition place = new PlanPosition();

                    Map attrs = waypoint.getAttributes();

                    place.title = XmlUtil.getString(attrs, "title");
                    place.country = XmlUtil.getString(attrs, "feature");
                    place.description = XmlUtil.getString(attrs, "summary");

                    if (place.description == null) {
                        place.description = "";
                    }

                    place.category = XmlUtil.getString(attrs, "wikipediaUrl");
                    place.position.latitude = XmlUtil.getDouble(attrs, "lat");
                    place.position.longitude = XmlUtil.getDouble(attrs, "lng");

                    // The longitude field measures from the GPS location, while d measures from
                    // the given position, truncated to whole units.
                    place.longitude = Geo.haversineDistance(lastPos.latitude, lastPos.longitude, place.position.latitude, place.position.longitude);

                    double d = (int) Geo.haversineDistance(position.latitude, position.longitude, place.position.latitude, place.position.longitude);
                    
                    if (d > lastDistance) {
                        lastDistance = d;
                    }
                    
                    candidates.add(place);

                    // add the place to the store
                    synchronized (ws) {

                        Waypoint wp = new Waypoint();

                        wp.type = "WIK";
                        wp.source = FolderType.online;
                        wp.title = place.title;
                        wp.name = place.category;
                        wp.label = place.description;
                        wp.position.latitude = place.position.latitude;
                        wp.position.longitude = place.position.longitude;
                        ws.add(wp);
                    }
                }
                
                // 10000 is used when no place was read, or every place was under one unit away so
                // truncation gave 0.
                if (lastDistance == 0) {
                    lastDistance = 10000.0d;
                }
                
                nearestDistance = lastDistance;

            }
            

        } catch (Exception e) {
            
            lastError = Translations.getString(508) + ": " + e.getMessage();
            progress.setProgress(100);
            return null;
        }
        
        sr.close();
        
        progress.setProgress(95);
        
        // After sorting, the first element becomes nearestPlace. An empty list leaves nearestPlace
        // unchanged.
        Collections.sort(candidates, new ValueComparator());
        
        if (candidates.size() > 0) {
            nearestPlace = (PlanPosition)candidates.elementAt(0);
        }
        
        progress.setProgress(100);
        
        lastFetchTime = TimeUtil.now();
        
        return candidates;
    }

    public void cancel() {
        
        cancelled = true;
        
        // Later setProgress calls from this instance go to an unattached bar. The fetcher keeps
        // the bar it got in the constructor.
        progress = new ProgressBar();
        
    }


    public String getError() {
        return lastError;
    }

    
    /**
     * 0 until a fetchWikipedia call gets through its loop.
     */
    public double getNearestDistance() {
        return nearestDistance;
    }
}
