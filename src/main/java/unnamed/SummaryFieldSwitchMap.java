/*
 * Maps MetricType ordinals to case numbers 1 to 7 for speed, pace, altitude, heartRate, cadence,
 * temperature and dilution; other constants stay 0. Each entry has its own try, so a missing enum
 * constant only leaves its own entry at 0.
 */
package unnamed;

/** Maps MetricType ordinals to switch case numbers */
class SummaryFieldSwitchMap
{
	/**
	 * Sized to the full enum, so any ordinal is a valid index.
	 */
	static final int[] $SwitchMap$unnamed$qh = new int[MetricType.values().length];
	
	static 
	{
		try
		{
			$SwitchMap$unnamed$qh[MetricType.speed.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$unnamed$qh[MetricType.pace.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$unnamed$qh[MetricType.altitude.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$unnamed$qh[MetricType.heartRate.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$unnamed$qh[MetricType.cadence.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$unnamed$qh[MetricType.temperature.ordinal()] = 6;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$unnamed$qh[MetricType.dilution.ordinal()] = 7;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
