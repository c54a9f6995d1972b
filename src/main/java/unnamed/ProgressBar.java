/*
 * Progress bar region that keeps a percentage from setProgress and draws it in onEnter. It draws a
 * black outline, fills the completed part with an image from ImageCache, and paints the rest gray
 * unless background drawing is turned off.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ProgressBar extends Region2 implements ProgressListener {
    BitmapWrapper renderer = ImageCache.getInstance().getImage("dbfr", false);
    boolean drawBackground = true;
    Paint paint = new Paint();
    int progress = 0;

    public void setRenderer(String name) {
        renderer = ImageCache.getInstance().getImage(name, true);
    }

    public void setDrawBackground(boolean drawBg) {
        drawBackground = drawBg;
    }

    /**
     * Clamps to 0..100 and lets progress only grow, except that 0 resets it; 40 then 30 keeps 40,
     * while 0 starts again from zero.
     */
    @Override
    public void setProgress(int p) {
        if (p < 0) {
            p = 0;
        }

        if (p > 100) {
            p = 100;
        }

        if ((p == 0) || (p > progress)) {
            progress = p;
        }

        // A repaint is requested only once the bar has a size.
        if ((width > 0) && (height > 0)) {
            // request a repaint of the screen
            Feedback.getInstance().invalidateView();
        }
    }

    @Override
    public void onEnter() {
        if ((width == 0) || (height == 0)) {
            return;
        }

        Canvas c = ScreenRenderer.getInstance().getCanvas();

        if (c == null) {
            return;
        }

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        c.drawRect(x, y, (x + width) - 1, (y + height) - 1, paint);

        int innerWidth = width - 2;
        int innerHeight = height - 2;
        // Integer division scales the inner width by the percentage; 37% of 98 pixels gives 36.
        int progressWidth = (this.progress * innerWidth) / 100;

        if (progressWidth > 0) {
            IntRect rect = new IntRect(x + 1, y + 1, progressWidth, innerHeight);
            renderer.drawInto(c, rect);
        }

        // Gray fills from the end of the filled part to the inner right edge and is skipped when
        // the bar is full.
        if (drawBackground && (progressWidth < innerWidth)) {
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);
            c.drawRect(progressWidth + x + 1, y + 1, innerWidth + x, innerHeight + y, paint);
        }
    }
}
