/*
 * Declares a chart field with the temperature field type and temperature metric, which always
 * reports itself available.
 */
package unnamed;

public class TemperatureFollowDiagram extends DataField
{
    public TemperatureFollowDiagram() {
		super("temperatureFollowDiagram", 655);
	}

	@Override
	public int getFieldType() {
    	return ChartConstants.temperatureType;
    }

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public MetricType getMetricType(){
		return MetricType.temperature;
	}
}
