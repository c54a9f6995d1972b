/*
 * A lap browser drawn on the map buffer. The previous and next buttons, or the left and right
 * arrow keys, go through onSample, which steps a static lap counter with wrap-around, passes it to
 * DataField.setActiveIndex and invalidates the feedback view. onEnter paints the background, two
 * images, the lap number out of laps plus one, the lap's distance range and time range, and then
 * the buttons, and finally pushes the tile to the screen. currentLap is static, so every navigator
 * shares it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class LapNavigator extends ChildContainer implements SampleListener {
	ToggleImageSprite prevButton = new ToggleImageSprite();
	ToggleImageSprite nextButton = new ToggleImageSprite();
	ImageOverlay staButton = new ImageOverlay("wp_STA", true);
	ImageOverlay grbButton;
	Paint textPaint = new Paint();
	Paint detailPaint = new Paint();
	Paint backgroundPaint = new Paint();
	static int currentLap = 0;

	public LapNavigator() {
		// The background paint takes color, so it must be set after setColor.
		setColor(Color.rgb(226, 237, 244));
		backgroundPaint.setColor(color);
		backgroundPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(ScreenRenderer.scale2(11));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		detailPaint.setTextSize(ScreenRenderer.scale2(10));
		detailPaint.setColor(Color.WHITE);
		detailPaint.setAntiAlias(true);
		grbButton = new ImageOverlay("grb2", true);
		grbButton.setDrawOnMap(true);
		staButton.setDrawOnMap(true);
		prevButton.loadImage("left");
		prevButton.setListener(this);
		prevButton.setDrawOnMap(true);
		addChild(prevButton);
		nextButton.loadImage("right");
		nextButton.setListener(this);
		nextButton.setDrawOnMap(true);
		addChild(nextButton);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		int b = ScreenRenderer.scale(2);
		// Buttons are half the height tall and three quarters of that wide: a height of 80 gives
		// 30 by 40 buttons, placed 20 scaled units below the top.
		int w = height / 2;
		int w2 = w * 3 / 4;
		prevButton.setBounds(x, y + ScreenRenderer.scale(20), w2, w);
		nextButton.setBounds(x + width - w2, y + ScreenRenderer.scale(20), w2, w);
		// The center image fills the space between the buttons, leaving a gap b on each side.
		grbButton.setBounds(x + w2 + b, y, width - (w2 + b) * 2, height);
		int w3 = ScreenRenderer.scale(36);
		// Must follow grbButton.setBounds, because it reads that image's position.
		staButton.setBounds(grbButton.getX() + b * 2, grbButton.getY() + b * 2, w3, w3);
	}

	@Override
	public void onSample(Region2 sender) {
		TrainingProfile tp = AppContext.getInstance().getSession();
		// n counts the listed laps plus the current one, so indexes run from 0 to n - 1.
		int n = tp.getLaps().size() + 1;
		if (sender == nextButton) {
			currentLap++;
			// Wraps past the end: with 2 listed laps n is 3, and lap 2 steps to 0.
			if (currentLap >= n) {
				currentLap = 0;
			}
			DataField.setActiveIndex(currentLap);
			Feedback.getInstance().invalidateView();
		}
		if (sender == prevButton) {
			currentLap--;
			// Wraps below 0 to the last index, n - 1.
			if (currentLap < 0) {
				currentLap = n - 1;
			}
			DataField.setActiveIndex(currentLap);
			Feedback.getInstance().invalidateView();
		} 
	}

	@Override
	public boolean onKeyDown(char scanCode, int keyCode, boolean isLong) {
		// 21 and 22 are Android's DPAD_LEFT and DPAD_RIGHT key codes; other keys return false and
		// stay unhandled here.
		if (keyCode == 21) {
			onSample(prevButton);
		} else if (keyCode == 22) {
			onSample(nextButton);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onEnter() {
		Canvas canvas = ScreenRenderer.getInstance().getBufferCanvas();
		if (canvas != null) {
			// The nested onEnter calls take the same screen canvas lock again, which Java monitors
			// allow.
			synchronized (ScreenRenderer.getInstance().getCanvas()) {
				canvas.drawRect(IntRect.makeRect(x, y, width, height), backgroundPaint);
				grbButton.onEnter();
				staButton.onEnter();
				TrainingProfile tp = AppContext.getInstance().getSession();
				LapStats lap = tp.getLap(currentLap);
				// With no lap at this index, only the background and images are drawn and no tile
				// is pushed.
				if (lap != null) {
					String s0 = Translations.getString(61) + " " + (currentLap+1) + " / " + (tp.getLaps().size()+1);
					int w = (int)textPaint.measureText(s0);
					canvas.drawText(s0, x + (width - w)/2, y + ScreenRenderer.scale(8) + textPaint.getTextSize(), textPaint);
					// First detail line: the lap's length, then its end distance, both in meters
					// divided by 1000.
					String s = UnitFormat.formatDistanceDefault((lap.distanceEnd-lap.distance)/1000.0) + " " + UnitFormat.distanceUnitName() + " - " + UnitFormat.formatDistanceDefault(lap.distanceEnd/1000.0) + " " + UnitFormat.distanceUnitName();
					int w2 = (int)detailPaint.measureText(s);
					canvas.drawText(s, x + (width - w2) / 2, y + ScreenRenderer.scale(22) + detailPaint.getTextSize(), detailPaint);
					// Times are relative to the timer's total time: startTime minus total time,
					// and that value plus lapTime.
					s = UnitFormat.formatElapsed(lap.startTime - tp.getTimer().getTotalTime()) + " - " + UnitFormat.formatElapsed(lap.startTime - tp.getTimer().getTotalTime() + lap.lapTime);
					w2 = (int)detailPaint.measureText(s);
					canvas.drawText(s, x + (width - w2) / 2, y + ScreenRenderer.scale(35) + detailPaint.getTextSize(), detailPaint);
					prevButton.onEnter();
					nextButton.onEnter();
		            ScreenRenderer.getInstance().drawTile(x, y, width, height);
				}
			}
		}
	}
}
