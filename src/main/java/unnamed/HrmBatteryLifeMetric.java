/*
 * Data field "hrmBatteryLife" that shows the unit format's status byte as a decimal string, with a
 * percent unit.
 */
package unnamed;

public class HrmBatteryLifeMetric extends DataField
{
	public HrmBatteryLifeMetric()
	{
		super("hrmBatteryLife", 677);
	}

	@Override
	public String getUnit()
	{
		return "%";
	}

	@Override
	public String getValue()
	{
		return String.valueOf(AppContext.getInstance().getUnitFormat().getStatusByte());
	}
}
