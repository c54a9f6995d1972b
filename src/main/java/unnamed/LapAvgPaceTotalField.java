/*
 * Shows the average pace of the lap at DataField's shared activeIndex as 60 divided by its average
 * speed; a speed of 12 gives 5.0, and a speed of 0 passes Infinity to formatPace.
 */
package unnamed;

public class LapAvgPaceTotalField extends ColorLabelItem
{
    public LapAvgPaceTotalField()
    {
        super("lapAvgPaceTotal", 357);
    }

    @Override
    public String getValue()
    {
        double speed = AppContext.getInstance().getSession().getLap(activeIndex).getAvgSpeed();
        double pace = 60.0 / speed;
        return UnitFormat.formatPace(pace);
    }
}
