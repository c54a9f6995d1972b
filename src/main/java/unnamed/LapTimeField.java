package unnamed;

public class LapTimeField extends ColorBarItem
{
	public LapTimeField()
	{
		super("lapTime", 371);
	}

	/**
	 * Duration of the lap at activeIndex, formatted from seconds.
	 */
	@Override
	public String getValue()
	{
		TrainingProfile session = AppContext.getInstance().getSession();
		LapStats l = session.getLap(activeIndex);

		return UnitFormat.formatSeconds((int)(l.lapTime / 1000));
	}
}
