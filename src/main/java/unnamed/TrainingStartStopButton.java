/*
 * Data field whose chart is a RecordButtonPanel, created on the first getChart call and reused
 * after that.
 */
package unnamed;

public class TrainingStartStopButton extends DataField
{
	RecordButtonPanel timer;
	
	public TrainingStartStopButton()
	{
		super("trainingStartStopButton", R.drawable.a0110); //$NON-NLS-1$
	}
	
	@Override public ChildContainer getChart()
	{
		if (timer == null)
			timer = new RecordButtonPanel();
		return timer;
	}
}
