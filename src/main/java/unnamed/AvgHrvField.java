/*
 * Reports the session's avgDeviation value rounded to one decimal place, with the unit "ms".
 */
package unnamed;

public class AvgHrvField extends SpeedChart {
    public AvgHrvField() {
        super("avgHRV", 748);
    }

    @Override
    public String getUnit() {
        return "ms";
    }

    @Override
    public String getValue() {
        return formatOneDecimal(AppContext.getInstance().getSession().avgDeviation);
    }
}
