/*
 * Data field that shows BatteryMonitor's static battery level as a plain string with a percent
 * unit.
 */
package unnamed;

public class BatteryLifeField extends DataField
{
  public BatteryLifeField()
  {
    super("batteryLife", 396);
  }

  @Override
  public String getUnit()
  {
    return "%";
  }

  @Override
  public String getValue()
  {
    return String.valueOf(BatteryMonitor.batteryLevel);
  }
}
