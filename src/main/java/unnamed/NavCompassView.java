/*
 * Renders a navigation compass tile into the shared buffer canvas, copies it to the screen, and
 * opens the navigation menu when tapped. onEnter does all drawing in one pass. It fetches the
 * session, the last track point and the route store. It then draws a background and heading dial,
 * a north needle rotated against the current direction, an arrow toward the target bearing,
 * upcoming turn icons with their distance, and the route deviation and position counter. Alerts
 * gathered along the way trigger a wake-lock pulse, but only while the session timer runs
 * unpaused.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

public class NavCompassView extends ChildContainer
{
    /**
     * Centre of the dial in square-local coordinates; onEnter rewrites it on every draw before
     * computing any vector from it.
     */
    Offset center;

    Paint labelPaint = new Paint();
    Paint smallTextPaint = new Paint();
    Paint bigTextPaint = new Paint();

    Paint backgroundPaint = new Paint();
    Paint lightGrayPaint = new Paint();
    Paint whitePaint = new Paint();

    Paint orangePaint = new Paint();
    Paint lightOrangePaint = new Paint();
    Paint redPaint = new Paint();
    Paint lightRedPaint = new Paint();

    /**
     * Icons are fetched from the shared image cache once per instance, when the view is
     * constructed.
     */
    BitmapWrapper headingIcon = ImageCache.getInstance().getImage("headingbg", true);

    BitmapWrapper turnLeftIcon = ImageCache.getInstance().getImage("turnLeft", true);
    BitmapWrapper turnRightIcon = ImageCache.getInstance().getImage("turnRight", true);
    BitmapWrapper turnSlightLeftIcon = ImageCache.getInstance().getImage("turnSlightLeft", true);
    BitmapWrapper turnSlightRightIcon = ImageCache.getInstance().getImage("turnSlightRight", true);
    BitmapWrapper turnSharpLeftIcon = ImageCache.getInstance().getImage("turnSharpLeft", true);
    BitmapWrapper turnSharpRightIcon = ImageCache.getInstance().getImage("turnSharpRight", true);

    public NavCompassView()
    {
    	labelPaint.setTextSize(ScreenRenderer.scale2(11));
    	labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setColor(Color.WHITE);
        smallTextPaint.setTextSize(ScreenRenderer.scale2(8));
    	smallTextPaint.setColor(Color.WHITE);
    	bigTextPaint.setTextSize(ScreenRenderer.scale2(14));
    	bigTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    	bigTextPaint.setColor(Color.WHITE);

		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.rgb(0, 0x18, 0x40));
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(Color.WHITE);
		lightGrayPaint.setStyle(Paint.Style.FILL);
		lightGrayPaint.setColor(Color.rgb(230, 230, 230));

		orangePaint.setStyle(Paint.Style.FILL);
		orangePaint.setColor(Color.rgb(0xff, 0x8e, 0x00));
		lightOrangePaint.setStyle(Paint.Style.FILL);
		lightOrangePaint.setColor(Color.rgb(255, 166, 51));
		redPaint.setStyle(Paint.Style.FILL);
		redPaint.setColor(Color.rgb(0xea, 0x2a, 0x16));
		lightRedPaint.setStyle(Paint.Style.FILL);
		lightRedPaint.setColor(Color.rgb(0xee, 0x52, 0x42));
    }

    @Override
    public boolean onTouchUp(int x, int y)
    {
        // Taps are ignored while the app is paused or when they land outside this view; a handled
        // tap replaces the current screen with the navigation menu and reports the event as
        // consumed.
        if(AppState.paused) return false;

        if(!contains(x, y)) return false;

        ScreenRenderer.getInstance().setScreen(new NavigationMenu());

        return true;
    }

    /**
     * Picks the icon by sign first, so negative codes are left turns and zero or positive codes
     * are right turns. Then it picks by kind: U-turn codes map to the sharp icons, gentle ones to
     * the slight icons, and anything else to the plain turn icons.
     */
    BitmapWrapper turnIconFor(int code)
    {
        if(code < 0)
        {
            if(Segment.isUturn(code)) return turnSharpLeftIcon;
            else if(Segment.isGentle(code)) return turnSlightLeftIcon;
            else return turnLeftIcon;
        }
        else
        {
            if(Segment.isUturn(code)) return turnSharpRightIcon;
            else if(Segment.isGentle(code)) return turnSlightRightIcon;
            else return turnRightIcon;
        }
    }

    @Override
    public void onEnter()
    {
        // A view that has not been laid out yet has nothing to draw into.
        if(width == 0 || height == 0) return;

        AppContext app = AppContext.getInstance();
        if(app == null) return;

        // Without a recorder, or when either side is under 50 pixels, the default rendering is
        // used instead of the compass.
        if(app.getRecorder() == null || width < 50 || height < 50)
        {
            redrawDefault();

            return;
        }

        // Each missing object below aborts the draw before anything is painted or drawTile is
        // called.
        TrainingProfile trackLog = app.getSession();
        if(trackLog == null) return;

        TrackPoint pt = trackLog.getLastPoint();
        if(pt == null) return;

        TrackManager reportStore = app.getReportStore();
        if(reportStore == null) return;

        Segment route = reportStore.getRoute();
        Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();
        if(canvas == null) return;

        // Defaults for the no-route case are zero deviation, no off-route colouring and no alert.
        // Being off route raises the alert and switches the bearing arrow to red shades.
        double deviation = 0;
        int alert = 0;
        boolean secondaryRoute = false;
        if(route != null)
        {
            deviation = route.getDeviation();
            secondaryRoute = route.isOffRoute();
            if(secondaryRoute) alert = 1;
        }

        // Heading in degrees that rotates everything on the dial; it is read from the session's
        // heartRate field.
        double direction = trackLog.heartRate;

        // Draw whole control
        canvas.drawRect(IntRect.makeRect(x, y, width, height), backgroundPaint);

        // The dial is the largest centred square; for example, a 200x120 tile gives size 120 with
        // zx = x + 40 and zy = y.
        int size = Math.min(width, height);
        int zx = x + ((width - size) >> 1);
        int zy = y + ((height - size) >> 1);

        headingIcon.drawInto(canvas, new IntRect(zx, zy, size, size));

        // size / 3 and size / 2 are integer divisions done before the subtraction; for size 120
        // they give r1 = 34 and r2 = 54.
        double r1 = size / 3 - 6; // Radius of pointer arrowheads, ouside and perpendicular margin
        double r2 = size / 2 - 6; // Radius of pointer arrowheads
        int ap = 20; // Angle of pointer arrowheads

        // Angles use 360 - direction so the north needle turns opposite to the heading. The tip
        // lies near the rim, the two base corners sit 180 ± ap degrees away at radius r1, loc4
        // forms a notch just inside them, and note places the "N" label further in.
        center = new Offset(size / 2.0, size / 2.0);
        Offset loc = Geo.offsetVector(360 - direction, r2 - 5, center);
        Offset loc2 = Geo.offsetVector(360 - direction + (180 + ap), r1, center);
        Offset loc3 = Geo.offsetVector(360 - direction + (180 - ap), r1, center);
        Offset loc4 = Geo.offsetVector(360 - direction + 180, r1 - 4, center);
        Offset note = Geo.offsetVector(360 - direction + 180, r1 - 20, center);
        // Screen points mirror y inside the square (zy + size - y), so larger vector y values are
        // drawn higher. The needle is painted as two triangles sharing the tip-to-notch edge, one
        // light gray and one white.
        RouteDrawing.drawTriangle(canvas,
                new Point((int) loc.x + zx, zy + size - (int) loc.y),
                new Point((int) loc2.x + zx, zy + size - (int) loc2.y),
                new Point((int) loc4.x + zx, zy + size - (int) loc4.y),
                lightGrayPaint);
        RouteDrawing.drawTriangle(canvas,
                new Point((int) loc.x + zx, zy + size - (int) loc.y),
                new Point((int) loc3.x + zx, zy + size - (int) loc3.y),
                new Point((int) loc4.x + zx, zy + size - (int) loc4.y),
                whitePaint);

        Rect textBounds = new Rect();
        // The label is centred on the note point using its measured text bounds.
        smallTextPaint.getTextBounds("N", 0, 1, textBounds);
        canvas.drawText("N",
                zx + (int)(note.x - (textBounds.width() / 2)),
                zy + size - (int)(note.y - (textBounds.height() / 2)),
                smallTextPaint);

        // NEGATIVE_INFINITY from getLongitude means no target, so the arrow is skipped. Otherwise
        // bearing - direction turns the arrow relative to the heading; it is drawn in red shades
        // when off route and orange otherwise, with "go" written inside its tail.
        double bearing = reportStore.getLongitude();
        if(bearing != Double.NEGATIVE_INFINITY)
        {
            loc = Geo.offsetVector(bearing - direction, r2, center);
            loc2 = Geo.offsetVector(bearing - direction + (180 + ap), r2 - 10, center);
            loc3 = Geo.offsetVector(bearing - direction + (180 - ap), r2 - 10, center);
            loc4 = Geo.offsetVector(bearing - direction + 180, r1 - 10, center);
            note = Geo.offsetVector(bearing - direction + 180, r1 - 18, center);
            RouteDrawing.drawTriangle(canvas,
                    new Point((int) loc.x + zx, zy + size - (int) loc.y),
                    new Point((int) loc2.x + zx, zy + size - (int) loc2.y),
                    new Point((int) loc4.x + zx, zy + size - (int) loc4.y),
                    secondaryRoute ? redPaint : orangePaint);
            RouteDrawing.drawTriangle(canvas,
                    new Point((int) loc.x + zx, zy + size - (int) loc.y),
                    new Point((int) loc3.x + zx, zy + size - (int) loc3.y),
                    new Point((int) loc4.x + zx, zy + size - (int) loc4.y),
                    secondaryRoute ? lightRedPaint : lightOrangePaint);

            String note2 = "go";
            smallTextPaint.getTextBounds(note2, 0, note2.length(), textBounds);
            canvas.drawText(note2,
                    zx + (int)(note.x - (textBounds.width() / 2)),
                    zy + size - (int)(note.y - (textBounds.height() / 2)),
                    smallTextPaint);
        }

        // Draw next turn
        if(route != null && !route.isRecentlyOnRoute())
        {
            // The turn code and its distance are computed from the last point's position and pace.
            int code = route.getTurnAngle(pt.position, pt.pace);
            double dist = route.getDistanceFromRoute(pt.position, pt.pace);

            // A zero distance is replaced by the segment distance before the threshold check
            // below.
            if(dist == 0)
            {
                dist = route.getSegmentDistance();
            }

            // Only corners closer than 9999 get an icon: a scaled 40-unit icon in the bottom-left
            // corner, with the distance, formatted in the altitude unit, printed to its right.
            if(Segment.isCorner(code) && dist < 9999)
            {
                BitmapWrapper icon = turnIconFor(code);

                int smallIconSize = ScreenRenderer.scale(40);
                icon.drawInto(canvas, new IntRect(x + ScreenRenderer.scale(2), y + height - smallIconSize - ScreenRenderer.scale(1), smallIconSize, smallIconSize));

                String turnDistance = UnitFormat.formatAltitudeDefault(dist) + " " + UnitFormat.altitudeUnitName();
                bigTextPaint.getTextBounds(turnDistance, 0, turnDistance.length(), textBounds);
                canvas.drawText(turnDistance, x + ScreenRenderer.scale(44), y + height - ScreenRenderer.scale(4), bigTextPaint);

                // A turn closer than 250 raises the alert unless the app is paused.
                if(!AppState.paused && (dist < 250)) alert = 1;

                int nextCode = route.getNextTurnAngle();
                double nextDistance = route.getCornerSpacing();
                // The following turn is previewed as a half-size icon stacked above, only when its
                // code is non-zero and getCornerSpacing lies between 5 and 9999, exclusive.
                if((nextCode != 0) && (nextDistance > 5) && (nextDistance < 9999))
                {
                    icon = turnIconFor(nextCode);
                    int tinyIconSize = smallIconSize >> 1;
                    icon.drawInto(canvas, new IntRect(x + ScreenRenderer.scale(2), y + height - smallIconSize - tinyIconSize - ScreenRenderer.scale(3), tinyIconSize, tinyIconSize));
                }
            }
        }

        if(route != null)
        {
            // The counter shows the 1-based current index over the point count; for example, index
            // 4 of 12 gives "5/12". Its measured height also sets the baseline of the deviation
            // text.
            String rounds = (route.getCurrentIndex() + 1) + "/" + route.getPointCount();

            labelPaint.getTextBounds(rounds, 0, rounds.length(), textBounds);

            int padding = ScreenRenderer.scale(2);
            // Deviations of 10000000 or more are left out; smaller ones are truncated to whole
            // units of the altitude unit.
            if(deviation < 10000000)
            {
                String deviationText = UnitFormat.formatAltitudeDefault(deviation) + " " + UnitFormat.altitudeUnitName();
                canvas.drawText(deviationText, x + padding, y + padding + textBounds.height(), labelPaint);
            }

            // Paint number
            canvas.drawText(rounds, x + width - padding - textBounds.width(), padding + y + textBounds.height(), labelPaint);
        }

        // Eventually, draw on screen
        ScreenRenderer.getInstance().drawTile(x, y, width, height);

        // Check haptic feedback
        boolean recording = trackLog.getTimer().isRunning() && !trackLog.getTimer().isPaused();
        // The wake-lock pulse, with argument 20, fires only when some alert was raised and the
        // session timer is running and not paused.
        if(alert != 0 && recording) Feedback.getInstance().pulseWakeLock(20);
    }
}
