package unnamed;

/**
	 * background updater thread, runs the update task roughly once a second
	 *
	 */
	public class UpdaterThread implements Runnable {
		/**
		 * Runs the task and then sleeps, so each cycle takes 950 ms plus the task's own run time.
		 */
		UpdateTask updateTask;
		volatile boolean stopRequested;

		public UpdaterThread(UpdateTask updateTask) {
			this.stopRequested = false;
			this.updateTask = updateTask;
			Thread thread = new Thread(this);
			thread.setName("updater");
			thread.start();
		}

		public void run() {
			// An interrupt does not end the loop; only stopRequested or AppState.stopped does.
			while (!stopRequested && !AppState.stopped) {
				try {
					this.updateTask.refresh();
				} catch (Exception e) {}
				try {
					Thread.sleep(950); //roughly once per second
				} catch (InterruptedException e) {
					System.out.print("why?");
				}
			}
		}

		/** Ends the loop after the current cycle. */
		public void stop() {
			stopRequested = true;
		}
	}
