package unnamed;

public class FullMapPage extends DataField {

	public FullMapPage() {
		super("fullMap", 557);
	}

	/**
	 * This page keeps the map view's own zoom and always reports 0.
	 */
	@Override
	public int getDecimalPlaces() {
		return 0;
	}

	@Override
	public int getFieldType() {
		return ChartConstants.FULL_MAP;
	}

}
