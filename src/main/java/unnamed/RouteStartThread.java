package unnamed;

final class RouteStartThread extends Thread {
	final RouteSelection routeSource;
	RouteStartThread(RouteSelection source) {
		routeSource=source;
	}
	public void run() {
		Segment points=new Segment(routeSource.points,true,routeSource.filter.get());
			// With no points, no menu opens. The progress display is dismissed in both cases.
			if (points.getPointCount() > 0) {
				Waypoint wp = new Waypoint();
				wp.title = "Route Starting Point";
				wp.position =points.getPoint(0);
				wp.type = "STP"; //start point
				// The start point is marked as temporary.
				wp.source = Units.temp;
				App.getInstance().setScreen(new RouteOptionsMenu(wp, false));
			}
		ProgressHelper.dismiss();
		}
	}
