package unnamed;

final class RefreshThread extends Thread
{
    final Tracker owner;

    RefreshThread(Tracker owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // The calendar screen is set both before and after rebuild(). The progress indicator is
        // dismissed only after both.
        App.getInstance().setScreen(TrainingCalendar.getInstance());
        TrainingCalendar.getInstance().rebuild();
        App.getInstance().setScreen(TrainingCalendar.getInstance());

        ProgressHelper.dismiss();
    }
}
