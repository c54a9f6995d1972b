package unnamed;

/**
 * Integer grid position as x (column) and y (row); the default constructor gives 0,0.
 */
public class IntPoint
{

	public int x, y;

	public IntPoint()
	{
	}

	public IntPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

}
