package unnamed;

import android.view.KeyEvent;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class WaypointListMenu extends ItemListPanel {

	Vector waypoints = new Vector();
	LabelCell gpxItem; 

	public WaypointListMenu(boolean forRoute) {
		super("", Resources2.getString(59), "-",
				forRoute ? Resources2.getString(164):Resources2.getString(89),
						Resources2.getString(73));
		editable=forRoute;
		WaypointList wl = App2.getInstance().getScreenStore();
		// Holds the list's lock while sorting and copying, so the order stays consistent.
		synchronized (wl) {
			wl.sortWaypoints();
			for (Object obj : wl) {
				Waypoint wp = (Waypoint) obj;
				// Skips the USR, TPA and WIK types and online waypoints.
				if ("USR".equals(wp.type)) {
					continue;
				}
				if("TPA".equals(wp.type))continue;
				if("WIK".equals(wp.type))continue;
				if (wp.source == Units.online) {
					continue;
				}
				// List cells and the waypoints vector are filled in the same order, so
				// selectedIndex indexes both.
				addItem(new LabelCell("", "wp_" + wp.type, wp.title));
				this.waypoints.add(wp);
			}
		}
		if(forRoute && this.waypoints.size()==0){
			//no waypoints: the cancel button takes the ok position
				this.okButton = this.cancelButton;
				this.cancelButton = null;
		}

		//restore state
		if(lastSelected>0 && lastSelected<items.size()){
			setSelected(lastSelected);
		}
		if(!forRoute){
			addItem(new HorizontalLineWidget("", null, ""));
			//GPX export
			if(waypoints.size()>0 && Settings.retryCount >= 6){
				gpxItem = new LabelCell("","GPX","<"+Resources2.getString(299)+">");
				addItem(gpxItem);
			}
		}
	}

	public void onSample(Event object) {
		// The index is saved before handling, so returning to the menu restores it.
		lastSelected = selectedIndex;
		// Tested before the LabelCell branch, because gpxItem is also a LabelCell.
		if(object==gpxItem){
			//export to GPX
			Vector entries = new Vector();
			Iterator it = this.waypoints.iterator();
			while(it.hasNext()){
				Waypoint wp = (Waypoint)it.next();
				NamedEntry entry = new NamedEntry();
				entry.label = wp.title;
				entry.value.lat = wp.position.lat;
				entry.value.lon = wp.position.lon;
				entries.add(entry);
			}
			GpxParser builder = new GpxParser();
			builder.setEntries(entries);
			String filename=App2.getInstance().getExportsDir()+File.separatorChar+"waypoints.gpx";
			String errorMessage = builder.write(filename);
			String message;
			// A null result from write means the file was written.
			if(errorMessage == null){
				// "$f" is replaced by the path, with a space after each backslash.
				message = Resources2.getString(300).replace("$f", filename.replace("\\", "\\ "));
			}else{
				message = Resources2.getString(301)+" "+errorMessage;
			}
			App.getInstance().showMessage("waypointsDialog",Resources2.getString(218), message);
		}
		else if (object instanceof LabelCell) {
			Waypoint wp = (Waypoint) this.waypoints.elementAt(selectedIndex);
			if (this.editable) {
				App.getInstance().setScreen(new RouteOptionsMenu(wp, false));
			}else{
				App.getInstance().setScreen(new WaypointDialog(wp, true));	
			}
		}
		else {
			if (object == this.okButton) {
				if(!editable){
					// When not editable, OK opens an empty waypoint dialog instead of using the
					// selection.
					App.getInstance().setScreen(new WaypointDialog(null, false));
					return;
				}
				// Editable with no waypoints falls through to the superclass handling.
				if (this.waypoints.size() > 0) {
					Waypoint wp = (Waypoint) this.waypoints
					.elementAt(this.selectedIndex);
					App.getInstance().setScreen(new RouteOptionsMenu(wp, false));
					return;
				}
			}
			super.onSample(object);
		}
	}

	boolean editable;

	static int lastSelected;// remember

	public boolean onKeyDown(char c, int keyCode, boolean shift) {
		//hardware back key
		if(keyCode == KeyEvent.KEYCODE_BACK && this.cancelButton!=null){
			this.cancelButton.notifyListener();
			return true;
		}
		return super.onKeyDown(c, keyCode, shift);
	}
}
