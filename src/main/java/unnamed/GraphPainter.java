/*
 * Draws a filled line chart onto an Android Canvas inside a rectangle set by setOffset and the
 * width and height passed to drawGraph. drawGraph computes scales from the X and Y ranges and
 * draws the vertical and horizontal grid, an optional lap series and the current series as filled
 * polygons with outlines. It then draws a cursor ruler, up to three horizontal marker lines and
 * the axis labels. setChartType picks which paint pair the current series uses, and setMarkers
 * sets the marker values. scaleX is kept between calls so getScale reports the last horizontal
 * scale.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

public class GraphPainter
{
	/**
	 * Sets up all paints once; the current series starts with the altitude pair until setChartType
	 * changes it.
	 */
	public GraphPainter()
	{
		dilutionLinePaint.setColor(Color.rgb(146, 146, 146));
		dilutionLinePaint.setStrokeWidth(2);
		dilutionFillPaint.setColor(Color.rgb(202, 202, 202));
		dilutionFillPaint.setStyle(Style.FILL);

		cadenceLinePaint.setColor(Color.rgb(116, 198, 94));
		cadenceLinePaint.setStrokeWidth(2);
		cadenceFillPaint.setColor(Color.rgb(176, 247, 157));
		cadenceFillPaint.setStyle(Style.FILL);

		temperatureLinePaint.setColor(Color.rgb(159, 124, 57));
		temperatureLinePaint.setStrokeWidth(2);
		temperatureFillPaint.setColor(Color.rgb(255, 196, 72));
		temperatureFillPaint.setStyle(Style.FILL);

		heartRateLinePaint.setColor(Color.rgb(115, 109, 61));
		heartRateLinePaint.setStrokeWidth(2);
		heartRateFillPaint.setColor(Color.rgb(186, 180, 125));
		heartRateFillPaint.setStyle(Style.FILL);

		routeFillPaint.setColor(Color.rgb(217, 223, 223));
		routeFillPaint.setStyle(Style.FILL);

		labelPaint.setColor(Color.BLACK);
		labelPaint.setStyle(Style.FILL);

		axisTextPaint.setColor(Color.rgb(0, 0, 139));
		axisTextPaint.setStyle(Style.FILL);

		altitudeFillPaint.setColor(Color.rgb(95, 158, 160));
		altitudeFillPaint.setStyle(Style.FILL);

		speedFillPaint.setColor(Color.rgb(186, 134, 126));
		speedFillPaint.setStyle(Style.FILL);

		blueLinePaint.setColor(Color.BLUE);
		blueLinePaint.setStrokeWidth(2);
		redLinePaint.setColor(Color.RED);
		redLinePaint.setStrokeWidth(2);
		orangeLinePaint.setColor(Color.rgb(255, 140, 0));
		orangeLinePaint.setStrokeWidth(2);
		cursorPaint.setColor(Color.BLACK);
		gridPaint.setColor(Color.GRAY);
		markerPaint.setColor(Color.BLUE);
		markerPaint.setStrokeWidth(2);
		dividerPaint.setColor(Color.RED);
		altitudeLinePaint.setColor(Color.rgb(48, 85, 88));
		altitudeLinePaint.setStrokeWidth(2);
		speedLinePaint.setColor(Color.rgb(99, 58, 53));
		speedLinePaint.setStrokeWidth(2);
		lapLinePaint.setColor(Color.rgb(153, 167, 167));
		lapLinePaint.setStrokeWidth(2);
		currentLinePaint = altitudeLinePaint;
		currentFillPaint = altitudeFillPaint;
	}

	/**
	 * Returns the pixels-per-unit from the last drawGraph call, or 1 before any call.
	 */
	public float getScale()
	{
		return scaleX;
	}

	float scaleX = 1;
	float scaleY = 1;

	Paint cursorPaint = new Paint();
	Paint gridPaint = new Paint();
	Paint markerPaint = new Paint();
	Paint dividerPaint = new Paint();
	Paint altitudeLinePaint = new Paint();
	Paint speedLinePaint = new Paint();
	Paint lapLinePaint = new Paint();
	Paint blueLinePaint = new Paint();
	Paint redLinePaint = new Paint();
	Paint orangeLinePaint = new Paint();

	Paint labelPaint = new Paint();
	Paint axisTextPaint = new Paint();

	Paint altitudeFillPaint = new Paint();
	Paint speedFillPaint = new Paint();
	Paint routeFillPaint = new Paint();
	Paint heartRateFillPaint = new Paint();
	Paint heartRateLinePaint = new Paint();

	Paint temperatureFillPaint = new Paint();

	Paint temperatureLinePaint = new Paint();

	Paint cadenceFillPaint = new Paint();

	Paint cadenceLinePaint = new Paint();

	Paint dilutionFillPaint = new Paint();

	Paint dilutionLinePaint = new Paint();

	Paint currentLinePaint;
	Paint currentFillPaint;

	/**
	 * Added to every drawn coordinate so the chart can sit anywhere on the canvas.
	 */
	int offsetX = 0;
	int offsetY = 0;

	public void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Overwritten by each drawGraph call from the width.
	 */
	int gridCount = 5;

	public void setMarkers(int a, int b, int c)
	{
		markerA = a;
		markerB = b;
		markerC = c;
	}

	/**
	 * Integer.MIN_VALUE lies below any minY greater than it, so markers stay hidden until
	 * setMarkers gives them values inside the Y range.
	 */
	int markerA = Integer.MIN_VALUE;
	int markerB = Integer.MIN_VALUE;
	int markerC = Integer.MIN_VALUE;
	boolean showUnits = false;

	boolean dirty = false;

	/**
	 * Buffers hold Points whose x lies in minX..maxX and whose y lies in minY..maxY; cursorX uses
	 * the X units and m chooses time or distance labels.
	 */
	public void drawGraph(Canvas p, int minX, int maxX, int minY, int maxY, int cursorX, Vector buffer, Vector lapBuffer,
		String caption, int width, int height, int fontSize, DistanceOrTime m, String format, int div)
	{
		if (width == 0 || height == 0)
			return;
		// Vertical grid lines get about one line per scale(48) pixels of width.
		gridCount = width / ScreenRenderer.scale(48);
		// Caption takes the top 1/21 and legend the bottom 1/5; for height 210 that is 10 and 42,
		// leaving h = 158 for the plot.
		int captionHeight = (height / 21);
		int legendHeight = height / 5;
		int scale = ScreenRenderer.scale(32);
		int gridCountY = (height - captionHeight - legendHeight) / scale;
		int gridCountY2 = gridCountY;

		// Charts 50 pixels tall or less get no inner horizontal grid lines and no inner Y labels,
		// because both loops run up to gridCountY2.
		if (height <= 50)
			gridCountY2 = 0;

		int h = height - legendHeight - captionHeight;

		// A zero X or Y span divides by zero and gives Infinity, which the next checks turn back
		// into 1.
		scaleX = ((float)width / (float) (maxX - minX));
		scaleY = ((float)h / (float) (maxY - minY));

		if (Double.isInfinite(scaleX))
			scaleX = 1;

		if (Double.isInfinite(scaleY))
			scaleY = 1;

		// Splits the X span into gridCount - 0.5 steps; a span of 10000 with gridCount 10 gives
		// 1052.6, so divX is 1052.
		float floatDivX = (float) (maxX - minX) / (float)(gridCount - 0.5f);

		int divX = (int) floatDivX;

		// A span smaller than the step count truncates to 0, so a fixed step of 100 is used
		// instead.
		if (divX == 0)
			divX = 100;

		Vector gridX = new Vector();
		// Grid values are relative to minX, start below the span by maxX % divX and step down by
		// divX; with minX 0, maxX 10000 and divX 1052 they are 9468, 8416 and so on down to 0.
		gridX.add((float) (maxX - minX - (int) (maxX % divX)));

		for (int i = 1; i < gridCount; i++)
		{
			gridX.add(((Float) gridX.elementAt(i - 1)).floatValue() - (int) divX);
		}

		Vector gridXcoords = new Vector();

		for (int i = 0; i < gridCount; i++)
		{
			// Pixel position of each grid line inside the chart.
			int divn = (int)(((Float) gridX.elementAt(i)).floatValue() * scaleX);

			gridXcoords.add(divn);
		}

		Vector gridXlabels = new Vector();

		for (int i = 0; i < gridCount; i++)
		{
			// Adds minX back so labels show absolute values, not offsets.
			int divn = (int) ((Float) gridX.elementAt(i)).floatValue() + minX;

			gridXlabels.add(divn);
		}

		for (int i = 0; i < gridCount; i++)
		{
			p.drawLine(offsetX + ((Integer) gridXcoords.elementAt(i)).intValue(), offsetY + captionHeight,
				offsetX + ((Integer) gridXcoords.elementAt(i)).intValue(),
				offsetY + height - legendHeight, gridPaint);
		}

		// Top edge of the plot area, just under the caption.
		p.drawLine(offsetX, offsetY + captionHeight, offsetX + width - 1, offsetY + captionHeight, gridPaint);

		for (int i = 1; i < gridCountY2; i++)
		{
			// Splits h into gridCountY2 equal bands; i starts at 1 because the top and bottom
			// edges are drawn separately.
			int y = offsetY + captionHeight + i * h / gridCountY2;

			p.drawLine(offsetX, y, offsetX + width - 1, y, gridPaint);
		}

		// Pixel row of value 0; with height 210, legend 42, minY -20 and scaleY 2 it is 168 - 40 =
		// 128.
		int yzero = height - legendHeight + (int) (minY * scaleY);

		// The zero line is drawn only when that row lies within the plot.
		if (yzero >= 0 && yzero <= height - legendHeight)
		{
			p.drawLine(offsetX, offsetY + yzero, offsetX + width - 1, offsetY + yzero, cursorPaint);
		}

		Vector topPointSeries = new Vector();

		// The lap series needs more than two points; its polygon runs from the zero row up to the
		// values and back down.
		if (lapBuffer != null && lapBuffer.size() > 2)
		{
			int prevX = 0;
			int prevY = 0;
			boolean firstPoint = true;
			long sumY = 0;
			int countY = 0;

			for (Iterator i = lapBuffer.iterator(); i.hasNext();)
			{
				Point p2 = (Point) i.next();

				int drawX = (int) ((p2.x - minX) * scaleX);
				int drawY = (int) ((p2.y - minY) * scaleY);

				// The first sample adds two points, one on the zero row and one at its value, so
				// the polygon starts from the baseline.
				if (firstPoint)
				{
					firstPoint = false;

					if (drawX < width)
					{
						topPointSeries.add(new Point(offsetX + drawX, offsetY + yzero));
						topPointSeries.add(new Point(offsetX + drawX, offsetY + height - legendHeight - drawY));
					}
					else
					{
						topPointSeries.add(new Point(offsetX + drawX, offsetY + yzero));
						topPointSeries.add(new Point(offsetX + drawX, offsetY + height - legendHeight - drawY));
					}
				}
				else
				{
					// Samples falling on the same pixel column replace the last point, and the
					// column's values are averaged; a new column restarts the sum.
					if (drawX == prevX)
					{
						topPointSeries.remove(topPointSeries.size() - 1);
					}
					else
					{
						sumY = 0;
						countY = 0;
					}

					sumY += drawY;
					++countY;

					// The drawn height is the mean of the previous sample and the column average;
					// previous 40 and column value 50 give 45, and a second sample of 60 in that
					// column then gives (50 + 55) / 2 = 52.
					Point addPoint = new Point(offsetX + drawX, offsetY + height - legendHeight - (prevY + (int)
						(sumY / countY)) / 2);

					// Keeps the point inside the chart rectangle vertically.
					if (addPoint.y > offsetY + height)
						addPoint.y = offsetY + height - 1;
					if (addPoint.y < offsetY)
						addPoint.y = offsetY;
					topPointSeries.add(addPoint);
				}

				prevX = drawX;
				prevY = drawY;
			}

			// Closes the polygon back down to the zero row under the last column.
			topPointSeries.add(new Point(offsetX + prevX, offsetY + yzero));

			RouteDrawing.drawPolyline(p, topPointSeries, routeFillPaint);

			// Dropping the two baseline points leaves only the upper edge, which is drawn as the
			// lap outline later.
			if (topPointSeries.size() > 3)
			{
				topPointSeries.remove(0);
				topPointSeries.remove(topPointSeries.size() - 1);
			}
		}

		// Same construction as the lap series, but filled and outlined with the paints chosen by
		// setChartType.
		if (buffer != null && buffer.size() > 2)
		{
			Vector curPointSeries = new Vector();

			int prevX = 0;
			int prevY = 0;
			boolean firstPoint = true;
			long sumY = 0;
			int countY = 0;

			for (Iterator i = buffer.iterator(); i.hasNext();)
			{
				Point p2 = (Point) i.next();

				int drawX = (int) ((p2.x - minX) * scaleX);
				int drawY = (int) ((p2.y - minY) * scaleY);

				if (firstPoint)
				{
					firstPoint = false;

					if (drawX < width)
					{
						curPointSeries.add(new Point(offsetX + drawX, offsetY + yzero));
						curPointSeries.add(new Point(offsetX + drawX, offsetY + height - legendHeight - drawY));
					}
					else
					{
						curPointSeries.add(new Point(offsetX + drawX, offsetY + yzero));
						curPointSeries.add(new Point(offsetX + drawX, offsetY + height - legendHeight - drawY));
					}
				}
				else
				{
					if (drawX == prevX)
					{
						curPointSeries.remove(curPointSeries.size() - 1);
					}
					else
					{
						sumY = 0;
						countY = 0;
					}

					sumY += drawY;
					++countY;

					Point addPoint = new Point(offsetX + drawX, offsetY + height - legendHeight - (prevY + (int) (sumY / countY)) / 2);

					if (addPoint.y > offsetY + height)
						addPoint.y = offsetY + height - 1;

					if (addPoint.y < offsetY)
						addPoint.y = offsetY;

					curPointSeries.add(addPoint);
				}

				prevX = drawX;
				prevY = drawY;
			}

			curPointSeries.add(new Point(offsetX + prevX, offsetY + yzero));
			RouteDrawing.drawPolyline(p, curPointSeries, currentFillPaint);

			if (curPointSeries.size() > 3)
			{
				curPointSeries.remove(0);
				curPointSeries.remove(curPointSeries.size() - 1);
			}

			// The outline goes over the fill so the edge stays visible.
			p.drawLines(RouteDrawing.toSegmentArray(curPointSeries), currentLinePaint);
		}

		// The lap outline comes after the current series so its fill cannot hide it.
		if (topPointSeries.size() > 2)
		{
			p.drawLines(RouteDrawing.toSegmentArray(topPointSeries), lapLinePaint);
		}

		// draw ruler

		int cursor = (int) ((cursorX - minX) * scaleX);

		// A cursor exactly at maxX would land one pixel past the right edge, so it is pulled
		// inside.
		if (cursor == width)
			cursor = width - 1;

		// The ruler spans the full height, caption and legend included.
		p.drawLine(offsetX + cursor, offsetY, cursor + offsetX, offsetY + height - 1, dividerPaint);

		// draw markers

		if (markerA <= maxY && markerA >= minY)
		{
			// Markers use the same Y mapping as the series, measured up from the plot bottom.
			int markerPoint = (int) ((markerA - minY) * scaleY);
			p.drawLine(offsetX, offsetY + height - legendHeight - markerPoint, offsetX + width - 1, offsetY + height
				- legendHeight - markerPoint, blueLinePaint);
		}

		if (markerB <= maxY && markerB >= minY)
		{
			int markerPoint = (int) ((markerB - minY) * scaleY);
			p.drawLine(offsetX, offsetY + height - legendHeight - markerPoint, offsetX + width - 1, offsetY + height
				- legendHeight - markerPoint, redLinePaint);
		}

		if (markerC <= maxY && markerC >= minY)
		{
			int markerPoint = (int) ((markerC - minY) * scaleY);
			p.drawLine(offsetX, offsetY + height - legendHeight - markerPoint, offsetX + width - 1, offsetY + height
				- legendHeight - markerPoint, orangeLinePaint);
		}

		// X labels sit one text height under the plot bottom, inside the legend strip.
		int labelSize = fontSize;
		labelPaint.setTextSize(labelSize);

		p.drawText(formatValue((Integer) gridXlabels.elementAt(0), m), offsetX +
			(Integer) gridXcoords.elementAt(0), offsetY + height + labelSize - legendHeight,
			labelPaint);

		if (!Float.isInfinite(scaleX))
		{
			for (int i = 1; i < gridCount; i++)
			{
				p.drawText(formatValue((Integer) gridXlabels.elementAt(i), m), offsetX
					+ (Integer) gridXcoords.elementAt(i), offsetY + height + labelSize - legendHeight,
					labelPaint);
			}
		}

		if (showUnits)
		{
			// formatValue reads the global UnitFormat.distanceUnit, so it is toggled between
			// METERS and MILES to print a second label row in the other unit, then toggled back
			// below.
			UnitFormat.distanceUnit = (UnitFormat.distanceUnit == DistanceUnit.METERS ? DistanceUnit.MILES
				: DistanceUnit.METERS);

			p.drawText(formatValue((Integer) gridXlabels.elementAt(0), m), offsetX +
				(Integer) gridXcoords.elementAt(0), offsetY + height + labelSize * 2 - legendHeight, labelPaint);

			if (!Float.isInfinite(scaleX))
			{
				for (int i = 1; i < gridCount; i++)
				{
					p.drawText(formatValue((Integer) gridXlabels.elementAt(i), m), offsetX
						+ (Integer) gridXcoords.elementAt(i), offsetY + height + labelSize * 2 - legendHeight,
						labelPaint);
				}
			}

			// A second toggle returns METERS or MILES to its previous value.
			UnitFormat.distanceUnit = (UnitFormat.distanceUnit == DistanceUnit.METERS ? DistanceUnit.MILES
				: DistanceUnit.METERS);
		}

		// Bottom edge of the plot area.
		p.drawLine(offsetX, offsetY + height - legendHeight, offsetX + width - 1, offsetY + height -
			legendHeight, gridPaint);

		// Integer.MAX_VALUE as minY or Integer.MIN_VALUE as maxY skips that label.
		if (minY < Integer.MAX_VALUE)
			p.drawText(formatLabel(minY, format, div), offsetX + 2, offsetY + height - legendHeight -
				ScreenRenderer.scale(15) + labelSize, labelPaint);

		if (maxY > Integer.MIN_VALUE)
			p.drawText(formatLabel(maxY, format, div), offsetX + 2, offsetY + captionHeight + labelSize,
				labelPaint);

		if (maxY > Integer.MIN_VALUE && minY < Integer.MAX_VALUE)
		{
			for (int i = 1; i < gridCountY2; ++i)
			{
				int drawPos = offsetY + captionHeight + i * h / gridCountY2;
				// The step is integer-divided before multiplying; maxY 100, minY 0 and 3 bands
				// give a step of 33 and labels 67 and 34.
				int drawVal = maxY - (maxY - minY) / gridCountY2 * i;

				// A label of exactly 0 is skipped.
				if (drawVal != 0)
					p.drawText(formatLabel(drawVal, format, div), offsetX + 2 + labelSize, drawPos,
						labelPaint);
			}
		}

		// The caption is drawn one text line below the top value label.
		p.drawText(caption, offsetX + 2, offsetY + captionHeight + labelSize * 2, axisTextPaint);
	}

	String formatLabel(int value, String format, int div)
	{
		// With "0:00", 150 means 1 hour plus 50 hundredths, and 50 * 6 / 10 = 30 minutes, so the
		// label is "1:30".
		if (format.equals("0:00"))
		{
			// value holds hours times 100, the remainder is the fraction of an hour
			final int hours = value / 100;
			final int frac = value - hours * 100;
			final int minutes = frac * 6 / 10;
			return String.format("%d:%02d", hours, minutes);
		}
		else
		{
			// Other formats are DecimalFormat patterns applied to value / div; 1234 with div 10
			// and "0.0" gives "123.4".
			DecimalFormat f = new DecimalFormat(format);
			return f.format((float) (value) / div);
		}
	}

	/**
	 * Distance values are divided by 1000 before formatting, so 2500 is passed as 2.5 and followed
	 * by the unit name.
	 */
	String formatValue(int value, DistanceOrTime type)
	{
		if (type == DistanceOrTime.time)
			return UnitFormat.formatSeconds(value);
		else
			return UnitFormat.formatDistanceDefault((double)(value) / 1000.0) + " " + UnitFormat.distanceUnitName();
	}

	/**
	 * Pace shares the speed paints, and any metric not listed keeps the current paints.
	 */
	public void setChartType(MetricType metric)
	{
		switch (metric)
		{
			case dilution:
				currentFillPaint = dilutionFillPaint;
				currentLinePaint = dilutionLinePaint;
				break;

			case cadence:
				currentFillPaint = cadenceFillPaint;
				currentLinePaint = cadenceLinePaint;
				break;

			case temperature:
				currentFillPaint = temperatureFillPaint;
				currentLinePaint = temperatureLinePaint;
				break;

			case heartRate:
				currentFillPaint = heartRateFillPaint;
				currentLinePaint = heartRateLinePaint;
				break;

			case speed:
				currentFillPaint = speedFillPaint;
				currentLinePaint = speedLinePaint;
				break;

			case altitude:
				currentFillPaint = altitudeFillPaint;
				currentLinePaint = altitudeLinePaint;
				break;

			case pace:
				currentFillPaint = speedFillPaint;
				currentLinePaint = speedLinePaint;
				break;
		}
	}
}
