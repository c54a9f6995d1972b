package de.alsanor.rungps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start command's script: a first start, a training started on the dashboard, fixes, stopped and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class AppRunTest {

	static final String SCRIPT = String.join("\n",
			"tap 160 235", // the language
			"tap 160 323", // no account
			"fix 48.0000 11.0000 500 3",
			"wait 1000",
			"tap 37 37", // start
			"fix 48.0002 11.0000 500 3", "wait 1000",
			"fix 48.0004 11.0000 501 3", "wait 1000",
			"fix 48.0006 11.0000 502 3", "wait 1000",
			"fix 48.0008 11.0000 503 3", "wait 1000",
			"fix 48.0010 11.0000 504 3", "wait 1000",
			"tap 37 37", // stop
			"wait 2000",
			"files");

	@Test
	public void trainingStartedOnTheDashboardIsSavedWithItsDistance() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		AppDriver app = new AppDriver(new PrintStream(printed, true), new File("target/run"));
		app.start(true);
		for(String line : SCRIPT.split("\n")) assertTrue(line, app.step(line));

		String out = printed.toString();
		Matcher m = Pattern.compile("(/sdcard/Run.GPS/users/uv-user/trainings\\d{6}/\\d{6}_\\d{6}_\\d+)/training.xml").matcher(out);
		assertTrue(out, m.find());
		File dir = new File(m.group(1));
		assertTrue(new File(dir, "data.gpb").length() > 0);
		String xml = new String(Files.readAllBytes(new File(dir, "training.xml").toPath()), "UTF-8");
		Matcher d = Pattern.compile("<distance>([0-9.]+)</distance>").matcher(xml);
		assertTrue(xml, d.find());
		// four steps of 0.0002 degrees of latitude after the start: 22.24 m each
		assertEquals(4 * 6371000 * Math.toRadians(0.0002), Double.parseDouble(d.group(1)), 1.0);
	}
}
