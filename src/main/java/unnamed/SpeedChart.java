package unnamed;

/**
 * Base of the heart-rate fields: the unit is the heart-rate unit unless a subclass overrides it.
 */
public class SpeedChart extends DataField {

	public SpeedChart(String name, int titleResId) {
		super(name, titleResId);
	}

	@Override
	public String getUnit() {
		return UnitFormat.heartRateUnit();
	}
}
