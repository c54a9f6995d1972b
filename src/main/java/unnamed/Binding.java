/*
 * Keeps an IntRect target, a PointType source and an arbitrary value together in public, mutable
 * fields.
 */
package unnamed;

public class Binding {
	public IntRect target;
	public PointType source;
	public Object value;
	
	public Binding(IntRect target, PointType source, Object value) {
		this.target = target;
		this.source = source;
		this.value = value;
	}
}
