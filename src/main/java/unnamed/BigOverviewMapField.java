/*
 * Describes a map-type data field keyed "bigOverviewMap" that reports twelve decimal places.
 */
package unnamed;

public class BigOverviewMapField extends DataField {

	public BigOverviewMapField() {
		
		super("bigOverviewMap", 563);		
	}

	@Override
	public int getFieldType() {
		return ChartConstants.TYPE_MAP;
		}

	@Override
	public int getDecimalPlaces() {
		return 12;
	}
	
}
