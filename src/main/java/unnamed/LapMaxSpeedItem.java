/*
 * Shows the maximum speed of lap activeIndex in the live session, formatted by the short distance
 * formatter.
 */
package unnamed;

public class LapMaxSpeedItem extends ColorWidget
{

	public LapMaxSpeedItem()
	{
		super("lapMaxSpeed", 364);
	}

	@Override
	public String getValue()
	{
		return UnitFormat.formatDistanceShortDefault(AppContext.getInstance()
				.getSession().getLap(activeIndex).maxSpeed);
	}

}
