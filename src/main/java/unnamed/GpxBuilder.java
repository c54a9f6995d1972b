package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Writes GPX 1.0 (the version that has a speed per track point): the document name, the
 * waypoint entries as wpt and the track as one trk with one trkseg.
 */
public class GpxBuilder {

	private String name;
	private Vector track;
	private Vector times;
	private Vector speeds;
	private Vector waypoints = new Vector();

	public GpxBuilder() {
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The track points, GeoPoint with the altitude in distance.
	 */
	public void setTrack(Vector track) {
		this.track = track;
	}

	/**
	 * One Long per track point, milliseconds since the epoch.
	 */
	public void setTimes(Vector times) {
		this.times = times;
	}

	/**
	 * One Double per track point, in m/s.
	 */
	public void setSpeeds(Vector speeds) {
		this.speeds = speeds;
	}

	/**
	 * The live list of NamedEntry waypoints written as wpt.
	 */
	public Vector getWaypoints() {
		return waypoints;
	}

	public void setEntries(Vector entries) {
		waypoints.clear();
		waypoints.addAll(entries);
	}

	/**
	 * Saves to the file; returns null when written, otherwise the error text.
	 */
	public String write(String filename) {
		try {
			save(filename);
			return null;
		} catch (Exception e) {
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}

	public void save(String path) throws IOException {
		String text = format(null);
		Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			w.write(text);
		} finally {
			w.close();
		}
	}

	/**
	 * The GPX document as save writes it.
	 */
	public String format(String format) {
		XmlElement gpx = new XmlElement();
		gpx.setName("gpx");
		gpx.setAttribute("version", "1.0");
		gpx.setAttribute("creator", "Run.GPS");
		gpx.setAttribute("xmlns", "http://www.topografix.com/GPX/1/0");
		if (name != null)
			XmlUtil.addChild(gpx, gpx, "name", name);
		for (int i = 0; i < waypoints.size(); i++) {
			NamedEntry entry = (NamedEntry) waypoints.elementAt(i);
			XmlElement wpt = new XmlElement();
			wpt.setName("wpt");
			wpt.setAttribute("lat", UnitFormat.formatPrecise(entry.value.latitude));
			wpt.setAttribute("lon", UnitFormat.formatPrecise(entry.value.longitude));
			if (entry.value.distance != 0)
				XmlUtil.addChild(gpx, wpt, "ele", UnitFormat.formatPrecise(entry.value.distance));
			if (entry.label != null)
				XmlUtil.addChild(gpx, wpt, "name", entry.label);
			gpx.addChild(wpt);
		}
		if (track != null) {
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			XmlElement trk = new XmlElement();
			trk.setName("trk");
			if (name != null)
				XmlUtil.addChild(gpx, trk, "name", name);
			XmlElement trkseg = new XmlElement();
			trkseg.setName("trkseg");
			for (int i = 0; i < track.size(); i++) {
				GeoPoint p = (GeoPoint) track.elementAt(i);
				XmlElement trkpt = new XmlElement();
				trkpt.setName("trkpt");
				trkpt.setAttribute("lat", UnitFormat.formatPrecise(p.latitude));
				trkpt.setAttribute("lon", UnitFormat.formatPrecise(p.longitude));
				XmlUtil.addChild(gpx, trkpt, "ele", UnitFormat.formatPrecise(p.distance));
				// A point without a known time (negative) gets no time element.
				if (times != null && i < times.size() && ((Long) times.elementAt(i)).longValue() >= 0)
					XmlUtil.addChild(gpx, trkpt, "time", utc.format(new Date(((Long) times.elementAt(i)).longValue())));
				if (speeds != null && i < speeds.size())
					XmlUtil.addChild(gpx, trkpt, "speed", UnitFormat.formatPrecise(((Double) speeds.elementAt(i)).doubleValue()));
				trkseg.addChild(trkpt);
			}
			trk.addChild(trkseg);
			gpx.addChild(trk);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + gpx.toString() + "\n";
	}
}
