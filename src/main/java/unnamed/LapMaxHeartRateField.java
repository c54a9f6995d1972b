/*
 * Shows the maximum heart rate of the lap selected by activeIndex, or "- " when it holds
 * Integer.MIN_VALUE.
 */
package unnamed;

public class LapMaxHeartRateField extends SpeedChart {
    public LapMaxHeartRateField() {
        super("lapMaxHeartRate", 651);
    }

    @Override
    public String getValue() {
    	TrainingProfile tp = AppContext.getInstance().getSession();
    	LapStats lap = tp.getLap(activeIndex);
        int v = lap.maxHeartRate;
        return v == Integer.MIN_VALUE? "- " : String.valueOf(v);
    }
}
