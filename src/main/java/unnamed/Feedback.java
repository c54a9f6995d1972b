/*
 * Acts as the singleton controller between the dashboard pages and the dialog layer: it builds the
 * fifteen RouteHeaderPanel pages, chooses which one is the root screen, and handles the choices
 * ScreenRenderer reports through onChoice. Each choice key is split into a command and up to two
 * arguments, and the command then opens another dialog, updates settings or the current training
 * session, starts a background thread behind a progress indicator, or closes the dialog. refresh
 * is the periodic UpdateTask callback that repaints the view and runs GPS, alert, voice and route
 * checks. The Android view, activity and wake locks are handed in through setters, and initScreens
 * must run before showScreen, switchScreen and getCurrentScreenKey, because it creates the panels
 * and the screenState they read. AppState.retryCount is set in initScreens and by licence entry,
 * and it gates screen choice, saved layouts and several dialogs.
 */
package unnamed;

import android.app.Activity;
import android.os.PowerManager;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Serves as the ChoiceListener for ScreenRenderer (it registers itself in the constructor) and as
 * the UpdateTask handed to the UpdaterThread built in initOverlay.
 */
public class Feedback implements ChoiceListener, UpdateTask{
	
	/**
	 * Created in initOverlay with this object as its task; it stays null until that method is
	 * called.
	 */
	UpdaterThread overlay;
	/**
	 * The dashboard panel currently set as the dialog root; it is assigned only by showScreen and
	 * is read by getCurrentScreenKey and the screensDialog command.
	 */
	RouteHeaderPanel currentScreen;
	Activity activity;
	ScreenRenderer dialogs;
	AppContext appState;
	/**
	 * May be null; setKeepAwake then skips the acquire or release but still updates the backlight
	 * setting.
	 */
	PowerManager.WakeLock screenWakeLock;
	/**
	 * May be null; pulseWakeLock then does nothing.
	 */
	PowerManager.WakeLock cpuWakeLock;
	/**
	 * Highest page level that can be shown while AppState.retryCount is below this value;
	 * showScreen sends any higher level back to page 1.
	 */
	public final int maxLevel = 6;
	/**
	 * Created in initScreens and shared by every dashboard panel; its screen number is kept in
	 * step with the shown page. getCurrentRoute and getSecondaryRoute treat null as "not
	 * initialised yet".
	 */
	DashboardScreen2  screenState;
	/**
	 * Target of invalidateView; while it is null, repaint requests are silently skipped.
	 */
	View view;
	/**
	 * One panel per page level, indexed by level minus one, so level 1 is screens[0] and level 15
	 * is screens[14]; the entries stay null until initScreens fills them.
	 */
	RouteHeaderPanel[] screens = new RouteHeaderPanel[15];
	
	
	/**
	 * Lazily created by getInstance; the constructor is package-private, so code outside the
	 * package goes through getInstance.
	 */
	static Feedback instance;

	
	/**
	 * Synchronized so that two threads asking at the same moment cannot each construct an instance
	 * and register two listeners with ScreenRenderer.
	 */
	public static synchronized Feedback getInstance(){
		if (instance == null){
			instance = new Feedback();
		}
		return instance;
	}
	
	/**
	 * Caches the AppContext and ScreenRenderer singletons and subscribes to ScreenRenderer
	 * choices; no screens exist until initScreens runs.
	 */
	Feedback(){
		appState = AppContext.getInstance();
		dialogs = ScreenRenderer.getInstance();
		// Without this registration onChoice would never be called, and every menu and dialog
		// choice would be lost.
		dialogs.setListener(this);
	}

	/**
	 * Level is 1-based, so getScreen(1) returns screens[0]; level 0 or above 15 throws
	 * ArrayIndexOutOfBoundsException, and a level asked for before initScreens returns null.
	 */
	public RouteHeaderPanel getScreen(int level){
		return screens[level-1];
	}
	
	/**
	 * Periodic update step that repaints, feeds the GPS signal state to the fix alerter, records
	 * gaps in positioning, and runs reconnect, alert, voice and route-marker checks, in that
	 * order.
	 */
	@Override
	public void refresh(){
		// The view is repainted only while dialogs are enabled, and then only when no dialog
		// covers the root or the dialog on top is a Drawable2; any other dialog leaves the view as
		// it is.
		if (dialogs.isEnabled()){
			if (dialogs.hasScreen()){
				if (dialogs.getScreen() instanceof Drawable2){
					this.invalidateView();
				}
			} else {
				this.invalidateView();						
			}
		}
		// With no GPS source configured the signal-quality update is skipped, while the remaining
		// checks still run.
		TrackingSource gps = appState.getGpsSource();		
		if (gps != null){
			GpsSignal sq = gps.getSignalQuality();
			GpsFixAlerter.getInstance().onSignalStateChanged(sq);
		}
		// Runs on every update, so a disconnected GPS source adds one no-position point to the
		// session on each refresh.
		refreshTrainingState();
		appState.getUnitFormat().checkReconnect();
		AlertManager.getInstance().checkAlerts();
		PaceAlertNotifier.getInstance().checkAlerts();
		TalkingInformationEngine.getInstance().announceNewLap();
		TalkingInformationEngine.getInstance().announceBatteryWarning();
		PlaceAnnouncer.getInstance().announceNearestPlace();
		// A null route means no navigation is active and no marker needs updating.
		Segment route = appState.getReportStore().getRoute();
		if (route != null){
			route.refreshMarker();
		}
	}

	/**
	 * The key embeds the level, e.g. level 3 is stored as "userScreen3Layout"; loadScreenLayout
	 * reads the same key back.
	 */
	public void saveScreenLayout(int level, String gridSpec){
		this.appState.getSettings().setParameter("userScreen" + level + "Layout", gridSpec);

	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}


	public void setWakeLocks(PowerManager.WakeLock wl, PowerManager.WakeLock cpuLock) {
		screenWakeLock = wl;
		cpuWakeLock = cpuLock;
	}
	
	public void setView(View view){
		this.view = view;
	}

	/**
	 * Records the page as the last shown one before resolving it, so the stored value is the
	 * requested name even when the page is redirected below. The name must have the "userScreen"
	 * prefix that getScreenLevel strips.
	 */
	public void showScreen(UserScreen key){
		this.appState.getSettings().setParameter("lastScreen", key + "");
		int level = getScreenLevel(key);
		// While retryCount is below maxLevel (6), pages above 6 fall back to page 1: with
		// retryCount 4, userScreen9 shows screens[0], and with retryCount 6 it shows screens[8].
		if (AppState.retryCount < maxLevel){
			if (level > maxLevel){
				level = 1;
			} 			
		}
		// Needs initScreens to have filled screens; before that currentScreen becomes null and is
		// passed on as the root.
		this.currentScreen = screens[level-1];
		dialogs.setRootScreen(currentScreen);
		dialogs.repaintRoot();
	}
	
	/**
	 * Does nothing when getMapView yields null, e.g. when the map handler has no chart.
	 */
	public void dispatchMapEvent(MapMode mode, Waypoint wp){
		MapPainter m = getMapView();
		if (m != null){
			m.setMode(mode, wp);						
		}
	}

