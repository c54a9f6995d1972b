/*
 * Data field for the full temperature diagram. It reports the temperature chart type and metric,
 * and isAvailable always returns false.
 */
package unnamed;

/**
 * The diagram of the temperature measurements.
 */
public class TemperatureDiagramItem extends DataField {

    public TemperatureDiagramItem()
    {
        super( "temperatureFullDiagram", 656 );
    }

    @Override
    public int getFieldType() { return ChartConstants.TEMPERATURE; }

    @Override
    public boolean isAvailable() { return false; }

    @Override
    public MetricType getMetricType() {
        return MetricType.temperature;
    }
}
