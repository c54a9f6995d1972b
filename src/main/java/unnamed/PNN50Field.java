/*
 * Shows the session's jitterRatio50 multiplied by 100 as a percentage with one decimal.
 */
package unnamed;

public class PNN50Field extends SpeedChart {

	public PNN50Field() {
		super("pNN50", 750);
	}

	@Override
	public String getUnit() {
		return "%";
	}
	@Override
	public String getValue() {
		return formatOneDecimal(AppContext.getInstance().getSession().jitterRatio50 * 100.0);
	}
}
