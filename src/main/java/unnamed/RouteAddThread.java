package unnamed;

final class RouteAddThread extends Thread
{
	final TrainingDetailScreen contextEnvir;

	RouteAddThread(TrainingDetailScreen b)
	{
		super();
		this.contextEnvir = b;
	}

	@Override
	public void run()
	{
		// The track must be loaded before Route2 is built from the session. The dialog closes only
		// after the route is set.
		contextEnvir.session.loadTrack(contextEnvir.session.getId());

		Route2 routeRecorder = new Route2(
				contextEnvir.session, contextEnvir.reverse, true);
		AppContext.getInstance().getReportStore().setRoute(routeRecorder);
		ProgressHelper.dismiss();
	}
}
