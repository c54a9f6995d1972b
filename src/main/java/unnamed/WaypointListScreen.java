/*
 * Lists the given waypoints with their distance from the current GPS location and, as a subtitle,
 * their time and name. Choosing an entry opens the route options menu for that point. The back key
 * acts as the cancel button.
 */
package unnamed;

import java.util.HashMap;
import java.util.Vector;

public class WaypointListScreen extends ItemListPanel {

	@Override
	public void onSample(Region2 source) {
		// Cancel, scroll and non-item events go to the base list.
		if (source == cancelButton || source == scrollUpButton || (source == scrollDownButton) || !(source instanceof SelectableItem))
			super.onSample(source);
		else {
			// The index is checked against the vector so a stale selection does nothing.
			if (selectedIndex >= 0 && selectedIndex < waypoints.size()) {
				TimedLocation waypoint = (TimedLocation) waypoints.elementAt(selectedIndex);
				ScreenRenderer.getInstance().setScreen(new RouteOptionsMenu(waypoint.point, false));
			}
		}
	}

	public WaypointListScreen(Vector w) {
		super("" /*icon*/, Translations.getString(515), "" /*subTitle*/, Translations.getString(164)/*okbuttontext*/, Translations.getString(73));
		waypoints = w;
		setItemHeight(28);
		GeoPoint here = AppContext.getInstance().getGpsSource().getLocation();
		for (TimedLocation waypoint: (Vector<TimedLocation>)waypoints) {
			// Duplicate names keep only the last waypoint in this map.
			waypointsByName.put(waypoint.point.name, waypoint);
			// The result is divided by 1000 before formatting in the user's distance unit.
			double length = Geo.haversineDistance(here.latitude, here.longitude, waypoint.point.position.latitude, waypoint.point.position.longitude);
			LabelCell labelcl = new LabelCell(waypoint.point.name, "wp_USR", waypoint.point.name + " - " + UnitFormat.formatDistanceDefault(length / 1000.0) + " " + UnitFormat.distanceUnitName());
			labelcl.setScale(0.4f);
			String s3;
			// A position of exactly 0,0 is shown with fixed text 517 instead of a time.
			if (waypoint.point.position.latitude == 0 && waypoint.point.position.longitude == 0)
				s3 = Translations.getString(517);
			else
				s3 = UnitFormat.formatDateTime(waypoint.timeMillis, false) + " " + waypoint.name;
			labelcl.setSubtitle(s3);
			addItem(labelcl);
		}
	}
	
	Vector waypoints;
	HashMap waypointsByName = new HashMap();
	
	@Override
	public boolean onKeyUp(char keyChar, int keyCode, boolean c1) {
		boolean ret = false;
		// back key
		if (keyCode == 4 && cancelButton != null) {
			ret = true;
			cancelButton.notifyListener();
		}
		if (!ret)
			ret = super.onKeyUp(keyChar, keyCode, c1);
		return ret;
	}
}
