package unnamed;

public class AvgCadenceItem extends NumericDataItem {

	public AvgCadenceItem() {
		super("avgCadence", 653);
	}
	
	/**
	 * The current session value, formatted to one decimal.
	 */
	@Override
	public String getValue(){
		double _avgCadence = AppContext.getInstance().getSession().avgCadence;
		String _avgCadenceText = formatOneDecimal(_avgCadence);
		return _avgCadenceText;
	}

}
