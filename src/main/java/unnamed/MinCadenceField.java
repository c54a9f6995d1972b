/*
 * Shows the session's minPower as text, or "- " while that value equals Integer.MAX_VALUE.
 */
package unnamed;

public class MinCadenceField extends NumericDataItem {
    public MinCadenceField() {
        super("minCadence", 678);
    }

    @Override
    public String getValue() {
        int min = AppContext.getInstance().getSession().minPower;
        if (min == Integer.MAX_VALUE) {
            return "" + "- ";
        }
        return "" + min;
    }
}
