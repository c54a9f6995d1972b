/*
 * Declares the "mediumMap" data field, built with 555, typed ChartConstants.MEDIUM_MAP with 16
 * decimal places.
 */
package unnamed;

public class MediumMapType extends DataField {

	public MediumMapType() {
		
		super("mediumMap", 555);
	}

	@Override
	public int getFieldType() {

		return ChartConstants.MEDIUM_MAP;
	}

	@Override
	public int getDecimalPlaces() {

		return 16;
	}
}
