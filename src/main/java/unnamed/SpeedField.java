/*
 * Display field that formats the speed of the session's last recorded point with the default short
 * distance format.
 */
package unnamed;

public class SpeedField extends ColorWidget {

	public SpeedField() {
		super("speed", 63);
	}

	@Override
	public String getValue() {
		TrainingProfile activity = AppContext.getInstance().getSession();
		return UnitFormat.formatDistanceShortDefault(activity.getLastPoint().speed);
	}
}
