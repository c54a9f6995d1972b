/*
 * Detail screen for one training session. It lists the session's name, description, sport, start
 * time and totals, followed by action entries whose presence depends on whether the session is the
 * active one, whether the profile loaded from its training.xml reports isManual, and
 * AppState.retryCount. onSample dispatches on the selected LabelCell's title key, and long-running
 * actions show the progress indicator and start a worker thread given this screen. Most actions
 * first call rejectIfActive, which blocks them with a message while the shown session is the
 * active one and its timer runs.
 */
package unnamed;

import android.view.KeyEvent;
import java.io.File;
import java.util.Date;

public class TrainingDetailScreen extends ItemListPanel {
	
	TrainingProfile session;
	/**
	 * Read by getAnalyzerInfo; a null value yields an error text instead of a report.
	 */
	ReportBuilder analyzer;
	/**
	 * Set by setReverse just before RouteAddThread is started with this screen.
	 */
	boolean reverse;
	Choice compareSelector;
	/**
	 * True when the training.xml profile reports isManual. It selects edit rather than load and
	 * hides the navigation and export entries.
	 */
	boolean hasFile;
	
	public TrainingDetailScreen(TrainingProfile theSession){
		super("", Translations.getString(71), "-", Translations.getString(73), null);
		session = theSession;
		// A separate profile is loaded from training.xml only to read isManual; the shown session
		// itself is not reloaded.
		TrainingProfile xmlProfile = new TrainingProfile();
		xmlProfile.loadTrainingXml(session.getTrainingDir() + File.separatorChar + "training.xml");
		hasFile = xmlProfile.isManual();
		// A null or empty name or description falls back to a translated placeholder.
		addItem(new HorizontalLineWidget("", "edti", session.getName2() != null && session.getName2().length() != 0 ? session.getName2() : Translations.getString(74)));
		addItem(new HorizontalLineWidget("", "edde", session.description != null && session.description.length() != 0 ? session.description : Translations.getString(75)));
		addItem(new HorizontalLineWidget("", "sp_" + session.sport, AppContext.getInstance().getPlanStore().getLabel(session.sport)));
		Date startDate = new Date(session.startTime);
		// Formats as abbreviated weekday, abbreviated month, day of month and 24-hour
		// hours:minutes in the default locale.
		addItem(new HorizontalLineWidget("", "dt", String.format("%1$ta %1$tb %1$td %1$tR", startDate)));
		boolean currentActive = isCurrentSession();
		// The active session gets neither load nor edit; otherwise manual sessions get edit and
		// all others get load.
		if (currentActive)
			;
		else if (!hasFile)
			addItem(new LabelCell("load", "disk", "<" + Translations.getString(72) + ">"));
		else
			addItem(new LabelCell("edit", "edde", "<" + Translations.getString(534) + ">"));
		addItem(new LabelCell("upload", "updl", "<" + Translations.getString(77) + ">"));
		// Delete is hidden for the active session, while upload is always listed.
		if (!currentActive)
			addItem(new LabelCell("delete", "del", "<" + Translations.getString(81) + ">"));
		addItem(new HorizontalLineWidget("", null, ""));
		// The summed distance is divided by 1000 before formatting, so 5000 plus 2500 is shown as
		// 7.5.
		addItem(new HorizontalLineWidget("", "dist", Translations.getString(22) + ": " + UnitFormat.formatDistanceDefault(
			(session.distance + session.manualDistance) / 1000.0D) + " " + UnitFormat.distanceUnitName()));
		// The elapsed value is durationSec plus manualDurationSec times 1000; for example, 60000
		// and 30 give 90000.
		addItem(new HorizontalLineWidget("", "wp_CHK", Translations.getString(86) + ": " + UnitFormat.formatElapsed(
			session.durationSec + session.manualDurationSec * 1000L)));
		addItem(new HorizontalLineWidget("", "spd", Translations.getString(127) + ": " + UnitFormat.formatDistanceShortDefault(
			session.avgSpeedTotal) + " " + UnitFormat.speedUnitName()));
		// Calories are divided by 1000 and truncated, so 2500999 is shown as 2500 kcal.
		addItem(new HorizontalLineWidget("", "wp_FOD", Translations.getString(196) + ": " + (int)(session.calories / 1000D) + " kcal"));
		// Report and comparison entries appear only when AppState.retryCount is at least 6. The
		// same threshold, together with a non-manual session, adds the export entries.
		if (AppState.retryCount >= 6){
			addItem(new HorizontalLineWidget("", null, ""));
			addItem(new HorizontalLineWidget("", null, Translations.getString(195) + ":"));
			addItem(new LabelCell("createReport", "HTML", "<" + Translations.getString(174) + ">"));
			compareSelector = new Choice("", Translations.getString(251), new String[]{
				Translations.getString(252), Translations.getString(253)
			}, 0);
			addItem(compareSelector);
			addItem(new LabelCell("compare", null, "<" + Translations.getString(175) + ">"));
		}
		// Navigation entries need a session that is neither manual nor the active one.
		if (!hasFile && !currentActive){
			addItem(new HorizontalLineWidget("", null, ""));
			addItem(new HorizontalLineWidget("", null, Translations.getString(182) + ":"));
			addItem(new LabelCell("navigate", "wp_CRS", "<" + Translations.getString(442) + ">"));
			addItem(new LabelCell("navigateReverse", "wp_CRS", "<" + Translations.getString(443) + ">"));
		}
		if (AppState.retryCount >= 6 && !hasFile){
			addItem(new HorizontalLineWidget("", null, ""));
			addItem(new HorizontalLineWidget("", null, Translations.getString(218) + ":"));
			addItem(new LabelCell("exportCSV", "CSV", "<" + Translations.getString(176) + ">"));
			addItem(new LabelCell("exportKML", "KML", "<" + Translations.getString(177) + ">"));
			addItem(new LabelCell("exportGPX", "GPX", "<" + Translations.getString(178) + ">"));
		}
	}
	
