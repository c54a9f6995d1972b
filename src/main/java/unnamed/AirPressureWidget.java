/*
 * Data field that shows the logger's scale value to one decimal, with the unit mbar.
 */
package unnamed;

public class AirPressureWidget extends GenericDataField {

	public String getUnit() {
		return "mbar";
	}

	public AirPressureWidget() {
		super("airPressure", 688);
	}

	public String getValue() {
		return formatOneDecimal(AppContext.getInstance().getLogger().getScale());
	}

}
