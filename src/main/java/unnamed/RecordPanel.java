/*
 * Panel holding one full-size TextButton that records a lap when pressed. The panel registers
 * itself as the button's listener, so presses come back through onSample, which asks Feedback to
 * add a lap. Touches are refused while AppState.paused is set, and handled touches repaint the
 * panel's area.
 */
package unnamed;

import android.graphics.Color;

public class RecordPanel extends ChildContainer implements SampleListener{

	TextButton button = new TextButton(Translations.getString(85));
	
	public RecordPanel(){
		this.setColor(Color.rgb(226,237,244));
		
		button.setListener(this);
		button.setCaption("grbRecOrange");
		button.setTextSizeRatio(0.3f);
		// Runs after the panel colour is set, so the button takes the same colour.
		button.setColor(this.color);
		button.setDrawOnMap(true);
		this.addChild(button);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// The button gets the panel's exact bounds, so it covers the whole panel.
		button.setBounds(x, y, w, h);
	}

	@Override
	public void onSample(Region2 r) {
		// Adds a lap only for this panel's button, and never while paused.
		if (AppState.paused) return;
		if (r == button) {
			Feedback.getInstance().addLap();
		}
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		// Returning false while paused leaves the event unhandled and skips the repaint.
		if (AppState.paused) return false;
		if (super.onTouchUp(x, y)) {
			ScreenRenderer.getInstance().drawTile(this.x, this.y, this.width, this.height);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		if (AppState.paused) return false;
		if (super.onTouchDown(x, y)) {
			ScreenRenderer.getInstance().drawTile(this.x, this.y, this.width, this.height);
			return true;
		}
		return false;
	}

	@Override
	public void onEnter() {
		button.onEnter();
		ScreenRenderer.getInstance().drawTile(this.x, this.y, this.width, this.height);
	}

	
}
