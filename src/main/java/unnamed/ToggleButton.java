/*
 * Touch button that draws an icon with optional text and subtext, and shows the pressed look only
 * while a touch is held. Touch-down inside the bounds flips selected and redraws; touch-up inside
 * flips it back, redraws and notifies the listener. Every redraw goes through onEnter, which
 * either asks the renderer to refresh the tile or paints straight onto the renderer's canvas.
 * While selected it paints the grb1 background image; otherwise it fills its area with the
 * inherited color.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

public class ToggleButton extends SelectableItem {
	
	/**
	 * Unscaled upper bound on the icon area's height when text is shown.
	 */
	final int textSizeLimit = 44;
	String text;
	String subText;
	BitmapWrapper icon;
	boolean selected;
	ImageOverlay background;
	/**
	 * When true, onEnter hands the redraw to the renderer's tile calls instead of painting here.
	 */
	boolean directDraw;
	Paint paint7;
	int textColor;
	int selectedTextColor;
	
	public ToggleButton(String title, String icon, String text, String subText){
		this.selected = false;
		this.background = new ImageOverlay("grb1", true);
		this.directDraw = false;
		this.paint7 = new Paint();
		this.textColor = Color.rgb(20, 20, 20);
		this.selectedTextColor = 0xFFFFFFFF;
		this.icon = ImageCache.getInstance().getImage(icon, true);
		this.title = title;
		this.text = text;
		this.subText = subText;
		this.paint7.setAntiAlias(true);
	}
	
	/**
	 * Selected buttons refresh through drawBufferTile and unselected ones through drawTile, both
	 * over this button's bounds.
	 */
	public void invalidateArea(){
		if (selected)
			ScreenRenderer.getInstance().drawBufferTile(x, y, width, height);
		else
			ScreenRenderer.getInstance().drawTile(x, y, width, height);
	}
	
	@Override
	public void setBounds(int i, int j, int k, int l){
		// The background image is kept at the same bounds so that the selected look covers the
		// whole button.
		super.setBounds(i, j, k, l);
		background.setBounds(i, j, k, l);
	}
	
	public void drawButton(Canvas canvas){
		// A zero-size button, for example one whose bounds were never set, draws nothing.
		if (width == 0 || height == 0)
			return;
		// Locks on the renderer's canvas object, which may differ from the canvas passed in, so
		// this paint is serialized with other code that locks on it.
		synchronized (ScreenRenderer.getInstance().getCanvas()){
			canvas.clipRect(x, y, x + width, y + height);
			if (selected)
				background.drawImage(canvas);
			else {
				paint7.setColor(color);
				paint7.setStyle(Paint.Style.FILL);
				canvas.drawRect(x, y, x + width, y + height, paint7);
			}
			int iconAreaHeight;
			// Without text, textSpace stays 1 and the icon uses the full height.
			int textSpace = 1;
			if (text != null){
				// The icon area is 60% of the height, capped at scale(44). The rest of the height
				// is split into a margin, which is capped at a fifth of the width and becomes
				// textSpace. Example: height 100, width 200 and scale(44) of 44 give icon area 44,
				// margin 28, cap 40, so textSpace is 28.
				iconAreaHeight = height * 6 / 10;
				if (iconAreaHeight > ScreenRenderer.scale(textSizeLimit))
					iconAreaHeight = ScreenRenderer.scale(textSizeLimit);
				int margin = (height - iconAreaHeight) / 2;
				textSpace = width / 5;
				if (margin > textSpace)
					margin = textSpace;
				textSpace = margin;
			}
			else
				iconAreaHeight = height;
			if (icon != null){
				int oldIconWidth = icon.getWidth();
				int oldIconHeight = icon.getHeight();
				// Width is scaled to keep the image's aspect ratio at the icon area height, for
				// example 64x32 drawn at height 44 becomes 88 wide. The icon is centred
				// horizontally and drawn from the top edge.
				int iconWidth = oldIconWidth * iconAreaHeight / oldIconHeight;
				int iconHeight = iconAreaHeight;
				int iconLeft = x + (width - iconWidth) / 2;
				icon.drawInto(canvas, new IntRect(iconLeft, y, iconWidth, iconHeight));
			}
			if (text != null || subText != null){
				paint7.setColor(selected ? selectedTextColor : textColor);
				// Text size is 0.6 of textSpace passed through atLeastOne; for example, a
				// textSpace of 28 gives 16.8.
				paint7.setTextSize(ScreenRenderer.atLeastOne(0.6F * (float)textSpace));
				Rect rect = new Rect();
				if (text != null)
					paint7.getTextBounds(text, 0, text.length(), rect);
				// When text is null the rect stays empty, so textHeight is 0 and the subtext
				// baseline sits textSpace below the icon area.
				int textHeight = rect.height();
				int textWidth = rect.width();
				if (text != null){
					int textX = (width - textWidth) / 2 + x;
					// The baseline is one text height below the icon area, so the top of the text
					// lines up roughly with the bottom of the icon.
					int textY = y + iconAreaHeight + textHeight;
					canvas.drawText(text, textX, textY, paint7);
				}
				if (subText != null){
					paint7.getTextBounds(subText, 0, subText.length(), rect);
					textWidth = rect.width();
					int subTextX = (width - textWidth) / 2 + x;
					int subTextY = y + iconAreaHeight + textHeight + textSpace;
					canvas.drawText(subText, subTextX, subTextY, paint7);
				}
			}
			// Resets the clip to the whole canvas with REPLACE so that later drawing is not
			// confined to this button.
			canvas.clipRect(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
		}
	}
	
	public void setDirectDraw(boolean value){
		directDraw = value;
	}
	
	/**
	 * Passing redraw false changes the state silently; with true, onEnter runs only if the value
	 * actually changed.
	 */
	public void setSelected(boolean value, boolean redraw){
		boolean changed = selected != value;
		selected = value;
		if (changed && redraw)
			onEnter();
	}
	
	@Override
	public boolean onTouchUp(int i, int j){
		if (!contains(i, j))
			return false;
		// The touch-down flipped it; the touch-up inside flips it back and notifies, so the
		// button shows selected only while held.
		selected = !selected;
		onEnter();
		notifyListener();
		return true;
	}
	
	@Override
	public void setSelected(boolean value){
		setSelected(value, true);
	}
	
	@Override
	public boolean onTouchDown(int i, int j){
		// Touches outside the bounds return false and leave the state alone.
		if (!contains(i, j))
			return false;
		selected = !selected;
		onEnter();
		return true;
	}
	
	@Override
	public void onEnter(){
		if (directDraw){
			invalidateArea();
			return;
		}
		// Nothing is drawn if the renderer has no canvas yet.
		Canvas canvas = ScreenRenderer.getInstance().getCanvas();
		if (canvas != null)
			drawButton(canvas);
	}

}
