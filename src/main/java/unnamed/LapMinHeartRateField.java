/*
 * Shows the active lap's minimum heart rate; Integer.MAX_VALUE means none recorded and shows "- ".
 */
package unnamed;

public class LapMinHeartRateField extends SpeedChart{
	
	public LapMinHeartRateField(){
		
		super("lapMinHeartRate", 650);		
	}
	
	@Override
	public String getValue(){
		
		int min = AppContext.getInstance().getSession().getLap(activeIndex).minHeartRate;
		
		if(min == Integer.MAX_VALUE) return "- ";
		return String.valueOf(min);
	}
	
}
