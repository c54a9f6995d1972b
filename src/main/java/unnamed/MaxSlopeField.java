package unnamed;

public class MaxSlopeField extends DataItem {

	public MaxSlopeField() {
		super("maxSlope", 720);
	}

	public String getValue() {
		Route session = App2.getInstance().getSession(); 
		// maxX is formatted by the base class and shown in percent.
		return formatValue(session.maxX);
	}
	
	public String getUnit() {
		return "%";
	}
}
