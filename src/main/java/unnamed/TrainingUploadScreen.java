/*
 * Upload screen with a status text above a progress bar. OK checks the stored user name and
 * password, validates the login, then runs the upload on a new thread with this object as its
 * Runnable. Cancel stops the uploader, interrupts that thread and notifies the listener; the back
 * key acts as Cancel.
 */
package unnamed;

/**
 * A TrainingUploadScreen checks the login of the user and uploads
 * the current training. 
 */
public class TrainingUploadScreen extends MapScreen implements Runnable {
		
	ProgressBar progressView = new ProgressBar();

	MultiLineTextView statusLabel = new MultiLineTextView(Translations.getString(204));
	
	TrackUploader uploader = null;
	
	Thread uploadThread;

	public TrainingUploadScreen() {
		super("", Translations.getString(202), 
			Translations.getString(203), Translations.getString(88),
			new ChildContainer());
						
			parentScreen.setColor(color);
			parentScreen.addChild(statusLabel);
			parentScreen.addChild(progressView);
	}
	
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		
		int margin = ScreenRenderer.scale(4);
		// The status text fills the top inset by a margin; the progress bar sits seven margins
		// below it.
		statusLabel.setBounds(parentScreen.getX() + margin, parentScreen.getY() + 
				margin, parentScreen.getWidth() - 2 * margin, ScreenRenderer.scale(80));
		
		progressView.setBounds(parentScreen.getX() + margin,
			parentScreen.getY() + statusLabel.getHeight() + (7 * margin), 
			parentScreen.getWidth() - 2 * margin, ScreenRenderer.scale(30));
	}
	
	public void onSample(Region2 event) {
		// The null check on uploader lets OK start only one upload per screen.
		if(event == leftButton && uploader == null) { 		// OK Button
			
			leftButton.setEnabled(false);
			
			String username = AppContext.getInstance().getSettings().userName;
			String password = AppContext.getInstance().getSettings().password;
			
			if(username == null || password == null ||
			   username.length() == 0 || password.length() == 0) {
				ScreenRenderer.getInstance().showMessage(
					Translations.getString(205), 
					Translations.getString(206));
				return;
			}
						
			// null means the login was accepted; any other string is shown as the reason.
			String validationResult = 
				new LoginValidator().validateLogin(
					username, password, RouteProvider.GPSSPORT);
			
			if (validationResult != null) {
				ScreenRenderer.getInstance().showMessage(
						Translations.getString(205), 
						validationResult);
				return;
			}

			uploader = new TrackUploader(AppContext.getInstance().getSession(), progressView, false, RouteProvider.GPSSPORT);
			uploadThread = new Thread(this); // call run()
			uploadThread.start();
		}
		
		if (event == rightButton) { 	// Cancel Button
			// Cancel does nothing without a listener; with one, any running upload is cancelled
			// and interrupted, and the listener is notified either way.
			if (null != listener) {
				if (null != uploader) {
					uploader.cancel();
					if (null != uploadThread) {
						try {
							uploadThread.interrupt();
						} catch (Exception e) {
							// ignored...
						}
					}
				}
				listener.onFlagChanged("", true );
			}
		}		
	}
	
	public boolean onKeyUp(char keyChar, int keyCode, boolean j2me) { 
		// Key code 4 presses Cancel.
		if(keyCode == 4) {		
			if(rightButton != null) {
				rightButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(keyChar, keyCode, j2me);
	}
	
	/**
	 * Runs on uploadThread, not the UI thread. The outcome is shown as the upload screen shows it,
	 * the destination named by the first of the upload destinations (text 539).
	 */
	public void run() {
		boolean result = uploader.upload();
		// The pipe in the split is escaped because split takes a regex; if text 539 has no pipe,
		// the whole text replaces $d.
		if (result)
			ScreenRenderer.getInstance().showMessage(Translations.getString(424),
					Translations.getString(426).replace("$d", Translations.getString(539).split("\\|")[0]));
		else
			ScreenRenderer.getInstance().showMessage(Translations.getString(424),
					Translations.getString(425) + ": " + uploader.getErrorMessage());
	}
}