	/**
	 * Turns a worker's result text into a message screen that goes back here through
	 * returnToParent. Each <ERROR> marker becomes a translated error prefix, so "<ERROR>disk full"
	 * gets that prefix before "disk full". Any other text gets a different translated prefix and a
	 * space after each backslash.
	 */
	void showError(String s){
		if (s.startsWith("<ERROR>")) s = s.replace("<ERROR>", Translations.getString(80) + ": ");
		else s = Translations.getString(220) + " " + s.replace("\\", "\\ ");
		StartTrainingScreen startTrainingScreen = new StartTrainingScreen(1, "returnToParent", Translations.getString(221), s);
		startTrainingScreen.setParent(this);
		ScreenRenderer.getInstance().setScreen(startTrainingScreen);
	}
	
	@Override
	public void onSample(Region2 region){
		AppContext appContext = AppContext.getInstance();
		// OK shows the calendar first, then the progress indicator, and starts a
		// DatabaseSyncThread.
		if (region == okButton){
			TrainingCalendar view = TrainingCalendar.getInstance();
			ScreenRenderer.getInstance().setScreen(view);
			ProgressHelper.show();
			new DatabaseSyncThread(this).start();
		}
		else {
			// Selecting the compare choice triggers nothing here and is not passed to the parent.
			if (region == compareSelector);
			else if (region instanceof LabelCell){
				String key = ((LabelCell)region).getTitle();
				if (key.equals("load")){
					if (!rejectIfActive()){
						// This local variable shadows the field and holds the app's active
						// session, not the shown one.
						TrainingProfile session = appContext.getSession();
						// If the shown session is already the active one, load does nothing.
						// Otherwise a running timer on the active session is stopped, with a
						// TrainingStop event recorded first, before UploadThread starts.
						if (session != this.session){
							if (session.getTimer().isRunning()){
								session.addEvent(RecordType.TrainingStop, false);
								session.stopTraining();
							}
							ProgressHelper.show();
							new UploadThread(this).start();
						}
					}
				}
				else if (key.equals("navigate")){
					// setReverse acts only for a session that is not the active one, but the
					// parent's onSample runs either way.
					setReverse(false);
					super.onSample(region);
				}
				else if (key.equals("navigateReverse")){
					setReverse(true);
					super.onSample(region);
				}
				else if (key.equals("upload")){
					if (!rejectIfActive()){
						// A session that fails isWorthSaving gets a message screen instead of the
						// upload screen.
						if (!session.isWorthSaving()){
							StartTrainingScreen messageScreen = new StartTrainingScreen(1, "returnToParent", Translations.getString(423), Translations.getString(433));
							messageScreen.setParent(this);
							ScreenRenderer.getInstance().setScreen(messageScreen);
							return;
						}
						ScreenRenderer.getInstance().setScreen(new UploadScreen(false, session));
					}
				}
				else if (key.equals("edit")){
					ManualTrainingProfileDialog editScreen = new ManualTrainingProfileDialog(session.getTrainingDir());
					editScreen.setParent(this);
					ScreenRenderer.getInstance().setScreen(editScreen);
				}
				else if (key.equals("delete")){
					if (!rejectIfActive()){
						// Because rejectIfActive only blocks while the timer runs, an active but
						// stopped session reaches this branch and gets a message only. Any other
						// session raises a warning whose id is deleteTraining: followed by its
						// training directory.
						if (session == appContext.getSession())
							 ScreenRenderer.getInstance().showMessage(Translations.getString(71), Translations.getString(78));
						else
							ScreenRenderer.getInstance().showWarning(
								"deleteTraining:" + session.getTrainingDir(), Translations.getString(71), Translations.getString(82));
					}
				}
				else if (key.equals("exportKML")){
					// Each export entry shows the progress indicator and starts its own worker
					// thread with this screen.
					if (!rejectIfActive()){
						ProgressHelper.show();
						new ExportTrainingThread(this).start();
					}
				}
				else if (key.equals("exportGPX")){
					if (!rejectIfActive()){
						ProgressHelper.show();
						new ShareTrainingThread(this).start();
					}
				}
				else if (key.equals("exportCSV")){
					if (!rejectIfActive()){
						ProgressHelper.show();
						new UploadTrainingThread(this).start();
					}
				}
				else if (key.equals("createReport")){
					TrainingProfile activeProfile = AppContext.getInstance().getSession();
					// Reports are refused while the active session's timer runs, whichever session
					// is shown; rejectIfActive only checks when this session is the active one.
					if (activeProfile.getTimer().isRunning()){
						StartTrainingScreen messageScreen = new StartTrainingScreen(1, "returnToParent", Translations.getString(195), Translations.getString(639));
						messageScreen.setParent(this);
						ScreenRenderer.getInstance().setScreen(messageScreen);
					}
					else {
						ProgressHelper.show();
						new ExportReportThread(this).start();
					}
				}
				else if (key.equals("compare")){
					TrainingProfileRegistry trainingList = TrainingProfileRegistry.getInstance();
					// Adds this session to the shared registry once, matched by training
					// directory, before opening the list so it is among the comparison candidates.
					if (!trainingList.containsName(session.getTrainingDir()))
						trainingList.add(session);
					TrainingListScreen trainingListScreen = new TrainingListScreen();
					trainingListScreen.setParent(this);
					ScreenRenderer.getInstance().setScreen(trainingListScreen);
				}
				else super.onSample(region);
			}
			else super.onSample(region);
		}
	}
	
