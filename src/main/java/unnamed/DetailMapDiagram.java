package unnamed;

public class DetailMapDiagram extends DataField {

	public DetailMapDiagram() {
		super("detailMap", 562);
	}

	@Override
	public int getFieldType() {
		return ChartConstants.TYPE_MAP;
	}

	/**
	 * The map zoom level, one step closer than the medium map.
	 */
	@Override
	public int getDecimalPlaces() {
		return 18;
	}
}
