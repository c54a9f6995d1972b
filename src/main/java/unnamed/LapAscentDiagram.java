package unnamed;

public class LapAscentDiagram extends GenericDataField {

	public LapAscentDiagram() {
		super("lapAscent", 380);
	}

	@Override
	public String getValue() {
		TrainingProfile trainingData = AppContext.getInstance().getSession();
		// activeIndex selects the lap, whose ascent is formatted in the default altitude unit.
		LapStats lapData = trainingData.getLap(activeIndex);
		return UnitFormat.formatAltitudeDefault(lapData.totalAscent);
	}
}
