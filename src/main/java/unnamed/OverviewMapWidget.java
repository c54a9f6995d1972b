/*
 * A data field of the overview map type that reports 14 decimal places.
 */
package unnamed;

public class OverviewMapWidget extends DataField {

	public OverviewMapWidget() {
		super("overviewMap", 556);
	}

	@Override
	public int getFieldType() {
		return ChartConstants.TYPE_OVERVIEW_MAP;
	}

	@Override
	public int getDecimalPlaces() {
		return 14;
	}
}
