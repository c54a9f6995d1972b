/*
 * Data item showing the maximum cadence of the session lap at activeIndex; Integer.MIN_VALUE means
 * no reading and renders as "- ".
 */
package unnamed;

public class LapMaxCadence extends NumericDataItem {
	
	public LapMaxCadence() {
		super("lapMaxCadence", 681);
	}
	
	@Override
	public String getValue() {
		TrainingProfile summary = AppContext.getInstance().getSession();
		int v = summary.getLap(activeIndex).maxCadence;
		if(v == Integer.MIN_VALUE) return "- ";
		return String.valueOf(v);
	}
}
