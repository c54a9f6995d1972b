/*
 * Data field that reports the color-bar field type and draws its text in a very dark blue.
 */
package unnamed;

import android.graphics.Color;

public class ColorBarItem extends DataField {

	public ColorBarItem(String name, int titleI18n) {
		super(name, titleI18n);
		textColor = Color.rgb(0, 0, 60);
	}

	@Override
	public int getFieldType() {
		return ChartConstants.colorBarType;
	}
}
