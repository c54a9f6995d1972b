/*
 * Text block that word-wraps its text to the box width and draws it line by line in one color, on
 * the map buffer canvas or on the main canvas. Each onEnter wraps the text again and records
 * lineHeight and lineCount. getContentHeight multiplies those two values, so it reflects the most
 * recent draw. setTopOffset and setTopPadding both move every line down from the top edge.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;

import java.util.Vector;

public class MultiLineTextView extends Region2
{
	String text;
	Paint paint9 = new Paint();
	int textColor = Color.rgb(34, 112, 172);
	int offsetY = 0;
	int lineHeight = 0;
	int lineCount = 0;
	/**
	 * Space above the first line. setTopPadding replaces it.
	 */
	int padding = ScreenRenderer.scale(5);
	/**
	 * 999 works as no limit. A value of 1 also turns off wrapping in onEnter.
	 */
	int maxLines = 999;
	
	public MultiLineTextView(String text)
	{
		this.text = text;
		paint9.setTextSize(ScreenRenderer.scale2(ScreenRenderer.textSize));
		paint9.setAntiAlias(true);		
	}
	
	/**
	 * Returns 0 until onEnter has run once, because both factors start at 0.
	 */
	public int getContentHeight()
	{
		return lineHeight * lineCount;		
	}
	
	/**
	 * The new size is used at the next onEnter, because wrapping and line height are computed
	 * there.
	 */
	public void setFontSize(float s)
	{
		paint9.setTextSize(s);
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setTopPadding(int s)
	{
		padding = s;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setTextColor(int color)
	{
		this.textColor = color;
	}
	
	@Override
	public void onEnter()
	{
		Canvas canvas;
		// drawOnMap, inherited from Region2, chooses between the buffer canvas and the main
		// canvas.
		if(drawOnMap) canvas = ScreenRenderer.getInstance().getBufferCanvas();
		else canvas = ScreenRenderer.getInstance().getCanvas();
		
		if(canvas == null) return;
		if(width == 0 || height == 0) return;

		// Locks the main canvas even when drawing goes to the buffer canvas, so both paths share
		// one lock.
		synchronized(ScreenRenderer.getInstance().getCanvas())
		{
			redrawDefault();
	
			// With null text the background is still drawn, but the method returns before any clip
			// is set.
			if(text == null) return;
			
			canvas.clipRect(x, y, x+width, y+height);
			int margin = ScreenRenderer.scale(3);
			// Text is inset by margin + 3 on each side. Example: a margin of 3 leaves width - 12
			// for wrapping.
			int w2 = width - (int)(2*(margin+3));
	
			Vector<String> lines;
			if(this.maxLines == 1)
			{
				// A single-line view draws the whole text unwrapped, and the clip cuts off
				// whatever runs past the right edge.
				lines = new Vector<String>();
				lines.add(text);
			}
			else lines = ScreenRenderer.wrapText(w2, paint9, text);
			// Counts every wrapped line, including lines the loop below stops before drawing.
			lineCount = lines.size();
			int lx = x + margin + 3;
			int ly = y + padding + offsetY;
	
			paint9.setColor(textColor);
	
			Paint.FontMetrics fontMetrics = paint9.getFontMetrics();
			lineHeight = (int) (fontMetrics.bottom - fontMetrics.top);
	
			int nLines = 0;
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.elementAt(i);
				// ly is advanced before drawing, so it is the baseline of each line. The first
				// baseline falls at y + padding + offsetY + lineHeight.
				ly += lineHeight;
				canvas.drawText(line, lx, ly, paint9);
				// The line whose baseline reaches the bottom is still drawn, partly clipped, and
				// is the last one drawn.
				if (ly >= y + height)
					break;
				nLines++;
				// Stops after maxLines lines have been drawn above the bottom edge.
				if(nLines >= maxLines) break;
			}
			// Resets the clip to the whole canvas so that later drawing is not confined to this
			// box.
			canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.REPLACE);
		}
	}
	
	public void setTopOffset(int offsetY)
	{
		this.offsetY = offsetY;
	}
}
