/*
 * Shows the session's jitterRatio100 as a percentage; for example, 0.123 is scaled to 12.3 and
 * passed to formatOneDecimal.
 */
package unnamed;

public class Pnn100Metric extends SpeedChart
{
	public Pnn100Metric()
	{
		super("pNN100", 751);
	}

	@Override
	public String getUnit()
	{
		return "%";
	}

	@Override
	public String getValue()
	{
		double jitter = AppContext.getInstance().getSession().jitterRatio100;
		return formatOneDecimal(jitter*100);
	}
}
