/*
 * Draws a callout box with an arrow pointing at a map marker, holding a title button, a close
 * button and a wrapped text label. layout must run before onEnter, since it sizes the box, places
 * it above or below the marker and builds the arrow and outline paths that onEnter paints. Presses
 * on the two buttons come back through onSample, which sets state and passes the callout on to the
 * registered listener, which can then read getState to tell close from use-as-target.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

public class MarkerCallout extends ChildContainer implements SampleListener
{
    ToggleImageSprite closeButton = new ToggleImageSprite();
    MultiLineTextView titleLabel = new MultiLineTextView("");
    /**
     * Set true by the close button or by setActive; read back through isActive.
     */
    boolean active = false;
    Paint paint4 = new Paint();
    /**
     * Arrow tip, left base corner and right base corner, filled in by layout.
     */
    Point arrowPoints[] = new Point[3];
    Path arrowPath;
    /**
     * Closed outline order: arrow tip, right arrow base, four box corners, left arrow base, so the
     * arrow becomes part of the border.
     */
    Point outlinePoints[] = new Point[7];
    Path outlinePath;
    int borderColor = Color.rgb(199, 166, 119);

    LabelCell mainButton;
    SampleListener listener;
    /**
     * Action code reported through getState; stays at its last value until another button press
     * changes it.
     */
    int state = 0;

    public MarkerCallout(String icon, String title, String text)
    {
        setColor(Color.rgb(255, 255, 189));
        
        mainButton = new LabelCell(icon, null, "");
        // setText writes into mainButton, so the button must be created before this call.
        setText(icon, title, text);
        mainButton.setListener(this);
        mainButton.setEnabled(true);
        mainButton.setColor(color);
        addChild(mainButton);

        closeButton.setColor(color);
        closeButton.setEnabled(true);
        closeButton.loadImage("clos");
        closeButton.setListener(this);
        addChild(closeButton);

        // paint4 measures the wrapped text in layout, so it gets the same scaled font size as the
        // label.
        float fontSize = ScreenRenderer.scale2(10);
        paint4.setTextSize(fontSize);
        titleLabel.setFontSize(fontSize);
        titleLabel.setColor(color);
        titleLabel.setEnabled(true);
        titleLabel.setColor(color);
        titleLabel.setTopPadding(0);
        addChild(titleLabel);
    }

    /**
     * Starts at the last point and draws a line to each point in order, which closes the shape
     * back to its start; fewer than 3 points give an empty path.
     */
    Path buildPath(Point[] points)
    {
        Path path = new Path();

        if (points.length >= 3)
        {
            Point startPoint = points[points.length-1];
            path.moveTo(startPoint.x, startPoint.y);

            for (int i = 0; i < points.length; i++)
            {
                Point point = points[i];
                path.lineTo(point.x, point.y);
            }
        }

        return path;
    }

    public void layout(int markerX, int markerY, int containerX, int containerY, int containerWidth, int containerHeight)
    {
        int PADDING = ScreenRenderer.scale(4);
        int BUTTON_SIZE = ScreenRenderer.scale(24);
        int ARROW_WIDTH = ScreenRenderer.scale(20);
        int OVERLAP = ScreenRenderer.scale(20);
        // Default width is scale(180), narrowed to the container width when the container is
        // smaller.
        width = ScreenRenderer.scale(180);
        int callX = markerX;

        if (width > containerWidth)
            width = containerWidth;

        // Height starts as one button row with padding above and below; text lines are added to it
        // below.
        height = PADDING * 2 + BUTTON_SIZE;

        // truncate number of text lines if title is too high for the screen
        if (titleLabel.getText().length() != 0)
        {
            ScreenRenderer.getInstance().getBufferCanvas();

            synchronized (ScreenRenderer.getInstance().getCanvas())
            {
                // Wraps at the label's inner width, the box width minus padding on both sides.
                int lineCount = ScreenRenderer.wrapText(width - PADDING*2, paint4, titleLabel.getText()).size();
                // Text may use half the container minus the arrow overlap, the button row and
                // three paddings; at scale 1 and height 800 that is 400-20-24-12 = 344 pixels.
                int maxHeight = containerHeight / 2 - OVERLAP - BUTTON_SIZE - PADDING*3;

                if (maxHeight < 0)
                    maxHeight = 0;

                Paint.FontMetrics metrics = paint4.getFontMetrics();
                int textHeight = (int) (metrics.bottom-metrics.top);
                // Integer division gives the whole lines that fit, e.g. 344 / 13 = 26; a zero
                // maxHeight allows no text lines at all.
                int maxLineCount = maxHeight / textHeight;

                if (lineCount > maxLineCount)
                    lineCount = maxLineCount;

                height += textHeight * lineCount;
            }
        }

        // make sure window does not cover more than half of the screen
        if (height + OVERLAP > containerHeight / 2)
        {
            // Even after the line cap, box plus overlap is held to half the container, which can
            // cut into the button row on very short containers.
            height = containerHeight/2 - OVERLAP;
        }

        // center window horizontally
        x = (containerWidth - width)/2 + containerX;

        // place callout above the marker if the marker is in the lower half of the screen
        if (markerY > containerHeight/2 + containerY)
        {
            // Box bottom sits OVERLAP above the marker, and the arrow base lies on the box's
            // bottom edge.
            y = markerY - OVERLAP - height;

            // make sure arrow is within box bounds
            if (markerX - ARROW_WIDTH < x)
            {
                // Shifts the arrow base so its 2*ARROW_WIDTH span stays inside the box; the
                // right-edge check below takes precedence if both apply.
                callX = x + ARROW_WIDTH;
            }

            if (callX + ARROW_WIDTH > x + width)
            {
                callX = x + width - ARROW_WIDTH;
            }

            // The tip is offset PADDING to the right of the marker and touches it.
            arrowPoints[0] = new Point(markerX + PADDING, markerY);
            arrowPoints[1] = new Point(callX - ARROW_WIDTH, y + height - 1);
            arrowPoints[2] = new Point(callX + ARROW_WIDTH, y + height - 1);

            outlinePoints[0] = arrowPoints[0];
            outlinePoints[1] = arrowPoints[2];
            outlinePoints[2] = new Point(x + width, y + height);
            outlinePoints[3] = new Point(x + width, y);
            outlinePoints[4] = new Point(x, y);
            outlinePoints[5] = new Point(x, y + height);
            outlinePoints[6] = arrowPoints[1];
        }
        else
        {
            // Below the marker the box starts scale(20)+OVERLAP under markerY, and the arrow tip
            // sits scale(20) under it.
            y = markerY + ScreenRenderer.scale(20) + OVERLAP;

            // make sure arrow is within box bounds
            if (markerX - ARROW_WIDTH < x)
            {
                callX = x + ARROW_WIDTH;
            }

            if (callX + ARROW_WIDTH > x + width)
            {
                callX = x + width - ARROW_WIDTH;
            }

            arrowPoints[0] = new Point(markerX + PADDING, markerY + ScreenRenderer.scale(20));
            arrowPoints[1] = new Point(callX - ARROW_WIDTH, y);
            arrowPoints[2] = new Point(callX + ARROW_WIDTH, y);

            outlinePoints[0] = arrowPoints[0];
            outlinePoints[1] = arrowPoints[2];
            outlinePoints[2] = new Point(x + width, y);
            outlinePoints[3] = new Point(x + width, y + height);
            outlinePoints[4] = new Point(x, y + height);
            outlinePoints[5] = new Point(x, y);
            outlinePoints[6] = arrowPoints[1];
        }

        // Both paths are rebuilt on each layout, so onEnter always paints the latest placement.
        arrowPath = buildPath(arrowPoints);
        outlinePath = buildPath(outlinePoints);

        // layout children
        closeButton.setBounds(x + width - BUTTON_SIZE - PADDING, y + PADDING, BUTTON_SIZE, BUTTON_SIZE);
        // The title button fills the top row except for the close button and the paddings.
        mainButton.setBounds(x + PADDING, y + PADDING, width - BUTTON_SIZE - PADDING*2, BUTTON_SIZE);
        // The label takes the rest of the box height under the button row.
        titleLabel.setBounds(x + PADDING, y + BUTTON_SIZE + PADDING, width - PADDING*2, height - BUTTON_SIZE - PADDING*2);
    }
    
    public void setListener(SampleListener listener)
    {
        this.listener = listener;
    }

    public void setText(String icon, String title, String text)
    {
        // Titles over 22 characters are cut, so a 30-character title shows its first 22 characters
        // plus "...".
        int maxLength = 22;

        if (title.length() > maxLength)
            title = title.substring(0, maxLength)+"...";

        mainButton.setIcon(icon);
        mainButton.setText(title);
        titleLabel.setText(text);
    }

    @Override
    public void onSample(Region2 region)
    {
        // Close marks the callout active and reports state 1 before notifying the listener.
        if (region == closeButton)
        {
            active = true;
            state = 1;
            listener.onSample(this);
        }
        else if (region == mainButton)
        {
             // The main button reports state 2, and only when a listener is set; it is deselected
             // after the listener has run.
             if (listener != null)
             {
                  state = 2;
                  listener.onSample(this);
                  mainButton.setSelected(false);
             }
        }
    }

    public void setActive(boolean isActive)
    {
        active = isActive;
    }

    public boolean isActive()
    {
        return active;
    }

    public int getState()
    {
        // 0=clean, 1=close callout and marker, 2=use marker as navigation target
        return state;
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        // Painted on the buffer canvas while holding the screen canvas lock, matching the locking
        // used in layout.
        Canvas c = ScreenRenderer.getInstance().getBufferCanvas();

        synchronized (ScreenRenderer.getInstance().getCanvas())
        {
            paint4.setColor(color);
            paint4.setStyle(Paint.Style.FILL);
            // Only the arrow triangle is filled here; the whole outline, arrow edges included, is
            // then stroked in borderColor.
            c.drawPath(arrowPath, paint4);
            paint4.setStyle(Paint.Style.STROKE);
            paint4.setColor(borderColor);
            c.drawPath(outlinePath, paint4);
        }
    }
}
