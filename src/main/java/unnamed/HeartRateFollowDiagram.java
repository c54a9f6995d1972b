/*
 * Declares a heart-rate field, keyed "heartRateFollowDiagram" with text index 643, that reports
 * the DIAGRAM field type and is always available.
 */
package unnamed;

public class HeartRateFollowDiagram extends DataField
{
    public HeartRateFollowDiagram()
    {
        super("heartRateFollowDiagram", 643);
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
        return MetricType.heartRate;
    }
}
