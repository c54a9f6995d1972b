package unnamed;

import static org.junit.Assert.*;

import de.alsanor.rungps.AppDriver;
import de.alsanor.rungps.GpsStatusShadow;
import de.alsanor.rungps.TrainerUVService;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Trainings recorded from GPS fixes and saved as the app saves them, then exported as KML, GPX
 * and CSV by the detail screen's threads, and reported over a period by ReportTask.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ExportTest {

	AppContext ac;
	AppDriver app;

	@Before
	public void setUp() {
		TrainerUVService.stopIfRunning();
		AppState.stopped = false;
		app = new AppDriver(System.out, new File(System.getProperty("run.shots", "target/run"))).start(true);
		ac = AppContext.getInstance();
		UnitFormat.distanceUnit = DistanceUnit.METERS;
	}

	/** Start, n GPS fixes 0.002° apart at 3 m/s with a lap at the middle one, stop, then a new training (as the menu's commands do). */
	TrainingProfile record(String name, String sport, double lon, int n) throws Exception {
		Feedback f = Feedback.getInstance();
		TrainingProfile s = ac.getSession();
		s.sport = sport;
		s.setName(name);
		f.startTraining();
		for (int i = 0; i < n; i++) {
			app.fix(48.0 + i * 0.002, lon, 500 + i, 3);
			app.settle(220);
			if (i == n / 2) f.addLap();
		}
		f.startTraining();
		for (int i = 0; i < 50 && TrainingProfile.readLock() != null; i++)
			app.settle(100);
		f.resetTraining();
		return s;
	}

	static Vector positions(TrainingProfile s) {
		Vector v = new Vector();
		for (Object o : s.getPoints())
			if (((TrackPoint) o).type == RecordType.Position) v.add(o);
		return v;
	}

	@Test
	public void recordedTrainingExports() throws Exception {
		TrainingProfile rec = record("Lauf & <S\u00fcd>", "running", 11.0, 5);
		Vector pos = positions(rec);
		assertEquals(5, pos.size());
		// as the training calendar lists it: the month, and the day
		Vector month = TrainingFileUtil.listTrainingsForDate(Calendar.getInstance(), true);
		assertEquals(1, month.size());
		assertEquals(1, TrainingFileUtil.listTrainingsForDate(Calendar.getInstance(), false).size());
		TrainingProfile stored = (TrainingProfile) month.get(0);
		assertEquals("Lauf & <S\u00fcd>", stored.getName2());
		assertEquals(rec.trackDistance, stored.distance, 0.01);
		TrainingDetailScreen screen = new TrainingDetailScreen(stored);
		String base = ac.getExportsDir() + "/Lauf____S\u00fcd_";

		new ExportTrainingThread(screen).run();
		XmlElement kml = new XmlElement();
		kml.parse(new FileReader(base + ".kml"));
		KmlParser kp = new KmlParser();
		kp.parse(kml, true);
		assertEquals("Lauf & <S\u00fcd>", kp.getName());
		assertEquals(pos.size(), kp.getPoints().size());

		new ShareTrainingThread(screen).run();
		GpxParser gp = new GpxParser();
		gp.load(base + ".gpx");
		assertEquals("Lauf & <S\u00fcd>", gp.getName());
		assertEquals(pos.size(), gp.getPoints().size());
		for (int i = 0; i < pos.size(); i++) {
			TrackPoint t = (TrackPoint) pos.get(i);
			for (GeoPoint g : new GeoPoint[] { (GeoPoint) kp.getPoints().get(i), (GeoPoint) gp.getPoints().get(i) }) {
				assertEquals(t.position.latitude, g.latitude, 1e-9);
				assertEquals(t.position.longitude, g.longitude, 1e-9);
				assertEquals(t.position.distance, g.distance, 1e-9);
			}
			// whole seconds since the first point
			assertEquals((t.time / 1000) - (((TrackPoint) pos.get(0)).time / 1000), ((GeoPoint) gp.getPoints().get(i)).index, 1);
		}

		new UploadTrainingThread(screen).run();
		List<String> csv = Files.readAllLines(new File(base + ".csv").toPath());
		assertTrue(csv.get(0).startsWith("type;latitude;longitude;"));
		// a header, then every point the training holds; its fixes in order
		assertEquals(1 + stored.getPoints().size(), csv.size());
		assertTrue(csv.get(1).startsWith("TrainingStart;"));
		assertTrue(csv.get(csv.size() - 1).startsWith("TrainingStop;"));
		int k = 0;
		for (String line : csv) {
			String[] row = line.split(";");
			if (!row[0].equals("Position")) continue;
			TrackPoint t = (TrackPoint) pos.get(k++);
			assertEquals(t.position.latitude, Double.parseDouble(row[1]), 1e-9);
			assertEquals(t.position.longitude, Double.parseDouble(row[2]), 1e-9);
			assertEquals(t.distance, Double.parseDouble(row[8]), 1e-6);
		}
		assertEquals(pos.size(), k);
	}

	static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	/** The report as ReportSettings and ReportTask run it, for today and for a period before. */
	String report(ReportType type, Calendar from, Calendar to) throws Exception {
		ReportSettings rs = new ReportSettings();
		for (Object o : rs.items)
			if (o instanceof LabelCell && type.name().equals(((LabelCell) o).getTitle())) rs.onSample((LabelCell) o);
		assertEquals(type.name(), rs.getReportId());
		rs.setIndividualPeriod(from != null);
		if (from != null) {
			rs.setStartDate(from);
			rs.setEndDate(to);
		}
		ReportTask rt = new ReportTask();
		rt.setSettings(rs);
		rt.run();
		String zip = rt.getSummary();
		try (ZipFile z = new ZipFile(zip)) {
			assertNotNull(z.getEntry(rt.analyzer.reportType + ".html"));
		}
		return new String(Files.readAllBytes(new File(ac.getReportsDir(), rt.analyzer.reportType + ".html").toPath()), "UTF-8");
	}

	@Test
	public void reportOverPeriod() throws Exception {
		TrainingProfile a = record("Morgenlauf", "running", 11.0, 6);
		TrainingProfile b = record("Radtour", "cycling", 12.0, 4);
		String total = UnitFormat.formatDistanceDefault((a.trackDistance + b.trackDistance) / 1000.0);
		String sports = report(ReportType.sportsReport, day(0), day(0));
		assertTrue(sports.contains("Morgenlauf"));
		assertTrue(sports.contains("Radtour"));
		assertTrue(sports.contains(UnitFormat.formatDistanceDefault(a.trackDistance / 1000.0)));
		assertTrue(sports, sports.contains(total));
		String months = report(ReportType.monthsReport, null, null);
		assertTrue(months.contains("Morgenlauf") && months.contains("Radtour") && months.contains(total));
		String weeks = report(ReportType.weeksReport, day(-8), day(-1));
		assertFalse(weeks.contains("Morgenlauf") || weeks.contains("Radtour"));
		// the period chosen is kept as the next default
		assertEquals("" + ReportSettings.toDays(day(-1)), ac.getSettings().getParameter("reportEndDateDays", null));

		// the training report of one of them, with a photo that cannot be copied
		TrainingProfile tp = (TrainingProfile) TrainingFileUtil.listTrainingsBetween(null, null).get(0);
		new File(tp.getTrainingDir(), "photo.jpg").mkdir();
		ReportBuilder rb = new ReportBuilder(new ProgressBar());
		String html = new String(Files.readAllBytes(new File(rb.buildTrainingReport(tp, false)).toPath()), "UTF-8");
		assertTrue(html.contains("Morgenlauf"));
		assertTrue(html.contains(": " + new File(tp.getTrainingDir(), "photo.jpg").getPath()));
		// the lap table gives the second lap's own distance, not where it started
		String lap2 = UnitFormat.formatDistanceDefault((tp.trackDistance - ((LapStats) tp.getLaps().get(0)).distanceEnd) / 1000.0);
		assertTrue(html, html.matches("(?s).*<tr><td>2</td><td>[^<]*</td><td>" + java.util.regex.Pattern.quote(lap2) + "</td>.*"));

		// the confirmed "deleteTraining" removes its folder, says so, and the training leaves the list
		Feedback.getInstance().onChoice("deleteTraining:" + tp.getTrainingDir(), true, ScreenRenderer.getInstance().getScreen());
		assertEquals(Translations.getString(79), ((StartTrainingScreen) ScreenRenderer.getInstance().getScreen()).mapPane.label.getText());
		assertFalse(new File(tp.getTrainingDir()).exists());
		assertEquals(1, TrainingFileUtil.listTrainingsBetween(null, null).size());

		// west of UTC, a January start date shown by Feedback's date picker is kept by its OK
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			ac.getSettings().setParameter("reportStartDateDays", "19738"); // midnight UTC 2024-01-16
			ReportSettings rs = new ReportSettings();
			rs.onSample((LabelCell) rs.items.get(0));
			ScreenRenderer.getInstance().onFlagChanged("setReportUseIndividualPeriod", true);
			DatePicker dp = (DatePicker) ScreenRenderer.getInstance().getScreen();
			dp.onSample(dp.okButton);
			assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 15).getTime(), rs.getStartDate().getTime());
			assertEquals("19738", ac.getSettings().getParameter("reportStartDateDays", null));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
