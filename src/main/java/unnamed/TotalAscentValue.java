package unnamed;

/**
 * Data field showing the session's total climb from its elevation stats, formatted as an altitude.
 */
public class TotalAscentValue extends GenericDataField {

	public TotalAscentValue() {
		super("totalAscent", 235);
	}

	@Override
	public String getValue() {
		ElevationTracker acc = AppContext.getInstance().getSession()
				.getElevationStats();
		return UnitFormat.formatAltitudeDefault(acc.totalClimb);
	}
}
