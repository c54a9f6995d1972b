/*
 * Drives TrainerUV under Robolectric for scripted runs: start builds the activity and takes its
 * content view, step turns one script line into touch, key, text, location, heart-rate or timing
 * input, and each handled step ends in settle. settle advances the main looper and real time
 * together, then answerSystem plays the system's part (services, launched activities,
 * text-to-speech) before draw renders the view into a bitmap and report prints new toasts, dialogs
 * and spoken texts. The seen counters keep report from printing an item twice across steps. start
 * must run before step, since step and settle use activity and view.
 */
package de.alsanor.rungps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.alsanor.rungps.CoreUV.gui.android.HTMLViewerActivity;
import de.alsanor.rungps.CoreUV.gui.android.Splash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.StubNetwork;
import stubs.StubServer;

/**
 * Plays the phone and the user for the app: starts TrainerUV as the launcher does, answers what the
 * system would answer (splash, service start, TTS check and init), and feeds the input steps of a
 * script to the app's own view, printing what a user would notice after each step.
 */
public class AppDriver {

	public static final File DATA_DIR = new File("/sdcard/Run.GPS");

	final PrintStream out;
	final File shotDir;
	ActivityController<TrainerUV> controller;
	TrainerUV activity;
	View view;
	Bitmap screen;
	/**
	 * Counts of toasts, dialogs and spoken texts already printed; report prints only the entries
	 * past them.
	 */
	int toastsSeen, dialogsSeen, spokenSeen;
	/**
	 * Null until the first hr step; once set, settle ticks it on each pass.
	 */
	HeartRateBelt belt;

	public AppDriver(PrintStream out, File shotDir) {
		this.out = out;
		this.shotDir = shotDir;
	}

	/** Makes /sdcard writable (emptying the app's folder for a fresh install) and starts the app. */
	public AppDriver start(boolean fresh) {
		File sdcard = new File("/sdcard");
		sdcard.mkdirs();
		if(fresh) delete(DATA_DIR);
		// The stubs are installed before the activity is built, so requests made while it is
		// created already reach the stub server.
		startStubs();
		// the phone's battery, full, as its sticky broadcast tells every receiver
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(android.os.BatteryManager.EXTRA_LEVEL, 100).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
		// Runs the lifecycle up to window focus; the sticky battery broadcast above is already
		// waiting for any receiver registered during create.
		controller = Robolectric.buildActivity(TrainerUV.class).create().start().postCreate(null).resume().visible()
				.windowFocusChanged(true);
		activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The app's own view is the first child of the content frame; every touch, key and draw
		// goes to it.
		view = content.getChildAt(0);
		settle(0);
		return this;
	}

	/** The stand-in for the online services (stubs/), reached by every http and https URL of the app. */
	public static StubServer stubServer;

