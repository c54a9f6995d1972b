/*
 * Lists downloadable routes. Each item shows the route's title, its distance from the current GPS
 * location, and a second distance taken from the route's latitude field. Tapping a route stores
 * its category as selectedId and opens a "loadRouteFromURL" confirmation with this screen as its
 * parent. startDownload shows progress and starts a GpxExportThread for this screen.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class RouteDownloadSelectScreen extends ItemListPanel {
	String selectedId;
	
	/**
	 * Keyed by category, which is also each item's title. If two routes share a category, the
	 * later one wins the map entry.
	 */
	HashMap routesById = new HashMap();
	Vector routes;
	
	public RouteDownloadSelectScreen(Vector routes, String icon) {
		super("downloadableRouteSelect", Translations.getString(165), "", Translations.getString(88), null);
		this.routes = routes;
		setItemHeight(28);
		
		// The location is read once for the whole list, and each distance is divided by 1000
		// before formatting.
		GeoPoint pos = AppContext.getInstance().getGpsSource().getLocation();
		
		for (Iterator iter = routes.iterator(); iter.hasNext(); ) {
			PlanPosition r = (PlanPosition) iter.next();
			routesById.put(r.category, r);
			double dist = Geo.haversineDistance(pos.latitude, pos.longitude, r.position.latitude, r.position.longitude);
			
			LabelCell c = new LabelCell(r.category, "sp_" + icon, r.title);
			c.setScale(0.4f);
			
			c.setSubtitle(UnitFormat.formatDistanceDefault(dist / 1000.0) + " " + UnitFormat.distanceUnitName() + " " + Translations.getString(512) + ", " + Translations.getString(513) + ": " +
					UnitFormat.formatDistanceDefault(r.latitude / 1000.0) + " " + UnitFormat.distanceUnitName() 
			);
			addItem(c);
		}
		
	}
	
	@Override
	public void onSample(Region2 item) {
		// Buttons and items that are not selectable go to the base panel; only route items go on.
		if (item == okButton || item == cancelButton || item == scrollDownButton || item == scrollUpButton || !(item instanceof SelectableItem)) {
			super.onSample(item);
			return;
		}
		String t = ((Region2) item).getTitle();
		
		// The tapped item's title is its category, which finds the route entered in the
		// constructor.
		PlanPosition r = (PlanPosition) routesById.get(t);
		GeoPoint pos = AppContext.getInstance().getGpsSource().getLocation();
		double dist = Geo.haversineDistance(pos.latitude, pos.longitude, r.position.latitude, r.position.longitude);
				
		// An empty or null description is replaced by a translated fallback; otherwise the HTML
		// escapes are decoded.
		String z = (r.description == null || r.description.length() == 0) ? Translations.getString(75) : UnitFormat.unescapeHtml(r.description);
			
		String l = r.title + 
				", " + UnitFormat.formatDistanceDefault(dist / 1000.0) + " " + UnitFormat.distanceUnitName() + " " + Translations.getString(512) + ", " +
				Translations.getString(513) + " " + UnitFormat.formatDistanceDefault(r.latitude / 1000.0) + " " + UnitFormat.distanceUnitName() + ", " + z ;
		
		// The confirmation screen gets this screen as its parent, so the chosen id stays reachable
		// from there.
		this.selectedId = t;
		
		StartTrainingScreen confirm = new StartTrainingScreen(2, "loadRouteFromURL", Translations.getString(514), l + " - " + Translations.getString(514));
		confirm.setParent(this);
		ScreenRenderer.getInstance().setScreen(confirm);

	}
	
	@Override
	public boolean onKeyUp(char keyChar, int keyCode, boolean repeat) {
		if (keyCode == 4 && okButton != null) {
			okButton.notifyListener();
			return true;
		}
		return super.onKeyUp(keyChar, keyCode, repeat);
	}
	
	
	public void startDownload() {
		ProgressHelper.show();
		GpxExportThread exp = new GpxExportThread(this);
		exp.start();
	}
}
