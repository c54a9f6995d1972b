/*
 * Defines a diagram-type DataField keyed "altitudeFollowDiagram", built with the value 560, that
 * always reports itself available and uses the altitude metric.
 */
package unnamed;

public class AltitudeFollowDiagram extends DataField
{
	public AltitudeFollowDiagram()
	{
		super("altitudeFollowDiagram", 560);
	}
	
    @Override
    public int getFieldType()
    {
        return ChartConstants.DIAGRAM;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }
    
    @Override
    public MetricType getMetricType()
    {
    	return MetricType.altitude;
    }
}
