/*
 * Data item whose value is the current session's avgPower field, formatted with one decimal place.
 */
package unnamed;

public class AvgCadenceItem extends NumericDataItem {

	public AvgCadenceItem() {
		super("avgCadence", 653);
	}
	
	@Override
	public String getValue(){
		double _avgPower = AppContext.getInstance().getSession().avgPower;
		String _avgPowerText = formatOneDecimal(_avgPower);
		return _avgPowerText;
	}

}
