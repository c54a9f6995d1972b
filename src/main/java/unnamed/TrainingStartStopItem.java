package unnamed;

/**
 * Represents an one-item data source of start/stop button.
 */
public class TrainingStartStopItem extends DataField {

	/**
	 * Created lazily by getChart(); the same instance is returned on every call.
	 */
	StartStopControl startStopControl;

	/**
	 * Creates a new item.
	 */
	public TrainingStartStopItem() {
		super("trainingStartStop", 584);
	}

	/**
	 * Creates new start/stop control on first use.
	 */
	@Override
	public ChildContainer getChart() {
		// Built on first request only, so repeated calls share one control.
		if (startStopControl == null) {
			startStopControl = new StartStopControl();
		}
		return startStopControl;
	}
}
