/*
 * Shows the session's average interval value in milliseconds, formatted to one decimal.
 */
package unnamed;

public class AvgNnIntervalField extends SpeedChart {

	public AvgNnIntervalField() {
		super("avgNNInterval", 747);
	}

	@Override
	public String getUnit() {
		return "ms";
	}
	
	@Override
	public String getValue() {
		return formatOneDecimal(AppContext.getInstance().getSession().avgInterval);
	}

	
	
}
