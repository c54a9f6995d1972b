package unnamed;

import java.text.DecimalFormat;

public class TemperatureDiagram extends SensorFieldImpl {
	/**
	 * One decimal place: 23.456 formats as 23.5.
	 */
	static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

	public TemperatureDiagram() {
		super("temperature", 642);
	}

	@Override
	public String getValue() {
		// The temperature last received from the heart-rate belt.
		return decimalFormat.format(AppContext.getInstance().getPrefs().getValue());
	}
}
