package unnamed;

/**
 * widget showing the distance measured by the g-sensor
 */
public class GSensorDistanceWidget extends ActivityDataField {

	public GSensorDistanceWidget() {
		super("gSensorDistance", 725);
	}

	public String getValue() {
		// The sensor distance is divided by 1000 before formatting.
		return UnitFormat.formatDistanceDefault(AppContext.getInstance().getUnitFormat()
						.getSpeedValue() / 1000.0);
	}

}