	/**
	 * Entry point for all dialog and menu choices: selection is the yes/confirm flag of the choice
	 * and source is the screen that raised it, whose parent is where most commands return to.
	 */
	@Override
	public void onChoice(String key, boolean selection, BaseScreen source){
		// A null key closes the current dialog and shows the bare root page, which is the same
		// sequence closeDialog runs.
		if (key == null){
			dialogs.clearScreen();
			dialogs.repaintRoot();
			this.invalidateView();
		} else {
			// key format: command[:arg[:arg2]], a ':' inside the arguments is escaped as "&colon;"
			int pos = key.indexOf(':');
			String command;
			String arg = null;
			String arg2 = null;
			// pos > 0 rather than >= 0, so a key starting with ':' is taken whole as the command,
			// matches nothing and ends in closeDialog. Example:
			// "settingsDialog:distanceLapDetectionDistance:400" gives command "settingsDialog",
			// arg "distanceLapDetectionDistance", arg2 "400".
			if (pos > 0){
				arg = key.substring(pos+1);
				command = key.substring(0, pos);
				// Only the first colon of the rest is split on, so arg2 keeps any further colons,
				// e.g. "a:b:c:d" gives arg "b" and arg2 "c:d".
				pos = arg.indexOf(':');
				if (pos > 0){
					arg2 = arg.substring(pos+1);
					arg = arg.substring(0,pos);
				}
			} else {
				command = key;
			}
			// Escapes are undone only after splitting, so an escaped colon never splits:
			// "setWaypointName:Home&colon;2" yields arg "Home:2".
			if (arg != null){
				arg = arg.replace("&colon;", ":");
			}
			if (arg2 != null){
				arg2 = arg2.replace("&colon;", ":");
			}
			// With no parent this test fails, no later command matches "returnToParent", and the
			// final else closes the dialog.
			if ("returnToParent".equals(command) && source.getParent() != null){
				dialogs.setScreen(source.getParent());
			} else if ("quitApplication".equals(command)){
				quit();
			} else if ("screensDialog".equals(command)){
				UserScreensMenu menu = new UserScreensMenu();
				dialogs.setScreen(menu, false);
				menu.selectItem("userScreen" + currentScreen.getHeight2());
				menu.onEnter();
			} else if ("onlineServicesDialog".equals(command)){
				dialogs.setScreen(new DialogMenu());				
			} else if ("uploadAllDialog".equals(command)){
				dialogs.setScreen(new UploadScreen(true, null));
			} else if ("findRoutesDialog".equals(command)){
				// checkAccess(false) shows its own denial message; closeDialog then clears any
				// dialog that was open underneath it.
				if (checkAccess(false) == false){
					closeDialog();
				} else {
					dialogs.setScreen(new RouteSearchScreen());					
				}
			} else if ("findWikipediaDialog".equals(command)){
				if (checkAccess(false) == false){
					closeDialog();
				} else {
					dialogs.setScreen(new WikipediaScreen());					
				}
			} else if ("findFriendsDialog".equals(command)){
				if (checkAccess(true) == false){
					closeDialog();
				} else {
					// The progress indicator is shown before the worker thread starts; the thread
					// is handed this controller, and the command returns at once without changing
					// screens.
					ProgressHelper.show();
					new NearbyPlacesThread(this).start();					
				}
			} else if ("osmDownloadDialog".equals(command)){
				if (checkAccess(false) == false){
					closeDialog();
				} else {
					ProgressHelper.show();
					new OpenBlankPageThread(this).start();					
				}
			} else if ("syncTrainingplanDialog".equals(command)){
				if (checkAccess(true) == false){
					closeDialog();
				} else {
					dialogs.setScreen(new TmlSyncPanel());					
				}
			} else if ("voiceDialog".equals(command)){
				// Without speech support the user is first asked, in a StartTrainingScreen,
				// whether to install TTS data; that prompt answers with the "installTTSData"
				// command handled next.
				if (Speech.isEnabled() == false) {
					dialogs.setScreen(new StartTrainingScreen(2, "installTTSData", Translations.getString(321), Translations.getString(782)));				
				} else {
					dialogs.setScreen(new SettingsScreen());										
				}
			} else if ("installTTSData".equals(command)){
				if (selection){
					Speech.installTtsData();
				}				
				closeDialog();
			} else if ("trainingDialog".equals(command)){
				dialogs.setScreen(new TrainingMenu());				
			} else if ("downloadDialog".equals(command)){
				dialogs.setScreen(new TrainingUploadScreen());
			} else if ("configWizardNextStep".equals(command)){
				// arg carries the wizard step to run, taken from the key after the first colon.
				ConfigWizard.getInstance().runStep(arg);
			} else if ("configWizardConnectionFailedTryAgain".equals(command)){
				if (selection){
					ConfigWizard.getInstance().runStep(arg);					
				} else {
					// Declining the retry moves the wizard to step 999.
					ConfigWizard.getInstance().goToStep(999);
				}
			} else if ("reportsDialog".equals(command)){
				dialogs.setScreen(new ReportSettings());				
			} else if ("quickReference".equals(command)){
				// Only "EN" and "DE" are passed on; any other text language, including null, falls
				// back to "EN" for the quick reference.
				String lang = appState.getRecorder().getTextLanguage();
				if (!"EN".equals(lang) && !"DE".equals(lang)) lang = "EN"; 
				AssetViewer.loadLocalized("QuickReference", lang);
				closeDialog();								
			} else if ("rungpsVersions".equals(command)){
				// Opens a fixed online page and then closes the dialog without waiting for the
				// page.
				AssetViewer.loadAsset("http://www.sportsapp.example/content/versions.html", false);
				closeDialog();												
			} else if ("aboutDialog".equals(command)){
				dialogs.setScreen(new LicenseScreen());													
			} else if ("enterLicenceNow".equals(command)){
				// Yes opens a text input whose result comes back as "saveLicence:<text>"; no
				// returns to the licence screen.
				if (selection){
					dialogs.setScreen(new TextInputDialog("saveLicence", Translations.getString(281), "", Translations.getString(148)));													
				} else {
					dialogs.setScreen(new LicenseScreen());													
				}
			} else if ("saveLicence".equals(command)){
				// A cancelled input has no arg and only closes the dialog.
				if (arg != null){
					LicenseManager lic = new LicenseManager();
					// Normalises the entry before checking it, e.g. " abcd-efgh " becomes
					// "ABCDEFGH" after upper-casing, trimming and removing hyphens.
					String licence = arg.toUpperCase().trim().replace("-","");
					int result = lic.findSaltIndex(licence);
					String message = Translations.getString(292);
					// Only results 5 and 6 write the licence file and copy the result into
					// AppState.retryCount; any other result keeps the default message and changes
					// nothing.
					if (result == 5 || result == 6){
						lic.writeLicenseFile(licence);
						AppState.retryCount = result;
						if (result == 5){
							message = Translations.getString(293);							
						} else {
							message = Translations.getString(294);							
						}
					}
					// The result message always ends in "quitApplication", so confirming it shuts
					// the application down through quit.
					dialogs.setScreen(new StartTrainingScreen(1, "quitApplication", Translations.getString(278), message));
				} else {
					closeDialog();
				}
			} else if ("trainingLogDialog".equals(command)){
				ProgressHelper.show();
				new SaveAndExitThread(this).start();				
			} else if ("gpsConfigDialog".equals(command)){
				if (selection){
					dialogs.setScreen(new GpsConfigDialog());								
				} else {
					closeDialog();
				}				
			} else if ("trainingPlanDialog".equals(command)){
				// arg, when present, becomes the title on the object returned by getSensors before
				// the training log dialog opens.
				if (arg != null){
					appState.getSensors().title = arg;
				}
				dialogs.setScreen(new TrainingLogDialog());				
			} else if ("newTrainingPlan".equals(command)){
				if (selection){
					// Yes creates, saves and installs a new plan and marks the calendar dirty;
					// both answers go back to the training log dialog.
					TrainingPlan plan = new TrainingPlan(false);
					plan.save();
					AppContext.getInstance().setSensors(plan);
					TrainingCalendar.getInstance().markDirty();
				}
				dialogs.setScreen(new TrainingLogDialog());												
			} else if ("loadTrainingPlan".equals(command)){
				if (selection){
       		 		dialogs.setScreen(new TrainingLogDialog2());
				} else {
					dialogs.setScreen(new TrainingLogDialog());				
				}
			} else if ("startTrainingFromPlan".equals(command)){
				// The casts in this branch assume the source's parent is a TrainingPlanItemScreen;
				// yes saves it and closes, no returns to it.
				if (checkAccess(true) == false){
					closeDialog();				
				} else {
					if (selection){
						((TrainingPlanItemScreen)source.getParent()).save();
						closeDialog();
					} else {
						dialogs.setScreen(source.getParent());
					}
				}				
			} else if ("trainingPlanItemDialog".equals(command)){
				// A missing parent closes the dialog instead of applying arg as the item name.
				if (source.getParent() != null){
					((TrainingPlanItemScreen)source.getParent()).setName(arg);
					dialogs.setScreen(source.getParent());								
				} else {
					closeDialog();
				}				
			} else if ("setWaypointName".equals(command)){
				// This and the following waypoint commands expect the source's parent to be a
				// WaypointDialog and return to it after applying arg.
				if (checkAccess(true) == false){
					closeDialog();				
				} else {
					if (source.getParent() != null){
						((WaypointDialog)source.getParent()).setName(arg);
						dialogs.setScreen(source.getParent());								
					} else {
						closeDialog();
					}
				}				
			} else if ("setWaypointLatitude".equals(command)){
				if (checkAccess(true) == false){
					closeDialog();				
				} else {
					if (source.getParent() != null){
						((WaypointDialog)source.getParent()).setLatitudeFromText(arg);
						dialogs.setScreen(source.getParent());								
					} else {
						closeDialog();				
					}	
				}
			} else if ("setWaypointLongitude".equals(command)){
				// Unlike the name and latitude commands, the longitude command is not gated by
				// checkAccess.
				if (source.getParent() != null){
					((WaypointDialog)source.getParent()).setLongitudeFromText(arg);
					dialogs.setScreen(source.getParent());								
				} else {
					closeDialog();
				}
			} else if ("setWaypointToCurrentPos".equals(command)){
				if (checkAccess(true) == false){
					closeDialog();				
				} else {
					if (source.getParent() != null){
						WaypointDialog wpd = (WaypointDialog)source.getParent();
						// Only yes copies the current position; both answers return to the same
						// waypoint dialog.
						if (selection){
							wpd.useCurrentPosition();
						}
						dialogs.setScreen(wpd);								
					} else {
						closeDialog();
					}
				}
			} else if ("setWaypointToCursorPos".equals(command)){
				if (checkAccess(true) == false){
					closeDialog();				
				} else {
					if (source.getParent() != null){
						WaypointDialog wpd = (WaypointDialog)source.getParent();
						if (selection){
							wpd.useMidpoint();
						}
						dialogs.setScreen(wpd);								
					} else {
						closeDialog();
					}
				}
			} else if ("deleteWaypoint".equals(command)){
				// Yes calls saveWaypoint on the dialog and then shows the waypoint list; no
				// returns to the dialog unchanged.
				if (source.getParent() != null){
					WaypointDialog wpd = (WaypointDialog)source.getParent();
					if (selection){
						wpd.saveWaypoint();
						dialogs.setScreen(new WaypointListMenu(false));
					} else {
						dialogs.setScreen(wpd);
					}
				} else {
					closeDialog();
				}
			} else if ("setReportUseIndividualPeriod".equals(command)){
				// Starts a chain of screens: individual period on opens a start-date picker, which
				// leads to an end-date picker, which starts the report; individual period off
				// starts the report straight away.
				if (source.getParent() != null){
					ReportSettings rs = (ReportSettings)source.getParent();
					rs.setIndividualPeriod(selection);
					if (selection){
						// The stored value is a day count; when none is stored it defaults to
						// today, as the time from TimeUtil.now() divided by 86400000, the
						// milliseconds in a day.
						int datePeriodDay = AppContext.getInstance().getSettings().getIntParameter("reportStartDateDays", (int) (TimeUtil.now() / 86400000));
						Calendar sc = new GregorianCalendar();
						// The long literal keeps the product from overflowing int: 19000 days
						// times 86400000 is about 1.64e12 ms, far past the int range.
						sc.setTimeInMillis(datePeriodDay*86400000L);
						DatePicker dp = new DatePicker("setReportIndividualPeriodStartDate", Translations.getString(270),
								Translations.getString(99), sc, Translations.getString(148), Translations.getString(88));
						dp.setParent(rs);
						dialogs.setScreen(dp);
					} else {
						ReportTask rt = new ReportTask();
						rt.setSettings(rs);
						dialogs.setScreen(rt);
						// The ReportTask is made the dialog screen before it starts, so it is
						// already shown as it runs.
						rt.start(null, false);
					}
				} else {
					closeDialog();
				}
			} else if ("setReportIndividualPeriodStartDate".equals(command)){
				// The parent is the ReportSettings set as the picker's parent in the previous
				// step, and source is the DatePicker itself.
				if (source.getParent() != null){
					ReportSettings rs = (ReportSettings)source.getParent();
					// The picked date is stored even when the user cancels; cancelling only skips
					// the end-date step and returns to the settings.
					rs.setStartDate(((DatePicker)source).getCalendar());
					if (selection){
						int endDay = AppContext.getInstance().getSettings().getIntParameter("reportEndDateDays", (int) (TimeUtil.now() / 86400000));
						Calendar sc = new GregorianCalendar();
						sc.setTimeInMillis(endDay*86400000L);
						DatePicker dp = new DatePicker("setReportIndividualPeriodEndDate", Translations.getString(270),
								Translations.getString(272), sc, Translations.getString(148), Translations.getString(88));
						dp.setParent(rs);
						dialogs.setScreen(dp);
					} else {
						dialogs.setScreen(rs);
					}
				} else {
					closeDialog();
				}
			} else if ("setReportIndividualPeriodEndDate".equals(command)){
				if (source.getParent() != null){
					ReportSettings rs = (ReportSettings)source.getParent();
					rs.setEndDate(((DatePicker)source).getCalendar());
					// Confirming the end date runs the report with both dates now set; cancelling
					// returns to the settings with the end date still stored.
					if (selection){
						ReportTask rt = new ReportTask();
						rt.setSettings(rs);
						dialogs.setScreen(rt);
						rt.start(null, false);
					} else {
						dialogs.setScreen(rs);						
					}
				} else {
					closeDialog();
				}				
			} else if ("manualTrainingProfileDialog".equals(command)){
				if (checkAccess(true) == false){
					closeDialog();
				} else {
					// arg names the field and arg2 holds its value; a key missing either, or a
					// source without a parent, opens a fresh profile dialog instead.
					if (arg != null && arg2 != null && source.getParent() != null){
						if (arg.equals("title")){
							((ManualTrainingProfileDialog)source.getParent()).setTitle2(arg2);
						}
						if (arg.equals("description")){
							((ManualTrainingProfileDialog)source.getParent()).setDescription(arg2);
						}
						if (arg.equals("duration")){
							((ManualTrainingProfileDialog)source.getParent()).setDuration(arg2);
						}
						if (arg.equals("distance")){
							((ManualTrainingProfileDialog)source.getParent()).setDistance(arg2);
						}
						if (arg.equals("calories")){
							((ManualTrainingProfileDialog)source.getParent()).setCalories(arg2);
						}
						dialogs.setScreen(source.getParent());								
					} else {
						dialogs.setScreen(new ManualTrainingProfileDialog(null));
					}
				}
			} else if ("settingsDialog".equals(command)){
				// Only the lap distance field is handled here; any other field name still returns
				// to the parent screen without a change.
				if (arg != null && arg2 != null && source.getParent() != null){
					if (arg.equals("distanceLapDetectionDistance")){
						((GeneralSettingsScreen)source.getParent()).setLapDistance(arg2);
					}
					dialogs.setScreen(source.getParent());								
				}
			} else if ("deleteTrainingPlanItem".equals(command)){
				// arg is the numeric item index; a non-numeric arg makes Integer.parseInt throw
				// NumberFormatException.
				if (arg != null){
					if (selection){
						int index = Integer.parseInt(arg);
						AppContext.getInstance().getSensors().removeItem(index);
						TrainingCalendar.getInstance().markDirty();
					}				
				}
				// Whether or not anything was removed, the calendar becomes the dialog and a
				// ReturnToMenuThread is started behind the progress indicator.
				dialogs.setScreen(TrainingCalendar.getInstance());
				ProgressHelper.show();				
				new ReturnToMenuThread(this).start();
			} else if ("deleteTraining".equals(command)){
				// arg is the file passed to validateFile; yes marks the calendar dirty and shows a
				// message whose follow-up key returns to the training log dialog.
				if (arg != null){
					if (selection){
						String s = TrainingFileUtil.validateFile(arg);
						TrainingCalendar.getInstance().markDirty();
						// A null return from validateFile selects message 79; any other return
						// value is appended to message 80.
						if (s == null){
							ScreenRenderer.getInstance().showMessage("trainingLogDialog",Translations.getString(71), Translations.getString(79));
						} else {
							ScreenRenderer.getInstance().showMessage("trainingLogDialog",Translations.getString(71), Translations.getString(80)+ ": " + s);							
						}
					} else {
						dialogs.setScreen(TrainingCalendar.getInstance());
						ProgressHelper.show();				
						new ReturnToMenuThread(this).start();
					}
				} else {
					dialogs.setScreen(TrainingCalendar.getInstance());
					ProgressHelper.show();				
					new ReturnToMenuThread(this).start();
				}
			} else if ("exportTrainingReportAsZip".equals(command)){
				if (selection){
					// The parent must be a TrainingDetailScreen; the returned string is either a
					// file path or an error text prefixed with "ERROR_".
					String arcFile = ((TrainingDetailScreen)source.getParent()).getAnalyzerInfo();
					String msg = null;
					// The prefix is removed before display, e.g. "ERROR_disk full" is shown after
					// message 80 as "disk full".
					if (arcFile.startsWith("ERROR_")){
						msg = Translations.getString(80) + ": " + arcFile.replace("ERROR_","");						
					}  else {
						// Every backslash in the path gets a space after it, e.g. "a\b.zip" is
						// shown as "a\ b.zip".
						msg = Translations.getString(256) +" " + arcFile.replace("\\","\\ ");
					}
					StartTrainingScreen sts =  new StartTrainingScreen(1, "returnToParent", Translations.getString(222), msg);
					sts.setParent(source.getParent());
					dialogs.setScreen(sts);
				} else {
					dialogs.setScreen(source.getParent());
				}
			} else if ("exportGeneralReportAsZip".equals(command)){
				if (selection){
					String arcFile = ((ReportTask)source.getParent()).getSummary();
					String msg = null;
					if (arcFile.startsWith("ERROR_")){
						msg = Translations.getString(80) + ": " + arcFile.replace("ERROR_","");						
					}  else {
						msg = Translations.getString(256) +" " + arcFile.replace("\\","\\ ");
					}
					StartTrainingScreen sts = new StartTrainingScreen(1, "returnToParent", Translations.getString(222), msg);
					// The message's parent is a fresh ReportSettings, so "returnToParent" leads to
					// new report settings rather than back to the ReportTask.
					sts.setParent(new ReportSettings());
					dialogs.setScreen(sts);
				} else {
					dialogs.setScreen(new ReportSettings());
				}
			} else if ("navigateDialog".equals(command)){
				dialogs.setScreen(new NavigationMenu());								
			} else if ("waypointsDialog".equals(command)){
				dialogs.setScreen(new WaypointListMenu(false));								
			} else if ("configurationDialog".equals(command)){
				dialogs.setScreen(new SettingsMenu());								
			} else if ("gpsDialog".equals(command)){
				dialogs.setScreen(new GpsInfoScreen());								
			} else if ("searchPlace".equals(command)){
				// Prefills the search box with the last query kept in
				// PlaceSearchScreen.searchQuery; the result comes back as "searchPlaceDo".
				TextInputDialog search = new TextInputDialog("searchPlaceDo", Translations.getString(632), PlaceSearchScreen.searchQuery, Translations.getString(148));
				dialogs.setScreen(search);								
			} else if ("searchPlaceDo".equals(command)){
				// A cancelled or empty search closes the dialog, and a search error is shown as a
				// message instead of the result screen.
				if (arg != null && arg.length() > 0){
					// The search runs when the screen is constructed; an error message from it
					// replaces showing the result screen.
					PlaceSearchScreen res = new PlaceSearchScreen(arg);
					String error = res.getErrorMessage();
					if (error != null){
						ScreenRenderer.getInstance().showMessage(Translations.getString(633), error);
					} else {
						dialogs.setScreen(res);
					}
				} else {
					closeDialog();
				}
			} else if ("selectTrainingSport".equals(command)){
				SportEditDialog edit = new SportEditDialog(false);
				edit.setParent(new TrainingMenu());
				dialogs.setScreen(edit);
			} else if ("editTrainingTitle".equals(command)){
				// Prefills the current session name; the answer returns as "setTrainingTitle".
				dialogs.setScreen(new TextInputDialog("setTrainingTitle",Translations.getString(440), appState.getSession().getName2(), Translations.getString(148)));
			} else if ("setTrainingTitle".equals(command)){
				if (arg != null){
					appState.getSession().setName(arg);
					// A changed title marks the session as not uploaded to any of the three upload
					// targets, so every one of them sees the change.
					appState.getSession().notUploaded = true;
	    	    	appState.getSession().notUploadedGpsies = true;
	    	    	appState.getSession().notUploadedOsm = true;
					appState.getSession().saveProfile();
					TrainingCalendar.getInstance().markDirty();
					dialogs.setScreen(new TrainingMenu());				
				} else {
					closeDialog();					
				}
			} else if ("editTrainingDescription".equals(command)){
				dialogs.setScreen(new TextInputDialog("setTrainingDescription",Translations.getString(441), appState.getSession().description, Translations.getString(148)));
			} else if ("setTrainingDescription".equals(command)){
				if (arg != null){
					appState.getSession().description = arg;
					appState.getSession().notUploaded = true;
	    	    	appState.getSession().notUploadedGpsies = true;
	    	    	appState.getSession().notUploadedOsm = true;					
					appState.getSession().saveProfile();
					TrainingCalendar.getInstance().markDirty();
					dialogs.setScreen(new TrainingMenu());				
				} else {
					closeDialog();					
				}				
			} else if ("setUserName".equals(command)){
				if (arg != null){
					appState.getSettings().userName = arg;	
					dialogs.setScreen(new UserConfigScreen());
				} 
			} else if ("setPassword".equals(command)){
				// A cancelled input has no arg and closes the dialog without touching the stored
				// password.
				if (arg != null){
					// the masked placeholder keeps the stored password
					if ("*****".equals(arg) == false){
						appState.getSettings().password = arg;	
					}
					dialogs.setScreen(new UserConfigScreen());
				} else {
					closeDialog();
				}
			} else if ("setGpsiesUserName".equals(command)){
				if (arg != null){
					// The account commands below assume the source's parent is a UserConfigScreen
					// and refresh its labels before returning to it.
					appState.getSettings().gpsiesUserName = arg;	
					((UserConfigScreen)source.getParent()).refreshAccountLabels();
					dialogs.setScreen(source.getParent());					
				} else {
					closeDialog();					
				}
			} else if ("setGpsiesPassword".equals(command)){
				if (arg != null){
					if ("*****".equals(arg) == false){
						appState.getSettings().gpsiesPassword = arg;
					}
					((UserConfigScreen)source.getParent()).refreshAccountLabels();
					dialogs.setScreen(source.getParent());					
				} else {
					closeDialog();					
				}
			} else if ("setOsmUserName".equals(command)){
				if (arg != null){
					appState.getSettings().osmUserName = arg;	
					((UserConfigScreen)source.getParent()).refreshAccountLabels();
					dialogs.setScreen(source.getParent());					
				} else {
					closeDialog();					
				}
			} else if ("setOsmPassword".equals(command)){
				if (arg != null){
					if ("*****".equals(arg) == false){
						appState.getSettings().osmPassword = arg;
					}
					((UserConfigScreen)source.getParent()).refreshAccountLabels();
					dialogs.setScreen(source.getParent());					
				} else {
					closeDialog();					
				}
			} else if ("setCrossingwaysUserName".equals(command)){
				if (arg != null){
					appState.getSettings().crossingwaysUserName = arg;	
					((UserConfigScreen)source.getParent()).refreshAccountLabels();
					dialogs.setScreen(source.getParent());					
				} else {
					closeDialog();					
				}
			} else if ("setCrossingwaysPassword".equals(command)){
				if (arg != null){
					if ("*****".equals(arg) == false){
						appState.getSettings().crossingwaysPassword = arg;
					}
					((UserConfigScreen)source.getParent()).refreshAccountLabels();
					dialogs.setScreen(source.getParent());					
				} else {
					closeDialog();					
				}
			} else if ("setScreenTitle".equals(command)){
				// The parent must be a ScreenNamePanel; the new name is applied only when arg is
				// present, but the panel is shown again in both cases.
				if (arg != null){
					((ScreenNamePanel)source.getParent()).setScreenName(arg);
				}
				dialogs.setScreen(source.getParent());
			} else if ("resetScreen".equals(command)){
				// arg is the page level; yes writes that page's default layout back to settings
				// and reapplies the page's buttons, e.g. "resetScreen:3" restores "1+1x3+1h".
				if (selection && arg != null && arg.length() > 0){
					int level = Integer.parseInt(arg);
					setScreenLayout(level);
					InfoButtonRegistry.getInstance().applyPage(level);
				}
				// The parent panel is refreshed and shown again even when the reset was declined.
				ScreenNamePanel sn = (ScreenNamePanel)source.getParent();
				sn.refresh();
				dialogs.setScreen(sn);
			} else if ("selectRouteDialog".equals(command)) {
				if (checkAccess(true) == false){
					closeDialog();
				} else {
					dialogs.setScreen(new RouteSelectScreen());
				}
			} else if ("selectWaypointDialog".equals(command)) {
				if (checkAccess(true) == false){
					closeDialog();
				} else {
					dialogs.setScreen(new WaypointListMenu(true));
				}
			} else if ("trainingUpload".equals(command)){
				// Only a session judged worth saving opens the upload screen; otherwise an
				// explanatory message is shown.
				if (appState.getSession().isWorthSaving()){			
					dialogs.setScreen(new UploadScreen(false, null));
				} else {
					ScreenRenderer.getInstance().showMessage(Translations.getString(424), Translations.getString(433));							
				}
			} else if ("intervalTraining".equals(command)){
				if (checkAccess(false) == false){
					closeDialog();
				} else {
					dialogs.setScreen(new IntervalSettingsScreen());							
				}
			} else if ("saveIntervals".equals(command) && !selection){
				// Cancel on the name panel returns to the interval screen without saving.
				dialogs.setScreen(new IntervalSettingsScreen());
			} else if ("saveIntervals".equals(command)){
		    	// Saving uses arg as the title, or message 219 when arg is missing or empty, made
		    	// file-name safe, and saved with an ".iml" extension.
		    	IntervalTraining training = appState.getRouteSet();
		    	String title = arg;
		    	if (title == null || title.length() == 0) title = Translations.getString(219);
		    	// The sanitised title is used both for the file name and as the training's title,
		    	// so the two stay the same.
		    	title = UnitFormat.sanitizeFileName(title);
				training.save(title + ".iml");		    	
				training.setTitle(title);
				dialogs.setScreen(new IntervalSettingsScreen());							
			} else if ("resetIntervalTraining".equals(command)){
		    	if (selection) {
		    		appState.getRouteSet().reset();
		    	}
				dialogs.setScreen(new IntervalSettingsScreen());							
			} else if ("trainingInfo".equals(command)){
				// With retryCount 4 this command only closes the dialog.
				if (AppState.retryCount != 4){
					if (arg != null){
						TrainingProfile tp = new TrainingProfile();
						// When the binary profile loads, a worker thread opens it behind the
						// progress indicator; the early return keeps closeDialog from clearing the
						// screen while that thread works.
						if (tp.loadBinary(arg)){
							ProgressHelper.show();							
							new OpenDialogTask(this, tp).start();
							return;
						}
					} 
				}
				closeDialog();
			} else if ("newTrainingConfirm".equals(command)){
				// Shows a warning whose confirmation arrives as "newTrainingConfirmed" and only
				// then starts the reset.
				ScreenRenderer.getInstance().showWarning("newTrainingConfirmed", Translations.getString(434), Translations.getString(435));	            		            				
			} else if ("newTrainingConfirmed".equals(command)){
				if (selection){
					startLoadingTask();
				}
				closeDialog();
			} else if ("sportSelect".equals(command)){
				// The chosen sport is written to the session and remembered as "lastSport" for the
				// next start; the session is then marked for upload again and saved.
				if (arg != null){
					appState.getSession().sport = arg;
					appState.getSettings().setParameter("lastSport", arg);
					appState.getSession().notUploaded = true;
	    	    	appState.getSession().notUploadedGpsies = true;
	    	    	appState.getSession().notUploadedOsm = true;
					appState.getSession().saveProfile();
					TrainingCalendar.getInstance().markDirty();
				}
				if (source.getParent() != null){
					dialogs.setScreen(source.getParent());
				} else {
					closeDialog();					
				}
			} else if ("sportRemove".equals(command)){
				if (arg != null){
					// The sport is removed from the plan store and saved; a message is shown
					// afterwards in both cases, and it leads back to "selectTrainingSport".
					appState.getPlanStore().remove(arg);
					appState.getPlanStore().save();
				}
				ScreenRenderer.getInstance().showMessage("selectTrainingSport", Translations.getString(90), Translations.getString(92));					
			} else if ("trackingDialog".equals(command)){
				// When access is denied, the stored live tracking interval is set to "0" before
				// the dialog closes.
				if (checkAccess(true) == false){
					appState.getSettings().setParameter("liveTrackingInterval", "0");
					closeDialog();
				} else {
					dialogs.setScreen(new LiveTrackingDialog());
				}
			} else if ("setLiveTrackingURL".equals(command)){
				if (arg != null){
					appState.getRecorder().setLiveTrackingURL(arg);
				}
				dialogs.setScreen(source.getParent());				
			} else if ("resetLiveTrackingURL".equals(command)){
				if (selection){
					// Replaces the stored live tracking URL with the built-in default template,
					// whose "::" placeholders are filled in elsewhere.
					appState.getRecorder().setLiveTrackingURL("http://www.tracking.example/services/ping.jsp?usr=::u64&pwd=::p64&lat=::lat&lng=::lng&alt=::alt&spd=::spd&friends=true&time=::time&durSec=::durSec&hr=::hr&distM=::distM&cadence=::cadence&sport=::sport&song=::song&avgHeartRate=::avgHeartRate&avgCadence=::avgCadence&title=::title&dop=::dop&remainingDist=::remainingDist&remainingDur=::remainingDur&activeTimeSec=::activeTimeSec&ascent=::ascent&descent=::descent&calories=::calories");
				}
				dialogs.setScreen(source.getParent());								
			} else if ("setLiveTrackingInterval".equals(command)){
				// The command can come from a child of the tracking dialog or from the dialog
				// itself, so the source is used when it has no parent.
				LiveTrackingDialog td = (LiveTrackingDialog)source.getParent();
				if (td == null) td = (LiveTrackingDialog)source;
				int interval = 0;
				// Cancelling gives interval 0, which is still passed to PingService.
				if (selection){
					interval = td.getIntervalSeconds();
				} 
				PingService.getInstance().setInterval(interval);
				// The interval is kept in settings only when the dialog's settings are saved and
				// the interval is not zero; e.g. 60 seconds with saving on stores "60", anything
				// else removes the parameter.
				if (td.isSettingsSaved() && interval != 0){
					appState.getSettings().setParameter("liveTrackingInterval", String.valueOf(interval));								
				} else {
					appState.getSettings().removeParameter("liveTrackingInterval");
				}
				closeDialog();
			} else if ("newSport".equals(command)){
				if (arg != null && arg.length() > 0){
					// The entry is first turned into a store key, and a key already present is not
					// added twice; a new key is added, the list sorted and saved.
					String s = appState.getPlanStore().getKey(arg);
					if (!appState.getPlanStore().contains(s)) {								
						appState.getPlanStore().add(s);
						appState.getPlanStore().sortItems();
						appState.getPlanStore().save();						
					}
				}
				// Empty or duplicate input still comes back to the sport editor, with a training
				// menu as its parent.
				SportEditDialog edit = new SportEditDialog(false);
				edit.setParent(new TrainingMenu());
				dialogs.setScreen(edit);				
			} else if ("selectIB".equals(command)){
				// arg names the button and arg2 the handler to assign to it; without arg2 no
				// assignment happens, but the screen choice below still does.
				if (arg != null){
					if (arg2 != null){
						InfoButtonRegistry.getInstance().assignButton(arg, arg2, true);						
					}
					// Button names starting with "infoButtonGPS" or "infoButtonHRM" lead to the
					// GPS info or dashboard screen; any other button returns to its
					// ScreenNamePanel parent, refreshed.
					if (arg.startsWith("infoButtonGPS")){
						dialogs.setScreen(new GpsInfoScreen());
					} else if (arg.startsWith("infoButtonHRM")){
						dialogs.setScreen(new DashboardScreen());						
					}  else if (source.getParent() != null){
						((ScreenNamePanel)source.getParent()).refresh();
						dialogs.setScreen(source.getParent());									
					} else {
						closeDialog();
					}	
				} else {
					closeDialog();
				}
			} else if ("loadRouteFromURL".equals(command)){
				if (selection){
					((RouteDownloadSelectScreen)source.getParent()).startDownload();
					closeDialog();
				} else {
					dialogs.setScreen(source.getParent());										
				}
			} else if ("openWikipediaArticleInBrowser".equals(command)){
				// arg is opened only when it is longer than five characters.
				if (selection && arg != null && arg.length() > 5){
					AssetViewer.loadAsset(arg, false);
				}
				dialogs.setScreen(source.getParent());										
			} else if ("deleteRoute".equals(command)){
				// The file is deleted only on yes, and the route list is rebuilt afterwards in
				// both cases.
				if (selection && arg != null){
					Segment.deleteRouteFile(arg);
				}
				dialogs.setScreen(new RouteSelectScreen());										
			} else if ("sameWayBack".equals(command)){
				if (checkAccess(false) == false){
					closeDialog();
				} else {
					// Builds a route from the current session and makes it the active route, then
					// switches to page 3 before closing the dialog.
					Segment rt = new Segment(appState.getSession(), true, false);
					appState.getReportStore().setRoute(rt);
					switchScreen(UserScreen.userScreen3);
					closeDialog();
				}
			} else if ("navigateBack".equals(command)){
				if (checkAccess(true) == false){
					closeDialog();
				} else {
					// Without a first track point there is nothing to navigate back to, so the
					// dialog closes.
					TrackPoint tp = appState.getSession().getFirstPoint();
					if (tp != null){
						Waypoint wp = new Waypoint();
						wp.position = tp.position;
						wp.source = FolderType.temp;
						wp.title = "Track Start Position";
						dialogs.setScreen(new RouteOptionsMenu(wp,true));
					} else {
						closeDialog();
					}				
				} 
			} else if ("resetNavigation".equals(command)){
				// Clearing the route stops navigation; refresh then has no route marker to update.
				appState.getReportStore().setRoute(null);
				ScreenRenderer.getInstance().showMessage(Translations.getString(172), Translations.getString(171));					
			} else {
				// Unknown commands, and "returnToParent" with no parent, end here and close the
				// dialog.
				closeDialog();
			}
		}
	}

