/*
 * Mutable pair of x and y doubles; the no-argument constructor leaves both at 0.0.
 */
package unnamed;

public class Offset {
	
	public double x, y;

	public Offset() { super(); }
	public Offset(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
