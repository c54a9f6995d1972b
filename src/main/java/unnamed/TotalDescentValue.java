/*
 * Shows the session's total descent from its elevation statistics, using the default altitude
 * formatting.
 */
package unnamed;

public class TotalDescentValue extends GenericDataField {
    public TotalDescentValue() {
		super("totalDescent", 236);
	}

    @Override
    public String getValue()
    {
    	TrainingProfile p = AppContext.getInstance().getSession();
    	return UnitFormat.formatAltitudeDefault(p.getElevationStats().totalDescent);
	}
}
