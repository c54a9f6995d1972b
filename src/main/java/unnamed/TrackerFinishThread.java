/*
 * Background thread that stops the given Feedback's overlay, then dismisses the progress
 * indicator.
 */
package unnamed;

final class TrackerFinishThread extends Thread
{

	final Feedback tracker;

	TrackerFinishThread( Feedback tracker )
	{
		super();
		this.tracker = tracker;
	}

	@Override
	public void run()
	{
		tracker.overlay.stop();
		ProgressHelper.dismiss();
	}
}
