package unnamed;

public class LapDistanceField extends ActivityDataField {
     
	public LapDistanceField()
	 {
	   super("lapDistance",366);
	 }
	 
	@Override
	public String getValue()
	{
	  LapStats lap = AppContext.getInstance().getSession().getLap(activeIndex);
	  // The lap's own distance, end minus start, divided by 1000 before formatting, so 2500
	  // becomes 2.5.
	  double dist = (lap.distanceEnd - lap.distance)/1000.0;
	  return UnitFormat.formatDistanceDefault(dist); 
	}
		 
}
