/*
 * Data field named "cadenceFollowDiagram" that reports chart type FOLLOW_DIAGRAM and metric type
 * cadence, and is always available.
 */
package unnamed;

public class CadenceFollowDiagram extends DataField
{
	public CadenceFollowDiagram()
	{
		super("cadenceFollowDiagram", 659);
	}

	@Override
	public int getFieldType()
	{
		return (ChartConstants.FOLLOW_DIAGRAM); 
	}
	
	@Override
	public boolean isAvailable()
	{
		return (true); 
	}
	
	@Override
	public MetricType getMetricType()
	{
		return (MetricType.cadence); 
	}
}
