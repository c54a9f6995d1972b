/*
 * Draws a touchable cell: a background fill or one of two state images, an optional icon, and text
 * on one line or wrapped over several. A touch-down inside the cell flips its checked state and
 * redraws it through onEnter, and a touch-up inside notifies the listener. All drawing happens in
 * onEnter under a lock on the screen canvas, which clips to the cell and resets the clip
 * afterwards. Text wrapped in angle brackets is unwrapped, and in the constructor it also switches
 * the background to the two state images.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;

import java.util.Vector;

public class LabelCell extends SelectableItem {
	
	static boolean enabled2 = false;
	protected String text;		
	String subtitle;
	protected boolean checked = false;
	protected BitmapWrapper icon;	
	protected BitmapWrapper onIcon;
	protected BitmapWrapper offIcon;

	public LabelCell(String title,String icon, String text)
	{		
		if (icon!=null) this.icon=ImageCache.getInstance().getImage(icon,true);		
		this.title=title;
		this.text=text;
		this.setColor(Color.WHITE);
		// A text such as "<Open>" becomes "Open"; the first and last characters are dropped
		// whatever they are. The text must not be null.
		if (text.startsWith("<"))
		{
			this.text=text.substring(1, text.length()-1).trim();
			onIcon=ImageCache.getInstance().getImage("lblueFrag",false);
			offIcon=ImageCache.getInstance().getImage("dbfr",false);
		}
		this.paint5.setAntiAlias(true);
	}

	// Shrinks the text size step by step until the text fits into maxWidth.
	protected Rect measureText(Canvas canvas,int maxWidth)
	{
		float sc=this.scale;
		this.paint5.setTextSize(ScreenRenderer.atLeastOne(this.height*sc));
		Rect co=new Rect();
		this.paint5.getTextBounds(this.text,0,this.text.length(), co);
		// Each step lowers the size by 5% of the cell height. The loop gives up once the scale
		// drops below 0.3, so the text can still be wider than maxWidth.
		while (((int) Math.ceil(co.width()))>maxWidth)
		{
			sc-=0.05f;
			if (sc<0.3) break;
			this.paint5.setTextSize(ScreenRenderer.atLeastOne(this.height*sc));
			this.paint5.getTextBounds(this.text,0,this.text.length(), co);
		}
		this.paint5.getTextBounds(this.text,0,this.text.length(), co);
		return co;
	}
	
	protected float scale=0.5f;

	protected String defaultText="Application c";

	protected int lineCount=1;

	protected boolean showHighlight=false;

	protected int iconOffset=0;

	public void setScale(float d)
	{
	this.scale=d;	
	}
	public void setIcon(String icon)
	{
		this.icon=ImageCache.getInstance().getImage(icon,true);		
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		boolean res = false;
		if (contains(x,y))
		{
			notifyListener();
			res=true;
		}
		return res;
	}			
	
	@Override
	public void setSelected(boolean c)
	{
		// Only a real change of state triggers a redraw.
		boolean ch=(this.checked!=c);
		this.checked=c;
		if (ch) onEnter();
	}
	
	public void setIconOffset(int toff)
	{
		this.iconOffset=toff;
	}
	public void setSubtitle(String text)
	{
		subtitle = text;		
	}	

	@Override
	public boolean onTouchDown(int x, int y) {
		boolean res = false;
		if (contains(x,y))
		{
			// Only touch-down toggles and redraws; touch-up just notifies the listener.
			this.checked=!this.checked;
			onEnter();			
			res=true;
		}				
		return res;
	}
	
	@Override
	public void onEnter()
	{
		if (width==0||height==0) return;
		// Map cells draw to the buffer canvas and other cells straight to the screen canvas, but
		// both paths lock the screen canvas.
		Canvas canvas = drawOnMap ? ScreenRenderer.getInstance().getBufferCanvas() : ScreenRenderer.getInstance().getCanvas(); 
		if (canvas==null) return;
		synchronized(ScreenRenderer.getInstance().getCanvas())
		{
		    canvas.clipRect(x, y, x+width,y+height);
		    // When state images exist, a checked cell shows offIcon and an unchecked one shows
		    // onIcon, each stretched over the whole cell. Otherwise the cell is filled with
		    // highlightColor or color.
		    if (onIcon!=null)
		     if (checked) offIcon.drawInto(canvas,new IntRect(x,y,width,height));
		     else onIcon.drawInto(canvas,new IntRect(x,y,width,height));
		    else redraw(checked?highlightColor:color);		
			int toff=iconOffset;
			int mw=width;
			if (icon!=null)
			{
		    	int imgHeight=height-ScreenRenderer.scale(2);
		    	// The icon keeps its aspect ratio: in a 30-pixel cell where scale(2) is 2, a 64 by
		    	// 32 image is drawn 28 high and 56 wide.
		    	int imgWidth=imgHeight*icon.getWidth()/icon.getHeight();
		    	if (showHighlight&&checked)
		    	{
		    	  paint5.setColor(color);
		    	  paint5.setStyle(Paint.Style.FILL);
		    	  canvas.drawRect(IntRect.makeRect(x+toff+1,y+1,imgWidth+2, height-2), paint5);
		    	}
		    	icon.drawInto(canvas,new IntRect(toff+x,y,imgWidth,imgHeight));		    						    	
		    	// The text starts one cell height plus 3 scaled pixels past iconOffset, whatever
		    	// width the icon was actually drawn at.
		    	toff=height+ScreenRenderer.scale(3)+iconOffset;
		    	mw-=toff; 
		    }
			if (text!=null&&text.length()>0)
			{
				int col=checked?color:textColor;
				paint5.setColor(col);
				paint5.setTextSize(textSize);
				if (lineCount>1)
				{
					Paint.FontMetrics metrics = paint5.getFontMetrics();
					Float lineHeight = (metrics.bottom - metrics.top);
					Vector wrapped = ScreenRenderer.wrapText(mw,paint5,text);
					int line=0;
					int ty=y;
					for (int i=0;i<wrapped.size();i++)
					{
						String part = (String) wrapped.elementAt(i);
						canvas.drawText(part, toff+x, ty+lineHeight.intValue(), paint5);
						ty+=lineHeight.intValue();
						line++;
						// Wrapped lines stop at lineCount or at the bottom edge of the cell,
						// whichever comes first.
						if (line>=lineCount||ty>=(y+height))
						{
							break;
						}
					}
				}
				else
				{
					// measureText sets the paint size again from height and scale, replacing the
					// textSize set above.
					measureText(canvas,width-toff);
					int textHeight = (int) Math.ceil(paint5.getTextSize());
					// Without a subtitle the line is centred: a height of 40 and a text size of 20
					// put the baseline at y+30.
					if (subtitle==null||subtitle.length()==0) canvas.drawText(text,x+toff, y+textHeight+(height-textHeight)/2,paint5);
					else {
					  canvas.drawText(text,x+toff, y+textHeight,paint5);
					  canvas.drawText(subtitle,x+toff, y+textHeight+textHeight+1,paint5);
					}
			   }
			}			
			// Replacing the clip with the full canvas lets later drawing reach outside this cell.
			canvas.clipRect(0.0f,0.0f,canvas.getWidth(),canvas.getHeight(),Region.Op.REPLACE);				    
		}	
	}	
	public void setLineCount(int i) {
		this.lineCount=i;		
	}
		
	public void setText(String text2) {
		this.text=text2;
		// This unwraps the text the same way as the constructor, but does not load the state
		// images.
		if (text2.startsWith("<")) this.text=text2.substring(1, text2.length()-1).trim();
	}
	public String getText() {		
		return this.text;
	}
	protected int textStyle=Typeface.NORMAL;
	protected Paint paint5=new Paint();
	
	public void setTextStyle(int i) {
		this.textStyle=i;		
		Typeface bold = Typeface.create(Typeface.DEFAULT, textStyle);
		this.paint5.setTypeface(bold);
	}
	float textSize=ScreenRenderer.scale2(10);
	int textColor=Color.rgb(20,20,20);
	int highlightColor=Color.rgb(72,112,168);
	
	
	public void setTextColor(int c)
	{
		this.textColor=c;
	}

	public void setHighlightColor(int c)
	{
		this.highlightColor=c;
	}

	/**
	 * Redraws the cell after its text, selection or range changed.
	 */
	public void refresh()
	{
		onEnter();
	}
}