	/**
	 * Centres the map on the point when a map chart exists, and does nothing otherwise.
	 */
	public void setMapOverlay(GeoPoint point) {
		MapPainter m = getMapView();
		if (m != null) {		
			m.setViewport(point);
		}
	}

	
	/**
	 * Synchronized so that two concurrent reloads cannot interleave the translation load with the
	 * label setup that depends on it.
	 */
	public synchronized void loadConfiguration(boolean force) {
		// Translations load once, unless force asks for a reload; every getString call below reads
		// the loaded strings, so the load has to come first.
		if (Translations.isLoaded() == false || force){
			Translations.load(AppContext.buildNumber);
		}
		// Text wrapping in ScreenRenderer is switched on only for the "HE" text language and is
		// reset for any other.
		if ("HE".equals(AppContext.getInstance().getRecorder().getTextLanguage())){
			ScreenRenderer.wrapText = true;
		} else {
			ScreenRenderer.wrapText = false;
		}
		// Pushes translated labels into the shared widget classes, so a reload with force also
		// refreshes them.
		UvKeyboard.configure(Translations.getString(3),Translations.getString(4), Translations.getString(5), Translations.getString(6), Translations.getString(7), Translations.getString(8), Translations.getString(9), Translations.getString(436));
		MenuScreen.setMenuStrings("", "", Translations.getString(73));
		StartTrainingScreen.setStrings(Translations.getString(437), Translations.getString(438), Translations.getString(148));
		DatePicker.setLabels(Translations.getString(100), Translations.getString(101), Translations.getString(102));
		// The plan store and screen type names are reloaded last, after the strings they may show
		// are in place.
		AppContext.getInstance().getPlanStore().reload();
		AppContext.getInstance().getScreenStore().loadTypeNames();
	}
	
