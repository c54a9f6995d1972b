/*
 * Base for numeric fields: sets a dark green text colour (0, 0x3c, 0) and reports the NUMERIC
 * field type and the unit "/min".
 */
package unnamed;

import android.graphics.Color;

public class NumericDataItem extends DataField {
	public NumericDataItem(String id, int labelCode) {
		super(id, labelCode);
		this.textColor = Color.rgb(0, 0x3c, 0);
	}
	public int getFieldType(){
		return ChartConstants.NUMERIC;
	}

	public String getUnit() {
		return "/min";
	}

}
