/*
 * A data field that shows speed in the current speed unit, drawn with a dark red text color.
 */
package unnamed;

import android.graphics.Color;

public class ColorWidget extends DataField {

	public ColorWidget(String key, int id) {
		super(key, id);
		textColor = Color.rgb(60, 0, 0);
	}

	@Override
	public int getFieldType() {
		return ChartConstants.TYPE_SPEED;
	}

	@Override
	public String getUnit() {
		return UnitFormat.speedUnitName();
	}
}
