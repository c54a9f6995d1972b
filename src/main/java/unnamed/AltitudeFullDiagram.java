/*
 * Describes an altitude data field with id 561 that reports the altitude field type and metric but
 * always says it is unavailable.
 */
package unnamed;

public class AltitudeFullDiagram extends DataField
{
	public AltitudeFullDiagram()
	{
		super("altitudeFullDiagram", 561);
	}

	@Override
	public int getFieldType()
	{
		return ChartConstants.altitudeFieldType;
	}

	@Override
	public boolean isAvailable()
	{
		return false;
	}

	@Override
	public MetricType getMetricType()
	{
		return MetricType.altitude;
	}
}
