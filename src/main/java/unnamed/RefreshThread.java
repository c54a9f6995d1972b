/*
 * Background thread that shows the TrainingCalendar screen, rebuilds it, sets it as the screen
 * again after the rebuild, then dismisses the progress indicator.
 */
package unnamed;

final class RefreshThread extends Thread
{
    final ItemListPanel owner;

    RefreshThread(ItemListPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        ScreenRenderer.getInstance().setScreen(TrainingCalendar.getInstance());
        TrainingCalendar.getInstance().rebuild();
        ScreenRenderer.getInstance().setScreen(TrainingCalendar.getInstance());

        ProgressHelper.dismiss();
    }
}
