/*
 * A region that takes an image from the shared image cache and paints it into its bounds whenever
 * onEnter runs. It draws into the buffer canvas when drawOnMap is set and into the screen canvas
 * otherwise.
 */
package unnamed;

import android.graphics.Canvas;

// Draws an image into the cell's bounds.
public class ImageOverlay extends Region2 {
	BitmapWrapper image;

	public ImageOverlay(String imageName, boolean svg) {
		image = ImageCache.getInstance().getImage(imageName, svg);
	}

	public void drawImage(Canvas canvas) {
		// Locks the screen canvas even when drawing into the buffer canvas.
		synchronized(ScreenRenderer.getInstance().getCanvas()) {
			image.drawInto(canvas, new IntRect(x, y, width, height));
		}
	}

	public void setImage(String imageName) {
		// Loads the image as SVG whatever the constructor's flag was, and redraws it at once.
		image = ImageCache.getInstance().getImage(imageName, true);
		onEnter();
	}

	@Override
	public void onEnter() {
		Canvas canvas;
		if (drawOnMap) {
			canvas = ScreenRenderer.getInstance().getBufferCanvas();
		} else {
			canvas = ScreenRenderer.getInstance().getCanvas();
		}
		if (canvas != null) {
			// A zero width or height skips drawing.
			if (width != 0 && height != 0) {
				drawImage(canvas);
			}
		}
	}
}
