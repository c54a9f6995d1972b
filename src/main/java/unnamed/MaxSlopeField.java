/*
 * Shows the session's maxX value to one decimal place, with a percent sign as its unit.
 */
package unnamed;

public class MaxSlopeField extends GenericDataField {

	public MaxSlopeField() {
		super("maxSlope", 720);
	}

	public String getValue() {
		TrainingProfile session = AppContext.getInstance().getSession(); 
		return formatOneDecimal(session.maxX);
	}
	
	public String getUnit() {
		return "%";
	}
}
