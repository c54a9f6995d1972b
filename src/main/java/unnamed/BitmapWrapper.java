/*
 * Holds an optional bitmap and draws it in one of two ways: unscaled at a point with the
 * renderer's shared paint, or stretched into a rectangle. A null bitmap draws nothing and reports
 * a size of 0 by 0.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapWrapper {

	Bitmap bitmap;

	public BitmapWrapper(Bitmap bitmap,boolean flip) {
		this.bitmap=bitmap;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public void drawAt(Canvas canvas, int x, int y) {
		if (this.bitmap!=null) {
			canvas.drawBitmap(this.bitmap, x, y, ScreenRenderer.getInstance().getPaint());
		}
		
	}

	public void drawInto(Canvas d1,IntRect bounds) {				
		if (this.bitmap!=null)
		 {						 
			Rect s1 = new Rect(bounds.x, bounds.y, bounds.x+bounds.width,bounds.y+bounds.height);
			// The whole source image is scaled to fill the bounds, so a 64 by 32 image drawn into
			// a 32 by 32 rectangle is squeezed sideways; no paint is passed.
			d1.drawBitmap(this.bitmap,new Rect(0,0,this.bitmap.getWidth(),this.bitmap.getHeight()),s1,null);
		 }		
	}		
	
	public int getWidth()
	{
		return (this.bitmap!=null)?this.bitmap.getWidth():0;		
	}
	public int getHeight()
	{
		return (this.bitmap!=null)?this.bitmap.getHeight():0;		
	}
}
