/*
 * Shows the session's minSlope value with one decimal, e.g. 3.14 as "3.1", using one DecimalFormat
 * shared by all instances.
 */
package unnamed;

import java.text.DecimalFormat;

public class MinTemperatureItem extends SensorFieldImpl {
	public MinTemperatureItem() {
		super("minTemperature", 664);
	}

	public String getValue() {
		TrainingProfile session = AppContext.getInstance().getSession();
		return format.format(session.minSlope);
	}

	final static DecimalFormat format = new DecimalFormat("0.0");
}
