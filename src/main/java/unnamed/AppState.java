/*
 * Process-wide run flags and counters; stopped is volatile because the tile worker thread polls it
 * in its loop.
 */
package unnamed;

public class AppState
{
	public static volatile boolean stopped = false;
	public static boolean paused = false;
	public static float speedFactor = 1;

	public static String lastError;
	public static int retryCount = 0;
}
