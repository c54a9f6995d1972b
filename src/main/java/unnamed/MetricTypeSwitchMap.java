/*
 * Builds an int table once, at class load, indexed by MetricType ordinal, holding case numbers 1
 * to 7. A constant that is not listed keeps the default 0.
 */
package unnamed;

/** Maps MetricType constants to the case indices of switch statements. */
class MetricTypeSwitchMap
{
	static final int[] $SwitchMap$unnamed$MetricType = new int[MetricType.values().length];

	static {
		// Each assignment has its own try, so a constant missing from MetricType at run time
		// raises NoSuchFieldError only for that entry and the others are still filled.
		try {
			$SwitchMap$unnamed$MetricType[MetricType.altitude.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$MetricType[MetricType.speed.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$MetricType[MetricType.pace.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$MetricType[MetricType.heartRate.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$MetricType[MetricType.temperature.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$MetricType[MetricType.cadence.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$unnamed$MetricType[MetricType.dilution.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
	}
}
