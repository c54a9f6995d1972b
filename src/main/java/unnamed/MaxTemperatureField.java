/*
 * Shows the current session's maxSlope value as text with exactly one decimal place, using a
 * shared "0.0" format.
 */
package unnamed;

import java.text.DecimalFormat;

public class MaxTemperatureField extends SensorFieldImpl {
	static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
	
	public MaxTemperatureField() {
		super("maxTemperature", 665);
	}

	@Override
	public String getValue() {
		TrainingProfile session = AppContext.getInstance().getSession();
		return decimalFormat.format(session.maxSlope);
	}
}
