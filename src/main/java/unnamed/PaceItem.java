package unnamed;

public class PaceItem extends ColorLabelItem {
	public PaceItem() {
		super("pace", 330);
	}

	public String getValue() {
		// Shows 60 divided by the last point's speed, e.g. 12 gives 5.0. A speed of 0 gives
		// Infinity, not an exception.
		return UnitFormat.formatPace(60.0 / AppContext.getInstance().getSession().getLastPoint().speed);
	}
}
