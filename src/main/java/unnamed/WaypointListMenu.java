/*
 * Lists stored waypoints, either for picking a route target or for viewing, and exports them to a
 * GPX file. The constructor fills the list and the waypoints vector in the same order, so
 * selectedIndex picks the matching waypoint. onSample then opens route options or a waypoint
 * dialog, or writes the file. The static lastSelected carries the selection from one instance to
 * the next.
 */
package unnamed;

import android.view.KeyEvent;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class WaypointListMenu extends ItemListPanel {

	Vector waypoints = new Vector();
	LabelCell gpxItem; 

	public WaypointListMenu(boolean forRoute) {
		super("", Translations.getString(59), "-",
				forRoute ? Translations.getString(164):Translations.getString(89),
						Translations.getString(73));
		editable=forRoute;
		WaypointStore wl = AppContext.getInstance().getScreenStore();
		synchronized (wl) {
			wl.sortWaypoints();
			for (Object obj : wl) {
				Waypoint wp = (Waypoint) obj;
				// Skips USR, TPA and WIK types and waypoints from the online folder; each kept one
				// goes into the list and the vector together.
				if ("USR".equals(wp.type)) {
					continue;
				}
				if("TPA".equals(wp.type))continue;
				if("WIK".equals(wp.type))continue;
				if (wp.source == FolderType.online) {
					continue;
				}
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
		// The line and GPX entries come after the waypoint cells, so they do not shift waypoint
		// indices.
		if(!forRoute){
			addItem(new HorizontalLineWidget("", null, ""));
			//GPX export
			if(waypoints.size()>0 && AppState.retryCount >= 6){
				gpxItem = new LabelCell("","GPX","<"+Translations.getString(299)+">");
				addItem(gpxItem);
			}
		}
	}

	public void onSample(Region2 object) {
		lastSelected = selectedIndex;
		// Tested before the LabelCell branch because gpxItem is itself a LabelCell.
		if(object==gpxItem){
			//export to GPX
			Vector entries = new Vector();
			Iterator it = this.waypoints.iterator();
			while(it.hasNext()){
				Waypoint wp = (Waypoint)it.next();
				NamedEntry entry = new NamedEntry();
				entry.label = wp.title;
				entry.value.latitude = wp.position.latitude;
				entry.value.longitude = wp.position.longitude;
				entries.add(entry);
			}
			GpxBuilder builder = new GpxBuilder();
			builder.setEntries(entries);
			String filename=AppContext.getInstance().getExportsDir()+File.separatorChar+"waypoints.gpx";
			// write returns null on success and an error text otherwise.
			String errorMessage = builder.write(filename);
			String message;
			if(errorMessage == null){
				message = Translations.getString(300).replace("$f", filename.replace("\\", "\\ "));
			}else{
				message = Translations.getString(301)+" "+errorMessage;
			}
			ScreenRenderer.getInstance().showMessage("waypointsDialog",Translations.getString(218), message);
		}
		else if (object instanceof LabelCell) {
			// Relies on the cells and the vector sharing one order.
			Waypoint wp = (Waypoint) this.waypoints.elementAt(selectedIndex);
			if (this.editable) {
				ScreenRenderer.getInstance().setScreen(new RouteOptionsMenu(wp, false));
			}else{
				ScreenRenderer.getInstance().setScreen(new WaypointDialog(wp, true));	
			}
		}
		else {
			// With an empty route list okButton is the former cancel button, so this falls through
			// to super.onSample.
			if (object == this.okButton) {
				if(!editable){
					ScreenRenderer.getInstance().setScreen(new WaypointDialog(null, false));
					return;
				}
				if (this.waypoints.size() > 0) {
					Waypoint wp = (Waypoint) this.waypoints
					.elementAt(this.selectedIndex);
					ScreenRenderer.getInstance().setScreen(new RouteOptionsMenu(wp, false));
					return;
				}
			}
			super.onSample(object);
		}
	}

	boolean editable;

	static int lastSelected;// remember

	public boolean onKeyUp(char c, int keyCode, boolean shift) {
		//hardware back key
		if(keyCode == KeyEvent.KEYCODE_BACK && this.cancelButton!=null){
			this.cancelButton.notifyListener();
			return true;
		}
		return super.onKeyUp(c, keyCode, shift);
	}
}
