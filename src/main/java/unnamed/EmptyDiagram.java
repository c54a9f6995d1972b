package unnamed;

/**
 * Diagram with field type ChartConstants.EMPTY and an empty title.
 */
public class EmptyDiagram extends DataField
{
	public EmptyDiagram()
	{
		super("empty", 475);
	}
		
    @Override
    public int getFieldType()
    {
        return ChartConstants.EMPTY;
    }

    @Override
    public String getTitle()
    {
        return "";
    }
}
