package unnamed;

import java.text.DecimalFormat;

public class AscentRateValue extends GenericDataField
{
    public AscentRateValue() {
		super("ascentRate", 721);
	}

	@Override
	public String getValue()
    {
		GpsPoint gpsPoint = AppContext.getInstance().getGpsSource().getSample();
		
		// Scaled by 3.28084 when altitudes are shown in feet; otherwise the value is shown
		// unchanged, per minute.
		double verticalSpeed = gpsPoint.distance * (UnitFormat.altitudeUnit == AltitudeUnit.FEET ? 3.28084 : 1.0);
		
        return decimalFormat.format(verticalSpeed);
	}
	@Override
	public String getUnit()
    {
		return UnitFormat.altitudeUnitName() + "/min";
    }

    static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
}
