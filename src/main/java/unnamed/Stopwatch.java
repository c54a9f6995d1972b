/*
 * Measures running time across start and stop pairs, with each timestamp supplied by the caller;
 * accumulated holds the finished spans and startTime the open one.
 */
package unnamed;

public class Stopwatch {
	public long getFirstStartTime() {
		return firstStartTime;
	}

	long accumulated;
	long startTime;

	public void start(long now) {
		if (!this.running) {
			this.startTime = now;
			// Set only while still 0, and reset does not clear it, so it keeps the first start
			// recorded.
			if (this.firstStartTime == 0) {
				this.firstStartTime = this.startTime;
			}
			this.running = true;
		}
	}

	long firstStartTime;

	public void stop(long now) {
		if (this.running) {
			this.accumulated += now - this.startTime;
			this.startTime = 0;
			this.running = false;
		}
	}

	public boolean isRunning(){
		return this.running;
	}
	public long getElapsed() {
		return this.getElapsedAt(TimeUtil.now());
	}

	public long getElapsedAt(long now) {
		if (!this.running) {
			return this.accumulated;
		}
		// E.g. 5000 accumulated, started at 10000, asked at 12500 gives 7500.
		return this.accumulated + now - this.startTime;
	}

	public void reset() {
		this.running = false;
		this.accumulated = 0;
		this.startTime = 0;
	}
	boolean running;
}
