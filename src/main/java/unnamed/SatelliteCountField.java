/*
 * Text field showing how many satellite entries the app's GPS source returns from getPoints.
 */
package unnamed;

public class SatelliteCountField extends DataField{
	
	public SatelliteCountField() {		
		
		super("numberOfSatellites", 387);		
	}
	
	@Override
	public int getFieldType(){
		return ChartConstants.TYPE_TEXT;
		}
		
	@Override
	public String getValue(){
		
		int numberOfSatellites = AppContext.getInstance().getGpsSource().getPoints().size();
			
		return "" + numberOfSatellites;
	}

}
