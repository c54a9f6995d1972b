package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * show and dismiss a progress dialog; it is only shown from the main thread
 */

public class ProgressHelper
{
    private static Context context;

    private static ProgressDialog dialog;

    /**
     * limit calls to main thread
     */
    public synchronized static void show()
    {
        // Does nothing without a context or off the main thread.
        if (context == null)
        {
            return;
        }
        if (!context.getMainLooper().getThread().equals(Thread.currentThread()))
        {
            return;
        }
        try
        {
            dialog = new ProgressDialog(context);
            dialog.setMessage(Translations.getString(274));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }
        catch (Exception e)
        {
            Log.e("Run.GPS", "ProgressDialog.show", e);
        }

    }

    public static void setContext(Context context2)
    {
        context = context2;
    }

    /**
     * wait up to 10 seconds for the dialog to show, then dismiss it
     */
    public synchronized static void dismiss()
    {
        // Blocks the caller for up to about 10 seconds, polling once a second, until the dialog
        // shows.
        if (dialog != null)
        {
            int i = 0;
            while (!dialog.isShowing() && i++ < 10)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                }
            }
            dialog.dismiss();
        }
        // The reference is always cleared, even if no dialog was shown.
        dialog = null;
    }
}
