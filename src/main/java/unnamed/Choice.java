/*
 * A selector cell that cycles through a fixed array of strings and shows the label, a colon and
 * the selected item between two arrow icons. Keys, taps on either side of the text center and
 * horizontal drags all lead to advance or retreat. Those two methods wrap the index, rebuild the
 * text, redraw through onEnter and notify the inherited listener. onEnter records textCenter,
 * which onTouchUp later reads to pick the direction.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.view.KeyEvent;

public class Choice extends LabelCell
	{
	int selectedIndex = 0;
	String[] items;
	BitmapWrapper rightIcon = ImageCache.getInstance().getImage("selectRight", true);
	/**
	 * Offset of the text's middle from the cell's x, set by onEnter; while it is 0, every tap
	 * right of the left edge steps forward.
	 */
	int textCenter = 0;
	/**
	 * Last pointer x of an active drag, or -1 when none; onEnter also uses it to place the red
	 * marker.
	 */
	int dragX = -1;
	int startX = -1;
	String label;
	
	public Choice(String title, String label, String[] items, int selectedIndex)
		{
		super(title, "selectLeft", "");
		this.items = items;
		this.label = label;
		if((selectedIndex >= 0) && (selectedIndex < items.length))
			this.selectedIndex = selectedIndex;
		updateText();
		}
	
	void updateText()
		{		
		String text1 = "";
		
		// An empty label drops the separator, so label "" with item "5 km" shows just "5 km".
		if(label.length() > 0) 
			text1 += ": ";
		
		setText(label + text1 + items[selectedIndex]);
		}
	
	@Override
	public boolean onKeyUp(char character, int keyCode, boolean longClick)
		{
		// The right key steps forward through notifyListener, which this class turns into
		// advance(1).
		if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
			notifyListener();
			return true;
			} else 
			
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
			selectPrevious();
			return true;
			} else
			return false;			
		}

	
	@Override
	public boolean onTouchUp(int x, int y)
		{
		dragX = -1;
		startX = -1;
		boolean result = contains(x, y);
		if(result) 
			// right of the text center?
			if(x > this.x + textCenter)
				notifyListener(); else
				selectPrevious();		
		return result;		
		}

	
	@Override
	public void setSelected(boolean selected)
		{
		// Losing the selection ends any drag, so the red marker is not drawn at a stale spot.
		if(! selected) dragX = -1;
		super.setSelected(selected);
		}

	@Override
	public void notifyListener()
		{
		// Overridden so the generic notify path steps forward; advance itself calls
		// super.notifyListener to reach the real listener.
		advance(1);
		}
		
	@Override
	public boolean onTouchDown(int x, int y) 
		{
		boolean b = contains(x, y);
		if(b)
			{
			// Dragging starts only after a press inside the cell, and later moves are measured
			// from here.
			startX = x;
			dragX = x;
			}
		return b;
		}
	
	@Override
	public boolean onTouchMove(int x, int y)	
		{
		if(dragX == -1) return false;
		if(Math.abs(x - startX) <= 2) return false;
		int dx = x - dragX;
		if(dx != 0)
			{
			// Each scale(2) pixels of movement is one step: with scale(2) = 4, a move of 9
			// advances 2, while a move of 3 calls advance(0), which only redraws and notifies.
			if(dx > 0) advance(dx / ScreenRenderer.scale(2)); else
				retreat(- dx / ScreenRenderer.scale(2));
			// dragX follows the pointer even when the division drops a remainder, so events that
			// each move less than scale(2) never step.
			dragX = x;
			return true;
			}
		else return false;
		}
	
	public void selectByName(String name)
		{
		int i = 0;
		while((i < items.length) && (! items[i].equals(name))) i++;
		// An unknown name falls back to the first item instead of keeping the current one.
		if(i >= items.length) i = 0;
		selectedIndex = i;
		updateText();
		}

	public String getSelectedItem()
		{
		return items[selectedIndex];
		}

	public int getSelectedIndex()
		{
		return selectedIndex;
		}
	
	public void advance(int digits)
		{
		selectedIndex += digits;
		// Any overflow resets to 0 rather than wrapping by the remainder: from index 3 of 5,
		// advance(4) gives 0.
		if(selectedIndex >= items.length) selectedIndex = 0;
		updateText();		
		onEnter();
		super.notifyListener();
		}

	void selectPrevious()
		{
		retreat(1);
		}

	public void setSelectedIndex(int selectedIndex)
		{
		// As in the constructor, an index outside the items keeps the selection.
		if((selectedIndex >= 0) && (selectedIndex < items.length))
			this.selectedIndex = selectedIndex;
		updateText();		
		}
	
	void retreat(int digits)
		{
		selectedIndex -= digits;
		// Any underflow likewise jumps to the last item: from index 1, retreat(3) gives
		// items.length - 1.
		if(selectedIndex < 0) selectedIndex = items.length - 1;
		updateText();		
		onEnter();
		super.notifyListener();
		}
	
	@Override
	public void onEnter()
		{
		// Nothing is drawn before the cell has been given a size.
		if((width == 0) || (height == 0)) return;
		Canvas c = ScreenRenderer.getInstance().getBufferCanvas();
		if(c != null)
			{
			synchronized(ScreenRenderer.getInstance().getCanvas())
				{
				// surroundings
				c.clipRect(x, y, x + width, y + height);
				drawBox((checked ? highlightColor : color), true);
				
				int width2 = width;
				int iconSize = height - ScreenRenderer.scale(2);
				// Both icons use the left icon's aspect ratio at a height of iconSize.
				int leftIconWidth = icon.getWidth() * iconSize / icon.getHeight();	
				int tx = iconOffset;
				
				// left icon
				icon.drawInto(c, new IntRect(x + tx, y, leftIconWidth, iconSize));
				
				// text
				tx += ScreenRenderer.scale(3) + leftIconWidth;
				int textWidth = measureText(c, width2 - tx - tx).width();
				// Stored relative to the cell's x to match the this.x + textCenter test in
				// onTouchUp.
				textCenter = textWidth / 2 + tx;
				paint5.setColor(checked ? color : Color.BLACK);
				Paint.FontMetrics fm = paint5.getFontMetrics();
				int textHeight = (int)(fm.bottom - fm.top);
				c.drawText(text, x + tx, textHeight + y, paint5);
				
				// right icon
				int tx1 = textWidth + ScreenRenderer.scale(3) + tx;
				// The right icon sits just after the text but is pushed left to stay inside the
				// cell.
				if(tx1 + leftIconWidth > width) tx1 = width - leftIconWidth;
				rightIcon.drawInto(c, new IntRect(tx1 + x, y, leftIconWidth, iconSize));
				
				// draw position bars
				if((dragX != -1) || checked)
					{
					int px;
					// During a drag the red marker follows the finger; otherwise, when checked, it
					// marks the text center.
					if(dragX != -1) px = dragX; else
						px = x + textCenter;
						paint5.setColor(Color.RED);
						c.drawLine(px, y + height - ScreenRenderer.scale(5), px, y + height, paint5);						
						paint5.setColor(Color.rgb(196, 196, 196));
						c.drawLine(x, y + height - 2, x + width, y + height - 2, paint5);		
						paint5.setColor(Color.rgb(64, 64, 64));
						c.drawLine(x, y + height - 1, x + width, y + height - 1, paint5);		
					}
								
				// Clipping was narrowed to the cell above, so it is restored to the whole canvas
				// for later drawing.
				c.clipRect(0, 0, c.getWidth(), c.getHeight(), Region.Op.REPLACE);
				}
			if(! drawOnMap) ScreenRenderer.getInstance().drawTile(x, y, width, height);
			}
		}
	}
