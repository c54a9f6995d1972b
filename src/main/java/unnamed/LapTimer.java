/*
 * Pairs a total stopwatch with a lap stopwatch, and lap time is the total minus the lap watch's
 * elapsed time. start runs only the total watch, while pause and reset act on both.
 */
package unnamed;

public class LapTimer {
	Stopwatch totalTimer = new Stopwatch(), lapTimer = new Stopwatch();

	public LapTimer() {
	}

	public long getElapsed() {
		// Returns the total watch's first start time, not a duration.
		return totalTimer.getFirstStartTime();
	}

	public void start(long time) {
		totalTimer.start(time);
	}

	public void pause(long elapsed) {
		totalTimer.stop(elapsed);
		lapTimer.stop(elapsed);
	}

	public boolean isRunning() {
		return totalTimer.isRunning();
	}

	public long getLapTime(long elapsed) {
		return totalTimer.getElapsedAt(elapsed) - lapTimer.getElapsedAt(elapsed);
	}

	public boolean isLapRunning() {
		return lapTimer.isRunning();
	}

	public long getLapElapsed() {
		return totalTimer.getElapsed() - lapTimer.getElapsed();
	}

	public void reset() {
		totalTimer.reset();
		lapTimer.reset();
	}
	
}
