/*
 * Shows the session's minX value as a percent with one decimal place, so 4.56 is shown as 4.6.
 */
package unnamed;

import java.text.DecimalFormat;

public class MinSlopeValue extends GenericDataField {
	public MinSlopeValue() {
	    super("minSlope", 719);
	}
	
	@Override
	public String getUnit() {
		return "%";
	}
	
	@Override
	public String getValue() {
		return decimalFormat.format(AppContext.getInstance().getSession().minX);
	}

	static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
	
}
