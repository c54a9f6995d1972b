package unnamed;

/**
 * Edits a waypoint: name, type and coordinates, or takes the GPS position or the centre of the
 * map. The input dialogs and confirmations opened here have this dialog as parent and come back
 * through Feedback. OK stores the waypoint; for a stored waypoint the cancel button deletes it.
 */
public class WaypointDialog extends ItemListPanel {

	Waypoint waypoint;
	/**
	 * True when the waypoint is already in the store; a new one is added on OK.
	 */
	boolean existing;
	LabelCell nameItem;
	Choice typeChoice;
	LabelCell latitudeItem;
	LabelCell longitudeItem;
	LabelCell currentPosItem;
	LabelCell cursorPosItem;

	public WaypointDialog(Waypoint wp, boolean existing) {
		super("", Translations.getString(153), "-", Translations.getString(148),
				existing ? Translations.getString(133) : Translations.getString(88));
		this.existing = existing;
		WaypointStore store = AppContext.getInstance().getScreenStore();
		// Without a waypoint a new one is made at the current GPS position.
		if (wp == null) {
			wp = new Waypoint();
			GeoPoint location = AppContext.getInstance().getGpsSource().getLocation();
			wp.position.latitude = location.latitude;
			wp.position.longitude = location.longitude;
		}
		if (!existing && wp.title.length() == 0)
			wp.title = store.newName();
		this.waypoint = wp;

		nameItem = new LabelCell("name", "edti", "");
		addItem(nameItem);
		// The type labels come from the store; the selection is mapped back to its key on OK.
		if (store.getValues().length > 0) {
			typeChoice = new Choice("type", Translations.getString(155), store.getValues(), store.indexOfName(wp.type));
			addItem(typeChoice);
		}
		latitudeItem = new LabelCell("latitude", null, "");
		addItem(latitudeItem);
		longitudeItem = new LabelCell("longitude", null, "");
		addItem(longitudeItem);
		currentPosItem = new LabelCell("currentPos", "trcdl", "<" + Translations.getString(156) + ">");
		addItem(currentPosItem);
		cursorPosItem = new LabelCell("cursorPos", "crosshair", "<" + Translations.getString(157) + ">");
		addItem(cursorPosItem);
		if (wp.label != null && wp.label.length() > 0)
			addItem(new HorizontalLineWidget("", null, wp.label));
		updateItems();
	}

	void updateItems() {
		nameItem.setText(Translations.getString(149) + ": " + waypoint.title);
		latitudeItem.setText(Translations.getString(392) + ": " + UnitFormat.formatCoordinate(waypoint.position.latitude));
		longitudeItem.setText(Translations.getString(393) + ": " + UnitFormat.formatCoordinateSigned(waypoint.position.longitude));
		markInvalidated();
	}

	/**
	 * A null name (input cancelled) or an empty one keeps the title.
	 */
	public void setName(String name) {
		if (name != null && name.length() > 0) {
			waypoint.title = name;
			updateItems();
		}
	}

	public void setLatitudeFromText(String text) {
		if (text != null) {
			// Unparsable text gives POSITIVE_INFINITY and leaves the latitude as it was.
			double value = UnitFormat.parseCoordinate(text);
			if (value != Double.POSITIVE_INFINITY)
				waypoint.position.latitude = value;
			updateItems();
		}
	}

	public void setLongitudeFromText(String text) {
		if (text != null) {
			double value = UnitFormat.parseCoordinate(text);
			if (value != Double.POSITIVE_INFINITY)
				waypoint.position.longitude = value;
			updateItems();
		}
	}

	public void useCurrentPosition() {
		GeoPoint location = AppContext.getInstance().getGpsSource().getLocation();
		waypoint.position.latitude = location.latitude;
		waypoint.position.longitude = location.longitude;
		updateItems();
	}

	/**
	 * Takes the centre of the map view, halfway between its corners.
	 */
	public void useMidpoint() {
		GeoPoint nw = Feedback.getInstance().getCurrentRoute();
		GeoPoint se = Feedback.getInstance().getSecondaryRoute();
		waypoint.position.latitude = (nw.latitude + se.latitude) / 2.0;
		waypoint.position.longitude = (nw.longitude + se.longitude) / 2.0;
		updateItems();
	}

	/**
	 * Runs after the delete confirmation: removes the waypoint, which rewrites its file.
	 */
	public void saveWaypoint() {
		AppContext.getInstance().getScreenStore().removeWaypoint(waypoint);
	}

	@Override
	public void onSample(Region2 ev) {
		if (ev == nameItem) {
			showInput(new TextInputDialog("setWaypointName", Translations.getString(149), waypoint.title, Translations.getString(148)));
		} else if (ev == latitudeItem) {
			showInput(new TextInputDialog("setWaypointLatitude", Translations.getString(392),
					UnitFormat.formatCoordinate(waypoint.position.latitude), Translations.getString(148)));
		} else if (ev == longitudeItem) {
			showInput(new TextInputDialog("setWaypointLongitude", Translations.getString(393),
					UnitFormat.formatCoordinateSigned(waypoint.position.longitude), Translations.getString(148)));
		} else if (ev == currentPosItem) {
			showInput(new StartTrainingScreen(2, "setWaypointToCurrentPos", Translations.getString(153), Translations.getString(158)));
		} else if (ev == cursorPosItem) {
			showInput(new StartTrainingScreen(2, "setWaypointToCursorPos", Translations.getString(153), Translations.getString(159)));
		} else if (ev == okButton) {
			WaypointStore store = AppContext.getInstance().getScreenStore();
			if (typeChoice != null)
				waypoint.type = store.getKeys()[typeChoice.getSelectedIndex()];
			if (!existing) {
				store.add(waypoint);
				store.sortWaypoints();
			}
			store.saveWaypoints(waypoint.source, null);
			ScreenRenderer.getInstance().setScreen(new WaypointListMenu(false));
		} else if (ev == cancelButton && existing) {
			showInput(new StartTrainingScreen(2, "deleteWaypoint", Translations.getString(133), Translations.getString(160)));
		} else if (ev == cancelButton || ev == scrollUpButton || ev == scrollDownButton) {
			super.onSample(ev);
		}
	}

	void showInput(BaseScreen screen) {
		// The answer comes back to this dialog through source.getParent().
		screen.setParent(this);
		ScreenRenderer.getInstance().setScreen(screen);
	}
}
