/*
 * Integer rectangle with exclusive right and bottom edges, offering hit tests, overlap tests,
 * in-place clipping and conversion to an Android Rect.
 */
package unnamed;

import android.graphics.Rect;

public class IntRect
{
	public int x, y, width, height;
	
	public IntRect() { }
	
	public IntRect(int _x, int _y, int _width, int _height)
	{
		x = _x;
		y = _y;
		width = _width;
		height = _height;
	}

	public static Rect makeRect(int x, int y, int width, int height)
	{
		// Right and bottom become inclusive here: x=10 and width=5 give left 10 and right 14.
		return new Rect(x, y, x + width - 1, y + height - 1);
	}

	public Rect toRect()
	{
		return new Rect(x, y, x + width - 1, y + height - 1);
	}
	
	public boolean contains(int px, int py)
	{
		// Right and bottom edges are exclusive: with x=10, width=5 it accepts px from 10 to 14.
		return (px >= x && px < x + width &&
				py >= y && py < y + height);
	}
	
	public boolean intersects(IntRect r)
	{
		int xMax1 = x + width;
		int yMax1 = y + height;
		
		int xMax2 = r.x + r.width;
		int yMax2 = r.y + r.height;

		int xm1 = Math.max(x, r.x);
		int ym1 = Math.max(y, r.y);
		int xM1 = Math.min(xMax1, xMax2);
		int yM1 = Math.min(yMax1, yMax2);
		
		// The overlap must have positive width and height, so rectangles that only touch fail: one
		// ending at 15 and one starting at 15 give xM1 = xm1 = 15.
		return (xM1 > xm1 && yM1 > ym1);
	}
	
	public void intersectInPlace(IntRect r)
	{
		int xMax1 = x + width;
		int yMax1 = y + height;
		
		int xMax2 = r.x + r.width;
		int yMax2 = r.y + r.height;

		int xm1 = Math.max(x, r.x);
		int ym1 = Math.max(y, r.y);
		int xM1 = Math.min(xMax1, xMax2);
		int yM1 = Math.min(yMax1, yMax2);
		
		// Without overlap the rectangle stays as it was; otherwise it becomes the overlap, e.g.
		// (0,0,10,10) with (5,5,10,10) gives (5,5,5,5).
		if(xM1 > xm1 && yM1 > ym1)
		{
			x = xm1;
			y = ym1;
			width = xM1 - xm1;
			height = yM1 - ym1;
		}
	}
}
