package unnamed;

/**
 * Integer grid position as column and row; the default constructor gives 0,0.
 */
public class IntPoint
{

	public int column, row;

	public IntPoint()
	{
	}

	public IntPoint(int col, int row)
	{
		this.column = col;
		this.row = row;
	}

}
