/*
 * Dilution chart data field that always reports itself as unavailable.
 */
package unnamed;

public class DilutionFullDiagram extends DataField
{
	public DilutionFullDiagram()
	{
		super("dilutionFullDiagram", 658);
	}

	@Override
	public int getFieldType()
	{
		return ChartConstants.DILUTION;
	}

	@Override
	public boolean isAvailable()
	{
		return false;
	}

	@Override
	public MetricType getMetricType()
	{
		return MetricType.dilution;
	}

}
