/*
 * Plain holder that pairs a public label with a BoundingBox value.
 */
package unnamed;

public class NamedEntry
{
	public String label;
	public BoundingBox value = new BoundingBox();
		
	public NamedEntry()
	{
	}
}
