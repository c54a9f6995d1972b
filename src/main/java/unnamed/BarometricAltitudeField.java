/*
 * Shows the logger's zoom level, passed through the default altitude formatter, as this field's
 * value.
 */
package unnamed;

public class BarometricAltitudeField extends GenericDataField {	
	
	public BarometricAltitudeField()
	{
		super("barometricAltitude",687);
	}
	
	@Override
	public String getValue()
	{
	  String sdValue = UnitFormat.formatAltitudeDefault(AppContext.getInstance().getLogger().getZoomLevel());
	  return sdValue;
	}
}
