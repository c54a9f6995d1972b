/*
 * Declares a pace field, keyed "paceFollowDiagram" with text index 685, that reports the DIAGRAM
 * field type and is always available.
 */
package unnamed;

public class PaceFollowDiagram extends DataField
{
    public PaceFollowDiagram()
    {
        super("paceFollowDiagram", 685);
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
        return MetricType.pace;
    }
}
