/*
 * A label cell that acts as a check box. Releasing d-pad left or right calls notifyListener, which
 * flips the checked state, swaps between the cb_on and cb_off icons and redraws before passing the
 * notification on.
 */
package unnamed;

import android.view.KeyEvent;

public class CheckBoxItem extends LabelCell {
	
	boolean checked2 = false;
	
	public CheckBoxItem(String title, String text){
		super(title, "cb_off", text);
	}
	
	public void setChecked(boolean checked){
		// The icon swap and the redraw happen only on a real change, so setting the current value
		// again does nothing.
		if (checked2 != checked){
			checked2 = checked;
			icon = ImageCache.getInstance().getImage("cb_" + (checked2 ? "on" : "off"), true);
			onEnter();
		}
	}
	
	public boolean isChecked(){
		return checked2;
	}
	
	@Override
	public boolean onKeyUp(char ch, int keyCode, boolean longPress){
		switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				notifyListener();
				return true;
			default:
				return false;
		}
	}
	
	@Override
	public void notifyListener(){
		setChecked(!checked2);
		super.notifyListener();
	}

}
