package unnamed;

/** A pair of short integers; the default constructor gives 0,0. */
public class ShortPair {

	public short x;
	public short y;
}