	/**
	 * Drops the first 10 characters, the length of "userScreen", and parses the rest, e.g.
	 * userScreen12 gives 12; a name without that prefix throws.
	 */
	public int getScreenLevel(UserScreen key) {
		return Integer.parseInt(key.toString().substring(10));
	}
	
	/**
	 * Maps a page level to the name of its default registered grid layout; levels outside 1 to 15
	 * get "2x6", and every name returned is registered by registerScreenLayouts.
	 */
	public String getScreenLayout(int level){
		String defaultLayout = "2x6";
		switch (level) {
			case 1:
				defaultLayout = "1h+2x5";
				break;
			case 2:
				defaultLayout = "1x1";
				break;
			case 3:
				defaultLayout = "1+1x3+1h";
				break;
			case 4:
				defaultLayout = "1h2+2x5";
				break;
			case 5:
				defaultLayout = "1h+2x1";
				break;
			case 6:
				defaultLayout = "2/3+1/3";
				break;
			case 7:
				defaultLayout = "2x8";
				break;
			case 8:
				defaultLayout = "1h+2x6";
				break;
			case 9:
				defaultLayout = "2x1+2x4";
				break;
			case 10:
				defaultLayout = "2x2+2x4";
				break;

			case 11:
				defaultLayout = "2/3+1/3";
				break;
			case 12:
				defaultLayout = "2x8";
				break;
			case 13:
				defaultLayout = "1h+2x4";
				break;
			case 14:
				defaultLayout = "2x1+2x4";
				break;
			case 15:
				defaultLayout = "2x2+2x4";
				break;
			// Covers level 0, negative levels and levels above 15.
			default:
				defaultLayout = "2x6";
		}
		return defaultLayout;
	}

