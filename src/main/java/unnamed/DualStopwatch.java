/*
 * Pairs two LapTimers that start and pause together at timestamps the caller supplies; resuming
 * resets only movingTimer and restarts it while totalTimer still runs. Elapsed and moving time,
 * running and paused state and the total split all read totalTimer; only the moving split reads
 * movingTimer.
 */
package unnamed;

public class DualStopwatch {
	LapTimer totalTimer = new LapTimer();
	LapTimer movingTimer = new LapTimer();

	public long getTotalTime() {
		return totalTimer.getElapsed();		
	}

	public void startAt(long now) {
		totalTimer.start(now);		
		movingTimer.start(now);
	}

	public long getMovingTime() {
		return totalTimer.getLapElapsed();		
	}

	public void pauseAt(long pause) {
		totalTimer.pause(pause);
		movingTimer.pause(pause);
	}

	public void resumeAt(long resume) {
		movingTimer.reset();
		if ( totalTimer.isRunning())
			movingTimer.start(resume);
	}

	public boolean isRunning() {
		return totalTimer.isRunning();		
	}

	public long getTotalSplit(long split) {
		return totalTimer.getLapTime(split);		
	}

	public boolean isPaused() {
		return totalTimer.isLapRunning();
	}

	public long getMovingSplit(long split) {
		return movingTimer.getLapTime(split);
	}
}
