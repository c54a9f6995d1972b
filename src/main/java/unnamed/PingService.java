/*
 * Sends the user's position and session figures to a live-tracking service and turns other users'
 * positions in the reply into temporary waypoints. The constructor starts a background thread that
 * wakes every 5 seconds and calls ping once the countdown set from the interval runs out. ping and
 * pingCollecting fill a URL template's ::name placeholders, send the query part as the request
 * body, and return the reply's first line as the message.
 */
package unnamed;

import android.util.Log;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

/** A PingService is an object that manages the automatic regular 
 * posting of current location information to the Internet. A ping
 * also requests the current positions of other users.
 */
public class PingService implements Runnable {

	static PingService instance;
	
	/**
	 * Synchronized, so concurrent first calls share one instance and start just one pinger thread.
	 */
	public static synchronized PingService getInstance() {
		if (instance == null)
			instance = new PingService(true);
		return instance;
	}
	
	/** ping interval in seconds */
	int interval = 0;
	
	/** remaining time until next ping (in seconds) */
	int countdown = 0;
	
	String serviceName = "TrailPing.example";

	/**
	 * The interval comes from the liveTrackingInterval setting, with 0 passed as its default, and
	 * the thread starts at once. Because countdown begins at 0, a positive interval triggers the
	 * first ping on the thread's first wake, after 5 seconds.
	 */
	PingService(boolean thread)
	{
		interval = AppContext.getInstance().getSettings().getIntParameter("liveTrackingInterval", 0);
		
		this.thread = new Thread(this);
		this.thread.setName("pinger");
		this.thread.start();
	}
	
