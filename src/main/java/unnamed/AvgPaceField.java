/*
 * Shows the session's overall average pace, computed as 60 divided by its average speed; zero
 * speed gives infinity.
 */
package unnamed;

public class AvgPaceField extends ColorLabelItem {
	
	public AvgPaceField() {
		super("avgPaceTotal", 354);
	}

	public String getValue() {			
		TrainingProfile session = AppContext.getInstance().getSession();		
		double avgPace = 60.0 / session.avgSpeedTotal;
		return UnitFormat.formatPace(avgPace);
	}
}
