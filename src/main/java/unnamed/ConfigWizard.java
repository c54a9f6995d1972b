package unnamed;

/**
 * First-run wizard: language (SettingsMenu2), the question whether to register an account
 * (ConfirmDialog), then user name, password and e-mail, registered by ConnectionTestThread.
 * Each input dialog reports "configWizardNextStep" with the typed text, which Feedback passes to
 * runStep. Once finished, doneKey is stored and the wizard is not shown again.
 */
public class ConfigWizard {

	public static final String doneKey = "configWizardDone";

	static ConfigWizard instance;

	public static synchronized ConfigWizard getInstance() {
		if (instance == null)
			instance = new ConfigWizard();
		return instance;
	}

	/**
	 * 0 = language, 1 = account question, 2 = account declined; from 100 on the account steps,
	 * where an even step asks for an input and the odd step after it takes the answer; 999 = done.
	 * ConnectionTestThread sets 100 to ask for the account data again after a failed
	 * registration, and 999 to end the wizard after a successful one.
	 */
	int step = 0;

	/**
	 * Continues at the current step; SettingsMenu2 and ConfirmDialog call it after their step.
	 */
	public void restartWizard() {
		if (step == 0) {
			step = 1;
			ScreenRenderer.getInstance().setScreen(new SettingsMenu2());
		} else if (step == 1) {
			step = 2;
			ScreenRenderer.getInstance().setScreen(new ConfirmDialog());
		} else
			goToStep(999);
	}

	public void goToStep(int n) {
		step = n;
		runStep(null);
	}

	/**
	 * arg is the text typed in the last input dialog, null when it was cancelled or when a
	 * message was confirmed. A cancelled input ends the wizard.
	 */
	public void runStep(String arg) {
		UserProfile settings = AppContext.getInstance().getSettings();
		AccountRegistrar registrar = new AccountRegistrar();
		switch (step) {
		case 100:
			ask(101, Translations.getString(736), settings.userName);
			break;
		case 101:
			if (arg == null)
				goToStep(999);
			else if (!registrar.isValidUsername(arg))
				askAgain(100, Translations.getString(739));
			else {
				settings.userName = arg;
				ask(103, Translations.getString(737), "");
			}
			break;
		case 102:
			ask(103, Translations.getString(737), "");
			break;
		case 103:
			if (arg == null)
				goToStep(999);
			else if (!registrar.isValidPassword(arg))
				askAgain(102, Translations.getString(740));
			else {
				settings.password = arg;
				ask(105, Translations.getString(738), settings.reservedText);
			}
			break;
		case 104:
			ask(105, Translations.getString(738), settings.reservedText);
			break;
		case 105:
			if (arg == null)
				goToStep(999);
			else if (!registrar.isValidEmail(arg))
				askAgain(104, Translations.getString(741));
			else {
				settings.reservedText = arg;
				// The wizard counts as done here, because ConnectionTestThread does not call it
				// back when the server refuses the account (statuses 1 and 2).
				settings.setParameter(doneKey, "true");
				settings.save();
				ProgressHelper.show();
				new ConnectionTestThread(this).start();
			}
			break;
		case 999:
			settings.setParameter(doneKey, "true");
			settings.save();
			Feedback.getInstance().closeDialog();
			break;
		}
	}

	void ask(int nextStep, String title, String text) {
		step = nextStep;
		ScreenRenderer.getInstance().setScreen(new TextInputDialog("configWizardNextStep", title, text, Translations.getString(148)));
	}

	/**
	 * Shows why the input was refused; its OK runs the asking step again.
	 */
	void askAgain(int askStep, String message) {
		step = askStep;
		ScreenRenderer.getInstance().showMessage("configWizardNextStep", Translations.getString(747), message);
	}
}
