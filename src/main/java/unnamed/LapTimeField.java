package unnamed;

public class LapTimeField extends ColorBarItem
{
	public LapTimeField()
	{
		super("lapTime", 371);
	}

	/**
	 * Duration of the lap at lapIndex, formatted from seconds.
	 */
	@Override
	public String getValue()
	{
		TrainingProfile session = AppContext.getInstance().getSession();
		LapStats l = session.getLap(lapIndex);

		return UnitFormat.formatSeconds(l.durationSec);
	}
}
