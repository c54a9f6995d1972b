package unnamed;

/**
 * Diagram with field type Layouts.EMPTY and an empty title.
 */
public class EmptyDiagram extends Diagram
{
	public EmptyDiagram()
	{
		super("empty", 475);
	}
		
    @Override
    public int getFieldType()
    {
        return Layouts.EMPTY;
    }

    @Override
    public String getTitle()
    {
        return "";
    }
}
