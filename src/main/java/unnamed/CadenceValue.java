package unnamed;

public class CadenceValue extends PerMinuteItem
{
    public CadenceValue() {
		super("cadence", 652);
	}

	@Override
	public String getValue()
    {
		// Reads the cadence sensor on each call and shows it as a per-minute value.
		return formatPerMinute(AppContext.getInstance().getCadenceSensor().getCadence());
	}
}
