package unnamed;

/**
 * Worker thread that holds the training profile it works on.<br> 
 * 
 */
public class ProfileWorkerThread extends Thread {
	
	/**
	 * Set once in the constructor for subclasses to work on.
	 */
	protected TrainingProfile profile;
	
	public ProfileWorkerThread(TrainingProfile profile) {
		super("TrainingProfileWorkerGuiThread");
		this.profile = profile;
	}
}