	/**
	 * Sets the map's default viewport to the given position.
	 */
	public void addMapLayer(GeoPoint position) {
		getMapView().setDefaultViewport(position);		
	}

	/**
	 * Returns true in every case except one: GPS not connected and enabling requested, where it
	 * returns whether the source started. Connected plus a disable request stops the
	 * source. The GPS source must not be null.
	 */
	public boolean toggleRecording(boolean enabled) {	
		TrackingSource src = AppContext.getInstance().getGpsSource();
		if (src.isConnected() && !enabled) {
			src.stop();
			enabled = true;
		} else if (!src.isConnected() && enabled) {
			enabled = src.start();
		} else {
			enabled = true;
		}
		return enabled;
	}

	/**
	 * postInvalidate may be called from a non-UI thread, which lets refresh and the worker threads
	 * request a repaint.
	 */
	public void invalidateView() {
		if (view != null){
			view.postInvalidate();
		}
	}

	/**
	 * Resets a page to its default layout by writing the default into the saved setting, e.g.
	 * level 2 stores "1x1" under "userScreen2Layout".
	 */
	public void setScreenLayout(int level) {
		String layout = getScreenLayout(level);
		saveScreenLayout(level, layout);
	}


	/**
	 * Clears any open dialog before showing the page, updates screenState to the new page number,
	 * and then hands the rest of the switch to a ScreenSwitchThread behind the progress indicator;
	 * initScreens must have created screenState.
	 */
	public void switchScreen(UserScreen userScreen) {
		this.dialogs.clearScreen();
		showScreen(userScreen);
		screenState.setScreenNumber(getScreenLevel(userScreen));
		ProgressHelper.show();
		new ScreenSwitchThread(this).start();
	}

