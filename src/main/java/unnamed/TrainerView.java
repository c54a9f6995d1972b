/*
 * Android View hosting the app's own screen system. The constructor hands the context and system
 * services to static helpers. After that, draws, key events and touches are forwarded to
 * trainer.display, with invalidate after each input so the display repaints. Volume keys change
 * the music stream directly and never reach the display.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import de.alsanor.rungps.TrainerUV;

public class TrainerView extends View {
	final TrainerUV trainer;

	/**
	 * -1 makes the size block in onDraw run on the first draw.
	 */
	private int lastWidth = -1;
	private int lastHeight = -1;

	private boolean firstDraw = true;

	public TrainerView(final TrainerUV trainer, final Context context) {
		super(context);
		this.trainer = trainer;

		setFocusable(true);
		setFocusableInTouchMode(true);

		Feedback.getInstance().setView(this);

		setDrawingCacheEnabled(false);
		// Gives static helpers their context before any screen can use them.
		MessageDialog.setAppContext(context);
		ProgressHelper.setContext(context);
		SoundPlayer.init(context);
		TextInputDialog.setContext(context);
		VibratorHelper.setVibrator((Vibrator) trainer.getSystemService(
				Context.VIBRATOR_SERVICE));

		TelephonyManager tm = (TelephonyManager) trainer
				.getSystemService(Context.TELEPHONY_SERVICE);
		AppState.lastError = tm.getDeviceId();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int w = canvas.getClipBounds().width();
		int h = canvas.getClipBounds().height();
		// Runs on the first draw and after any change of clip size. display receives the canvas
		// only here, then the sizes, scale and buffers are updated before the root is repainted.
		if (lastWidth != w || lastHeight != h) {
			lastWidth = w;
			lastHeight = h;
			trainer.display.setCanvas(canvas);
			ScreenRenderer.setScreenSize(w, h);
			ScreenRenderer.updateScale(w, h);
			trainer.display.ensureBuffers(w, h);
			trainer.display.repaintRoot();
		}

		// initScreens is deferred to the first draw. The size block above has then already set the
		// screen size and scale.
		if (firstDraw) {
			Feedback.getInstance().initScreens();
			trainer.display.repaintRoot();
			firstDraw = false;
		}

		// Paints on every onDraw, whether or not the size changed.
		trainer.display.paint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		AudioManager am = (AudioManager) trainer
				.getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;

		default:
			// Only the key code and the long-press flag are forwarded. The character is always 0.
			boolean longPress = ((msg.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0);
			trainer.display.keyPressed((char) 0, keyCode, longPress);
			invalidate();
			break;
		}

		// Every key counts as handled, so the default handling further up does not run for any of
		// them.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		// ADJUST_SAME with FLAG_SHOW_UI shows the volume UI again without changing the level.
		case KeyEvent.KEYCODE_VOLUME_UP:
			AudioManager am = (AudioManager) trainer
					.getSystemService(Context.AUDIO_SERVICE);
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			AudioManager am2 = (AudioManager) trainer
					.getSystemService(Context.AUDIO_SERVICE);
			am2.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			break;

		default:
			boolean longPress = ((msg.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0);
			trainer.display.keyReleased((char) 0, keyCode, longPress);
			invalidate();
			break;
		}

		return true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Other actions fall through with no effect.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			trainer.display.handlePress(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			trainer.display.handleDrag(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			trainer.display.handleRelease(x, y);
			invalidate();
			break;
		}
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
