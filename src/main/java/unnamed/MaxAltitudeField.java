package unnamed;

/**
 * display the highest altitude so far
 */
public class MaxAltitudeField extends GenericDataField
{
	public MaxAltitudeField()
	{
		super("maxAltitude", 234);
	}

	@Override
	public String getValue()
	{
        // Reads the session maximum fresh on every call.
        return UnitFormat.formatAltitudeDefault(AppContext.getInstance().getSession().maxAltitude);
	}
}
