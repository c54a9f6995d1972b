/*
 * Data field for the full pace diagram, using chart type PACE_FULL and the pace metric.
 * isAvailable always returns false.
 */
package unnamed;

public class PaceDiagramItem extends DataField
{
	public PaceDiagramItem()
	{
		super("paceFullDiagram", R.drawable.ds_fpc); //$NON-NLS-1$
	}
	
	@Override public int getFieldType()
	{
		return ChartConstants.PACE_FULL;
	}
	
	@Override public boolean isAvailable()
	{
		return false;
	}
	
	@Override public MetricType getMetricType()
	{
		return MetricType.pace;	
	}
}
