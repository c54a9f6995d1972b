package unnamed;

import android.graphics.Canvas;

/** A ToggleImageSprite is a special screen element (sprite)
 * showing an image. In addition to the SelectableItem class it
 * handles two different images for the item. Depending on the
 * toggle state only one of them is shown.
 */
public class ToggleImageSprite extends SelectableItem
{
	BitmapWrapper normalImage;
	
	BitmapWrapper alternateImage;
	
	BitmapWrapper currentImage;

	/** toggle state */
	boolean toggled = false;
	
	/**
	 * Set by a touch-down inside the sprite; the next touch-up consumes it and notifies the
	 * listener.
	 */
	boolean pressed = false;

	/** When set, holding the sprite pressed repeats the notification. */
	boolean autoRepeat = false;

	/** Set once a held press has notified, so the release does not notify again. */
	volatile boolean repeated = false;

	/** The thread repeating the current press; a new press or the release replaces it. */
	volatile Thread repeatThread;

	public void setAutoRepeat(boolean autoRepeat)
	{
		this.autoRepeat = autoRepeat;
	}

	/**
	 * After 500 ms held, notifies the listener every 250 ms while the press lasts.
	 */
	void startRepeat()
	{
		Thread t = new Thread() {
			@Override
			public void run()
			{
				try {
					Thread.sleep(500);
					while (pressed && repeatThread == this)
					{
						repeated = true;
						notifyListener();
						Feedback.getInstance().invalidateView();
						Thread.sleep(250);
					}
				} catch (InterruptedException e) {
				}
			}
		};
		t.setDaemon(true);
		repeatThread = t;
		t.start();
	}

	/** Loads an image for the sprite and its alternate
	 * image (the same name with "_p" appended).
	 * The image is fitted into the sprite space when drawn.
	 */
	public void loadImage(String name)
	{
		normalImage = ImageCache.getInstance().getImage(name, true);
		alternateImage = ImageCache.getInstance().getImage(name + "_p", true);
		
		currentImage = normalImage;
		onEnter();
	}

	/** Loads the two alternative images */
	public void loadImages(String name, String name2)
	{
		normalImage = ImageCache.getInstance().getImage(name, true);
		alternateImage = ImageCache.getInstance().getImage(name2, true);
		
		currentImage = normalImage;
		onEnter();
	}

	/** Tells, if the toggle is in the second (toggled) state */
	public boolean isToggled() {
		synchronized (this) {
			return toggled;
		}
	}

	@Override
	public boolean onTouchUp(int px, int py)
	{
		// Always returns to the normal image, even when no press was armed.
		if(currentImage != normalImage)
		{
			currentImage = normalImage;
			onEnter();
		}
		
		// Only a touch-down inside the sprite arms notification, and each arm notifies at most once.
		repeatThread = null;
		if(!pressed)
			return false;
		else
		{
			pressed = false;
			// A held press that already repeated is not notified a second time.
			if(!repeated)
				notifyListener();
			return true;
		}
	}

	@Override
	public void setSelected(boolean selected) {
		// Swaps only on a change of state, so repeated calls with the same value do nothing.
		if (selected != toggled)
			swapImages();
	}

	@Override
	public boolean onTouchDown(int px, int py)
	{
		// A touch outside the sprite cancels any armed press.
		if(!contains(px, py))
		{
			pressed = false;
			repeatThread = null;
			return false;
		}		
		else
		{
			pressed = true;
			repeated = false;
			currentImage = alternateImage;
			onEnter();
			if(autoRepeat)
				startRepeat();
			return true;
		}
	}
	
	@Override
	public void onEnter()
	{
		Canvas canvas = null;
		if (drawOnMap)
			canvas = ScreenRenderer.getInstance().getBufferCanvas();
		else
			canvas = ScreenRenderer.getInstance().getCanvas();

		if (canvas == null)
			return;

		// Locks the screen canvas even when drawing into the buffer canvas.
		synchronized (ScreenRenderer.getInstance().getCanvas()) {

		if(currentImage == null)
			return;

		// fit image into box
		
		int dx = 0, dy = 0, dw = 0, dh = 0;
		int w0 = currentImage.getWidth();
		int h0 = currentImage.getHeight();
		double wh0 = (double)w0 / (double)h0;
		double wh = (double)width / (double)height;
		
		// Keeps the aspect ratio and centers the image. Example: a 200x100 image in a 100x100 box
		// is wider, so it is drawn 100x50 with dy = 25.
		if(wh0 > wh) {
			
			// fit width
			dw = width;
			dh = (int)((double)h0 / ((double)w0 / width));
			
			dx = 0;
			dy = (height - dh) / 2;
		}
		else {
			// fit height
			dh = height;
			dw = (int)((double)w0 / ((double)h0 / height));
			
			dy = 0;
			dx = (width - dw) / 2;
		}

		currentImage.drawInto(canvas, new IntRect(dx + x, dy + y, dw, dh));

		}
	}
	
	public void swapImages()
	{
		// After the swap normalImage is the image for the current toggle state; the redraw happens
		// outside the lock.
		synchronized (this) {
			toggled = !toggled;
			BitmapWrapper i = alternateImage;
			alternateImage = normalImage;
			normalImage = i;
			currentImage = normalImage;
		}
		onEnter();
	}
	
}
