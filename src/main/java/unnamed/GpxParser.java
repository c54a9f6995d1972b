package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a GPX 1.0 or 1.1 route: the track points, or the route points when the file has no
 * track, with the name and description of the track or route (else of the file).
 */
public class GpxParser {

	static final Pattern ISO_TIME = Pattern.compile(
		"(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?");

	private String name;
	private String description;
	private Vector points = new Vector();
	private long firstTime;
	private int lastIndex;

	public GpxParser() {
	}

	/**
	 * Reads the file. Each point keeps lat and lon, the elevation in distance, and in index the
	 * whole seconds since the first point with a time (0 when the file has no times). Throws on
	 * an unreadable file or malformed XML.
	 */
	public void load(String path) throws IOException {
		XmlElement root = new XmlElement();
		Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
		try {
			root.parse(reader);
		} finally {
			reader.close();
		}
		points.clear();
		firstTime = Long.MIN_VALUE;
		lastIndex = 0;
		collect(root, "trkpt");
		if (points.isEmpty())
			collect(root, "rtept");

		name = findText(root, "name");
		description = findText(root, "desc");
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The points read by load, GeoPoint; always the same list.
	 */
	public Vector getPoints() {
		return points;
	}

	/**
	 * Adds every element with the tag below e, in document order. Points whose lat or lon do
	 * not parse are skipped.
	 */
	private void collect(XmlElement e, String tag) {
		Vector children = e.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XmlElement child = (XmlElement) children.elementAt(i);
			if (!tag.equals(child.getName())) {
				collect(child, tag);
				continue;
			}
			Map attrs = child.getAttributes();
			GeoPoint p = new GeoPoint();
			try {
				p.latitude = Double.parseDouble(XmlUtil.getString(attrs, "lat"));
				p.longitude = Double.parseDouble(XmlUtil.getString(attrs, "lon"));
			} catch (Exception ex) {
				continue;
			}
			try {
				p.distance = XmlUtil.getDouble(attrs, "ele");
			} catch (Exception ex) {
				p.distance = 0;
			}
			long time = parseTime(XmlUtil.getString(attrs, "time"));
			if (time != Long.MIN_VALUE) {
				if (firstTime == Long.MIN_VALUE)
					firstTime = time;
				lastIndex = (int) ((time - firstTime) / 1000);
			}
			// A point without a time keeps the seconds of the point before it.
			p.index = lastIndex;
			points.add(p);
		}
	}

	/**
	 * The text of the name or description: of the first trk or rte, else of metadata, else of
	 * the gpx element itself (GPX 1.0).
	 */
	private static String findText(XmlElement root, String tag) {
		String[] owners = { "trk", "rte", "metadata" };
		for (int i = 0; i < owners.length; i++) {
			XmlElement owner = root.findChild(owners[i]);
			if (owner != null && owner.findChild(tag) != null)
				return owner.findChild(tag).getValue();
		}
		XmlElement own = root.findChild(tag);
		return own == null ? null : own.getValue();
	}

	/**
	 * Milliseconds since the epoch of an ISO 8601 time such as 2010-05-01T10:00:00Z, with an
	 * optional fraction and a Z or +hh:mm zone (none means UTC); Long.MIN_VALUE when absent or
	 * not in that form.
	 */
	static long parseTime(String text) {
		if (text == null)
			return Long.MIN_VALUE;
		Matcher m = ISO_TIME.matcher(text.trim());
		if (!m.matches())
			return Long.MIN_VALUE;
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
			Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
		long ms = c.getTimeInMillis();
		if (m.group(7) != null)
			ms += Math.round(Double.parseDouble("0" + m.group(7)) * 1000);
		String zone = m.group(8);
		if (zone != null && !zone.equals("Z")) {
			String digits = zone.substring(1).replace(":", "");
			long offset = (Integer.parseInt(digits.substring(0, 2)) * 60 + Integer.parseInt(digits.substring(2))) * 60000L;
			ms -= zone.charAt(0) == '+' ? offset : -offset;
		}
		return ms;
	}
}
