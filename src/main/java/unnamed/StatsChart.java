package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.Vector;

/**
 * One info button. It shows the field that InfoButtonRegistry currently binds to its id: the
 * field's own view when it has one (map, diagram, start/stop, ...), otherwise a small diagram, a
 * map or a text box with title, value and unit, as the field type says. Activating the button
 * opens the chooser for its field.
 */
public class StatsChart extends SelectableItem {

	/**
	 * Seconds shown by the follow diagrams, from the diagram settings.
	 */
	static int followRange = 180;
	/**
	 * Raised by every loadSettings, so each button re-reads the map settings at its next map draw.
	 */
	static int settingsVersion = 0;

	String id;
	/**
	 * Screen to return to from the chooser; null for the user screen buttons.
	 */
	BaseScreen owner;
	boolean selected = false;
	boolean pressed = false;
	/**
	 * The view that took the current touch; it also gets the drag and the release.
	 */
	ChildContainer touchedView = null;

	Paint textPaint = new Paint();
	Paint framePaint = new Paint();
	Paint fillPaint = new Paint();
	GraphPainter graph;
	MapView map;
	int mapSettingsVersion = -1;

	public StatsChart(String id) {
		this.id = id;
		textPaint.setAntiAlias(true);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.GRAY);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public String getId() {
		return id;
	}

	/**
	 * The field bound to this button, looked up on every call so that a new binding shows at once.
	 */
	public DataField getTrack() {
		return InfoButtonRegistry.getInstance().getActiveHandler(id);
	}

	/**
	 * The chooser opened by this button returns to the given screen.
	 */
	public void setListener(BaseScreen owner) {
		this.owner = owner;
	}

	/**
	 * Re-reads the display settings shared by all buttons. Does nothing while AppContext or its
	 * settings are missing.
	 */
	public static void loadSettings() {
		AppContext app = AppContext.getInstance();
		if (app == null || app.getSettings() == null)
			return;
		UserProfile profile = app.getSettings();
		followRange = DiagramSettingsScreen.rangeSeconds(profile.getIntParameter("diagramXRangeTimeInt", 0));
		settingsVersion++;
	}

	@Override
	public void setSelected(boolean flag) {
		selected = flag;
		onEnter();
	}

	/**
	 * Tells the listener, then opens the chooser for this button: the field list under the owner
	 * screen, or the settings of the user screen the button belongs to.
	 */
	@Override
	public void notifyListener() {
		super.notifyListener();
		if (owner != null) {
			ReturnToParentItem r = new ReturnToParentItem(id);
			r.setParent(owner);
			ScreenRenderer.getInstance().setScreen(r);
		} else if (id.startsWith("infoButtonUsc")) {
			ScreenNamePanel p = new ScreenNamePanel(id);
			p.setParent(ScreenRenderer.getInstance().getScreen());
			ScreenRenderer.getInstance().setScreen(p);
		}
	}

	/**
	 * The field's own view, or null when the field has none or the button has no size.
	 */
	ChildContainer getView() {
		if (width == 0 || height == 0)
			return null;
		DataField h = getTrack();
		return h == null ? null : h.getChart();
	}

	@Override
	public boolean onKeyUp(char c, int code, boolean longPress) {
		ChildContainer view = getView();
		return view != null && view.onKeyUp(c, code, longPress);
	}

	@Override
	public boolean onKeyDown(char c, int code, boolean longPress) {
		ChildContainer view = getView();
		return view != null && view.onKeyDown(c, code, longPress);
	}

	/**
	 * Press. The field's view gets it first; otherwise the button is armed.
	 */
	@Override
	public boolean onTouchDown(int tx, int ty) {
		touchedView = null;
		pressed = false;
		if (!contains(tx, ty))
			return false;
		ChildContainer view = getView();
		if (view != null && view.onTouchDown(tx, ty)) {
			touchedView = view;
			return true;
		}
		pressed = true;
		return true;
	}

	@Override
	public boolean onTouchMove(int tx, int ty) {
		if (touchedView != null)
			return touchedView.onTouchMove(tx, ty);
		return false;
	}

