package unnamed;

/**
 * display the current altitude
 */
public class AltitudeField extends GenericDataField
{
	public AltitudeField()
	{
		super("altitude", 25);
	}

	@Override
	public String getValue()
	{
		// The altitude of the session's last point, which GeoPoint keeps in its distance field.
		return UnitFormat.formatAltitudeDefault(AppContext.getInstance().getSession().getLastPoint().position.distance);
	}
}
