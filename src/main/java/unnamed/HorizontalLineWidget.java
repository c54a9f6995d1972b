/*
 * Draws a separator line across the vertical middle of its cell when the cell has no text. Touch
 * and key handlers return false, so those events pass on.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;

public class HorizontalLineWidget extends LabelCell
{
	public HorizontalLineWidget(String _name, String _iconName, String _title) {
		super(_name, _iconName, _title);
		
		textColor = Color.rgb(0, 0, 139);
	}

	@Override
	public boolean onTouchUp(int px, int py) {
		return false;
	}

	@Override
	public boolean onKeyUp(char c, int keyCode, boolean longClick) {
		return false;
	}

	@Override
	public void onEnter() {
		
		super.onEnter();

		if(width == 0 || height == 0)
			return;

		Canvas canvas = null;
		if (drawOnMap)
			canvas = ScreenRenderer.getInstance().getBufferCanvas();
		else
			canvas = ScreenRenderer.getInstance().getCanvas();

		if (canvas == null)
			return;

		// The lock is the main canvas even when drawing into the map buffer, so this drawing is
		// serialized with any code synchronized on that canvas.
		synchronized (ScreenRenderer.getInstance().getCanvas()) {
			
		// the line is only drawn when there is no text
		if(text != null && text.length() != 0)
			return;

		// Example: y=100 and height=21 give y2=110 through integer division.
		int y2 = y + height / 2;

		paint5.setColor(highlightColor);
		canvas.drawLine(x, y2, x + width, y2, paint5);
		
		}
	}

	@Override
	public void onLeave() {
	}

	@Override
	public boolean onTouchDown(int px, int py) {
		return false;
	}
}
