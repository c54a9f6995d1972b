/*
 * Exercises the widget layer. One test drives the full app through AppDriver with taps, keys and
 * text. The other tests set up a 320x470 bitmap canvas on the ScreenRenderer singleton, show one
 * screen and feed it presses, drags, releases and keys. The renderer's listener is replaced by one
 * that records each command as "id=ok" in commands, so the order and content of what fired can be
 * asserted. The renderer and image cache are shared singletons, so most tests that call screen()
 * put Feedback back as listener and clear the screen in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import de.alsanor.rungps.AppDriver;
import de.alsanor.rungps.GpsStatusShadow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The widget framework: touches and keys through ScreenRenderer to the widgets, their commands back
 * to the renderer's listener, lists, text input and the image cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class WidgetTest {

	/** The user's first run: language list, account question, user name, then the dashboard's buttons. */
	@Test
	public void firstRunWizardAndDashboardByTaps() throws Exception {
		// The wizard's step is static, so it is reset to show the language list first even after
		// an earlier run in this JVM.
		ConfigWizard.getInstance().step = 0;
		AppDriver app = new AppDriver(System.out, new File(System.getProperty("run.shots", "target/run"))).start(true);
		ScreenRenderer r = ScreenRenderer.getInstance();
		assertTrue(r.getScreen() instanceof SettingsMenu2);
		TextButton lang = (TextButton) ((SettingsMenu2) r.getScreen()).items.get(0);
		assertEquals(Translations.getString(727), lang.getText());

		// The tap at 160,235 picks the language whose name is string 728 and moves on to the
		// account question.
		app.step("tap 160 235");
		assertEquals(Translations.getString(728), AppContext.getInstance().getRecorder().getTextLanguage());
		assertTrue(r.getScreen() instanceof ConfirmDialog);

		// This tap answers the confirm dialog and opens a platform AlertDialog for the user name,
		// titled string 736.
		app.step("tap 160 264");
		assertEquals(Translations.getString(736), shadowTitle());
		// The entered text becomes the user name and the next dialog, titled 737, follows; its
		// negative button ends the wizard, marking it done and leaving no screen.
		app.step("text runner1");
		assertEquals("runner1", AppContext.getInstance().getSettings().userName);
		assertEquals(Translations.getString(737), shadowTitle());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.settle(0);
		assertTrue(AppContext.getInstance().getSettings().getBooleanParameter(ConfigWizard.doneKey, false));
		assertNull(r.getScreen());

		// start button of the top bar, then MENU and the menu's first item
		app.step("tap 37 37");
		assertTrue(AppContext.getInstance().getSession().getTimer().isRunning());
		// MENU opens the menu list; the tap at 80,97 on its first item closes it.
		app.step("key " + KeyEvent.KEYCODE_MENU);
		assertTrue(r.getScreen() instanceof MenuDialogList);
		app.step("tap 80 97");
		assertFalse(r.getScreen() instanceof MenuDialogList);
	}

	static String shadowTitle() {
		// String.valueOf turns the shadow's CharSequence title, or null, into a String that
		// assertEquals can compare.
		return String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	/**
	 * Commands from the renderer's listener as "id=ok", in the order they fired.
	 */
	final List<String> commands = new ArrayList<String>();

	/** A 320x470 screen as TrainerView sets it up; the renderer's commands are recorded. */
	Bitmap shown;

	ScreenRenderer screen() {
		// Feedback is built first; the finally blocks later set it back as the renderer's
		// listener.
		Feedback.getInstance();
		ImageCache.init(RuntimeEnvironment.getApplication().getResources());
		// Cleared so that images cached by an earlier test do not carry over.
		ImageCache.getInstance().images.clear();
		ScreenRenderer r = ScreenRenderer.getInstance();
		shown = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		r.setCanvas(new Canvas(shown));
		// Screen size, scale and buffers get the same 320x470 as the bitmap, so touch coordinates
		// and drawn pixels line up.
		ScreenRenderer.setScreenSize(320, 470);
		ScreenRenderer.updateScale(320, 470);
		r.ensureBuffers(320, 470);
		r.clearScreen();
		r.setEnabled(true);
		// From here every command is recorded instead of reaching the app.
		r.setListener((id, ok, s) -> commands.add(id + "=" + ok));
		return r;
	}

	/**
	 * A press and release at the same point, the shortest possible tap.
	 */
	static void tap(ScreenRenderer r, int x, int y) {
		r.handlePress(x, y);
		r.handleRelease(x, y);
	}

	/** Scroll arrows are drawn; rows fire on release, separators are skipped, a drag scrolls without firing, arrows page, OK/Cancel report. */
	@Test
	public void listSelectsScrollsAndReports() {
		ScreenRenderer r = screen();
		try {
			ItemListPanel list = new ItemListPanel("pick", "Pick", null, "OK", "Cancel");
			// Index 0 is a separator, so row i sits at index i + 1, at y = top + (i + 1) × h and
			// below while the list is unscrolled.
			list.addItem(new HorizontalLineWidget("", null, "head"));
			for (int i = 0; i < 15; i++)
				list.addItem(new LabelCell("row" + i, null, "Row " + i));
			r.setScreen(list, false);
			r.paint();
			int top = list.headerBar.getHeight(), h = list.itemHeight;
			ToggleImageSprite down = list.scrollDownButton;
			// The arrow's centre pixel differs from one near its lower-left corner, so the arrow
			// was actually drawn.
			assertTrue(shown.getPixel(down.getX() + down.getWidth() / 2, down.getY() + down.getHeight() / 2)
					!= shown.getPixel(down.getX() + 1, down.getY() + down.getHeight() - 3));

			// Middle of index 2, which is row1: it fires on release and selects index 2.
			tap(r, 100, top + 2 * h + h / 2);
			assertEquals("[pick:row1=true]", commands.toString());
			assertEquals(2, list.selectedIndex);
			// Middle of the separator at index 0: nothing fires and the selection stays at 2.
			tap(r, 100, top + h / 2);
			assertEquals(1, commands.size());
			assertEquals(2, list.selectedIndex);

			// A press, two drags of 20 px up and a release at the last drag point scroll the list
			// to offset 80 without firing a row.
			r.handlePress(100, 300);
			r.handleDrag(100, 280);
			r.handleDrag(100, 260);
			r.handleRelease(100, 260);
			assertEquals(80, list.scrollOffset);
			assertEquals(1, commands.size());

			int first = list.firstVisibleIndex;
			// A tap on the down arrow pages by half the rows per page and fires nothing.
			tap(r, 315, list.scrollDownButton.getY() + 10);
			assertEquals(first + list.rowsPerPage / 2, list.firstVisibleIndex);
			assertEquals(1, commands.size());

			list.setSelected(2);
			// Up from index 2 goes to 1; up again skips the separator at 0 and wraps to the last
			// index, 15 (row14), which the release of DPAD_CENTER then fires.
			r.keyPressed((char) 0, KeyEvent.KEYCODE_DPAD_UP, false);
			assertEquals(1, list.selectedIndex);
			r.keyPressed((char) 0, KeyEvent.KEYCODE_DPAD_UP, false);
			assertEquals(15, list.selectedIndex);
			r.keyReleased((char) 0, KeyEvent.KEYCODE_DPAD_CENTER, false);
			assertEquals("pick:row14=true", commands.get(1));

			// OK reports the list's id with true, Cancel with false.
			tap(r, list.okButton.getX() + 5, list.okButton.getY() + 5);
			tap(r, list.cancelButton.getX() + 5, list.cancelButton.getY() + 5);
			assertEquals("[pick=true, pick=false]", commands.subList(2, 4).toString());
		} finally {
			// Restores the app's listener and an empty screen for later tests, also when an assert
			// fails.
			r.setListener(Feedback.getInstance());
			r.clearScreen();
		}
	}

	/** The selection moves off a separator and redraws without holding the rows, which the painting thread reads under the canvas. */
	@Test
	public void selectionLeavesSeparatorWithoutHoldingTheRows() throws Exception {
		ScreenRenderer r = screen();
		try {
			ItemListPanel list = new ItemListPanel("pick", "Pick", null, "OK", "Cancel");
			list.addItem(new HorizontalLineWidget("", null, "head"));
			list.addItem(new LabelCell("row", null, "Row"));
			r.setScreen(list, false);
			r.paint();
			// The selection is put on the separator by hand, so keepSelectionVisible has to move
			// it.
			list.selectedIndex = 0;
			Thread mover = new Thread(list::keepSelectionVisible);
			// While this thread holds the canvas, the mover blocks when it redraws. The monitors
			// it holds at that moment must not include list.items, or a painting thread holding
			// the canvas and reading the rows would deadlock with it.
			synchronized (r.getCanvas()) {
				mover.start();
				while (mover.getState() != Thread.State.BLOCKED) Thread.sleep(10);
				for (java.lang.management.MonitorInfo m : java.lang.management.ManagementFactory.getThreadMXBean()
						.getThreadInfo(new long[] {mover.getId()}, true, false)[0].getLockedMonitors())
					assertTrue(m.getIdentityHashCode() != System.identityHashCode(list.items));
			}
			// Released from the lock, the mover finishes with the selection on index 1.
			mover.join();
			assertEquals(1, list.selectedIndex);
		} finally {
			r.setListener(Feedback.getInstance());
			r.clearScreen();
		}
	}

	/** A button fires only when released inside it, and a disabled one not at all. */
	@Test
	public void buttonFiresOnReleaseInside() {
		ScreenRenderer r = screen();
		try {
			ConfirmDialog d = new ConfirmDialog();
			r.setScreen(d, false);
			r.paint();
			TextButton yes = (TextButton) d.items.get(0);
			List<Region2> fired = new ArrayList<Region2>();
			yes.setListener(fired::add);
			// A press inside marks the button pressed; the release 5 px up and left of its corner
			// is outside, so it unpresses without firing.
			r.handlePress(yes.getX() + 5, yes.getY() + 5);
			assertTrue(yes.pressed);
			r.handleRelease(yes.getX() - 5, yes.getY() - 5);
			assertFalse(yes.pressed);
			assertTrue(fired.isEmpty());
			// A full tap on a disabled button fires nothing; enabled again, the same tap fires
			// exactly once.
			yes.setEnabled(false);
			tap(r, yes.getX() + 5, yes.getY() + 5);
			assertTrue(fired.isEmpty());
			yes.setEnabled(true);
			tap(r, yes.getX() + 5, yes.getY() + 5);
			assertEquals(1, fired.size());
		} finally {
			r.setListener(Feedback.getInstance());
			r.clearScreen();
		}
	}

	/** A missing image name gives a drawable placeholder; a present one comes from its file. */
	@Test
	public void placeholderStandsInForMissingImage() {
		ScreenRenderer r = screen();
		ImageCache images = ImageCache.getInstance();
		assertFalse(images.hasImage("noSuchImage"));
		// A missing name still gives a bitmap of positive size rather than null.
		BitmapWrapper missing = images.getImage("noSuchImage", true);
		assertNotNull(missing.getBitmap());
		assertTrue(missing.getWidth() > 0 && missing.getHeight() > 0);
		assertTrue(images.hasImage("startButton"));
		// startButton is loaded from its file, 72 px wide.
		assertEquals(72, images.getImage("startButton", true).getWidth());

		// A cell whose icon is missing must enter the screen without throwing; a sprite loading a
		// missing image gets a placeholder bitmap.
		LabelCell cell = new LabelCell("t", "noSuchIcon", "Text");
		cell.setBounds(0, 0, 200, 40);
		cell.onEnter();
		ToggleImageSprite sprite = new ToggleImageSprite();
		sprite.setBounds(0, 50, 40, 40);
		sprite.loadImage("noSuchSprite");
		assertNotNull(sprite.currentImage.getBitmap());
		r.clearScreen();
	}
}
