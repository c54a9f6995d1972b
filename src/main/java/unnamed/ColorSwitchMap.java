/*
 * Fills colorIndices so each listed ColorName ordinal maps to a fixed number from 1 to 7. Each
 * assignment has its own try block, so a constant that no longer exists throws NoSuchFieldError
 * and its slot stays 0, matching none of these numbers.
 */
package unnamed;

class ColorSwitchMap
{
	/**
	 * Sized by the current enum, so every ordinal is a valid index.
	 */
	static final int[] colorIndices = new int[ColorName.values().length];

	static
	{
		try
		{
			colorIndices[ColorName.white.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			colorIndices[ColorName.gray.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			colorIndices[ColorName.black.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			colorIndices[ColorName.red.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			colorIndices[ColorName.blue.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			colorIndices[ColorName.pink.ordinal()] = 6;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			colorIndices[ColorName.green.ordinal()] = 7;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
