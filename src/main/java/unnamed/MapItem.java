/*
 * Field that supplies a map view, creating one MapPainter on the first getChart call and returning
 * that same instance afterwards.
 */
package unnamed;

public class MapItem extends DataField {
	MapPainter view;

	public MapItem() {
		super("map", 237);
	}

	public ChildContainer getChart() {
		if (this.view == null) {
			this.view = new MapPainter();
		}
		return this.view;
	}

}
