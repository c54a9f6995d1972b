/*
 * Builds localized wiki-markup reports about recorded trainings and compiles each one into a page
 * with WikiCompiler. Diagrams, maps and copied photos are written as attachment files under the
 * reports directory, and the markup references them by name. Each build method first sets
 * reportType (and fileName), which ensureImage and attachmentPath then read. It then appends
 * markup section by section to a StringBuilder, renders or copies the referenced files, and passes
 * the finished text to compilePage. zipReport packs whatever report was built last. cancel sets a
 * volatile flag that the summary builders poll between steps, returning null when it is set;
 * reportProgress forwards percentages to the listener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ReportBuilder {

	/**
	 * Sentinel bounds. When either requested bound equals one of these, the summary reports leave
	 * out their two date-range rows. The month and week reports also clone minDate as their "no
	 * period started yet" marker. GregorianCalendar months are zero-based, so month 1 here is
	 * February.
	 */
	public static final Calendar minDate = new GregorianCalendar(2007, 1, 1);
	public static final Calendar maxDate = new GregorianCalendar(2107, 1, 1);
	
	/**
	 * Base name of the zip that zipReport writes. The training report sets it to "TA-" plus the
	 * training name; every other report sets it to its reportType.
	 */
	String fileName;
	/**
	 * Page name passed to compilePage and prefix of the "<reportType>-att" attachment directory.
	 * It must be set before ensureImage or attachmentPath are called, and zipReport reads it to
	 * find the last report's files.
	 */
	String reportType;

	/**
	 * May be null; reportProgress then silently drops updates. cancel replaces it with a fresh
	 * ProgressBar, so later progress no longer reaches the original listener.
	 */
	ProgressBar progressListener;
	/**
	 * Volatile so that a cancel call from another thread is seen by the loops of a build running
	 * elsewhere. Each build method resets it to false at its start.
	 */
	volatile boolean cancelled = false;
	/**
	 * Black stroke paint, configured in the constructor, used to frame every diagram, map and
	 * legend before it is saved.
	 */
	Paint outlinePaint = new Paint();
	String baseDirectory;
	WikiCompiler attachments;
	
	/**
	 * Ten track colours for the comparison map and its legend. They are picked by index % 10, so
	 * the eleventh training reuses the first colour.
	 */
	int[] seriesColors = new int[] {
		Color.rgb(255, 140, 0),	
		Color.rgb(34,139,34),		
		Color.rgb(32,178,170),
		Color.rgb(238,130,238),
		Color.RED,
		Color.BLUE,
		Color.rgb(205,133,63),
		Color.rgb(189,183,107),
		Color.rgb(95,158,160),
		Color.rgb(255,182,193)
	}; 
	
	/**
	 * Resolves the reports directory and creates the WikiCompiler that writes pages there. It
	 * copies the stylesheet from a raw resource only when no rungps.css file exists yet, so an
	 * existing stylesheet is kept. It also sets up outlinePaint.
	 */
	public ReportBuilder(ProgressBar pb) {
		progressListener = pb;
		baseDirectory = AppContext.getInstance().getReportsDir();
		String cssTarget = baseDirectory + File.separatorChar + "rungps.css";
		attachments = new WikiCompiler(baseDirectory, "rungps.css");
		File cssFile = new File(cssTarget);
		if (!cssFile.exists())
			ImageCache.getInstance().copyRawResourceToFile(R.raw.embedded, cssTarget);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStyle(Paint.Style.STROKE);
	}
	
	// week number as defined by the calendar's first-day-of-week settings
	int weekOfYear(Calendar c) {
		
		return c.get(Calendar.WEEK_OF_YEAR);
	}
	
	
	/**
	 * Returns one "[miniApple.png]" token per whole unit of count. The value is truncated, not
	 * rounded: 2.9 gives two icons, and anything below 1, including negatives, gives an empty
	 * string.
	 */
	String appleIcons(double count) {
		String r = "";
		for (int i = 0; i < (int)count; i++)
			r += "[miniApple.png]";
		return r;
	}
	
	/**
	 * Labels a training in the comparison tables as its name, or string 74 when the name is null
	 * or empty, followed by its 1-based position from the index table in parentheses. If the
	 * training directory is missing from the map, HashMap.get returns null and the label shows
	 * "(null)".
	 */
	String labelWithCount(TrainingProfile tp, HashMap index) {
		String name = tp.getName2();
		if (name == null || name.length() == 0)
			name = Translations.getString(74);
		return name + " (" + index.get(tp.getTrainingDir()) + ")";
	}
	
	/**
	 * Builds the single-training report. The sections come in a fixed order: general table,
	 * calories, speed with diagram and 2-minute table, altitude, map, laps, pauses, heart rate,
	 * cadence, temperature, GPS, photos and footer. Sections without usable data print the
	 * placeholder string 238 (photos use 244). This method never returns null; it returns the
	 * compiled page.
	 */
	public String buildTrainingReport(TrainingProfile tp, boolean extraSize) {
		
		reportType = "TrainingReport";
		cancelled = false;
		// Diagrams and maps are frameSize pixels wide (maps are square). extraSize forces 800
		// instead of the speedFactor-scaled default of 200.
		int frameSize = (int)(200.0 * AppState.speedFactor);
		if (extraSize)
			frameSize = 800;
		StringBuilder templateBuilder = new StringBuilder();

		// - GENERAL
		templateBuilder.append("!!!" + Translations.getString(222) + "\n");
		reportProgress(5);
		// check extra needs
		synchronized (tp) {
			// Track points are loaded lazily. The lock on tp keeps two builders from loading the
			// same profile twice at the same moment, and everything below relies on the points
			// being present.
			if (tp.getPoints().size() == 0) tp.loadData();
		}
		// common stuff
		Calendar date = new GregorianCalendar();
		date.setTimeInMillis(tp.startTime);
		GraphPainter painter = new GraphPainter();
		ChartDataSource source = new ChartData(tp);
		// paint into
		Bitmap graphBitmap = Bitmap.createBitmap(frameSize, 140, Bitmap.Config.RGB_565);
		Canvas graphCanvas = new Canvas(graphBitmap);
		reportProgress(10);
		// mapBitmap, mapCanvas and view are likewise shared by the map, laps, pauses and photo
		// renders. The view flags set here are only the starting state; later sections change them
		// and never restore them.
		Bitmap mapBitmap = Bitmap.createBitmap(frameSize, frameSize, Bitmap.Config.RGB_565);
		MapView view = new MapView();
		view.showGrid = true;
		view.showOverlays = true;
		view.showAttribution = true;
		view.offlineMode = false;
		view.showDirection = false;
		view.showHazards = true;
		view.showVectors = true;
		view.showTiles = true;
		view.showCompass = false;
		view.setMode(MapMode.Full);
		view.setViewWidth(frameSize);
		view.setViewHeight(frameSize);
		LocationProvider2.getLocation(true);
		Canvas mapCanvas = new Canvas(mapBitmap);
		reportProgress(15);
		// no name?
		fileName = "TA-" + 
				(tp.getName2() == null || tp.getName2().length() == 0 ?
					Translations.getString(219) :
					tp.getName2());
		// - table
		templateBuilder.append("|__" + Translations.getString(106) + "__|" + tp.getName2() + "\n");
		templateBuilder.append("|__" + Translations.getString(224) + "__|" + UnitFormat.formatDateTime(date.getTimeInMillis(), false) + "\n");
		templateBuilder.append("|__" + Translations.getString(223) + "__|" + AppContext.getInstance().getSettings().userName + "\n");
		templateBuilder.append("|__" + Translations.getString(125) + "__|");
		// The sport icon is only referenced when ensureImage could provide sp_<sport>.png; the
		// sport label follows either way.
		if (ensureImage("sp_" + tp.sport))
			templateBuilder.append("[sp_" + tp.sport + ".png]");
		templateBuilder.append(AppContext.getInstance().getPlanStore().getLabel(tp.sport) + "\n");
		templateBuilder.append("|__" + Translations.getString(126) + "__|" + tp.description + "\n");
		// manualDistance and trackDistance are summed and divided by 1000, in the same way the
		// other distance fields here are scaled before formatting.
		double totalKm = (double)(tp.manualDistance + tp.trackDistance) / 1000.0;
		templateBuilder.append("|__" + Translations.getString(22) + "__|" + UnitFormat.formatDistanceDefault(totalKm) + " " + UnitFormat.distanceUnitName() + "\n");
		// Moving time from the timer in milliseconds, plus the manual duration converted from
		// seconds. The speed section below uses the same value.
		long durationMs = tp.getTimer().getMovingTime() + tp.manualDurationSec * 1000L;
		templateBuilder.append("|__" + Translations.getString(225) + "__|" + UnitFormat.formatElapsed(durationMs) + "\n");
		templateBuilder.append("|__" + Translations.getString(226) + "__|" + UnitFormat.formatElapsed(tp.activeTimeMs) + "\n");

		// - CALORIES
		templateBuilder.append("!!" + Translations.getString(196) + "\n");
		// tp.calculateCalories() is divided by 1000 and truncated for display, the same scaling
		// the other reports apply to tp.calories.
		templateBuilder.append(Translations.getString(196) + " " + (int)(tp.calculateCalories()/1000.0) + " " + Translations.getString(228) + "\n");
		reportProgress(20);
		
		// - SPEED
		templateBuilder.append("!!" + Translations.getString(63) + "\n");
		// Hours are derived as durationMs / 1000 (integer division, whole seconds) / 3600.
		// Example: 5.0 and 1,800,000 ms give 1800 s = 0.5 h, so 10.0. Under one second the result
		// is forced to 0, and that 0 selects the placeholder here and in the 2-minute table.
		double avgSpeedActiveTime = durationMs < 1000 ? 0 : totalKm / (durationMs / 1000 / 60.0 / 60.0);
		if (avgSpeedActiveTime == 0)
			templateBuilder.append("''" + Translations.getString(238) + "''\n");
		else {
			templateBuilder.append("|__" + Translations.getString(229) + "__|" + UnitFormat.formatDistanceShortDefault(tp.maxSpeed) + " " + UnitFormat.speedUnitName() + "\n");
			templateBuilder.append("|__" + Translations.getString(230) + "__|" + UnitFormat.formatDistanceShortDefault(avgSpeedActiveTime) + " " + UnitFormat.speedUnitName() + "\n");
			templateBuilder.append("|__" + Translations.getString(231) + "__|" + UnitFormat.formatDistanceShortDefault(tp.avgSpeedActive) + " " + UnitFormat.speedUnitName() + "\n");
			// - a diagram
			reportProgress(25);
			// Without a first track point there is no series to plot, so the speed values are
			// still listed but no diagram is drawn or referenced.
			if (tp.getFirstPoint() != null) {
				// Each diagram builds its series first and only then reads the max, min, start and
				// end extents from source, so this call must stay ahead of those getters.
				Vector data = source.buildSeries(DistanceOrTime.time, MetricType.speed, 0, Integer.MAX_VALUE, false);
				graphCanvas.drawColor(Color.WHITE);
				int maxValue = source.getMaxValue();
				int minValue = source.getMinValue();
				int zeroLevel = minValue;
				int startValue = source.getStartTime();
				int endValue = source.getEndTime();
				String title = Translations.getString(63) + " " + UnitFormat.speedUnitName();
				painter.setChartType(MetricType.speed);
				painter.setMarkers(0, 0, source.getReferenceValue());
				painter.drawGraph(graphCanvas, startValue, endValue, zeroLevel, maxValue, 0, data, null, title, frameSize, 140, 8, DistanceOrTime.time, "0.0", 10);
				graphCanvas.drawRect(IntRect.makeRect(0, 0, frameSize, 140), outlinePaint);
				// The PNG path is <base>/<reportType>-att/speedDiagram.png-dir/1<ext>. Its
				// directories are created first because FileOutputStream does not create parents.
				String picFileName = attachmentPath(reportType, "speedDiagram.png");
				new File(picFileName).getParentFile().mkdirs();
				// Save errors are swallowed, so a failed write leaves the report with a reference
				// to a missing image rather than aborting the build.
				try {
					FileOutputStream fos = new FileOutputStream(picFileName);
					graphBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
					fos.close();
				} catch (Exception ex) {
					// ignore it
				}
				// The markup refers to the attachment by its plain name; compilePage resolves
				// names against the attachment tree built by attachmentPath.
				templateBuilder.append("[speedDiagram.png]\n");
			}
		}
		reportProgress(30);

		// - table in 2 minute steps
		templateBuilder.append("!" + Translations.getString(232) + "\n");
		if (avgSpeedActiveTime == 0)
			templateBuilder.append("''" + Translations.getString(238) + "''\n");
		else {
			templateBuilder.append("||" + Translations.getString(86) + "||" + Translations.getString(22) + "||" + Translations.getString(63) + "||" + Translations.getString(25) + "||" + Translations.getString(641) + "||" + Translations.getString(652) + "\n");
			if (tp.getFirstPoint() != null) {
				Vector pp = tp.getPoints();
				int index = 0;
				// Rows are cut every 120 seconds. timeBase is the next cut in milliseconds,
				// compared with p.id, and time counts minutes in steps of 2 for the row label.
				long timeBase = 120 * 1000;
				int pointTimeSpan = 120;
				double sumSpeed = 0;
				double sumAltitude = 0;
				double sumHr = 0;
				double sumHrb = 0;
				int num = 0;
				int numHr = 0;
				int time = 0;
				for (Iterator i = pp.iterator(); i.hasNext(); ) {
					TrackPoint p = (TrackPoint)i.next();
					index++;
					// finish a line every 2 minutes
					boolean last = index == pp.size();
					if (p.id >= timeBase || last) {
						// Speed and altitude are averaged over Position points only. The other two
						// columns average over Position and NoPosition points together. Example: 3
						// Position points and 1 NoPosition point divide the first pair by 3 and
						// the second pair by 4. An empty bucket leaves every sum at 0.
						if (num > 0) {
							sumSpeed /= (double)num;
							sumAltitude /= (double)num;
						}
						if (num > 0 || numHr > 0) {
							sumHr /= (double)(numHr + num);
							sumHrb /= (double)(num + numHr);
						}
						// time is in minutes, so time * 60 * 1000 gives milliseconds. The labels
						// read 0, 2, 4 minutes and so on, marking where each bucket starts.
						templateBuilder.append("|" + UnitFormat.formatElapsed(time * 60 * 1000L));
						templateBuilder.append("|" + UnitFormat.formatDistanceDefault(p.distance / 1000.0) + " " + UnitFormat.distanceUnitName());
						templateBuilder.append("|" + UnitFormat.formatDistanceShortDefault(sumSpeed) + " " + UnitFormat.speedUnitName());
						templateBuilder.append("|" + UnitFormat.formatAltitudeDefault(sumAltitude) + " " + UnitFormat.altitudeUnitName());
						templateBuilder.append("|" + (int)sumHr + " " + UnitFormat.heartRateUnit());
						templateBuilder.append("|" + (int)sumHrb);
						templateBuilder.append("\n");
						sumAltitude = 0;
						numHr = 0;
						// The cut advances by exactly one step per row, even when a single point
						// jumps past several cuts.
						timeBase += pointTimeSpan * 1000;
						sumHrb = 0;
						sumHr = 0;
						sumSpeed = 0;
						num = 0;
						time += 2;
					}
					// add to set
					if (p.type == RecordType.Position) {
						sumSpeed += p.speed;
						sumAltitude += p.position.distance;
						sumHr += p.satelliteQuality;
						sumHrb += p.hrmBattery / 10.0;
						num++;
					}
					// for intermediates
					if (p.type == RecordType.NoPosition) {
						sumHr += p.satelliteQuality;
						sumHrb += p.hrmBattery / 10.0;
						numHr++;
					}
				}
			}
		}
		reportProgress(35);

		// - ALTITUDE
		templateBuilder.append("!!" + Translations.getString(25) + "\n");
		// Minimum altitudes below -1000 or above 15000 are treated as invalid, and the whole
		// altitude section, diagram included, is replaced by the placeholder.
		boolean isNonsense = tp.minAltitude < -1000 || tp.minAltitude > 15000;
		if (isNonsense) 
			templateBuilder.append("''" + Translations.getString(238) + "''\n");
		else {
			templateBuilder.append("|__" + Translations.getString(233) + "__|" + UnitFormat.formatAltitudeDefault(tp.minAltitude) + " " + UnitFormat.altitudeUnitName() + "\n");
			templateBuilder.append("|__" + Translations.getString(234) + "__|" + UnitFormat.formatAltitudeDefault(tp.maxAltitude) + " " + UnitFormat.altitudeUnitName() + "\n");
			templateBuilder.append("|__" + Translations.getString(235) + "__|" + UnitFormat.formatAltitudeDefault(tp.getElevationStats().totalClimb) + " " + UnitFormat.altitudeUnitName() + "\n");
			templateBuilder.append("|__" + Translations.getString(236) + "__|" + UnitFormat.formatAltitudeDefault(tp.getElevationStats().totalDescent) + " " + UnitFormat.altitudeUnitName() + "\n");
			// - a diagram
			if (tp.getFirstPoint() != null) {
				Vector data = source.buildSeries(DistanceOrTime.distance, MetricType.altitude, 0, Integer.MAX_VALUE, false);
				graphCanvas.drawColor(Color.WHITE);
				int maxValue = source.getMaxValue();
				int minValue = source.getMinValue();
				int zeroLevel = minValue;
				int startValue = source.getStartTime();
				int endValue = source.getEndTime();
				String title = Translations.getString(25) + " " + UnitFormat.altitudeUnitName();
				painter.setChartType(MetricType.altitude);
				// Integer.MIN_VALUE is passed for the first two markers here and in the later
				// diagrams, whereas the speed diagram passes 0, 0.
				painter.setMarkers(Integer.MIN_VALUE, Integer.MIN_VALUE, source.getReferenceValue());
				painter.drawGraph(graphCanvas, startValue, endValue, zeroLevel, maxValue, 0, data, null, title, frameSize, 140, 8, DistanceOrTime.distance, "0", 1);
				// Unlike the other diagrams, this frame is drawn one pixel inside the bitmap:
				// frameSize - 1 by 139.
				graphCanvas.drawRect(IntRect.makeRect(0, 0, frameSize - 1, 139), outlinePaint);
				String picFileName = attachmentPath(reportType, "altitudeDiagram.png");
				new File(picFileName).getParentFile().mkdirs();
				try {
					FileOutputStream fos = new FileOutputStream(picFileName);
					graphBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
					fos.close();
				} catch (Exception ex) {
					// ignore it
				}
				templateBuilder.append("[altitudeDiagram.png]\n");
			}
		}
		reportProgress(40);

		// - map
		templateBuilder.append("!!" + Translations.getString(237) + "\n");
		// The route map is drawn with the initial view flags: tiles, vectors, overlays, grid and
		// attribution all on.
		if (tp.getFirstPoint() != null) {
			renderAndSaveMap("map.png", frameSize, reportType, tp, mapBitmap, mapCanvas, view, null);
			templateBuilder.append("[map.png]\n");
		}
		// no gps
		else templateBuilder.append("''" + Translations.getString(238) + "''\n");
		reportProgress(50);
		
		// - LAPS
		templateBuilder.append("!!" + Translations.getString(58) + "\n");
		// Laps need both GPS data and at least one recorded lap. Otherwise only the placeholder
		// appears.
		if (tp.getFirstPoint() == null || tp.getLaps().size() == 0)
			templateBuilder.append("''" + Translations.getString(238) + "''\n");
		else {
			// tdd collects the lap map and the compact lap table, and sdd collects one detailed
			// block per lap. They are appended in that order, so every detail block follows the
			// whole table.
			StringBuilder tdd = new StringBuilder();
			StringBuilder sdd = new StringBuilder();
			// create numbered lap markers
			tdd.append("!" + Translations.getString(240) + "\n");
			// The lap map drops tiles, overlays and attribution and keeps only vectors. These
			// settings persist into the pause and photo maps unless those sections change them
			// again.
			view.showTiles = false;
			view.showVectors = true;
			view.showOverlays = false;
			view.showAttribution = false;
			renderAndSaveMap("laps.png", frameSize, reportType, tp, mapBitmap, mapCanvas, view, null);
			tdd.append("[laps.png]\n");
			// create data tables
			tdd.append("||" + Translations.getString(61) + "||" + Translations.getString(239) + "||" + Translations.getString(22) + "||" + Translations.getString(127) + "\n");
			tdd.append("|| ||" + Translations.getString(241) + "||" + UnitFormat.distanceUnitName() + "||" + UnitFormat.speedUnitName() + "\n");
			reportProgress(60);
			int lapIndex = 0;
			for (Iterator i = tp.getLaps().iterator(); i.hasNext(); ) {
				LapStats lap = (LapStats)i.next();
				lapIndex++;
				appendLapRows(lapIndex, tp, lap, tdd, sdd);
				// Progress runs from 60 towards 70 across the laps. With 4 laps it reports 62, 65,
				// 67 and 70 (integer division).
				reportProgress(60 + 10 * lapIndex / tp.getLaps().size());
			}
			// current part is a lap too
			appendLapRows(lapIndex + 1, tp, tp.createLap(), tdd, sdd);
			templateBuilder.append(tdd.toString());
			templateBuilder.append(sdd.toString());
		}
		reportProgress(70);

		// - PAUSED
		templateBuilder.append("!!" + Translations.getString(56) + "\n");
		Vector pauseList = tp.getPauseList();
		if (pauseList.size() == 0) // no pause
			templateBuilder.append("''" + Translations.getString(238) + "''\n");
		else if (tp.getFirstPoint() != null) { // paused, with gps
			StringBuilder tdd = new StringBuilder();
			view.showTiles = false;
			view.showVectors = false;
			view.showOverlays = true;
			view.showAttribution = false;
			// The pauses are copied into a separate Vector and passed as markers, so
			// drawNumberedLabels numbers them in list order, matching the rows of the table below.
			Vector pauseMakers = new Vector();
			for (Iterator i = pauseList.iterator(); i.hasNext(); )
				pauseMakers.add(i.next());
			renderAndSaveMap("pauses.png", frameSize, reportType, tp, mapBitmap, mapCanvas, view, pauseMakers);
			tdd.append("[pauses.png]\n");
			tdd.append("|| ||" + Translations.getString(239) + "||" + Translations.getString(103) + "||" + Translations.getString(22) + "\n");
			tdd.append("|| ||" + Translations.getString(241) + "|| ||" + UnitFormat.distanceUnitName() + "\n");
			reportProgress(75);
			long totalDuration = 0;
			int lapIndex = 0;
			for (Iterator i = pauseList.iterator(); i.hasNext(); ) {
				TimedRange lap = (TimedRange)i.next();
				lapIndex++;
				tdd.append("|" + lapIndex);
				// The start column is the pause start relative to the training start; the distance
				// column shows lap.scale divided by 1000.
				tdd.append("|" + UnitFormat.formatElapsed(lap.startTime - tp.startTime));
				tdd.append("|" + UnitFormat.formatElapsed(lap.getDuration()));
				tdd.append("|" + UnitFormat.formatDistanceDefault(((double)lap.scale) / 1000.0));
				tdd.append("\n");
				totalDuration += lap.getDuration();
			}
			// The total row sums getDuration over all pauses; its first cell is left blank.
			tdd.append("| |__Total__|" + UnitFormat.formatElapsed(totalDuration) + "|\n");
			templateBuilder.append(tdd.toString());
		}

		// - HEARTRATE
		templateBuilder.append("!!" + Translations.getString(641) + "\n");
		// The heart-rate section is gated only on avgHeartRate being non-zero; it does not check
		// for a first point before building the series.
		if (tp.avgHeartRate == 0)
			templateBuilder.append("''" + Translations.getString(238) + "''\n");
		else {
			templateBuilder.append("|__" + Translations.getString(645) + "__|" + (int)tp.avgHeartRate + " " + UnitFormat.heartRateUnit() + "\n");
			templateBuilder.append("|__" + Translations.getString(648) + "__|" + tp.minHeartRate + " " + UnitFormat.heartRateUnit() + "\n");
			templateBuilder.append("|__" + Translations.getString(649) + "__|" + tp.maxHeartRate + " " + UnitFormat.heartRateUnit() + "\n");
			// - a diagram
			Vector data = source.buildSeries(DistanceOrTime.time, MetricType.heartRate, 0, Integer.MAX_VALUE, false);
			graphCanvas.drawColor(Color.WHITE);
			int maxValue = source.getMaxValue();
			int minValue = source.getMinValue();
			int zeroLevel = minValue;
			int startValue = source.getStartTime();
			int endValue = source.getEndTime();
			String title = Translations.getString(641) + " " + UnitFormat.heartRateUnit();
			painter.setChartType(MetricType.heartRate);
			painter.setMarkers(Integer.MIN_VALUE, Integer.MIN_VALUE, source.getReferenceValue());
			painter.drawGraph(graphCanvas, startValue, endValue, zeroLevel, maxValue, 0, data, null, title, frameSize, 140, 8, DistanceOrTime.time, "0", 1);
			graphCanvas.drawRect(IntRect.makeRect(0, 0, frameSize, 140), outlinePaint);
			String picFileName = attachmentPath(reportType, "heartRateDiagram.png");
			new File(picFileName).getParentFile().mkdirs();
			try {
				FileOutputStream fos = new FileOutputStream(picFileName);
				graphBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
				fos.close();
			} catch (Exception ex) {
				// ignore it
			}
			templateBuilder.append("[heartRateDiagram.png]\n");
		}
		
		// - CADENCE
		templateBuilder.append("!!" + Translations.getString(652) + "\n");
		// This section is gated on avgPower and lists avgPower, minPower and maxPower without a
		// unit.
		if (tp.avgPower == 0)
			templateBuilder.append("''" + Translations.getString(238) + "''\n");
		else {
			templateBuilder.append("|__" + Translations.getString(653) + "__|" + (int)tp.avgPower + "\n");
			templateBuilder.append("|__" + Translations.getString(678) + "__|" + tp.minPower + "\n");
			templateBuilder.append("|__" + Translations.getString(679) + "__|" + tp.maxPower + "\n");
			// - a diagram
			Vector data = source.buildSeries(DistanceOrTime.time, MetricType.cadence, 0, Integer.MAX_VALUE, false);
			graphCanvas.drawColor(Color.WHITE);
			int maxValue = source.getMaxValue();
			int minValue = source.getMinValue();
			int zeroLevel = minValue;
			int startValue = source.getStartTime();
			int endValue = source.getEndTime();
			String title = Translations.getString(652);
			painter.setChartType(MetricType.cadence);
			painter.setMarkers(Integer.MIN_VALUE, Integer.MIN_VALUE, source.getReferenceValue());
			painter.drawGraph(graphCanvas, startValue, endValue, zeroLevel, maxValue, 0, data, null, title, frameSize, 140, 8, DistanceOrTime.time, "0.0", 10);
			graphCanvas.drawRect(IntRect.makeRect(0, 0, frameSize, 140), outlinePaint);
			String picFileName = attachmentPath(reportType, "cadenceDiagram.png");
			new File(picFileName).getParentFile().mkdirs();
			try {
				FileOutputStream fos = new FileOutputStream(picFileName);
				graphBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
				fos.close();
			} catch (Exception ex) {
				// ignore it
			}
			templateBuilder.append("[cadenceDiagram.png]\n");
		}

		// - TEMPERATURE
		templateBuilder.append("!!" + Translations.getString(642) + "\n");
		// This section is gated on avgSlope being exactly 0 and prints avgSlope, minSlope and
		// maxSlope with one decimal place and the temperature unit.
		if (tp.avgSlope == 0)
			templateBuilder.append("''" + Translations.getString(238) + "''\n");
		else {
			templateBuilder.append("|__" + Translations.getString(663) + "__|" + String.format("%.1f", tp.avgSlope) + " " + UnitFormat.temperatureUnit() + "\n");
			templateBuilder.append("|__" + Translations.getString(664) + "__|" + String.format("%.1f", tp.minSlope) + " " + UnitFormat.temperatureUnit() + "\n");
			templateBuilder.append("|__" + Translations.getString(665) + "__|" + String.format("%.1f", tp.maxSlope) + " " + UnitFormat.temperatureUnit() + "\n");
			// - a diagram
			Vector data = source.buildSeries(DistanceOrTime.time, MetricType.temperature, 0, Integer.MAX_VALUE, false);
			graphCanvas.drawColor(Color.WHITE);
			int maxValue = source.getMaxValue();
			int minValue = source.getMinValue();
			int zeroLevel = minValue;
			int startValue = source.getStartTime();
			int endValue = source.getEndTime();
			String title = Translations.getString(642) + " " + UnitFormat.temperatureUnit();
			painter.setChartType(MetricType.temperature);
			painter.setMarkers(Integer.MIN_VALUE, Integer.MIN_VALUE, source.getReferenceValue());
			painter.drawGraph(graphCanvas, startValue, endValue, zeroLevel, maxValue, 0, data, null, title, frameSize, 140, 8, DistanceOrTime.time, "0.0", 10);
			graphCanvas.drawRect(IntRect.makeRect(0, 0, frameSize, 140), outlinePaint);
			String picFileName = attachmentPath(reportType, "temperatureDiagram.png");
			new File(picFileName).getParentFile().mkdirs();
			try {
				FileOutputStream fos = new FileOutputStream(picFileName);
				graphBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
				fos.close();
			} catch (Exception ex) {
				// ignore it
			}
			templateBuilder.append("[temperatureDiagram.png]\n");
		}
		
		// - GPS
		templateBuilder.append("!!" + Translations.getString(386) + "\n");
		// The dilution diagram is drawn only when hasGoodFix reports true; otherwise the
		// placeholder is written.
		if (!tp.hasGoodFix())
			templateBuilder.append("''" + Translations.getString(238) + "''\n");
		else {
			Vector data = source.buildSeries(DistanceOrTime.time, MetricType.dilution, 0, Integer.MAX_VALUE, false);
			graphCanvas.drawColor(Color.WHITE);
			int maxValue = source.getMaxValue();
			int minValue = source.getMinValue();
			int zeroLevel = minValue;
			int startValue = source.getStartTime();
			int endValue = source.getEndTime();
			String title = Translations.getString(386);
			painter.setChartType(MetricType.dilution);
			painter.setMarkers(Integer.MIN_VALUE, Integer.MIN_VALUE, source.getReferenceValue());
			painter.drawGraph(graphCanvas, startValue, endValue, zeroLevel, maxValue, 0, data, null, title, frameSize, 140, 8, DistanceOrTime.time, "0.0", 10);
			graphCanvas.drawRect(IntRect.makeRect(0, 0, frameSize, 140), outlinePaint);
			String picFileName = attachmentPath(reportType, "dopDiagram.png");
			new File(picFileName).getParentFile().mkdirs();
			try {
				FileOutputStream fos = new FileOutputStream(picFileName);
				graphBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
				fos.close();
			} catch (Exception ex) {
				// ignore it
			}
			templateBuilder.append("[dopDiagram.png]\n");
		}
		reportProgress(80);
		
		// - PHOTOS
		templateBuilder.append("!!" + Translations.getString(243) + "\n");
		// - no pics
		String imageDir = tp.getTrainingDir();
		// File.list returns null when the directory is missing or unreadable, which is treated
		// like an empty folder. Matching is by case-sensitive suffix, so ".JPG" files are skipped.
		String[] imageList = new File(imageDir).list();
		Vector imageFiles = new Vector();
		if (imageList != null)
			for (String p : imageList)
				if (p.endsWith(".jpg") || p.endsWith(".png"))
					imageFiles.add(p);
		if (imageFiles.size() == 0)
			templateBuilder.append("''" + Translations.getString(244) + "''\n");
		// - pics found
		else {
			templateBuilder.append("!" + Translations.getString(240) + "\n");
			// The reference to the photo map is written before the loop, but trainingImages.png is
			// rendered only after the loop, once every photo has added its landmark. The map uses
			// whatever view flags the lap or pause section left behind.
			templateBuilder.append("[trainingImages.png]\n");
			int index = 0;
			Vector landmarks = new Vector();
			Vector ppp = tp.getPixelPath();
			for (Iterator i = imageFiles.iterator(); i.hasNext(); ) {
				String imageFileName = (String)i.next();
				// list() only returns names, resolve them in the training directory
				File imageFile = new File(imageDir, imageFileName);
				String newName = imageFile.getName();
				// The photo's position on the track is found from the file's modification time,
				// not from any data inside the image.
				long timeStamp = imageFile.lastModified();
				index++;
				templateBuilder.append("!" + Translations.getString(245) + " " + (index) + " '" + newName + "'\n");
				String newPath = attachmentPath(reportType, newName);
				// copy to attachments
				File newFile = new File(newPath);
				newFile.getParentFile().mkdirs();
				try {
					// A non-zero return from copyFile is turned into an IOException, so both kinds
					// of failure end in the same catch.
					if (FileUtil.copyFile(imageFile.getPath(), newPath) != 0)
						throw new java.io.IOException(imageFile.getPath());
				} catch (Exception ex) {
					// A copy failure writes string 80 and the exception message into the report,
					// and the image reference below is still appended.
					templateBuilder.append("\n\n" + Translations.getString(80) + ": " + ex.getMessage() + "\n\n");
				}
				// embed
				templateBuilder.append("[" + newName + "]\n");
				templateBuilder.append("|__" + Translations.getString(246) + "__|" + newName + "\n");
				templateBuilder.append("|__" + Translations.getString(247) + "__|" + (int)(imageFile.length() / 1024L) + " KB\n");
				templateBuilder.append("|__" + Translations.getString(86) + "__|" + UnitFormat.formatDateTime(timeStamp, true) + "\n");
				TrackPoint pp2 = null;
				int index2 = 0;
				// pp2 ends on the first path point whose time is at or after the photo time, and
				// index2 counts the points before it. If no point is that late, pp2 is the last
				// point and index2 equals the path size.
				synchronized (tp.getPointPath()) {
					for (Iterator i2 = tp.getPointPath().iterator(); i2.hasNext(); ) {
						pp2 = (TrackPoint)i2.next();
						if (pp2.time >= timeStamp)
							break;
						index2++;
					}
				}
				// pp2 stays null only when the point path is empty; such photos get no position
				// rows and no landmark.
				if (pp2 != null) {
					templateBuilder.append("|__" + Translations.getString(248) + "__|" + UnitFormat.formatElapsed(pp2.time - tp.startTime) + "\n");
					templateBuilder.append("|__" + Translations.getString(22) + "__|" + UnitFormat.formatDistanceDefault(pp2.power / 1000.0) + " " + UnitFormat.distanceUnitName() + "\n");
					templateBuilder.append("|__" + Translations.getString(392) + "__|" + UnitFormat.formatCoordinate(pp2.position.latitude) + "\n");
					templateBuilder.append("|__" + Translations.getString(393) + "__|" + UnitFormat.formatCoordinateSigned(pp2.position.longitude) + "\n");
					templateBuilder.append("|__" + Translations.getString(25) + "__|" + UnitFormat.formatAltitudeDefault(pp2.position.distance) + " " + UnitFormat.altitudeUnitName() + "\n");
					DistanceTracker waypoint = new DistanceTracker();
					waypoint.totalDistance = pp2.pace;
					synchronized (ppp) {
						// index2 is clamped to the last pixel-path entry because it can equal the
						// path size, as noted above, and because the pixel path may be shorter
						// than the point path.
						if (index2 >= ppp.size())
							index2 = ppp.size() - 1;
						Offset pp = (Offset)ppp.elementAt(index2);
						// Entries whose x is Double.MAX_VALUE are not used as a landmark
						// position. The lookup steps back at most two entries to find another one;
						// the second step reads index2 - 1 without storing it.
						if (pp.x == Double.MAX_VALUE && index2 > 0)
							pp = (Offset)ppp.elementAt(--index2);
						if (pp.x == Double.MAX_VALUE && index2 > 0)
							pp = (Offset)ppp.elementAt(index2 - 1);
						// restore fills the new DistanceTracker from the chosen offset; each photo
						// adds one tracker, so the labels drawn on the map are numbered in photo
						// order.
						waypoint.restore(new GeoPoint(), pp, LocationProvider2.getLocation(false));
						landmarks.add(waypoint);
					}
				}
			}
			// create map
			renderAndSaveMap("trainingImages.png", frameSize, reportType, tp, mapBitmap, mapCanvas, view, landmarks);
		}

		// - footer
		templateBuilder.append("\n\\\\\n");
		// The footer logo is referenced only if ensureImage could provide it. String 306 is filled
		// in by replacing $v with the version and build, and $d with today's date.
		if (ensureImage("logo"))
			templateBuilder.append("[logo.png]\n");
		templateBuilder.append(Translations.getString(306)
				.replace("$v", AppContext.VERSION + " build " + AppContext.versionCode)
				.replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis())) + "\n");
		
		// compilePage turns the markup into the page named reportType, and its result is what the
		// caller receives.
		String result = attachments.compilePage(reportType, templateBuilder.toString());
		reportProgress(100);
		
		return result;
	}
	
	/**
	 * Each attachment gets its own directory. Example: with reportType "TrainingReport" and name
	 * "map.png" the path is <base>/TrainingReport-att/map.png-dir/1 followed by whatever extension
	 * getExtension returns for "map.png". zipReport depends on this three-level layout.
	 */
	String attachmentPath(String reportName, String name) {
		return baseDirectory + 
			File.separatorChar + reportName + "-att" + 
			File.separatorChar + name + "-dir" + 
			File.separatorChar + "1" + 
			attachments.getExtension(name);
	}
	
	/**
	 * Lists every training in the range with its calories, then a total row. Per-month and
	 * per-week totals are built alongside and inserted at placeholders, because the totals are
	 * known only after the loop. Returns null when cancelled.
	 */
	public String buildCaloriesReport(Calendar startDate, Calendar endDate) {
		
		reportType = "CaloriesReport";
		cancelled = false;
		// begin template
		String userName = AppContext.getInstance().getSettings().userName;
		StringBuilder text = new StringBuilder("!!!" + userName + "'s " + Translations.getString(275) + "\n");
		fileName = reportType;
		text.append("|__" + Translations.getString(223) + "__|" + userName + "\n");
		// $totalCalories, and below it $monthReport and $weekReport, are placeholders. They are
		// replaced in one pass after the loop, so those sections appear above the training table
		// although they are computed last.
		text.append("|__" + Translations.getString(196) + "__|$totalCalories kcal\n");
		// The two date-range rows are printed only when both bounds are given and neither equals
		// its sentinel.
		if (startDate != null && endDate != null && !startDate.equals(minDate) && !endDate.equals(maxDate)) {
			text.append("|__" + Translations.getString(99) + "__|" + UnitFormat.formatDate(startDate.getTimeInMillis()) + "\n");
			text.append("|__" + Translations.getString(272) + "__|" + UnitFormat.formatDate(endDate.getTimeInMillis()) + "\n");						
		}
		// Makes sure the apple icon exists as an attachment, since every table here references it.
		ensureImage("miniApple");
		// space
		text.append("\\\\\n");
		// month list
		text.append("!!" + Translations.getString(348) + "\n$monthReport\n\\\\\n");
		text.append("\\\\\n");
		text.append("!!" + Translations.getString(350) + "\n$weekReport\n\\\\\n");
		text.append("!!" + Translations.getString(349) + "\n");
		// table
		text.append("\\\\\n||" + Translations.getString(276) + "||" + Translations.getString(196) + "\\\\(1 [miniApple.png] = 500 kcal)\n");
		reportProgress(10);
		// process a workout at a time
		Vector overviews = TrainingFileUtil.listTrainingsBetween(startDate, endDate);
		if (cancelled)
			return null;
		reportProgress(30);
		// cumulative counts
		String monthStats = "||" + Translations.getString(101) + "||" + Translations.getString(196) + "\\\\(1 [miniApple.png] = 3000 kcal)\n";
		String weekStats= "||" + Translations.getString(315) + "||" + Translations.getString(196) + "\\\\(1 [miniApple.png] = 1000 kcal)\n";
		String lastMonthHeader = null;
		String lastWeekHeader = null;
		double monthCounter = 0;
		double weekCounter = 0;
		double globalCounter = 0;
		PlanStore plans = AppContext.getInstance().getPlanStore();
		// go over all event files
		int cnt = 0;
		for (Iterator i = overviews.iterator(); i.hasNext(); ) {
			if (cancelled)
				return null;
			// Progress moves from 30 towards 100 over the trainings. With 7 trainings, the fourth
			// reports 30 + 70 * 3 / 7 = 60.
			reportProgress(30 + 70 * cnt / overviews.size());
			TrainingProfile tp = (TrainingProfile)i.next();
			Calendar date = new GregorianCalendar();
			date.setTimeInMillis(tp.startTime);
			// distanceKm adds tp.distance and tp.manualDistance, and is divided by 1000 for
			// display.
			double distanceKm = tp.distance + tp.manualDistance;
			// items separated by "\\"
			text.append("|");
			if (ensureImage("sp_" + tp.sport))
				text.append("[sp_" + tp.sport + ".png] ");
			text.append(plans.getLabel(tp.sport) + " " + UnitFormat.formatDistanceDefault((double)distanceKm / 1000.0) + " " + UnitFormat.distanceUnitName());
			text.append("\\\\" +  UnitFormat.formatDateTime(date.getTimeInMillis(), true));
			if (tp.getName2() != null && tp.getName2().length() > 0)
				text.append("\\\\\"" +  tp.getName2() + "\"");
			double kcal = tp.calories;
			globalCounter += kcal;
			// tp.calories is divided by 1000 for the kcal figure and by 500000 for the icons.
			// Example: 1,250,000 gives 1250 kcal and 2 icons.
			text.append("|" + (int)(kcal / 1000.0) + " kcal\\\\" + appleIcons(kcal / 500000.0) + "\n");
			// The month key is the abbreviated month name and the year, so the same month in
			// different years stays separate.
			String monthHeader = String.format("%1$tb %1$tY", date);
			// A month row is written each time the key changes between consecutive trainings.
			// Trainings of one month therefore form one row only if they arrive in a run. The
			// month being filled is written after the loop.
			if (lastMonthHeader != null && !monthHeader.equals(lastMonthHeader)) {
				monthStats += "|" + lastMonthHeader + "|" + (int)monthCounter / 1000 + " kcal\\\\" + appleIcons(monthCounter / 3000000) + "\n";
				monthCounter = 0;
			}
			monthCounter += kcal;
			// The week key combines the calendar year, string 315 and weekOfYear. It is flushed
			// the same way as the month key: whenever consecutive trainings differ.
			String weekHeader = String.format("%tY ", date) + Translations.getString(315) + " " + weekOfYear(date);
			if (lastWeekHeader != null && !weekHeader.equals(lastWeekHeader)) {
				weekStats += "|" + lastWeekHeader + "|" + (int)weekCounter / 1000 + " kcal\\\\" + appleIcons(weekCounter / 1000000) + "\n";
				weekCounter = 0;
			}
			cnt++;
			lastWeekHeader = weekHeader;
			weekCounter += kcal;
			lastMonthHeader = monthHeader;
		}
		// The last open month and week are written only if their counters are non-zero, so a final
		// period with zero calories gets no row.
		if (monthCounter != 0)
			monthStats += "|" + lastMonthHeader + "|" + (int)monthCounter / 1000 + " kcal\\\\" + appleIcons(monthCounter / 3000000) + "\n";
		if (weekCounter != 0)
			weekStats += "|" + lastWeekHeader + "|" + (int)weekCounter / 1000 + " kcal\\\\" + appleIcons(weekCounter / 1000000) + "\n";
		text.append("||" + Translations.getString(277) + "||" + (int)(globalCounter / 1000.0) + " kcal\n"); 
		if (cancelled)
			return null;
		text.append("\n\\\\\n");
		if (ensureImage("logo"))
			text.append("[logo.png]\n");
		// footer with version and date
		text.append(Translations.getString(306)
			.replace("$v", AppContext.VERSION + " build " + AppContext.versionCode)
			.replace("$d", UnitFormat.formatDateTime(Calendar.getInstance().getTimeInMillis(), false)) + "\n");
		// set the found numbers
		String content = text.toString().
			replace("$totalCalories", String.valueOf((int)globalCounter / 1000)).
			replace("$monthReport", monthStats).
			replace("$weekReport", weekStats);
		// compile it into the wiki
		String result = attachments.compilePage(reportType, content);
		reportProgress(100);
		return result;
	}
	
	/**
	 * Builds a comparison of all trainings in TrainingProfileRegistry: an index table, one shared map, and
	 * four ranked tables. It returns null if cancelled between steps.
	 */
	public String buildTrainingComparison(boolean extraSize) {
		
		// init
		reportType = "TrainingComparison";
		// fileName is the fixed report name, so every comparison zip gets the same name.
		fileName = reportType;
		cancelled = false;
		// A larger frame than the training report uses: 900 when extraSize is set.
		int frameSize = (int)(200.0 * AppState.speedFactor);
		if (extraSize)
			frameSize = 900;
		TrainingProfileRegistry comparison = TrainingProfileRegistry.getInstance();
		StringBuilder currentPart = new StringBuilder();
		// index
		currentPart.append("!!!" + Translations.getString(343) + "\n");
		reportProgress(20);
		currentPart.append("||#||" + Translations.getString(106) + "||" + Translations.getString(224) + "||" + Translations.getString(125) + "\n");
		int index = 0;
		PlanStore plans = AppContext.getInstance().getPlanStore(); 
		// The index table numbers trainings in registry iteration order. The same order yields the
		// numbers stored in index2Fn and the legend numbers on the map, which are what tie the
		// tables to the map.
		for (Iterator i = comparison.iterator(); i.hasNext(); ) {
			index++;
			currentPart.append("|" + index);
			TrainingProfile tp = (TrainingProfile)i.next();
			// name
			currentPart.append("|" + (tp.getName2() == null || tp.getName2().length() == 0 ? Translations.getString(74) : tp.getName2()));
			Calendar date = new GregorianCalendar();
			date.setTimeInMillis(tp.startTime);
			currentPart.append("|" + UnitFormat.formatDateTime(date.getTimeInMillis(), true));
			if (ensureImage("sp_" + tp.sport))
				currentPart.append("|[sp_" + tp.sport + ".png]");
			else currentPart.append("|" + plans.getLabel(tp.sport));
			currentPart.append("\n");
		}
		
		// load all data into memory
		reportProgress(10);
		index = 0;
		Vector profiles = new Vector();
		// Maps each training directory to its 1-based index-table number, which labelWithCount
		// appends to names in the ranked tables.
		HashMap index2Fn = new HashMap();
		for (Iterator i = comparison.iterator(); i.hasNext(); ) {
			index++;
			// Loading progress spans 10 to 40. With 3 trainings it reports 20, 30 and 40.
			reportProgress(10 + (30 * index / comparison.size()));
			if (cancelled)
				return null;
			TrainingProfile tp = (TrainingProfile)i.next();
			synchronized (tp) {
				if (tp.getPoints().size() == 0)
					tp.loadData();
			}
			profiles.add(tp);
			index2Fn.put(tp.getTrainingDir(), index);
		}
		// - map
		reportProgress(40);
		if (cancelled)
			return null;
		// The map must be rendered before any sort below: its colours and legend numbers follow
		// the order of profiles, which still matches the index table at this point.
		renderComparisonMap("map.png", frameSize, reportType, profiles);
		currentPart.append("!" + Translations.getString(237) + "\n[map.png]\n");
		reportProgress(70);
		if (cancelled)
			return null;
		
		// - total averages
		currentPart.append("!" + Translations.getString(230) + "\n");
		currentPart.append("||" + Translations.getString(106) + "||" + Translations.getString(230) + "\n");
		// The same profiles Vector is re-sorted in place for each of the four tables, each time
		// with a different comparator constructed with this builder.
		Collections.sort(profiles, new ProfileDescendingComparator(this));
		for (Iterator i = profiles.iterator(); i.hasNext(); ) {
			TrainingProfile tp = (TrainingProfile)i.next();
			currentPart.append("|" + labelWithCount(tp, index2Fn));
			currentPart.append("|" + UnitFormat.formatDistanceShortDefault(tp.avgSpeedTotal) + UnitFormat.speedUnitName() + "\n");
		}
		reportProgress(75);
		if (cancelled)
			return null;

		// - active averages
		currentPart.append("!" + Translations.getString(231) + "\n");
		currentPart.append("||" + Translations.getString(106) + "||" + Translations.getString(231) + "\n");
		Collections.sort(profiles, new DescendingMetricComparator(this));
		for (Iterator i = profiles.iterator(); i.hasNext(); ) {
			TrainingProfile tp = (TrainingProfile)i.next();
			currentPart.append("|" + labelWithCount(tp, index2Fn));
			currentPart.append("|" + UnitFormat.formatDistanceShortDefault(tp.avgSpeedActive) + UnitFormat.speedUnitName() + "\n");
		}
		reportProgress(80);
		if (cancelled)
			return null;
		
		// - distances
		currentPart.append("!" + Translations.getString(22) + "\n");
		currentPart.append("||" + Translations.getString(106) + "||" + Translations.getString(22) + "\n");
		Collections.sort(profiles, new TrackScoreComparator(this));
		for (Iterator i = profiles.iterator(); i.hasNext(); ) {
			TrainingProfile tp = (TrainingProfile)i.next();
			currentPart.append("|" + labelWithCount(tp, index2Fn));
			// The distance column sums trackDistance and manualDistance, divided by 1000, with no
			// space before the unit.
			currentPart.append("|" + UnitFormat.formatDistanceDefault((tp.trackDistance + tp.manualDistance) / 1000.0) + UnitFormat.distanceUnitName() + "\n");
		}
		reportProgress(85);
		if (cancelled)
			return null;
		
		// - total times
		currentPart.append("!" + Translations.getString(103) + "\n");
		currentPart.append("||" + Translations.getString(106) + "||" + Translations.getString(103) + "\n");
		Collections.sort(profiles, new SessionTimeComparator(this));
		for (Iterator i = profiles.iterator(); i.hasNext(); ) {
			TrainingProfile tp = (TrainingProfile)i.next();
			currentPart.append("|" + labelWithCount(tp, index2Fn));
			// The time column is the timer's moving time plus the manual seconds, as in the
			// training report.
			currentPart.append("|" + UnitFormat.formatElapsed(tp.getTimer().getMovingTime() + tp.manualDurationSec * 1000L) + "\n");
		}
		if (cancelled)
			return null;
		
		// - footer
		currentPart.append("\n\\\\\n");
		if (ensureImage("logo"))
			currentPart.append("[logo.png]\n");
		// footer with version and date
		currentPart.append(Translations.getString(306)
			.replace("$v", AppContext.VERSION + " build " + AppContext.versionCode)
			.replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis())) + "\n");
		// compile it into the wiki
		String result = attachments.compilePage(reportType, currentPart.toString());
		reportProgress(100);
		return result;
	}
	
	/**
	 * Only sets the flag and swaps the listener; a build in progress stops at its next check of
	 * cancelled.
	 */
	public void cancel() {
		cancelled = true;
		progressListener = new ProgressBar();
	}
	
	void reportProgress(int percent) {
		if (progressListener != null)
			progressListener.setProgress(percent);
	}
	
	/**
	 * Writes one row of the lap table into tdd and one detailed block into sdd for lap number
	 * index.
	 */
	void appendLapRows(int index, TrainingProfile tp, LapStats lap, StringBuilder tdd, StringBuilder sdd) {
		// Negative results are clamped to 0 before being shown as seconds and elapsed time.
		long duration = lap.startTime - tp.getTimer().getTotalTime();
		if (duration < 0)
			duration = 0;
		tdd.append("|" + index + 
			"|" + UnitFormat.formatSeconds((int)(duration / 1000)) + 
			"|" + UnitFormat.formatDistanceDefault((lap.distanceEnd - lap.distance) / 1000.0) + 
			"|" + UnitFormat.formatDistanceShortDefault(lap.getAverageSpeed()) + "\n");
		sdd.append("!" + Translations.getString(61) + " " + index + "\n");
		sdd.append("|__" + Translations.getString(22) + "__|" + UnitFormat.formatDistanceDefault((lap.distanceEnd - lap.distance) / 1000.0) + " " + UnitFormat.distanceUnitName() + "\n");
		sdd.append("|__" + Translations.getString(249) + "__|" + UnitFormat.formatDistanceDefault((double)lap.distanceEnd / 1000.0) + " " + UnitFormat.distanceUnitName() + "\n");
		sdd.append("|__" + Translations.getString(250) + "__|" + UnitFormat.formatElapsed(duration) + "\n");
		sdd.append("|__" + Translations.getString(233)+ "__|" + UnitFormat.formatAltitudeDefault(lap.minAltitude) + " " + UnitFormat.altitudeUnitName() + "\n");
		sdd.append("|__" + Translations.getString(234)+ "__|" + UnitFormat.formatAltitudeDefault(lap.maxAltitude) + " " + UnitFormat.altitudeUnitName() + "\n");
		sdd.append("|__" + Translations.getString(235)+ "__|" + UnitFormat.formatAltitudeDefault(lap.totalAscent) + " " + UnitFormat.altitudeUnitName()  + "\n");
		sdd.append("|__" + Translations.getString(236)+ "__|" + UnitFormat.formatAltitudeDefault(lap.totalDescent)+ " " + UnitFormat.altitudeUnitName() + "\n");
		sdd.append("|__" + Translations.getString(229) + "__|" + UnitFormat.formatDistanceShortDefault(lap.maxSpeed)+ " " + UnitFormat.speedUnitName() + "\n");
		sdd.append("|__" + Translations.getString(230) + "__|" + UnitFormat.formatDistanceShortDefault(lap.getAverageSpeed())+ " " + UnitFormat.speedUnitName() + "\n");
		sdd.append("|__" + Translations.getString(231) + "__|" + UnitFormat.formatDistanceShortDefault(lap.getSpeed())+ " " + UnitFormat.speedUnitName() + "\n");
		sdd.append("|__" + Translations.getString(645) + "__|" + (int)lap.avgHeartRate + " " + UnitFormat.heartRateUnit() + "\n");
		// Integer.MAX_VALUE as a minimum and Integer.MIN_VALUE as a maximum mean the lap never set
		// that value; they are shown as "--" instead of the raw number.
		sdd.append("|__" + Translations.getString(648) + "__|" + (lap.minHeartRate == Integer.MAX_VALUE ? "--" : lap.minHeartRate) + " " + UnitFormat.heartRateUnit() + "\n");
		sdd.append("|__" + Translations.getString(649) + "__|" + (lap.maxHeartRate == Integer.MIN_VALUE ? "--" : lap.maxHeartRate) + " " + UnitFormat.heartRateUnit() + "\n");
		sdd.append("|__" + Translations.getString(653) + "__|" + (int)lap.avgPower + "\n");
		sdd.append("|__" + Translations.getString(678)+ "__|" + (lap.minPower == Integer.MAX_VALUE ? "--" : lap.minPower)+ "\n");
		sdd.append("|__" + Translations.getString(679)+ "__|"+ (lap.maxPower == Integer.MIN_VALUE ? "--" : lap.maxPower)+ "\n");
	}
	
	/**
	 * Fits the view to the training, draws the map into bmp, optionally draws numbered marker
	 * labels through canvas, frames it and saves it as a PNG attachment. Callers pass a canvas
	 * over the same bitmap, so the labels land on the map. Save errors are ignored.
	 */
	void renderAndSaveMap(String name, int frameSize, String reportType, TrainingProfile data, Bitmap bmp, Canvas canvas, MapView view, Vector markers) {
		view.updateViewport(data, null);
		AppContext appContext = AppContext.getInstance();
		// no markers
		view.drawMap(data, appContext.getScreenStore(), appContext.getReportStore(), appContext.getPlanner(), bmp);
		// set markers
		if (markers != null) 
			view.drawNumberedLabels(canvas, markers, 0, LocationProvider2.getLocation(false));
		canvas.drawRect(IntRect.makeRect(0, 0, frameSize, frameSize), outlinePaint);
		String fileName = attachmentPath(reportType, name);
		new File(fileName).getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			// PNG is lossless, so the quality value 80 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
			fos.close();
		} catch (Exception ex) {
			// ignore
		}
	}		
	
	/**
	 * Draws every training in one shared map with one colour each, adds a numbered colour legend
	 * and saves it as an attachment. trackData must hold at least one profile, because its first
	 * element sets the viewport.
	 */
	void renderComparisonMap(String name, int frameSize, String reportType, Vector trackData) {
		
		// find absolute map size
		double minX = Double.MAX_VALUE;
		double maxX = Double.MIN_VALUE;
		double minY = Double.MAX_VALUE; 
		double maxY = Double.MIN_VALUE;
		// Gathers the union of all trainings' pixel bounds. The next loop writes that union back
		// into every profile, overwriting their own bounds, so every track is laid out against the
		// same extents.
		for (Iterator i = trackData.iterator(); i.hasNext(); ) {
			TrainingProfile trk = (TrainingProfile)i.next(); 
			minX = trk.minPixelX < minX ? trk.minPixelX : minX;
			minY = trk.minPixelY < minY ? trk.minPixelY : minY;
			maxX = trk.maxPixelX > maxX ? trk.maxPixelX : maxX;
			maxY = trk.maxPixelY > maxY ? trk.maxPixelY : maxY;
		}
		for (Iterator i = trackData.iterator(); i.hasNext(); ) {
			TrainingProfile trk = (TrainingProfile)i.next(); 
			trk.minPixelX = minX;
			trk.minPixelY = minY;
			trk.maxPixelX = maxX;
			trk.maxPixelY = maxY;
		}
		
		// create map story
		Bitmap bmp = Bitmap.createBitmap(frameSize, frameSize, Bitmap.Config.RGB_565);
		MapView view = new MapView();
		view.showGrid = true;
		view.showOverlays = true;
		view.showDirection = false;
		view.showHazards = false;
		view.showVectors = true;
		view.showTiles = true;
		view.showAttribution = true;
		view.offlineMode = false;
		view.showCompass = false;
		view.setMode(MapMode.Full);
		view.setViewWidth(frameSize);
		view.setViewHeight(frameSize);
		// - draw map
		AppContext app = AppContext.getInstance();
		// The viewport is set once from the first profile; since all profiles now carry the union
		// bounds, it covers every track.
		view.updateViewport((TrainingProfile)trackData.elementAt(0), null);
		int index = 0;
		for (Iterator i = trackData.iterator(); i.hasNext(); ) {
			TrainingProfile trk = (TrainingProfile)i.next();
			// Progress spans 40 to 70 across the tracks, continuing from the loading phase.
			reportProgress(40 + (30 * index / trackData.size()));
			Paint colorPaint = new Paint();
			colorPaint.setColor(seriesColors[index % seriesColors.length]);
			colorPaint.setStrokeWidth(2.5F);
			view.setTrackPaint(colorPaint);
			// The last argument is true only for the first track, which draws the full map. After
			// it, tiles, attribution, overlays and waypoints are switched off, so later tracks are
			// drawn only as coloured lines on top.
			view.drawMap(trk, app.getScreenStore(), app.getReportStore(), app.getPlanner(), bmp, LocationProvider2.getLocation(true), index == 0);
			if (index == 0) {
				view.showTiles = false;
				view.showAttribution = false;
				view.showOverlays = false;
				view.showWaypoints = false;
			}
			index++;
		}
		
		// create legend
		Canvas legendCanvas = new Canvas(bmp);
		index = 0;
		int xPos = 5;
		int yPos = 5;
		Paint legendPaint = new Paint();
		legendPaint.setStyle(Paint.Style.FILL);
		legendPaint.setColor(Color.BLACK);
		legendPaint.setTextSize(8);
		// One coloured box with a 1-based number per training, in the same order and colours as
		// the tracks. Entries step 15 pixels to the right and wrap to a new row 14 pixels lower
		// when x reaches frameSize.
		for (Iterator i = trackData.iterator(); i.hasNext(); ) {
			 i.next();
			legendPaint.setColor(seriesColors[index % seriesColors.length]);
			legendCanvas.drawRect(IntRect.makeRect(xPos - 2, yPos + 1, 13, 12), legendPaint);
			legendCanvas.drawText("" + (index + 1), xPos, yPos + legendPaint.getTextSize(), legendPaint);
			index++;
			xPos += 15;
			if (xPos >= frameSize) {
				xPos = 5;
				yPos += 14;
			}
		}
		legendPaint.setColor(Color.BLACK);
		legendCanvas.drawRect(IntRect.makeRect(0, 0, frameSize - 1, frameSize - 1), outlinePaint);
		String fileName = attachmentPath(reportType, name);
		new File(fileName).getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
			fos.close();
		} catch (Exception ex) {
			// ignore
		}
	}
		
	/**
	 * Returns true when name.png already exists in this report's attachment tree. Otherwise it
	 * asks ImageCache to write it and returns that result. It depends on reportType being set for
	 * the current report.
	 */
	boolean ensureImage(String name) {
		String fileName = name + ".png";
		String pngPath = attachmentPath(reportType, fileName);
		new File(pngPath).getParentFile().mkdirs();
		return new File(pngPath).exists() ? true :
			ImageCache.getInstance().saveImageAsPng(name, pngPath);
	}
	
	/**
	 * Zips the page of the last built report, the stylesheet and every file in its attachment tree
	 * into the exports directory. Returns the zip path, or a string starting with "ERROR_".
	 */
	public String zipReport() {
		
		// No report has been built by this instance yet, so there is nothing to pack.
		if (reportType == null)
			return "ERROR_data missing";
		
		Vector baseNames = new Vector();
		baseNames.add(reportType + ".html");
		baseNames.add("rungps.css");
		String attDirPath = baseDirectory + File.separatorChar + reportType + "-att";
		if (new File(attDirPath).exists())
			for (File dir : new File(attDirPath).listFiles())
				if (dir.isDirectory()) 
					for (File pic : dir.listFiles())
						if (pic.isFile())
							baseNames.add(
								pic.getParentFile().getParentFile().getName() +
								 File.separatorChar + 
								pic.getParentFile().getName() +
								 File.separatorChar + 
								pic.getName());
		
		// Strips characters that are unsafe in a file name or in the markup. Example: "TA-Run (1)"
		// becomes "TA-Run 1". Spaces and other characters are kept.
		fileName = fileName.replace("\\", "");
		fileName = fileName.replace("/", "");
		fileName = fileName.replace(":", "");
		fileName = fileName.replace("$", "");
		fileName = fileName.replace("(", "");
		fileName = fileName.replace(")", "");
		fileName = fileName.replace("[", "");
		fileName = fileName.replace("]", "");
		fileName = fileName.replace("{", "");
		fileName = fileName.replace("}", "");
		fileName = fileName.replace("=", "");
		String zipTreeName = AppContext.getInstance().getExportsDir() + File.separatorChar + fileName + ".zip";
		
		ZipArchiver zip = new ZipArchiver(zipTreeName);
		// A failed zip returns "ERROR_" plus the archiver's message instead of a path, so callers
		// must check the prefix.
		return zip.zipFiles(baseDirectory, baseNames) ? 
			zipTreeName :
			"ERROR_" + zip.getError();
	}

	/**
	 * Lists trainings in the range, grouped into one table per calendar month. Each table ends
	 * with a totals row that includes the average speed. Returns null when cancelled.
	 */
	public String buildMonthsReport(Calendar startDate, Calendar endDate) {
		
		reportType = "MonthsReport";
		cancelled = false;
		
		// begin template
		String userName = AppContext.getInstance().getSettings().userName;
		StringBuilder text = new StringBuilder("!!!" + userName + "'s " + Translations.getString(313) + "\n");
		fileName = reportType;
		text.append("|__" + Translations.getString(223) + "__|" + userName + "\n");
		if (startDate != null && endDate != null && !startDate.equals(minDate) && !endDate.equals(maxDate)) {
			text.append("|__" + Translations.getString(99) + "__|" + UnitFormat.formatDate(startDate.getTimeInMillis()) + "\n");
			text.append("|__" + Translations.getString(272) + "__|" + UnitFormat.formatDate(endDate.getTimeInMillis()) + "\n");						
		}
		text.append("\n");
		reportProgress(10);
		
		// process a training at a time
		Vector overviews = TrainingFileUtil.listTrainingsBetween(startDate, endDate);

		if (cancelled)
			return null;
		reportProgress(40);
		// go over all event files
		Calendar thisMonth = (Calendar)minDate.clone();
		double thisMonthDistance = 0;
		int thisMonthDuration = 0;
		double thisMonthKcal = 0;
		int cnt = 0;
		PlanStore plans = AppContext.getInstance().getPlanStore();
		for (Iterator i = overviews.iterator(); i.hasNext(); ) {
			TrainingProfile tp = (TrainingProfile)i.next();
			Calendar date = new GregorianCalendar();
			date.setTimeInMillis(tp.startTime);
			// month header
			if (thisMonth.get(Calendar.YEAR) != date.get(Calendar.YEAR) || thisMonth.get(Calendar.MONTH) != date.get(Calendar.MONTH)) {
				// if not first entry, close previous table
				if (!thisMonth.equals(minDate)) {
					// Closes the previous month's table with its totals. The blank cells keep the
					// sums under the distance, duration, speed and calories columns.
					text.append("|__" + Translations.getString(311) + "__| | ");
					text.append("|__" + UnitFormat.formatDistanceDefault(thisMonthDistance / 1000.0) + "__");
					text.append("|__" + UnitFormat.formatElapsed(thisMonthDuration * 1000L) + "__");
					// Average speed is distance * 3.6 / seconds, treating the summed distance as
					// metres and giving km/h. Example: 10000 over 3600 seconds gives 10.0. A zero
					// duration gives 0.
					text.append("|__" + UnitFormat.formatDistanceShortDefault(thisMonthDuration == 0 ? 0 : (thisMonthDistance * 3.6) / (double)thisMonthDuration) + "__");
					text.append("|__" + (int)(thisMonthKcal / 1000.0) + "__\n");
					// space
					text.append("\\\\\n");
				}
				// The month header is the abbreviated month name and the year. Below it, each row
				// starts with the weekday, the day of the month and the time as HH:MM.
				text.append("\n\n!!" + String.format("%1$tb %1$tY", date) + "\n");
				// standard overview table
				text.append("||" + Translations.getString(310) + "||" + Translations.getString(125) + "||" + Translations.getString(106) + "||" + Translations.getString(22) + "||" + Translations.getString(103) + "||" + Translations.getString(127) + "||" + Translations.getString(196) + "\n");
				text.append("|| || || ||" + UnitFormat.distanceUnitName() + "|| ||" + UnitFormat.speedUnitName() + "||kcal\n");
				// reset
				thisMonthDistance = 0;
				thisMonthDuration = 0;
				thisMonthKcal = 0;
				// new current month
				thisMonth = date;
			}
							
			// row content
			text.append("|" + String.format("%1$ta %1$td, %1$tR", date));
			if (ensureImage("sp_" + tp.sport))
				text.append("|[sp_" + tp.sport + ".png]");
			else text.append("|" + plans.getLabel(tp.sport));
			text.append("|" + (tp.getName2() == null || tp.getName2().length() == 0 ? Translations.getString(74) : tp.getName2()));
			double distance = tp.distance + tp.manualDistance;
			text.append("|" + UnitFormat.formatDistanceDefault(distance / 1000.0));
			// tp.durationSec is divided by 1000 while manualDurationSec is added as it is, so the
			// sum is in whole seconds. The month totals add these second values.
			int duration = (int)(tp.durationSec / 1000 + tp.manualDurationSec);
			text.append("|" + UnitFormat.formatElapsed(duration * 1000L));
			double speed = duration == 0 ? 0 : (distance * 3.6) / (double)duration;
			text.append("|" + UnitFormat.formatDistanceShortDefault(speed));
			text.append("|" + (int)(tp.calories / 1000.0) + "\n");
			thisMonthDistance += distance;
			thisMonthDuration += duration;
			thisMonthKcal += tp.calories;
			// Progress runs from 40 towards 100 over the trainings, computed before cnt is
			// incremented.
			reportProgress(40 + (60 * cnt / overviews.size()));
			cnt++;
		}
		// Writes the totals of the last open month, unless no training was listed at all.
		if (!thisMonth.equals(minDate)) {
			text.append("|__" + Translations.getString(311) + "__|" + " | ");
			text.append("|__" + UnitFormat.formatDistanceDefault(thisMonthDistance / 1000.0) + "__");
			text.append("|__" + UnitFormat.formatElapsed(thisMonthDuration * 1000L) + "__");
			text.append("|__" + UnitFormat.formatDistanceShortDefault(thisMonthDuration == 0 ? 0 : (3.6 * thisMonthDistance) / (double)thisMonthDuration) + "__");
			text.append("|__" + (int)(thisMonthKcal / 1000.0) + "__\n");
		}
		if (cancelled)
			return null;
		
		text.append("\n\\\\\n");
		if (ensureImage("logo"))
			text.append("[logo.png]\n");
		// footer with version and date
		text.append(Translations.getString(306)
			.replace("$v", AppContext.VERSION + " build " + AppContext.versionCode)
			.replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis())) + "\n");
		// compile it into the wiki
		String result = attachments.compilePage(reportType, text.toString());
		reportProgress(100);
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public String buildSportsReport(Calendar fromDate, Calendar toDate) {
		
		reportType = "SportsReport";
		cancelled = false;
		// use localized sport names
		PlanStore plans = AppContext.getInstance().getPlanStore();
		// begin template
		String userName = AppContext.getInstance().getSettings().userName;
		StringBuilder text = new StringBuilder("!!!" + userName + "'s " + Translations.getString(307) + "\n");
		fileName = reportType;
		text.append("|__" + Translations.getString(223) + "__|" + userName + "\n");
		if (fromDate != null && toDate != null && !fromDate.equals(minDate) && !toDate.equals(maxDate)) {
			text.append("|__" + Translations.getString(99) + "__|" + UnitFormat.formatDate(fromDate.getTimeInMillis()) + "\n");
			text.append("|__" + Translations.getString(272) + "__|" + UnitFormat.formatDate(toDate.getTimeInMillis()) + "\n");						
		}
		text.append("\n");
		// summary data
		HashMap sports = new HashMap();
		reportProgress(10);
		// process a training at a time
		Vector overviews = TrainingFileUtil.listTrainingsBetween(fromDate, toDate);

		if (cancelled)
			return null;
		reportProgress(40);
		// Groups trainings by sport into Segment objects. Per sport, endIndex counts the
		// trainings, distance sums the distances, startIndex sums the seconds, elevation sums the
		// calories, and points keeps the trainings in listing order.
		for (Iterator i = overviews.iterator(); i.hasNext(); ) {
			TrainingProfile tp = (TrainingProfile)i.next();
			Segment sport = null;
			if (sports.containsKey(tp.sport))
				sport = (Segment)sports.get(tp.sport);
			else {
				sport = new Segment(this);
				sports.put(tp.sport, sport);
			}
			sport.endIndex++;
			sport.distance += tp.distance + tp.manualDistance;
			sport.startIndex += (int)(tp.durationSec / 1000 + tp.manualDurationSec);
			sport.elevation += tp.calories;
			sport.points.add(tp);
		}
		reportProgress(60);
		if (cancelled)
			return null;
		// sport totals table
		text.append("!" + Translations.getString(308) + "\n");
		int totalDuration = 0;
		double totalKcal = 0;
		double totalDistance = 0;
		text.append("||" + Translations.getString(125) + "||" + Translations.getString(22) + "||"
				+ Translations.getString(103) + "||" + Translations.getString(196) + "\n");
		text.append("|| ||" + UnitFormat.distanceUnitName() + "|| ||kcal\n");
		// Sports come out in HashMap iteration order, which is unspecified. The totals table and
		// the detail sections below iterate the same unchanged map, so they list the sports in the
		// same order.
		for (Iterator i = sports.keySet().iterator(); i.hasNext(); ) {
			if (cancelled)
				return null;
			String sportName = (String)i.next();
			Segment sport = (Segment)sports.get(sportName);
			text.append("|");
			if (ensureImage("sp_" + sportName))
				text.append("[sp_" + sportName + ".png] ");
			text.append(plans.getLabel(sportName) + " (" + sport.endIndex + ")");
			text.append("|" + UnitFormat.formatDistanceDefault(sport.distance / 1000.0));
			text.append("|" + UnitFormat.formatElapsed(sport.startIndex * 1000L));
			text.append("|" + (int)(sport.elevation / 1000.0));
			text.append("\n");
			totalDistance += sport.distance;
			totalDuration += sport.startIndex;
			totalKcal += sport.elevation;
		}
		// The grand-total row sums distance, seconds and calories over all sports; unlike the
		// other totals, it has no speed column.
		text.append("|__" + Translations.getString(311) + "__");
		text.append("|__" + UnitFormat.formatDistanceDefault(totalDistance / 1000.0) + "__");
		text.append("|__" + UnitFormat.formatElapsed(totalDuration * 1000L) + "__");
		text.append("|__" + (int)(totalKcal / 1000.0) + "__");
		text.append("\n");
		reportProgress(80);
		// detailed per sport
		if (cancelled)
			return null;
		// One table per sport lists its trainings, followed by a totals row that uses the Segment
		// sums rather than recomputing them.
		for (Iterator i = sports.keySet().iterator(); i.hasNext(); ) {
			if (cancelled)
				return null;
			String sportName = (String)i.next();
			Segment sport = (Segment)sports.get(sportName);
			text.append("!" + Translations.getString(309) + " ");
			if (ensureImage("sp_" + sportName))
				text.append("[sp_" + sportName + ".png] ");
			text.append("\"" + plans.getLabel(sportName) + "\"\n");
			text.append("||" + Translations.getString(310) + "||" + Translations.getString(106) + "||" + Translations.getString(22) + "||" + Translations.getString(103) + "||" + Translations.getString(127) + "||" + Translations.getString(196) + "\n");
			text.append("|| || ||" + UnitFormat.distanceUnitName() + "|| ||" + UnitFormat.speedUnitName() + "||kcal\n");
			for (Iterator si = sport.points.iterator(); si.hasNext(); ) {
				
				TrainingProfile tp = (TrainingProfile)si.next();
				Calendar date = new GregorianCalendar();
				date.setTimeInMillis(tp.startTime);
				// Each row starts with the abbreviated weekday, followed by the formatted start
				// date and time.
				text.append("|" + String.format("%1$ta ", date) + UnitFormat.formatDateTime(tp.startTime,  false));
				text.append("|" + (tp.getName2() == null || tp.getName2().length() == 0 ? Translations.getString(74) : tp.getName2()));
				double distance = tp.distance + tp.manualDistance;
				text.append("|" + UnitFormat.formatDistanceDefault(distance / 1000.0));
				int duration = (int)(tp.durationSec / 1000 + tp.manualDurationSec);
				text.append("|" + UnitFormat.formatElapsed(duration * 1000L));
				text.append("|" + UnitFormat.formatDistanceShortDefault(duration == 0 ? 0 : (3.6 * distance) / (double)duration));
				text.append("|" + (int)(tp.calories / 1000.0) + "\n");
			}
			// sport total
			text.append("|__" + Translations.getString(311) + "__| ");
			text.append("|__" + UnitFormat.formatDistanceDefault(sport.distance / 1000.0) + "__");
			// startIndex holds this sport's summed seconds, and the average speed uses the same
			// 3.6 conversion as the per-training rows.
			int duration = sport.startIndex;
			text.append("|__" + UnitFormat.formatElapsed(duration * 1000L) + "__");
			text.append("|__" + UnitFormat.formatDistanceShortDefault(duration == 0 ? 0 : (3.6 * sport.distance) / (double)duration) + "__");
			text.append("|__" + (int)(sport.elevation / 1000.0) + "__\n");
		}
		if (cancelled)
			return null;
		text.append("\n\\\\\n");
		if (ensureImage("logo"))
			text.append("[logo.png]\n");
		// footer with version and date
		text.append(Translations.getString(306)
			.replace("$v", AppContext.VERSION + " build " + AppContext.versionCode)
			.replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis())) + "\n");
		// compile it into the wiki
		String result = attachments.compilePage(reportType, text.toString());
		reportProgress(100);
		return result;
	}
	
	/**
	 * Same structure as the months report, but trainings are grouped by calendar year and week
	 * number, with one totals row per week. Returns null when cancelled.
	 */
	public String buildWeeksReport(Calendar startDate, Calendar endDate) {
		
		reportType = "WeeksReport";
		cancelled = false;
		// begin template
		String userName = AppContext.getInstance().getSettings().userName;
		StringBuilder text = new StringBuilder("!!!" + userName + "'s " + Translations.getString(314) + "\n");
		// used as zip file name
		fileName = reportType;
		text.append("|__" + Translations.getString(223) + "__|" + userName + "\n");
		if (startDate != null && endDate != null && !startDate.equals(minDate) && !endDate.equals(maxDate)) {
			text.append("|__" + Translations.getString(99) + "__|" + UnitFormat.formatDate(startDate.getTimeInMillis()) + "\n");
			text.append("|__" + Translations.getString(272) + "__|" + UnitFormat.formatDate(endDate.getTimeInMillis()) + "\n");						
		}
		text.append("\n");
		
		// process a training at a time
		reportProgress(10);
		Vector overviews = TrainingFileUtil.listTrainingsBetween(startDate, endDate);

		if (cancelled)
			return null;
		reportProgress(40);
		// go over all event files
		Calendar thisWeek = (Calendar)minDate.clone();
		double thisWeekDistance = 0;
		int thisWeekDuration = 0;
		double thisWeekKcal = 0;
		int cnt = 0;
		for (Iterator i = overviews.iterator(); i.hasNext(); ) {
			TrainingProfile tp = (TrainingProfile)i.next();
			Calendar date = new GregorianCalendar();
			date.setTimeInMillis(tp.startTime);
			// week header
			if (thisWeek.get(Calendar.YEAR) != date.get(Calendar.YEAR) || weekOfYear(thisWeek) != weekOfYear(date)) {
				// if not first entry, close previous table
				if (!thisWeek.equals(minDate)) {
					// Closes the previous week's table with its summed distance, seconds, speed
					// and calories.
					text.append("|__" + Translations.getString(311) + "__|" + " | ");
					text.append("|__" + UnitFormat.formatDistanceDefault(thisWeekDistance / 1000.0) + "__");
					text.append("|__" + UnitFormat.formatElapsed(thisWeekDuration * 1000L) + "__");
					text.append("|__" + UnitFormat.formatDistanceShortDefault(thisWeekDuration == 0 ? 0 : (thisWeekDistance * 3.6) / (double)thisWeekDuration) + "__");
					text.append("|__" + (int)(thisWeekKcal / 1000.0) + "__\n");
					// space
					text.append("\\\\\n");
				}
				// The week header is the month and year of the first training listed in that week,
				// followed by string 315 and the week number.
				text.append("\n\n!!" + String.format("%1$tb %1$tY", date) + " - ");
				text.append(Translations.getString(315) + " " + weekOfYear(date) + "\n");
				// standard overview table
				text.append("||" + Translations.getString(310) + "||" + Translations.getString(125) + "||" + Translations.getString(106) + "||" + Translations.getString(22) + "||" + Translations.getString(103) + "||" + Translations.getString(127) + "||" + Translations.getString(196) + "\n");
				text.append("|| || || ||" + UnitFormat.distanceUnitName() + "|| ||" + UnitFormat.speedUnitName() + "||kcal\n");
				// reset
				thisWeekDistance = 0;
				thisWeekDuration = 0;
				thisWeekKcal = 0;
				// new current week
				thisWeek = date;
			}
			// row content
			PlanStore plans = AppContext.getInstance().getPlanStore();
			// Unlike the months report, rows show the weekday and the formatted date without a
			// time.
			text.append("|" + String.format("%1$ta ", date) + UnitFormat.formatDate(date.getTimeInMillis()));
			if (ensureImage("sp_" + tp.sport))
				text.append("|[sp_" + tp.sport + ".png]");
			else text.append("|" + plans.getLabel(tp.sport));
			text.append("|" + (tp.getName2() == null || tp.getName2().length() == 0 ? Translations.getString(74) : tp.getName2()));
			double distance = tp.distance + tp.manualDistance;
			text.append("|" + UnitFormat.formatDistanceDefault(distance / 1000.0));
			// Seconds are derived in the same way as in the months report: durationSec divided by
			// 1000, plus manualDurationSec.
			int duration = (int)(tp.durationSec / 1000 + tp.manualDurationSec);
			text.append("|" + UnitFormat.formatElapsed(duration * 1000L));
			double speed = duration == 0 ? 0 : (distance * 3.6) / (double)duration;
			text.append("|" + UnitFormat.formatDistanceShortDefault(speed));
			text.append("|" + (int)(tp.calories / 1000.0) + "\n");
			thisWeekDistance += distance;
			thisWeekDuration += duration;
			thisWeekKcal += tp.calories;
			reportProgress(40 + (60 * cnt / overviews.size()));
			cnt++;
		}
		// Writes the totals of the last open week, followed by a line break marker like the ones
		// between earlier weeks.
		if (!thisWeek.equals(minDate)) {
			text.append("|__" + Translations.getString(311) + "__|" + " | ");
			text.append("|__" + UnitFormat.formatDistanceDefault(thisWeekDistance / 1000.0) + "__");
			text.append("|__" + UnitFormat.formatElapsed(thisWeekDuration * 1000L) + "__");
			text.append("|__" + UnitFormat.formatDistanceShortDefault(thisWeekDuration == 0 ? 0 : (3.6 * thisWeekDistance) / (double)thisWeekDuration) + "__");
			text.append("|__" + (int)(thisWeekKcal / 1000.0) + "__\n");
			// space
			text.append("\\\\\n");
		}
		if (cancelled)
			return null;
		text.append("\n\\\\\n");
		if (ensureImage("logo"))
			text.append("[logo.png]\n");
		// footer with version and date
		text.append(Translations.getString(306)
			.replace("$v", AppContext.VERSION + " build " + AppContext.versionCode)
			.replace("$d", UnitFormat.formatDate(Calendar.getInstance().getTimeInMillis())) + "\n");
		// compile it into the wiki
		String result = attachments.compilePage(reportType, text.toString());
		reportProgress(100);
		return result;
	}
}
