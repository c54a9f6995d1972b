/*
 * Edits rerouting settings. One value, a minimum reroute distance, is stored on the recorder.
 * Three values per travel mode (foot, bicycle, motorcar) are stored as profile parameters:
 * off-route time in seconds, required distance from the route, and required distance since the
 * last rerouting. The constructor fills each field from its stored value. OK writes all ten values
 * back as integers, has the route finder reload its settings, and then returns to the parent or
 * notifies the listener.
 */
package unnamed;

public class RoutingConfigScreen extends ItemListPanel {

	/**
	 * The starting values 30, 80 and 100 match the defaults the constructor passes to
	 * getIntParameter, and the constructor replaces them with the stored values.
	 */
	NumberField footOffrouteTime = new NumberField("", Translations.getString(624), " s", 30f, 10, 1000);
	NumberField footDistanceFromRoute = new NumberField("", Translations.getString(66), " m " + Translations.getString(627), 80f, 30, 1000);
	NumberField footDistanceFromLastRerouting = new NumberField("", Translations.getString(66), " m " + Translations.getString(626), 100f, 30, 1000);

	NumberField bicycleOffrouteTime = new NumberField("", Translations.getString(624), " s", 30f, 10, 1000);
	NumberField bicycleDistanceFromRoute = new NumberField("", Translations.getString(66), " m " + Translations.getString(627), 80f, 30, 1000);
	NumberField bicycleDistanceFromLastRerouting = new NumberField("", Translations.getString(66), " m " + Translations.getString(626), 100f, 30, 1000);

	NumberField motorcarOffrouteTime = new NumberField("", Translations.getString(624), " s", 30f, 10, 1000);
	NumberField motorcarDistanceFromRoute = new NumberField("", Translations.getString(66), " m " + Translations.getString(627), 80f, 30, 1000);
	NumberField motorcarDistanceFromLastRerouting = new NumberField("", Translations.getString(66), " m " + Translations.getString(626), 100f, 30, 1000);

	/**
	 * Starts at 30 but is replaced in the constructor by the recorder's current value.
	 */
	NumberField rerouteMinDistance = new NumberField("", Translations.getString(717) + " > ", " m", 30f, 30, 2000);

	public RoutingConfigScreen() {
		super("routingConfig", Translations.getString(618), "-", Translations.getString(148), null);

		UserProfile p = AppContext.getInstance().getSettings();

		addItem(new HorizontalLineWidget("", null, Translations.getString(716) + ":"));
		rerouteMinDistance.setValue((float) AppContext.getInstance().getRecorder().getBringMeBackToRouteDistance());
		rerouteMinDistance.setScale2(5);
		addItem(rerouteMinDistance);

		addItem(new HorizontalLineWidget("", null, ""));
		addItem(new HorizontalLineWidget("", null, Translations.getString(618) + " " + Translations.getString(621) + ":"));

		// getIntParameter falls back to the given default (30, 80 or 100) when a key is not yet
		// stored.
		footOffrouteTime.setValue((float) p.getIntParameter("footReroutingOffrouteTimeSec", 30));
		footOffrouteTime.setScale2(10);
		addItem(footOffrouteTime);
		footDistanceFromRoute.setValue((float) p.getIntParameter("footReroutingRequiredDistanceFromRouteM", 80));
		footDistanceFromRoute.setScale2(10);
		addItem(footDistanceFromRoute);
		footDistanceFromLastRerouting.setValue((float) p.getIntParameter("footReroutingRequiredDistanceFromLastReroutingM", 100));
		footDistanceFromLastRerouting.setScale2(10);
		addItem(footDistanceFromLastRerouting);

		addItem(new HorizontalLineWidget("", null, Translations.getString(618) + " " + Translations.getString(622) + ":"));

		bicycleOffrouteTime.setValue((float) p.getIntParameter("bicycleReroutingOffrouteTimeSec", 30));
		bicycleOffrouteTime.setScale2(10);
		addItem(bicycleOffrouteTime);
		bicycleDistanceFromRoute.setValue((float) p.getIntParameter("bicycleReroutingRequiredDistanceFromRouteM", 80));
		bicycleDistanceFromRoute.setScale2(10);
		addItem(bicycleDistanceFromRoute);
		bicycleDistanceFromLastRerouting.setValue((float) p.getIntParameter("bicycleReroutingRequiredDistanceFromLastReroutingM", 100));
		bicycleDistanceFromLastRerouting.setScale2(10);
		addItem(bicycleDistanceFromLastRerouting);

		addItem(new HorizontalLineWidget("", null, Translations.getString(618) + " " + Translations.getString(623) + ":"));

		motorcarOffrouteTime.setValue((float) p.getIntParameter("motorcarReroutingOffrouteTimeSec", 30));
		motorcarOffrouteTime.setScale2(10);
		addItem(motorcarOffrouteTime);
		motorcarDistanceFromRoute.setValue((float) p.getIntParameter("motorcarReroutingRequiredDistanceFromRouteM", 80));
		motorcarDistanceFromRoute.setScale2(10);
		addItem(motorcarDistanceFromRoute);
		motorcarDistanceFromLastRerouting.setValue((float) p.getIntParameter("motorcarReroutingRequiredDistanceFromLastReroutingM", 100));
		motorcarDistanceFromLastRerouting.setScale2(10);
		addItem(motorcarDistanceFromLastRerouting);

	}

