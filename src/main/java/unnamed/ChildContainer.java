package unnamed;

import android.graphics.Canvas;

import java.util.Vector;

/**
 * Events are dispatched to a snapshot taken under the Vector lock, so a handler that adds or
 * removes children doesn't disturb the loop.
 */
public class ChildContainer extends Region2 {
	
	/**
	 * -1 means nothing is selected.
	 */
	protected int selectedIndex = -1;
	protected final Vector children = new Vector();
	/**
	 * Set by the first SelectableItem added and never cleared.
	 */
	protected boolean hasSelectable = false;

	@Override
	public boolean onKeyUp(char c, int keyCode, boolean longPress)
	{
		if (hasSelectable) {
			
			// Up/down are consumed here and never reach children while any child is selectable.
			if (keyCode == 13) { // Down
				
				// Deselect existing
				if (selectedIndex != -1)
					((SelectableItem) children.elementAt(selectedIndex)).setSelected(false);
				
				selectNext();
				
				// Select newly found elements
				if (selectedIndex != -1)
					((SelectableItem) children.elementAt(selectedIndex)).setSelected(true);
				
				return true;
			}

			if (keyCode == 11) { // Up
				
				// Deselect
				if (selectedIndex != -1)
					((SelectableItem) children.elementAt(selectedIndex)).setSelected(false);
				
				selectPrevious();
				
				// Select
				if (selectedIndex != -1) 
					((SelectableItem) children.elementAt(selectedIndex)).setSelected(true);
				return true;
			}
			
		}		
		
		// See if any children can process event
		Region2[] childrenCopy;
		synchronized (children) {
			childrenCopy = (Region2[]) children.toArray(new Region2[0]);
		}
			
		for (Region2 obj : childrenCopy) {
			if (obj.onKeyUp(c, keyCode, longPress))
				return true;
		}
		// Select key activates the selected child
		if (keyCode == 12 && selectedIndex != -1) {
				((SelectableItem) children.elementAt(selectedIndex)).notifyListener();
				return true;
		}
		return false;	
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		Region2[] childrenCopy;
		synchronized (children) {
			childrenCopy = (Region2[]) children.toArray(new Region2[0]);
		}		
			
		for (Region2 obj : childrenCopy) {
			if (obj.onTouchUp(x, y))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Adds a new child region 
	 */
	public void addChild(Region2 obj) {
		children.add(obj);
		if (obj instanceof SelectableItem)
			hasSelectable = true;
	}
	
	@Override
	public void setDrawOnMap(boolean flag) {
		super.setDrawOnMap(flag);
		synchronized (children) {
			for (int v = 0; v < children.size(); ++v) {
				((Region2)children.elementAt(v)).setDrawOnMap(flag);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(char c, int keyCode, boolean longPress) {
		// See if any children can process event
		Region2[] childrenCopy;
		synchronized (children) {
			childrenCopy = (Region2[]) children.toArray(new Region2[0]);
		}		
			
		for (Region2 obj : childrenCopy) {
			if (obj.onKeyDown(c, keyCode, longPress))
				return true;
		}	

		return false;
	}
	
	@Override
	public boolean onTouchDown(int x, int y) {
		boolean ret = false;
		// A touch-down outside the container is not passed to any child.
		if (!contains(x, y))
			return false;
		
		// Activate all
		Region2[] childrenCopy;
		synchronized (children) {
			childrenCopy = (Region2[]) children.toArray(new Region2[0]);
		}
			
		for (Region2 obj : childrenCopy) {
			// Every child gets the touch-down, even after one has handled it.
			ret |= obj.onTouchDown(x, y);
		}		
		
		return ret;
	}	

	/**
	 * Redraws panel contents
	 */
	@Override
	public void onEnter() {
		// A zero-size container draws nothing.
		if (width == 0 || height == 0) {
			// Not much to render
			return;
		}

		Canvas canvas = ScreenRenderer.getInstance().getCanvas();

		if (canvas == null)
			return;

		Region2[] childrenCopy;
		synchronized (children) {
			childrenCopy = (Region2[]) children.toArray(new Region2[0]);
		}
			
		// Background first, then children in insertion order, so later children draw on top.
		synchronized (canvas) {
			// Draw default background color
			redrawDefault();
			
			
			// Redraw children
			for (Region2 child : childrenCopy) {
				child.onEnter();										
			}
		}
	}
	
	@Override
	public boolean onTouchMove(int newX, int newY) {
		Region2[] childrenCopy;
		
		synchronized (children) {
			childrenCopy = (Region2[]) children.toArray(new Region2[0]);
		}
		
		for (Region2 obj : childrenCopy) {
			if (obj.onTouchMove(newX, newY))
				return true;
		}
		return false;
	}
	
	/**
	 * Skips children that are not selectable or have zero height. Going past the end gives -1, so
	 * the next press selects the first again.
	 */
	void selectNext() {
		synchronized (children) {
			if (children.size() == 0)
				return;
			
			while (true) {
				selectedIndex++;
				if (selectedIndex >= children.size()) {
					selectedIndex = -1;
					break;
				}
				
				// If child is selectable 
				// And is not collapsed
				if (children.elementAt(selectedIndex) instanceof SelectableItem &&
					((Region2)children.elementAt(selectedIndex)).getHeight() > 0) 
					break;
				
			}
		}
	}
	
	/**
	 * From -1 it wraps to the last child; from the first selectable it goes to -1.
	 */
	void selectPrevious() {
		if (children.size() == 0)
			return;

		while (true) {
			selectedIndex--;
						
			if (selectedIndex == -1)
				break;
			
			if (selectedIndex < -1)
				selectedIndex = children.size() - 1;				

			// If child is selectable 
			// And is not collapsed
			if (children.elementAt(selectedIndex) instanceof SelectableItem &&
				((Region2)children.elementAt(selectedIndex)).getHeight() > 0) 
				break;			
			
		}
	}
	
}
