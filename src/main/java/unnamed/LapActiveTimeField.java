package unnamed;

public class LapActiveTimeField extends ColorBarItem {
	
	public LapActiveTimeField() {
		super("lapActiveTime", 372);
	}
	
	@Override
	public String getValue() {
		// Formats the active time of the current session's lap at activeIndex.
		return UnitFormat.formatElapsed(AppContext.getInstance().getSession().getLap(activeIndex).activeTime);
	}

}
