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
		// The track must be loaded before Segment is built from the session. The dialog closes only
		// after the route is set.
		contextEnvir.session.setTrainingDir(contextEnvir.session.getTrainingDir());

		Segment routeRecorder = new Segment(
				contextEnvir.session, contextEnvir.reverse, true);
		AppContext.getInstance().getReportStore().setRoute(routeRecorder);
		ProgressHelper.dismiss();
	}
}
