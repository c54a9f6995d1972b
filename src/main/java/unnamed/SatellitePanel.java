package unnamed;

/**
 * A SatellitePanel shows a sky view of satellites.<br>
 * 
 */
public class SatellitePanel extends DataField {
	
	SatelliteView satelliteView;
	
	public SatellitePanel() {
		super("satPanel", 682);
	}
	
	/**
	 * Created lazily on first use and reused afterwards.
	 */
	public ChildContainer getChart() {
		if(satelliteView == null) satelliteView = new SatelliteView();
		return satelliteView;
	}
}
