/*
 * Dialog click listener that dismisses its MessageDialog, whichever button of the Android dialog
 * was pressed.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	final MessageDialog messageDialog;

	DismissListener(MessageDialog dialog) {
		messageDialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the message dialog.
		messageDialog.dismiss();
	}

}
