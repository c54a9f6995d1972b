/*
 * Panel that shows the nearest place found by PlaceFinder: a button with the place title at the
 * top, and below it a scrolling label with distance, clock direction and description. onEnter
 * recomputes both texts from the current GPS location and redraws; it runs on every touch-down and
 * when the label reports an event. Tapping the button opens a CursorPositionDialog for a temporary
 * waypoint built from the nearest place.
 */
package unnamed;

import android.graphics.Canvas;

public class StatusPanel extends ChildContainer implements SampleListener {
	LabelCell messageButton;
	ScrollPanel messageLabel;
	String lastStatusKey;
	
	public StatusPanel() {
		messageButton = new LabelCell("", "wp_WIK", "<>");
		messageButton.setTextStyle(2);
		messageButton.setListener(this);
		messageButton.setEnabled(true);
		addChild( messageButton);
		messageLabel = new ScrollPanel( "");
		messageLabel.setTextSize( ScreenRenderer.scale2(9));
		messageLabel.setColor(color);
		addChild( messageLabel);
	}
	
	public void setBounds(int x1, int y1, int width1, int height1) {
		super.setBounds(x1, y1, width1, height1);
		// The button takes a fixed, scaled 20-pixel strip at the top, and the label takes the rest
		// of the height.
		int buttonHeight = ScreenRenderer.scale(20);
		messageButton.setBounds(x1, y1, width1, buttonHeight);
		messageLabel.setBounds(x1,
				y1 + buttonHeight,
				width1, height1 - buttonHeight);
		messageLabel.setColor(color);
	}
	
	public void onSample(Region2 region) {
		if (region == messageButton) {
			// With no nearest place the tap does nothing.
			PlanPosition place = PlaceFinder.getNearestPlace();
			if (place != null) {
				CursorPositionDialog pushScreen = new CursorPositionDialog();
				Waypoint waypoint = new Waypoint();
				waypoint.title = place.title;
				waypoint.label = place.description;
				waypoint.source = FolderType.temp;
				waypoint.position = place.position;
				waypoint.type = "WIK";
				waypoint.name = place.category;
				pushScreen.setWaypoint(waypoint);
				pushScreen.populateItems();
				// The button's selection is cleared before the dialog replaces this screen.
				messageButton.setSelected(false);
				ScreenRenderer.getInstance().setScreen(pushScreen);
			}
		}
		if (region == messageLabel) {
			onEnter();
		}
	}
	
	public boolean onTouchDown(int px, int py)
	{
		boolean ret = super.onTouchDown(px, py);
		// Refreshes the text after every touch-down.
		onEnter();
		return ret;
	}
	
	public void onEnter() {
		PlanPosition place = PlaceFinder.findNearest(AppContext
				.getInstance().getGpsSource().getLocation());
		if ( place == null) {
			messageButton.setText(Translations.getString(604));
			messageLabel.setText(Translations.getString(605));
		} else {
			int indicationHour = place.getClockHour();
			// Categories are compared by reference; a new one resets the label's scroll and, when
			// sounds are enabled, speaks a message cue.
			if (place.category != lastStatusKey) {
				lastStatusKey = place.category;
				messageLabel.setScrollOffset(0);
				if ( TalkingInformationEngine.getInstance().isPlaySounds())
					TalkingInformationEngine.getInstance().speak("[message]", false);
			}
			messageButton.setText(place.title);
			String dist0 = UnitFormat.formatDistanceDefault(place.longitude/ 1000.0);
			String message0 = "[" + dist0 + " "
				+ UnitFormat.distanceUnitName() + " "
				+ Translations.getString(512);
			// An hour of 0 leaves out the clock-direction part.
			if (indicationHour != 0)
				message0 += ", " + Translations.getString(758) + " "
					+ indicationHour;
			// A null or empty description is replaced by a fixed translated text.
			String message = message0
					+ "] " + (place.description == null
					|| place.description.length() == 0 ? 
							Translations.getString(75) : place.description);
			messageLabel.setText(message);

		}
		Canvas bufferCanvas = ScreenRenderer.getInstance().getCanvas();
		synchronized (bufferCanvas) {
			messageButton.onEnter();
			messageLabel.onEnter();
		}
		// Only a strip of the button's height at the panel position is copied to the screen.
		ScreenRenderer.getInstance().drawTile(x, y, width, messageButton.getHeight());
	}
}