	static void startStubs() {
		// The server is static and started once per JVM, so later drivers reuse the same server
		// and store.
		if(stubServer != null) return;
		try {
			// The store sits next to the shots folder: with the default target/run it becomes
			// target/stub-store.
			File store = new File(new File(System.getProperty("run.shots", "target/run")).getAbsoluteFile().getParentFile(), "stub-store");
			stubServer = new StubServer(new File("stubs/data"), store);
			StubNetwork.install(stubServer.start(0));
		} catch(java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public TrainerUV activity() {
		return activity;
	}

	/** One script step; returns false for an unknown step. */
	public boolean step(String line) throws Exception {
		// The verb is split from the rest only once, so a text step keeps its spaces; the rest is
		// also split into whitespace-separated parameters.
		String[] a = line.trim().split("\\s+", 2);
		String[] p = a.length > 1 ? a[1].split("\\s+") : new String[0];
		out.println("> " + line.trim());
		switch(a[0]) {
		case "tap":
			touch(MotionEvent.ACTION_DOWN, f(p[0]), f(p[1]));
			touch(MotionEvent.ACTION_UP, f(p[0]), f(p[1]));
			break;
		case "drag":
			touch(MotionEvent.ACTION_DOWN, f(p[0]), f(p[1]));
			// Five evenly spaced moves end on the target: drag 0 0 100 50 moves to (20,10),
			// (40,20), (60,30), (80,40) and (100,50), then lifts there.
			for(int i = 1; i <= 5; i++)
				touch(MotionEvent.ACTION_MOVE, f(p[0]) + (f(p[2]) - f(p[0])) * i / 5, f(p[1]) + (f(p[3]) - f(p[1])) * i / 5);
			touch(MotionEvent.ACTION_UP, f(p[2]), f(p[3]));
			break;
		case "key":
			int code = Integer.parseInt(p[0]);
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "text":
			typeText(a.length > 1 ? a[1] : "");
			break;
		case "fix":
			fix(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]));
			break;
		case "wait":
			settle(Long.parseLong(p[0]));
			break;
		case "shot":
			shot(p[0]);
			break;
		case "files":
			listFiles(DATA_DIR);
			break;
		case "hr":
			belt = HeartRateBelt.step(belt, p);
			break;
		default:
			// An unknown step returns before settle, so nothing is advanced or reported, though
			// the line was already echoed.
			return false;
		}
		// A zero-length settle still runs one full pass and idles the looper.
		settle(0);
		return true;
	}

