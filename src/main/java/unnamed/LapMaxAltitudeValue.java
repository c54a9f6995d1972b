/*
 * Data field showing the highest altitude of the lap at activeIndex in the current session,
 * formatted as an altitude.
 */
package unnamed;

public class LapMaxAltitudeValue extends GenericDataField {

	public LapMaxAltitudeValue() {
		super("lapMaxAltitude", 378);
	}

	@Override
	public String getValue() {
		TrainingProfile trainingData = AppContext.getInstance().getSession();
		LapStats lapData = trainingData.getLap(activeIndex);
		return UnitFormat.formatAltitudeDefault(lapData.maxAltitude);
	}
}