	/**
	 * Same pattern as toggleRecording, applied to the provider returned by getUnitFormat:
	 * connected plus a disable request disconnects, disconnected plus an enable request returns
	 * whether connect succeeded, and every other case returns true.
	 */
	public boolean toggleBackgroundTracking(boolean enabled) {	
		HeartRateProvider hrm = AppContext.getInstance().getUnitFormat();
		if (hrm.isConnected() && !enabled) {
			hrm.disconnect();
			enabled = true;
		} else if (!hrm.isConnected() && enabled) {
			enabled = hrm.connect();
		} else {
			enabled = true;
		}
		return enabled;
	}

	/**
	 * With retryCount 4 every page gets "1h+2x3" whatever is saved; otherwise a missing or empty
	 * saved value falls back to the page's default from getScreenLayout.
	 */
	public String loadScreenLayout(int level) {
		String grid = "1h+2x3";
		if (AppState.retryCount != 4){
			grid = appState.getSettings().getParameter("userScreen" + level + "Layout", "");
			if (grid == null || grid.length() == 0){
				grid = getScreenLayout(level);
			}
		}
		return grid;
	}

	/**
	 * Acts as start/stop toggle: a running timer is stopped on a worker thread, otherwise a start
	 * event is recorded and announced.
	 */
	public void startTraining() {
		// retryCount below 4 only shows a message and changes nothing.
		if (AppState.retryCount < 4){
			ScreenRenderer.getInstance().showMessage(Translations.getString(613), Translations.getString(733));
		} else {
			TrainingProfile profile = appState.getSession();
			appState.getSession().notUploaded = true;
	    	appState.getSession().notUploadedGpsies = true;
	    	appState.getSession().notUploadedOsm = true;
			// Stopping is handed to a StopTrainingThread behind the progress indicator.
			if (profile.getTimer().isRunning()){
				ProgressHelper.show();
				new StopTrainingThread(this).start();
			} else {
				// Resetting the last speak time before the start announcement gives the voice
				// engine a fresh timing base for the new session.
				TalkingInformationEngine.getInstance().resetLastSpeakTime();
				profile.addEvent(RecordType.TrainingStart, false);
				if (AppContext.getInstance().getRecorder().isVibrationEnabled()){
					VibratorHelper.vibrate();
				}
				TalkingInformationEngine.getInstance().speak(Strings.getLine(137) + " " + Strings.getLine(774), true, false);
				PaceAlertNotifier.getInstance().reset();
				profile.saveProfile();
			}
			// Runs after both starting and stopping, so the calendar is rebuilt in either case.
			TrainingCalendar.getInstance().markDirty();
		}
	}

	/**
	 * Each call to enable acquires the screen wake lock and each call to disable releases it, so
	 * calls are expected to come in pairs.
	 */
	public void setKeepAwake(boolean enable) {
		if (screenWakeLock != null){
			if (enable)
				screenWakeLock.acquire();
			else
				screenWakeLock.release();
		}
		// The backlight preference is updated even when no screen wake lock was supplied.
		appState.getRecorder().setKeepBacklightTurnedOn(enable);		
	}

