/*
 * Single-line text field drawn on the shared ScreenRenderer canvas, with a trailing "|" cursor
 * that can be hidden. setText stores the text and redraws at once through onEnter. onEnter fits
 * the text to the box by shrinking the font, and when that is not enough it shifts the text left
 * so that the end stays visible.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

public class CursorTextView extends Region2
{
	String text;
	Paint paint10 = new Paint();
	/**
	 * Lower limit for the shrunken font, so that long text overflows to the left instead of
	 * becoming unreadably small.
	 */
	float minTextSize = ScreenRenderer.scale2(9.0f);
	boolean cursorVisible = true;
	
	public CursorTextView(String text)
	{
		this.text = text;
		setColor(Color.rgb(252, 252, 252));
		paint10.setAntiAlias(true);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	public void setText(String text)
	{
		this.text = text;
		onEnter();
	}
	
	public void setCursorVisible(boolean cursorVisible)
	{
		this.cursorVisible = cursorVisible;
	}
	
	@Override
	public void onEnter()
	{
		// Nothing is drawn until setBounds has given the view a non-zero size, so setText before
		// layout only stores the text.
		if(width == 0 || height == 0) return;

		redrawDefault();

		Canvas canvas = ScreenRenderer.getInstance().getCanvas();
		if (canvas == null)
			return;

		// Holds the canvas lock for the whole clip, draw and clip-reset sequence so that other
		// drawing on the same canvas cannot interleave.
		synchronized (canvas) {
			int margin = ScreenRenderer.scale(1);
			int textX = 0;
			int w2 = width - 2*margin;

			// The clip is inset by one scaled pixel on every side, which also hides any text
			// shifted left past the box.
			canvas.clipRect(x + margin, y + margin, x + margin + w2, y + height
					- margin);
			float fontSize = (float) height * 0.8f;
			paint10.setTextSize(ScreenRenderer.atLeastOne(fontSize));
			Rect r = new Rect();
			// The text is measured with the cursor appended even when the cursor is hidden, so the
			// layout stays the same when the cursor toggles.
			paint10.getTextBounds(text + "|", 0, text.length() + 1, r);
			int textWidth = r.width();

			// shrink the font to fit; if still too wide, shift left so the end stays visible
			if (textWidth > w2) {
				// Example: height 30 gives a starting size of 24. With w2 = 100 and textWidth =
				// 150 the size becomes 24 * 100 / 150 - 1 = 15, raised to minTextSize if that is
				// larger.
				fontSize *= ((float) w2 / (float) textWidth);
				fontSize -= 1;
				if (fontSize < minTextSize)
					fontSize = minTextSize;
				paint10.setTextSize(ScreenRenderer.atLeastOne(fontSize));
				paint10.getTextBounds(text + "|", 0, text.length() + 1, r);
				textWidth = r.width();
				if(textWidth > w2)
					textX = w2 - textWidth;
			}

			String drawn = text;

			if(cursorVisible)
				drawn = drawn + "|";
			
			paint10.setColor(Color.BLACK);

			// Baseline calculation. Example: height 30, margin 1 and a text height of 20 give
			// textHeight = 9 and a baseline at y + 29 - 4 = y + 25.
			int textHeight = height - margin - r.height();
			canvas.drawText(drawn, x + margin
					+ textX, y + height - margin
					- (textHeight / 2), paint10);
			
			// Restores a full-canvas clip so that later drawing is not confined to this box.
			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
		}
	}
}
