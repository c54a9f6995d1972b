/*
 * Shows the session's avgSlope value formatted with one decimal, reading the current session anew
 * on every getValue call.
 */
package unnamed;

import java.text.DecimalFormat;

public class AvgTemperatureValue extends SensorFieldImpl {
    public AvgTemperatureValue() {
		super("avgTemperature", 663);
	}

    @Override
	public String getValue()
    {
    	TrainingProfile p = AppContext.getInstance().getSession();
        return decimalFormat.format(p.avgSlope);
	}

    static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
}
