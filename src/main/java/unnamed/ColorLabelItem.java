/*
 * A DataField that reports the COLOR_LABEL field type and draws its text in dark red.
 */
package unnamed;

import android.graphics.Color;

public class ColorLabelItem extends DataField {

	public ColorLabelItem(String s, int i) {
		super(s, i);
		textColor = Color.rgb(60,  0,  0);
	}
	
	@Override
	public int getFieldType(){
		return ChartConstants.COLOR_LABEL;
	}

}
