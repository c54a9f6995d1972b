package unnamed;

public class LapAvgCadenceField extends NumericDataItem {
	
	public LapAvgCadenceField() {
		super("lapAvgCadence", 654);
	}

	@Override
	public String getValue() {
		TrainingProfile session = AppContext.getInstance().getSession();
		// Uses the lap selected by activeIndex in the current session.
		return formatOneDecimal(session.getLap(activeIndex).avgCadence);
	}
}
