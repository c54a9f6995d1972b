package unnamed;

public class LapAvgCadenceField extends PerMinuteItem {
	
	public LapAvgCadenceField() {
		super("lapAvgCadence", 654);
	}

	@Override
	public String getValue() {
		TrainingProfile session = AppContext.getInstance().getSession();
		// Uses the lap selected by lapIndex in the current session.
		return formatOneDecimal(session.getLap(lapIndex).avgCadence);
	}
}
