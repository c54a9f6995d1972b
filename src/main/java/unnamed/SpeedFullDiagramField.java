package unnamed;

public class SpeedFullDiagramField extends DataField
{
	public SpeedFullDiagramField()
	{
		super("speedFullDiagram", 559);
	}

	@Override
	public int getFieldType()
	{
		return ChartConstants.DIAGRAM;
	}

	/**
	 * Unavailable, so the diagram shows the whole session.
	 */
	@Override
	public boolean isAvailable()
	{
		return false;
	}

	@Override
	public MetricType getMetricType()
	{
		return MetricType.speed;
	}
}
