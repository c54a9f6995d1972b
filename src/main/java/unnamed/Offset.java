package unnamed;

public class Offset {
	
	public double offsetX, offsetY;

	/**
	 * The no-argument form leaves both offsets at 0.
	 */
	public Offset() { super(); }
	public Offset(double offsetX, double offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
