/*
 * Shows the session timer's moving time, read on every call and formatted by
 * UnitFormat.formatElapsed.
 */
package unnamed;

public class TrainingTimeItem extends ColorBarItem {

	public TrainingTimeItem() {
		super("trainingTime", 248);
	}
	public String getValue() {
		TrainingProfile session= AppContext.getInstance().getSession();
		long elapsed = session.getTimer().getMovingTime();
		return UnitFormat.formatElapsed(elapsed);
	}

}
