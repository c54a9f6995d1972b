package unnamed;

/**
 * total heart beats since the beginning of the activity
 */
public class HeartBeatsField extends SpeedChart
{
	public HeartBeatsField()
	{
		super("numberOfHeartBeats", 646);
	}

	@Override
	public String getUnit()
	{
		// A plain count has no unit.
		return "";
	}

	@Override
	public String getValue()
	{
	    TrainingProfile session = AppContext.getInstance().getSession();
        // Average rate per minute times elapsed minutes, with elapsed time truncated to whole
        // seconds. For example, 120 bpm over 1800 s gives 3600.
        double avg = session.avgHeartRate*(session.getTimer().getMovingTime()/1000L)/60.0;
	    return (((int)avg))+"";
	}
}
