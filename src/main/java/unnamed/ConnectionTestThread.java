package unnamed;

/**
 * A ConnectionTestThread runs the account registration and 
 * updates the UI once done.
 */
final class ConnectionTestThread extends Thread {
	
	final ConfigWizard wizard;
	
	ConnectionTestThread(ConfigWizard w) {
		wizard = w;
	}
	
	public void run() {
		
		UserProfile s2 = AppContext.getInstance().getSettings();
		ScreenRenderer app = ScreenRenderer.getInstance();
		
		AccountRegistrar registrar = new AccountRegistrar();
		
		int status = 
			registrar.register(s2.userName, s2.password, s2.reservedText);
		
		// Progress is dismissed before any result message appears.
		ProgressHelper.dismiss();
		
		// Status 0 or below means failure, and the wizard asks for the account data again. Status 3
		// ends the wizard once its message is confirmed. Any other value shows nothing.
		if(status <= 0) {
			wizard.step = 100;
			app.showWarning("configWizardConnectionFailedTryAgain", 
				"sports.example", Translations.getString(742));
		} else if(status == 1) {
			app.showMessage("sports.example", Translations.getString(743));
		} else if(status == 2) {
			app.showMessage("sports.example", Translations.getString(744));
		} else if(status == 3) {
			wizard.step = 999;
			app.showMessage("configWizardNextStep", 
				"sports.example", Translations.getString(745));
		}
	}
}
