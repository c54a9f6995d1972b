/*
 * Display field that formats the current session's active time, held in milliseconds, as
 * elapsed-time text.
 */
package unnamed;

public class ActiveTimeField extends ColorBarItem {

	public ActiveTimeField() {
		super("activeTime", 226);
	}

	@Override
	public String getValue() {
		TrainingProfile activity = AppContext.getInstance().getSession();
		return UnitFormat.formatElapsed(activity.activeTimeMs);
	}
}
