package unnamed;

/**
 * widget showing the speed measured by the g-sensor
 */
public class GSensorSpeedField extends ColorWidget {

	public GSensorSpeedField() {
		super("gSensorSpeed", 724);
	}

	public String getValue() {
		// The sensor speed in km/h, in the short distance format like the other speeds.
		return UnitFormat.formatDistanceShortDefault(AppContext.getInstance().getUnitFormat()
						.getCadenceValue());
	}

}
