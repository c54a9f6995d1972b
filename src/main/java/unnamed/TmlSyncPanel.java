/*
 * Downloads the current training plan file. The left button reads the stored login and, if both
 * parts are non-empty, starts a background thread. That thread validates the login, downloads into
 * the plan directory as _current_.tml and, on success, installs a fresh TrainingPlan and marks the
 * calendar dirty. The right button or the back key cancels a running download and notifies the
 * listener. syncing, cancelled and uploader are shared between the UI thread and the download
 * thread.
 */
package unnamed;

import java.io.File;

public class TmlSyncPanel extends MapScreen implements Runnable {
	
	public TmlSyncPanel() {
		super("", Translations.getString(523), Translations.getString(524), Translations.getString(88), new ChildContainer());
		setColor(ScreenRenderer.highlightColor);
		parentScreen.setColor(color);
		parentScreen.addChild(statusLabel);
		parentScreen.addChild(syncProgress);
	}
	
	ProgressBar syncProgress = new ProgressBar();
	MultiLineTextView statusLabel = new MultiLineTextView(Translations.getString(525));
	
	/** true once the sync thread has started */
	boolean syncing = false;
	/**
	 * Volatile because the UI thread sets it while the download thread reads it.
	 */
	volatile boolean cancelled = false;
	
	String syncUser;
	String syncPassword;
	
	Thread syncThread;

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		int n = ScreenRenderer.scale(4);
		// The label sits at the top with a margin of n, and the progress bar goes below it with a
		// gap of 3n.
		statusLabel.setBounds(parentScreen.getX() + n, parentScreen.getY() + n * 1, parentScreen.getWidth() - n * 2, ScreenRenderer.scale(100));
		syncProgress.setBounds(parentScreen.getX() + n, parentScreen.getY() + statusLabel.getHeight() + n * 3, parentScreen.getWidth() - n * 2, ScreenRenderer.scale(30));
	}
	
	@Override
	public void onSample(Region2 source) {
		if (source == leftButton && !syncing) {
			syncUser = AppContext.getInstance().getSettings().userName;
			syncPassword = AppContext.getInstance().getSettings().password;
			if (syncUser == null || syncPassword == null || syncUser.length() == 0 || syncPassword.length() == 0)
				ScreenRenderer.getInstance().showMessage(Translations.getString(205), Translations.getString(206));
			else {
				// Set before the thread starts, so a second press cannot start another download.
				syncing = true;
				syncThread = new Thread(this);
				syncThread.setName("syncTML");
				syncThread.start();
				leftButton.setEnabled(false);
			}
		}
		if (source == rightButton && listener != null) {
			if (syncing) {
				cancelled = true;
				// The thread is only interrupted and joined once the downloader exists, and the
				// join waits at most 5 seconds; the listener is notified in either case.
				if (uploader != null) {
					uploader.cancel();
					if (syncThread != null)
						try {
							syncThread.interrupt();
							syncThread.join(5000); 
						} catch (Exception e) {}
				}
			}
			listener.onFlagChanged("", true);
		}
	}

	@Override
	public boolean onKeyUp(char keyChar, int keyCode, boolean c1) {
		boolean ret = false;
		// back key
		if (keyCode == 4 && rightButton != null) {
			ret = true;
			rightButton.notifyListener();
		}
		if (!ret)
			ret = super.onKeyUp(keyChar, keyCode, c1);
		return ret;
	}
	
	TmlDownloader uploader = null;
	
	@Override
	public void run() {
		syncing = true;
		// validate user first
		LoginValidator validator = new LoginValidator();
		String msg = validator.validateLogin(syncUser, syncPassword, RouteProvider.GPSSPORT);
		if (msg != null) {
			ScreenRenderer.getInstance().showMessage(Translations.getString(205), msg);
		} else {
			// A cancel during validation ends the thread without a message.
			if (cancelled)
				return;
			
			String dataDir = TrainingPlan.getPlanDirectory();
			(new File(dataDir)).mkdirs();
			
			uploader = new TmlDownloader(syncProgress);
			boolean ok = uploader.download(-1, "_current_.tml", dataDir);
			// After a cancel, neither success nor failure is reported.
			if (!cancelled) {
				if (ok) {
					AppContext.getInstance().setSensors(new TrainingPlan(true));
					TrainingCalendar.getInstance().markDirty();
					ScreenRenderer.getInstance().showMessage(Translations.getString(523), Translations.getString(527));
				} else
					ScreenRenderer.getInstance().showMessage(Translations.getString(523), uploader.getErrorMessage());
			}
		}
	}
}
