/*
 * Base for regions that a ChildContainer can select with Up/Down keys; notifyListener passes
 * activation to the listener, if one is set.
 */
package unnamed;

public abstract class SelectableItem extends Region2 {
	SampleListener listener;
	public void setListener(SampleListener listener) {
		this.listener = listener;
	}
	
	public void setSelected(boolean flag) {
	}	

	
	public void notifyListener() {
		if (listener != null)
			listener.onSample(this);
	}
}
