package unnamed;

/**
 * A HeadingField shows the compass with the heading.<br>
 * 
 */
public class HeadingField extends DataField {
	
	NavCompassView compass;
	
	public HeadingField() {
		super("heading", 395);
	}
	
	/**
	 * Created lazily on first use and reused afterwards.
	 */
	public ChildContainer getChart() {
		if(compass == null) compass = new NavCompassView();
		return compass;
	}
}
