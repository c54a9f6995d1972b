package unnamed;

/**
 * Start-up check run once by Feedback.initScreens after the licence state is settled. Live
 * tracking needs the same access as the tracking dialog (retryCount of at least 5); without it
 * the stored interval is reset to "0". The ping service is then started, so a stored interval
 * resumes the pings.
 */
final class StartupChecker {

	StartupChecker() {
		if (AppState.retryCount < 5) {
			AppContext.getInstance().getSettings().setParameter("liveTrackingInterval", "0");
		}
		PingService.getInstance();
	}
}