	void setReverse(boolean value){
		// For the active session nothing changes. Otherwise the method stores the direction,
		// starts RouteAddThread under the progress indicator and sets title to navigatorScreen.
		if (AppContext.getInstance().getSession() != session){
			reverse = value;
			ProgressHelper.show();
			new RouteAddThread(this).start();
			title = "navigatorScreen";
		}
	}
	
	@Override
	public boolean onKeyUp(char ch, int keyCode, boolean longPress){
		// Back behaves like OK, so it leaves through the same calendar and sync path.
		if (keyCode == KeyEvent.KEYCODE_BACK && okButton != null){
			okButton.notifyListener();
			return true;
		}
		return super.onKeyUp(ch, keyCode, longPress);
	}
	
	public String getAnalyzerInfo(){
		// Returns analyzer.zipReport(), or a fixed error text when analyzer is null.
		if (analyzer == null)
			return "ERROR_analyzer null";
		else
			return analyzer.zipReport();
	}
	
	boolean isCurrentSession(){
		// Matches on training directory rather than object identity, and two null directories
		// count as the same.
		return sameDir(session.getTrainingDir(), AppContext.getInstance().getSession().getTrainingDir());
	}
	
	private static boolean sameDir(Object a, Object b){
		// Null-safe equality in which null equals only null.
		return a == null ? b == null : a.equals(b);
	}
	
	/**
	 * Returns true after showing a message screen when the shown session is the active one and its
	 * timer runs; callers then skip their action.
	 */
	boolean rejectIfActive(){
		if (sameDir(session.getTrainingDir(), AppContext.getInstance().getSession().getTrainingDir()) &&
			AppContext.getInstance().getSession().getTimer().isRunning()){
			StartTrainingScreen messageScreen = new StartTrainingScreen(1, "returnToParent", Translations.getString(222), Translations.getString(254));
			messageScreen.setParent(this);
			ScreenRenderer.getInstance().setScreen(messageScreen);
			return true;
		}
		return false;
	}

}
