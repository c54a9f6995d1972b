/*
 * Shows the session's avgSpeedTotal through the short default distance format.
 */
package unnamed;

public class AvgSpeedTotalWidget extends ColorWidget {

	public AvgSpeedTotalWidget() {
		super("avgSpeedTotal", 359);
	}

	public String getValue() {
		return UnitFormat.formatDistanceShortDefault(AppContext.getInstance().getSession().avgSpeedTotal);
	}

}
