/*
 * Text field showing the active lap's average speed, formatted by formatDistanceShortDefault.
 */
package unnamed;

public class LapAvgSpeedTotalField extends ColorWidget{
	
	public LapAvgSpeedTotalField(){

		super("lapAvgSpeedTotal", 361);		
	}
	
	@Override
	public String getValue(){
		
		return UnitFormat.formatDistanceShortDefault(AppContext.getInstance().getSession().getLap(activeIndex).getAverageSpeed());
	}
}
