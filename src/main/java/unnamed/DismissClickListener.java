/*
 * On click, passes the dialog's title with a false flag to the dialog's listener, and does nothing
 * when no listener is set.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final TextInputDialog inputDialog;
	
	DismissClickListener(TextInputDialog dialog) {
		inputDialog = dialog;	
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (inputDialog.listener != null)
			inputDialog.listener.onFlagChanged(inputDialog.title, false);	
	}

}
