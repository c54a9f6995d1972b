package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.Iterator;
import java.util.Vector;

/**
 * Helper class for drawing triangles and polylines onto an android.graphics.Canvas
 * instance; also provides a method for converting a list of connected points to an array
 * of line segments.
 */
public class RouteDrawing
{
	public static void drawTriangle(Canvas canvas, Point p1, Point p2, Point p3, Paint paint) 
	{
    Path path = new Path();
    path.moveTo(p1.x, p1.y);
    path.lineTo(p2.x, p2.y);
    path.lineTo(p3.x, p3.y);
    path.lineTo(p1.x, p1.y);
    canvas.drawPath(path, paint);
	}
	
	public static void drawPolyline(Canvas canvas, Vector points, Paint paint)
	{
		if (points.size() >= 3) // Needs at least 2 line pieces
		{
			Point p1 = (Point)points.elementAt(0);
			Path path = new Path();
			path.moveTo(p1.x, p1.y);
			Iterator i = points.iterator();
			while (i.hasNext())
			{
				Point p2 = (Point)i.next();
				path.lineTo(p2.x, p2.y);
			}
			canvas.drawPath(path, paint);
		}
	}
	
	public static float[] toSegmentArray(Vector points)
	{
		float[] result = new float[4 * (points.size() - 1)];
		Point p1 = null;
		int a = 0;
		Iterator i = points.iterator();
		while (i.hasNext())
		{
			Point p2 = (Point)i.next();
			if (p1 != null)
			{
				result[a++] = p1.x;
				result[a++] = p1.y;
				result[a++] = p2.x;
				result[a++] = p2.y;
			}
			p1 = p2;
		}
		return result;
	}
}
