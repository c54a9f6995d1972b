package unnamed;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads a KML route from a parsed document: the first name and description, and the points of
 * every coordinates element (lon,lat[,alt] tuples) and gx:coord element (lon lat [alt]).
 */
public class KmlParser {

	private String name;
	private String description;
	private Vector points = new Vector();

	public KmlParser() {
	}

	/**
	 * Reads name and description; the points only when loadPoints is set.
	 */
	public void parse(XmlElement doc, boolean loadPoints) {
		name = findText(doc, "name");
		description = findText(doc, "description");
		points.clear();
		if (loadPoints)
			collect(doc);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The points read by parse, GeoPoint; always the same list.
	 */
	public Vector getPoints() {
		return points;
	}

	/**
	 * The text of the first element with the tag below e, the shallowest first (so the
	 * Document's name comes before a Placemark's).
	 */
	private static String findText(XmlElement e, String tag) {
		XmlElement own = e.findChild(tag);
		if (own != null)
			return own.getValue();
		Vector children = e.getChildren();
		for (int i = 0; i < children.size(); i++) {
			String text = findText((XmlElement) children.elementAt(i), tag);
			if (text != null)
				return text;
		}
		return null;
	}

	private void collect(XmlElement e) {
		Vector children = e.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XmlElement child = (XmlElement) children.elementAt(i);
			if ("coordinates".equals(child.getName()) && child.getValue() != null) {
				StringTokenizer tuples = new StringTokenizer(child.getValue());
				while (tuples.hasMoreTokens())
					addPoint(tuples.nextToken().split(","));
			}
			else if ("gx:coord".equals(child.getName()) && child.getValue() != null)
				addPoint(child.getValue().trim().split("\\s+"));
			else
				collect(child);
		}
	}

	/**
	 * Adds a point from longitude, latitude and an optional altitude; a tuple that does not
	 * parse is skipped.
	 */
	private void addPoint(String[] values) {
		GeoPoint p = new GeoPoint();
		try {
			p.longitude = Double.parseDouble(values[0]);
			p.latitude = Double.parseDouble(values[1]);
			if (values.length > 2)
				p.distance = Double.parseDouble(values[2]);
		} catch (Exception ex) {
			return;
		}
		points.add(p);
	}
}
