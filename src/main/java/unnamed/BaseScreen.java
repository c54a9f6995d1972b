package unnamed;

/**
 * Abstraction of a screen visible in the ScreenRenderer.
 */
public abstract class BaseScreen extends Region2 {

	protected BaseScreen parent;
	/**
	 * May stay null; subclasses check it before notifying.
	 */
	protected FlagListener listener;
	/** offscreen content has to be redrawn */
	protected boolean invalidated = true;

	public void setParent(BaseScreen parent) {
		this.parent = parent;
	}
	
	public void setListener(FlagListener listener) {
		this.listener = listener;
	}

	/**
	 * marks the screen content for a full redraw
	 */
	public void markInvalidated() {
		invalidated = true;
	}

	public BaseScreen getParent() {
		return parent;
	}

	/**
	 * hook for subclasses, does nothing by default
	 */
	public void onShow() {
	}

	/**
	 * Counterpart of onShow: hook for subclasses, does nothing by default
	 */
	public void onHide() {
	}

}
