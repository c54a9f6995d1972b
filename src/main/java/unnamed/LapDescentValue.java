/*
 * Data field showing the total descent of the lap at activeIndex in the current session, formatted
 * as an altitude.
 */
package unnamed;

public class LapDescentValue extends GenericDataField {

	public LapDescentValue() {
		super("lapDescent", 381);
	}

	@Override
	public String getValue() {
		TrainingProfile trainingData = AppContext.getInstance().getSession();
		LapStats lapData = trainingData.getLap(activeIndex);
		return UnitFormat.formatAltitudeDefault(lapData.totalDescent); 
	}
}
