/*
 * Displays the unit format's getHrvValue result, passed through formatOneDecimal, on each request.
 */
package unnamed;

public class CadenceValue extends NumericDataItem
{
    public CadenceValue() {
		super("cadence", 652);
	}

	@Override
	public String getValue()
    {
		return formatOneDecimal(AppContext.getInstance().getUnitFormat().getHrvValue());
	}
}
