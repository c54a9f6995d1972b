package unnamed;

public class SpeedFollowDiagram extends DataField
{
	public SpeedFollowDiagram()
	{
		super("speedFollowDiagram", 558);
	}

	@Override
	public int getFieldType()
	{
		return ChartConstants.DIAGRAM;
	}

	/**
	 * Available, so the diagram follows the latest values.
	 */
	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public MetricType getMetricType()
	{
		return MetricType.speed;
	}
}
