package unnamed;

import android.graphics.Color;

/**
 * Panel holding a single start/stop button sized to cover the panel's whole area. The button
 * starts a training, or stops the one being recorded.
 */
public class RecordButtonPanel extends ChildContainer implements SampleListener{

	TextButton button = new TextButton(Translations.getString(83));

	public RecordButtonPanel(){
		this.setColor(Color.rgb(226,237,244));

		button.setListener(this);
		button.setCaption("grbRecGreen");
		button.setTextSizeRatio(0.3f);
		button.setColor(this.color);
		button.setDrawOnMap(true);
		this.addChild(button);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// The button always takes the panel's bounds, so any touch inside the panel reaches it.
		button.setBounds(x, y, w, h);
	}

	@Override
	public void onSample(Region2 r) {
		// Starts or stops only for this panel's button, and never while paused.
		if (AppState.paused) return;
		if (r == button) {
			Feedback.getInstance().startTraining();
			updateButtonLabel();
		}
	}

	/**
	 * The label and caption follow the training timer, as on StartStopControl's start button.
	 */
	void updateButtonLabel() {
		boolean rec = AppContext.getInstance().getSession().getTimer().isRunning();
		button.setText(rec ? Translations.getString(84) : Translations.getString(83));
		button.setCaption(rec ? "grbRecRed" : "grbRecGreen");
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		// While paused, touches are neither handled nor passed to children.
		if (AppState.paused) return false;
		if (super.onTouchDown(x, y)) {
			// The tile is repainted only when a child consumed the event.
			ScreenRenderer.getInstance().drawTile(this.x, this.y, this.width, this.height);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (AppState.paused) return false;
		if (super.onTouchUp(x, y)) {
			ScreenRenderer.getInstance().drawTile(this.x, this.y, this.width, this.height);
			return true;
		}
		return false;
	}

	@Override
	public void onEnter() {
		updateButtonLabel();
		button.onEnter();
		ScreenRenderer.getInstance().drawTile(this.x, this.y, this.width, this.height);
	}

}
