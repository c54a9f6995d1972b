/*
 * Loads the named route's segment on its own thread and, when it has points, opens the route
 * options for a temporary waypoint at the first point.
 */
package unnamed;

final class RouteStartThread extends Thread {
	final Route routeSource;
	RouteStartThread(Route source) {
		routeSource=source;
	}
	public void run() {
		Segment points=new Segment(routeSource.routeName,true,routeSource.modeSwitch.isChecked());
			if (points.getPointCount() > 0) {
				Waypoint wp = new Waypoint();
				wp.title = "Route Starting Point";
				wp.position =points.getPoint(0);
				wp.type = "STP"; //start point
				wp.source = FolderType.temp;
				ScreenRenderer.getInstance().setScreen(new RouteOptionsMenu(wp, false));
			}
		// Runs whether or not the route had points, so the progress indicator is closed in both
		// cases.
		ProgressHelper.dismiss();
		}
	}
