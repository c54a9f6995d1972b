/*
 * Shows the expected total duration as the report store's remaining ETA plus the moving time so
 * far.
 */
package unnamed;

public class EstimatedDurationItem extends ColorBarItem
{
	public EstimatedDurationItem()
	{
		super("estimatedDuration", 481);
	}

	@Override
	public String getValue()
	{
		int estimatedInRoute = AppContext.getInstance().getReportStore().computeEta();
		int soFar = (int) (AppContext.getInstance().getSession().getTimer()
				.getMovingTime() / 1000L);
		// Moving time is in milliseconds, hence the division by 1000; a negative sum is shown as
		// "--:--".
		int hr = estimatedInRoute + soFar;
		return hr < 0 ? "--:--" : UnitFormat.formatSeconds(hr);
	}
}