	/** A location from the GPS provider, 5 m accurate, through the system's LocationManager. */
	public void fix(double lat, double lon, double alt, double speed) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setSpeed((float) speed);
		l.setAccuracy(5);
		// Wall-clock time and the shadow clock's elapsed realtime stamp the fix as current.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Each event takes the current uptime as both down time and event time, with no meta
		// state.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Types into the text field of the open dialog and confirms it. */
	void typeText(String text) {
		// Only the most recently shown dialog is searched; without an EditText in it nothing is
		// typed.
		Dialog d = ShadowDialog.getLatestDialog();
		EditText edit = d == null ? null : findEdit(d.getWindow().getDecorView());
		if(edit == null) {
			out.println("  (no text field open)");
			return;
		}
		edit.setText(text);
		// With a positive button the dialog is confirmed by it; otherwise the field's done action
		// submits the text.
		if(d instanceof AlertDialog && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null)
			((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		else edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Depth-first, returning the first EditText in child order.
	 */
	static EditText findEdit(View v) {
		if(v instanceof EditText) return (EditText) v;
		if(v instanceof ViewGroup)
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if(e != null) return e;
			}
		return null;
	}

	/** Lets the looper, the clock and the app's own threads run for ms, then handles what the system answers. */
	public void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The body runs at least once, so settle(0) still advances the looper, answers the system
		// and ticks the belt.
		do {
			// Each pass moves the looper's clock on by at most 100 ms and then sleeps for at most
			// the real time left, so the app's threads get wall time too; settle(250) takes about
			// three passes before wall time reaches end.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
			answerSystem();
			if(belt != null) belt.tick();
			if(ms > 0) sleep(Math.min(100, Math.max(0, end - System.currentTimeMillis())));
		} while(System.currentTimeMillis() < end);
		// Tasks due now run, and their system requests are answered, before the frame is drawn and
		// reported.
		shadowOf(Looper.getMainLooper()).idle();
		answerSystem();
		draw();
		report();
	}

	void answerSystem() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		// Only TrainerUVService starts become a running service, with start id 1; other started
		// services are drained and dropped.
		while((i = shadowOf(app).getNextStartedService()) != null) {
			if(i.getComponent() != null && i.getComponent().getClassName().equals(TrainerUVService.class.getName()))
				Robolectric.buildService(TrainerUVService.class, i).create().startCommand(0, 1);
		}
		while((i = shadowOf(app).getNextStartedActivity()) != null) {
			String cls = i.getComponent() == null ? "" : i.getComponent().getClassName();
			if(cls.equals(Splash.class.getName())) {
				Robolectric.buildActivity(Splash.class, i).setup();
			} else if(cls.equals(HTMLViewerActivity.class.getName())) {
				Robolectric.buildActivity(HTMLViewerActivity.class, i).setup();
				out.println("  [html viewer] " + i.getData());
			} else if(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(i.getAction())) {
				// The TTS data check is answered as passed, delivered to the activity as its
				// result.
				shadowOf(activity).receiveResult(i, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
			} else if(Intent.ACTION_VIEW.equals(i.getAction())) {
				out.println("  [browser] " + i.getData());
			} else {
				out.println("  [activity] " + i);
			}
		}
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Each new TextToSpeech instance gets one successful onInit, and spokenDone restarts at
		// zero for it.
		if(tts != null && tts != initialised) {
			initialised = tts;
			spokenDone = 0;
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
		// the engine reports each utterance done once it has said it; the app's last utterance id is its counter
		if(tts != null && shadowOf(tts).getSpokenTextList().size() > spokenDone
				&& shadowOf(tts).getUtteranceProgressListener() != null) {
			// One onDone covers every utterance spoken since the last pass.
			spokenDone = shadowOf(tts).getSpokenTextList().size();
			shadowOf(tts).getUtteranceProgressListener().onDone(String.valueOf(
					(int) org.robolectric.util.ReflectionHelpers.<Integer>getStaticField(unnamed.Speech.class, "utteranceCounter")));
		}
	}

	/**
	 * The instance already initialised, and how many of its spoken texts were already reported
	 * done.
	 */
	TextToSpeech initialised;
	int spokenDone;

	/** The device's redraw of the app's view, into one screen-sized surface. */
	void draw() {
		// A view not yet laid out draws at 320 by 480; the bitmap is kept until the size changes.
		int w = view.getWidth() > 0 ? view.getWidth() : 320, h = view.getHeight() > 0 ? view.getHeight() : 480;
		if(screen == null || screen.getWidth() != w || screen.getHeight() != h) {
			screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		// each frame starts on a canvas whose clip is the whole view, as a phone's frame does
		view.draw(new Canvas(screen));
	}

	public File shot(String name) throws Exception {
		draw();
		shotDir.mkdirs();
		File f = new File(shotDir, name + ".png");
		try(FileOutputStream o = new FileOutputStream(f)) {
			// Quality 100 writes the frame just drawn.
			screen.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		out.println("  [shot] " + f);
		return f;
	}

	void report() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for(; toastsSeen < toasts.size(); toastsSeen++) {
			View v = toasts.get(toastsSeen).getView();
			// The toast's TextView text when it has one, else the text of the latest toast.
			out.println("  [toast] " + (v instanceof TextView ? ((TextView) v).getText() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for(; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Dialog d = dialogs.get(dialogsSeen);
			// An AlertDialog prints title / message; any other dialog prints only its title.
			String text = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage()
					: String.valueOf(shadowOf(d).getTitle());
			out.println("  [dialog] " + text);
		}
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if(tts != null) {
			List<String> spoken = shadowOf(tts).getSpokenTextList();
			for(; spokenSeen < spoken.size(); spokenSeen++) out.println("  [spoken] " + spoken.get(spokenSeen));
		}
	}

	void listFiles(File f) {
		if(f.isDirectory()) {
			File[] fs = f.listFiles();
			// Sorted so listings come out in a stable order; directories recurse and only files
			// are printed, with their sizes.
			java.util.Arrays.sort(fs);
			for(File c : fs) listFiles(c);
		} else if(f.exists()) out.println("  " + f.getPath() + " (" + f.length() + " bytes)");
	}

	static float f(String s) {
		return Float.parseFloat(s);
	}

	static void sleep(long ms) {
		try { Thread.sleep(ms); } catch(InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	static void delete(File f) {
		File[] fs = f.listFiles();
		// Children go first, since File.delete fails on a non-empty directory; a plain file has
		// null children.
		if(fs != null) for(File c : fs) delete(c);
		f.delete();
	}
}
