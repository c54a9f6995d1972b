/*
 * Data field with dark green text that reports a positive chart type and the current distance unit
 * name.
 */
package unnamed;

import android.graphics.Color;

public class ActivityDataField extends DataField
	{
	public ActivityDataField(String title, int title2)
	    {
	    super(title, title2);
	    textColor = Color.rgb(0, 60, 0);
	    }
		
	@Override
	public int getFieldType()
	    {
	    return ChartConstants.TYPE_POSITIVE;
	    }
	
	@Override
	public String getUnit()
	    {
	    return UnitFormat.distanceUnitName();
	    }
	}
