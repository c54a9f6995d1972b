/*
 * Renders a map onto an Android Canvas in layers: background tiles, overlay trails, a planned
 * route with direction chevrons, the recorded track, numbered lap labels, waypoints, pause icons,
 * a heading arrow, the grid, a scale bar and attribution text. Positions are held as metre offsets
 * (Offset) from a reference GeoPoint. metersToPixel and pixelToMeters convert between those
 * offsets and a y-up pixel space centred on mapCenter, and most drawing flips y with viewHeight
 * minus y and adds offsetX and offsetY. The view size setters and updateViewport or setCenter must
 * run before drawing, so that centerX, centerY, metersPerPixel and mapCenter are valid. drawMap
 * runs the layers in a fixed order and refills overlayItems, which itemsAt and selectNextItemAt
 * later search for taps.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class MapView {

	/**
	 * Masking with 0xFF turns each negative literal into its unsigned byte value, so the
	 * background channels are 226, 237 and 244.
	 */
	int backgroundColor = Color.rgb(-30 & 0xFF, -19 & 0xFF, -12 & 0xFF);
	/**
	 * Shared by the crosshair, grid, scale bar and attribution. Each of them sets a colour on it
	 * before drawing, so none depends on a colour another one left behind.
	 */
	Paint textPaint = new Paint();
	int gridColor = Color.LTGRAY;
	int grayColor = Color.GRAY;
	int walkerColor = Color.rgb(186, 2, 2);
	int accentRed = Color.rgb(253, 17, 17);
	int navyColor = Color.rgb(0, 0, 139);
	int labelColor = Color.rgb(255, 165, 0);
	int khakiColor = Color.rgb(240, 230, 140);
	int blackColor = Color.BLACK;
	int whiteColor = Color.WHITE;
	int peachColor = Color.rgb(255, 235, 205);
	Paint labelBackgroundPaint = new Paint();
	Paint outlinePaint = new Paint();
	Paint walkerPaint = new Paint();
	Paint pushupPaint = new Paint();
	Paint walkerOutlinePaint = new Paint();
	Paint labelTextPaint = new Paint();
	Paint trackPaint = new Paint(), trackHaloPaint = new Paint(), greenTrackPaint = new Paint(), greenHaloPaint = new Paint();
	Paint routePaint = new Paint(), routeHighlightPaint = new Paint(), arrowPaint = new Paint();
	Paint trailPaint = new Paint(), trailHaloPaint = new Paint();
	/**
	 * Arm length of the chevron drawn at the route marker in drawRoute. Route chevrons placed
	 * along the line compute the same scaled size inline.
	 */
	int arrowSize = ScreenRenderer.scale(13);

	/**
	 * All three limits are metres per pixel divided by ScreenRenderer.scale, so denser screens get
	 * finer values. setMetersPerPixel clamps to MIN_SCALE and MAX_SCALE. The Full case of
	 * updateViewport applies only the MIN_SCALE floor.
	 */
	public static final double DEFAULT_SCALE = 6.0 / ScreenRenderer.scale; 		// meters per pixel
	public static final double MAX_SCALE     = 2000.0 / ScreenRenderer.scale; 	// meters per pixel max
	public static final double MIN_SCALE     = 0.100 / ScreenRenderer.scale; 	// meters per pixel min

	int scaleBarMeters;
	double scaleBarWidth;
	double scaleBarStartX;

	/**
	 * Metre offset of the view centre, in the same frame as the projected points. setCenter
	 * replaces this object, while updateViewport writes into its fields.
	 */
	Offset mapCenter = new Offset();
	/**
	 * Set only by the Full case of updateViewport. drawGrid subtracts the half extents from
	 * mapCenter to find the lower-left corner that grid lines are aligned to.
	 */
	double extentX, extentY, halfExtentX, halfExtentY;

	double metersPerPixel = DEFAULT_SCALE;
	int viewWidth, centerX;
	int viewHeight, centerY;
	/**
	 * Canvas translation added to every drawn coordinate, so the map can occupy a sub-rectangle of
	 * a larger canvas. Hit rectangles in overlayItems do not include it.
	 */
	int offsetX = 0, offsetY = 0;
	/**
	 * Geographic corners recomputed by updateBounds. drawMap aborts the frame if any coordinate
	 * here is NaN.
	 */
	GeoPoint northWest = new GeoPoint();
	GeoPoint southEast = new GeoPoint();
	MapMode mode = MapMode.Full;
	/**
	 * drawWaypoints compares the bound value with each waypoint by reference, so only the exact
	 * same Waypoint instance is highlighted.
	 */
	Binding selectedItem;
	Waypoint focusedPoint = null;
	GeoPoint tapPoint = new GeoPoint();

	public boolean showTrack = true;
	public boolean showHazards = true;
	public boolean showWaypoints = true;
	public boolean showDirection = true;
	public boolean showVectors = true;
	public boolean showOverlays = true;
	public boolean showAttribution = true;
	public boolean offlineMode = false;
	public boolean showLabels = true;
	public String attributionKey = MapSourceRegistry.getInstance().getDefault().dirName;
	public boolean showTiles = true;
	public boolean showGrid = true;
	public boolean showCompass = true;
	public boolean showEndMarker = true;

	/**
	 * Half sizes are precomputed in the constructor for the icons that are drawn centred. The
	 * walker icons get no half sizes.
	 */
	BitmapWrapper walkerRightIcon, walkerLeftIcon, greenBallIcon;
	int greenBallHalfWidth, greenBallHalfHeight;
	BitmapWrapper redBallIcon;
	int redBallHalfWidth, redBallHalfHeight;
	BitmapWrapper pushupIcon;
	int pushupHalfWidth, pushupHalfHeight;
	BitmapWrapper goalFlagIcon;
	int goalFlagHalfWidth, goalFlagHalfHeight;

	static double LN2 = Math.log(2.0);
	int edgeMargin = ScreenRenderer.scale(50);

	int crossOuter = ScreenRenderer.scale(8);
	int crossInner = ScreenRenderer.scale(2);
	int crossThickness = ScreenRenderer.scale(1);

	/**
	 * Compared with metersPerPixel in drawOverlayTracks, so overlay trails appear only at 19
	 * metres per pixel or finer.
	 */
	final double maxZoom = 19;
	final int pointSpacing = 4, pointRadius = 5, labelOffset = 14, labelPadding = 10;
	final double labelMaxScale = 12;

	OverlayCollection tileManager;
	Configuration tileSettings;

	/**
	 * Hit rectangles for tappable items. drawMap clears and refills this list on every frame while
	 * holding its monitor, and itemsAt takes the same lock.
	 */
	Vector overlayItems = new Vector();

	/**
	 * Loads each icon once from the shared ImageCache and caches scaled half sizes for centring.
	 * It then sets up every paint's width, colour and style, and finally fetches the tile store
	 * and tile settings from AppContext.
	 */
	public MapView() {
		ImageCache images = ImageCache.getInstance();
		greenBallIcon = images.getImage("greenball", true);
		// The half size is computed in float and passed through ScreenRenderer.scale before
		// truncation, so odd icon widths lose their fraction only after scaling.
		greenBallHalfWidth = (int) ScreenRenderer.scale(greenBallIcon.getWidth() / 2.0f);
		greenBallHalfHeight = (int) ScreenRenderer.scale(greenBallIcon.getHeight() / 2.0f);

		redBallIcon = images.getImage("redball", true);
		redBallHalfWidth = (int) ScreenRenderer.scale(redBallIcon.getWidth() / 2.0f);
		redBallHalfHeight = (int) ScreenRenderer.scale(redBallIcon.getHeight() / 2.0f);

		walkerRightIcon = images.getImage("walkerRight", true);
		walkerLeftIcon = images.getImage("walkerLeft", true);

		pushupIcon = images.getImage("pushup", true);
		pushupHalfWidth = (int) ScreenRenderer.scale(pushupIcon.getWidth() / 2.0f);
		pushupHalfHeight = (int) ScreenRenderer.scale(pushupIcon.getHeight() / 2.0f);

		goalFlagIcon = images.getImage("goalflag", true);
		goalFlagHalfWidth = (int) ScreenRenderer.scale(goalFlagIcon.getWidth() / 2.0f);
		goalFlagHalfHeight = (int) ScreenRenderer.scale(goalFlagIcon.getHeight() / 2.0f);

		textPaint.setTextSize(ScreenRenderer.scale2(12));
		textPaint.setAntiAlias(true);

		trackPaint.setStrokeWidth(ScreenRenderer.scale(3.5f));
		trackPaint.setColor(Color.rgb(111, 113, 193));
		trackHaloPaint.setStrokeWidth(ScreenRenderer.scale(6.5f));
		trackHaloPaint.setColor(Color.rgb(240, 241, 250));

		greenTrackPaint.setStrokeWidth(ScreenRenderer.scale(4.0f));
		greenTrackPaint.setColor(Color.rgb(152, 251, 152));
		greenHaloPaint.setStrokeWidth(ScreenRenderer.scale(6.5f));
		greenHaloPaint.setColor(Color.rgb(245, 255, 245));

		trailPaint.setStrokeWidth(4);
		trailPaint.setColor(Color.rgb(230, 222, 218));

		trailHaloPaint.setStrokeWidth(4);
		trailHaloPaint.setColor(Color.rgb(221, 212, 207));

		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setTextSize(ScreenRenderer.scale2(9));
		outlinePaint.setStyle(Paint.Style.STROKE);

		labelBackgroundPaint.setColor(Color.WHITE);
		labelBackgroundPaint.setStyle(Paint.Style.FILL);

		routePaint.setColor(Color.rgb(244, 164, 96));
		routePaint.setStrokeWidth(ScreenRenderer.scale(3.5f));
		routePaint.setStyle(Paint.Style.STROKE);
		
		routeHighlightPaint.setColor(Color.RED);
		routeHighlightPaint.setStrokeWidth(ScreenRenderer.scale(3.5f));
		
		arrowPaint.setColor(Color.rgb(255, 244, 235));
		arrowPaint.setStrokeWidth(ScreenRenderer.scale(5.5f));

		walkerPaint.setColor(walkerColor);
		walkerPaint.setStyle(Paint.Style.FILL);

		pushupPaint.setColor(accentRed);
		pushupPaint.setStyle(Paint.Style.FILL);

		walkerOutlinePaint.setColor(walkerColor);
		walkerOutlinePaint.setStyle(Paint.Style.STROKE);

		labelTextPaint.setColor(labelColor);
		labelTextPaint.setStyle(Paint.Style.FILL);
		labelTextPaint.setTextSize(ScreenRenderer.scale2(9));

		tapPoint.latitude = Double.POSITIVE_INFINITY;

		// drawTiles locks tileManager for the whole tile pass, and tileSettings supplies the cap
		// on how many tiles are drawn.
		tileManager = AppContext.getInstance().getMapStore();
		tileSettings = AppContext.getInstance().getRecorder();
	}

	/**
	 * Draws the planned route from weather as on-screen polylines, with a chevron roughly every
	 * quarter of the view's perimeter. It then marks the route end with a flag or a small square.
	 * When a previous track point exists, it also draws an arrow from that point to the route's
	 * current projection.
	 */
	private void drawRoute(Canvas canvas, TrackPoint previousPoint, GeoPoint centerPoint, TrainingProfile profile, TrackManager weather) {
		Segment route = weather.getRoute();
		if (route == null || route.getPointCount() == 0) return;
		
		// Must run before getProjectedPoint and getCurrentProjection, so that every route point is
		// measured from the same centre as the rest of the frame.
		route.projectPoints(centerPoint);
		IntPoint markerPosition = metersToPixel(route.getCurrentProjection());

		Vector canvasPoints = new Vector();
		// The MAX_VALUE sentinel marks that no previous point exists yet. It keeps the first point
		// from being dropped as a near duplicate and from seeding a segment.
		IntPoint lastPoint = new IntPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
		// With an 800 by 480 view, the threshold is 1280 >> 2 = 320 pixels. The accumulator starts
		// at 160, so the first chevron appears after about 160 pixels of route rather than 320.
		int distanceThreshold = (viewHeight + viewWidth) >> 2;
		int distanceAccumulator = distanceThreshold >> 1;
		Vector currentSegmentPoints = new Vector();
		Vector routeLines = new Vector();
		Vector arrowShapes = new Vector();
		for (int i = 0; i < route.getPointCount(); i++) {
			Offset offset = route.getProjectedPoint(i);
			IntPoint currentPoint = metersToPixel(offset);
			int previousX = lastPoint.x;
			int previousY = lastPoint.y;
			int currentX = currentPoint.x;
			int currentY = currentPoint.y;
			int deltaX = currentX - previousX;
			int deltaY = currentY - previousY;

			// A step whose two ends lie past the same edge cannot cross the view. The current
			// polyline is flushed so it does not bridge the gap, and lastPoint still advances.
			boolean offScreen = previousX < 0 && currentX < 0 || previousX > viewWidth && currentX > viewWidth || previousY < 0 && currentY < 0 || previousY > viewHeight && currentY > viewHeight;
			// Manhattan pixel length of the step. It falls back to MAX_VALUE when a delta equals
			// Integer.MIN_VALUE, which the subtraction can produce against the sentinel.
			int value = (deltaX != Integer.MIN_VALUE && deltaY != Integer.MIN_VALUE) ? (Math.abs(deltaX) + Math.abs(deltaY)) : Integer.MAX_VALUE;

			if (offScreen) {
				if (currentSegmentPoints.size() > 1) {
					routeLines.add(toLinePoints(currentSegmentPoints));
				}
				currentSegmentPoints.clear();
				lastPoint = currentPoint;
				continue;
			}

			// Only steps between 1 and 499 pixels feed the chevron spacing, so a huge jump or a
			// zero-length step does not trigger or delay a chevron.
			if (value > 0 && value < 500) {
				distanceAccumulator += value;
			}

			// Near-duplicates within 2 pixels are skipped without updating lastPoint, so the next
			// point is measured from the last kept point and slow drift still accumulates.
			if (value <= 2 && previousX != Integer.MAX_VALUE) continue;

			// When a new piece begins after a break, the previous point is added first, so the
			// line enters the view from the off-screen point instead of starting mid-screen.
			if (previousX != Integer.MAX_VALUE && currentSegmentPoints.size() == 0) {
				currentSegmentPoints.add(new Point(offsetX + previousX, offsetY + viewHeight - previousY));
			}
			currentSegmentPoints.add(new Point(offsetX + currentX, offsetY + viewHeight - currentY));

			int arrowThreshold = distanceThreshold;
			// A chevron is placed only after enough distance has been covered and on a step longer
			// than 4 pixels, so a very short step does not get an arrow with a meaningless angle.
			if (distanceAccumulator > arrowThreshold && value > 4) {
				int midX = previousX + (deltaX >> 1);
				int midY = previousY + (deltaY >> 1);
				// The accumulator resets only if the midpoint is visible. Otherwise the chevron is
				// deferred to the next qualifying step.
				if (isInBounds(midX, midY, 1)) {
					distanceAccumulator = 0;
					Offset midOffset = new Offset(midX, midY);
					double angle = Geo.vectorBearing(new Offset(deltaX, deltaY));
					// The arms leave the midpoint at the step's bearing plus 215 and plus 145
					// degrees, 70 degrees apart, forming a chevron that points along the direction
					// of travel.
					Offset arrowLeft = Geo.offsetVector(215 + angle, ScreenRenderer.scale(13), midOffset);
					Offset arrowRight = Geo.offsetVector(angle + 145, ScreenRenderer.scale(13), midOffset);
					Vector arrowPoints = new Vector();
					arrowPoints.add(new Point(offsetX + (int) arrowLeft.x, offsetY + viewHeight - (int) arrowLeft.y));
					arrowPoints.add(new Point(offsetX + midX, offsetY + viewHeight - midY));
					arrowPoints.add(new Point(offsetX + (int) arrowRight.x, offsetY + viewHeight - (int) arrowRight.y));
					arrowShapes.add(toLinePoints(arrowPoints));
				}
			}

			// Counts route points that are inside the view with a 2 pixel margin. The count
			// decides between the flag and the fallback square at the route end.
			if (isInBounds(currentX, currentY, 2)) {
				canvasPoints.add(currentPoint);
			}
			lastPoint = currentPoint;
		}

		// The final piece is never closed by an off-screen step, so it is flushed here.
		if (currentSegmentPoints.size() > 1) {
			routeLines.add(toLinePoints(currentSegmentPoints));
		}

		// All route halos are drawn first, then each chevron as halo plus fill, then route fills
		// last, so the route's core line stays on top of the chevron halos.
		for (float[] linePoints : (Vector<float[]>) routeLines) {
			canvas.drawLines(linePoints, greenHaloPaint);
		}
		for (float[] linePoints : (Vector<float[]>) arrowShapes) {
			canvas.drawLines(linePoints, greenHaloPaint);
			canvas.drawLines(linePoints, greenTrackPaint);
		}
		for (float[] linePoints : (Vector<float[]>) routeLines) {
			canvas.drawLines(linePoints, greenTrackPaint);
		}

		// lastPoint is the last processed route point, whether on or off screen. The flag is drawn
		// only when at least two route points were visible; otherwise a 5 by 5 square in the label
		// colour marks it.
		if (canvasPoints.size() > 1) {
			goalFlagIcon.drawInto(canvas, new IntRect(offsetX + lastPoint.x, offsetY + viewHeight - lastPoint.y, goalFlagHalfWidth, goalFlagHalfHeight));
		} else {
			canvas.drawRect(new IntRect(offsetX + lastPoint.x - 2, offsetY + viewHeight - lastPoint.y - 2, 5, 5).toRect(), labelTextPaint);
		}

		// A zero latitude and longitude is treated as no fix, so no marker arrow is drawn for it.
		if (previousPoint != null && (previousPoint.position.latitude != 0 || previousPoint.position.longitude != 0)) {
			IntPoint previousPixel = metersToPixel(previousPoint.vectorTo(centerPoint));
			int previousPixelX = previousPixel.x;
			int previousPixelY = previousPixel.y;
			int markerX = markerPosition.x;
			int markerY = markerPosition.y;

			Offset markerOffset = new Offset(markerX - previousPixelX, markerY - previousPixelY);
			double markerAngle = Geo.vectorBearing(markerOffset);
			Offset markerOffset2 = new Offset(markerX, markerY);
			Offset arrowLeft = Geo.offsetVector(215 + markerAngle, arrowSize, markerOffset2);
			Offset arrowRight = Geo.offsetVector(markerAngle + 145, arrowSize, markerOffset2);

			// The wide arrowPaint pass goes down first as a halo, and the same three lines are
			// then redrawn in the route colour on top.
			canvas.drawLine(offsetX + previousPixelX, offsetY + viewHeight - previousPixelY, offsetX + markerX, offsetY + viewHeight - markerY, arrowPaint);
			canvas.drawLine(offsetX + (int) arrowLeft.x, offsetY + viewHeight - (int) arrowLeft.y, offsetX + markerX, offsetY + viewHeight - markerY, arrowPaint);
			canvas.drawLine(offsetX + (int) arrowRight.x, offsetY + viewHeight - (int) arrowRight.y, offsetX + markerX, offsetY + viewHeight - markerY, arrowPaint);
			// The off-route state switches the marker arrow to the red highlight paint.
			Paint activePaint = route.isOffRoute() ? routeHighlightPaint : routePaint;
			canvas.drawLine(offsetX + (int) arrowLeft.x, offsetY + viewHeight - (int) arrowLeft.y, offsetX + markerX, offsetY + viewHeight - markerY, activePaint);
			canvas.drawLine(offsetX + (int) arrowRight.x, offsetY + viewHeight - (int) arrowRight.y, offsetX + markerX, offsetY + viewHeight - markerY, activePaint);
			canvas.drawLine(offsetX + previousPixelX, offsetY + viewHeight - previousPixelY, offsetX + markerX, offsetY + viewHeight - markerY, activePaint);
		}
	}

	/**
	 * Copies the laps into a new Vector and passes 1 as the start number. Because
	 * drawNumberedLabels increments its index before use, the first lap is labelled 2.
	 */
	private void drawNumberedPoints(Canvas canvas, TrainingProfile profile, GeoPoint centerPoint) {
		Vector laps = profile.getLaps();
		Vector items = new Vector();
		for (Object lap : laps) {
			items.add(lap);
		}
		drawNumberedLabels(canvas, items, 1, centerPoint);
	}

	/**
	 * Projects source relative to target, then converts the result into y-up view pixels.
	 */
	public IntPoint toPixelBetween(GeoPoint source, GeoPoint target) {
		Offset offset = projectBetween(source, target);
		return metersToPixel(offset);
	}

	/**
	 * Rounds the scaled difference from mapCenter and adds the view centre. For example, with 2
	 * metres per pixel, a point 100 metres east of centre and centerX 240, the result is x 290.
	 * The y axis points up, so callers flip it with viewHeight.
	 */
	public IntPoint metersToPixel(Offset offset) {
		IntPoint p = new IntPoint();
		p.x = (int) Math.round((offset.x - mapCenter.x) / metersPerPixel) + centerX;
		p.y = (int) Math.round((offset.y - mapCenter.y) / metersPerPixel) + centerY;
		return p;
	}

	public MapMode getMode() {
		return mode;
	}

	/**
	 * Finds the recorded track point nearest a tap. Only points within 8 pixels on each axis are
	 * considered, the squared distance breaks ties, and the result is null when none qualifies.
	 */
	public TrackPoint findNearestPoint(TrainingProfile profile, int screenX, int screenY) {
		int closestIndex = -1;
		int closestDistanceSquared = Integer.MAX_VALUE;
		// Taps arrive top-down while metersToPixel is y-up, so the tap is flipped once here rather
		// than flipping every path point.
		int centeredY = viewHeight - screenY;

		// Both vectors are locked because the pixel path index is used to fetch from the point
		// path. The two lists are expected to line up element for element.
		synchronized (profile.getPointPath()) {
			synchronized (profile.getPixelPath()) {
				int i = 0;
				for (Offset offset : (Vector<Offset>) profile.getPixelPath()) {
					IntPoint pixel = metersToPixel(offset);
					int dx = Math.abs(screenX - pixel.x);
					int dy = Math.abs(centeredY - pixel.y);
					if (dx < 8 && dy < 8) {
						int distanceSquared = dx * dx + dy * dy;
						if (distanceSquared < closestDistanceSquared) {
							closestDistanceSquared = distanceSquared;
							closestIndex = i;
						}
					}
					i++;
				}
			}

			// The bounds check covers a pixel path that is longer than the point path.
			if (closestIndex >= 0 && closestIndex < profile.getPointPath().size()) {
				return (TrackPoint) profile.getPointPath().elementAt(closestIndex);
			} else {
				return null;
			}
		}
	}

	/**
	 * Cycles through the items stacked under a tap. cycleIndex moves by one, is floored at 0 and
	 * is taken modulo the number of matches; for example, 3 matches with cycleIndex 4 select
	 * element 1.
	 */
	public Binding selectNextItemAt(boolean forward, int screenX, int screenY) {
		Vector matches = itemsAt(screenX, screenY);
		Binding selection = null;
		if (matches.size() > 0) {
			if (forward) {
				cycleIndex++;
			} else {
				cycleIndex--;
			}
			if (cycleIndex < 0) cycleIndex = 0;
			selection = (Binding) matches.elementAt(cycleIndex % matches.size());
		}
		return selection;
	}

	/**
	 * Hit rectangles are stored in top-down view pixels without offsetX and offsetY, so screenX
	 * and screenY must be view-relative.
	 */
	public Vector itemsAt(int screenX, int screenY) {
		Vector results = new Vector();		
		synchronized (overlayItems) {
			for (Binding binding : (Vector<Binding>) overlayItems) {
				IntRect bounds = binding.target;
				if (bounds.contains(screenX, screenY)) {
					results.add(binding);
				}
			}
		}
		return results;
	}

	/**
	 * Converts a y-up view pixel back to latitude and longitude around referencePoint, using the
	 * same constant as projectBetween.
	 */
	public GeoPoint pixelToGeo(IntPoint pixel, GeoPoint referencePoint) {
		Offset meters = pixelToMeters(pixel);
		return Geo.projectToLatLon(meters, referencePoint.longitude, referencePoint.latitude, 6372795.5);
	}

	/**
	 * Exact inverse of metersToPixel without rounding, so converting a point back and forth can
	 * differ by up to half a pixel.
	 */
	public Offset pixelToMeters(IntPoint pixel) {
		Offset offset = new Offset();
		offset.x = (pixel.x - centerX) * metersPerPixel + mapCenter.x;
		offset.y = (pixel.y - centerY) * metersPerPixel + mapCenter.y;
		return offset;
	}

	/**
	 * Clamps the level to 8 through 19 and halves the scale per level, with a cosine factor for
	 * the current latitude. At the equator, level 10 gives 156343.75 / 1024, about 152.7 metres
	 * per pixel, and setMetersPerPixel then applies the scale limits.
	 */
	public void setZoom(int zoomLevel) {
		int clamped = zoomLevel > 19 ? 19 : zoomLevel;
		if (clamped < 8) clamped = 8;
		GeoPoint location = LocationProvider2.getLocation(false);
		double metersPerPixel = 156343.75 * Math.cos(Geo.toRadians(location.latitude)) / (1 << clamped);
		setMetersPerPixel(metersPerPixel);
	}

	/**
	 * Draws only the part of the tile that lies in the view. The clipped destination is mapped
	 * back into bitmap pixels using the tile's width ratio for both axes. For example, a 256 pixel
	 * bitmap in a 512 wide rectangle gives scale 2, so 100 clipped screen pixels skip 50 bitmap
	 * pixels.
	 */
	public void drawTile(Bitmap bitmap, IntRect viewbox, IntRect tileRect, Canvas canvas) {
		IntRect sourceRect = new IntRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if (viewbox.intersects(tileRect)) {
			IntRect destRect = new IntRect(viewbox.x, viewbox.y, viewbox.width, viewbox.height);
			destRect.intersectInPlace(tileRect);
			double scale = tileRect.width / ((double) sourceRect.width);
			sourceRect.x = (int) ((destRect.x - tileRect.x) / scale);
			sourceRect.y = (int) ((destRect.y - tileRect.y) / scale);
			sourceRect.width = (int) (destRect.width / scale);
			sourceRect.height = (int) (destRect.height / scale);
			IntRect drawRect = new IntRect(destRect.x + offsetX, destRect.y + offsetY, destRect.width, destRect.height);
			canvas.drawBitmap(bitmap, sourceRect.toRect(), drawRect.toRect(), null);
		}
	}

	/**
	 * Draws a gray cross with a gap at the centre, from crossInner to crossOuter on each arm.
	 * Eight white lines follow, one crossThickness to each side of every arm, outlining it on any
	 * background. Nothing is drawn in Focus mode.
	 */
	public void drawCrosshair(Canvas canvas) {
		if (mode == MapMode.Focus) return;

		textPaint.setColor(Color.GRAY);
		canvas.drawLine(offsetX + centerX, offsetY + centerY - crossOuter, offsetX + centerX, offsetY + centerY - crossInner, textPaint);
		canvas.drawLine(offsetX + centerX, offsetY + centerY + crossOuter, offsetX + centerX, offsetY + centerY + crossInner, textPaint);
		canvas.drawLine(offsetX + centerX - crossOuter, offsetY + centerY, offsetX + centerX - crossInner, offsetY + centerY, textPaint);
		canvas.drawLine(offsetX + centerX + crossOuter, offsetY + centerY, offsetX + centerX + crossInner, offsetY + centerY, textPaint);

		textPaint.setColor(Color.WHITE);
		canvas.drawLine(offsetX + centerX - crossThickness, offsetY + centerY - crossOuter, offsetX + centerX - crossThickness, offsetY + centerY - crossInner, textPaint);
		canvas.drawLine(offsetX + centerX - crossThickness, offsetY + centerY + crossOuter, offsetX + centerX - crossThickness, offsetY + centerY + crossInner, textPaint);
		canvas.drawLine(offsetX + centerX - crossOuter, offsetY + centerY - crossThickness, offsetX + centerX - crossInner, offsetY + centerY - crossThickness, textPaint);
		canvas.drawLine(offsetX + centerX + crossOuter, offsetY + centerY - crossThickness, offsetX + centerX + crossInner, offsetY + centerY - crossThickness, textPaint);
		canvas.drawLine(offsetX + centerX + crossThickness, offsetY + centerY - crossOuter, offsetX + centerX + crossThickness, offsetY + centerY - crossInner, textPaint);
		canvas.drawLine(offsetX + centerX + crossThickness, offsetY + centerY + crossOuter, offsetX + centerX + crossThickness, offsetY + centerY + crossInner, textPaint);
		canvas.drawLine(offsetX + centerX - crossOuter, offsetY + centerY + crossThickness, offsetX + centerX - crossInner, offsetY + centerY + crossThickness, textPaint);
		canvas.drawLine(offsetX + centerX + crossOuter, offsetY + centerY + crossThickness, offsetX + centerX + crossInner, offsetY + centerY + crossThickness, textPaint);
	}

	/**
	 * Draws a pause icon for each pause range inside the view plus edgeMargin. lastPosition
	 * advances even when an icon is skipped, so each pause is compared only with the one just
	 * before it.
	 */
	void drawHazards(Canvas canvas, TrainingProfile profile, GeoPoint centerPoint) {
		Vector pauses = profile.getPauseList();
		synchronized (pauses) {
			IntPoint lastPosition = null;
			for (TimedRange range : (Vector<TimedRange>) pauses) {
				Offset rangeOffset = range.update(centerPoint);
				IntPoint pixel = metersToPixel(rangeOffset);
				// Skip icons that would overlap the previous position
				if (isInBounds(pixel.x, pixel.y, edgeMargin) && (lastPosition == null || Math.abs(pixel.x - lastPosition.x) > 10 || Math.abs(pixel.y - lastPosition.y) > 10)) {
					// The icon is raised 10 pixels above the projected point.
					pushupIcon.drawInto(canvas, new IntRect(offsetX + pixel.x, offsetY + viewHeight - pixel.y - 10, pushupHalfWidth, pushupHalfHeight));
				}
				lastPosition = pixel;
			}
		}
	}

	/**
	 * Draws, for each tracker with a valid position, a short tick line through its point and a
	 * boxed number next to it. Positions that are null or hold Double.MAX_VALUE are skipped but
	 * still consume a number.
	 */
	void drawNumberedLabels(Canvas canvas, Vector events, int startNumber, GeoPoint centerPoint) {
		synchronized (events) {
			int index = 0;
			for (DistanceTracker tracker : (Vector<DistanceTracker>) events) {
				index++;
				Offset pos = tracker.update(centerPoint);
				if (pos != null && pos.x != Double.MAX_VALUE && pos.y != Double.MAX_VALUE) {
					IntPoint pixel = metersToPixel(pos);
					Offset snapped = new Offset(pixel.x, pixel.y);
					// The tick's direction comes from Geo.toVector with tracker.totalDistance
					// minus 90 and a scaled length of 6. The tick spans twice that vector, centred
					// on the point.
					Offset offset = Geo.toVector(tracker.totalDistance - 90, ScreenRenderer.scale(6));
					Offset p1 = new Offset(snapped.x - offset.x, snapped.y - offset.y);
					Offset p2 = new Offset(snapped.x + offset.x, snapped.y + offset.y);
					int labelX;
					canvas.drawLine(offsetX + (int)p1.x, offsetY + viewHeight - (int)p1.y, offsetX + (int)p2.x, offsetY + viewHeight - (int)p2.y, outlinePaint);
					// The label is anchored at whichever tick end is higher in y-up space, so it
					// sits above the tick.
					if (!(p2.y > p1.y)) p2 = p1;
					String text = String.valueOf(index + startNumber);
					int textWidth = (int)outlinePaint.measureText(text);
					int labelHeight = ScreenRenderer.scale(12);
					int spacing = ScreenRenderer.scale(3);
					labelX = (int) p2.x - spacing;
					int labelY = viewHeight - (int) p2.y - labelHeight;
					Rect rect = IntRect.makeRect(offsetX + labelX - 2, offsetY + labelY, textWidth + spacing, labelHeight);
					canvas.drawRect(rect, labelBackgroundPaint);
					canvas.drawRect(rect, outlinePaint);
					canvas.drawText(text, offsetX + labelX, labelY + offsetY + outlinePaint.getTextSize(), outlinePaint);
				}
			}
		}
	}

	/**
	 * Draws a two-tone arrowhead at the GPS position. Heading is in degrees clockwise from up: sin
	 * gives x and cos gives y. The back corners sit at heading minus 210 and minus 150 and a
	 * shorter notch at minus 180. The left half is filled in the walker colour and the right half
	 * in accent red, then outlined.
	 */
	void drawHeadingArrow(Canvas canvas, GeoPoint centerPoint, double heading) {
		int size = ScreenRenderer.scale(14);
		int notchSize = ScreenRenderer.scale(10);
		GeoPoint currentPosition = AppContext.getInstance().getGpsSource().getLocation();
		// With no GPS fix there is no position to draw at.
		if (currentPosition.isOrigin()) return;

		IntPoint pixel = metersToPixel(projectBetween(currentPosition, centerPoint));
		int px = pixel.x;
		int py = pixel.y;
		double angleRad = heading / 360 * 2 * Math.PI;
		double vx = Math.sin(angleRad) * size;
		double vy = Math.cos(angleRad) * size;
		int tx = px + ((int) vx);
		Point tip = new Point(offsetX + tx, offsetY + viewHeight - py - (int)vy);

		vx = Math.sin((heading - 210) / 360 * 2 * Math.PI) * size;
		vy = Math.cos((heading - 210) / 360 * 2 * Math.PI) * size;
		Point leftTip = new Point(offsetX + (int)vx + px, offsetY + viewHeight - py - (int)vy);

		vx = Math.sin((heading - 150) / 360 * 2 * Math.PI) * size;
		vy = Math.cos((heading - 150) / 360 * 2 * Math.PI) * size;
		Point rightTip = new Point(offsetX + (int)vx + px, offsetY + viewHeight - py - (int)vy);

		vx = Math.sin((heading - 180) / 360 * 2 * Math.PI) * notchSize;
		vy = Math.cos((heading - 180) / 360 * 2 * Math.PI) * notchSize;
		Point notch = new Point(offsetX + (int)vx + px, offsetY + viewHeight - py - (int)vy);

		Path path = new Path();
		path.moveTo(tip.x, tip.y);
		path.lineTo(leftTip.x, leftTip.y);
		path.lineTo(notch.x, notch.y);
		canvas.drawPath(path, walkerPaint);
		path.reset();
		path.moveTo(tip.x, tip.y);
		path.lineTo(rightTip.x, rightTip.y);
		path.lineTo(notch.x, notch.y);
		canvas.drawPath(path, pushupPaint);
		path.moveTo(tip.x, tip.y);
		path.lineTo(leftTip.x, leftTip.y);
		path.lineTo(notch.x, notch.y);
		path.lineTo(rightTip.x, rightTip.y);
		path.lineTo(tip.x, tip.y);
		canvas.drawPath(path, walkerOutlinePaint);
	}

	/**
	 * Draws the trails of every store cell in range as polylines. Offsets with x equal to negative
	 * infinity separate pieces, and points within 5 pixels of the last kept point are dropped.
	 */
	void drawOverlayTracks(Canvas canvas, GeoPoint centerPoint, ItmMapStore store) {
		// At scales coarser than 19 metres per pixel, the trails are not drawn at all.
		if (metersPerPixel > maxZoom) return;

		IntPoint maxCorner = new IntPoint(viewWidth, viewHeight);
		IntPoint minCorner = new IntPoint(0, 0);
		GeoPoint northWest = pixelToGeo(maxCorner, centerPoint);
		GeoPoint southEast = pixelToGeo(minCorner, centerPoint);

		synchronized (store) {
			for (EarthCell cell : (Vector<EarthCell>) store.getTilesInRange(southEast, northWest)) {
				Vector offsets = cell.distancesFrom(centerPoint);
				IntPoint lastPoint = null;
				Vector segmentPoints = new Vector();
				IntPoint previousPoint = null;
				boolean duplicateFiltered = false;
				for (Object offsetObj : offsets) {
					Offset offset = (Offset) offsetObj;
					if (offset.x == Double.NEGATIVE_INFINITY) {
						// If the last points before a separator were dropped as duplicates, the
						// final one is appended so the line still reaches the piece's true end.
						if (duplicateFiltered && previousPoint != null && lastPoint != null) {
							segmentPoints.add(new Point(offsetX + previousPoint.x, offsetY + viewHeight - previousPoint.y));
						}
						lastPoint = null;
						// Pieces of two or fewer points are discarded. Pieces under 5 points use
						// trailPaint and longer ones use trailHaloPaint.
						if (segmentPoints.size() > 2) {
							Paint pen = segmentPoints.size() < 5 ? trailPaint : trailHaloPaint;
							canvas.drawLines(RouteDrawing.toSegmentArray(segmentPoints), pen);
						}
						segmentPoints.clear();
						previousPoint = null;
						continue;
					}

					previousPoint = metersToPixel(offset);
					isInBounds(previousPoint.x, previousPoint.y, 0);
					if (lastPoint != null && Math.abs(previousPoint.x - lastPoint.x) <= 5 && Math.abs(previousPoint.y - lastPoint.y) <= 5) {
						duplicateFiltered = true;
						continue;
					}
					segmentPoints.add(new Point(offsetX + previousPoint.x, offsetY + viewHeight - previousPoint.y));
					duplicateFiltered = false;
					lastPoint = previousPoint;
				}
			}
		}
	}

	/**
	 * Draws the map tiles the store returns for the view. The tile at tileCenterPoint is drawn
	 * last so it lies on top, and the store is then told which tiles were drawn.
	 */
	public void drawTiles(Canvas canvas, GeoPoint tileCenterPoint, GeoPoint placeCenterPoint) {
		synchronized(tileManager) {
			IntRect viewbox = new IntRect(0, 0, getViewWidth(), getViewHeight());
			Vector drawnTiles = new Vector();
			MapTile2 selectedTile = null;

			if (showTiles) {
				tileManager.getSelected();
				selectedTile = tileManager.selectAt(tileCenterPoint);
			}

			// The display flags and attributionKey are passed to the store, which decides which
			// tiles come back.
			Vector tiles = tileManager.findNearby(placeCenterPoint, this, showTiles, showAttribution, offlineMode, showLabels, attributionKey);
			int maxTiles = tileSettings.getMaxNumberOfMapImagesShown();

			synchronized (tiles) {
				try {
					int count = 1;
					for (Object obj : tiles) {
						MapTile2 tile = (MapTile2) obj;
						// count starts at 1, so with a limit of 3 at most two tiles are drawn
						// here. Only tiles whose file name has no path separator increase the
						// count.
						if (tile != selectedTile && count < maxTiles) {
							Bitmap bitmap = tile.getBitmap();
							if (bitmap != null) {
								drawTile(bitmap, viewbox, tile.getDrawRect(placeCenterPoint, this), canvas);
								drawnTiles.add(tile);
								if (tile.getFileName().indexOf(File.separatorChar) < 0) {
									count++;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (selectedTile != null) {
				Bitmap bitmap = selectedTile.getBitmap();
				if (bitmap != null) {
					drawTile(bitmap, viewbox, selectedTile.getDrawRect(placeCenterPoint, this), canvas);
				}
				// The selected tile is recorded even when its bitmap is null, so deselectAllExcept
				// keeps it.
				drawnTiles.add(selectedTile);
			}

			tileManager.deselectAllExcept(drawnTiles);
		}
	}

	/**
	 * Static, so the tap cycling position is shared by every MapView and survives between taps.
	 */
	static int cycleIndex = 0;

	/**
	 * Draws each waypoint inside the view plus edgeMargin with a type-specific icon, records a hit
	 * rectangle for it in overlayItems, and labels it when zoomed to 12 metres per pixel or
	 * closer, or when it is selected. drawMap holds the overlayItems lock and clears the list
	 * before calling this.
	 */
	void drawWaypoints(Canvas canvas, GeoPoint centerPoint, TrackManager weather, WaypointStore waypointStore) {
		int iconSize = ScreenRenderer.scale(26);
		int outlineOffset = ScreenRenderer.scale(3);
		int padding = ScreenRenderer.scale(6);

		synchronized (waypointStore) {
			String nearestPlaceName = PlaceFinder.getNearestName();
			String selectedLabel = null;
			int selectedLabelWidth = 0;
			int selectedLabelHeight = 0;
			int selectedLabelY = 0;
			int selectedLabelX = 0;

			for (Object o : waypointStore) {
				Waypoint waypoint = (Waypoint) o;
				Offset offset = waypoint.distanceTo(centerPoint);
				IntPoint pixel = metersToPixel(offset);
				if (!isInBounds(pixel.x, pixel.y, edgeMargin)) continue;

				int drawX = offsetX + pixel.x;
				int drawY = offsetY + viewHeight - pixel.y;
				BitmapWrapper icon = ImageCache.getInstance().getImage("wp_" + waypoint.type, true);
				// A WIK waypoint whose name matches the nearest place name gets a distinct icon.
				if (waypoint.type.equals("WIK") && waypoint.name != null && waypoint.name.equals(nearestPlaceName)) {
					icon = ImageCache.getInstance().getImage("wp_WIK_nearest", true);
				}

				boolean selected = selectedItem != null && waypoint == selectedItem.value;
				// The hit rectangle uses top-down view pixels without offsetX and offsetY, pads
				// the icon by the padding and starts the outline offset up and to the left.
				Binding binding = new Binding(new IntRect(pixel.x - outlineOffset, viewHeight - pixel.y - outlineOffset, iconSize + padding, iconSize + padding), PointType.Waypoint, waypoint);
				if (selected) {
					highlightItem(canvas, binding);
				}
				icon.drawInto(canvas, new IntRect(drawX, drawY, iconSize, iconSize));

				if (selected || metersPerPixel <= 12) {
					String label = waypoint.title;
					// Titles longer than 22 characters are cut to 22 and end with two dots, so a
					// 30 character title shows as 24 characters.
					if (label.length() > 22) {
						label = label.substring(0, 22) + "..";
					}
					int labelWidth = (int)labelTextPaint.measureText(label);
					int labelHeight = ScreenRenderer.scale(10);
					int labelY = drawY + 5;
					Rect rect = IntRect.makeRect(drawX + iconSize, labelY + 2, labelWidth + 2, labelHeight);
					canvas.drawRect(rect, labelBackgroundPaint);
					canvas.drawText(label, drawX + iconSize + 1, labelY + labelTextPaint.getTextSize(), labelTextPaint);

					if (selected) {
						selectedLabel = label;
						selectedLabelWidth = labelWidth;
						selectedLabelHeight = ScreenRenderer.scale(10);
						selectedLabelX = drawX + iconSize + 1;
						selectedLabelY = labelY;
					}
				}

				overlayItems.add(binding);
			}

			// The selected label is redrawn after all icons, so icons drawn later in the loop
			// cannot cover it.
			if (selectedLabel != null) {
				Rect rect = IntRect.makeRect(selectedLabelX - 1, selectedLabelY + 2, selectedLabelWidth + 2, selectedLabelHeight);
				canvas.drawRect(rect, labelBackgroundPaint);
				canvas.drawText(selectedLabel, selectedLabelX, selectedLabelY + labelTextPaint.getTextSize(), labelTextPaint);
			}
		}
	}

	/**
	 * Outlines a hit rectangle in the route colour, clipped to the map area. The REPLACE clip
	 * restores the full canvas so later drawing is not confined.
	 */
	public void highlightItem(Canvas canvas, Binding binding) {
		canvas.clipRect(offsetX, offsetY, offsetX + viewWidth, offsetY + viewHeight);
		Rect rect = IntRect.makeRect(binding.target.x + offsetX, binding.target.y + offsetY, binding.target.width, binding.target.height);
		canvas.drawRect(rect, routePaint);
		canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
	}

	/**
	 * Wraps the bitmap in a new Canvas and centres on the cached location.
	 */
	public void drawMap(TrainingProfile profile, WaypointStore waypointStore, TrackManager weather, ItmMapStore store, Bitmap bitmap) {
		drawMap(profile, waypointStore, weather, store, new Canvas(bitmap));
	}

	public void drawMap(TrainingProfile profile, WaypointStore waypointStore, TrackManager weather, ItmMapStore store, Bitmap bitmap, GeoPoint centerPoint, boolean useProfile) {
		drawMap(profile, waypointStore, weather, store, new Canvas(bitmap), centerPoint, useProfile);
	}

	/**
	 * Centres on LocationProvider2's cached location and paints the background.
	 */
	public void drawMap(TrainingProfile profile, WaypointStore waypointStore, TrackManager weather, ItmMapStore store, Canvas canvas) {
		GeoPoint cachedLocation = LocationProvider2.getLocation(true);
		drawMap(profile, waypointStore, weather, store, canvas, cachedLocation, true);
	}

	/**
	 * Draws one frame. The centre is centerPoint, or the last track point when centerPoint is at
	 * zero latitude and longitude. Layers are drawn back to front: tiles, trails, route, grid,
	 * track, lap labels, then waypoints, pauses and the heading arrow, and last the scale bar and
	 * attribution.
	 */
	public void drawMap(TrainingProfile profile, WaypointStore waypointStore, TrackManager weather, ItmMapStore store, Canvas canvas, GeoPoint centerPoint, boolean useProfile) {
		// The background is cleared only when useProfile is true; otherwise the caller's existing
		// pixels remain under the map.
		if (useProfile) {
			canvas.drawRGB(Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
		}

		TrackPoint lastPoint = profile.getLastPoint();
		GeoPoint primaryLocation = new GeoPoint();
		if (lastPoint != null) {
			primaryLocation = lastPoint.position;
		}

		GeoPoint focusLocation;
		if (centerPoint.latitude != 0 || centerPoint.longitude != 0) {
			focusLocation = centerPoint;
		} else {
			focusLocation = primaryLocation;
		}
		centerPoint = focusLocation;

		// With no usable centre, only the grid, arrow and scale bar are drawn. The scale bar then
		// uses whatever the most recent drawGrid computed.
		if (centerPoint.latitude == 0 && centerPoint.longitude == 0) {
			if (showGrid) {
				drawGrid(canvas);
			}
			if (showCompass) {
				drawHeadingArrow(canvas, centerPoint, profile.heartRate);
			}
			drawScaleBar(canvas);
			return;
		}

		updateBounds(centerPoint);

		if (Double.isNaN(northWest.longitude) || Double.isNaN(northWest.latitude) || Double.isNaN(southEast.longitude) || Double.isNaN(southEast.latitude)) {
			return;
		}

		if (showTiles || showAttribution) {
			// The last track point, not the view centre, chooses the selected tile.
			drawTiles(canvas, primaryLocation, centerPoint);
		}

		if (showOverlays) {
			drawOverlayTracks(canvas, centerPoint, store);
		}

		if (showDirection) {
			drawRoute(canvas, lastPoint, centerPoint, profile, weather);
		}

		// This call always runs, even with showGrid off, because it computes scaleBarMeters,
		// scaleBarWidth and scaleBarStartX for drawScaleBar.
		drawGrid(canvas);

		if (showTrack) {
			Vector pathPoints = profile.getPixelPath();
			synchronized (pathPoints) {
				Vector pathLines = new Vector();
				int pointCount = 0;
				int lastX = Integer.MAX_VALUE;
				int lastY = Integer.MAX_VALUE;
				boolean lastInBounds = false;
				for (Object obj : pathPoints) {
					Offset offset = (Offset)obj;
					++pointCount;
					// An x of Double.MAX_VALUE separates track pieces. It flushes the collected
					// line, puts a red ball at the last kept pixel, and resets pointCount so the
					// next point gets a green start ball.
					if (offset.x == Double.MAX_VALUE) {
						if (pathLines.size() > 1) {
							float[] lines = RouteDrawing.toSegmentArray(pathLines);
							canvas.drawLines(lines, trackHaloPaint);
							canvas.drawLines(lines, trackPaint);
						}
						pathLines.clear();
						if (lastInBounds && lastX != Integer.MAX_VALUE && showEndMarker) {
							redBallIcon.drawInto(canvas, new IntRect(lastX + offsetX, offsetY + viewHeight - lastY, redBallHalfWidth, redBallHalfHeight));
						}
						pointCount = 0;
						lastX = Integer.MAX_VALUE;
						lastY = Integer.MAX_VALUE;
						continue;
					}

					IntPoint pixel = metersToPixel(offset);
					boolean inBounds = isInBounds(pixel.x, pixel.y, edgeMargin);
					// Points within 3 pixels of the last kept one on both axes are skipped. lastX
					// and lastY stay in y-up view pixels without offset.
					if (lastX == Integer.MAX_VALUE || Math.abs(pixel.x - lastX) > 3 || Math.abs(pixel.y - lastY) > 3) {
						if (lastX != Integer.MAX_VALUE) {
							// When both this point and the previous kept point are outside the
							// view plus margin, the line is broken, so long off-screen stretches
							// are not drawn.
							if (!inBounds && !lastInBounds) {
								if (pathLines.size() > 1) {
									float[] lines = RouteDrawing.toSegmentArray(pathLines);
									canvas.drawLines(lines, trackHaloPaint);
									canvas.drawLines(lines, trackPaint);
								}
								pathLines.clear();
							} else {
								if (pathLines.size() == 0) {
									pathLines.add(new Point(lastX + offsetX, offsetY + viewHeight - lastY));
								}
								pathLines.add(new Point(offsetX + pixel.x, offsetY + viewHeight - pixel.y));
							}
						}
						lastX = pixel.x;
						lastY = pixel.y;
						lastInBounds = inBounds;
					}

					if (pointCount == 1 && inBounds && showEndMarker) {
						greenBallIcon.drawInto(canvas, new IntRect(offsetX + pixel.x, offsetY + viewHeight - pixel.y, greenBallHalfWidth, greenBallHalfHeight));
					}
				}

				if (pathLines.size() > 1) {
					float[] lines = RouteDrawing.toSegmentArray(pathLines);
					canvas.drawLines(lines, trackHaloPaint);
					canvas.drawLines(lines, trackPaint);
				}
			}
		}

		if (showVectors) {
			drawNumberedPoints(canvas, profile, centerPoint);
		}

		// Clearing and refilling under one lock keeps itemsAt from seeing a half-built list.
		synchronized (overlayItems) {
			overlayItems.clear();
			if (showWaypoints) {
				drawWaypoints(canvas, centerPoint, weather, waypointStore);
			}
			if (showHazards) {
				drawHazards(canvas, profile, centerPoint);
			}
			if (showCompass) {
				drawHeadingArrow(canvas, centerPoint, profile.heartRate);
			}
		}

		drawScaleBar(canvas);
		if (showAttribution) {
			drawAttribution(canvas);
		}
	}

	/**
	 * Moves mapCenter, and in Full mode the scale, according to the current mode. Follow needs a
	 * prior centre, because it only nudges mapCenter when the marker leaves the view.
	 */
	public void updateViewport(TrainingProfile profile, Segment route) {
		GeoPoint currentLocation = LocationProvider2.getLocation(false);
		switch (mode) {
			case Full:
				// Initialize bounding box
				double minX = profile.minPixelX;
				double maxX = profile.maxPixelX;
				double minY = profile.minPixelY;
				double maxY = profile.maxPixelY;

				// Expand bounding box to include route if provided
				if (route != null && route.getMinX() != Double.MAX_VALUE) {
					if (profile.getFirstPoint() == null) {
						minX = route.getMinX();
						maxX = route.getMaxX();
						minY = route.getMinY();
						maxY = route.getMaxY();
					} else {
						if (route.getMinX() < minX) minX = route.getMinX();
						if (route.getMaxX() > maxX) maxX = route.getMaxX();
						if (route.getMinY() < minY) minY = route.getMinY();
						if (route.getMaxY() > maxY) maxY = route.getMaxY();
					}
				}

				// Center viewport if bounding box is valid
				if (minX != Double.MAX_VALUE) {
					extentX = maxX - minX;
					extentY = maxY - minY;
					halfExtentX = extentX / 2;
					halfExtentY = extentY / 2;

					// Set meters per pixel to fit the entire area
					double metersPerPixelX = extentX / (viewWidth - edgeMargin);
					double metersPerPixelY = extentY / (viewHeight - edgeMargin);
					metersPerPixel = Math.max(metersPerPixelX, metersPerPixelY);

					if (metersPerPixel < MIN_SCALE) {
						metersPerPixel = MIN_SCALE;
					}

					// Center the viewport on the bounding box
					mapCenter.x = halfExtentX + minX;
					mapCenter.y = halfExtentY + minY;
					break;
				}
				// Nothing to fit: fall through and center on the GPS position

			case Focus:
				// Center the viewport on the device's actual GPS location
				TrackingSource gpsSource = AppContext.getInstance().getGpsSource();
				GeoPoint userLocation = gpsSource.getLocation();
				if (userLocation.latitude != 0 || userLocation.longitude != 0) {
					Offset userOffset = projectBetween(userLocation, currentLocation);
					mapCenter.x = userOffset.x;
					mapCenter.y = userOffset.y;
				}
				break;

			case Follow:
				// Center the viewport on the marker but adjust if it goes off-screen
				Offset markerPosition = profile.projectLastPoint(currentLocation);
				if (markerPosition != null) {
					// The integer division happens before scaling. With viewWidth 481, the half
					// span is 235 pixels times metersPerPixel, which leaves a margin of about 5
					// pixels on each side.
					double viewportMinX = mapCenter.x - ((viewWidth - 10) / 2) * metersPerPixel;
					double viewportMaxX = mapCenter.x + ((viewWidth - 10) / 2) * metersPerPixel;
					double viewportMinY = mapCenter.y - ((viewHeight - 10) / 2) * metersPerPixel;
					double viewportMaxY = mapCenter.y + ((viewHeight - 10) / 2) * metersPerPixel;

					// Adjust the center to keep the marker within viewport bounds
					if (markerPosition.x < viewportMinX) {
						// The centre moves just enough to put the marker on the violated edge, not
						// back to the middle.
						mapCenter.x = markerPosition.x + ((viewWidth - 10) / 2) * metersPerPixel;
					}
					if (markerPosition.y < viewportMinY) {
						mapCenter.y = markerPosition.y + ((viewHeight - 10) / 2) * metersPerPixel;
					}
					if (markerPosition.x > viewportMaxX) {
						mapCenter.x = markerPosition.x - ((viewWidth - 10) / 2) * metersPerPixel;
					}
					if (markerPosition.y > viewportMaxY) {
						mapCenter.y = markerPosition.y - ((viewHeight - 10) / 2) * metersPerPixel;
					}
				}
				break;

			case FocusOnUser:
				// Center the viewport on the focused waypoint with the current position as reference
				if (focusedPoint != null) {
					GeoPoint markerLatLon = focusedPoint.position;
					Offset markerMetersPosition = Geo.projectFromLatLon(
							markerLatLon.longitude, markerLatLon.latitude,
							currentLocation.longitude, currentLocation.latitude, 6372795.5);
					if (markerMetersPosition != null) {
						mapCenter.x = markerMetersPosition.x;
						mapCenter.y = markerMetersPosition.y;
					}
				}
				break;

			default:
				break;
		}
	}

	public void setFocusedPoint(Waypoint waypoint) {
		focusedPoint = waypoint;
	}

	public void setMode(MapMode mode) {
		this.mode = mode;
	}

	public void setColors(ColorName selectedColor, ColorName recordingColor, ColorName overlayColor) {
		trackPaint.setColor(ColorUtils.getColorValue(selectedColor));
		trackHaloPaint.setColor(ColorUtils.getShadedColor(selectedColor, 128));
		greenTrackPaint.setColor(ColorUtils.getColorValue(recordingColor));
		greenHaloPaint.setColor(ColorUtils.getShadedColor(recordingColor, 128));
		trailPaint.setColor(ColorUtils.getColorValue(overlayColor));
		trailHaloPaint.setColor(ColorUtils.getShadedColor(overlayColor, -10));
	}

	public void setSelectedItem(Binding selectedItem) {
		this.selectedItem = selectedItem;
	}

	public void setTrackPaint(Paint paint) {
		trackPaint = paint;
	}

	/**
	 * Centres the view on targetPoint using the cached location as the projection reference. When
	 * the haversine distance between them exceeds 50000, the target itself becomes the reference,
	 * so its offset is zero.
	 */
	public void centerOnPoint(GeoPoint targetPoint) {
		synchronized (LocationProvider2.getLock()) {
			GeoPoint currentLocation = LocationProvider2.getLocation(true);
			double distance = Geo.haversineDistance(currentLocation.latitude, currentLocation.longitude, targetPoint.latitude, targetPoint.longitude);
			if (distance > 50000) {
				currentLocation = targetPoint;
			}

			Offset offset = Geo.projectFromLatLon(targetPoint.longitude, targetPoint.latitude, currentLocation.longitude, currentLocation.latitude, 6372795.5);
			setCenter(offset, currentLocation);
			LocationProvider2.getLocation(true);
		}
	}

	/**
	 * Stores the caller's Offset object itself, so later writes by updateViewport also change the
	 * caller's object. The geographic corners are recomputed around referencePoint.
	 */
	public void setCenter(Offset center, GeoPoint referencePoint) {
		mapCenter = center;
		updateBounds(referencePoint);
	}

	/**
	 * Margins widen the accepted range on all sides, and both limits are inclusive. A negative
	 * margin shrinks it.
	 */
	boolean isInBounds(int x, int y, int margin) {
		return !(x < (-margin) || x > viewWidth + margin ||
				y < (-margin) || y > viewHeight + margin);
	}

	/**
	 * Turns a polyline into the flat array drawLines expects, with 4 floats per consecutive pair;
	 * for example, 3 points give 8 floats. The list must not be empty, and the callers here pass
	 * at least two points.
	 */
	float[] toLinePoints(List points) {
		float[] lines = new float[(points.size() - 1) * 4];
		int index = 0;
		Point lastPoint = null;

		for (Object obj : points) {
			Point point = (Point) obj;
			if (lastPoint != null) {
				lines[index++] = lastPoint.x;
				lines[index++] = lastPoint.y;
				lines[index++] = point.x;
				lines[index++] = point.y;
			}
			lastPoint = point;
		}

		return lines;
	}

	public Offset getMapCenter() {
		return mapCenter;
	}

	/**
	 * Projects a relative to b, so the result is a's metre offset from b.
	 */
	public Offset projectBetween(GeoPoint a, GeoPoint b) {
		return Geo.projectFromLatLon(a.longitude, a.latitude, b.longitude, b.latitude, 6372795.5);
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	void drawGrid(Canvas canvas) {
		// We want the grid to be about a quarter of the width or height, whichever is smaller
		int minScreenDim = Math.min(viewWidth, viewHeight);
		// Estimate our desired grid square scale in meters
		int divisor = (int) (minScreenDim * metersPerPixel / 4);
		int powerOfTen = 1;
		while ((divisor /= 10) >= 10) {
			powerOfTen++;
		}
		divisor++;
		while (powerOfTen-- > 0) {
			divisor *= 10;
		}

		scaleBarMeters = divisor;
		scaleBarWidth = scaleBarMeters / metersPerPixel;

		if (!showGrid) {
			// Without a grid, the scale bar starts 10 pixels from the left edge.
			scaleBarStartX = 10;
			return;
		}

		// Find the map coordinate of the lower left corner
		Offset contextMarker = new Offset();
		contextMarker.x = mapCenter.x - halfExtentX;
		contextMarker.y = mapCenter.y - halfExtentY;
		// Calculate the horizontal offset to the next grid line
		int metersOffsetX = ((int) contextMarker.x) % divisor;
		if (metersOffsetX < 0) {
			metersOffsetX = -metersOffsetX;
		} else {
			metersOffsetX = divisor - metersOffsetX;
		}
		// Offsets to next grid line in pixels
		double pixelOffsetX = metersOffsetX / metersPerPixel;
		// The scale bar starts at the first vertical grid line, so its ends align with the grid.
		scaleBarStartX = pixelOffsetX;
		// Calculate the vertical offset to the next grid line
		int metersOffsetY = ((int) contextMarker.y) % divisor;
		if (metersOffsetY < 0) {
			metersOffsetY = -metersOffsetY;
		} else {
			metersOffsetY = divisor - metersOffsetY;
		}
		// Offsets to next grid line in pixels
		double pixelOffsetY = metersOffsetY / metersPerPixel;
		// Draw grid
		textPaint.setColor(Color.LTGRAY);

		for (double i = scaleBarStartX; i < viewWidth; i += scaleBarWidth) {
			canvas.drawLine(offsetX + (int) i, offsetY, offsetX + (int) i,
					offsetY + viewHeight - 1, textPaint);
		}

		// Horizontal lines reuse scaleBarWidth as their spacing, so grid squares have equal sides,
		// and they are flipped into top-down canvas space.
		for (double i = pixelOffsetY; i < viewHeight; i += scaleBarWidth) {
			canvas.drawLine(offsetX, offsetY + viewHeight - (int) i,
					offsetX + viewWidth - 1, offsetY + viewHeight - (int) i,
					textPaint);
		}
	}

	/**
	 * Recentres around targetPoint on the offset of the current midpoint from it. It does nothing
	 * if either point is at zero latitude and longitude.
	 */
	public void panTo(GeoPoint targetPoint) {
		GeoPoint currentMidpoint = getMidpoint();
		if ((currentMidpoint.latitude == 0 && currentMidpoint.longitude == 0) ||
				(targetPoint.latitude == 0 && targetPoint.longitude == 0)) {
			return;
		}
		Offset contextMarker = Geo.projectFromLatLon(
				currentMidpoint.longitude, currentMidpoint.latitude,
				targetPoint.longitude, targetPoint.latitude,
				6371007.0);
		setCenter(contextMarker, targetPoint);
	}

	/**
	 * Inverse of setZoom: log base 2 of the ratio of 156343.75 to metersPerPixel, times the cosine
	 * of the current latitude, clamped to 8 through 19. About 152.7 metres per pixel at the
	 * equator gives 10.
	 */
	public double getZoomLevel() {
		GeoPoint currentPoint = LocationProvider2.getLocation(false);
		double cosValue = Math.cos(Geo.toRadians(currentPoint.latitude));
		double scaleFactor = 156343.75 / metersPerPixel;
		double logValue = Math.log(scaleFactor * cosValue) / LN2;
		if (logValue > 19) {
			logValue = 19;
		}
		if (logValue < 8) {
			logValue = 8;
		}
		return logValue;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	void drawScaleBar(Canvas canvas) {
		// Draws the label 15 pixels above the bottom, with a white copy one pixel up and left as a
		// shadow.
		String text = scaleBarMeters + " m";
		Rect bounds = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		int textWidth = bounds.width();
		int textX = (int)(scaleBarStartX + (scaleBarWidth - textWidth) / 2);
		int textY = viewHeight - 15;
		textPaint.setColor(Color.WHITE);
		canvas.drawText(text, offsetX + textX - 1, offsetY + textY - 1, textPaint);
		textPaint.setColor(Color.BLACK);
		canvas.drawText(text, textX + offsetX, textY + offsetY, textPaint);
		textPaint.setStyle(Paint.Style.FILL);
		IntRect scaleRect = new IntRect(
				offsetX + (int)(scaleBarStartX),
				offsetY + viewHeight - 10 - 2,
				(int)scaleBarWidth + 1,
				7
		);
		canvas.drawRect(scaleRect.toRect(), textPaint);

		// Splits the bar into as many parts as the leading digit of scaleBarMeters. 200 gives 2
		// parts and 500 gives 5, while 1000 reduces to 10 and stops because the test is strictly
		// greater than 10.
		double segmentDivisor = scaleBarMeters;
		while (segmentDivisor > 10) {
			segmentDivisor /= 10;
		}
		double markerWidth = (scaleBarWidth - 1) / segmentDivisor;
		textPaint.setColor(Color.WHITE);

		// White blocks fill every other part over the black bar. For 500 metres, parts 0, 2 and 4
		// are white.
		for (int i = 0; i < segmentDivisor; i += 2) {
			IntRect segmentRect = new IntRect(
					offsetX + (int)(scaleBarStartX + i * markerWidth + 1),
					offsetY + viewHeight - 10 - 1,
					(int)markerWidth,
					5
			);
			canvas.drawRect(segmentRect.toRect(), textPaint);
		}

		// A black tick closes the right end of the bar.
		int lineX = (int)(scaleBarStartX) + (int)scaleBarWidth;
		textPaint.setColor(Color.BLACK);
		canvas.drawLine(offsetX + lineX, offsetY + viewHeight - 10 - 2,
				lineX + offsetX, offsetY + viewHeight - 5 - 1, textPaint);
	}

	public void drawAttribution(Canvas canvas) {
		if (!showAttribution || attributionKey == null) return;

		MapSource mapSource = MapSourceRegistry.getInstance().getByDirName(attributionKey);
		if (mapSource == null) return;

		Rect textBounds = new Rect();
		String text = mapSource.copyright;
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		int textWidth = textBounds.right - textBounds.left;
		int x = offsetX + viewWidth - textWidth - ScreenRenderer.scale(5);
		int y = offsetY + viewHeight - ScreenRenderer.scale(5);
		textPaint.setColor(Color.WHITE);
		canvas.drawText(text, x - 1, y - 1, textPaint);
		textPaint.setColor(Color.GRAY);
		canvas.drawText(text, x, y, textPaint);
	}

	/**
	 * Rounds the clamped zoom level, so the result is always between 8 and 19.
	 */
	public int getRoundedZoom() {
		double lvl = getZoomLevel();
		return (int) Math.round(lvl);
	}

	/**
	 * The shift halves the width and drops any fraction; for example, width 481 gives centerX 240.
	 */
	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
		centerX = viewWidth >> 1;
	}

	public double getMetersPerPixel() {
		return metersPerPixel;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
		centerY = viewHeight >> 1;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public int getCenterY() {
		return centerY;
	}

	public GeoPoint getNorthWest() {
		return northWest;
	}

	public GeoPoint getSouthEast() {
		return southEast;
	}

	/**
	 * Averages the two corners computed by the most recent updateBounds.
	 */
	public GeoPoint getMidpoint() {
		GeoPoint midpoint = new GeoPoint();
		midpoint.latitude = (southEast.latitude + northWest.latitude) / 2;
		midpoint.longitude = (northWest.longitude + southEast.longitude) / 2;
		return midpoint;
	}

	/**
	 * Converts the corner pixels (viewWidth, 0) and (0, viewHeight) with the current scale and
	 * mapCenter, so it must run after either one changes.
	 */
	void updateBounds(GeoPoint referencePoint) {
		northWest = pixelToGeo(new IntPoint(viewWidth, 0), referencePoint);
		southEast = pixelToGeo(new IntPoint(0, viewHeight), referencePoint);
	}

	/**
	 * Clamps the stored scale to MIN_SCALE and MAX_SCALE. It does not move mapCenter or refresh
	 * the corners.
	 */
	void setMetersPerPixel(double metersPerPixel) {
		this.metersPerPixel = metersPerPixel;
		if (this.metersPerPixel > MAX_SCALE) {
			this.metersPerPixel = MAX_SCALE;
		}
		if (this.metersPerPixel < MIN_SCALE) {
			this.metersPerPixel = MIN_SCALE;
		}
	}
}
