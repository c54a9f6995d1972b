package unnamed;

/**
 * A SatellitePanel shows a sky view of satellites.<br>
 * 
 */
public class SatellitePanel extends Diagram {
	
	SatelliteView satelliteView;
	
	public SatellitePanel() {
		super("satPanel", 682);
	}
	
	/**
	 * Created lazily on first use and reused afterwards.
	 */
	public BaseView getChart() {
		if(satelliteView == null) satelliteView = new SatelliteView();
		return satelliteView;
	}
}
