/*
 * A bar with a start button on the left and a lap button on the right, plus a logo, a sport icon
 * and the session name, drawn over a background bitmap. refresh relabels the start button from the
 * session timer, repaints every part into the buffer and then pushes the tile, using the bounds
 * set by setBounds. While AppState.paused is set, touches and button events are ignored. A touch
 * inside the bar that no button takes opens the training menu.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;

public class StartStopControl extends ChildContainer implements SampleListener
	{
	TextButton startButton = new TextButton(Translations.getString(83));
	TextButton stopButton = new TextButton(Translations.getString(85));
	ImageOverlay sportImage = new ImageOverlay("sp_default", true);
	ImageOverlay logoImage = new ImageOverlay("logo", true);
	MultiLineTextView infoText = new MultiLineTextView("");
	BitmapWrapper icon = ImageCache.getInstance().getImage("bhf", false);
	
	public StartStopControl()
		{
		setColor(Color.rgb(226, 237, 244));
				
		sportImage.setDrawOnMap(true);
		logoImage.setDrawOnMap(true);
		
		startButton.setListener(this);
		startButton.setCaption("grbRecGreen");
		startButton.setTextSizeRatio(0.30f);
		startButton.setColor(color);
		startButton.setDrawOnMap(true);
		addChild(startButton);		

		stopButton.setCaption("grbRecOrange");
		stopButton.setTextSizeRatio(0.30f);
		stopButton.setListener(this);	
		stopButton.setColor(color);
		stopButton.setDrawOnMap(true);
		addChild(stopButton);
		
		infoText.setDrawOnMap(true);
		infoText.setTextColor(Color.rgb(12, 78, 127));
		
		setEnabled(true);
		}
	
	void refresh()
		{
		updateButtonLabels();
		
		Canvas c = ScreenRenderer.getInstance().getBufferCanvas();
		// Without a buffer canvas the labels are still updated but nothing is drawn.
		if(c != null)
			synchronized(ScreenRenderer.getInstance().getCanvas())
				{
				redrawDefault();
				// The background bitmap covers the whole bar after the default redraw.
				icon.drawInto(c, new IntRect(x, y, width, height));			

				logoImage.onEnter();
				
				AppContext app = AppContext.getInstance();
		        String sportId = "sp_" + app.getSession().sport;
		        // The icon name is "sp_" plus the session's sport, falling back to "sp_default"
		        // when the cache lacks it.
		        if(ImageCache.getInstance().hasImage(sportId))
		            sportImage.setImage(sportId); else
		            sportImage.setImage("sp_default");
				
		        // Landscape uses the larger text size.
		        float textHeight = ScreenRenderer.scale2(ScreenRenderer.landscape ? 12 : 8);
		        
				String text = app.getSession().getName2();
				if((text == null) || (text.length() == 0)) 
					text = Translations.getString(74);
				
				// While AppState.retryCount is below 5, the session name is replaced by a fixed
				// text ending in " - DEMO".
				if(AppState.retryCount < 5)
					text = Translations.getString(613) + " - DEMO";
				
				infoText.setFontSize(textHeight);
				infoText.setText(text);
				infoText.onEnter();
				
				startButton.onEnter();
				stopButton.onEnter();
				
				ScreenRenderer.getInstance().drawTile(x, y, width, height);
				} 		
		}
	
	@Override
	public void setBounds(int x, int y, int width, int height)
		{
		super.setBounds(x, y, width, height);
		
		int d = ScreenRenderer.scale(2);		
		// Both buttons are squares filling the height minus a margin d at top and bottom: with d 2
		// and height 60, bs is 56.
		int bs = height - (d * 2);
		
		startButton.setBounds(x + d, y + d, bs, bs);
		stopButton.setBounds(x + width - d - bs, y + d, bs, bs);

		int w = ScreenRenderer.landscape ? ScreenRenderer.scale(77) : ScreenRenderer.scale(77); 
		int h = ScreenRenderer.landscape ? ScreenRenderer.scale(20) : ScreenRenderer.scale(20);
		// The logo is 77 by 20 scaled in either orientation and centered horizontally.
		logoImage.setBounds(((width - w) / 2) + x, y + d, w, h);

		w =  ScreenRenderer.scale(22);
		h = w;
		sportImage.setBounds(x + d + bs + d, y + d + ScreenRenderer.scale(26), w, h);
		
		// The info text starts just right of the sport icon, and its width is the bar width minus
		// that x and minus bs.
		x = sportImage.getX() + sportImage.getWidth() + 1;
		y += ScreenRenderer.scale(21);
		h = height - d - ScreenRenderer.scale(21);
		infoText.setBounds(x, y, width - x - bs, h);
		}
	
	@Override
	public void onSample(Region2 e) 
		{
		// ignore if in paused state
		if(AppState.paused) return;
		
		// "start recording" button pressed
		if(e == startButton)
			{
			Feedback.getInstance().startTraining();
			// The start button then shows the running label for as long as the session timer runs.
			updateButtonLabels();
			} else
		
		// "stop recording" button pressed
		if(e == stopButton)
			{	
			Feedback.getInstance().addLap();
			}
		}


	@Override
	public boolean onTouchUp(int x, int y) 
		{
		// ignore if in paused state
		if(AppState.paused) return false;
		
		// The touched button's tile is redrawn so its released look reaches the screen.
		if(startButton.contains(x, y)) 
			ScreenRenderer.getInstance().drawTile(startButton.getX(), startButton.getY(), startButton.getWidth(), startButton.getHeight());		
		
		if(stopButton.contains(x, y)) 
		    ScreenRenderer.getInstance().drawTile(stopButton.getX(), stopButton.getY(), stopButton.getWidth(), stopButton.getHeight());		
		
		boolean result = super.onTouchUp(x, y);
		// A touch inside the bar that no child handled opens the training menu.
		if((! result) && contains(x, y))
			ScreenRenderer.getInstance().setScreen(new TrainingMenu());
		return result;			
		} 

	void updateButtonLabels()
		{
		// A running timer selects the running label and red caption; otherwise the start label and
		// green caption.
		boolean rec = AppContext.getInstance().getSession().getTimer().isRunning(); 
		String label = rec ? Translations.getString(84) : Translations.getString(83); 
		String captionRes = rec ? "grbRecRed" : "grbRecGreen";
		
		if(startButton.getText() != label)
			{
			startButton.setText(label);
			startButton.setCaption(captionRes);
			}

		stopButton.setText(Translations.getString(85));
		}
	
	@Override
	public boolean onTouchDown(int x, int y) 
		{
		// ignore if in paused state
		if(AppState.paused) return false;
		
		// Both buttons are redrawn after a consumed touch-down because either may have changed its
		// pressed look.
		if(super.onTouchDown(x, y))
			{
			ScreenRenderer.getInstance().drawTile(startButton.getX(), startButton.getY(), startButton.getWidth(), startButton.getHeight());		
		    ScreenRenderer.getInstance().drawTile(stopButton.getX(), stopButton.getY(), stopButton.getWidth(), stopButton.getHeight());		
			return true;
			} else return false;				
		} 
	
	@Override
	public void onEnter()
		{
		// Entering does a full repaint.
		refresh();
		}
	}
