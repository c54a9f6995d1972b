/*
 * Base rectangle for on-screen controls, holding a title, bounds, a colour and an enabled flag.
 * Input hooks return false by default, meaning unhandled, so subclasses override only what they
 * need. Drawing goes through drawBox onto either ScreenRenderer's buffer canvas or its screen
 * canvas.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Region2 {

	protected String title;
	protected int x,y;
	protected int width,height;
	protected Paint paint = new Paint();
	/**
	 * -1 also means "no default colour": redrawDefault skips drawing while color still holds it.
	 */
	protected int color=-1;
	protected boolean drawOnMap=false;
	protected boolean enabled=true;


	public Region2(){
		paint.setColor(color);
	}
	public void setBounds(double x, double y, double w, double h){
		// Fractions are truncated toward zero, so 10.9 becomes 10.
		this.x=(int)x; this.y=(int)y; this.width=(int)w; this.height=(int)h;
	}

	public void setColor(int color){
		this.color = color;
		this.paint.setColor(this.color);
	}

	public void setBounds(int x, int y, int w, int h){
		this.x=x; this.y=y; this.width=w; this.height=h;
	}

	public void drawBox(int color, boolean drawOnMap){
		Canvas canvas=null;
		if (drawOnMap){
			canvas = ScreenRenderer.getInstance().getBufferCanvas();
		}
		else{
			canvas = ScreenRenderer.getInstance().getCanvas();
		}

		if (canvas == null)return;
		// The paint keeps the passed colour afterwards, rather than this.color, until setColor or
		// another draw changes it.
		this.paint.setColor(color);
		// Right and bottom are x+width-1 and y+height-1, so x 10 with width 20 spans 10 to 29.
		Rect r = new Rect(x,y,x+width-1,y+height-1);
		canvas.drawRect(r,this.paint);
	}
	public boolean onKeyUp(char c, int code, boolean longPress) {return false;}
	public boolean onTouchUp(int x, int y) {return false;}
	public void setDrawOnMap(boolean b){
		this.drawOnMap = b;
	}
	public boolean onKeyDown(char c, int code, boolean longPress) {return false;}
	public boolean onTouchDown(int x, int y) {return false;}
	public void onEnter(){};
	/** Counterpart of onEnter; a hook for subclasses, does nothing by default. */
	public void onLeave(){}
	public boolean onTouchMove(int x, int y) {return false;}
	public void setEnabled(boolean b){
		this.enabled = b;
	}

	public boolean contains(int x, int y) {
		// Half-open test: with x 10 and width 20, points 10 through 29 are inside and 30 is not; a
		// zero width or height contains nothing.
		if (x < this.x || x >= this.x + this.width) return false;
		if (y < this.y || y >= this.y + this.height) return false;
		return true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void redraw(int color) {
		drawBox(color,this.drawOnMap);
	}

	public String getTitle() {
		return title;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void redrawDefault() {
		if (this.color == -1) return;
		this.redraw(this.color);
	}

	public void reset(){
		// With zero size, contains returns false for every point.
		this.x=0; this.y=0;this.width=0;this.height=0;
	}

}
