package unnamed;

import java.text.DecimalFormat;

public class MaxAscentRateItem extends GenericDataField
{
	static final DecimalFormat	ascentFormat	= new DecimalFormat( "0.0" );

	public MaxAscentRateItem() {
		super( "maxAscentRate", 723 );
	}

	/** The unit of the item, e.g. m/min. */
    @Override
	public String getUnit() {
		return UnitFormat.altitudeUnitName() + "/min";
	}

	/** The value (ascent rate unit) */
	@Override
	public String getValue() {
		// Session maxY is multiplied by 3.28084 when altitudes are shown in feet, so 10 becomes
		// "32.8".
		return ascentFormat
				.format( AppContext.getInstance().getSession().maxY *
                        (UnitFormat.altitudeUnit == AltitudeUnit.FEET ?
                         3.28084d : 1d ) );
	}
}
