package unnamed;

/**
 * Output styles for coordinates; the examples show each shape.
 */
public enum CoordinateFormat {
	/**
	 * 1.2345678
	 */
	DECIMAL,

	/**
	 * 1 deg 2 min 3.1 sec
	 */
	DEGMINSEC,

	/**
	 * 1 deg 2.45 min
	 */
	DEGMIN;

}
