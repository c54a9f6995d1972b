package unnamed;

public class LapAvgHeartRateField extends SpeedChart {

	public LapAvgHeartRateField() {
		super("lapAvgHeartRate", 647);
	}
	
	@Override
	public String getValue() {
		TrainingProfile session = AppContext.getInstance().getSession();
		// Shows the average heart rate of the lap chosen by activeIndex.
		LapStats lap = session.getLap(activeIndex);
		return formatOneDecimal(lap.avgHeartRate);
	}
}
