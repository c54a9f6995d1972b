/*
 * Runnable that calls finish on the Splash activity given to its constructor.
 */
package unnamed;

import de.alsanor.rungps.CoreUV.gui.android.Splash;

public final class FinishActivityRunnable implements Runnable {

	final Splash splash;

	public FinishActivityRunnable(Splash splash) {
		super();
		this.splash = splash;
	}

	@Override
	public void run() {
		splash.finish();
	}

}
