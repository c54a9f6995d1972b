/*
 * Shows text in a MultiLineTextView that scrolls vertically, with up and down image buttons at the
 * right edge. Scrolling by button, D-pad key or drag changes scrollOffset, clamps it, hands it to
 * the label as a top offset and redraws the label area. A touch-down inside the label starts a
 * drag; later moves scroll by twice the finger movement until the next touch-up, which is
 * consumed. Touches elsewhere go to the children through ChildContainer.
 */
package unnamed;

import android.graphics.Color;

import java.util.Vector;

/**
 * Draggable label
*/
public class ScrollPanel extends ChildContainer implements SampleListener
{
	int lastY;
	MultiLineTextView label = new MultiLineTextView("");
	/**
	 * scrollDown makes this more negative and scrollUp moves it back toward 0; clampScrollOffset
	 * keeps it within range after each scroll.
	 */
	int scrollOffset = 12; 
	boolean dragging = false;
	
	ToggleImageSprite upButton;
	ToggleImageSprite downButton;

	public ScrollPanel(String text){

		setColor(Color.WHITE);
		label.setText(text);
		label.setDrawOnMap(true);
		label.setColor(color);
		this.addChild(label);
		
		upButton = new ToggleImageSprite();
		upButton.loadImage("up");
		upButton.setListener(this);
		upButton.setColor(color);
		this.addChild(upButton);

		downButton = new ToggleImageSprite();
		downButton.loadImage("down");
		downButton.setListener(this);
		downButton.setColor(color);
		this.addChild(downButton);
	}

	public void refresh() {
		label.drawBox(color, true);
		label.onEnter();
		ScreenRenderer.getInstance().drawTile(label.getX(), label.getY(), label.getWidth(), label.getHeight());
	}

	public void setTextSize(float size) {
		label.setFontSize(size);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y,width,height);
		int buttonSize = ScreenRenderer.scale(20);
		int margin = ScreenRenderer.scale(2);
		
		// The label takes the full height and the width left after the button column and two
		// margins; the buttons sit in the top-right and bottom-right corners, inset by the margin.
		label.setBounds(x, y, width - margin * 2 - buttonSize, height);
	    
		upButton.setBounds(x + width - margin - buttonSize, y + margin, buttonSize, buttonSize);
		downButton.setBounds(x + width - margin - buttonSize, y + height - margin - buttonSize, buttonSize, buttonSize);
	}
	
	public void setText(String text) {
		label.setText(text);
	}

	@Override
	public void onSample(Region2 b) {	
		if (b == upButton) {
			scrollUp();
		}
		if (b == downButton) {
			scrollDown();
		}
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		// A drag that began on touch-down ends at the next touch-up, and that touch-up is
		// consumed.
		if (dragging) {
			dragging = false;
			return true;
		} else
			return super.onTouchUp(x, y);
	}
	
	void scrollDown() {
		// Each press moves by half the panel height: with height 200 the offset drops by 100, then
		// the clamp bounds it.
		scrollOffset -= height/2;
		clampScrollOffset();
		label.setTopOffset(scrollOffset);
		refresh();
	}
	
	/**
	 * Sets the offset directly, with no clamping and no redraw.
	 */
	public void setScrollOffset(int offset) {
		this.scrollOffset = offset;
		label.setTopOffset(offset);
	}	

	@Override
	public void setDrawOnMap(boolean draw) {
		super.setDrawOnMap(draw);
	    // Keeps the label drawn on the map whatever flag the superclass call passed to the
	    // children.
	    label.setDrawOnMap(true);
	}

	/**
	 * Scrolls label
	 */
	@Override
	public boolean onKeyDown(char key, int keyCode, boolean longPress) {
	// Up and Down D-pad keys scroll and are consumed; every other key returns false without
	// reaching the children.
	if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) {
		scrollUp();
		return true;
	}
	if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
		scrollDown();
		return true;
	}
	return false;
}
	
	/**
	 * Processes user's tap on screen.
	 */
	@Override
	public boolean onTouchDown(int x, int y) {
		boolean ret;
		
		// Touch-down inside the label enters drag mode, so later moves scroll the text.
		if (label.contains(x, y)) {
			dragging = true;
			lastY = y;
			ret = true;
		} else
			ret = super.onTouchDown(x, y);
		
		return ret;
	}
	
	
	@Override
	public void onEnter() {
		drawBox(color, true);
		
		synchronized (children) {
			// Draws the background box, then every child, then pushes only the label's area to the
			// screen.
			for (Region2 obj : (Vector<Region2>) children)
				obj.onEnter();
		}
		ScreenRenderer.getInstance().drawTile(label.getX(), label.getY(), label.getWidth(), label.getHeight());
	}

	/**
	 * Scrolls label up/down
	 */
	@Override
	public boolean onTouchMove(int newX, int newY) {
		boolean ret;

		if (dragging) {		
			// A finger moving up by 10 pixels (lastY 110, newY 100) lowers the offset by 20, so
			// the text scrolls at twice the finger speed.
			scrollOffset -= (lastY - newY) * 2;
			clampScrollOffset();
			label.setTopOffset(scrollOffset);
			refresh();
			// Saves the position so the next move scrolls only by the distance since this one.
			lastY = newY;
			ret = true;
		} else
			ret = super.onTouchMove(newX, newY);
		
		return ret;
	}	
	
	/**
	 * Scrolls label up.
	 */
	void scrollUp() {
		scrollOffset += this.height / 2;
		clampScrollOffset();
		
		label.setTopOffset(scrollOffset);
		refresh();
	}

	void clampScrollOffset() {
		// Range is [-contentHeight, 0]. Content 500, panel 200, scale(20)=20 gives -320..0. When
		// content is shorter than that, the upper check runs last and keeps the offset at 0.
		int contentHeight = label.getContentHeight() - this.height + ScreenRenderer.scale(20);
		if (scrollOffset < -contentHeight)
			scrollOffset = -contentHeight;
		if (scrollOffset > 0)
			scrollOffset = 0;
	}
	
}
