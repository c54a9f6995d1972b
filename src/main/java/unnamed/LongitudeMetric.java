/*
 * Data field "longitude" of coordinate type that shows the GPS source's current longitude through
 * UnitFormat.formatCoordinateSigned.
 */
package unnamed;

public class LongitudeMetric extends DataField
{
	public LongitudeMetric()
	{
		super("longitude", 393);
	}

	@Override
	public int getFieldType()
	{
		return ChartConstants.COORDINATE;
	}

	@Override
	public String getValue()
	{
		return UnitFormat.formatCoordinateSigned(AppContext.getInstance().getGpsSource().getLocation().longitude);
	}
}
