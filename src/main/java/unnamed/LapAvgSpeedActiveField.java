package unnamed;

public class LapAvgSpeedActiveField extends ColorWidget {

	public LapAvgSpeedActiveField() {
		super("lapAvgSpeedActive", 362);
	}

	/**
	 * Shows the average speed of the lap at activeIndex in the current session.
	 */
	@Override
	public String getValue() {
		TrainingProfile a = AppContext.getInstance().getSession();
		return UnitFormat.formatDistanceShortDefault(a.getLap(
				activeIndex).getSpeed());
	}
}
