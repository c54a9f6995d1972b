package unnamed;

/**
 * Live tracking settings: the ping interval, whether it is kept for the next start, and a test
 * ping. OK and Cancel report "setLiveTrackingInterval" with true and false.
 */
public class LiveTrackingDialog extends ItemListPanel {

	/**
	 * Ping intervals in seconds; 0 switches live tracking off.
	 */
	static final int[] intervals = new int[] {0, 30, 60, 120, 300, 600};
	Choice intervalChoice;
	CheckBoxItem rememberToggle;
	LabelCell testItem;

	public LiveTrackingDialog() {
		super("setLiveTrackingInterval", Translations.getString(187), "-",
				Translations.getString(148), Translations.getString(88));
		String[] labels = new String[intervals.length];
		int current = 0;
		for (int i = 0; i < intervals.length; i++) {
			labels[i] = intervals[i] == 0 ? "-" : UnitFormat.formatSeconds(intervals[i]);
			if (intervals[i] == PingService.getInstance().getInterval())
				current = i;
		}
		intervalChoice = new Choice("interval", Translations.getString(197), labels, current);
		addItem(intervalChoice);
		// The interval counts as kept while a non-zero value is stored.
		rememberToggle = new CheckBoxItem("remember", Translations.getString(198));
		rememberToggle.setChecked(AppContext.getInstance().getSettings().getIntParameter("liveTrackingInterval", 0) != 0);
		addItem(rememberToggle);
		testItem = new LabelCell("test", "trcdl", "<" + Translations.getString(200) + ">");
		addItem(testItem);
	}

	public int getIntervalSeconds() {
		return intervals[intervalChoice.getSelectedIndex()];
	}

	public boolean isSettingsSaved() {
		return rememberToggle.isChecked();
	}

	@Override
	public void onSample(Region2 ev) {
		if (ev == testItem) {
			// ReturnToParentTask enables the buttons again when the ping has returned.
			okButton.setEnabled(false);
			cancelButton.setEnabled(false);
			ProgressHelper.show();
			new ReturnToParentTask(this).start();
		} else if (ev == okButton || ev == cancelButton || ev == scrollUpButton || ev == scrollDownButton) {
			super.onSample(ev);
		}
	}
}
