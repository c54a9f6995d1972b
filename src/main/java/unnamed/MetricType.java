/*
 * Kinds of measured quantity a field can report; DataField defaults to altitude.
 */
package unnamed;

public enum MetricType
{
  speed, altitude, heartRate, dilution, cadence, temperature, pace
}
