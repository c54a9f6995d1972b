package unnamed;

import static org.junit.Assert.*;

import de.alsanor.rungps.AppDriver;
import de.alsanor.rungps.GpsStatusShadow;
import de.alsanor.rungps.TrainerUVService;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Menu commands of Feedback.onChoice, driven as the program drives them: the app is started from
 * TrainerUV, a screen reports its command to the ScreenRenderer, text inputs are typed into the
 * app's input dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class CommandsTest {

	AppDriver app;
	ScreenRenderer sr;

	@Before
	public void start() {
		// the service of an earlier test in this JVM would keep its GPS on the old system
		TrainerUVService.stopIfRunning();
		app = new AppDriver(System.out, new File("target/run")).start(true);
		sr = ScreenRenderer.getInstance();
	}

	/** The active screen reports a command, as its buttons do. */
	BaseScreen choose(String command, boolean yes) {
		sr.onFlagChanged(command, yes);
		app.settle(200);
		return sr.getScreen();
	}

	/** Opens a screen from a menu, waiting for the worker thread where the command starts one. */
	BaseScreen open(BaseScreen menu, String command, Class<?> expected) {
		sr.setScreen(menu);
		sr.onFlagChanged(command, true);
		for (int i = 0; i < 30 && expected != null && !expected.isInstance(sr.getScreen()); i++) app.settle(100);
		app.settle(100);
		return sr.getScreen();
	}

	BaseScreen tap(SelectableItem item) {
		item.notifyListener();
		app.settle(100);
		return sr.getScreen();
	}

	BaseScreen type(String text) throws Exception {
		app.step("text " + text);
		return sr.getScreen();
	}

	BaseScreen cancelInput() {
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		app.settle(100);
		return sr.getScreen();
	}

	@Test
	public void menuCommandsOpenTheirScreens() {
		Object[][] table = {
			{"trainingDialog", TrainingMenu.class}, {"navigateDialog", NavigationMenu.class},
			{"voiceDialog", SettingsScreen.class}, {"onlineServicesDialog", DialogMenu.class},
			{"waypointsDialog", WaypointListMenu.class}, {"gpsDialog", GpsInfoScreen.class},
			{"screensDialog", UserScreensMenu.class}, {"reportsDialog", ReportSettings.class},
			{"configurationDialog", SettingsMenu.class}, {"aboutDialog", LicenseScreen.class},
			{"trainingLogDialog", TrainingCalendar.class}, {"gpsConfigDialog", GpsConfigDialog.class},
			{"trainingPlanDialog", TrainingLogDialog.class}, {"loadTrainingPlan", TrainingLogDialog2.class},
			{"selectTrainingSport", SportEditDialog.class}, {"editTrainingTitle", TextInputDialog.class},
			{"editTrainingDescription", TextInputDialog.class}, {"selectRouteDialog", RouteSelectScreen.class},
			{"selectWaypointDialog", WaypointListMenu.class}, {"intervalTraining", IntervalSettingsScreen.class},
			{"newTrainingConfirm", StartTrainingScreen.class}, {"enterLicenceNow", TextInputDialog.class},
			{"selectIB:infoButtonGPS1", GpsInfoScreen.class}, {"selectIB:infoButtonHRM1", DashboardScreen.class},
			// online services: only that they open
			{"uploadAllDialog", UploadScreen.class}, {"findRoutesDialog", RouteSearchScreen.class},
			{"findWikipediaDialog", WikipediaScreen.class}, {"osmDownloadDialog", TileDownloadScreen.class},
			{"syncTrainingplanDialog", TmlSyncPanel.class}, {"downloadDialog", TrainingUploadScreen.class},
			{"trackingDialog", LiveTrackingDialog.class}, {"searchPlace", TextInputDialog.class},
			// commands that close the menu
			{"quickReference", null}, {"installTTSData", null}, {"returnToParent", null}, {"unknownCommand", null},
		};
		for (Object[] row : table) {
			BaseScreen s = open(new MenuDialogList(), (String) row[0], (Class<?>) row[1]);
			if (row[1] == null) assertNull(row[0].toString(), s);
			else assertTrue(row[0] + " opened " + s, ((Class<?>) row[1]).isInstance(s));
		}
		// the sport list returns to the training menu, not to the main menu
		assertTrue(open(new MenuDialogList(), "selectTrainingSport", null).getParent() instanceof TrainingMenu);
		// "no" to the GPS configuration question only closes
		sr.setScreen(new MenuDialogList());
		assertNull(choose("gpsConfigDialog", false));
	}

	@Test
	public void wizardEndsAfterTheAccountIsRegistered() throws Exception {
		ConfigWizard.getInstance().goToStep(100);
		type("anna");
		type("laufen42");
		type("anna@example.org");
		for (int i = 0; i < 30 && !(sr.getScreen() instanceof StartTrainingScreen); i++) app.settle(100);
		// the server's [3]: its message, whose OK closes the wizard instead of asking again
		StartTrainingScreen done = (StartTrainingScreen) sr.getScreen();
		assertEquals(Translations.getString(745), done.mapPane.label.getText());
		assertNull(tap(done.leftButton));
		assertTrue(AppContext.getInstance().getSettings().getBooleanParameter(ConfigWizard.doneKey, false));
	}

	@Test
	public void licensedCommandsAreRefusedWithoutLicence() {
		int kept = AppState.retryCount;
		try {
			AppState.retryCount = 3;
			AppContext.getInstance().getSettings().setParameter("liveTrackingInterval", "60");
			// the denial message is shown and closed again with the menu (see checkAccess callers)
			for (String c : new String[] {"selectRouteDialog", "selectWaypointDialog", "trackingDialog", "navigateBack"})
				assertNull(c, open(new NavigationMenu(), c, null));
			// a refused live tracking also forgets the stored interval
			assertEquals("0", AppContext.getInstance().getSettings().getParameter("liveTrackingInterval", null));
		} finally {
			AppState.retryCount = kept;
		}
	}

	@Test
	public void returnToParentGoesBackToTheScreenBefore() throws Exception {
		ScreenNamePanel panel = new ScreenNamePanel("infoButtonUsc1_2");
		sr.setScreen(panel);
		BaseScreen values = tap(panel.valueButton);
		assertTrue(values instanceof ReturnToParentItem);
		assertSame(panel, choose("returnToParent", false));
		// a value chosen in the submenu is assigned and the panel comes back
		ReturnToParentItem list = (ReturnToParentItem) tap(panel.valueButton);
		SportSubMenu sub = (SportSubMenu) tap((SelectableItem) list.items.get(0));
		LabelCell pick = null;
		for (Object o : sub.items) if (o instanceof LabelCell && pick == null) pick = (LabelCell) o;
		assertSame(panel, tap(pick));
		assertEquals(pick.getTitle(), InfoButtonRegistry.getInstance().getActiveHandler("infoButtonUsc1_2").getName());
		// the screen title input comes back to the panel as well
		tap(panel.renameButton);
		assertSame(panel, type("Intervals"));
		// settings screens opened from the settings menu return to it
		SettingsMenu menu = (SettingsMenu) open(new MenuDialogList(), "configurationDialog", SettingsMenu.class);
		menu.onSample(new ToggleButton("userConfig", "userConfig", "", ""));
		UserConfigScreen user = (UserConfigScreen) sr.getScreen();
		tap(user.gpsiesUserButton);
		assertSame(user, type("runner7"));
		assertEquals("runner7", AppContext.getInstance().getSettings().gpsiesUserName);
		assertSame(menu, tap(user.okButton));
		menu.onSample(new ToggleButton("generalSettings", "generalSettings", "", ""));
		GeneralSettingsScreen general = (GeneralSettingsScreen) sr.getScreen();
		tap(general.distanceButton);
		assertSame(general, type("2.5"));
		assertEquals(2500.0, AppContext.getInstance().getRecorder().getDistanceLapDetectionDistance(), 1);
		tap(general.trackingUrlButton);
		assertSame(general, type("http://localhost/ping"));
		assertEquals("http://localhost/ping", AppContext.getInstance().getRecorder().getLiveTrackingURL());
		tap(general.resetUrlButton);
		assertSame(general, choose("resetLiveTrackingURL", true));
		assertNotEquals("http://localhost/ping", AppContext.getInstance().getRecorder().getLiveTrackingURL());
	}

	@Test
	public void waypointCreatedRenamedMovedAndDeleted() throws Exception {
		for (int i = 0; i < 30 && AppContext.getInstance().getGpsSource().getLocation().latitude != 48.1; i++) {
			app.fix(48.1, 11.5, 500, 0);
			app.settle(100);
		}
		WaypointStore store = AppContext.getInstance().getScreenStore();
		int before = store.size();
		WaypointListMenu list = (WaypointListMenu) open(new MenuDialogList(), "waypointsDialog", WaypointListMenu.class);
		WaypointDialog d = (WaypointDialog) tap(list.okButton);
		Waypoint wp = d.waypoint;
		assertEquals(48.1, wp.position.latitude, 1e-6);
		tap(d.nameItem);
		assertSame(d, type("Alpha"));
		tap(d.nameItem);
		assertSame(d, cancelInput());
		assertEquals("cancel keeps the name", "Alpha", wp.title);
		tap(d.latitudeItem);
		assertSame(d, type("47.25"));
		tap(d.longitudeItem);
		assertSame(d, type("nonsense"));
		assertEquals(47.25, wp.position.latitude, 1e-6);
		assertEquals("unreadable text keeps the value", 11.5, wp.position.longitude, 1e-6);
		tap(d.currentPosItem);
		assertSame(d, choose("setWaypointToCurrentPos", false));
		assertEquals(47.25, wp.position.latitude, 1e-6);
		tap(d.currentPosItem);
		assertSame(d, choose("setWaypointToCurrentPos", true));
		assertEquals(48.1, wp.position.latitude, 1e-6);
		tap(d.latitudeItem);
		type("46.5");
		// OK stores it and writes the waypoint file
		list = (WaypointListMenu) tap(d.okButton);
		assertEquals(before + 1, store.size());
		String file = new String(Files.readAllBytes(new File(AppDriver.DATA_DIR, "waypoints.xml").toPath()));
		assertTrue(file, file.contains("Alpha") && file.contains("46.5"));
		// edit the stored one: rename, then delete through the cancel button
		int row = list.waypoints.indexOf(wp);
		list.setSelected(row);
		d = (WaypointDialog) tap((SelectableItem) list.items.get(row));
		assertSame(wp, d.waypoint);
		tap(d.nameItem);
		type("Beta");
		tap(d.cancelButton);
		assertSame(d, choose("deleteWaypoint", false));
		assertEquals("Beta", wp.title);
		assertTrue(store.contains(wp));
		tap(d.cancelButton);
		assertTrue(choose("deleteWaypoint", true) instanceof WaypointListMenu);
		assertFalse(store.contains(wp));
		file = new String(Files.readAllBytes(new File(AppDriver.DATA_DIR, "waypoints.xml").toPath()));
		assertFalse(file, file.contains("Beta"));
	}

	/** Near a waypoint the map page shows its popup over the map: the callout's box with the waypoint's title; its buttons show too. */
	@Test
	public void mapPageShowsPopupOfNearWaypoint() throws Exception {
		for (int i = 0; i < 30 && AppContext.getInstance().getGpsSource().getLocation().latitude != 48.1; i++) {
			app.fix(48.1, 11.5, 500, 0);
			app.settle(100);
		}
		WaypointDialog d = (WaypointDialog) tap(((WaypointListMenu) open(new MenuDialogList(), "waypointsDialog", WaypointListMenu.class)).okButton);
		tap(d.nameItem);
		type("Alpha");
		tap(d.okButton);
		UserScreensMenu screens = new UserScreensMenu();
		sr.setScreen(screens);
		tap((SelectableItem) screens.items.get(1));
		app.settle(1000);
		MarkerCallout popup = Feedback.getInstance().getMapView().infoPopup;
		LabelCell title = popup.mainButton;
		assertEquals("Alpha", title.getText());
		Bitmap shown = BitmapFactory.decodeFile(app.shot("map-popup").getPath());
		assertEquals(popup.color, shown.getPixel(popup.getX() + 3, popup.getY() + popup.getHeight() - 3));
		boolean text = false;
		for (int x = title.getX() + title.getHeight(); x < title.getX() + title.getWidth(); x++)
			text |= shown.getPixel(x, title.getY() + title.getHeight() * 2 / 3) != popup.color;
		assertTrue(text);
		ToggleImageSprite config = Feedback.getInstance().getMapView().mapConfigButton;
		int blue = shown.getPixel(config.getX() + config.getWidth() / 2, config.getY() + config.getHeight() / 2);
		assertTrue(Integer.toHexString(blue), (blue & 0xff) > 150 && (blue >> 16 & 0xff) < 80);
	}

	@Test
	public void trainingTitleAndSportSetThroughTheMenu() throws Exception {
		TrainingProfile session = AppContext.getInstance().getSession();
		open(new MenuDialogList(), "trainingDialog", TrainingMenu.class);
		choose("editTrainingTitle", true);
		assertTrue(type("Morning run") instanceof TrainingMenu);
		assertEquals("Morning run", session.getName2());
		assertTrue(session.notUploaded);
		choose("editTrainingTitle", true);
		assertNull("cancel closes", cancelInput());
		assertEquals("Morning run", session.getName2());
		// the sport list: a row sets the sport and goes back to the training menu
		SportEditDialog sports = (SportEditDialog) open(new TrainingMenu(), "selectTrainingSport", SportEditDialog.class);
		LabelCell row = (LabelCell) sports.items.get(1);
		assertTrue(tap(row) instanceof TrainingMenu);
		assertEquals(row.getTitle(), session.sport);
		assertEquals(row.getTitle(), AppContext.getInstance().getSettings().getParameter("lastSport", null));
		// a new sport is added and listed, then removed again
		sports = (SportEditDialog) open(new TrainingMenu(), "selectTrainingSport", SportEditDialog.class);
		tap(sports.newSportItem);
		sports = (SportEditDialog) type("Zorbing");
		PlanStore store = AppContext.getInstance().getPlanStore();
		String key = store.getKey("Zorbing");
		assertTrue(store.contains(key));
		assertTrue(sports.getParent() instanceof TrainingMenu);
		SportEditDialog remove = (SportEditDialog) tap(sports.removeItem);
		for (Object o : remove.items)
			if (key.equals(((Region2) o).getTitle())) tap((SelectableItem) o);
		assertFalse(store.contains(key));
		assertTrue(choose("selectTrainingSport", true) instanceof SportEditDialog);
	}

	@Test
	public void planItemStartedAndDeletedFromTheLog() throws Exception {
		AccountsScreen accounts = (AccountsScreen) tap(((TrainingCalendar) open(new MenuDialogList(), "trainingLogDialog", TrainingCalendar.class)).okButton);
		TrainingPlanItemScreen item = (TrainingPlanItemScreen) tap(accounts.atpiButton);
		tap(item.nameButton);
		assertSame(item, type("Tempo"));
		tap(item.okButton);
		app.settle(1000);
		TrainingCalendar calendar = (TrainingCalendar) open(new MenuDialogList(), "trainingLogDialog", TrainingCalendar.class);
		int row = -1;
		for (int i = 0; i < calendar.items.size(); i++)
			if (String.valueOf(((Region2) calendar.items.get(i)).getTitle()).startsWith("trainingPlanItem:")) row = i;
		calendar.setSelected(row);
		item = (TrainingPlanItemScreen) tap((SelectableItem) calendar.items.get(row));
		assertEquals("Tempo", item.item.title);
		tap(item.startButton);
		assertSame(item, choose("startTrainingFromPlan", false));
		tap(item.startButton);
		assertNull(choose("startTrainingFromPlan", true));
		assertEquals("Tempo", AppContext.getInstance().getSession().getName2());
		assertTrue(AppContext.getInstance().getSession().getTimer().isRunning());
		sr.setScreen(item);
		int items = AppContext.getInstance().getSensors().items.size();
		tap(item.cancelButton);
		assertSame(TrainingCalendar.getInstance(), choose(sr.getScreen().getTitle(), true));
		assertEquals(items - 1, AppContext.getInstance().getSensors().items.size());
	}

	/** The plan dialog shows the plan's start month and keeps it on OK, in January and December too. */
	@Test
	public void planStartMonthKeptByThePlanDialog() {
		AppContext.getInstance().getSensors().startDate = new GregorianCalendar(2027, Calendar.JANUARY, 15);
		TrainingLogDialog d = (TrainingLogDialog) open(new MenuDialogList(), "trainingPlanDialog", TrainingLogDialog.class);
		assertEquals(String.format("%tb", new GregorianCalendar(2027, Calendar.JANUARY, 15)), d.monthChoice.getSelectedItem());
		tap(d.okButton);
		assertEquals(new GregorianCalendar(2027, Calendar.JANUARY, 15).getTime(), AppContext.getInstance().getSensors().startDate.getTime());
		d = (TrainingLogDialog) open(new MenuDialogList(), "trainingPlanDialog", TrainingLogDialog.class);
		// back from January to the list's last month
		d.monthChoice.retreat(1);
		tap(d.okButton);
		assertEquals(new GregorianCalendar(2027, Calendar.DECEMBER, 15).getTime(), AppContext.getInstance().getSensors().startDate.getTime());
	}

	/** The training being recorded shows in the log as running, not as a stored copy that can be opened. */
	@Test
	public void runningTrainingShownAsRunningInTheLog() {
		Feedback.getInstance().startTraining();
		app.settle(500);
		TrainingCalendar calendar = (TrainingCalendar) open(new MenuDialogList(), "trainingLogDialog", TrainingCalendar.class);
		boolean running = false;
		for (Object o : calendar.items)
			running |= o instanceof LabelCell && Translations.getString(339).equals(((LabelCell) o).getText());
		assertTrue(running);
	}

	/** The user screen shows the resting calories of a man of 30 years, 70 kg and 175 cm. */
	@Test
	public void userScreenShowsRestingCalories() {
		UserProfile u = AppContext.getInstance().getSettings();
		u.age = 30;
		u.weight = 70;
		u.size = 175;
		u.isFemale = false;
		SettingsMenu menu = (SettingsMenu) open(new MenuDialogList(), "configurationDialog", SettingsMenu.class);
		menu.onSample(new ToggleButton("userConfig", "userConfig", "", ""));
		UserConfigScreen user = (UserConfigScreen) sr.getScreen();
		assertEquals(Translations.getString(304) + ": 1696 " + Translations.getString(305), user.calorieLabel.getText());
	}

	/** Cancelling the place search closes its input. */
	@Test
	public void placeSearchCancelled() {
		open(new MenuDialogList(), "searchPlace", TextInputDialog.class);
		assertNull(cancelInput());
	}

	/** Digit keys type by multi-tap: a letter is taken once its key rests, and each key starts anew. */
	@Test
	public void digitKeysTypeLettersByMultiTap() throws Exception {
		IntervalSettingsScreen intervals = (IntervalSettingsScreen) open(new TrainingMenu(), "intervalTraining", IntervalSettingsScreen.class);
		TextInputPanel panel = (TextInputPanel) tap(intervals.saveItem);
		String before = panel.text;
		for (String step : new String[] {"key 9", "wait 1500", "key 10", "wait 1500"}) app.step(step);
		assertEquals(before + "ad", panel.text);
	}

	/** Taps the middle of the on-screen key with this title, found in the keyboard's own key bounds. */
	void press(TextInputPanel panel, String key) throws Exception {
		for (Object o : panel.keyboard.children) {
			Region2 k = (Region2) o;
			if (key.equalsIgnoreCase(k.getTitle())) {
				app.step("tap " + (k.getX() + k.getWidth() / 2) + " " + (k.getY() + k.getHeight() / 2));
				return;
			}
		}
		fail("no key " + key);
	}

	/** Save on the interval screen opens the name panel: cancel saves nothing, OK saves the name typed on its keyboard. */
	@Test
	public void intervalsSavedUnderANameTypedOnTheKeyboard() throws Exception {
		IntervalSettingsScreen intervals = (IntervalSettingsScreen) open(new TrainingMenu(), "intervalTraining", IntervalSettingsScreen.class);
		// cancel leaves the name panel without saving
		TextInputPanel panel = (TextInputPanel) tap(intervals.saveItem);
		press(panel, "x");
		press(panel, "~");
		assertTrue(sr.getScreen() instanceof IntervalSettingsScreen);
		assertEquals("[]", IntervalTraining.listIntervalNames().toString());
		// shift, h, i, l, l, l, backspace, OK
		panel = (TextInputPanel) tap(((IntervalSettingsScreen) sr.getScreen()).saveItem);
		String name = panel.text + "Hill";
		for (String key : new String[] {"^", "h", "i", "l", "l", "l", "<", "$"}) press(panel, key);
		assertTrue(new File(AppDriver.DATA_DIR, "intervals/" + name + ".iml").isFile());
		boolean listed = false;
		for (Object o : ((IntervalSettingsScreen) sr.getScreen()).items)
			listed |= o instanceof LabelCell && name.equals(((LabelCell) o).getText());
		assertTrue(name + " listed", listed);
	}
}
