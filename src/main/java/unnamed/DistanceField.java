/*
 * Data field showing the session's track distance, divided by 1000 and formatted with the default
 * distance format.
 */
package unnamed;

public class DistanceField extends ActivityDataField {

	public DistanceField() {
		super("distance", 22);
	}
	
	@Override
	public String getValue() {
		TrainingProfile session = AppContext.getInstance().getSession();
		return UnitFormat.formatDistanceDefault(session.trackDistance / 1000.0);		
	}
}
