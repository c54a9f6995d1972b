/*
 * Dashboard toolbar that lays out a row of toggle image buttons and routes their clicks through
 * onSample, either to open other screens or to toggle training and keep-awake state. onEnter
 * re-syncs the button images with the session timer, the sport, the GPS signal quality and the
 * heart-rate provider while holding the canvas lock. It reloads an image only when the cached key
 * or level has changed. setProgress, the ProgressListener callback, feeds the progress view and
 * calls onEnter at 0 and 100 when no other screen is shown. When AppState.retryCount is 4, the
 * layout leaves out the screen button and gives the heart button no bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;

public class DashboardScreen2 extends ChildContainer implements Drawable2, SampleListener, ProgressListener
{
	final int rowHeight = 32;
	ImageOverlay backgroundView = new ImageOverlay("cbbg", true);
	ProgressBar frtView = new ProgressBar();
	
	ToggleImageSprite screenButton;
	ToggleImageSprite sportButton;
	ToggleImageSprite startButton;
	ToggleImageSprite heartButton;
	ToggleImageSprite signalButton;
	ToggleImageSprite connectButton;
	ToggleImageSprite bpButton;
	/**
	 * Cached GPS quality, heart level and sport key, which onEnter compares against so it reloads
	 * images only on change. The starting values undefined and 0 match the constructor's "signal0"
	 * and "ht0" images, so the first onEnter needs no reload for them.
	 */
	GpsSignal signalLevel = GpsSignal.undefined;
	int lastHeartLevel = 0;
	int bgColor = Color.rgb(6, 50, 84);
	String lastSportKey;
	/**
	 * Set by a MENU key-down and cleared by the next key-up.
	 */
	boolean backPressed = false;

	/**
	 * Computed once at construction, so later changes to ScreenRenderer.scale are not reflected
	 * here.
	 */
	int buttonSize = (int)(32 * ScreenRenderer.scale);
		
	public int getButtonSize()
	{
		return buttonSize;
	}
		
	public DashboardScreen2()
	{		
		setColor(Color.rgb(0x0c, 0x4e, 0x7f));
		addChild(backgroundView);
		
		screenButton = new ToggleImageSprite();
		screenButton.loadImages("scr1", "scr_p");
		screenButton.setListener(this);
		// The screen button is only added in the default layout, which is the only setBounds
		// branch that positions it.
		if (AppState.retryCount != 4)
			addChild(screenButton);
		
		// No image is loaded here; onEnter loads the sport images the first time the session's
		// sport key differs from lastSportKey.
		sportButton = new ToggleImageSprite();
		sportButton.setListener(this);
		addChild(sportButton);

		startButton = new ToggleImageSprite();
		startButton.loadImage("startButton");
		startButton.setListener(this);
		addChild(startButton);

		heartButton = new ToggleImageSprite();
		heartButton.loadImages("ht0", "ht_p");
		heartButton.setListener(this);
		addChild(heartButton);
		
		signalButton = new ToggleImageSprite();
		signalButton.loadImages("signal0", "signal_p");
		signalButton.setListener(this);
		addChild(signalButton);
	
		connectButton = new ToggleImageSprite();
		connectButton.loadImage("cobt");
		connectButton.setListener(this);
		addChild(connectButton);
		
		bpButton = new ToggleImageSprite();
		bpButton.loadImage("bp");
		bpButton.setListener(this);
		addChild(bpButton);

		// frtView receives its bounds from setBounds and its value from setProgress.
		frtView.setRenderer("dbfrt");
		frtView.setDrawBackground(false);
	}
	
	public void setBounds(int left, int top, int areaWidth, int areaHeight)
	{
		super.setBounds(left, top, areaWidth, areaHeight);
		
		// The progress view and the background both span the whole area; the buttons are placed on
		// top along the top edge.
		frtView.setBounds(left, top, areaWidth, areaHeight);
		backgroundView.setBounds(left, top, areaWidth, areaHeight);
		
		// Square image buttons use this scaled height of 25; the wide buttons are 22 high and
		// start 2 lower.
		int height = ScreenRenderer.scale(25);
		int width = height;
		
		double x = left + ScreenRenderer.scale(2);
		double y = top + ScreenRenderer.scale(2);

		// Alternate layout: a 10 margin and 10 or 11 gaps between buttons, with the connect button
		// pinned to the right edge at left + areaWidth - scale(39).
		if (AppState.retryCount == 4)
		{
			x += ScreenRenderer.scale(10);
			startButton.setBounds(x, y, ScreenRenderer.scale(39), width);
			x += startButton.getWidth() + ScreenRenderer.scale(11);
			sportButton.setBounds(x, y + ScreenRenderer.scale(2), ScreenRenderer.scale(38), ScreenRenderer.scale(22));
			x += sportButton.getWidth() + ScreenRenderer.scale(10);
			bpButton.setBounds(x, y, ScreenRenderer.scale(31), width);
			x += bpButton.getWidth() + ScreenRenderer.scale(10);
			signalButton.setBounds(x, y, ScreenRenderer.scale(38), width);
			x += signalButton.getWidth() + ScreenRenderer.scale(11);
			x = left + areaWidth - ScreenRenderer.scale(39);
			connectButton.setBounds(x, y, ScreenRenderer.scale(39), width);
		} else
		{
			// Default layout: each x is the previous button's x plus its width, so the buttons sit
			// edge to edge with no gaps; the connect button gets no bounds in this branch.
			screenButton.setBounds(x, y + ScreenRenderer.scale(2), ScreenRenderer.scale(53), ScreenRenderer.scale(22));
			x += screenButton.getWidth();
			startButton.setBounds(x, y, ScreenRenderer.scale(39), width);
			x += startButton.getWidth();
			sportButton.setBounds(x, y + ScreenRenderer.scale(2), ScreenRenderer.scale(38), ScreenRenderer.scale(22));
			x += sportButton.getWidth();
			bpButton.setBounds(x, y, ScreenRenderer.scale(31), width);
			x += bpButton.getWidth();
			heartButton.setBounds(x, y + ScreenRenderer.scale(2), ScreenRenderer.scale(38), ScreenRenderer.scale(22));
			x += heartButton.getWidth();
			signalButton.setBounds(x, y, ScreenRenderer.scale(38), width);
			x += signalButton.getWidth();
		}
	}
	
	public void onSample(Region2 source)
	{
		// While the app is paused, every button click is ignored.
		if (AppState.paused)
			return;
		
		if (source == connectButton)	
		{
			MenuDialogList menu = new MenuDialogList();
			ScreenRenderer.getInstance().setScreen(menu);
		}
		
		// The checks are independent ifs matched by identity, and exactly one button can equal
		// source.
		if (source == screenButton)
		{
			// The menu is shown without the default transition, puts the focus on the current
			// screen's item, then draws itself.
			UserScreensMenu menu = new UserScreensMenu();
			ScreenRenderer.getInstance().setScreen(menu, false);
			menu.selectItem(Feedback.getInstance().getCurrentScreenKey());
			menu.onEnter();
		}
		if (source == startButton)
		{
			// Flips the button's image pair to mirror the start; onEnter later re-syncs it with
			// the timer's running state.
			startButton.swapImages();
			Feedback.getInstance().startTraining();
		}
		if (source == bpButton)
		{
			bpButton.swapImages();
			// Keep-awake follows the button's toggled state as it is after the swap.
			Feedback.getInstance().setKeepAwake(bpButton.isToggled());
		}
		if (source == signalButton)
			ScreenRenderer.getInstance().setScreen(new GpsInfoScreen());
		if (source == sportButton)
			ScreenRenderer.getInstance().setScreen(new SportEditDialog(false));
		if (source == heartButton)
			ScreenRenderer.getInstance().setScreen(new DashboardScreen());
	}
	
	/**
	 * Hardware keys: DPAD centre does the same as the start button, BACK adds a lap instead of
	 * leaving the screen, and MENU opens the menu. Any other key goes to the parent container.
	 */
	public boolean onKeyUp(char keyChar, int keyCode, boolean repeat)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			startButton.swapImages();
			Feedback.getInstance().startTraining();
			handled = true;
		} else
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Feedback.getInstance().addLap();
			handled = true;
		} else
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// MENU opens the menu only if a MENU key-down came since the previous key-up, so
			// holding the key, which repeats key-downs, opens it at most once.
			if (backPressed)
			{
				MenuDialogList menu = new MenuDialogList();
				ScreenRenderer.getInstance().setScreen(menu);
			}
			backPressed = false;
			handled = true;
		} else
		{
			handled =  super.onKeyUp(keyChar, keyCode, repeat);
		}
		
		return handled;
	}
	
	public void setScreenNumber(int number)
	{
		// Picks the numbered image, for example 3 loads "scr3" with the shared pressed image
		// "scr_p".
		screenButton.loadImages("scr" + number, "scr_p");
	}
	
	public boolean onKeyDown(char keyChar, int keyCode, boolean repeat)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			backPressed = true;
		}
			
		// MENU is only recorded here, so the parent still sees every key-down.
		return super.onKeyDown(keyChar, keyCode, repeat);
	}
	
	
	/**
	 * Only updates while no other screen is layered on top. Progress 0 and 100 trigger a full
	 * onEnter redraw at the start and end; intermediate values only update the progress view.
	 */
	public void setProgress(int progress)
	{
		if (!ScreenRenderer.getInstance().hasScreen())
		{
			frtView.setProgress(progress);
			if (progress == 0 || progress == 100)
			{
				onEnter();
			}
		}
	}
	
	public void onEnter()
	{
		Canvas canvas = ScreenRenderer.getInstance().getCanvas();
		// Without a canvas nothing is synced or drawn.
		if (canvas != null)
		{
			boolean running = AppContext.getInstance().getSession().getTimer().isRunning();
			// Keeps the start button's selected state equal to whether the session timer is
			// running.
			if (running != startButton.isToggled())
			{
				startButton.setSelected(running);
			}

			// Locks the canvas so that these image updates and the children's drawing in
			// super.onEnter do not interleave with other drawing on the same canvas.
			synchronized (canvas)
			{
				AppContext context = AppContext.getInstance();
				bpButton.setSelected(context.getRecorder().isKeepBacklightTurnedOn());
					
				String sportKey = context.getSession().sport;					
				if (sportKey != lastSportKey)
				{
					lastSportKey = sportKey;
					// A sport without a stored preference falls back to the "default" images,
					// while lastSportKey keeps the real key so the lookup is not repeated.
					if (!context.getPlanStore().isPreferenceSet(sportKey))
						sportKey = "default";
					
					sportButton.loadImages("sp_" + sportKey, "spr_" + sportKey);
				}
							
				TrackingSource gpsSource = context.getGpsSource();
				if (gpsSource != null)
				{						
					GpsSignal quality = gpsSource.getSignalQuality();
					
					if (signalLevel != quality)
					{
						// Maps quality to an image suffix: undefined gives 0, none gives 1, weak
						// gives 3, and anything else gives 4. For example, weak loads "signal3".
						// This branch never produces level 2.
						int level = 0;
						if (quality == GpsSignal.undefined)
							level = 0;
						else
						if (quality == GpsSignal.none)
							level = 1;
						else
						if (quality == GpsSignal.weak)
							level = 3;
						else
							level = 4;
						
						signalButton.loadImages("signal" + level, "signal_p");
						signalLevel = quality;
					}
				}
					
				HeartRateProvider playback = context.getUnitFormat();
				// Heart level: 0 when the provider is neither connected nor has recent data, 1
				// when it is connected without recent data, 2 below 100, 3 from 100 to 149, 4 from
				// 150 to 179 and 5 from 180. For example, a reading of 165 gives level 4 and loads
				// "ht4".
				int level = 0;
				int heartValue = 0;
				if (playback.isConnected() || playback.hasRecentData())
				{
					level = 1;
					if (playback.hasRecentData())
					{
						heartValue = playback.getHeartRate();
						level = 2;						
						if (heartValue >= 100)
						{
							level = 3;
							if (heartValue >= 150)
							{
								level = 4;
								if (heartValue >= 180)
									level = 5;
							}
						}
					}
				}
				
				if (level != lastHeartLevel)
				{
					heartButton.loadImages("ht" + level, "ht_p");
					lastHeartLevel = level;
				}

				// Children are drawn after their images are updated and while the lock is still
				// held.
				super.onEnter();
			}
		}
	}	
	
}
