/*
 * Background thread that runs a PingService ping and shows the result in a "returnToParent"
 * StartTrainingScreen parented to the dialog. It then re-enables the dialog's OK and Cancel
 * buttons and dismisses the progress indicator.
 */
package unnamed;

final class ReturnToParentTask extends Thread {
	final LiveTrackingDialog parent;

	ReturnToParentTask(LiveTrackingDialog parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void run() {
		String result = PingService.getInstance().ping();

		StartTrainingScreen cd = new StartTrainingScreen(1, "returnToParent", Translations.getString(212), result);
		cd.setParent(parent);
		
		parent.okButton.setEnabled(true);
		parent.cancelButton.setEnabled(true);
		
		ScreenRenderer.getInstance().setScreen(cd);
		ProgressHelper.dismiss();
	}
}
