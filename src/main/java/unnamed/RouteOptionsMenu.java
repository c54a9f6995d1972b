/*
 * Menu of route options for a waypoint: beeline, sameWayBack only when simulation is enabled, and
 * routing. Beeline stores the waypoint as the report store's route and, when a listener is set,
 * switches screens. Routing opens a NavigatorScreen. All other entries, and beeline without a
 * listener, go on to MenuScreen's onSample.
 */
package unnamed;

public class RouteOptionsMenu extends MenuScreen {
	Waypoint route;

	public RouteOptionsMenu( Waypoint route, boolean simulateEnabled) {
		super(Translations.getString(618));
		this.route = route;
		addItemFromSpec("beeline", "blna", Translations.getString(616));
		if ( simulateEnabled)
			addItemFromSpec("sameWayBack", "sameWayBack", Translations.getString(168));
		addItemFromSpec("routing", "rout", Translations.getString(617));
	}

	public void onSample(Region2 region) {
		if ( region.getTitle() != null) {
			if (region.getTitle().equals("beeline")) {
				AppContext.getInstance().getReportStore().setRoute(new Segment( route));
				if ( listener != null) {
					Feedback.getInstance().switchScreen( UserScreen.userScreen3);
					return;
				}
			}
			if (region.getTitle().equals("routing")) {
				ScreenRenderer.getInstance().setScreen(new NavigatorScreen(route));
				return;
			}
		}
		super.onSample(region);
	}

}