	/**
	 * Records a lap event on the current session and has the voice engine announce it.
	 */
	public void addLap() {
		TrainingProfile profile = appState.getSession();
		profile.addEvent(RecordType.Lap, false);
		TalkingInformationEngine.getInstance().announceLap(profile);
	}

	/**
	 * Acquires and immediately releases the CPU wake lock; synchronized so that concurrent pulses
	 * do not interleave the two calls.
	 */
	public synchronized void pulseWakeLock(int delay) {
		if (cpuWakeLock != null){
			cpuWakeLock.acquire();
			cpuWakeLock.release();
		}
	}

	/**
	 * Shows the same denial message as startTraining and returns false when access is refused;
	 * callers only need to close their dialog.
	 */
	boolean checkAccess(boolean configureAccess) {
			boolean access = true; 
			if (configureAccess){
				// With configureAccess set, access needs retryCount 5 or above, e.g. 4 is refused
				// and 6 is allowed.
				if (AppState.retryCount < 5) access = false;
			} else {
				LicenseManager lic = new LicenseManager();
				long time = lic.computeDaysLeft();
				// Without configureAccess, access is refused only when days left are negative and
				// the stored code is below 5; either condition alone still allows access.
				if (time < 0 && lic.readStoredCode() < 5){ 
					access = false;
				}
			}
			if (access == false){
				ScreenRenderer.getInstance().showMessage(Translations.getString(613), Translations.getString(733));
			}
			return access;
	}

	/**
	 * Shows progress and hands the reset to a ResetTrainingThread, so the caller returns at once.
	 */
	public void startLoadingTask() {
		ProgressHelper.show();		
		new ResetTrainingThread(this).start();
	}

	/**
	 * The old session is stopped and published before it is replaced by an empty TrainingProfile.
	 */
	public void resetTraining() {
		TrainingProfile trainingProfile = appState.getSession();
		trainingProfile.stopTraining();
		trainingProfile.publishLive();
		appState.setSession(new TrainingProfile());
		TrainingCalendar.getInstance().markDirty();
	}

	/**
	 * Only a configured but disconnected GPS source adds a no-position point; no source at all
	 * adds nothing.
	 */
	public void refreshTrainingState() {
		TrackingSource gps = appState.getGpsSource();
		if (gps != null && !gps.isConnected()){
			appState.getSession().addNoPositionPoint();										
		}		
	}

	/**
	 * Same sequence as the null-key case in onChoice: clear the dialog, repaint the root page,
	 * then ask the Android view to redraw.
	 */
	void closeDialog(){
		dialogs.clearScreen();
		dialogs.repaintRoot();
		invalidateView();
	}

	/**
	 * Must be called for the overlay thread to exist; this method only constructs it.
	 */
	public void initOverlay(){
		overlay = new UpdaterThread(this);		
		
	}

	/**
	 * Sets retryCount, registers layouts, builds the fifteen panels, shows the start page, and
	 * then decides which startup dialog, if any, opens on top.
	 */
	public void initScreens() {
		LicenseManager lic = new LicenseManager();
		// A retryCount of 4 is kept; any other value is replaced by the stored code, which becomes
		// 6 while the stored code is below 4 and the days left are zero or more.
		if (AppState.retryCount != 4){
			AppState.retryCount = lic.readStoredCode();	
			if (lic.readStoredCode() < 4){
				long time = lic.computeDaysLeft();
				if (time >= 0){
					AppState.retryCount = 6;
				}
			}			
		}
		// Registered before the panels are built and before loadScreenLayout names can be resolved
		// to layouts.
		registerScreenLayouts();
		
		this.screenState = new DashboardScreen2();
		// Panel i gets level i+1, so screens[0] is level 1, matching the level-1 indexing in
		// getScreen and showScreen.
		for (int i=0; i < screens.length; i++){
			screens[i] = new RouteHeaderPanel(screenState, i+1);
		}
		
		// An unknown stored name falls back to userScreen1 through parseScreen.
		String scr = appState.getSettings().getParameter("lastScreen", "userScreen1");
		UserScreen firstScreen = parseScreen(scr);
		
		// With retryCount 4 the last page is ignored and page 1 is always shown.
		if (AppState.retryCount == 4){
			firstScreen =parseScreen("userScreen1");
		}
		this.showScreen(firstScreen);
		// screenState's page number is set to the requested level even when showScreen redirected
		// a page above 6 to page 1.
		this.screenState.setScreenNumber(this.getScreenLevel(firstScreen));

		// A stored code below 4 opens the LicenseScreen on top of the first screen.
		if (lic.readStoredCode() < 4){
			this.dialogs.setScreen(new LicenseScreen());
		}
		
		
		// Only constructed; the instance is not stored.
		new StartupChecker();
		
		// A non-null lock directory means a training directory was left locked; a profile is
		// pointed at it, but that profile is not stored here.
		String lockDir = TrainingProfile.readLock();
		if (lockDir != null){	            	
    		TrainingProfile profile = new TrainingProfile();
    		profile.setTrainingDir(lockDir);
		}

		// The wizard takes priority. The sport dialog appears only once the wizard has been
		// completed and selecting the sport on start-up is on.
		if (!appState.getSettings().getBooleanParameter(ConfigWizard.doneKey, false)){
			// Restarting the wizard leaves the sport dialog unshown, even when selecting the sport
			// on start-up is on.
			ConfigWizard.getInstance().restartWizard();	            	
		} else {
            if (appState.getRecorder().isSelectSportOnStartup()){
            	this.dialogs.setScreen(new SportEditDialog(false));	            		            	
            }
		}

	}
	

	
	/**
	 * Converts a stored page name to the enum, mapping any unknown name to userScreen1 instead of
	 * throwing.
	 */
	public static UserScreen parseScreen(String value){
		
		UserScreen result = null;
		try {
			result = UserScreen.valueOf(value);
		} catch (IllegalArgumentException e){
			result = UserScreen.userScreen1;
		}
		return result;
	}

	/**
	 * Shutdown work runs on a ShutdownThread behind the progress indicator, so the caller returns
	 * at once.
	 */
	public void quit() {
		ProgressHelper.show();		
		new ShutdownThread(this).start();
	}

	
	/**
	 * Builds the page key from currentScreen, in the same "userScreen" form that getScreenLevel
	 * and the page menu use; showScreen must have run first.
	 */
	public String getCurrentScreenKey(){
		return "userScreen" + currentScreen.getHeight2();
	}

