package unnamed;

public class FullMapPage extends DataField {

	public FullMapPage() {
		super("fullMap", 557);
	}

	/**
	 * This page has no unit and always reports 0.
	 */
	@Override
	public int getUnit() {
		return 0;
	}

	@Override
	public int getFieldType() {
		return ChartConstants.FULL_MAP;
	}

}
