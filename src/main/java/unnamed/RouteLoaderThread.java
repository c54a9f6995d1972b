/*
 * Loads a route on its own thread and stores it in the report store. It names a session without a
 * name after the route, then dismisses progress and shows user screen 3; a load error shows a
 * message instead and stops.
 */
package unnamed;

final class RouteLoaderThread extends Thread {

	final Route loader;
	
	RouteLoaderThread(Route loader) { 
		super();
		this.loader = loader;
	}
	
	public void run() {

		Segment
			s = new Segment(loader.routeName, true, loader.modeSwitch.isChecked());

		if (s.getErrorMessage() != null) {
			ProgressHelper.dismiss();
			ScreenRenderer.getInstance().showMessage("Error", 
					"Failed to load route: " + s.getErrorMessage());
			return;
		}
		
		AppContext.getInstance().getReportStore().setRoute(s);
		
		TrainingProfile ses = AppContext.getInstance().getSession();
			
		if (ses.getName2() == null
				|| ses.getName2().length() == 0) {
			if (s.getRouteName() != null) {
				String rn = s.getRouteName();
				// Drops a four-character extension, e.g. "run.gpx" becomes "run"; "a.gpx" keeps
				// only "a".
				if(rn.length() > 4 && 
						rn.charAt(rn.length() - 4) == '.')
					rn = rn.substring(0, rn.length() - 4);
				ses.setName(rn);
			}
		}
		
		ProgressHelper.dismiss();			
		Feedback.getInstance().showScreen(UserScreen.userScreen3);
	}
}
