package unnamed;

final class RouteLoaderThread extends Thread {

	final RouteLoader loader;
	
	RouteLoaderThread(RouteLoader loader) { 
		super();
		this.loader = loader;
	}
	
	public void run() {

		Segment
			s = new Segment(loader.path, true, loader.option.getValue());

		// On error, nothing is stored and the session is left unchanged.
		if (s.getErrorMessage() != null) {
			ProgressHelper.dismiss();
			App.getInstance().showMessage("Error", 
					"Failed to load route: " + s.getErrorMessage());
			return;
		}
		
		App2.getInstance().getReportStore().add(s);
		
		Route ses = App2.getInstance().getSession();
			
		// Only an unnamed session takes the route name.
		if (ses.getName() == null
				|| ses.getName().length() == 0) {
			if (s.getRouteName() != null) {
				String rn = s.getRouteName();
				// Strips a 4-character extension: "track.gpx" becomes "track". Names of 4
				// characters or fewer are kept as they are.
				if(rn.length() > 4 && 
						rn.charAt(rn.length() - 4) == '.')
					rn = rn.substring(0, rn.length() - 4);
				ses.setName(rn);
			}
		}
		
		ProgressHelper.dismiss();			
		Haptics.getInstance().showScreen(UserScreen.userScreen3);
	}
}