	/**
	 * Release. Goes to the view that took the press; an armed button released inside is activated.
	 */
	@Override
	public boolean onTouchUp(int tx, int ty) {
		if (touchedView != null) {
			ChildContainer view = touchedView;
			touchedView = null;
			return view.onTouchUp(tx, ty);
		}
		if (pressed) {
			pressed = false;
			if (contains(tx, ty)) {
				notifyListener();
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws the bound field into the button's bounds. Nothing is drawn while the size is 0.
	 */
	@Override
	public void onEnter() {
		if (width == 0 || height == 0)
			return;
		DataField h = getTrack();
		if (h == null)
			return;

		ChildContainer view = h.getChart();
		if (view != null) {
			// The view is shared by every button showing this field, so it takes this button's
			// bounds whenever they differ.
			if (view.getX() != x || view.getY() != y || view.getWidth() != width || view.getHeight() != height)
				view.setBounds(x, y, width, height);
			view.onEnter();
			if (selected)
				drawFrame(ScreenRenderer.getInstance().getCanvas(), ScreenRenderer.highlightColor);
			return;
		}

		Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();
		if (canvas == null)
			return;
		synchronized (ScreenRenderer.getInstance().getCanvas()) {
			canvas.clipRect(x, y, x + width, y + height);
			fillPaint.setColor(selected ? ScreenRenderer.highlightColor : color);
			canvas.drawRect(IntRect.makeRect(x, y, width, height), fillPaint);

			int type = h.getFieldType();
			if (type == ChartConstants.DIAGRAM)
				drawDiagram(canvas, h);
			else if (type == ChartConstants.TYPE_MAP || type == ChartConstants.FULL_MAP)
				drawMap(canvas, h, type == ChartConstants.FULL_MAP);
			else if (type != ChartConstants.EMPTY)
				drawText(canvas, h, type);

			drawFrame(canvas, Color.GRAY);
			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
			ScreenRenderer.getInstance().drawTile(x, y, width, height);
		}
	}

	void drawFrame(Canvas canvas, int frameColor) {
		if (canvas == null)
			return;
		framePaint.setColor(frameColor);
		canvas.drawRect(x, y, x + width - 1, y + height - 1, framePaint);
	}

	/**
	 * Title small at the top, value large in the middle, unit small at the bottom right. The value
	 * colour follows the field type; other types use the field's own colour.
	 */
	void drawText(Canvas canvas, DataField h, int type) {
		int valueColor;
		if (type == ChartConstants.TYPE_POSITIVE)
			valueColor = Color.rgb(0, 60, 0);
		else if (type == ChartConstants.TYPE_NEGATIVE)
			valueColor = Color.rgb(60, 0, 0);
		else if (type == ChartConstants.TYPE_NEUTRAL)
			valueColor = Color.rgb(0, 0, 60);
		else
			valueColor = h.getColor();

		int pad = ScreenRenderer.scale(3);
		float small = ScreenRenderer.atLeastOne(height / 6f);

		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(small);
		String title = h.getTitle();
		canvas.drawText(title == null ? "" : title, x + pad, y + pad + small, textPaint);

		String unit = h.getUnit();
		if (unit == null)
			unit = "";
		canvas.drawText(unit, x + width - pad - textPaint.measureText(unit), y + height - pad, textPaint);

		// The value gets the height between title and unit, shrunk to fit the width.
		String value = h.getValue();
		if (value == null)
			value = "";
		float size = ScreenRenderer.atLeastOne(height - 2 * (small + 2 * pad));
		textPaint.setTextSize(size);
		float w = textPaint.measureText(value);
		if (w > width - 2 * pad && w > 0) {
			size = ScreenRenderer.atLeastOne(size * (width - 2 * pad) / w);
			textPaint.setTextSize(size);
			w = textPaint.measureText(value);
		}
		Rect bounds = new Rect();
		textPaint.getTextBounds(value, 0, value.length(), bounds);
		textPaint.setColor(valueColor);
		canvas.drawText(value, x + (width - w) / 2f, y + (height + bounds.height()) / 2f, textPaint);
	}

	/**
	 * The field's metric over time: the last followRange seconds for a follow diagram
	 * (isAvailable true), the whole session otherwise.
	 */
	void drawDiagram(Canvas canvas, DataField h) {
		AppContext app = AppContext.getInstance();
		TrainingProfile session = app.getSession();
		// GraphPainter needs room for at least one x label.
		if (session == null || width < ScreenRenderer.scale(48))
			return;
		if (graph == null)
			graph = new GraphPainter();

		MetricType metric = h.getMetricType();
		boolean follow = h.isAvailable();
		ChartDataSource source = new ChartData(session);
		Vector samples = source.buildSeries(DistanceOrTime.time, metric, follow ? -1 : 0,
				follow ? followRange : Integer.MAX_VALUE, false);

		// Same value scaling as the diagram view: speed, dilution, temperature and cadence in
		// tenths, pace in hundredths of a minute.
		String zeroString = "0";
		int scale = 1;
		if (metric == MetricType.speed || metric == MetricType.dilution
				|| metric == MetricType.temperature || metric == MetricType.cadence) {
			zeroString = "0.0";
			scale = 10;
		}
		if (metric == MetricType.pace) {
			zeroString = "0:00";
			scale = 100;
		}

		int cursor = (int) (session.getTimer().getMovingTime() / 1000);
		graph.setChartType(metric);
		graph.setOffset(x, y);
		graph.setMarkers(source.getReferenceLow(), source.getReferenceHigh(), source.getReferenceValue());
		graph.drawGraph(canvas, source.getStartTime(), source.getEndTime(), source.getMinValue(),
				source.getMaxValue(), cursor, samples, new Vector(), h.getTitle(), width, height,
				(int) ScreenRenderer.scale2(10.0F), DistanceOrTime.time, zeroString, scale);
	}

	/**
	 * A map of the session: centred on the current position at the field's zoom level
	 * (getDecimalPlaces), or fitted to the whole track for the full map.
	 */
	void drawMap(Canvas canvas, DataField h, boolean full) {
		AppContext app = AppContext.getInstance();
		TrainingProfile session = app.getSession();
		WaypointStore store = app.getScreenStore();
		TrackManager reportStore = app.getReportStore();
		ItmMapStore planner = app.getPlanner();
		if (session == null || store == null || reportStore == null || planner == null)
			return;
		if (map == null)
			map = new MapView();
		if (mapSettingsVersion != settingsVersion) {
			readMapSettings(app.getSettings());
			mapSettingsVersion = settingsVersion;
		}

		map.setOffsetX(x);
		map.setOffsetY(y);
		map.setViewWidth(width);
		map.setViewHeight(height);
		if (full) {
			map.setMode(MapMode.Full);
		} else {
			map.setMode(MapMode.Focus);
			map.setZoom(h.getDecimalPlaces());
		}
		map.updateViewport(session, reportStore.getRoute());
		map.drawMap(session, store, reportStore, planner, canvas);
	}

	/**
	 * The map layers and colours chosen in the map settings, the same keys MapPainter reads.
	 */
	void readMapSettings(UserProfile profile) {
		if (profile == null)
			return;
		map.showTiles = profile.getBooleanParameter("showMapImages", true);
		map.showOverlays = profile.getBooleanParameter("showITM", true);
		map.showAttribution = profile.getBooleanParameter("showOpenStreetMap", true);
		map.offlineMode = profile.getBooleanParameter("osmAutomaticDownload", false);
		map.attributionKey = profile.getParameter("osmTilesType", MapSourceRegistry.getInstance().getDefault().dirName);
		map.showHazards = profile.getBooleanParameter("showPauses", true);
		map.showDirection = profile.getBooleanParameter("showNaviInfo", true);
		map.showVectors = profile.getBooleanParameter("showLaps", true);
		map.showWaypoints = profile.getBooleanParameter("showWaypoints", true);
		map.showGrid = profile.getBooleanParameter("showGrid", true);
		map.setColors(ColorUtils.colorFromName(profile.getParameter("trackColor", "blue")),
				ColorUtils.colorFromName(profile.getParameter("routeColor", "green")),
				ColorUtils.colorFromName(profile.getParameter("itmColor", "gray")));
	}
}
