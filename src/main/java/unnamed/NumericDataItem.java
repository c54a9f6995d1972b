package unnamed;

import android.graphics.Color;

public class NumericDataItem extends Diagram {
	public NumericDataItem(String id, int labelCode) {
		super(id, labelCode);
		// Subclasses inherit the dark green text, numeric field type and "/min" unit.
		this.textColor = Color.rgb(0, 0x3c, 0);
	}
	public int getFieldType(){
		return Layouts.numericField;
	}

	public String getUnit() {
		return "/min";
	}

}
