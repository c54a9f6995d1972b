/*
 * Display field that formats the current session's maximum speed with the default short distance
 * format.
 */
package unnamed;

public class MaxSpeedField extends ColorWidget {

	public MaxSpeedField() {
		super("maxSpeed", 363);
	}

	@Override
	public String getValue() {
		TrainingProfile activity = AppContext.getInstance().getSession();
		return UnitFormat.formatDistanceShortDefault(activity.maxSpeed);
	}
}
