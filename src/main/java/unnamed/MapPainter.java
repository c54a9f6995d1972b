/*
 * Draws a map view with zoom controls, a settings button and a placemark popup, and turns touch
 * and key input into panning, zooming and item selection. The constructor and readSettings copy
 * the saved map mode and display flags into a MapView renderer; setBounds sizes the controls and
 * updateLayout places the zoom slider from the renderer's rounded zoom. Touch-down sets pressed
 * and may start a zoom drag, touch-move pans the map center or sets the zoom while pressed, and
 * touch-up handles zoom taps, double taps and item selection. onEnter replays pending pan or zoom
 * feedback on the screen canvas and, when redrawInterval has passed and no finger is down, renders
 * the map into the buffer canvas. Drawing holds the screen canvas lock and sets the drawing flag,
 * and touch state changes run while synchronized on this object.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.Log;
import android.view.KeyEvent;

public class MapPainter extends ChildContainer implements SampleListener {

	/**
	 * Zoom bar rectangle in screen pixels, set by updateLayout and outlined in onEnter and
	 * redrawOverlay; dragDeltaX/Y hold the shift from the touch-down point that applyPan passes to
	 * scrollCanvas.
	 */
	int barLeft, barTop, barWidth, barHeight;
	int dragDeltaX, dragDeltaY;
	/**
	 * Sizes in scaled pixels, recomputed by ScreenRenderer.scale on every setBounds call.
	 */
	int padding, dragSlop, buttonGap, buttonWidth, buttonHeight;
	int sliderWidth, sliderHeight;

	/**
	 * D-pad pan step in pixels; onKeyDown turns it into meters with getMetersPerPixel, so at 2
	 * m/px one press moves the center 56 m.
	 */
	final int zoomStep = 28;
	/**
	 * Times are in TimeUtil.now units. interactionTimeout clears pressed in onEnter when no touch
	 * has been seen for that long, tapTimeout is the longest gap between two touch-ups that still
	 * counts as a double tap, and redrawInterval spaces out full map renders.
	 */
	final long idleTimeout = 3000, tapTimeout = 800,  interactionTimeout = 5000, zoomAnimDelay = 500, redrawInterval = 300;

	/**
	 * Set after the first fit to the session so onEnter fits and then restores the saved zoom only
	 * once.
	 */
	boolean zoomFitted = false;

	ToggleImageSprite zoomSlider = new ToggleImageSprite();
	ToggleImageSprite mapConfigButton = new ToggleImageSprite();

	ImageOverlay zoomPlusButton = new ImageOverlay("zoomPlus", true);
	ImageOverlay zoomMinusButton = new ImageOverlay("zoomMinus", true);

	boolean openInfoPopup = true;
	int infoPopupRange = 100;
	MarkerCallout infoPopup = new MarkerCallout("wp_GEN", "", "");

	/**
	 * hoverPlacemark is the last placemark picked by distance, touchedPlacemark the one picked by
	 * touch, and popupPlacemark the one whose text the popup shows and that state 2 in onSample
	 * opens in a dialog.
	 */
	Waypoint hoverPlacemark = null, touchedPlacemark = null, popupPlacemark = null;

	boolean pressed = false;
	/**
	 * lastTouch is the latest finger position seen; lastTap is the latest touch-up position used
	 * for double-tap detection. -1 means none yet, so the first touch-up is far from it and never
	 * counts as a double tap.
	 */
	int lastTouchX = -1, lastTouchY = -1;
	int lastTapX = -1, lastTapY = -1;
	long lastTouchTime = 0L;
	/**
	 * downX/downY are -1 whenever no press is held; panOffsetX/Y add up D-pad shifts until the
	 * next full render resets them to 0.
	 */
	int downX = -1, downY = -1, panOffsetX = 0, panOffsetY = 0;

	Paint outlinePaint = new Paint(), backgroundPaint = new Paint();

	IntRect bounds = new IntRect();

	long lastDrawTime = 0L;
	boolean drawing = false, zooming = false, panning = false;
	/**
	 * Meters per pixel when the current image was rendered or a slider drag began; animateZoom
	 * divides it by the current value to scale the old image.
	 */
	double zoomAtStart = 1.0;

	MapView renderer;

	public MapPainter() {
		// The same color fills the strips that scrollCanvas and animateZoom uncover.
		setColor(Color.rgb(226, 237, 244));

		backgroundPaint.setColor(color);
		backgroundPaint.setStyle(Paint.Style.FILL);

		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.DKGRAY);

		zoomSlider.loadImage("zoom");
		zoomSlider.setListener(this);
		zoomSlider.setEnabled(true);
		zoomSlider.setDrawOnMap(true);
		addChild(zoomSlider);

		mapConfigButton.loadImage("mapConfig");
		mapConfigButton.setListener(this);
		mapConfigButton.setEnabled(true);
		mapConfigButton.setDrawOnMap(true);
		addChild(mapConfigButton);

		zoomPlusButton.setEnabled(true);
		zoomMinusButton.setEnabled(true);
		zoomPlusButton.setDrawOnMap(true);
		zoomMinusButton.setDrawOnMap(true);

		infoPopup.setEnabled(true);
		infoPopup.setListener(this);
		infoPopup.setDrawOnMap(true);

		renderer = new MapView();

		// An unknown or missing saved mode name makes valueOf throw; the exception is logged and
		// Focus is kept.
		MapMode mode = MapMode.Focus;
		String modeName = AppContext.getInstance().getSettings().getParameter("mapMode", "Focus");

		try {
			mode = MapMode.valueOf(modeName);
		} catch (Exception ex) {
			Log.e("Run.GPS", "mapPainter", ex);
		}

		renderer.setMode(mode);
		// Runs after the renderer is created because readSettings writes its fields.
		readSettings();
	}

	/**
	 * Copies display flags, track colors and popup settings from the user profile into the
	 * renderer and this view, with the listed defaults where the profile supplies them.
	 */
	public void readSettings() {
		UserProfile profile = AppContext.getInstance().getSettings();
		renderer.showTiles = profile.getBooleanParameter("showMapImages", true);
		renderer.showOverlays = profile.getBooleanParameter("showITM", true);
		renderer.showAttribution = profile.getBooleanParameter("showOpenStreetMap", true);
		renderer.offlineMode = profile.getBooleanParameter("osmAutomaticDownload", false);
		renderer.attributionKey = profile.getParameter("osmTilesType", MapSourceRegistry.getInstance().getDefault().dirName);
		renderer.showHazards = profile.getBooleanParameter("showPauses", true);
		renderer.showDirection = profile.getBooleanParameter("showNaviInfo", true);
		renderer.showVectors = profile.getBooleanParameter("showLaps", true);
		renderer.showWaypoints = profile.getBooleanParameter("showWaypoints", true);
		renderer.showGrid = profile.getBooleanParameter("showGrid", true);
		renderer.setColors(ColorUtils.colorFromName(profile.getParameter("trackColor", "blue")),
				ColorUtils.colorFromName(profile.getParameter("routeColor", "green")),
				ColorUtils.colorFromName(profile.getParameter("itmColor", "gray")));
		openInfoPopup = profile.getBooleanParameter("openInfoPopupWhenCloseToPlacemarks", true);
		infoPopupRange = profile.getIntParameter("openInfoPopupMaxMAhead", 100);
	}

	@Override
	public void setBounds(int left, int top, int width, int height) {
		// Recomputed before the size check so the scaled sizes are current even when the view
		// collapses.
		padding = ScreenRenderer.scale(2);
		dragSlop = ScreenRenderer.scale(6);
		buttonGap = ScreenRenderer.scale(18);
		buttonWidth = ScreenRenderer.scale(36);
		buttonHeight = ScreenRenderer.scale(36);
		sliderWidth = ScreenRenderer.scale(32);
		sliderHeight = ScreenRenderer.scale(32);

		// A view under 100 by 50 pixels gets zero size; onEnter skips rendering while width or
		// height is 0, and the renderer and controls keep their previous geometry.
		if (width < 100 || height < 50) {
			super.setBounds(left, top, 0, 0);
			return;
		}

		renderer.setOffsetX(left);
		renderer.setOffsetY(top);
		renderer.setViewWidth(width);
		renderer.setViewHeight(height);

		// In Full mode the settings button sits just below the top; otherwise it is pushed below
		// the zoom row by one button height plus 10 scaled pixels.
		int topMargin = renderer.getMode() == MapMode.Full ? ScreenRenderer.scale(4) : buttonHeight + ScreenRenderer.scale(10);
		mapConfigButton.setBounds(left + width - buttonWidth, topMargin + top, buttonWidth, buttonHeight);
		super.setBounds(left, top, width, height);

		// Must follow super.setBounds because updateLayout reads this.x, this.y and width.
		updateLayout();

		// bounds is the top strip of the view, as tall as the settings button; onTouchUp treats
		// taps in it, away from the slider, as zoom taps.
		bounds.x = left;
		bounds.y = top;
		bounds.width = width;
		bounds.height = mapConfigButton.getHeight();

		// Plus sits at the left and minus at the right, matching zoomForX where the left end is
		// the highest zoom.
		zoomPlusButton.setBounds(left, top, buttonWidth, buttonHeight);
		zoomMinusButton.setBounds(left + width - buttonWidth, top, buttonWidth, buttonHeight);
	}

	public void setMode(MapMode mode, Waypoint wp) {
		renderer.setMode(mode);
		renderer.setFocusedPoint(wp);
	}

	public void setViewport(GeoPoint point) {
		renderer.panTo(point);
	}

	@Override
	public void onSample(Region2 event) {
		// Reacts to child controls: the settings button opens the map menu, popup state 2 opens a
		// dialog for the popup placemark, and popup state 1 redraws the overlay.
		if (event == mapConfigButton)
			ScreenRenderer.getInstance().setScreen(new MapMenu(renderer));
		else if (event == infoPopup) {
			int state = ((MarkerCallout)event).getState();

			if (state == 2)
			{
				if (popupPlacemark != null)
				{
					CursorPositionDialog dialog = new CursorPositionDialog();
					dialog.setWaypoint(popupPlacemark);
					dialog.populateItems();

					ScreenRenderer.getInstance().setScreen(dialog);
				}
			}
			else if (state == 1)
				redrawOverlay();
		}
	}

	/**
	 * Picks the placemark to show: the nearest one within infoPopupRange of the GPS location when
	 * openInfoPopup is on, unless a touched placemark is still on screen.
	 */
	void drawPlacemarkPopup(AppContext app, WaypointStore screenStore)
	{
		Waypoint selected = null;

		if (openInfoPopup)
			selected = app.getScreenStore().findNearest(app.getGpsSource().getLocation(), infoPopupRange);

		if (selected != null || touchedPlacemark != null)
		{
			// Runs once per newly found placemark, since hoverPlacemark is compared first: it
			// resets the popup, drops any touch selection, speaks if speech is on and pulses the
			// wake lock unless paused.
			if (selected != null && hoverPlacemark != selected)
			{
				hoverPlacemark = selected;
				infoPopup.setActive(false);
				touchedPlacemark = null;

				if (TalkingInformationEngine.getInstance().isSpeakEnabled())
				TalkingInformationEngine.getInstance().speak("[message]", false);

				if (!AppState.paused)
				Feedback.getInstance().pulseWakeLock(30);
			}

			// A touched placemark overrides the distance pick but is dropped once it leaves the
			// screen store; the check holds the store's lock.
			if (touchedPlacemark != null)
			{
				synchronized (screenStore) {
					if (screenStore.contains(touchedPlacemark))
					selected = touchedPlacemark;
					else
					touchedPlacemark = null;
				}
			}

			if (selected != null)
			{
				// The offset from the current location becomes pixels, and y is flipped because
				// screen y grows downward: y = view bottom - point.y.
				Offset range = selected.distanceTo(LocationProvider2.getLocation(false));
				IntPoint point = renderer.metersToPixel(range);

				int x = point.x;
				int y = this.y + height - point.y;

				// When neither the anchor nor the point buttonGap further down and right lies in
				// the view, the popup is set active, which skips the layout below.
				if (!this.contains(x, y) && !this.contains(x + buttonGap, y + buttonGap))
				infoPopup.setActive(true);

				if (!infoPopup.isActive())
				{
					popupPlacemark = selected;
					infoPopup.setText("wp_" + selected.type, selected.title, selected.label == null ? "" : selected.label);
					infoPopup.layout(x, y, this.x, this.y, width, height);
					infoPopup.onEnter();
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(char ch, int key, boolean modifier) {
		boolean result = false;

		if (key == KeyEvent.KEYCODE_7 || ch == '7') {
			if (renderer.getMode() != MapMode.Full)
			zoomIn();
			result = true;
		}
		else if (key == KeyEvent.KEYCODE_8 || ch == '8')
		{
			ScreenRenderer.getInstance().setScreen(new MapMenu(renderer));
			result = true;
		} else if (key == KeyEvent.KEYCODE_9 || ch == '9') {
			if (renderer.getMode() != MapMode.Full)
			zoomOut();
			result = true;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(char ch, int key, boolean modifier) {
		boolean result = false;

		// In Free and Follow modes each arrow moves the map center by zoomStep pixels in meters
		// and shifts the drawn image by the running pan offset; in other modes the key is consumed
		// with no effect.
		if (key == KeyEvent.KEYCODE_DPAD_UP) {
			if (renderer.getMode() == MapMode.Free || renderer.getMode() == MapMode.Follow) {
				renderer.getMapCenter().y += (renderer.getMetersPerPixel() * zoomStep);
				panOffsetY -= zoomStep;
				scrollCanvas(panOffsetX, panOffsetY);
			}

			result = true;
		} else if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (renderer.getMode() == MapMode.Free || renderer.getMode() == MapMode.Follow) {
				renderer.getMapCenter().y -= (renderer.getMetersPerPixel() * zoomStep);
				panOffsetY += zoomStep;
				scrollCanvas(panOffsetX, panOffsetY);
			}

			result = true;
		} else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (renderer.getMode() == MapMode.Free || renderer.getMode() == MapMode.Follow) {
				renderer.getMapCenter().x -= (renderer.getMetersPerPixel() * zoomStep);
				panOffsetX -= zoomStep;
				scrollCanvas(panOffsetX, panOffsetY);
			}

			result = true;
		} else if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (renderer.getMode() == MapMode.Free || renderer.getMode() == MapMode.Follow) {
				renderer.getMapCenter().x += (renderer.getMetersPerPixel() * zoomStep);
				panOffsetX += zoomStep;
				scrollCanvas(panOffsetX, panOffsetY);
			}

			result = true;
		}

		return result;
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (AppState.paused)
			return false;

		// A touch-up on the popup goes to it when no map press is held and the popup is not
		// active.
		if (!pressed && infoPopup.contains(x, y) && !infoPopup.isActive())
			return infoPopup.onTouchUp(x, y);

		synchronized (this) {
			int prevX = lastTapX, prevY = lastTapY;
			lastTapX = x;
			lastTapY = y;
			lastTouchX = x;
			lastTouchY = y;

			// delta is the time since the previous touch-up or zoom button action, the only places
			// that set lastTouchTime.
			long delta = TimeUtil.now() - lastTouchTime;
			lastTouchTime = TimeUtil.now();

			// While no slider drag is running, a tap in the top strip left of the slider zooms in
			// and a tap right of it zooms out.
			if (!zooming) {
				mapConfigButton.onTouchUp(x, y);

				if (!zoomSlider.contains(x, y) && bounds.contains(x, y)) {
					if (x < zoomSlider.getX())
					zoomIn();
					else
					zoomOut();
				}
			}

			zoomSlider.onTouchUp(x, y);

			// Runs the zoom animation at once; pressed is still set here, so onEnter leaves
			// zooming on and a later onEnter clears it.
			if (zooming)
			onEnter();

			if (!panning && !zooming) {
				int deltaX = x - prevX, deltaY = y - prevY;

				// Two touch-ups within tapTimeout and 6 scaled pixels of each other form a double
				// tap: at scale 1, taps 4 px apart qualify, 10 px apart do not. It opens the
				// cursor dialog at the tap position relative to the view.
				if (delta <= tapTimeout && Math.abs(deltaX) <= ScreenRenderer.scale(6) && Math.abs(deltaY) <= ScreenRenderer.scale(6)) {
					CursorPositionDialog dialog = new CursorPositionDialog();
					dialog.setTapPosition(renderer, lastTouchX - this.x, lastTouchY - this.y);
					renderer.setFocusedPoint(dialog.getFocusedPoint());

					pressed = false;
					ScreenRenderer.getInstance().setScreen(dialog);
				} else {
					// A single tap selects the next item under the finger; a waypoint becomes
					// touchedPlacemark and the overlay is redrawn so the popup can show it.
					Binding touched = renderer.selectNextItemAt(true, x - this.x, y - this.y);
					if (touched != null) {
						renderer.setSelectedItem(touched);

						if (touched != null) {
							renderer.highlightItem(ScreenRenderer.getInstance().getCanvas(), touched);

							if (touched.source == PointType.Waypoint) {
								touchedPlacemark = (Waypoint)touched.value;
								infoPopup.setActive(false);
								redrawOverlay();
							}
						}
					}
				}
			}

			// Press state is cleared on every touch-up, including after a dialog was opened.
			pressed = false;
			downX = -1;
			downY = -1;
		}

		return contains(x, y);
	}

	// Maps a position on the zoom bar to a zoom level: 19 at the left end, 8 at the right end.
	int zoomForX(int x) {
		// Example: width 400 and buttonWidth 36 give extent 328; x at this.x + 36 + 164 gives r =
		// 0.5, so 19 - 5.5 rounds to 14. Positions beyond the bar clamp to 19 or 8.
		int extent = width - buttonWidth * 2;
		double r = (x - this.x - buttonWidth) / (double)extent;

		if (r < 0)
		r = 0;
		else if (r > 1.0)
		r = 1;

		return (int)Math.round(19 + (11 * -1.0 * r));
	}

	public void saveZoom() {
		// Stored as a string under mapZoomV2; onEnter reads it back after the first fit.
		AppContext.getInstance().getSettings().setParameter("mapZoomV2", Integer.toString(renderer.getRoundedZoom()));
	}

	public void setDefaultViewport(GeoPoint point) {
		renderer.centerOnPoint(point);
	}

	@Override
	public boolean onTouchMove(int x, int y) {
		if (AppState.paused)
			return false;

		boolean result = false;

		synchronized (this) {
			if (pressed) {
				// Distance from the press point decides whether panning starts past dragSlop;
				// distance from the last move sets how far the center shifts. Example: a finger
				// moving 10 px right at 3 m/px gives deltaX -10 and moves the center x by -30 m.
				int downDeltaX = downX - x, downDeltaY = downY - y, deltaX = lastTouchX - x, deltaY = lastTouchY - y;
				int margin = dragSlop;
				// Negated because screen y grows downward while map center y is changed in the
				// other direction.
				deltaY = -deltaY;

				// During a slider drag the finger x maps straight to a zoom level, and the layout
				// and saved zoom follow each move.
				if (zooming)
				renderer.setZoom(zoomForX(x));
				else if (Math.abs(downDeltaX) > margin || Math.abs(downDeltaY) > margin) {
					panning = true;

					Offset point = renderer.getMapCenter();
					point.x += (deltaX * renderer.getMetersPerPixel());
					point.y += (deltaY * renderer.getMetersPerPixel());
				}

				lastTouchX = x;
				lastTouchY = y;

				if (zooming) {
					updateLayout();
					saveZoom();
				}

				// Saved so onEnter can shift the old image by the whole drag since touch-down.
				if (panning) {
					dragDeltaX = downDeltaX;
					dragDeltaY = downDeltaY;
				}

				result = true;
			}
		}

		return result;
	}

	// Shifts the already drawn map by (dx, dy) and clears the strips that become uncovered.
	void scrollCanvas(int dx, int dy) {
		Canvas canvas = ScreenRenderer.getInstance().getCanvas();

		synchronized(canvas) {
			// A shift of the full width or height leaves nothing to reuse, so the whole view is
			// cleared.
			if (dy <= -height || dy >= height || dx <= -width || dx >= width)
				canvas.drawRect(new IntRect(this.x, this.y, width, height).toRect(), backgroundPaint);
			else {
				int srcX = this.x, srcY = this.y;
				int destX = this.x - dx, destY = this.y - dy;
				int copyWidth, copyHeight;

				// Example for dx 30 on a 400 wide view: destX is this.x - 30, the copy starts at
				// this.x + 30 and is 370 wide, and the 30 px strip at the right is cleared. For
				// negative dx the strip at the left is cleared instead.
				if (destX < this.x) {
					srcX -= destX - this.x;
					copyWidth = width + (destX - this.x);
					destX = this.x;
					canvas.drawRect(new IntRect(this.x + copyWidth, this.y, width - copyWidth, height).toRect(), backgroundPaint);
				}
				else
				{
					copyWidth = width - (destX - this.x);

					canvas.drawRect(new IntRect(this.x, this.y, destX - this.x, height).toRect(), backgroundPaint);
				}

				// The same rule applies vertically: positive dy clears a strip at the bottom and
				// negative dy one at the top.
				if (destY < this.y) {
					srcY -= destY - this.y;
					copyHeight = destY - this.y + height;
					destY = this.y;

					canvas.drawRect(new IntRect(this.x, this.y + copyHeight, width, height - copyHeight).toRect(), backgroundPaint);
				}
				else
				{
					copyHeight = height - (destY - this.y);

					canvas.drawRect(new IntRect(this.x, this.y, width, destY - this.y).toRect(), backgroundPaint);
				}

				ScreenRenderer.getInstance().drawBufferTileTo(srcX, srcY, copyWidth, copyHeight, destX, destY);

				// The crosshair is drawn again because the copy moved it with the image.
				renderer.drawCrosshair(ScreenRenderer.getInstance().getCanvas());
			}
		}
	}

	public GeoPoint getViewport() {
		return renderer.getNorthWest();
	}

	public GeoPoint getLastViewport() {
		return renderer.getSouthEast();
	}

	/**
	 * Redraws the popup and controls over the last map image without rendering the map again,
	 * under the same screen canvas lock as onEnter.
	 */
	void redrawOverlay() {
		Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();

		if (canvas != null) {
			synchronized (ScreenRenderer.getInstance().getCanvas()) {
				drawing = true;
				canvas.clipRect(this.x, this.y, this.x + width, this.y + height);

				AppContext app = AppContext.getInstance();
				if (app != null) {
					ScreenRenderer.getInstance().blitOverlayToScreen();
					drawPlacemarkPopup(app, app.getScreenStore());

					if (renderer.getMode() != MapMode.Full) {
						canvas.drawRect(new IntRect(barLeft, barTop, barWidth, barHeight).toRect(), outlinePaint);
						zoomSlider.onEnter();
					}

					mapConfigButton.onEnter();
					ScreenRenderer.getInstance().drawTile(this.x, this.y, width, height);

					// The clip is reset to the whole canvas so later drawing outside this view is
					// not cut off.
					canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
					renderer.drawCrosshair(ScreenRenderer.getInstance().getCanvas());

					Feedback.getInstance().invalidateView();
					drawing = false;
				}
			}
		}
	}

	void updateLayout() {
		int w = width - buttonWidth * 2;

		barLeft = this.x + buttonWidth;
		barWidth = w;
		barHeight = ScreenRenderer.scale(5);
		barTop = this.y + padding + (sliderHeight - barHeight) / 2;

		int zoom = renderer.getRoundedZoom();
		// Inverse of zoomForX: zoom 19 puts the slider at the left end and 8 at the right.
		// Example: w 328 and zoom 14 give 328 * (1 - 6/11), which is 149.
		int x = (int)(w * (1.0f - (zoom - 8f) / 11f));

		zoomSlider.setBounds(x + this.x + buttonWidth / 2, this.y + padding, sliderWidth, sliderHeight);
	}

	public void zoomIn() {
		zooming = true;
		// Backdates lastTouchTime so onEnter clears pressed after only zoomAnimDelay; the 4500 gap
		// also keeps the next touch-up from counting as a double tap.
		lastTouchTime = TimeUtil.now() - interactionTimeout + zoomAnimDelay;

		renderer.setZoom(renderer.getRoundedZoom() + 1);
		updateLayout();

		saveZoom();
	}

	public void zoomOut() {
		zooming = true;
		lastTouchTime = TimeUtil.now() - interactionTimeout + zoomAnimDelay;

		renderer.setZoom(renderer.getRoundedZoom() - 1);
		updateLayout();

		saveZoom();
	}

	void animateZoom() {
		Canvas canvas = ScreenRenderer.getInstance().getCanvas();

		synchronized(canvas) {
			// delta is old meters per pixel over new. Below 1 the map zoomed out and the old image
			// shrinks into a centered rectangle, with margins cleared; for width 400 and delta 0.5
			// it is 200 wide. Otherwise a centered crop of size width/delta is stretched over the
			// view.
			double delta = zoomAtStart / renderer.getMetersPerPixel();
			int cx = this.x + width / 2, cy = this.y + height / 2;

			canvas.clipRect(this.x, this.y, this.x + width, this.y + height);

			if (delta < 1.0) {
				int w = (int)(width * delta), h = (int)(height * delta), x = cx - w / 2, y = cy - h / 2;

				canvas.drawRect(new IntRect(this.x, this.y, width, y - this.y).toRect(), backgroundPaint);
				canvas.drawRect(new IntRect(this.x, y + h, width, y - this.y).toRect(), backgroundPaint);
				canvas.drawRect(new IntRect(this.x, y, x - this.x, h).toRect(), backgroundPaint);
				canvas.drawRect(new IntRect(x + w, y, x - this.x, h).toRect(), backgroundPaint);

				ScreenRenderer.getInstance().drawScaledTile(this.x, this.y, width, height, x, y, w, h);
			}
			else
			{
				int w = (int)(width / delta), h = (int)(height / delta), x = cx - w / 2, y = cy - h / 2;

				ScreenRenderer.getInstance().drawScaledTile(x, y, w, h, this.x, this.y, width, height);
			}

			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);

			// Each control is drawn with enabled off for this frame and switched back on
			// afterwards.
			zoomSlider.setEnabled(false);
			zoomSlider.onEnter();
			zoomSlider.setEnabled(true);

			zoomPlusButton.setEnabled(false);
			zoomPlusButton.onEnter();
			zoomPlusButton.setEnabled(true);

			zoomMinusButton.setEnabled(false);
			zoomMinusButton.onEnter();
			zoomMinusButton.setEnabled(true);
		}

		// Pushes the next full render back by redrawInterval so the scaled preview stays visible.
		lastDrawTime = TimeUtil.now();
	}

	void applyPan() {
		scrollCanvas(dragDeltaX, dragDeltaY);
	}

	@Override
	public void onEnter() {
		// Pending pan and zoom previews are replayed each call; their flags clear only once the
		// finger is lifted, so they persist through a drag.
		if (panning) {
			applyPan();

			if (!pressed)
			panning = false;
		}

		if (zooming) {
			animateZoom();

			if (!pressed)
			zooming = false;
		}

		if (TimeUtil.now() - lastTouchTime > interactionTimeout)
		pressed = false;

		// A full render needs a non-zero size, no draw in progress and no finger down, and it also
		// needs the buffer canvas and the session, screen store, report store and planner.
		if (TimeUtil.now() - lastDrawTime >= redrawInterval) {
			if (width != 0 && height != 0 && !drawing && !pressed) {
				Canvas imageBuffer = ScreenRenderer.getInstance().getBufferCanvas();
				if (imageBuffer == null)
					return;

				synchronized (ScreenRenderer.getInstance().getCanvas()) {
					drawing = true;

					imageBuffer.clipRect(this.x, this.y, this.x + width, this.y + height);

					AppContext app = AppContext.getInstance();
					if (app != null) {
						TrainingProfile session = app.getSession();

						if (session == null)
						redrawDefault();
						else {
							WaypointStore store = app.getScreenStore();
							if (store != null) {
								TrackManager reportStore = app.getReportStore();
								if (reportStore != null) {
								ItmMapStore planner  = app.getPlanner();
								if (planner != null) {
									// On the first draw fit the whole session, then restore the saved zoom
									if (!zoomFitted && session.minPixelX != Double.MAX_VALUE) {
										MapMode mode = renderer.getMode();
										renderer.setMode(MapMode.Full);
										renderer.updateViewport(session, reportStore.getRoute());
										renderer.setMode(mode);

										zoomFitted = true;

										renderer.setZoom(app.getSettings().getIntParameter("mapZoomV2", renderer.getRoundedZoom()));
										updateLayout();
									}

									renderer.updateViewport(session, reportStore.getRoute());
									renderer.drawMap(session, store, reportStore, planner, imageBuffer);

									ScreenRenderer.getInstance().blitToOverlay();
									// The fresh image has no shift, so D-pad offsets start again
									// from zero.
									panOffsetX = 0;
									panOffsetY = 0;

									drawPlacemarkPopup(app, store);

									if (renderer.getMode() != MapMode.Full) {
										imageBuffer.drawRect(new IntRect(barLeft, barTop, barWidth, barHeight).toRect(), outlinePaint);

										zoomSlider.onEnter();
										zoomPlusButton.onEnter();
										zoomMinusButton.onEnter();
									}

									mapConfigButton.onEnter();
									ScreenRenderer.getInstance().drawTile(this.x, this.y, width, height);

									imageBuffer.clipRect(0, 0, imageBuffer.getWidth(), imageBuffer.getHeight(), Region.Op.REPLACE);
									renderer.drawCrosshair(ScreenRenderer.getInstance().getCanvas());

									// Resets the zoom baseline so the next animateZoom ratio
									// starts at 1.
									zoomAtStart = renderer.getMetersPerPixel();
									drawing = false;
								}
								}
							}
						}
					}
				}
			} else
				drawing = false;
		}
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		if (AppState.paused)
			return false;

		boolean result = false;

		// Touches on the popup go to it first while it is not active.
		if (infoPopup.contains(x, y) && !infoPopup.isActive())
			return infoPopup.onTouchDown(x, y);

		synchronized (this) {
			lastTouchX = x;
			lastTouchY = y;
			// Each press resets panning, so a new drag has to pass dragSlop again.
			panning = false;

			if (mapConfigButton.onTouchDown(x, y))
				result = true;
			else {
				if (!contains(x, y)) {
					pressed = false;
					downX = -1;
					downY = -1;
					return false;
				}
				else
				{
					// pressed is set on touch-down and cleared on the touch-up or by the
					// timeout in onEnter. onTouchMove acts only while it is set.
					pressed = true;
					downX = x;
					downY = y;
				}

				// Grabbing the slider starts a zoom drag and records the meters per pixel that
				// animateZoom compares against.
				if (zoomSlider.onTouchDown(x, y)) {
					zooming = true;
					zoomAtStart = renderer.getMetersPerPixel();
				}

				result = true;
			}
		}

		return result;
	}
}
