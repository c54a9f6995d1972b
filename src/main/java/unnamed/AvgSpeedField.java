/*
 * Shows the session's avgSpeedActive value through UnitFormat's short distance formatter.
 */
package unnamed;

public class AvgSpeedField extends ColorWidget {

	public AvgSpeedField() {
		super("avgSpeedActive", 360);
	}

	@Override
	public String getValue() {
		return UnitFormat.formatDistanceShortDefault(AppContext.getInstance().getSession().avgSpeedActive);
	}
	
	
}
