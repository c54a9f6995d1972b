package unnamed;

/** A short rectangle consisting of 4 short integers */
public class ShortRect {
	
	/**
	 * Nothing keeps left at or below right, or top at or below bottom.
	 */
	public short left;
	public short top;
	public short right;
	public short bottom;
}
