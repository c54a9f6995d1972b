package unnamed;

/** Displays the average heart rate of a recording session. */
public class AvgHeartRateField extends SpeedChart {

    public AvgHeartRateField() {
        super("avgHeartRate", 645);
    }

    @Override
    public String getValue() {
        // Formatting comes from the inherited formatOneDecimal.
        return formatOneDecimal(AppContext.getInstance().getSession().avgHeartRate);
    }
}
