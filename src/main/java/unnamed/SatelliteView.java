package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Vector;

/**
 * Sky view of the satellites the GPS reports: north up, the outer circle is the horizon and the
 * centre the zenith. Each satellite is a dot coloured by its signal strength, labelled with its
 * PRN.
 */
public class SatelliteView extends ChildContainer {

	Paint linePaint = new Paint();
	Paint dotPaint = new Paint();
	Paint textPaint = new Paint();

	public SatelliteView() {
		setColor(Color.rgb(226, 237, 244));

		linePaint.setColor(Color.GRAY);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(ScreenRenderer.scale2(10));
	}

	@Override
	public void onEnter() {
		// A view that has not been laid out yet has no area to draw into.
		if (width == 0 || height == 0) return;

		Canvas c = ScreenRenderer.getInstance().getBufferCanvas();
		if (c == null) return;

		synchronized (ScreenRenderer.getInstance().getCanvas()) {
			drawBox(color, true);

			int cx = x + width / 2;
			int cy = y + height / 2;
			int r = Math.min(width, height) / 2 - ScreenRenderer.scale(4);

			// Horizon, 45 degrees elevation and the north-south / east-west cross.
			c.drawCircle(cx, cy, r, linePaint);
			c.drawCircle(cx, cy, r / 2, linePaint);
			c.drawLine(cx - r, cy, cx + r, cy, linePaint);
			c.drawLine(cx, cy - r, cx, cy + r, linePaint);

			TrackingSource gps = AppContext.getInstance().getGpsSource();
			if (gps != null) {
				Vector satellites = gps.getPoints();
				int dot = ScreenRenderer.scale(4);
				for (int i = 0; i < satellites.size(); i++) {
					// left = PRN, top = SNR, right = elevation, bottom = azimuth (degrees)
					ShortRect s = (ShortRect) satellites.elementAt(i);
					double d = r * (90 - s.right) / 90.0;
					double az = Math.toRadians(s.bottom);
					float px = (float) (cx + d * Math.sin(az));
					float py = (float) (cy - d * Math.cos(az));

					if (s.top < 15) dotPaint.setColor(Color.RED);
					else if (s.top < 30) dotPaint.setColor(Color.rgb(255, 165, 0));
					else dotPaint.setColor(Color.rgb(0, 160, 0));
					c.drawCircle(px, py, dot, dotPaint);
					c.drawText(Integer.toString(s.left), px + dot, py - dot, textPaint);
				}
			}

			ScreenRenderer.getInstance().drawTile(x, y, width, height);
		}
	}
}
