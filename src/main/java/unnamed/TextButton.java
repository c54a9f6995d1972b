/*
 * Draws a clickable button as a background image with centred text and reports clicks to its
 * listener. A touch down inside the bounds draws the pressed image; the touch up redraws the
 * normal one and notifies only if the release is inside. setText, setEnabled, setCaption and
 * onEnter all redraw through drawButton. Nothing is drawn until the button has a nonzero width and
 * height, and setBounds also sets the text size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

public class TextButton extends SelectableItem {

	String text = "";
	int textColor = 0xffffffff;
	int disabledColor = 0xff888888;
	Paint paint11 = new Paint();
	float textSizeRatio = 0.42f;
	ImageOverlay normalImage, pressedImage;
	boolean pressed = false;
	/**
	 * When false, the text uses disabledColor and touch-up events are ignored.
	 */
	boolean enabled3 = true;

	public TextButton(String text) {
		this(null, text);
		this.paint11.setColor(0xffffffff);
		this.paint11.setAntiAlias(true);
	}

	public TextButton(String groupId, String text) {
		if (groupId != null) {
			// A null groupId leaves the inherited title unchanged.
			this.title = groupId;
		}
		this.text = text;
		this.normalImage = new ImageOverlay("grb2", true);
		this.pressedImage = new ImageOverlay("grb1black", true);
		this.paint11.setColor(0xffffffff);
		this.paint11.setAntiAlias(true);
	}

	public String getText() {
		return text;
	}

	public void setTextSizeRatio(float f) {
		this.textSizeRatio = f;
	}

	public void setColor(int color) {
		super.setColor(color);
		if (normalImage != null) {
			normalImage.setColor(color);
		}
		if (pressedImage != null) {
			pressedImage.setColor(color);
		}
	}

	public void setBounds(int x, int y, int x2, int y2) {
		super.setBounds(x, y, x2, y2);
		this.normalImage.setBounds(x, y, x2, y2);
		this.pressedImage.setBounds(x, y, x2, y2);
		// Text size is textSizeRatio times the y2 argument, e.g. 0.42 * 100 = 42, passed through
		// ScreenRenderer.atLeastOne.
		this.paint11.setTextSize(ScreenRenderer.atLeastOne(textSizeRatio * y2));
	}

	public void setCaption(String caption) {
		this.normalImage.setImage(caption);

		this.onEnter();
	}

	/**
	 * only works if width and height are set, otherwise no effect
	 */

	void drawButton(boolean pressed) {

		if (width != 0 && height != 0) {
			Canvas canvas;
			// drawOnMap selects the buffer canvas, otherwise the screen canvas; a null canvas
			// skips drawing.
			if (drawOnMap) {
				canvas = ScreenRenderer.getInstance().getBufferCanvas();
			} else {
				canvas = ScreenRenderer.getInstance().getCanvas();
			}
			if (canvas != null) {
				// The lock is the screen canvas object even when drawing to the buffer, so both
				// paths share one lock.
				synchronized (ScreenRenderer.getInstance().getCanvas()) {
					canvas.clipRect(x, y, x + width, y + height);
					if (pressed) {
						this.pressedImage.onEnter();
					} else {
						this.normalImage.onEnter();
					}
					Rect textBounds = new Rect();
					this.paint11.getTextBounds(this.text, 0, this.text
							.length(), textBounds);
					this.paint11.setColor(enabled3?textColor:this.disabledColor);
					int x2 = textBounds.width();
					int y2 = textBounds.height();
					String text = this.text;
					// Centres the text with its baseline at y + textHeight + (height -
					// textHeight)/2, e.g. y 0, height 40 and text 10 high give 25.
					canvas.drawText(text, x+(width-x2)/2f, 
							y+y2+(height - y2) / 2f, this.paint11);

					// REPLACE resets the clip to the whole canvas so later drawing is not confined
					// to this button.
					canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(),
							Region.Op.REPLACE);
				}
			}
		}

	}

	public boolean onTouchUp(int x, int y) {
		if (!this.enabled3) {
			return false;
		}
		// Clears the pressed look even when the release is outside the button.
		if (this.pressed) {
			this.pressed = false;
			this.drawButton(this.pressed);
		}
		if (this.contains(x, y)) {
			this.notifyListener();
			return true;
		}
		return false;
	}

	public void setSelected(boolean selected) {
		// Redraws only when the state changes.
		final boolean different = this.pressed != selected;
		this.pressed = selected;
		if (different) {
			this.drawButton(this.pressed);
		}
	}

	public void setText(String text) {
		this.text = text;
		this.onEnter();
	}

	public void setDrawOnMap(boolean dom) {
		super.setDrawOnMap(dom);
		if (normalImage != null) {
			this.normalImage.setDrawOnMap(dom);
		}
		if (pressedImage != null) {
			this.pressedImage.setDrawOnMap(dom);
		}
	}

	public boolean onTouchDown(int x1, int y1) {
		if (this.contains(x1, y1)) {
			// The pressed state is drawn here. The listener is notified only on the later
			// onTouchUp inside the bounds.
			this.pressed = true;
			this.drawButton(this.pressed);
			return true;
		}
		return false;

	}

	public void onEnter() {
		this.drawButton(this.pressed);
	}

	public void setEnabled(boolean b) {
		this.enabled3 = b;
		this.onEnter();
	}

}
