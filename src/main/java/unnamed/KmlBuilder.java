package unnamed;

import java.util.Vector;

/**
 * Builds a KML 2.2 document with the track as one red line.
 */
public class KmlBuilder {

	private String name;
	private Vector track;

	public KmlBuilder() {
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
	 * kml > Document > name and a Placemark with the line style and, when the track has points,
	 * a LineString of lon,lat,alt tuples.
	 */
	public XmlElement build() {
		XmlElement kml = new XmlElement();
		kml.setName("kml");
		kml.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
		XmlElement document = new XmlElement();
		document.setName("Document");
		XmlUtil.addChild(kml, document, "name", name);
		XmlElement placemark = new XmlElement();
		placemark.setName("Placemark");
		XmlUtil.addChild(kml, placemark, "name", name);
		XmlElement style = new XmlElement();
		style.setName("Style");
		XmlElement lineStyle = new XmlElement();
		lineStyle.setName("LineStyle");
		// KML colours are aabbggrr: opaque red.
		XmlUtil.addChild(kml, lineStyle, "color", "ff0000ff");
		XmlUtil.addChild(kml, lineStyle, "width", "4");
		style.addChild(lineStyle);
		placemark.addChild(style);
		if (track != null && track.size() > 0) {
			XmlElement lineString = new XmlElement();
			lineString.setName("LineString");
			XmlUtil.addChild(kml, lineString, "tessellate", "1");
			StringBuilder coordinates = new StringBuilder();
			for (int i = 0; i < track.size(); i++) {
				GeoPoint p = (GeoPoint) track.elementAt(i);
				if (i > 0)
					coordinates.append('\n');
				coordinates.append(UnitFormat.formatPrecise(p.longitude)).append(',')
					.append(UnitFormat.formatPrecise(p.latitude)).append(',')
					.append(UnitFormat.formatPrecise(p.distance));
			}
			XmlUtil.addChild(kml, lineString, "coordinates", coordinates.toString());
			placemark.addChild(lineString);
		}
		document.addChild(placemark);
		kml.addChild(document);
		return kml;
	}
}
