package de.alsanor.rungps;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command's launcher (scripts/run.sh): starts the app from TrainerUV and runs the script named
 * by -Drun.script, one step a line; without a script it lets the app settle for two seconds and saves the
 * dashboard's screenshot. -Drun.fresh=true empties /sdcard/Run.GPS first; -Drun.log=true prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		if(Boolean.getBoolean("run.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
		AppDriver app = new AppDriver(System.out, new File(System.getProperty("run.shots", "target/run")));
		app.start(Boolean.getBoolean("run.fresh"));
		String script = System.getProperty("run.script", "");
		if(script.isEmpty()) {
			app.step("wait 2000");
			app.step("shot dashboard");
			return;
		}
		for(String line : Files.readAllLines(new File(script).toPath())) {
			if(line.trim().isEmpty() || line.trim().startsWith("#")) continue;
			if(!app.step(line)) System.out.println("  (unknown step)");
		}
	}
}
