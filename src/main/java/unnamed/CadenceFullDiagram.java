/*
 * Declares a cadence field, keyed "cadenceFullDiagram" with text index 660, that reports the
 * DIAGRAM field type and is always unavailable.
 */
package unnamed;

public class CadenceFullDiagram extends DataField
{
    public CadenceFullDiagram()
    {
        super("cadenceFullDiagram", 660);
    }

    @Override
    public int getFieldType()
    {
        return ChartConstants.DIAGRAM;
    }

    @Override
    public boolean isAvailable()
    {
        return false;
    }

    @Override
    public MetricType getMetricType()
    {
        return MetricType.cadence;
    }
}
