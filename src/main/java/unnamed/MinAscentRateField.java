package unnamed;

import java.text.DecimalFormat;

public class MinAscentRateField extends GenericDataField
	{
	static final DecimalFormat ONE_DECIMAL = new DecimalFormat("0.0"); // formats the rate with one decimal place

	public MinAscentRateField()
		{
		super("minAscentRate", 722);
		}
	
	@Override
	public String getUnit()
		{
		return UnitFormat.altitudeUnitName() + "/min";
		}
	
	@Override
	public String getValue()
		{
        TrainingProfile s = AppContext.getInstance().getSession();
        double v = s.minY;
        // Converted to feet with the factor 3.28084 when feet are selected, e.g. 10.0 becomes
        // 32.8.
        if(UnitFormat.altitudeUnit == AltitudeUnit.FEET) v *= 3.28084;
        return ONE_DECIMAL.format(v);
		}
	}
