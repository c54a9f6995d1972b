package unnamed;

import java.text.DecimalFormat;

public class SlopeField extends GenericDataField {
	static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

	public SlopeField() {
		super("slope", 718);
	}

	@Override
	public String getUnit() {
		return "%";
	}

	@Override
	public String getValue() {
		// Shows the last point's slope in percent with one decimal.
		return decimalFormat.format(AppContext.getInstance().getSession().getLastPoint().gradient);
	}
}
