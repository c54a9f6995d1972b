/*
 * Numeric item "maxCadence" that displays the session's maxPower field, or "- " while that field
 * holds Integer.MIN_VALUE.
 */
package unnamed;

public class MaxCadenceMetric extends NumericDataItem
{
	public MaxCadenceMetric()
	{
		super("maxCadence", 679);
	}

	@Override
	public String getValue()
	{
		int maxPower = AppContext.getInstance().getSession().maxPower;
		if (maxPower == Integer.MIN_VALUE)
			return "- ";

		return String.valueOf(maxPower);
	}
}
