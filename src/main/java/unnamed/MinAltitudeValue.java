/*
 * Shows the current session's minimum altitude using the default altitude formatting.
 */
package unnamed;

public class MinAltitudeValue extends GenericDataField
{
    public MinAltitudeValue() {
		super("minAltitude", 233);
	}

    @Override
    public String getValue()
    {
    	TrainingProfile p = AppContext.getInstance().getSession();
    	return UnitFormat.formatAltitudeDefault(p.minAltitude);
	}
}
