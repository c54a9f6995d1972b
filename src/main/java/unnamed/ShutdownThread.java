package unnamed;

import android.graphics.Canvas;

import de.alsanor.rungps.TrainerUVService;

/** Stops all services and closes the activity. */
final class ShutdownThread extends Thread {
	final Feedback feedback;

	ShutdownThread(Feedback feedback) {
		super();
		this.feedback = feedback;
	}

	@Override
	public void run() {
		
		// Set first so background loops such as the ping thread stop after their current sleep.
		AppState.stopped = true;

        TrainerUVService.stopIfRunning();
		
		if(feedback.controller.getTracking().isActive()) {

			// The wake lock is released only while tracking is active; failures on release are
			// ignored.
			if (feedback.wakeLock != null && feedback.wakeLock.isHeld())
				try {
					feedback.wakeLock.release();
				} catch (Exception e) {
				}
		}

		// A white screen with a centered image is drawn before the services are stopped.
		Canvas canvas = ScreenRenderer.getInstance().getCanvas();
		canvas.drawColor(0xffffffff);
		ImageCache.getInstance().getImage("walkerRight", true).drawAt(canvas, ScreenRenderer.getScreenWidth()/2, ScreenRenderer.getScreenHeight()/2);
		if (feedback.view != null) {
        	feedback.view.postInvalidate();
		}

		VoiceSpeaker vs = VoiceSpeaker.getInstance();

		if (vs != null)
			vs.stop();

		TalkingInformationEngine.getInstance().stopEngine();
		AppContext.getInstance().getMapStore().getStore().flush();

		PingService.getInstance().stopThread();

		feedback.controller.getStore().flush();
		feedback.controller.getGpsSource().stop();
		feedback.controller.shutdown();
		feedback.controller.getGpsSource().start();

		ProgressHelper.getInstance().dismiss();

		Speech.shutdown();

		feedback.notifier.release();

		// Finishing the activity comes last, after the stores are flushed and the notifier is
		// released.
		feedback.activity.finish();
	}
}
