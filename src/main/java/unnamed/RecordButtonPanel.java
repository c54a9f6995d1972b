package unnamed;

/**
 * Panel holding a single start/stop button sized to cover the panel's whole area. The button
 * starts a training, or stops the one being recorded.
 */
public class RecordButtonPanel extends RecordPanel {

	public RecordButtonPanel(){
		button.setText(Translations.getString(83));
		button.setCaption("grbRecGreen");
	}

	@Override
	public void onSample(Region2 r) {
		// Starts or stops only for this panel's button, and never while paused.
		if (AppState.paused) return;
		if (r == button) {
			Feedback.getInstance().startTraining();
			updateButtonLabel();
		}
	}

	/**
	 * The label and caption follow the training timer, as on StartStopControl's start button.
	 */
	void updateButtonLabel() {
		boolean rec = AppContext.getInstance().getSession().getTimer().isRunning();
		button.setText(rec ? Translations.getString(84) : Translations.getString(83));
		button.setCaption(rec ? "grbRecRed" : "grbRecGreen");
	}

	@Override
	public void onEnter() {
		updateButtonLabel();
		super.onEnter();
	}

}
