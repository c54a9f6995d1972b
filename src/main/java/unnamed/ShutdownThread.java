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
		
		if(feedback.appState.getRecorder().isKeepBacklightTurnedOn()) {

			// The screen wake lock is released only while keep-backlight is on; failures on
			// release are ignored.
			if (feedback.screenWakeLock != null && feedback.screenWakeLock.isHeld())
				try {
					feedback.screenWakeLock.release();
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
		AppContext.getInstance().getMapStore().getSearchIndex().stop();

		PingService.getInstance().stopThread();

		feedback.appState.getScreenStore().flush();
		feedback.appState.getGpsSource().stop();
		feedback.appState.reload();
		feedback.appState.getGpsSource().wakeUp();

		ProgressHelper.dismiss();

		Speech.getInstance().shutdown();

		if (feedback.cpuWakeLock != null && feedback.cpuWakeLock.isHeld())
			feedback.cpuWakeLock.release();

		// Finishing the activity comes last, after the stores are flushed and the CPU wake lock
		// is released when held.
		feedback.activity.finish();
	}
}
