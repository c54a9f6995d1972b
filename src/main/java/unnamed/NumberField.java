/*
 * A selectable cell holding a float shown as "prefix: value suffix" through a DecimalFormat
 * pattern. Steps of scale3 change the value: a tap on the right part of the cell or the right key
 * adds one step, the left part or left key subtracts one, and a horizontal drag adds or subtracts
 * one step per ScreenRenderer.scale(2) pixels. Stepping past either end wraps to the other end,
 * whereas setValue, setRange and clamp clip. Each step relabels, redraws through onEnter and calls
 * the base listener.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;

import java.text.DecimalFormat;

public class NumberField extends LabelCell
{

	String prefix;
	String suffix;
	float value;
	float minValue, maxValue;
	/**
	 * Set by onEnter; until the first draw it is 0, so any touch right of x counts as a step up.
	 */
	int leftPadding = 0;
	String pattern = "0";
	/**
	 * -1 means no drag is in progress.
	 */
	int dragStartX = -1;
	int lastTouchX = -1;
	/**
	 * Size of one step, set through setScale2.
	 */
	float scale3 = 1.0f;

	BitmapWrapper rightIcon = ImageCache.getInstance().getImage("selectRight", true);

	public NumberField(String systemName, String prefix,
			String suffix, float value, float minValue, float maxValue)
	{
		super(systemName, "selectLeft", "");
		this.prefix = prefix;
		this.suffix = suffix;
		this.value = value;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.updateLabel();
	}

	/**
	 * Wraps rather than clips: with range 0..10 and step 1, 10+1 becomes 0 and 0-1 becomes 10; 9+3
	 * also becomes 0, not 2.
	 */
	void wrapValue()
	{
		if (value < minValue)
			value = maxValue;
		if (value > maxValue)
			value = minValue;
	}

	/**
	 * The minimum is applied and checked before the maximum; the value is pulled inside the new
	 * range instead of wrapping.
	 */
	public void setRange(float minValue, float maxValue)
	{
		this.minValue = minValue;
		if (value < minValue)
		{
			value = minValue;
			updateLabel();
		}
		this.maxValue = maxValue;
		if (value > maxValue)
		{
			value = maxValue;
			updateLabel();
		}
	}

	@Override
	public boolean onKeyUp(char c, int code, boolean longClick)
	{
		boolean handled = false;
		// 22 and 21 are Android's DPAD_RIGHT and DPAD_LEFT key codes.
		if (code == 22)
		{
			notifyListener();
			handled = true;
		}
		if (code == 21)
		{
			decrement();
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onTouchUp(int sx, int sy)
	{
		dragStartX = -1;
		lastTouchX = -1;
		boolean contains = contains(sx, sy);
		if (contains)
		{
			// leftPadding marks the middle of the text as drawn by onEnter.
			if (sx > x + this.leftPadding)
				notifyListener();
			else
				decrement();
		}
		return contains;
	}

	@Override
	public void setSelected(boolean on)
	{
		if (!on)
			this.dragStartX = -1;
		super.setSelected(on);
	}

	/**
	 * Overridden so that activating the cell adds a step; the steps then call the base
	 * notifyListener themselves.
	 */
	@Override
	public void notifyListener()
	{
		addSteps(1);
	}

	public void setScale2(float f)
	{
		this.scale3 = f;
	}

	/**
	 * Only a touch pressed inside the cell arms drag stepping in onTouchMove. The next
	 * onTouchUp disarms it.
	 */
	@Override
	public boolean onTouchDown(int x, int y)
	{
		boolean contains = contains(x, y);
		if (contains)
		{
			dragStartX = x;
			lastTouchX = x;
		}
		return contains;
	}

	@Override
	public void onEnter()
	{
		// Nothing is drawn before the cell has a size.
		if (this.width == 0 || height == 0)
			return;

		Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();
		if (canvas == null)
			return;
		synchronized (ScreenRenderer.getInstance().getCanvas())
		{
			canvas.clipRect(this.x, this.y, this.x + this.width, this.y + height);
			this.drawBox(this.checked ? this.highlightColor : color, true);
			int p = iconOffset;
			int h = height - ScreenRenderer.scale(2);
			// Scales the icon width to keep its aspect ratio at height h.
			int iconWidth = icon.getWidth() * h / icon.getHeight();
			this.icon.drawInto(canvas, new IntRect(this.x, this.y, iconWidth, h));
			int px = ScreenRenderer.scale(3) + iconWidth;
			int textWidth = this.measureText(canvas, this.width - px - px).width();
			// The middle of the text is the boundary onTouchUp uses to choose between stepping
			// down and up.
			this.leftPadding = textWidth / 2 + px;

			paint5.setColor(this.checked ? color : -16777216);
			Paint.FontMetrics fm = paint5.getFontMetrics();
			int line = (int) (fm.bottom - fm.top);
			canvas.drawText(this.text, x + px, y + line, paint5);

			px += textWidth + ScreenRenderer.scale(3);
			// Keeps the right icon inside the cell when the text is wide.
			if (px + iconWidth > this.width) px = this.width - iconWidth;
			this.rightIcon.drawInto(canvas, new IntRect(this.x + px, this.y, iconWidth, h));

			// Red marker at the drag point, or at the up/down boundary while the cell is checked.
			if (this.dragStartX != -1 || checked)
			{
				int startX = this.dragStartX != -1 ? dragStartX : this.x + this.leftPadding;
				paint5.setColor(-65536);
				canvas.drawLine(startX, y + height - ScreenRenderer.scale(5), startX, y
						+ height, paint5);
				paint5.setColor(Color.rgb(196, 196, 196));
				canvas.drawLine(x, y + height - 2, x + width, y + height - 2, paint5);
				paint5.setColor(Color.rgb(64, 64, 64));
				canvas.drawLine(x, y + height - 1, x + width, y + height - 1, paint5);
			}
			// Resets the clip to the whole canvas so later drawing is not confined to this cell.
			canvas.clipRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
		}
		if (!this.drawOnMap)
			ScreenRenderer.getInstance().drawTile(this.x, y, width, height);
	}

	public void setValue(float value)
	{
		if (value > maxValue)
			value = maxValue;
		if (value < minValue)
			value = minValue;
		this.value = value;
		this.updateLabel();
	}

	@Override
	public boolean onTouchMove(int sx, int sy)
	{
		boolean contains = false;
		// Moves within 2 pixels of the press point are ignored.
		if (dragStartX != -1 && Math.abs(sx - lastTouchX) > 2)
		{
			// Measured from the last step point, because dragStartX moves to sx; if scale(2) were
			// 4, a 7-pixel move adds one step and the remaining 3 pixels are dropped.
			int diff = sx - dragStartX;
			if (diff != 0)
			{
				contains = true;
				if (diff > 0)
					addSteps(diff / ScreenRenderer.scale(2));
				else
					subtractSteps(-diff / ScreenRenderer.scale(2));
				dragStartX = sx;
			}
		}
		return contains;
	}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

	void decrement()
	{
		subtractSteps(1);
	}

	void updateLabel()
	{
		// With the default pattern "0", prefix "A", value 12.6 and suffix "x", the label is "A:
		// 13x".
		DecimalFormat format = new DecimalFormat(pattern);
		this.setText(prefix + ": " + format.format(this.value) + suffix);
	}

	public void addSteps(int i)
	{
		// Wraps before relabelling so the label shows the wrapped value.
		this.value += i * scale3;
		wrapValue();
		updateLabel();
		onEnter();
		super.notifyListener();
	}

	public float getValue()
	{
		return value;
	}

	/**
	 * Brings the value back into [minValue, maxValue] and updates the label.
	 */
	public void clamp()
	{
		setValue(value);
	}

	void subtractSteps(int i)
	{
		this.value -= i * this.scale3;
		wrapValue();
		updateLabel();
		onEnter();
		super.notifyListener();
	}

}
