/*
 * Shows the minimum cadence of the lap at activeIndex, read from the current session on every
 * getValue call.
 */
package unnamed;

public class LapMinCadenceItem extends NumericDataItem {

	public LapMinCadenceItem() {
		super("lapMinCadence", 680);
	}

	public String getValue() {
		TrainingProfile session = AppContext.getInstance().getSession();
		int minCadence = session.getLap(activeIndex).minCadence;
		if (minCadence == Integer.MAX_VALUE) {
			return "- ";// default value not set
		}
		return String.valueOf(minCadence);
	}
}
