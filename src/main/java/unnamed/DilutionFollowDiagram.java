/*
 * Dilution chart data field that always reports itself as available.
 */
package unnamed;

public class DilutionFollowDiagram extends DataField
{
	public DilutionFollowDiagram()
	{
		super("dilutionFollowDiagram", 657);
	}

	@Override
	public int getFieldType()
	{
		return ChartConstants.DILUTION;
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public MetricType getMetricType()
	{
		return MetricType.dilution;
	}

}