	@Override
	public void onSample(Region2 item) {
		AppContext.getInstance().getSettings();
		// Label items have no action and are not passed to the base panel either.
		if (item instanceof LabelCell) {
			// labels have no action
		} else if (item == okButton) {
			UserProfile up = AppContext.getInstance().getSettings();
			// Field values are floats; casting to int truncates, e.g. 37.9 is stored as 37.
			AppContext.getInstance().getRecorder().setBringMeBackToRouteDistance((int) rerouteMinDistance.getValue());

			// Values are stored as decimal strings under the same keys the constructor reads, so a
			// renamed key would no longer be loaded back.
			up.setParameter("footReroutingOffrouteTimeSec", "" + (int) footOffrouteTime.getValue());
			up.setParameter("footReroutingRequiredDistanceFromRouteM", "" + (int) footDistanceFromRoute.getValue());
			up.setParameter("footReroutingRequiredDistanceFromLastReroutingM", "" + (int) footDistanceFromLastRerouting.getValue());

			up.setParameter("bicycleReroutingOffrouteTimeSec", "" + (int) bicycleOffrouteTime.getValue());
			up.setParameter("bicycleReroutingRequiredDistanceFromRouteM", "" + (int) bicycleDistanceFromRoute.getValue());
			up.setParameter("bicycleReroutingRequiredDistanceFromLastReroutingM", "" + (int) bicycleDistanceFromLastRerouting.getValue());

			up.setParameter("motorcarReroutingOffrouteTimeSec", "" + (int) motorcarOffrouteTime.getValue());
			up.setParameter("motorcarReroutingRequiredDistanceFromRouteM", "" + (int) motorcarDistanceFromRoute.getValue());
			up.setParameter("motorcarReroutingRequiredDistanceFromLastReroutingM", "" + (int) motorcarDistanceFromLastRerouting.getValue());

			TrackManager rs = AppContext.getInstance().getReportStore();
			// Runs only after all nine parameters and the recorder value are written.
			rs.getRouteFinder().loadSettings();

			// The parent takes priority over the listener; with neither set, this screen stays
			// shown.
			if (parent != null) {
				ScreenRenderer.getInstance().setScreen(parent);
			} else if (listener != null) {
				listener.onFlagChanged("", true);
			}

		} else {
			super.onSample(item);
		}

	}

	@Override
	public boolean onKeyUp(char keyChar, int keyCode, boolean repeat) {
		// Key code 4 runs the OK path, so it also stores all the values.
		if (keyCode == 4 && okButton != null) {
			okButton.notifyListener();
			return true;
		}
		return super.onKeyUp(keyChar, keyCode, repeat);
	}

}
