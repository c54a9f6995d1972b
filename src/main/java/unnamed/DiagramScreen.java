/*
 * Data field that creates one DiagramView on first request and returns that same view as its
 * chart.
 */
package unnamed;

public class DiagramScreen extends DataField {
	DiagramView content;
	public DiagramScreen(){
		super("diagram",415);
	}
	
	@Override
	public ChildContainer getChart(){
		if (content==null) content = new DiagramView();
		return content;
	}
}