	/**
	 * Registers every named grid layout with NamedRegistry; the name is the key that settings and
	 * getScreenLayout refer to, and each layout is given three pairs of counts, each pair followed
	 * by a short array.
	 */
	void registerScreenLayouts(){
		// Layout names must match the strings stored under "userScreenNLayout" exactly, or the
		// saved layout will not resolve.
		NamedRegistry.register(new GridLayout("1x1",
				1, 1, new short[] { 0, 0, 1, 1 },
				1, 1, new short[] { 0, 0, 1, 1 },
				1, 1, new short[] { 0, 0, 1, 1 }));
		NamedRegistry.register(new GridLayout("1x2",
				1, 2, new short[] { 0, 0, 1, 1, 0, 1, 1, 1 }, 
				1, 2, new short[] { 0, 0, 1, 1, 0, 1, 1, 1 }, 
				2, 1, new short[] { 0, 0, 1, 1, 1, 0, 1, 1 }));
		NamedRegistry.register(new GridLayout("2/3+1/3", 
				1, 3, new short[] { 0, 0, 1, 2, 0, 2, 1, 1 }, 
				1, 3, new short[] { 0, 0, 1, 2, 0, 2, 1, 1 }, 
				1, 3, new short[] { 0, 0, 1, 2, 0, 2, 1, 1 }));
		NamedRegistry.register(new GridLayout("1x6", 
				1, 6, new short[] { 0, 0, 1, 1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1, 0, 4, 1, 1, 0, 5, 1, 1 }, 
				1, 4, new short[] { 0, 0, 1, 1, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1 }, 
				2, 3, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x2", 
				2, 2, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }, 
				2, 2, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }, 
				2, 2, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x3", 
				2, 3, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1 }, 
				2, 2, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1 }, 
				3, 2, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x4", 
				2, 4, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1 }, 
				2, 3, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1 }, 
				3, 3, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x5", 
				2, 5, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1 }, 
				3, 3, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1 }, 
				3, 4, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x6", 
				2, 6, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				2, 4, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1 }, 
				3, 4, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x7", 
				2, 7, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1 }, 
				2, 5, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1 }, 
				3, 5, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x8", 
				2, 8, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1 }, 
				2, 6, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				3, 6, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 2, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1, 1 }));
		// "1h+2x3" is also the fixed layout returned by loadScreenLayout when retryCount is 4.
		NamedRegistry.register(new GridLayout("1h+2x3", 
				2, 6, new short[] { 0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				2, 4, new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1 }, 
				3, 6, new short[] { 0, 0, 2, 6, 2, 0, 1, 1, 2, 1, 1, 1, 2, 2, 1, 1, 2, 3, 1, 1, 2, 4, 1, 1, 2, 5, 1, 1 }));		
		NamedRegistry.register(new GridLayout("1h+2x1", 
				2, 5, new short[] { 0, 0, 2, 4, 0, 4, 1, 1, 1, 4, 1, 1 }, 
				2, 4, new short[] { 0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1 }, 
				3, 4, new short[] { 0, 0, 3, 3, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1 }));		
		NamedRegistry.register(new GridLayout("1+1x3+1h", 
				5, 6, new short[] { 0, 0, 3, 3, 3, 0, 2, 1, 3, 1, 2, 1, 3, 2, 2, 1, 0, 3, 5, 3 }, 
				5, 5, new short[] { 0, 0, 3, 3, 3, 0, 2, 1, 3, 1, 2, 1, 3, 2, 2, 1, 0, 3, 5, 2 }, 
				6, 4, new short[] { 0, 0, 3, 3, 0, 3, 2, 1, 2, 3, 2, 1, 4, 3, 2, 1, 3, 0, 3, 3 }));
		NamedRegistry.register(new GridLayout("1h+2x4", 
				2, 5, new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1 }, 
				2, 4, new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1 }, 
				3, 4, new short[] { 0, 0, 3, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1 }));
		NamedRegistry.register(new GridLayout("1h+2x5", 
				2, 6, new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				2, 5, new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1 }, 
				3, 5, new short[] { 0, 0, 3, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }));
		NamedRegistry.register(new GridLayout("1h+2x6", 
				2, 7, new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1 }, 
				2, 5, new short[] { 0, 0, 2, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				3, 5, new short[] { 0, 0, 3, 1, 0, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }));
		NamedRegistry.register(new GridLayout("3h+2x3", 
				2, 6, new short[] { 0, 0, 2, 1, 0, 1, 2, 1, 0, 2, 2, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				2, 4, new short[] { 0, 0, 2, 1, 0, 1, 2, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1 }, 
				3, 4, new short[] { 0, 0, 2, 1, 2, 0, 1, 1, 0, 1, 2, 1, 2, 1, 1, 1, 0, 2, 2, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1 }));
		NamedRegistry.register(new GridLayout("1h2+2x4", 
				2, 6, new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				2, 5, new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1 }, 
				3, 5, new short[] { 0, 0, 3, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }));
		NamedRegistry.register(new GridLayout("1h2+2x5", 
				2, 7, new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1 }, 
				2, 6, new short[] { 0, 0, 2, 2, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				3, 6, new short[] { 0, 0, 3, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x2+2x4", 
				2, 8, new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 0, 2, 1, 2, 1, 2, 1, 2, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1 }, 
				2, 6, new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 0, 2, 1, 2, 1, 2, 1, 2, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				3, 5, new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 2, 0, 1, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }));
		NamedRegistry.register(new GridLayout("1x7+1b+1x3", 
				2, 7, new short[] { 0, 0, 1, 1, 1, 0, 1, 4, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1, 0, 4, 1, 1, 0, 5, 1, 1, 0, 6, 1, 1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 6, 1, 1 }, 
				2, 7, new short[] { 0, 0, 1, 1, 1, 0, 1, 4, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1, 0, 4, 1, 1, 0, 5, 1, 1, 0, 6, 1, 1, 1, 4, 1, 1, 1, 5, 1, 1, 1, 6, 1, 1 }, 
				3, 5, new short[] { 0, 0, 1, 1, 1, 0, 1, 5, 0, 1, 1, 1, 0, 2, 1, 1, 0, 3, 1, 1, 0, 4, 1, 1, 2, 0, 1, 1, 2, 1, 1, 1, 2, 2, 1, 1, 2, 3, 1, 1, 2, 4, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x2b+2x4", 
				2, 8, new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 0, 2, 1, 2, 1, 2, 1, 2, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1 }, 
				2, 6, new short[] { 0, 0, 1, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 2, 1, 1, 1, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				4, 6, new short[] { 0, 0, 2, 2, 2, 0, 2, 2, 0, 2, 2, 2, 2, 2, 2, 2, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1, 3, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1, 1, 3, 5, 1, 1 }));
		NamedRegistry.register(new GridLayout("2x1+2x4", 
				2, 8, new short[] { 0, 0, 1, 4, 1, 0, 1, 4, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1 }, 
				2, 6, new short[] { 0, 0, 1, 4, 1, 0, 1, 4, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1 }, 
				3, 5, new short[] { 0, 0, 1, 2, 1, 0, 1, 2, 2, 0, 1, 2, 0, 2, 1, 1, 1, 2, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 2, 4, 1, 1 }));
		NamedRegistry.register(new GridLayout("1hh+2x4", 
				2, 7, new short[] { 0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1, 0, 5, 1, 1, 1, 5, 1, 1, 0, 6, 1, 1, 1, 6, 1, 1 }, 
				2, 5, new short[] { 0, 0, 2, 3, 0, 3, 1, 1, 1, 3, 1, 1, 0, 4, 1, 1, 1, 4, 1, 1 }, 
				3, 4, new short[] { 0, 0, 2, 3, 2, 0, 1, 1, 2, 1, 1, 1, 2, 2, 1, 1, 0, 3, 1, 1, 1, 3, 1, 1, 2, 3, 1, 1 }));		
		NamedRegistry.register(new GridLayout("1hh+2x1", 
				2, 10, new short[] { 0, 0, 2, 9, 0, 9, 1, 1, 1, 9, 1, 1 }, 
				2, 8, new short[] { 0, 0, 2, 7, 0, 7, 1, 1, 1, 7, 1, 1 }, 
				3, 7, new short[] { 0, 0, 3, 6, 0, 6, 1, 1, 1, 6, 1, 1, 2, 6, 1, 1 }));		
		NamedRegistry.register(new GridLayout("1hh+2x2", 
				2, 10, new short[] { 0, 0, 2, 8, 0, 8, 1, 1, 1, 8, 1, 1, 0, 9, 1, 1, 1, 9, 1, 1 }, 
				2, 8, new short[] { 0, 0, 2, 6, 0, 6, 1, 1, 1, 6, 1, 1, 0, 7, 1, 1, 1, 7, 1, 1 }, 
				3, 6, new short[] { 0, 0, 3, 5, 0, 5, 1, 1, 1, 5, 1, 1, 2, 5, 1, 1 }));		
		NamedRegistry.register(new GridLayout("1h+2x1+2x2", 
				2, 9, new short[] { 0, 0, 2, 2, 0, 2, 1, 5, 1, 2, 1, 5, 0, 7, 1, 1, 1, 7, 1, 1, 0, 8, 1, 1, 1, 8, 1, 1 }, 
				2, 8, new short[] { 0, 0, 2, 2, 0, 2, 1, 5, 1, 2, 1, 5, 0, 7, 1, 1, 1, 7, 1, 1 }, 
				6, 7, new short[] { 0, 0, 6, 2, 0, 2, 3, 4, 3, 2, 3, 4, 0, 6, 2, 1, 2, 6, 2, 1, 4, 6, 2, 1 }));		
	}


	/**
	 * Returns an empty GeoPoint before initScreens has run or when there is no map chart;
	 * otherwise returns the map's current viewport.
	 */
	public GeoPoint getCurrentRoute() {
		if (screenState == null) return new GeoPoint();
		MapPainter m = getMapView();
		if (m == null) return new GeoPoint();
		return m.getViewport();
	}


	/**
	 * Same guards as getCurrentRoute, but returns the map's last viewport instead of the current
	 * one.
	 */
	public GeoPoint getSecondaryRoute() {
		if (screenState == null) return new GeoPoint();
		MapPainter m = getMapView();
		if (m == null) return new GeoPoint();
		return m.getLastViewport();
	}


	/**
	 * Looks up the handler registered as "map" and casts its chart to MapPainter; callers
	 * null-check the result.
	 */
	MapPainter getMapView() {	
		return	(MapPainter) InfoButtonRegistry.getInstance().findHandler("map").getChart();
	}

	/**
	 * Calls readSettings on the map when one exists and then loads the StatsChart settings; it
	 * does not stop any thread or release wake locks.
	 */
	public void shutdown() {
		MapPainter m = getMapView();
		if (m != null){
			m.readSettings();
		}
		StatsChart.loadSettings();
	}


}
