package unnamed;

/**
 * A TrainingSplitPanel shows the split section times for a 
 * training.<br>
 * 
 */
public class TrainingSplitPanel extends DataField {

	RecordPanel splitContent;
	
	public TrainingSplitPanel() {
	
		super("trainingSplitButton", 753); 
	}
	
	/**
	 * Created lazily on first use and reused afterwards.
	 */
	public ChildContainer getChart() {
		if(splitContent == null) splitContent = new RecordPanel();
		return splitContent;
	}
}
