package unnamed;

public class AirPressureWidget extends DataItem {

	public String getUnit() {
		return "mbar";
	}

	public AirPressureWidget() {
		// Unit is fixed to mbar; the base class formats the logger pressure.
		super("airPressure", 688);
	}

	public String getValue() {
		return formatValue(AppContext.getInstance().getLogger().getPressure());
	}

}