	/** Sends a ping request to the Internet transferring
	 * the current location and session information. 
	 * The positions of other users in the response are stored as
	 * temporary waypoints and, if collect is not null, added to it.
	 * Returns the message of the response or an error message.
	 */
	public String pingCollecting(Vector collect) {
		AppContext context = AppContext.getInstance();
		TrackManager trackManager = context.getReportStore(); 
		UserProfile settings = context.getSettings();
        
		String u = settings.userName;
		String t = settings.password;
		String u64 = settings.getEncodedUserName();
		String t64 = settings.getEncodedPassword();
		
	    // Missing or empty credentials return message 206 before any network access.
	    if(u == null || t == null || u.length() == 0 || t.length() == 0)
	    	return Translations.getString(206);

	    // Only a good or weak signal lets the ping proceed; any other quality returns message 217.
	    GpsSignal quality = context.getGpsSource().getSignalQuality();
		if(quality != GpsSignal.good && quality != GpsSignal.weak)
			return Translations.getString(217);
		
		GeoPoint gp = context.getGpsSource().getLocation();
		
		TrainingProfile session = context.getSession();
		
		TrackPoint tp = session.getLastPoint();

		String url;
		String r = null;
		try
		{
			// A stored template takes precedence; a null or empty one falls back to the built-in
			// template.
			String urlBase = context.getRecorder().getLiveTrackingURL();
			if(urlBase == null || urlBase.length() == 0)
			{
				urlBase = "https://www.trailping.example/services/ping.jsp?" +
					"usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd" +
					"&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM" +
					"&cadence=::cadence&sport=::sport&song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title" +
					"&dop=::dop&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec&ascent=::ascent&descent=::descent" +
					"&calories=::calories";
			}
			
			// an old stored URL is replaced by the current one
			if(("http://www.trailping.example/services/ping.jsp?" +
						"usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd" +
						"&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM" +
						"&cadence=::cadence")
							.equals(urlBase)) {
				
				// The old template is overwritten in storage before the configuration is saved; this
				// ping uses the current template either way.
				context.getRecorder().setLiveTrackingURL("https://www.trailping.example/services/ping.jsp?" +
						"usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd" +
						"&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM" +
						"&cadence=::cadence&sport=::sport&song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title" +
						"&dop=::dop&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec&ascent=::ascent&descent=::descent" +
						"&calories=::calories");
						context.getRecorder().saveConfiguration();
						
						urlBase = "https://www.trailping.example/services/ping.jsp?" +
							"usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd" +
							"&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM" +
							"&cadence=::cadence&sport=::sport&song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title" +
							"&dop=::dop&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec&ascent=::ascent&descent=::descent" +
							"&calories=::calories";
			}
			

			// ::u64 and ::p64 are replaced before ::u and ::p because the shorter markers are
			// prefixes of the longer ones. The other order would leave "64" after the inserted
			// user name or password.
			url = urlBase.replace("::u64", u64)
				.replace("::u", u)
				.replace("::p64", t64)
				.replace("::p", t)
				.replace("::u64", u64)
				.replace("::lat", UnitFormat.formatPrecise(gp.latitude))
				.replace("::lng", UnitFormat.formatPrecise(gp.longitude))
				.replace("::alt", UnitFormat.formatPrecise(gp.distance))
				.replace("::spd", UnitFormat.formatPrecise(tp.speed))
				.replace("::time", String.format("%1$tFT%1$tT", Calendar.getInstance()))
				.replace("::durSec", "" + (session.getTimer().getMovingTime() / 1000))
				.replace("::cadence", String.valueOf(tp.hrmBattery))
				.replace("::hr", String.valueOf(tp.satelliteQuality))
				.replace("::distM", "" + (int)session.trackDistance)
				.replace("::title", UnitFormat.urlEncode(session.getName2()))
				.replace("::song", "") // current song
				.replace("::sport", UnitFormat.urlEncode((session.getTimer().isRunning() ? "+" : "-") + session.sport)) // running state and sport
				.replace("::dop", UnitFormat.formatPrecise(tp.signalStrength))
				.replace("::avgHeartRate", UnitFormat.formatPrecise(session.avgHeartRate)) // average heart rate
				.replace("::avgCadence", UnitFormat.formatPrecise(session.avgPower)) // average cadence
				.replace("::activeTimeSec", "" + (session.activeTimeMs / 1000)) // active time
				.replace("::remainingDist", "" + (int)trackManager.getTotalDistance()) // distance to next destination 
				.replace("::remainingDur", "" + trackManager.computeEta()) // estimated duration to next destination 
				.replace("::ascent", "" + (int)session.getElevationStats().totalClimb) // ascent
				.replace("::descent", "" + (int)session.getElevationStats().totalDescent) // descent 
				.replace("::calories", "" + (int)session.calculateCalories()); // total calories
				
			// The query becomes the request body and url keeps only the part before '?', but only
			// when at least two characters follow it: "a?xy" is split, while "a?x" is sent whole
			// with an empty body.
			int queryOffset = url.indexOf('?');
			String body = "";
			
			if(queryOffset > 0 && queryOffset < url.length() - 2)
			{
				body = url.substring(queryOffset + 1);
				url = url.substring(0, queryOffset);
			}
			
			HttpRequester h = new HttpRequester(new ProgressBar());
			
			String s = h.fetchWithBody(url, body);

			// response: a message line, then one line per user:
			// user latitude longitude time message
			
			if(s == null || s.startsWith("ERROR:"))
				return Translations.getString(210);
			
			String [] line = UnitFormat.splitOn(s, '\n');
			
			if(line.length > 0)
				r = line[0];
			
		    for(int i=1; i<line.length; i++)
		    {
		    	String l = line[i];
		    	if(l == null)
		    		break;
		    	
	            l = l.trim();

	            if(l.length() == 0)
	            	continue;
	            	            
	            String user = null, lat = null, lng = null, altitudeSt;
	            
	            // Fields are peeled off at each space in turn; a missing space leaves that field
	            // null and the rest of the line in l.
	            int k = l.indexOf(' ');
	            if(k > 0)
	            {
	            	user = l.substring(0, k);
	            	l = l.substring(k + 1);
	            }
	            
	            k = l.indexOf(' ');
	            if(k > 0)
	            {
	            	lat = l.substring(0, k);
	            	l = l.substring(k + 1);
	            }

	            k = l.indexOf(' ');
	            if(k > 0)
	            {
	            	lng = l.substring(0, k);
	            	l = l.substring(k + 1);
	            }
	            
	            // A line needs a space after the time field, so a user line without a trailing
	            // message is skipped: "u1 48.1 11.5 1000 out" is used, but "u1 48.1 11.5 1000" is
	            // not.
	            k = l.indexOf(' ');
	            if(k > 0)
	            {
	                if(user != null && lat != null && lng != null)
	                {
		            	double latDouble = UnitFormat.parseDoubleOrZero(lat);
		            	double lngDouble = UnitFormat.parseDoubleOrZero(lng);
		            	altitudeSt = l.substring(0, k);
		            	l = l.substring(k + 1);

		            	// A non-numeric time throws and jumps to the catch below. Later lines are
		            	// then dropped and message 210 is returned, though waypoints already
		            	// updated stay changed.
		            	long timeMillis = Long.parseLong(altitudeSt);

		            	// find existing temporary waypoint with this name
		            	// or create a new one
		            	WaypointStore screenStore = AppContext.getInstance().getScreenStore();
		            	Waypoint wp = null;
		            	// The store is locked only for the search and the insertion. If several
		            	// temporary USR waypoints share the title, the last one found is the one
		            	// updated.
		            	synchronized(screenStore) {
		            		Iterator it = screenStore.iterator();
		            		while(it.hasNext()) {
		            			Waypoint w = (Waypoint)it.next();
		            			if(w.title.equals(user) && w.source == FolderType.temp &&
		            					w.type.equals("USR"))
		            				wp = w;
		            		}

		            		if(wp == null) {
		            			wp = new Waypoint();
		            			wp.type = "USR";
		            			wp.source = FolderType.temp;
		            			wp.title = user;
		            			wp.name = "http://www.trailping.example/users/" + user;
		            			screenStore.add(wp);
		            		}
		            	}

		            	// Position and label are written after the store lock has been released.
		            	wp.position.latitude = latDouble;
		            	wp.position.longitude = lngDouble;
		            	wp.label = UnitFormat.formatDateTime(timeMillis, false) + " " +
		            		Translations.getString(708) + " " +
		            		l;
		            	
		            	// maybe add to collect
		            	if(collect != null) {
		            		// Each collected entry points at the same waypoint object held in the
		            		// screen store, plus the message and time.
		            		TimedLocation tl = new TimedLocation(this);
		            		tl.point = wp;
		            		tl.name = l;
		            		tl.timeMillis = timeMillis;
		            		collect.add(tl);
		            	}
	                }
	            }
		    }
		}
		catch (Exception e)
		{
			// Any exception while building the request or parsing the reply ends in message 210.
			Log.e("Run.GPS", "ping", e);
			return Translations.getString(210);
		}
		
		if(r != null)
		{
			// A reply flagging missing authentication is swapped for message 206. Then everything
			// up to the last '>' is cut off, so "<ok/>Hello " becomes "Hello".
			if(r.indexOf("<NOTAUTHENTICATED/>") >= 0)
				r = Translations.getString(206);
			
			int p = r.lastIndexOf('>');
			if(p > 0)
				r = r.substring(p + 1).trim();
            
			r = r.trim();
		}
		
		return r;
	}

	/**
	 * Resetting countdown delays the next ping by a full interval from now; an interval of 0 or
	 * less stops automatic pings.
	 */
	public void setInterval(int seconds) {
		interval = seconds;
		countdown = interval;
	}

	public void setServiceName(String name) {
		serviceName = name;
	}

	public int getInterval() {
		return interval;
	}
		
	/** shuts down the PingService */
	public void stopThread() {
		// The interrupt only cuts the current sleep short; the run loop ends once AppState.stopped
		// is true.
		try
		{
			if(thread != null)
				thread.interrupt();
		}
		catch(Exception e)
		{
		}
	}

	Thread thread;

	/** Sends a ping without collecting the returned positions.
	 * See pingCollecting.
	 */
	public String ping() {
		return pingCollecting(null);
	}
	
	@Override
	public void run()
	{
		while(!AppState.stopped)
		{
			try {
				Thread.sleep(5000);
			} catch(InterruptedException e) {
			}

			// Example with interval 30: setInterval sets countdown to 30, six 5-second wakes bring
			// it to 0, so the ping follows about 30 seconds later and countdown restarts at 30.
			countdown -= 5;

			if(countdown <= 0 && interval > 0) {
				ping();
				countdown = interval;
			}
			
		}
	}
}
