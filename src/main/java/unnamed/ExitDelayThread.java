/*
 * Waits five seconds on its own thread and then ends the JVM; an interrupt during the wait cancels
 * the exit.
 */
package unnamed;

import de.alsanor.rungps.TrainerUV;

/**
 * Terminates the application after 5 seconds.
 */
public final class ExitDelayThread extends Thread {

	final TrainerUV trainer;

	public ExitDelayThread(TrainerUV trainer) {
		super();
		this.trainer = trainer;
	}

	public void run() {

		try {
			Thread.sleep(5000);
			System.exit(0);
		} catch (InterruptedException e) {
			// interrupted...
		}
	}
}
