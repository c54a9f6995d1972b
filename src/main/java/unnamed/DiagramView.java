/*
 * Draws a live chart of one session metric against distance or moving time, with a config button
 * in the top-right corner that opens DiagramSettingsScreen. loadSettings reads the axis kinds,
 * ranges and the follow and autoscale flags from the user profile. drawDiagram builds the series
 * from ChartData and, for altitude, merges in a second series from the loaded route before handing
 * everything to GraphPainter. onEnter clears and redraws, and it is called after every scroll key
 * and touch move, so changes to scrollOffset only become visible through it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Vector;

public class DiagramView extends ChildContainer implements SampleListener{

	int touchX;
	int touchY;
	ToggleImageSprite configButton = new ToggleImageSprite();
	GraphPainter chartRenderer = new GraphPainter();
	/**
	 * Which quantity the x axis runs along; a change in loadSettings resets scrollOffset.
	 */
	DistanceOrTime xType = DistanceOrTime.distance;
	MetricType yType = MetricType.speed;
	boolean followLatest = true;
	boolean autoscale = false;
	int xRangeTime = 180; // 3 min in sec.
	int xRangeDistance = 500;
	/**
	 * Manual x position passed to the series builder when followLatest is off; scroll keys and
	 * drags change it.
	 */
	int scrollOffset = 0;
	/**
	 * True from a touch down inside the view until the next touch up; a touch move scrolls only
	 * while it is set.
	 */
	boolean dragging = false;
	int margin = (int) ScreenRenderer.scale2(10.0F);
	Paint fillPaint = new Paint();

	int buttonSize = ScreenRenderer.scale(36);

	public DiagramView() {
		setColor(Color.rgb(0xe2, 0xed, 0xf4));

		// Button to open the diagram settings.
		configButton.loadImage("mapConfig");
		configButton.setListener(this);
		configButton.setEnabled(true);
		addChild(configButton);

		loadSettings();

		fillPaint.setColor(color);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public void loadSettings() {
		// Read from profile.
		UserProfile profile = AppContext.getInstance().getSettings();
		DistanceOrTime oldXType = xType;
		int xTypeInt = profile.getIntParameter("diagramXTypeInt", 0);
		// Any stored value other than 0 selects time.
		xType = (xTypeInt == 0) ? DistanceOrTime.distance	: DistanceOrTime.time;
		if (oldXType != xType) {
			// Scroll to latest.
			scrollOffset = 0;
		}

		int yTypeInt = profile.getIntParameter("diagramYTypeInt", 0);
		// Stored values outside 0 to 6 leave yType at its previous value.
		switch (yTypeInt) {
		case 0:
			yType = MetricType.speed;
			break;
		case 1:
			yType = MetricType.altitude;
			break;
		case 2:
			yType = MetricType.heartRate;
			break;
		case 3:
			yType = MetricType.cadence;
			break;
		case 4:
			yType = MetricType.temperature;
			break;
		case 5:
			yType = MetricType.dilution;
			break;
		case 6:
			yType = MetricType.pace;
			break;
		}

		int xRangeTimeInt = profile.getIntParameter("diagramXRangeTimeInt", 0);
		// The stored ints are indexes that DiagramSettingsScreen turns into the actual time and
		// distance spans.
		xRangeTime = DiagramSettingsScreen.rangeSeconds(xRangeTimeInt);

		int xRangeDistanceInt = profile.getIntParameter(
				"diagramXRangeDistanceInt", 0);
		xRangeDistance = DiagramSettingsScreen.rangeDistance(xRangeDistanceInt);

		followLatest = profile.getBooleanParameter("diagramFollowBool", true);

		autoscale = profile.getBooleanParameter("diagramAutoscaleBool", false);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Keeps the square config button flush with the top and right edges of the view.
		int hideOptionsLeft = x + width - buttonSize;
		configButton.setBounds(hideOptionsLeft, y, buttonSize, buttonSize);
	}
	
	@Override
	public void onSample(Region2 b) {
		if (b == configButton) {
			ScreenRenderer.getInstance().setScreen(new DiagramSettingsScreen(this));
		}		
	}	

	@Override
	public boolean onKeyUp(char keyChar, int keyCode, boolean altDown) {
		boolean ret = false;

		// Key code 15 opens the settings just as the config button does. Here every other key is
		// reported as unhandled.
		if (keyCode == 15) {
			ScreenRenderer.getInstance().setScreen(new DiagramSettingsScreen(this));
			ret = true;
		}
		return ret;
	}	

	@Override
	public boolean onTouchUp(int x, int y) {
		// While the app is paused, touches are ignored and not passed to children.
		if (AppState.paused) {
			return false;
		}

		dragging = false;
		return super.onTouchUp(x, y);
	}


	public void drawDiagram() {
		ChartDataSource provider = new ChartData(AppContext.getInstance()
				.getSession());

		// Build data series.
		int range = (xType == DistanceOrTime.distance) ? xRangeDistance : xRangeTime;
		// An offset of -1 asks the builder for the newest data; otherwise the stored scroll
		// position is used.
		int offset = followLatest ? -1 : scrollOffset;
		Vector samples = provider.buildSeries(xType, yType, offset, range,
				autoscale);
		int max = provider.getMaxValue();
		int min = provider.getMinValue();
		int min2;
		int max2;
		Vector samples2 = new Vector();

		// min2 and max2 are the chart's x bounds, taken from the session series first.
		min2 = provider.getStartTime();
		max2 = provider.getEndTime();

		if (yType == MetricType.altitude) {

			ChartDataSource altitudeProvider = new AltitudeChartData(AppContext
					.getInstance().getReportStore().getRoute(), AppContext
					.getInstance().getSession());

			samples2 = altitudeProvider.buildSeries(xType, yType, offset, range,
					autoscale);
			if (samples2 != null && samples2.size() > 0) {
				// When the session series gives no x bounds (both are 0), the route's bounds are
				// used instead.
				if (min2 == 0 && max2 == 0) {
					min2 = altitudeProvider.getStartTime();
					max2 = altitudeProvider.getEndTime();
				}
				// A range of Integer.MAX_VALUE means the whole track, so the x bounds widen to
				// cover both series.
				if (range == Integer.MAX_VALUE) {
					min2 = Math.min(min2, altitudeProvider.getStartTime());
					max2 = Math.max(max2, altitudeProvider.getEndTime());
				}
				// With no session samples, the y bounds start at -100 and 8000 so the route's
				// values replace them below. For example, route altitudes from 120 to 480 give min
				// 120 and max 480.
				if (samples == null || samples.size() == 0) {
					max = -100;
					min = 8000;
				}
				int providerMax = altitudeProvider.getMaxValue();
				if (max < providerMax) {
					max = providerMax;
				}
				int providerMin = altitudeProvider.getMinValue();
				if (min > providerMin) {
					min = providerMin;
				}
			}
		}

		String yAxisLabel;
		switch (yType) {
		case altitude:
			yAxisLabel = Translations.getString(25) + " "
					+ UnitFormat.altitudeUnitName();
			break;
		case speed:
			yAxisLabel = Translations.getString(63) + " "
					+ UnitFormat.speedUnitName();
			break;
		case pace:
			yAxisLabel = Translations.getString(330) + " "
					+ UnitFormat.paceUnitName();
			break;
		case heartRate:
			yAxisLabel = Translations.getString(641) + " "
					+ UnitFormat.heartRateUnit();
			break;
		case cadence:
			yAxisLabel = Translations.getString(652);
			break;
		case temperature:
			yAxisLabel = Translations.getString(642) + " "
					+ UnitFormat.temperatureUnit();
			break;
		case dilution:
			yAxisLabel = Translations.getString(386);
			break;
		default:
			yAxisLabel = "";
		}

		// Grid.
		String zeroString = "0";
		// Tells the painter how values are scaled: speed, dilution, temperature and cadence use 10
		// with zero shown as 0.0, pace uses 100 with 0:00, and all others use 1 with 0.
		int xScale = 1;
		if (yType == MetricType.speed || yType == MetricType.dilution
				|| yType == MetricType.temperature || yType == MetricType.cadence) {
			zeroString = "0.0";
			xScale = 10;
		}
		if (yType == MetricType.pace) {
			xScale = 100;
			zeroString = "0:00";
		}

		// Current reading.
		int xPos = xType == DistanceOrTime.distance ? (int) AppContext.getInstance()
				.getSession().trackDistance : (int) (AppContext.getInstance()
						.getSession().getTimer().getMovingTime() / 1000);

		// Nothing is drawn when the back buffer canvas is not available.
		Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();
		if (canvas != null) {
			// Synchronize drawing operations
			synchronized (ScreenRenderer.getInstance().getCanvas()) {
				// Drawing holds the screen canvas lock so it does not interleave with other
				// drawing. The background is filled first, the config button is redrawn over the
				// chart, and drawTile then pushes this region.
				canvas.drawRect(IntRect.makeRect(x, y, width, height), fillPaint);
				chartRenderer.setChartType(yType);
				chartRenderer.setOffset(x, y);
				chartRenderer.setMarkers(provider.getReferenceLow(), provider
						.getReferenceHigh(), provider.getReferenceValue());
				// xPos is passed as the current position: the track distance for distance charts,
				// or the moving time divided by 1000 for time charts.
				chartRenderer.drawGraph(canvas, min2, max2, min, max, xPos,
						samples, samples2, yAxisLabel, width, height, margin,
						xType, zeroString, xScale);
				configButton.onEnter();
				ScreenRenderer.getInstance().drawTile(x, y, width, height);
			}
		}

	}

	@Override
	public boolean onKeyDown(char keyChar, int keyCode, boolean altDown) {
		if (keyCode == 21) {
			// Scroll half a page left.
			int range = (xType == DistanceOrTime.distance) ? xRangeDistance : xRangeTime;
			// Key code 21 moves back by half the visible range (a range of 500 gives 250), and key
			// code 22 below moves forward by the same amount. While followLatest is on,
			// drawDiagram passes -1 instead of scrollOffset, so the view does not move.
			scrollOffset -= range / 2;
			onEnter();
			return true;
		}

		if (keyCode == 22) {
			// Scroll half a page right.
			int range = (xType == DistanceOrTime.distance) ? xRangeDistance : xRangeTime;
			scrollOffset += range / 2;
			onEnter();
			return true;
		}

		return false;
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		if (AppState.paused) {
			return false;
		}

		// Children such as the config button get the touch first; a drag starts only for touches
		// inside the view that they did not take.
		if (super.onTouchDown(x, y)) {
			return true;
		}

		if (!this.contains(x, y)) {
			return false;
		}

		dragging = true;
		touchX = x;
		touchY = y;

		return true;
	}

	@Override
	public void onEnter() {
		Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();
		if (canvas != null) {
			canvas.drawColor(color);
			drawDiagram();
		}
	}
	
	@Override
	public boolean onTouchMove(int x, int y) {
		if (AppState.paused) {
			return false;
		}

		if (super.onTouchMove(x, y)) {
			return true;
		}

		if (dragging && !followLatest) {
			// The pixel movement is divided by the chart scale to get x units. For example, a 40
			// px drag to the right at scale 2 lowers scrollOffset by 20.
			int diffX = (x - touchX);
			// Drag to left means moving to right, and vice versa.
			scrollOffset -= (int) (diffX / chartRenderer.getScale());
			touchX = x;
			touchY = y;
		}

		// The chart is redrawn on every move that children did not take, even when no scroll
		// happened.
		onEnter();
		return true;
	}	
}
