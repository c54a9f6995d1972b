/*
 * Data field that adds AppContext.getMaxSpeed to the odoDistance setting, divides the sum by 1000
 * and formats the result as a distance.
 */
package unnamed;

public class OdoDistanceValue extends ActivityDataField {

	public OdoDistanceValue() {
		super("odoDistance", 365);
	}

	@Override
	public String getValue() {
		double maxSpeed = AppContext.getInstance().getMaxSpeed();
		double journeyDistance = AppContext.getInstance().getSettings().odoDistance;

		// Example: 500 and 12000 give 12.5 to the formatter.
		return UnitFormat.formatDistanceDefault((maxSpeed + journeyDistance)
				/ 1000.0d);
	}
}
